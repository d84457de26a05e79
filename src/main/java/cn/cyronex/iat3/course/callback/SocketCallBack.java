package cn.cyronex.iat3.course.callback;

/**
 * 课堂 TCP 收发线程断开时回调, 由连接方重连.
 */
public interface SocketCallBack {
    void onReConn();
}
