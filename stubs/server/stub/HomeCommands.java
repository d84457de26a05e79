// Center stand-in: the commands of the Home tab: the course catalogue and a course's detail (favourite,
// join, rating), the subjects, invitation codes and the article list.
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.CourseModPb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.CenterData.ms;
import static stub.CenterData.num;
import static stub.CenterData.str;

/**
 * Registers the Home tab's numbered commands on a CenterServer, and each handler follows the same
 * pattern. It parses the protobuf request from the call's bytes, reads or changes CenterData rows
 * (string maps), and returns the serialized reply. Courses, subjects and articles are limited to
 * the caller's school, and a course that is missing or belongs to another school raises Fault(0)
 * through course(). List replies are cut by page(), which counts pages from 1 and treats any lower
 * page as 1, returning an empty list past the end.
 */
class HomeCommands {
    static final int PAGE = 10;

    static void register(CenterServer s) {
        CenterData d = s.data;
        // the catalogue: the caller's school's courses, most learners first (HOT), by type, subject and name
        s.on(600003, c -> {
            CommunalProto.WHCourseListReq req = CommunalProto.WHCourseListReq.parseFrom(c.proto);
            List<Map<String, String>> found = d.rows("course", r -> str(r, "school").equals(str(c.student, "school"))
                    && CenterCommands.active(r) && (req.getOnlineType() == 0 || num(r, "type") == req.getOnlineType())
                    && (req.getSubjectId() == 0 || subject(d, r) == req.getSubjectId())
                    && str(r, "name").contains(req.getCourseName()));
            found.sort(Comparator.comparingInt(r -> -CenterCommands.students(d, str(r, "id"))));
            CommunalProto.WHCourseListRes.Builder res = CommunalProto.WHCourseListRes.newBuilder();
            for (Map<String, String> r : page(found, req.getPageNum(), PAGE)) {
                String id = str(r, "id");
                CommunalProto.WHCoursePb.Builder b = CommunalProto.WHCoursePb.newBuilder().setCourseId(num(r, "id"))
                        .setCourseName(str(r, "name")).setCourseIcon(num(r, "icon")).setSummary(str(r, "note"))
                        .setStudentCnt(CenterCommands.students(d, id)).setStarNum(CenterCommands.goodCourse(d, r).getStarNum());
                for (Map<String, String> t : CenterCommands.teachers(d, id)) {
                    b.addTeachers(CommunalProto.WHTeacherPb.newBuilder().setTeacherName(str(t, "name")));
                }
                for (String label : str(r, "labels").isEmpty() ? new String[0] : str(r, "labels").split(",")) {
                    b.addLabel(CommunalProto.LabelPb.newBuilder().setLabelId(Integer.parseInt(label)));
                }
                res.addCourses(b);
            }
            return res.build().toByteArray();
        });
        s.on(202428, c -> {
            CommunalProto.FindSubjectReq req = CommunalProto.FindSubjectReq.parseFrom(c.proto);
            CommunalProto.FindSubjectRes.Builder res = CommunalProto.FindSubjectRes.newBuilder();
            List<Map<String, String>> found = d.rows("subject", r -> str(r, "school").equals(str(c.student, "school"))
                    && str(r, "name").contains(req.getTitle()));
            for (Map<String, String> r : page(found, req.getPageNum(), req.getPageSize())) {
                res.addSubjects(CommunalProto.SubjectPb.newBuilder().setSubjectId(num(r, "id")).setSubjectName(str(r, "name")));
            }
            return res.build().toByteArray();
        });
        // an invitation code decoded into its course
        s.on(1060010, c -> {
            CourseModPb.CourseCodeEnAndDe req = CourseModPb.CourseCodeEnAndDe.parseFrom(c.proto);
            Map<String, String> course = req.getIsEn() ? d.find("course", "id", req.getCourseId())
                    : req.getCode().isEmpty() ? null : d.find("course", "code", req.getCode());
            if (course == null || !str(course, "school").equals(str(c.student, "school"))) throw new CenterServer.Fault(0);
            return req.toBuilder().setCourseId(num(course, "id")).setCode(str(course, "code")).build().toByteArray();
        });
        s.on(501019, c -> detail(d, c, StudentProto.GetCourseNoteReq.parseFrom(c.proto).getCourseId()));
        s.on(501020, c -> {
            CommunalProto.GetCourseLabelRes.Builder res = CommunalProto.GetCourseLabelRes.newBuilder();
            for (Map<String, String> l : d.rows("label")) {
                res.addLabels(CommunalProto.CourseLabelPb.newBuilder().setId(num(l, "id")).setData(str(l, "data")));
            }
            return res.build().toByteArray();
        });
        // type 1 adds the course to the caller's favourites, 0 takes it out
        s.on(501052, c -> {
            StudentProto.FavoriteCourseReq req = StudentProto.FavoriteCourseReq.parseFrom(c.proto);
            course(d, c, req.getCourseId());
            List<Map<String, String>> mine = favorites(d, c.student, "course");
            mine.removeIf(f -> num(f, "target") != req.getCourseId());
            if (req.getType() == 1 && mine.isEmpty()) {
                d.add("favorite", row("user", str(c.student, "id"), "kind", "course", "target", String.valueOf(req.getCourseId()),
                        "time", String.valueOf(System.currentTimeMillis())));
            } else if (req.getType() == 0) {
                d.rows("favorite").removeAll(mine);
            }
            return StudentProto.FavoriteCourseRes.getDefaultInstance().toByteArray();
        });
        // joining: by application (code 0, waits for the teacher), or by the course's code (2 joined, 1 wrong code)
        s.on(501053, c -> {
            CommunalProto.AddCourseReq req = CommunalProto.AddCourseReq.parseFrom(c.proto);
            Map<String, String> course = course(d, c, req.getCourseId());
            String me = str(c.student, "id"), id = str(course, "id");
            if (num(course, "add") == 3 || CenterCommands.myCourses(d, c.student).containsKey(id)) throw new CenterServer.Fault(0);
            if (num(course, "add") == 2) {
                if (!str(course, "code").equals(req.getCode())) return CommunalProto.AddCourseRes.newBuilder().setCode(1).build().toByteArray();
                d.rows("apply").removeIf(a -> str(a, "course").equals(id) && str(a, "user").equals(me));
                d.add("member", row("course", id, "user", me, "role", "19002", "upd", String.valueOf(System.currentTimeMillis())));
                return CommunalProto.AddCourseRes.newBuilder().setCode(2).build().toByteArray();
            }
            if (d.rows("apply", a -> str(a, "course").equals(id) && str(a, "user").equals(me)).isEmpty()) {
                d.add("apply", row("course", id, "user", me, "time", String.valueOf(System.currentTimeMillis())));
            }
            return CommunalProto.AddCourseRes.newBuilder().setCode(0).build().toByteArray();
        });
        // the caller's rating of a course: stars and labels, one a student (a new one replaces the old)
        s.on(501021, c -> {
            CommunalProto.SubCourseEvaluateReq req = CommunalProto.SubCourseEvaluateReq.parseFrom(c.proto);
            String id = str(course(d, c, req.getCourseId()), "id"), me = str(c.student, "id");
            if (req.getStarNum() < 1 || req.getStarNum() > 5) throw new CenterServer.Fault(0);
            d.rows("comment").removeIf(r -> str(r, "course").equals(id) && str(r, "user").equals(me));
            StringBuilder labels = new StringBuilder();
            for (long l : req.getLabelIdsList()) labels.append(labels.length() == 0 ? "" : ",").append(l);
            d.add("comment", row("course", id, "user", me, "star", String.valueOf(req.getStarNum()), "labels", labels.toString(),
                    "time", String.valueOf(System.currentTimeMillis())));
            return CommunalProto.GetCourseEvaluateRes.getDefaultInstance().toByteArray();
        });
        // the school's articles, newest first
        s.on(501016, c -> {
            int page = StudentProto.GetMoreArticleReq.parseFrom(c.proto).getPage();
            List<Map<String, String>> found = d.rows("article", r -> str(r, "school").equals(str(c.student, "school")) && CenterCommands.active(r));
            found.sort(Comparator.comparingLong(r -> -ms(r, "time")));
            StudentProto.GetMoreArticleRes.Builder res = StudentProto.GetMoreArticleRes.newBuilder();
            for (Map<String, String> a : page(found, page, PAGE)) res.addArticles(CenterCommands.articlePb(d, a));
            return res.build().toByteArray();
        });
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    static long subject(CenterData d, Map<String, String> course) {
        return num(d.find("coursesubject", "course", str(course, "id")), "subject");
    }

    static List<Map<String, String>> favorites(CenterData d, Map<String, String> me, String kind) {
        return d.rows("favorite", f -> str(f, "user").equals(str(me, "id")) && str(f, "kind").equals(kind));
    }

    /** The course of the caller's school with this id. */
    static Map<String, String> course(CenterData d, CenterServer.Call c, long id) throws CenterServer.Fault {
        Map<String, String> course = d.find("course", "id", id);
        if (course == null || !str(course, "school").equals(str(c.student, "school"))) throw new CenterServer.Fault(0);
        return course;
    }

    /** A course's page: its notes, teachers, ratings (newest first, with the count of each label) and the caller's state. */
    static byte[] detail(CenterData d, CenterServer.Call c, long courseId) throws CenterServer.Fault {
        Map<String, String> course = course(d, c, courseId);
        String id = str(course, "id"), me = str(c.student, "id");
        StudentProto.GetCourseNoteRes.Builder res = StudentProto.GetCourseNoteRes.newBuilder().setCourseName(str(course, "name"))
                .setNote(str(course, "note")).setOutline(str(course, "outline")).setIconData(CenterCommands.file(d, str(course, "icon")))
                .setAddTypeValue(course.containsKey("add") ? (int) num(course, "add") : 1)
                .setAddStatus(CenterCommands.myCourses(d, c.student).containsKey(id) ? StudentProto.AddStatus.AS_SUCCESS
                        : d.rows("apply", a -> str(a, "course").equals(id) && str(a, "user").equals(me)).isEmpty()
                        ? StudentProto.AddStatus.AS_NORMAL : StudentProto.AddStatus.AS_USEING)
                .setIsFavorite(favorites(d, c.student, "course").stream().anyMatch(f -> str(f, "target").equals(id)));
        for (Map<String, String> t : CenterCommands.teachers(d, id)) {
            res.addTeachers(StudentProto.TeacherPb.newBuilder().setTruename(str(t, "name")));
        }
        List<Map<String, String>> comments = d.rows("comment", r -> str(r, "course").equals(id));
        comments.sort(Comparator.comparingLong(r -> -ms(r, "time")));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, String> r : comments) {
            Map<String, String> u = d.find("user", "id", str(r, "user"));
            res.addComments(StudentProto.CommentSPb.newBuilder().setName(str(u, "name")).setHeadData(CenterCommands.file(d, str(u, "head")))
                    .setStarNum((int) num(r, "star")).setTime(ms(r, "time")));
            for (String l : str(r, "labels").isEmpty() ? new String[0] : str(r, "labels").split(",")) counts.merge(l, 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            res.addEvaluates(StudentProto.EvaluatePb.newBuilder().setData(str(d.find("label", "id", e.getKey()), "data")).setNum(e.getValue()));
        }
        return res.build().toByteArray();
    }
}
