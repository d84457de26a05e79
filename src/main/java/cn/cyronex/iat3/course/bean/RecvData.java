/*
 * Accumulates an incoming payload of known length attLen. It buffers the bytes only when attLen is
 * at most 10485760 (10 × 1024 × 1024), and also holds an optional file and a separate pBytes
 * array. recvedLen counts the bytes received and sets the offset where setAbBytes copies the next
 * chunk.
 */
package cn.cyronex.iat3.course.bean;

import java.io.File;

/**
 * 数据接受封装.
 */
public class RecvData {
    private int cmd;
    private int ack;
    private long fromId;
    private int attLen;
    private int recvedLen;
    private byte[] abBytes;
    private File file;
    private byte[] pBytes;

    public RecvData(int cmd, int ack, int attLen, byte[] data, byte[] pData, File file) {
        this.cmd = cmd;
        this.ack = ack;
        this.attLen = attLen;
        this.pBytes = pData;
        if (attLen <= 10485760) {//小于10M 单独分配byte
            this.abBytes = new byte[attLen];
        }
        // recvedLen is still 0 here, so the first chunk goes to the start of the buffer. Below,
        // recvedLen is set to the chunk length plus the file's length, cast to int.
        if (data != null && this.abBytes != null) {
            System.arraycopy(data, 0, this.abBytes, getRecvedLen(), data.length);
        }
        this.file = file;
        recvedLen = (int) ((data == null ? 0 : data.length) + (file == null ? 0L : file.length()));
    }

    public byte[] getpBytes() {
        return pBytes;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public int getAttLen() {
        return attLen;
    }

    public void setAttLen(int attLen) {
        this.attLen = attLen;
    }

    public byte[] getAbBytes() {
        return abBytes;
    }

    /**
     * Copies the chunk at offset recvedLen without advancing it, so unless setRecvedLen raises the
     * offset first, the next chunk overwrites this one. A chunk that runs past the buffer's end
     * throws, and when there is no buffer the chunk is dropped.
     */
    public void setAbBytes(byte[] abBytes) throws ArrayIndexOutOfBoundsException {
        if (this.abBytes != null) {
            System.arraycopy(abBytes, 0, this.abBytes, getRecvedLen(), abBytes.length);
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getRecvedLen() {
        return recvedLen;
    }

    public void setRecvedLen(int recvedLen) {
        this.recvedLen = recvedLen;
    }
}
