/*
 * Shows the detail screen for the course held in the static Course.current, with four panes:
 * course details and evaluations, a forum article list, course notices, and the student's own
 * statistics. Network callbacks post results to MyHandler as message codes, so the views are
 * updated on the main thread; the statistics request uses runOnUiThread instead. Details load at
 * creation, and the article and notice panes load the first time their tab is opened, while
 * statistics are fetched again on every visit. Each tab exists twice, once in the page and once in
 * a pinned bar shown while scrolled down, and loadView highlights both copies together. Rating the
 * course opens a dialog built from a label list fetched on demand, and a successful submission
 * refetches the details.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.course.view.LineChartManager;
import cn.cyronex.iat3.home.ArticleActivity;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.home.adapter.ArticleListAdapter;
import cn.cyronex.iat3.home.adapter.NoticeListAdapter;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.own.NoticeDetailActivity;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.CommunalProto.CourseLabelPb;
import cn.cyronex.iat3.proto.CommunalProto.GetCourseEvaluateRes;
import cn.cyronex.iat3.proto.CommunalProto.GetCourseLabelRes;
import cn.cyronex.iat3.proto.CommunalProto.SubCourseEvaluateReq;
import cn.cyronex.iat3.proto.StudentProto.ArticlePb;
import cn.cyronex.iat3.proto.StudentProto.ArticleType;
import cn.cyronex.iat3.proto.StudentProto.CommentSPb;
import cn.cyronex.iat3.proto.StudentProto.EvaluatePb;
import cn.cyronex.iat3.proto.StudentProto.GetCourseArticlesReq;
import cn.cyronex.iat3.proto.StudentProto.GetCourseArticlesRes;
import cn.cyronex.iat3.proto.StudentProto.GetCourseNoteReq;
import cn.cyronex.iat3.proto.StudentProto.GetCourseNoteRes;
import cn.cyronex.iat3.proto.StudentProto.GetStudentStatisReq;
import cn.cyronex.iat3.proto.StudentProto.GetStudentStatisRes;
import cn.cyronex.iat3.proto.StudentProto.StuTestPb;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.AibilitysView3;
import cn.cyronex.iat3.view.AibilitysView5;
import cn.cyronex.iat3.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CourseDetailActivity extends BaseActivity {

    @InjectView(R.id.score_tv2)
    TextView scoreTv2;
    @InjectView(R.id.score_layout2)
    LinearLayout scoreLayout2;
    @InjectView(R.id.question_tv2)
    TextView questionTv2;
    @InjectView(R.id.question_layout2)
    LinearLayout questionLayout2;
    @InjectView(R.id.com_layout2)
    LinearLayout comLayout2;
    @InjectView(R.id.p_scrollView)
    ScrollView pScrollView;
    @InjectView(R.id.course_bg2)
    ImageView courseBg2;
    /**
     * The in-page tab bar; its on-screen position decides when the pinned copy below is shown.
     */
    @InjectView(R.id.top_layout1)
    LinearLayout topLayout1;
    /**
     * Pinned copy of the tab bar, toggled by the scroll listener set up in onCreate.
     */
    @InjectView(R.id.top_layout2)
    LinearLayout topLayout2;
    @InjectView(R.id.detail)
    LinearLayout detail;
    @InjectView(R.id.detail2)
    LinearLayout detail2;
    @InjectView(R.id.detail_line2)
    View detailLine2;
    @InjectView(R.id.article)
    LinearLayout article;
    @InjectView(R.id.article2)
    LinearLayout article2;
    @InjectView(R.id.article_line2)
    View articleLine2;
    @InjectView(R.id.notice)
    LinearLayout notice;
    @InjectView(R.id.notice2)
    LinearLayout notice2;
    @InjectView(R.id.notice_line2)
    View noticeLine2;
    @InjectView(R.id.tongji)
    LinearLayout tongji;
    @InjectView(R.id.tongji2)
    LinearLayout tongji2;
    @InjectView(R.id.tongji_line2)
    View tongjiLine2;
    @InjectView(R.id.test_detail2)
    LinearLayout testDetail2;
    @InjectView(R.id.notive_tv)
    TextView notiveTv;
    @InjectView(R.id.notice_line)
    View noticeLine;
    @InjectView(R.id.tongji_tv)
    TextView tongjiTv;
    @InjectView(R.id.tongji_line)
    View tongjiLine;
    @InjectView(R.id.article_line)
    View articleLine;
    @InjectView(R.id.article_tv)
    TextView articleTv;
    @InjectView(R.id.detail_line)
    View detailLine;
    @InjectView(R.id.detail_tv)
    TextView detailTv;
    @InjectView(R.id.score_tv)
    TextView scoreTv;
    @InjectView(R.id.score_layout)
    LinearLayout scoreLayout;
    @InjectView(R.id.note_tv)
    TextView noteTv;
    @InjectView(R.id.note_layout)
    LinearLayout noteLayout;
    @InjectView(R.id.aibl3)
    AibilitysView3 aibl3;
    @InjectView(R.id.test_layout2)
    LinearLayout testLayout2;
    @InjectView(R.id.question_tv)
    TextView questionTv;
    @InjectView(R.id.question_layout)
    LinearLayout questionLayout;
    @InjectView(R.id.test_detail)
    LinearLayout testDetail;
    @InjectView(R.id.test_layout)
    LinearLayout testLayout;
    @InjectView(R.id.aibl5)
    AibilitysView5 aibl5;
    @InjectView(R.id.detail_data_layout)
    LinearLayout detailDataLayout;
    @InjectView(R.id.art_data_layout)
    LinearLayout artDataLayout;
    @InjectView(R.id.tongji_data_layout)
    LinearLayout tongjiDataLayout;
    @InjectView(R.id.course_lesson)
    TextView courseLesson;
    @InjectView(R.id.course_gaishu)
    TextView courseGaishu;
    @InjectView(R.id.com_layout)
    LinearLayout comLayout;
    @InjectView(R.id.add_comment)
    TextView addComment;
    @InjectView(R.id.search_exid2)
    EditText searchExid2;
    @InjectView(R.id.empty_view_notice)
    LinearLayout emptyViewNotice;
    @InjectView(R.id.notice_list)
    ListView noticeList;
    @InjectView(R.id.notice_data_layout)
    LinearLayout noticeDataLayout;
    @InjectView(R.id.under_layout)
    LinearLayout underLayout;
    @InjectView(R.id.course_dagang)
    TextView courseDagang;
    @InjectView(R.id.course_time_place)
    TextView courseTimePlace;
    @InjectView(R.id.course_team)
    TextView courseTeam;
    @InjectView(R.id.course_name)
    TextView courseName;
    @InjectView(R.id.course_bg)
    ImageView courseBg;
    @InjectView(R.id.empty_view_art)
    LinearLayout emptyViewArt;
    @InjectView(R.id.art_list)
    ListView artList;
    @InjectView(R.id.article_tv2)
    TextView articleTv2;
    @InjectView(R.id.detail_tv2)
    TextView detailTv2;
    @InjectView(R.id.notive_tv2)
    TextView notiveTv2;
    @InjectView(R.id.tongji_tv2)
    TextView tongjiTv2;
    @InjectView(R.id.chegnji_tv)
    TextView chegnjiTv;
    @InjectView(R.id.chart)
    LineChart chart;
    @InjectView(R.id.sign_tv)
    TextView signTv;
    @InjectView(R.id.online_layout)
    LinearLayout onlineLayout;
    @InjectView(R.id.sign_layout)
    LinearLayout signLayout;
    @InjectView(R.id.danmu_layout)
    LinearLayout danmuLayout;
    @InjectView(R.id.chegnji_layout)
    LinearLayout chegnjiLayout;
    @InjectView(R.id.danmu_tv)
    TextView danmuTv;
    @InjectView(R.id.bianxian_tv)
    TextView bianxianTv;
    @InjectView(R.id.article_btn1)
    TextView articleBtn1;
    @InjectView(R.id.article_btn2)
    TextView articleBtn2;
    @InjectView(R.id.article_btn3)
    TextView articleBtn3;
    @InjectView(R.id.article_btn4)
    TextView articleBtn4;
    @InjectView(R.id.article_btn5)
    TextView articleBtn5;
    @InjectView(R.id.article_btn6)
    TextView articleBtn6;
    @InjectView(R.id.article_btn7)
    TextView articleBtn7;
    @InjectView(R.id.article_btn8)
    TextView articleBtn8;
    @InjectView(R.id.biaoxian_layout)
    LinearLayout biaoxianLayout;
    @InjectView(R.id.sub_tv)
    TextView subTv;
    @InjectView(R.id.sub_layout)
    LinearLayout subLayout;
    @InjectView(R.id.more)
    TextView more;
    @InjectView(R.id.img_back)
    ImageView imgBack;

    /**
     * Public and static, so it outlives this instance. It stays null until the first statistics
     * response arrives in getMemberStatis. The test-detail click and setXAxis both read it.
     */
    public static GetStudentStatisRes res;
    /**
     * Footer text of the article list that doubles as the load-more button; initArticle hides it
     * when a page brings fewer than 10 articles.
     */
    private TextView load;
    /**
     * Per-user folder for downloaded commenter avatars, created in onCreate and deleted with its
     * contents in onDestroy.
     */
    private String detailPath;
    private IatApplication iApp;
    /**
     * Receives the network results. Codes 1, 2, 3 and 5 carry success for details, labels, the
     * submitted rating and articles, and the matching negative codes report failure.
     */
    private MyHandler handler;
    /**
     * Filter buttons one to seven, in order, used to bold the tapped one; the eighth button opens
     * the editor and is not in this list.
     */
    private List<TextView> tvs;
    private SimpleDateFormat ymdhm;
    /**
     * Star rating picked in the dialog; 0 means none picked, and the submit handler refuses that
     * value.
     */
    private int starNum;
    private Dialog dialog;
    /**
     * Next article page to request. A request for page 1 replaces the list when it returns, and
     * the page only advances when a page brings at least 10 articles.
     */
    private int artPage;
    private ArticleType articleType;
    private ArticleListAdapter artAdapter;
    private List<Article> articles;
    /**
     * Static flag: while true, onResume refetches page 1; any successful article response clears
     * it.
     */
    public static boolean artRefresh;
    /**
     * Set once the matching pane has been filled, so tab clicks skip a second request (artLoad,
     * detailLoad, noticeLoad).
     */
    private boolean artLoad;
    private boolean dataLoad;
    private boolean detailLoad;
    private boolean noticeLoad;
    private boolean rackLoad;
    private boolean tongjiLoad;
    private NoticeListAdapter noticeAdapter;
    private List<Notice> notices;
    /**
     * Filled by initDetail only for courses whose type is not 18001.
     */
    private List<Lesson> lessons;
    /**
     * lines and labelTvs are parallel arrays of eight: index pairs (0,1), (2,3), (4,5) and (6,7)
     * hold the in-page and pinned copies of the detail, article, notice and statistics tabs.
     */
    private View[] lines;
    private TextView[] labelTvs;
    private LineChartManager chartManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.course_detail_activity);
        getSupportActionBar().hide();
        // Injection must follow setContentView and come before initView, which copies the injected
        // views into the tab arrays; any earlier and those arrays would hold nulls.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        // The handler must exist before getDetail runs, because its callbacks post here. It is
        // bound to the main thread, so its messages are handled only after onCreate returns, when
        // the adapters below are already set.
        handler = new MyHandler(this);
        detailPath = iApp.getUserDataPath() + "/detailFile";
        // Both folders are created up front so a download has somewhere to write.
        Utils.makeDir(detailPath);
        Utils.makeDir(iApp.getUserDataPath() + "/diskdata");
        initView();

        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Details are requested at once because the detail pane is the one shown first.
        getDetail();

        articles = new ArrayList<>();
        tvs = new ArrayList<>();
        tvs.add(articleBtn1);
        tvs.add(articleBtn2);
        tvs.add(articleBtn3);
        tvs.add(articleBtn4);
        tvs.add(articleBtn5);
        tvs.add(articleBtn6);
        tvs.add(articleBtn7);
        // The adapter shares the articles list, so initArticle can mutate the list and call
        // notifyDataSetChanged without rebuilding the adapter.
        artAdapter = new ArticleListAdapter(this, articles, R.layout.s_article_item, iApp, detailPath);
        artList.setAdapter(artAdapter);
        artList.setEmptyView(emptyViewArt);
        View footerView = LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.s_art_cou_foot, null);
        load = (TextView) footerView.findViewById(R.id.question_loading_tv);
        // A tap on the footer asks for artPage, which initArticle has already advanced past the
        // last page it received.
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load.setText(getString(R.string.loading));
                getArticle();
            }
        });
        artList.addFooterView(footerView);

        // Defaults for the first article request: page 1 of the newest articles.
        artPage = 1;
        articleType = ArticleType.AT_NEW;

        artList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped article reaches ArticleActivity through the static Article.current,
                // not through the intent.
                Article.current = (Article) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(CourseDetailActivity.this, ArticleActivity.class);
                startActivity(intent);
            }
        });

        notices = new ArrayList<>();
        noticeAdapter = new NoticeListAdapter(this, notices, R.layout.s_notice_item);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setEmptyView(emptyViewNotice);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As with articles, the tapped notice is handed over through a static field.
                Notice.current = (Notice) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(CourseDetailActivity.this, NoticeDetailActivity.class);
                startActivity(intent);
            }
        });

        // View.setOnScrollChangeListener exists only from API level 23, so on older devices the
        // pinned tab bar is never shown.
        if (Build.VERSION.SDK_INT >= 23) {
            pScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A positive delta means scrolling down. The pinned tab bar (topLayout2)
                    // appears once topLayout1's on-screen y, negated, reaches
                    // 100dp. It hides again when scrolling up brings that value to 100dp or less.
                    // At density 3 the threshold is 300px.
                    if (scrollY - oldScrollY > 0) {
                        if (topLayout2.getVisibility() == View.GONE) {
                            int[] l = new int[2];
                            topLayout1.getLocationOnScreen(l);
                            int t2 = Utils.dp2px(100, CourseDetailActivity.this);
                            int t1 = -l[1];
                            if (t1 >= t2) {
                                topLayout2.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (topLayout2.getVisibility() == View.VISIBLE) {
                            int[] l = new int[2];
                            topLayout1.getLocationOnScreen(l);
                            int t1 = -l[1];
                            if (t1 <= Utils.dp2px(100, CourseDetailActivity.this)) {
                                topLayout2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }

        searchExid2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit by substring match. A notice is kept if its title or its
                // data contains the text, so a query "exam" keeps a notice titled "Final exam"
                // even when its data lacks the word. Empty text puts back the full list.
                String exid = searchExid2.getText().toString();
                if (Utils.isNoEmpty(exid)) {
                    final List<Notice> noticeTmp = new ArrayList<>();
                    // The filter works on a copy, so the full notices list survives for later
                    // searches and for clearing the box.
                    noticeTmp.addAll(notices);
                    for (int i = 0; i < noticeTmp.size(); i++) {
                        if (!(Utils.isNoEmpty(noticeTmp.get(i).getTitle()) && noticeTmp.get(i).getTitle().contains(exid)) &&
                                !(Utils.isNoEmpty(noticeTmp.get(i).getData()) && noticeTmp.get(i).getData().contains(exid))) {
                            noticeTmp.remove(i);
                            // Stepping back after a removal keeps the element that shifted into
                            // slot i from being skipped.
                            i--;
                        }
                    }
                    // The field is replaced by the adapter over the filtered copy, so the later
                    // notifyDataSetChanged in onResume acts on whatever list is currently shown.
                    noticeAdapter = new NoticeListAdapter(CourseDetailActivity.this, noticeTmp, R.layout.s_notice_item);
                    noticeList.setAdapter(noticeAdapter);
                    // The list sits inside a ScrollView and is sized to all its rows, so its
                    // height has to be measured again whenever the shown rows change.
                    setListViewHeightBasedOnChildren(noticeList, 1);
                } else {
                    noticeAdapter = new NoticeListAdapter(CourseDetailActivity.this, notices, R.layout.s_notice_item);
                    noticeList.setAdapter(noticeAdapter);
                    setListViewHeightBasedOnChildren(noticeList, 1);
                }
            }
        });
    }

    /**
     * Must run before any loadView call, which indexes both arrays.
     */
    private void initView() {
        labelTvs = new TextView[8];
        lines = new View[8];
        labelTvs[0] = detailTv;
        labelTvs[1] = detailTv2;
        labelTvs[2] = articleTv;
        labelTvs[3] = articleTv2;
        labelTvs[4] = notiveTv;
        labelTvs[5] = notiveTv2;
        labelTvs[6] = tongjiTv;
        labelTvs[7] = tongjiTv2;

        lines[0] = detailLine;
        lines[1] = detailLine2;
        lines[2] = articleLine;
        lines[3] = articleLine2;
        lines[4] = noticeLine;
        lines[5] = noticeLine2;
        lines[6] = tongjiLine;
        lines[7] = tongjiLine2;
    }

    /**
     * Colours the two given indexes, one tab's in-page and pinned label, blue with a blue
     * underline, and every other label grey with a white underline. For example, loadView(2, 3)
     * marks both article tabs.
     */
    private void loadView(int index1, int index2) {
        for (int i = 0; i < labelTvs.length; i++) {
            if (i != index1 && i != index2) {
                labelTvs[i].setTextColor(Color.parseColor("#444444"));
                lines[i].setBackgroundColor(Color.WHITE);
            } else {
                labelTvs[i].setTextColor(Color.parseColor("#00A2FF"));
                lines[i].setBackgroundColor(Color.parseColor("#00A2FF"));
            }
        }
    }

    private void getDetail() {
        // A non-numeric course id makes Long.parseLong throw here before any request goes out.
        GetCourseNoteReq req = GetCourseNoteReq.newBuilder().setCourseId(Long.parseLong(Course.current.getCourseId())).build();
        HashMap<String, Object> params = Utils.centerToBytes(501019, req.toByteArray());
        // Success posts code 1 with the response for initDetail; failure posts -1, which shows a
        // toast.
        MyHttpUtils.getInstance().request(iApp, params, GetCourseNoteRes.class, new MyHttpUtils.OnDataListener<GetCourseNoteRes>() {
            @Override
            public void onSuccess(GetCourseNoteRes res) {
                Message message = new Message();
                message.obj = res;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Fills the detail pane from Course.current and the response, and ends by rebuilding both
     * evaluation views. Its progress text depends on the course type.
     */
    private void initDetail(GetCourseNoteRes res) {
        courseName.setText(Course.current.getCourseName());
        // Courses of type 18001 show chapter progress and no next lesson, and all others show
        // lesson progress and the next lesson's time and room.
        if (Course.current.getCourseType() == 18001) {
            List<ChapterBean> chapters = Course.current.getChapters();
            List<ChapterBean> data = new ArrayList<>();
            data.addAll(chapters);
            // The sort works on a copy ordered by depath as plain strings, so the reverse scan
            // below visits the largest path first.
            Collections.sort(data, new Comparator<ChapterBean>() {
                @Override
                public int compare(ChapterBean o1, ChapterBean o2) {
                    return o1.getDepath().compareTo(o2.getDepath());
                }
            });
            String curChapter = "0";
            // The loop does not break, so if several chapters matched the current id the last one
            // in sorted order would win; with no match the text stays "0".
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getChapterId() == Course.current.getCurChapterId()) {
                    // Runs of dots collapse to one, then the first character becomes a space:
                    // "..2..1" becomes ".2.1" and then " 2.1".
                    curChapter = data.get(i).getDepath().replaceAll("\\.+", ".").replaceAll("^.", " ");
                }
            }
            String maxChapter = "0";
            // Picks the largest depath among chapters with status 1, formatted the same way, or
            // "0" if none has that status.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).getStatus() == 1) {
                    maxChapter = data.get(i).getDepath().replaceAll("\\.+", ".").replaceAll("^.", " ");
                    break;
                }
            }
            courseLesson.setText(getString(R.string.chapter) + ": " + curChapter + "/" + maxChapter);
            courseTimePlace.setText(getString(R.string.no_next_lesson));
        } else {
            // lessons is kept in a field, but only this method reads it in the shown code.
            lessons = Course.current.getLessonList(true);
            // Shown as count over total; with start times set on 3 of 12 lessons the text is
            // "3/12".
            int curLesson = getStartLessonNum(lessons);
            Lesson nextLesson = getNextLesson(lessons);
            courseLesson.setText(curLesson + "/" + lessons.size());
            if (nextLesson == null) {
                courseTimePlace.setText(getString(R.string.no_next_lesson));
            } else {
                // substring(5) drops the first five characters, so a date in yyyy-MM-dd form shows
                // as MM-dd. The period start time and room name come from
                // HomePageFragment.current, which must be set.
                String time = nextLesson.getDate().substring(5) + " " +
                        HomePageFragment.current.getPeriodStaTime(nextLesson.getStaNum(), HomePageFragment.current.getRoomPId(nextLesson.getRoomId()))
                        + "\n" + HomePageFragment.current.getRoomname(nextLesson.getRoomId());
                courseTimePlace.setText(time);
            }
        }
        String teachersName = "";
        for (int i = 0; i < res.getTeachersCount(); i++) {
            // Each name is followed by four spaces, so the text ends with trailing spaces.
            teachersName += res.getTeachers(i).getTruename() + "    ";
        }
        courseTeam.setText(teachersName);
        courseGaishu.setText(res.getNote());
        courseDagang.setText(res.getOutline());
        // The header image is used only if the icon has a positive id and its file already exists
        // under userDataPath/courseId/dataId.ext; this method does not download it. Both header
        // images decode the same file separately.
        if (Course.current.getIconData() != null && Course.current.getIconData().getDataId() > 0) {
            File file = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/"
                    + Course.current.getIconData().getDataId() + "." + Course.current.getIconData().getData());
            if (file.exists()) {
                courseBg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                courseBg2.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        addCommentView(res);
        addCommentView2(res);
    }

    /**
     * Returns the first lesson, in list order, whose date plus period start time is later than
     * now. It returns null when the list is empty, when no periods are known, or when there is
     * nothing left to come.
     */
    private Lesson getNextLesson(List<Lesson> lessons) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            if (lessons.size() > 0) {
                if (HomePageFragment.current.getPeriodList().size() > 0) {
                    for (int i = 0; i < lessons.size(); i++) {
                        Lesson l = lessons.get(i);
                        String time = l.getDate() + " " + HomePageFragment.current.getPeriodStaTime(
                                l.getStaNum(), HomePageFragment.current.getRoomPId(l.getRoomId()));
                        if (System.currentTimeMillis() < sdf.parse(time).getTime()) {
                            return l;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure on any lesson ends the whole scan, and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts the lessons that have a positive start time; start times {t, 0, t} give 2.
     */
    private int getStartLessonNum(List<Lesson> list) {
        int endNum = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getStartTime() > 0)
                    endNum++;
            }
        }
        return endNum;
    }

    /**
     * Lays out the evaluation tags in rows of four equal cells, each a zero-width view with weight
     * 1. Counts above 99 show as "99+".
     */
    private void addCommentView(GetCourseNoteRes res) {
        // Cleared first because the details are fetched again after each submitted rating, and
        // rows would otherwise pile up.
        comLayout.removeAllViews();
        int num = res.getEvaluatesCount();
        //LinearLayout包裹LinearLayout
        LinearLayout.LayoutParams lParamsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsLin.setMargins(10, 3, 10, 3);
        lParamsLin.gravity = Gravity.CENTER;
        LinearLayout commonLayout;
        List<LinearLayout> payViews = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < num; i++) {
            EvaluatePb pb = res.getEvaluates(i);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lParams.setMargins(10, 10, 10, 10);
            commonLayout = (LinearLayout) LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.s_course_commet_item, null);
            TextView tv1 = (TextView) commonLayout.findViewById(R.id.tv1);
            TextView tv2 = (TextView) commonLayout.findViewById(R.id.tv2);
            tv1.setText(pb.getData());

            if (pb.getNum() <= 99)
                tv2.setText(pb.getNum() + "");
            else
                tv2.setText("99+");

            commonLayout.setLayoutParams(lParams);

            payViews.add(commonLayout);
            j++;
            if (j >= 4) {
                //横向线性布局
                LinearLayout linearLayoutDesc = new LinearLayout(CourseDetailActivity.this);
                linearLayoutDesc.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutDesc.setLayoutParams(lParamsLin);
                for (LinearLayout payView : payViews) {
                    linearLayoutDesc.addView(payView);
                }
                comLayout.addView(linearLayoutDesc);
                //清空
                payViews.clear();
                //将计数器归零
                j = 0;
            }
        }
        // A partial last row is padded with blank weighted cells, so its cells stay a quarter
        // wide. Six evaluations give a full row of four, then two cells plus two blanks.
        if (!payViews.isEmpty()) {
            LinearLayout linear = new LinearLayout(CourseDetailActivity.this);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setLayoutParams(lParamsLin);
            for (LinearLayout payView : payViews) {
                linear.addView(payView);
            }
            // payViews does not change inside this loop, so it runs exactly 4 minus that size
            // times.
            for (int i = 0; payViews.size() < 4 && i < 4 - payViews.size(); i++) {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lParams.setMargins(5, 5, 5, 5);
                lParams.gravity = Gravity.CENTER;
                TextView tv = new TextView(CourseDetailActivity.this);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(lParams);
                linear.addView(tv);
            }
            comLayout.addView(linear);
            payViews.clear();
        }
    }

    /**
     * Shows at most the first five comments, each with name, submit time, star image and avatar.
     */
    private void addCommentView2(GetCourseNoteRes res) {
        comLayout2.removeAllViews();
        for (int i = 0; i < res.getCommentsCount() && i < 5; i++) {
            CommentSPb pb = res.getComments(i);
            //LinearLayout包裹线性布局
            LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams2.setMargins(5, 5, 5, 5);

            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.s_course_commet_item2, null);
            ImageView icon = (ImageView) linearLayout.findViewById(R.id.com_head);
            ImageView star = (ImageView) linearLayout.findViewById(R.id.star);
            TextView tv1 = (TextView) linearLayout.findViewById(R.id.comment_name);
            TextView tv2 = (TextView) linearLayout.findViewById(R.id.comment_time);
            tv1.setText(pb.getName());
            // The comment time is epoch milliseconds shown as yyyy-MM-dd HH:mm.
            tv2.setText(ymdhm.format(new Date(pb.getTime())));
            // Star counts 1 to 5 pick the matching image, and any other value, 0 included, shows
            // s_star0.
            if (pb.getStarNum() == 1) {
                star.setImageResource(R.drawable.s_star1);
            } else if (pb.getStarNum() == 2) {
                star.setImageResource(R.drawable.s_star2);
            } else if (pb.getStarNum() == 3) {
                star.setImageResource(R.drawable.s_star3);
            } else if (pb.getStarNum() == 4) {
                star.setImageResource(R.drawable.s_star4);
            } else if (pb.getStarNum() == 5) {
                star.setImageResource(R.drawable.s_star5);
            } else {
                star.setImageResource(R.drawable.s_star0);
            }
            // Avatars with a nonzero id are downloaded into the detailFile folder as id.ext and
            // shown by downFile. State 2 loads only into this icon.
            if (pb.getHeadData() != null && pb.getHeadData().getId() != 0) {
                File file = new File(iApp.getUserDataPath() + "/detailFile", pb.getHeadData().getId() + "." + pb.getHeadData().getData());
                downFile(file, pb.getHeadData().getId(), icon, 2);
            } else {
                icon.setImageResource(R.drawable.s_default_stu_icon);
            }

            linearLayout.setLayoutParams(lParams2);

            // Inserting at index i matches appending, since the layout was just cleared and i
            // counts up from 0.
            comLayout2.addView(linearLayout, i);
        }
        // More is shown whenever there is at least one comment, even when all of them fit in the
        // five shown.
        if (res.getCommentsCount() > 0) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private void getLabel() {
        // The label request carries no body. Success posts code 2, which builds the dialog, and
        // failure posts -2.
        HashMap<String, Object> params = Utils.centerToBytes(501020, null);
        MyHttpUtils.getInstance().request(iApp, params, GetCourseLabelRes.class, new MyHttpUtils.OnDataListener<GetCourseLabelRes>() {
            @Override
            public void onSuccess(GetCourseLabelRes res) {
                Message message = new Message();
                message.obj = res;
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-2);
            }
        });
    }

    /**
     * Builds and shows a bottom sheet with five stars and toggleable labels, and its submit button
     * sends the rating. A new Dialog replaces the field on each call, so handler code 3 dismisses
     * the latest one.
     */
    private void initLabelDialog(final GetCourseLabelRes res) {
        // Reset so that every new dialog needs a star tap before it can be submitted.
        starNum = 0;
        dialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(R.layout.s_add_course_comment, null);
        final ImageView star1 = (ImageView) view.findViewById(R.id.star1);
        final ImageView star2 = (ImageView) view.findViewById(R.id.star2);
        final ImageView star3 = (ImageView) view.findViewById(R.id.star3);
        final ImageView star4 = (ImageView) view.findViewById(R.id.star4);
        final ImageView star5 = (ImageView) view.findViewById(R.id.star5);
        final List<ImageView> stars = new ArrayList<>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);
        LinearLayout labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
        TextView sub = (TextView) view.findViewById(R.id.sub);
        int num = res.getLabelsCount();
        //LinearLayout包裹LinearLayout
        LinearLayout.LayoutParams lParamsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsLin.setMargins(10, 3, 10, 3);
        lParamsLin.gravity = Gravity.CENTER_HORIZONTAL;
        // linearLayouts keeps every label view in label order for the click wiring below, while
        // this local tvs, separate from the field of the same name, holds only the row being
        // filled.
        final List<TextView> linearLayouts = new ArrayList<>();
        final List<TextView> tvs = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < num; i++) {
            CourseLabelPb pb = res.getLabels(i);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lParams.setMargins(10, 10, 10, 10);
            TextView tv = new TextView(this);
            tv.setPadding(20, 20, 20, 20);
            tv.setTextSize(16);
            tv.setBackgroundResource(R.drawable.s_course_label_n);
            tv.setText(pb.getData());
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(lParams);
            tvs.add(tv);
            linearLayouts.add(tv);
            j++;
            // Same row-of-four layout as the evaluation tags, with blank padding in a partial last
            // row.
            if (j >= 4) {
                //横向线性布局
                LinearLayout linearLayoutDesc = new LinearLayout(CourseDetailActivity.this);
                linearLayoutDesc.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutDesc.setLayoutParams(lParamsLin);
                for (TextView tv1 : tvs) {
                    linearLayoutDesc.addView(tv1);
                }
                labelLayout.addView(linearLayoutDesc);
                //清空
                tvs.clear();
                //将计数器归零
                j = 0;
            }
        }
        if (!tvs.isEmpty()) {
            LinearLayout linear = new LinearLayout(CourseDetailActivity.this);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setLayoutParams(lParamsLin);
            for (TextView tv : tvs) {
                linear.addView(tv);
            }
            for (int i = 0; tvs.size() < 4 && i < 4 - tvs.size(); i++) {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lParams.setMargins(10, 10, 10, 10);
                lParams.gravity = Gravity.CENTER;
                TextView ll = new TextView(CourseDetailActivity.this);
                ll.setGravity(Gravity.CENTER);
                ll.setLayoutParams(lParams);
                linear.addView(ll);
            }
            labelLayout.addView(linear);
            tvs.clear();
        }

        // One char per label: '0' means not selected and '1' means selected. A tap flips the char
        // and swaps the background, and submit sends the ids whose char is '1'.
        final char[] relations = new char[res.getLabelsCount()];
        for (int i = 0; i < relations.length; i++) {
            relations[i] = '0';
        }
        for (int i = 0; i < res.getLabelsCount(); i++) {
            final int finalI = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relations[finalI] == '0') {
                        relations[finalI] = '1';
                        linearLayouts.get(finalI).setBackgroundResource(R.drawable.s_course_label_c);
                    } else {
                        relations[finalI] = '0';
                        linearLayouts.get(finalI).setBackgroundResource(R.drawable.s_course_label_n);
                    }
                }
            });
        }
        for (int i = 0; i < stars.size(); i++) {
            final int finalI = i;
            stars.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping star k, counted from 0, sets the rating to k+1 and fills stars 0 to
                    // k. A tap on the third star gives starNum 3 with three stars filled.
                    starNum = finalI + 1;
                    for (int j = 0; j < stars.size(); j++) {
                        if (j <= finalI) {
                            stars.get(j).setImageResource(R.drawable.s_star_c);
                        } else {
                            stars.get(j).setImageResource(R.drawable.s_star_n);
                        }
                    }
                }
            });
        }
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starNum == 0) {
                    ToastUtils.showShortToast(getString(R.string.input_score));
                } else {
                    // Label ids are collected in label order, for the labels selected when submit
                    // is tapped.
                    List<Long> ids = new ArrayList<>();
                    for (int i = 0; i < relations.length; i++) {
                        if (relations[i] == '1') {
                            ids.add(res.getLabels(i).getId());
                        }
                    }
                    SubCourseEvaluateReq req = SubCourseEvaluateReq.newBuilder().setCourseId(Long.parseLong(Course.current.getCourseId()))
                            .setStarNum(starNum).addAllLabelIds(ids).build();
                    HashMap<String, Object> params = Utils.centerToBytes(501021, req.toByteArray());
                    MyHttpUtils.getInstance().request(iApp, params, GetCourseEvaluateRes.class, new MyHttpUtils.OnDataListener<GetCourseEvaluateRes>() {
                        @Override
                        public void onSuccess(GetCourseEvaluateRes evaluateRes) {
                            // Success posts code 3, which refetches the details and closes the
                            // dialog; failure posts -3 and leaves the dialog open for another try.
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onFailed(int code) {
                            handler.sendEmptyMessage(-3);
                        }
                    });
                }
            }
        });
        Window window1 = dialog.getWindow();
        WindowManager.LayoutParams lp = window1.getAttributes();
        // The window is pinned to the bottom at full width and content height.
        lp.gravity = Gravity.BOTTOM;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window1.setAttributes(lp);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private class MyHandler extends Handler {
        private WeakReference<CourseDetailActivity> activityWeakReference;

        public MyHandler(CourseDetailActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is dropped if the referenced activity has already been collected.
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case 1:
                        GetCourseNoteRes res = (GetCourseNoteRes) msg.obj;
                        initDetail(res);
                        // Set after the pane is filled, so the detail tab will not fetch again;
                        // code 3 still refetches after a rating.
                        detailLoad = true;
                        break;

                    case 2:
                        GetCourseLabelRes res2 = (GetCourseLabelRes) msg.obj;
                        initLabelDialog(res2);
                        break;

                    case 3:
                        getDetail();
                        // dialog here is the one most recently built by initLabelDialog.
                        dialog.dismiss();
                        break;

                    case 5:
                        GetCourseArticlesRes res5 = (GetCourseArticlesRes) msg.obj;
                        initArticle(res5);
                        artLoad = true;
                        break;

                    case -1:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                    case -2:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                    case -3:
                        ToastUtils.showShortToast(getString(R.string.score_fail));
                        break;
                    case -5:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                    case -7:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The refetch starts again from page 1 with the current articleType, so, as in initArticle,
     * its result replaces the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (artRefresh) {
            artPage = 1;
            getArticle();
        }
        // Redraws the notice rows when the screen returns; the null check covers a resume before
        // onCreate has set the adapter.
        if (noticeAdapter != null)
            noticeAdapter.notifyDataSetChanged();
    }

    private void getArticle() {
        // Page, filter type and course id come from fields, so a caller sets artPage and
        // articleType before calling.
        GetCourseArticlesReq req = GetCourseArticlesReq.newBuilder().setPage(artPage).setType(articleType).setCourseId(Long.parseLong(Course.current.getCourseId())).build();
        HashMap<String, Object> params = Utils.centerToBytes(501017, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, GetCourseArticlesRes.class, new MyHttpUtils.OnDataListener<GetCourseArticlesRes>() {
            @Override
            public void onSuccess(GetCourseArticlesRes res) {
                // Cleared on success only, so after a failed refresh the next onResume tries
                // again.
                artRefresh = false;
                Message msg = new Message();
                msg.obj = res;
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    /**
     * Page 1 replaces the list and later pages append to it. A page of 10 or more articles
     * advances artPage and shows the footer. Page 1 with 10 articles moves artPage to 2; if page 2
     * then brings 4, they are appended, the footer is hidden and artPage stays 2.
     */
    private void initArticle(GetCourseArticlesRes res) {
        if (artPage == 1) {
            articles.clear();
        }
        int num = res.getArticlesCount();
        for (int i = 0; i < num; i++) {
            ArticlePb pb = res.getArticles(i);
            Article article = new Article(pb);
            articles.add(article);
        }
        if (res.getArticlesCount() < 10) {
            load.setVisibility(View.GONE);
        } else {
            artPage++;
            load.setVisibility(View.VISIBLE);
            load.setText(getString(R.string.load_more));
        }
        artAdapter.notifyDataSetChanged();
        // The list is sized to all its rows because it sits inside the ScrollView.
        setListViewHeightBasedOnChildren(artList, 0);
    }

    /**
     * Copies from DataModule the notices whose id, as text, equals the course id. It appends
     * without clearing, so noticeLoad keeps it from running twice.
     */
    private void initNotice() {
        List<Notice> tmpNotices = DataModule.instance.getNotices();
        int size = tmpNotices.size();
        for (int i = 0; i < size; i++) {
            if (Course.current.getCourseId().equals(tmpNotices.get(i).getId() + "")) {
                Notice notice = tmpNotices.get(i);
                notices.add(notice);
            }
        }
        noticeAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(noticeList, 1);
        noticeLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The downloaded avatars go with the activity, so each visit downloads them again.
        Utils.deleteDir(new File(detailPath));
    }

    @OnClick({R.id.img_back, R.id.add_comment, R.id.detail, R.id.detail2, R.id.article, R.id.article2, R.id.notice, R.id.notice2, R.id.tongji, R.id.tongji2, R.id.article_btn1, R.id.article_btn2, R.id.article_btn3, R.id.article_btn4, R.id.article_btn5, R.id.article_btn6, R.id.article_btn7, R.id.article_btn8, R.id.sign_layout, R.id.chegnji_layout, R.id.danmu_layout, R.id.biaoxian_layout, R.id.note_layout, R.id.sub_layout, R.id.score_layout, R.id.question_layout, R.id.score_layout2, R.id.question_layout2, R.id.test_detail, R.id.test_detail2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back: // 返回
                finish();
                break;
            case R.id.add_comment: // 评论
                getLabel();
                break;
            // Every tab case shows its own data layout, hides the other three and highlights its
            // pair of labels.
            case R.id.detail: // 详情
            case R.id.detail2:
                detailDataLayout.setVisibility(View.VISIBLE);
                artDataLayout.setVisibility(View.GONE);
                noticeDataLayout.setVisibility(View.GONE);
                tongjiDataLayout.setVisibility(View.GONE);
                if (!detailLoad) {
                    getDetail();
                }
                loadView(0, 1);
                break;
            case R.id.article: // 论坛
            case R.id.article2:
                detailDataLayout.setVisibility(View.GONE);
                artDataLayout.setVisibility(View.VISIBLE);
                noticeDataLayout.setVisibility(View.GONE);
                tongjiDataLayout.setVisibility(View.GONE);
                if (!artLoad) {
                    getArticle();
                }
                loadView(2, 3);
                // The list height is measured again here, since the pane may have been hidden when
                // the list last changed.
                artAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(artList, 0);
                break;
            case R.id.notice: // 公告
            case R.id.notice2:
                detailDataLayout.setVisibility(View.GONE);
                artDataLayout.setVisibility(View.GONE);
                noticeDataLayout.setVisibility(View.VISIBLE);
                tongjiDataLayout.setVisibility(View.GONE);
                if (!noticeLoad) {
                    initNotice();
                }
                loadView(4, 5);
                break;
            case R.id.tongji: // 统计
            case R.id.tongji2:
                detailDataLayout.setVisibility(View.GONE);
                artDataLayout.setVisibility(View.GONE);
                noticeDataLayout.setVisibility(View.GONE);
                tongjiDataLayout.setVisibility(View.VISIBLE);
                // Both branches fetch the statistics; only the layout shown differs, the offline
                // one for type 18000 and the online one for any other type.
                if (Course.current.getCourseType() == 18000) { // 线下
                    underLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);
                    getMemberStatis();
                } else {
                    underLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);
                    getMemberStatis();
                }
                loadView(6, 7);
                break;
            case R.id.sign_layout: // 签到
                // intent is declared in this case and, because every case shares the switch
                // block's scope, is assigned again in the later cases.
                Intent intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "sign");
                startActivity(intent);
                break;
            case R.id.chegnji_layout: // 总分
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "score");
                startActivity(intent);
                break;
            case R.id.danmu_layout: // 弹幕
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "danmu");
                startActivity(intent);
                break;
            case R.id.biaoxian_layout: // 表现
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "biaoxian");
                startActivity(intent);
                break;
            case R.id.note_layout: // 笔记
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "note");
                startActivity(intent);
                break;
            case R.id.article_btn1: // 最新
            case R.id.article_btn2: // 最热
            case R.id.article_btn3: // 推荐
            case R.id.article_btn4: // 精华
            case R.id.article_btn5: // 我的
            case R.id.article_btn6: // 我赞过的
            case R.id.article_btn7: // 我关注的
            case R.id.article_btn8: // 发帖
                // The eighth button opens the editor and matches none of the branches below, so it
                // leaves the list, the filter and the bold state unchanged.
                if (view.getId() == R.id.article_btn8) {
                    startActivity(new Intent(this, ArticleEditActivity.class));
                } else {
                    for (int i = 0; i < tvs.size(); i++) {
                        if (tvs.get(i).getId() == view.getId()) {
                            tvs.get(i).setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            tvs.get(i).setTypeface(Typeface.DEFAULT);
                        }
                    }
                }
                if (view.getId() == R.id.article_btn1) { // 最新
                    // Each filter starts again from page 1, so the response replaces the list in
                    // initArticle.
                    artPage = 1;
                    articleType = ArticleType.AT_NEW;
                    getArticle();
                } else if (view.getId() == R.id.article_btn2) { // 最热
                    artPage = 1;
                    articleType = ArticleType.AT_HOT;
                    getArticle();
                } else if (view.getId() == R.id.article_btn3) { // 推荐
                    artPage = 1;
                    articleType = ArticleType.AT_PUSH;
                    getArticle();
                } else if (view.getId() == R.id.article_btn4) { // 精华
                    artPage = 1;
                    articleType = ArticleType.AT_HIGH;
                    getArticle();
                } else if (view.getId() == R.id.article_btn5) { // 我的
                    artPage = 1;
                    articleType = ArticleType.AT_OWN;
                    getArticle();
                } else if (view.getId() == R.id.article_btn6) { // 我赞过的
                    artPage = 1;
                    articleType = ArticleType.AT_FAVORITE;
                    getArticle();
                } else if (view.getId() == R.id.article_btn7) { // 我关注的
                    artPage = 1;
                    articleType = ArticleType.AT_FOLLOW;
                    getArticle();
                }
                break;
            case R.id.sub_layout: // 提交率
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "outsub");
                startActivity(intent);
                break;
            case R.id.score_layout: // 得分率
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "outscore");
                startActivity(intent);
                break;
            case R.id.question_layout: // 提问数
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "outquestion");
                startActivity(intent);
                break;
            case R.id.score_layout2: // 得分率
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "outscore");
                startActivity(intent);
                break;
            case R.id.question_layout2: // 提问数
                intent = new Intent(this, MemberCountListActivity.class);
                intent.putExtra("type", "outquestion");
                startActivity(intent);
                break;
            case R.id.test_detail: // 测评详情
            case R.id.test_detail2: // 测评详情
                // Reads the static statistics response, so the list opens only after statistics
                // have loaded with at least one test; otherwise a toast is shown.
                if (res != null && res.getTestsCount() > 0) {
                    startActivity(new Intent(this, StuTestListActivity.class));
                } else {
                    ToastUtils.showShortToast(getString(R.string.nomore_data));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests this student's statistics for the course and, on the main thread, stores them in
     * the static res and fills the offline or online pane. A course id that cannot be parsed ends
     * the call without a request.
     */
    private void getMemberStatis() {
        GetStudentStatisReq.Builder req = GetStudentStatisReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        req.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> params = Utils.centerToBytes(5010605, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, GetStudentStatisRes.class, new MyHttpUtils.OnDataListener<GetStudentStatisRes>() {
            @Override
            public void onSuccess(final GetStudentStatisRes getStudentStatisRes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // res is stored before initView2 runs, because setXAxis reads chapter
                        // labels from the static field, not from its arguments.
                        res = getStudentStatisRes;
                        if (Course.current.getCourseType() == 18000) { // 线下
                            initView(getStudentStatisRes);
                        } else {
                            initView2(getStudentStatisRes);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
            }
        });
    }

    /**
     * Fills the offline pane: a five-axis chart and a three-axis chart, each with three series,
     * mine, average and maximum, scaled to 0 to 100, plus the text summaries and the test list.
     */
    private void initView(GetStudentStatisRes res) {
        List<Object[]> data1 = new ArrayList<>();
        Object[] data1_1 = new Object[5];
        Object[] data1_2 = new Object[5];
        Object[] data1_3 = new Object[5];
        List<String> titles1 = new ArrayList<>();
        titles1.add(getString(R.string.lesson_sign));
        titles1.add(getString(R.string.lesson_sort));
        titles1.add(getString(R.string.pic_note));
        titles1.add(getString(R.string.lesson_danmu));
        titles1.add(getString(R.string.lesson_biaoxian));
        // getLessonList(false) is used here, while initDetail counts over getLessonList(true).
        int endLesson = getStartLessonNum(Course.current.getLessonList(false));
        signTv.setText(getString(R.string.really_sign) + res.getSignCnt() + " / " + getString(R.string.avg) + res.getAvgSign() + " / " + getString(R.string.max) + res.getMaxSign());
        // Sign counts are scaled to the number of lessons with a start time: 6 signs over 8 such
        // lessons give 600 / 8 = 75. With no such lesson all three are 0, so nothing is divided by
        // zero.
        if (endLesson > 0) {
            data1_1[0] = res.getSignCnt() * 100 / endLesson;
            data1_2[0] = res.getAvgSign() * 100 / endLesson;
            data1_3[0] = res.getMaxSign() * 100 / endLesson;
        } else {
            data1_1[0] = 0;
            data1_2[0] = 0;
            data1_3[0] = 0;
        }
        chegnjiTv.setText(getString(R.string.my) + res.getGotScorePer() + "% / " + getString(R.string.avg) + res.getAvgGotScorePer() + "% / " + getString(R.string.max) + res.getMaxGotScorePer() + "%");
        // Score rates are used as they come, already in percent.
        data1_1[1] = res.getGotScorePer();
        data1_2[1] = res.getAvgGotScorePer();
        data1_3[1] = res.getMaxGotScorePer();
        noteTv.setText(getString(R.string.my) + res.getNoteCnt() + " / " + getString(R.string.avg) + res.getAvgnoteCnt() + " / " + getString(R.string.max) + res.getMaxnoteCnt());
        // Notes, danmu and performance are scaled against the class maximum, so the maximum series
        // is always 100 when the maximum is positive. Notes 3, average 2 and maximum 4 give 75, 50
        // and 100. A maximum of 0 gives all zeros.
        if (res.getMaxnoteCnt() > 0) {
            data1_1[2] = res.getNoteCnt() * 100 / res.getMaxnoteCnt();
            data1_2[2] = res.getAvgnoteCnt() * 100 / res.getMaxnoteCnt();
            data1_3[2] = res.getMaxnoteCnt() * 100 / res.getMaxnoteCnt();
        } else {
            data1_1[2] = 0;
            data1_2[2] = 0;
            data1_3[2] = 0;
        }
        danmuTv.setText(getString(R.string.my) + res.getDanmuCnt() + " / " + getString(R.string.avg) + res.getAvgdanmuCnt() + " / " + getString(R.string.max) + res.getMaxdanmuCnt());
        if (res.getMaxdanmuCnt() > 0) {
            data1_1[3] = res.getDanmuCnt() * 100 / res.getMaxdanmuCnt();
            data1_2[3] = res.getAvgdanmuCnt() * 100 / res.getMaxdanmuCnt();
            data1_3[3] = 100;
        } else {
            data1_1[3] = 0;
            data1_2[3] = 0;
            data1_3[3] = 0;
        }
        bianxianTv.setText(getString(R.string.my) + res.getBiaoxian() + " / " + getString(R.string.avg) + res.getAvgbiaoxian() + " / " + getString(R.string.max) + res.getMaxbiaoxian());
        if (res.getMaxbiaoxian() > 0) {
            data1_1[4] = res.getBiaoxian() * 100 / res.getMaxbiaoxian();
            data1_2[4] = res.getAvgbiaoxian() * 100 / res.getMaxbiaoxian();
            data1_3[4] = 100;
        } else {
            data1_1[4] = 0;
            data1_2[4] = 0;
            data1_3[4] = 0;
        }
        data1.add(data1_1);
        data1.add(data1_2);
        data1.add(data1_3);
        aibl5.setData(data1, titles1);

        List<Object[]> data2 = new ArrayList<>();
        Object[] data2_1 = new Object[3];
        Object[] data2_2 = new Object[3];
        Object[] data2_3 = new Object[3];
        List<String> titles2 = new ArrayList<>();
        titles2.add(getString(R.string.score_per));
        titles2.add(getString(R.string.sub_per));
        titles2.add(getString(R.string.ques_cnt));
        scoreTv.setText(getString(R.string.my) + res.getOutGotScorePer() + "% / " + getString(R.string.avg) + res.getAvgOutGotScorePer() + "% / " + getString(R.string.max) + res.getMaxOutGotScorePer() + "%");
        // Out-of-class score and submit rates are already in percent; only the question count
        // below is scaled against its maximum.
        data2_1[0] = res.getOutGotScorePer();
        data2_2[0] = res.getAvgOutGotScorePer();
        data2_3[0] = res.getMaxOutGotScorePer();
        subTv.setText(getString(R.string.my) + res.getOutSubPer() + "% / " + getString(R.string.avg) + res.getAvgoutSubPer() + "% / " + getString(R.string.max) + res.getMaxOutSubPer() + "%");
        data2_1[1] = res.getOutSubPer();
        data2_2[1] = res.getAvgoutSubPer();
        data2_3[1] = res.getMaxOutSubPer();
        questionTv.setText(getString(R.string.my) + res.getOutQuestionCnt() + " / " + getString(R.string.avg) + res.getAvgOutQuestionCnt() + " / " + getString(R.string.max) + res.getMaxOutQuestionCnt());
        if (res.getMaxOutQuestionCnt() > 0) {
            data2_1[2] = res.getOutQuestionCnt() * 100 / res.getMaxOutQuestionCnt();
            data2_2[2] = res.getAvgOutQuestionCnt() * 100 / res.getMaxOutQuestionCnt();
            data2_3[2] = 100;
        } else {
            data2_1[2] = 0;
            data2_2[2] = 0;
            data2_3[2] = 0;
        }
        data2.add(data2_1);
        data2.add(data2_2);
        data2.add(data2_3);
        aibl3.setData(data2, titles2);

        initActs(res, testLayout);
    }

    /**
     * Fills the online pane: a line chart with one point per chapter for three series, mine,
     * maximum and average, in that order with the colours below, then the score and question
     * summaries and the test list.
     */
    private void initView2(GetStudentStatisRes res) {
        chartManager = new LineChartManager(chart, this);
        Legend mLegend = chart.getLegend();
        // The legend is turned off; the series are told apart only by colour.
        mLegend.setEnabled(false);

        ArrayList<Integer> x = new ArrayList<>();
        for (int i = 0; i < res.getChaptersCount(); i++) {
            x.add(i);
        }
        List<List<Integer>> ys = new ArrayList<>();
        List<Integer> ys1 = new ArrayList<>();
        for (int i = 0; i < res.getChaptersCount(); i++) {
            ys1.add(res.getChapters(i).getGotScorePer());
        }
        ys.add(ys1);

        List<Integer> ys2 = new ArrayList<>();
        for (int i = 0; i < res.getChaptersCount(); i++) {
            ys2.add(res.getChapters(i).getMaxGotScorePer());
        }
        ys.add(ys2);

        List<Integer> ys3 = new ArrayList<>();
        for (int i = 0; i < res.getChaptersCount(); i++) {
            ys3.add(res.getChapters(i).getAvgGotScorePer());
        }
        ys.add(ys3);

        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#75EE83"));
        colors.add(Color.parseColor("#EE737F"));
        colors.add(Color.parseColor("#77C4FA"));

        // The null argument is passed where the chart manager's third parameter goes; the colours
        // are listed in series order.
        chartManager.showLineChart(x, ys, null, colors);
        chart.invalidate();
        //设置y轴
        chartManager.setYAxis(100f, 0f, 6);
        //描述文字设为空
        chartManager.setDescription("");
        // The chapter count is the axis maximum, so n chapters sit at x = 0 to n-1 with one unit
        // to spare at the end.
        setXAxis(res.getChaptersCount(), 0, res.getChaptersCount());
        chart.invalidate();

        scoreTv2.setText(getString(R.string.my) + res.getGotScorePer() + "% / " + getString(R.string.avg) + res.getAvgGotScorePer() + "% / " + getString(R.string.max) + res.getMaxGotScorePer() + "%");
        questionTv2.setText(getString(R.string.my) + res.getOutQuestionCnt() + " / " + getString(R.string.avg) + res.getAvgOutQuestionCnt() + " / " + getString(R.string.max) + res.getMaxOutQuestionCnt());

        initActs(res, testLayout2);
    }

    /**
     * The axis starts at 0 whatever min holds. At most seven labels are shown, and labels come
     * from the static res chapters, numbered from 1, so x = 0 reads as chapter 1. With ten
     * chapters the axis runs 0 to 10 with seven labels, and only six units are visible at a time,
     * so the rest is reached by scrolling.
     */
    public void setXAxis(float max, float min, int count) {

        XAxis xAxis = chart.getXAxis();
        //x轴的最大值
        xAxis.setAxisMaximum(max);
        //x轴的最小值
        xAxis.setAxisMinimum(0f);
        //设置x轴显示个数
        xAxis.setLabelCount(count <= 7 ? count : 7, false);

        List<String> xStr = new ArrayList<>();
        for (int i = 0; i < res.getChaptersCount(); i++) {
            xStr.add(String.format(getString(R.string.chapter_num), i + 1));
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xStr));

        chart.setVisibleXRangeMaximum(6f);
        chart.invalidate();
    }

    /**
     * Shows at most the first five tests, clearing the layout first so a new visit does not add
     * rows twice.
     */
    private void initActs(GetStudentStatisRes res, LinearLayout layout) {
        layout.removeAllViews();
        for (int i = 0; i < 5 && i < res.getTestsCount(); i++) {
            addContentView(res.getTests(i), layout);
        }
    }

    private void addContentView(StuTestPb pb, LinearLayout layout) {
        View view = LayoutInflater.from(this).inflate(R.layout.stu_test_item, null, false);
        TextView contentName = (TextView) view.findViewById(R.id.content_name);
        TextView gotScore = (TextView) view.findViewById(R.id.got_score);
        TextView score = (TextView) view.findViewById(R.id.score);
        TextView cntScore = (TextView) view.findViewById(R.id.cnt_score);
        TextView time = (TextView) view.findViewById(R.id.time);

        contentName.setText(Utils.isNoEmpty(pb.getContentName()) ? pb.getContentName() : getString(R.string.test));
        gotScore.setText(pb.getGotScore() + "");
        // The zero check runs first, so there is no division by zero, and a test with a total of 0
        // counts as low. Otherwise the score is red below 60 percent: 45 of 80 gives 4500 / 80 =
        // 56, which is red.
        if (pb.getScore() == 0 || (pb.getGotScore() * 100 / pb.getScore()) < 60) {
            gotScore.setTextColor(Color.parseColor("#EE737F"));
        }
        score.setText("/" + pb.getScore());
        cntScore.setText(pb.getQuesCnt() + getString(R.string.q_cnt) + "|" + pb.getScore() + getString(R.string.score));
        // The submit time is shown only when positive, so an unsubmitted test leaves the field as
        // inflated.
        if (pb.getSubTime() > 0) {
            time.setText(ymdhm.format(new Date(pb.getSubTime())));
        }
        // The layout is made visible only when a row is added, so with no tests it keeps its
        // earlier visibility.
        layout.setVisibility(View.VISIBLE);
        layout.addView(view);
    }

    /**
     * Downloads the file with the given id into file and, on success, loads it with Glide into img
     * on the main thread. State 1 also loads it into the second header image; the code in this
     * class passes only 2.
     */
    private void downFile(final File file, long dataId, final ImageView img, final int state) {
        CommunalProto.FileDownload fd = CommunalProto.FileDownload.newBuilder().setId(dataId).build();
        HashMap<String, Object> params = Utils.centerToBytes(200002, fd.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The disk cache is skipped because the image is already a local file.
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
                        if (state == 1) {
                            Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(courseBg2);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Sets a ListView inside the ScrollView to the full height of its rows, so it never scrolls on
     * its own. Type 1 adds 55dp below the rows. Three rows of 80px with 2px dividers give 240 + 4
     * = 244px, plus 165px for type 1 at density 3.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, int type) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified measure specs, so each row reports the height it
            // wants, not a height limited by the parent.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                + (type == 1 ? Utils.dp2px(55, this) : 0);
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
