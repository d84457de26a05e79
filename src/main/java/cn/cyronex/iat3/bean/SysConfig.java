/*
 * Collects refresh intervals and finish flags for the different kinds of data the app keeps in
 * sync. Every interval starts at 180000 and every flag starts false. A new instance therefore
 * reports every kind as not finished, with all intervals equal.
 */
package cn.cyronex.iat3.bean;

public class SysConfig {
    /**
     * The base, course and lesson intervals have getters but no setters, so they stay at 180000
     * for the life of the object. The other seven intervals can be changed.
     */
    private long baseRefresh = 180000;
    private long courseRefresh = 180000;
    private long lessonRefresh = 180000;
    private long actRefresh = 180000;
    private long answerRefresh = 180000;
    private long memberRefresh = 180000;
    private long courseMemberRefresh = 180000;
    private long noticeRefresh = 180000;
    private long timeRefresh = 180000;
    private long wjRefresh = 180000;

    /**
     * Each of the seven flags has a getter and a setter and is never changed inside this class.
     * Whatever marks a kind as finished happens in the callers.
     */
    private boolean memberFinish = false;
    private boolean lessonFinish = false;
    private boolean actFinish = false;
    private boolean noticeFinish = false;
    private boolean answerFinish = false;
    private boolean courseFinish = false;
    private boolean wjFinish = false;

    public boolean isMemberFinish() {
        return memberFinish;
    }

    public void setMemberFinish(boolean memberFinish) {
        this.memberFinish = memberFinish;
    }

    public boolean isLessonFinish() {
        return lessonFinish;
    }

    public void setLessonFinish(boolean lessonFinish) {
        this.lessonFinish = lessonFinish;
    }

    public boolean isActFinish() {
        return actFinish;
    }

    public void setActFinish(boolean actFinish) {
        this.actFinish = actFinish;
    }

    public boolean isNoticeFinish() {
        return noticeFinish;
    }

    public void setNoticeFinish(boolean noticeFinish) {
        this.noticeFinish = noticeFinish;
    }

    /**
     * Each interval getter returns the stored value as it stands, whether it is the default or set
     * earlier, with no bounds check. A setter given 0 or a negative value stores it unchanged.
     */
    public long getBaseRefresh() {
        return baseRefresh;
    }

    public long getCourseRefresh() {
        return courseRefresh;
    }

    public long getLessonRefresh() {
        return lessonRefresh;
    }

    public long getActRefresh() {
        return actRefresh;
    }

    public long getMemberRefresh() {
        return memberRefresh;
    }

    public void setMemberRefresh(long memberRefresh) {
        this.memberRefresh = memberRefresh;
    }

    public long getNoticeRefresh() {
        return noticeRefresh;
    }

    public void setNoticeRefresh(long noticeRefresh) {
        this.noticeRefresh = noticeRefresh;
    }

    public void setActRefresh(long actRefresh) {
        this.actRefresh = actRefresh;
    }

    public long getAnswerRefresh() {
        return answerRefresh;
    }

    public void setAnswerRefresh(long answerRefresh) {
        this.answerRefresh = answerRefresh;
    }

    public boolean isAnswerFinish() {
        return answerFinish;
    }

    public void setAnswerFinish(boolean answerFinish) {
        this.answerFinish = answerFinish;
    }

    public long getCourseMemberRefresh() {
        return courseMemberRefresh;
    }

    public void setCourseMemberRefresh(long courseMemberRefresh) {
        this.courseMemberRefresh = courseMemberRefresh;
    }

    public long getTimeRefresh() {
        return timeRefresh;
    }

    public void setTimeRefresh(long timeRefresh) {
        this.timeRefresh = timeRefresh;
    }

    public boolean isCourseFinish() {
        return courseFinish;
    }

    public void setCourseFinish(boolean courseFinish) {
        this.courseFinish = courseFinish;
    }

    public long getWjRefresh() {
        return wjRefresh;
    }

    public void setWjRefresh(long wjRefresh) {
        this.wjRefresh = wjRefresh;
    }

    public boolean isWjFinish() {
        return wjFinish;
    }

    public void setWjFinish(boolean wjFinish) {
        this.wjFinish = wjFinish;
    }
}
