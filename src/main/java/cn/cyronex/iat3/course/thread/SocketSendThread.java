/*
 * Drains SocketP2PCLient.sendDataList one request at a time, writing command, ack, proto length
 * and total file length as ints, then the proto bytes and each file's contents. After a write the
 * item stays as waitData, and nothing more is sent until the receive thread clears it on a reply
 * or this thread drops it after 8 seconds. The same loop sends a heartbeat after 10 seconds
 * without sending, and it triggers reconnection after 22 seconds without receiving.
 */
package cn.cyronex.iat3.course.thread;

import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.SocketCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class SocketSendThread extends Thread {
    private Socket socket;
    private OutputStream out;
    private SocketCallBack callBack;
    /**
     * Same monitor object as the receive thread, guarding emitEvents and waitData.
     */
    private Lock lock;

    public SocketSendThread(Socket socket, Lock lock, SocketCallBack callBack) {
        this.socket = socket;
        this.callBack = callBack;
        this.lock = lock;
    }

    public void release() {
        close();
        callBack.onReConn();
    }

    public void close() {
        try {
            if (socket != null)
                socket.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        try {
            // getOutputStream throws on a closed socket, which reaches the catch and release.
            out = socket.getOutputStream();

            if (socket == null || socket.isClosed()) {
                return;
            }
            while (socket != null && !socket.isClosed()) {
                // Heartbeats start only once lastSend is positive, after the first real send; a
                // heartbeat is command 100000 with no body.
                if (SocketP2PCLient.lastSend > 0 && System.currentTimeMillis() - SocketP2PCLient.lastSend > 10000) {
                    byte[] heartData = Utils.clazzToBytes(100000, SocketP2PCLient.getAckId(), null, 0);
                    System.out.println("****************heart" + heartData.length);
                    out.write(heartData);
                    out.flush();
                    SocketP2PCLient.lastSend = System.currentTimeMillis();
                }
                // lastRecv is refreshed by the receive thread on every chunk and frame, so this
                // fires only after 22000 ms with no incoming bytes at all.
                if (SocketP2PCLient.lastRecv > 0 && System.currentTimeMillis() - SocketP2PCLient.lastRecv >= 22000) {
                    release();
                    return;
                }
                try {
                    synchronized (lock) {
                        if (SocketP2PCLient.waitData != null) {
                            // A request's reply is expected under command + 1, so request 501
                            // waits for 502. If st is more than 8000 ms old, the callback gets
                            // oError(-1) and the request is dropped; either way continue returns
                            // to the top without sending.
                            if (SocketP2PCLient.emitEvents.containsKey(SocketP2PCLient.waitData.getCmd() + 1)
                                    && System.currentTimeMillis() - SocketP2PCLient.st > 8000 && SocketP2PCLient.st > 0) {
                                ProtoCallback callback = SocketP2PCLient.emitEvents.remove(SocketP2PCLient.waitData.getCmd() + 1);
                                callback.getCallBack().oError(-1);
                                SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                SocketP2PCLient.waitData = null;
                            }
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (SocketP2PCLient.sendDataList.size() <= 0) {
                    Thread.sleep(1);
                    continue;
                }
                // The head is read but not removed; it leaves the list only when a reply or
                // timeout clears waitData, so requests go out strictly in list order.
                SocketP2PCLient.waitData = SocketP2PCLient.sendDataList.get(0);
                byte[] bytes = SocketP2PCLient.waitData.getProtoBytes();
                out.write(Utils.intToByteArray(SocketP2PCLient.waitData.getCmd()));
                out.write(Utils.intToByteArray(SocketP2PCLient.waitData.getAck()));
                int len0 = bytes != null ? bytes.length : 0;
                out.write(Utils.intToByteArray(len0));
                List<File> files = SocketP2PCLient.waitData.getFiles();
                out.write(Utils.intToByteArray((int) Utils.getFilesLength(files)));
                if (bytes != null) {
                    out.write(bytes);
                }

                // Files are streamed in 1 MiB blocks, so a 2.5 MiB file is sent as 1048576,
                // 1048576 and 524288 bytes.
                for (int j = 0; files != null && j < files.size(); j++) {
                    File bFile = files.get(j);
                    long length = bFile.length();
                    int len = 0;
                    while (len < length) {
                        int currMax = 1024 * 1024;
                        int readMax = (int) Math.min(length - len, currMax);
                        byte[] block = Utils.getBlock(len, bFile, readMax);
                        out.write(block);
                        len += readMax;

                    }
                    SocketP2PCLient.lastSend = System.currentTimeMillis();
                }
                // st is set after the whole frame is written, so the 8-second reply timeout counts
                // from the end of sending.
                SocketP2PCLient.st = System.currentTimeMillis();
                out.flush();
                SocketP2PCLient.lastSend = System.currentTimeMillis();
            }
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
    }

}
