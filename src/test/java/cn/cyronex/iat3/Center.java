package cn.cyronex.iat3;

import java.io.IOException;
import java.nio.file.Paths;

import stub.CenterData;
import stub.CenterServer;

/** The center stand-in for a test, on a free port of 127.0.0.1, seeded from stubs/server/data. */
public final class Center {
    public static CenterServer start() throws IOException {
        CenterServer server = new CenterServer(new CenterData(Paths.get("stubs/server/data")));
        server.start(0);
        return server;
    }

    /** A first run as a user makes it: consent, storage permission, the Own tab's login row, then login to the center. */
    public static Phone loggedIn(CenterServer center, String account, String password) throws Exception {
        return Phone.launch().run("click checkBox", "click apply", "click 允许", "click login",
                "type et_ip 127.0.0.1:" + center.port(), "type et_id " + account, "type et_pwd " + password,
                "click login", "wait 1500");
    }
}
