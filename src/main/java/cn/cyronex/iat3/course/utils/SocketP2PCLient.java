/*
 * Manages one classroom connection and the request queue used by the socket threads. connect works
 * on a new thread: it tries TCP first and, only if that fails, starts the UDP threads, reporting
 * through guard. emit registers a reply callback under cmd+1 and appends a SendData with a fresh
 * ack id to sendDataList; on registers a handler for pushed commands. The queue, callbacks and
 * timestamps are static, so every instance shares them, and all threads receive lock, under which
 * waitData and st are reset. onReConn retries a dropped TCP link, and onDestory stops every thread
 * and clears the shared state.
 */
package cn.cyronex.iat3.course.utils;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.SendData;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.SocketCallBack;
import cn.cyronex.iat3.course.thread.P2PRecvThread;
import cn.cyronex.iat3.course.thread.P2PSendThread;
import cn.cyronex.iat3.course.thread.SocketRecvThread;
import cn.cyronex.iat3.course.thread.SocketSendThread;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 课堂连接客户端. connect 先用 TCP 连教师端 persent.host:port (conMode 4, SocketSendThread/SocketRecvThread);
 * 连不上且课堂允许 P2P 时, 走 UDP + KCP 经中心服务器中转 (P2PSendThread/P2PRecvThread), 服务器地址为
 * persent.centerIp, 为空时用学校地址 (host:port, 同中心的端口, UDP).
 * 请求排队在 sendDataList, 一次只有一个在等应答(waitData); 应答 cmd+1 回调 emitEvents, 推送回调 onEvents.
 */
public class SocketP2PCLient implements SocketCallBack {
    /**
     * Declared as EmitEvents so emit can call add, which queues a second callback for a key that
     * already has one instead of overwriting it.
     */
    public static Map<Integer, ProtoCallback> emitEvents = new EmitEvents();
    /**
     * One handler per pushed command; a later on call for the same cmd replaces the earlier
     * handler.
     */
    public static Map<Integer, ProtoCallback> onEvents = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so emit can append from any thread while other threads iterate it
     * without a ConcurrentModificationException.
     */
    public static List<SendData> sendDataList = new CopyOnWriteArrayList<>();
    /**
     * Set to null under lock whenever a TCP connection opens and when the client is destroyed.
     */
    public static volatile SendData waitData;
    public static volatile long st;
    /**
     * Both are set to the current time when a TCP link opens; lastRecv is set to 0 when the UDP
     * path starts, and both are set to 0 on destroy.
     */
    public static volatile long lastSend;
    public static volatile long lastRecv;
    /**
     * Both set to 0 when the UDP path starts and on destroy.
     */
    public static volatile long serverLastSend;
    public static volatile long serverLastRecv;
    /**
     * Counter behind getAckId; the first id is 1, and after Integer.MAX_VALUE it wraps to negative
     * values.
     */
    private static int ackId;

    private Persent persent;
    private IatApplication iApp;
    private ConnCallBack callBack;
    /**
     * Passed to all four thread types; waitData and st are reset while holding it, so a reset
     * never interleaves with other code holding this lock.
     */
    private final Lock lock = new ReentrantLock();
    private Socket socket;
    private SocketSendThread sendThread;
    private SocketRecvThread recvThread;
    private DatagramSocket udp;
    private P2PSendThread p2pSendThread;
    private P2PRecvThread p2pRecvThread;
    /**
     * Set by onDestory; checked by guard, the retry loop and the start of each transport, so
     * nothing new starts or reports after destroy.
     */
    private volatile boolean destroyed;
    /**
     * Lets onFaile and onFaile2 report at most once; only connect sets it back to false.
     */
    private volatile boolean failed;
    /**
     * Guarded by this object's monitor; true while an onReConn retry loop runs, so a second
     * onReConn call returns at once.
     */
    private boolean reconnecting;

    /**
     * 同一命令可能连续排队多次(如多个 302101), 应答按顺序到达; 同 key 的回调排队, 前一个移除后补上下一个.
     */
    private static class EmitEvents extends ConcurrentHashMap<Integer, ProtoCallback> {
        /**
         * Callbacks waiting behind the one in the map, per key, oldest first; a plain HashMap
         * because only the synchronized methods below touch it.
         */
        private final Map<Integer, LinkedList<ProtoCallback>> waits = new HashMap<>();

        /**
         * Example: emit(5, …) twice puts the first callback under key 6 and queues the second in
         * waits; the first remove(6) returns the first and installs the second.
         */
        synchronized void add(int key, ProtoCallback callback) {
            if (containsKey(key)) {
                LinkedList<ProtoCallback> list = waits.get(key);
                if (list == null) {
                    list = new LinkedList<>();
                    waits.put(key, list);
                }
                list.add(callback);
            } else {
                put(key, callback);
            }
        }

        /**
         * Returns the callback stored under key and moves the oldest waiting one into its place,
         * so successive replies with the same cmd reach their callbacks in the order emit
         * registered them. A key with no waiting list is simply removed.
         */
        @Override
        public synchronized ProtoCallback remove(Object key) {
            ProtoCallback callback = super.remove(key);
            LinkedList<ProtoCallback> list = waits.get(key);
            if (list != null && !list.isEmpty()) {
                put((Integer) key, list.removeFirst());
            }
            return callback;
        }

        @Override
        public synchronized void clear() {
            // Clearing waits as well keeps a later remove from promoting callbacks registered
            // before clear.
            waits.clear();
            super.clear();
        }
    }

    /**
     * 交给收发线程的回调: 关闭后不再通知, 失败只通知一次.
     */
    private final ConnCallBack guard = new ConnCallBack() {
        @Override
        public void onConSuccess() {
            if (!destroyed && callBack != null) callBack.onConSuccess();
        }

        @Override
        public void onFaile() {
            // failed is set before notifying, so whichever of onFaile and onFaile2 runs first is
            // the only one reported.
            if (!destroyed && !failed && callBack != null) {
                failed = true;
                callBack.onFaile();
            }
        }

        @Override
        public void onFaile2() {
            if (!destroyed && !failed && callBack != null) {
                failed = true;
                callBack.onFaile2();
            }
        }

        @Override
        public void onChatFaile() {
            // Chat failures are passed on even after failed is set; only destroy silences them.
            if (!destroyed && callBack != null) callBack.onChatFaile();
        }
    };

    /**
     * Only stores the inputs; nothing connects until connect is called.
     */
    public SocketP2PCLient(Persent persent, IatApplication iApp) {
        this.persent = persent;
        this.iApp = iApp;
    }

    /**
     * Synchronized on the class, so concurrent emits from different threads and instances never
     * receive the same id.
     */
    public static synchronized int getAckId() {
        return ++ackId;
    }

    /**
     * Resets destroyed and failed, so a client can connect again after onDestory. The work runs on
     * a new thread because the TCP connect can block for up to 5 s.
     */
    public void connect(ConnCallBack callBack) {
        this.callBack = callBack;
        destroyed = false;
        failed = false;
        new Thread() {
            @Override
            public void run() {
                // TCP wins when it connects; the UDP path is tried only after it fails, and
                // onFaile fires here only when startP2P cannot start its threads, since those
                // threads report through guard themselves.
                if (openTcp()) {
                    guard.onConSuccess();
                } else if (!startP2P()) {
                    guard.onFaile();
                }
            }
        }.start();
    }

    /**
     * 发送请求, 应答 cmd+1 回调 callback.
     */
    public void emit(int cmd, byte[] proto, List<File> files, ProtoCallback callback) {
        // The callback is stored before the request is queued, so a reply cannot arrive before its
        // callback exists; with a null callback the request is still sent but its reply has no
        // handler here.
        if (callback != null) {
            ((EmitEvents) emitEvents).add(cmd + 1, callback);
        }
        sendDataList.add(new SendData(cmd, getAckId(), proto, files));
    }

    /**
     * 注册服务器推送 cmd 的回调.
     */
    public void on(int cmd, ProtoCallback callback) {
        onEvents.put(cmd, callback);
    }

    /**
     * TCP 收发线程断开时调用(可能多次): 只处理当前连接, 每 2s 重连一次, 5 次失败后 onFaile.
     */
    @Override
    public void onReConn() {
        // Acts only on a TCP socket that exists and is closed, with no retry loop already running;
        // a UDP connection has no socket, so calls return at once. Setting reconnecting inside the
        // block makes concurrent calls from both threads start at most one loop.
        synchronized (this) {
            if (destroyed || reconnecting || socket == null || !socket.isClosed()) return;
            reconnecting = true;
        }
        new Thread() {
            @Override
            public void run() {
                // Up to 5 tries, each after a 2 s pause; since each connect can wait 5 s, failure
                // is reported after at most about 5 × (2 + 5) = 35 s.
                for (int i = 0; i < 5 && !destroyed; i++) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the retries and falls through to onFaile.
                        break;
                    }
                    // A successful openTcp installs a new socket and new threads in place of the
                    // closed ones.
                    if (!destroyed && openTcp()) {
                        synchronized (SocketP2PCLient.this) {
                            reconnecting = false;
                        }
                        guard.onConSuccess();
                        return;
                    }
                }
                synchronized (SocketP2PCLient.this) {
                    reconnecting = false;
                }
                guard.onFaile();
            }
        }.start();
    }

    private boolean openTcp() {
        // Without a host or a positive port, returns false at once so connect moves on to the UDP
        // path.
        if (!Utils.isNoEmpty(persent.getHost()) || persent.getPort() <= 0) return false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(persent.getHost(), persent.getPort()), 5000);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Closes the socket that never connected before giving up.
                s.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
        synchronized (lock) {
            // 断线时未应答的请求保留在队列头, 新连接上重发
            waitData = null;
            st = 0;
        }
        persent.setConMode(4);
        // Fresh timestamps so the new connection's timers start from now rather than from the old
        // link.
        lastSend = System.currentTimeMillis();
        lastRecv = System.currentTimeMillis();
        // onDestory sets destroyed and closes the threads under the same monitor, so either these
        // threads exist before destroy and are closed by it, or destroy came first and this socket
        // is closed here; no thread is started after destroy.
        synchronized (this) {
            if (destroyed) {
                try {
                    s.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return false;
            }
            socket = s;
            // Both threads get this as their callback, which is how a dropped link reaches
            // onReConn; the receive thread also gets iApp.
            recvThread = new SocketRecvThread(s, iApp, lock, this);
            sendThread = new SocketSendThread(s, lock, this);
            recvThread.start();
            sendThread.start();
        }
        return true;
    }

    private boolean startP2P() {
        // The center address from persent wins; otherwise the school address from iApp is used.
        String center = Utils.isNoEmpty(persent.getCenterIp()) ? persent.getCenterIp() : iApp.getSchoolIp();
        if (!persent.isCanP2P() || !Utils.isNoEmpty(center)) return false;
        int i = center.lastIndexOf(':');
        String host = i > 0 ? center.substring(0, i) : center;
        int port;
        try {
            // A non-numeric port or a failure to open the UDP socket returns false, so connect
            // reports onFaile.
            port = i > 0 ? Integer.parseInt(center.substring(i + 1).trim()) : 80;
            // Bound to any free local port chosen by the system.
            udp = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 从登录服务器开始: 102001 登录, 102002 预打洞, 然后 KCP 经服务器中转(conMode 3)
        persent.setConMode(-1);
        persent.setConnSvr(false);
        persent.setKcp(null);
        iApp.setP2pIsLogin(false);
        iApp.setProHoleCnt(0);
        serverLastSend = 0;
        serverLastRecv = 0;
        lastRecv = 0;
        // Same destroy check as in openTcp, so UDP threads never start after onDestory.
        synchronized (this) {
            if (destroyed) {
                udp.close();
                return false;
            }
            // Both threads share the one UDP socket and get guard, through which they report
            // success or failure.
            p2pRecvThread = new P2PRecvThread(udp, persent, host, port, iApp, lock, guard);
            p2pSendThread = new P2PSendThread(udp, host, port, "", persent, iApp, lock, guard);
            p2pRecvThread.start();
            p2pSendThread.start();
        }
        return true;
    }

    /**
     * 断开连接, 停止线程, 清空请求和回调.
     */
    public void onDestory() {
        synchronized (this) {
            // destroyed is set under the monitor that openTcp and startP2P check, so no new
            // threads start after this block.
            destroyed = true;
            if (sendThread != null) sendThread.close();
            if (recvThread != null) recvThread.close();
        }
        if (p2pSendThread != null) p2pSendThread.stopThread();
        if (p2pRecvThread != null) p2pRecvThread.stopThread();
        if (udp != null) udp.close();
        iApp.setP2pIsLogin(false);
        iApp.setProHoleCnt(0);
        // The callbacks and queue are static, so this clears registrations made through any
        // instance.
        synchronized (lock) {
            emitEvents.clear();
            onEvents.clear();
            sendDataList.clear();
            waitData = null;
        }
        st = 0;
        lastSend = 0;
        lastRecv = 0;
        serverLastSend = 0;
        serverLastRecv = 0;
    }
}
