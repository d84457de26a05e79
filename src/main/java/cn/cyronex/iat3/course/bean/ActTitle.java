package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.bean.Act;

import java.util.List;

/**
 * A day header of the offline course list (UnderActActivity) with the acts of that day. read is
 * true when one of them is still unread.
 */
public class ActTitle {
    private String date;
    private String week;
    private boolean read;
    private List<Act> acts;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<Act> getActs() {
        return acts;
    }

    public void setActs(List<Act> acts) {
        this.acts = acts;
    }
}
