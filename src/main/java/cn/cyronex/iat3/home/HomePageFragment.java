/*
 * Drives a student's home screen. It loads a first-page showcase of school items, recommended
 * courses, teachers and articles. It then runs a chain of paged, incremental sync requests for
 * courses, members, chapters, activities, answers, lessons, base data and classes in progress, and
 * uses the results to build a next-lesson card with a countdown and several badge counts. Sync
 * callbacks pass their results to the views by posting numbered messages to MyHandler; image
 * downloads use runOnUiThread. Lists and sync times live in fields that the chain fills in order,
 * and other screens read them through the public getters and static current slots. onResume posts
 * message 6 to start a round, DataEvent states 8 to 10 refresh single parts, and getDataAgain
 * resets the state so the next round starts from time 0.
 */
package cn.cyronex.iat3.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Period;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.bean.Room;
import cn.cyronex.iat3.bean.Term;
import cn.cyronex.iat3.course.CourseFragment;
import cn.cyronex.iat3.course.OnlineActActivity;
import cn.cyronex.iat3.course.PersentLessonActivity;
import cn.cyronex.iat3.course.UnderActActivity;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.home.bean.RecomTeacher;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * 用户主页
 */
@SuppressLint("HandlerLeak")
public class HomePageFragment extends Fragment {
    /**
     * Dispatches the numbered messages (-1 and 1 to 7) that sync callbacks and lifecycle methods
     * post. onDestroy clears its queue, which also ends the countdown and the first-page retry
     * loop.
     */
    private MyHandler handler;
    /**
     * Static slot. onCreate passes its value at that moment to MyHandler, and handleMessage acts
     * on a message only while that weak reference is non-null.
     */
    public static HomePageFragment current;
    /**
     * Main header. Its on-screen y position decides when the scroll listener shows or hides top2.
     */
    @InjectView(R.id.top)
    RelativeLayout top;
    /**
     * Compact header that the scroll listener fades in or out over 700 ms. Its starting visibility
     * comes from the layout.
     */
    @InjectView(R.id.top2)
    LinearLayout top2;
    /**
     * Lesson card. refresh fills it with a class in progress, and initLessons fills it with the
     * next future lesson or hides it when there is none.
     */
    @InjectView(R.id.my_course_layout)
    LinearLayout myCourseLayout;
    @InjectView(R.id.my_course_icon)
    ZQImageViewRoundOval myCourseIcon;
    @InjectView(R.id.my_course_name)
    TextView myCourseName;
    /**
     * Position of the lesson within its course, written in two parts, e.g. "3" and "/12" for the
     * third of twelve lessons.
     */
    @InjectView(R.id.my_lesson_num1)
    TextView myLessonNum1;
    @InjectView(R.id.my_lesson_num2)
    TextView myLessonNum2;
    @InjectView(R.id.my_teacher_name)
    TextView myTeacherName;
    @InjectView(R.id.my_lesson_place)
    TextView myLessonPlace;
    @InjectView(R.id.yjs_label)
    TextView yjsLabel;
    /**
     * Label above the card: the begining string while a class is in progress, the begin_time
     * string for a coming lesson.
     */
    @InjectView(R.id.time_tvtv)
    TextView timeTvtv;
    /**
     * Hour, minute and second countdown, used when the lesson starts within 24 hours; message 2
     * updates it once a second.
     */
    @InjectView(R.id.course_time1)
    LinearLayout courseTime1;
    /**
     * Day count shown instead of courseTime1 when the lesson is more than 24 hours away.
     */
    @InjectView(R.id.course_time2)
    LinearLayout courseTime2;
    @InjectView(R.id.time_d)
    TextView timeD;
    @InjectView(R.id.time_h)
    TextView timeH;
    @InjectView(R.id.time_m)
    TextView timeM;
    @InjectView(R.id.time_s)
    TextView timeS;
    @InjectView(R.id.new_act)
    RelativeLayout newAct;//新活动
    @InjectView(R.id.act2)
    ImageView act2;
    /**
     * Badge with the newActs count, hidden at zero and capped at "99".
     */
    @InjectView(R.id.act_num)
    TextView actNum;
    @InjectView(R.id.marked)
    RelativeLayout marked;//已批
    @InjectView(R.id.marked2)
    ImageView marked2;
    /**
     * Badge with the markedActs count, hidden at zero and capped at "99".
     */
    @InjectView(R.id.marked_num)
    TextView markedNum;
    @InjectView(R.id.new_notice)
    RelativeLayout newNotice;//新通知
    @InjectView(R.id.notice2)
    ImageView notice2;
    /**
     * Badge with the count from initNewNoticeNum, hidden at zero and capped at "99".
     */
    @InjectView(R.id.notice_num)
    TextView noticeNum;
    @InjectView(R.id.chat2)
    ImageView chat2;
    @InjectView(R.id.new_chat)
    RelativeLayout newChat;//新消息
    /**
     * Badge with the unread chat count from getNewChatNum, capped at "99". getMembers also uses
     * this view to post its delayed retry.
     */
    @InjectView(R.id.chat_num)
    TextView chatNum;
    @InjectView(R.id.article_layout)
    LinearLayout articleLayout;
    @InjectView(R.id.article1)
    LinearLayout article1;
    @InjectView(R.id.article2)
    LinearLayout article2;
    @InjectView(R.id.article_more)
    TextView articleMore;
    /**
     * Three-picture row for the first article, shown when it has three or more pictures. The
     * single view articleIv1 is used otherwise.
     */
    @InjectView(R.id.art_iv_layout1)
    LinearLayout artIvLayout1;
    @InjectView(R.id.art_iv_layout2)
    LinearLayout artIvLayout2;
    @InjectView(R.id.article_i11)
    ImageView articleI11;
    @InjectView(R.id.article_iv12)
    ImageView articleIv12;
    @InjectView(R.id.article_iv13)
    ImageView articleIv13;
    @InjectView(R.id.article_i21)
    ImageView articleI21;
    @InjectView(R.id.article_iv22)
    ImageView articleIv22;
    @InjectView(R.id.article_iv23)
    ImageView articleIv23;
    @InjectView(R.id.article_iv1)
    ImageView articleIv1;
    @InjectView(R.id.article_iv2)
    ImageView articleIv2;
    @InjectView(R.id.article_title1)
    TextView articleTitle1;
    @InjectView(R.id.article_title2)
    TextView articleTitle2;
    @InjectView(R.id.article_name_recom_cnt1)
    TextView articleNameRecomCnt1;
    @InjectView(R.id.article_name_recom_cnt2)
    TextView articleNameRecomCnt2;
    @InjectView(R.id.teacher_layout)
    LinearLayout teacherLayout;
    @InjectView(R.id.teacher1)
    LinearLayout teacher1;
    @InjectView(R.id.teacher_head1)
    ImageView teacherHead1;
    @InjectView(R.id.teacher_name1)
    TextView teacherName1;
    @InjectView(R.id.teacher_note1)
    TextView teacherNote1;
    /**
     * Teachers from the last first-page reply, in the order of rows teacher1 to teacher3, so index
     * i is what row i + 1 opens.
     */
    private List<RecomTeacher> teachers;
    @InjectView(R.id.teacher2)
    LinearLayout teacher2;
    @InjectView(R.id.teacher_head2)
    ImageView teacherHead2;
    @InjectView(R.id.teacher_name2)
    TextView teacherName2;
    @InjectView(R.id.teacher_note2)
    TextView teacherNote2;
    @InjectView(R.id.teacher3)
    LinearLayout teacher3;
    @InjectView(R.id.teacher_head3)
    ImageView teacherHead3;
    @InjectView(R.id.teacher_name3)
    TextView teacherName3;
    @InjectView(R.id.teacher_note3)
    TextView teacherNote3;
    /**
     * Application object supplying paths, the school IP and id, the student record, the screen
     * width and the database managers.
     */
    private IatApplication iApp;
    /**
     * Current-term courses, plus those with term id 0, whose status3 is not 3. The act, answer,
     * member and lesson chains walk it by index, and getNewChatNum counts its chats.
     */
    private List<Course> courseList;//课程列表
    /**
     * Courses of type 18001 or of the current term whose status3 is not 3, stored with list type
     * 5. Chapter sync walks this list, and getCourse searches it first.
     */
    private List<Course> curAllCourseList;//本学期课程
    /**
     * Courses of other terms (type 18001 excepted) and courses with status3 3. getCourse searches
     * this list second.
     */
    private List<Course> pastAllCourseList;//全部的非本学期课程、已结束课程
    /**
     * Terms from base data, merged by getBaseData and searched by getTerm.
     */
    private List<Term> termList;//学期表
    /**
     * Rebuilt by initNewNoticeNum each time the notices are recounted.
     */
    private List<Notice> notices;//通知
    /**
     * Classes in progress appended by syncClassRoom; refresh shows the first one.
     */
    private List<Course> curCourseList;//当前上课

    /**
     * Acts of all courseList entries, rebuilt by message 3 and split into newActs and markedActs
     * by initActs.
     */
    private List<Act> actList;//所有活动（作业）
    private List<Act> newActs;//新活动
    private List<Act> markedActs;//已批活动
    /**
     * Lessons of all courseList entries, sorted by initLessonDatas so getNextLesson can scan them
     * in order.
     */
    private List<Lesson> lessonList;//所有课时
    /**
     * Rooms by room id. A room's pId links it to its parent for getRoomPId and getRoomname.
     */
    private Map<Long, Room> roomList;//所有教室
    /**
     * Periods sorted by seq. A period with room id 0 is the fallback in getPeriodStaTime.
     */
    private List<Period> periodList;//所有节次
    /**
     * Articles in the same order as rows article1 and article2.
     */
    private List<Article> articles;//文章
    /**
     * Also gates the notice row click: zero shows a toast instead of opening the list.
     */
    private int newNoticeNum;//新通知数量
    /**
     * Also gates the chat row click: zero or less shows a toast instead.
     */
    private int newChatNum;//新消息数量
    /**
     * Incremental sync times for getCourses, getCourseMember and getBaseData. 0 asks for
     * everything, and getDataAgain resets all three to 0.
     */
    private long courseLastTime;
    private long courseMemberTime;
    private long baseLastTime;

    /**
     * Set by getCourses. It is cleared at the end of its chain, on a failure, or by message 4, and
     * initTop4 starts no course sync while it is true.
     */
    private boolean isSync;//是否正在加载
    /**
     * Set after a first-page reply; message 6 skips syncData while it is true.
     */
    private boolean isSync2;//是否正加载首页数据
    /**
     * Course of the lesson shown by initLessons; the card click opens it when no class is in
     * progress.
     */
    private Course course;

    /**
     * Start of that lesson in epoch milliseconds, read by the countdown of message 2.
     */
    private long nextLessontime;
    /**
     * Set by refresh from curCourseList and cleared by initLessonDatas; when set, the card click
     * opens the live lesson.
     */
    private Course currCourse;//当前上课或者快要上课的本人课程

    /**
     * Dialog of permission(), built anew on each call.
     */
    private Dialog qdialog;
    /**
     * Dialog of shenjiDialog, built on first use and shown again later.
     */
    private Dialog sdialog;

    /**
     * Recommended courses in the same order as rows course1 and course2.
     */
    private List<GoodCourse> courses;
    /**
     * Hidden when the first-page reply has no school items.
     */
    @InjectView(R.id.school_layout)
    LinearLayout schoolLayout;
    @InjectView(R.id.school1)
    LinearLayout school1;
    @InjectView(R.id.school2)
    LinearLayout school2;
    @InjectView(R.id.school_data)
    LinearLayout schoolData;
    @InjectView(R.id.school_title)
    TextView schoolTitle;
    @InjectView(R.id.school_note)
    TextView schoolNote;
    @InjectView(R.id.school_pic)
    ImageView schoolPic;
    @InjectView(R.id.school_label1)
    TextView schoolLabel1;
    /**
     * Underline marking the selected school item; the school_data click opens the detail of the
     * underlined item.
     */
    @InjectView(R.id.school_line1)
    View schoolLine1;
    @InjectView(R.id.school_label2)
    TextView schoolLabel2;
    @InjectView(R.id.school_line2)
    View schoolLine2;

    /**
     * Last first-page reply, null until message 1 arrives; the school clicks read items 0 and 1
     * from it.
     */
    private StudentProto.GetFirstPageRes res;
    @InjectView(R.id.course_layout)
    LinearLayout courseLayout;
    @InjectView(R.id.course1)
    LinearLayout course1;
    @InjectView(R.id.course2)
    LinearLayout course2;
    @InjectView(R.id.course_more)
    TextView courseMore;
    @InjectView(R.id.course_icon1)
    ZQImageViewRoundOval courseIcon1;
    @InjectView(R.id.course_name1)
    TextView courseName1;
    @InjectView(R.id.course_teacher_name1)
    TextView courseTeacherName1;
    @InjectView(R.id.course_learn_cnt1)
    TextView courseLearnCnt1;
    @InjectView(R.id.course_star_iv1)
    ImageView courseStarIv1;
    /**
     * Shown when recommended course 1 carries a label with id 111.
     */
    @InjectView(R.id.yjs_label1)
    TextView yjsLabel1;
    @InjectView(R.id.course_icon2)
    ZQImageViewRoundOval courseIcon2;
    @InjectView(R.id.course_name2)
    TextView courseName2;
    @InjectView(R.id.course_teacher_name2)
    TextView courseTeacherName2;
    @InjectView(R.id.course_learn_cnt2)
    TextView courseLearnCnt2;
    @InjectView(R.id.course_star_iv2)
    ImageView courseStarIv2;
    @InjectView(R.id.yjs_label2)
    TextView yjsLabel2;
    /**
     * On Android M and later, its scroll listener toggles top2.
     */
    @InjectView(R.id.scroll_view)
    ScrollView scrollView;
    private String homeFilepath;//学校首页图片本地路径
    private String memberHeadPath;//成员头像本地路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here and reused by every request and path built in this class.
        iApp = (IatApplication) getContext().getApplicationContext();
        // Built in onCreate, before any view exists, so later posts reach the same handler.
        // handleMessage ignores messages while getView() is null.
        handler = new MyHandler(current);
        // Registration lasts from here until the unregister call in onDestroy, not just while the
        // view exists.
        EventBus.getDefault().register(this);
        // Downloaded first-page images (course icons, teacher heads, article pictures) are stored
        // under this directory, and onDestroy deletes it.
        homeFilepath = iApp.getUserDataPath() + "/homeFile";//学校首页图片本地路径
        memberHeadPath = iApp.getUserDataPath() + "/memberHead";//成员头像本地路径
        Utils.makeDir(homeFilepath);
        Utils.makeDir(memberHeadPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds the translucent status bar flag to the host activity's window, so the layout can
        // extend under the status bar.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Injection has to come before the setType calls and the scroll listener below, which use
        // the injected fields.
        ButterKnife.inject(this, view);
        // The lists are created here rather than at declaration. They are null until the first
        // onCreateView and are replaced by empty ones on each later view creation.
        courses = new ArrayList<>();
        courseList = new ArrayList<>();
        curAllCourseList = new ArrayList<>();
        pastAllCourseList = new ArrayList<>();
        termList = new ArrayList<>();
        notices = new ArrayList<>();
        curCourseList = new ArrayList<>();
        actList = new ArrayList<>();
        newActs = new ArrayList<>();
        lessonList = new ArrayList<>();
        markedActs = new ArrayList<>();
        roomList = new HashMap<>();
        periodList = new ArrayList<>();
        articles = new ArrayList<>();
        teachers = new ArrayList<>();
        myCourseIcon.setType(1);
        courseIcon1.setType(1);
        courseIcon2.setType(1);

        // OnScrollChangeListener exists only from API 23 (M); on older devices scrolling does not
        // toggle top2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A positive difference means the content moved up, i.e. the user scrolls down
                    // the page. A zero difference falls to the else branch.
                    if (scrollY - oldScrollY > 0) {//向下滑动
                        //当中间有文字有提示信息，已经不可见的时候，top2出现，并且带动画
                        if (top2.getVisibility() == View.GONE) {
                            int[] location = new int[2];
                            top.getLocationOnScreen(location);
                            // Threshold of 95 dp in pixels, e.g. 285 px on a screen with density
                            // 3.
                            int top_item_height = Utils.dp2px(95f, getContext());
                            // location[1] is top's y on screen. Once top has moved up by at least
                            // the threshold (|y| >= 285 px in the example), top2 fades in. The
                            // GONE check above starts the animation once per crossing rather than
                            // on every scroll step.
                            if (Math.abs(location[1]) >= top_item_height) {
                                Animation animation = new AlphaAnimation(0.0f, 1.0f);//淡入
                                animation.setDuration(700);
                                top2.startAnimation(animation);//添加动画
                                top2.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (top2.getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            top.getLocationOnScreen(location);
                            int top_item_height = Utils.dp2px(95f, getContext());
                            // Hides top2 again once top is back within the threshold. The VISIBLE
                            // check above keeps the fade-out from repeating.
                            if (Math.abs(location[1]) <= top_item_height) {
                                Animation animation = new AlphaAnimation(1.0f, 0.0f);//淡出
                                animation.setDuration(700);
                                top2.startAnimation(animation);//添加动画
                                top2.setVisibility(View.GONE);//消失
                            }
                        }
                    }
                }
            });
        }
        return view;
    }


    /**
     * 订阅数据变化事件，在UI线程回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        // States 10, 9 and 8 select the course sync, the notice badge and the chat badge in
        // initTop4. Other states are ignored, and state 0 (all three) comes only from message 6.
        if (event.getState() == 10 || event.getState() == 9 || event.getState() == 8) {
            initTop4(event.getState());
        }
    }


    /**
     * 重新开始获取数据
     */
    public void getDataAgain() {
        // Clears course, term, period and room data and zeroes the course, course-member and base
        // sync times, so the next getCourses and getBaseData ask from time 0. isSync2 = false lets
        // the next message 6 fetch the first page again. It starts no request itself.
        courseList.clear();
        curAllCourseList.clear();
        pastAllCourseList.clear();
        isSync2 = false;
        courseLastTime = 0;
        baseLastTime = 0;
        courseMemberTime = 0;
        periodList.clear();
        roomList.clear();
        termList.clear();
    }


    /*获取上课信息*/
    public void refresh() {
        // Becomes true when a class in progress takes over the card. The check at the end uses it
        // to decide whether the next-lesson card must be rebuilt.
        boolean isIn = false;
        if (curCourseList.size() > 0) {//是否当前有上课的课程
            // Only the first class in progress is shown, in the order syncClassRoom added them.
            currCourse = curCourseList.get(0);
            if (Utils.isNoEmpty(currCourse.getCourseId())) {
                Course cour = currCourse;
                if (cour != null && cour.getIconData() != null && cour.getIconData().getDataId() > 0) {
                    // The icon path is <user data>/<course id>/<data id>.<data>; e.g. course 12
                    // with data id 34 and data "jpg" gives .../12/34.jpg.
                    File courseIconFile = new File(iApp.getUserDataPath() + "/" + cour.getCourseId() + "/" + cour.getIconData().getDataId() + "." + cour.getIconData().getData());//课程图标
                    // A missing file, or one flagged by isIconDown(), is not loaded here, and the
                    // view keeps its current image.
                    if (courseIconFile.exists() && !cour.isIconDown()) {
                        // A data length of 0 skips the size check. Otherwise the file must match
                        // it exactly: a 2048-byte icon with a 2000-byte file counts as an
                        // unfinished download and is not shown. With Glide's disk cache off, the
                        // file itself is decoded rather than a cached copy.
                        if (cour.getIconData().getDataLen() == 0 || (cour.getIconData().getDataLen() != 0 && cour.getIconData().getDataLen() == courseIconFile.length())) {//检查长度（=0时跳过长度判断），不一致的就认为没有下载成功
                            Glide.with(iApp.getAppContext()).load(courseIconFile).error(R.drawable.s_default_course_icon)
                                    .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(myCourseIcon);
                        }
                    }
                } else {
                    myCourseIcon.setImageResource(R.drawable.s_default_course_icon);//没有课程图标，显示默认图标
                }
            } else {
                myCourseIcon.setImageResource(R.drawable.s_default_course_icon);//没有课程图标，显示默认图标
            }

            // In-progress mode clears the lesson number and place and hides both countdown blocks,
            // leaving the course name, teacher and icon.
            timeTvtv.setText(getString(R.string.begining));
            myCourseLayout.setVisibility(View.VISIBLE);
            myCourseName.setText(currCourse.getCourseName());
            myLessonNum1.setText("");
            myLessonNum2.setText("");
            myTeacherName.setText(currCourse.getTeacherName());
            yjsLabel.setVisibility(View.GONE);
            myLessonPlace.setText("");
            courseTime2.setVisibility(View.GONE);
            courseTime1.setVisibility(View.GONE);

            isIn = true;
            // Stops the message 2 countdown loop so it no longer updates the hidden countdown.
            handler.removeMessages(2);
        }

        // With no class in progress, message 4 rebuilds the card when the card is hidden or shows
        // no countdown, provided courses and periods are loaded. Otherwise the card from
        // initLessons stays. Message 4 also clears isSync.
        if (!isIn && (myCourseLayout.getVisibility() == View.GONE || (courseTime1.getVisibility() == View.GONE && courseTime2.getVisibility() == View.GONE)) && courseList.size() > 0 && periodList.size() > 0) {
            handler.sendEmptyMessage(4);
        }
    }

    //获取当前或下次上课信息
    private Lesson getNextLesson(List<Lesson> list) {
        // Returns the first lesson whose start time is still ahead, or null. Because lessonList is
        // sorted, this is the next lesson. A lesson whose start time cannot be parsed is
        // skipped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Lesson lesson = null;
        try {
            // No lessons or no periods gives null. Without periods, getPeriodStaTime returns empty
            // strings and no start time can be parsed.
            if (list.size() <= 0 || periodList.size() <= 0) {
                return lesson;
            }

            for (int i = 0; i < list.size(); i++) {
                Lesson lesson1 = list.get(i);
                // The start-time string is the lesson date, a space, and the period start for its
                // seq and root room, parsed with the pattern yyyy-MM-dd HH:mm.
                String time = lesson1.getDate() + " " + getPeriodStaTime(lesson1.getStaNum(), getRoomPId(lesson1.getRoomId()));
                try {
                    // A lesson that has already started does not count even if it is still
                    // running; its start must be strictly after now.
                    if (System.currentTimeMillis() < format.parse(time).getTime()) {
                        return lesson1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lesson;
    }

    /**
     * Whole hours in a count of seconds, padded to two digits: 3725 gives "01", and 100 hours or
     * more give three digits.
     */
    private String getHour(int second) {
        int h = second / 3600;
        if (h < 10) {
            return "0" + h;
        } else {
            return h + "";
        }
    }

    /**
     * Minutes left after the whole hours: 3725 - 3600 = 125, and 125 / 60 = 2, giving "02".
     */
    private String getMinute(int second) {
        int h = second / 3600;
        int m = (second - h * 3600) / 60;
        if (m < 10) {
            return "0" + m;
        } else {
            return "" + m;
        }
    }

    /**
     * Seconds left after hours and minutes: 3725 - 3600 - 120 = 5, giving "05".
     */
    private String getSecond(int second) {
        int h = second / 3600;
        int m = (second - h * 3600) / 60;
        int s = second - h * 3600 - m * 60;
        if (s < 10) {
            return "0" + s;
        } else {
            return "" + s;
        }
    }

    private void syncData() {
        // Nothing is requested until a school IP is set; message 6 checks the same condition
        // before calling here.
        if (Utils.isNoEmpty(iApp.getSchoolIp())) {
            // Request code 501014 with no body; MyHttpUtils decodes the reply as GetFirstPageRes.
            HashMap<String, Object> respMap = Utils.centerToBytes(501014, null);
            MyHttpUtils.getInstance().request(iApp, respMap,
                    StudentProto.GetFirstPageRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetFirstPageRes>() {
                        @Override
                        public void onSuccess(StudentProto.GetFirstPageRes returnMsg) {
                            // The reply goes to MyHandler as message 1, which stores it in res and
                            // calls initData. The reply is dropped if the view is gone by then.
                            Message msg = new Message();
                            msg.obj = returnMsg;
                            msg.what = 1;
                            handler.sendMessage(msg);
                            // Marks the first page as loaded, so later resumes do not call
                            // syncData again until getDataAgain resets the flag.
                            isSync2 = true;
                        }

                        @Override
                        public void onFailed(int error) {
                            // Retries after 5000 ms through message -1, which calls syncData
                            // again. This repeats until a reply arrives or onDestroy clears the
                            // queue.
                            handler.sendEmptyMessageDelayed(-1, 5000);
                        }
                    });
        }
    }

    /**
     * Reads the school setting ACT_CONFIG_END_AND_DECLASSIFY with request 1070201 and stores 1 or
     * 0 as the student's endDeclassify value. getAnswers checks that value before setting a marked
     * act to status 4. Message 1 calls this after each first-page reply.
     */
    private void getYjsSys() {
        SystemModPb.SysSetGetReq.Builder builder = SystemModPb.SysSetGetReq.newBuilder();
        builder.setSchoolId(iApp.getSchoolId()).addSetName("ACT_CONFIG_END_AND_DECLASSIFY");
        HashMap<String, Object> respMap = Utils.centerToBytes(1070201, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, SystemModPb.SysSetGetRes.class, new MyHttpUtils.OnDataListener<SystemModPb.SysSetGetRes>() {
            @Override
            public void onSuccess(SystemModPb.SysSetGetRes returnMsg) {
                // Only the first returned set counts: the value "Y" stores 1, and an empty reply
                // or any other value stores 0. A failed request leaves the stored value unchanged.
                if (returnMsg.getSetCount() > 0 && returnMsg.getSet(0).getSetValue().equals("Y")) {
                    iApp.getStudent().setEndDeclassify(1, iApp.getComDBManager());
                } else {
                    iApp.getStudent().setEndDeclassify(0, iApp.getComDBManager());
                }
            }

            @Override
            public void onFailed(int error) {

            }
        });
    }

    /**
     * Fills the four first-page sections from the reply: at most 2 school items, 2 courses, 3
     * teachers and 2 articles. A section is hidden when the reply has none. Images other than the
     * school picture are fetched with downFile into homeFilepath.
     */
    private void initData(StudentProto.GetFirstPageRes res) {
        if (res.getItemsCount() > 0 && schoolLayout != null) {//学校数据
            schoolLayout.setVisibility(View.VISIBLE);
            school1.setVisibility(View.VISIBLE);
            // Item 0 is shown first. The school1 and school2 clicks later switch the title, note
            // and picture between items 0 and 1.
            schoolLabel1.setText(res.getItems(0).getLabel());
            schoolTitle.setText(res.getItems(0).getTitle());
            schoolNote.setText(res.getItems(0).getIntroduce());
            // Loaded from the item's URL with Glide's disk cache off.
            Glide.with(iApp.getAppContext()).load(res.getItems(0).getImgUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(schoolPic);
            if (res.getItemsCount() > 1) {
                school2.setVisibility(View.VISIBLE);
                schoolLabel2.setText(res.getItems(1).getLabel());
            } else {
                school2.setVisibility(View.GONE);
            }

        } else {
            schoolLayout.setVisibility(View.GONE);
        }

        // These lists run parallel to the rows. They are cleared before refilling so that each
        // index matches the row whose click opens it.
        courses.clear();
        articles.clear();
        teachers.clear();
        if (res.getCoursesCount() > 0) {//热门课程数据
            courseLayout.setVisibility(View.VISIBLE);
            StudentProto.GoodCoursePb c1 = res.getCourses(0);
            courses.add(new GoodCourse(c1));
            course1.setVisibility(View.VISIBLE);
            courseName1.setText(c1.getCourseName());
            courseTeacherName1.setText(c1.getTeacherName());
            courseLearnCnt1.setText(c1.getLearnCnt() + "");
            boolean isYjs1 = false;
            for (int i = 0; i < c1.getLabelPbCount(); i++) {
                // The extra label shows when any of the course's labels has id 111.
                if (c1.getLabelPb(i).getLabelId() == 111) {
                    isYjs1 = true;
                    break;
                }
            }
            yjsLabel1.setVisibility(isYjs1 ? View.VISIBLE : View.GONE);
            // Star counts 1 to 5 pick the matching image; 0, negative values and values above 5
            // show s_star0.
            if (c1.getStarNum() == 1) {
                courseStarIv1.setImageResource(R.drawable.s_star1);
            } else if (c1.getStarNum() == 2) {
                courseStarIv1.setImageResource(R.drawable.s_star2);
            } else if (c1.getStarNum() == 3) {
                courseStarIv1.setImageResource(R.drawable.s_star3);
            } else if (c1.getStarNum() == 4) {
                courseStarIv1.setImageResource(R.drawable.s_star4);
            } else if (c1.getStarNum() == 5) {
                courseStarIv1.setImageResource(R.drawable.s_star5);
            } else {
                courseStarIv1.setImageResource(R.drawable.s_star0);
            }
            // Icon id 0 shows the default icon. Otherwise the file <id>.<data> is downloaded into
            // homeFilepath on each call and shown when it arrives.
            if (c1.getIconData().getId() != 0) {
                File icon1 = new File(homeFilepath, c1.getIconData().getId() + "." + c1.getIconData().getData());
                downFile(icon1, c1.getIconData().getId(), courseIcon1);
            } else {
                courseIcon1.setImageResource(R.drawable.s_default_course_icon);
            }

            if (res.getCoursesCount() > 1) {
                course2.setVisibility(View.VISIBLE);
                StudentProto.GoodCoursePb c2 = res.getCourses(1);
                this.courses.add(new GoodCourse(c2));
                courseName2.setText(c2.getCourseName());
                courseTeacherName2.setText(c2.getTeacherName());
                courseLearnCnt2.setText(c2.getLearnCnt() + "");
                boolean isYjs2 = false;
                for (int i = 0; i < c2.getLabelPbCount(); i++) {
                    if (c2.getLabelPb(i).getLabelId() == 111) {
                        isYjs2 = true;
                        break;
                    }
                }
                yjsLabel2.setVisibility(isYjs2 ? View.VISIBLE : View.GONE);
                if (c2.getStarNum() == 1) {
                    courseStarIv2.setImageResource(R.drawable.s_star1);
                } else if (c2.getStarNum() == 2) {
                    courseStarIv2.setImageResource(R.drawable.s_star2);
                } else if (c2.getStarNum() == 3) {
                    courseStarIv2.setImageResource(R.drawable.s_star3);
                } else if (c2.getStarNum() == 4) {
                    courseStarIv2.setImageResource(R.drawable.s_star4);
                } else if (c2.getStarNum() == 5) {
                    courseStarIv2.setImageResource(R.drawable.s_star5);
                } else {
                    courseStarIv2.setImageResource(R.drawable.s_star0);
                }
                if (c2.getIconData().getId() != 0) {
                    File icon2 = new File(homeFilepath, c2.getIconData().getId() + "." + c2.getIconData().getData());
                    downFile(icon2, c2.getIconData().getId(), courseIcon2);
                } else {
                    courseIcon2.setImageResource(R.drawable.s_default_course_icon);
                }
            } else {
                course2.setVisibility(View.GONE);
            }
        } else {
            courseLayout.setVisibility(View.GONE);
        }
        if (res.getTeachersCount() > 0) {//推荐老师数据
            teacherLayout.setVisibility(View.VISIBLE);
            StudentProto.RecomTeacherPb t1 = res.getTeachers(0);
            this.teachers.add(new RecomTeacher(t1));
            teacherName1.setText(t1.getTeacherName());
            teacherNote1.setText(t1.getNote());
            // Teacher rows are enabled or disabled rather than hidden. A disabled row does not
            // fire its click, and the click handler also checks teachers.size().
            teacher1.setEnabled(true);
            if (t1.getHeadData().getId() != 0) {
                File teacherFile1 = new File(homeFilepath, t1.getHeadData().getId() + "." + t1.getHeadData().getData());
                downFile(teacherFile1, t1.getHeadData().getId(), teacherHead1);
            } else {
                teacherHead1.setImageResource(R.drawable.s_default_tea_icon);
            }

            if (res.getTeachersCount() > 1) {
                StudentProto.RecomTeacherPb t2 = res.getTeachers(1);
                this.teachers.add(new RecomTeacher(t2));
                teacherName2.setText(t2.getTeacherName());
                teacherNote2.setText(t2.getNote());
                teacher2.setEnabled(true);
                if (t2.getHeadData().getId() != 0) {
                    File teacherFile2 = new File(homeFilepath, t2.getHeadData().getId() + "." + t2.getHeadData().getData());
                    downFile(teacherFile2, t2.getHeadData().getId(), teacherHead2);
                } else {
                    teacherHead2.setImageResource(R.drawable.s_default_tea_icon);
                }

                if (res.getTeachersCount() > 2) {
                    StudentProto.RecomTeacherPb t3 = res.getTeachers(2);
                    this.teachers.add(new RecomTeacher(t3));
                    teacherName3.setText(t3.getTeacherName());
                    teacherNote3.setText(t3.getNote());
                    teacher3.setEnabled(true);
                    if (t3.getHeadData().getId() != 0) {
                        File teacherFile3 = new File(homeFilepath, t3.getHeadData().getId() + "." + t3.getHeadData().getData());
                        downFile(teacherFile3, t3.getHeadData().getId(), teacherHead3);
                    } else {
                        teacherHead3.setImageResource(R.drawable.s_default_tea_icon);
                    }
                } else {
                    teacher3.setEnabled(false);
                }
            } else {
                teacher2.setEnabled(false);
                teacher3.setEnabled(false);
            }
        } else {
            teacherLayout.setVisibility(View.GONE);
        }
        if (res.getArticlesCount() > 0) {//最新文章数据
            articleLayout.setVisibility(View.VISIBLE);
            StudentProto.ArticlePb article_1 = res.getArticles(0);
            this.articles.add(new Article(article_1));
            article1.setVisibility(View.VISIBLE);
            articleTitle1.setText(article_1.getArticleTitle());
            articleNameRecomCnt1.setText(article_1.getCreatorName() + "    " + String.format(getString(R.string.teacher_recommend), article_1.getRecommendCount()));

            if (article_1.getPicDatasCount() > 0) {
                // One or two pictures use the single large view with picture 0. Three or more
                // switch to the three-picture row with pictures 0 to 2; e.g. two pictures show
                // only the first, and five show the first three.
                if(article_1.getPicDatasCount() < 3){//一张图
                    long imageId1 = article_1.getPicDatas(0).getId();
                    if (imageId1 != 0) {
                        File img_data = new File(homeFilepath, imageId1 + "." + article_1.getPicDatas(0).getData());
                        downFile(img_data, imageId1, articleIv1);
                    }
                } else {
                    artIvLayout1.setVisibility(View.VISIBLE);
                    articleIv1.setVisibility(View.GONE);
                    long imageId1 = article_1.getPicDatas(0).getId();
                    if (imageId1 != 0) {
                        File img_data = new File(homeFilepath, imageId1 + "." + article_1.getPicDatas(0).getData());
                        downFile(img_data, imageId1, articleI11);
                    }

                    long imageId2 = article_1.getPicDatas(1).getId();
                    if (imageId2 != 0) {
                        File img_data = new File(homeFilepath, imageId2 + "." + article_1.getPicDatas(1).getData());
                        downFile(img_data, imageId2, articleIv12);
                    }

                    long imageId3 = article_1.getPicDatas(2).getId();
                    if (imageId3 != 0) {
                        File img_data = new File(homeFilepath, imageId3 + "." + article_1.getPicDatas(2).getData());
                        downFile(img_data, imageId3, articleIv13);
                    }
                }

            } else {
                // An article with no pictures hides the single picture view.
                articleIv1.setVisibility(View.GONE);
            }

            if (res.getArticlesCount() > 1) {
                article2.setVisibility(View.VISIBLE);
                StudentProto.ArticlePb article_2 = res.getArticles(1);
                this.articles.add(new Article(article_2));
                articleTitle2.setText(article_2.getArticleTitle());
                articleNameRecomCnt2.setText(article_2.getCreatorName() + "    " + String.format(getString(R.string.teacher_recommend), article_2.getRecommendCount()));
                if (article_2.getPicDatasCount() > 0) {
                    if(article_2.getPicDatasCount() < 3){//一张图
                        long imageId2 = article_2.getPicDatas(0).getId();
                        if (imageId2 != 0) {
                            File img_data = new File(homeFilepath, imageId2 + "." + article_2.getPicDatas(0).getData());
                            downFile(img_data, imageId2, articleIv2);
                        }
                    } else {
                        artIvLayout2.setVisibility(View.VISIBLE);
                        articleIv2.setVisibility(View.GONE);
                        long imageId1 = article_2.getPicDatas(0).getId();
                        if (imageId1 != 0) {
                            File img_data = new File(homeFilepath, imageId1 + "." + article_2.getPicDatas(0).getData());
                            downFile(img_data, imageId1, articleI21);
                        }

                        long imageId2 = article_2.getPicDatas(1).getId();
                        if (imageId2 != 0) {
                            File img_data = new File(homeFilepath, imageId2 + "." + article_2.getPicDatas(1).getData());
                            downFile(img_data, imageId2, articleIv22);
                        }

                        long imageId3 = article_2.getPicDatas(2).getId();
                        if (imageId3 != 0) {
                            File img_data = new File(homeFilepath, imageId3 + "." + article_2.getPicDatas(2).getData());
                            downFile(img_data, imageId3, articleIv23);
                        }
                    }

                } else {
                    articleIv2.setVisibility(View.GONE);
                }
            } else {
                article2.setVisibility(View.GONE);
            }
        } else {
            articleLayout.setVisibility(View.GONE);
        }
    }




    /*获取课程*/
    private void getCourses() {
        // Set before the first page is requested. It is cleared when the chain ends in getLessons
        // or initActs, on a failure, or by message 4, and initTop4 skips a new getCourses while it
        // is set.
        isSync = true;
        // Request 501007 with courseLastTime. 0 asks for the full list; later pages and rounds ask
        // only for changes after the stored time.
        HashMap<String, Object> respMap = Utils.centerToBytes(501007, StudentProto.SyncCourseReq.newBuilder().setLastSyncTime(courseLastTime).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncCourseRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncCourseRes>() {
            @Override
            public void onSuccess(StudentProto.SyncCourseRes returnMsg) {
                try {
                    for (int i = 0; i < returnMsg.getCoursesCount(); i++) {
                        StudentProto.CoursePb course = returnMsg.getCourses(i);
                        Course temp = new Course(course);
                        // A course with status3 5 or courseStatus 5 is not stored in any list.
                        if (temp.getStatus3() == 5 || temp.getCourseStatus() == 5) {//已删除
                            continue;
                        }
                        // A course not of type 18001 and outside the current term goes to
                        // pastAllCourseList. A course of type 18001 or of the current term takes
                        // the else branch below.
                        if (temp.getCourseType() != 18001 && temp.getTermId() != iApp.getCurrTermId()) {//不是本学期
                            if (temp.getStatus3() == 5 && (temp.getCourseStatus() == 1 || temp.getCourseStatus() == 2)) {//没有开课
                                continue;
                            }

                            if (temp.getCourseStatus() == 5) {
                                temp.setStatus3(3);
                            }

                            // Merge by course id: a course already found by contains is updated in
                            // place with update(temp), and otherwise it is appended.
                            if (pastAllCourseList.contains(temp)) {
                                for (int i1 = 0; i1 < pastAllCourseList.size(); i1++) {
                                    if (pastAllCourseList.get(i1).getCourseId().equals(temp.getCourseId())) {
                                        pastAllCourseList.get(i1).update(temp);
                                        break;
                                    }
                                }
                            } else {
                                pastAllCourseList.add(temp);
                            }
                        } else {//直播课或本学期课程
                            // In this branch, status3 3 sends the course to pastAllCourseList, and
                            // any other value sends it to curAllCourseList with list type 5.
                            if (temp.getStatus3() != 3) {
                                temp.setListType(5);
                                if (curAllCourseList.contains(temp)) {
                                    for (int i1 = 0; i1 < curAllCourseList.size(); i1++) {
                                        if (curAllCourseList.get(i1).getCourseId().equals(temp.getCourseId())) {
                                            curAllCourseList.get(i1).update(temp);
                                            break;
                                        }
                                    }
                                } else {
                                    curAllCourseList.add(temp);
                                }
                            } else {
                                if (pastAllCourseList.contains(temp)) {
                                    for (int i1 = 0; i1 < pastAllCourseList.size(); i1++) {
                                        if (pastAllCourseList.get(i1).getCourseId().equals(temp.getCourseId())) {
                                            pastAllCourseList.get(i1).update(temp);
                                            break;
                                        }
                                    }
                                } else {
                                    pastAllCourseList.add(temp);
                                }
                            }
                        }

                        // courseList takes courses of the current term and those with term id 0. A
                        // type-18001 course of another term stays only in curAllCourseList.
                        if (temp.getTermId() != 0 && temp.getTermId() != iApp.getCurrTermId()) {//不是本学期
                            continue;
                        }

                        // Same merge by id as above, skipping courses whose status3 is 3.
                        if (temp.getStatus3() != 3) {
                            if (courseList.contains(temp)) {
                                for (int j = 0; j < courseList.size(); j++) {
                                    if (courseList.get(j).getCourseId().equals(temp.getCourseId())) {
                                        courseList.get(j).update(temp);
                                        break;
                                    }
                                }
                            } else {
                                courseList.add(temp);
                            }
                        }
                    }

                    // The new sync time is saved before deciding on paging, so the next page
                    // request continues from it.
                    courseLastTime = returnMsg.getLastSyncTime();
                    // Pages hold up to 100 courses. A page with fewer ends the loop, and a full
                    // page asks again; e.g. 100, 100 and 37 courses take three requests.
                    if (returnMsg.getCoursesCount() < 100) {//不满100条，说明全部获取完毕
                        if (courseList.size() > 0) {
                            // Message 7 refreshes the course page. Two chains then start side by
                            // side: acts and answers per course, ending in lessons, and members
                            // per course, ending in getCourseMember.
                            handler.sendEmptyMessage(7);
                            getActs(0);
                            getMembers(0);//成员
                        } else {
                            // With no courses in courseList nothing further runs, so the sync flag
                            // is cleared here.
                            isSync = false;
                        }

                    } else {
                        getCourses();
                    }

                    // Chapter sync for curAllCourseList starts from index 0 after this page.
                    if (curAllCourseList.size() > 0) {
                        getChapters(0);//获取章节
                    }
                } catch (Exception e) {
                    // An error while merging stops the chain and clears the flag, so a later
                    // initTop4 can start it again.
                    isSync = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error) {
                isSync = false;
                // Error 90008 is not reported to the user; other errors show a toast.
                if (error != 90008) {
                    ToastUtils.showShortToast("数据获取失败,请检查网络连接");
                }
            }
        });
    }

    /*获取成员*/
    private void getMembers(final int index) {
        StudentProto.SyncMemberReq.Builder builder = StudentProto.SyncMemberReq.newBuilder();
        long courseId = 0;
        try{
            // A course id that does not parse as a number is sent as 0.
            courseId = Long.parseLong(courseList.get(index).getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setCourseId(courseId);
        // Each Course keeps its own member sync time, so each course resumes from where its last
        // sync stopped.
        builder.setLastSyncTime(courseList.get(index).getMemberLastTime());
        HashMap<String, Object> respMap = Utils.centerToBytes(501010, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncMemberRes returnMsg) {
                if (returnMsg.getMembersCount() > 0) {
                    for (int j = 0; j < returnMsg.getMembersCount(); j++) {
                        StudentProto.MemberPb member = returnMsg.getMembers(j);
                        Member temp2 = new Member(member);
                        // A member already in the course's list is kept as it is, not updated.
                        if (!courseList.get(index).getMembers(iApp.getEachDBManager()).contains(temp2)) {
                            courseList.get(index).getMembers(iApp.getEachDBManager()).add(temp2);
                        }
                    }
                }

                courseList.get(index).setMemberLastTime(returnMsg.getLastSyncTime());
                // Fewer than 100 members finishes this course and moves to the next index; after
                // the last course, getCourseMember runs. A full page asks again for the same
                // course.
                if (returnMsg.getMembersCount() < 100) {//不满100条，说明全部获取完毕
                    if (index < courseList.size() - 1) {
                        try {
                            getMembers(index + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getCourseMember();//课程成员数据
                    }

                } else {
                    getMembers(index);
                }
            }

            @Override
            public void onFailed(int error) {
                isSync = false;
                // Error 90008 retries the same course after 1200 ms, posted through the chatNum
                // view. Other errors end the chain without calling getCourseMember.
                if (error == 90008) {
                    chatNum.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMembers(index);
                        }
                    }, 1200);
                }
            }
        });
    }

    /*获取课程成员*/
    private void getCourseMember() {
        // Fetches member roles and removals with courseMemberTime and applies them to the members
        // that getMembers already loaded. Members are matched here, never added.
        StudentProto.SyncCourseMemberReq.Builder builder = StudentProto.SyncCourseMemberReq.newBuilder();
        long stuId = 0;
        try {
            stuId = Long.parseLong("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setCourseId(stuId);
        builder.setLastSyncTime(courseMemberTime);
        HashMap<String, Object> respMap = Utils.centerToBytes(501005, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncCourseMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncCourseMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncCourseMemberRes returnMsg) {
                if (returnMsg.getCoursesCount() > 0) {

                    for (int j = 0; j < returnMsg.getCoursesCount(); j++) {
                        StudentProto.CourseSPb course = returnMsg.getCourses(j);
                        for (int k = 0; k < courseList.size(); k++) {
                            Course temp1 = courseList.get(k);
                            // Server course ids are numbers, turned into strings to compare with
                            // the local course id.
                            if (temp1.getCourseId().equals(course.getCourseId() + "")) {
                                List<Member> members = temp1.getMembers(iApp.getEachDBManager());
                                // For each local member, the first server entry with the same
                                // member id decides: MS_NORMAL updates the role, and any other
                                // status removes the member.
                                for (int k2 = 0; k2 < members.size(); k2++) {
                                    for (int i = 0; i < course.getMembersCount(); i++) {
                                        StudentProto.CourseMemberPb courseMemberPb = course.getMembers(i);
                                        if (courseMemberPb.getMemberId() == members.get(k2).getMemberId()) {
                                            if (courseMemberPb.getStatus() == StudentProto.MemberStatus.MS_NORMAL) {//正常
                                                members.get(k2).setRole(courseMemberPb.getRole().getNumber());
                                                break;
                                            } else {//删除的
                                                members.remove(k2);
                                                // k2-- keeps the loop on the element that moved into
                                                // the removed slot: with [A, B, C] and B removed at
                                                // index 1, the loop goes on at index 1 with C.
                                                k2--;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Stops at the first local course with that id.
                                break;
                            }
                        }
                    }
                }
                // Stored so the next round asks only for changes.
                courseMemberTime = returnMsg.getLastSyncTime();
                // Another request follows only when the first returned course has 100 or more
                // members; the counts of later courses are not checked.
                if (returnMsg.getCoursesCount() > 0 && returnMsg.getCourses(0).getMembersCount() >= 100) {
                    getCourseMember();
                }
            }

            @Override
            public void onFailed(int error) {
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /**
     * Syncs chapters for curAllCourseList one course at a time, starting at index c. A failed
     * request, or a course id that does not parse, ends the chain.
     */
    private void getChapters(final int c) {
        StudentProto.GetOnLineCourseChapterReq.Builder builder = StudentProto.GetOnLineCourseChapterReq.newBuilder();
        try {
            builder.setCourseId(Long.parseLong(curAllCourseList.get(c).getCourseId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Per-course chapter sync time, set from the reply by initChapter.
        builder.setLastSyncTime(curAllCourseList.get(c).getChapterLastTime());
        HashMap<String, Object> respMap = Utils.centerToBytes(501055, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.GetOnLineCourseChapterRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetOnLineCourseChapterRes>() {
            @Override
            public void onSuccess(StudentProto.GetOnLineCourseChapterRes returnMsg) {
                Course temp = curAllCourseList.get(c);
                initChapter(returnMsg, temp);
                // Moves on to the next course after each reply; there is no paging within a course
                // here.
                if (c < curAllCourseList.size() - 1) {
                    getChapters(c + 1);
                }
            }

            @Override
            public void onFailed(int error) {
            }
        });
    }

    /*解析章节数据*/
    private void initChapter(StudentProto.GetOnLineCourseChapterRes returnMsg, Course temp) {
        // Stores the reply's sync time, appends its chapters to the course, and takes over the
        // current and next sequence and the order-reply value. A null reply changes nothing.
        if (returnMsg != null) {
            temp.setChapterLastTime(returnMsg.getLastSyncTime());
            if (returnMsg.getChaptersCount() > 0) {
                for (int i = 0; i < returnMsg.getChaptersCount(); i++) {
                    StudentProto.ChapterPb chapterPb = returnMsg.getChapters(i);
                    ChapterBean chapterBean = new ChapterBean(chapterPb, temp.getCourseId());
                    temp.getChapters().add(chapterBean);
                }
            }

            temp.setCurSeq(returnMsg.getCurrSeq());
            temp.setNextSeq(returnMsg.getNextSeq());
            temp.setOrderReply(returnMsg.getOrderReply());
        }

    }

    /*获取作业信息*/
    private void getActs(final int c) {
        // Syncs acts for courseList[c] from the course's act sync time; a course id that does not
        // parse is sent as 0.
        StudentProto.SyncActReq.Builder builder = StudentProto.SyncActReq.newBuilder();
        long courseId = 0;
        try{
            courseId = Long.parseLong(courseList.get(c).getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setCourseId(courseId);
        builder.setLastSyncTime(courseList.get(c).getActLastTime());
        HashMap<String, Object> respMap = Utils.centerToBytes(501009, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncActRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncActRes>() {
            @Override
            public void onSuccess(StudentProto.SyncActRes returnMsg) {

                try {
                    for (int j = 0; j < returnMsg.getActsCount(); j++) {
                        CommunalProto.ActPb actPb = returnMsg.getActs(j);
                        Act temp2 = new Act(actPb, iApp);//作业+直播数据
                        // Acts with status 5 or 6 are removed from the course. Others are added
                        // when not yet present, so an act already held is not replaced by newer
                        // data.
                        if (temp2.getStatus() == 5 || temp2.getStatus() == 6) {
                            if (courseList.get(c).getActList().contains(temp2)) {
                                courseList.get(c).getActList().remove(temp2);
                            }
                        } else {
                            if (!courseList.get(c).getActList().contains(temp2)) {
                                courseList.get(c).addActList(temp2);
                            }
                        }
                    }

                    //作业最后更新时间设置
                    courseList.get(c).setactLastTime(returnMsg.getLastSyncTime());
                    // After the last act page of a course, its answers sync. The answer step then
                    // moves to the next course's acts, so the two steps alternate course by
                    // course.
                    if (returnMsg.getActsCount() < 100) {//不满100条，说明全部获取完毕
                        //同步作业	答案
                        getAnswers(c);
                    } else {
                        // A full page of 100 asks again for the same course with the updated time.
                        getActs(c);
                    }
                } catch (Exception e) {
                    // An error while merging ends the chain here without a further request.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error) {
                isSync = false;
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /*获取答案*/
    private void getAnswers(final int c) {
        // Syncs answers for courseList[c] and applies them to that course's acts. The acts must be
        // loaded first, which the order getActs then getAnswers ensures.
        StudentProto.SyncActAnswerReq.Builder builder = StudentProto.SyncActAnswerReq.newBuilder();
        long courseId = 0;
        try{
            courseId = Long.parseLong(courseList.get(c).getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setCourseId(courseId);
        builder.setLastSyncTime(courseList.get(c).getAnswerLastTime());
        HashMap<String, Object> respMap = Utils.centerToBytes(501047, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncActAnswerRes>() {
            @Override
            public void onSuccess(StudentProto.SyncActAnswerRes returnMsg) {
                try {
                    if (returnMsg.getAnswersCount() > 0) {
                        for (int k = 0; k < returnMsg.getAnswersCount(); k++) {
                            StudentProto.AnswerSPb answer = returnMsg.getAnswers(k);
                            // An answer for an act the course does not hold is skipped.
                            Act act = courseList.get(c).getAct(answer.getActId() + "");
                            if (act != null) {
                                // An answer for the act's own content is set directly on it.
                                if (act.getContent().getContentId().equals(answer.getContentId() + "")) {
                                    // A marked answer (mark time above 0) sets the act to status 4
                                    // only when the endDeclassify value stored by getYjsSys is 1.
                                    if (answer.getMarkTime() > 0 && iApp.getStudent().getEndDeclassify() == 1) {
                                        act.setStatus(4);
                                    }
                                    act.getContent().setAnswer(answer, act, iApp.getEachDBManager());
                                } else if (act.getContent().getType() == 24003 || act.getContent().getType() == 24006 || act.getContent().getType() == 24012) {
                                    if (answer.getMarkTime() > 0 && iApp.getStudent().getEndDeclassify() == 1) {
                                        act.setStatus(4);
                                    }
                                    List<Content> ct = act.getContent().getContents();
                                    for (int i = 0; i < ct.size(); i++) {
                                        if (ct.get(i).getContentId().equals(answer.getContentId() + "")) {
                                            ct.get(i).setAnswer(answer, act, iApp.getEachDBManager());
                                        }
                                    }

                                    //重新设置act的已读状态
                                    if (act.getStatus() == 1) {//未提交
                                        if (act.getContent().getReaded() != 3 && act.getContent().getReaded() < 3) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 3);//标记为正在作答
                                        }
                                    } else {
                                        // For other statuses, readed reflects the score over all
                                        // sub-contents and is only ever raised. With scores 5 + 5
                                        // = 10, a got score of 10 gives 8, 4 gives 6 and 0 gives
                                        // 4. Sub-contents worth 0 in total with 0 got count as
                                        // equal and give 8.
                                        int gotScore = 0;
                                        int score2 = 0;
                                        for (int i = 0; i < ct.size(); i++) {
                                            Content ct2 = ct.get(i);
                                            score2 += ct2.getScore();//总分
                                            gotScore += ct2.getGotScore();//答对的题目分数总和
                                        }
                                        if (gotScore == score2 && act.getContent().getReaded() < 8) {//全对+全批了
                                            act.getContent().setReaded(iApp.getEachDBManager(), 8);//标记为全对
                                        } else if (gotScore > 0 && gotScore < score2 && act.getContent().getReaded() < 6) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 6);//标记为部分做对
                                        } else if (gotScore == 0 && act.getContent().getReaded() < 4) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 4);//标记为全错
                                        }
                                    }
                                }
                                // Answer status 6 runs after the steps above and undoes them. It
                                // sets readed 0, mark time 0, back flag 1 and status 1, applies a
                                // new deadline when one is given, and clears the stored answer.
                                if (answer.getAnswerStatus().getNumber() == 6) {//批语打回重新做
                                    act.getContent().setReaded(iApp.getEachDBManager(), 0);//答案状态已读未读
                                    act.getContent().setMarkTime(0);//批阅时间
                                    act.setIsBack(1);//打回标记
                                    act.setStatus(1);//重新设置成work状态

                                    if (answer.getRebackToTime() > 0) {//设置答案截止时间
                                        act.setRebackToTime(answer.getRebackToTime());
                                    }
                                    act.clearAnswer(act);
                                }
                            }
                        }
                    }

                    //作业最后更新时间设置
                    courseList.get(c).setAnswerLastTime(returnMsg.getLastSyncTime());
                    // After the last answer page of the course, acts sync for the next course;
                    // after the last course, message 3 rebuilds the act lists.
                    if (returnMsg.getAnswersCount() < 100) {//不满100条，说明全部获取完毕
                        if (c < courseList.size() - 1) {
                            getActs(c + 1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        //返回值超大小 再次请求
                        getAnswers(c);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error) {
                isSync = false;
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /**
     * Derives newActs and markedActs from actList, which message 3 fills. It then updates their
     * badges and starts lesson sync.
     */
    private void initActs() {
        newActs.clear();
        for (int i = 0; i < actList.size(); i++) {//获取新活动
            Act temp = actList.get(i);
            // A new act has act type 20001 and status 1, and its content type decides the rest.
            // Type 24000 needs readed 0. Types 24001 and 24002 need no recorded answer2. Types
            // 24003, 24006 and 24012 need no sub-content of type 24001 or 24002 with a recorded
            // answer2. Other content types are not counted.
            if (temp.getActType() == 20001 && temp.getStatus() == 1) {
                if (temp.getContent().getType() == 24000) {
                    if (temp.getContent().getReaded() == 0) {
                        newActs.add(temp);
                    }
                } else if (temp.getContent().getType() == 24001 || temp.getContent().getType() == 24002) {
                    // An answer2 counts as recorded when it is non-null, has a data id other than
                    // 0 and has non-empty data.
                    if (temp.getContent().getAnswer2() == null || temp.getContent().getAnswer2().getDataId() == 0 || !Utils.isNoEmpty(temp.getContent().getAnswer2().getData())) {//语音答案没有
                        newActs.add(temp);
                    }
                } else if (temp.getContent().getType() == 24003 || temp.getContent().getType() == 24006 || temp.getContent().getType() == 24012) {
                    boolean have = false;
                    List<Content> ct = temp.getContent().getContents();
                    for (int j = 0; ct != null && j < ct.size(); j++) {
                        if (ct.get(j).getType() == 24001 || ct.get(j).getType() == 24002) {
                            if (ct.get(j).getAnswer2() != null && ct.get(j).getAnswer2().getDataId() != 0 && Utils.isNoEmpty(ct.get(j).getAnswer2().getData())) {//已有语音答案
                                have = true;
                                break;
                            }
                        }
                    }
                    if (!have) {
                        newActs.add(temp);
                    }
                }
            }
        }

        // markedActs starts as a copy of actList. Entries whose readed is 0, 1, 2, 3, 5, 7 or 9,
        // or whose content type is 24001, 24003 or 24006, are removed, leaving readed values such
        // as 4, 6 and 8.
        markedActs.clear();
        markedActs.addAll(actList);
        for (int i = 0; i < markedActs.size(); i++) {//获取已批改活动
            if (markedActs.get(i) != null && markedActs.get(i).getContent() != null && (markedActs.get(i).getContent().getReaded() == 0
                    || markedActs.get(i).getContent().getReaded() == 1
                    || markedActs.get(i).getContent().getReaded() == 2
                    || markedActs.get(i).getContent().getReaded() == 3
                    || markedActs.get(i).getContent().getReaded() == 5
                    || markedActs.get(i).getContent().getReaded() == 7
                    || markedActs.get(i).getContent().getReaded() == 9
                    || markedActs.get(i).getContent().getType() == 24001
                    || markedActs.get(i).getContent().getType() == 24003
                    || markedActs.get(i).getContent().getType() == 24006)) {//未批阅
                markedActs.remove(i);
                // i-- keeps the loop on the entry that moved into the removed slot.
                i--;
            }
        }

        if (newActs.size() > 0) {//新活动数量
            actNum.setVisibility(View.VISIBLE);
            // Counts above 99 show "99"; e.g. 120 new acts show 99.
            actNum.setText(newActs.size() > 99 ? "99" : newActs.size() + "");
        } else {
            actNum.setVisibility(View.GONE);
        }

        if (markedActs.size() > 0) {//已批活动数量
            markedNum.setVisibility(View.VISIBLE);
            markedNum.setText(markedActs.size() > 99 ? "99" : markedActs.size() + "");
        } else {
            markedNum.setVisibility(View.GONE);
        }

        //同步所有课程的课时
        if (courseList.size() > 0) {
            getLessons(0, 0);
        } else {
            isSync = false;//还原加载信息
        }
    }

    /*获取当前学校正在上的课*/
    private void syncClassRoom() {
        // Asks for lessons in progress at the school (request 501003, no body) and turns each into
        // a Course with list type 2 and the school IP as its center. Results are appended to
        // curCourseList, so callers clear it first.
        if (Utils.isNoEmpty(iApp.getSchoolIp())) {
            HashMap<String, Object> respMap = Utils.centerToBytes(501003, null);
            MyHttpUtils.getInstance().request(iApp, respMap, CommunalProto.CurrLessonRes.class, new MyHttpUtils.OnDataListener<CommunalProto.CurrLessonRes>() {
                @Override
                public void onSuccess(CommunalProto.CurrLessonRes returnMsg) {
                    for (int i = 0; i < returnMsg.getLessonsCount(); i++) {
                        CommunalProto.FindLesson lesson = returnMsg.getLessons(i);
                        Course course = new Course();
                        course.updateCourse(lesson, true, lesson.getHost());
                        course.setId(lesson.getId());
                        course.setIsAdd(1);
                        course.setListType(2);
                        course.setCenterIp(iApp.getSchoolIp());

                        curCourseList.add(course);
                    }
                    // Message 5 then runs refresh, which shows the first of them.
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onFailed(int error) {
                    // On failure message 5 is not sent, so refresh does not run for this round.
                    ToastUtils.showShortToast("数据获取失败");
                }
            });
        }
    }

    /*获取课时信息*/
    private void getLessons(final int index, int page) {
        // Syncs lessons for courseList[index] from the course's lesson sync time; a course id that
        // does not parse is sent as 0.
        StudentProto.SyncLessonReq.Builder builder = StudentProto.SyncLessonReq.newBuilder();
        long courseId = 0;
        try{
            courseId = Long.parseLong(courseList.get(index).getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setCourseId(courseId);
        builder.setLastSyncTime(courseList.get(index).getLessonLastTime());
        HashMap<String, Object> respMap = Utils.centerToBytes(501008, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncLessonRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncLessonRes>() {
            @Override
            public void onSuccess(StudentProto.SyncLessonRes returnMsg) {
                try {
                    Course course = courseList.get(index);
                    for (int j = 0; j < returnMsg.getLessonsCount(); j++) {
                        StudentProto.LessonPb lessonPb = returnMsg.getLessons(j);
                        Lesson temp2 = new Lesson(lessonPb);
                        // Status 20301 keeps or adds a lesson; any other status removes a matching
                        // one.
                        if (temp2.getStatus() == 20301) {
                            if (!course.getLessonList(false).contains(temp2)) {
                                course.addLessonList(temp2);
                            }
                        } else {
                            if (course.getLessonList(false).contains(temp2)) {
                                course.getLessonList(false).remove(temp2);
                            }
                        }
                    }

                    //课时最后更新时间设置
                    course.setLessonLastTime(returnMsg.getLastSyncTime());
                    // A page under 100 moves to the next course. After the last course the chain
                    // ends: isSync is cleared, message 7 refreshes the course page, and
                    // initLessonDatas rebuilds the lesson list.
                    if (returnMsg.getLessonsCount() < 100) {//不满100条，说明全部获取完毕
                        if (index < courseList.size() - 1) {
                            getLessons(index + 1, 0);
                        } else {
                            isSync = false;
                            handler.sendEmptyMessage(7);
                            initLessonDatas();
                        }
                    } else {
                        // A full page asks again for the same course with the updated time.
                        getLessons(index, 1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error) {
                isSync = false;//还原加载信息
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /*获取课时相关基础数据*/
    private void getBaseData() {
        // Base data has no paging. One response is applied and message 4 always follows, which
        // rebuilds the next-lesson card unless a class is in progress.
        HashMap<String, Object> respMap = Utils.centerToBytes(501004, StudentProto.SyncBaseReq.newBuilder().setLastSyncTime(baseLastTime).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, respMap, StudentProto.SyncBaseRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncBaseRes>() {
            @Override
            public void onSuccess(StudentProto.SyncBaseRes returnMsg) {
                try {
                    // Terms, periods and rooms are merged by status: DS_NORMAL adds an item not
                    // yet held, and other statuses remove a held one.
                    if (returnMsg.getTermsCount() > 0) {
                        for (int j = 0; j < returnMsg.getTermsCount(); j++) {
                            StudentProto.TermPb termPb = returnMsg.getTerms(j);
                            Term temp1 = new Term(termPb);
                            if (termPb.getStatus() == StudentProto.DataStatus.DS_NORMAL) {//正常
                                if (!termList.contains(temp1)) {
                                    termList.add(temp1);
                                }
                            } else {//删除的
                                if (termList.contains(temp1)) {
                                    termList.remove(temp1);
                                }
                            }
                        }
                    }

                    if (returnMsg.getPeriodsCount() > 0) {
                        for (int j = 0; j < returnMsg.getPeriodsCount(); j++) {
                            StudentProto.PeriodPb periodPb = returnMsg.getPeriods(j);
                            Period temp2 = new Period(periodPb);
                            if (periodPb.getStatus() == StudentProto.DataStatus.DS_NORMAL) {//正常
                                if (!periodList.contains(temp2)) {
                                    periodList.add(temp2);
                                }
                            } else {//删除的
                                if (periodList.contains(temp2)) {
                                    periodList.remove(temp2);
                                }
                            }
                        }

                        // Periods are sorted by seq in ascending order after each merge.
                        Collections.sort(periodList, new Comparator<Period>() {
                            @Override
                            public int compare(Period period, Period t1) {
                                if (period.getSeq() > t1.getSeq()) {//升序排列
                                    return 1;
                                } else if (period.getSeq() < t1.getSeq()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }

                    if (returnMsg.getRoomsCount() > 0) {
                        for (int j = 0; j < returnMsg.getRoomsCount(); j++) {
                            StudentProto.RoomPb room = returnMsg.getRooms(j);
                            Room temp3 = new Room(room);
                            if (room.getStatus() == StudentProto.DataStatus.DS_NORMAL) {//正常
                                // Rooms already in the map are not replaced by updated data. A
                                // deleted room's entry is dropped only when the stored room
                                // equals the incoming one.
                                if (!roomList.containsKey(temp3.getRoomId())) {
                                    roomList.put(temp3.getRoomId(), temp3);
                                }
                            } else {//删除的
                                if (roomList.containsKey(temp3.getRoomId()) && roomList.get(temp3.getRoomId()).equals(temp3)) {
                                    roomList.remove(temp3.getRoomId());
                                }
                            }
                        }
                    }

                    // The stored time makes the next round ask only for changes.
                    baseLastTime = returnMsg.getLastSyncTime();

                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error) {
                // On failure message 4 is not sent, so the card is not rebuilt in this round.
                isSync = false;//还原加载信息
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /**
     * Shows the next future lesson from lessonList on the card, with course name, lesson position,
     * teacher, room name, icon and a countdown. With no such lesson the card is hidden.
     */
    private void initLessons() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Lesson lesson = getNextLesson(lessonList);
        if (lesson != null) {
            myCourseLayout.setVisibility(View.VISIBLE);
            timeTvtv.setText(getString(R.string.begin_time));
            String time = lesson.getDate() + " " + getPeriodStaTime(lesson.getStaNum(), getRoomPId(lesson.getRoomId()));

            try {
                // On a parse error, nextLessontime keeps its previous value.
                nextLessontime = format.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The card's course is the courseList entry with the lesson's course id. It is kept in
            // the course field for the card's click.
            for (int i = 0; i < courseList.size(); i++) {
                if (lesson.getCourseId().equals(courseList.get(i).getCourseId())) {
                    course = courseList.get(i);
                    break;
                }
            }
            if (course == null) {
                myCourseLayout.setVisibility(View.GONE);
                return;
            }

            myCourseName.setText(course.getCourseName());
            // The position is 1-based within getLessonList(true). A lesson not found there shows
            // 0, e.g. "0" and "/12".
            List<Lesson> ll = course.getLessonList(true);
            int index = 0;
            for (int i = 0; i < ll.size(); i++) {
                if (ll.get(i).getLessonId().equals(lesson.getLessonId())) {
                    index = i + 1;
                    break;
                }
            }
            myLessonNum1.setText("" + index);
            myLessonNum2.setText("/" + ll.size());
            myTeacherName.setText(course.getTeacherName());
            int isYjs = 0;
            if(course.getLabelId() == 111){//研究生课程
                isYjs = 1;
            }
            yjsLabel.setVisibility(isYjs == 1 ? View.VISIBLE : View.GONE);
            // Room name with its parent names in front, from getRoomname.
            String roomName = getRoomname(lesson.getRoomId());
            myLessonPlace.setText(roomName);
            // More than 24 hours ahead shows whole days: 216000000 ms (2.5 days) / 86400000 = 2.
            // Otherwise message 2 starts the hour, minute and second countdown right away.
            if (nextLessontime - System.currentTimeMillis() > 1000 * 60 * 60 * 24) {
                courseTime2.setVisibility(View.VISIBLE);
                courseTime1.setVisibility(View.GONE);
                timeD.setText("" + (nextLessontime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
            } else {
                courseTime2.setVisibility(View.GONE);
                courseTime1.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(2);
            }

            // An icon file already present is loaded. Otherwise the course directory is created,
            // and the icon is downloaded to the same path and shown by downFile.
            if (course.getIconData() != null && course.getIconData().getDataId() > 0) {
                File courseIconFile = new File(iApp.getUserDataPath() + "/" + course.getCourseId() + "/" + course.getIconData().getDataId() + "." + course.getIconData().getData());//课程图标
                if (courseIconFile.exists()) {
                    Glide.with(iApp.getAppContext()).load(courseIconFile).error(R.drawable.s_default_course_icon)
                            .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(myCourseIcon);
                } else {
                    File dir = new File(iApp.getUserDataPath() + "/" + course.getCourseId());
                    dir.mkdirs();
                    downFile(courseIconFile, course.getIconData().getDataId(), myCourseIcon);
                }
            }
        } else {
            myCourseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the lessons of courseList into lessonList and sorts them for getNextLesson. It then
     * asks for base data and for classes in progress, whose replies (messages 4 and 5) update the
     * card.
     */
    private void initLessonDatas() {
        lessonList.clear();
        for (int i = 0; i < courseList.size(); i++) {
            lessonList.addAll(courseList.get(i).getLessonList(false));
        }

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Lessons are ordered by date, then by period start on the same date. A lesson with no
        // period start time comes after the timed lessons of its date. A null lesson or date sorts
        // as greater, and a parse error counts as equal.
        Collections.sort(lessonList, new Comparator<Lesson>() {
            @Override
            public int compare(Lesson o1, Lesson o2) {
                try {
                    if (o1 == null || o2 == null || o1.getDate() == null || o2.getDate() == null) {
                        if (o1 != null && o1.getDate() != null) {
                            return -1;
                        } else if (o2 != null && o2.getDate() != null) {
                            return 1;
                        }
                        return 0;
                    }
                    long date1 = format1.parse(o1.getDate()).getTime();
                    long date2 = format1.parse(o2.getDate()).getTime();
                    if (date1 != date2) {//升序排列
                        return date1 > date2 ? 1 : -1;
                    }
                    String time1 = getPeriodStaTime(o1.getStaNum(), getRoomPId(o1.getRoomId()));
                    String lessonTime1 = o1.getDate() + " " + time1;
                    String time2 = getPeriodStaTime(o2.getStaNum(), getRoomPId(o2.getRoomId()));
                    String lessonTime2 = o2.getDate() + " " + time2;
                    if (!Utils.isNoEmpty(time1) || !Utils.isNoEmpty(time2)) {
                        if (Utils.isNoEmpty(time1)) {
                            return -1;
                        } else if (Utils.isNoEmpty(time2)) {
                            return 1;
                        }
                        return 0;
                    }

                    if (format.parse(lessonTime1).getTime() > format.parse(lessonTime2).getTime()) {//升序排列
                        return 1;
                    } else if (format.parse(lessonTime1).getTime() == format.parse(lessonTime2).getTime()) {
                        return 0;
                    }
                    return -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // The sort above uses the periods and rooms held before this request. The reply leads to
        // message 4 and initLessons.
        getBaseData();//同步课时基础数据

        // Resetting before syncClassRoom means a class that has ended is no longer shown once
        // message 5 arrives.
        curCourseList.clear();
        currCourse = null;
        syncClassRoom();
    }

    /**
     * Runs on the looper of the thread that built it in onCreate, which for a fragment is the main
     * thread, so the numbered steps can touch views. Code -1 retries the first page, 1 applies it,
     * 2 ticks the countdown, 3 rebuilds acts, 4 rebuilds the next-lesson card, 5 shows a class in
     * progress, 6 starts a round on resume, and 7 refreshes the course page.
     */
    private class MyHandler extends Handler {
        private WeakReference<HomePageFragment> activityWeakReference;

        public MyHandler(HomePageFragment activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomePageFragment activity = activityWeakReference.get();
            // a closed screen's fragment (its views reset) drops the replies that arrive late
            if (activity != null && getView() != null) {
                if (msg.what == 1) {
                    // Kept in res for the school tab and detail clicks.
                    res = (StudentProto.GetFirstPageRes) msg.obj;
                    initData(res);

                    getYjsSys();

                    // For one fixed school IP, the dialog from shenjiDialog is shown after each
                    // first-page reply.
                    if (iApp.getSchoolIp().equals("203.0.113.13:443")) {
                        shenjiDialog();
                    }
                }

                if (msg.what == -1) {
                    syncData();
                }

                if (msg.what == 2) {//下一堂课计时
                    // Remaining time in seconds: 3725000 ms gives 3725 s, shown as 01:02:05. The
                    // message re-posts itself every 1000 ms while time is left.
                    if (nextLessontime - System.currentTimeMillis() > 0) {
                        timeH.setText(getHour((int) ((nextLessontime - System.currentTimeMillis()) / 1000)));
                        timeM.setText(getMinute((int) ((nextLessontime - System.currentTimeMillis()) / 1000)));
                        timeS.setText(getSecond((int) ((nextLessontime - System.currentTimeMillis()) / 1000)));
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {//倒计时结束，重新获取下一堂课
                        if (courseList.size() > 0 && periodList.size() > 0) {
                            initLessons();
                        }
                    }
                }

                if (msg.what == 3) {//初始化活动
                    // actList is rebuilt from the act lists of courseList once the act and answer
                    // chain ends.
                    actList.clear();
                    for (int j = 0; j < courseList.size(); j++) {
                        actList.addAll(courseList.get(j).getActList());
                    }
                    initActs();
                }

                if (msg.what == 4) {//初始化课程
                    isSync = false;//还原加载信息
                    // A class in progress keeps the card: 501004's reply may come after 501003's.
                    if (curCourseList.isEmpty()) {
                        initLessons();
                    }
                }

                if (msg.what == 5) {//刷新上课信息
                    refresh();
                }

                if (msg.what == 6) {//用户数据重新获取
                    // Badges and course sync refresh on each resume once a school IP is set.
                    if(Utils.isNoEmpty(iApp.getSchoolIp())){
                        initTop4(0);
                    }
                    // The first page is fetched once, until getDataAgain clears isSync2.
                    if (Utils.isNoEmpty(iApp.getSchoolIp()) && !isSync2) {
                        syncData();
                    }
                }

                if (msg.what == 7) {//刷新课程页

                    // CourseFragment.current is a static slot; when it is null there is no course
                    // page to refresh.
                    if (CourseFragment.current != null) {
                        CourseFragment.current.courseRefresh2();
                    }

                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog over the activity returned by AppManager. The close button
     * asks for READ_PHONE_STATE and opens PersentLessonActivity when it is granted; the ziliao
     * button only dismisses the dialog.
     */
    public void permission() {
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View qview = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.no_code_dialog, null);
        TextView ziliao = (TextView) qview.findViewById(R.id.ziliao);
        TextView close = (TextView) qview.findViewById(R.id.close);
        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissonUtil.checkPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void havePermission() {
                        Intent intent = new Intent(getActivity(), PersentLessonActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void requestPermissionFail() {
                        ToastUtils.showShortToast("获取手机识别码权限失败");
                    }
                }, Manifest.permission.READ_PHONE_STATE);
                // The dialog closes right after the permission check is started, before its result
                // arrives.
                qdialog.dismiss();
            }
        });

        qdialog.setContentView(qview);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is the screen width minus 300 px, e.g. 780 px on a 1080 px screen.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    private void shenjiDialog() {
        // Built once and reused; later calls only show it again.
        if (sdialog == null) {
            sdialog = new Dialog(getContext(), R.style.Dialog_FS);
            View qview = LayoutInflater.from(getContext()).inflate(R.layout.shengji_dialog, null);
            TextView cancel = (TextView) qview.findViewById(R.id.cancel);
            TextView sure = (TextView) qview.findViewById(R.id.sure);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sdialog.dismiss();
                }
            });
            // Opens a fixed web page with ACTION_VIEW; the dialog stays open.
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.vendor.example/app/Iat.html");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            sdialog.setContentView(qview);
            sdialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = sdialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = iApp.getScreenWidth() - 300;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sdialog.getWindow().setAttributes(lp);
        }
        sdialog.show();
    }

    /**
     * Returns the field itself, so callers see later changes, and their own changes affect this
     * fragment.
     */
    public List<Act> getNewActs() {
        return newActs;
    }

    public List<Act> getMarkedActs() {
        return markedActs;
    }

    /**
     * Looks a course up by id in curAllCourseList first, then in pastAllCourseList, and returns
     * null if neither has it.
     */
    public Course getCourse(String cId) {
        Course temp = null;
        for (int i = 0; i < curAllCourseList.size(); i++) {
            if (curAllCourseList.get(i).getCourseId().equals(cId)) {
                temp = curAllCourseList.get(i);
                break;
            }
        }
        if (temp == null) {
            for (int j = 0; j < pastAllCourseList.size(); j++) {
                if (pastAllCourseList.get(j).getCourseId().equals(cId)) {
                    temp = pastAllCourseList.get(j);
                    break;
                }
            }
        }
        return temp;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public List<Period> getPeriodList() {
        // Sorts the held list in place by seq in ascending order, nulls first, and returns that
        // same list.
        Collections.sort(periodList, new Comparator<Period>() {
            @Override
            public int compare(Period t1, Period t2) {
                if (t1 == null && t2 == null) {
                    return 0;
                } else if (t1 == null) {
                    return -1;
                } else if (t2 == null) {
                    return 1;
                }
                if (t1.getSeq() > t2.getSeq()) {//升序排列
                    return 1;
                } else if (t1.getSeq() == t2.getSeq()) {
                    return 0;
                }
                return -1;
            }
        });
        return periodList;
    }

    public Map<Long, Room> getRoomList() {
        return roomList;
    }

    public List<Lesson> getLessonList() {
        return lessonList;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<Course> getCurAllCourseList() {
        return curAllCourseList;
    }

    public List<Course> getPastAllCourseList() {
        return pastAllCourseList;
    }

    public List<Term> getTermList() {
        return termList;
    }

    /**
     * Linear search by term id; returns null when absent.
     */
    public Term getTerm(long id) {
        Term term = null;
        for (int i = 0; i < termList.size(); i++) {
            if (termList.get(i).getTermId() == (id)) {
                term = termList.get(i);
                break;
            }
        }
        return term;
    }

    /**
     * True while the course sync chain started by getCourses is running.
     */
    public boolean isSync() {
        return isSync;
    }

    /**
     * Walks up to three parent links from the room and returns the top id reached; periods keyed
     * by that id apply to the room. Room 30 -> 20 -> 10 (parent 0) gives 10, and a room with no
     * parent gives its own id. A parent missing from the map, or an unknown room, gives 0.
     */
    public long getRoomPId(long roomId) {
        long temp = 0;
        if (roomList.containsKey(roomId)) {
            Room r1 = roomList.get(roomId);//获取该教室
            if (r1.getpId() != 0) {//该教室存在父节点
                if (roomList.containsKey(r1.getpId())) {//父节点也存在map中
                    Room r2 = roomList.get(r1.getpId());
                    if (r2.getpId() != 0) {//有父父节点
                        if (roomList.containsKey(r2.getpId())) {//父父节点也存在map中
                            Room r3 = roomList.get(r2.getpId());
                            // A third-level room with its own parent gives that parent's id
                            // without looking it up.
                            if (r3.getpId() != 0) {
                                temp = r3.getpId();
                            } else {
                                temp = r3.getRoomId();
                            }
                        }
                    } else {
                        temp = r2.getRoomId();
                    }
                }
            } else {
                temp = r1.getRoomId();
            }
        }
        return temp;
    }

    /**
     * Concatenates names from the highest known ancestor down, up to three levels, with no
     * separator: names "A", "2F" and "201" give "A2F201". A missing parent stops the prefixing,
     * and an unknown room gives an empty string.
     */
    public String getRoomname(long roomId) {
        String temp = "";
        if (roomList.containsKey(roomId)) {
            Room r1 = roomList.get(roomId);//获取该教室
            temp = r1.getRoomName();
            if (r1.getpId() != 0) {//该教室存在父节点
                if (roomList.containsKey(r1.getpId())) {//父节点也存在map中
                    Room r2 = roomList.get(r1.getpId());
                    temp = r2.getRoomName() + temp;
                    if (r2.getpId() != 0) {//有父父节点
                        if (roomList.containsKey(r2.getpId())) {//父父节点也存在map中
                            Room r3 = roomList.get(r2.getpId());
                            temp = r3.getRoomName() + temp;
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Start time of period seq for the room's root id. If none matches, a period with room id 0
     * and the same seq is used; e.g. for seq 3 and root 10, (3, 10) wins over (3, 0). No match
     * gives an empty string.
     */
    public String getPeriodStaTime(int seq, long roomPId) {
        String temp = "";
        for (int i = 0; i < periodList.size(); i++) {
            Period p1 = periodList.get(i);
            if (p1.getSeq() == seq && p1.getRoomId() == roomPId) {
                temp = p1.getStartTime();
                break;
            }
        }
        if (!Utils.isNoEmpty(temp)) {
            for (int j = 0; j < periodList.size(); j++) {
                Period p2 = periodList.get(j);
                if (p2.getSeq() == seq && p2.getRoomId() == 0) {
                    temp = p2.getStartTime();
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * Downloads file id with request 200002 to outputPath and, on success, decodes it into
     * imageView on the UI thread. A failure leaves the view's current image.
     */
    private void downFile(final File outputPath, long id, final ImageView imageView) {
        HashMap<String, Object> respMap = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(id).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, respMap, outputPath, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // A fragment no longer attached has no activity, so the image is not set.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(outputPath.getAbsolutePath()));
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the injected views back to null; handleMessage checks getView() before running any
        // step.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a round through message 6.
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Deletes the downloaded first-page images.
        Utils.deleteDir(new File(homeFilepath));//清空学校数据
        // Drops pending messages, which ends the countdown and any first-page retry.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Type 0 refreshes all three parts. Type 10 starts course sync unless one is running, 9
     * recounts new notices, and 8 recounts unread chats.
     */
    private void initTop4(int type) {
        if ((type == 10 || type == 0) && !isSync) {
            getCourses();//加载课程相关
        }
        //新通知
        if (type == 9 || type == 0) {
            newNoticeNum = initNewNoticeNum();
            if (newNoticeNum > 0) {
                noticeNum.setVisibility(View.VISIBLE);
                // Counts above 99 show "99".
                if (newNoticeNum > 99) {
                    noticeNum.setText("99");
                } else {
                    noticeNum.setText(newNoticeNum + "");
                }
            } else {
                noticeNum.setVisibility(View.GONE);
            }
        }
        //新聊天
        if (type == 8 || type == 0) {
            newChatNum = getNewChatNum();
            if (newChatNum > 0) {
                chatNum.setVisibility(View.VISIBLE);
                if (newChatNum > 99) {
                    chatNum.setText("99");
                } else {
                    chatNum.setText(newChatNum + "");
                }
            } else {
                chatNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The act, chat, marked and notice rows need a logged-in student, i.e. a non-empty last
     * student id. The other rows open details from the lists filled by initData and the sync.
     */
    @OnClick({R.id.marked, R.id.marked2, R.id.new_act, R.id.act2, R.id.new_notice, R.id.notice2, R.id.new_chat, R.id.chat2, R.id.my_course_layout, R.id.school1, R.id.school2,
            R.id.school_data, R.id.course1, R.id.course2, R.id.course_more, R.id.teacher1, R.id.teacher2, R.id.teacher3,
            R.id.article_more, R.id.article1, R.id.article2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.new_act:
            case R.id.act2:
                if(!Utils.isNoEmpty(iApp.getLastStuId())){
                    ToastUtils.showShortToast(getString(R.string.need_login));
                    return;
                }
                if (newActs != null && newActs.size() > 0) {
                    Intent intent = new Intent(getContext(), NewActListActivity.class);
                    intent.putExtra("type", "newAct");
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_have_new_act));
                }
                break;
            case R.id.new_chat:
            case R.id.chat2:
                if(!Utils.isNoEmpty(iApp.getLastStuId())){
                    ToastUtils.showShortToast(getString(R.string.need_login));
                    return;
                }
                // The chat list opens only when the last initTop4 counted at least one unread
                // chat.
                if (newChatNum <= 0) {
                    ToastUtils.showShortToast(getString(R.string.no_have_new_msg));
                    return;
                }
                startActivity(new Intent(getContext(), NewChatListActivity.class));
                break;
            case R.id.marked:
            case R.id.marked2:
                if(!Utils.isNoEmpty(iApp.getLastStuId())){
                    ToastUtils.showShortToast(getString(R.string.need_login));
                    return;
                }
                if (markedActs != null && markedActs.size() > 0) {
                    Intent intent = new Intent(getContext(), NewActListActivity.class);
                    intent.putExtra("type", "markedAct");
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_have_marked_act));
                }
                break;
            case R.id.my_course_layout://试听课程
                // A class in progress takes precedence. Otherwise the course of the next lesson
                // from initLessons opens: type 18001 in OnlineActActivity, others in
                // UnderActActivity.
                if (currCourse != null) {//当前有上课的直播课
                    Persent.current = new Persent();
                    Persent.current.updateCourse(currCourse);
                    if (Persent.current != null) {
                        Intent intent = new Intent(getActivity(), PersentLessonActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if(this.course != null){
                        Course.current = this.course;
                        if(Course.current.getCourseType() == 18001){//直播课
                            startActivity(new Intent(getContext(), OnlineActActivity.class));
                        }else{//录播课
                            startActivity(new Intent(getContext(), UnderActActivity.class));
                        }
                    }
                }

                break;
            // The school tabs move the underline and show item 0 or 1 of res. school2 is visible
            // only when the reply had two items.
            case R.id.school1:
                schoolLine1.setVisibility(View.VISIBLE);
                schoolLine2.setVisibility(View.GONE);
                schoolTitle.setText(res.getItems(0).getTitle());
                schoolNote.setText(res.getItems(0).getIntroduce());
                Glide.with(iApp.getAppContext()).load(res.getItems(0).getImgUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(schoolPic);
                break;
            case R.id.school2:
                schoolLine1.setVisibility(View.GONE);
                schoolLine2.setVisibility(View.VISIBLE);
                schoolTitle.setText(res.getItems(1).getTitle());
                schoolNote.setText(res.getItems(1).getIntroduce());
                Glide.with(iApp.getAppContext()).load(res.getItems(1).getImgUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(schoolPic);
                break;
            case R.id.school_data://学校详情
                // The detail page opens for the underlined item; with neither line visible the
                // click does nothing.
                if(schoolLine1.getVisibility() == View.VISIBLE){
                    Intent intent1 = new Intent(getContext(), SchoolDetailActivity.class);
                    intent1.putExtra("url", res.getItems(0).getDataUrl());
                    startActivity(intent1);
                }else if(schoolLine2.getVisibility() == View.VISIBLE){
                    Intent intent1 = new Intent(getContext(), SchoolDetailActivity.class);
                    intent1.putExtra("url", res.getItems(1).getDataUrl());
                    startActivity(intent1);
                }
                break;
            case R.id.course1://推荐课程
                // A recommended course the student already holds (in curAllCourseList or
                // pastAllCourseList) opens as the student's own course and is marked read.
                // Otherwise the recommended course's detail page opens.
                GoodCourse.current = courses.get(0);
                Course course = getCourse(GoodCourse.current.getCourseId()+"");
                if(course != null){
                    Course.current = course;
                    Course.current.setReaded(1, iApp.getEachDBManager());
                    Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                    if(Course.current.getCourseType() == 18001){//直播课
                        startActivity(new Intent(getContext(), OnlineActActivity.class));
                    }else{//录播课
                        startActivity(new Intent(getContext(), UnderActActivity.class));
                    }
                }else{
                    Intent intent = new Intent(getContext(), GoodCourseDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.course2:
                GoodCourse.current = courses.get(1);
                Course course2 = getCourse(GoodCourse.current.getCourseId()+"");
                if(course2 != null){
                    Course.current = course2;
                    Course.current.setReaded(1, iApp.getEachDBManager());
                    Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                    if(Course.current.getCourseType() == 18001){//直播课
                        startActivity(new Intent(getContext(), OnlineActActivity.class));
                    }else{//录播课
                        startActivity(new Intent(getContext(), UnderActActivity.class));
                    }
                }else{
                    Intent intent1 = new Intent(getContext(), GoodCourseDetailActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.course_more://更多课程
                startActivity(new Intent(getContext(), GoodCourseListActivity.class));
                break;
            case R.id.teacher1://第一个推荐老师
                // A teacher row opens only when a teacher exists at that index.
                if(teachers.size() > 0){
                    RecomTeacher.current = teachers.get(0);
                    startActivity(new Intent(getContext(), TeacherDetailActivity.class));
                }
                break;
            case R.id.teacher2://第二个推荐老师
                if(teachers.size() > 1){
                    RecomTeacher.current = teachers.get(1);
                    startActivity(new Intent(getContext(), TeacherDetailActivity.class));
                }
                break;
            case R.id.teacher3://第三个推荐老师
                if(teachers.size() > 2){
                    RecomTeacher.current = teachers.get(2);
                    startActivity(new Intent(getContext(), TeacherDetailActivity.class));
                }
                break;
            case R.id.article1://第一个推荐文章
                Article.current = articles.get(0);
                startActivity(new Intent(getContext(), ArticleActivity.class));
                break;
            case R.id.article2://第二个推荐文章
                Article.current = articles.get(1);
                startActivity(new Intent(getContext(), ArticleActivity.class));
                break;
            case R.id.article_more://更多文章
                startActivity(new Intent(getContext(), ArticleListActivity.class));
                break;
            case R.id.notice2:
            case R.id.new_notice:
                if(!Utils.isNoEmpty(iApp.getLastStuId())){
                    ToastUtils.showShortToast(getString(R.string.need_login));
                    return;
                }
                if(newNoticeNum > 0){
                    startActivity(new Intent(getContext(), NewNoticeListActivity.class));
                }else{
                    ToastUtils.showShortToast(getString(R.string.no_have_new_notice));
                }

                break;
        }
    }

    // 获取新通知数量
    private int initNewNoticeNum() {
        notices.clear();
        // The notice list is rebuilt on each count: notice rows of the database with readed = 0,
        // then the open questionnaires (type 0, readed 1), which only DataModule's list holds.
        Cursor cursor = iApp.getEachDBManager().rawQuery("notice", null, "readed = ?", new String[]{"0"}, null, null);
        while (cursor.moveToNext()) {
            Notice notice = new Notice(cursor);
            notices.add(notice);
        }
        // The cursor is closed before the notices held by DataModule are added.
        cursor.close();
        List<Notice> wjs = DataModule.instance.getNotices();
        for (int i = 0; i < wjs.size(); i++) {
            if (wjs.get(i).getType() == 0 && wjs.get(i).getReaded() == 1) {
                notices.add(wjs.get(i));
            }
        }
        return notices.size();
    }

    // 获取聊天条数
    private int getNewChatNum() {
        int temp = 0;
        for (int i = 0; i < courseList.size(); i++) {
            if (Utils.isNoEmpty(courseList.get(i).getCourseId())) {
                List<Chat> temp1 = new ArrayList<>();
                Cursor cursor = iApp.getEachDBManager().rawQuery("chat", null, "course_id=? and status = ?", new String[]{courseList.get(i).getCourseId(), "1"}, null, null);
                while (cursor.moveToNext()) {
                    Chat cht = new Chat(cursor, iApp.getEachDBManager());
                    temp1.add(cht);
                }
                cursor.close();
                courseList.get(i).setNoReadChats(temp1);
                temp += temp1.size();
            }
        }
        return temp;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && courseList.size() > 0){//每次显示需要同步课程上课状态
            // Cleared first because syncClassRoom appends to this list.
            curCourseList.clear();
            syncClassRoom();
        }
    }
}
