/*
 * Maps one recorded lesson video between three forms: a database row, a protobuf message from the
 * server, and the local "lesson_video" table. Either constructor fills the same ten fields, and
 * save writes them all back through EachDBManager.rawInsert. The row is keyed by lesson id, start
 * period and local field. The only getter that does more than return a field is getLocalField,
 * which turns the stored code into a localized label using a Context.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.proto.module.RecordedBroadcastModPb;
import cn.cyronex.iat3.utils.EachDBManager;

public class LessonVideo {
    private String courseId;
    private long roomId;
    private String lessonId;
    private int periodIdStart;
    private int periodIdEnd;
    private int type;
    /**
     * Holds the raw source code such as "VGA" or "TEA". It is part of the row key used by save,
     * and getLocalField turns it into display text.
     */
    private String localField;
    private String name;
    private String url;
    private int status;

    /**
     * Reads each column by name from the cursor's current row, so the cursor must already be
     * positioned on a row and must expose all ten column names. The cursor is neither moved nor
     * closed here.
     */
    public LessonVideo(Cursor cursor) {
        this.courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        this.roomId = cursor.getLong(cursor.getColumnIndex("room_id"));
        this.lessonId = cursor.getString(cursor.getColumnIndex("lesson_id"));
        this.periodIdStart = cursor.getInt(cursor.getColumnIndex("period_id_start"));
        this.periodIdEnd = cursor.getInt(cursor.getColumnIndex("period_id_end"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.localField = cursor.getString(cursor.getColumnIndex("local_field"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.status = cursor.getInt(cursor.getColumnIndex("status"));
    }

    public LessonVideo(RecordedBroadcastModPb.RecodedBroadcastPb p) {
        // Appending "" turns the proto's id into its decimal text, e.g. 42 becomes "42", so ids
        // from the server and ids read from the table are both kept as strings.
        this.courseId = p.getCourseId() + "";
        this.roomId = p.getRoomId();
        this.lessonId = p.getLessonId() + "";
        this.periodIdStart = p.getStartPeriod();
        this.periodIdEnd = p.getEndPeriod();
        this.type = p.getType();
        this.localField = p.getLocalField();
        this.name = p.getName();
        this.url = p.getUrl();
        this.status = p.getStatusId();
    }

    /**
     * Writes every field, including the raw localField code rather than the localized label, so
     * the row can be read back by the Cursor constructor unchanged.
     */
    public void save(EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("course_id", courseId);
        values.put("room_id", roomId);
        values.put("lesson_id", lessonId);
        values.put("period_id_start", periodIdStart);
        values.put("period_id_end", periodIdEnd);
        values.put("type", type);
        values.put("local_field", localField);
        values.put("name", name);
        values.put("url", url);
        values.put("status", status);
        // Passes lesson_id, period_id_start and local_field as the selection that identifies this
        // video's row. periodIdStart is converted to text because the selection arguments are
        // strings.
        eachDBManager.rawInsert("lesson_video", values, "lesson_id= ? and period_id_start = ? and local_field = ?", new String[]{lessonId, periodIdStart + "", localField});
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getPeriodIdStart() {
        return periodIdStart;
    }

    public void setPeriodIdStart(int periodIdStart) {
        this.periodIdStart = periodIdStart;
    }

    public int getPeriodIdEnd() {
        return periodIdEnd;
    }

    public void setPeriodIdEnd(int periodIdEnd) {
        this.periodIdEnd = periodIdEnd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes a Context because the labels come from string resources. Returns null when no code is
     * stored, and otherwise compares the code with each known value, case-sensitively.
     */
    public String getLocalField(Context context) {
        if (localField == null) return null;
        if (localField.equals("VGA")) {
            return context.getString(R.string.vga);
        } else if (localField.equals("FILM")) {
            return context.getString(R.string.film);
        } else if (localField.equals("STU_FULL")) {
            return context.getString(R.string.stu_full);
        } else if (localField.equals("HDMI")) {
            return context.getString(R.string.hdmi);
        } else if (localField.equals("TEA_FULL")) {
            return context.getString(R.string.tea_full);
        } else if (localField.equals("STU")) {
            return context.getString(R.string.student);
        } else if (localField.equals("TEA")) {
            return context.getString(R.string.teacher);
        }
        // An unrecognized code, for example "CAM2", is returned unchanged, so callers always get
        // either null or displayable text.
        return localField;
    }

    public void setLocalField(String localField) {
        this.localField = localField;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
