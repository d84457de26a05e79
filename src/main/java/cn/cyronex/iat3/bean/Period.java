/*
 * Holds one timetable period of a room. It moves the period between the "period" table and the
 * server's PeriodPb. Start and end times are cut to their first five characters on the way in, so
 * the table and the objects both hold the short form.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class Period {
    private long periodId;
    private long roomId;
    private int seq;
    private String startTime;
    private String endTime;

    /**
     * Reads the current cursor row. The start_time and end_time columns must be non-null and at
     * least five characters long, because each one is truncated.
     */
    public Period(Cursor cursor) {
        this.periodId = cursor.getLong(cursor.getColumnIndex("period_id"));
        this.roomId = cursor.getLong(cursor.getColumnIndex("room_id"));
        this.seq = cursor.getInt(cursor.getColumnIndex("seq"));
        // Keeps the first five characters; a value such as 08:30:00 becomes 08:30. Re-reading an
        // already short value leaves it unchanged.
        this.startTime = cursor.getString(cursor.getColumnIndex("start_time")).substring(0, 5);
        this.endTime = cursor.getString(cursor.getColumnIndex("end_time")).substring(0, 5);
    }

    public Period(StudentProto.PeriodPb p) {
        this.periodId = p.getPeriodId();
        this.roomId = p.getRoomId();
        this.seq = p.getSeq();
        // Applies the same five-character truncation to server data, so values built from the
        // server and values loaded from the table compare alike.
        this.startTime = p.getStartTime().substring(0, 5);
        this.endTime = p.getEndTime().substring(0, 5);
    }

    /**
     * Writes the truncated times and selects the row by the pair of period_id and room_id.
     */
    public void save(EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("period_id", periodId);
        values.put("room_id", roomId);
        values.put("seq", seq);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        eachDBManager.rawInsert("period", values, "period_id = ? and room_id = ?", new String[]{periodId + "", roomId + ""});
    }

    public long getPeriodId() {
        return periodId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public boolean equals(Object obj) {
        return this.periodId == ((Period) obj).getPeriodId() && this.roomId == ((Period) obj).getRoomId();
    }
}
