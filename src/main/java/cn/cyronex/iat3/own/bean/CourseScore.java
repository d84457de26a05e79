/*
 * Flattens a protobuf course-score message into plain fields for list display. Enum fields are
 * stored as their wire numbers and the label list becomes a single boolean, so the adapter
 * compares ints and never touches protobuf types.
 */
package cn.cyronex.iat3.own.bean;

import cn.cyronex.iat3.proto.StudentProto;

public class CourseScore {

    private long courseId;

    private String courseName;

    private int courseType;

    private int score;

    private int gotScore;

    private String teacher;

    private int endType;

    private boolean yjsLabel;

    public boolean isYjsLabel() {
        return yjsLabel;
    }

    public void setYjsLabel(boolean yjsLabel) {
        this.yjsLabel = yjsLabel;
    }

    /**
     * Copies each field once; later changes to the protobuf object are not seen, and the setters
     * can overwrite any copied value.
     */
    public CourseScore(StudentProto.CourseScorePb courseScorePb) {
        this.courseId = courseScorePb.getCourseId();
        this.courseName = courseScorePb.getCourseName();
        // getNumber() keeps the raw enum number (for example 18001), which is what
        // CourseScoreListAdapter compares against, so changing this to the enum constant would
        // break those checks.
        this.courseType = (courseScorePb.getType().getNumber());
        this.score = (courseScorePb.getScore());
        this.gotScore = (courseScorePb.getGotScore());
        this.teacher = (courseScorePb.getTeacher());
        this.endType = (courseScorePb.getEndType().getNumber());
        // Stops at the first label whose id is 111; with no labels, or none matching, yjsLabel
        // keeps its default false.
        for (int i = 0; i < courseScorePb.getLabelPbCount(); i++) {
            if (courseScorePb.getLabelPb(i).getLabelId() == 111) {
                yjsLabel = true;
                break;
            }
        }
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

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getGotScore() {
        return gotScore;
    }

    public void setGotScore(int gotScore) {
        this.gotScore = gotScore;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }
}
