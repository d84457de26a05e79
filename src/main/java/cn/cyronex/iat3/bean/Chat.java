/*
 * Represents one chat or answer message with a status code, a linked DataResource, sender id, send
 * time and praise flag, stored in the chat table. It is built from a chat proto, from an answer
 * proto, or from a chat row plus a lookup of its data_resource row. save writes the resource first
 * and then the chat row; the status methods update the row by msg_id and then copy the new value
 * into the object. isPlaying and isDown live only in memory and are not saved.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

import java.io.Serializable;

public class Chat implements Serializable {
    private long msgId;
    private String courseId;
    private int status;
    private DataResource data;
    private long time;//发送时间
    private long createrId;//发送人id
    private int isParise;//是否点评
    private boolean isPlaying;//语音播放标志
    private boolean isDown;

    public Chat(Cursor cursor, EachDBManager comDbManager) {
        this.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
        this.courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        this.status = cursor.getInt(cursor.getColumnIndex("status"));
        this.isParise=cursor.getInt(cursor.getColumnIndex("is_parise"));
        long dataId = cursor.getLong(cursor.getColumnIndex("data_id"));
        // Loads the linked resource by data_id; if no row matches, data stays null.
        Cursor data_cursor = comDbManager.rawQuery("data_resource", null, "id=?", new String[]{dataId + ""}, null, null);
        if (data_cursor.moveToNext()) {
            this.data = new DataResource(data_cursor);
        }
        data_cursor.close();
        this.time = cursor.getLong(cursor.getColumnIndex("time"));
        this.createrId = cursor.getLong(cursor.getColumnIndex("member_id"));
    }

    public Chat(CommunalProto.ChatPb chat) {
        this.msgId = chat.getMsgId();
        // The numeric course id is stored as text, the same form the row constructor reads back.
        this.courseId = chat.getCourseId() + "";
        this.time = chat.getTime();
        this.status = chat.getStatus().getNumber();
        this.data = new DataResource(chat.getData(), chat.getData().getId());
        this.createrId = chat.getMemberId();
        // Chat messages start with praise 0; only answers carry a praise value from the proto.
        this.isParise=0;
    }

    /**
     * Answers reuse this class: answer id becomes msgId and activity id becomes courseId, so save
     * puts both kinds in the chat table.
     */
    public Chat(StudentProto.AnswerSPb actChat) {
        this.msgId = actChat.getAnswerId();
        this.courseId = actChat.getActId() + "";
        this.time = actChat.getAnswerTime();
        this.status = actChat.getStatus().getNumber();
        this.data = new DataResource(actChat.getAnswerData(), actChat.getAnswerData().getId());
        this.createrId = actChat.getCreatorId();
        this.isParise=actChat.getIsParise();
    }

    public void save(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("msg_id",msgId);
        cv.put("course_id",courseId);
        cv.put("data_id",data.getDataId());
        cv.put("status",status);
        cv.put("time",time);
        cv.put("member_id",createrId);
        cv.put("is_parise",isParise);
        // The resource row is written before the chat row that points to it through data_id.
        data.save(comDbManager);
        comDbManager.rawInsert("chat", cv, "msg_id = ?", new String[]{msgId + ""});

    }

    /**
     * Takes only the status from the other message and writes it to the row of this message's own
     * msgId.
     */
    public void updateCenter(Chat chat, EachDBManager comDBManager) {
        this.status = chat.getStatus();
        ContentValues cv=new ContentValues();
        cv.put("status",status);
        comDBManager.updateTable("chat",cv,"msg_id = ?",new String[]{msgId+""});
    }

    /**
     * Keeps the row and sets its status to 4 instead of removing it.
     */
    public void delete(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",4);
        comDbManager.updateTable("chat",cv,"msg_id = ?",new String[]{msgId+""});
        this.status = 4;
    }

    public void setPlayed(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",2);
        comDbManager.updateTable("chat",cv,"msg_id = ?",new String[]{msgId+""});
        this.status = 2;
    }

    public void setChexiao(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",3);
        comDbManager.updateTable("chat",cv,"msg_id = ?",new String[]{msgId+""});
        this.status = 3;
    }

    public void setIsParise(EachDBManager comDbManager,int isParise) {
        ContentValues cv=new ContentValues();
        cv.put("is_parise",isParise);
        comDbManager.updateTable("chat",cv,"msg_id = ?",new String[]{msgId+""});
        this.isParise = isParise;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataResource getData() {
        return data;
    }

    public void setData(DataResource data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public int getIsParise() {
        return isParise;
    }

    /**
     * Equality rests on msgId alone.
     */
    public boolean equals(Object obj) {
        Chat chat = (Chat) obj;
        if (this.getMsgId() == chat.getMsgId()) {
            return true;
        } else {
            return false;
        }
    }
}
