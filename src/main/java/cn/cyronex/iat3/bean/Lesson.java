/*
 * Holds one class session and keeps it in step with the "lesson" table, whose rows are found by
 * the lesson_id column. A Lesson is built from a stored row, from a StudentProto lesson or from a
 * LessonProto login response, and save or update then writes it. Acts of type "20000", screenshots
 * and videos are loaded lazily from their tables on first access and cached in fields. Later calls
 * reuse and re-sort those cached lists instead of querying again, so rows changed elsewhere are
 * seen only after the cache is dropped, as setCurActsNull does for acts. Setters that take an
 * EachDBManager also write a column; the plain setters change memory only.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 每次准备上课拉取一个列表
 * 选定课程之后确定lesson对象
 * 此后交互操作皆在该对象内操作
 */
public class Lesson  implements Serializable {

    private long termId;//校区
    private String courseId;//课程编号
    private String lessonId;//课的序号
    private int staNum;//上课开始时间节点
    private int endNum;//上课结束时间节点
    private long roomId;//教室编号
    private String date;//YYYY-MM-DD
    private int readed = 0; //是否被教师读取过 0:没有 1:读过
    private int seqNum; //第几节课
    /**
     * Stored in the last_num column. setLastNum(long, database) writes it; setLastNum(long) does
     * not.
     */
    private long lastNum; //目前动作的序号
    private int status;//20301-20307
    /**
     * Null until getCurActs loads it. After each load or add it is sorted by seqNum, highest
     * first.
     */
    private List<Act> curActs;
    /**
     * Null until getScreenshots or addScreenshot loads it from the screenshot and data_resource
     * tables.
     */
    private List<DataResource> screenshots;
    /**
     * Highest act seqNum seen so far. getMaxActNum(database) only raises it, and delAct and
     * delCurAct reset it to 0. It is not stored in the lesson table.
     */
    private int maxActNum;
    private int heartCnt;//学生班里的人数
    private int groupId;//分组的分类
    private boolean isChoosed;
    private long startTime;//开始上课的时间
    private int answerPer;//答题率
    private int correctPer;//正确率
    private int signType;//签到方式
    private int scorePer;//客观题得分率
    private boolean haveVideo;//true课程有录像
    private int isDel;//-1删除
    /**
     * Static, so one value is shared by every Lesson in the process; nothing in this class assigns
     * it.
     */
    public static Lesson current;
    private List<LessonVideo> videos;

    //从数据库中读取lesson
    public Lesson(Cursor cursor){
        // Expects the cursor to be on a lesson row. Fields such as screenshots, acts and groupId
        // are not columns and stay at their defaults.
        termId = cursor.getLong(cursor.getColumnIndex("term_id"));
        courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        lessonId = cursor.getString(cursor.getColumnIndex("lesson_id"));
        staNum = cursor.getInt(cursor.getColumnIndex("period_id_start"));
        endNum = cursor.getInt(cursor.getColumnIndex("period_id_end"));
        roomId = cursor.getLong(cursor.getColumnIndex("room_id"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        readed = cursor.getInt(cursor.getColumnIndex("readed"));
        seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        lastNum = cursor.getInt(cursor.getColumnIndex("last_num"));
        status = cursor.getInt(cursor.getColumnIndex("lesson_status"));
        startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        signType = cursor.getInt(cursor.getColumnIndex("sign_type"));
        // isdel is read here, but save does not write it; only setIsdel puts that column.
        isDel = cursor.getInt(cursor.getColumnIndex("isdel"));
    }

    //给学生端使用
    public Lesson(StudentProto.LessonPb lesson){
        // Numeric ids from the message become strings through + "", so 123 becomes "123". readed
        // and lastNum start at 0.
        this.termId = lesson.getTermId();
        this.courseId = lesson.getCourseId() + "";
        this.lessonId = lesson.getLessonId() + "";
        this.staNum = lesson.getPeriodStart();
        this.endNum = lesson.getPeriodEnd();
        this.roomId = lesson.getRoomId();
        this.date = lesson.getDate();
        this.status = lesson.getStatus().getNumber();
        this.readed = 0;
        this.seqNum = lesson.getLessonNum();
        this.lastNum = 0;
        this.startTime = lesson.getStartTime();
        this.signType = lesson.getSignType();
    }

    /**
     * 使用服务器拉取课程数据
     * @param lesson
     */
    public Lesson(LessonProto.LessonLoginRes lesson,String cID){
        this.termId = lesson.getTermId();
        this.courseId = cID;
        this.seqNum = lesson.getSeqNum();
        // A lesson id of 0 falls back to string concatenation of courseId and seqNum, not
        // addition: courseId "C12" with seqNum 3 gives "C123".
        if (lesson.getLessonId() != 0L){
            this.lessonId = lesson.getLessonId() + "";
        } else {
            lessonId = courseId + seqNum;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // With termId 0, the date is today in the device time zone, formatted yyyy-MM-dd, for
        // example "2000-01-31" for that day.
        if (this.termId != 0L){
            this.date = lesson.getDate();
        } else {
            this.date = sdf.format(new Date(System.currentTimeMillis()));
        }
        // A lesson built this way always starts in status 20301 with readed 0, lastNum 0 and
        // startTime set to now. staNum, endNum and roomId keep their default 0.
        this.status = 20301;
        this.readed = 0;
        this.lastNum = 0;
        this.startTime = System.currentTimeMillis();
        this.signType = lesson.getSignin();
    }

    /**
     * 将数据保存到数据库
     *  @param database
     */
    public void save(EachDBManager database){
        // Writes every persisted field except isdel and passes a "lesson_id = ?" clause, so
        // lessonId must be set.
        ContentValues contentValues = new ContentValues();
        contentValues.put("term_id",termId);
        contentValues.put("course_id",courseId);
        contentValues.put("lesson_id",lessonId);
        contentValues.put("period_id_start",staNum);
        contentValues.put("period_id_end",endNum);
        contentValues.put("room_id",roomId);
        contentValues.put("date",date);
        contentValues.put("readed",readed);
        contentValues.put("seq_num",seqNum);
        contentValues.put("last_num",lastNum);
        contentValues.put("lesson_status",status);
        contentValues.put("start_time",startTime);
        contentValues.put("sign_type",signType);
        database.rawInsert("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
    }

    public void update(Lesson lesson,EachDBManager database){
        // Copies fields from the other lesson but keeps this lessonId, readed, lastNum and isDel.
        // With a null database, the change is made in memory only.
        this.termId = lesson.getTermId();
        this.courseId = lesson.getCourseId();
        this.staNum = lesson.getStaNum();
        this.endNum = lesson.getEndNum();
        this.roomId = lesson.getRoomId();
        this.date = lesson.getDate();
        this.seqNum = lesson.getSeqNum();
        this.status = lesson.getStatus();
        this.startTime = lesson.getStartTime();
        this.signType = lesson.getSignType();
        if (database != null){
            ContentValues contentValues = new ContentValues();
            contentValues.put("term_id",termId);
            contentValues.put("course_id",courseId);
            contentValues.put("period_id_start",staNum);
            contentValues.put("period_id_end",endNum);
            contentValues.put("room_id",roomId);
            contentValues.put("date",date);
            contentValues.put("seq_num",seqNum);
            contentValues.put("lesson_status",status);
            contentValues.put("start_time",startTime);
            contentValues.put("sign_type",signType);
            // The same columns just copied are written with updateTable on this lessonId.
            database.updateTable("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
        }
    }

    /**
     * Resets only the counter; the cached act list is left as it is.
     */
    public void delAct(){
        this.maxActNum = 0;
    }

    /**
     * Empties the cached list but keeps it non-null, so getCurActs returns the empty list and does
     * not reload from the database.
     */
    public void delCurAct(){
        if(curActs != null){
            curActs.clear();
        }
        this.maxActNum = 0;
    }

    public List<DataResource> getScreenshots(EachDBManager database){
        // First call: for each data_id linked to this lesson, reads its data_resource row. Ids
        // with no data_resource row are skipped. Requires a non-null database on this call.
        if(screenshots == null){
            screenshots = new ArrayList<>();
            Cursor cursor = database.rawQuery("screenshot",new String[]{"data_id"},"lesson_id = ?",new String[]{lessonId},null,null);
            while (cursor.moveToNext()){
                Cursor cursor1 = database.rawQuery("data_resource",null,"id=?",new String[]{cursor.getString(0)},null,null);
                if(cursor1.moveToNext()){
                    screenshots.add(new DataResource(cursor1));
                }
                cursor1.close();
            }
            cursor.close();
        }
        // The list is sorted by dataId ascending on every call, for example ids 9, 4, 7 become 4,
        // 7, 9.
        Collections.sort(screenshots, new Comparator<DataResource>() {
            @Override
            public int compare(DataResource lhs, DataResource rhs) {
                return lhs.getDataId() == rhs.getDataId() ? 0 : (lhs.getDataId() > rhs.getDataId() ? 1 : -1);
            }
        });
        return screenshots;
    }

    public void addScreenshot(DataResource dataResource,EachDBManager database){
        // Loads the cache the same way as getScreenshots, so the new entry is added to the full
        // list rather than to an empty one.
        if (screenshots == null){
            screenshots = new ArrayList<>();
            Cursor cursor = database.rawQuery("screenshot",null,"lesson_id = ?",new String[]{lessonId},null,null);
            while (cursor.moveToNext()){
                Cursor cursor1 = database.rawQuery("data_resource",null,"id=?",new String[]{cursor.getString(0)},null,null);
                if(cursor1.moveToNext()){
                    screenshots.add(new DataResource(cursor1));
                }
                cursor1.close();
            }
            cursor.close();
        }
        Collections.sort(screenshots, new Comparator<DataResource>() {
            @Override
            public int compare(DataResource lhs, DataResource rhs) {
                return lhs.getDataId() == rhs.getDataId() ? 0 : (lhs.getDataId() > rhs.getDataId() ? 1 : -1);
            }
        });
        // Order: the resource row is saved first, then the link row in screenshot, then the entry
        // is added to the cache. It is appended after the sort, so it sits at the end until the
        // next getScreenshots sorts again.
        dataResource.save(database);
        ContentValues contentValues = new ContentValues();
        contentValues.put("lesson_id",lessonId);
        contentValues.put("data_id",dataResource.getDataId());
        database.rawInsert("screenshot",contentValues,"data_id = ?",new String[]{"" + dataResource.getDataId()});
        screenshots.add(dataResource);
    }

    public void deleteScreenshot(DataResource screenshot,EachDBManager database){
        // Requires the screenshot cache to be loaded. contains uses DataResource equality, which
        // is object identity because DataResource has no equals of its own, so only the same
        // instance passed to it is found.
        if (screenshots.contains(screenshot)){
            database.deleteTable("screenshot","data_id = ?",new String[]{"" + screenshot.getDataId()});
            database.deleteTable("data_resource","id = ?",new String[]{"" + screenshot.getDataId()});
            screenshots.remove(screenshot);
        }
    }

    public int getMaxActNum(EachDBManager database){
        // Loads the acts if needed, then takes the max of the stored counter and each act's
        // seqNum. With maxActNum 0 and acts 5 and 2, it returns 5; a later call never lowers it.
        if(curActs == null){
            getCurActs(database);
        }
        for(int i = 0;i < curActs.size();++i){
            maxActNum = Math.max(maxActNum,curActs.get(i).getSeqNum());
        }
        return maxActNum;
    }
    public void addAct(Act act,EachDBManager database){
        // Requires getCurActs to have run so the cache is non-null. The act is saved first, then
        // cached and re-sorted highest seqNum first; maxActNum is not updated here.
        act.save(database);
        curActs.add(act);
        Collections.sort(curActs, new Comparator<Act>() {
            @Override
            public int compare(Act lhs, Act rhs) {
                if(lhs.getSeqNum() > rhs.getSeqNum()){
                    return -1;
                }else if(lhs.getSeqNum() == rhs.getSeqNum()){
                    return 0;
                }
                return 1;
            }
        });
    }
    public void delCurrAct(EachDBManager database){
        // Removes only this lesson's act rows of type "20000", not their content or option rows,
        // then empties the cache through delCurAct.
        database.deleteTable("act","lesson_id = ? and type = ?",new String[]{lessonId,"20000"});
        delCurAct();
    }
    public Act getAct(EachDBManager database,int actSeqNum){
        // Linear search of the loaded acts that returns the first act with this seqNum, or null
        // when none matches.
        if (curActs == null){
            getCurActs(database);
        }
        for(int i = 0;i < curActs.size();i++){
            if(curActs.get(i).getSeqNum() == actSeqNum){
                return curActs.get(i);
            }
        }
        return null;
    }
    public List<Act> getCurActs(EachDBManager database){
        if (curActs == null){
            curActs = new ArrayList<>();
            // First call only: loads this lesson's acts of type "20000" and attaches to each the
            // first content row with p_id "-1", if there is one.
            Cursor cursor = database.rawQuery("act",null,"lesson_id = ? and type = ?",
                    new String[]{lessonId,"20000"},null,null);
            while ( cursor.moveToNext()){
                Act temp = new Act(cursor);
                Cursor cursor1 = database.rawQuery("content",null,"act_id = ? and p_id = ?",
                        new String[]{temp.getActId(),"-1"},null,null);
                if(cursor1.moveToNext()){
                    temp.setContent(new Content(cursor1,database));
                }
                cursor1.close();
                curActs.add(temp);
            }
            cursor.close();
        }
        // Sorted by seqNum descending on every call, so seqNums 1, 3, 2 come back as 3, 2, 1. The
        // returned list is the cached list itself.
        Collections.sort(curActs, new Comparator<Act>() {
            @Override
            public int compare(Act lhs, Act rhs) {
                if(lhs.getSeqNum() > rhs.getSeqNum()){
                    return -1;
                }else if(lhs.getSeqNum() == rhs.getSeqNum()){
                    return 0;
                }
                return 1;
            }
        });
        return curActs;
    }

    public void setCurActsNull(){
        // Clearing also empties any list already returned by getCurActs, since that list is the
        // same object. The next access reloads from the database.
        if(curActs != null){
            curActs.clear();
            curActs = null;
        }
    }

    public Act getAct(EachDBManager database,String actId){
        // Same lookup as the seqNum overload, but matches on actId.
        if (curActs == null){
            getCurActs(database);
        }
        for(int i = 0;i < curActs.size();i++){
            if(curActs.get(i).getActId().equals(actId)){
                return curActs.get(i);
            }
        }
        return null;
    }
    public void setReaded(EachDBManager database,int readed){
        // Writes the readed column first, then sets the field.
        ContentValues contentValues = new ContentValues();
        contentValues.put("readed",readed);
        database.updateTable("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
        this.readed = readed;
    }
    public void delete(EachDBManager database, String currentPath){
        // Removes every act of this lesson, of any type, together with its content. For each act,
        // the option rows are deleted before the content rows of each content, then the act row
        // itself. The lesson row, screenshots and videos are left.
        Cursor cursor = database.rawQuery("act",new String[]{"act_id"},"lesson_id = ?",new String[]{lessonId},null,null);
        while (cursor.moveToNext()){
            Cursor cursor1 = database.rawQuery("content",new String[]{"content_id"},"act_id = ?",new String[]{cursor.getString(0)},null,null);
            while (cursor1.moveToNext()){
                database.deleteTable("option","content_id = ? and act_id = ?",new String[]{cursor1.getString(0),cursor.getString(0)});
                database.deleteTable("content","content_id = ? and act_id = ?",new String[]{cursor1.getString(0),cursor.getString(0)});
            }
            cursor1.close();
            database.deleteTable("act","act_id = ?",new String[]{cursor.getString(0)});
        }
        cursor.close();
        // Empties the cached acts so they match the database.
        delCurAct();
    }

    public void setGroup(int groupId,EachDBManager database){
        this.groupId = groupId;
    }

    public void setLastNum(long lastNum, EachDBManager database){
        // Here the field is set before the database write, unlike setReaded and setStatus.
        this.lastNum = lastNum;//讲义或者测试动作的序号
        ContentValues contentValues = new ContentValues();
        contentValues.put("last_num",this.lastNum);
        database.updateTable("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
    }

    public int getIsdel() {
        return isDel;
    }

    public void setIsdel(int isdel,EachDBManager database) {
        // Writes only the isdel column through rawInsert on this lessonId, then sets the field.
        ContentValues contentValues = new ContentValues();
        contentValues.put("isdel",isdel);
        database.rawInsert("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
        isDel = isdel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status,EachDBManager database) {
        // Writes lesson_status first, then sets the field.
        ContentValues contentValues = new ContentValues();
        contentValues.put("lesson_status",status);
        database.updateTable("lesson",contentValues,"lesson_id = ?",new String[]{lessonId});
        this.status = status;
    }

    /**
     * Returns the stored counter without loading acts, so it stays 0 until getMaxActNum(database)
     * or setMaxActNum has run.
     */
    public int getMaxActNum() {
        return maxActNum;
    }

    public void setMaxActNum(int maxActNum) {
        this.maxActNum = maxActNum;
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

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getStaNum() {
        return staNum;
    }

    public void setStaNum(int staNum) {
        this.staNum = staNum;
    }

    public int getEndNum() {
        return endNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public long getLastNum() {
        return lastNum;
    }

    /**
     * Memory-only; the last_num column keeps its old value.
     */
    public void setLastNum(long lastNum) {
        this.lastNum = lastNum;
    }

    public int getHeartCnt() {
        return heartCnt;
    }

    public void setHeartCnt(int heartCnt) {
        this.heartCnt = heartCnt;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSignType() {
        return signType;
    }

    public int getAnswerPer() {
        return answerPer;
    }

    public void setAnswerPer(int answerPer) {
        this.answerPer = answerPer;
    }

    public int getCorrectPer() {
        return correctPer;
    }

    public void setCorrectPer(int correctPer) {
        this.correctPer = correctPer;
    }

    public int getScorePer() {
        return scorePer;
    }

    public void setScorePer(int scorePer) {
        this.scorePer = scorePer;
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public void setHaveVideo(boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    public List<LessonVideo> getVideos(EachDBManager database) {
        // Loaded once, matching both courseId and lessonId. Any exception is printed and
        // swallowed, so the list keeps whatever rows were read before the failure, possibly none.
        // Because the list is then non-null, it is not retried.
        if (videos == null){
            videos = new ArrayList<>();
            try {
                Cursor cursor = database.rawQuery("lesson_video",null,"course_id = ? and lesson_id = ?",
                        new String[]{courseId,lessonId},null,null);
                while (cursor.moveToNext()){
                    videos.add(new LessonVideo(cursor));
                }
                cursor.close();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return videos;
    }

    @Override
    public boolean equals(Object obj) {
        // Lessons are equal when their lessonId strings match, whatever their other fields.
        if (!(obj instanceof Lesson)){
            return false;
        }
        if (lessonId.equals(((Lesson)obj).getLessonId())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes lessonId alone to match equals, with 0 for a null id.
        return lessonId != null ? lessonId.hashCode() : 0;
    }
}
