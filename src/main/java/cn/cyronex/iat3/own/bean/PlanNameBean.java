/*
 * Holds a plan name and whether the filter has it chosen; the name is fixed at construction, while
 * the chosen flag can change later.
 */
package cn.cyronex.iat3.own.bean;

/**
 * A plan name in the filter of EvaluateActivity. Equal when the names match.
 */
public class PlanNameBean {
    private String data;
    private boolean choosed;

    public PlanNameBean(String data, boolean choosed) {
        this.data = data;
        this.choosed = choosed;
    }

    public String getData() {
        return data;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public boolean equals(Object o) {
        // The chosen flag takes no part in equality, so a chosen and an unchosen bean with the
        // same name are equal.
        return o instanceof PlanNameBean && data != null && data.equals(((PlanNameBean) o).getData());
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }
}
