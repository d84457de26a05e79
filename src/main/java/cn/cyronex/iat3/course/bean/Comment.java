package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.bean.DataResource;

/**
 * A comment shown by CommentListAdapter: author, avatar resource, text and time (epoch ms).
 */
public class Comment {
    private DataResource createrHead;
    private String createrNickname;
    private String data;
    private long time;

    public DataResource getCreaterHead() {
        return createrHead;
    }

    public String getCreaterNickname() {
        return createrNickname;
    }

    public String getData() {
        return data;
    }

    public long getTime() {
        return time;
    }
}
