/*
 * Represents one message in an activity's group chat, identified by activity id plus message
 * number, with a status, a linked DataResource and the creator's name and student number. It is
 * built from a group chat proto or from a clazz_chat row plus its data_resource row, and save
 * stores the resource and then the row. Status methods update the clazz_chat row matched on that
 * id pair and then the object. equals and hashCode both use the same pair, so equal messages hash
 * alike in sets and maps.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.EachDBManager;

import java.io.Serializable;

public class ClazzMsg implements Serializable {
    private String actId;
    private long num;
    private int state;
    private DataResource data;
    private String name;
    private String createrId;
    private boolean isPlaying;

    public ClazzMsg(LessonProto.GroupChatPb groupChat,String actId,IatApplication iApp) {
        this.actId=actId;
        this.state=groupChat.getStatus().getNumber();
        // A proto data id of zero or below is replaced by the application's last local data id so
        // the resource still has an id to be saved under: id 0 uses getLastLocalDataId(), id 42
        // stays 42.
        this.data=new DataResource(groupChat.getData(),groupChat.getData().getId()<=0l?iApp.getLastLocalDataId():groupChat.getData().getId());
        this.name=groupChat.getCreator().getTruename();
        this.createrId=groupChat.getCreator().getStudentNo();
        this.num=groupChat.getNum();
    }

    public ClazzMsg(Cursor cursor,EachDBManager comDbManager) {
        this.actId=cursor.getString(cursor.getColumnIndex("act_id"));
        this.num=cursor.getLong(cursor.getColumnIndex("msg_num"));
        long dataId=cursor.getLong(cursor.getColumnIndex("data_id"));
        // Loads the linked resource by data_id; if no row matches, data stays null.
        Cursor data_cursor = comDbManager.rawQuery("data_resource", null, "id=?", new String[]{dataId + ""}, null, null);
        if (data_cursor.moveToNext()){
            this.data=new DataResource(data_cursor);
        }
        data_cursor.close();
        this.createrId=cursor.getString(cursor.getColumnIndex("creator_no"));
        this.name=cursor.getString(cursor.getColumnIndex("creator_name"));
        this.state=cursor.getInt(cursor.getColumnIndex("status"));
    }

    public void save(EachDBManager comDbManager){
        ContentValues cv=new ContentValues();
        cv.put("act_id",actId);
        cv.put("msg_num",num);
        cv.put("data_id",data.getDataId());
        cv.put("creator_no",createrId);
        cv.put("creator_name",name);
        cv.put("status",state);
        data.save(comDbManager);
        // The row is matched on activity id and message number, with the number passed as text.
        comDbManager.rawInsert("clazz_chat",cv,"act_id = ? and msg_num = ?",new String[]{actId,num+""});
    }

    public void setPlayed(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",2);
        comDbManager.updateTable("clazz_chat",cv,"act_id = ? and msg_num = ?",new String[]{actId,num+""});
        this.state=2;
    }

    public void setChexiao(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",3);
        comDbManager.updateTable("clazz_chat",cv,"act_id = ? and msg_num = ?",new String[]{actId,num+""});
        this.state=3;
    }

    /**
     * Removes the matched clazz_chat row outright, unlike Chat.delete, which keeps the row with
     * status 4.
     */
    public void delete(EachDBManager comDbManager) {
        ContentValues cv=new ContentValues();
        cv.put("status",4);
        comDbManager.deleteTable("clazz_chat","act_id = ? and msg_num = ?",new String[]{actId,num+""});
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public DataResource getData() {
        return data;
    }

    public void setData(DataResource data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Two messages are equal when both activity id and message number match.
     */
    public boolean equals(Object obj) {
        ClazzMsg msg = (ClazzMsg) obj;
        if (this.actId.equals(msg.getActId()) && (this.getNum() == msg.getNum())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the activity id hash with both halves of the 64-bit num: num 5 adds 5, num 2^32
        // folds to 1.
        int result = actId == null ? 0 : actId.hashCode();
        return 31 * result + (int) (num ^ (num >>> 32));
    }
}
