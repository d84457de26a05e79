package cn.cyronex.iat3.home.bean;

/**
 * A course in the course filter of NewActListActivity: its id and name (data). Equal when the course
 * ids match.
 */
public class CourseBean {
    private String courseId;
    private String data;
    private boolean choosed;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CourseBean && courseId != null && courseId.equals(((CourseBean) o).getCourseId());
    }

    @Override
    public int hashCode() {
        return courseId == null ? 0 : courseId.hashCode();
    }
}
