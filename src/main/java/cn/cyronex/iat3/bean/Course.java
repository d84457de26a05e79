/*
 * Course holds one course's data and caches of its related records. It is built from a local
 * database row, a StudentProto.CoursePb or a LessonProto.LessonLoginRes. Writes go through
 * EachDBManager to the course table, keyed by the string courseId. Setters that take an
 * EachDBManager write one column and then the field, while same-named setters without it change
 * memory only. Lessons, acts, chats and chapters load from their tables on first use and stay
 * cached, so later database changes are not seen. lessonList and actList are filled only by
 * callers.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Two courses are equal when their courseId strings match, so contains and remove on lists of
 * courses go by id alone.
 */
public class Course {

    /**
     * Static slot that any code can read or replace; nothing in this class assigns it.
     */
    public static Course current;

    /**
     * Kept non-zero only for course type 18000 when built from CoursePb; the date-based lesson and
     * act sorts run only when this is non-zero and the type is 18000.
     */
    private long termId;
    /**
     * Key of every course-table write and of the lesson, act, chat, chapter and member queries;
     * when the server id is 0, the LessonLoginRes constructor and updateCourse fall back to the
     * course name followed by the teacher name.
     */
    private String courseId;
    private String courseName;
    private String teacherName;
    private int courseType;
    /**
     * Both resources are stored in the data_resource table and linked from the course row by
     * icon_id and bg_id; either stays null when the cursor constructor finds no matching row.
     */
    private DataResource iconData;
    private DataResource bgData;
    private int studyCnt;
    private int useTime;
    /**
     * Mirrored in the readed column; both protobuf constructors start it at 1.
     */
    private int readed;
    private int gotScore;

    /**
     * Null means not loaded yet; getChapters(EachDBManager) fills it from the chapter table once,
     * while getChapters() and getChapter only create an empty list.
     */
    private List<ChapterBean> chapters;

    /**
     * Chapter position and count, copied from the protobuf and saved with the course row.
     */
    private int curChapterSeq;
    private int totalChapterNum;

    /**
     * Database-backed lesson cache filled by getLessons and searched by getLesson(String,
     * EachDBManager); kept apart from lessonList.
     */
    private List<Lesson> lessons;
    /**
     * Database-backed act cache from the act table, extended with acts derived from lessons when
     * getActs or addAct is called with isNeedLesson.
     */
    private List<Act> acts;

    /**
     * getMembers never reads the database, but addUpdateMember and delMember load this list from
     * course_member and member when it is null.
     */
    private List<Member> members;
    private long syncLessonTime;

    private List<Chat> noReadChats;
    /**
     * On first load holds at most the 20 newest chats whose status is not 4, plus those added
     * later; getChats returns it oldest first.
     */
    private List<Chat> chats;

    private int isDel;

    private int listType;

    /**
     * Connection details set by updateCourse; the port defaults to 1234 when the FindLesson port
     * is not positive.
     */
    private String clazzIp;
    private int clazzPort;

    private int isAdd;
    private int conMode;

    private boolean iconDown;

    private long id;

    private int status3;
    /**
     * Seconds since the epoch at the last updateCourse call, because it divides currentTimeMillis
     * by 1000.
     */
    private long lastTime;
    private String centerIp;

    /**
     * Caller-filled lesson list that is never read from the database; getLessonList sorts it and
     * getLesson(String) searches it.
     */
    private List<Lesson> lessonList;

    /**
     * Caller-filled act list; only getAct(String) searches it, and setActList appends to it.
     */
    private List<Act> actList;

    /**
     * Sync timestamps; those with an EachDBManager setter are written to their course columns and
     * read back by the cursor constructor.
     */
    private long actLastTime;
    private long chapterLastTime;

    /**
     * Loaded from cur_seq and next_seq, but save does not write them; setCurSeq and setNextSeq
     * with an EachDBManager are the paths that persist them.
     */
    private int curSeq;
    private int nextSeq;

    private long onLineLastTime;

    private int orderReply;
    private int chatStatus;

    private int syncLesson;

    private long memberLastTime;

    private long courseMemberTime;

    /**
     * Set to 111 when any label on the CoursePb has id 111, otherwise 0; saved in label_id.
     */
    private long labelId;

    private long courseNoticeTime;

    private long videoLastTime;

    /**
     * lessonLastTime and answerLastTime are memory only: no constructor reads them and no setter
     * writes them to the database.
     */
    private long lessonLastTime;

    private long answerLastTime;

    /**
     * Loaded from is_sync_answer and written back only by setIsSyncAnswer.
     */
    private int isSyncAnswer;


    /**
     * Taken from the updateCourse argument and never persisted.
     */
    private boolean canP2P;


    private int courseStatus;

    /**
     * Set from the CoursePb current chapter id or copied by update(Course); neither save nor the
     * cursor constructor touches it, so it does not survive a database round trip.
     */
    private long curChapterId;


    public int getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    /**
     * Leaves every list null and every number 0, so each lazy getter loads or creates its list on
     * first use.
     */
    public Course() {
    }

    /**
     * Reads one row from a cursor the caller has already moved to a course row and still owns. It
     * runs two more queries on data_resource, by icon_id and bg_id, and closes those cursors
     * itself. Columns such as last_sync_time are not read here.
     */
    public Course(Cursor cursor, EachDBManager eachDBManager) {
        this.termId = cursor.getLong(cursor.getColumnIndex("term_id"));
        this.courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        this.courseName = cursor.getString(cursor.getColumnIndex("course_name"));
        this.teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
        this.courseType = cursor.getInt(cursor.getColumnIndex("course_type"));
        this.readed = cursor.getInt(cursor.getColumnIndex("readed"));
        // The icon id is turned into a string by appending "" because the selection arguments are
        // a String array; only the first matching row is used.
        Cursor cIconCurosr = eachDBManager.rawQuery("data_resource", null, "id=?", new String[]{cursor.getLong(cursor.getColumnIndex("icon_id")) + ""}, null, null);
        if (cIconCurosr.moveToNext()) {
            this.iconData = new DataResource(cIconCurosr);
        }
        cIconCurosr.close();

        // Same lookup for the background; with no row bgData stays null, which save and
        // update(Course, EachDBManager) both check for.
        Cursor bgCursor = eachDBManager.rawQuery("data_resource", null, "id=?", new String[]{cursor.getLong(cursor.getColumnIndex("bg_id")) + ""}, null, null);
        if (bgCursor.moveToNext()) {
            this.bgData = new DataResource(bgCursor);
        }
        bgCursor.close();

        this.studyCnt = cursor.getInt(cursor.getColumnIndex("study_cnt"));
        this.useTime = cursor.getInt(cursor.getColumnIndex("use_time"));
        this.status3 = cursor.getInt(cursor.getColumnIndex("status3"));
        this.chatStatus = cursor.getInt(cursor.getColumnIndex("chat_status"));

        this.gotScore = cursor.getInt(cursor.getColumnIndex("got_score"));

        this.curChapterSeq = cursor.getInt(cursor.getColumnIndex("cur_chapter_seq"));
        this.totalChapterNum = cursor.getInt(cursor.getColumnIndex("total_chapter_num"));

        this.curSeq = cursor.getInt(cursor.getColumnIndex("cur_seq"));
        this.nextSeq = cursor.getInt(cursor.getColumnIndex("next_seq"));

        this.actLastTime = cursor.getLong(cursor.getColumnIndex("act_last_time"));

        this.chapterLastTime = cursor.getLong(cursor.getColumnIndex("chapter_last_time"));

        this.isDel = cursor.getInt(cursor.getColumnIndex("isdel"));
        this.syncLesson = cursor.getInt(cursor.getColumnIndex("sync_lesson"));

        this.memberLastTime = cursor.getLong(cursor.getColumnIndex("member_last_time"));

        this.courseMemberTime = cursor.getLong(cursor.getColumnIndex("course_member_time"));

        this.courseNoticeTime = cursor.getLong(cursor.getColumnIndex("course_notice_time"));

        this.videoLastTime = cursor.getLong(cursor.getColumnIndex("video_last_time"));

        this.orderReply = cursor.getInt(cursor.getColumnIndex("order_reply"));

        this.labelId = cursor.getLong(cursor.getColumnIndex("label_id"));

        this.onLineLastTime = cursor.getLong(cursor.getColumnIndex("on_line_last_time"));

        this.isSyncAnswer = cursor.getInt(cursor.getColumnIndex("is_sync_answer"));

        this.courseStatus = cursor.getInt(cursor.getColumnIndex("course_status"));

    }

    /**
     * Maps the server course message; enum fields are stored by their getNumber value, so the int
     * fields hold protocol numbers rather than enum objects.
     */
    public Course(StudentProto.CoursePb coursePb) {
        // For any type other than 18000 the term id is dropped to 0, which keeps the date-based
        // sorts off for that course.
        this.termId = coursePb.getCourseType().getNumber() == 18000 ? coursePb.getTermId() : 0;
        this.courseId = coursePb.getCourseId() + "";
        this.courseName = coursePb.getCourseName();
        // More than one teacher gives the first name plus the suffix " 等", one teacher gives that
        // name, and none gives "". For example, teachers A and B yield "A 等".
        this.teacherName = coursePb.getTeacherNameCount() > 1 ? coursePb.getTeacherName(0) + " 等" : coursePb.getTeacherNameCount() > 0 ? coursePb.getTeacherName(0) : "";
        this.courseType = coursePb.getCourseType().getNumber();
        this.readed = 1;
        this.iconData = new DataResource(coursePb.getIconData(), coursePb.getIconData().getId());
        this.bgData = new DataResource(coursePb.getBgData(), coursePb.getBgData().getId());
        this.studyCnt = coursePb.getStudyCnt();
        // Narrowed from long to int by a cast.
        this.useTime = (int) coursePb.getUseTime();
        this.status3 = coursePb.getStatus3().getNumber();
        this.courseStatus = coursePb.getCourseStatus().getNumber();
        this.chatStatus = coursePb.getStatus().getNumber();
        this.gotScore = coursePb.getGotScore();
        this.curChapterSeq = coursePb.getCurChapterSeq();
        this.totalChapterNum = coursePb.getTotalChapterNum();

        boolean isYouMeYouVideoCourse = false;
        // Stops at the first label whose id is 111, so the order of the other labels does not
        // matter.
        for (int i = 0; i < coursePb.getLabelPbCount(); i++) {
            if (coursePb.getLabelPb(i).getLabelId() == 111) {
                isYouMeYouVideoCourse = true;
                break;
            }
        }
        if (isYouMeYouVideoCourse) {
            this.labelId = 111;
        } else {
            this.labelId = 0;
        }
        // curChapterId is taken only here and in update(Course).
        this.curChapterId = coursePb.getCurrChapterId();
    }

    /**
     * Builds a course from a lesson login reply; the type is fixed at 18000 and readed at 1, while
     * icons, chapters and counters stay at their defaults.
     */
    public Course(LessonProto.LessonLoginRes res) {
        this.termId = res.getTermId();
        this.courseName = res.getSubject();
        this.teacherName = res.getTeacher();
        // With course id 0, subject "Math" and teacher "T1", the key becomes "MathT1", the same
        // fallback updateCourse uses, so both paths produce one key for the same lesson.
        this.courseId = res.getCourseId() != 0 ? res.getCourseId() + "" : this.courseName + this.teacherName;
        this.courseType = 18000;
        this.readed = 1;
    }

    /**
     * Writes the course row through rawInsert with course_id as the key clause; sync timestamps,
     * seq numbers and isdel are not among the values.
     */
    public void save(EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("course_id", courseId);
        values.put("course_name", courseName);
        values.put("teacher_name", teacherName);
        values.put("course_type", courseType);

        // icon_id is written, and the resource saved, only when the icon exists and its data id is
        // positive; otherwise the column is left out of the values.
        if (iconData != null && iconData.getDataId() > 0) {
            values.put("icon_id", iconData.getDataId());
            iconData.save(eachDBManager);
        }
        if (bgData != null && bgData.getDataId() > 0) {
            values.put("bg_id", bgData.getDataId());
            bgData.save(eachDBManager);

        }

        values.put("study_cnt", studyCnt);
        values.put("use_time", useTime);
        values.put("readed", readed);
        values.put("status3", status3);
        values.put("course_status", courseStatus);
        values.put("chat_status", chatStatus);

        values.put("got_score", gotScore);
        values.put("cur_chapter_seq", curChapterSeq);
        values.put("total_chapter_num", totalChapterNum);
        values.put("label_id", labelId);
        // Uses the same course_id key as every other write in this class.
        eachDBManager.rawInsert("course", values, "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Persists only name, teacher and readed from the login reply; term id, type and the rest stay
     * as they were.
     */
    public void update(LessonProto.LessonLoginRes res, int readed, EachDBManager eachDBManager) throws ParseException {
        ContentValues values = new ContentValues();
        this.courseName = res.getSubject();
        this.teacherName = res.getTeacher();
        this.readed = readed;

        values.put("course_name", courseName);
        values.put("teacher_name", teacherName);
        values.put("readed", this.readed);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Copies the other course's fields into this one and writes them, keeping this courseId as the
     * key; curChapterId is not copied here, unlike in update(Course).
     */
    public void update(Course course, EachDBManager eachDBManager) {
        this.termId = course.getTermId();
        this.courseName = course.getCourseName();
        this.teacherName = course.getTeacherName();
        this.courseType = course.getCourseType();
        this.iconData = course.getIconData();
        this.bgData = course.getBgData();
        this.studyCnt = course.getStudyCnt();
        this.useTime = course.getUseTime();
        this.status3 = course.getStatus3();
        this.courseStatus = course.getCourseStatus();
        this.chatStatus = course.getChatStatus();

        this.gotScore = course.getGotScore();
        this.curChapterSeq = course.getCurChapterSeq();
        this.totalChapterNum = course.getTotalChapterNum();
        this.labelId = course.getLabelId();

        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("course_name", courseName);
        values.put("teacher_name", teacherName);
        values.put("course_type", courseType);
        // Unlike save, the resource id is written whenever the resource exists, even with a data
        // id of 0 or less.
        if (iconData != null) {
            values.put("icon_id", iconData.getDataId());
            iconData.save(eachDBManager);
        }
        if (bgData != null) {
            values.put("bg_id", bgData.getDataId());
            bgData.save(eachDBManager);
        }

        values.put("study_cnt", studyCnt);
        values.put("use_time", useTime);
        values.put("status3", status3);
        values.put("course_status", courseStatus);
        values.put("chat_status", chatStatus);

        values.put("got_score", gotScore);
        values.put("cur_chapter_seq", curChapterSeq);
        values.put("total_chapter_num", totalChapterNum);
        values.put("label_id", labelId);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Same copy as update(Course, EachDBManager), with no write, plus curChapterId.
     */
    public void update(Course course) {
        this.termId = course.getTermId();
        this.courseName = course.getCourseName();
        this.teacherName = course.getTeacherName();
        this.courseType = course.getCourseType();
        this.iconData = course.getIconData();
        this.bgData = course.getBgData();
        this.studyCnt = course.getStudyCnt();
        this.useTime = course.getUseTime();
        this.status3 = course.getStatus3();
        this.courseStatus = course.getCourseStatus();
        this.chatStatus = course.getChatStatus();

        this.gotScore = course.getGotScore();
        this.curChapterSeq = course.getCurChapterSeq();
        this.totalChapterNum = course.getTotalChapterNum();
        this.labelId = course.getLabelId();

        this.curChapterId = course.getCurChapterId();
    }

    /**
     * Refreshes naming and connection details from a FindLesson reply in memory only.
     */
    public void updateCourse(CommunalProto.FindLesson serobj, boolean canP2P, String clazzIp) {
        this.courseName = serobj.getCourseName();
        this.teacherName = serobj.getTeacherName();
        // Name then teacher form the key when the id is 0, matching the LessonLoginRes
        // constructor.
        this.courseId = serobj.getCourseId() == 0 ? serobj.getCourseName() + serobj.getTeacherName() : serobj.getCourseId() + "";
        this.centerIp = serobj.getCenterIp();
        this.clazzIp = clazzIp;
        // A FindLesson port of 0 or less falls back to 1234.
        if (serobj.getPort() > 0) {
            this.clazzPort = serobj.getPort();
        } else {
            this.clazzPort = 1234;
        }
        this.canP2P = canP2P;
        // Integer division drops the milliseconds; for example, 5,250 ms becomes 5.
        this.lastTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Loads lessons once in seq_num order and marks each lesson that has any lesson_video row.
     * Later calls reuse the cache and re-sort only when some seqNum is 0 or negative.
     */
    public List<Lesson> getLessons(final EachDBManager eachDBManager, boolean isAction) {
        if (lessons == null) {
            lessons = new ArrayList<>();
            // seq_num asc gives the initial order, and the cache keeps it until a re-sort below
            // changes it.
            Cursor cursor = eachDBManager.rawQuery("lesson", null, "course_id = ?", new String[]{this.courseId}, "seq_num asc", null);
            while (cursor.moveToNext()) {
                Lesson lesson = new Lesson(cursor);
                // One extra query per lesson; only the row count matters, and the video rows
                // themselves are not read.
                Cursor videoCursor = eachDBManager.rawQuery("lesson_video", null, "lesson_id = ?", new String[]{lesson.getLessonId()}, null, null);
                if (videoCursor.getCount() > 0) {
                    lesson.setHaveVideo(true);
                }
                lessons.add(lesson);
                videoCursor.close();
            }
            cursor.close();
        }
        // An empty list counts as sorted, so it is returned without sorting.
        boolean isSortLesson = true;
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).getSeqNum() <= 0) {
                isSortLesson = false;
                break;
            }
        }

        // Term courses of type 18000 are ordered by date and period start and then renumbered;
        // every course is then ordered by seqNum.
        if (!isSortLesson) {
            // Locks on the list object itself, so concurrent calls into this block sort it one at
            // a time.
            synchronized (lessons) {
                if (this.termId != 0 && this.courseType == 18000) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    Collections.sort(lessons, new Comparator<Lesson>() {
                        @Override
                        public int compare(Lesson l1, Lesson l2) {
                            // A lesson's time is its date plus the start time DataModule.instance
                            // returns for its staNum in its room's pid, parsed as "yyyy-MM-dd
                            // HH:mm". If either start time is empty, only the dates are compared,
                            // as "yyyy-MM-dd".
                            try {
                                String staTime1 = DataModule.instance.getPeriodStaTime(l1.getStaNum(), DataModule.instance.getRoomPId(l1.getRoomId()));
                                String time1 = l1.getDate() + " " + staTime1;

                                String staTime2 = DataModule.instance.getPeriodStaTime(l2.getStaNum(), DataModule.instance.getRoomPId(l2.getRoomId()));
                                String time2 = l2.getDate() + " " + staTime2;

                                // In this date-only branch, a null lesson or date makes the pair
                                // compare as 1, placing the first lesson after the second.
                                if (l1 == null || l2 == null || l1.getDate() == null || l2.getDate() == null || !Utils.isNoEmpty(staTime1) || !Utils.isNoEmpty(staTime2)) {
                                    if (l1 == null || l2 == null || l1.getDate() == null || l2.getDate() == null || sdf2.parse(l1.getDate()).getTime() > (sdf2.parse(l2.getDate()).getTime())) {
                                        return 1;
                                    } else if (sdf2.parse(l1.getDate()).getTime() == (sdf2.parse(l2.getDate()).getTime())) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                } else if (sdf.parse(time1).getTime() > sdf.parse(time2).getTime()) {
                                    return 1;
                                } else if (sdf.parse(time1).getTime() == sdf.parse(time2).getTime()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            } catch (Exception e) {
                                // A parse or lookup failure is printed and the pair compares as 1.
                                e.printStackTrace();
                            }

                            return 1;
                        }
                    });
                    // Renumbering from 1 makes every seqNum positive, so the next getLessons call
                    // skips this block; for example, three sorted lessons get 1, 2 and 3.
                    for (int i = 0; i < lessons.size(); i++) {
                        lessons.get(i).setSeqNum(i + 1);
                    }
                }
                // For courses that are not term courses of type 18000, this is the only sort, and
                // it puts lessons with non-positive seqNum ahead of the rest.
                Collections.sort(lessons, new Comparator<Lesson>() {
                    @Override
                    public int compare(Lesson l1, Lesson l2) {
                        return l1.getSeqNum() > l2.getSeqNum() ? 1 : l1.getSeqNum() == l2.getSeqNum() ? 0 : -1;
                    }
                });
            }
        }

        return lessons;
    }

    /**
     * Removes only the course row; lesson, act and member rows keyed by this course stay, and the
     * cached lists are untouched.
     */
    public void delCourse(EachDBManager eachDBManager) {
        eachDBManager.deleteTable("course", "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Adds one act to the database-backed cache, loading and sorting it first when needed. It then
     * rebuilds lesson-derived acts and re-sorts by the same rules as getActs, except for the
     * lesson lookup noted below.
     */
    public void addAct(final EachDBManager eachDBManager, Act act, boolean isNeedLesson, boolean isorder) {
        // The first load passes isorder true, so the list is already sorted before the new act is
        // added.
        if (acts == null) {
            getActs(eachDBManager, isNeedLesson, true);
        }
        // Presence is tested with Act.equals, so an equal act already cached is not replaced.
        if (!acts.contains(act)) {
            acts.add(act);
        }
        // Acts of type PICNOTE or VIDEO are removed whether or not isNeedLesson is set; i steps
        // back after each removal so the element shifted into slot i is checked too.
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActType() == Utils.PICNOTE || acts.get(i).getActType() == Utils.VIDEO) {
                acts.remove(i);
                i--;
            }
        }
        // For type 18000, one act carrying the screenshots is appended per lesson that has any,
        // and one more per lesson with video; a lesson with both adds two acts.
        if (isNeedLesson && this.courseType == 18000) {
            List<Lesson> lessonList = getLessons(eachDBManager, false);
            for (int i = 0; i < lessonList.size(); i++) {
                Lesson lesson = lessonList.get(i);
                // getScreenshots is called twice for each lesson that has screenshots: once for
                // the check and once for the list handed to the act.
                if (lesson.getScreenshots(eachDBManager).size() > 0) {
                    Act a = new Act(this.courseId, lesson.getLessonId());
                    a.setScreenshots(lesson.getScreenshots(eachDBManager));
                    acts.add(a);
                }
                if (lesson.isHaveVideo()) {
                    Act a = new Act(this.courseId, lesson.getLessonId(), 0);
                    acts.add(a);
                }
            }
        }

        if (isorder) {
            // The time sort runs first. Acts with no usable lesson use pushTime when positive,
            // else startTime. Acts tied to a cached lesson use its date and period start. The
            // comparator also stores each act's date string as it goes.
            if (this.termId != 0 && this.courseType == 18000) {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        long time1 = 0;
                        long time2 = 0;

                        if (!Utils.isNoEmpty(a1.getLessonId()) || a1.getLessonId().equals("0") || a1.getCourseId().equals("0")) {
                            time1 = a1.getPushTime() > 0 ? a1.getPushTime() : a1.getStartTime();
                            // Formatting with "yyyy-MM-dd HH:mm" and keeping the first 10
                            // characters leaves just the "yyyy-MM-dd" part.
                            a1.setDate(sdf.format(new Date(time1)).substring(0, 10));
                        } else {
                            Lesson l1 = getLesson(a1.getLessonId(), eachDBManager);
                            if (l1 != null) {
                                try {
                                    time1 = sdf.parse(l1.getDate() + " " + DataModule.instance.getPeriodStaTime(l1.getStaNum(), DataModule.instance.getRoomPId(l1.getRoomId()))).getTime();
                                    a1.setDate(l1.getDate());
                                } catch (ParseException e) {
                                    // A parse failure leaves the time at 0, so that act sorts
                                    // before any act with a positive time.
                                    e.printStackTrace();
                                }
                            } else {
                                time1 = a1.getPushTime() > 0 ? a1.getPushTime() : a1.getStartTime();
                                a1.setDate(sdf.format(new Date(time1)).substring(0, 10));
                            }
                        }
                        if (!Utils.isNoEmpty(a2.getLessonId()) || a2.getLessonId().equals("0") || a2.getCourseId().equals("0")) {
                            time2 = a2.getPushTime() > 0 ? a2.getPushTime() : a2.getStartTime();
                            a2.setDate(sdf.format(new Date(time2)).substring(0, 10));
                        } else {
                            Lesson l2 = getLesson(a2.getLessonId(), eachDBManager);
                            if (l2 != null) {
                                try {
                                    time2 = sdf.parse(l2.getDate() + " " + DataModule.instance.getPeriodStaTime(l2.getStaNum(), DataModule.instance.getRoomPId(l2.getRoomId()))).getTime();
                                    a2.setDate(l2.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                time2 = a2.getPushTime() > 0 ? a2.getPushTime() : a2.getStartTime();
                                a2.setDate(sdf.format(new Date(time2)).substring(0, 10));
                            }
                        }

                        return time1 == time2 ? 0 : time1 > time2 ? 1 : -1;
                    }
                });
            }

            // The second sort replaces the time order except where it reports ties;
            // Collections.sort is stable, so tied pairs, such as any pair with an act lacking a
            // lesson id, keep their order from the time sort.
            if (this.courseType == 18001) {
                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        // Orders by seqNum, then by testNum: seq 2 test 1 comes before seq 2 test
                        // 3, and seq 1 comes before seq 2 whatever the test numbers.
                        return a1.getSeqNum() == a2.getSeqNum() ? (a1.getTestNum() <= a2.getTestNum() ? a1.getTestNum() == a2.getTestNum() ? 0 : -1 : 1) : a1.getSeqNum() <= a2.getSeqNum() ? -1 : 1;
                    }
                });
            } else {

                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        // Acts of different lessons follow their lessons' seqNum; acts of the same
                        // lesson follow their own seqNum.
                        if (Utils.isNoEmpty(a1.getLessonId()) && !a1.getLessonId().equals("0")) {
                            if (Utils.isNoEmpty(a2.getLessonId()) && !a2.getLessonId().equals("0")) {
                                if (!a1.getLessonId().equals(a2.getLessonId())) {
                                    Lesson l1 = getLesson(a1.getLessonId(), eachDBManager);
                                    if (l1 == null) {
                                        // Falls back to the caller-filled lessonList, whose
                                        // getLesson also rewrites that lesson's seqNum to its list
                                        // position.
                                        l1 = getLesson(a1.getLessonId());
                                    }

                                    Lesson l2 = getLesson(a2.getLessonId(), eachDBManager);
                                    if (l2 == null) {
                                        l2 = getLesson(a2.getLessonId());
                                    }


                                    // If either lesson cannot be found, the acts' own seqNum
                                    // decide.
                                    if (l1 == null || l2 == null) {
                                        return a1.getSeqNum() == a2.getSeqNum() ? 0 : a1.getSeqNum() > a2.getSeqNum() ? 1 : -1;
                                    } else {
                                        return l1.getSeqNum() > l2.getSeqNum() ? 1 : l1.getSeqNum() == l2.getSeqNum() ? 0 : -1;
                                    }
                                } else {
                                    return a1.getSeqNum() == a2.getSeqNum() ? 0 : a1.getSeqNum() > a2.getSeqNum() ? 1 : -1;
                                }
                            } else {
                                return 0;
                            }
                        }

                        // An act with no lesson id, or with "0", compares equal to everything.
                        return 0;

                    }
                });
            }
        }
    }

    /**
     * Loads this course's acts once, skipping those with status "5", and attaches to each its
     * content row with p_id -1. Later calls reuse the cache, then optionally rebuild
     * lesson-derived acts and sort.
     */
    public List<Act> getActs(final EachDBManager eachDBManager, boolean isNeedLesson, boolean isorder) {
        if (acts == null) {
            acts = new ArrayList<>();
            // Status is compared as the string "5", since all selection arguments here are
            // strings.
            Cursor cursor = eachDBManager.rawQuery("act", null, "course_id = ? and status != ?", new String[]{this.courseId, "5"}, null, null);

            // A null cursor leaves the list empty, and a null content cursor leaves that act
            // without content.
            while (cursor != null && cursor.moveToNext()) {
                Act a = new Act(cursor);
                // Only the first content row with p_id -1 is attached.
                Cursor cursor1 = eachDBManager.rawQuery("content", null, "act_id = ?" + " and p_id" +
                        " = ?", new String[]{a.getActId(), "-1"}, null, null);
                if (cursor1 != null) {
                    if (cursor1.moveToNext()) {
                        a.setContent(new Content(cursor1, eachDBManager));
                    }
                    cursor1.close();
                }
                acts.add(a);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only with isNeedLesson are PICNOTE and VIDEO acts removed and rebuilt, so calling with
        // false returns whatever the cache last held.
        if (isNeedLesson) {
            for (int i = 0; i < acts.size(); i++) {
                if (acts.get(i).getActType() == Utils.PICNOTE || acts.get(i).getActType() == Utils.VIDEO) {
                    acts.remove(i);
                    i--;
                }
            }
            if (this.courseType == 18000) {
                List<Lesson> lessonList = getLessons(eachDBManager, false);
                for (int i = 0; i < lessonList.size(); i++) {
                    Lesson lesson = lessonList.get(i);
                    if (lesson.getScreenshots(eachDBManager).size() > 0) {
                        Act a = new Act(this.courseId, lesson.getLessonId());
                        a.setScreenshots(lesson.getScreenshots(eachDBManager));
                        acts.add(a);
                    }
                    if (lesson.isHaveVideo()) {
                        Act a = new Act(this.courseId, lesson.getLessonId(), 0);
                        acts.add(a);
                    }
                }
            }
        }

        if (isorder) {
            // Same time ordering as in addAct, applied only to term courses of type 18000.
            if (this.termId != 0 && this.courseType == 18000) {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        long time1 = 0;
                        long time2 = 0;

                        if (!Utils.isNoEmpty(a1.getLessonId()) || a1.getLessonId().equals("0") || a1.getCourseId().equals("0")) {
                            time1 = a1.getPushTime() > 0 ? a1.getPushTime() : a1.getStartTime();
                            a1.setDate(sdf.format(new Date(time1)).substring(0, 10));
                        } else {
                            Lesson l1 = getLesson(a1.getLessonId(), eachDBManager);
                            if (l1 != null) {
                                try {
                                    time1 = sdf.parse(l1.getDate() + " " + DataModule.instance.getPeriodStaTime(l1.getStaNum(), DataModule.instance.getRoomPId(l1.getRoomId()))).getTime();
                                    a1.setDate(l1.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                time1 = a1.getPushTime() > 0 ? a1.getPushTime() : a1.getStartTime();
                                a1.setDate(sdf.format(new Date(time1)).substring(0, 10));
                            }
                        }
                        if (!Utils.isNoEmpty(a2.getLessonId()) || a2.getLessonId().equals("0") || a2.getCourseId().equals("0")) {
                            time2 = a2.getPushTime() > 0 ? a2.getPushTime() : a2.getStartTime();
                            a2.setDate(sdf.format(new Date(time2)).substring(0, 10));
                        } else {
                            Lesson l2 = getLesson(a2.getLessonId(), eachDBManager);
                            if (l2 != null) {
                                try {
                                    time2 = sdf.parse(l2.getDate() + " " + DataModule.instance.getPeriodStaTime(l2.getStaNum(), DataModule.instance.getRoomPId(l2.getRoomId()))).getTime();
                                    a2.setDate(l2.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                time2 = a2.getPushTime() > 0 ? a2.getPushTime() : a2.getStartTime();
                                a2.setDate(sdf.format(new Date(time2)).substring(0, 10));
                            }
                        }

                        return time1 == time2 ? 0 : time1 > time2 ? 1 : -1;
                    }
                });
            }

            if (this.courseType == 18001) {
                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        return a1.getSeqNum() == a2.getSeqNum() ? (a1.getTestNum() <= a2.getTestNum() ? a1.getTestNum() == a2.getTestNum() ? 0 : -1 : 1) : a1.getSeqNum() <= a2.getSeqNum() ? -1 : 1;
                    }
                });
            } else {

                // Unlike addAct, this sort has no fallback to lessonList: an act whose lesson is
                // missing from the cache sorts after one whose lesson is found, and two missing
                // lessons tie.
                Collections.sort(acts, new Comparator<Act>() {
                    @Override
                    public int compare(Act a1, Act a2) {
                        if (Utils.isNoEmpty(a1.getLessonId()) && !a1.getLessonId().equals("0")) {
                            if (Utils.isNoEmpty(a2.getLessonId()) && !a2.getLessonId().equals("0")) {
                                if (!a1.getLessonId().equals(a2.getLessonId())) {
                                    Lesson l1 = getLesson(a1.getLessonId(), eachDBManager);
                                    Lesson l2 = getLesson(a2.getLessonId(), eachDBManager);
                                    if (l1 == null && l2 == null) {
                                        return 0;
                                    } else if (l1 == null) {
                                        return 1;
                                    } else if (l2 == null) {
                                        return -1;
                                    } else {
                                        return l1.getSeqNum() > l2.getSeqNum() ? 1 : l1.getSeqNum() == l2.getSeqNum() ? 0 : -1;
                                    }
                                } else {
                                    return a1.getSeqNum() == a2.getSeqNum() ? 0 : a1.getSeqNum() > a2.getSeqNum() ? 1 : -1;
                                }
                            } else {
                                return 0;
                            }
                        }

                        return 0;

                    }
                });
            }
        }

        return acts;
    }

    /**
     * Makes sure the lesson cache is loaded, which may re-sort and renumber it, then returns the
     * first lesson with this id, or null.
     */
    public Lesson getLesson(String lId, EachDBManager eachDBManager) {
        getLessons(eachDBManager, false);
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).getLessonId().equals(lId)) {
                return lessons.get(i);
            }
        }
        return null;
    }

    /**
     * Loads the act cache without lesson-derived acts or sorting if it is still null; an already
     * loaded cache is used as it is.
     */
    public Act getAct(String aId, EachDBManager eachDBManager) {
        if (acts == null) {
            getActs(eachDBManager, false, false);
        }
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActId().equals(aId)) {
                return acts.get(i);
            }
        }
        return null;
    }

    /**
     * Searches only the caller-filled actList, never the database-backed acts.
     */
    public Act getAct(String aId) {
        for (int i = 0; i < actList.size(); i++) {
            if (actList.get(i).getActId().equals(aId)) {
                return actList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first act of the given chapter whose numeric id is negative; because &&
     * short-circuits, Long.parseLong runs only for acts whose chapter matches, and it throws
     * NumberFormatException on a non-numeric id.
     */
    public Act getAct(long chapterId, EachDBManager eachDBManager) {
        if (acts == null) {
            getActs(eachDBManager, false, false);
        }
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getChapterId() == chapterId && Long.parseLong(acts.get(i).getActId()) < 0) {
                return acts.get(i);
            }
        }
        return null;
    }

    /**
     * Adds to the in-memory lesson cache only and needs getLessons to have filled it first;
     * nothing is written to the database.
     */
    public void addLesson(Lesson lesson, EachDBManager eachDBManager) {
        if (!lessons.contains(lesson)) {
            lessons.add(lesson);
        }
    }

    /**
     * Writes readed = 1 to the database but leaves the readed field unchanged; setReaded changes
     * both.
     */
    public void setFlag(EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Writes the database first, then the field, the order most setters that take an EachDBManager
     * follow.
     */
    public void setSyncLesson(EachDBManager eachDBManager, int syncLesson) {
        ContentValues values = new ContentValues();
        values.put("sync_lesson", syncLesson);

        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.syncLesson = syncLesson;
    }

    /**
     * Loads at most 20 chats once, newest first by the query ("time desc", limit "0,20"), then
     * re-sorts the cache oldest first on every call; times 30, 10 and 20 come back as 10, 20, 30.
     */
    public List<Chat> getChats(EachDBManager eachDBManager) {
        if (chats == null) {
            chats = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("chat", null, "course_id=? and status != ?", new String[]{this.courseId, "4"}, "time desc", "0,20");

            while (cursor.moveToNext()) {
                Chat chat = new Chat(cursor, eachDBManager);
                chats.add(chat);
            }
            cursor.close();
        }
        Collections.sort(chats, new Comparator<Chat>() {
            @Override
            public int compare(Chat c1, Chat c2) {
                return c1.getTime() > c2.getTime() ? 1 : (c1.getTime() == c2.getTime() ? 0 : -1);
            }
        });
        return chats;
    }

    /**
     * Uses the same one-time load as getChats but does not sort. It scans the whole list, so with
     * repeated msgId values the last match is returned, and a message outside the cached set gives
     * null.
     */
    public Chat getMsg(EachDBManager eachDBManager, long msgId) {
        Chat result = null;
        if (chats == null) {
            chats = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("chat", null, "course_id=? and status != ?", new String[]{this.courseId, "4"}, "time desc", "0,20");

            while (cursor.moveToNext()) {
                Chat chat = new Chat(cursor, eachDBManager);
                chats.add(chat);
            }
            cursor.close();
        }
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getMsgId() == msgId) {
                result = chats.get(i);
            }
        }
        return result;
    }

    /**
     * Saves the chat to the database before caching it, and appends it only if no equal chat is
     * present; the list is re-sorted the next time getChats runs.
     */
    public void addMsg(Chat c, EachDBManager eachDBManager) {
        if (chats == null) {
            chats = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("chat", null, "course_id=? and status != ?", new String[]{this.courseId, "4"}, "time desc", "0,20");

            while (cursor.moveToNext()) {
                Chat chat = new Chat(cursor, eachDBManager);
                chats.add(chat);
            }
            cursor.close();
        }
        c.save(eachDBManager);
        if (!chats.contains(c)) {
            chats.add(c);
        }
    }

    /**
     * Prepends an older chat only when the cache is already loaded; with no cache it returns false
     * and keeps nothing in memory.
     */
    public boolean addPastMsg(Chat c) {
        boolean isadd = false;
        if (chats != null) {
            if (!chats.contains(c)) {
                chats.add(0, c);
                isadd = true;
            }
        }
        return isadd;
    }

    /**
     * Never reads the database; the first call just creates an empty list.
     */
    public List<Member> getMembers(EachDBManager eachDBManager) {
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * Clears the list object itself, which also empties any list a caller passed to setMembers,
     * then drops it so the next addUpdateMember or delMember reloads from the database.
     */
    public void clearMembers() {
        if (this.members != null) {
            this.members.clear();
        }
        this.members = null;
    }

    /**
     * Reads the chapter table once. On an exception the error is printed and whatever was read so
     * far stays cached. An empty result is never reloaded, because the list is no longer null.
     */
    public List<ChapterBean> getChapters(EachDBManager eachDBManager) {
        if (chapters == null) {
            chapters = new ArrayList<>();
            try {
                Cursor cursor = eachDBManager.rawQuery("chapter", null, "course_id = ?", new String[]{this.courseId}, null, null);
                while (cursor.moveToNext()) {
                    ChapterBean chapter = new ChapterBean(cursor);
                    chapters.add(chapter);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chapters;
    }

    /**
     * Does not touch the database; returns the cached list or a new empty one.
     */
    public List<ChapterBean> getChapters() {
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        return chapters;
    }

    /**
     * Searches only what is cached, so it returns null when the chapters were never loaded.
     */
    public ChapterBean getChapter(long id) {
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterId() == id)
                return chapters.get(i);
        }
        return null;
    }

    /**
     * Searches the in-memory list only, since getMembers does not load from the database.
     */
    public Member getMember(long mId, EachDBManager eachDBManager) {
        if (this.members == null) {
            getMembers(eachDBManager);
        }
        for (int i = 0; i < this.members.size(); i++) {
            if (this.members.get(i).getMemberId() == mId) {
                return this.members.get(i);
            }
        }
        return null;
    }

    /**
     * Loads members once from course_member, pairing each member row with the role stored on the
     * link row; link rows without a member row are skipped.
     */
    public void addUpdateMember(Member member, IatApplication iatApplication) {
        if (this.members == null) {
            members = new ArrayList<>();
            Cursor cursor = iatApplication.getEachDBManager().rawQuery("course_member", null, "course_id = ?",
                    new String[]{this.courseId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor1 = iatApplication.getEachDBManager().rawQuery("member", null, "member_id = ?",
                        new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                if (cursor1.moveToNext()) {
                    Member m = new Member(cursor1, cursor.getInt(cursor.getColumnIndex("role")), iatApplication.getEachDBManager());
                    members.add(m);
                }
                cursor1.close();
            }
            cursor.close();
        }
        // A new member gets a course_member link row; a known one gets its role updated and its
        // cached copy refreshed in place. The member's own row is saved in both cases.
        if (!this.members.contains(member)) {
            ContentValues values = new ContentValues();
            values.put("member_id", member.getMemberId());
            values.put("course_id", courseId);
            values.put("role", member.getRole());
            // rawInsert gets course_id and member_id together as its key clause, so the link is
            // keyed by both.
            iatApplication.getEachDBManager().rawInsert("course_member", values, "course_id = ? and member_id = ?", new String[]{this.courseId, member.getMemberId() + ""});
            this.members.add(member);
        } else {
            ContentValues values = new ContentValues();
            values.put("role", member.getRole());
            iatApplication.getEachDBManager().updateTable("course_member", values, "course_id = ? and member_id = ?"
                    , new String[]{this.courseId, member.getMemberId() + ""});
            for (int i = 0; i < this.members.size(); i++) {
                if (this.members.get(i).getMemberId() == member.getMemberId()) {
                    Member oldMember = this.members.get(i);
                    // The old head file is deleted before the update, at
                    // userDataPath/courseId/headFile/dataId.data; with path "/u", course "7", data
                    // id 42 and data "jpg", that is "/u/7/headFile/42.jpg".
                    if (oldMember.getHeadData() != null && oldMember.getHeadData().getDataId() > 0) {
                        Utils.deleteDir(new File(iatApplication.getUserDataPath() + "/" + this.courseId + "/headFile/" + oldMember.getHeadData().getDataId() + "." + oldMember.getHeadData().getData()));
                    }
                    oldMember.update(member);
                }
            }
        }
        member.save(iatApplication.getEachDBManager());
    }


    /**
     * Loads members the same way as addUpdateMember, then removes the member for this course
     * through Member.delete before touching the cache.
     */
    public void delMember(Member member, IatApplication iatApplication) {
        if (this.members == null) {
            members = new ArrayList<>();
            Cursor cursor = iatApplication.getEachDBManager().rawQuery("course_member", null, "course_id = ?",
                    new String[]{this.courseId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor1 = iatApplication.getEachDBManager().rawQuery("member", null, "member_id = ?",
                        new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                if (cursor1.moveToNext()) {
                    Member m = new Member(cursor1, cursor.getInt(cursor.getColumnIndex("role")), iatApplication.getEachDBManager());
                    members.add(m);
                }
                cursor1.close();
            }
            cursor.close();
        }
        member.delete(iatApplication.getEachDBManager(), this.courseId);
        // The head file and the cache entry are removed only when an equal member is cached.
        if (members.contains(member)) {
            if (member.getHeadData() != null) {
                Utils.deleteDir(new File(iatApplication.getUserDataPath() + "/" + this.courseId + "/headFile/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData()));
            }
            members.remove(member);
        }
    }

    /**
     * Writes last_sync_time only; no field keeps it, and the cursor constructor does not read it
     * back.
     */
    public void setLastSyncTime(EachDBManager eachDBManager, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("last_sync_time", lastSyncTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    /**
     * Persists cur_seq and then sets the field; the overload below changes memory only.
     */
    public void setCurSeq(EachDBManager eachDBManager, int curSeq) {
        ContentValues values = new ContentValues();
        values.put("cur_seq", curSeq);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.curSeq = curSeq;
    }

    /**
     * Memory only; the cur_seq column keeps its old value until the EachDBManager overload runs.
     */
    public void setCurSeq(int curSeq) {
        this.curSeq = curSeq;
    }

    public List<Chat> getNoReadChats() {
        return noReadChats;
    }

    public void setNoReadChats(List<Chat> noReadChats) {
        this.noReadChats = noReadChats;
    }

    public long getOnLineLastTime() {
        return onLineLastTime;
    }

    /**
     * Writes on_line_last_time and then the field; the cursor constructor reads this column back.
     */
    public void setOnLineLastTime(EachDBManager eachDBManager, long onLineLastTime) {
        ContentValues values = new ContentValues();
        values.put("on_line_last_time", onLineLastTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.onLineLastTime = onLineLastTime;
    }

    public void setOrderReply(EachDBManager eachDBManager, int orderReply) {
        ContentValues values = new ContentValues();
        values.put("order_reply", orderReply);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.orderReply = orderReply;
    }

    public void setOrderReply(int orderReply) {
        this.orderReply = orderReply;
    }

    public void setNextSeq(EachDBManager eachDBManager, int nextSeq) {
        ContentValues values = new ContentValues();
        values.put("next_seq", nextSeq);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.nextSeq = nextSeq;
    }

    public void setNextSeq(int nextSeq) {
        this.nextSeq = nextSeq;
    }

    public void setChatStatus(EachDBManager eachDBManager, int chatStatus) {
        ContentValues values = new ContentValues();
        values.put("chat_status", chatStatus);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.chatStatus = chatStatus;
    }

    /**
     * Sets the field before writing, so the field changes even if the write throws.
     */
    public void setChapterLastTime(EachDBManager eachDBManager, long chapterLastTime) {
        this.chapterLastTime = chapterLastTime;
        ContentValues values = new ContentValues();
        values.put("chapter_last_time", chapterLastTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    public void setChapterLastTime(long chapterLastTime) {
        this.chapterLastTime = chapterLastTime;
    }

    public void setactLastTime(EachDBManager eachDBManager, long actLastTime) {
        ContentValues values = new ContentValues();
        values.put("act_last_time", actLastTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.actLastTime = actLastTime;
    }

    public void setactLastTime(long actLastTime) {
        this.actLastTime = actLastTime;
    }

    public int getIsdel() {
        return isDel;
    }

    /**
     * Writes the isdel column and then the field that getIsdel returns.
     */
    public void setIsdel(int isdel, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("isdel", isdel);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.isDel = isdel;
    }

    public int getIsSyncAnswer() {
        return isSyncAnswer;
    }

    public void setIsSyncAnswer(int isSyncAnswer, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("is_sync_answer", isSyncAnswer);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.isSyncAnswer = isSyncAnswer;
    }

    public int getSyncLesson() {
        return syncLesson;
    }

    public int getStatus3() {
        return status3;
    }

    public void setStatus3(int status3) {
        this.status3 = status3;
    }

    public long getActLastTime() {
        return actLastTime;
    }

    public int getCurChapterSeq() {
        return curChapterSeq;
    }

    public void setCurChapterSeq(int curChapterSeq) {
        this.curChapterSeq = curChapterSeq;
    }

    public int getTotalChapterNum() {
        return totalChapterNum;
    }

    public void setTotalChapterNum(int totalChapterNum) {
        this.totalChapterNum = totalChapterNum;
    }

    public long getTermId() {
        return termId;
    }

    public void setTermId(long termId) {
        this.termId = termId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getReaded() {
        return readed;
    }

    /**
     * Sets the field first and then writes it, whereas setFlag writes 1 without touching the
     * field.
     */
    public void setReaded(int readed, EachDBManager eachDBManager) {
        this.readed = readed;
        ContentValues values = new ContentValues();
        values.put("readed", this.readed);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
    }

    public DataResource getIconData() {
        return iconData;
    }

    public DataResource getBgData() {
        return bgData;
    }

    public void setIconData(DataResource iconData) {
        this.iconData = iconData;
    }


    public void setBgData(DataResource bgData) {
        this.bgData = bgData;
    }


    public int getStudyCnt() {
        return studyCnt;
    }

    public void setStudyCnt(int studyCnt) {
        this.studyCnt = studyCnt;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getGotScore() {
        return gotScore;
    }

    public void setGotScore(int gotScore) {
        this.gotScore = gotScore;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getClazzIp() {
        return clazzIp;
    }

    public void setClazzIp(String clazzIp) {
        this.clazzIp = clazzIp;
    }

    public int getClazzPort() {
        return clazzPort;
    }

    public void setClazzPort(int clazzPort) {
        this.clazzPort = clazzPort;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public String getCenterIp() {
        return centerIp;
    }

    public void setCenterIp(String centerIp) {
        this.centerIp = centerIp;
    }

    public long getId() {
        return id;
    }

    public int getOrderReply() {
        return orderReply;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isCanP2P() {
        return canP2P;
    }

    public void setCanP2P(boolean canP2P) {
        this.canP2P = canP2P;
    }

    public int getConMode() {
        return conMode;
    }

    public void setConMode(int conMode) {
        this.conMode = conMode;
    }

    public boolean isIconDown() {
        return iconDown;
    }

    public void setIconDown(boolean iconDown) {
        this.iconDown = iconDown;
    }

    public int getCurSeq() {
        return curSeq;
    }

    public int getNextSeq() {
        return nextSeq;
    }

    public long getChapterLastTime() {
        return chapterLastTime;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public long getSyncLessonTime() {
        return syncLessonTime;
    }

    public void setSyncLessonTime(long syncLessonTime) {
        this.syncLessonTime = syncLessonTime;
    }

    public long getMemberLastTime() {
        return memberLastTime;
    }

    public void setMemberLastTime(long memberLastTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("member_last_time", memberLastTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.memberLastTime = memberLastTime;
    }

    public void setMemberLastTime(long memberLastTime) {
        this.memberLastTime = memberLastTime;
    }

    public List<Act> getActList() {
        if (actList == null) {
            actList = new ArrayList<>();
        }
        return actList;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling twice with the same list
     * doubles its entries.
     */
    public void setActList(List<Act> actList) {
        if (this.actList == null) {
            this.actList = new ArrayList<>();
        }
        this.actList.addAll(actList);
    }

    public void addActList(Act act) {
        if (actList == null) {
            actList = new ArrayList<>();
        }
        actList.add(act);
    }

    /**
     * Sorts lessonList in place when asked: term courses of type 18000 by date and period start,
     * then renumbered from 1; type 18000 with term 0 by seqNum; other courses are returned in
     * insertion order.
     */
    public List<Lesson> getLessonList(boolean isNeedSort) {
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        }
        // Only term courses of type 18000 are renumbered; type 18000 with term 0 keeps its own
        // seqNum values.
        if (this.termId != 0 && this.courseType == 18000 && isNeedSort) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Collections.sort(lessonList, new Comparator<Lesson>() {
                @Override
                public int compare(Lesson l1, Lesson l2) {
                    try {
                        // Period start times come from HomePageFragment.current here, while
                        // getLessons asks DataModule.instance.
                        String staTime1 = HomePageFragment.current.getPeriodStaTime(l1.getStaNum(), HomePageFragment.current.getRoomPId(l1.getRoomId()));
                        String time1 = l1.getDate() + " " + staTime1 ;

                        String staTime2 = HomePageFragment.current.getPeriodStaTime(l2.getStaNum(), HomePageFragment.current.getRoomPId(l2.getRoomId()));
                        String time2 = l2.getDate() + " " + staTime2;

                        if (l1 == null || l2 == null || l1.getDate() == null || l2.getDate() == null || !Utils.isNoEmpty(staTime1) || !Utils.isNoEmpty(staTime2)) {
                            if (l1 == null || l2 == null || l1.getDate() == null || l2.getDate() == null || sdf2.parse(l1.getDate()).getTime() > (sdf2.parse(l2.getDate()).getTime())) {
                                return 1;
                            } else if (sdf2.parse(l1.getDate()).getTime() == (sdf2.parse(l2.getDate()).getTime())) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else if (sdf.parse(time1).getTime() > sdf.parse(time2).getTime()) {
                            return 1;
                        } else if (sdf.parse(time1).getTime() == sdf.parse(time2).getTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } catch (Exception e) {
                        // An exception in the comparator is printed and the pair compares as 1.
                        e.printStackTrace();
                    }

                    return 1;
                }
            });
            // Renumbering writes position + 1 into each lesson, the same value getLesson(String)
            // assigns later.
            for (int i = 0; i < lessonList.size(); i++) {
                lessonList.get(i).setSeqNum(i + 1);
            }
        } else if (this.termId == 0 && this.courseType == 18000 && isNeedSort) {
            Collections.sort(lessonList, new Comparator<Lesson>() {
                @Override
                public int compare(Lesson l1, Lesson l2) {
                    // Ascending seqNum; equal numbers compare as 0.
                    return l1 != null && l2 != null && l1.getSeqNum() <= l2.getSeqNum() ? l1.getSeqNum() == l2.getSeqNum() ? 0 : -1 : 1;
                }
            });
        }

        return lessonList;
    }


    public long getCurChapterId() {
        return curChapterId;
    }

    public void setCurChapterId(long curChapterId) {
        this.curChapterId = curChapterId;
    }

    /**
     * Returns the first lessonList entry with this id and, as a side effect, sets its seqNum to
     * its position plus one, so the third entry gets 3.
     */
    public Lesson getLesson(String lessonId) {
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        }
        for (int i = 0; i < lessonList.size(); i++) {
            if (lessonList.get(i).getLessonId().equals(lessonId)) {
                Lesson lesson = lessonList.get(i);
                lesson.setSeqNum(i + 1);
                return lesson;
            }
        }
        return null;
    }

    /**
     * clearMode 0 replaces the contents; any other value appends, so repeated entries can build
     * up.
     */
    public void setLessonList(List<Lesson> lessonList, int clearMode) {
        if (this.lessonList == null) {
            this.lessonList = new ArrayList<>();
        }
        if (clearMode == 0) {
            this.lessonList.clear();
        }
        this.lessonList.addAll(lessonList);
    }

    /**
     * Appends without a duplicate check.
     */
    public void addLessonList(Lesson lesson) {
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        }
        lessonList.add(lesson);

    }

    public long getCourseMemberTime() {
        return courseMemberTime;
    }

    public void setCourseMemberTime(long courseMemberTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("course_member_time", courseMemberTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.courseMemberTime = courseMemberTime;
    }

    public long getCourseNoticeTime() {
        return courseNoticeTime;
    }

    public void setCourseNoticeTime(long courseNoticeTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("course_notice_time", courseNoticeTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.courseNoticeTime = courseNoticeTime;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public long getVideoLastTime() {
        return videoLastTime;
    }

    public long getAnswerLastTime() {
        return answerLastTime;
    }

    public void setAnswerLastTime(long answerLastTime) {
        this.answerLastTime = answerLastTime;
    }

    public long getLessonLastTime() {
        return lessonLastTime;
    }

    public void setLessonLastTime(long lessonLastTime) {
        this.lessonLastTime = lessonLastTime;
    }

    /**
     * Writes video_last_time and then the field, which the cursor constructor reads back.
     */
    public void setVideoLastTime(long videoLastTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("video_last_time", videoLastTime);
        eachDBManager.updateTable("course", values, "course_id = ?", new String[]{this.courseId});
        this.videoLastTime=videoLastTime;
    }


    /**
     * Overrides Object.equals by signature and casts obj to Course, so obj must be a Course. It
     * returns true only when this courseId passes Utils.isNoEmpty and equals the other's.
     */
    public boolean equals(Object obj) {
        if (Utils.isNoEmpty(this.courseId) && this.courseId.equals(((Course) obj).getCourseId())) {
            return true;
        }
        return false;
    }
}
