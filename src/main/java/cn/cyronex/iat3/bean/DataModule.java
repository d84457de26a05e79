/*
 * Holds the signed-in student's courses, lessons, periods, rooms, notices and acts in memory and
 * keeps them in step with a per-user SQLite database reached through the application object.
 * Server sync responses are merged into both the lists and the database. init clears the
 * application's login fields and reloads the last login from the shared database. It then opens
 * that account's database, or a default one, and builds the single instance. The update methods
 * take protobuf sync results; with a nonzero which they page through the course at the head of
 * needSync. The rest builds dialogs whose buttons send requests through a socket client or report
 * through handlers and callbacks.
 */
package cn.cyronex.iat3.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.CourseFragment;
import cn.cyronex.iat3.course.GroupMarkActivity;
import cn.cyronex.iat3.course.SelectGroupActivity;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.course.callback.LoginCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.SigninCallBack;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.ComDBHelper;
import cn.cyronex.iat3.utils.ComDBManager;
import cn.cyronex.iat3.utils.EachDBHelper;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every instance method reads the static iApp and context set by init, so init must have run
 * before instance is used; callers reach the module through the static instance field.
 */
public class DataModule {
    /**
     * Replaced by every init call, including the one lessonLogin makes when the account changes,
     * so a reference saved earlier can point at an older module.
     */
    public static DataModule instance;
    private static IatApplication iApp;
    private static Context context;
    /**
     * Courses outside the current term that are not type 18001, plus current courses moved here by
     * updateCourse once their status3 becomes 3.
     */
    private List<Course> hiscourses = new ArrayList<Course>();

    /**
     * The application's login fields are cleared first and initSysDB refills them from the student
     * row flagged is_last_login = 1. With no such row they stay null or 0, and the first-use
     * branch below runs.
     */
    public static void init(IatApplication myiApp, Context mycontext) throws Exception {
        iApp = myiApp;
        context = mycontext;

        iApp.setStudent(null);  //当前用户
        iApp.setLastStuId(null);  //最近登陆的用户
        iApp.setLastStuPwd(null);
        iApp.setSchoolIp(null);
        iApp.setSchoolId(0);
        iApp.setCurrTermId(0);
        iApp.setTermId(0);
        iApp.setLastLocalDataId(0);

        initSysDB();
        // A past login counts only if the last account is known and its database directory exists.
        // For account "A" that is getDbPath(context) + "/A", the directory lessonLogin creates
        // before calling init.
        if (Utils.isNoEmpty(iApp.getLastStuId()) && new File(Utils.getDbPath(context) + "/" + iApp.getLastStuId()).exists()) {  //登陆过
            initUserDb();
        } else {  //第一次使用
            // First use: the data path is the base data path itself, and a database at the base db
            // path is opened only when no manager is open yet, so an already open manager is kept.
            iApp.setUserDataPath(Utils.getDataPath(context));
            if (iApp.getEachDBManager() == null) {
                EachDBHelper dbHelper = new EachDBHelper(context, Utils.getDbPath(context));
                dbHelper.createDataBase();
                iApp.setEachDBManager(EachDBManager.getInstance(dbHelper));
            }
        }

        // These calls run before instance is reassigned below, so anything they read through
        // DataModule.instance is still the previous module, or null on the first start.
        if (HomePageFragment.current != null) {
            HomePageFragment.current.getDataAgain();
        }
        if (CourseFragment.current != null) {
            CourseFragment.current.clearCourses();
        }
        // If the constructor throws, the exception leaves init and instance keeps its previous
        // value.
        instance = new DataModule();
    }

    /**
     * The placeholder rows and local courses must be added first, because initCurCourse inserts at
     * fixed indexes 0 to localCnt + 3; the database courses loaded below are appended after them.
     * Field initializers declared further down, such as currCourses and localCnt = 0, run before
     * this body.
     */
    private DataModule() throws Exception {
        initCurCourse();  //课程首先显示当前课程,同步时再更新

        iApp.setSysConfig(new SysConfig());


        // Every row of the synctime table is loaded and the list is handed to the application,
        // replacing any earlier list.
        Cursor cursor = iApp.getEachDBManager().rawQuery("synctime", null, null, null, null, null);
        List<SyncTime> times = new ArrayList<SyncTime>();
        while (cursor.moveToNext()) {
            times.add(new SyncTime(cursor));
        }
        cursor.close();
        iApp.setSyncTimes(times);

        // Courses stored with term_id 0 are loaded as list type 5, the type that getCourse,
        // updateCourse and updateChats look for. A row that contains reports as already present,
        // judged by Course.equals, is skipped.
        cursor = iApp.getEachDBManager().rawQuery("course", null, "term_id = ?", new String[]{"0"}, null, null);
        while (cursor.moveToNext()) {
            Course course2 = new Course(cursor, iApp.getEachDBManager());
            course2.setListType(5);
            if (!currCourses.contains(course2)) {
                currCourses.add(course2);
            }
        }
        cursor.close();

        // Notices are read once here; updateNotice and updateWJ keep this list current afterwards.
        cursor = iApp.getEachDBManager().rawQuery("notice", null, null, null, null, null);
        while (cursor.moveToNext()) {
            notices.add(new Notice(cursor));
        }
        cursor.close();
    }

    /**
     * Builds the fixed head of currCourses. Trace with two saved local courses L1 then L2: after
     * the three adds the list is [type 0, type 1, type 3]. Each local course is inserted at index
     * 2, giving [0, 1, L2, L1, 3], so localCnt is 2. The type 4 row then goes to index localCnt +
     * 3 = 5, right after the type 3 row.
     */
    private void initCurCourse() {
        Course course0 = new Course();
        course0.setListType(0);
        currCourses.add(0, course0);

        Course course = new Course();
        course.setListType(1);
        currCourses.add(1, course);

        Course course1 = new Course();
        course1.setListType(3);
        currCourses.add(2, course1);

        localCnt = initLocalCourse();

        Course course2 = new Course();
        course2.setListType(4);
        currCourses.add(localCnt + 3, course2);

    }

    /**
     * Reads ips.json from the user data path and creates it empty when missing. Each JSON entry
     * becomes an InputIp, and entries that contains reports as duplicates are dropped. A JSON
     * error is printed and the entries read before it are kept. The count returned becomes
     * localCnt.
     */
    private int initLocalCourse() {
        List<InputIp> lastCourses = new ArrayList<InputIp>();
        String path = iApp.getUserDataPath() + "/" + "ips.json";
        if (!new File(path).exists()) {
            Utils.makeFile(path);
        }
        try {
            String contents = Utils.readFile(path);
            if (Utils.isNoEmpty(contents)) {
                JSONArray array = new JSONArray(contents);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // org.json's optString gives "" for a missing key, so a missing or empty
                    // courseName falls back to the no_name_course string resource.
                    InputIp ip = new InputIp(obj.optString("ip"), obj.optString("courseName") == null || TextUtils.isEmpty(obj.optString("courseName")) ? context.getString(R.string.no_name_course) : obj.optString("courseName"), obj.optLong("conTime"));
                    if (!lastCourses.contains(ip)) {
                        lastCourses.add(ip);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < lastCourses.size(); i++) {
            InputIp inputIp = lastCourses.get(i);
            Course course = new Course();
            course.setCourseName(inputIp.getCourseName());
            // The ip value must look like host:port. For "host:8080" the class host is "host" and
            // the port is 8080. A value without a colon, or with a non-numeric port, throws
            // outside the try above and so fails the constructor and init.
            course.setClazzIp(inputIp.getIp().split(":")[0]);
            course.setClazzPort(Integer.parseInt(inputIp.getIp().split(":")[1]));
            course.setListType(2);
            course.setIsAdd(2);
            // Inserting each course at index 2 puts the local courses in reverse file order, ahead
            // of the type 3 placeholder.
            currCourses.add(2, course);
        }
        return lastCourses.size();
    }

    /**
     * Opens the shared, cross-account database once, then copies the row flagged is_last_login = 1
     * into the application. Only the first matching row is read; with none, the fields cleared by
     * init stay cleared.
     */
    private static void initSysDB() throws Exception {
        if (iApp.getComDBManager() == null) {
            ComDBHelper comHelper = new ComDBHelper(context);
            comHelper.createDataBase();
            iApp.setComDBManager(ComDBManager.getInstance(comHelper));
        }
        Cursor cursor = iApp.getComDBManager().rawQuery("student", null, "is_last_login = ?", new String[]{"1"}, null, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                Student student = new Student(cursor);
                iApp.setStudent(student);
                iApp.setLastStuId(student.getAccount());
                iApp.setLastStuPwd(student.getPwd());
                iApp.setSchoolIp(student.getSchoolIp());
                iApp.setCurrTermId(student.getCurrTerm());
                iApp.setSchoolId(student.getSchoolId());
                iApp.setOwnId(student.getStudentId());
                iApp.setLastLocalDataId(student.getLastLocalDataId());
                iApp.setUseTime(student.getUseTime());
            }
            cursor.close();
        }
    }

    /**
     * Switches the per-user database to the last account's directory, under both the db path and
     * the data path. The open manager is closed and cleared before a new helper is created, so the
     * previous account's database does not stay attached to the application.
     */
    private static void initUserDb() throws Exception {
        String userDbPath = Utils.getDbPath(context) + "/" + iApp.getLastStuId();
        String userDataPath = Utils.getDataPath(context) + "/" + iApp.getLastStuId();
        Utils.makeDir(userDataPath);
        iApp.setUserDataPath(userDataPath);
        if (iApp.getEachDBManager() != null) {
            iApp.getEachDBManager().closeDatabase();
        }
        iApp.setEachDBManager(null);
        EachDBHelper dbHelper = new EachDBHelper(context, userDbPath);
        dbHelper.createDataBase();
        iApp.setEachDBManager(EachDBManager.getInstance(dbHelper));
    }

    public List<Course> getHisCourses() {
        return hiscourses;
    }

    /**
     * These initializers run before the constructor body even though they appear after it, so the
     * constructor and initCurCourse see empty lists here.
     */
    private List<Course> currCourses = new ArrayList<Course>();
    /**
     * Queue of courses found new by updateCourse after the first lesson sync. The sync methods
     * called with a nonzero which always work on element 0 and updateNotice removes it when done,
     * so the list must not be empty when those methods run.
     */
    private List<Course> needSync = new ArrayList<Course>();
    private List<Course> lessonCourses = new ArrayList<Course>();
    private List<Period> periods = new ArrayList<Period>();
    private Map<Long, Room> rooms = new HashMap<Long, Room>();
    private List<Notice> notices = new ArrayList<Notice>();
    /**
     * Built once from the database by getNewActs and then reused; later calls only filter it.
     */
    private List<Act> newActs;

    public List<Notice> getNotices() {
        return notices;
    }

    /**
     * Reads all term rows on each call and returns a new list sorted by ascending start date.
     * Terms with equal start dates keep their database order, because Collections.sort is stable.
     */
    public synchronized List<Term> getTerms() {
        List<Term> terms = new ArrayList<Term>();
        Cursor cursor = iApp.getEachDBManager().rawQuery("term", null, null, null, null, null);
        while (cursor.moveToNext()) {
            Term term = new Term(cursor);
            terms.add(term);
        }
        cursor.close();
        Collections.sort(terms, new Comparator<Term>() {
            @Override
            public int compare(Term o1, Term o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                if (o1.getTermStaDate() > o2.getTermStaDate()) {
                    return 1;
                } else if (o1.getTermStaDate() == o2.getTermStaDate()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return terms;
    }

    /**
     * Looks first for a period with this sequence number and room, then falls back to the period
     * with this sequence number and room 0. With no match in either it returns "". Example: seq 3
     * for room 12, where only room 0 has a seq 3 period, gives room 0's start time.
     */
    public String getPeriodStaTime(int seq, long roomId) {
        String time = "";
        for (int i = 0; i < periods.size(); i++) {
            Period obj = periods.get(i);
            if (obj.getSeq() == seq && obj.getRoomId() == roomId) {
                time = obj.getStartTime();
                break;
            }
        }
        if (!Utils.isNoEmpty(time)) {
            for (int i = 0; i < periods.size(); i++) {
                Period obj = periods.get(i);
                if (obj.getSeq() == seq && obj.getRoomId() == 0) {
                    time = obj.getStartTime();
                    break;
                }
            }
        }
        return time;
    }

    private List<Act> favoriteActs;

    /**
     * Reuses one list object, clearing and refilling it, so a list returned by an earlier call
     * changes too. At most 20 favorite acts are read, newest push_time first, because the limit is
     * "0,20". An act without a main content row (p_id = -1) is left out. The act query uses the
     * passed manager and the content query uses the application's.
     */
    public List<Act> getFavoriteActs(EachDBManager dbManager) {
        if (favoriteActs == null) {
            favoriteActs = new ArrayList<Act>();
        } else {
            favoriteActs.clear();
        }
        Cursor cursor = dbManager.rawQuery("act", null, "isFavorite = ? ", new String[]{"1"}, "push_time desc", "0,20");
        while (cursor.moveToNext()) {
            Act act = new Act(cursor);
            Cursor contentCursor = iApp.getEachDBManager().rawQuery("content", null, "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
            if (contentCursor != null && contentCursor.moveToNext()) {
                Content mainContent = new Content(contentCursor, iApp.getEachDBManager());
                act.setContent(mainContent);
                favoriteActs.add(act);
            }
            if (contentCursor != null) {
                contentCursor.close();
            }
        }
        cursor.close();
        return favoriteActs;
    }

    /**
     * Adds the act to the favorites list only in memory, and only once getFavoriteActs has created
     * that list. It returns true when the act was added and false when the list is missing or
     * already contains it.
     */
    public boolean addPastMsg(Act act) {
        boolean b = false;
        if (favoriteActs != null && !favoriteActs.contains(act)) {
            favoriteActs.add(act);
            b = true;
        }
        return b;
    }

    /**
     * When bAsc is true it returns a copy sorted by seq, which callers can change freely. When
     * bAsc is false it returns the module's own list, so changes the caller makes alter the
     * module's state.
     */
    public List<Period> getPeriods(boolean bAsc) {
        if (bAsc) {
            List<Period> pers = new ArrayList<Period>();
            if (periods != null) {
                pers.addAll(periods);
                Collections.sort(pers, new Comparator<Period>() {
                    @Override
                    public int compare(Period o1, Period o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        }
                        if (o1 == null) {
                            return -1;
                        }
                        if (o2 == null) {
                            return 1;
                        }
                        if (o1.getSeq() > o2.getSeq()) {
                            return 1;
                        } else if (o1.getSeq() == o2.getSeq()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            return pers;
        }
        return periods;
    }

    /**
     * Adds every current-list entry whose termId equals the current term and that is not yet
     * present. Entries are only added here and never removed, so a course later taken out of
     * currCourses stays in this list.
     */
    public List<Course> getLessonCourses() {
        for (int i = 0; i < currCourses.size(); i++) {
            if (currCourses.get(i).getTermId() == iApp.getCurrTermId() && !lessonCourses.contains(currCourses.get(i))) {
                lessonCourses.add(currCourses.get(i));
            }
        }
        return lessonCourses;
    }

    public Map<Long, Room> getRooms() {
        return rooms;
    }

    /**
     * Builds a name from up to three levels, ancestors first. Example: room 7 "101" with parent 3
     * "F1", whose parent 1 is "B" → "BF1101". A parent missing from the map stops the walk, and an
     * unknown roomId gives "".
     */
    public String getRoomname(long roomId) {
        String name = "";
        if (rooms.containsKey(roomId)) {
            Room r = rooms.get(roomId);
            name = r.getRoomName();
            if (r.getpId() != 0 && rooms.containsKey(r.getpId())) {
                r = rooms.get(r.getpId());
                name = r.getRoomName() + name;
                if (r.getpId() != 0 && rooms.containsKey(r.getpId())) {
                    r = rooms.get(r.getpId());
                    name = r.getRoomName() + name;
                }
            }
        }
        return name;
    }

    /**
     * Walks up to two parent links and returns the top room found. Trace: room 7 (pId 3), room 3
     * (pId 1), room 1 (pId 0) → 1. If room 1 had pId 9, it returns 9 without looking 9 up. If room
     * 7 has pId 0 → 7. If a parent id is missing from the map, or roomId is unknown → 0.
     */
    public long getRoomPId(long roomId) {
        long id = 0;
        if (rooms.containsKey(roomId)) {
            Room r = rooms.get(roomId);
            if (r.getpId() != 0) {
                if (rooms.containsKey(r.getpId())) {
                    r = rooms.get(r.getpId());
                    if (r.getpId() != 0) {
                        if (rooms.containsKey(r.getpId())) {
                            r = rooms.get(r.getpId());
                            if (r.getpId() != 0) {
                                id = r.getpId();
                            } else {
                                id = r.getRoomId();
                            }
                        }
                    } else {
                        id = r.getRoomId();
                    }
                }
            } else {
                id = r.getRoomId();
            }
        }
        return id;
    }

    /**
     * Lessons of the current term with status 20301, kept up to date by updateLesson and pruned by
     * updateCourse when a course ends.
     */
    private List<Lesson> curLessons = new ArrayList<Lesson>();

    /**
     * Returns a sorted copy of curLessons. Each lesson's start time comes from the period for its
     * start number in its top-level room, found through getRoomPId, or from the room 0 default. A
     * parse error inside a comparison is printed and that pair compares as equal. The formatters
     * are local to each call, so no SimpleDateFormat is shared between threads.
     */
    public synchronized List<Lesson> getCurrLessons() {
        SimpleDateFormat detailSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat simpleSdf = new SimpleDateFormat("yyyy-MM-dd");
        List<Lesson> lessons = new ArrayList<Lesson>();
        lessons.addAll(curLessons);
        Collections.sort(lessons, new Comparator<Lesson>() {
            @Override
            public int compare(Lesson o1, Lesson o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                try {
                    // Both start times are looked up before the null-date check, so each
                    // comparison does four list scans even when a date is missing.
                    String time1 = DataModule.instance.getPeriodStaTime(o1.getStaNum(), DataModule.instance.getRoomPId(o1.getRoomId()));
                    String dateTime1 = o1.getDate() + " " + time1;
                    String time2 = DataModule.instance.getPeriodStaTime(o2.getStaNum(), DataModule.instance.getRoomPId(o2.getRoomId()));
                    String dateTime2 = o2.getDate() + " " + time2;
                    // Orders by date first, with null dates last. On the same date, lessons with
                    // a start time come first and are ordered by full date-time.
                    if (o1.getDate() == null || o2.getDate() == null) {
                        return o1.getDate() == null ? (o2.getDate() == null ? 0 : 1) : -1;
                    }
                    // Dates are compared at day precision first, so a later day always sorts after
                    // an earlier one whatever the times are.
                    long d1 = simpleSdf.parse(o1.getDate()).getTime();
                    long d2 = simpleSdf.parse(o2.getDate()).getTime();
                    if (d1 != d2) {
                        return d1 > d2 ? 1 : -1;
                    }
                    if (!Utils.isNoEmpty(time1) || !Utils.isNoEmpty(time2)) {
                        return Utils.isNoEmpty(time1) ? -1 : (Utils.isNoEmpty(time2) ? 1 : 0);
                    }
                    // Both times are known here, so the full "date HH:mm" values decide the order;
                    // for example 08:00 comes before 09:30 on the same day.
                    long t1 = detailSdf.parse(dateTime1).getTime();
                    long t2 = detailSdf.parse(dateTime2).getTime();
                    if (t1 > t2) {
                        return 1;
                    } else if (t1 == t2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return lessons;
    }

    /**
     * Applies a base-data sync. Each term, period and room with status DS_NORMAL is saved, and any
     * other status deletes the row. Terms are only written to the database, while periods and
     * rooms are also merged into the in-memory list and map. The base sync time is recorded at the
     * end even when the response is empty.
     */
    public void updateBaseData(StudentProto.SyncBaseRes res, Activity activity) {
        if (res.getTermsCount() > 0) {
            for (int i = 0; i < res.getTermsCount(); i++) {
                StudentProto.TermPb tp = res.getTerms(i);
                Term obj = new Term(tp);
                if (tp.getStatus() == StudentProto.DataStatus.DS_NORMAL) {
                    obj.save(iApp.getEachDBManager());
                } else {
                    iApp.getEachDBManager().deleteTable("term", "term_id = ?", new String[]{obj.getTermId() + ""});
                }
            }
        }

        if (res.getPeriodsCount() > 0) {
            for (int i = 0; i < res.getPeriodsCount(); i++) {
                StudentProto.PeriodPb pp = res.getPeriods(i);
                Period obj = new Period(pp);
                if (pp.getStatus() == StudentProto.DataStatus.DS_NORMAL) {
                    obj.save(iApp.getEachDBManager());
                    // contains relies on Period.equals. The loop then copies start time, end time
                    // and seq onto every stored entry with the same period id and room id.
                    if (periods.contains(obj)) {
                        for (int j = 0; j < periods.size(); j++) {
                            if (periods.get(j).getPeriodId() == obj.getPeriodId() && periods.get(j).getRoomId() == obj.getRoomId()) {
                                periods.get(j).setStartTime(obj.getStartTime());
                                periods.get(j).setEndTime(obj.getEndTime());
                                periods.get(j).setSeq(obj.getSeq());
                            }
                        }
                    } else {
                        periods.add(obj);
                    }
                } else {
                    // Periods are deleted by the pair of period_id and room_id, so the same period
                    // id in another room is kept.
                    iApp.getEachDBManager().deleteTable("period", "period_id = ? and room_id = ?", new String[]{obj.getPeriodId() + "", obj.getRoomId() + ""});
                    if (periods.contains(obj)) {
                        periods.remove(obj);
                    }
                }
            }

            // The sort runs after all changes because a changed or new seq can break the order,
            // and getPeriodStaTime returns the first match it finds.
            Collections.sort(this.periods, new Comparator<Period>() {
                @Override
                public int compare(Period o1, Period o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getSeq() > o2.getSeq()) {
                        return 1;
                    } else if (o1.getSeq() == o2.getSeq()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // The refresh is posted to the activity's UI thread and runs only when the course
            // fragment exists; activity is not used otherwise.
            if (CourseFragment.current != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CourseFragment.current.refresh();
                    }
                });
            }
        }

        if (res.getRoomsCount() > 0) {
            for (int i = 0; i < res.getRoomsCount(); i++) {
                StudentProto.RoomPb rp = res.getRooms(i);
                Room obj = new Room(rp);
                if (rp.getStatus() == StudentProto.DataStatus.DS_NORMAL) {
                    obj.save(iApp.getEachDBManager());
                    // An existing room object is changed in place, so references already handed
                    // out through getRooms see the new name, parent and type.
                    if (rooms.containsKey(obj.getRoomId())) {
                        rooms.get(obj.getRoomId()).setRoomName(obj.getRoomName());
                        rooms.get(obj.getRoomId()).setpId(obj.getpId());
                        rooms.get(obj.getRoomId()).setType(obj.getType());
                    } else {
                        rooms.put(obj.getRoomId(), obj);
                    }
                } else {
                    iApp.getEachDBManager().deleteTable("room", "room_id = ?", new String[]{obj.getRoomId() + ""});
                    if (rooms.containsKey(obj.getRoomId())) {
                        rooms.remove(obj.getRoomId());
                    }
                }
            }
            if (CourseFragment.current != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CourseFragment.current.refresh();
                    }
                });
            }
        }
        Utils.updateTime(iApp, Utils.SYNC_BASE, Utils.SYNC_COM, res.getLastSyncTime());
    }

    /**
     * Applies a course sync. A course goes to currCourses if it belongs to the current term or has
     * type 18001, and to hiscourses otherwise. A course with status3 5 and course status 1 or 2 is
     * deleted if present and never added. Course status 5 forces status3 to 3, and the status3 ==
     * 3 block below then moves the course to history and marks its lessons.
     */
    public void updateCourse(StudentProto.SyncCourseRes res, Activity activity) {
        if (res.getCoursesCount() > 0) {
            for (int i = 0; i < res.getCoursesCount(); i++) {
                StudentProto.CoursePb cp = res.getCourses(i);
                Course obj = new Course(cp);
                if (obj.getTermId() == iApp.getCurrTermId() || obj.getCourseType() == 18001) {
                    boolean flag = false;
                    for (int j = 0; j < currCourses.size(); j++) {
                        // Only list type 5 entries are real synced courses; the placeholder and
                        // local rows added by initCurCourse have other list types and are skipped.
                        if (Utils.isNoEmpty(currCourses.get(j).getCourseId()) && currCourses.get(j).getListType() == 5
                                && currCourses.get(j).getCourseId().equals(obj.getCourseId())) {
                            flag = true;
                            if (obj.getStatus3() == 5 && (obj.getCourseStatus() == 1 || obj.getCourseStatus() == 2)) {
                                currCourses.get(j).delCourse(iApp.getEachDBManager());
                                // The loop breaks right after remove(j), so the shifted indexes
                                // are never read.
                                currCourses.remove(j);
                            } else {
                                if (obj.getCourseStatus() == 5) {
                                    obj.setStatus3(3);
                                }
                                currCourses.get(j).update(obj, iApp.getEachDBManager());
                                // When the incoming course has an icon with a positive data id,
                                // the icon file cached under userDataPath/courseId/dataId.data is
                                // deleted if it exists.
                                if (obj.getIconData() != null && obj.getIconData().getDataId() > 0) {
                                    File f = new File(iApp.getUserDataPath() + "/" + obj.getCourseId() + "/" + obj.getIconData().getDataId() + "." + obj.getIconData().getData());
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // A course that was not found is added unless it is in the delete state
                    // checked above.
                    if (!flag && (obj.getStatus3() != 5 || (obj.getCourseStatus() != 1 && obj.getCourseStatus() != 2))) {
                        if (obj.getCourseStatus() == 5) {
                            obj.setStatus3(3);
                        }
                        obj.setListType(5);

                        obj.save(iApp.getEachDBManager());

                        currCourses.add(obj);
                        // Once a lesson sync has completed at least once, a new course cannot be
                        // covered by that sync's later pages. So the base sync time is reset to 0,
                        // the course's sync stage is set to 1, and it is queued in needSync for
                        // its own catch-up.
                        long lastLessonSyncTime = Utils.getLastSyncTime(iApp, Utils.SYNC_LESSON, Utils.SYNC_COM);
                        if (lastLessonSyncTime > 0) { //已完成第一次同步
                            Utils.updateTime(iApp, Utils.SYNC_BASE, Utils.SYNC_COM, 0);  //需要同步设置time 成0
                            obj.setSyncLesson(iApp.getEachDBManager(), 1);
                            instance.getNeedSync().add(obj);
                        }
                    }
                } else {
                    // contains uses Course.equals, but the loop matches by courseId. History
                    // entries are assumed to have a non-null courseId, since equals is called on
                    // it directly.
                    if (hiscourses.contains(obj)) {
                        for (int j = 0; j < hiscourses.size(); j++) {
                            if (hiscourses.get(j).getCourseId().equals(obj.getCourseId())) {
                                if (obj.getStatus3() == 5 && (obj.getCourseStatus() == 1 || obj.getCourseStatus() == 2)) {
                                    hiscourses.get(j).delCourse(iApp.getEachDBManager());
                                    hiscourses.remove(j);
                                } else {
                                    if (obj.getCourseStatus() == 5) {
                                        obj.setStatus3(3);
                                    }
                                    hiscourses.get(j).update(obj, iApp.getEachDBManager());
                                    if (obj.getIconData() != null && obj.getIconData().getDataId() > 0) {
                                        File f = new File(iApp.getUserDataPath() + "/" + obj.getCourseId() + "/" + obj.getIconData().getDataId() + "." + obj.getIconData().getData());
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else if (obj.getStatus3() != 5 || (obj.getCourseStatus() != 1 && obj.getCourseStatus() != 2)) {
                        if (obj.getCourseStatus() == 5) {
                            obj.setStatus3(3);
                        }
                        obj.save(iApp.getEachDBManager());
                        hiscourses.add(obj);
                    }
                }

                // Runs after either branch above. A current type 5 entry with this id moves to
                // hiscourses, and every stored lesson of the course gets status 20302 and leaves
                // curLessons.
                if (obj.getStatus3() == 3) { //已结束的课
                    if (currCourses.contains(obj)) {
                        for (int j = 0; j < currCourses.size(); j++) {
                            if (Utils.isNoEmpty(currCourses.get(j).getCourseId()) && currCourses.get(j).getListType() == 5
                                    && currCourses.get(j).getCourseId().equals(obj.getCourseId())) {
                                // The check is made against the incoming object, but the object
                                // added is the entry taken from currCourses.
                                if (!hiscourses.contains(obj)) {
                                    hiscourses.add(currCourses.get(j));
                                }
                                currCourses.remove(j);
                                break;
                            }
                        }
                    }
                    List<Lesson> lessons = obj.getLessons(iApp.getEachDBManager(), false);
                    for (int j = 0; j < lessons.size(); j++) {
                        lessons.get(j).setStatus(20302, iApp.getEachDBManager());
                        if (curLessons.contains(lessons.get(j))) {
                            curLessons.remove(lessons.get(j));
                        }
                    }
                }
            }
        }

        // Each id in courseIds sets readed to 0 on the matching course, looking in current type 5
        // entries first and then in history. Ids with no match are ignored.
        if (res.getCourseIdsCount() > 0) {
            for (int i = 0; i < res.getCourseIdsCount(); i++) {
                long cid = res.getCourseIds(i);
                boolean bcur = false;
                for (int j = 0; j < currCourses.size(); j++) {
                    if (Utils.isNoEmpty(currCourses.get(j).getCourseId())&&currCourses.get(j).getCourseId().equals(cid + "") && currCourses.get(j).getListType() == 5) {
                        bcur = true;
                        currCourses.get(j).setReaded(0, iApp.getEachDBManager());
                        break;
                    }
                }
                if (!bcur) {
                    for (int j = 0; j < hiscourses.size(); j++) {
                        if (hiscourses.get(j).getCourseId().equals(cid + "")) {
                            hiscourses.get(j).setReaded(0, iApp.getEachDBManager());
                            break;
                        }
                    }
                }
            }
        }
        // The fragment refreshes only when courses or ids arrived, but the finish flag and sync
        // time below are updated on every call.
        if ((res.getCoursesCount() > 0 || res.getCourseIdsCount() > 0) && CourseFragment.current != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CourseFragment.current.refresh();
                    CourseFragment.current.courseRefresh();
                }
            });
        }

        iApp.getSysConfig().setCourseFinish(true);
        Utils.updateTime(iApp, Utils.SYNC_COURSE, Utils.SYNC_COM, res.getLastSyncTime());

    }


    /**
     * Applies a lesson sync. When which is 0 it is the general paged sync; otherwise it is the
     * catch-up for the course at the head of needSync. Lessons with status 20301 are added or
     * updated, and any other status deletes them. curLessons tracks only the current term. A page
     * of fewer than 100 lessons ends the paging.
     */
    public void updateLesson(StudentProto.SyncLessonRes res, Activity activity, int which) {
        if (res.getLessonsCount() > 0) {
            for (int i = 0; i < res.getLessonsCount(); i++) {
                StudentProto.LessonPb lessonPb = res.getLessons(i);
                Lesson lesson = new Lesson(lessonPb);
                // When the lesson's course is not loaded, only the database row is changed.
                Course course = getCourse(lesson.getCourseId());
                if (course != null) {
                    // Adding to or removing from this list changes the course's in-memory lessons
                    // only if getLessons returns the course's own list.
                    List<Lesson> lessons = course.getLessons(iApp.getEachDBManager(), false);
                    if (lessons.contains(lesson)) {
                        if (lesson.getStatus() == 20301) {
                            for (int j = 0; j < lessons.size(); j++) {
                                if (lessons.get(j).getLessonId().equals(lesson.getLessonId())) {
                                    lessons.get(j).update(lesson, iApp.getEachDBManager());
                                    break;
                                }
                            }
                        } else {
                            lessons.remove(lesson);
                            iApp.getEachDBManager().deleteTable("lesson", "lesson_id = ?", new String[]{lesson.getLessonId()});
                        }
                    } else {
                        if (lesson.getStatus() == 20301) {
                            lesson.save(iApp.getEachDBManager());
                            lessons.add(lesson);
                        }
                    }
                } else {
                    if (lesson.getStatus() == 20301) {
                        lesson.save(iApp.getEachDBManager());
                    } else {
                        iApp.getEachDBManager().deleteTable("lesson", "lesson_id = ?", new String[]{lesson.getLessonId()});
                    }
                }
                // Current-term lessons are also mirrored in curLessons. Existing entries are
                // updated with a null manager, since the database write was already done above.
                if (lesson.getTermId() == iApp.getCurrTermId()) {
                    if (curLessons.contains(lesson)) {
                        if (lesson.getStatus() == 20301) {
                            for (int j = 0; j < curLessons.size(); j++) {
                                if (curLessons.get(j).getLessonId().equals(lesson.getLessonId())) {
                                    curLessons.get(j).update(lesson, null);
                                }
                            }
                        } else {
                            curLessons.remove(lesson);
                        }
                    } else {
                        if (lesson.getStatus() == 20301) {
                            curLessons.add(lesson);
                        }
                    }
                }
            }
            if (CourseFragment.current != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CourseFragment.current.refresh();
                        CourseFragment.current.courseRefresh();
                    }
                });
            }
            if (HomePageFragment.current != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        // In the general sync, a short page marks lessons finished and stores the server's sync
        // time. In catch-up, a short page moves the head course to stage 2 and clears its lesson
        // time. A full page of 100 stores the time so the next request can continue from it.
        if (which == 0) {
            if (res.getLessonsCount() < 100) {
                iApp.getSysConfig().setLessonFinish(true);
            }
            Utils.updateTime(iApp, Utils.SYNC_LESSON, Utils.SYNC_COM, res.getLastSyncTime());
        } else {
            if (res.getLessonsCount() < 100) {
                Course course = instance.getNeedSync().get(0);
                course.setSyncLesson(iApp.getEachDBManager(), 2);
                course.setSyncLessonTime(0);
            } else {
                instance.getNeedSync().get(0).setSyncLessonTime(res.getLastSyncTime());
            }
        }

    }

    /**
     * Saves every member in the page to the given manager. When which is nonzero, a page of fewer
     * than 100 moves the head of needSync to stage 5, and its member time is stored either way.
     */
    public void updateMember(StudentProto.SyncMemberRes res, EachDBManager dbManager, int which) {
        if (res.getMembersCount() > 0) {
            for (int i = 0; i < res.getMembersCount(); i++) {
                StudentProto.MemberPb mpb = res.getMembers(i);
                Member obj = new Member(mpb);
                obj.save(dbManager);
            }
        }
        if (which == 0) {
            if (res.getMembersCount() < 100) {
                iApp.getSysConfig().setMemberFinish(true);
            }
            Utils.updateTime(iApp, Utils.SYNC_MEMBER, Utils.SYNC_COM, res.getLastSyncTime());
        } else {
            if (res.getMembersCount() < 100) {
                Course course = instance.getNeedSync().get(0);
                course.setSyncLesson(iApp.getEachDBManager(), 5);
            }
            instance.getNeedSync().get(0).setMemberLastTime(res.getLastSyncTime(), dbManager);
        }
    }

    /**
     * Applies course membership. Each member is looked up in the member table first, and one with
     * no row is skipped, so updateMember must already have saved it. MS_NORMAL adds or updates the
     * member on the course, and any other status removes it. When which is nonzero, a page of
     * fewer than 100 courses moves the head of needSync to stage 6.
     */
    public void updateCourseMember(StudentProto.SyncCourseMemberRes res, EachDBManager dbManager, int which) {
        if (res.getCoursesCount() > 0) {
            for (int i = 0; i < res.getCoursesCount(); i++) {
                StudentProto.CourseSPb cspb = res.getCourses(i);
                Course course = getCourse(cspb.getCourseId() + "");
                if (course != null) {
                    if (cspb.getMembersCount() > 0) {
                        for (int j = 0; j < cspb.getMembersCount(); j++) {
                            StudentProto.CourseMemberPb cmpb = cspb.getMembers(j);
                            Member member = null;
                            Cursor cursor = iApp.getEachDBManager().rawQuery("member", null, "member_id = ?", new String[]{"" + cmpb.getMemberId()}, null, null);
                            if (cursor.moveToNext()) {
                                member = new Member(cursor, cmpb.getRole().getNumber(), dbManager);
                            }
                            cursor.close();
                            if (member != null) {
                                if (cmpb.getStatus() == StudentProto.MemberStatus.MS_NORMAL) {
                                    course.addUpdateMember(member, iApp);
                                } else {
                                    course.delMember(member, iApp);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The general path only stores the time; unlike the other sync methods it sets no finish
        // flag.
        if (which == 0) {
            Utils.updateTime(iApp, Utils.SYNC_COURSE_MEMBER, Utils.SYNC_COM, res.getLastSyncTime());
        } else {
            if (res.getCoursesCount() < 100) {
                Course course = instance.getNeedSync().get(0);
                course.setSyncLesson(iApp.getEachDBManager(), 6);
            }
            instance.getNeedSync().get(0).setCourseMemberTime(res.getLastSyncTime(), dbManager);
        }
    }

    /**
     * Status 1 saves and adds a notice not yet in the list. Status 5 deletes and removes a notice
     * that is in the list. Other statuses are ignored. Event 9 is posted whenever the page has
     * notices, even if nothing changed.
     */
    public void updateNotice(StudentProto.SyncNoticeRes res, EachDBManager dbManager, int which) {
        for (int i = 0; i < res.getNoticesCount(); i++) {
            StudentProto.NoticePb npb = res.getNotices(i);
            Notice notice = new Notice(npb);
            if (notice.getStatus() == 1) {
                if (!notices.contains(notice)) {
                    notice.save(dbManager);
                    notices.add(notice);
                }
            } else if (notice.getStatus() == 5) {
                if (notices.contains(notice)) {
                    notice.delete(iApp.getEachDBManager());
                    notices.remove(notice);
                }
            }
        }
        if (res.getNoticesCount() > 0) {
            EventBus.getDefault().post(new DataEvent(9));
        }
        if (which == 0) {
            if (res.getNoticesCount() < 100) {
                iApp.getSysConfig().setNoticeFinish(true);
            }
            Utils.updateTime(iApp, Utils.SYNC_NOTICE, Utils.SYNC_COM, res.getLastSyncTime());
        } else {
            instance.getNeedSync().get(0).setCourseNoticeTime(res.getLastSyncTime(), dbManager);
            if (res.getNoticesCount() < 100) {
                instance.getNeedSync().remove(0);
            }
        }

    }

    /**
     * Questionnaire items are added to the in-memory notice list only, without a database write,
     * and duplicates are skipped by Notice.equals. The last time recorded is the device clock, not
     * a server value.
     */
    public void updateWJ(SystemModPb.QuestionnaireListFindRes res) {
        for (int i = 0; i < res.getQuestionnaireItemCount(); i++) {
            SystemModPb.QuestionnaireItem item = res.getQuestionnaireItem(i);
            Notice notice = new Notice(item);
            if (!notices.contains(notice)) {
                notices.add(notice);

            }
        }
        if (res.getQuestionnaireItemCount() > 0) {
            EventBus.getDefault().post(new DataEvent(9));
        }
        iApp.setWjLastTime(System.currentTimeMillis());
        if (res.getQuestionnaireItemCount() < 100) {
            iApp.getSysConfig().setWjFinish(true);
        }

    }

    /**
     * Set by initCurCourse during construction; the = 0 initializer runs before the constructor
     * body, so it does not undo that value.
     */
    private int localCnt = 0;

    /**
     * On the first call, collects act rows of type 20001 and status 1 that have a main content
     * row. It keeps content type 24000 only when unread (readed 0). Type 24001 or 24002 is kept
     * when it has no answer with a nonzero data id and data. Type 24003, 24006 or 24012 is kept
     * when none of its 24001 or 24002 children has such an answer.
     */
    public List<Act> getNewActs() {
        if (newActs == null) {
            newActs = new ArrayList<Act>();
            Cursor cursor = iApp.getEachDBManager().rawQuery("act", null, "type = ? and status = ? ",
                    new String[]{"20001", "1"}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = iApp.getEachDBManager().rawQuery("content", null, "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor != null && contentCursor.moveToNext()) {
                    Content mainContent = new Content(contentCursor, iApp.getEachDBManager());
                    act.setContent(mainContent);
                    if (act.getContent().getType() == 24000) {
                        if (act.getContent().getReaded() == 0) {
                            newActs.add(act);
                        }
                    } else if (act.getContent().getType() == 24001 || act.getContent().getType() == 24002) {
                        if (act.getContent().getAnswer() == null || act.getContent().getAnswer().getDataId() == 0 || !Utils.isNoEmpty(act.getContent().getAnswer().getData())) {
                            newActs.add(act);
                        }
                    } else if (act.getContent().getType() == 24003 || act.getContent().getType() == 24006 || act.getContent().getType() == 24012) {
                        List<Content> cs = act.getContent().getContents(iApp.getEachDBManager());
                        boolean has = false;
                        if (cs != null) {
                            for (int c = 0; c < cs.size(); c++) {
                                Content content = cs.get(c);
                                if (content.getType() == 24001 || content.getType() == 24002) {
                                    if (content.getAnswer() != null && content.getAnswer().getDataId() != 0 && Utils.isNoEmpty(content.getAnswer().getData())) {
                                        has = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!has) {
                            newActs.add(act);
                        }
                    }
                }
                contentCursor.close();

            }
            cursor.close();
        }
        // On every call, an act with a course id is dropped when its course is not loaded, is
        // ended (status3 3), or has type 18000 outside the current term. Acts with no course id
        // stay. i-- keeps the index on the element that shifted into the removed slot.
        for (int i = 0; i < newActs.size(); i++) {
            if (Utils.isNoEmpty(newActs.get(i).getCourseId())) {
                Course course = getCourse(newActs.get(i).getCourseId());
                if (course != null) {
                    if (course.getStatus3() == 3) {
                        newActs.remove(i);
                        i--;
                    } else if (course.getCourseType() == 18000 && course.getTermId() != iApp.getCurrTermId()) {
                        newActs.remove(i);
                        i--;
                    }
                } else {
                    newActs.remove(i);
                    i--;
                }
            }
        }
        // Every act that stays gets seqNum 0 on each call.
        for (int i = 0; i < newActs.size(); i++) {
            newActs.get(i).setSeqNum(0);
        }
        return newActs;
    }

    private List<Act> markedActs;

    /**
     * Built once, and only when the application and its manager exist; if not, markedActs stays
     * null and the loop below needs it. All acts are loaded, and an act without a content row is
     * kept without content. Acts whose content readed value is 0, 1, 2, 3, 5, 7 or 9, or whose
     * content type is 24001, are dropped.
     */
    public List<Act> getMarkedActs() {
        if (markedActs == null && iApp != null && iApp.getEachDBManager() != null) {
            markedActs = new ArrayList<Act>();
            Cursor cursor = iApp.getEachDBManager().rawQuery("act", null, null, null, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor;
                if (iApp.getEachDBManager() != null) {
                    contentCursor = iApp.getEachDBManager().rawQuery("content", null, "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                    if (contentCursor != null && contentCursor.moveToNext() && iApp.getEachDBManager() != null) {
                        Content mainContent = new Content(contentCursor, iApp.getEachDBManager());
                        act.setContent(mainContent);
                    }
                    if (contentCursor != null) {
                        contentCursor.close();
                    }
                }

                markedActs.add(act);
            }
            cursor.close();
            for (int i = 0; i < markedActs.size(); i++) {
                if (markedActs.get(i) != null && markedActs.get(i).getContent() != null) {
                    if (markedActs.get(i).getContent().getReaded() == 0 || markedActs.get(i).getContent().getReaded() == 1
                            || markedActs.get(i).getContent().getReaded() == 2 || markedActs.get(i).getContent().getReaded() == 3
                            || markedActs.get(i).getContent().getReaded() == 5 || markedActs.get(i).getContent().getReaded() == 7
                            || markedActs.get(i).getContent().getReaded() == 9 || markedActs.get(i).getContent().getType() == 24001) {
                        markedActs.remove(i);
                        i--;
                    }
                }
            }
        }
        // Runs on every call. Unlike getNewActs, an act whose course is not loaded stays; only
        // acts of ended courses and of type 18000 courses outside the current term are dropped.
        for (int i = 0; i < markedActs.size(); i++) {
            if (markedActs.get(i) != null && Utils.isNoEmpty(markedActs.get(i).getCourseId())) {
                Course course = getCourse(markedActs.get(i).getCourseId());
                if (course != null) {
                    if (course.getStatus3() == 3) {
                        markedActs.remove(i);
                        i--;
                    } else if (course.getCourseType() == 18000 && course.getTermId() != iApp.getCurrTermId()) {
                        markedActs.remove(i);
                        i--;
                    }
                }
            }
        }
        return markedActs;
    }

    /**
     * Routes each chat to every current type 5 course with its course id, since the loop does not
     * break, or to history courses when none matched. A chat with a known msgId is updated, and a
     * new one is saved and appended. Event 8 and the chat sync time are set even for an empty
     * page, except that the event needs at least one chat.
     */
    public void updateChats(CommunalProto.SyncChatRes res, EachDBManager dbManager) {
        for (int i = 0; i < res.getChatsCount(); i++) {
            CommunalProto.ChatPb cpb = res.getChats(i);
            Chat chat = new Chat(cpb);
            boolean flag = false;
            for (int j = 0; j < currCourses.size(); j++) {
                if (Utils.isNoEmpty(currCourses.get(j).getCourseId()) && currCourses.get(j).getCourseId().equals(chat.getCourseId()) && currCourses.get(j).getListType() == 5) {
                    flag = true;
                    List<Chat> chats = currCourses.get(j).getChats(dbManager);
                    if (chats.contains(chat)) {
                        for (int k = 0; k < chats.size(); k++) {
                            if (chats.get(k).getMsgId() == chat.getMsgId()) {
                                chats.get(k).updateCenter(chat, dbManager);
                                break;
                            }
                        }
                    } else {
                        chat.save(dbManager);
                        chats.add(chat);
                    }
                }
            }
            if (!flag) {
                for (int j = 0; j < hiscourses.size(); j++) {
                    if (hiscourses.get(j).getCourseId().equals(chat.getCourseId())) {
                        List<Chat> chats = hiscourses.get(j).getChats(dbManager);
                        if (chats.contains(chat)) {
                            for (int k = 0; k < chats.size(); k++) {
                                if (chats.get(k).getMsgId() == chat.getMsgId()) {
                                    chats.get(k).updateCenter(chat, dbManager);
                                    break;
                                }
                            }
                        } else {
                            chat.save(dbManager);
                            chats.add(chat);
                        }
                    }
                }
            }
        }
        if (res.getChatsCount() > 0) {
            EventBus.getDefault().post(new DataEvent(8));
        }
        Utils.updateTime(iApp, Utils.SYNC_CHAT, Utils.SYNC_COM, res.getLastSyncTime());
    }

    /**
     * Handles one pushed chat using the course lists held by HomePageFragment.current, not this
     * module's lists, so that fragment must exist. Event 8 is posted even when no course matched.
     */
    public void updateChat(CommunalProto.ChatPb pb, EachDBManager dbManager) {
        Chat chat = new Chat(pb);
        List<Course> list = HomePageFragment.current.getCurAllCourseList();
        List<Course> pastlist = HomePageFragment.current.getPastAllCourseList();
        boolean flag = false;
        for (int j = 0; j < list.size(); j++) {
            if (Utils.isNoEmpty(list.get(j).getCourseId()) && list.get(j).getCourseId().equals(chat.getCourseId())) {
                flag = true;
                List<Chat> chats = list.get(j).getChats(dbManager);
                if (chats.contains(chat)) {
                    for (int k = 0; k < chats.size(); k++) {
                        if (chats.get(k).getMsgId() == chat.getMsgId()) {
                            chats.get(k).updateCenter(chat, dbManager);
                            break;
                        }
                    }
                } else {
                    chat.save(dbManager);
                    chats.add(chat);
                }
            }
        }
        if (!flag) {
            for (int j = 0; j < pastlist.size(); j++) {
                if (pastlist.get(j).getCourseId().equals(chat.getCourseId())) {
                    List<Chat> chats = pastlist.get(j).getChats(dbManager);
                    if (chats.contains(chat)) {
                        for (int k = 0; k < chats.size(); k++) {
                            if (chats.get(k).getMsgId() == chat.getMsgId()) {
                                chats.get(k).updateCenter(chat, dbManager);
                                break;
                            }
                        }
                    } else {
                        chat.save(dbManager);
                        chats.add(chat);
                    }
                }
            }
        }
        EventBus.getDefault().post(new DataEvent(8));
    }

    /**
     * Finds the message with this msgId in the current type 5 course, or in history when no
     * current course matches, and calls setChexiao on it. Event 8 is posted whether or not a
     * message was found.
     */
    public void updateQushChat(CommunalProto.PushQushChat pqc, EachDBManager dbManager) {
        boolean flag = false;
        for (int j = 0; j < currCourses.size(); j++) {
            if (Utils.isNoEmpty(currCourses.get(j).getCourseId()) && currCourses.get(j).getCourseId().equals(pqc.getCourseId()) && currCourses.get(j).getListType() == 5) {
                flag = true;
                List<Chat> chats = currCourses.get(j).getChats(dbManager);

                for (int k = 0; k < chats.size(); k++) {
                    if (chats.get(k).getMsgId() == pqc.getMsgId()) {
                        chats.get(k).setChexiao(dbManager);
                        break;
                    }
                }
            }
        }
        if (!flag) {
            for (int j = 0; j < hiscourses.size(); j++) {
                if (hiscourses.get(j).getCourseId().equals(pqc.getCourseId())) {
                    List<Chat> chats = hiscourses.get(j).getChats(dbManager);
                    for (int k = 0; k < chats.size(); k++) {
                        if (chats.get(k).getMsgId() == pqc.getMsgId()) {
                            chats.get(k).setChexiao(dbManager);
                            break;
                        }
                    }
                }
            }
        }
        EventBus.getDefault().post(new DataEvent(8));
    }

    /**
     * Records the school center from the response, then switches accounts when the account or
     * password differs from the last login. After that it loads the student and builds
     * Course.current and Lesson.current from the response. Exceptions from the account switch and
     * init propagate; later ones are printed and swallowed.
     */
    public void lessonLogin(LessonProto.LessonLoginRes res, String account, String pwd, int type, String truename) throws Exception {
        if (Utils.isNoEmpty(res.getCenter())) {
            ContentValues values = new ContentValues();
            values.put("school_ip", res.getCenter());
            values.put("school_id", res.getSchoolId());
            iApp.getComDBManager().rawInsert("student", values, "account=?", new String[]{account});
            iApp.setSchoolIp(res.getCenter());
            iApp.setSchoolId(res.getSchoolId());
        }

        // On a new account the session is cleared and the previous row loses is_last_login. The
        // new row gets is_last_login 1, so the init call below picks this account in initSysDB.
        if (!account.equals(iApp.getLastStuId()) || !pwd.equals(iApp.getLastStuPwd())) {  //新学号
            iApp.setmSession("");
            if (Utils.isNoEmpty(iApp.getLastStuId())) {
                ContentValues values1 = new ContentValues();
                values1.put("is_last_login", 0);
                iApp.getComDBManager().updateTable("student", values1, "account=?", new String[]{iApp.getLastStuId()});
            }
            ContentValues values = new ContentValues();
            if (Utils.isNoEmpty(truename)) {
                values.put("truename", truename);
            }
            values.put("account", account);
            values.put("pwd", pwd);
            values.put("is_last_login", 1);
            if (Utils.isNoEmpty(res.getCenter())) {
                values.put("school_ip", res.getCenter());
            }
            if (res.getSchoolId() > 0) {
                values.put("school_id", res.getSchoolId());
            }

            iApp.getComDBManager().rawInsert("student", values, "account=?", new String[]{account});
            iApp.setLastStuId(account);

            // The directory is created before init so that the existence check in init succeeds
            // and initUserDb opens this account's database.
            Utils.makeDir(Utils.getDbPath(context) + "/" + iApp.getLastStuId());
            init(iApp, context);
            Utils.makeDir(iApp.getUserDataPath() + "/" + "tmp2");
        }
        // init reloads the password from the stored row, and this sets it again on both paths.
        iApp.setLastStuPwd(pwd);

        try {

            Cursor cursor = iApp.getComDBManager().rawQuery("student", null, "account=?", new String[]{account}, null, null);
            if (cursor.moveToNext()) {
                Student student = new Student(cursor);
                iApp.setStudent(student);
            }
            cursor.close();

            Course.current = new Course(res);
            Course.current.setListType(5);
            if (type == 1) {
                // With type 1 the course is given the current term id, so getLessonCourses and
                // updateCourse treat it as current.
                Course.current.setTermId(iApp.getCurrTermId());
            }
            if (res.getCourseId() == 0) {
                Course.current.save(iApp.getEachDBManager());
                // Uses instance rather than this: after an account switch init has replaced
                // instance, and the course must go to the new module.
                instance.addCourse(Course.current, iApp.getEachDBManager());
            }
            Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
            if (res.getCourseId() == 0) {
                // The lesson key is the server lesson id when nonzero, otherwise the course id and
                // sequence number joined as text: course "40" with seq 3 gives "403".
                Lesson lesson = Course.current.getLesson(res.getLessonId() != 0 ? "" + res.getLessonId() : "" + Course.current.getCourseId() + res.getSeqNum(), iApp.getEachDBManager());
                if (lesson == null) {
                    Lesson.current = new Lesson(res, Course.current.getCourseId());
                    Lesson.current.save(iApp.getEachDBManager());
                    Course.current.addLesson(Lesson.current, iApp.getEachDBManager());
                } else {
                    Lesson.current = lesson;
                }
            } else {
                Lesson.current = new Lesson(res, Course.current.getCourseId());
            }
            if (res.getVideosCount() > 0) {
                List<Video> list = new ArrayList<Video>();
                for (int i = 0; i < res.getVideosCount(); i++) {
                    LessonProto.VideoPb video = res.getVideos(i);
                    Video v = new Video();
                    v.setName(video.getName());
                    v.setSmallPath(video.getSmallPath());
                    v.setBigPath(video.getBigPath());
                    list.add(v);
                }
                // Persent.current must be set whenever the response carries videos.
                Persent.current.setVideos(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the marking screen with a 0 to max range. arg1 1 sends the group list; any other value
     * sends the student list. When the only listed student is the logged-in account, nothing
     * opens. The bundle goes into the intent under the key "group".
     */
    public void groupStudentMark(Context context, Message msg) {
        LessonProto.PushMark pushMark = (LessonProto.PushMark) msg.obj;
        int max = pushMark.getMax();
        Intent intent = new Intent(context, GroupMarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);
        bundle.putInt("min", 0);
        if (msg.arg1 == 1) {
            List<Group> groups = new ArrayList<Group>();
            for (int i = 0; i < pushMark.getGroupsCount(); i++) {
                Group group = new Group();
                LessonProto.GroupMarkPb groupMarkPb = pushMark.getGroups(i);
                String[] names = new String[groupMarkPb.getNamesCount()];
                for (int j = 0; j < groupMarkPb.getNamesCount(); j++) {
                    names[j] = groupMarkPb.getNames(j);
                }
                group.setId(groupMarkPb.getId());
                group.setMarkable(groupMarkPb.getMarkable());
                group.setNames(names);
                groups.add(group);
            }
            bundle.putString("type", "group");
            bundle.putSerializable("groups", (Serializable) groups);
        } else {
            List<StudentMark> students = new ArrayList<StudentMark>();
            for (int i = 0; i < pushMark.getStudnetsCount(); i++) {
                StudentMark studentMark = new StudentMark();
                LessonProto.StudentMarkPb studentMarkPb = pushMark.getStudnets(i);
                studentMark.setStudentNo(studentMarkPb.getStudentNo());
                studentMark.setName(studentMarkPb.getTruename());
                students.add(studentMark);
            }
            if (students.size() == 1 && students.get(0).getStudentNo().equals(iApp.getLastStuId())) {
                return;
            }
            bundle.putString("type", "student");
            bundle.putSerializable("students", (Serializable) students);
        }
        intent.putExtra("group", bundle);
        context.startActivity(intent);
    }

    /**
     * Passes every group with its id, its names, and the name count as its size, along with the
     * maximum from the push, to the group selection screen.
     */
    public void selectGroup(Context context, Message msg) {
        List<Group> groups = new ArrayList<Group>();
        LessonProto.PushSelectGroup psg = (LessonProto.PushSelectGroup) msg.obj;
        int max = psg.getMaxNum();
        for (int i = 0; i < psg.getGroupsCount(); i++) {
            Group group = new Group();
            LessonProto.GroupPb groupPb = psg.getGroups(i);
            String[] names = new String[groupPb.getNamesCount()];
            for (int j = 0; j < groupPb.getNamesCount(); j++) {
                names[j] = groupPb.getNames(j);
            }
            group.setId(groupPb.getGroupId());
            group.setNum(groupPb.getNamesCount());
            group.setNames(names);
            groups.add(group);
        }
        Intent intent = new Intent(context, SelectGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("maxNum", max);
        bundle.putSerializable("groups", (Serializable) groups);
        intent.putExtra("group", bundle);
        context.startActivity(intent);
    }

    /**
     * Builds a score dialog on the current activity that cannot be cancelled, sized to screen
     * width minus 300 pixels. The text watcher clears any value outside 0 to max as it is typed.
     * The button checks again, hides the keyboard and sends the score; the caller must show the
     * returned dialog.
     */
    public Dialog markScore(Context context, Message msg, final SocketP2PCLient client) {
        LessonProto.PushMark pushMark = (LessonProto.PushMark) msg.obj;
        final Dialog mdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View view = inflater.inflate(R.layout.mark_dialog, null);
        TextView maxMin = (TextView) view.findViewById(R.id.max_min);
        final EditText markScore = (EditText) view.findViewById(R.id.mark_score);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        final int max = pushMark.getMax();
        maxMin.setText(context.getString(R.string.input_score) + "！ 0 ~ " + max);
        markScore.setGravity(Gravity.CENTER);
        markScore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint(context.getString(R.string.input_score));
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        markScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String score = markScore.getText().toString();
                if (Utils.isNoEmpty(score)) {
                    int sc = Integer.parseInt(score);
                    if (sc < 0 || sc > max) {
                        markScore.setText("");
                    }
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String score = markScore.getText().toString();
                if (Utils.isNoEmpty(score)) {
                    int sc = Integer.parseInt(score);
                    if (sc >= 0 && sc <= max) {
                        InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(markScore.getWindowToken(), 0); //强制隐藏键盘
                        mark(sc, mdialog, client);
                    } else {
                        markScore.setText("");
                        markScore.setError(context.getString(R.string.input_correct_score));
                    }
                } else {
                    markScore.setError(context.getString(R.string.input_score));
                }
            }
        });

        mdialog.setContentView(view);
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setCancelable(false);
        WindowManager.LayoutParams lParams = mdialog.getWindow().getAttributes();
        lParams.gravity = Gravity.CENTER;
        lParams.width = iApp.getScreenWidth() - 300;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mdialog.getWindow().setAttributes(lParams);

        return mdialog;
    }

    /**
     * Sends a MarkReq holding one score with id "0" as command 302043. Success and error both show
     * a toast and dismiss the dialog, so the user cannot retry from the same dialog.
     */
    private void mark(int sc, final Dialog dialog, final SocketP2PCLient client) {
        LessonProto.MarkReq.Builder builder = LessonProto.MarkReq.newBuilder();
        LessonProto.MarkScoreReq.Builder builder1 = LessonProto.MarkScoreReq.newBuilder();
        builder1.setId("0");
        builder1.setScore(sc);
        builder.addScores(builder1.build());
        client.emit(302043, builder.build().toByteArray(), null, new ProtoCallback(LessonProto.MarkRes.class, new TPCallBack<LessonProto.MarkRes>() {
            @Override
            public void onData(LessonProto.MarkRes res, byte[] bytes, File file) {
                ToastUtils.showShortToast(context.getString(R.string.score_succ));
                dialog.dismiss();
            }

            @Override
            public void oError(int errorCode) {
                if (dialog != null) {
                    ToastUtils.showShortToast(context.getString(R.string.score_fail));
                    dialog.dismiss();
                }
            }
        }));
    }

    /**
     * Builds a notice dialog that closes on its single button or on an outside tap; the caller
     * shows it.
     */
    public Dialog remind() {
        final Dialog tdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View view = inflater.inflate(R.layout.tiaoren_dialog, null);
        TextView ziliao = (TextView) view.findViewById(R.id.ziliao);

        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tdialog.dismiss();
            }
        });

        tdialog.setContentView(view);
        tdialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp2 = tdialog.getWindow().getAttributes();
        lp2.gravity = Gravity.CENTER;
        lp2.width = iApp.getScreenWidth() - 300;
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tdialog.getWindow().setAttributes(lp2);
        return tdialog;
    }

    /**
     * Shows the assigned group number in bold stroked text, with the formatted group_num string;
     * only its button or code can dismiss it.
     */
    public Dialog group(int groupId) {
        final Dialog gdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View view = inflater.inflate(R.layout.group_sure_dialog, null);
        TextView groupId2 = (TextView) view.findViewById(R.id.group_id2);
        TextView groupName = (TextView) view.findViewById(R.id.group_name);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        groupId2.setText(groupId + "");
        TextPaint tp = groupId2.getPaint();
        tp.setStrokeWidth(2.5f);
        tp.setFakeBoldText(true);  //加粗
        groupName.setText(String.format(context.getString(R.string.group_num), groupId));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gdialog.dismiss();
            }
        });
        gdialog.setContentView(view);
        gdialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp3 = gdialog.getWindow().getAttributes();
        lp3.gravity = Gravity.CENTER;
        lp3.width = iApp.getScreenWidth() - 300;
        lp3.height = WindowManager.LayoutParams.WRAP_CONTENT;
        gdialog.getWindow().setAttributes(lp3);
        return gdialog;
    }

    /**
     * The close button sends the quick request before dismissing, while the ziliao button only
     * dismisses.
     */
    public Dialog quick(final SocketP2PCLient client) {
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View view = inflater.inflate(R.layout.s_quick_dialog, null);
        TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
        TextView close = (TextView) view.findViewById(R.id.close);
        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quic(client);
                qdialog.dismiss();
            }
        });
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp1 = qdialog.getWindow().getAttributes();
        lp1.gravity = Gravity.CENTER;
        lp1.width = iApp.getScreenWidth() - 300;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp1);
        return qdialog;
    }

    /**
     * Command 302039 is sent with no body; the result is shown only as a toast.
     */
    private void quic(SocketP2PCLient client) {
        client.emit(302039, null, null, new ProtoCallback(LessonProto.QuickRes.class, new TPCallBack<LessonProto.QuickRes>() {
            @Override
            public void onData(LessonProto.QuickRes res, byte[] bytes, File file) {
                ToastUtils.showShortToast(context.getString(R.string.quick_succ));
            }

            @Override
            public void oError(int errorCode) {
                ToastUtils.showShortToast(context.getString(R.string.quick_fail));
            }
        }));
    }

    /**
     * Asks for an account only, with the password field and icon hidden, and calls onLogin with an
     * empty password. The dialog stays open after login, so the callback's owner must dismiss it.
     * Cancel dismisses and sends message 5 to the handler.
     */
    public Dialog idLoginDialog(Context context, final Handler handler, final LoginCallBack callBack) {
        final Dialog odialog = new Dialog(context, R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.persent_lesson_login, null);
        final EditText etId = (EditText) view.findViewById(R.id.et_id);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        view.findViewById(R.id.pwd_img).setVisibility(View.GONE);
        etPwd.setVisibility(View.GONE);
        TextView loginBtn = (TextView) view.findViewById(R.id.login);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                odialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etId.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    etId.setError(context.getString(R.string.account_null));
                } else {
                    callBack.onLogin(account, "");
                }
            }
        });
        odialog.setContentView(view);
        odialog.setCancelable(false);
        odialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = odialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        odialog.getWindow().setAttributes(lp);
        return odialog;
    }

    /**
     * With num 6 it is a sign dialog: no name field, and it falls back to the stored credentials
     * when account is empty. Otherwise it is an apply dialog that asks for a name unless
     * Persent.current has a center ip. Persent.current is read unconditionally, so it must not be
     * null.
     */
    public Dialog signin(final Context mContext, final int num, final Handler handler, final String account, final String pwd, final SigninCallBack callBack) {
        final Dialog sdialog = new Dialog(mContext, R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.lesson_login_dialog, null);
        TextView loginTv = (TextView) view.findViewById(R.id.title);
        TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
        TextView subName = (TextView) view.findViewById(R.id.sub_name);
        TextView classRoom = (TextView) view.findViewById(R.id.class_room);
        TextView teaName = (TextView) view.findViewById(R.id.tea_name);
        final TextView truename = (EditText) view.findViewById(R.id.truename);
        ImageView idImg = (ImageView) view.findViewById(R.id.id_img);
        TextView close = (TextView) view.findViewById(R.id.close);
        if (num == 6) {
            loginTv.setText(mContext.getString(R.string.sign));
            close.setText(mContext.getString(R.string.sign));
            truename.setVisibility(View.GONE);
            idImg.setVisibility(View.GONE);
        } else {
            loginTv.setText(mContext.getString(R.string.apply));
            close.setText(mContext.getString(R.string.apply));
            if (Persent.current != null && Utils.isNoEmpty(Persent.current.getCenterIp())) {
                truename.setVisibility(View.GONE);
                idImg.setVisibility(View.GONE);
            } else {
                truename.setVisibility(View.VISIBLE);
                idImg.setVisibility(View.VISIBLE);
            }

        }
        subName.setText(Persent.current.getCourseName());
        classRoom.setVisibility(View.GONE);
        if (Utils.isNoEmpty(Persent.current.getTeacherName())) {
            teaName.setText(mContext.getString(R.string.teacher) + ": " + Persent.current.getTeacherName());
        } else {
            teaName.setText("");
        }
        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num == 6) {
                    if (Utils.isNoEmpty(account)) {
                        callBack.onSignin(account, pwd, "");
                    } else {
                        callBack.onSignin(iApp.getLastStuId(), iApp.getLastStuPwd(), "");
                    }
                    sdialog.dismiss();
                } else {
                    String userName = truename.getText().toString();
                    // A name is required only when no center ip is known; with one, an empty name
                    // is passed through.
                    if (Utils.isNoEmpty(userName) || Utils.isNoEmpty(Persent.current.getCenterIp())) {
                        callBack.onSignin(account, pwd, userName);
                        sdialog.dismiss();
                    } else {
                        truename.setError(mContext.getString(R.string.name_null));
                    }
                }
            }
        });
        sdialog.setCancelable(false);
        sdialog.setContentView(view);
        sdialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = sdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sdialog.getWindow().setAttributes(lp);
        return sdialog;
    }

    /**
     * Adds the course to the in-memory current list only when it is not already present, judged by
     * Course.equals.
     */
    public void addCourse(Course course, EachDBManager dbManager) {
        if (!currCourses.contains(course)) {
            currCourses.add(course);
        }
    }

    public List<Course> getNeedSync() {
        return needSync;
    }

    public List<Course> getCurrCourses() {
        return currCourses;
    }

    /**
     * Searches current type 5 entries first, skipping placeholder and local rows, then history. It
     * returns null when neither list has the id.
     */
    public Course getCourse(String courseId) {
        boolean flag = false;
        Course course = null;
        for (int i = 0; i < currCourses.size(); i++) {
            if (Utils.isNoEmpty(currCourses.get(i).getCourseId()) && currCourses.get(i).getCourseId().equals(courseId) && currCourses.get(i).getListType() == 5) {
                flag = true;
                course = currCourses.get(i);
                break;
            }
        }
        if (!flag) {
            for (int i = 0; i < hiscourses.size(); i++) {
                if (Utils.isNoEmpty(hiscourses.get(i).getCourseId()) && hiscourses.get(i).getCourseId().equals(courseId)) {
                    return hiscourses.get(i);
                }
            }
        }
        return course;
    }

    /**
     * Returns null when the current term id has no row in the per-user database.
     */
    public Term getCurrTerm() {
        Term term = null;
        Cursor cursor = iApp.getEachDBManager().rawQuery("term", null, "term_id = ? ", new String[]{iApp.getCurrTermId() + ""}, null, null);
        if (cursor.moveToNext()) {
            term = new Term(cursor);
        }
        cursor.close();
        return term;
    }

    /**
     * Saves the logged-in student to the shared database. Unless type is 1, the cached head.jpg is
     * deleted when the stored head image is null or differs from the new image id, so
     * application.getStudent() must already be set in that case. Then the application's student,
     * account, term, own id and ticket are replaced.
     */
    public void updateStudent(StudentProto.LoginRes res, int type) {
        Student student = new Student(res);
        student.save(iApp.getComDBManager());
        if (type != 1) {
            if (iApp.getStudent().getHeadImg() == null || (iApp.getStudent().getHeadImg() != null && res.getHeadImg() != null && !iApp.getStudent().getHeadImg().equals("" + res.getHeadImg().getId()))) {
                File f = new File(iApp.getUserDataPath() + "/" + "head.jpg");
                if (f.exists()) f.delete();
            }
        }

        iApp.setStudent(student);
        iApp.setLastStuId(student.getAccount());
        iApp.setCurrTermId(student.getCurrTerm());
        iApp.setOwnId(student.getStudentId());
        iApp.setAuthorizedTicket(res.getAuthorizedTicket());
    }

    /**
     * The number of local courses read from ips.json; the type 4 placeholder sits at index
     * localCnt + 3 in currCourses.
     */
    public int getLocalCnt() {
        return localCnt;
    }

    /**
     * Changing this does not move rows already in currCourses.
     */
    public void setLocalCnt(int localCnt) {
        this.localCnt = localCnt;
    }
}
