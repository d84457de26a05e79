/*
 * Reads framed messages from a socket and hands each one to a callback registered in
 * SocketP2PCLient. Each frame is a command int and an ack id, then a status code only when the
 * command is even, then a proto length and an attachment length, followed by both payloads. Even
 * commands answer requests posted by the send thread. Under the shared lock they remove their
 * emitEvents entry and clear waitData, which lets the sender transmit the next queued item. Odd
 * commands are pushes served from onEvents, and any exception in the loop ends it and asks the
 * callback to reconnect.
 */
package cn.cyronex.iat3.course.thread;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.SocketCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.utils.Utils;

import com.google.protobuf.GeneratedMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.locks.Lock;

public class SocketRecvThread extends Thread {

    /**
     * Held weakly, so run returns at once if the socket has already been collected or closed when
     * the thread starts.
     */
    private WeakReference<Socket> mReadSocket;
    /**
     * Checked only between frames; close also closes the stream, so a blocked read throws and
     * leaves the loop through the catch in run.
     */
    private boolean isStart = true;
    private IatApplication iApp;
    private InputStream in;
    private SocketCallBack callBack;
    /**
     * Used as a plain monitor through synchronized, the same object the send thread synchronizes
     * on around emitEvents and waitData.
     */
    private Lock lock;

    public SocketRecvThread(Socket socket, IatApplication iApp, Lock lock, SocketCallBack callBack) {
        this.mReadSocket = new WeakReference<Socket>(socket);
        this.iApp = iApp;
        this.callBack = callBack;
        this.lock = lock;
    }

    /**
     * Closes first, then tells the callback to reconnect.
     */
    public void release() {
        close();
        callBack.onReConn();
    }

    public void close() {
        isStart = false;
        if(in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        Socket socket = mReadSocket.get();
        if (socket == null || socket.isClosed())
            return;

        //循环监听数据
        try {
            in = socket.getInputStream();

            while (isStart) {
                // Ints are read in the same encoding the send thread writes with
                // Utils.intToByteArray; a frame header is four ints, or five when the command is
                // even.
                int cmd = Utils.getInt(in);
                // These two commands close the stream and request reconnection, and the reads that
                // follow then run against the closed stream.
                if(cmd == 101004 || cmd == 102003) {
                    release();
                }
                int ackId = Utils.getInt(in);
                int code = 0;

                // Only even (reply) frames carry a status code. Refreshing st shows the reply is
                // arriving, which holds off the send thread's 8-second timeout.
                if (cmd % 2 == 0) {
                    code = Utils.getInt(in);
                    SocketP2PCLient.st = System.currentTimeMillis();
                }

                int plen = Utils.getInt(in);
                int ablen = Utils.getInt(in);

                // The proto length is capped at 10 MiB (10485760 bytes) before allocating; the
                // attachment length is instead routed by size below, and zero or negative skips
                // it.
                if (plen < 0 || plen > 10 * 1024 * 1024) {
                    throw new IOException("Invalid data length: " + plen);
                }
                byte[] pdataBytes = new byte[plen];
                byte[] aDataBytes = null;
                File aDataFile = null;
                if(plen > 0) {
                    readData(in, pdataBytes, cmd);
                }
                // Attachments up to 10 MiB stay in memory; larger ones go to a file named after
                // the command, and any earlier file is deleted because readData2 appends.
                if (ablen > 0) {
                    if (ablen <= 10 * 1024 * 1024) {
                        aDataBytes = new byte[ablen];
                        readData(in, aDataBytes, cmd);
                    } else {
                        File file = new File(iApp.getUserDataPath() + "/" + cmd);
                        if(file.exists()) {
                            file.delete();
                        }
                        aDataFile = file;
                        readData2(in, ablen, file, cmd);
                    }
                }
                System.out.println("*************cmd = " + cmd + "ackid = " + ackId + "code = " + code + "plen = " + plen + "ablen = " + ablen);
                // A nonzero code means the payload is an STCException rather than the expected
                // message, so only its type number reaches oError and no data is delivered.
                if (code != 0) {
                    ExceptionProto.STCException exception
                            = ExceptionProto.STCException.parseFrom(pdataBytes);
                    if (cmd % 2 == 0) {
                        // Removing the callback and clearing waitData together under the sender's
                        // lock ends its wait, and its next pass takes the new head of
                        // sendDataList.
                        synchronized (lock) {
                            if (SocketP2PCLient.emitEvents.containsKey(cmd)) {
                                try {
                                    ProtoCallback callback = SocketP2PCLient.emitEvents.remove(cmd);
                                    callback.getCallBack().oError(exception.getType().getNumber());
                                    SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                    SocketP2PCLient.waitData = null;
                                    SocketP2PCLient.st = 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Push handlers are fetched with get, not removed, so they stay registered
                        // for later frames.
                        if (SocketP2PCLient.onEvents.containsKey(cmd)) {
                            ProtoCallback callback = SocketP2PCLient.onEvents.get(cmd);
                            callback.getCallBack().oError(exception.getType().getNumber());
                        }
                    }
                    // Skips the lastRecv update and sleep below; readData has already refreshed
                    // lastRecv for any payload bytes.
                    continue;
                } else if (cmd == 100000) {
                    SocketP2PCLient.lastRecv = System.currentTimeMillis();
                } else if (cmd > 0) {
                    ProtoCallback callback = null;
                    if (cmd % 2 == 0) {
                        synchronized (lock) {
                            if (SocketP2PCLient.emitEvents.containsKey(cmd)) {
                                try {
                                    callback = SocketP2PCLient.emitEvents.remove(cmd);
                                    SocketP2PCLient.sendDataList.remove(SocketP2PCLient.waitData);
                                    SocketP2PCLient.waitData = null;
                                    SocketP2PCLient.st = 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (SocketP2PCLient.onEvents.containsKey(cmd)) {
                            callback = SocketP2PCLient.onEvents.get(cmd);
                        }
                    }
                    if (callback != null) {
                        // Calls the registered message class's static parseFrom(byte[]) by
                        // reflection; with plen 0 it parses a zero-length array.
                        GeneratedMessage o = (GeneratedMessage) callback.getClazz().getMethod("parseFrom", byte[].class).invoke(null, (Object) pdataBytes);
                        callback.getCallBack().onData(o, aDataBytes, aDataFile);
                    }
                    // lastRecv feeds the send thread's 22-second idle check.
                    SocketP2PCLient.lastRecv = System.currentTimeMillis();
                }
                Thread.sleep(1);
            }
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
    }

    /**
     * read may return fewer bytes than asked, so this loops: a 5000-byte payload arriving as 4096
     * then 904 moves offset 0 to 4096 to 5000. Each chunk refreshes lastRecv, and st for replies,
     * so a slow but progressing transfer does not trip either timeout.
     */
    private void readData(InputStream in, byte[] bytes, int cmd) throws IOException {
        int len = bytes.length;
        int left = len, rl = 0;
        int offset = 0;
        while (left > 0) {
            // len - offset always equals left here.
            rl = in.read(bytes, offset, (len - offset));
            if (rl < 0) {
                throw new IOException("Unexpected end of stream");
            }
            left -= rl;
            offset += rl;
            SocketP2PCLient.lastRecv = System.currentTimeMillis();
            if(cmd % 2 == 0 && rl > 0) {
                SocketP2PCLient.st = System.currentTimeMillis();
            }
        }
    }

    /**
     * Streams len bytes to the file in 20 KiB chunks (1024 * 20 = 20480). Failures are printed
     * here and are passed back to run as unchecked exceptions.
     */
    private void readData2(InputStream in, int len, File file, int cmd) {
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened in append mode, which is why run deletes any old file first.
            fileOutputStream = new FileOutputStream(file, true);
            int byteReadCount = 0;
            byte[] buffer = new byte[1024 * 20];
            int total = 0;
            while (total < len) {
                // Never asks for more than this attachment's remaining bytes, so the next frame's
                // header is not consumed: 25000 bytes are read as 20480 then 4520.
                byteReadCount = in.read(buffer, 0, Math.min(len - total, buffer.length));
                if (byteReadCount < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                fileOutputStream.write(buffer, 0, byteReadCount);
                total += byteReadCount;
                if(cmd % 2 == 0 && byteReadCount > 0) {
                    SocketP2PCLient.st = System.currentTimeMillis();
                }
                SocketP2PCLient.lastRecv = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
