// Stand-in for the school's center server (it can't be had here): HTTP on 127.0.0.1, POST /control/ in the app's
// wire format (int cmd, int len, proto), a session cookie, file download and upload, data kept in memory and seeded
// from a plain data file.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CenterServer {
    /** An error the app reads as ExceptionProto.STCException of this type. */
    public static class Fault extends Exception {
        final int type;

        public Fault(int type) {
            super("fault " + type);
            this.type = type;
        }
    }

    /** One request: the command, its proto payload, the uploaded files and the caller's session. */
    public static class Call {
        public int cmd;
        public byte[] proto;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> student;
        /** The session cookie sent, and the Host header (host:port) the app reached this server by. */
        public String session, host;
    }

    public interface Command {
        /** Returns the reply's proto bytes, or a raw file (then {@link #RAW} is set by {@link #raw}). */
        byte[] run(Call call) throws Exception;
    }

    public static final String PROTO_KEY = "proto";
    public final CenterData data;
    private final Map<Integer, Command> commands = new HashMap<>();
    /** Session cookie → the logged-in student's row. */
    final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private final ThreadLocal<Boolean> raw = new ThreadLocal<>();
    private final Map<String, java.util.function.Function<String, byte[]>> gets = new HashMap<>();
    private HttpServer http;

    public CenterServer(CenterData data) {
        this.data = data;
        CenterCommands.register(this);
    }

    public void on(int cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Plain GET /prefix/rest answered by the handler (given rest; null = 404). */
    public void onGet(String prefix, java.util.function.Function<String, byte[]> handler) {
        gets.put(prefix, handler);
    }

    public void endSession(String sid) {
        if (sid != null) sessions.remove(sid);
    }

    /** Marks the reply of the running command as a raw file (no iat3 framing). */
    public byte[] raw(byte[] file) {
        raw.set(true);
        return file;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/control/", this::control);
        http.createContext("/", this::plain);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Plain GETs: the update XML and its package file, the school and cloud lists, and the data file's other texts. */
    private void plain(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String text = data.text(path);
        byte[] body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
        int slash = path.indexOf('/');
        if (body == null && slash > 0 && gets.containsKey(path.substring(0, slash))) {
            synchronized (data) {
                body = gets.get(path.substring(0, slash)).apply(path.substring(slash + 1));
            }
        }
        // the maker's cloud: the package file of the version the update XML publishes, at the XML's url
        String xml = data.text("update.xml");
        if (body == null && xml != null && xml.contains("/" + path + "\"")) body = apk(xml.replaceAll("(?s).*maxVersion=\"([^\"]*)\".*", "$1"));
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("html") || ext.equals("json") || ext.equals("xml")) {
            ex.getResponseHeaders().add("Content-Type", (ext.equals("json") ? "application/" : "text/") + ext + "; charset=utf-8");
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body == null) body = new byte[0];
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    /** A tiny package file of that version: a zip of its manifest. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"cn.cyronex.iat3\" versionName=\"" + version + "\"/>\n").getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    private void control(HttpExchange ex) throws IOException {
        Call call = new Call();
        byte[] reply;
        int replyCmd;
        raw.set(false);
        try {
            parse(ex, call);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            call.session = cookie;
            call.host = ex.getRequestHeaders().getFirst("Host");
            call.student = cookie == null ? null : sessions.get(cookie);
            Command command = commands.get(call.cmd);
            if (command == null) throw new Fault(90013);
            if (call.student == null && call.cmd != 501001 && call.cmd != 201016 && call.cmd != 200012) {
                throw new Fault(90004);
            }
            AccountCommands.mustChangePwd(call);
            CenterCommands.loggedIn.remove();
            synchronized (data) {
                reply = command.run(call);
            }
            replyCmd = call.cmd;
        } catch (Fault f) {
            reply = CenterCommands.fault(f.type, call.cmd);
            replyCmd = 101000;
        } catch (Exception e) {
            e.printStackTrace();
            reply = CenterCommands.fault(90013, call.cmd);
            replyCmd = 101000;
        }
        if (call.cmd == 501001 && replyCmd != 101000) {
            String sid = "SID=" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, CenterCommands.loggedIn.get());
            ex.getResponseHeaders().add("Set-Cookie", sid + "; Path=/");
        }
        byte[] body;
        if (raw.get()) {
            body = reply;
        } else {
            ex.getResponseHeaders().add("Content-type", "iat3");
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeInt(replyCmd);
            out.writeInt(reply.length);
            out.write(reply);
            body = b.toByteArray();
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    /** Reads the multipart form: the part named by PROTO_KEY holds int cmd, int len, proto; the others are files. */
    private static void parse(HttpExchange ex, Call call) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] body = readAll(ex.getRequestBody());
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int at = latin.indexOf(boundary);
        while (at >= 0) {
            int headEnd = latin.indexOf("\r\n\r\n", at);
            int next = latin.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (PROTO_KEY.equals(filename) && PROTO_KEY.equals(name)) {
                ByteBuffer buf = ByteBuffer.wrap(part);
                call.cmd = buf.getInt();
                call.proto = new byte[buf.getInt()];
                buf.get(call.proto);
            } else {
                call.files.put(filename != null ? filename : name, part);
            }
            at = next + 2;
        }
        if (call.proto == null) call.proto = new byte[0];
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** java stub.CenterServer PORT DATA_FILE_OR_FOLDER [COMMANDS_FILE|-] */
    public static void main(String[] args) throws Exception {
        CenterServer server = new CenterServer(new CenterData(Paths.get(args[1])));
        server.start(Integer.parseInt(args[0]));
        System.out.println("center stand-in on 127.0.0.1:" + args[0]);
        if (args.length < 3) return;
        // the school admin's console: a commands file read as it grows ("wait MS" pauses, "await ACCOUNT" waits until
        // that student is logged in; other lines are AccountCommands.console's), or "-" for stdin
        java.io.BufferedReader in = args[2].equals("-") ? new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(args[2]), StandardCharsets.UTF_8);
        while (true) {
            String line = in.readLine();
            if (line == null) {
                if (args[2].equals("-")) return;
                Thread.sleep(300);
                continue;
            }
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("wait")) {
                Thread.sleep(Long.parseLong(w[1]));
            } else if (w[0].equals("await")) {
                while (!server.sessions.values().contains(server.data.find("user", "account", w[1]))) Thread.sleep(100);
                System.out.println("center> " + line.trim());
            } else if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                synchronized (server.data) {
                    System.out.println("center> " + line.trim() + "\n" + AccountCommands.console(server, w));
                }
            }
        }
    }
}
