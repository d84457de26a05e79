/*
 * Holds one request to be sent: command, ack number, protobuf body and attachment files. The total
 * attachment length is computed once in the constructor. The sender then records its progress
 * through sendLen and the sended, lastSended and st setters.
 */
package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 数据发送封装: 一条课堂请求(命令, 应答号, protobuf, 附件文件), 发送线程按 sendLen 分块发送附件.
 */
public class SendData {
    private int cmd;
    private int ack;
    private byte[] protoBytes;
    private List<File> files;
    private int attLen;
    /**
     * How much of attLen has been sent so far, kept here by the sending thread between chunks.
     */
    private int sendLen;
    private boolean sended;
    private boolean lastSended;
    private long st;

    public SendData(int cmd, int ack, byte[] protoBytes, List<File> files) {
        this.cmd = cmd;
        this.ack = ack;
        this.protoBytes = protoBytes;
        this.files = files;
        // 附件总长为各文件长度之和, 与发送线程写入头部的长度一致
        this.attLen = (int) Utils.getFilesLength(files);
    }

    public int getCmd() {
        return cmd;
    }

    public int getAck() {
        return ack;
    }

    public byte[] getProtoBytes() {
        return protoBytes;
    }

    public List<File> getFiles() {
        return files;
    }

    public int getAttLen() {
        return attLen;
    }

    public int getSendLen() {
        return sendLen;
    }

    public void setSendLen(int sendLen) {
        this.sendLen = sendLen;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setLastSended(boolean lastSended) {
        this.lastSended = lastSended;
    }

    public void setSt(long st) {
        this.st = st;
    }
}
