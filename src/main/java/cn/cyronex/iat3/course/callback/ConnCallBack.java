/*
 * Callbacks for the class connection: success, failure, no-retry failure and chat failure.
 */
package cn.cyronex.iat3.course.callback;

/**
 * 课堂/聊天连接状态回调.
 */
public interface ConnCallBack {
    void onConSuccess();

    void onFaile();

    /** 重复登录等, 不再重连 */
    void onFaile2();

    void onChatFaile();
}
