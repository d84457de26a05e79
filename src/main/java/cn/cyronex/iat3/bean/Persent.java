/*
 * Holds the connection state for one classroom endpoint: course and teacher display data, direct
 * host and port, NAT address from a hole-punch reply, a KCP session, and mode flags. updateCourse
 * copies the endpoint and course details from a Course, and setHole records the result of a
 * PreHoleRes. The static current slot lets other code share one active instance. Identity is the
 * host joined to the port.
 */
package cn.cyronex.iat3.bean;

import cn.cyronex.iat3.course.thread.KCP;
import cn.cyronex.iat3.proto.P2PProto;
import cn.cyronex.iat3.utils.Utils;

import java.util.List;

public class Persent {
    /**
     * A static slot that every caller shares. Nothing in this class assigns it, so it is null
     * until other code sets it.
     */
    public static Persent current;
    private int code;
    private String courseName;
    private String teacherName;
    private String host;
    private int port;
    private KCP kcp;
    private long lastTime;
    private String centerIp;
    private List<Video> videos;
    private String natIp;
    private int natPort;
    private int holeStatus;
    private int conMode;
    private boolean canP2P;
    private boolean isConnSvr;
    private int pcVersionCode;

    private long id;
    private long tm;
    private int isAdd;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getCenterIp() {
        return centerIp;
    }

    public void setCenterIp(String centerIp) {
        this.centerIp = centerIp;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public boolean isCanP2P() {
        return canP2P;
    }

    public void setCanP2P(boolean canP2P) {
        this.canP2P = canP2P;
    }

    public int getConMode() {
        return conMode;
    }

    public void setConMode(int conMode) {
        this.conMode = conMode;
    }

    public String getNatIp() {
        return natIp;
    }

    public void setNatIp(String natIp) {
        this.natIp = natIp;
    }

    public int getNatPort() {
        return natPort;
    }

    public void setNatPort(int natPort) {
        this.natPort = natPort;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public KCP getKcp() {
        return kcp;
    }

    public void setKcp(KCP kcp) {
        this.kcp = kcp;
    }

    public int getHoleStatus() {
        return holeStatus;
    }

    public void setHoleStatus(int holeStatus) {
        this.holeStatus = holeStatus;
    }

    public boolean isConnSvr() {
        return isConnSvr;
    }

    public void setConnSvr(boolean connSvr) {
        isConnSvr = connSvr;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Joins host and port with no separator. For example, host "h" and port 1234 give "h1234", and
     * a null host gives "null1234".
     */
    public String getKey() {
        return this.host + this.port;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public int getPcVersionCode() {
        return pcVersionCode;
    }

    public void setPcVersionCode(int pcVersionCode) {
        this.pcVersionCode = pcVersionCode;
    }

    /**
     * Refreshes the endpoint from a Course. Course name, center IP, host, last time, the P2P flag
     * and isAdd are always overwritten. Teacher name, port and id are changed only under the
     * conditions below.
     */
    public void updateCourse(Course c) {
        courseName = c.getCourseName();
        // An empty teacher name from the course keeps the previously known one, instead of
        // blanking it.
        if (Utils.isNoEmpty(c.getTeacherName())) {
            teacherName = c.getTeacherName();
        }
        centerIp = c.getCenterIp();
        host = c.getClazzIp();
        // A non-positive course port falls back to 1234. For example, a port of 0 or -1 gives
        // 1234, while 8080 is kept.
        if (c.getClazzPort() > 0) {
            port = c.getClazzPort();
        } else {
            port = 1234;
        }
        // A zero course id leaves the existing id, which setHole may already have filled.
        if (c.getId() != 0) {
            id = c.getId();
        }

        lastTime = c.getLastTime();
        canP2P = c.isCanP2P();
        isAdd = c.getIsAdd();
    }

    /**
     * Stores the outcome of a pre-hole reply: the id, the NAT address converted from its integer
     * form by Utils.int2Ip, the NAT port and the code. It also stamps tm with the current
     * wall-clock milliseconds.
     */
    public void setHole(P2PProto.PreHoleRes res) {
        this.id = res.getId();
        this.natIp = Utils.int2Ip(res.getNip());
        this.natPort = res.getNport();
        // Each new reply resets holeStatus to 0, so any earlier hole progress is discarded.
        this.holeStatus = 0;
        this.tm = System.currentTimeMillis();
        this.code = res.getCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ((host + port).equals(((Persent) obj).getKey())) {
            return true;
        } else {
            return false;
        }
    }
}
