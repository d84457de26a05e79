package cn.cyronex.iat3.course;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import cn.cyronex.iat3.Phone;
import stub.CenterData;
import stub.CenterServer;
import stub.LessonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live lesson (jobs F): the app joins the lesson stand-in, in this process, through the Course tab. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private CenterServer center;
    private LessonServer lesson;

    @Before
    public void setUp() throws Exception {
        center = new CenterServer(new CenterData(Paths.get("stubs/server/data")));
        center.start(0);
        lesson = new LessonServer(new CenterData(Paths.get("stubs/server/data")));
        lesson.start(0);
        center.data.find("room", "id", "23").put("port", String.valueOf(lesson.port()));
    }

    @After
    public void tearDown() {
        lesson.stop();
        center.stop();
    }

    /** Logged in to the center as the student, then the Course tab's classroom row. */
    private Phone join(String account, String password) throws Exception {
        Phone phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "click login",
                "type et_ip 127.0.0.1:" + center.port(), "type et_id " + account, "type et_pwd " + password,
                "click login", "wait 1500");
        return phone.run("click my_course_layout", "wait 1500");
    }

    @Test
    public void probe() throws Exception {
        Phone phone = join("2026001", "123456");
        System.out.println("=== " + phone.screen());
        phone.run("click close", "wait 2000");
        System.out.println("=== " + phone.screen());
        System.out.println("=== " + lesson.command("push act 651"));
        phone.run("wait 1500");
        System.out.println("=== " + phone.screen());
        System.out.println("=== " + lesson.command("push act 652"));
        phone.run("wait 1500");
        System.out.println("=== " + phone.screen());
    }
}
