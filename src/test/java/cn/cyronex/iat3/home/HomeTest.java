/*
 * Robolectric tests that drive the Home dashboard and the screens it opens through a Phone
 * scripted with text commands, against a CenterServer started fresh for each test and stopped
 * after it. A test may first edit rows in center.data to set up its scenario, then calls login(),
 * which is the only place p is assigned. It then clicks, types and waits, and checks the screen
 * text, the class of the top activity, list row counts, or rows the app wrote into the server's
 * tables. Checks that wait on background work poll in short waits up to a fixed bound instead of
 * sleeping once.
 */
package cn.cyronex.iat3.home;

import android.view.ViewGroup;
import android.widget.ListView;

import com.haibuzou.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.Phone;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.own.NoticeDetailActivity;
import cn.cyronex.iat3.own.WjDetailActivity;
import cn.cyronex.iat3.course.ChatActivity;
import cn.cyronex.iat3.course.OnlineActActivity;
import cn.cyronex.iat3.course.PersentLessonActivity;
import cn.cyronex.iat3.course.ReplyActActivity;
import cn.cyronex.iat3.course.UnderActActivity;
import stub.CenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Home tab's dashboard and what it opens, from the start: logged in as 张三 (2026001), on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started in setUp and stopped in tearDown; its data is what both the app and the test helpers
     * read and change.
     */
    private CenterServer center;
    /**
     * Stays null until login() runs, so sees and rows can only be used after it.
     */
    private Phone p;

    @Before
    public void setUp() throws Exception {
        // A new server for every test keeps the data edits of one test out of the next.
        center = Center.start();
    }

    /** As Center.loggedIn (package-private there): the first run's consent, permission and login. */
    private void login() throws Exception {
        // Tests that change center.data make those changes before this call, as the tests using
        // nextLessonTomorrow show.
        p = Center.loggedIn(center, "2026001", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // closeLast is static, so it runs even when a test failed before login() and p is still
        // null.
        Phone.closeLast();
        center.stop();
    }

    /** Moves lesson 502 (高等数学, the class in progress) to tomorrow, so that no class runs now. */
    private void nextLessonTomorrow() {
        // The changes below act on the row returned by find. In OwnTest.signRate a lesson with a
        // begin value is timed by it, and otherwise by its date plus its start period's time.
        Map<String, String> lesson = center.data.find("lesson", "id", "502");
        lesson.remove("begin");
        lesson.remove("finish");
        // Adds 86400000 ms (24 h) to now and formats the result in the default time zone. At 23:30
        // on one day this gives the next calendar date.
        lesson.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L));
    }

    private void sees(String... texts) {
        // The screen is read once for all checks. A failing check prints the whole screen, so the
        // expected "[id] text" pairs can be compared with what was shown.
        String screen = p.screen();
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    private int rows(String list) {
        // Counts every row the adapter holds, which can be more than the visible items. The
        // catalogue checks subtract 1 for this.
        return ((ListView) p.find(list)).getAdapter().getCount();
    }

    /**
     * kv alternates column name and value. For example, has("member", "course", "305", "user",
     * "1001") is true when any one row matches both pairs. With no pairs, any row matches, so only
     * an empty table gives false.
     */
    private boolean has(String table, String... kv) {
        for (Map<String, String> r : center.data.rows(table)) {
            boolean all = true;
            // Calls equals on the expected value, so a row without that column gives null there
            // and fails the match without throwing.
            for (int i = 0; i < kv.length; i += 2) all &= kv[i + 1].equals(r.get(kv[i]));
            if (all) return true;
        }
        return false;
    }

    @Test
    public void dashboardShowsTheSchoolRecommendationsClassInProgressAndCounters() throws Exception {
        login();
        // Entries with nothing after the bracket, or only a trailing space, check only that the
        // view is on screen, not what it shows.
        sees("[school_title] 学院简介", "[course_name1] Python程序设计", "[course_name2] 数据结构", "[teacher_name1] 陈明",
                "[teacher_name2] 刘芳", "[article_title1] 极限思想的历史", "[article_title2] ",
                "[time_tvtv] 正在上课", "[my_course_name] 高等数学", "[my_teacher_name] 陈明", "[act_num]", "[marked_num]");
        // The second school item replaces the title shown in the school panel.
        p.run("click school2");
        sees("[school_title] 秋季学术报告会");
    }

    @Test
    public void joinsTheClassInProgress() throws Exception {
        login();
        p.run("click my_course_layout");
        // Because a lesson is in progress, the course layout opens the live lesson screen.
        assertEquals(PersentLessonActivity.class, p.top().getClass());
    }

    @Test
    public void opensTheNextLessonsCourseWhenNoClassRuns() throws Exception {
        // The change must be made before login so the dashboard shows the next lesson instead of
        // the running one.
        nextLessonTomorrow();
        login();
        // 开始时间 replaces 正在上课 once no class is running.
        sees("[my_course_name] 高等数学", "[time_tvtv] 开始时间");
        p.run("click my_course_layout");
        assertEquals(UnderActActivity.class, p.top().getClass());
    }

    @Test
    public void newActsListTheOpenActsByCourse() throws Exception {
        login();
        p.run("click new_act");
        assertEquals(NewActListActivity.class, p.top().getClass());
        sees("[title] 最新活动", "Python简介");
        // The count is taken before filtering, so that choosing a single course can be shown to
        // shrink the list.
        int all = rows("act_listview");
        // Several commands in one run call are carried out in order: the course menu opens, then
        // its row 1 is picked.
        p.run("click all_course", "item course_listview 1");
        sees("[all_tv2] 高等数学", "极限的定义");
        assertFalse(p.screen().contains("Python简介"));
        assertTrue(rows("act_listview") < all);
        p.run("item act_listview 1");
        assertEquals(ReplyActActivity.class, p.top().getClass());
    }

    @Test
    public void markedActsListTheMarkedAnswers() throws Exception {
        login();
        p.run("click marked");
        sees("[title] 最新批改", "导数的几何意义", "极限的计算");
        p.run("item act_listview 1");
        assertEquals(ReplyActActivity.class, p.top().getClass());
        sees("切线的斜率。");
    }

    @Test
    public void newChatsListTheirCoursesAndOpenTheChat() throws Exception {
        login();
        // Gives access to the chat connection flag that the loop below polls for up to 75 × 200 ms
        // = 15 s.
        IatApplication iApp = (IatApplication) RuntimeEnvironment.getApplication();
        // the chat channel connects 10 s after the app's start (no session before the login)
        for (int n = 0; n < 75 && !iApp.isP2pChatCon(); n++) p.run("wait 200");
        // two teachers write now (the data's chats at "now+Ns"): the channel pushes them
        String now = String.valueOf(System.currentTimeMillis());
        // The two time changes are made while holding center.data's monitor, so any code that
        // locks the same object sees both of them or neither.
        synchronized (center.data) {
            center.data.find("chat", "id", "1104").put("time", now);
            center.data.find("chat", "id", "1105").put("time", now);
        }
        // Polls for up to 15 × 200 ms = 3 s until both pushed chats are counted.
        for (int n = 0; n < 15 && !p.screen().contains("[chat_num] 2"); n++) p.run("wait 200");
        sees("[chat_num] 2");
        p.run("click new_chat");
        assertEquals(NewChatListActivity.class, p.top().getClass());
        sees("高等数学", "Python程序设计");
        // One row per course with a new chat: two teachers wrote, in two courses.
        assertEquals(2, rows("course_listview"));
        p.run("item course_listview 0", "wait 500");
        assertEquals(ChatActivity.class, p.top().getClass());
        sees("第二章作业已发布，下周一前提交。");
    }

    @Test
    public void newNoticesAndTheOpenQuestionnaireOpenFromTheList() throws Exception {
        login();
        // the notices and questionnaires come with the background sync (501011, 1070106), which looks for a session every 10 s
        for (int i = 0; i < 15 && !p.screen().contains("[notice_num] 3"); i++) p.run("wait 1000");
        // Reached after polling for up to 15 × 1 s, which is longer than the 10 s interval of the
        // sync.
        sees("[notice_num] 3");
        p.run("click new_notice");
        assertEquals(NewNoticeListActivity.class, p.top().getClass());
        sees("关于期中考试安排的通知", "高等数学作业提醒");
        p.run("item notice_listview 0");
        assertEquals(NoticeDetailActivity.class, p.top().getClass());
        // the 问卷 tab: the open questionnaire only (食堂服务调查 is closed), opened from there
        p.run("back", "click wenjuan");
        sees("课程满意度调查");
        // One row because the closed questionnaire is left out of the 问卷 tab.
        assertEquals(1, rows("notice_listview"));
        p.run("item notice_listview 0", "wait 1000");
        assertEquals(WjDetailActivity.class, p.top().getClass());
    }

    @Test
    public void schoolPageOpensTheChosenItemsPage() throws Exception {
        login();
        p.run("click school2", "click school_data");
        assertEquals(SchoolDetailActivity.class, p.top().getClass());
        // The page's address is passed in the url extra, and only its ending is checked.
        assertTrue(p.top().getIntent().getStringExtra("url").endsWith("/news.html"));
    }

    @Test
    public void recommendedCourseOpensTheJoinedCourseOrItsDetail() throws Exception {
        login();
        p.run("click course1");
        assertEquals(OnlineActActivity.class, p.top().getClass());
        sees("Python程序设计");
        // the course's acts load behind a dialog that back can't close
        for (int i = 0; i < 50 && p.dialog() != null; i++) p.settle(100);
        // back only works once the loop above has seen the dialog close, or run out after 50 × 100
        // ms.
        p.run("back", "click course2", "wait 500");
        assertEquals(GoodCourseDetailActivity.class, p.top().getClass());
        // course2 is already a favourite of this user, so the button offers 取消收藏.
        sees("[course_name] 数据结构", "[favorite_course] 取消收藏");
    }

    @Test
    public void catalogueBySubjectFavouritesSearchAndCode() throws Exception {
        login();
        p.run("click course_more");
        assertEquals(GoodCourseListActivity.class, p.top().getClass());
        // The adapter holds one row more than there are courses, so 8 adapter rows mean 7 courses.
        assertEquals(7, rows("course_listview") - 1);
        p.run("click subject", "item sub_list 1");
        assertEquals(GoodCourseListActivity2.class, p.top().getClass());
        sees("Python程序设计", "数据结构");
        p.run("back", "click favorite");
        sees("[course_name] 数据结构");
        // Switching back to all courses before searching keeps the favourite filter out of the
        // result.
        p.run("click all", "type search_exid 线性", "click code");
        // A single course matches 线性, which again takes 1 off for the extra adapter row.
        assertEquals(1, rows("course_listview") - 1);
        sees("[course_name] 线性代数");
        // A type command with no text clears the search field. The invitation code ML2026 then
        // opens the course's detail page directly.
        p.run("type search_exid", "click code", "type sub_et ML2026", "click sub", "wait 500");
        assertEquals(GoodCourseDetailActivity.class, p.top().getClass());
        sees("[course_name] 机器学习导论");
    }

    @Test
    public void courseDetailFavouriteJoinAndRate() throws Exception {
        login();
        p.run("click course_more", "type search_exid 机器", "click code", "item course_listview 0", "wait 500");
        sees("[course_name] 机器学习导论", "[course_team] 刘芳", "[comment_name] 王五", "[favorite_course] 收藏课程");
        p.run("click favorite_course");
        sees("[favorite_course] 取消收藏");
        // The favourite is stored on the server, not only shown on screen.
        assertTrue(has("favorite", "user", "1001", "kind", "course", "target", "305"));
        p.run("click add_course", "type sub_et ML2026", "click sub");
        sees("[add_course] 加入成功");
        // Joining with the right code creates a member row with role 19002 straight away.
        assertTrue(has("member", "course", "305", "user", "1001", "role", "19002"));
        p.run("click add_comment", "click star4", "click 讲解清晰", "click sub", "wait 500");
        sees("[comment_name] 张三");
        // The four stars and the picked label are stored as "4" and "1".
        assertTrue(has("comment", "course", "305", "user", "1001", "star", "4", "labels", "1"));
    }

    @Test
    public void joinAndRatingRules() throws Exception {
        login();
        // a rating needs stars; a wrong code joins nothing; a course joined by application waits for the teacher;
        // a closed one can't be joined
        p.run("click course_more", "type search_exid 机器", "click code", "item course_listview 0", "wait 500",
                "click add_comment", "click sub");
        sees("toast: 请输入分数");
        // A rating refused for having no stars leaves no comment row.
        assertFalse(has("comment", "course", "305", "user", "1001"));
        // "ML" is only part of the code ML2026, so the join must fail.
        p.run("back", "click add_course", "type sub_et ML", "click sub");
        assertFalse(has("member", "course", "305", "user", "1001"));
        // Two backs return to the catalogue. The course found by 线性 takes an application instead
        // of a code.
        p.run("back", "back", "type search_exid 线性", "click code", "item course_listview 0", "wait 500", "click add_course", "click sub");
        sees("[add_course] 申请中");
        assertTrue(has("apply", "course", "306", "user", "1001"));
        // An application alone adds no member row until it is handled.
        assertFalse(has("member", "course", "306", "user", "1001"));
        p.run("back", "type search_exid 物理", "click code", "item course_listview 0", "wait 500");
        sees("[add_course] 不能加入");
        // Besides its 不能加入 label, the button for a closed course cannot be pressed.
        assertFalse(p.find("add_course").isEnabled());
    }

    @Test
    public void unknownInvitationCodeFindsNoCourse() throws Exception {
        login();
        p.run("click course_more", "click code", "type sub_et XX0000", "click sub");
        // An unknown code stays on the catalogue and opens no detail page.
        assertEquals(GoodCourseListActivity.class, p.top().getClass());
        sees("toast: 没有找到课程");
    }

    @Test
    public void recommendedTeacherShowsTheirIntroduction() throws Exception {
        login();
        p.run("click teacher2");
        assertEquals(TeacherDetailActivity.class, p.top().getClass());
        sees("[teacher_name] 刘芳", "研究方向为数据挖掘");
    }

    @Test
    public void articleListOpensAnArticle() throws Exception {
        login();
        p.run("click article_more", "wait 300");
        assertEquals(ArticleListActivity.class, p.top().getClass());
        // PullToRefreshListView wraps the ListView that holds the rows, so the rows are read from
        // getRefreshableView().
        ListView list = ((PullToRefreshListView) p.find("article_listview")).getRefreshableView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object a = list.getItemAtPosition(i);
            // Rows that are not Article objects are skipped. If several articles had this title,
            // the last match would be used.
            if (a instanceof Article && ((Article) a).getTitle().equals("链表与数组的选择")) at = i;
        }
        assertTrue(at >= 0);
        // Clicks the row at its position with no view and id 0. The position is the one
        // getItemAtPosition used, so it lines up with the row found.
        list.performItemClick(null, at, 0);
        p.run("wait 300");
        assertEquals(ArticleActivity.class, p.top().getClass());
        sees("[article_title_tv] 链表与数组的选择", "刘芳");
    }

    @Test
    public void articleShowsItsTitleAuthorAndPictures() throws Exception {
        login();
        p.run("click article1", "wait 300");
        assertEquals(ArticleActivity.class, p.top().getClass());
        sees("[article_title_tv] 极限思想的历史", "[article_info] 李四    教师推荐 0");
        // The article has three pictures, each shown as one child of article_imgs.
        assertEquals(3, ((ViewGroup) p.find("article_imgs")).getChildCount());
    }

    @Test
    public void showsTheNextLessonWhenAPastLessonHasNoPeriodTime() throws Exception {
        // The running lesson 502 is moved away first, so only the past lesson 501, which has no
        // start time, is left to choose from.
        nextLessonTomorrow();
        // the school has periods 1-8: a lesson on period 9 has no start time
        center.data.find("lesson", "id", "501").put("start", "9");
        login();
        // The dashboard still shows the next lesson instead of failing on lesson 501.
        sees("[my_course_name] 高等数学", "[time_tvtv] 开始时间");
    }
}
