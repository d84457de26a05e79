/*
 * Holds one log entry: a number, a success flag and a boxed time that may be null. Two entries
 * count as equal when their numbers match.
 */
package cn.cyronex.iat3.bean;

public class LogBean {
    private int num;
    private boolean success;
    private Long time;

    public LogBean(int num, boolean success, Long time) {
        this.num = num;
        this.success = success;
        this.time = time;
    }

    public int getNum() {
        return num;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object obj) {
        return num == ((LogBean)obj).getNum();
    }
}
