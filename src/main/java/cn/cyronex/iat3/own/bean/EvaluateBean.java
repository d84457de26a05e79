/*
 * Moves an evaluation plan between a protobuf reply, an in-memory object and two local tables. One
 * constructor builds the plan and its questionnaire from the server message. The other rebuilds it
 * from a plan row and looks up the questionnaire row by content id and the built act id. save
 * writes the plan back through the per-user database manager. Identity everywhere is the triple of
 * plan, course and person ids.
 */
package cn.cyronex.iat3.own.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.EachDBManager;

/**
 * An evaluation plan of one teacher (person) in one course: a row of "eval_plan", keyed by
 * plan_id, course_id and person_id. Its questionnaire is a Content row whose act_id is built from
 * that key. type 1 is a plan handed out by the center, 0 one pushed in a lesson.
 */
public class EvaluateBean {

    /** The plan opened last; the detail screens read it. */
    public static EvaluateBean current;

    private long planId;
    private String planName;
    private long orgId;
    private String orgName;
    private long courseId;
    private String courseName;
    private long personId;
    private String personName;
    private long endTime;
    private int type;
    private Content content;
    private boolean del;

    public EvaluateBean(CommunalProto.EvalPlanPb pb, IatApplication application, int type) {
        planId = pb.getPlanId();
        planName = pb.getPlanName();
        orgId = pb.getOrgId();
        orgName = pb.getOrgName();
        courseId = pb.getCourseId();
        courseName = pb.getCourseName();
        personId = pb.getPersonId();
        personName = pb.getPersonName();
        endTime = pb.getEndTime();
        this.type = type;
        // made from the server's reply: marked as still returned, so EvaluateActivity keeps it
        del = true;
        // getContentActId reads planId, courseId and personId, so this line has to stay after all
        // three are assigned.
        content = new Content(pb.getContent(), "-1", application, getContentActId());
    }

    /**
     * del stays false here, unlike in the server constructor, so a plan read only from the
     * database starts out unmarked.
     */
    public EvaluateBean(Cursor cursor, EachDBManager eachDBManager) {
        planId = cursor.getLong(cursor.getColumnIndex("plan_id"));
        planName = cursor.getString(cursor.getColumnIndex("plan_name"));
        orgId = cursor.getLong(cursor.getColumnIndex("org_id"));
        orgName = cursor.getString(cursor.getColumnIndex("org_name"));
        courseId = cursor.getLong(cursor.getColumnIndex("course_id"));
        courseName = cursor.getString(cursor.getColumnIndex("course_name"));
        personId = cursor.getLong(cursor.getColumnIndex("person_id"));
        personName = cursor.getString(cursor.getColumnIndex("person_name"));
        endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        String contentId = cursor.getString(cursor.getColumnIndex("content_id"));
        // Matching on act id as well as content id ties the questionnaire to this plan, course and
        // person, not just to the content id.
        Cursor contentCursor = eachDBManager.rawQuery("content", null, "content_id = ? and act_id = ?", new String[]{contentId, getContentActId()}, null, null);
        // With no matching row, content stays null, and save then writes no content_id and skips
        // the questionnaire.
        if (contentCursor.moveToNext()) {
            content = new Content(contentCursor, eachDBManager);
        }
        contentCursor.close();
    }

    /**
     * Example: plan 3, course 7 and person 9 give eval_3_7_9. Both constructors build the key this
     * same way, so a reply and a later reload look up the same act id.
     */
    private String getContentActId() {
        return "eval_" + planId + "_" + courseId + "_" + personId;
    }

    /**
     * Writes the plan row; the questionnaire is written only when its row is not stored yet, so
     * its read flag and answers stay.
     */
    public void save(IatApplication application) {
        EachDBManager manager = application.getEachDBManager();
        ContentValues values = new ContentValues();
        values.put("plan_id", planId);
        values.put("plan_name", planName);
        values.put("org_id", orgId);
        values.put("org_name", orgName);
        values.put("course_id", courseId);
        values.put("course_name", courseName);
        values.put("person_id", personId);
        values.put("person_name", personName);
        values.put("end_time", endTime);
        values.put("type", type);
        if (content != null) {
            values.put("content_id", content.getContentId());
            // The existence check uses the content's own id and act id, the same pair the reload
            // constructor queries on.
            Cursor cursor = manager.rawQuery("content", null, "content_id = ? and act_id = ?", new String[]{content.getContentId(), content.getActId()}, null, null);
            boolean stored = cursor.moveToNext();
            cursor.close();
            if (!stored) {
                content.save(manager);
            }
        }
        // The key triple is passed as the where clause with its values as strings, the same three
        // ids that equals compares.
        manager.rawInsert("eval_plan", values, "plan_id = ? and course_id = ? and person_id = ?", new String[]{planId + "", courseId + "", personId + ""});
    }

    public long getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public long getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public long getEndTime() {
        return endTime;
    }

    public Content getContent() {
        return content;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EvaluateBean)) {
            return false;
        }
        EvaluateBean bean = (EvaluateBean) o;
        return planId == bean.getPlanId() && courseId == bean.getCourseId() && personId == bean.getPersonId();
    }

    @Override
    public int hashCode() {
        // XOR of the three ids, cut to an int; equal plans always hash alike, while different
        // triples such as 1,2,3 and 3,2,1 both give 0 and share a bucket.
        return (int) (planId ^ courseId ^ personId);
    }
}
