// Center stand-in: the commands of the acts: answers (also a material marked read, a paper's items, a
// discussion's posts), look times, question counts, a group act's groups and posts, praise and revoke, course questions.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.LearnModPb;

import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

class ActCommands {
    static void register(CenterServer s) {
        CenterData d = s.data;
        s.on(501046, c -> submit(d, c));
        s.on(5010602, c -> {
            StudentProto.GetActStatisRes.Builder res = StudentProto.GetActStatisRes.newBuilder();
            for (long act : StudentProto.GetActStatisReq.parseFrom(c.proto).getActIdsList()) {
                res.addStatis(StudentProto.ActStatisPb.newBuilder()
                        .setQuestionCnt(d.rows("question", r -> num(r, "act") == act && CenterCommands.active(r)).size()));
            }
            return res.build().toByteArray();
        });
        s.on(5010603, c -> {
            StudentProto.SubDataLookTimeReq req = StudentProto.SubDataLookTimeReq.parseFrom(c.proto);
            Map<String, String> act = myAct(d, c, req.getActId());
            Map<String, String> l = looktime(d, c, req.getActId());
            if (l == null) {
                l = new LinkedHashMap<>();
                l.put("user", str(c.student, "id"));
                l.put("course", str(act, "course"));
                l.put("act", String.valueOf(req.getActId()));
                l.put("content", String.valueOf(req.getContentId()));
                d.rows("looktime").add(l);
            }
            // the app sends the ms looked at since its last report
            long all = num(l, "ms") + num(l, "seconds") * 1000 + req.getLookTime();
            l.put("seconds", String.valueOf(all / 1000));
            l.put("ms", String.valueOf(all % 1000));
            return StudentProto.SubDataLookTimeRes.getDefaultInstance().toByteArray();
        });
        s.on(1070023, c -> {
            LearnModPb.ActContentStudentReadTimeReq req = LearnModPb.ActContentStudentReadTimeReq.parseFrom(c.proto);
            myAct(d, c, req.getActId());
            Map<String, String> l = looktime(d, c, req.getActId());
            return LearnModPb.ActContentStudentReadTimeRes.newBuilder()
                    .setNeedReadTime(num(d.find("content", "id", req.getContentId()), "read") * 1000)
                    .setReadTime(num(l, "seconds") * 1000 + num(l, "ms")).build().toByteArray();
        });
        s.on(407002, c -> {
            long groups = CommunalProto.GetRGroupReq.parseFrom(c.proto).getGroupsId();
            Map<Long, CommunalProto.RGroupMemberPb.Builder> byNum = new LinkedHashMap<>();
            for (Map<String, String> m : d.rows("groupmember", r -> num(r, "group") == groups)) {
                byNum.computeIfAbsent(num(m, "num"), n -> CommunalProto.RGroupMemberPb.newBuilder().setNum(n.intValue()))
                        .addStudentIds(num(m, "user"));
            }
            CommunalProto.RGroupPb.Builder g = CommunalProto.RGroupPb.newBuilder().setGroupId(groups);
            for (CommunalProto.RGroupMemberPb.Builder m : byNum.values()) g.addMembers(m);
            return CommunalProto.GetRGroupRes.newBuilder().addGroups(g).build().toByteArray();
        });
        s.on(501049, c -> {
            StudentProto.SyncActAnswersReq req = StudentProto.SyncActAnswersReq.parseFrom(c.proto);
            Map<String, String> act = myAct(d, c, req.getActId());
            // the posts of the asked group, the caller's own when none is asked (all the act's when it is not by groups)
            long group = num(act, "group");
            Map<String, String> mine = d.rows("groupmember", r -> num(r, "group") == group
                    && str(r, "user").equals(str(c.student, "id"))).stream().findFirst().orElse(null);
            int groupNum = req.getGroupNum() != 0 ? req.getGroupNum() : (int) num(mine, "num");
            List<Map<String, String>> page = CenterCommands.changed(d.rows("answer", r -> num(r, "act") == req.getActId()
                    && (group == 0 || inGroup(d, group, groupNum, str(r, "user")))), req.getLastSyncTime());
            StudentProto.SyncActAnswersRes.Builder res = StudentProto.SyncActAnswersRes.newBuilder()
                    .setLastSyncTime(CenterCommands.last(page, req.getLastSyncTime()));
            for (Map<String, String> a : page) res.addAnswers(CenterCommands.answer(d, a, c.student));
            return res.build().toByteArray();
        });
        s.on(501062, c -> {
            StudentProto.ActAnswerPariseRevokeReq req = StudentProto.ActAnswerPariseRevokeReq.parseFrom(c.proto);
            Map<String, String> a = d.find("answer", "id", req.getAnswerId());
            if (a == null) throw new CenterServer.Fault(90013);
            String me = str(c.student, "id");
            if (req.getOpt() == 2) {
                // revoke: only one's own post; it syncs again as revoked (chat status 3)
                if (!str(a, "user").equals(me)) throw new CenterServer.Fault(90013);
                a.put("status", "3");
            } else {
                d.rows("praise").removeIf(p -> str(p, "answer").equals(str(a, "id")) && str(p, "user").equals(me));
                if (req.getOpt() == 1) {
                    Map<String, String> p = new LinkedHashMap<>();
                    p.put("answer", str(a, "id"));
                    p.put("user", me);
                    d.rows("praise").add(p);
                }
            }
            a.put("upd", String.valueOf(System.currentTimeMillis()));
            return StudentProto.ActAnswerPariseRevokeRes.getDefaultInstance().toByteArray();
        });
        s.on(501029, c -> {
            StudentProto.GetQuestionsReq req = StudentProto.GetQuestionsReq.parseFrom(c.proto);
            List<Map<String, String>> qs = d.rows("question", r -> num(r, "course") == req.getCourseId() && CenterCommands.active(r)
                    && (req.getActId() == 0 || num(r, "act") == req.getActId())
                    && (req.getChapterId() == 0 || num(r, "chapter") == req.getChapterId()));
            qs.sort(Comparator.comparingLong(r -> -ms(r, "time")));
            StudentProto.GetQuestionsRes.Builder res = StudentProto.GetQuestionsRes.newBuilder();
            int from = Math.max(0, req.getPage() - 1) * 10;
            for (int i = from; i < qs.size() && i < from + 10; i++) res.addQuestions(question(d, qs.get(i), c.student));
            return res.build().toByteArray();
        });
        s.on(501033, c -> {
            StudentProto.AddCourseQuestionReq req = StudentProto.AddCourseQuestionReq.parseFrom(c.proto);
            if (!CenterCommands.myCourses(d, c.student).containsKey(String.valueOf(req.getCourseId()))) {
                throw new CenterServer.Fault(10004);
            }
            Map<String, String> q = new LinkedHashMap<>();
            q.put("course", String.valueOf(req.getCourseId()));
            if (req.getActId() != 0) q.put("act", String.valueOf(req.getActId()));
            if (req.getChapterId() != 0) q.put("chapter", String.valueOf(req.getChapterId()));
            q.put("user", str(c.student, "id"));
            q.put("title", req.getTitle());
            q.put("labels", String.join(",", req.getKnowledgeIdsList()));
            q.put("time", String.valueOf(System.currentTimeMillis()));
            q.put("mime", "6");
            putData(d, c, q, req.getQuestionData(), "file", "text");
            d.add("question", q);
            return StudentProto.AddCourseQuestionRes.newBuilder().setQuestion(question(d, q, c.student)).build().toByteArray();
        });
    }

    /** The act (or chapter test), when it is one of a course of the caller's. */
    static Map<String, String> myAct(CenterData d, CenterServer.Call c, long id) throws CenterServer.Fault {
        Map<String, String> act = d.find("act", "id", id);
        if (act == null) act = d.find("testact", "id", id);
        if (act == null || !CenterCommands.myCourses(d, c.student).containsKey(str(act, "course"))) {
            throw new CenterServer.Fault(10004);
        }
        return act;
    }

    static Map<String, String> looktime(CenterData d, CenterServer.Call c, long act) {
        List<Map<String, String>> l = d.rows("looktime", r -> num(r, "act") == act && str(r, "user").equals(str(c.student, "id")));
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean inGroup(CenterData d, long group, int num, String user) {
        return !d.rows("groupmember", r -> num(r, "group") == group && num(r, "num") == num && str(r, "user").equals(user)).isEmpty();
    }

    /** An answer, text or file, stored for the act; returns the id of the file it stored, 0 for text. */
    private static byte[] submit(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.ActAnswerPb req = StudentProto.SubmitActAnswerReq.parseFrom(c.proto).getAnswer();
        Map<String, String> act = myAct(d, c, req.getActId());
        long now = System.currentTimeMillis();
        if (num(act, "status") > 1 || ms(act, "start") > now
                || act.containsKey("end") && ms(act, "end") < now && num(act, "lack") != 1) {
            throw new CenterServer.Fault(10004);
        }
        StudentProto.SubmitActAnswerRes.Builder res = StudentProto.SubmitActAnswerRes.newBuilder();
        boolean discussion = num(d.find("content", "id", req.getContentId()), "type") == 24007;
        store(d, c, act, req, discussion, res);
        for (StudentProto.ActAnswerPb sub : req.getSubAnswersList()) store(d, c, act, sub, false, res);
        return res.build().toByteArray();
    }

    private static void store(CenterData d, CenterServer.Call c, Map<String, String> act, StudentProto.ActAnswerPb req,
                              boolean post, StudentProto.SubmitActAnswerRes.Builder res) throws CenterServer.Fault {
        if (!req.hasAnswer()) return;
        String me = str(c.student, "id");
        Map<String, String> a = null;
        // a discussion keeps every post; other acts keep one answer an item, replaced until it is marked
        if (!post) {
            List<Map<String, String>> old = d.rows("answer", r -> num(r, "act") == req.getActId()
                    && num(r, "content") == req.getContentId() && str(r, "user").equals(me));
            if (!old.isEmpty()) {
                a = old.get(0);
                if (ms(a, "marktime") != 0 && num(a, "astatus") != 6) throw new CenterServer.Fault(10006);
            }
        }
        if (a == null) {
            a = new LinkedHashMap<>();
            a.put("act", String.valueOf(req.getActId()));
            a.put("content", String.valueOf(req.getContentId()));
            a.put("user", me);
            d.add("answer", a);
        }
        a.remove("text");
        a.remove("file");
        a.remove("astatus");
        long now = System.currentTimeMillis();
        a.put("time", String.valueOf(now));
        a.put("upd", String.valueOf(now));
        long file = putData(d, c, a, req.getAnswer(), "file", "text");
        if (req.getAnswer().getMimeTypeValue() != 1) a.put("mime", String.valueOf(req.getAnswer().getMimeTypeValue()));
        // choice and true/false items are marked at once by the content's corrects
        Map<String, String> content = d.find("content", "id", req.getContentId());
        long type = num(content, "type");
        if (type == 24001 || type == 24011) {
            String right = type == 24001 ? str(content, "corrects") : num(content, "answer") == 1 ? "100000" : "010000";
            a.put("score", String.valueOf(right.equals(str(a, "text")) ? num(content, "score") : 0));
            a.put("marktime", String.valueOf(now));
        }
        res.addAnswerFileIds(StudentProto.AnswerFileIdPb.newBuilder().setAnswerId(num(a, "id"))
                .setContentId(req.getContentId()).setDataId(file));
    }

    /** Keeps the resource in the row: inline text under textKey, or the sent file (its part named by the data) as a new file row. */
    static long putData(CenterData d, CenterServer.Call c, Map<String, String> row, CommunalProto.DataResourcePb data,
                        String fileKey, String textKey) throws CenterServer.Fault {
        if (data.getStorageTypeValue() != 25000) {
            row.put(textKey, data.getData());
            return 0;
        }
        String name = data.getData().substring(data.getData().lastIndexOf('/') + 1);
        byte[] bytes = c.files.get(name);
        if (bytes == null) bytes = c.files.get(data.getData());
        if (bytes == null) throw new CenterServer.Fault(90013);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("name", name);
        f.put("ext", name.substring(name.lastIndexOf('.') + 1));
        f.put("mime", String.valueOf(data.getMimeTypeValue()));
        f.put("b64", Base64.getEncoder().encodeToString(bytes));
        d.add("file", f);
        row.put(fileKey, f.get("id"));
        return num(f, "id");
    }

    static StudentProto.QuestionPb question(CenterData d, Map<String, String> q, Map<String, String> me) {
        Map<String, String> u = d.find("user", "id", str(q, "user"));
        long id = num(q, "id");
        StudentProto.QuestionPb.Builder b = StudentProto.QuestionPb.newBuilder().setId(id).setTitle(str(q, "title"))
                .setCreatorId(num(u, "id")).setCreatorName(str(u, "name")).setCreatorHeadData(CenterCommands.file(d, str(u, "head")))
                .setTime(ms(q, "time")).setCommentCnt((int) num(q, "comments")).setPariseCnt((int) num(q, "praises"))
                .setQuestionData(CenterCommands.res(d, q, "file", "text", CenterCommands.TEXT_ID + 90000000L + id));
        for (String l : str(q, "labels").isEmpty() ? new String[0] : str(q, "labels").split(",")) b.addLabels(l);
        return b.build();
    }
}
