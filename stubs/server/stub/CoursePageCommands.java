// Center stand-in: the commands of a course's pages: the online course's acts and answers, materials,
// replays, course information, forum, statistics, chat, a lesson's questions and chapter tests.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.RecordedBroadcastModPb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.CenterCommands.act;
import static stub.CenterCommands.acts;
import static stub.CenterCommands.active;
import static stub.CenterCommands.answer;
import static stub.CenterCommands.changed;
import static stub.CenterCommands.file;
import static stub.CenterCommands.last;
import static stub.CenterCommands.myAnswers;
import static stub.CenterCommands.myCourses;
import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

class CoursePageCommands {
    static void register(CenterServer s) {
        CenterData d = s.data;
        s.on(501054, c -> {
            StudentProto.GetOnLineCourseActReq req = StudentProto.GetOnLineCourseActReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId());
            List<Map<String, String>> page = !myCourses(d, c.student).containsKey(course) ? new ArrayList<>()
                    : changed(acts(d, course), req.getLastSyncTime());
            StudentProto.GetOnLineCourseActRes.Builder res = StudentProto.GetOnLineCourseActRes.newBuilder()
                    .setLastSyncTime(last(page, req.getLastSyncTime()));
            for (Map<String, String> a : page) res.addActs(act(d, a));
            return res.build().toByteArray();
        });
        s.on(501060, c -> {
            StudentProto.GetOnLineCourseAnswerReq req = StudentProto.GetOnLineCourseAnswerReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId());
            List<Map<String, String>> page = !myCourses(d, c.student).containsKey(course) ? new ArrayList<>()
                    : changed(myAnswers(d, c.student, course), req.getLastSyncTime());
            StudentProto.GetOnLineCourseAnswerRes.Builder res = StudentProto.GetOnLineCourseAnswerRes.newBuilder()
                    .setLastSyncTime(last(page, req.getLastSyncTime()));
            for (Map<String, String> a : page) res.addAnswers(answer(d, a, c.student));
            return res.build().toByteArray();
        });
        s.on(501030, c -> {
            String course = String.valueOf(StudentProto.GetCourseDatatReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetCourseDataRes.Builder res = StudentProto.GetCourseDataRes.newBuilder();
            if (myCourses(d, c.student).containsKey(course)) {
                for (CommunalProto.DataItemPb item : materials(d, course, "")) res.addDatas(item);
            }
            return res.build().toByteArray();
        });
        // lesson replays of the asked courses that are the caller's, changed after last_update_time
        s.on(1220001, c -> {
            RecordedBroadcastModPb.RecodedBroadcastListFindReq req = RecordedBroadcastModPb.RecodedBroadcastListFindReq.parseFrom(c.proto);
            Map<String, Map<String, String>> mine = myCourses(d, c.student);
            List<Map<String, String>> page = changed(d.rows("replay", r -> mine.containsKey(str(r, "course"))
                    && req.getCourseIdList().contains(num(r, "course"))
                    && (req.getTypeCount() == 0 || req.getTypeList().contains((int) num(r, "type")))), req.getLastUpdateTime());
            RecordedBroadcastModPb.RecodedBroadcastListFindRes.Builder res = RecordedBroadcastModPb.RecodedBroadcastListFindRes.newBuilder()
                    .setLastUpdateTime(last(page, req.getLastUpdateTime()));
            for (Map<String, String> r : page) {
                Map<String, String> lesson = d.find("lesson", "id", str(r, "lesson"));
                res.addData(RecordedBroadcastModPb.RecodedBroadcastPb.newBuilder().setCourseId(num(r, "course"))
                        .setLessonId(num(r, "lesson")).setName(str(r, "name")).setLocalField(str(r, "field")).setType((int) num(r, "type"))
                        .setRoomId(num(lesson, "room")).setStartPeriod((int) num(lesson, "start"))
                        .setEndPeriod((int) num(lesson, "end")).setStatusId(active(r) ? 1 : 5)
                        .setUrl("http://" + c.host + "/file/" + str(r, "file")));
            }
            return res.build().toByteArray();
        });
        // a course's note, labels and rating (501019/501020/501021): HomeCommands
        s.on(501017, c -> courseArticles(d, c));
        // a forum post: its html body (inline or a file) and its pictures, all sent with it, kept as files
        s.on(501032, c -> {
            CommunalProto.AddCourseArticleReq req = CommunalProto.AddCourseArticleReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId());
            if (!myCourses(d, c.student).containsKey(course) || req.getTitle().trim().isEmpty()) throw new CenterServer.Fault(90013);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("school", str(c.student, "school"));
            row.put("course", course);
            row.put("title", req.getTitle());
            row.put("summary", req.getSummary());
            row.put("creator", str(c.student, "id"));
            row.put("time", String.valueOf(System.currentTimeMillis()));
            row.put("labels", String.join(",", req.getLabelsList()));
            CommunalProto.DataResourcePb body = req.getArticleData();
            row.put("data", upload(d, c, body, body.getStorageType() == CommunalProto.StorageType.SHORT_TEXT
                    ? body.getData().getBytes(java.nio.charset.StandardCharsets.UTF_8) : null, "html"));
            List<String> pics = new ArrayList<>();
            for (CommunalProto.DataResourcePb pic : req.getPicsList()) pics.add(upload(d, c, pic, null, null));
            row.put("pics", String.join(",", pics));
            d.add("article", row);
            return CommunalProto.AddCourseArticleRes.getDefaultInstance().toByteArray();
        });
        s.on(5010605, c -> statis(d, c));
        // the caller's numbers lesson by lesson (out-of-class ones by day, questions by chapter) against the students' average and best
        s.on(5010606, c -> {
            String course = myCourse(d, c, StudentProto.GetStudentSignStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudentSignStatisRes.Builder res = StudentProto.GetStudentSignStatisRes.newBuilder();
            for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course) && !str(r, "date").isEmpty())) {
                List<Map<String, String>> signs = d.rows("sign", r -> str(r, "lesson").equals(str(l, "id")) && str(r, "user").equals(str(c.student, "id")));
                Map<String, String> sign = signs.isEmpty() ? null : signs.get(0);
                res.addSigns(StudentProto.SignPb.newBuilder().setLessonId(num(l, "id")).setSignType((int) num(l, "sign"))
                        .setOnceSign(ms(sign, "time")).setSecondSign(ms(sign, "time2")));
            }
            return res.build().toByteArray();
        });
        s.on(5010607, c -> {
            String course = myCourse(d, c, StudentProto.GetStudentScoreStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudentScoreStatisRes.Builder res = StudentProto.GetStudentScoreStatisRes.newBuilder();
            for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course))) {
                int[] n = compare(d, course, str(c.student, "id"), u -> lessonScore(d, str(l, "id"), u));
                res.addScores(StudentProto.SscorePb.newBuilder().setLessonId(num(l, "id")).setScorePer(n[0]).setAvgScorePer(n[1]).setMaxScorePer(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010608, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenDanmuStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenDanmuStatisRes.Builder res = StudentProto.GetStudenDanmuStatisRes.newBuilder();
            for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course))) {
                int[] n = compare(d, course, str(c.student, "id"), u -> d.rows("ask", r -> str(r, "lesson").equals(str(l, "id")) && str(r, "user").equals(u)).size());
                res.addDanmus(StudentProto.DanmuPb.newBuilder().setLessonId(num(l, "id")).setDanmuCnt(n[0]).setAvgDanmuCnt(n[1]).setMaxDanmuCnt(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010609, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenBiaoxianStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenBiaoxianStatisRes.Builder res = StudentProto.GetStudenBiaoxianStatisRes.newBuilder();
            for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course))) {
                int[] n = compare(d, course, str(c.student, "id"), u -> {
                    int sum = 0;
                    for (Map<String, String> b : d.rows("biaoxian", r -> str(r, "lesson").equals(str(l, "id")) && str(r, "user").equals(u))) sum += num(b, "score");
                    return sum;
                });
                res.addBiaoxians(StudentProto.BiaoxianPb.newBuilder().setLessonId(num(l, "id")).setBiaoxian(n[0]).setAvgBiaoxian(n[1]).setMaxBiaoxian(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010610, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenNoteStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenNoteStatisRes.Builder res = StudentProto.GetStudenNoteStatisRes.newBuilder();
            for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course))) {
                int[] n = compare(d, course, str(c.student, "id"), u -> d.rows("note", r -> str(r, "lesson").equals(str(l, "id")) && str(r, "user").equals(u)).size());
                res.addNotes(StudentProto.NotePb.newBuilder().setLessonId(num(l, "id")).setNoteCnt(n[0]).setAvgNoteCnt(n[1]).setMaxNoteCnt(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010611, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenOutSubStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenOutSubStatisRes.Builder res = StudentProto.GetStudenOutSubStatisRes.newBuilder();
            for (String day : outDays(d, course)) {
                int[] n = compare(d, course, str(c.student, "id"), u -> outPer(d, course, day, u, false));
                res.addOutSubs(StudentProto.OutSubPb.newBuilder().setDate(day).setSubPer(n[0]).setAvgSubPer(n[1]).setMaxSubPer(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010612, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenOutScoreStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenOutScoreStatisRes.Builder res = StudentProto.GetStudenOutScoreStatisRes.newBuilder();
            for (String day : outDays(d, course)) {
                int[] n = compare(d, course, str(c.student, "id"), u -> outPer(d, course, day, u, true));
                res.addOutScores(StudentProto.OutScorePb.newBuilder().setDate(day).setScorePer(n[0]).setAvgScorePer(n[1]).setMaxScorePer(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(5010613, c -> {
            String course = myCourse(d, c, StudentProto.GetStudenOutQuestionStatisReq.parseFrom(c.proto).getCourseId());
            StudentProto.GetStudenOutQuestionStatisRes.Builder res = StudentProto.GetStudenOutQuestionStatisRes.newBuilder();
            for (Map<String, String> ch : d.rows("chapter", r -> str(r, "course").equals(course))) {
                int[] n = compare(d, course, str(c.student, "id"), u -> d.rows("ask", r -> str(r, "chapter").equals(str(ch, "id")) && str(r, "user").equals(u)).size());
                res.addOutQuestions(StudentProto.OutQuestionPb.newBuilder().setChapterId(num(ch, "id")).setQuestionCnt(n[0]).setAvgQuestionCnt(n[1]).setMaxQuestionCnt(n[2]));
            }
            return res.build().toByteArray();
        });
        s.on(202423, c -> {
            CommunalProto.LessonAskListReq req = CommunalProto.LessonAskListReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId()), lesson = String.valueOf(req.getLessonId());
            CommunalProto.LessonAskListRes.Builder res = CommunalProto.LessonAskListRes.newBuilder();
            if (!myCourses(d, c.student).containsKey(course)) return res.build().toByteArray();
            for (Map<String, String> a : d.rows("ask", r -> str(r, "course").equals(course) && str(r, "lesson").equals(lesson))) {
                res.addAsks(CommunalProto.LessonAskPb.newBuilder().setAskContent(str(a, "text"))
                        .setStudentName(str(d.find("user", "id", str(a, "user")), "name")));
            }
            return res.build().toByteArray();
        });
        // a course chat message: text, or an image or voice file sent with it
        s.on(102015, c -> {
            CommunalProto.SubCourseChatReq req = CommunalProto.SubCourseChatReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId());
            if (!myCourses(d, c.student).containsKey(course)) throw new CenterServer.Fault(90013);
            CommunalProto.DataResourcePb data = req.getChatData();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("course", course);
            row.put("user", str(c.student, "id"));
            row.put("mime", String.valueOf(data.getMimeTypeValue()));
            row.put("time", String.valueOf(System.currentTimeMillis()));
            if (data.getStorageType() == CommunalProto.StorageType.SHORT_TEXT) {
                if (data.getData().trim().isEmpty()) throw new CenterServer.Fault(90013);
                row.put("text", data.getData());
            } else {
                row.put("file", upload(d, c, data, null, null));
            }
            return CommunalProto.SubCourseChatRes.newBuilder().setChatId(Long.parseLong(d.add("chat", row).get("id")))
                    .build().toByteArray();
        });
        // recalling one's own message
        s.on(102016, c -> {
            Map<String, String> chat = d.find("chat", "id", CommunalProto.QushCourseChatReq.parseFrom(c.proto).getChatId());
            if (chat == null || !str(chat, "user").equals(str(c.student, "id"))) throw new CenterServer.Fault(90013);
            chat.put("status", "3");
            return CommunalProto.QushCourseChatRes.getDefaultInstance().toByteArray();
        });
        s.on(501025, c -> {
            StudentProto.GetChapterTestReq req = StudentProto.GetChapterTestReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId()), chapter = String.valueOf(req.getChapterId());
            StudentProto.GetChapterTestRes.Builder res = StudentProto.GetChapterTestRes.newBuilder();
            if (!myCourses(d, c.student).containsKey(course)) return res.build().toByteArray();
            int sum = 0, max = 0, n = 0;
            for (Map<String, String> t : d.rows("testact", r -> str(r, "chapter").equals(chapter) && str(r, "user").equals(str(c.student, "id")))) {
                List<Map<String, String>> answers = d.rows("answer", r -> str(r, "act").equals(str(t, "id")));
                if (answers.isEmpty()) continue;
                int got = 0;
                long time = 0;
                for (Map<String, String> a : answers) {
                    got += num(a, "score");
                    time = Math.max(time, ms(a, "time"));
                }
                int total = score(d, str(t, "content")), per = total == 0 ? 0 : got * 100 / total;
                res.addTests(StudentProto.TestPb.newBuilder().setActId(num(t, "id")).setScore(per).setTime(time)
                        .setUseTime(Math.max(0, time - ms(t, "start")) / 1000));
                sum += per;
                max = Math.max(max, per);
                n++;
            }
            return res.setAvgScore(n == 0 ? 0 : sum / n).setMaxScore(max).build().toByteArray();
        });
        s.on(501026, c -> {
            Map<String, String> t = d.find("testact", "id", StudentProto.GetTestDetailReq.parseFrom(c.proto).getActId());
            if (t == null || !str(t, "user").equals(str(c.student, "id"))) throw new CenterServer.Fault(90013);
            StudentProto.GetTestDetailRes.Builder res = StudentProto.GetTestDetailRes.newBuilder().setAct(act(d, t));
            for (Map<String, String> a : d.rows("answer", r -> str(r, "act").equals(str(t, "id")))) res.addAnswers(answer(d, a, c.student));
            return res.build().toByteArray();
        });
        // a new chapter test: a paper of the chapter's number of choice and reply questions drawn from its question bank
        s.on(501028, c -> {
            StudentProto.SubCourseChapterReq req = StudentProto.SubCourseChapterReq.parseFrom(c.proto);
            String course = String.valueOf(req.getCourseId());
            Map<String, String> chapter = d.find("chapter", "id", req.getChapterId());
            if (chapter == null || !str(chapter, "course").equals(course) || !myCourses(d, c.student).containsKey(course)) {
                throw new CenterServer.Fault(90013);
            }
            List<Map<String, String>> picked = new ArrayList<>();
            for (String type : new String[]{"24001", "24002"}) {
                List<Map<String, String>> bank = d.rows("content", r -> str(r, "bank").equals(str(chapter, "id")) && str(r, "type").equals(type));
                java.util.Collections.shuffle(bank);
                int want = (int) num(chapter, type.equals("24001") ? "options" : "replies");
                if (bank.size() < want) throw new CenterServer.Fault(90013);
                picked.addAll(bank.subList(0, want));
            }
            Map<String, String> paper = new LinkedHashMap<>();
            paper.put("type", "24003");
            paper.put("name", str(chapter, "name"));
            String paperId = d.add("content", paper).get("id");
            for (int i = 0; i < picked.size(); i++) {
                Map<String, String> item = new LinkedHashMap<>(picked.get(i));
                item.remove("id");
                item.remove("bank");
                item.put("parent", paperId);
                item.put("seq", String.valueOf(i + 1));
                d.add("content", item);
            }
            Map<String, String> t = new LinkedHashMap<>();
            t.put("course", course);
            t.put("chapter", str(chapter, "id"));
            t.put("type", "20005");
            t.put("user", str(c.student, "id"));
            t.put("content", paperId);
            t.put("limit", str(chapter, "limit"));
            t.put("start", String.valueOf(System.currentTimeMillis()));
            return StudentProto.SubCourseChapterRes.newBuilder().setAct(act(d, d.add("testact", t))).build().toByteArray();
        });
    }

    /** Keeps a resource as a file row: the given bytes, else the file sent under its name; returns the new id. */
    static String upload(CenterData d, CenterServer.Call c, CommunalProto.DataResourcePb r, byte[] bytes, String ext) throws CenterServer.Fault {
        if (bytes == null) bytes = c.files.get(r.getData());
        if (bytes == null) throw new CenterServer.Fault(90013);
        String name = ext == null ? r.getData() : "article." + ext;
        Map<String, String> f = new LinkedHashMap<>();
        f.put("name", name);
        f.put("ext", name.substring(name.lastIndexOf('.') + 1));
        f.put("mime", String.valueOf(r.getMimeTypeValue()));
        f.put("len", String.valueOf(r.getTimeLength()));
        f.put("b64", java.util.Base64.getEncoder().encodeToString(bytes));
        return d.add("file", f).get("id");
    }

    static String myCourse(CenterData d, CenterServer.Call c, long id) throws CenterServer.Fault {
        if (!myCourses(d, c.student).containsKey(String.valueOf(id))) throw new CenterServer.Fault(90013);
        return String.valueOf(id);
    }

    /** The caller's value, the course's students' average and best. */
    static int[] compare(CenterData d, String course, String me, java.util.function.ToIntFunction<String> value) {
        int mine = 0, sum = 0, max = 0, n = 0;
        for (Map<String, String> m : d.rows("member", r -> str(r, "course").equals(course) && active(r) && num(r, "role") == 19002)) {
            int v = value.applyAsInt(str(m, "user"));
            if (str(m, "user").equals(me)) mine = v;
            sum += v;
            max = Math.max(max, v);
            n++;
        }
        return new int[]{mine, n == 0 ? 0 : sum / n, max};
    }

    static int lessonScore(CenterData d, String lesson, String user) {
        int got = 0, total = 0;
        for (Map<String, String> a : d.rows("act", r -> str(r, "lesson").equals(lesson))) {
            total += score(d, str(a, "content"));
            for (Map<String, String> r : d.rows("answer", x -> str(x, "act").equals(str(a, "id")) && str(x, "user").equals(user))) got += num(r, "score");
        }
        return total == 0 ? 0 : got * 100 / total;
    }

    /** The days out-of-class acts of the course began on. */
    static List<String> outDays(CenterData d, String course) {
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        for (Map<String, String> a : acts(d, course)) if (num(a, "type") == 20001) days.add(new java.text.SimpleDateFormat("yyyy-MM-dd").format(ms(a, "start")));
        return new ArrayList<>(days);
    }

    /** Of the out-of-class acts begun that day: the % submitted, or the % of their points got. */
    static int outPer(CenterData d, String course, String day, String user, boolean points) {
        int done = 0, all = 0, got = 0, total = 0;
        for (Map<String, String> a : acts(d, course)) {
            if (num(a, "type") != 20001 || !new java.text.SimpleDateFormat("yyyy-MM-dd").format(ms(a, "start")).equals(day)) continue;
            List<Map<String, String>> mine = d.rows("answer", r -> str(r, "act").equals(str(a, "id")) && str(r, "user").equals(user));
            all++;
            if (!mine.isEmpty()) done++;
            total += score(d, str(a, "content"));
            for (Map<String, String> r : mine) got += num(r, "score");
        }
        return points ? (total == 0 ? 0 : got * 100 / total) : (all == 0 ? 0 : done * 100 / all);
    }

    /** A content's full score: its own and its items'. */
    static int score(CenterData d, String content) {
        Map<String, String> c = d.find("content", "id", content);
        int sum = (int) num(c, "score");
        for (Map<String, String> item : d.rows("content", r -> str(r, "parent").equals(content))) sum += score(d, str(item, "id"));
        return sum;
    }

    /** The course's forum, 10 a page, by the asked filter. */
    private static byte[] courseArticles(CenterData d, CenterServer.Call c) throws Exception {
        StudentProto.GetCourseArticlesReq req = StudentProto.GetCourseArticlesReq.parseFrom(c.proto);
        String course = String.valueOf(req.getCourseId()), me = str(c.student, "id");
        List<Map<String, String>> rows = d.rows("article", r -> str(r, "course").equals(course) && CenterCommands.active(r));
        switch (req.getType()) {
            case AT_PUSH: rows.removeIf(r -> num(r, "push") != 1); break;
            case AT_HIGH: rows.removeIf(r -> num(r, "high") != 1); break;
            case AT_OWN: rows.removeIf(r -> !str(r, "creator").equals(me)); break;
            case AT_FAVORITE:
                rows.removeIf(r -> d.rows("favorite", f -> str(f, "user").equals(me) && str(f, "kind").equals("article")
                        && str(f, "target").equals(str(r, "id"))).isEmpty());
                break;
            case AT_FOLLOW:
                rows.removeIf(r -> d.rows("follow", f -> str(f, "user").equals(me) && str(f, "target").equals(str(r, "creator"))).isEmpty());
                break;
            default: break;
        }
        rows.sort(req.getType() == StudentProto.ArticleType.AT_HOT ? Comparator.comparingLong(r -> -num(r, "recommend"))
                : Comparator.comparingLong(r -> -ms(r, "time")));
        StudentProto.GetCourseArticlesRes.Builder res = StudentProto.GetCourseArticlesRes.newBuilder();
        int from = Math.max(0, req.getPage() - 1) * 10;
        for (int i = from; i < rows.size() && i < from + 10; i++) res.addArticles(CenterCommands.articlePb(d, rows.get(i)));
        return res.build().toByteArray();
    }

    /** A student's numbers in a course: sign-ins, in-class and out-of-class score %, out-of-class submit %, questions in lessons, performance, notes, questions on chapters. */
    static int[] numbers(CenterData d, String course, String user) {
        java.util.Set<String> lessons = new java.util.HashSet<>();
        for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(course))) lessons.add(str(l, "id"));
        int signs = (int) d.rows("sign", r -> lessons.contains(str(r, "lesson")) && str(r, "user").equals(user)).stream().map(r -> str(r, "lesson")).distinct().count();
        int[] got = new int[2], total = new int[2];
        int outActs = 0, outDone = 0;
        for (Map<String, String> a : acts(d, course)) {
            int k = num(a, "type") == 20000 ? 0 : 1;
            List<Map<String, String>> mine = d.rows("answer", r -> str(r, "act").equals(str(a, "id")) && str(r, "user").equals(user));
            if (k == 1) {
                outActs++;
                if (!mine.isEmpty()) outDone++;
            }
            total[k] += score(d, str(a, "content"));
            for (Map<String, String> r : mine) got[k] += num(r, "score");
        }
        int asks = d.rows("ask", r -> str(r, "course").equals(course) && r.containsKey("lesson") && str(r, "user").equals(user)).size();
        int outAsks = d.rows("ask", r -> str(r, "course").equals(course) && r.containsKey("chapter") && str(r, "user").equals(user)).size()
                + d.rows("question", r -> str(r, "course").equals(course) && str(r, "user").equals(user)).size();
        int biaoxian = 0;
        for (Map<String, String> b : d.rows("biaoxian", r -> str(r, "course").equals(course) && str(r, "user").equals(user))) biaoxian += num(b, "score");
        int notes = d.rows("note", r -> str(r, "course").equals(course) && str(r, "user").equals(user)).size();
        return new int[]{signs, total[0] == 0 ? 0 : got[0] * 100 / total[0], total[1] == 0 ? 0 : got[1] * 100 / total[1],
                outActs == 0 ? 0 : outDone * 100 / outActs, asks, biaoxian, notes, outAsks};
    }

    private static byte[] statis(CenterData d, CenterServer.Call c) throws Exception {
        String course = String.valueOf(StudentProto.GetStudentStatisReq.parseFrom(c.proto).getCourseId());
        if (!myCourses(d, c.student).containsKey(course)) throw new CenterServer.Fault(90013);
        String me = str(c.student, "id");
        int[] mine = numbers(d, course, me), sum = new int[8], max = new int[8];
        List<Map<String, String>> students = d.rows("member", r -> str(r, "course").equals(course) && active(r) && num(r, "role") == 19002);
        for (Map<String, String> m : students) {
            int[] n = numbers(d, course, str(m, "user"));
            for (int i = 0; i < 8; i++) {
                sum[i] += n[i];
                max[i] = Math.max(max[i], n[i]);
            }
        }
        int cnt = Math.max(1, students.size());
        StudentProto.GetStudentStatisRes.Builder res = StudentProto.GetStudentStatisRes.newBuilder()
                .setSignCnt(mine[0]).setAvgSign(sum[0] / cnt).setMaxSign(max[0])
                .setGotScorePer(mine[1]).setAvgGotScorePer(sum[1] / cnt).setMaxGotScorePer(max[1])
                .setOutGotScorePer(mine[2]).setAvgOutGotScorePer(sum[2] / cnt).setMaxOutGotScorePer(max[2])
                .setOutSubPer(mine[3]).setAvgoutSubPer(sum[3] / cnt).setMaxOutSubPer(max[3])
                .setOutQuestionCnt(mine[7]).setAvgOutQuestionCnt(sum[7] / cnt).setMaxOutQuestionCnt(max[7])
                .setDanmuCnt(mine[4]).setAvgdanmuCnt(sum[4] / cnt).setMaxdanmuCnt(max[4])
                .setBiaoxian(mine[5]).setAvgbiaoxian(sum[5] / cnt).setMaxbiaoxian(max[5])
                .setNoteCnt(mine[6]).setAvgnoteCnt(sum[6] / cnt).setMaxnoteCnt(max[6]);
        // the caller's score % by chapter, against the students' average and best
        for (Map<String, String> ch : d.rows("chapter", r -> str(r, "course").equals(course))) {
            int my = 0, all = 0, best = 0;
            for (Map<String, String> m : students) {
                int per = chapterPer(d, course, str(ch, "id"), str(m, "user"));
                all += per;
                best = Math.max(best, per);
                if (str(m, "user").equals(me)) my = per;
            }
            res.addChapters(StudentProto.ChapterStatisPb.newBuilder().setChapterId(num(ch, "id")).setGotScorePer(my)
                    .setAvgGotScorePer(all / cnt).setMaxGotScorePer(best));
        }
        // the papers the caller answered
        for (Map<String, String> a : acts(d, course)) {
            String type = str(d.find("content", "id", str(a, "content")), "type");
            List<Map<String, String>> answers = d.rows("answer", r -> str(r, "act").equals(str(a, "id")) && str(r, "user").equals(me));
            if (!(type.equals("24003") || type.equals("24012")) || answers.isEmpty()) continue;
            int got = 0;
            long time = 0;
            for (Map<String, String> r : answers) {
                got += num(r, "score");
                time = Math.max(time, ms(r, "time"));
            }
            res.addTests(StudentProto.StuTestPb.newBuilder().setContentName(str(d.find("content", "id", str(a, "content")), "name"))
                    .setGotScore(got).setScore(score(d, str(a, "content"))).setSubTime(time)
                    .setQuesCnt(d.rows("content", r -> str(r, "parent").equals(str(a, "content"))).size()));
        }
        return res.build().toByteArray();
    }

    static int chapterPer(CenterData d, String course, String chapter, String user) {
        int got = 0, total = 0;
        for (Map<String, String> a : acts(d, course)) {
            if (!str(a, "chapter").equals(chapter)) continue;
            total += score(d, str(a, "content"));
            for (Map<String, String> r : d.rows("answer", x -> str(x, "act").equals(str(a, "id")) && str(x, "user").equals(user))) got += num(r, "score");
        }
        return total == 0 ? 0 : got * 100 / total;
    }

    /** The course's materials under the parent: folders (type 38100) with their items, and files. */
    static List<CommunalProto.DataItemPb> materials(CenterData d, String course, String parent) {
        List<CommunalProto.DataItemPb> items = new ArrayList<>();
        for (Map<String, String> m : d.rows("material", r -> str(r, "course").equals(course) && str(r, "pid").equals(parent))) {
            CommunalProto.DataItemPb.Builder b = CommunalProto.DataItemPb.newBuilder().setTitle(str(m, "title"))
                    .setAllowDownload(num(m, "down") == 1);
            if (m.containsKey("file")) {
                b.setDataPb(file(d, str(m, "file"))).setType(38101);
            } else {
                b.setType(38100).addAllItmes(materials(d, course, str(m, "id")));
            }
            items.add(b.build());
        }
        return items;
    }
}
