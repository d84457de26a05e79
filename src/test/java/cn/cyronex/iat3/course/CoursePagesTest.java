/*
 * Drives course pages as the student account 2026001 and checks both screens and the rows the
 * in-process center server stores. The pages covered are the Course tab's lists, online and
 * in-class course pages, materials, detail and forum, rating, statistics, chat and picture notes.
 * The helpers read views without depending on scroll position: rows renders every adapter row
 * through getView, and texts joins the visible TextView texts of a view tree. itemWith first tries
 * a laid-out row that has its own click listener and then falls back to an adapter position.
 * clickIn clicks through shown, which searches only views that are actually shown. Several tests
 * change center.data before or while the phone runs, and the chat tests wait for the push
 * connection before adding chat rows.
 */
package cn.cyronex.iat3.course;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iat3.Center;
import cn.cyronex.iat3.Phone;
import cn.cyronex.iat3.bean.Course;
import stub.CenterServer;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoursePagesTest {
    private CenterServer center;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.closeLast();
        center.stop();
    }

    /** The first run and login as Center.loggedIn does (that helper is package-private). */
    private Phone loggedIn(String account, String password) throws Exception {
        return Center.loggedIn(center, account, password);
    }

    /** Opens a course of the Course tab's current list by its name, as a tap on its row. */
    private static void openCourse(Phone phone, String name) throws Exception {
        // nav_past is clicked first so the list of current courses is shown before it is searched.
        phone.run("click nav_past", "wait 500");
        ListView list = (ListView) phone.find("curr_list");
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Only Course items with list type 5 and the exact name match, so header or other rows
            // are skipped.
            if (o instanceof Course && ((Course) o).getListType() == 5 && name.equals(((Course) o).getCourseName())) {
                phone.run("item curr_list " + i, "wait 1500");
                return;
            }
        }
        throw new AssertionError("no course " + name + "\n" + phone.screen());
    }

    /** Clicks the first shown view of that id inside the view of id in (e.g. a button of a list's row). */
    private static void clickIn(Phone phone, String in, String name) throws Exception {
        View root = phone.find(in);
        // The id name is resolved through the app's resources at run time, so callers pass plain
        // names such as danmu.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View v = shown(root, id);
        if (v == null) throw new AssertionError("no shown " + name + " in " + in + "\n" + phone.screen());
        v.performClick();
        // The wait lets the screen opened by the click come up.
        phone.run("wait 1000");
    }

    /** The texts of every row of a list (all its adapter's rows, not only those on screen). */
    private static String rows(Phone phone, String list) {
        AdapterView<?> a = (AdapterView<?>) phone.find(list);
        StringBuilder b = new StringBuilder();
        // getView with a null convertView builds a fresh row for every position, so rows off
        // screen are included. Each row ends with a newline, which makes the line index equal the
        // adapter position.
        for (int i = 0; i < a.getAdapter().getCount(); i++) b.append(texts(a.getAdapter().getView(i, null, a))).append('\n');
        return b.toString();
    }

    private static String texts(View v) {
        // Invisible or gone views add nothing, and neither do their children; each TextView's text
        // is followed by a space.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Taps the first row of the list whose texts hold text (the shown row itself when it takes clicks). */
    private static void itemWith(Phone phone, String list, String text) throws Exception {
        AdapterView<?> a = (AdapterView<?>) phone.find(list);
        // The first pass looks only at laid-out children, so i is a child index rather than an
        // adapter position. A row is used only when it has its own click listener.
        for (int i = 0; i < a.getChildCount(); i++) {
            if (texts(a.getChildAt(i)).contains(text) && a.getChildAt(i).hasOnClickListeners()) {
                a.getChildAt(i).performClick();
                phone.run("wait 1000");
                return;
            }
        }
        // The fallback works because the line index of rows equals the adapter position, and that
        // position is what the item step takes.
        String[] all = rows(phone, list).split("\n", -1);
        for (int i = 0; i < all.length; i++) {
            if (all[i].contains(text)) {
                phone.run("item " + list + " " + i, "wait 1000");
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list + "\n" + rows(phone, list));
    }

    private static View shown(View v, int id) {
        // isShown is false when the view or any ancestor is not visible, so a hidden branch is
        // dropped whole.
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, and throws NoSuchFieldException otherwise.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // A null field comes back as the string "null".
        return String.valueOf(f.get(o));
    }

    @Test
    public void onlineCourseShowsItsChaptersAndActs() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        assertEquals(OnlineActActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("第一章 Python入门") && screen.contains("第二章 流程控制") && screen.contains("示例代码"));
        // the first act opens (the test chapter 第三章 comes after all acts)
        itemWith(phone, "act_listview", "第一章 Python入门");
        itemWith(phone, "act_listview", "Python简介");
        assertEquals(DataActActivity.class, phone.top().getClass());
        phone.run("back", "wait 500");
        // After searching for Hello, the act rows must hold Hello World and no longer 示例代码.
        phone.run("type search_exid2 Hello", "click search_btn2", "wait 500");
        String found = rows(phone, "act_listview");
        assertTrue(found, found.contains("Hello World") && !found.contains("示例代码"));
    }

    @Test
    public void offlineCourseShowsItsLessonsAndActs() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        assertEquals(UnderActActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("小组作业：函数性质"));
    }

    @Test
    public void materialsOpenFoldersImagesAndPlayAVideo() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        // type2 shows the materials, and position 1 of data_list opens a folder as
        // DataListActivity.
        phone.run("click type2", "wait 1000", "item data_list 1");
        assertEquals(DataListActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("第一节 Python安装") && phone.screen().contains("开发环境截图"));
        phone.run("item data_list 1", "wait 1000");
        assertEquals(cn.cyronex.iat3.ImageViewActivity.class, phone.top().getClass());
        phone.run("back", "item data_list 0", "wait 1000");
        assertEquals(VidoePreViewActivity.class, phone.top().getClass());
        // The video view's private url field must end with the file path of id 9040.
        assertTrue(field(phone.find("act_data_video"), "url").endsWith("/file/9040"));
    }

    @Test
    public void courseInformationShowsDetailForumAndFilters() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        phone.run("click detail", "wait 1000");
        assertEquals(CourseDetailActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("讲授函数、极限、导数与积分。"));
        phone.run("click article", "wait 1000");
        String all = rows(phone, "art_list");
        assertTrue(all, all.contains("极限思想的历史") && all.contains("第一章重点难点总结") && all.contains("如何学好高等数学"));
        // The 精华 filter must keep the summary article and drop the history one.
        phone.run("click 精华", "wait 1000");
        String high = rows(phone, "art_list");
        assertTrue(high, high.contains("第一章重点难点总结") && !high.contains("极限思想的历史"));
    }

    @Test
    public void ratingACourseNeedsStarsAndIsStored() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        phone.run("click detail", "wait 1000", "click add_comment", "wait 1000", "click sub");
        // Submitting without a star is refused by a toast that starts with 请.
        assertTrue(phone.screen(), phone.screen().contains("toast: 请"));
        phone.run("click star4", "click sub", "wait 1000");
        // The comment row is found by user 1001 and course 302, the id under which this course's
        // rows are kept.
        Map<String, String> mine = center.data.rows("comment", r -> "1001".equals(r.get("user")) && "302".equals(r.get("course"))).get(0);
        assertEquals("4", mine.get("star"));
    }

    @Test
    public void statisticsAndTestResults() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        phone.run("click nav_past", "wait 500", "click his_course", "wait 1000");
        itemWith(phone, "past_list", "大学英语");
        phone.run("click detail", "wait 1000", "click tongji", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("实到：1"));
        // the score chart, laid out: five skills set now are all drawn, and no rows at a new size draw none
        cn.cyronex.iat3.view.AibilitysView3 chart = (cn.cyronex.iat3.view.AibilitysView3) phone.find("aibl3");
        java.util.List<String> names = java.util.Arrays.asList("一", "二", "三", "四", "五");
        // One row of five values with five names is drawn on a canvas whose drawText only records
        // the strings. The names must then come out exactly once each, in order, and no other text
        // may be drawn.
        chart.setData(java.util.Collections.singletonList(new Object[]{50, 60, 70, 80, 90}), names);
        final java.util.List<String> drawn = new java.util.ArrayList<>();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        };
        chart.draw(canvas);
        assertEquals(names, drawn);
        // With an empty data list, a layout one pixel larger forces a size change, and the test
        // only requires that this does not throw.
        chart.setData(new java.util.ArrayList<Object[]>(), names);
        chart.layout(0, 0, chart.getWidth() + 1, chart.getHeight() + 1);
        phone.run("click test_detail", "wait 1000");
        assertEquals(StuTestListActivity.class, phone.top().getClass());
        // The test list must show both tests, with 17, the item and point summary, and both names.
        assertTrue(phone.screen(), phone.screen().contains("期末小测") && phone.screen().contains("17") && phone.screen().contains("2题|20分") && phone.screen().contains("期中小测"));
    }

    @Test
    public void myStatisticsByLesson() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        // a question asked on an act of the course (501033) counts among the course's 问题
        phone.run("click new_act", "wait 300");
        itemWith(phone, "act_listview", "极限的定义");
        // The question is asked from the act's question screen; only its title is typed here, and
        // the body is set on the next line.
        phone.run("click question_bg", "wait 800", "click start_question", "wait 300", "type question_title δ怎么取");
        ((EditText) ((android.support.v7.widget.RecyclerView) phone.find("richEdit")).getChildAt(0)).setText("δ与ε有什么关系？");
        // The backs return to Home so the Course tab can be opened.
        phone.run("click submit", "wait 1000", "back", "back", "back", "wait 500");
        openCourse(phone, "高等数学");
        phone.run("click detail", "wait 1000", "click tongji", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("实到：1") && phone.screen().contains("我的：2 / 平均：1 / 最高：2"));
        // The same figures are read from the question_tv view alone, not just from the whole
        // screen.
        assertEquals("我的：2 / 平均：1 / 最高：2", ((TextView) phone.find("question_tv")).getText().toString());
        phone.run("click sign_layout", "wait 1000");
        assertEquals(MemberCountListActivity.class, phone.top().getClass());
        String signs = rows(phone, "data_list");
        // The sign row for lesson 1 carries the date seven days back in MM-dd format with 08:02,
        // and lesson 2's row shows -- in place of a time.
        assertTrue(signs, signs.contains(java.time.LocalDate.now().minusDays(7).format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")) + " 08:02 课次1") && signs.contains("-- 课次2"));
        phone.run("back", "click danmu_layout", "wait 1000");
        // Each statistics list pairs the figures with the lesson or chapter they belong to.
        assertTrue(rows(phone, "data_list"), rows(phone, "data_list").contains("我的：1 / 平均：0 / 最高：1 课次1"));
        phone.run("back", "click question_layout", "wait 1000");
        assertTrue(rows(phone, "data_list"), rows(phone, "data_list").contains("我的：1 / 平均：0 / 最高：1 第一章 函数与极限"));
    }

    @Test
    public void postingAForumArticleNeedsATitleAndContentAndSendsItsPhoto() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        phone.run("click detail", "wait 1000", "click article", "wait 1000", "click 发帖", "wait 500");
        assertEquals(ArticleEditActivity.class, phone.top().getClass());
        phone.run("click submit");
        // An empty title is refused first, before the content is checked.
        assertTrue(phone.screen(), phone.screen().contains("toast: 请输入标题"));
        phone.run("type question_title 夹逼准则的用法", "type question_summary 用夹逼准则求两个重要极限", "type question_label 学习方法", "click submit");
        // Title, summary and label alone are still refused, because the content is empty.
        assertTrue(phone.screen(), phone.screen().contains("toast: 请输入文章内容"));
        // The photo taken for the article is what makes the content non-empty.
        phone.run("click add_pic", "click 拍照", "pick steps/blackboard.jpg", "click submit", "wait 1000");
        assertTrue(phone.screen(), phone.screen().contains("toast: 提交成功"));
        Map<String, String> posted = center.data.find("article", "title", "夹逼准则的用法");
        assertEquals("1001", posted.get("creator"));
        // the photo, in the article's html and sent with it
        assertTrue(new String(java.util.Base64.getDecoder().decode(center.data.find("file", "id", posted.get("data")).get("b64")), "UTF-8").contains("<img"));
        assertTrue(java.util.Base64.getDecoder().decode(center.data.find("file", "id", posted.get("pics")).get("b64")).length > 100);
    }

    private static View shownOfClass(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownOfClass(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void chatSendsTextPhotoAndVoiceRecallsAndListsMembers() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        phone.run("click msg", "wait 1000");
        assertEquals(ChatActivity.class, phone.top().getClass());
        phone.run("click msg_send");
        assertTrue(phone.screen(), phone.screen().contains("toast: 请输入内容"));
        // the Course tab's chat push channel (P2PChatCLient to the center's ChatPushServer) connects on its own
        cn.cyronex.iat3.IatApplication app = (cn.cyronex.iat3.IatApplication) phone.top().getApplication();
        // Polls up to 60 times at 200 ms each, about 12 s, for the push connection.
        for (int i = 0; i < 60 && !app.isP2pChatCon(); i++) phone.run("wait 200");
        assertTrue("chat push not connected", app.isP2pChatCon());
        // an article (mime 6) from the teacher and one of 张三's own, written now and pushed, are labelled as articles
        String now = String.valueOf(System.currentTimeMillis());
        // Added after the connection is up, so both rows reach the open chat by push.
        center.data.add("chat", new java.util.HashMap<>(Map.of("course", "301", "user", "2001", "text", "极限思想的历史", "mime", "6", "time", now)));
        center.data.add("chat", new java.util.HashMap<>(Map.of("course", "301", "user", "1001", "text", "我的学习笔记", "mime", "6", "time", now)));
        phone.run("wait 1000");
        phone.run("type msg_edittext 老师好，第一章作业什么时候交？", "click msg_send", "wait 1000");
        phone.run("type msg_edittext", "click choosepic", "click 拍照", "pick steps/blackboard.jpg", "wait 1000");
        // Switches to voice input and holds the record button for 1.5 s.
        phone.run("click yuyinwenben_qiehuan", "hold luyin_btn 1500", "wait 1000");
        java.util.List<Map<String, String>> mine = center.data.rows("chat", r -> "1001".equals(r.get("user")));
        // The rows keep stored order: index 0 is the user's article added above and index 1 the
        // typed text.
        assertEquals("老师好，第一章作业什么时候交？", mine.get(1).get("text"));
        // Indices 2 and 3 are the photo and the voice, with mimes 2 and 4.
        assertEquals("2 4", mine.get(2).get("mime") + " " + mine.get(3).get("mime"));
        assertTrue(center.data.find("file", "id", mine.get(3).get("file")).get("name").endsWith(".amr"));
        // the text, pushed back into the list, recalled with a long press
        ListView list = (ListView) ((com.haibuzou.library.PullToRefreshBase<?>) phone.find("chat_listView")).getRefreshableView();
        int pos = -1, voice = -1;
        String articles = "";
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Article rows are rendered through getView so their shown labels can be checked.
            if (o instanceof cn.cyronex.iat3.bean.Chat && ((cn.cyronex.iat3.bean.Chat) o).getData().getMimeType() == 6) articles += texts(list.getAdapter().getView(i, null, list));
            if (o instanceof cn.cyronex.iat3.bean.Chat && "老师好，第一章作业什么时候交？".equals(((cn.cyronex.iat3.bean.Chat) o).getData().getData())) pos = i;
            if (o instanceof cn.cyronex.iat3.bean.Chat && ((cn.cyronex.iat3.bean.Chat) o).getData().getMimeType() == 4) voice = i;
        }
        assertTrue(articles, articles.contains("[文章] 极限思想的历史") && articles.contains("[文章] 我的学习笔记"));
        // the voice played: its bubble animates
        phone.run("click chat_listView " + voice + " iea_iv_voiceLine");
        // getChildAt takes a child index, so the adapter position is shifted by the first visible
        // position.
        assertTrue(((android.graphics.drawable.AnimationDrawable) list.getChildAt(voice - list.getFirstVisiblePosition()).findViewById(cn.cyronex.iat3.R.id.iea_ll_singer).getBackground()).isRunning());
        phone.run("hold chat_listView " + pos, "click 撤回", "wait 1000");
        // This reads the row map fetched before the recall, which the assertion expects to now
        // hold status 3.
        assertEquals("3", mine.get(1).get("status"));
        assertTrue("the recall's push dropped the chat channel", app.isP2pChatCon());
        // The recalled row is rebuilt from the adapter to check what it shows now.
        String row = texts(list.getAdapter().getView(pos, null, list));
        assertTrue(row, row.contains("你撤回了一条消息") && !row.contains("第一章作业"));
        phone.run("click more", "wait 1000");
        assertEquals(MemberListActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("李四") && phone.screen().contains("王五"));
    }

    /** Picture notes are the screenshots taken in a lesson (the lesson stand-in gives them), listed by lesson. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureNotesOfALessonsScreenshotsViewedAndDeleted() throws Exception {
        // The lesson server for room 23 starts on port 0, meaning any free port. Room 23's row is
        // then pointed at that port so the app's lesson connection reaches it.
        stub.LessonServer lesson = new stub.LessonServer(new stub.CenterData(java.nio.file.Paths.get("stubs/server/data")), "23");
        lesson.start(0);
        center.data.find("room", "id", "23").put("port", String.valueOf(lesson.port()));
        try {
            Phone phone = loggedIn("2026001", "123456");
            // Enters the current lesson from Home, closes the sign-in dialog, takes two
            // screenshots 3.1 s apart, then leaves the lesson and confirms.
            until(phone, "[my_course_name] 高等数学").run("click my_course_layout", "wait 500");
            until(phone, "[close] 签到").run("click close");
            until(phone, "登录成功").run("click cut_pic", "wait 3100", "click cut_pic", "wait 1000", "click text_back", "click sure", "wait 1000");
            openCourse(phone, "高等数学");
            // The course page lists the picture notes with a count of two.
            assertTrue(phone.screen(), phone.screen().contains("[图片笔记]") && phone.screen().contains("2张"));
            phone.run("click [图片笔记]", "wait 1000");
            assertEquals(PictureNoteListActivity.class, phone.top().getClass());
            assertTrue(phone.screen(), phone.screen().contains("课次2"));
            assertEquals(2, ((android.widget.GridView) phone.find("pic_gridView")).getCount());
            phone.run("item pic_gridView 1", "wait 500");
            assertEquals(cn.cyronex.iat3.ImageViewActivity2.class, phone.top().getClass());
            // Long-pressing the first picture shows its delete control, and the confirmed delete
            // leaves one picture.
            phone.run("back", "hold pic_gridView 0", "click delete_pic", "click 删除", "wait 500");
            assertEquals(1, ((android.widget.GridView) phone.find("pic_gridView")).getCount());
        } finally {
            Phone.closeLast();
            // The lesson screen keeps its client in a static field, so it is shut down here even
            // when an assertion fails.
            if (PersentLessonActivity.client != null) PersentLessonActivity.client.onDestory();
            lesson.stop();
        }
    }

    /** Lets the app run until the screen shows the text (replies from other threads), at most 5 s. */
    private static Phone until(Phone phone, String text) throws Exception {
        // 20 settles of 250 ms give the 5 s bound. The phone is returned either way, so a missing
        // text shows up when a later step fails.
        for (int i = 0; i < 20 && !phone.screen().contains(text); i++) phone.settle(250);
        return phone;
    }

    @Test
    public void lessonQuestionsAndReplays() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        // the group of lesson 501's day (today-7); other areas' acts of this course make earlier groups
        itemWith(phone, "act_listview", new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date(System.currentTimeMillis() - 7 * 86400000L)));
        clickIn(phone, "act_listview", "danmu");
        assertEquals(DanmuActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("洛必达法则什么时候可以用？") && !phone.screen().contains("导数的几何意义是什么？"));
        phone.run("back");
        // del_btn in the lesson row opens the lesson's videos.
        clickIn(phone, "act_listview", "del_btn");
        assertEquals(LessonVideoActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("VGA画面") && phone.screen().contains("视频展台"));
        itemWith(phone, "video_list", "视频展台");
        assertEquals(VideoPreActivity.class, phone.top().getClass());
        // The preview's private url field must end with the file path of id 9043.
        assertTrue(field(phone.find("video_pre_video"), "url").endsWith("/file/9043"));
    }

    @Test
    public void chapterTestStartsAPaper() throws Exception {
        // the course keeps its order: the test, after all acts, opens once the last one (成绩表) is done
        center.data.add("answer", new java.util.HashMap<>(Map.of("act", "648", "content", "768", "user", "1001", "text", "已看")));
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        itemWith(phone, "act_listview", "第三章 单元测验");
        itemWith(phone, "act_listview", "章节测试");
        assertEquals(TestListActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("选择题(2)") && phone.screen().contains("完成次数: 0"));
        phone.run("click start_test", "wait 1500");
        assertEquals(PaperActivity.class, phone.top().getClass());
        // the stand-in drew the chapter's 2 choice questions from its bank of 3 into a test of the caller's
        Map<String, String> test = center.data.rows("testact").get(0);
        assertEquals("1001", test.get("user"));
        // The test's own content row has exactly two child items.
        assertEquals(2, center.data.rows("content", r -> test.get("content").equals(r.get("parent"))).size());
        // B is each bank item's right option: the first item answered wrong, the second right scores 50 of 100 points,
        // below the chapter's pass mark of 60%; a second attempt with both right passes
        phone.run("click imga", "click submit", "click imgb", "click 提交", "wait 300", "click sure", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("完成次数: 1") && phone.screen().contains(": 50%") && phone.screen().contains("未通过"));
        phone.run("click start_test", "wait 1500", "click imgb", "click submit", "click imgb", "click 提交", "wait 300", "click sure", "wait 1500");
        assertTrue(phone.screen(), phone.screen().contains("完成次数: 2") && phone.screen().contains(": 100%") && phone.screen().contains("已通过"));
    }

    @Test
    public void onlineCourseStatisticsListItsTests() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        phone.run("click detail", "wait 1000");
        // 张三's answered paper 期末小测 (act 632), counted in this online course
        center.data.find("act", "id", "632").put("course", "302");
        phone.run("click tongji", "wait 1000");
        String tests = texts(phone.find("test_layout2"));
        assertTrue(tests, tests.contains("期末小测"));
    }

    @Test
    public void aMaterialThatFailsToDownloadLeavesTheListUsable() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "Python程序设计");
        phone.run("click type2", "wait 1000", "item data_list 1");
        // the image 开发环境截图 is gone from the center
        center.data.find("file", "id", "9044").put("id", "0");
        phone.run("item data_list 1", "wait 1000");
        // The failure must end in the toast, with no dialog left open.
        assertTrue(phone.screen(), phone.screen().contains("toast: 数据获取失败") && !phone.screen().contains("dialog: "));
    }

    /** A question shared into the course chat, pushed to the open chat, shows its text in the row's title. */
    @Test
    public void chatShowsAQuestionItemsText() throws Exception {
        Phone phone = loggedIn("2026001", "123456");
        openCourse(phone, "高等数学");
        phone.run("click msg", "wait 1000");
        cn.cyronex.iat3.IatApplication app = (cn.cyronex.iat3.IatApplication) phone.top().getApplication();
        // Waits for the push connection as the chat test does, so the row added next is pushed.
        for (int i = 0; i < 60 && !app.isP2pChatCon(); i++) phone.run("wait 200");
        center.data.add("chat", new java.util.HashMap<>(Map.of("course", "301", "user", "2001", "text", "极限存在的条件是什么？", "mime", "5", "time", String.valueOf(System.currentTimeMillis()))));
        ListView list = (ListView) ((com.haibuzou.library.PullToRefreshBase<?>) phone.find("chat_listView")).getRefreshableView();
        String shown = "";
        // Polls up to 15 times at 200 ms, rebuilding every row's text each time, until the pushed
        // question shows.
        for (int n = 0; n < 15 && !shown.contains("[提问] 极限存在的条件是什么？"); n++) {
            phone.run("wait 200");
            shown = "";
            for (int i = 0; i < list.getAdapter().getCount(); i++) shown += texts(list.getAdapter().getView(i, null, list)) + "\n";
        }
        assertTrue(shown, shown.contains("[提问] 极限存在的条件是什么？"));
    }
}
