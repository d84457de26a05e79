package cn.cyronex.iat3.home.bean;

/**
 * A date (yyyy-MM-dd) in the time filter of NewActListActivity. Equal when the dates match.
 */
public class TimeBean {
    private String data;
    private boolean choosed;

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
        return o instanceof TimeBean && data != null && data.equals(((TimeBean) o).getData());
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }
}
