// Commands of the center stand-in (stands in for the school's center server, see CenterServer): each reply is built
// from the data rows, for the logged-in caller and by the request's fields. Sync lists send the rows changed after the
// request's last_sync_time (a row's "upd", 1 when unset), oldest first, 100 at most, and the last one's time.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.SystemModPb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

public class CenterCommands {
    /** The student row a successful login answered for; CenterServer binds it to the new session. */
    static final ThreadLocal<Map<String, String>> loggedIn = new ThreadLocal<>();
    static final int PAGE = 100;
    /** Ids of inline text resources: contents' (id*100+n) and answers' (id*10+n), apart from file ids. */
    static final long TEXT_ID = 10000000L, ANSWER_ID = 20000000L;

    static byte[] fault(int type, int cmd) {
        return ExceptionProto.STCException.newBuilder().setTypeValue(type).setCmd(cmd == 501001 ? type : cmd)
                .build().toByteArray();
    }

    static void register(CenterServer s) {
        CenterData d = s.data;
        AccountCommands.register(s);
        HomeCommands.register(s);
        CourseCommands.register(s);
        ActCommands.register(s);
        LessonCommands.register(s);
        OwnCommands.register(s);
        s.on(501001, c -> login(d, c));
        s.on(501002, c -> {
            s.endSession(c.session);
            return CommunalProto.EmptyMessage.getDefaultInstance().toByteArray();
        });
        s.on(200002, c -> {
            CommunalProto.FileDownload req = CommunalProto.FileDownload.parseFrom(c.proto);
            Map<String, String> f = d.find("file", "id", req.getId());
            if (f == null) throw new CenterServer.Fault(90013);
            if (req.getIsResUrl()) {
                return CommunalProto.File.newBuilder().setUrl("http://" + c.host + "/file/" + req.getId()).build().toByteArray();
            }
            return s.raw(bytes(f));
        });
        s.onGet("file", id -> {
            Map<String, String> f = d.find("file", "id", id);
            return f == null ? null : bytes(f);
        });
        s.on(501003, c -> currLessons(d, c));
        s.on(501004, c -> syncBase(d, c));
        s.on(501005, c -> syncCourseMember(d, c));
        s.on(501007, c -> syncCourse(d, c));
        s.on(501008, c -> syncLesson(d, c));
        s.on(501009, c -> syncAct(d, c));
        s.on(501010, c -> syncMember(d, c));
        s.on(501011, c -> syncNotice(d, c));
        s.on(501014, c -> firstPage(d, c));
        s.on(501047, c -> syncAnswer(d, c));
        s.on(501055, c -> chapters(d, c));
        s.on(501056, c -> {
            StudentProto.SubUseTimeReq req = StudentProto.SubUseTimeReq.parseFrom(c.proto);
            c.student.put("usetime", String.valueOf(num(c.student, "usetime") + req.getUseTime()));
            return StudentProto.SubUseTimeRes.getDefaultInstance().toByteArray();
        });
        s.on(1070201, c -> {
            SystemModPb.SysSetGetReq req = SystemModPb.SysSetGetReq.parseFrom(c.proto);
            SystemModPb.SysSetGetRes.Builder res = SystemModPb.SysSetGetRes.newBuilder();
            for (String name : req.getSetNameList()) {
                for (Map<String, String> r : d.rows("sysset")) {
                    if (str(r, "name").equals(name) && str(r, "school").equals(str(c.student, "school"))) {
                        res.addSet(SystemModPb.SysSetPb.newBuilder().setSetValue(str(r, "value")));
                    }
                }
            }
            return res.build().toByteArray();
        });
    }

    // ---- login ----

    private static byte[] login(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.LoginReq req = StudentProto.LoginReq.parseFrom(c.proto);
        Map<String, String> u = null;
        for (Map<String, String> r : d.rows("user")) {
            // school id 0: the address was typed by hand, the account is looked up in every school of this center
            if (str(r, "kind").equals("student") && str(r, "account").equals(req.getAccount())
                    && (req.getSchoolId() == 0 || num(r, "school") == req.getSchoolId())) {
                u = r;
            }
        }
        if (u == null || !str(u, "pwd").equals(req.getPassword())) throw new CenterServer.Fault(10001);
        Map<String, String> school = d.find("school", "id", str(u, "school"));
        Map<String, String> term = currTerm(d, str(u, "school"));
        loggedIn.set(u);
        return StudentProto.LoginRes.newBuilder().setAccount(str(u, "account"))
                .setAuthorizedTicket(UUID.randomUUID().toString()).setClazz(str(u, "clazz"))
                .setCollege(str(u, "college")).setCurrTerm(num(term, "id")).setHeadImg(file(d, str(u, "head")))
                .setIsUnified(num(u, "unified") == 1).setMajor(str(u, "major")).setNickname(str(u, "nickname"))
                .setSex((int) num(u, "sex")).setStudentId(num(u, "id")).setTruename(str(u, "name"))
                .setVersionCode((int) num(school, "version")).build().toByteArray();
    }

    /** The school's term running today, else the last one begun. */
    static Map<String, String> currTerm(CenterData d, String school) {
        long now = System.currentTimeMillis();
        Map<String, String> found = null;
        for (Map<String, String> t : d.rows("term")) {
            if (!str(t, "school").equals(school) || ms(t, "start") > now) continue;
            if (ms(t, "end") + 86400000L > now) return t;
            if (found == null || ms(t, "start") > ms(found, "start")) found = t;
        }
        return found;
    }

    // ---- rows of the caller ----

    static long upd(Map<String, String> r) {
        return Math.max(1, num(r, "upd"));
    }

    /** The rows changed after since, oldest first, one page at most. */
    static List<Map<String, String>> changed(List<Map<String, String>> rows, long since) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (upd(r) > since) out.add(r);
        out.sort(Comparator.comparingLong(CenterCommands::upd));
        return out.size() > PAGE ? new ArrayList<>(out.subList(0, PAGE)) : out;
    }

    static long last(List<Map<String, String>> page, long since) {
        return page.isEmpty() ? since : upd(page.get(page.size() - 1));
    }

    /** A copy of the row whose change time also counts the other rows' (e.g. a course and the caller's membership). */
    static Map<String, String> view(Map<String, String> row, Map<String, String>... others) {
        Map<String, String> v = new LinkedHashMap<>(row);
        long t = upd(row);
        for (Map<String, String> o : others) if (o != null) t = Math.max(t, upd(o));
        v.put("upd", String.valueOf(t));
        return v;
    }

    static boolean active(Map<String, String> r) {
        return num(r, "status") != 5;
    }

    /** The caller's course memberships that are in force, by course id. */
    static Map<String, Map<String, String>> myCourses(CenterData d, Map<String, String> me) {
        Map<String, Map<String, String>> found = new LinkedHashMap<>();
        for (Map<String, String> m : d.rows("member")) {
            if (str(m, "user").equals(str(me, "id")) && active(m)) found.put(str(m, "course"), m);
        }
        return found;
    }

    static List<Map<String, String>> teachers(CenterData d, String course) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : d.rows("member", r -> str(r, "course").equals(course) && active(r))) {
            if (num(m, "role") == 19000) found.add(d.find("user", "id", str(m, "user")));
        }
        return found;
    }

    static int students(CenterData d, String course) {
        return d.rows("member", r -> str(r, "course").equals(course) && active(r) && num(r, "role") == 19002).size();
    }

    static List<Map<String, String>> acts(CenterData d, String course) {
        return d.rows("act", r -> str(r, "course").equals(course));
    }

    static List<Map<String, String>> myAnswers(CenterData d, Map<String, String> me, String course) {
        Set<String> ids = new HashSet<>();
        for (Map<String, String> a : acts(d, course)) ids.add(str(a, "id"));
        return d.rows("answer", r -> ids.contains(str(r, "act")) && str(r, "user").equals(str(me, "id")));
    }

    // ---- resources ----

    static byte[] bytes(Map<String, String> f) {
        if (f.containsKey("b64")) return Base64.getDecoder().decode(f.get("b64"));
        return str(f, "text").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
    }

    static CommunalProto.DataResourcePb file(CenterData d, String id) {
        Map<String, String> f = id.isEmpty() ? null : d.find("file", "id", id);
        if (f == null) return CommunalProto.DataResourcePb.getDefaultInstance();
        return CommunalProto.DataResourcePb.newBuilder().setId(num(f, "id")).setData(str(f, "ext"))
                .setMimeTypeValue((int) num(f, "mime")).setStorageTypeValue(25000).setFileLen(bytes(f).length)
                .setImgWidth((int) num(f, "w")).setImgHeight((int) num(f, "h")).setTimeLength((int) num(f, "len")).build();
    }

    static CommunalProto.DataResourcePb text(long id, String text, int mime) {
        return CommunalProto.DataResourcePb.newBuilder().setId(id).setData(text).setMimeTypeValue(mime)
                .setStorageTypeValue(25001).setFileLen(text.getBytes(StandardCharsets.UTF_8).length).build();
    }

    /** The row's resource: a file id under fileKey, or inline text under textKey (then given the id textId). */
    static CommunalProto.DataResourcePb res(CenterData d, Map<String, String> r, String fileKey, String textKey, long textId) {
        if (r.containsKey(fileKey)) return file(d, r.get(fileKey));
        if (r.containsKey(textKey)) return text(textId, r.get(textKey), r.containsKey("mime") ? (int) num(r, "mime") : 1);
        return CommunalProto.DataResourcePb.getDefaultInstance();
    }

    // ---- acts ----

    static CommunalProto.ContentPb content(CenterData d, String id) {
        Map<String, String> c = d.find("content", "id", id);
        if (c == null) return CommunalProto.ContentPb.getDefaultInstance();
        long cid = num(c, "id");
        int type = (int) num(c, "type");
        int score = (int) num(c, "score");
        CommunalProto.ContentPb.Builder b = CommunalProto.ContentPb.newBuilder().setId((int) cid)
                .setContentName(str(c, "name")).setContentTypeValue(type)
                .setDataResource(res(d, c, "file", "text", TEXT_ID + cid * 100)).setNeedReadTime((int) num(c, "read"))
                .setAllowDownload(num(c, "down") == 1).setAllowDrag(num(c, "drag") == 1);
        if (type == 24001) {
            String[] opts = str(c, "opts").isEmpty() ? new String[0] : str(c, "opts").split("\\|");
            CommunalProto.OptionContentPb.Builder o = CommunalProto.OptionContentPb.newBuilder()
                    .setAnalysis(str(c, "analysis")).setCorrects(str(c, "corrects")).setIsMult(num(c, "mult") == 1)
                    .setOptionNum(opts.length).setScore(score);
            for (int i = 0; i < opts.length; i++) {
                o.addOptions(CommunalProto.OptionItemPb.newBuilder().setSeq(i + 1)
                        .setDataResource(text(TEXT_ID + cid * 100 + i + 1, opts[i], 1)));
            }
            b.setOptionContent(o);
        } else if (type == 24011) {
            b.setTfQuestion(CommunalProto.TfQuestionPb.newBuilder().setAnswer(num(c, "answer") == 1).setScore(score));
        } else if (type == 24002) {
            b.setReplyContent(CommunalProto.ReplyContentPb.newBuilder().setAnalysis(str(c, "analysis"))
                    .setCorrect(res(d, c, "correctfile", "correct", TEXT_ID + cid * 100 + 99))
                    .setReplyTypeValue(c.containsKey("reply") ? (int) num(c, "reply") : 1).setScore(score));
        }
        List<Map<String, String>> items = d.rows("content", r -> str(r, "parent").equals(id));
        items.sort(Comparator.comparingLong(r -> num(r, "seq")));
        for (Map<String, String> item : items) {
            b.addPaperItems(CommunalProto.PaperItemPb.newBuilder().setSeqNum((int) num(item, "seq"))
                    .setContent(content(d, str(item, "id"))));
        }
        return b.build();
    }

    static CommunalProto.ActPb act(CenterData d, Map<String, String> a) {
        CommunalProto.ActPb.Builder b = CommunalProto.ActPb.newBuilder().setActId(num(a, "id"))
                .setActTypeValue((int) num(a, "type")).setAllowComment(num(a, "comment") == 1)
                .setChapterId(num(a, "chapter")).setChapterName(str(d.find("chapter", "id", str(a, "chapter")), "name"))
                .setContent(content(d, str(a, "content"))).setCourseId(num(a, "course")).setEndTime(ms(a, "end"))
                .setGroupId(num(a, "group")).setGroupMode((int) num(a, "groupmode")).setLessonId(num(a, "lesson"))
                .setIsLackScore(num(a, "lack") == 1).setIsOrderOption(num(a, "orderoption") == 1)
                .setIsOrderPaper(num(a, "orderpaper") == 1).setLimitPrior((int) num(a, "prior"))
                .setLimitTime(num(a, "limit")).setPushTime(ms(a, "push")).setSecretTime(ms(a, "secret"))
                .setSeq((int) num(a, "seq")).setStartTime(ms(a, "start"))
                .setStatusValue(a.containsKey("status") ? (int) num(a, "status") : 1);
        // works=1:1,2;2:3 : group 1 does questions 1 and 2, group 2 question 3
        for (String work : str(a, "works").isEmpty() ? new String[0] : str(a, "works").split(";")) {
            CommunalProto.GroupWorkPb.Builder w = CommunalProto.GroupWorkPb.newBuilder()
                    .setGroupNum(Integer.parseInt(work.substring(0, work.indexOf(':'))));
            for (String q : work.substring(work.indexOf(':') + 1).split(",")) w.addQuestionNums(Integer.parseInt(q));
            b.addGroupWorks(w);
        }
        return b.build();
    }

    static StudentProto.AnswerSPb answer(CenterData d, Map<String, String> r, Map<String, String> me) {
        long id = num(r, "id");
        boolean praised = !d.rows("praise", p -> str(p, "answer").equals(str(r, "id"))
                && str(p, "user").equals(str(me, "id"))).isEmpty();
        return StudentProto.AnswerSPb.newBuilder().setActId(num(r, "act")).setAnswerId(id)
                .setAnswerData(res(d, r, "file", "text", ANSWER_ID + id * 10)).setAnswerStatusValue((int) num(r, "astatus"))
                .setAnswerTime(ms(r, "time")).setContentId(num(r, "content")).setCreatorId(num(r, "user"))
                .setGotScore((int) num(r, "score")).setIsParise(praised ? 1 : 0).setMarkData(str(r, "mark"))
                .setMarkTime(ms(r, "marktime")).setMarkType((int) num(r, "marktype"))
                .setNotationData(res(d, r, "notation", "notationtext", ANSWER_ID + id * 10 + 1))
                .setRebackToTime(ms(r, "backto")).setStatusValue(r.containsKey("status") ? (int) num(r, "status") : 1)
                .build();
    }

    // ---- lessons ----

    static Map<String, String> period(CenterData d, String school, long seq) {
        for (Map<String, String> p : d.rows("period")) {
            if (str(p, "school").equals(school) && num(p, "seq") == seq) return p;
        }
        return null;
    }

    /** A lesson's begin and end: its own "begin"/"finish" when set (moved lessons), else its date and periods. */
    static long[] span(CenterData d, Map<String, String> lesson, String school) {
        long begin = ms(lesson, "begin"), finish = ms(lesson, "finish");
        if (begin == 0) begin = ms(Map.of("t", (str(lesson, "date") + " " + str(period(d, school, num(lesson, "start")), "start")).trim()), "t");
        if (finish == 0) finish = ms(Map.of("t", (str(lesson, "date") + " " + str(period(d, school, num(lesson, "end")), "end")).trim()), "t");
        return new long[]{begin, finish};
    }

    static String roomField(CenterData d, String room, String key) {
        for (Map<String, String> r = d.find("room", "id", room); r != null; r = d.find("room", "id", str(r, "pid"))) {
            if (r.containsKey(key)) return r.get(key);
        }
        return "";
    }

    private static byte[] currLessons(CenterData d, CenterServer.Call c) {
        Map<String, Map<String, String>> mine = myCourses(d, c.student);
        long now = System.currentTimeMillis();
        CommunalProto.CurrLessonRes.Builder res = CommunalProto.CurrLessonRes.newBuilder().setNow(now);
        for (Map<String, String> l : d.rows("lesson")) {
            if (!mine.containsKey(str(l, "course")) || num(l, "status") != 20301) continue;
            long[] t = span(d, l, str(c.student, "school"));
            if (t[0] > now || now >= t[1]) continue;
            Map<String, String> course = d.find("course", "id", str(l, "course"));
            List<Map<String, String>> teachers = teachers(d, str(l, "course"));
            String port = roomField(d, str(l, "room"), "port");
            res.addLessons(CommunalProto.FindLesson.newBuilder().setCenterIp(c.host).setCourseId((int) num(course, "id"))
                    .setCourseName(str(course, "name")).setHost(roomField(d, str(l, "room"), "host")).setId(num(l, "id"))
                    .setPort(port.isEmpty() ? 0 : Integer.parseInt(port))
                    .setTeacherName(teachers.isEmpty() ? "" : str(teachers.get(0), "name")));
        }
        return res.build().toByteArray();
    }

    private static byte[] syncLesson(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.SyncLessonReq req = StudentProto.SyncLessonReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId());
        List<Map<String, String>> page = !myCourses(d, c.student).containsKey(course) ? new ArrayList<>()
                : changed(d.rows("lesson", r -> str(r, "course").equals(course)), req.getLastSyncTime());
        String term = str(d.find("course", "id", course), "term");
        StudentProto.SyncLessonRes.Builder res = StudentProto.SyncLessonRes.newBuilder()
                .setLastSyncTime(last(page, req.getLastSyncTime()));
        for (Map<String, String> l : page) {
            res.addLessons(StudentProto.LessonPb.newBuilder().setCourseId(num(l, "course")).setDate(str(l, "date"))
                    .setLessonId(num(l, "id")).setLessonNum((int) num(l, "num")).setPeriodStart((int) num(l, "start"))
                    .setPeriodEnd((int) num(l, "end")).setRoomId(num(l, "room")).setSignType((int) num(l, "sign"))
                    .setStartTime(span(d, l, str(c.student, "school"))[0]).setStatusValue((int) num(l, "status"))
                    .setTermId(term.isEmpty() ? 0 : Long.parseLong(term)));
        }
        return res.build().toByteArray();
    }

    private static byte[] syncBase(CenterData d, CenterServer.Call c) throws Exception {
        long since = StudentProto.SyncBaseReq.parseFrom(c.proto).getLastSyncTime();
        String school = str(c.student, "school");
        long last = since;
        StudentProto.SyncBaseRes.Builder res = StudentProto.SyncBaseRes.newBuilder();
        for (Map<String, String> t : changed(d.rows("term", r -> str(r, "school").equals(school)), since)) {
            res.addTerms(StudentProto.TermPb.newBuilder().setTermId(num(t, "id")).setTermname(str(t, "name"))
                    .setStartTime(ms(t, "start")).setEndTime(ms(t, "end")).setStatusValue(active(t) ? 1 : 5));
            last = Math.max(last, upd(t));
        }
        for (Map<String, String> p : changed(d.rows("period", r -> str(r, "school").equals(school)), since)) {
            res.addPeriods(StudentProto.PeriodPb.newBuilder().setPeriodId(num(p, "id")).setRoomId(num(p, "room"))
                    .setSeq((int) num(p, "seq")).setStartTime(str(p, "start")).setEndTime(str(p, "end"))
                    .setStatusValue(active(p) ? 1 : 5));
            last = Math.max(last, upd(p));
        }
        for (Map<String, String> r : changed(d.rows("room", r -> str(r, "school").equals(school)), since)) {
            res.addRooms(StudentProto.RoomPb.newBuilder().setRoomId(num(r, "id")).setPId(num(r, "pid"))
                    .setRoomName(str(r, "name")).setType((int) num(r, "type")).setStatusValue(active(r) ? 1 : 5));
            last = Math.max(last, upd(r));
        }
        return res.setLastSyncTime(last).build().toByteArray();
    }

    // ---- courses ----

    private static byte[] syncCourse(CenterData d, CenterServer.Call c) throws Exception {
        long since = StudentProto.SyncCourseReq.parseFrom(c.proto).getLastSyncTime();
        Map<String, Map<String, String>> mine = myCourses(d, c.student);
        List<Map<String, String>> views = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : mine.entrySet()) {
            Map<String, String> course = d.find("course", "id", e.getKey());
            if (course != null) views.add(view(course, e.getValue()));
        }
        List<Map<String, String>> page = changed(views, since);
        StudentProto.SyncCourseRes.Builder res = StudentProto.SyncCourseRes.newBuilder().setLastSyncTime(last(page, since));
        Set<String> sent = new HashSet<>();
        for (Map<String, String> course : page) {
            res.addCourses(coursePb(d, course, c.student));
            sent.add(str(course, "id"));
        }
        // courses not changed themselves but with new acts or notices since the last sync: marked unread
        for (String id : mine.keySet()) {
            if (since == 0 || sent.contains(id)) continue;
            boolean fresh = !changed(acts(d, id), since).isEmpty()
                    || !changed(d.rows("notice", r -> str(r, "course").equals(id)), since).isEmpty();
            if (fresh) res.addCourseIds(Long.parseLong(id));
        }
        return res.build().toByteArray();
    }

    static StudentProto.CoursePb coursePb(CenterData d, Map<String, String> course, Map<String, String> me) {
        String id = str(course, "id");
        StudentProto.CoursePb.Builder b = StudentProto.CoursePb.newBuilder().setCourseId(num(course, "id"))
                .setCourseName(str(course, "name")).setCourseStatusValue(course.containsKey("status") ? (int) num(course, "status") : 1)
                .setCourseTypeValue((int) num(course, "type")).setIconData(file(d, str(course, "icon")))
                .setBgData(file(d, str(course, "bg"))).setStatusValue((int) num(course, "chat"))
                .setStatus3Value((int) num(course, "status3")).setStudyCnt(students(d, id)).setTermId(num(course, "term"))
                .setTotalChapterNum(d.rows("chapter", r -> str(r, "course").equals(id) && num(r, "pid") == 0).size());
        for (String label : str(course, "labels").isEmpty() ? new String[0] : str(course, "labels").split(",")) {
            b.addLabelPb(CommunalProto.LabelPb.newBuilder().setLabelId(Integer.parseInt(label)));
        }
        for (Map<String, String> t : teachers(d, id)) b.addTeacherName(str(t, "name"));
        // the caller's score, study minutes and the chapter of the last act answered
        int score = 0;
        Map<String, String> lastAct = null;
        for (Map<String, String> a : myAnswers(d, me, id)) {
            score += num(a, "score");
            Map<String, String> act = d.find("act", "id", str(a, "act"));
            if (act != null && (lastAct == null || num(act, "seq") > num(lastAct, "seq"))) lastAct = act;
        }
        long seconds = 0;
        for (Map<String, String> l : d.rows("looktime", r -> str(r, "course").equals(id) && str(r, "user").equals(str(me, "id")))) {
            seconds += num(l, "seconds");
        }
        Map<String, String> chapter = lastAct == null ? null : d.find("chapter", "id", str(lastAct, "chapter"));
        return b.setGotScore(score).setUseTime(seconds / 60).setCurrChapterId(num(chapter, "id"))
                .setCurChapterSeq((int) num(chapter, "seq")).build();
    }

    private static byte[] syncMember(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.SyncMemberReq req = StudentProto.SyncMemberReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId());
        List<Map<String, String>> views = new ArrayList<>();
        if (myCourses(d, c.student).containsKey(course)) {
            for (Map<String, String> m : d.rows("member", r -> str(r, "course").equals(course))) {
                Map<String, String> u = d.find("user", "id", str(m, "user"));
                if (u != null) views.add(view(u, m));
            }
        }
        List<Map<String, String>> page = changed(views, req.getLastSyncTime());
        StudentProto.SyncMemberRes.Builder res = StudentProto.SyncMemberRes.newBuilder()
                .setLastSyncTime(last(page, req.getLastSyncTime()));
        for (Map<String, String> u : page) {
            res.addMembers(StudentProto.MemberPb.newBuilder().setAccount(str(u, "account"))
                    .setClazz(str(u, "college").isEmpty() || str(u, "clazz").isEmpty() ? str(u, "college") + str(u, "clazz")
                            : str(u, "college") + "->" + str(u, "clazz"))
                    .setHeadData(file(d, str(u, "head"))).setMemberId(num(u, "id")).setName(str(u, "name"))
                    .setNickname(str(u, "nickname")));
        }
        return res.build().toByteArray();
    }

    /** Roles and states of the members of the asked course, or of all the caller's courses when it is not one of them. */
    private static byte[] syncCourseMember(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.SyncCourseMemberReq req = StudentProto.SyncCourseMemberReq.parseFrom(c.proto);
        Set<String> courses = myCourses(d, c.student).keySet();
        String asked = String.valueOf(req.getCourseId());
        List<Map<String, String>> page = changed(d.rows("member", r -> courses.contains(asked)
                ? str(r, "course").equals(asked) : courses.contains(str(r, "course"))), req.getLastSyncTime());
        Map<String, StudentProto.CourseSPb.Builder> byCourse = new LinkedHashMap<>();
        for (Map<String, String> m : page) {
            byCourse.computeIfAbsent(str(m, "course"), k -> StudentProto.CourseSPb.newBuilder().setCourseId(Long.parseLong(k)))
                    .addMembers(StudentProto.CourseMemberPb.newBuilder().setMemberId(num(m, "user"))
                            .setRoleValue((int) num(m, "role")).setStatusValue(active(m) ? 1 : 5));
        }
        StudentProto.SyncCourseMemberRes.Builder res = StudentProto.SyncCourseMemberRes.newBuilder()
                .setLastSyncTime(last(page, req.getLastSyncTime()));
        for (StudentProto.CourseSPb.Builder b : byCourse.values()) res.addCourses(b);
        return res.build().toByteArray();
    }

    private static byte[] chapters(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.GetOnLineCourseChapterReq req = StudentProto.GetOnLineCourseChapterReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId());
        StudentProto.GetOnLineCourseChapterRes.Builder res = StudentProto.GetOnLineCourseChapterRes.newBuilder();
        if (!myCourses(d, c.student).containsKey(course)) return res.setLastSyncTime(req.getLastSyncTime()).build().toByteArray();
        List<Map<String, String>> acts = acts(d, course);
        List<Map<String, String>> page = changed(d.rows("chapter", r -> str(r, "course").equals(course)), req.getLastSyncTime());
        for (Map<String, String> ch : page) {
            int cnt = 0, maxSeq = 0;
            for (Map<String, String> a : acts) {
                if (str(a, "chapter").equals(str(ch, "id"))) {
                    cnt++;
                    maxSeq = Math.max(maxSeq, (int) num(a, "seq"));
                }
            }
            // a chapter without acts (a test chapter) takes its place after the acts of the chapters before it
            for (Map<String, String> a : acts) {
                if (cnt == 0 && str(d.find("chapter", "id", str(a, "chapter")), "depath").compareTo(str(ch, "depath")) < 0) {
                    maxSeq = Math.max(maxSeq, (int) num(a, "seq"));
                }
            }
            res.addChapters(StudentProto.ChapterPb.newBuilder().setActCnt(cnt).setChapterName(str(ch, "name"))
                    .setDepath(str(ch, "depath")).setId(num(ch, "id")).setLimitTime((int) num(ch, "limit"))
                    .setMaxSeq(maxSeq).setOptionNum((int) num(ch, "options")).setPId(num(ch, "pid"))
                    .setPassScore((int) num(ch, "pass")).setReplyNum((int) num(ch, "replies"))
                    .setStatusValue(ch.containsKey("status") ? (int) num(ch, "status") : 1).setTestType((int) num(ch, "test")));
        }
        // the caller's place in the course: the last act done (answered, or a material read), and the first one
        // after it not done yet (the last act when all are done)
        Set<String> done = new HashSet<>();
        for (Map<String, String> a : myAnswers(d, c.student, course)) done.add(str(a, "act"));
        for (Map<String, String> l : d.rows("looktime", r -> str(r, "user").equals(str(c.student, "id")))) done.add(str(l, "act"));
        int curr = 0, next = 0;
        acts.sort(Comparator.comparingLong(a -> num(a, "seq")));
        for (Map<String, String> a : acts) {
            if (done.contains(str(a, "id"))) curr = Math.max(curr, (int) num(a, "seq"));
        }
        for (Map<String, String> a : acts) {
            if (next == 0 && num(a, "seq") > curr && !done.contains(str(a, "id"))) next = (int) num(a, "seq");
        }
        if (next == 0) next = acts.isEmpty() ? 0 : (int) num(acts.get(acts.size() - 1), "seq");
        return res.setCurrSeq(curr).setNextSeq(next).setOrderReply((int) num(d.find("course", "id", course), "order"))
                .setLastSyncTime(last(page, req.getLastSyncTime())).build().toByteArray();
    }

    private static byte[] syncAct(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.SyncActReq req = StudentProto.SyncActReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId());
        List<Map<String, String>> page = !myCourses(d, c.student).containsKey(course) ? new ArrayList<>()
                : changed(acts(d, course), req.getLastSyncTime());
        StudentProto.SyncActRes.Builder res = StudentProto.SyncActRes.newBuilder().setLastSyncTime(last(page, req.getLastSyncTime()));
        for (Map<String, String> a : page) res.addActs(act(d, a));
        return res.build().toByteArray();
    }

    private static byte[] syncAnswer(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.SyncActAnswerReq req = StudentProto.SyncActAnswerReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId());
        List<Map<String, String>> page = !myCourses(d, c.student).containsKey(course) ? new ArrayList<>()
                : changed(myAnswers(d, c.student, course), req.getLastSyncTime());
        StudentProto.SyncActAnswerRes.Builder res = StudentProto.SyncActAnswerRes.newBuilder()
                .setLastSyncTime(last(page, req.getLastSyncTime()));
        for (Map<String, String> a : page) res.addAnswers(answer(d, a, c.student));
        return res.build().toByteArray();
    }

    // ---- notices and the first page ----

    /** System notices, the caller's school's and those of the caller's courses; read ones flagged. */
    private static byte[] syncNotice(CenterData d, CenterServer.Call c) throws Exception {
        long since = StudentProto.SyncNoticeReq.parseFrom(c.proto).getLastSyncTime();
        Set<String> courses = myCourses(d, c.student).keySet();
        String me = str(c.student, "id");
        List<Map<String, String>> views = new ArrayList<>();
        for (Map<String, String> n : d.rows("notice")) {
            long type = num(n, "type");
            if (type == 28000 || (type == 28004 && str(n, "school").equals(str(c.student, "school")))
                    || (type == 28003 && courses.contains(str(n, "course")))) {
                List<Map<String, String>> read = d.rows("noticeread", r -> str(r, "notice").equals(str(n, "id")) && str(r, "user").equals(me));
                Map<String, String> v = view(n, read.isEmpty() ? null : read.get(0));
                v.put("readed", read.isEmpty() ? "0" : "1");
                views.add(v);
            }
        }
        List<Map<String, String>> page = changed(views, since);
        // a last page answers the server's time: SyncThread counts its refresh interval from it
        StudentProto.SyncNoticeRes.Builder res = StudentProto.SyncNoticeRes.newBuilder()
                .setLastSyncTime(page.size() < PAGE ? Math.max(last(page, since), System.currentTimeMillis()) : last(page, since));
        for (Map<String, String> n : page) {
            res.addNotices(StudentProto.NoticePb.newBuilder().setCreateTime(ms(n, "time")).setCreatorName(str(n, "creator"))
                    .setData(str(n, "text")).setId(num(n, "id")).setNoticeId(num(n, "id")).setNoticeTitle(str(n, "title"))
                    .setReaded((int) num(n, "readed")).setStatusValue(active(n) ? 1 : 5).setTypeValue((int) num(n, "type")));
        }
        return res.build().toByteArray();
    }

    static StudentProto.GoodCoursePb goodCourse(CenterData d, Map<String, String> course) {
        String id = str(course, "id");
        List<Map<String, String>> teachers = teachers(d, id);
        List<Map<String, String>> stars = d.rows("comment", r -> str(r, "course").equals(id));
        long sum = 0;
        for (Map<String, String> s : stars) sum += num(s, "star");
        StudentProto.GoodCoursePb.Builder b = StudentProto.GoodCoursePb.newBuilder().setCourseId(num(course, "id"))
                .setCourseName(str(course, "name")).setIconData(file(d, str(course, "icon"))).setNote(str(course, "note"))
                .setFavoriteCnt(d.rows("favorite", r -> str(r, "kind").equals("course") && str(r, "target").equals(id)).size())
                .setLearnCnt(students(d, id)).setStarNum(stars.isEmpty() ? 0 : Math.round((float) sum / stars.size()))
                .setTeacherName(teachers.isEmpty() ? "" : str(teachers.get(0), "name"));
        for (String label : str(course, "labels").isEmpty() ? new String[0] : str(course, "labels").split(",")) {
            b.addLabelPb(CommunalProto.LabelPb.newBuilder().setLabelId(Integer.parseInt(label)));
        }
        return b.build();
    }

    static StudentProto.ArticlePb articlePb(CenterData d, Map<String, String> a) {
        StudentProto.ArticlePb.Builder b = StudentProto.ArticlePb.newBuilder().setArticleId(num(a, "id"))
                .setArticleTitle(str(a, "title")).setCreatorName(str(d.find("user", "id", str(a, "creator")), "name"))
                .setRecommendCount((int) num(a, "recommend"));
        for (String pic : str(a, "pics").isEmpty() ? new String[0] : str(a, "pics").split(",")) b.addPicDatas(file(d, pic));
        return b.build();
    }

    /** The caller's school: its items, recommended courses (most learners first), teachers and newest articles. */
    private static byte[] firstPage(CenterData d, CenterServer.Call c) {
        String school = str(c.student, "school");
        StudentProto.GetFirstPageRes.Builder res = StudentProto.GetFirstPageRes.newBuilder();
        for (Map<String, String> i : d.rows("item", r -> str(r, "school").equals(school))) {
            res.addItems(StudentProto.SchoolItemPb.newBuilder().setTitle(str(i, "title")).setLabel(str(i, "label"))
                    .setIntroduce(str(i, "introduce")).setImgUrl("http://" + c.host + "/file/" + str(i, "img"))
                    .setDataUrl("http://" + c.host + "/" + str(i, "url")));
        }
        List<Map<String, String>> courses = d.rows("course", r -> str(r, "school").equals(school) && num(r, "recom") == 1 && active(r));
        courses.sort(Comparator.comparingInt(r -> -students(d, str(r, "id"))));
        for (Map<String, String> course : courses) res.addCourses(goodCourse(d, course));
        for (Map<String, String> t : d.rows("user", r -> str(r, "school").equals(school) && str(r, "kind").equals("teacher") && num(r, "recom") == 1)) {
            res.addTeachers(StudentProto.RecomTeacherPb.newBuilder().setTeacherId(num(t, "id")).setTeacherName(str(t, "name"))
                    .setNote(str(t, "note")).setDetailNote(str(t, "detail")).setHeadData(file(d, str(t, "head"))));
        }
        List<Map<String, String>> articles = d.rows("article", r -> str(r, "school").equals(school) && active(r));
        articles.sort(Comparator.comparingLong(r -> -ms(r, "time")));
        for (Map<String, String> a : articles) res.addArticles(articlePb(d, a));
        return res.build().toByteArray();
    }
}
