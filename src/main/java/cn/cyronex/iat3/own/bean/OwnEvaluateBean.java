/*
 * Copies an EvaluateTeach.OwnEvalPlan message into plain fields: ids, display strings and two
 * start/end time pairs. OwnEvaluateListAdapter reads the course, dimension and title strings plus
 * the first time pair to build each row. The static field is a single slot shared by the whole
 * process and is not touched inside this class.
 */
package cn.cyronex.iat3.own.bean;

import cn.cyronex.iat3.proto.module.EvaluateTeach;

public class OwnEvaluateBean {

    /**
     * Static and public, so any code can read or replace it, and the value stays until it is
     * overwritten or the process ends.
     */
    public static OwnEvaluateBean current;

    private long etScheduleId;

    private String title;

    private String dimensionName;

    private long courseId;

    private String courseName;

    /**
     * The times are longs that the list adapter passes straight to new Date(long), so they are
     * treated as epoch milliseconds.
     */
    private long startTime;
    private long sumartyEndTime;
    private long startTime2;
    private long sumartyEndTime2;

    /**
     * Each value is copied once at construction, and no field is derived or checked.
     */
    public OwnEvaluateBean(EvaluateTeach.OwnEvalPlan pb) {
        this.etScheduleId = pb.getEtScheduleId();
        this.title = pb.getTitle();
        this.dimensionName = pb.getDimensionName();
        this.courseId = pb.getCourseId();
        this.courseName = pb.getCourseName();
        this.startTime = pb.getStartTime();
        this.sumartyEndTime = pb.getSumartyEndTime();
        this.startTime2 = pb.getStartTime2();
        // The message getter here is spelled getSummaryEndTime2, unlike this class's field and
        // accessor names, which matters when searching for the source of this value.
        this.sumartyEndTime2 = pb.getSummaryEndTime2();
    }

    public long getEtScheduleId() {
        return etScheduleId;
    }

    public void setEtScheduleId(long etScheduleId) {
        this.etScheduleId = etScheduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSumartyEndTime() {
        return sumartyEndTime;
    }

    public void setSumartyEndTime(long sumartyEndTime) {
        this.sumartyEndTime = sumartyEndTime;
    }

    public long getStartTime2() {
        return startTime2;
    }

    public void setStartTime2(long startTime2) {
        this.startTime2 = startTime2;
    }

    public long getSumartyEndTime2() {
        return sumartyEndTime2;
    }

    public void setSumartyEndTime2(long sumartyEndTime2) {
        this.sumartyEndTime2 = sumartyEndTime2;
    }
}
