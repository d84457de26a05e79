/*
 * Runs a peer-to-peer session loop over a shared UDP socket until stopThread clears canRun. The
 * loop first gets a token over HTTP and sends a login datagram. It retries the login while the
 * server link is not up, then drives the KCP object: pre-hole requests, server heartbeats, mode
 * switching, timeouts, and framing queued SendData items into KCP packets. State is shared through
 * SocketP2PCLient's static fields, the Persent object and flags on IatApplication. The waitData
 * checks run inside a lock on persent, and every fatal path calls callBack.onFaile and stops the
 * loop.
 */
package cn.cyronex.iat3.course.thread;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.SendData;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.P2PProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

/**
 * 功能描述: p2p发送心跳 打洞包等线程
 */
public class P2PSendThread extends Thread {
    /**
     * Counts passes that reach the data-sending part; every 100th pass sleeps 1 ms, because
     * otherwise the loop never blocks.
     */
    private int count;
    /**
     * Every server and peer datagram built in this class is sent through this one socket.
     */
    private DatagramSocket client;
    //连接回调接口
    private ConnCallBack callBack;
    //是否运行线程
    private boolean canRun;
    private String serverIp;
    private int serverport;
    /**
     * Replaced by the token from getP2PToken before login() puts it into the login request.
     */
    private String authCode;
    private Persent persent;
    private IatApplication iApp;
    /**
     * Counts logins that did not bring up the server link within 1 s; the 10th such miss ends the
     * thread.
     */
    private int svrConnCnt;
    /**
     * Start time of the latest token request; it stays 0 until the first one, and the retry branch
     * waits while it is 0.
     */
    private long firstLogin;
    private Lock lock;


    /**
     * Only stores its arguments; canRun starts true, so run() loops until stopThread is called.
     */
    public P2PSendThread(DatagramSocket client, String serverIp, int serverPort, String authCode, Persent persent,
                         IatApplication iApp, Lock lock, ConnCallBack callBack) {
        this.client = client;
        this.callBack = callBack;
        canRun = true;
        this.serverIp = serverIp;
        this.serverport = serverPort;
        this.authCode = authCode;
        this.persent = persent;
        this.iApp = iApp;
        this.lock = lock;
    }

    @Override
    public void run() {
        // stopThread only clears this flag, so the current pass runs on until a continue or the
        // end of the body re-checks it.
        while (canRun) {
            try {
                //第一次登陆 然后等待连接服务器
                if (!persent.isConnSvr() && !iApp.isP2pIsLogin()) {
                    System.out.println("*********************p2p_login111");
                       // login() is called only from the listener's onSuccess, so the login
                       // datagram goes out only after the token arrives. Setting P2pIsLogin stops
                       // this branch from requesting a new token on every pass.
                       getP2PToken();
                    firstLogin = System.currentTimeMillis();
                    iApp.setP2pIsLogin(true);
                    continue;
                }
                //发送登陆还没获取到tocken,继续发送登陆信息
                if (!persent.isConnSvr()) {
                    //登陆后超过1s仍未连接服务器则重新登陆，累计10次失败
                    if (firstLogin <= 0) continue;
                    // Example: if firstLogin is 10000 and now is 10800, the pass ends; at 11001
                    // the attempt counts as failed. Clearing P2pIsLogin then makes the first
                    // branch request a new token on the next pass.
                    if (System.currentTimeMillis() - firstLogin <= 1000) continue;

                    iApp.setP2pIsLogin(false);

                    svrConnCnt++;
                    // Example: after 9 misses the pass ends here; the 10th miss reaches the toast,
                    // the failure callback and the stop.
                    if (svrConnCnt < 10) continue;
                    ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.conn_svr_fail));
                    callBack.onFaile();
                    // No continue follows, so the pass falls to the loop condition, which is now
                    // false.
                    stopThread();
                    //已经连接服务器后发送心跳等
                } else {
                    if (persent.getKcp() != null) {
                        // Called on every pass so KCP can run its timers and resend pending
                        // segments with the current time.
                        persent.getKcp().Update(System.currentTimeMillis());//刷新等待的数据包
                    }
                    //未建立连接时每秒计数一次，首次发送预打洞请求
                    if (persent.getConMode() == -1 && System.currentTimeMillis() > (persent.getTm() + 1000)) {
                        if (iApp.getProHoleCnt() == 0) {
                            preHole();
                        }
                        persent.setTm(System.currentTimeMillis());
                        iApp.setProHoleCnt(iApp.getProHoleCnt() + 1);
                    }

                    //成立成功后 重新设置p2p 窗口等
                    if (persent.getConMode() == 0) {
                        persent.setConMode(3);
                        persent.getKcp().NoDelay(1, 1000, 2, 1);
                        persent.getKcp().WndSize(512, 512);
                        callBack.onConSuccess();
                    }

                    //如果大于10s 向服务器发送心跳包
                    if (System.currentTimeMillis() - SocketP2PCLient.serverLastSend > 10000) {
                        heart(null);
                        SocketP2PCLient.serverLastSend = System.currentTimeMillis();
                    }
                    // Five pre-hole ticks with the mode still -1 count as a failed peer
                    // connection.
                    if (persent.getConMode() == -1 && iApp.getProHoleCnt() >= 5) {
                        ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.get_pc_data_fail));
                        callBack.onFaile();
                        stopThread();
                        continue;
                    }
                    //超过32s 没有收到对端数据，连接失败
                    if (persent.getConMode() == 2 && SocketP2PCLient.lastRecv > 0 && System.currentTimeMillis() > SocketP2PCLient.lastRecv + 32000) {
                        callBack.onFaile();
                        stopThread();
                        continue;
                    }

                    //如果超过32s没有接收服务器数据  应该就是已经退出或者断网，需要重新登陆
                    if (SocketP2PCLient.serverLastRecv > 0 && System.currentTimeMillis() > SocketP2PCLient.serverLastRecv + 32000) {
                        ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.conn_fail_reconn));
                        persent.setConnSvr(false);
                        iApp.setP2pIsLogin(false);
                        iApp.setProHoleCnt(0);
                        persent.setConMode(-1);
                        continue;
                    }
                    //如果未初始化或者 程序退出
                    if (persent == null || persent.getConMode() <= 0) {
                        continue;
                    }
                    count++;
                    if (count % 100 == 0) {
                        sleep(1);
                    }
                    KCP k = persent.getKcp();
                    // A new frame is built only when KCP has nothing waiting to send. The buffer
                    // size then comes from the whole send window less one segment.
                    if (k != null && k.WaitSnd() <= 0) {
                        try {
                            // Both waitData timeout checks run under this same lock on persent. A
                            // continue inside it leaves the block and releases the lock.
                            synchronized (persent) {
                                if (SocketP2PCLient.waitData != null) {
                                    // The timeout applies to a waitData item stamped more than 5 s
                                    // ago. If a response listener is still registered under cmd+1,
                                    // it gets oError(-1) and the item leaves the list. Command
                                    // 302027 only clears waitData; any other command also forces a
                                    // full re-login. Without such a listener, nothing changes and
                                    // the pass ends.
                                    if (SocketP2PCLient.st > 0 && System.currentTimeMillis() - SocketP2PCLient.st > 5 * 1000) {
                                        try {
                                            //快速反馈可能两边都在等待
                                            if (SocketP2PCLient.emitEvents.containsKey(SocketP2PCLient.waitData.getCmd() + 1)) {
                                                SocketP2PCLient.emitEvents.remove(SocketP2PCLient.waitData.getCmd() + 1).getCallBack().oError(-1);
                                                SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                                if (SocketP2PCLient.waitData.getCmd() == 302027) {
                                                    SocketP2PCLient.waitData = null;
                                                    continue;
                                                }
                                                ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.data_timeout_reconn));
                                                iApp.setP2pIsLogin(false);
                                                persent.setConnSvr(false);
                                                iApp.setProHoleCnt(0);
                                                persent.setConMode(-1);
                                                SocketP2PCLient.waitData = null;
                                                continue;
                                            } else {
                                                //一般是服务器已经处理此条数据或者已经退出了
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        continue;
                                    }
                                    // A continuation chunk has an 8-byte header: the cmd, then
                                    // this chunk's length, then the file bytes. Example: with mss
                                    // 1000, snd_wnd 512 and nothing waiting, maxLen = 1000*511-8 =
                                    // 510992. With 600000 bytes left, rs is 510992.
                                    if (SocketP2PCLient.waitData.getAttLen() > 0 && SocketP2PCLient.waitData.getSendLen() < SocketP2PCLient.waitData.getAttLen()) {
                                        int maxLen = (k.mss) * (k.snd_wnd - k.WaitSnd() - 1) - 8;
                                        int rs = Math.min(SocketP2PCLient.waitData.getAttLen() - SocketP2PCLient.waitData.getSendLen(), maxLen);
                                        int aLen = 0;
                                        byte[] aByte = new byte[aLen + rs + 8];
                                        byte[] tData = Utils.intToByteArray(SocketP2PCLient.waitData.getCmd());
                                        byte[] attLenBuff = Utils.intToByteArray(rs);
                                        System.arraycopy(tData, 0, aByte, 0, tData.length);
                                        int offset = 8;
                                        System.arraycopy(attLenBuff, 0, aByte, 4, attLenBuff.length);
                                        int arrLen = 0;
                                        int t_fileLen = 0;
                                        // The files are read as one joined stream, and t_fileLen
                                        // is the running end offset. Example: files of 300 and 500
                                        // bytes with sendLen 400. The first file ends at 300 and
                                        // is skipped. The second ends at 800, so reading starts at
                                        // 500-(800-400)=100 inside it, for up to 400 bytes.
                                        // Because sendLen advances as bytes are read, a following
                                        // file is read from 0.
                                        for (int i = 0; i < SocketP2PCLient.waitData.getFiles().size(); i++) {
                                            if (arrLen >= rs) break;
                                            File f = SocketP2PCLient.waitData.getFiles().get(i);
                                            long l = f.length();
                                            t_fileLen += l;
                                            if (t_fileLen > SocketP2PCLient.waitData.getSendLen()) {
                                                int offsetLen = (int) (l - (t_fileLen - SocketP2PCLient.waitData.getSendLen()));
                                                int readLen = Math.min(rs - arrLen, t_fileLen - SocketP2PCLient.waitData.getSendLen());
                                                byte[] buffer = Utils.getBlock(offsetLen, f, readLen);
                                                System.arraycopy(buffer, 0, aByte, offset + arrLen, buffer.length);
                                                arrLen += readLen;
                                                SocketP2PCLient.waitData.setSendLen(SocketP2PCLient.waitData.getSendLen() + readLen);
                                            }
                                        }
                                        SocketP2PCLient.waitData.setLastSended(false);
                                        // flush pushes the chunk out at once instead of waiting
                                        // for the next Update.
                                        k.Send(aByte);
                                        k.flush();
                                        SocketP2PCLient.lastSend = System.currentTimeMillis();
                                    }
                                    // While waitData is not null, every pass ends here. The next
                                    // list item is framed only once waitData is null.
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // get(0) does not remove the item, and the timeout paths remove it. The
                        // first frame has a 16-byte header: cmd, ack id, protobuf length and the
                        // total attachment length (not this chunk's). Then come the protobuf bytes
                        // and the first attachment chunk. Example: pLen 40 with mss 1000 and
                        // window 512 gives maxLen 511000-56 = 510944.
                        if (SocketP2PCLient.sendDataList.size() > 0) {
                            SendData data = SocketP2PCLient.sendDataList.get(0);
                            int pLen = 0;
                            if (data.getProtoBytes() != null) {
                                pLen = data.getProtoBytes().length;
                            }
                            int rs = 0;
                            if (data.getAttLen() > 0) {
                                int maxLen = k.mss * (k.snd_wnd - k.WaitSnd() - 1) - pLen - 16;
                                rs = Math.min(data.getAttLen() - data.getSendLen(), maxLen);
                            }
                            byte[] aByte = new byte[rs + pLen + 16];
                            //添加命令
                            byte[] tData = Utils.intToByteArray(data.getCmd());
                            byte[] idBuff = Utils.intToByteArray(data.getAck());
                            byte[] dataLenBuff = Utils.intToByteArray(pLen);
                            byte[] attLenBuff = Utils.intToByteArray(data.getAttLen());
                            System.arraycopy(tData, 0, aByte, 0, tData.length);
                            System.arraycopy(idBuff, 0, aByte, 4, idBuff.length);
                            System.arraycopy(dataLenBuff, 0, aByte, 8, dataLenBuff.length);
                            System.arraycopy(attLenBuff, 0, aByte, 12, attLenBuff.length);
                            if (pLen > 0) //添加Protobuf数据
                                System.arraycopy(data.getProtoBytes(), 0, aByte, 16, pLen);
                            if (data.getAttLen() > 0) {
                                int arrLen = 0;
                                int t_fileLen = 0;
                                for (int i = 0; i < data.getFiles().size(); i++) {
                                    if (arrLen >= rs) break;
                                    File f = data.getFiles().get(i);
                                    long l = f.length();
                                    t_fileLen += l;
                                    if (t_fileLen > data.getSendLen()) {
                                        // Same joined-stream offset as in the continuation branch,
                                        // but the bytes are placed after the 16-byte header and
                                        // the protobuf bytes.
                                        int offset = (int) (l - (t_fileLen - data.getSendLen()));
                                        int readLen = Math.min(rs - arrLen, t_fileLen - data.getSendLen());
                                        byte[] buffer = Utils.getBlock(offset, f, readLen);
                                        System.arraycopy(buffer, 0, aByte, pLen + 16 + arrLen, buffer.length);
                                        arrLen += readLen;
                                        data.setSendLen(data.getSendLen() + readLen);
                                    }
                                }
                                data.setLastSended(false);
                                // st is stamped only for items with attachments, and it is what
                                // arms the 5 s timeout.
                                SocketP2PCLient.st = System.currentTimeMillis();
                            }
                            // The item becomes waitData, so later passes send its remaining
                            // attachment bytes through the continuation branch above.
                            SocketP2PCLient.waitData = data;
                            k.Send(aByte);
                            k.flush();
                            SocketP2PCLient.lastSend = System.currentTimeMillis();
                        }
                        continue;
                    }
                    //发送窗口未空闲时只检查等待的数据是否超时
                    synchronized (persent) {
                        if (SocketP2PCLient.waitData != null && SocketP2PCLient.st > 0
                                && System.currentTimeMillis() - SocketP2PCLient.st > 5 * 1000
                                && SocketP2PCLient.emitEvents.containsKey(SocketP2PCLient.waitData.getCmd() + 1)) {
                            SocketP2PCLient.emitEvents.remove(SocketP2PCLient.waitData.getCmd() + 1).getCallBack().oError(-1);
                            SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                            if (SocketP2PCLient.waitData.getCmd() != 302027) {
                                ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.data_timeout_reconn));
                                iApp.setP2pIsLogin(false);
                                persent.setConnSvr(false);
                                iApp.setProHoleCnt(0);
                                persent.setConMode(-1);
                                SocketP2PCLient.waitData = null;
                                continue;
                            }
                            SocketP2PCLient.waitData = null;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in a pass stops the thread, reports failure and leaves at once
                // through break.
                stopThread();
                callBack.onFaile();
                break;
            }
        }
    }

    /**
     * p2p登录服务器
     */
    private void login() {
        try {
            // The request carries the token and every route from iApp.getDatas(). Each route is
            // cast to Integer, and a failed cast is caught here, so no packet is sent.
            InetSocketAddress sa = new InetSocketAddress(serverIp, serverport);
            P2PProto.P2PLoginReq.Builder build = P2PProto.P2PLoginReq.newBuilder();
            build.setToken(authCode);
            //添加用户路由
            for (int i = 0; i < iApp.getDatas().size(); i++) {
                build.addRoutes((Integer) iApp.getDatas().get(i));
            }
            P2PProto.P2PLoginReq build1 = build.build();
            // The datagram goes to the server address given to the constructor, not to the peer.
            byte[] sendData = Utils.clazzToBytes2(0, 0, 102001, build1.toByteArray(), build1.toByteArray().length);
            DatagramPacket outPacket = new DatagramPacket(sendData, sendData.length, sa);
            client.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks over HTTP for a token with command 101010. Success stores it and sends the login.
     * Failure does nothing, so the server link stays down, and after 1 s the run loop clears the
     * login flag and asks again.
     */
    private void getP2PToken() {
        HashMap<String, Object> map = Utils.centerToBytes(101010, null);
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.P2pTokenRes.class, new MyHttpUtils.OnDataListener<CommunalProto.P2pTokenRes>() {
            @Override
            public void onSuccess(CommunalProto.P2pTokenRes data) {
                authCode = data.getToken();
                login();
            }

            @Override
            public void onFailed(int errCode) {

            }
        });
    }

    /**
     * p2p登出
     */
    private void loginOut() {
        try {
            // Only in mode 2 does the peer get a KCP frame with the 16-byte header layout of data
            // frames: command 102003, a new ack id and zero lengths. The server datagram after it
            // is always sent.
            if (persent.getConMode() == 2) {
                byte[] aByte = new byte[16];
                //添加命令
                byte[] tData = Utils.intToByteArray(102003);
                byte[] idBuff = Utils.intToByteArray(SocketP2PCLient.getAckId());
                byte[] dataLenBuff = Utils.intToByteArray(0);
                byte[] attLenBuff = Utils.intToByteArray(0);
                System.arraycopy(tData, 0, aByte, 0, tData.length);
                System.arraycopy(idBuff, 0, aByte, 4, idBuff.length);
                System.arraycopy(dataLenBuff, 0, aByte, 8, dataLenBuff.length);
                System.arraycopy(attLenBuff, 0, aByte, 12, attLenBuff.length);
                KCP k = persent.getKcp();
                if (k != null) {
                    k.Send(aByte);
                    k.flush();
                }
            }
            InetSocketAddress sa = new InetSocketAddress(serverIp, serverport);
            byte[] sendData = Utils.clazzToBytes2(iApp.getId(), 0, 102003, null, 0);
            DatagramPacket outPacket = new DatagramPacket(sendData, sendData.length, sa);
            client.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * p2p打洞到服务器
     */
    private void preHole() {
        try {
            // The pre-hole request goes to the server and carries the peer's id from persent.
            InetSocketAddress sa = new InetSocketAddress(serverIp, serverport);
            P2PProto.PreHoleReq.Builder builder = P2PProto.PreHoleReq.newBuilder();
            builder.setId(persent.getId());
            System.out.println("*********************per" + persent.getId());
            P2PProto.PreHoleReq build = builder.build();
            byte[] sendData = Utils.clazzToBytes2(iApp.getId(), 0, 102002, build.toByteArray(), build.toByteArray().length);
            DatagramPacket outPacket = new DatagramPacket(sendData, sendData.length, sa);
            client.send(outPacket);
            System.out.println("******************send" + iApp.getId() + "    " + 0 + "    " + 102002 + "    " + sendData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * p2p打洞到终端
     *
     * @param seq 序号
     */
    private void hole(int seq) {
        try {
            P2PProto.Hole.Builder builder = P2PProto.Hole.newBuilder();
            builder.setSeq(seq);
            P2PProto.Hole build = builder.build();
            // Unlike preHole, this datagram is addressed from this app's id to the peer's id. It
            // goes straight to the peer's NAT address and port.
            byte[] sendData = Utils.clazzToBytes2(iApp.getId(), persent.getId(), 102005, build.toByteArray(), build.toByteArray().length);
            InetAddress address = InetAddress.getByName(persent.getNatIp());
            DatagramPacket outPacket = new DatagramPacket(sendData, sendData.length, address, persent.getNatPort());
            client.send(outPacket);
            System.out.println("******************send" + iApp.getId() + "    " + persent.getId() + "    " + 102005 + "    " + sendData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送心跳
     */
    private void heart(Persent p) {
        try {
            DatagramPacket outPacket = null;
            // With p null the heartbeat goes to the server with target id 0.
            if (p == null) {//p为空时发送到服务器
                byte[] sendData = Utils.clazzToBytes2(iApp.getId(), 0, 100000, null, 0);
                InetAddress address = InetAddress.getByName(serverIp);
                outPacket = new DatagramPacket(sendData, sendData.length, address, serverport);
                System.out.println("******************send" + iApp.getId() + "    " + 0 + "    " + 100000 + "    " + sendData.length);
            } else {
                // The target id comes from the persent field, while the address and port come from
                // p.
                byte[] sendData = Utils.clazzToBytes2(iApp.getId(), persent.getId(), 100000, null, 0);
                outPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(p.getNatIp()), p.getNatPort());
                System.out.println("******************send" + iApp.getId() + "    " + persent.getId() + "    " + 100000 + "    " + sendData.length);
            }
            client.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag and closes nothing. run() stops at its next loop check, or at once when
     * it is on the exception path with break.
     */
    public void stopThread() {
        canRun = false;
    }
}
