// Center stand-in: the commands of the Course tab and a course's pages.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;

import java.net.BindException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.Map;

import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

class CourseCommands {
    /** Ids of chats' inline text resources (id + n), apart from contents', answers' and file ids. */
    static final long CHAT_ID = 30000000L;

    static void register(CenterServer s) {
        CoursePageCommands.register(s);
        CenterData d = s.data;
        // the P2P token, taken by the chat push channel, which runs on the UDP port of the address the app reached the
        // center by (unless something else, as the lesson relay, has that port)
        s.on(101010, c -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            try {
                ChatPushServer.at(d, Integer.parseInt(c.host.substring(c.host.lastIndexOf(':') + 1))).admit(token, c.student);
            } catch (BindException e) {
                System.out.println("chat push channel: UDP " + c.host + " is taken");
            }
            return CommunalProto.P2pTokenRes.newBuilder().setToken(token).build().toByteArray();
        });
        // the chats of the caller's courses written or changed after last_sync_time
        s.on(501013, c -> {
            long since = CommunalProto.SyncChatReq.parseFrom(c.proto).getLastSyncTime();
            Map<String, Map<String, String>> mine = CenterCommands.myCourses(d, c.student);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> r : d.rows("chat", r -> mine.containsKey(str(r, "course")) && written(r))) {
                Map<String, String> v = new LinkedHashMap<>(r);
                v.put("upd", String.valueOf(Math.max(CenterCommands.upd(r), ms(r, "time"))));
                rows.add(v);
            }
            List<Map<String, String>> page = CenterCommands.changed(rows, since);
            CommunalProto.SyncChatRes.Builder res = CommunalProto.SyncChatRes.newBuilder()
                    .setLastSyncTime(CenterCommands.last(page, since));
            for (Map<String, String> r : page) res.addChats(chat(d, r));
            return res.build().toByteArray();
        });
    }

    /** A chat dated later than now is one its writer sends at that time (a data file's "time=now+Ns"). */
    static boolean written(Map<String, String> chat) {
        return ms(chat, "time") <= System.currentTimeMillis();
    }

    /** A chat row: id, course, user (the member who wrote it), text or file, status (ChatStatus, 1 when unset), time. */
    static CommunalProto.ChatPb chat(CenterData d, Map<String, String> r) {
        return CommunalProto.ChatPb.newBuilder().setCourseId(num(r, "course"))
                .setData(CenterCommands.res(d, r, "file", "text", CHAT_ID + num(r, "id"))).setMemberId(num(r, "user"))
                .setMsgId(num(r, "id")).setStatusValue(r.containsKey("status") ? (int) num(r, "status") : 1)
                .setTime(ms(r, "time")).build();
    }
}
