package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.bean.Act;

import java.util.List;

/**
 * A day header of the new/marked acts list with the acts of that day. Equal when the dates match.
 */
public class NewMarkedTitle {
    private String date;
    private List<Act> acts;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Act> getActs() {
        return acts;
    }

    public void setActs(List<Act> acts) {
        this.acts = acts;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NewMarkedTitle)) {
            return false;
        }
        return date != null && date.equals(((NewMarkedTitle) o).getDate());
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }
}
