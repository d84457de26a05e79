/*
 * Plain holder for an IP address, a course name and a connection time, compared by address and
 * course name only.
 */
package cn.cyronex.iat3.bean;

public class InputIp {
    private String ip;
    private String courseName;
    private long conTime;

    public InputIp(String ip, String courseName, long conTime) {
        this.ip = ip;
        this.courseName = courseName;
        this.conTime = conTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getConTime() {
        return conTime;
    }

    public void setConTime(long conTime) {
        this.conTime = conTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with the same ip and courseName are equal whatever their conTime; otherwise
        // it falls back to identity. Expects obj to be a non-null InputIp and both fields to be
        // non-null.
        if (ip.equals(((InputIp)obj).getIp()) && courseName.equals(((InputIp)obj).getCourseName())){
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, counting null as 0, so equal entries
        // share a hash.
        return 31 * (ip == null ? 0 : ip.hashCode()) + (courseName == null ? 0 : courseName.hashCode());
    }
}
