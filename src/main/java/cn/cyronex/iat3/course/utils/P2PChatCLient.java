/*
 * Runs the push channel on one background thread started by connect. work owns the UDP socket: it
 * logs in, then drives KCP with Update and Input and hands each complete message to dispatch.
 * dispatch finds the callback registered with on for the frame's cmd and parses its proto. The
 * field client marks the current session, and the loop and stop compare against it, so a newer
 * connect or onDestory ends an older thread without that thread reporting failure. callBack
 * reports the outcome: onConSuccess after login, onFaile when setup or login fails, and onFaile2
 * or onChatFaile when the channel drops.
 */
package cn.cyronex.iat3.course.utils;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.thread.KCP;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.P2PProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.google.protobuf.GeneratedMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 即时消息推送通道(课程页). 传输与课堂 P2P 相同: UDP 数据报 from(8) to(8) cmd(4) len(4) body, 发往学校
 * 中心地址 iApp.schoolIp 的 host:port (UDP). 先用 HTTP 101010 取 token, 发 102001 登录(每秒一次, 最多 10 次),
 * 应答 P2PLoginRes.id 为本端 id; 之后服务器即 KCP 对端(conv 10): 双方的 102006 数据报装 KCP 数据,
 * 每条 KCP 消息一帧: cmd, ack, code(仅 cmd 为偶数), pLen, attLen, proto, 附件. 推送 101012/101014/101015.
 * 每 10s 发心跳 100000 (to 0), 32s 收不到服务器数据、101000 或 102003 时断开并 onChatFaile.
 */
public class P2PChatCLient {
    private IatApplication iApp;
    /**
     * Keyed by frame cmd, so a later on() for the same cmd replaces the earlier callback; a
     * concurrent map because on may run while the worker thread dispatches.
     */
    private Map<Integer, ProtoCallback> onEvents = new ConcurrentHashMap<>();
    private ConnCallBack callBack;
    /**
     * Written by connect's worker and by onDestory on other threads and read by the loop, hence
     * volatile.
     */
    private volatile DatagramSocket client;
    private InetSocketAddress server;

    public P2PChatCLient(IatApplication iApp) {
        this.iApp = iApp;
    }

    public void on(int cmd, ProtoCallback callback) {
        onEvents.put(cmd, callback);
    }

    public void connect(ConnCallBack callBack) {
        this.callBack = callBack;
        final String center = iApp.getSchoolIp();
        // Without a school address, connect fails at once, before any HTTP request.
        if (!Utils.isNoEmpty(center)) {
            callBack.onFaile();
            return;
        }
        MyHttpUtils.getInstance().request(iApp, Utils.centerToBytes(101010, null), CommunalProto.P2pTokenRes.class, new MyHttpUtils.OnDataListener<CommunalProto.P2pTokenRes>() {
            @Override
            public void onSuccess(CommunalProto.P2pTokenRes res) {
                final String token = res.getToken();
                // work loops until the session ends, so it runs on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        work(center, token);
                    }
                }.start();
            }

            @Override
            public void onFailed(int code) {
                P2PChatCLient.this.callBack.onFaile();
            }
        });
    }

    private void work(String center, String token) {
        DatagramSocket socket;
        try {
            int i = center.lastIndexOf(':');
            // Splits on the last colon: "host:9000" gives port 9000, and a string without a colon
            // uses port 80.
            server = new InetSocketAddress(i > 0 ? center.substring(0, i) : center, i > 0 ? Integer.parseInt(center.substring(i + 1).trim()) : 80);
            socket = new DatagramSocket();
            // A 10 ms receive timeout keeps the loop turning, so login retries, KCP updates and
            // heartbeats run on time.
            socket.setSoTimeout(10);
            DatagramSocket old = client;
            client = socket;
            // Closing the previous socket ends an older work thread; its exception is not
            // reported, because client no longer equals that socket.
            if (old != null) old.close();
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFaile();
            return;
        }
        byte[] buf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        long lastLogin = 0, lastSend = 0, lastRecv = 0, myId = 0;
        int loginCnt = 0;
        KCP kcp = null;
        try {
            while (client == socket) {
                long now = System.currentTimeMillis();
                if (kcp == null) {
                    if (now - lastLogin >= 1000) {
                        // Ten login requests are sent about 1 s apart; if none is answered, the
                        // eleventh turn gives up with onFaile.
                        if (loginCnt++ >= 10) {
                            stop(socket);
                            callBack.onFaile();
                            return;
                        }
                        P2PProto.P2PLoginReq.Builder builder = P2PProto.P2PLoginReq.newBuilder().setToken(token);
                        if (iApp.getDatas() != null) builder.addAllRoutes(iApp.getDatas());
                        send(socket, 0, 102001, builder.build().toByteArray());
                        lastLogin = now;
                    }
                } else {
                    kcp.Update(now);
                    if (now - lastSend >= 10000) {
                        send(socket, myId, 100000, null);
                        lastSend = now;
                    }
                    // lastRecv moves with every accepted datagram, so any server traffic, not only
                    // heartbeats, keeps the channel alive.
                    if (now - lastRecv > 32000) {
                        stop(socket);
                        callBack.onChatFaile();
                        return;
                    }
                }
                try {
                    packet.setLength(buf.length);
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                InputStream in = new ByteArrayInputStream(buf, 0, packet.getLength());
                long from = Utils.getLong(in);
                long to = Utils.getLong(in);
                int cmd = Utils.getInt(in);
                int bLen = Utils.getInt(in);
                // Drops a datagram whose body does not fit after the 24 header bytes, or, after
                // login, one addressed to another id; to 0 always passes.
                if (bLen < 0 || packet.getLength() - 24 < bLen || (to > 0 && kcp != null && to != myId)) {
                    continue;
                }
                byte[] body = new byte[bLen];
                in.read(body);
                lastRecv = System.currentTimeMillis();
                if (cmd == 102001 && kcp == null) {
                    // Only the first login reply is used; a later 102001 matches no branch and is
                    // ignored.
                    myId = P2PProto.P2PLoginRes.parseFrom(body).getId();
                    final DatagramSocket s = socket;
                    final long id = myId;
                    kcp = new KCP(10) {
                        @Override
                        protected void output(byte[] buffer, int size) {
                            try {
                                byte[] data = Utils.clazzToBytes2(id, 0, 102006, buffer, size);
                                s.send(new DatagramPacket(data, data.length, server));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // 1376 leaves room for the 24-byte outer header, so each datagram stays at
                    // 1400 bytes.
                    kcp.SetMtu(1376);
                    // Fast mode, a 10 ms flush interval, resend after 2 skipping ACKs, and no
                    // congestion window.
                    kcp.NoDelay(1, 10, 2, 1);
                    kcp.WndSize(128, 128);
                    // The first Update starts the KCP clock; until then flush would send nothing.
                    kcp.Update(lastRecv);
                    // The heartbeat timer starts at login, so the first heartbeat goes out 10 s
                    // later.
                    lastSend = lastRecv;
                    iApp.setP2pChatCon(true);
                    callBack.onConSuccess();
                } else if (cmd == 101000 || cmd == 102003) {
                    // 重复登录(90005)不再重连, 其他断开由调用方重连
                    boolean repeat = cmd == 101000 && ExceptionProto.STCException.parseFrom(body).getType().getNumber() == 90005;
                    stop(socket);
                    if (repeat) {
                        callBack.onFaile2();
                    } else {
                        callBack.onChatFaile();
                    }
                    return;
                } else if (cmd == 102006 && kcp != null) {
                    kcp.Input(body);
                    int len;
                    // One datagram can complete several messages, so the queue is drained.
                    while ((len = kcp.PeekSize()) > 0) {
                        byte[] r = new byte[len];
                        kcp.Recv(r);
                        dispatch(r);
                    }
                }
            }
        } catch (Exception e) {
            // onDestory 关闭 socket 时 receive 抛出, 不再通知
            if (client == socket) {
                e.printStackTrace();
                stop(socket);
                callBack.onChatFaile();
            }
        }
    }

    private void dispatch(byte[] r) throws Exception {
        InputStream in = new ByteArrayInputStream(r);
        int cmd = Utils.getInt(in);
        Utils.getInt(in);
        // Only even cmds carry a code field, so an odd-cmd frame reads pLen right after the ack
        // field.
        int code = cmd % 2 == 0 ? Utils.getInt(in) : 0;
        int pLen = Utils.getInt(in);
        int attLen = Utils.getInt(in);
        // A proto length past the end of the frame drops the frame.
        if (pLen < 0 || pLen > in.available()) return;
        byte[] pBytes = new byte[pLen];
        in.read(pBytes);
        byte[] att = null;
        if (attLen > 0) {
            // The attachment is cut to the bytes actually present.
            att = new byte[Math.min(attLen, in.available())];
            in.read(att);
        }
        ProtoCallback callback = onEvents.get(cmd);
        if (callback == null) return;
        // A nonzero code means the proto bytes hold an STCException, whose type number goes to
        // oError instead of onData.
        if (code != 0) {
            callback.getCallBack().oError(ExceptionProto.STCException.parseFrom(pBytes).getType().getNumber());
        } else {
            // Parsed by reflection through the static parseFrom(byte[]) of the class registered
            // for this cmd.
            GeneratedMessage msg = (GeneratedMessage) callback.getClazz().getMethod("parseFrom", byte[].class).invoke(null, (Object) pBytes);
            callback.getCallBack().onData(msg, att, null);
        }
    }

    private void send(DatagramSocket socket, long from, int cmd, byte[] body) throws Exception {
        byte[] data = Utils.clazzToBytes2(from, 0, cmd, body, body == null ? 0 : body.length);
        socket.send(new DatagramPacket(data, data.length, server));
    }

    private void stop(DatagramSocket socket) {
        // Only the current session clears client and the connected flag; stopping an older socket
        // just closes it.
        if (client == socket) {
            client = null;
            iApp.setP2pChatCon(false);
        }
        socket.close();
    }

    /**
     * 断开推送通道, 之后可再次 connect.
     */
    public void onDestory() {
        DatagramSocket socket = client;
        if (socket != null) {
            stop(socket);
        }
        // Clears the flag even when no socket was open.
        iApp.setP2pChatCon(false);
    }
}
