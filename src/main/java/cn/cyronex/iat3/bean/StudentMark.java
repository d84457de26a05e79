package cn.cyronex.iat3.bean;

import java.io.Serializable;

/**
 * A student to be scored in GroupMarkActivity; passed to it in a Bundle.
 */
public class StudentMark implements Serializable {
    private String studentNo;
    private String name;
    private int score;

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
