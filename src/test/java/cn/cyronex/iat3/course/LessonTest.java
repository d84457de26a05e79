/*
 * Runs the live-lesson side of the app against a LessonServer in the same process. The lesson
 * server gets its own data read from stubs/server/data for room 23, and the center's room 23 row
 * is pointed at that server's port. Each test joins through Home's banner, usually signs in,
 * drives the teacher's side with text commands sent to lesson.command, and checks the screen text
 * and the rows the lesson server kept for user 1001. Replies arrive on other threads, so checks
 * wait through until or fixed waits. tearDown closes the phone and the static lesson client before
 * the servers stop.
 */
package cn.cyronex.iat3.course;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.Phone;
import stub.CenterData;
import stub.CenterServer;
import stub.ChatPushServer;
import stub.LessonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The live lesson: the app joins the lesson stand-in, in this process, from Home's class-in-progress banner. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private CenterServer center;
    private LessonServer lesson;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
        // The lesson server has data separate from the center's, so rows such as lessonsign or
        // lessonask are looked up in lesson.data. Starting on port 0 takes a free port, read back
        // through lesson.port().
        lesson = new LessonServer(new CenterData(Paths.get("stubs/server/data")), "23");
        lesson.start(0);
        // the classroom's lesson server is the one of this test
        center.data.find("room", "id", "23").put("port", String.valueOf(lesson.port()));
    }

    @After
    public void tearDown() throws Exception {
        Phone.closeLast();
        // the lesson client is static: closed here, it does not reconnect into the next test
        if (PersentLessonActivity.client != null) PersentLessonActivity.client.onDestory();
        // The lesson server and the chat push server are stopped before the center, whose port the
        // push server is keyed by.
        lesson.stop();
        ChatPushServer.stop(center.port());
        center.stop();
    }

    /** Logged in to the center, then Home's class-in-progress banner opens the lesson. */
    private Phone join(String account, String password) throws Exception {
        Phone phone = Center.loggedIn(center, account, password);
        // The banner shows the course name only once Home has loaded the class in progress, so the
        // click waits for that text.
        return until(phone, "[my_course_name] 高等数学").run("click my_course_layout", "wait 500");
    }

    /** Lets the app run until the screen shows the text (the lesson's replies come from other threads), at most 5 s. */
    private static Phone until(Phone phone, String text) throws Exception {
        // Twenty 250 ms settles make the 5 s limit. The phone is returned even if the text never
        // shows, so the caller's assertion reports the screen.
        for (int i = 0; i < 20 && !phone.screen().contains(text); i++) phone.settle(250);
        return phone;
    }

    /** Joined and signed in (the lesson asks for sign-in). */
    private Phone signedIn() throws Exception {
        // The dialog's close button, labelled as the sign-in, signs in; the success text then
        // confirms the lesson accepted it.
        Phone phone = until(join("2026001", "123456"), "[close] 签到").run("click close");
        until(phone, "登录成功");
        return phone;
    }

    /** Rows the lesson stand-in kept of the student 张三. */
    private List<Map<String, String>> kept(String table) {
        // Filters the lesson server's rows of a table by the user field "1001", the student behind
        // account 2026001.
        return lesson.data.rows(table, r -> "1001".equals(r.get("user")));
    }

    @Test
    public void joinSignInAndFollowTheTeachersActs() throws Exception {
        Phone phone = until(join("2026001", "123456"), "[title] 签到");
        assertTrue(phone.screen(), phone.screen().contains("[title] 签到"));
        phone.run("click close", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("登录成功"));
        assertTrue(phone.screen().contains("[course_lessoon] 第2次课"));
        // Exactly one sign-in row must be kept, so the dialog's click must not sign in twice.
        assertEquals(1, kept("lessonsign").size());
        lesson.command("push act 651");
        lesson.command("push act 652");
        phone.run("wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("老师推送了新活动"));
        // After acts 651 and 652 are pushed, the screen counts two scored questions and a total of
        // 15.
        assertTrue(phone.screen().contains("[question_num] 得分题(2)"));
        assertTrue(phone.screen().contains("[score_cnt] 总分(15)"));
    }

    /** A student not on the teacher's list applies to join and waits for the teacher's approval. */
    @Test
    public void applyAndWaitForTheTeacher() throws Exception {
        // With this member's status set to 5, the lesson offers to apply instead of to sign in.
        lesson.data.find("member", "user", "1001").put("status", "5");
        // until is applied twice, allowing up to 10 s for the apply dialog.
        Phone phone = until(until(join("2026001", "123456"), "[close] 申请"), "[close] 申请");
        assertTrue(phone.screen(), phone.screen().contains("[close] 申请"));
        phone.run("click close", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("正在提交申请"));
        // Until the teacher answers, the student is not listed; after approval the student appears
        // with group 0.
        assertEquals("", lesson.command("students"));
        assertEquals("已同意 2026001", lesson.command("apply 2026001 yes"));
        until(phone, "登录成功");
        assertTrue(phone.screen(), phone.screen().contains("登录成功"));
        assertEquals("2026001 张三 组 0", lesson.command("students"));
    }

    /** The teacher's server knows another password: the app asks for the account, a wrong one asks again. */
    @Test
    public void wrongLessonPasswordAsksForTheAccountAgain() throws Exception {
        // The lesson server stores a password different from the one used to log in to the center,
        // so the join fails and asks for the account.
        lesson.data.find("user", "account", "2026001").put("pwd", "654321");
        Phone phone = until(join("2026001", "123456"), "[et_pwd]");
        assertTrue(phone.screen(), phone.screen().contains("账号或密码错误") && phone.screen().contains("[et_pwd]"));
        // A second wrong password must show the error and the form again, not leave the login
        // screen.
        phone.run("type et_id 2026001", "type et_pwd 111111", "click login", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("账号或密码错误") && phone.screen().contains("[et_pwd]"));
        phone.run("type et_id 2026001", "type et_pwd 654321", "click login", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("[title] 签到"));
    }

    @Test
    public void raiseHandAndLike() throws Exception {
        Phone phone = signedIn();
        phone.run("click lesson_handup", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("发送成功"));
        phone.run("type lesson_question 极限存在的条件是什么？");
        ((android.widget.TextView) phone.find("lesson_question")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        phone.run("wait 1000");
        phone.run("click heart_btn", "wait 1000", "click heart_btn", "wait 1000");
        // Rows are kept in arrival order: the hand-raise first, then the typed question; the two
        // heart clicks make two like rows.
        assertEquals("举手", kept("lessonask").get(0).get("text"));
        assertEquals("极限存在的条件是什么？", kept("lessonask").get(1).get("text"));
        assertEquals(2, kept("lessonlike").size());
    }

    @Test
    public void quickAnswer() throws Exception {
        Phone phone = signedIn();
        lesson.command("quick");
        phone.run("wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("老师发起了抢答"));
        // The click target is the button's text, and a successful grab is kept as one row.
        phone.run("click 抢答", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("toast: 抢答成功"));
        assertEquals(1, kept("lessonquick").size());
    }

    @Test
    public void pickedByTheTeacher() throws Exception {
        Phone phone = signedIn();
        lesson.command("random 2026001");
        phone.run("wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("你被老师抽中了"));
        phone.run("click 知道了");
        // Confirming the dialog removes its text from the screen.
        assertTrue(phone.screen(), !phone.screen().contains("你被老师抽中了"));
    }

    @Test
    public void answerAnActInClass() throws Exception {
        Phone phone = signedIn();
        lesson.command("push act 651");
        phone.run("wait 1500", "item lesson_act_list 1", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("函数f(x)=1/x的定义域是？"));
        // Choosing the option and submitting is counted by the server's stat as one answer with
        // full marks.
        phone.run("click imgb", "click submit2", "wait 1500");
        assertTrue(lesson.command("stat"), lesson.command("stat").startsWith("1 函数定义域: 作答 1, 满分 1"));
        lesson.command("close 1");
        // After the teacher closes act 1, returning to the lesson shows the act ended with a score
        // of 5.
        phone.run("back", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("第1个活动已结束，得分：5分"));
    }

    /** The second view of this id on the top screen (the list rows repeat their ids). */
    private static android.widget.TextView second(Phone phone, int id) {
        List<android.view.View> found = new java.util.ArrayList<>();
        collect(phone.top().getWindow().getDecorView(), id, found);
        // Throws if fewer than two views carry the id; the second is the next row's field.
        return (android.widget.TextView) found.get(1);
    }

    private static void collect(android.view.View v, int id, List<android.view.View> found) {
        // The tree is walked depth-first, parent before children, so views are found in layout
        // order.
        if (v.getId() == id) found.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
        }
    }

    @Test
    public void joinAGroupAndScoreTheOtherGroup() throws Exception {
        Phone phone = signedIn();
        lesson.command("selectgroup");
        until(phone, "选择小组").run("click join", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("已加入第1组"));
        // Joining from the dialog puts the student in group 1 on the server's side too.
        assertEquals("2026001 张三 组 1", lesson.command("students"));
        phone.run("back", "wait 500");
        assertTrue(phone.screen(), phone.screen().contains("[group_id] 1"));
        lesson.command("mark group 10");
        until(phone, "小组互评");
        // The student's own group row refuses a score, so only the other group can be marked.
        assertTrue(phone.screen(), phone.screen().contains("不能给自己所在的组评分"));
        // Only the second row's mark field is filled; the kept row shows its target is group 2.
        second(phone, cn.cyronex.iat3.R.id.mark2).setText("8");
        phone.run("click submit_mark", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("toast: 评分成功") && phone.top() instanceof PersentLessonActivity);
        Map<String, String> mark = kept("lessonmark").get(0);
        assertEquals("2", mark.get("target"));
        assertEquals("8", mark.get("score"));
    }

    /** The teacher asks to score classmates: GroupMarkActivity lists 李四, in class on another phone. */
    @Test
    public void scoreAClassmate() throws Exception {
        Phone phone = signedIn();
        // A classmate is added to the lesson first, so the student-scoring screen has someone to
        // list.
        lesson.command("classmate 2026002");
        lesson.command("mark student 10");
        until(phone, "李四");
        assertTrue(phone.screen(), phone.screen().contains("组内互评（最高10分）") && phone.screen().contains("李四"));
        phone.run("type mark1 9", "click submit_mark", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("toast: 评分成功"));
        Map<String, String> mark = kept("lessonmark").get(0);
        assertEquals("2026002 9", mark.get("target") + " " + mark.get("score"));
    }

    /** Peer correction: the act's answer is corrected, then a classmate's answer comes up to be scored. */
    @Test
    public void correctAClassmatesAnswer() throws Exception {
        Phone phone = signedIn();
        lesson.command("push act 652");
        // The classmate gets an answer to act 1, which later comes up for peer correction.
        lesson.command("classmate 2026002 1 极限就是无限接近");
        until(phone, "得分题(1)");
        // Act 1 is closed before correction starts, then scoring of answers is opened with a
        // maximum of 10.
        lesson.command("close 1");
        lesson.command("correct 1");
        phone.run("wait 1000");
        lesson.command("mark answer 10");
        until(phone, "极限就是无限接近");
        assertTrue(phone.screen(), phone.screen().contains("[data_tv] 极限就是无限接近") && phone.screen().contains("李四"));
        phone.run("type score 6", "click sure", "wait 1000");
        // Once scored, the classmate's answer leaves the screen.
        assertTrue(phone.screen(), phone.screen().contains("toast: 评分成功") && !phone.screen().contains("极限就是无限接近"));
        Map<String, String> mark = kept("lessonmark").get(0);
        assertEquals("2026002 6", mark.get("target") + " " + mark.get("score"));
    }

    @Test
    public void screenshotIntoPictureNotes() throws Exception {
        Phone phone = signedIn();
        phone.run("click cut_pic", "wait 1000");
        // Each screenshot raises the counter shown on the lesson screen.
        assertTrue(phone.screen(), phone.screen().contains("截屏成功") && phone.screen().contains("[cut_pic_num] 1"));
        phone.run("click cut_pic_num", "wait 1000");
        assertEquals(PictureNoteActivity.class, phone.top().getClass());
    }

    /** The teacher's screen full screen (VideoActivity, the RTSP player of the classroom's host): a screenshot from there. */
    @Test
    public void watchTheTeachersScreen() throws Exception {
        Phone phone = signedIn();
        phone.run("click video", "wait 2000");
        assertEquals(phone.screen(), VideoActivity.class, phone.top().getClass());
        phone.run("click cut_pic", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("截屏成功"));
        phone.run("back", "wait 500");
        // The counter is kept by the lesson screen, so a shot taken from the video screen shows
        // there after going back.
        assertTrue(phone.screen(), phone.screen().contains("[cut_pic_num] 1"));
    }

    /** A kzkt live lesson: the video button opens the drawer with the lesson's page that the center gives (1230402). */
    @Test
    public void kzktLivePage() throws Exception {
        // The live mode is set before joining so the app learns it when it enters.
        lesson.command("live kzkt");
        Phone phone = signedIn();
        phone.run("click video", "wait 1000");
        assertTrue(((android.support.v4.widget.DrawerLayout) phone.find("layout_top")).isDrawerOpen(android.view.Gravity.RIGHT));
        com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView) phone.find("zhibo_wv");
        assertEquals("http://127.0.0.1:" + center.port() + "/kzkt/502.html", page.getUrl());
    }

    /** Casting one's screen to the classroom: the resolution (302051), the capture consent, the cast held by StreamService. */
    @Test
    public void castOwnScreen() throws Exception {
        // The cast receiver starts before the join so the app can find it when casting begins.
        lesson.startCast(5000);
        Phone phone = signedIn();
        phone.run("click screen_opt", "click 允许", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("[screen1] 投到大屏"));
        phone.run("click screen1", "click 允许", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("notification: 正在投屏"));
        // The server counts one active cast; after it stops the cast, the count drops to 0 and the
        // app's notification goes away.
        assertEquals("投屏 1", lesson.command("casts"));
        lesson.command("airplaystop");
        phone.run("wait 1000");
        assertEquals("投屏 0", lesson.command("casts"));
        assertTrue(phone.screen(), !phone.screen().contains("正在投屏"));
    }

    @Test
    public void evaluateTheTeacher() throws Exception {
        Phone phone = signedIn();
        lesson.command("eval 971");
        // The evaluation counter must show 1 before the teacher list is opened.
        until(phone, "[eval_num] 1").run("click eval_num", "wait 1000", "item teacher_list 0", "wait 1500");
        phone.run("click imgb", "click 下一题", "type answer_text 多举例子");
        phone.run("click submit", "wait 1000", "click sure", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("提交成功"));
        List<Map<String, String>> answers = kept("lessonevalanswer");
        // Plan, item and text are joined into one string so one comparison checks the first answer
        // row; the second row holds the typed text.
        assertEquals("971 752 010000", answers.get(0).get("plan") + " " + answers.get(0).get("item") + " " + answers.get(0).get("text"));
        assertEquals("多举例子", answers.get(1).get("text"));
    }

    /** No TCP to the classroom: the app goes over UDP through the center's P2P server to the lesson, KCP carrying it. */
    @Test
    public void overP2P() throws Exception {
        lesson.startRelay(lesson.port());
        // With the relay started on the lesson port and TCP refused, the app must fall back to the
        // relayed path, which it records as connection mode 3.
        lesson.command("tcp off");
        Phone phone = until(until(join("2026001", "123456"), "[close] 签到"), "[close] 签到");
        assertEquals(3, cn.cyronex.iat3.bean.Persent.current.getConMode());
        phone.run("click close");
        until(phone, "登录成功");
        assertTrue(phone.screen(), phone.screen().contains("登录成功"));
        lesson.command("push act 651");
        until(phone, "得分题(1)").run("item lesson_act_list 1", "wait 1000", "click imgb", "click submit2", "wait 1500");
        assertTrue(lesson.command("stat"), lesson.command("stat").startsWith("1 函数定义域: 作答 1, 满分 1"));
        // The option act's screen may still be on top after submitting, so it is closed before the
        // next act is pushed.
        if (phone.top() instanceof OptionActActivity) phone.run("back");
        lesson.command("push act 653");
        until(phone, "得分题(2)");
        assertTrue(phone.screen(), phone.screen().contains("得分题(2)"));
        lesson.command("over");
        // Ending the lesson sends the app back to its main activity.
        phone.run("wait 1000");
        assertEquals(phone.screen(), cn.cyronex.iat3.MainActivity.class, phone.top().getClass());
    }

    @Test
    public void groupChatInClass() throws Exception {
        Phone phone = signedIn();
        lesson.command("group 2");
        lesson.command("push act 655");
        // The group prompt shows group 1 before it is confirmed and the act is opened.
        until(phone, "第1组").run("click sure", "wait 500", "item lesson_act_list 1", "wait 1000");
        phone.run("click clazz_chat", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("[team_name] 第1组"));
        phone.run("type msg_edittext 我们组举例：圆的面积", "click msg_send", "wait 1500");
        Map<String, String> chat = kept("lessonchat").get(0);
        // Group and text are joined so one comparison checks that the chat went out under group 1.
        assertEquals("1 我们组举例：圆的面积", chat.get("group") + " " + chat.get("text"));
    }

    /** A reply act closes while the student's answer is still a draft; the teacher extends it and the draft goes in. */
    @Test
    public void answerAnExtendedReply() throws Exception {
        Phone phone = signedIn();
        lesson.command("push act 652");
        // The answer is typed and left with back, so it stays only as a draft.
        until(phone, "得分题(1)").run("item lesson_act_list 1", "wait 1000", "type answer_text 任给ε>0存在δ>0", "back");
        lesson.command("close 1");
        lesson.command("extend 1");
        phone.run("wait 1000", "item lesson_act_list 1", "wait 1000");
        // After the teacher extends the closed act, reopening it shows the draft, which is then
        // submitted.
        assertTrue(phone.screen(), phone.screen().contains("[answer_text] 任给ε>0存在δ>0"));
        phone.run("click submit", "wait 1500");
        assertTrue(lesson.command("stat"), lesson.command("stat").startsWith("1 极限的定义: 作答 1"));
    }

    @Test
    public void leaveTheLesson() throws Exception {
        Phone phone = signedIn();
        phone.run("click text_back", "click sure", "wait 1500");
        assertNotEquals(PersentLessonActivity.class, phone.top().getClass());
        // Leaving removes the student from the server's list of those in class.
        assertEquals("", lesson.command("students"));
    }

    /** The Enter key of a keyboard on the question box sends the question once, and nothing more. */
    @Test
    public void enterKeySendsTheQuestionOnce() throws Exception {
        Phone phone = signedIn();
        phone.run("type lesson_question 极限存在的条件是什么？");
        // Both key-down and key-up reach the activity; exactly one kept question must result, so a
        // handler that sends on both fails.
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            phone.top().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_ENTER));
        }
        phone.run("wait 1000");
        assertEquals(1, kept("lessonask").size());
        assertEquals("极限存在的条件是什么？", kept("lessonask").get(0).get("text"));
    }
}
