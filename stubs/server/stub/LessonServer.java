// Stand-in for the teacher's lesson server (the classroom PC's program; it can't be had here): TCP on 127.0.0.1 in
// the app's lesson frames (request cmd N answered by N+1, heartbeats, pushes), the UDP/KCP relay path of P2P lessons
// (LessonRelay), the receiver of students' screen casts (RTSP, port 5000), and the teacher's console: commands read
// from stdin or a commands file (see command()).
// It serves the lesson running now in its room, from the data files (tables lesson, lessonact, user, member, content, file ...).
package stub;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.LessonProto;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static stub.CenterData.num;
import static stub.CenterData.str;

public class LessonServer {
    /** A student's link: TCP socket or KCP session; writes one server frame. */
    public abstract static class Peer {
        Map<String, String> student;
        String account = "";
        int group, likes;
        boolean in;

        abstract void send(int cmd, int ack, int code, byte[] proto, byte[] att) throws IOException;

        abstract void close();

        void push(int cmd, com.google.protobuf.Message m, byte[] att) {
            try {
                send(cmd, 0, 0, m.toByteArray(), att);
            } catch (IOException e) {
                close();
            }
        }
    }

    public final CenterData data;
    final Map<String, String> lesson, course;
    /** Acts pushed so far, in order: act num = index + 1. */
    final List<Map<String, String>> acts = new ArrayList<>();
    final List<Peer> peers = new CopyOnWriteArrayList<>();
    final Map<String, String> applies = new LinkedHashMap<>();
    private ServerSocket server;
    private int tcpPort;
    LessonRelay relay;
    boolean quick;
    /** Students' screen casts open at the classroom's receiver (RTSP on port 5000 of the room's host). */
    final List<Socket> casts = new CopyOnWriteArrayList<>();
    private ServerSocket castServer;

    /** The server of a classroom (room id): it serves the lesson running now in that room. */
    public LessonServer(CenterData data, String room) {
        this.data = data;
        Map<String, String> found = null;
        long now = System.currentTimeMillis();
        for (Map<String, String> l : data.rows("lesson")) {
            Map<String, String> c = data.find("course", "id", str(l, "course"));
            long[] t = CenterCommands.span(data, l, str(c, "school"));
            if (num(l, "status") == 20301 && t[0] <= now && now < t[1] && str(l, "room").equals(room)) found = l;
        }
        lesson = found;
        course = data.find("course", "id", str(lesson, "course"));
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        tcpPort = server.getLocalPort();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serveTcp(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The P2P path on this UDP port (its room's port): the center's P2P server hands on the students who pre-hole to it. */
    public void startRelay(int udpPort) throws IOException {
        relay = new LessonRelay(this, udpPort);
    }

    /** The classroom's receiver of students' screen casts: answers the RTSP OPTIONS, keeps the cast open until the student stops. */
    public void startCast(int port) throws IOException {
        castServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!castServer.isClosed()) {
                try {
                    Socket s = castServer.accept();
                    new Thread(() -> cast(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void cast(Socket s) {
        casts.add(s);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String request = in.readLine(), cseq = "1";
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) if (h.startsWith("CSeq:")) cseq = h.substring(5).trim();
            System.out.println("> 学生投屏: " + request);
            s.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nPublic: ANNOUNCE, SETUP, RECORD, TEARDOWN\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            while (in.read() >= 0) {
                // the cast's data, until the student stops
            }
        } catch (IOException e) {
            // the student stopped
        } finally {
            casts.remove(s);
            System.out.println("> 投屏结束");
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The console's "tcp off|on": students then join over P2P only. */
    void tcp(boolean on) throws IOException {
        if (on && server.isClosed()) start(tcpPort);
        if (!on) server.close();
    }

    public int port() {
        return tcpPort;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Peer p : peers) p.close();
        if (relay != null) relay.stop();
        try {
            if (castServer != null) castServer.close();
            for (Socket c : casts) c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void serveTcp(Socket s) {
        DataOutputStream out0;
        try {
            out0 = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
        } catch (IOException e) {
            return;
        }
        DataOutputStream out = out0;
        Peer peer = new Peer() {

            @Override
            synchronized void send(int cmd, int ack, int code, byte[] proto, byte[] att) throws IOException {
                out.writeInt(cmd);
                out.writeInt(ack);
                if (cmd % 2 == 0) out.writeInt(code);
                out.writeInt(proto.length);
                out.writeInt(att == null ? 0 : att.length);
                out.write(proto);
                if (att != null) out.write(att);
                out.flush();
            }

            @Override
            void close() {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        peers.add(peer);
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()))) {
            while (true) {
                int cmd = in.readInt(), ack = in.readInt(), plen = in.readInt(), alen = in.readInt();
                byte[] proto = new byte[plen], att = new byte[alen];
                in.readFully(proto);
                in.readFully(att);
                request(peer, cmd, ack, proto, att);
            }
        } catch (IOException e) {
            // the student left or the link broke
        } finally {
            peers.remove(peer);
            peer.close();
        }
    }

    /** Answers one request: cmd + 1 with the reply, or with code 1 and an STCException. */
    void request(Peer peer, int cmd, int ack, byte[] proto, byte[] att) throws IOException {
        if (cmd == 100000) {
            peer.send(100000, ack, 0, new byte[0], null);
            return;
        }
        byte[][] reply;
        try {
            synchronized (this) {
                reply = LessonCommands.lesson(this, peer, cmd, proto, att);
            }
        } catch (CenterServer.Fault f) {
            reply = new byte[][]{ExceptionProto.STCException.newBuilder().setCmd(cmd).setTypeValue(f.type).build().toByteArray(), null};
            peer.send(cmd + 1, ack, 1, reply[0], null);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new byte[][]{ExceptionProto.STCException.newBuilder().setCmd(cmd).setTypeValue(90013).build().toByteArray(), null};
            peer.send(cmd + 1, ack, 1, reply[0], null);
            return;
        }
        peer.send(cmd + 1, ack, 0, reply[0], reply[1]);
    }

    /** Rows of the table kept in this lesson (answers: to its acts). */
    synchronized int kept(String table) {
        List<String> acts = new ArrayList<>();
        for (Map<String, String> a : this.acts) acts.add(str(a, "id"));
        return data.rows(table, r -> str(r, "lesson").equals(str(lesson, "id")) || acts.contains(str(r, "act"))).size();
    }

    List<Peer> students() {
        List<Peer> in = new ArrayList<>();
        for (Peer p : peers) if (p.in) in.add(p);
        return in;
    }

    Peer student(String account) {
        for (Peer p : students()) if (p.account.equals(account)) return p;
        return null;
    }

    /** The act plan row of the lesson: by its id, or by its seq in the plan. */
    Map<String, String> planned(String key) {
        for (Map<String, String> a : data.rows("lessonact", r -> str(r, "lesson").equals(str(lesson, "id")))) {
            if (str(a, "id").equals(key)) return a;
        }
        return null;
    }

    /** The teacher's console: one command a line; returns what the console prints. */
    public synchronized String command(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            return LessonCommands.console(this, w);
        } catch (Exception e) {
            return "错误: " + e;
        }
    }

    /** java stub.LessonServer PORT DATA_FOLDER [UDP_PORT|-] [COMMANDS_FILE]: console on stdin, or the file's lines. */
    public static void main(String[] args) throws Exception {
        CenterData data = new CenterData(Paths.get(args[1]));
        LessonServer s = new LessonServer(data, str(data.find("room", "port", args[0]), "id"));
        s.start(Integer.parseInt(args[0]));
        if (args.length > 2 && !args[2].equals("-")) s.startRelay(Integer.parseInt(args[2]));
        s.startCast(5000);
        System.out.println("lesson stand-in on 127.0.0.1:" + args[0] + " (lesson " + str(s.lesson, "id") + ")");
        if (args.length > 3) {
            // the commands file is read as it grows: "wait MS" pauses, "await N" waits for N students in the lesson,
            // "await TABLE N" for N rows the students' requests kept (answer, lessonask, lessonmark ...), other lines
            // are console commands
            java.io.RandomAccessFile file = new java.io.RandomAccessFile(args[3], "r");
            while (true) {
                String line = file.readLine();
                if (line == null) {
                    Thread.sleep(300);
                    continue;
                }
                line = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
                if (line.startsWith("wait ")) {
                    Thread.sleep(Long.parseLong(line.substring(5).trim()));
                } else if (line.startsWith("await ")) {
                    String[] a = line.substring(6).trim().split("\\s+");
                    while (a.length == 1 ? s.students().size() < Integer.parseInt(a[0]) : s.kept(a[0]) < Integer.parseInt(a[1])) Thread.sleep(200);
                    System.out.println("> " + line);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line + "\n" + s.command(line));
                }
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) System.out.println(s.command(line));
        }
        Thread.currentThread().join();
    }
}
