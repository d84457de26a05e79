/*
 * Represents a notice and moves it between a row of the local notice table, a NoticePb protobuf
 * message and a questionnaire item shown as a notice. save inserts the row keyed by notice_id,
 * setReaded(EachDBManager) marks it read in both the table and memory, and delete removes the row.
 * equals and hashCode both use only noticeId, so the two agree when notices are used as keys in
 * hash collections.
 */
package cn.cyronex.iat3.course.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.EachDBManager;

public class Notice {
    private long noticeId;
    private int type;//类型
    private String title;//标题
    private String createrName;//创建者
    private long time;//时间
    private String data;//内容
    private long id;
    private int readed;//0未读，1已读
    private int status;
    /**
     * Static, so it is one value shared by every caller in the process rather than one per notice.
     */
    public static Notice current;

    /**
     * status is not read from the row and stays 0; save never writes a status column either.
     */
    public Notice(Cursor cursor) {
        noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        time = cursor.getLong(cursor.getColumnIndex("create_time"));
        id = cursor.getLong(cursor.getColumnIndex("id"));
        createrName = cursor.getString(cursor.getColumnIndex("creator_name"));
        title = cursor.getString(cursor.getColumnIndex("notice_title"));
        type = cursor.getInt(cursor.getColumnIndex("notice_type"));
        readed = cursor.getInt(cursor.getColumnIndex("readed"));
    }

    public Notice(StudentProto.NoticePb noticePb) {
        noticeId = noticePb.getNoticeId();
        data = noticePb.getData();
        time = noticePb.getCreateTime();
        createrName = noticePb.getCreatorName();
        title = noticePb.getNoticeTitle();
        type = noticePb.getType().getNumber();
        id = noticePb.getId();
        status = noticePb.getStatus().getNumber();
        readed = noticePb.getReaded();
    }

    /**
     * Reuses the notice fields for a questionnaire: type is forced to 0, id and status stay 0, and
     * the read flag takes the item's comment value.
     */
    public Notice(SystemModPb.QuestionnaireItem questionnaireItem) {
        noticeId = questionnaireItem.getQuestionnaireId();
        data = questionnaireItem.getNote();
        time = questionnaireItem.getBeginTime();
        createrName = questionnaireItem.getCreator();
        title = questionnaireItem.getContentName();
        type = 0;
        readed = questionnaireItem.getComment();
    }

    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("notice_id", noticeId);
        cv.put("data", data);
        cv.put("create_time", time);
        cv.put("creator_name", createrName);
        cv.put("notice_title", title);
        cv.put("notice_type", type);
        cv.put("id", id);
        cv.put("readed", readed);
        dbManager.rawInsert("notice", cv, "notice_id = ?", new String[]{"" + noticeId});
    }

    public int getReaded() {
        return readed;
    }

    /**
     * Updates the table before the field, so if updateTable throws, the in-memory flag still shows
     * the old value. Unlike setReaded(int), this persists the change.
     */
    public void setReaded(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("readed", 1);
        dbManager.updateTable("notice", cv, "notice_id = ?", new String[]{"" + noticeId});
        readed = 1;
    }

    public void delete(EachDBManager dbManager) {
        dbManager.deleteTable("notice", "notice_id = ?", new String[]{"" + noticeId});
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Changes only the in-memory flag; nothing is written to the table.
     */
    public void setReaded(int readed) {
        this.readed = readed;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        Notice notice = (Notice) o;
        if (getNoticeId() == notice.getNoticeId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Folds the high 32 bits of the id into the low ones, as Long.hashCode does. For noticeId 5
     * the result is 5; for 4294967297 (2^32 + 1) the xor gives 2^32, which casts to int 0.
     */
    @Override
    public int hashCode() {
        return (int) (noticeId ^ (noticeId >>> 32));
    }
}
