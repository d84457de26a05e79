// Stand-in for the center's chat push channel, the peer of the app's P2PChatCLient: UDP datagrams
// from(8) to(8) cmd(4) len(4) body on the center's own host:port. 102001 logs in with a 101010 token and gets an id;
// then the server is the app's KCP peer (the app's course.thread.KCP, conv 10) in 102006 datagrams and pushes, for
// what changed in the center's data since the login: 101012 ChatPb (a new or changed chat of the caller's courses, a chat
// dated later when its time comes),
// 101014 PushQushChat (a chat revoked), 101015 PushNewDataRes (1 acts, 2 answers, 3 notices). Heartbeats 100000 are
// answered. Runs in the center's process (started by its first 101010), so it sees what the commands store.
// A student who pre-holes (102002) to a lesson leaves the chat pushes: its datagrams go on to that lesson's relay
// (LessonRelay, UDP on the port of the lesson's room) and the relay's datagrams to it come back by their "to" id.
package stub;

import cn.cyronex.iat3.course.thread.KCP;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.P2PProto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.CenterData.num;
import static stub.CenterData.str;

public class ChatPushServer {
    private static final Map<Integer, ChatPushServer> running = new HashMap<>();
    private static final String[] TABLES = {"chat", "act", "answer", "notice"};

    private final CenterData data;
    private final DatagramSocket socket;
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Client> clients = new ConcurrentHashMap<>();
    /** Students linked to a lesson: id -> {student's address, the lesson relay's address}. */
    private final Map<Long, SocketAddress[]> relayed = new ConcurrentHashMap<>();
    private long nextId = 1;

    private class Client {
        final long id;
        final Map<String, String> student;
        final KCP kcp;
        SocketAddress address;
        long lastRecv = System.currentTimeMillis();
        /** Each table's rows as they were last seen (by identity), to tell what changed since. */
        final Map<String, IdentityHashMap<Map<String, String>, String>> seen = new HashMap<>();

        Client(long id, Map<String, String> student, SocketAddress address) {
            this.id = id;
            this.student = student;
            this.address = address;
            kcp = new KCP(10) {
                @Override
                protected void output(byte[] buf, int size) {
                    send(Client.this.address, 0, Client.this.id, 102006, buf, size);
                }
            };
            kcp.SetMtu(1376);
            kcp.NoDelay(1, 10, 2, 1);
            kcp.WndSize(128, 128);
            for (String t : TABLES) {
                IdentityHashMap<Map<String, String>, String> rows = new IdentityHashMap<>();
                for (Map<String, String> r : data.rows(t)) if (!t.equals("chat") || CourseCommands.written(r)) rows.put(r, r.toString());
                seen.put(t, rows);
            }
        }

        /** Pushes what changed since the last look, for this student. */
        void look() {
            Map<String, Map<String, String>> mine = CenterCommands.myCourses(data, student);
            boolean acts = false, answers = false, notices = false;
            for (String t : TABLES) {
                IdentityHashMap<Map<String, String>, String> rows = seen.get(t);
                for (Map<String, String> r : data.rows(t)) {
                    if (t.equals("chat") && !CourseCommands.written(r)) continue;
                    String was = rows.put(r, r.toString());
                    if (r.toString().equals(was)) continue;
                    if (t.equals("chat") && mine.containsKey(str(r, "course"))) {
                        if (was != null && num(r, "status") == 3) {
                            push(101014, CommunalProto.PushQushChat.newBuilder().setCourseId(num(r, "course"))
                                    .setMsgId(num(r, "id")).build().toByteArray());
                        } else {
                            push(101012, CourseCommands.chat(data, r).toByteArray());
                        }
                    } else if (t.equals("act")) {
                        acts |= mine.containsKey(str(r, "course"));
                    } else if (t.equals("answer")) {
                        Map<String, String> act = data.find("act", "id", str(r, "act"));
                        answers |= act != null && mine.containsKey(str(act, "course"));
                    } else if (t.equals("notice")) {
                        long type = num(r, "type");
                        notices |= type == 28000 || (type == 28004 && str(r, "school").equals(str(student, "school")))
                                || (type == 28003 && mine.containsKey(str(r, "course")));
                    }
                }
            }
            if (answers) push(101015, CommunalProto.PushNewDataRes.newBuilder().setType(2).build().toByteArray());
            else if (acts) push(101015, CommunalProto.PushNewDataRes.newBuilder().setType(1).build().toByteArray());
            if (notices) push(101015, CommunalProto.PushNewDataRes.newBuilder().setType(3).build().toByteArray());
        }

        /** One frame a KCP message: cmd, ack, code (0; only when cmd is even), pLen, attLen, proto. */
        void push(int cmd, byte[] proto) {
            ByteBuffer b = ByteBuffer.allocate((cmd % 2 == 0 ? 20 : 16) + proto.length);
            b.putInt(cmd).putInt(0);
            if (cmd % 2 == 0) b.putInt(0);
            b.putInt(proto.length).putInt(0).put(proto);
            kcp.Send(b.array());
        }
    }

    private ChatPushServer(CenterData data, int port) throws IOException {
        this.data = data;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        socket.setSoTimeout(10);
        Thread t = new Thread(this::serve, "chat-push-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** The push server of the center on this port, started when first asked for. */
    static synchronized ChatPushServer at(CenterData data, int port) throws IOException {
        ChatPushServer s = running.get(port);
        if (s == null || s.data != data) {
            if (s != null) s.socket.close();
            s = new ChatPushServer(data, port);
            running.put(port, s);
        }
        return s;
    }

    /** Stops the push server on this port, if one runs. */
    public static synchronized void stop(int port) {
        ChatPushServer s = running.remove(port);
        if (s != null) s.socket.close();
    }

    /** The student logs in to the channel with this token. */
    void admit(String token, Map<String, String> student) {
        tokens.put(token, student);
    }

    private void serve() {
        byte[] buf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        long lastLook = 0;
        while (!socket.isClosed()) {
            try {
                long now = System.currentTimeMillis();
                for (Client c : clients.values()) {
                    if (now - c.lastRecv > 32000) clients.remove(c.id);
                }
                if (now - lastLook >= 200) {
                    synchronized (data) {
                        for (Client c : clients.values()) c.look();
                    }
                    lastLook = now;
                }
                for (Client c : clients.values()) c.kcp.Update(now);
                try {
                    packet.setLength(buf.length);
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                receive(ByteBuffer.wrap(buf, 0, packet.getLength()), packet.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void receive(ByteBuffer in, SocketAddress from) throws Exception {
        if (in.remaining() < 24) return;
        long id = in.getLong();
        long to = in.getLong();
        int cmd = in.getInt();
        int len = in.getInt();
        if (len < 0 || len > in.remaining()) return;
        byte[] body = new byte[len];
        in.get(body);
        SocketAddress[] link = relayed.get(to);
        if (link != null && link[1].equals(from)) {
            forward(in, link[0]);
            if (cmd == 102003) relayed.remove(to);
            return;
        }
        if (cmd == 102002 && clients.containsKey(id)) {
            Map<String, String> lesson = data.find("lesson", "id", String.valueOf(P2PProto.PreHoleReq.parseFrom(body).getId()));
            String port = lesson == null ? "" : CenterCommands.roomField(data, str(lesson, "room"), "port");
            if (port.isEmpty()) return;
            clients.remove(id);
            relayed.put(id, new SocketAddress[]{from, new InetSocketAddress(CenterCommands.roomField(data, str(lesson, "room"), "host"), Integer.parseInt(port))});
        }
        link = relayed.get(id);
        if (link != null && cmd != 102001) {
            link[0] = from;
            if (cmd == 100000) send(from, 0, id, 100000, null, 0);
            else forward(in, link[1]);
            if (cmd == 102003) relayed.remove(id);
            return;
        }
        if (cmd == 102001) {
            Map<String, String> student = tokens.get(P2PProto.P2PLoginReq.parseFrom(body).getToken());
            if (student == null) {
                byte[] fault = ExceptionProto.STCException.newBuilder().setCmd(102001).setTypeValue(90004).build().toByteArray();
                send(from, 0, 0, 101000, fault, fault.length);
                return;
            }
            for (Client c : clients.values()) {
                if (c.address.equals(from)) clients.remove(c.id);
            }
            Client c;
            synchronized (data) {
                c = new Client(nextId++, student, from);
            }
            clients.put(c.id, c);
            byte[] res = P2PProto.P2PLoginRes.newBuilder().setId(c.id).build().toByteArray();
            send(from, 0, 0, 102001, res, res.length);
            return;
        }
        Client c = clients.get(id);
        if (c == null) return;
        c.lastRecv = System.currentTimeMillis();
        c.address = from;
        if (cmd == 100000) {
            send(from, 0, id, 100000, null, 0);
        } else if (cmd == 102006) {
            c.kcp.Input(body);
            int n;
            while ((n = c.kcp.PeekSize()) > 0) c.kcp.Recv(new byte[n]);
        }
    }

    private void forward(ByteBuffer datagram, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(datagram.array(), datagram.arrayOffset(), datagram.limit(), to));
        } catch (IOException e) {
            if (!socket.isClosed()) e.printStackTrace();
        }
    }

    private void send(SocketAddress to, long from, long toId, int cmd, byte[] body, int size) {
        ByteBuffer b = ByteBuffer.allocate(24 + size);
        b.putLong(from).putLong(toId).putInt(cmd).putInt(size);
        if (size > 0) b.put(body, 0, size);
        try {
            socket.send(new DatagramPacket(b.array(), b.position(), to));
        } catch (IOException e) {
            if (!socket.isClosed()) e.printStackTrace();
        }
    }
}
