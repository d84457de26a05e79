/*
 * Drives the app's Course tab under Robolectric against local servers. Each test logs in, opens
 * the tab, then acts on the course list through Phone's scripted commands. It checks the screen
 * text, the top activity, the phone's chat table or the classrooms file the app writes. setUp
 * builds the discovery server from the center's data and port, and tearDown closes the phone
 * before stopping the servers in reverse order. row polls the list because its rows arrive
 * asynchronously, and ips reads the saved classrooms as raw JSON text.
 */
package cn.cyronex.iat3.course;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.Phone;
import cn.cyronex.iat3.bean.Course;
import stub.CenterServer;
import stub.ChatPushServer;
import stub.DiscoveryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {
    private CenterServer center;
    private DiscoveryServer discovery;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
        // The discovery server shares the center's data object and reports the center's loopback
        // address, so both serve the same rows; it needs the center already started to know its
        // port.
        discovery = new DiscoveryServer(center.data, 9529, "127.0.0.1:" + center.port());
    }

    @After
    public void tearDown() throws Exception {
        // the user closes the app: its classroom search (port 9530) and chat channel stop
        Phone.closeLast();
        discovery.stop();
        // The chat push server is addressed by the center's port, so it is stopped while that port
        // is still the center's, before the center itself.
        ChatPushServer.stop(center.port());
        center.stop();
    }

    /** Logged in, the Course tab open. */
    private Phone courseTab(String account, String password) throws Exception {
        // The 2 s wait gives the tab time to request its list before row starts polling it.
        return Center.loggedIn(center, account, password).run("click nav_past", "wait 2000");
    }

    /**
     * The position in the course list of the row of this list type and name (null: any), waiting up to 20 s: the
     * classroom search binds the fixed port 9530, which another app on the machine may hold for a while (a pass
     * that can't bind waits 5 s for the next).
     */
    private static int row(Phone phone, int listType, String name) throws Exception {
        // Forty passes with a 500 ms wait after each give the 20 s limit. The adapter is read
        // again on every pass because its contents change while the app loads.
        for (int n = 0; n < 40; n++) {
            ListView list = (ListView) phone.find("curr_list");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Course c = (Course) list.getAdapter().getItem(i);
                // A null name matches the first row of the type, which is how the tests reach the
                // single type 3 row that opens the add-classroom form.
                if (c.getListType() == listType && (name == null || name.equals(c.getCourseName()))) return i;
            }
            phone.run("wait 500");
        }
        // The failure message carries the whole screen dump so a missing row can be diagnosed from
        // the test output alone.
        throw new AssertionError("no row " + listType + " " + name + "\n" + phone.screen());
    }

    /** The status of the chat stored on the phone, -1 when there is none. */
    private static int chatStatus(IatApplication iApp, String id) {
        // Looks the chat up in the app's own database by msg_id, the id the center gave the pushed
        // row.
        Cursor cursor = iApp.getEachDBManager().rawQuery("chat", null, "msg_id = ?", new String[]{id}, null, null);
        // An empty cursor yields -1, so a chat that never reached the phone fails differently from
        // one stored with another status.
        int status = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("status")) : -1;
        cursor.close();
        return status;
    }

    @Test
    public void myCoursesClassroomsAndPushedChats() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // The list must hold two rows of type 5 and one classroom row of type 2 before the chat
        // channel is checked.
        row(phone, 5, "高等数学");
        row(phone, 5, "Python程序设计");
        row(phone, 2, "高等数学");
        IatApplication iApp = (IatApplication) RuntimeEnvironment.getApplication();
        // the tab opened before the login's session came: its chat channel connects 10 s later
        for (int n = 0; n < 60 && !iApp.isP2pChatCon(); n++) phone.run("wait 200");
        assertTrue(iApp.isP2pChatCon());
        Map<String, String> chat = new LinkedHashMap<>();
        chat.put("course", "301");
        chat.put("user", "1003");
        chat.put("text", "周五的小测我已经做完了。");
        chat.put("time", String.valueOf(System.currentTimeMillis()));
        chat.put("upd", String.valueOf(System.currentTimeMillis()));
        // The center's server threads read this data concurrently, so the new row is added under
        // its lock; the push then reaches the phone over the chat channel.
        synchronized (center.data) {
            center.data.add("chat", chat);
        }
        phone.run("wait 1500");
        // 1.5 s after the add, the phone must hold the chat with status 1, proving the push
        // arrived and was stored.
        assertEquals(1, chatStatus(iApp, chat.get("id")));
        row(phone, 2, "数据结构");
    }

    private String ips() throws Exception {
        IatApplication iApp = (IatApplication) RuntimeEnvironment.getApplication();
        // The whole file is read as UTF-8 text so the tests can match addresses and names as
        // substrings of the JSON.
        return new String(Files.readAllBytes(Paths.get(iApp.getUserDataPath(), "ips.json")), StandardCharsets.UTF_8);
    }

    @Test
    public void joinALiveClassroomAfterThePhonePermission() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // Picking a type 2 row enters that classroom's live lesson.
        phone.run("item curr_list " + row(phone, 2, "高等数学"));
        // (the prompt for the phone's identity comes first unless the permission is held)
        if (phone.screen().contains("进入课堂需要获取手机识别码权限")) phone.run("click 授权", "click 允许", "wait 500");
        // Whether or not the permission prompt appeared, the lesson activity must be on top and
        // the app must flag a lesson in the background.
        assertEquals(PersentLessonActivity.class, phone.top().getClass());
        assertTrue(((IatApplication) RuntimeEnvironment.getApplication()).isBgLesson());
    }

    @Test
    public void addEditAndDeleteAClassroomByAddress() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // Saving the empty form must fail validation and set an error on the address field.
        phone.run("item curr_list " + row(phone, 3, null), "click save");
        assertEquals("请输入正确的IP地址", ((EditText) phone.find("class_room_ip")).getError().toString());
        phone.run("type class_room_ip 127.0.0.1:8090", "type class_room_name 实验室", "click save");
        row(phone, 2, "实验室");
        assertTrue(ips(), ips().contains("\"127.0.0.1:8090\""));
        // The edit dialog is reached by long-press; here the address is typed without a port.
        phone.run("hold curr_list " + row(phone, 2, "实验室"), "click du_edit", "type du_ip 127.0.0.1", "type du_name 机房", "click du_sure");
        row(phone, 2, "机房");
        // The stored entry gains port 1234 when only an IP is typed, and the 8090 entry is
        // replaced rather than kept beside it.
        assertTrue(ips(), ips().contains("\"127.0.0.1:1234\"") && ips().contains("机房") && !ips().contains("8090"));
        phone.run("hold curr_list " + row(phone, 2, "机房"), "click du_del");
        // Deleting the only classroom leaves an empty JSON array, so the file holds nothing else.
        assertEquals("[]", ips());
    }

    /**
     * Native graphics mode gives real bitmap pixels, which the code scan of the picked picture
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAClassroomFromAQrCodePicture() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // the camera's photo of the classroom's printed code (stubs/server/data/classroom-qr.png: 127.0.0.1:8091, 报告厅)
        phone.run("item curr_list " + row(phone, 3, null), "click saomiao", "click qr_camera", "click 允许",
                "pick stubs/server/data/classroom-qr.png");
        // The scan fills the add form's fields before anything is saved.
        assertEquals("127.0.0.1:8091", ((EditText) phone.find("class_room_ip")).getText().toString());
        assertEquals("报告厅", ((EditText) phone.find("class_room_name")).getText().toString());
        phone.run("click save");
        row(phone, 2, "报告厅");
        assertTrue(ips(), ips().contains("\"127.0.0.1:8091\""));
    }

    @Test
    public void openCoursesByTheirType() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // Two courses with the same list type open different activities, so the type alone does
        // not choose the screen.
        phone.run("item curr_list " + row(phone, 5, "高等数学"));
        assertEquals(UnderActActivity.class, phone.top().getClass());
        // Finishing the activity and settling brings the Course tab back on top before row
        // searches its list again.
        phone.top().finish();
        phone.settle(300);
        phone.run("item curr_list " + row(phone, 5, "Python程序设计"));
        assertEquals(OnlineActActivity.class, phone.top().getClass());
    }

    @Test
    public void clearAndRestoreACoursesFiles() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // Long-press then confirm clears this course's local files and reports it with a toast.
        phone.run("hold curr_list " + row(phone, 5, "高等数学"), "click du_sure");
        assertTrue(phone.screen(), phone.screen().contains("toast: 清除成功"));
        // a cleared course asks to be restored before it opens
        phone.run("item curr_list " + row(phone, 5, "高等数学"));
        assertTrue(phone.screen(), phone.screen().contains("本地文件已清除，是否恢复？"));
        // Confirming the restore prompt brings the files back, and only then does the course open.
        phone.run("click du_sure", "item curr_list " + row(phone, 5, "高等数学"));
        assertEquals(UnderActActivity.class, phone.top().getClass());
    }

    @Test
    public void weeklyTimetable() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        phone.run("click courseTable");
        assertTrue(phone.screen(), phone.screen().contains("学校课表"));
        // The timetable cell's text holds the course name and a number on two lines, hence the
        // newline in the click target.
        phone.run("click 高等数学\n01", "click ziliao");
        assertEquals(UnderActActivity.class, phone.top().getClass());
    }

    @Test
    public void pastTermsAndTheTermFilter() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        phone.run("click his_course");
        assertTrue(phone.screen(), phone.screen().contains("大学英语"));
        // Choosing the first term in the filter must keep the past course listed under that term's
        // title.
        phone.run("click all_term", "item term_listview 0");
        assertTrue(phone.screen(), phone.screen().contains("2025-2026学年第二学期") && phone.screen().contains("大学英语"));
        phone.run("item past_list 0");
        assertEquals(UnderActActivity.class, phone.top().getClass());
    }

    @Test
    public void addCourseOpensTheCatalogue() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        phone.run("click add_course");
        assertEquals(cn.cyronex.iat3.home.GoodCourseListActivity.class, phone.top().getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editAClassroomFromAQrCodePicture() throws Exception {
        Phone phone = courseTab("2026001", "123456");
        // A classroom at 8090 is created first so there is a row for the edit dialog.
        phone.run("item curr_list " + row(phone, 3, null), "type class_room_ip 127.0.0.1:8090", "type class_room_name 实验室", "click save");
        // the edit dialog's scan fills that dialog (stubs/server/data/classroom-qr.png: 127.0.0.1:8091, 报告厅)
        phone.run("hold curr_list " + row(phone, 2, "实验室"), "click du_edit", "click du_scan", "click qr_camera", "click 允许",
                "pick stubs/server/data/classroom-qr.png");
        // The scanned values land in the edit dialog's fields, not in the add form's.
        assertEquals("127.0.0.1:8091", ((EditText) phone.find("du_ip")).getText().toString());
        assertEquals("报告厅", ((EditText) phone.find("du_name")).getText().toString());
    }
}
