/*
 * Drives the app under Robolectric as a logged-in student who opens a course's acts, mostly from
 * Home's new-acts list and sometimes from the Course tab. Each test checks what the act's screen
 * shows and which rows the in-process center server holds afterwards. Every test gets its own
 * server from setUp, obtains its phone through newActs, and stops both in tearDown. Tests that
 * need other data change center.data before the phone is launched. The helpers row and open find
 * an act by its content name in the shown list's adapter and tap that position. The answers helper
 * keeps only the stored answer rows of one act for user 1001, the user the assertions treat as the
 * logged-in student.
 */
package cn.cyronex.iat3.course;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.Phone;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.course.bean.Node;
import stub.CenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs E: a course's acts, opened from Home's new-acts list as a student does. */
@RunWith(RobolectricTestRunner.class)
public class ActsTest {
    /**
     * The center server of the running test: started in setUp, read through its data in the
     * assertions, and stopped in tearDown.
     */
    private CenterServer center;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
    }

    @After
    public void tearDown() throws Exception {
        // The phone is closed first, while the server it talks to is still running.
        Phone.closeLast();
        center.stop();
    }

    /** As Center.loggedIn: the first run, then login as 张三 → Home; then Home's new-acts counter → the list. */
    private Phone newActs() throws Exception {
        // The new-acts counter opens the act list, and the wait gives the list time to load before
        // row reads its adapter.
        return Center.loggedIn(center, "2026001", "123456").run("click new_act", "wait 300");
    }

    /** The position of the act (or task item) named so in the shown act list. */
    private static int row(Phone phone, String name) {
        // Adapter items are read through the adapter rather than from laid-out children, so acts
        // below the visible area are found too.
        ListView list = (ListView) phone.find("act_listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // A row holds either an Act, whose Content carries the name, or a bare Content such as
            // a task's item; anything else is skipped.
            Object c = o instanceof Act ? ((Act) o).getContent() : o;
            if (c instanceof cn.cyronex.iat3.bean.Content && name.equals(((cn.cyronex.iat3.bean.Content) c).getContentName())) return i;
        }
        // The failure carries the whole screen dump, so a wrong name shows what was actually
        // listed.
        throw new AssertionError("no act " + name + "\n" + phone.screen());
    }

    /** Taps the row of the act (or task item) named so in the shown act list. */
    private static void open(Phone phone, String name) throws Exception {
        // The adapter position found by row is what the item step expects; the wait lets the act's
        // activity start.
        phone.run("item act_listview " + row(phone, name), "wait 800");
    }

    private List<Map<String, String>> answers(String act) {
        // Rows come in stored order, so get(0) is that user's first answer to the act and get(1)
        // the second.
        return center.data.rows("answer", r -> act.equals(r.get("act")) && "1001".equals(r.get("user")));
    }

    private static String toast() {
        // Only the latest toast is returned, so a test asserts on it directly after the step that
        // should show it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void materialIsMarkedReadAndItsLookTimeAdded() throws Exception {
        Phone phone = newActs();
        open(phone, "Python简介");
        assertEquals(DataActActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("Python是一种解释型、面向对象的高级程序设计语言。"));
        // The center is read only after the act screen is left, so the read mark and the look time
        // must have reached it by then.
        phone.run("wait 1000", "back", "wait 500");
        assertEquals("已看", answers("621").get(0).get("text"));
        Map<String, String> look = center.data.find("looktime", "act", "621");
        // Only a lower bound on the stored seconds is checked, which leaves room for the visit's
        // real length.
        assertTrue(look.toString(), Long.parseLong(look.get("seconds")) >= 1801);
    }

    @Test
    public void fileMaterialShowsItsText() throws Exception {
        Phone phone = newActs();
        open(phone, "第一章讲义");
        // If the list is still on top after the first tap, the act did not open and it is tapped
        // again.
        if (phone.top() instanceof cn.cyronex.iat3.home.NewActListActivity) open(phone, "第一章讲义");
        assertEquals(FileDisplayActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("第一章 函数与极限"));
    }

    @Test
    public void choiceIsStoredAndMarked() throws Exception {
        Phone phone = newActs();
        open(phone, "列表切片");
        // The imgb_tv label's text must read [2,3] before anything is chosen.
        assertTrue(phone.screen(), phone.screen().contains("[imgb_tv] [2,3]"));
        // The choice act has its own submit2 button; clicking imgb selects that option first.
        phone.run("click imgb", "click submit2", "wait 800");
        assertEquals("提交成功", toast());
        Map<String, String> a = answers("641").get(0);
        // The center keeps text and score as strings, so both are compared as strings.
        assertEquals("010000", a.get("text"));
        assertEquals("5", a.get("score"));
    }

    @Test
    public void emptyAnswersAreRefused() throws Exception {
        Phone phone = newActs();
        open(phone, "列表切片");
        // Nothing has been chosen, so submitting must be refused with a toast and no request.
        phone.run("click submit2");
        assertEquals("请先作答", toast());
        phone.run("back", "wait 300");
        open(phone, "极限的定义");
        phone.run("click submit");
        assertEquals("请先作答", toast());
        // Empty lists for both acts show that neither refused submit stored an answer.
        assertTrue(answers("641").isEmpty());
        assertTrue(answers("602").isEmpty());
    }

    @Test
    public void replyTextIsStored() throws Exception {
        Phone phone = newActs();
        open(phone, "极限的定义");
        phone.run("type answer_text 对任意ε>0，存在δ>0", "click submit", "wait 800");
        assertEquals("提交成功", toast());
        assertEquals("对任意ε>0，存在δ>0", answers("602").get(0).get("text"));
    }

    @Test
    public void photoReplyIsDrawnOnAndSent() throws Exception {
        Phone phone = newActs();
        open(phone, "画出流程图");
        phone.run("click answer_img", "click camera");
        // The permission dialog shows only when camera access has not been granted yet, so the tap
        // is conditional.
        if (phone.screen().contains("permission: android.permission.CAMERA")) phone.run("click 允许");
        // the system camera writes its photo to the app's file (EXTRA_OUTPUT)
        phone.run("pick steps/flow.jpg", "wait 500", "click draw", "wait 500");
        assertEquals(DrawImageActivity.class, phone.top().getClass());
        // Saving the drawing returns to the reply screen, whose submit then sends the drawn photo.
        phone.run("click save_btn", "wait 800", "click submit", "wait 1000");
        assertEquals(phone.screen(), "提交成功", toast());
        // The answer row refers to the uploaded file by id, and the file row holds the extension
        // and a base64 body.
        Map<String, String> f = center.data.find("file", "id", answers("642").get(0).get("file"));
        assertEquals("jpg", f.get("ext"));
        // The base64 body is decoded back into a bitmap to check the picture that was sent.
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(java.util.Base64.getDecoder().decode(f.get("b64")), 0,
                java.util.Base64.getDecoder().decode(f.get("b64")).length);
        // The width-to-height ratio must stay at 96:64, that is 1.5, within 0.05, so the picture
        // may be scaled but not reshaped.
        assertEquals(96f / 64f, sent.getWidth() / (float) sent.getHeight(), 0.05f);
    }

    @Test
    public void richReplyFromTheEditor() throws Exception {
        Phone phone = newActs();
        open(phone, "循环的写法");
        phone.run("click 编辑答案", "wait 500");
        assertEquals(ReplyEditActivity.class, phone.top().getClass());
        ((EditText) ((RecyclerView) phone.find("richEdit")).getChildAt(0)).setText("while 条件: 循环体");
        // the editor hands its html back (result 1005); the reply then sends it
        phone.run("click submit", "wait 800");
        // The first submit belongs to the editor and closes it, which brings the reply screen back
        // on top for the second submit.
        assertEquals(ReplyActActivity.class, phone.top().getClass());
        phone.run("click submit", "wait 1000");
        assertEquals("提交成功", toast());
        Map<String, String> a = answers("644").get(0);
        // The typed line is stored wrapped in a paragraph tag, and the answer's mime is stored as
        // 6.
        assertEquals("<p>while 条件: 循环体</p>", a.get("text"));
        assertEquals("6", a.get("mime"));
    }

    @Test
    public void officeDocumentsOpenInTheReader() throws Exception {
        Phone phone = newActs();
        // Each pair holds an act name and a fragment that the page built by the reader must
        // contain, such as paragraphs, a page heading or a bordered table.
        String[][] docs = {{"第二章讲义", "<p>第二章 流程控制</p><p>if、for与while语句。</p>"}, {"第三章讲义", "def定义函数，return返回值。"},
                {"第四章幻灯片", "<h3>第1页</h3><p>第四章 模块<br/>import导入模块。</p>"},
                {"成绩表", "<h3>成绩</h3><table border=\"1\" style=\"border-collapse:collapse\"><tr><td>题号</td><td>得分</td></tr><tr><td>1</td><td>5</td></tr>"}};
        for (String[] doc : docs) {
            // the row's showing fetches the file (200002); a tap before it is there fetches it too
            open(phone, doc[0]);
            if (phone.top() instanceof cn.cyronex.iat3.home.NewActListActivity) open(phone, doc[0]);
            assertEquals(ReaderActivity.class, phone.top().getClass());
            phone.run("wait 500");
            // The reader loads a local file URL, so the page it built is read from that path on
            // disk.
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) phone.find("reader_web")).getLastLoadedUrl();
            String page = new String(java.nio.file.Files.readAllBytes(Paths.get(android.net.Uri.parse(url).getPath())), "UTF-8");
            assertTrue(doc[0] + ": " + page, page.contains(doc[1]));
            phone.run("back", "wait 300");
        }
    }

    @Test
    public void rowsSendReadingAndStarActs() throws Exception {
        Phone phone = newActs();
        open(phone, "第三章讲义");
        if (phone.top() instanceof cn.cyronex.iat3.home.NewActListActivity) open(phone, "第三章讲义");
        assertEquals(ReaderActivity.class, phone.top().getClass());
        // the reader marks it read on the phone only; the course page's row sends the reading (501046) when shown
        phone.run("back", "wait 300", "back", "wait 300");
        // Opening the reader alone sends nothing, so the center has no answer yet.
        assertTrue(answers("646").isEmpty());
        phone.run("click 课程", "wait 500");
        course(phone, "302");
        // Showing course 302's page and its rows is what stores the read mark.
        assertEquals("已看", answers("646").get(0).get("text"));
        // a star in an in-class course's rows; the group work's row counts the items of the caller's group (407002)
        phone.run("back", "wait 300");
        course(phone, "301");
        // Clicks the favorite view inside the group work's row, found by name in course 301's
        // list.
        phone.run("click act_listview " + row(phone, "小组作业：函数性质") + " favorite", "wait 500");
        // From Home, the member tab's favorites and its acts list show the starred act.
        phone.run("back", "wait 300", "click nav_member", "wait 300", "click favorite", "wait 500", "click act", "wait 800");
        String shown = phone.screen();
        // The starred row shows the act's name together with its score and item count.
        assertTrue(shown, shown.contains("小组作业：函数性质") && shown.contains("5分") && shown.contains("1题"));
    }

    /** Opens the course of that id from the Course tab's list of current courses. */
    private static void course(Phone phone, String id) throws Exception {
        android.widget.AdapterView<?> courses = (android.widget.AdapterView<?>) phone.find("curr_list");
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            cn.cyronex.iat3.bean.Course c = (cn.cyronex.iat3.bean.Course) courses.getAdapter().getItem(i);
            // Only entries with list type 5 are opened, so another entry with the same course id
            // is skipped.
            if (id.equals(c.getCourseId()) && c.getListType() == 5) {
                phone.run("item curr_list " + i, "wait 1000");
                return;
            }
        }
        throw new AssertionError("no course " + id + "\n" + phone.screen());
    }

    @Test
    public void paperSendsItsAnsweredItems() throws Exception {
        Phone phone = newActs();
        open(phone, "第一章小测");
        // 下一题 pages on to the third item; 提交's 继续作答 goes back to the first unanswered one
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) phone.find("testvp");
        phone.run("click imgb", "click submit", "click submit");
        // ViewPager indices count from 0: one answer and two submits leave it on index 2, the
        // third item.
        assertEquals(2, pages.getCurrentItem());
        phone.run("click 提交", "wait 300", "click cancel");
        // The cancel button is the dialog's 继续作答, and index 1 is the second item, the first one
        // still unanswered.
        assertEquals(1, pages.getCurrentItem());
        phone.run("click 提交", "wait 300");
        // Two of the paper's items are still unanswered when 提交 is pressed.
        assertTrue(phone.screen(), phone.screen().contains("还有2题未作答，确定提交吗？"));
        phone.run("click sure", "wait 800");
        assertEquals("提交成功", toast());
        Map<String, String> a = answers("605").get(0);
        // The answer row names content 706, the answered item, under act 605.
        assertEquals("706", a.get("content"));
        assertEquals("010000", a.get("text"));
        assertEquals("5", a.get("score"));
    }

    @Test
    public void groupPaperShowsTheGroupsItems() throws Exception {
        Phone phone = newActs();
        // the row's first showing asks the act's groups (407002); the caller's group number is known after it
        open(phone, "小组作业：函数性质");
        if (phone.top() instanceof cn.cyronex.iat3.home.NewActListActivity) open(phone, "小组作业：函数性质");
        assertEquals(PaperActivity.class, phone.top().getClass());
        // group 1 does item 1 only (works=1:1;2:2)
        assertTrue(phone.screen(), phone.screen().contains("y=x²是偶函数吗？"));
        assertTrue(phone.screen(), !phone.screen().contains("举一个奇函数的例子。"));
        phone.run("click imga", "click 提交", "wait 300", "click sure", "wait 800");
        assertEquals("提交成功", toast());
        // Only the group's item was answered, and its stored text is expected to be this string.
        assertEquals("100000", answers("608").get(0).get("text"));
    }

    @Test
    public void taskItemIsAnswered() throws Exception {
        Phone phone = newActs();
        open(phone, "导数预习任务");
        assertEquals(TaskActivity.class, phone.top().getClass());
        // Items must be done in order, so the reply item refuses to open before the material item
        // ahead of it.
        open(phone, "幂函数求导");
        assertEquals("请按顺序完成前面的活动", toast());
        open(phone, "导数公式表");
        assertEquals(FileDisplayActivity.class, phone.top().getClass());
        phone.run("back", "wait 300");
        open(phone, "幂函数求导");
        phone.run("type answer_text 3x²", "click submit", "wait 800");
        assertEquals("提交成功", toast());
        // the material item read (501046 "已看"), then the reply item's answer
        assertEquals("710", answers("606").get(0).get("content"));
        assertEquals("711", answers("606").get(1).get("content"));
        assertEquals("3x²", answers("606").get(1).get("text"));
    }

    @Test
    public void actQuestionsAndAskingOne() throws Exception {
        Phone phone = newActs();
        open(phone, "极限的定义");
        phone.run("click question_bg", "wait 800");
        assertTrue(phone.screen(), phone.screen().contains("ε-δ定义中δ怎么找？"));
        phone.run("item question_listview 0", "wait 500");
        assertEquals(QuestionActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("李四"));
        phone.run("back", "wait 300", "click start_question", "wait 300", "click submit");
        // A submit with no title is refused before the body is looked at.
        assertEquals("请输入标题", toast());
        RecyclerView rich = (RecyclerView) phone.find("richEdit");
        ((EditText) rich.getChildAt(0)).setText("δ与ε有什么关系？");
        phone.run("type question_title δ怎么取", "click submit", "wait 1000");
        Map<String, String> q = center.data.find("question", "title", "δ怎么取");
        // The stored question is tied to act 602, the act it was asked from.
        assertEquals("602", q.get("act"));
        assertTrue(q.get("text"), q.get("text").contains("δ与ε有什么关系？"));
        assertTrue(phone.screen(), phone.screen().contains("δ怎么取"));
        // a course known only from a lesson has its name and teacher for id: the list still opens
        phone.top().startActivity(new android.content.Intent(phone.top(), QuestionListActivity.class)
                .putExtra("id", "602").putExtra("courseId", "高等数学陈明").putExtra("type", "act"));
        phone.run("wait 800");
        assertEquals(QuestionListActivity.class, phone.top().getClass());
    }

    @Test
    public void aLongQuestionIsSentAsAnHtmlFile() throws Exception {
        Phone phone = newActs();
        open(phone, "极限的定义");
        phone.run("click question_bg", "wait 800", "click start_question", "wait 300");
        StringBuilder body = new StringBuilder();
        // 250 repeats of the 9-character phrase give 2250 characters, above the 2000 that the
        // assertion requires of the html.
        for (int i = 0; i < 250; i++) body.append("极限的定义看不懂。");
        ((EditText) ((RecyclerView) phone.find("richEdit")).getChildAt(0)).setText(body);
        phone.run("type question_title 一个很长的问题", "click submit", "wait 1000");
        Map<String, String> q = center.data.find("question", "title", "一个很长的问题");
        Map<String, String> f = center.data.find("file", "id", q.get("file"));
        // A long body is expected as a file with the extension h5 rather than as inline text.
        assertEquals("h5", f.get("ext"));
        String html = new String(java.util.Base64.getDecoder().decode(f.get("b64")), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.length() > 2000 && html.contains("极限的定义看不懂。"));
    }

    /** Taps a row of the course page's chapter tree (its row view takes the click): a chapter by its name, or an act. */
    private static void tapNode(Phone phone, String name) throws Exception {
        ListView list = (ListView) phone.find("act_listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Node n = (Node) list.getAdapter().getItem(i);
            // An act node matches by its content's name, and a chapter node by its own name.
            if (name.equals(n.getAct() != null ? n.getAct().getContent().getContentName() : n.getName())) {
                // The row built by getView takes the click itself, so performClick is called on
                // that row rather than through the list's item click.
                list.getAdapter().getView(i, null, list).performClick();
                // settle lets the work started by the click run before the next lookup.
                phone.settle(800);
                return;
            }
        }
        throw new AssertionError("no node " + name + "\n" + phone.screen());
    }

    @Test
    public void groupDiscussionPost() throws Exception {
        // course 302 keeps its acts in order, and the test of its act-less 第三章 (maxSeq 0) stands before them all
        // and blocks them ("还有未完成的测试") until passed: 张三 has passed it (test type 1)
        center.data.find("chapter", "id", "413").put("test", "1");
        // an article post (mime 6) of 王五's and one of 张三's own are labelled as articles
        String hourAgo = String.valueOf(System.currentTimeMillis() - 3600000);
        // The rows are wrapped in HashMap because Map.of gives immutable maps, and stored rows are
        // elsewhere changed with put.
        center.data.add("answer", new java.util.HashMap<>(Map.of("act", "643", "content", "763", "user", "1003", "text", "Python简史", "mime", "6", "time", hourAgo)));
        center.data.add("answer", new java.util.HashMap<>(Map.of("act", "643", "content", "763", "user", "1001", "text", "我的读书笔记", "mime", "6", "time", hourAgo)));
        Phone phone = newActs();
        // back leaves the new-acts list for Home, where the Course tab is.
        phone.run("back", "click 课程", "wait 500");
        course(phone, "302");
        tapNode(phone, "第一章 Python入门");
        tapNode(phone, "小组讨论：Python的用途");
        assertEquals(GroupActChatActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("Python可以做数据分析。"));
        assertTrue(phone.screen(), phone.screen().contains("[文章] Python简史") && phone.screen().contains("[文章] 我的读书笔记"));
        phone.run("type msg_edittext 还可以做人工智能。", "click msg_send", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("还可以做人工智能。"));
        // Index 1 is used because index 0 is the user's own article row added above.
        assertEquals("还可以做人工智能。", answers("643").get(1).get("text"));
    }

    @Test
    public void groupPaperWithNoItemForTheGroupIsLeft() throws Exception {
        // the teacher gave items to groups 2 and 3 only: 张三's group 1 has none, and PaperActivity shows no item
        center.data.find("act", "id", "608").put("works", "2:1;3:2");
        Phone phone = newActs();
        open(phone, "小组作业：函数性质");
        if (phone.top() instanceof cn.cyronex.iat3.home.NewActListActivity) open(phone, "小组作业：函数性质");
        assertEquals(PaperActivity.class, phone.top().getClass());
        phone.run("back", "wait 300");
        // Leaving the itemless paper returns to the new-acts list.
        assertEquals(cn.cyronex.iat3.home.NewActListActivity.class, phone.top().getClass());
    }
}
