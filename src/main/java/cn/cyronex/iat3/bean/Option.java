/*
 * Represents one choice within a content item of an activity. It can be loaded from the "option"
 * table or built from a server OptionItemPb, and it is written back with save. The attached
 * DataResource lives in its own "data_resource" table and is linked through data_id. Loading
 * therefore runs a second query, and saving writes the resource before the option row.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class Option {
    private String actId;
    private String contentId;
    private int seqNum;
    private DataResource data;
    /**
     * A flag held only in memory. Neither constructor sets it, so it starts false, and save does
     * not persist it.
     */
    private boolean isDown;

    public Option(Cursor cursor, EachDBManager manager) {
        this.actId = cursor.getString(cursor.getColumnIndex("act_id"));
        this.contentId = cursor.getString(cursor.getColumnIndex("content_id"));
        this.seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        // Looks up the linked resource by the row's data_id, converted to text for the selection
        // argument.
        Cursor drCursor = manager.rawQuery("data_resource", null, "id=?", new String[]{cursor.getLong(cursor.getColumnIndex("data_id")) + ""}, null, null);
        // Only the first matching row is used. If there is none, data stays null, and a later save
        // omits data_id.
        if (drCursor.moveToNext()) {
            this.data = new DataResource(drCursor);
        }
        // The secondary cursor is opened and closed here, while the caller's cursor is left open
        // and in place.
        drCursor.close();
    }

    public Option(CommunalProto.OptionItemPb p, String contentId, String actId) {
        this.actId = actId;
        this.contentId = contentId;
        this.seqNum = p.getSeq();
        this.data = new DataResource(p.getDataResource(), p.getDataResource().getId());
    }

    /**
     * Saves the linked resource first and then inserts the option row, selecting it by act_id,
     * content_id and seq_num.
     */
    public void save(EachDBManager manager) {
        ContentValues values = new ContentValues();
        values.put("act_id", actId);
        values.put("content_id", contentId);
        values.put("seq_num", seqNum);
        if (data != null) {
            values.put("data_id", data.getDataId());
            data.save(manager);
        }
        manager.rawInsert("option", values, "act_id = ? and content_id = ? and seq_num = ?", new String[]{actId, contentId, seqNum + ""});
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public String getActId() {
        return actId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public DataResource getData() {
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        return this.contentId.equals(((Option)obj).getContentId()) && this.seqNum == ((Option)obj).getSeqNum();
    }
}
