/*
 * Robolectric tests of the Own tab and the screens it leads to: profile, scores, notices,
 * questionnaires, evaluations, favourites, settings, sync, network events and the compare screens.
 * Each test starts its own CenterServer, logs in through own(), and waits 10 s more through
 * synced() when it needs the background sync's first pass. It then drives the Phone with text
 * commands and checks screen text, the top activity, intent extras and rows in center.data.
 * later() moves the main looper's clock forward so delayed messages run. onPage finds a view on a
 * pager page by its question text, because the pages reuse the same view ids. signRate works out a
 * sign-in percentage from the data so it can be compared with the screen.
 */
package cn.cyronex.iat3.own;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.Phone;
import stub.CenterData;
import stub.CenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnTest {
    /**
     * A new server for every test, stopped in tearDown, so data written by one test never reaches
     * another.
     */
    private CenterServer center;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
    }

    @After
    public void tearDown() throws Exception {
        // Static, so it also runs when a test failed before any Phone was kept.
        Phone.closeLast();
        center.stop();
    }

    /** First run, login as 张三, and the Own tab. */
    private Phone own() throws Exception {
        // run returns the Phone, so callers can chain further commands onto it.
        return Center.loggedIn(center, "2026001", "123456").run("click nav_member", "wait 300");
    }

    /** As own(), after the background sync's first pass: it idles 10 s from the app's start while nobody is logged in. */
    private Phone synced() throws Exception {
        // The 10 s wait matches the idle time of the sync described above, so its first pass has
        // run by the time this returns.
        return own().run("wait 10000");
    }

    /** Lets ms of the app's clock pass (its delayed messages run), then the background work settle. */
    private static void later(Phone p, long ms) throws InterruptedException {
        // idleFor moves the main looper's clock forward by ms and runs every message that falls
        // due by then. The settle then lets the work those messages started finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        p.settle(300);
    }

    /** The view of this id name on the pager's page that shows the given question text (pages share ids). */
    private static View onPage(Phone p, String question, String name) {
        // Turns the id name into the numeric id used by findViewById on a single page.
        int id = p.top().getResources().getIdentifier(name, "id", p.top().getPackageName());
        // Only the pages the pager currently holds as children are searched.
        ViewGroup pager = (ViewGroup) p.find("testvp");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The first page that shows the question wins, and the lookup stays inside that page
            // so a view with the same id on another page is not returned.
            if (has(page, question)) return page.findViewById(id);
        }
        // The message includes the whole screen, to show which questions were on screen.
        throw new IllegalArgumentException("no page " + question + "\n" + p.screen());
    }

    private static boolean has(View v, String text) {
        // A depth-first search that matches text contained anywhere in any TextView under v.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private List<Map<String, String>> rows(String table, String key, String value) {
        // Calls equals on the expected value, so rows without the column do not match.
        return center.data.rows(table, r -> value.equals(r.get(key)));
    }

    @Test
    public void ownTabShowsProfileAndUnreadCounts() throws Exception {
        Phone p = synced();
        String s = p.screen();
        assertTrue(s, s.contains("[truename] 张三") && s.contains("[major_clazz] 2026001"));
        // notices 902 and 903 unread (901 read, 904 of a course not his); questionnaire 961 open
        assertTrue(s, s.contains("[num1] 2"));
        // The single open questionnaire, 961.
        assertTrue(s, s.contains("[num2] 1"));
    }

    @Test
    public void headImageTakenWithTheCameraIsCroppedAndUploaded() throws Exception {
        // Opens the head image's picture menu and picks 拍照.
        Phone p = own().run("click head_layout", "click imghead", "click 拍照");
        OwnActivity own = (OwnActivity) p.top();
        IatApplication app = (IatApplication) own.getApplication();
        // the camera app writes its photo where the intent said, then the crop app crops it in place
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(app.getUserDataPath() + "/head3.jpg")) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The two results are delivered in this order, with a settle between them, so the second
        // works on the file left by the first.
        own.onActivityResult(5, Activity.RESULT_OK, null);
        p.settle(300);
        own.onActivityResult(3, Activity.RESULT_OK, null);
        p.run("wait 1000");
        assertTrue(p.screen(), p.screen().contains("toast: 修改成功"));
        Map<String, String> me = center.data.find("user", "id", "1001");
        // The user's head points at a new file row instead of the earlier 9001.
        assertFalse(me.get("head").equals("9001"));
        // The uploaded picture is stored as base64 longer than 100 characters, so it is more than
        // an empty placeholder.
        assertTrue(center.data.find("file", "id", me.get("head")).get("b64").length() > 100);
        assertTrue(new File(app.getUserDataPath() + "/head.jpg").exists());
    }

    @Test
    public void scoresListTheStudentsCoursesAndOpenTheDetail() throws Exception {
        Phone p = own().run("click score", "wait 1000");
        String s = p.screen();
        // One course is shown with a percentage and the other with marks (92分 and 3分).
        assertTrue(s, s.contains("高等数学") && s.contains("86%"));
        assertTrue(s, s.contains("Python程序设计") && s.contains("92分") && s.contains("3分"));
        // This filter drops 高等数学 and leaves the course that the detail check below opens.
        p.run("click up_course");
        assertFalse(p.screen().contains("高等数学"));
        p.run("item score_list 0");
        assertEquals(ScoreDetailActivity.class, p.top().getClass());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(302L, p.top().getIntent().getLongExtra("courseId", 0));
    }

    @Test
    public void scoreDetailListsTheCoursesTestsWithTheirScores() throws Exception {
        Phone p = own().run("click score", "wait 1000", "item score_list 0", "wait 1000");
        String s = p.screen();
        // A test's score is shown as got_score, and its size as a question count and total marks.
        assertTrue(s, s.contains("[content_name] 课堂小测") && s.contains("[got_score] 10") && s.contains("[cnt_score] 1题|10分"));
    }

    @Test
    public void noticeOpenedIsShownAndMarkedRead() throws Exception {
        Phone p = synced().run("click notice", "wait 300");
        String s = p.screen();
        assertTrue(s, s.contains("高等数学作业提醒") && s.contains("关于期中考试安排的通知") && s.contains("系统维护通知"));
        // Notice 904 belongs to a course the user is not in, so it is never listed.
        assertFalse(s, s.contains("数据结构开课通知"));
        // The school tab leaves out 系统维护通知.
        p.run("click school");
        assertFalse(p.screen().contains("系统维护通知"));
        p.run("item notice_list 0", "wait 800");
        s = p.screen();
        assertTrue(s, s.contains("[notice_title] 关于期中考试安排的通知") && s.contains("[creater_name] 教务处"));
        // Exactly one read row: opening the notice marks it read once.
        assertEquals(1, center.data.rows("noticeread", r -> "902".equals(r.get("notice")) && "1001".equals(r.get("user"))).size());
    }

    @Test
    public void questionnaireAnsweredIsStored() throws Exception {
        Phone p = synced().run("click wenjuan", "wait 300");
        assertTrue(p.screen(), p.screen().contains("课程满意度调查"));
        p.run("item notice_list 0", "wait 1000");
        assertEquals(WjDetailActivity.class, p.top().getClass());
        // Picks the imgb choice on the page of the first question.
        onPage(p, "你对本学期的课程安排满意吗？", "imgb").performClick();
        ((EditText) onPage(p, "你对课程有什么建议？", "answer_text")).setText("多安排习题课");
        // submit asks for confirmation, which sure gives.
        p.run("click submit", "click sure", "wait 1000");
        assertTrue(p.screen(), p.screen().contains("toast: 提交成功"));
        List<Map<String, String>> answers = rows("wjanswer", "questionnaire", "961");
        // One stored answer per question, in question order.
        assertEquals(2, answers.size());
        // The stored text of the choice question is "0100" for the choice picked.
        assertEquals("0100", answers.get(0).get("text"));
        assertEquals("多安排习题课", answers.get(1).get("text"));
        p.run("item notice_list 0");
        // Opening a questionnaire that was already answered is refused with 问卷已提交.
        assertTrue(p.screen(), p.screen().contains("toast: 问卷已提交"));
    }

    @Test
    public void questionnaireWithAnEmptyAnswerIsRefused() throws Exception {
        Phone p = synced().run("click wenjuan", "wait 300", "item notice_list 0", "wait 1000");
        // Only the choice question is answered, and the text question is left empty.
        onPage(p, "你对本学期的课程安排满意吗？", "imga").performClick();
        p.run("click submit");
        assertTrue(p.screen(), p.screen().contains("还有题目未完成"));
        p.run("click sure", "wait 500");
        // Confirming the warning still does not submit.
        assertTrue(p.screen(), p.screen().contains("toast: 当前不能提交"));
        // A refused submit stores no answers.
        assertTrue(rows("wjanswer", "questionnaire", "961").isEmpty());
    }

    @Test
    public void closedQuestionnaireDoesNotOpen() throws Exception {
        Phone p = synced().run("click wenjuan", "wait 300");
        assertTrue(p.screen(), p.screen().contains("食堂服务调查"));
        p.run("item notice_list 1", "wait 500");
        // A closed questionnaire does not leave the list screen.
        assertEquals(WjActivity.class, p.top().getClass());
        assertTrue(p.screen(), p.screen().contains("toast: 已超过提交时间，不能提交"));
    }

    @Test
    public void favouritesListCoursesQuestionsAndArticles() throws Exception {
        Phone p = own().run("click favorite", "wait 800");
        assertTrue(p.screen(), p.screen().contains("数据结构"));
        p.run("click question", "wait 800");
        assertTrue(p.screen(), p.screen().contains("洛必达法则什么时候能用？"));
        p.run("click art", "wait 800");
        // Polls for up to 12 × 250 ms = 3 s for the article tab to fill.
        for (int i = 0; i < 12 && !p.screen().contains("如何学好高等数学"); i++) p.settle(250);
        String s = p.screen();
        assertTrue(s, s.contains("如何学好高等数学") && s.contains("极限思想的历史"));
        // An article the user has not made a favourite is not listed.
        assertFalse(s, s.contains("Python学习路线分享"));
    }

    @Test
    public void collectiveEvaluationAnsweredIsStored() throws Exception {
        Phone p = own().run("click pingjiao", "wait 1000");
        String s = p.screen();
        assertTrue(s, s.contains("2026秋季学期期中评教") && s.contains("在线课程教学评价"));
        p.run("item teacher_list 0", "wait 800");
        assertEquals(WjDetailActivity2.class, p.top().getClass());
        onPage(p, "老师讲课清晰易懂。", "imga").performClick();
        ((EditText) onPage(p, "你对老师有什么建议？", "answer_text")).setText("讲得很好");
        p.run("click submit", "click sure", "wait 1000");
        assertTrue(p.screen(), p.screen().contains("toast: 提交成功"));
        // Two questions, so two answer rows are stored for plan 971.
        assertEquals(2, rows("evalanswer", "plan", "971").size());
        // A plan that has been answered leaves the list of plans still to answer.
        assertFalse(p.screen(), p.screen().contains("2026秋季学期期中评教"));
    }

    @Test
    public void personalEvaluationShowsItsResults() throws Exception {
        // The me tab lists the user's own evaluation results.
        Phone p = own().run("click pingjiao", "wait 1000", "click me", "item teacher_list2 0", "wait 1000");
        assertEquals(EvaluateDetailActivity.class, p.top().getClass());
        String s = p.screen();
        assertTrue(s, s.contains("在线课程教学评价") && s.contains("教学态度 : 85"));
        assertTrue(s, s.contains("认真") && s.contains("8"));
    }

    @Test
    public void settingsRowsLeadToTheirScreens() throws Exception {
        Phone p = own().run("click set");
        String s = p.screen();
        assertTrue(s, s.contains("[nick_tv] 小张"));
        p.run("click log");
        // With no log saved, the log row only shows a toast and stays on this screen.
        assertTrue(p.screen(), p.screen().contains("toast: 没有日志"));
        p.run("click about");
        assertEquals(AboutActivity.class, p.top().getClass());
        // back returns from About to the settings screen before sync is tried.
        p.run("back", "click sync");
        assertEquals(SyncActivity.class, p.top().getClass());
    }

    @Test
    public void manualSyncUpdatesBaseDataAndCourses() throws Exception {
        Phone p = own().run("click set", "click sync", "click sync_base", "wait 1000");
        // The delayed work of the sync only finishes once the clock moves forward.
        later(p, 2000);
        assertTrue(p.screen(), p.screen().contains("toast: 同步成功"));
        // After a sync, the time field no longer shows its default label text.
        assertFalse(p.screen(), p.screen().contains("[base_time] 基础时间"));
        p.run("click sync_course", "wait 1000");
        later(p, 2000);
        assertTrue(p.screen(), p.screen().contains("toast: 同步成功"));
        assertFalse(p.screen(), p.screen().contains("[course_time] 课程时间"));
    }

    @Test
    public void aboutOpensTheAgreements() throws Exception {
        Phone p = own().run("click about", "click xieyi");
        assertTrue(p.screen(), p.screen().contains("用户协议"));
        p.run("back", "click yinsi");
        assertTrue(p.screen(), p.screen().contains("隐私政策"));
    }

    @Test
    public void customerServiceDialogAndTeammates() throws Exception {
        Phone p = own().run("click kefu");
        assertTrue(p.screen(), p.dialog() != null && p.screen().contains("请联系本校教务处或任课老师"));
        p.run("click 结束");
        assertTrue(p.dialog() == null);
        p.run("click duiyou");
        assertTrue(p.screen(), p.screen().contains("toast: 暂无队友"));
    }

    @Test
    public void backgroundSyncSendsUseTimeAndCountsEvaluations() throws Exception {
        // Taken before login, so it bounds how much use time can have built up.
        long start = System.currentTimeMillis();
        Phone p = synced();
        // the Course tab's refresh counts 8 s a pass (a 3 s search, a 5 s pause) once logged in; the sync sends the sum
        long usetime = CenterData.num(center.data.find("user", "id", "1001"), "usetime");
        // The value must be a positive multiple of 8 that is no larger than the elapsed seconds
        // plus one pass. For example, after 12 s only 8 or 16 pass.
        assertTrue("usetime " + usetime, usetime > 0 && usetime % 8 == 0 && usetime <= (System.currentTimeMillis() - start) / 1000 + 8);
        // The red dot and evaluate_num come from the same sync pass.
        assertEquals(View.VISIBLE, p.find("red_view").getVisibility());
        assertTrue(p.screen(), p.screen().contains("[evaluate_num] 2"));
    }

    /** Collects the events the app posts. */
    public static class Events {
        /**
         * A CopyOnWriteArrayList accepts adds from the thread that posts an event while the test
         * thread reads the list.
         */
        final List<Integer> changes = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(cn.cyronex.iat3.utils.ChangeEvent e) {
            changes.add(e.getState());
        }
    }

    @Test
    public void networkChangesPostReconnectEvents() throws Exception {
        Phone p = own();
        Events events = new Events();
        // The default EventBus is shared by the whole process, so the finally block always
        // unregisters this collector.
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        try {
            p.run("net on", "net off", "net on");
            // the first connection is only noted; a loss posts 0, a connection again 10
            assertEquals(java.util.Arrays.asList(0, 10), events.changes);
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        }
    }

    /** The share in % of the user's lessons already begun (of the courses the user is in) that the user signed in to. */
    private long signRate(String user) {
        int begun = 0, signed = 0;
        // Walks every course the user is a member of, then every lesson of that course.
        for (Map<String, String> m : rows("member", "user", user)) {
            for (Map<String, String> l : rows("lesson", "course", m.get("course"))) {
                // The lesson's start field names a period by its seq, and this reads that period's
                // start time.
                String start = CenterData.str(center.data.find("period", "seq", l.get("start")), "start");
                // A begin value wins. Otherwise the lesson's date and period start are joined into
                // one string, put in a one-entry map, and read as milliseconds.
                long begin = l.containsKey("begin") ? CenterData.ms(l, "begin")
                        : CenterData.ms(java.util.Collections.singletonMap("t", l.get("date") + " " + start), "t");
                // Lessons that have not begun yet count neither way.
                if (begin > System.currentTimeMillis()) continue;
                begun++;
                // A lesson counts as signed if any sign row exists for it and this user.
                if (!center.data.rows("sign", r -> l.get("id").equals(r.get("lesson")) && user.equals(r.get("user"))).isEmpty()) signed++;
            }
        }
        // Integer percent, rounded down: 3 of 4 gives 75 and 2 of 3 gives 66. With no lessons
        // begun the result is 0 instead of a division by zero.
        return begun == 0 ? 0 : signed * 100L / begun;
    }

    @Test
    public void compareScreensShowCountsWhenStarted() throws Exception {
        Phone p = own();
        // The activity is opened by name, without any click path.
        p.run("open .own.CompareActivity", "wait 1000");
        String s = p.screen();
        // 张三's answers' total and average score and his sign-in rate, as all areas' data hold them; member 8 has none
        List<Map<String, String>> answers = rows("answer", "user", "1001");
        long sum = 0;
        for (Map<String, String> a : answers) sum += CenterData.num(a, "score");
        // Both the total and the integer average must appear, and the total must be above 0 so the
        // check is not met by empty data.
        assertTrue(s, sum > 0 && s.contains("[my_score] " + sum) && s.contains("[score_tv1] " + sum / answers.size()));
        // The check also requires a rate other than 0%, so a screen showing 0% cannot pass by
        // chance.
        assertTrue(s, s.contains("[sign_tv1] " + signRate("1001") + "%") && !s.contains("[sign_tv1] 0%"));
        // The other member has no answers and no sign-ins, so both values show 0.
        assertTrue(s, s.contains("[other_score] 0") && s.contains("[sign_tv2] 0%"));
        p.run("open .own.AddCompareActivity", "wait 300");
        assertTrue(p.screen(), p.screen().contains("添加对比"));
    }

    @Test
    public void manualSyncThatFailsCanBeTriedAgain() throws Exception {
        Phone p = own().run("click set", "click sync");
        // The server is stopped after the sync screen has opened, so only the sync request fails.
        center.stop();
        p.run("click sync_base", "wait 1000");
        later(p, 2000);
        assertTrue(p.screen(), p.screen().contains("toast: 数据获取失败"));
        // After the failure the button can be pressed again.
        assertTrue(p.find("sync_base").isEnabled());
    }
}
