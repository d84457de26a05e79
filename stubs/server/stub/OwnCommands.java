// Center stand-in: the commands of the Own tab and the background work.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.EvaluateTeach;
import cn.cyronex.iat3.proto.module.MessageModPb;
import cn.cyronex.iat3.proto.module.SystemModPb;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.CenterCommands.content;
import static stub.CenterCommands.file;
import static stub.CenterCommands.myCourses;
import static stub.CenterCommands.teachers;
import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

class OwnCommands {
    static void register(CenterServer s) {
        CenterData d = s.data;
        s.on(501037, c -> scores(d, c));
        s.on(202327, c -> {
            MessageModPb.NoticeCheckReq req = MessageModPb.NoticeCheckReq.parseFrom(c.proto);
            for (long id : req.getNoticeIdsList()) {
                String me = str(c.student, "id");
                if (d.find("notice", "id", id) == null) throw new CenterServer.Fault(90013);
                if (d.rows("noticeread", r -> str(r, "notice").equals(String.valueOf(id)) && str(r, "user").equals(me)).isEmpty()) {
                    d.rows("noticeread").add(row("notice", id, "user", me, "upd", System.currentTimeMillis()));
                }
            }
            return CommunalProto.EmptyMessage.getDefaultInstance().toByteArray();
        });
        s.on(1070106, c -> {
            SystemModPb.QuestionnaireListFindRes.Builder res = SystemModPb.QuestionnaireListFindRes.newBuilder();
            for (Map<String, String> q : questionnaires(d, c.student)) {
                res.addQuestionnaireItem(SystemModPb.QuestionnaireItem.newBuilder().setBeginTime(ms(q, "begin"))
                        .setComment(wjState(d, q, c.student)).setContentName(str(q, "name")).setCreator(str(q, "creator"))
                        .setNote(str(q, "note")).setQuestionnaireId(num(q, "id")));
            }
            return res.build().toByteArray();
        });
        s.on(1070107, c -> {
            Map<String, String> q = questionnaire(d, c.student, SystemModPb.AdminQuestionnaireFindReq.parseFrom(c.proto).getQuestionnaireId());
            return SystemModPb.AdminQuestionnaireFindRes.newBuilder().setContentPb(content(d, str(q, "content"))).build().toByteArray();
        });
        s.on(1070105, c -> {
            SystemModPb.QuestionnaireSubmitReq req = SystemModPb.QuestionnaireSubmitReq.parseFrom(c.proto);
            Map<String, String> q = questionnaire(d, c.student, req.getQuestionnaireId());
            int state = wjState(d, q, c.student);
            if (state == 2) throw new CenterServer.Fault(90013);
            if (state != 1) return CommunalProto.EmptyMessage.newBuilder().setId(-1).build().toByteArray();
            for (SystemModPb.ItemAnswer a : req.getItemAnswerList()) {
                d.add("wjanswer", answerRow(d, c, a.getDataResourcePb(), "questionnaire", q.get("id"), "item", a.getContentItemId()));
            }
            return CommunalProto.EmptyMessage.getDefaultInstance().toByteArray();
        });
        s.on(1210201, c -> {
            EvaluateTeach.CourseOutGetContentReq req = EvaluateTeach.CourseOutGetContentReq.parseFrom(c.proto);
            List<Map<String, String>> plans = new ArrayList<>();
            for (Map<String, String> p : plans(d, c.student)) if (evalAnswered(d, p, c.student) == null) plans.add(p);
            EvaluateTeach.CourseOutGetContentRes.Builder res = EvaluateTeach.CourseOutGetContentRes.newBuilder().setTotalCnt(plans.size());
            int size = req.getPageSize() > 0 ? req.getPageSize() : plans.size();
            int from = Math.max(req.getPageNum() - 1, 0) * size;
            for (Map<String, String> p : plans.subList(Math.min(from, plans.size()), Math.min(from + size, plans.size()))) {
                Map<String, String> course = d.find("course", "id", str(p, "course"));
                res.addEvalPlans(CommunalProto.EvalPlanPb.newBuilder().setContent(content(d, str(p, "content")))
                        .setCourseId(num(p, "course")).setCourseName(str(course, "name")).setEndTime(ms(p, "end"))
                        .setOrgName(str(p, "org")).setPersonId(num(p, "person"))
                        .setPersonName(str(d.find("user", "id", str(p, "person")), "name")).setPlanId(num(p, "id"))
                        .setPlanName(str(p, "name")));
            }
            return res.build().toByteArray();
        });
        s.on(1210202, c -> {
            EvaluateTeach.ContentAnswerSubReq req = EvaluateTeach.ContentAnswerSubReq.parseFrom(c.proto);
            Map<String, String> p = null;
            for (Map<String, String> r : plans(d, c.student)) {
                if (num(r, "id") == req.getEtScheduleId() && num(r, "course") == req.getCourseId() && num(r, "person") == req.getEtPersonId()) p = r;
            }
            if (p == null || evalAnswered(d, p, c.student) != null) throw new CenterServer.Fault(90013);
            if (ms(p, "end") + 86400000L < System.currentTimeMillis()) {
                return CommunalProto.EmptyMessage.newBuilder().setId(-1).build().toByteArray();
            }
            for (CommunalProto.ContentItemAnswer a : req.getItemAnswerList()) {
                d.add("evalanswer", answerRow(d, c, a.getDataResourcePb(), "plan", p.get("id"), "item", a.getContentItemId()));
            }
            return CommunalProto.EmptyMessage.getDefaultInstance().toByteArray();
        });
        s.on(1210221, c -> {
            EvaluateTeach.EtPersonOwnEvalPlanListFindReq req = EvaluateTeach.EtPersonOwnEvalPlanListFindReq.parseFrom(c.proto);
            List<Map<String, String>> own = new ArrayList<>();
            for (Map<String, String> p : plans(d, c.student)) if (p.containsKey("dimension")) own.add(p);
            int size = req.getPageSize() > 0 ? req.getPageSize() : own.size();
            int from = Math.max(req.getPageNum() - 1, 0) * size;
            EvaluateTeach.EtPersonOwnEvalPlanListFindRes.Builder res = EvaluateTeach.EtPersonOwnEvalPlanListFindRes.newBuilder();
            for (Map<String, String> p : own.subList(Math.min(from, own.size()), Math.min(from + size, own.size()))) {
                res.addOwnEvalPlan(EvaluateTeach.OwnEvalPlan.newBuilder().setCourseId(num(p, "course"))
                        .setCourseName(str(d.find("course", "id", str(p, "course")), "name")).setDimensionName(str(p, "dimension"))
                        .setEtScheduleId(num(p, "id")).setStartTime(ms(p, "start")).setSumartyEndTime(ms(p, "summaryend"))
                        .setTitle(str(p, "name")));
            }
            return res.build().toByteArray();
        });
        s.on(1210222, c -> {
            EvaluateTeach.EtPerson who = EvaluateTeach.EtPersonOwnEvalPlanDetailFindReq.parseFrom(c.proto).getEtPerson();
            Map<String, String> p = null;
            for (Map<String, String> r : plans(d, c.student)) {
                if (num(r, "id") == who.getEtScheduleId() && num(r, "course") == who.getCourseId() && r.containsKey("dimension")) p = r;
            }
            if (p == null) throw new CenterServer.Fault(90013);
            String plan = str(p, "id");
            EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes.Builder res = EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes.newBuilder()
                    .setTitle(str(p, "name")).setAllowTwice(num(p, "twice") == 1).setContent(content(d, str(p, "content")));
            for (Map<String, String> m : d.rows("evaldim", r -> str(r, "plan").equals(plan))) {
                res.addDimensions(EvaluateTeach.EtDimensionMsg.newBuilder().setName(str(m, "name"))
                        .setObjectiveScore((int) num(m, "obj")).setSubjectiveScore((int) num(m, "subj"))
                        .setDimensionScore((int) (num(m, "obj") + num(m, "subj"))));
            }
            for (Map<String, String> m : d.rows("evalreply", r -> str(r, "plan").equals(plan))) {
                EvaluateTeach.EtReplyQuestion.Builder q = EvaluateTeach.EtReplyQuestion.newBuilder()
                        .setContent(content(d, str(m, "content"))).setGotScore((int) num(m, "score"));
                for (String w : str(m, "words").isEmpty() ? new String[0] : str(m, "words").split("\\|")) q.addWords(w);
                res.addReplyQuestion(q);
            }
            return res.build().toByteArray();
        });
        s.on(501038, c -> {
            int page = Math.max(StudentProto.GetFavoriteCoursesReq.parseFrom(c.proto).getPage(), 1);
            StudentProto.GetFavoriteCoursesRes.Builder res = StudentProto.GetFavoriteCoursesRes.newBuilder();
            for (Map<String, String> f : favorites(d, c.student, "course", page)) {
                Map<String, String> course = d.find("course", "id", str(f, "target"));
                if (course != null) res.addCourses(CenterCommands.goodCourse(d, course));
            }
            return res.build().toByteArray();
        });
        s.on(501039, c -> {
            int page = Math.max(StudentProto.GetFavoriteQuestionsReq.parseFrom(c.proto).getPage(), 1);
            StudentProto.GetFavoriteQuestionsRes.Builder res = StudentProto.GetFavoriteQuestionsRes.newBuilder();
            for (Map<String, String> f : favorites(d, c.student, "question", page)) {
                Map<String, String> q = d.find("question", "id", str(f, "target"));
                if (q != null) res.addQuestions(question(d, q, c.student));
            }
            return res.build().toByteArray();
        });
        s.on(501040, c -> {
            int page = Math.max(StudentProto.GetFavoriteArticlesReq.parseFrom(c.proto).getPage(), 1);
            StudentProto.GetFavoriteArticlesRes.Builder res = StudentProto.GetFavoriteArticlesRes.newBuilder();
            for (Map<String, String> f : favorites(d, c.student, "article", page)) {
                Map<String, String> a = d.find("article", "id", str(f, "target"));
                if (a != null) res.addArticles(CenterCommands.articlePb(d, a));
            }
            return res.build().toByteArray();
        });
        s.on(501045, c -> {
            CommunalProto.DataResourcePb head = CommunalProto.UpdateHeadImgReq.parseFrom(c.proto).getHeadData();
            byte[] img = c.files.get(head.getData());
            if (img == null || img.length == 0) return CommunalProto.UpdateRes.newBuilder().setCode(1).build().toByteArray();
            String name = head.getData();
            Map<String, String> f = d.add("file", row("ext", name.substring(name.lastIndexOf('.') + 1), "mime", 2,
                    "b64", Base64.getEncoder().encodeToString(img)));
            c.student.put("head", f.get("id"));
            return CommunalProto.UpdateRes.newBuilder().setCode(0).setHeadId(num(f, "id")).build().toByteArray();
        });
        s.on(501042, c -> {
            long member = StudentProto.GetMemberCountInfoReq.parseFrom(c.proto).getMemberId();
            List<Map<String, String>> answers = d.rows("answer", r -> num(r, "user") == member);
            int sum = 0, praises = 0;
            for (Map<String, String> a : answers) {
                sum += num(a, "score");
                praises += d.rows("praise", p -> str(p, "answer").equals(str(a, "id"))).size();
            }
            // sign: the share of the member's lessons already begun that the member signed in to
            int lessons = 0, signed = 0;
            for (Map<String, String> m : d.rows("member", r -> num(r, "user") == member && CenterCommands.active(r))) {
                for (Map<String, String> l : d.rows("lesson", r -> str(r, "course").equals(str(m, "course")))) {
                    if (CenterCommands.span(d, l, str(c.student, "school"))[0] > System.currentTimeMillis()) continue;
                    lessons++;
                    if (!d.rows("sign", r -> str(r, "lesson").equals(str(l, "id")) && num(r, "user") == member).isEmpty()) signed++;
                }
            }
            return StudentProto.GetMemberCountInfoRes.newBuilder().setColligateScore(sum)
                    .setAverageScore(answers.isEmpty() ? 0 : sum / answers.size()).setPraiseCnt(praises)
                    .setFlowerCnt(d.rows("flower", r -> num(r, "user") == member).size())
                    .setSign(lessons == 0 ? 0 : signed * 100 / lessons).build().toByteArray();
        });
    }

    static Map<String, String> row(Object... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        return r;
    }

    /** The caller's scores of the courses they are in: a term course's rate, an online course's credit and end. */
    private static byte[] scores(CenterData d, CenterServer.Call c) {
        Map<String, Map<String, String>> mine = myCourses(d, c.student);
        StudentProto.GetCoursesScoreRes.Builder res = StudentProto.GetCoursesScoreRes.newBuilder();
        for (Map<String, String> sc : d.rows("score", r -> str(r, "user").equals(str(c.student, "id")))) {
            Map<String, String> course = d.find("course", "id", str(sc, "course"));
            if (course == null || !mine.containsKey(str(course, "id"))) continue;
            List<Map<String, String>> teachers = teachers(d, str(course, "id"));
            StudentProto.CourseScorePb.Builder b = StudentProto.CourseScorePb.newBuilder().setCourseId(num(course, "id"))
                    .setCourseName(str(course, "name")).setTypeValue((int) num(course, "type"))
                    .setGotScore((int) num(sc, "got")).setScore((int) num(sc, "credit")).setEndTypeValue((int) num(sc, "end"))
                    .setTeacher(teachers.isEmpty() ? "" : str(teachers.get(0), "name"));
            for (String label : str(sc, "labels").isEmpty() ? new String[0] : str(sc, "labels").split(",")) {
                b.addLabelPb(CommunalProto.LabelPb.newBuilder().setLabelId(Integer.parseInt(label)));
            }
            res.addCourses(b);
        }
        return res.build().toByteArray();
    }

    private static List<Map<String, String>> questionnaires(CenterData d, Map<String, String> me) {
        return d.rows("questionnaire", r -> str(r, "school").equals(str(me, "school")));
    }

    private static Map<String, String> questionnaire(CenterData d, Map<String, String> me, long id) throws CenterServer.Fault {
        for (Map<String, String> q : questionnaires(d, me)) if (num(q, "id") == id) return q;
        throw new CenterServer.Fault(90013);
    }

    /** 2 answered by the caller, 1 open now, 0 not open (before its begin or after its end day). */
    private static int wjState(CenterData d, Map<String, String> q, Map<String, String> me) {
        if (!d.rows("wjanswer", r -> str(r, "questionnaire").equals(str(q, "id")) && str(r, "user").equals(str(me, "id"))).isEmpty()) return 2;
        long now = System.currentTimeMillis();
        return ms(q, "begin") <= now && now < ms(q, "end") + 86400000L ? 1 : 0;
    }

    /** Evaluation plans of the caller's school on the courses the caller is in. */
    private static List<Map<String, String>> plans(CenterData d, Map<String, String> me) {
        Map<String, Map<String, String>> mine = myCourses(d, me);
        return d.rows("evalplan", r -> str(r, "school").equals(str(me, "school")) && mine.containsKey(str(r, "course")));
    }

    private static Map<String, String> evalAnswered(CenterData d, Map<String, String> p, Map<String, String> me) {
        List<Map<String, String>> found = d.rows("evalanswer", r -> str(r, "plan").equals(str(p, "id")) && str(r, "user").equals(str(me, "id")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** An answer row: text inline, an uploaded file stored as a new file row. */
    private static Map<String, String> answerRow(CenterData d, CenterServer.Call c, CommunalProto.DataResourcePb res, Object... keys) {
        Map<String, String> r = row(keys);
        r.put("user", str(c.student, "id"));
        r.put("time", String.valueOf(System.currentTimeMillis()));
        byte[] upload = res.getStorageTypeValue() == 25000 ? c.files.get(res.getData()) : null;
        if (upload != null) {
            String ext = res.getData().substring(res.getData().lastIndexOf('.') + 1);
            r.put("file", d.add("file", row("ext", ext, "mime", res.getMimeTypeValue(), "b64", Base64.getEncoder().encodeToString(upload))).get("id"));
        } else {
            r.put("text", res.getData());
            r.put("mime", String.valueOf(res.getMimeTypeValue()));
        }
        return r;
    }

    /** One page of 10 of the caller's favourites of a kind. */
    private static List<Map<String, String>> favorites(CenterData d, Map<String, String> me, String kind, int page) {
        List<Map<String, String>> all = d.rows("favorite", r -> str(r, "user").equals(str(me, "id")) && str(r, "kind").equals(kind));
        int from = Math.min((page - 1) * 10, all.size());
        return all.subList(from, Math.min(from + 10, all.size()));
    }

    private static StudentProto.QuestionPb question(CenterData d, Map<String, String> q, Map<String, String> me) {
        String id = str(q, "id");
        Map<String, String> creator = d.find("user", "id", str(q, "creator"));
        StudentProto.QuestionPb.Builder b = StudentProto.QuestionPb.newBuilder().setId(num(q, "id")).setTitle(str(q, "title"))
                .setCreatorId(num(q, "creator")).setCreatorName(str(creator, "name")).setCreatorHeadData(file(d, str(creator, "head")))
                .setQuestionData(CenterCommands.res(d, q, "file", "text", CenterCommands.TEXT_ID + num(q, "id") * 100))
                .setTime(ms(q, "time")).setCommentCnt((int) num(q, "comments"))
                .setPariseCnt(d.rows("qpraise", r -> str(r, "question").equals(id)).size())
                .setIsParise(d.rows("qpraise", r -> str(r, "question").equals(id) && str(r, "user").equals(str(me, "id"))).isEmpty() ? 0 : 1);
        for (String l : str(q, "labels").isEmpty() ? new String[0] : str(q, "labels").split(",")) b.addLabels(l);
        return b.build();
    }
}
