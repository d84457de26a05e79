/*
 * Pairs a reply's protobuf message class with the callback that gets the parsed result. Both are
 * fixed at construction and only read afterwards.
 */
package cn.cyronex.iat3.course.callback;

import com.google.protobuf.GeneratedMessage;

/**
 * 课堂请求/推送回调: clazz 为应答的 protobuf 类型, 收到数据后由其 parseFrom(byte[]) 解析.
 */
public class ProtoCallback<T> {
    /**
     * Must be a GeneratedMessage subclass; per the class comment, received bytes are parsed with
     * its parseFrom(byte[]).
     */
    private Class<? extends GeneratedMessage> clazz;
    private TPCallBack<T> callBack;

    public ProtoCallback(Class<? extends GeneratedMessage> clazz, TPCallBack<T> callBack) {
        this.clazz = clazz;
        this.callBack = callBack;
    }

    public Class<? extends GeneratedMessage> getClazz() {
        return clazz;
    }

    public TPCallBack<T> getCallBack() {
        return callBack;
    }
}
