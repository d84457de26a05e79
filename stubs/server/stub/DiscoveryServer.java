// Stand-in for the classroom computers' answer to the app's search for classrooms (CourseFragment): a UDP datagram
// int 302025 broadcast to port 9529 is answered, to its sender and from 127.0.0.1, with one datagram int 302006 +
// CommunalProto.FindLesson for each lesson of the data running now in a room that has a lesson server (host, port).
package stub;

import cn.cyronex.iat3.proto.CommunalProto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import static stub.CenterData.num;
import static stub.CenterData.str;

public class DiscoveryServer {
    private final CenterData data;
    private final String center;
    private final DatagramSocket in, out;

    /** Listens on port (all addresses, as broadcasts come to the wildcard); center: the school center's host:port. */
    public DiscoveryServer(CenterData data, int port, String center) throws IOException {
        this.data = data;
        this.center = center;
        in = new DatagramSocket(null);
        in.setReuseAddress(true);
        in.bind(new InetSocketAddress(port));
        out = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread t = new Thread(this::serve, "discovery-" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        in.close();
        out.close();
    }

    private void serve() {
        byte[] buf = new byte[64];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!in.isClosed()) {
            try {
                packet.setLength(buf.length);
                in.receive(packet);
                if (packet.getLength() < 4 || ByteBuffer.wrap(buf).getInt() != 302025) continue;
                for (CommunalProto.FindLesson lesson : running()) {
                    byte[] body = lesson.toByteArray();
                    byte[] reply = ByteBuffer.allocate(4 + body.length).putInt(302006).put(body).array();
                    out.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!in.isClosed()) e.printStackTrace();
            }
        }
    }

    private List<CommunalProto.FindLesson> running() {
        List<CommunalProto.FindLesson> found = new java.util.ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (data) {
            for (Map<String, String> l : data.rows("lesson")) {
                String host = CenterCommands.roomField(data, str(l, "room"), "host");
                String port = CenterCommands.roomField(data, str(l, "room"), "port");
                Map<String, String> course = data.find("course", "id", str(l, "course"));
                if (host.isEmpty() || port.isEmpty() || course == null || num(l, "status") != 20301) continue;
                long[] t = CenterCommands.span(data, l, str(course, "school"));
                if (t[0] > now || now >= t[1]) continue;
                List<Map<String, String>> teachers = CenterCommands.teachers(data, str(l, "course"));
                found.add(CommunalProto.FindLesson.newBuilder().setCenterIp(center).setCourseId((int) num(course, "id"))
                        .setCourseName(str(course, "name")).setHost(host).setId(num(l, "id"))
                        .setPort(Integer.parseInt(port)).setTeacherName(teachers.isEmpty() ? "" : str(teachers.get(0), "name"))
                        .build());
            }
        }
        return found;
    }

    /** java stub.DiscoveryServer PORT DATA_FOLDER CENTER_HOST:PORT */
    public static void main(String[] args) throws Exception {
        new DiscoveryServer(new CenterData(Paths.get(args[1])), Integer.parseInt(args[0]), args[2]);
        System.out.println("classroom discovery stand-in on UDP port " + args[0]);
        Thread.currentThread().join();
    }
}
