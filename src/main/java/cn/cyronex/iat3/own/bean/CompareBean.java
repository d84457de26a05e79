/*
 * Mutable holder for one member's id, name and five int counters, with plain getters and setters
 * and no validation or derived values.
 */
package cn.cyronex.iat3.own.bean;

/**
 * There is no constructor, so a new instance has memberId and every counter at 0 and name at null
 * until the setters are called.
 */
public class CompareBean {

    private long memberId;

    private String name;

    private int zongheScore;

    private int pingjunScore;

    private int zanCnt;

    private int flowerCnt;

    private int signLv;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZongheScore() {
        return zongheScore;
    }

    public void setZongheScore(int zongheScore) {
        this.zongheScore = zongheScore;
    }

    public int getPingjunScore() {
        return pingjunScore;
    }

    public void setPingjunScore(int pingjunScore) {
        this.pingjunScore = pingjunScore;
    }

    public int getZanCnt() {
        return zanCnt;
    }

    public void setZanCnt(int zanCnt) {
        this.zanCnt = zanCnt;
    }

    public int getFlowerCnt() {
        return flowerCnt;
    }

    public void setFlowerCnt(int flowerCnt) {
        this.flowerCnt = flowerCnt;
    }

    public int getSignLv() {
        return signLv;
    }

    public void setSignLv(int signLv) {
        this.signLv = signLv;
    }
}
