/*
 * Holds one exercise question as received from the server. It is built only from a QuestionPb and
 * is not stored in a table here. The question body and the creator's avatar are both wrapped as
 * DataResource objects. Two questions are equal when their ids match, and the static current slot
 * lets screens share the selected question.
 */
package cn.cyronex.iat3.bean;

import cn.cyronex.iat3.proto.StudentProto;

import java.util.List;

public class Question {
    /**
     * A static slot shared across the app. It is null until some caller assigns it.
     */
    public static Question current;
    private long questionId;  // 习题ID
    private String title;   // 习题标题
    private DataResource data;       //习题内容
    private long time;   // 习题创建时间

    private long createrId; // 创建者ID
    private String createrNickname;   // 创建者昵称
    private DataResource createrHead;   // 创建者头像
    private List<String> labels; // 标签内容

    private int pariseCnt; // 点赞数
    private int commentCnt; // 评论数
    private int isParise;  // 是否被点赞

    /**
     * Copies every field from the protobuf. The question data and the creator head each become a
     * DataResource built with the id taken from the same sub-message.
     */
    public Question(StudentProto.QuestionPb qpb) {
        this.questionId = qpb.getId();
        this.title = qpb.getTitle();
        this.data = new DataResource(qpb.getQuestionData(), qpb.getQuestionData().getId());
        this.time = qpb.getTime();
        this.createrId = qpb.getCreatorId();
        this.createrNickname = qpb.getCreatorName();
        this.createrHead = new DataResource(qpb.getCreatorHeadData(), qpb.getCreatorHeadData().getId());
        // Keeps the label list exactly as the protobuf returns it; no copy is made here.
        this.labels = qpb.getLabelsList();
        this.pariseCnt = qpb.getPariseCnt();
        this.commentCnt = qpb.getCommentCnt();
        this.isParise = qpb.getIsParise();
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DataResource getData() {
        return data;
    }

    public void setData(DataResource data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public String getCreaterNickname() {
        return createrNickname;
    }

    public void setCreaterNickname(String createrNickname) {
        this.createrNickname = createrNickname;
    }

    public DataResource getCreaterHead() {
        return createrHead;
    }

    /**
     * Despite its name, this setter takes a DataResource and replaces the same field that
     * getCreaterHead returns.
     */
    public void setCreaterHeadurl(DataResource createrHead) {
        this.createrHead = createrHead;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public int getPariseCnt() {
        return pariseCnt;
    }

    public void setPariseCnt(int pariseCnt) {
        this.pariseCnt = pariseCnt;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public int getIsParise() {
        return isParise;
    }

    public void setIsParise(int isParise) {
        this.isParise = isParise;
    }

    @Override
    public boolean equals(Object obj) {
        Question q = (Question) obj;
        return this.getQuestionId() == q.getQuestionId();
    }
}
