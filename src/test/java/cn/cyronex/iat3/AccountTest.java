/*
 * Exercises account flows under Robolectric against a stub center server: consent screens, update
 * offers, login, school choice, registration, password and nickname changes, session expiry and
 * offline login. Each test drives the app through Phone with scripted taps, typing and waits. It
 * then checks the top activity, the screen text, the latest toast or the center's stored user
 * rows. A fresh center starts before every test. Tests that need the app's configured center
 * address reach it through JVM proxy properties, which tearDown clears after closing the app and
 * stopping the center.
 */
package cn.cyronex.iat3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import cn.cyronex.iat3.own.InputActivity;
import cn.cyronex.iat3.own.UserYSActivity;
import stub.CenterData;
import stub.CenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Reassigned by serveVersion11, so tearDown stops whichever center is current.
     */
    private CenterServer center;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.closeLast();
        center.stop();
        // Clearing the proxy settings keeps one test's routing from sending the next test's
        // requests to a stopped center's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** The settings name the center at 127.0.0.1:8087; this test's center, on its own port, answers for it as a proxy.
     *  A former test's app first ends its classroom search: through the proxy its last call would reach this center. */
    private void viaCenter() throws InterruptedException {
        // Waits at most 40 × 100 ms = 4 s for an earlier search pass to finish, then proceeds
        // anyway.
        for (int i = 0; i < 40 && searching(); i++) Thread.sleep(100);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(center.port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** An app's classroom search is under way: each pass (CourseFragment.syncCourse, up to 3 s of UDP replies) ends
     *  with a call to the school server, even after its screen has closed. */
    private static boolean searching() {
        // Checks every live thread's stack, matching the class by name suffix so that its package
        // does not matter.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals("syncCourse") && e.getClassName().endsWith(".CourseFragment")) return true;
            }
        }
        return false;
    }

    private Map<String, String> user(String account) {
        return center.data.find("user", "account", account);
    }

    private static IatApplication app() {
        return (IatApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void consentLinksShowAgreementAndPolicyAndClosingQuits() throws Exception {
        // Before consent, the agreement link opens UserYSActivity showing the user agreement.
        // Going back and tapping the policy link then shows the privacy policy.
        phone = Phone.launch().run("click xieyi");
        assertEquals(UserYSActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("用户协议"));
        phone.run("click img_back", "click yinsi");
        assertTrue(phone.screen(), phone.screen().contains("隐私政策"));
        phone.run("click img_back", "click apply");
        // Applying without ticking the checkbox is refused with a toast asking the user to read
        // both documents.
        assertEquals("请阅读并同意《用户协议》以及《隐私政策》", ShadowToast.getTextOfLatestToast());
        phone.run("click close");
        // Closing the consent screen leaves no activity on top.
        assertEquals(null, phone.top());
    }

    /** Restarts the center serving a version 1.1 with the given content lines as its notes, and points the app at it. */
    private void serveVersion11(String contents) throws Exception {
        // The current center is stopped and replaced by one that reads edited copies of every stub
        // .txt file. In each copy, maxVersion becomes 1.1 and a version element holding the given
        // content lines is inserted before </update>.
        center.stop();
        Path dir = Files.createTempDirectory("center");
        for (Path f : Files.newDirectoryStream(Paths.get("stubs/server/data"), "*.txt")) {
            String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8)
                    .replace("maxVersion=\"1.0\"", "maxVersion=\"1.1\"")
                    .replace("</update>", "    <version code=\"2\" name=\"1.1\" type=\"1\">\n" + contents + "    </version>\n</update>");
            Files.write(dir.resolve(f.getFileName()), text.getBytes(StandardCharsets.UTF_8));
        }
        center = new CenterServer(new CenterData(dir));
        center.start(0);
        // viaCenter routes the app's configured address to the new center's port.
        viaCenter();
    }

    @Test
    public void newerServedVersionIsOffered() throws Exception {
        serveVersion11("        <content>课程表按周显示</content>\n");
        // Taps consent, apply and the permission prompt, then waits 1 s for the update check.
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("发现新版本 1.1"));
        assertTrue(phone.screen(), phone.screen().contains("1.1：课程表按周显示"));
        // 立即更新: the center's package of 1.1 downloaded and handed to the system's installer
        phone.run("click du_sure", "wait 4000");
        // Accepting the update downloads the package and hands the system an intent typed as an
        // Android package archive.
        assertEquals(phone.screen(), "application/vnd.android.package-archive", phone.system.intent.getType());
        // The saved updata.apk is read as a zip, and its first entry must carry versionName 1.1.
        java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(Files.newInputStream(Paths.get(app().getFilesDir() + "/iat3/updata.apk")));
        apk.getNextEntry();
        assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("versionName=\"1.1\""));
    }

    @Test
    public void newerVersionWithAnEmptyNoteLineIsStillOffered() throws Exception {
        // An empty content element comes before the real note, and the offer must still show the
        // non-empty line.
        serveVersion11("        <content/>\n        <content>修复已知问题</content>\n");
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("1.1：修复已知问题"));
    }

    @Test
    public void loginOpensHomeWithTheSchoolsData() throws Exception {
        phone = Center.loggedIn(center, "2026001", "123456");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }

    @Test
    public void schoolFromTheListLogsIn() throws Exception {
        // Routing is set before launch, so the app's first requests to its configured center
        // already reach this test's center.
        viaCenter();
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "click login",
                "click school_open", "wait 800", "type search_exid 示范");
        phone.run("click 示范学院");
        assertEquals("示范学院", ((android.widget.TextView) phone.find("et_ip")).getText().toString());
        // Picking the school fills the address field with its name and caches the list in
        // schools.json under the data path.
        assertTrue(cn.cyronex.iat3.utils.Utils.readFile(cn.cyronex.iat3.utils.Utils.getDataPath(app()) + "/schools.json").contains("示范学院"));
        phone.run("type et_id 2026002", "type et_pwd abc123", "click login", "wait 1500");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(1L, app().getSchoolId());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }

    @Test
    public void loginInputsAreCheckedAndAWrongPasswordFails() throws Exception {
        // The second login tap with every field empty triggers the first check. Each later tap
        // fills one more field, so the toasts come in order: address, account, password.
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "click login", "click login");
        assertEquals("请输入学校服务器地址", ShadowToast.getTextOfLatestToast());
        phone.run("type et_ip 127.0.0.1:" + center.port(), "click login");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        phone.run("type et_id 2026001", "click login");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Port 99999 exceeds the highest TCP port, 65535, and the address is rejected.
        phone.run("type et_pwd 123456", "type et_ip 127.0.0.1:99999", "click login");
        assertEquals("请输入正确的学校服务器地址", ShadowToast.getTextOfLatestToast());
        phone.run("type et_ip 127.0.0.1:" + center.port(), "type et_pwd 654321", "click login", "wait 1000");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the user on LoginActivity.
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void unreachableCenterOffersTheStoredAccountOffline() throws Exception {
        // Logging in once and then out stores the account locally. Stopping the center then leaves
        // the same address unanswered for the next login.
        phone = Center.loggedIn(center, "2026001", "123456").run("click nav_member", "click set", "click exit", "click close");
        center.stop();
        phone.run("type et_ip 127.0.0.1:" + center.port(), "type et_id 2026001", "type et_pwd 123456", "click login", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("连接学校服务器失败，是否使用本地账号离线登录？"));
        phone.run("click 确定");
        assertEquals(MainActivity.class, phone.top().getClass());
        // Confirming offline login opens home and records the account as the last user.
        assertEquals("2026001", app().getLastStuId());
    }

    @Test
    public void registerLogsTheNewStudentIn() throws Exception {
        viaCenter();
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "click login", "click zhuce",
                "click school_tv", "wait 800");
        // Registering with the school picked from the list stores the new user at the center and
        // logs straight in.
        phone.run("click 示范学院", "type name_td 钱七", "type account_ed 2026009",
                "type pwd_ed qian2026a", "type pwd_ed2 qian2026a", "click reg_btn", "wait 1500");
        assertEquals("钱七", user("2026009").get("name"));
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }

    @Test
    public void loginActivity2SearchesSchoolsAtTheCloud() throws Exception {
        viaCenter();
        // LoginActivity2 is opened directly, and its school field opens a search that queries the
        // center.
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "open .LoginActivity2");
        phone.run("wait 300", "click et_ip", "wait 800", "type search_exid 示范", "click search_btn", "wait 1000",
                "click 示范学院", "type et_id 2026003", "type et_pwd 888888", "click login", "wait 1500");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }

    @Test
    public void passwordAndNicknameChangeAtTheCenter() throws Exception {
        phone = Center.loggedIn(center, "2026002", "abc123").run("click nav_member", "click set", "click set_pwd");
        assertEquals(InputActivity.class, phone.top().getClass());
        phone.run("type nickorpwd abc123", "type new_pwd li2026si", "type qr_pwd li2026si", "click input_save", "wait 500");
        // The center's row holds the new password, so the change reached the server.
        assertEquals("li2026si", user("2026002").get("pwd"));
        phone.run("click set_nickname", "type nickorpwd 阿四", "click input_save", "wait 500");
        assertEquals("阿四", user("2026002").get("nickname"));
        assertTrue(phone.screen(), phone.screen().contains("阿四"));
    }

    @Test
    public void passwordChangeChecksItsInputsAndAWrongOldPasswordFails() throws Exception {
        phone = Center.loggedIn(center, "2026002", "abc123").run("click nav_member", "click set", "click set_pwd",
                "type nickorpwd abc123", "type new_pwd short", "click input_save");
        // A five-character new password fails the 8 to 16 length rule, which shows as the field's
        // error rather than as a toast.
        assertEquals("密码长度为8到16位", ((android.widget.EditText) phone.find("new_pwd")).getError().toString());
        phone.run("type new_pwd li2026si", "type qr_pwd li2026xx", "click input_save");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The new passwords are valid and match, but the old password is wrong, so the center
        // refuses the change.
        phone.run("type nickorpwd wrong1", "type qr_pwd li2026si", "click input_save", "wait 800");
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // The failed change ends on LoginActivity and leaves the stored password as it was.
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals("abc123", user("2026002").get("pwd"));
    }

    @Test
    public void registerNeedsASchoolAndAFreeAccount() throws Exception {
        viaCenter();
        phone = Phone.launch().run("click checkBox", "click apply", "click 允许", "click login", "click zhuce", "click reg_btn");
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        phone.run("click school_tv", "wait 800", "click 示范学院", "type name_td 张三", "type account_ed 2026001",
                "type pwd_ed zhang2026", "type pwd_ed2 zhang2026", "click reg_btn", "wait 800");
        assertEquals("注册失败，请直接登录", ShadowToast.getTextOfLatestToast());
        // Account 2026001 already exists, so registration fails and the center still holds exactly
        // one row for it.
        assertEquals(1, center.data.rows("user", r -> "2026001".equals(r.get("account"))).size());
    }

    @Test
    public void markedStudentMustChangeThePasswordFirst() throws Exception {
        // This account is marked to change its password, so login lands on InputActivity instead
        // of home. Saving a new password then opens home.
        phone = Center.loggedIn(center, "2026004", "111111");
        assertEquals(InputActivity.class, phone.top().getClass());
        phone.run("type nickorpwd 111111", "type new_pwd zhao2026liu", "type qr_pwd zhao2026liu", "click input_save", "wait 1500");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }

    @Test
    public void expiredSessionLogsInSilentlyAndRetries() throws Exception {
        phone = Center.loggedIn(center, "2026001", "123456");
        String old = app().getmSession();
        // With its session ended at the center, the next request must fail, trigger a silent login
        // and be retried. The nickname is therefore saved under a new session.
        center.endSession(old);
        phone.run("click nav_member", "click set", "click set_nickname", "type nickorpwd 张同学", "click input_save", "wait 800");
        assertEquals("张同学", user("2026001").get("nickname"));
        assertTrue(!old.equals(app().getmSession()));
    }

    @Test
    public void failedSilentLoginAsksToLogInAgain() throws Exception {
        phone = Center.loggedIn(center, "2026001", "123456").run("click nav_member");
        // the search's pass under way asks the center with this session; it must not be the call that finds it ended
        for (int i = 0; i < 40 && searching(); i++) phone.settle(100);
        phone.settle(300);
        center.endSession(app().getmSession());
        // An ended session together with a changed password at the center makes the silent login
        // fail.
        user("2026001").put("pwd", "changed99");
        new java.io.File(app().getUserDataPath(), "head.jpg").delete();
        phone.run("click set", "back");
        // Polls up to 12 × 250 ms = 3 s for the relogin dialog.
        for (int i = 0; i < 12 && !phone.screen().contains("登录已失效"); i++) phone.settle(250);
        assertTrue(phone.screen(), phone.screen().contains("登录已失效，请重新登录"));
        phone.run("click 确定");
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void logoutReturnsToLoginWithTheAccountRemembered() throws Exception {
        phone = Center.loggedIn(center, "2026001", "123456").run("click nav_member", "click set", "click exit", "click close");
        assertEquals(LoginActivity.class, phone.top().getClass());
        // Logout leaves the session as an empty string.
        assertEquals("", app().getmSession());
        // Typing a prefix must bring up the remembered account.
        phone.run("type et_id 2026");
        assertTrue(phone.screen(), phone.screen().contains("2026001"));
    }

    @Test
    public void offlineLoginKeepsTheAccountConfirmedAfterAnotherWasCancelled() throws Exception {
        // Both 2026001 and 2026002 log in online and then out, so each is stored locally for
        // offline use.
        phone = Center.loggedIn(center, "2026001", "123456").run("click nav_member", "click set", "click exit", "click close",
                "type et_ip 127.0.0.1:" + center.port(), "type et_id 2026002", "type et_pwd abc123", "click login", "wait 1500",
                "click nav_member", "click set", "click exit", "click close");
        center.stop();
        // With the center stopped, the first offline offer is cancelled and the second, for
        // 2026002, is confirmed. The last user must be the confirmed account.
        phone.run("type et_ip 127.0.0.1:" + center.port(), "type et_id 2026001", "type et_pwd 123456", "click login", "wait 1000",
                "click du_cancel", "type et_id 2026002", "type et_pwd abc123", "click login", "wait 1000", "click 确定");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals("2026002", app().getLastStuId());
    }
}
