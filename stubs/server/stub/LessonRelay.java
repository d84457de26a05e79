// Stand-in for the teacher's end of a lesson's P2P path: datagrams "long from, long to, int cmd, int len, body" that
// the center's P2P server (ChatPushServer) hands on from a student who pre-holed (102002) to this lesson, on the UDP
// port of the lesson's room; 100000 heartbeats, 102006 KCP data, 102003 logout. It ends KCP itself (the app's KCP,
// conv 10) and hands the lesson frames to the LessonServer as from a TCP student; the app stays in relay mode 3.
package stub;

import cn.cyronex.iat3.course.thread.KCP;
import cn.cyronex.iat3.proto.P2PProto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.CenterData.num;

class LessonRelay {
    /** The teacher's id on the relay. */
    static final long TEACHER = 1;
    private final LessonServer lesson;
    private final DatagramSocket udp;
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    /** A student on the relay: its address, and the KCP link once pre-holed. */
    class Session extends LessonServer.Peer {
        final long id;
        SocketAddress addr;
        KCP kcp;
        ByteArrayOutputStream upload;
        int cmd, ack, attLen;
        byte[] proto;

        Session(long id) {
            this.id = id;
        }

        @Override
        void send(int cmd, int ack, int code, byte[] proto, byte[] att) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeInt(cmd);
            out.writeInt(ack);
            if (cmd % 2 == 0) out.writeInt(code);
            out.writeInt(proto.length);
            out.writeInt(att == null ? 0 : att.length);
            out.write(proto);
            if (att != null) {
                out.write(att);
                // the app takes the first chunk as len - 20 - pLen, also for pushes (16-byte header)
                if (cmd % 2 != 0) out.write(new byte[4]);
            }
            synchronized (this) {
                if (kcp == null) throw new IOException("not linked");
                // one message a flush: the app reads one message for each datagram it gets
                kcp.Send(b.toByteArray());
                kcp.flush();
            }
        }

        @Override
        void close() {
            lesson.peers.remove(this);
        }

        /** One KCP message of the app: a request's first part, or the next chunk of its files. */
        void message(byte[] m) throws IOException {
            ByteBuffer buf = ByteBuffer.wrap(m);
            if (upload != null) {
                buf.getInt();
                int n = buf.getInt();
                upload.write(m, 8, n);
            } else {
                cmd = buf.getInt();
                ack = buf.getInt();
                proto = new byte[buf.getInt()];
                attLen = buf.getInt();
                buf.get(proto);
                upload = new ByteArrayOutputStream();
                upload.write(m, buf.position(), m.length - buf.position());
            }
            if (upload.size() >= attLen) {
                byte[] att = upload.toByteArray();
                upload = null;
                lesson.request(this, cmd, ack, proto, att);
            }
        }
    }

    LessonRelay(LessonServer lesson, int port) throws IOException {
        this.lesson = lesson;
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread recv = new Thread(this::receive);
        recv.setDaemon(true);
        recv.start();
        Thread update = new Thread(() -> {
            while (running) {
                for (Session s : sessions.values()) {
                    synchronized (s) {
                        if (s.kcp != null) s.kcp.Update(System.currentTimeMillis());
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        update.setDaemon(true);
        update.start();
    }

    void stop() {
        running = false;
        udp.close();
    }

    void datagram(SocketAddress to, long from, long dest, int cmd, byte[] body, int len) {
        ByteBuffer b = ByteBuffer.allocate(24 + len).putLong(from).putLong(dest).putInt(cmd).putInt(len);
        if (len > 0) b.put(body, 0, len);
        try {
            udp.send(new DatagramPacket(b.array(), b.capacity(), to));
        } catch (IOException e) {
            // the student is gone
        }
    }

    /** Class over for the P2P students. */
    void over() {
        for (Session s : sessions.values()) {
            datagram(s.addr, 0, s.id, 102003, null, 0);
            s.close();
        }
        sessions.clear();
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
                ByteBuffer in = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                long from = in.getLong();
                in.getLong();
                int cmd = in.getInt(), len = in.getInt();
                if (len < 0 || len > in.remaining()) continue;
                byte[] body = new byte[len];
                in.get(body);
                handle(p.getSocketAddress(), from, cmd, body);
            } catch (IOException e) {
                if (!running) return;
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(SocketAddress addr, long from, int cmd, byte[] body) throws IOException {
        // the student's id is the one the center's P2P server gave it at its login (102001)
        if (cmd == 102002 && P2PProto.PreHoleReq.parseFrom(body).getId() == num(lesson.lesson, "id")) {
            sessions.putIfAbsent(from, new Session(from));
        }
        Session s = sessions.get(from);
        if (s == null) return;
        s.addr = addr;
        if (cmd == 100000) {
            datagram(addr, 0, s.id, 100000, null, 0);
        } else if (cmd == 102002) {
            synchronized (s) {
                s.kcp = new KCP(10) {
                    @Override
                    protected void output(byte[] data, int size) {
                        datagram(s.addr, TEACHER, s.id, 102006, data, size);
                    }
                };
                s.kcp.SetMtu(1376);
                s.kcp.NoDelay(1, 10, 2, 1);
                s.kcp.WndSize(512, 512);
            }
            lesson.peers.add(s);
            byte[] res = P2PProto.PreHoleRes.newBuilder().setId(TEACHER).build().toByteArray();
            datagram(addr, 0, s.id, 102002, res, res.length);
        } else if (cmd == 102006 && s.kcp != null) {
            byte[][] messages;
            synchronized (s) {
                s.kcp.Input(body);
                java.util.List<byte[]> got = new java.util.ArrayList<>();
                for (int n; (n = s.kcp.PeekSize()) > 0; ) {
                    byte[] m = new byte[n];
                    s.kcp.Recv(m);
                    got.add(m);
                }
                messages = got.toArray(new byte[0][]);
            }
            for (byte[] m : messages) s.message(m);
        } else if (cmd == 102003) {
            sessions.remove(s.id);
            s.close();
        }
    }
}
