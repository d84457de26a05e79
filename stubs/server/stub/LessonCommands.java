// The live lesson's commands (the center's P2P token 101010 is CourseCommands'): the lesson server's requests (302xxx, in lesson()) and
// the teacher's console (console(): what a teacher pushes). Kept rows: answer, lessonsign, lessonask, lessonlike,
// lessonmark, lessonquick, lessonchat, lessonevalanswer, lessonloginfail.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.CenterData.num;
import static stub.CenterData.str;

/**
 * Handles a live lesson through two entry points that share one LessonServer's state: its acts
 * list (numbered from 1), its peers, its pending applies and its quick flag. lesson() dispatches a
 * student's request by command number and returns a two-element array of the reply's proto bytes
 * and an optional attachment. Every command except the two logins (302027, 302029) faults with
 * 90004 until the peer is marked in. console() reads the teacher's typed words, changes the same
 * state and lessonconf rows, and pushes messages to the connected students. register() adds only
 * the center command that returns a kzkt page's URL.
 */
class LessonCommands {

    static void register(CenterServer s) {
        // the P2P token (101010) is CourseCommands': the center's P2P server (ChatPushServer) logs students in with it
        // a kzkt live lesson's page (the lesson's live path "kzkt..."): the center's page kzkt/<lesson>.html
        s.on(1230402, c -> {
            long id = cn.cyronex.iat3.proto.module.ExResourceModPb.KzktLessonUrlGetReq.parseFrom(c.proto).getLessonId();
            if (s.data.text("kzkt/" + id + ".html") == null) throw new CenterServer.Fault(10004);
            return cn.cyronex.iat3.proto.module.ExResourceModPb.KzktLessonUrlGetRes.newBuilder()
                    .setUrl("http://" + c.host + "/kzkt/" + id + ".html").build().toByteArray();
        });
    }

    static Map<String, String> row(Object... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        return r;
    }

    static byte[][] reply(com.google.protobuf.Message m) {
        return new byte[][]{m.toByteArray(), null};
    }

    static byte[][] reply(com.google.protobuf.Message m, byte[] att) {
        return new byte[][]{m.toByteArray(), att};
    }

    /** The pushed act of this num, or a fault. */
    static Map<String, String> act(LessonServer l, int num) throws CenterServer.Fault {
        if (num < 1 || num > l.acts.size()) throw new CenterServer.Fault(10004);
        return l.acts.get(num - 1);
    }

    static CommunalProto.ActPb actPb(LessonServer l, Map<String, String> a) {
        return CenterCommands.act(l.data, a);
    }

    /** Inline files of a content as the app cuts them: its data file, options not text, a reply's correct. */
    static void files(CenterData d, String contentId, java.io.ByteArrayOutputStream out) {
        Map<String, String> c = d.find("content", "id", contentId);
        if (c == null) return;
        List<Map<String, String>> items = d.rows("content", r -> str(r, "parent").equals(contentId));
        if (!items.isEmpty()) {
            items.sort(java.util.Comparator.comparingLong(r -> num(r, "seq")));
            for (Map<String, String> i : items) files(d, str(i, "id"), out);
            return;
        }
        Map<String, String> f = d.find("file", "id", str(c, "file"));
        if (f != null) out.writeBytes(CenterCommands.bytes(f));
        if (num(c, "type") == 24002 && !str(c, "correct").isEmpty()) {
            out.writeBytes(str(c, "correct").getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] files(CenterData d, Map<String, String> act) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        files(d, str(act, "content"), out);
        return out.size() == 0 ? null : out.toByteArray();
    }

    static Map<String, String> answerOf(LessonServer l, Map<String, String> act, String user) {
        Map<String, String> found = null;
        for (Map<String, String> r : l.data.rows("answer")) {
            if (str(r, "act").equals(str(act, "id")) && str(r, "user").equals(user)) found = r;
        }
        return found;
    }

    /** The score of an answer: a choice compared with its corrects, a true/false with its answer; 0 else (the teacher marks). */
    static int score(Map<String, String> c, String text) {
        if (c == null) return 0;
        long type = num(c, "type");
        if (type == 24001) {
            String corrects = str(c, "corrects");
            int n = str(c, "opts").split("\\|").length;
            return text.length() >= n && corrects.length() >= n && text.substring(0, n).equals(corrects.substring(0, n)) ? (int) num(c, "score") : 0;
        }
        if (type == 24011) return text.equals(str(c, "answer")) ? (int) num(c, "score") : 0;
        return 0;
    }

    static LessonProto.ContentScorePb contentScore(LessonServer l, Map<String, String> act) {
        Map<String, String> c = l.data.find("content", "id", str(act, "content"));
        LessonProto.ContentScorePb.Builder b = LessonProto.ContentScorePb.newBuilder().setContentId(num(c, "id"));
        if (num(c, "type") == 24001) b.setCorrect(CenterCommands.text(0, str(c, "corrects"), 1));
        if (num(c, "type") == 24002) b.setCorrect(CenterCommands.text(CenterCommands.TEXT_ID + num(c, "id") * 100 + 99, str(c, "correct"), 1));
        for (Map<String, String> r : l.data.rows("answer", r -> str(r, "act").equals(str(act, "id")))) {
            b.addScores(LessonProto.StudentScorePb.newBuilder().setNum(str(l.data.find("user", "id", str(r, "user")), "account"))
                    .setGotScore((int) num(r, "score")));
        }
        return b.build();
    }

    static LessonProto.LessonLoginRes.Builder loginRes(LessonServer l, int signin) {
        Map<String, String> teacher = CenterCommands.teachers(l.data, str(l.course, "id")).isEmpty() ? null
                : CenterCommands.teachers(l.data, str(l.course, "id")).get(0);
        Map<String, String> conf = conf(l);
        LessonProto.LessonLoginRes.Builder b = LessonProto.LessonLoginRes.newBuilder().setSignin(signin)
                .setSubject(str(l.course, "name")).setTeacher(str(teacher, "name")).setVersionCode(5)
                .setCourseId((int) num(l.course, "id")).setSchoolId(num(l.course, "school")).setTermId(num(l.course, "term"))
                .setLessonId(num(l.lesson, "id")).setSeqNum((int) num(l.lesson, "num")).setDate(str(l.lesson, "date"))
                .setCenter(str(conf, "center"));
        if (!str(conf, "live").isEmpty()) b.addVideos(LessonProto.VideoPb.newBuilder().setName("live").setBigPath(str(conf, "live")));
        return b;
    }

    static Map<String, String> conf(LessonServer l) {
        Map<String, String> c = l.data.find("lessonconf", "lesson", str(l.lesson, "id"));
        return c == null ? new HashMap<>() : c;
    }

    static List<LessonProto.GroupPb> groups(LessonServer l) {
        Map<Integer, LessonProto.GroupPb.Builder> g = new java.util.TreeMap<>();
        for (LessonServer.Peer p : l.students()) {
            if (p.group > 0) g.computeIfAbsent(p.group, k -> LessonProto.GroupPb.newBuilder().setGroupId(k)).addNames(str(p.student, "name"));
        }
        for (int i = 1; i <= num(conf(l), "groups"); i++) g.computeIfAbsent(i, k -> LessonProto.GroupPb.newBuilder().setGroupId(k));
        List<LessonProto.GroupPb> list = new ArrayList<>();
        for (LessonProto.GroupPb.Builder b : g.values()) list.add(b.build());
        return list;
    }

    /** A lesson request of a student; returns the reply's proto and inline attachment. */
    static byte[][] lesson(LessonServer l, LessonServer.Peer p, int cmd, byte[] proto, byte[] att) throws Exception {
        CenterData d = l.data;
        String me = str(p.student, "id");
        if (cmd != 302027 && cmd != 302029 && !p.in) throw new CenterServer.Fault(90004);
        switch (cmd) {
            case 302027:
            case 302029: {
                LessonProto.LessonLoginReq req = LessonProto.LessonLoginReq.parseFrom(proto);
                Map<String, String> u = d.find("user", "account", req.getId());
                if (u == null || !"student".equals(u.get("kind")) || !str(u, "pwd").equals(req.getPassword())) {
                    d.add("lessonloginfail", row("lesson", str(l.lesson, "id"), "account", req.getId(), "time", System.currentTimeMillis()));
                    throw new CenterServer.Fault(10001);
                }
                p.student = u;
                p.account = req.getId();
                boolean member = !d.rows("member", r -> str(r, "course").equals(str(l.course, "id"))
                        && str(r, "user").equals(str(u, "id")) && num(r, "status") != 5).isEmpty();
                boolean signed = !d.rows("lessonsign", r -> str(r, "lesson").equals(str(l.lesson, "id")) && str(r, "user").equals(str(u, "id"))).isEmpty();
                int signin = 0;
                if (!member) {
                    signin = 2;
                    if (cmd == 302029) l.applies.put(req.getId(), req.getTruename());
                } else if (cmd == 302029) {
                    d.add("lessonsign", row("lesson", str(l.lesson, "id"), "user", str(u, "id"), "time", System.currentTimeMillis()));
                } else if (num(conf(l), "signin") == 1 && !signed) {
                    signin = 1;
                }
                for (LessonServer.Peer o : l.students()) {
                    if (o != p && o.account.equals(p.account)) {
                        o.push(301013, LessonProto.PushDisRes.getDefaultInstance(), null);
                        o.in = false;
                    }
                }
                p.in = signin == 0;
                return reply(loginRes(l, signin).build());
            }
            case 302047: {
                Map<String, String> c = conf(l);
                return reply(LessonProto.GetStatRes.newBuilder().setAirplay(num(c, "airplay") == 1).setRtsp(num(c, "rtsp") == 1)
                        .setScreenshot(num(c, "screenshot") == 1).build());
            }
            case 302033:
                return reply(LessonProto.GetMaxRes.newBuilder().setMax(l.acts.size()).setEvaluate(p.likes).build());
            case 302037: {
                Map<String, String> a = act(l, LessonProto.GetActReq.parseFrom(proto).getId());
                return reply(LessonProto.GetActRes.newBuilder().setAct(actPb(l, a)).build(), files(d, a));
            }
            case 302065: {
                Map<String, String> a = act(l, LessonProto.GetAnswerReq.parseFrom(proto).getNum());
                Map<String, String> r = answerOf(l, a, me);
                LessonProto.GetAnswerRes.Builder b = LessonProto.GetAnswerRes.newBuilder();
                if (r != null) b.setAnswer(CommunalProto.AnswerPb.newBuilder().setScore((int) num(r, "score"))
                        .setAnswerData(CenterCommands.text(num(r, "id"), str(r, "text"), 1)));
                return reply(b.build());
            }
            case 302053: {
                LessonProto.SubmitAnswerPb s = LessonProto.SubmitAnswerReq.parseFrom(proto).getAnswer();
                Map<String, String> a = act(l, s.getNum());
                if (!"1".equals(a.get("status")) && a.get("extend") == null) throw new CenterServer.Fault(10004);
                if (answerOf(l, a, me) != null && a.get("extend") == null) throw new CenterServer.Fault(90007);
                Map<String, String> c = d.find("content", "id", str(a, "content"));
                StringBuilder text = new StringBuilder(s.getAnswer().getData());
                for (LessonProto.SubmitAnswerPb sub : s.getSubAnswersList()) text.append(text.length() > 0 ? "|" : "").append(sub.getAnswer().getData());
                Map<String, String> r = d.add("answer", row("act", str(a, "id"), "content", str(c, "id"), "user", me,
                        "text", text, "time", System.currentTimeMillis(), "score", score(c, s.getAnswer().getData()),
                        "files", att == null ? 0 : att.length));
                return reply(LessonProto.SubmitAnswerRes.newBuilder().setScore(LessonProto.ContentScorePb.newBuilder()
                        .setContentId(num(c, "id")).addScores(LessonProto.StudentScorePb.newBuilder().setNum(p.account)
                                .setGotScore((int) num(r, "score")))).build());
            }
            case 302041: {
                LessonProto.AskReq q = LessonProto.AskReq.parseFrom(proto);
                d.add("lessonask", row("lesson", str(l.lesson, "id"), "user", me, "text", q.hasAskData() ? q.getAskData().getData() : "举手",
                        "time", System.currentTimeMillis()));
                return reply(LessonProto.AskRes.getDefaultInstance());
            }
            case 302045:
                if (p.likes >= 5) throw new CenterServer.Fault(90007);
                p.likes++;
                d.add("lessonlike", row("lesson", str(l.lesson, "id"), "user", me));
                return reply(LessonProto.EvaluateRes.newBuilder().setCnt(p.likes).build());
            case 302067: {
                Map<String, String> f = d.find("file", "id", str(conf(l), "shot"));
                if (num(conf(l), "screenshot") != 1 || f == null) throw new CenterServer.Fault(90008);
                return reply(LessonProto.GetScreenshotRes.newBuilder().setDataId(d.newId()).build(), CenterCommands.bytes(f));
            }
            case 302035:
                return reply(LessonProto.GetGroupRes.newBuilder().addAllGroups(groups(l)).setMax((int) num(conf(l), "groupmax")).build());
            case 302055: {
                int id = LessonProto.SelectGroupReq.parseFrom(proto).getId();
                int n = 0;
                for (LessonServer.Peer o : l.students()) if (o.group == id && o != p) n++;
                if (num(conf(l), "groupmax") > 0 && n >= num(conf(l), "groupmax")) throw new CenterServer.Fault(90013);
                p.group = id;
                return reply(LessonProto.SelectGroupRes.getDefaultInstance());
            }
            case 302039:
                if (!l.quick) throw new CenterServer.Fault(10004);
                l.quick = false;
                d.add("lessonquick", row("lesson", str(l.lesson, "id"), "user", me, "time", System.currentTimeMillis()));
                for (LessonServer.Peer o : l.students()) if (o != p) o.push(301023, LessonProto.PushQuickClose.getDefaultInstance(), null);
                return reply(LessonProto.QuickRes.getDefaultInstance());
            case 302043:
                for (LessonProto.MarkScoreReq m : LessonProto.MarkReq.parseFrom(proto).getScoresList()) {
                    d.add("lessonmark", row("lesson", str(l.lesson, "id"), "user", me, "target", m.getId(), "score", m.getScore()));
                }
                return reply(LessonProto.MarkRes.getDefaultInstance());
            case 302051: {
                if (num(conf(l), "airplay") != 1) throw new CenterServer.Fault(10004);
                return reply(LessonProto.ScreenResolutionRes.newBuilder().setW(1920).setH(1080)
                        .setTeamScreen(LessonProto.TeamScreenPb.newBuilder().setW(1920).setH(1080)).build());
            }
            case 302079: {
                LessonProto.GetExtendReplyActsRes.Builder b = LessonProto.GetExtendReplyActsRes.newBuilder();
                for (int i = 0; i < l.acts.size(); i++) if (l.acts.get(i).get("extend") != null) b.addActNums(i + 1);
                return reply(b.build());
            }
            case 302101: {
                LessonProto.GetDataResourceReq q = LessonProto.GetDataResourceReq.parseFrom(proto);
                Map<String, String> a = act(l, q.getActNum());
                Map<String, String> c = d.find("content", "id", str(a, "content"));
                if (q.getType() == 3) {
                    return reply(LessonProto.GetDataResourceRes.newBuilder().setDs(
                            CenterCommands.text(CenterCommands.TEXT_ID + num(c, "id") * 100 + 99, str(c, "correct"), 1)).build());
                }
                Map<String, String> who = q.getStudentNo().isEmpty() ? p.student : d.find("user", "account", q.getStudentNo());
                Map<String, String> r = answerOf(l, a, str(who, "id"));
                String text = str(r, "text");
                if (q.getType() == 4 && q.getSubNum() > 0) {
                    String[] parts = text.split("\\|", -1);
                    text = q.getSubNum() >= 1 && q.getSubNum() <= parts.length ? parts[q.getSubNum() - 1] : "";
                }
                return reply(LessonProto.GetDataResourceRes.newBuilder().setDs(CenterCommands.text(num(r, "id"), text, 1)).build());
            }
            case 302057: {
                CommunalProto.DataResourcePb data = LessonProto.GroupChatCreateReq.parseFrom(proto).getChatData();
                Map<String, String> c = d.add("lessonchat", row("lesson", str(l.lesson, "id"), "user", me, "group", p.group, "text", data.getData(),
                        "mime", data.getMimeTypeValue(), "act", l.acts.size(), "time", System.currentTimeMillis(), "len", data.getTimeLength()));
                // a voice or photo keeps its file, which the app fetches with 302063
                if (att != null && att.length > 0) c.put("b64", java.util.Base64.getEncoder().encodeToString(att));
                return reply(LessonProto.GroupChatCreateRes.getDefaultInstance());
            }
            case 302059: {
                long num = LessonProto.GroupChatQuashReq.parseFrom(proto).getNum();
                Map<String, String> c = d.find("lessonchat", "id", num);
                if (c == null || !str(c, "user").equals(me)) throw new CenterServer.Fault(10004);
                c.put("quash", "1");
                for (LessonServer.Peer o : l.students()) {
                    if (o != p && o.group == p.group) o.push(301003, LessonProto.PushGroupChatQuash.newBuilder().setNum(num).build(), null);
                }
                return reply(LessonProto.GroupChatQuashRes.getDefaultInstance());
            }
            case 302031: {
                int start = LessonProto.GroupChatListReq.parseFrom(proto).getStart();
                LessonProto.GroupChatListRes.Builder b = LessonProto.GroupChatListRes.newBuilder();
                for (Map<String, String> c : d.rows("lessonchat", r -> str(r, "lesson").equals(str(l.lesson, "id"))
                        && num(r, "group") == p.group)) {
                    if (num(c, "id") > start) b.addChats(chat(d, c));
                }
                return reply(b.build());
            }
            case 302063: {
                Map<String, String> c = d.find("lessonchat", "id", LessonProto.GroupChatGetReq.parseFrom(proto).getNum());
                if (c == null) throw new CenterServer.Fault(10004);
                return reply(LessonProto.GroupChatGetRes.newBuilder().setChat(chat(d, c)).build(), c.containsKey("b64") ? CenterCommands.bytes(c) : null);
            }
            case 302105: {
                long id = LessonProto.GetEvalPlansReq.parseFrom(proto).getEvalId();
                LessonProto.GetEvalPlansRes.Builder b = LessonProto.GetEvalPlansRes.newBuilder();
                for (Map<String, String> e : d.rows("evalplan", r -> str(r, "course").equals(str(l.course, "id")))) {
                    if ((id == 0 && e.get("pushed") != null) || num(e, "id") == id) b.addEvalPlans(evalPlan(l, e));
                }
                return reply(b.build());
            }
            case 302097: {
                LessonProto.SubmitEvalPlanAnswer s = LessonProto.SubmitEvalPlanAnswer.parseFrom(proto);
                for (CommunalProto.ContentItemAnswer i : s.getItemAnswerList()) {
                    d.add("lessonevalanswer", row("lesson", str(l.lesson, "id"), "plan", s.getEtScheduleId(), "user", me, "item", i.getContentItemId(),
                            "text", i.getDataResourcePb().getData()));
                }
                return reply(CommunalProto.EmptyMessage.getDefaultInstance());
            }
            default:
                throw new CenterServer.Fault(90013);
        }
    }

    static LessonProto.GroupChatPb chat(CenterData d, Map<String, String> c) {
        Map<String, String> u = d.find("user", "id", str(c, "user"));
        CommunalProto.DataResourcePb.Builder data = CenterCommands.text(num(c, "id"), str(c, "text"), (int) num(c, "mime")).toBuilder()
                .setTimeLength((int) num(c, "len"));
        if (c.containsKey("b64")) data.setFileLen(CenterCommands.bytes(c).length);
        return LessonProto.GroupChatPb.newBuilder().setNum(num(c, "id")).setActNum((int) num(c, "act"))
                .setCreator(LessonProto.StudentMarkPb.newBuilder().setStudentNo(str(u, "account")).setTruename(str(u, "name")))
                .setData(data)
                .setStatusValue(c.get("quash") != null ? 3 : 1).build();
    }

    static CommunalProto.EvalPlanPb evalPlan(LessonServer l, Map<String, String> e) {
        Map<String, String> person = l.data.find("user", "id", str(e, "person"));
        return CommunalProto.EvalPlanPb.newBuilder().setPlanId(num(e, "id")).setPlanName(str(e, "name"))
                .setCourseId(num(l.course, "id")).setCourseName(str(l.course, "name")).setOrgName(str(e, "org"))
                .setPersonId(num(e, "person")).setPersonName(str(person, "name")).setEndTime(CenterData.ms(e, "end"))
                .setContent(CenterCommands.content(l.data, str(e, "content"))).build();
    }

    /** The teacher's console. */
    static String console(LessonServer l, String[] w) throws Exception {
        CenterData d = l.data;
        List<LessonServer.Peer> all = l.students();
        switch (w[0]) {
            case "push": { // push act <plan id>: publish an act of the lesson's plan
                Map<String, String> plan = l.planned(w[w.length - 1]);
                if (plan == null) return "没有这个活动: " + w[w.length - 1];
                Map<String, String> a = new LinkedHashMap<>(plan);
                a.put("id", String.valueOf(d.newId()));
                a.put("course", str(l.course, "id"));
                a.put("seq", String.valueOf(l.acts.size() + 1));
                a.put("status", "1");
                a.put("push", String.valueOf(System.currentTimeMillis()));
                a.put("start", String.valueOf(System.currentTimeMillis()));
                l.acts.add(a);
                for (LessonServer.Peer p : all) p.push(301005, LessonProto.PushAct.newBuilder().setAct(actPb(l, a)).build(), files(d, a));
                return "已发布活动 " + a.get("seq") + " (" + str(d.find("content", "id", str(a, "content")), "name") + ")";
            }
            case "close": { // close <act num>
                Map<String, String> a = act(l, Integer.parseInt(w[1]));
                a.put("status", "3");
                LessonProto.PushActClose push = LessonProto.PushActClose.newBuilder().setActNum(Integer.parseInt(w[1]))
                        .setScore(contentScore(l, a)).build();
                for (LessonServer.Peer p : all) p.push(301007, push, null);
                return "已结束活动 " + w[1];
            }
            case "stat": { // answers of each act: count, full marks
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < l.acts.size(); i++) {
                    Map<String, String> a = l.acts.get(i);
                    Map<String, String> c = d.find("content", "id", str(a, "content"));
                    List<Map<String, String>> as = d.rows("answer", r -> str(r, "act").equals(str(a, "id")));
                    int full = 0;
                    for (Map<String, String> r : as) if (num(c, "score") > 0 && num(r, "score") == num(c, "score")) full++;
                    b.append(i + 1).append(' ').append(str(c, "name")).append(": 作答 ").append(as.size()).append(", 满分 ").append(full).append('\n');
                }
                b.append("在线 ").append(all.size()).append(", 提问 ").append(d.rows("lessonask", r -> str(r, "lesson").equals(str(l.lesson, "id"))).size())
                        .append(", 点赞 ").append(d.rows("lessonlike", r -> str(r, "lesson").equals(str(l.lesson, "id"))).size());
                return b.toString();
            }
            case "group": { // group [n]: share the students among n groups (default lessonconf groups)
                int n = w.length > 1 ? Integer.parseInt(w[1]) : (int) Math.max(1, num(conf(l), "groups"));
                for (int i = 0; i < all.size(); i++) {
                    all.get(i).group = i % n + 1;
                    all.get(i).push(301009, LessonProto.PushGroup.newBuilder().setGroupId(i % n + 1).build(), null);
                }
                return "已分组: " + n + " 组";
            }
            case "selectgroup": {
                for (LessonServer.Peer p : all) p.group = 0;
                LessonProto.PushSelectGroup push = LessonProto.PushSelectGroup.newBuilder().addAllGroups(groups(l))
                        .setMaxNum((int) num(conf(l), "groupmax")).build();
                for (LessonServer.Peer p : all) p.push(301011, push, null);
                return "已发起选组";
            }
            case "mark": { // mark group|student|answer [max]: score groups, classmates, or classmates' answers of the last act
                String kind = w.length > 1 ? w[1] : "group";
                int max = w.length > 2 ? Integer.parseInt(w[2]) : 10;
                for (LessonServer.Peer p : all) {
                    LessonProto.PushMark.Builder b = LessonProto.PushMark.newBuilder().setMax(max).setType(kind.equals("answer") ? 1 : 0);
                    if (kind.equals("group")) {
                        for (LessonProto.GroupPb g : groups(l)) b.addGroups(LessonProto.GroupMarkPb.newBuilder().setId(g.getGroupId())
                                .setMarkable(g.getGroupId() != p.group).addAllNames(g.getNamesList()));
                    } else {
                        for (LessonServer.Peer o : all) if (o != p) b.addStudnets(LessonProto.StudentMarkPb.newBuilder()
                                .setStudentNo(o.account).setTruename(str(o.student, "name")));
                    }
                    p.push(301017, b.build(), null);
                }
                return "已发起评分";
            }
            case "markclose":
                for (LessonServer.Peer p : all) p.push(301019, LessonProto.PushMarkClose.getDefaultInstance(), null);
                return "已结束评分";
            case "quick":
                l.quick = true;
                for (LessonServer.Peer p : all) p.push(301021, LessonProto.PushQuick.getDefaultInstance(), null);
                return "已发起抢答";
            case "quickclose":
                l.quick = false;
                for (LessonServer.Peer p : all) p.push(301023, LessonProto.PushQuickClose.getDefaultInstance(), null);
                return "已结束抢答";
            case "random": { // random [account]: pick a student
                LessonServer.Peer p = w.length > 1 ? l.student(w[1]) : all.isEmpty() ? null : all.get(new java.util.Random().nextInt(all.size()));
                if (p == null) return "没有学生";
                p.push(301025, LessonProto.PushRandom.getDefaultInstance(), null);
                return "抽中 " + p.account + " " + str(p.student, "name");
            }
            case "signin":
                for (LessonServer.Peer p : all) p.push(301027, LessonProto.PushSecondSignin.getDefaultInstance(), null);
                return "已发起二次签到";
            case "correct": // correct <act num>: peer correction
            case "extend": // extend <act num>
            case "extendclose": {
                Map<String, String> a = act(l, Integer.parseInt(w[1]));
                int n = Integer.parseInt(w[1]);
                com.google.protobuf.Message m;
                int cmd;
                if (w[0].equals("correct")) {
                    cmd = 302069;
                    m = LessonProto.PushActCorrect.newBuilder().setActNum(n).build();
                } else if (w[0].equals("extend")) {
                    cmd = 302075;
                    a.put("extend", "1");
                    m = LessonProto.PushActExtendReply.newBuilder().setActNum(n).build();
                } else {
                    cmd = 302077;
                    a.remove("extend");
                    m = LessonProto.PushCloseActExtendReply.newBuilder().setActNum(n).build();
                }
                for (LessonServer.Peer p : all) p.push(cmd, m, null);
                return "已推送 " + w[0] + " " + n;
            }
            case "apply": { // apply <account> yes|no: the teacher's answer to a sign-in application
                LessonServer.Peer p = null;
                for (LessonServer.Peer o : l.peers) if (o.account.equals(w[1])) p = o;
                if (p == null || l.applies.remove(w[1]) == null) return "没有这个申请: " + w[1];
                boolean yes = w.length < 3 || w[2].equals("yes");
                p.in = yes;
                p.push(302093, LessonProto.PushApplyResult.newBuilder().setApplyResult(yes ? 1 : 2).build(), null);
                return (yes ? "已同意 " : "已拒绝 ") + w[1];
            }
            case "eval": { // eval <plan id>
                Map<String, String> e = d.find("evalplan", "id", w[1]);
                if (e == null) return "没有这个评价: " + w[1];
                e.put("pushed", "1");
                for (LessonServer.Peer p : all) p.push(301033, LessonProto.PushEvaluatePlan.newBuilder().setEvalPlanPb(evalPlan(l, e)).build(), null);
                return "已发布评价 " + str(e, "name");
            }
            case "state": { // state airplay|rtsp|screenshot on|off
                Map<String, String> c = l.data.find("lessonconf", "lesson", str(l.lesson, "id"));
                if (c == null) c = d.add("lessonconf", row("lesson", str(l.lesson, "id")));
                c.put(w[1], w[2].equals("on") ? "1" : "0");
                LessonProto.PushStudentState push = LessonProto.PushStudentState.newBuilder().setAirplay(num(c, "airplay") == 1)
                        .setRtsp(num(c, "rtsp") == 1).setScreenshot(num(c, "screenshot") == 1).build();
                for (LessonServer.Peer p : all) p.push(301015, push, null);
                return "已更新状态";
            }
            case "live": { // live <path>|off: the lesson's live stream (a "kzkt" path: its kzkt page), at the students' next login
                Map<String, String> c = conf(l);
                if (c.isEmpty()) c = d.add("lessonconf", row("lesson", str(l.lesson, "id")));
                if (w[1].equals("off")) c.remove("live"); else c.put("live", w[1]);
                return "直播: " + w[1];
            }
            case "classmate": { // classmate <学号> [<act num> <answer>]: a classmate on another phone joins (and answers an act)
                LessonServer.Peer p = l.student(w[1]);
                Map<String, String> u = d.find("user", "account", w[1]);
                if (u == null) return "没有这个学生: " + w[1];
                if (p == null) {
                    p = new LessonServer.Peer() {
                        @Override
                        void send(int cmd, int ack, int code, byte[] proto, byte[] att) {
                            // the classmate's phone is not played here
                        }

                        @Override
                        void close() {
                            l.peers.remove(this);
                        }
                    };
                    l.peers.add(p);
                    lesson(l, p, 302029, LessonProto.LessonLoginReq.newBuilder().setId(w[1]).setPassword(str(u, "pwd"))
                            .setTruename(str(u, "name")).build().toByteArray(), null);
                }
                if (w.length > 3) {
                    lesson(l, p, 302053, LessonProto.SubmitAnswerReq.newBuilder().setAnswer(LessonProto.SubmitAnswerPb.newBuilder()
                            .setNum(Integer.parseInt(w[2])).setAnswer(CommunalProto.DataResourcePb.newBuilder().setData(w[3]))).build().toByteArray(), null);
                }
                return "同学 " + w[1] + " " + str(u, "name") + (w.length > 3 ? " 已作答活动 " + w[2] : " 在课堂");
            }
            case "pwd": { // pwd <学号> <密码>: the student's password on the classroom's roster
                Map<String, String> u = d.find("user", "account", w[1]);
                if (u == null) return "没有这个学生: " + w[1];
                u.put("pwd", w[2]);
                return "已设置 " + w[1] + " 的密码";
            }
            case "casts": // the students' screen casts the classroom's receiver has open
                return "投屏 " + l.casts.size();
            case "airplaystop":
                for (LessonServer.Peer p : all) p.push(302095, LessonProto.PushAirPlayStop.getDefaultInstance(), null);
                return "已停止投屏";
            case "tcp": // tcp off|on: whether students may join over TCP (else P2P through the relay)
                l.tcp(w[1].equals("on"));
                return "TCP " + w[1];
            case "over":
                if (l.relay != null) l.relay.over();
                for (LessonServer.Peer p : new ArrayList<>(l.peers)) {
                    try {
                        p.send(101004, 0, 0, new byte[0], null);
                    } catch (java.io.IOException e) {
                        // already gone
                    }
                    p.in = false;
                    p.close();
                }
                return "已下课";
            case "students": {
                StringBuilder b = new StringBuilder();
                for (LessonServer.Peer p : all) b.append(p.account).append(' ').append(str(p.student, "name")).append(" 组 ").append(p.group).append('\n');
                return b.toString().trim();
            }
            default:
                return "命令: push act <id> | close <num> | stat | group [n] | selectgroup | mark group|student|answer [max] | markclose"
                        + " | quick | quickclose | random [学号] | signin | correct|extend|extendclose <num> | apply <学号> yes|no"
                        + " | eval <id> | classmate <学号> [<num> <答案>] | pwd <学号> <密码> | tcp off|on | live <path>|off | state <airplay|rtsp|screenshot> on|off | casts | airplaystop | over | students";
        }
    }
}
