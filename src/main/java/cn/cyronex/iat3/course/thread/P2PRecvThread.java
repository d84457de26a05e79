/*
 * Receives UDP datagrams on one socket and reads a 24-byte header from each, then acts on the
 * command number. The commands cover login, heartbeats, hole-punch progress and KCP-carried
 * application messages for a single peer. Shared state lives in the Persent object (connection
 * mode, KCP instance, hole status) and in static fields of SocketP2PCLient (timestamps, the
 * pending send, callback maps); changes to the pending send and to emitEvents are made while
 * synchronized on persent. A login response sets mode -1, a pre-hole response then builds the KCP
 * instance and sets mode 0, and hole sequence 13 sets mode 2 and reports success. KCP messages are
 * split into command, ack id, optional result code, protobuf body and attachment, then passed to
 * registered callbacks.
 */
package cn.cyronex.iat3.course.thread;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.RecvData;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.P2PProto;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.google.protobuf.GeneratedMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.locks.Lock;

public class P2PRecvThread extends Thread {
    private DatagramSocket client;
    private Persent persent;
    /**
     * Loop flag tested at the top of each iteration and cleared by stopThread, so the datagram in
     * hand is finished before the loop exits.
     */
    private boolean canRun;
    private IatApplication iApp;
    /**
     * Holds a partly received attachment; while it is non-null, the next KCP message is read as a
     * continuation chunk rather than a new header, and it goes back to null once the received
     * length reaches attLen.
     */
    private RecvData recvData;
    private Lock lock;
    private String serverIp;
    private int serverport;
    /**
     * Counts datagrams dropped for a bad body length; every 100th drop sleeps 1 ms.
     */
    private int count;
    private ConnCallBack callBack;

    /**
     * Takes the socket used both for receiving here and for sending KCP output, plus the server
     * address that output uses when it is relayed in mode 3.
     */
    public P2PRecvThread(DatagramSocket client, Persent persent, String serverIp, int serverport, IatApplication iApp, Lock lock, ConnCallBack callBack) {
        this.client = client;
        this.callBack = callBack;
        this.persent = persent;
        this.canRun = true;
        this.serverIp = serverIp;
        this.serverport = serverport;
        this.iApp = iApp;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            // One 4096-byte buffer and packet are reused for every receive, so bytes past
            // packet.getLength() can be left over from an earlier datagram; the body length is
            // checked against getLength for this reason.
            byte[] response = new byte[4096];
            DatagramPacket packet = new DatagramPacket(response, response.length);

            while (canRun) {
                client.receive(packet);
                byte[] b = packet.getData();
                // header: from (8) + to (8) + cmd (4) + body length (4)
                InputStream in = new ByteArrayInputStream(b);
                long from = Utils.getLong(in);
                long to = Utils.getLong(in);
                int cmd = Utils.getInt(in);

                // Command 102003 is handled before the length check, so it ends the session even
                // if its length field is bad; continue re-tests canRun, now false, and the loop
                // exits.
                if (cmd == 102003) {
                    ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.clazz_over));
                    callBack.onFaile();
                    stopThread();
                    in.close();
                    continue;
                }

                int bLen = Utils.getInt(in);
                // Drops datagrams whose declared body length is negative or exceeds what arrived
                // after the 24-byte header; e.g. a 30-byte datagram allows bLen up to 6, so bLen
                // 10 is skipped.
                if (bLen < 0 || packet.getLength() - 24 < bLen) {
                    count++;
                    if (count % 100 == 0) {
                        sleep(1);
                    }
                    continue;
                }

                // Ignores datagrams addressed to another client; a recipient of 0 or below passes,
                // as does a match with the id assigned at login.
                if (to > 0 && to != iApp.getId()) {
                    continue;
                }

                System.out.println("******************recv" + from + "    " + to + "    " + cmd + "    " + bLen);

                // 101000 carries an STCException. Type 90005 means the account logged in elsewhere
                // and stops the thread through onFaile2, while any other type only shows a
                // connection-failure toast.
                if (cmd == 101000) {
                    byte[] pBytes = new byte[bLen];
                    in.read(pBytes);
                    if (ExceptionProto.STCException.parseFrom(pBytes).getType().getNumber() == 90005) {
                        ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.repeat_login));
                        callBack.onFaile2();
                        stopThread();
                    } else {
                        ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.conn_pc_fail));
                    }
                    in.close();
                } else if (cmd == 100000) {
                    // heartbeat: from == 0 means it came from the server
                    if (from == 0) {
                        SocketP2PCLient.serverLastRecv = System.currentTimeMillis();
                    } else {
                         SocketP2PCLient.lastRecv = System.currentTimeMillis();
                    }
                    in.close();
                } else if (cmd == 102001) {
                    // Login response: marks the server connected, resets both server timestamps so
                    // server heartbeat timing starts now, and stores the assigned id that the
                    // recipient filter above compares against.
                    persent.setConnSvr(true);
                    SocketP2PCLient.serverLastSend = System.currentTimeMillis();
                    SocketP2PCLient.serverLastRecv = System.currentTimeMillis();
                    byte[] pBytes = new byte[bLen];
                    in.read(pBytes);
                    System.out.println("********login_recv");
                    P2PProto.P2PLoginRes res = P2PProto.P2PLoginRes.parseFrom(pBytes);
                    // Mode -1 is the precondition for accepting the 102002 pre-hole response
                    // below.
                    persent.setConMode(-1);
                    iApp.setId(res.getId());
                    in.close();
                } else if (cmd == 102002 && persent.getConMode() == -1) {
                    byte[] pBytes = new byte[bLen];
                    in.read(pBytes);
                    P2PProto.PreHoleRes res = P2PProto.PreHoleRes.parseFrom(pBytes);
                    // Each KCP segment is wrapped as a 102006 datagram from this client to the
                    // peer. Mode 3 relays it through the server, any other mode sends it straight
                    // to the peer's NAT address, and the matching last-send timestamp is updated.
                    KCP kcp = new KCP(10) {
                        @Override
                        protected void output(byte[] buffer, int size) {
                            // Zero-size output produces no datagram.
                            if (size <= 0) {
                                return;
                            }
                            try {
                                byte[] sendBytes = Utils.clazzToBytes2(iApp.getId(), persent.getId(), 102006, buffer, size);
                                DatagramPacket s_packet;
                                if (persent.getConMode() == 3) {
                                    s_packet = new DatagramPacket(sendBytes, sendBytes.length, InetAddress.getByName(serverIp), serverport);
                                    System.out.println("******************send" + iApp.getId() + "    " + persent.getId() + "    " + 102006 + "    " + sendBytes.length + "    " + 3);
                                    SocketP2PCLient.serverLastSend  = System.currentTimeMillis();
                                } else {
                                    s_packet = new DatagramPacket(sendBytes, sendBytes.length, InetAddress.getByName(persent.getNatIp()), persent.getNatPort());
                                    System.out.println("******************send" + iApp.getId() + "    " + persent.getId() + "    " + 102006 + "    " + sendBytes.length + "    " + 2);
                                    SocketP2PCLient.lastSend  = System.currentTimeMillis();
                                }

                                client.send(s_packet);
                                SocketP2PCLient.st = System.currentTimeMillis();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Sets the segment MTU and gives an initial clock tick before the instance is
                    // published on persent.
                    kcp.SetMtu(1376);
                    kcp.Update(System.currentTimeMillis());
                    persent.setKcp(kcp);
                    persent.setHole(res);
                    // Mode 0 means the KCP instance is ready while hole punching is still under
                    // way; the hole info from the response is kept on persent.
                    persent.setConMode(0);
                    System.out.println("*****************recv   pro  hole" + persent.getId());
                    in.close();
                } else if (cmd == 102003) {
                    callBack.onFaile();
                    stopThread();
                    in.close();
                } else if (cmd == 102005) {

                    byte[] pBytes = new byte[bLen];
                    in.read(pBytes);
                    // Hole handshake: seq 11, 12 and 13 move holeStatus to 12, 14 and 15. Seq 11
                    // and 12 also stamp the time, and any other seq changes nothing.
                    P2PProto.Hole hole = P2PProto.Hole.parseFrom(pBytes);

                    if (hole.getSeq() == 11) {
                        persent.setHoleStatus(12);
                        persent.setTm(System.currentTimeMillis());
                    } else if (hole.getSeq() == 12) {
                        persent.setHoleStatus(14);
                        persent.setTm(System.currentTimeMillis());
                    } else if (hole.getSeq() == 13) {
                        // Seq 13 finishes punching. It sets direct mode 2 and refreshes the peer
                        // timestamps so heartbeat timing starts now. KCP is switched to nodelay
                        // with a 10 ms interval, fast resend after 2 skips and congestion control
                        // off, with 512-segment windows, and then onConSuccess is called.
                        persent.setHoleStatus(15);
                        persent.setConMode(2);
                        SocketP2PCLient.lastRecv = System.currentTimeMillis();
                        SocketP2PCLient.lastSend  = System.currentTimeMillis();
                        persent.getKcp().NoDelay(1, 10, 2, 1);
                        persent.getKcp().WndSize(512, 512);
                        callBack.onConSuccess();
                    }
                    in.close();
                } else if (cmd == 102006) {
                    // The body is a raw KCP segment fed to the instance built by the pre-hole
                    // response, so a 102002 must have been handled first.
                    byte[] dBytes = new byte[bLen];
                    in.read(dBytes);
                    KCP kcp = persent.getKcp();
                    kcp.Input(dBytes);

                    // A WaitSnd of 0 or less means none of our sent segments is still waiting for
                    // an ack, so the pending send is marked delivered. It is fully sent when it
                    // has no attachment or when sendLen has reached attLen; otherwise only its
                    // last chunk is marked sent.
                    int s = kcp.WaitSnd();
                    if (s <= 0) {
                        SocketP2PCLient.lastRecv = System.currentTimeMillis();
                        synchronized (persent) {
                            if (SocketP2PCLient.waitData != null) {
                                SocketP2PCLient.waitData.setSt(System.currentTimeMillis());
                                if (SocketP2PCLient.waitData.getAttLen() > 0) {
                                    if (SocketP2PCLient.waitData.getSendLen() >= SocketP2PCLient.waitData.getAttLen()) {
                                        SocketP2PCLient.waitData.setLastSended(true);
                                        SocketP2PCLient.waitData.setSended(true);
                                    } else {
                                        SocketP2PCLient.waitData.setLastSended(true);
                                    }
                                } else {
                                    SocketP2PCLient.waitData.setSended(true);
                                }
                            }
                        }
                    }

                    int len;
                    // PeekSize gives the size of the next complete message, and this is an if
                    // rather than a loop, so at most one reassembled message is taken per
                    // datagram.
                    if ((len = kcp.PeekSize()) > 0) {
                        SocketP2PCLient.st = System.currentTimeMillis();
                        // A message refreshes the peer receive time in direct mode 2 and the
                        // server receive time in any other mode.
                        if (persent.getConMode() == 2) {
                            SocketP2PCLient.lastRecv = System.currentTimeMillis();
                        } else {
                            SocketP2PCLient.serverLastRecv = System.currentTimeMillis();
                        }
                        byte[] r = new byte[len];
                        kcp.Recv(r);
                        InputStream kcpi = new ByteArrayInputStream(r);
                        if (recvData != null) {
                            // continuation chunk of a large attachment
                            byte[] d = new byte[len];
                            int length = kcpi.read(d);
                            if (recvData.getAbBytes() != null) {
                                recvData.setAbBytes(d);
                            } else {
                                // Chunks of a file-backed attachment are written to the file
                                // through Utils.toTempFile.
                                Utils.toTempFile(d, recvData.getFile(), length);
                            }
                            // Progress adds each chunk's full length; e.g. recvedLen 2000 plus a
                            // 1000-byte chunk reaches attLen 3000 and triggers dispatch below.
                            recvData.setRecvedLen(recvData.getRecvedLen() + d.length);
                            if (recvData.getCmd() % 2 == 0) {
                                synchronized (persent) {
                                    if (SocketP2PCLient.waitData != null) {
                                        SocketP2PCLient.st = System.currentTimeMillis();
                                    }
                                }
                            }
                            System.out.println("*************************len" + recvData.getRecvedLen());
                            if (recvData.getRecvedLen() >= recvData.getAttLen()) {
                                ProtoCallback callback = null;
                                // Even commands are looked up in emitEvents and removed on use,
                                // which also clears the pending send and st. Odd commands are read
                                // from onEvents and stay registered.
                                if (recvData.getCmd() % 2 == 0) {
                                    try {
                                        synchronized (persent) {
                                            if (SocketP2PCLient.emitEvents.containsKey(recvData.getCmd())) {
                                                callback = SocketP2PCLient.emitEvents.remove(recvData.getCmd());
                                                SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                                SocketP2PCLient.waitData = null;
                                                SocketP2PCLient.st = 0;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    if (SocketP2PCLient.onEvents.containsKey(recvData.getCmd())) {
                                        callback = SocketP2PCLient.onEvents.get(recvData.getCmd());
                                    }
                                }

                                if (callback != null) {
                                    // The registered protobuf class is parsed by calling its
                                    // static parseFrom(byte[]) through reflection, and the result
                                    // is passed to the callback with the attachment bytes and
                                    // file.
                                    Method method = callback.getClazz().getMethod("parseFrom", byte[].class);
                                    GeneratedMessage msg = (GeneratedMessage) method.invoke(null, recvData.getpBytes());
                                    callback.getCallBack().onData(msg, recvData.getAbBytes(), recvData.getFile());
                                }
                                // Clearing recvData makes the next message parse as a new header.
                                recvData = null;
                            }
                        } else {
                            // New message header: cmd and ack id, a result code only for even
                            // commands, then the body length and the attachment length.
                            int _cmd = Utils.getInt(kcpi);
                            int ackId = Utils.getInt(kcpi);
                            int code = 0;
                            if (_cmd % 2 == 0) {
                                code = Utils.getInt(kcpi);
                            }
                            int pLen = Utils.getInt(kcpi);
                            int attLen = Utils.getInt(kcpi);
                            // A body length beyond the remaining bytes drops this message.
                            if (pLen < 0 || pLen > kcpi.available()) {
                                kcpi.close();
                                in.close();
                                continue;
                            }
                            byte[] pBytes = new byte[pLen];
                            if (pLen > 0) {
                                kcpi.read(pBytes);
                            }

                            byte[] abBytes = null;
                            File file = null;
                            if (attLen > 0) {
                                // The first attachment chunk is whatever follows the body once 20
                                // header bytes are deducted; e.g. len 1500 and pLen 100 leave 1380
                                // bytes.
                                abBytes = new byte[Math.max(len - 20 - pLen, 0)];
                                int length = kcpi.read(abBytes);
                                // Attachments over 10 MiB go to a file named after the command
                                // number under the user data path; smaller ones stay in memory
                                // only.
                                if(attLen > 10 * 1024 * 1024){
                                    file = new File(iApp.getUserDataPath() + "/" + _cmd);
                                    Utils.toTempFile(abBytes, file, length);
                                }
                            }


                            // A nonzero code means the body is an STCException. The matching
                            // callback gets oError with its type number, an even command's entry
                            // is removed and the pending send cleared, and no onData is delivered.
                            if (code != 0) {
                                ExceptionProto.STCException e = ExceptionProto.STCException.parseFrom(pBytes);
                                if (_cmd % 2 == 0) {
                                    try {
                                        synchronized (persent) {
                                            if (SocketP2PCLient.emitEvents.containsKey(_cmd)) {
                                                ProtoCallback callback = SocketP2PCLient.emitEvents.remove(_cmd);
                                                callback.getCallBack().oError(e.getType().getNumber());
                                                SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                                SocketP2PCLient.waitData = null;
                                                SocketP2PCLient.st = 0;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    if (SocketP2PCLient.onEvents.containsKey(_cmd)) {
                                        ProtoCallback callback = SocketP2PCLient.onEvents.get(_cmd);
                                        callback.getCallBack().oError(e.getType().getNumber());
                                    }
                                }

                                // Type 90004 resets login state and returns to mode -1, so a new
                                // login and pre-hole exchange are needed before another KCP
                                // instance is built.
                                if (e.getType().getNumber() == 90004) {
                                    iApp.setP2pIsLogin(false);
                                    persent.setConnSvr(false);
                                    iApp.setProHoleCnt(0);
                                    persent.setConMode(-1);
                                }
                                continue;
                            }

                            // E.g. attLen 5000 with only 1380 bytes in this message stores a
                            // RecvData holding body, ack id and the first chunk, and waits for the
                            // rest.
                            if (attLen > 0 && len - pLen - 20 < attLen) {
                                // attachment continues in following messages
                                recvData = new RecvData(_cmd, ackId, attLen, abBytes, pBytes, file);
                            } else {
                                ProtoCallback callback = null;
                                // A complete message on an even command refreshes st while a send
                                // is pending, then takes its one-shot callback; odd commands use
                                // the persistent onEvents entry.
                                if (_cmd % 2 == 0) {
                                    synchronized (persent) {
                                        if (SocketP2PCLient.waitData != null) {
                                            SocketP2PCLient.st = System.currentTimeMillis();
                                        }
                                        try {
                                            if (SocketP2PCLient.emitEvents.containsKey(_cmd)) {
                                                callback = SocketP2PCLient.emitEvents.remove(_cmd);
                                                SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                                SocketP2PCLient.waitData = null;
                                                SocketP2PCLient.st = 0;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (SocketP2PCLient.onEvents.containsKey(_cmd)) {
                                        callback = SocketP2PCLient.onEvents.get(_cmd);
                                    }
                                }

                                if (callback != null) {
                                    Method method = callback.getClazz().getMethod("parseFrom", byte[].class);
                                    GeneratedMessage msg = (GeneratedMessage) method.invoke(null, pBytes);
                                    callback.getCallBack().onData(msg, abBytes, file);
                                }
                            }
                        }
                        kcpi.close();
                    }
                    in.close();
                }
                // Sleeps 1 ms after each handled datagram.
                Thread.sleep(1);
            }
        } catch (Exception e) {
            System.out.println("******recv + error + " + e.getMessage());
            callBack.onFaile();
            stopThread();
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; a thread blocked in receive stays there until a datagram arrives or
     * the socket throws.
     */
    public void stopThread() {
        canRun = false;
    }
}
