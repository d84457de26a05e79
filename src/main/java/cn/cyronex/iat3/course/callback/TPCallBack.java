package cn.cyronex.iat3.course.callback;

import java.io.File;

/**
 * 课堂请求/推送的结果回调: msg 为解析后的 protobuf, data/file 为附件(大于10M时为文件).
 */
public interface TPCallBack<T> {
    void onData(T msg, byte[] data, File file);

    void oError(int code);
}
