/*
 * Represents a room in a hierarchy identified by room_id and p_id. A room is loaded from the
 * "room" table or a RoomPb and saved back by room_id. The in-memory parent link is separate from
 * the stored pId and is set only through setParent. That link drives both the full name built by
 * getRoomName and the id returned by getRootId.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class Room {
    private long RoomId;
    private String RoomName;
    private long pId;
    /**
     * Filled only by setParent. Neither constructor sets it and save does not write it, so a
     * freshly loaded room has no parent until the caller links one.
     */
    private Room parent;
    private long rootId;
    private int type;

    public Room(Cursor cursor) {
        this.RoomId = cursor.getLong(cursor.getColumnIndex("room_id"));
        this.pId = cursor.getLong(cursor.getColumnIndex("p_id"));
        this.RoomName = cursor.getString(cursor.getColumnIndex("room_name"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
    }

    public Room(StudentProto.RoomPb p) {
        this.RoomId = p.getRoomId();
        this.pId = p.getPId();
        this.RoomName = p.getRoomName();
        this.type = p.getType();
    }

    /**
     * Writes room_id, p_id, name and type, and selects the row by room_id alone.
     */
    public void save(EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("room_id", RoomId);
        values.put("p_id", pId);
        values.put("room_name", RoomName);
        values.put("type", type);
        eachDBManager.rawInsert("room", values, "room_id = ?", new String[]{RoomId + ""});
    }

    public long getRoomId() {
        return RoomId;
    }

    public void setRoomId(long roomId) {
        RoomId = roomId;
    }

    /**
     * Builds the name by prefixing the parent's full name recursively, with no separator. For
     * example, grandparent "A", parent "B" and room "C" give "ABC".
     */
    public String getRoomName() {
        if (parent == null) {
            return RoomName;
        } else {
            return parent.getRoomName() + RoomName;
        }
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public long getpId() {
        return pId;
    }

    public void setpId(long pId) {
        this.pId = pId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Room getParent() {
        return parent;
    }

    public void setParent(Room parent) {
        this.parent = parent;
    }

    /**
     * With no parent, returns this room's own id. Otherwise it returns parent.getRoomId(), which
     * is one level up. For example, in the chain G, P, C, calling it on C returns P's id.
     */
    public long getRootId() {
        if (parent == null) {
            return RoomId;
        } else {
            return parent.getRoomId();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this.RoomId == ((Room)obj).getRoomId();
    }
}
