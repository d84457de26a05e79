package cn.cyronex.iat3.bean;

import java.io.Serializable;

/**
 * A lesson group as pushed for group choosing (SelectGroupActivity) and group marking
 * (GroupMarkActivity); passed to them in a Bundle.
 */
public class Group implements Serializable {
    private int id;
    private String[] names;
    private int num;
    private boolean markable;
    private int score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isMarkable() {
        return markable;
    }

    public void setMarkable(boolean markable) {
        this.markable = markable;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
