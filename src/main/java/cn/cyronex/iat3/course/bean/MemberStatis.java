/*
 * Holds one point of a member's course statistics, built from exactly one of several protobuf
 * messages or from explicit values. Each constructor fills only its own group of fields, mostly
 * the member's value together with the average and maximum, plus the key that places the point: a
 * lesson id, a date string or a chapter id. Every other field keeps its default of zero or null,
 * so callers must read the getters that match the constructor used. getSignType turns the stored
 * sign code into display text.
 */
package cn.cyronex.iat3.course.bean;

import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.proto.StudentProto;

/**
 * 成员统计
 */
public class MemberStatis {
    private long lessonId;//课次id
    private long onceSign;//第一次签到
    private long secondSign;//第二次签到
    private int signType;//签到状态
    private int scorePer;//课堂表现分
    private int avgScorePer;//平均表现分
    private int maxScorePer;//最高表现分
    private int danmuCnt;//弹幕数目
    private int avgDanmuCnt;//平均弹幕数目
    private int maxDanmuCnt;//最大弹幕数目
    private int biaoxian;//表现分率
    private int avgBiaoxian;//平均表现分率
    private int maxBiaoxian;//最大表现分率
    private int noteCnt;//笔记数
    private int avgNoteCnt;//平均笔记数
    private int maxNoteCnt;//最大笔记数
    private String date;
    private int subPer;//作业/考试完成率
    private int avgSubPer;//平均作业/考试完成率
    private int maxSubPer;//最大作业/考试完成率
    private int outScorePer;//作业成绩
    private int outAvgScorePer;//平均作业成绩
    private int outMaxScorePer;//最大作业成绩
    private long chapterId;
    private int quesCnt;//问题回复数
    private int avgQuesCnt;//平均问题回复数
    private int maxQuesCnt;//最大问题回复数

    /**
     * Fills only lessonId, the two sign values and the sign code; none of the score or count
     * fields is set.
     */
    public MemberStatis(StudentProto.SignPb signPb) {
        lessonId = signPb.getLessonId();
        onceSign = signPb.getOnceSign();
        secondSign = signPb.getSecondSign();
        signType = signPb.getSignType();
    }

    /**
     * This and the next three message constructors are keyed by lesson id, like the sign
     * constructor. Each fills one triple of value, average and maximum.
     */
    public MemberStatis(StudentProto.SscorePb sscorePb) {
        lessonId = sscorePb.getLessonId();
        scorePer = sscorePb.getScorePer();
        avgScorePer = sscorePb.getAvgScorePer();
        maxScorePer = sscorePb.getMaxScorePer();
    }

    public MemberStatis(StudentProto.DanmuPb danmuPb) {
        lessonId = danmuPb.getLessonId();
        danmuCnt = danmuPb.getDanmuCnt();
        avgDanmuCnt = danmuPb.getAvgDanmuCnt();
        maxDanmuCnt = danmuPb.getMaxDanmuCnt();
    }

    public MemberStatis(StudentProto.BiaoxianPb biaoxianPb) {
        lessonId = biaoxianPb.getLessonId();
        biaoxian = biaoxianPb.getBiaoxian();
        avgBiaoxian = biaoxianPb.getAvgBiaoxian();
        maxBiaoxian = biaoxianPb.getMaxBiaoxian();
    }

    public MemberStatis(StudentProto.NotePb notePb) {
        lessonId = notePb.getLessonId();
        noteCnt = notePb.getNoteCnt();
        avgNoteCnt = notePb.getAvgNoteCnt();
        maxNoteCnt = notePb.getMaxNoteCnt();
    }

    /**
     * Keyed by date rather than lesson, so lessonId stays 0; only the completion triple is filled.
     */
    public MemberStatis(StudentProto.OutSubPb outSubPb) {
        date = outSubPb.getDate();
        subPer = outSubPb.getSubPer();
        avgSubPer = outSubPb.getAvgSubPer();
        maxSubPer = outSubPb.getMaxSubPer();
    }

    /**
     * Sets the same out-prefixed score triple as the OutScorePb constructor below, but keyed by
     * chapter id instead of date. The values come straight from the caller with no range check.
     */
    public MemberStatis(long chapterId, int outScorePer, int outAvgScorePer, int outMaxScorePer) {
        this.chapterId = chapterId;
        this.outScorePer = outScorePer;
        this.outAvgScorePer = outAvgScorePer;
        this.outMaxScorePer = outMaxScorePer;
    }

    /**
     * Maps the message's score fields into the out-prefixed fields, so getScorePer and its average
     * and maximum stay 0 for this kind of point.
     */
    public MemberStatis(StudentProto.OutScorePb scorePb) {
        date = scorePb.getDate();
        outScorePer = scorePb.getScorePer();
        outAvgScorePer = scorePb.getAvgScorePer();
        outMaxScorePer = scorePb.getMaxScorePer();
    }

    /**
     * Keyed by chapter id; the message's question counts go into the ques-prefixed fields.
     */
    public MemberStatis(StudentProto.OutQuestionPb outQuestionPb) {
        chapterId = outQuestionPb.getChapterId();
        quesCnt = outQuestionPb.getQuestionCnt();
        avgQuesCnt = outQuestionPb.getAvgQuestionCnt();
        maxQuesCnt = outQuestionPb.getMaxQuestionCnt();
    }


    public long getLessonId() {
        return lessonId;
    }

    public long getOnceSign() {
        return onceSign;
    }

    public long getSecondSign() {
        return secondSign;
    }

    /**
     * Matches the stored code against fixed values and returns a localized string; for example,
     * 21001 returns R.string.late. A code that matches none of them, including the default 0 left
     * by constructors that never set it, returns an empty string.
     */
    public String getSignType(Context context) {
        if (signType == 21000) {
            return context.getString(R.string.signed);
        } else if (signType == 21006) {
            return context.getString(R.string.teacher_sign);
        } else if (signType == 21005) {
            return context.getString(R.string.shi_jia);
        } else if (signType == 21004) {
            return context.getString(R.string.bing_jia);
        } else if (signType == 21001) {
            return context.getString(R.string.late);
        } else if (signType == 21002) {
            return context.getString(R.string.zao_tui);
        } else if (signType == 21003) {
            return context.getString(R.string.late_zao_tui);
        } else {
            return "";
        }
    }

    public int getScorePer() {
        return scorePer;
    }

    public int getAvgScorePer() {
        return avgScorePer;
    }

    public int getMaxScorePer() {
        return maxScorePer;
    }

    public int getDanmuCnt() {
        return danmuCnt;
    }

    public int getAvgDanmuCnt() {
        return avgDanmuCnt;
    }

    public int getMaxDanmuCnt() {
        return maxDanmuCnt;
    }

    public int getBiaoxian() {
        return biaoxian;
    }

    public int getAvgBiaoxian() {
        return avgBiaoxian;
    }

    public int getMaxBiaoxian() {
        return maxBiaoxian;
    }

    public int getNoteCnt() {
        return noteCnt;
    }

    public int getAvgNoteCnt() {
        return avgNoteCnt;
    }

    public int getMaxNoteCnt() {
        return maxNoteCnt;
    }

    public String getDate() {
        return date;
    }

    public int getSubPer() {
        return subPer;
    }

    public int getAvgSubPer() {
        return avgSubPer;
    }

    public int getMaxSubPer() {
        return maxSubPer;
    }

    public int getOutScorePer() {
        return outScorePer;
    }

    public int getOutAvgScorePer() {
        return outAvgScorePer;
    }

    public int getOutMaxScorePer() {
        return outMaxScorePer;
    }

    public long getChapterId() {
        return chapterId;
    }

    public int getQuesCnt() {
        return quesCnt;
    }

    public int getAvgQuesCnt() {
        return avgQuesCnt;
    }

    public int getMaxQuesCnt() {
        return maxQuesCnt;
    }
}
