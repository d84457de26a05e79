/*
 * Holds one chapter's settings and moves them between three forms: a local database row read
 * through a Cursor, a ChapterPb protobuf message, and ContentValues written to the chapter table.
 * A bean is built from either source. save then writes it keyed by chapter_id, or update copies
 * another bean's fields into it and rewrites the existing row. Only the protobuf constructor
 * receives a course id, so a bean read from a cursor keeps courseId null unless setCourseId is
 * called. Equality rests on the chapter id alone.
 */
package cn.cyronex.iat3.course.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class ChapterBean {
    private long chapterId;
    private long pId;
    private int status;
    private String depath;
    private String chapterName;
    private int actCnt;
    private int testType;
    private int optionNum;
    private int replyNum;
    private int passScore;
    private int limitTime;
    private String courseId;

    /**
     * Reads each column by name, so the cursor must already sit on a row and its projection must
     * include every column read here; course_id is not read.
     */
    public ChapterBean(Cursor cursor) {
        chapterId = cursor.getLong(cursor.getColumnIndex("chapter_id"));
        pId = cursor.getLong(cursor.getColumnIndex("p_id"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        depath = cursor.getString(cursor.getColumnIndex("depath"));
        chapterName = cursor.getString(cursor.getColumnIndex("name"));
        actCnt = cursor.getInt(cursor.getColumnIndex("act_cnt"));
        testType = cursor.getInt(cursor.getColumnIndex("test_type"));

        optionNum = cursor.getInt(cursor.getColumnIndex("option_num"));
        replyNum = cursor.getInt(cursor.getColumnIndex("reply_num"));
        passScore = cursor.getInt(cursor.getColumnIndex("pass_score"));
        limitTime = cursor.getInt(cursor.getColumnIndex("limit_time"));
    }

    /**
     * The course id comes from the caller rather than the message. status stores the numeric value
     * of the protobuf enum, so it matches the int column that save writes.
     */
    public ChapterBean(StudentProto.ChapterPb chapterPb, String courseId) {
        this.courseId = courseId;
        chapterId = chapterPb.getId();
        pId = chapterPb.getPId();
        status = chapterPb.getStatus().getNumber();
        depath = chapterPb.getDepath();
        chapterName = chapterPb.getChapterName();
        actCnt = chapterPb.getActCnt();
        testType = chapterPb.getTestType();

        optionNum = chapterPb.getOptionNum();
        replyNum = chapterPb.getReplyNum();
        passScore = chapterPb.getPassScore();
        limitTime = chapterPb.getLimitTime();
    }

    /**
     * Writes every field including course_id, and passes rawInsert the clause chapter_id = ? bound
     * to this chapter's id along with the values.
     */
    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("course_id", courseId);
        cv.put("chapter_id", chapterId);
        cv.put("p_id", pId);
        cv.put("status", status);
        cv.put("depath", depath);
        cv.put("name", chapterName);
        cv.put("act_cnt", actCnt);
        cv.put("test_type", testType);

        cv.put("option_num", optionNum);
        cv.put("reply_num", replyNum);
        cv.put("pass_score", passScore);
        cv.put("limit_time", limitTime);
        dbManager.rawInsert("chapter", cv, "chapter_id = ?", new String[]{"" + chapterId});
    }

    /**
     * Copies every field except chapterId and courseId from the given bean, then updates the row
     * whose chapter_id is this bean's id. course_id is not in the values, so the stored course
     * link is unchanged. The fields are assigned before the database call, so this bean already
     * holds the new values if updateTable throws.
     */
    public void update(ChapterBean chapter, EachDBManager dbManager) {
        pId = chapter.getpId();
        status = chapter.getStatus();
        depath = chapter.getDepath();
        chapterName = chapter.getChapterName();
        actCnt = chapter.getActCnt();
        testType = chapter.getTestType();

        optionNum = chapter.getOptionNum();
        replyNum = chapter.getReplyNum();
        passScore = chapter.getPassScore();
        limitTime = chapter.getLimitTime();
        ContentValues values = new ContentValues();
        values.put("p_id", pId);
        values.put("status", status);
        values.put("depath", depath);
        values.put("name", chapterName);
        values.put("act_cnt", actCnt);
        values.put("test_type", testType);
        values.put("option_num", optionNum);
        values.put("reply_num", replyNum);
        values.put("pass_score", passScore);
        values.put("limit_time", limitTime);
        dbManager.updateTable("chapter", values, "chapter_id = ?", new String[]{"" + chapterId});
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getpId() {
        return pId;
    }

    public void setpId(long pId) {
        this.pId = pId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDepath() {
        return depath;
    }

    public void setDepath(String depath) {
        this.depath = depath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getActCnt() {
        return actCnt;
    }

    public void setActCnt(int actCnt) {
        this.actCnt = actCnt;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(int optionNum) {
        this.optionNum = optionNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getPassScore() {
        return passScore;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * Two beans are equal when their chapter ids match, regardless of name, status, course or any
     * other field.
     */
    @Override
    public boolean equals(Object o) {
        ChapterBean chapter = (ChapterBean) o;
        if (getChapterId() == chapter.getChapterId()) {
            return true;
        } else {
            return false;
        }
    }
}
