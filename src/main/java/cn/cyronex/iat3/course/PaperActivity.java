/*
 * Runs one answering screen for the activity held in Act.current. onCreate derives canReply,
 * canShow and declassify from the act's type, status and deadlines, filters and optionally
 * shuffles the Content list, and then builds one TabLayout tab and one pager page per entry.
 * TestVpAdapter inflates each page and wires its widgets to that Content's cache through setCache,
 * so option taps, text edits, pictures and H5 edits are stored before anything is sent.
 * submitAnswer counts unanswered items, shows a confirm dialog and sends over the lesson socket
 * (subInClazz), over HTTP (subOutClazz), or HTTP first and then the socket. Network and timer
 * results reach the UI as MyHandler messages, and GroupEvent posts can close the screen or rebuild
 * it with replying turned off.
 */
package cn.cyronex.iat3.course;
import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.CommonsUtils;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.linchaolong.android.imagepicker.ImagePicker;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * Shows the contents of Act.current as one tab and pager page each. It decides from type, status
 * and time limits whether answers can still be submitted or a cached submission can be sent.
 *
 * 答题活动
 *
 * Shows a paper as a pager with one page per Content. Every page but the last moves on to the next
 * one, and the last page submits.
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.paper_time)
    LinearLayout paperTime;
    @InjectView(R.id.testtl)
    TabLayout testtl;
    /**
     * The pager's current item is always an index into contents; tab selection, the dialog's
     * cancel button and each page's next button move it with setCurrentItem, and several callbacks
     * read it to find the Content being edited.
     */
    @InjectView(R.id.testvp)
    MyViewPager testvp;     //答题页面viewpager
    /**
     * Visible only while canReply or canShow is true. submitAnswer disables it on entry, and only
     * the dialog's cancel button or MyHandler messages 2 and 7 enable it again, so a second tap
     * cannot open another dialog while one submission is in progress.
     */
    @InjectView(R.id.submit)
    TextView submit;        //提交答案按钮
    @InjectView(R.id.tishi_tv)
    TextView tishiTv;
    /**
     * Holds either the closed string or a countdown; MyHandler messages 4 and 5 rewrite it once
     * per second while a limit is running.
     */
    @InjectView(R.id.time_tv)
    TextView timeTv;
    /**
     * Favorite toggle, shown only when the screen allows neither replying nor showing a cached
     * submission; its icon always reflects Act.current.getIsFavorite().
     */
    @InjectView(R.id.favorite3)
    ImageView favorite3;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    /**
     * Filled by getQuestionCnt with the count returned from the server, shown as 99 for any count
     * above 99.
     */
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;
    @InjectView(R.id.paper_name)
    TextView paperName;
    /**
     * Relabelled with the group_work string when the paper content has type 24012, the same case
     * that filters contents down to the student's group.
     */
    @InjectView(R.id.shijuan)
    TextView shijuan;

    /**
     * Pages of the paper in display order. Tab i, page i and the seqNum label on tab i all refer
     * to contents.get(i), so filtering and shuffling must finish before the adapter is created in
     * onCreate.
     */
    private List<Content> contents;
    /**
     * Paper-level Content of Act.current; subLookTime stores the unsent look time on this object.
     */
    private Content content;
    /**
     * Replaced by a new TestVpAdapter whenever canReply changes (countdown end, GroupEvent,
     * message 1), because each page reads canReply, canShow and declassify only while it is being
     * built.
     */
    private TestVpAdapter adapter;
    private IatApplication iApp;
    /**
     * Deadline in milliseconds copied from Act.current for act type 20001; message 5 divides it by
     * 1000 and subtracts the current second to get the seconds left.
     */
    private long endTime;
    /**
     * Index of the selected tab, written in onTabSelected; every adapter rebuild uses it to reopen
     * the same page and to style the same tab as chosen.
     */
    private int currNum;
    /**
     * Voice-mark animations that resetAnim has seen on any page, so starting one voice mark first
     * stops and rewinds all the others.
     */
    private List<AnimationDrawable> mAnimationDrawables;
    /**
     * A MyHandler tied to this activity; onDestroy removes all its callbacks and messages so
     * countdown ticks and one-second download retries stop with the screen.
     */
    private Handler handler;
    /**
     * Gallery picker with cropping turned off; onActivityResult passes each result to it before
     * checking this screen's own request codes.
     */
    private ImagePicker imagePicker;
    /**
     * Image sources seen in question H5 pages, filled by JavascriptInterface1; an entry's index in
     * this list is part of the cached file name, so entries are only ever appended.
     */
    private List<String> images1;
    /**
     * Image sources seen in the answer editor web views, filled by JavascriptInterface2 with the
     * same append-only index rule.
     */
    private List<String> images2;
    /**
     * Image sources seen in the reply, correct-answer and mark web views, filled by
     * JavascriptInterface3 with the same append-only index rule.
     */
    private List<String> images3;
    private String tmpImgPath;
    /**
     * Path of the submitted _reply image or H5 file for the page handled last; showDialog and the
     * H5 edit buttons set it, and the reply image viewers read it.
     */
    private String replyFile;
    /**
     * Working-copy path (_reply2) that the camera, gallery, crop, drawing and H5 editor write
     * into. It is saved in onSaveInstanceState and restored in onCreate, so a result that arrives
     * after the activity was recreated still reads the right file.
     */
    private String replyFile2;

    /**
     * True while answers may still be changed. onCreate sets it from act type and status, and it
     * is cleared when the time limit passes, when a countdown reaches zero, or when a GroupEvent
     * 11 or 12 arrives.
     */
    private boolean canReply;
    /**
     * Set by submitAnswer when an image or file-based H5 answer exists on disk; subAnswerInClazz
     * then considers the two-step HTTP-then-socket path.
     */
    private boolean needSvr;
    /**
     * True only when extended replies are allowed, no content already holds submitted answer data
     * and at least one content has cached data. It keeps the submit button and the editors shown
     * after replying has closed.
     */
    private boolean canShow;
    /**
     * True when the act status is 4; pages then show scores, correct answers, marks and notations
     * instead of a waiting state.
     */
    private boolean declassify;
    private String lessonPath;
    /**
     * Toggle state of the up/down button for option questions; an activity field shared by all
     * pages and reset to true each time a page is built.
     */
    private boolean showOption;
    /**
     * Toggle state of the up/down button for answer panels; also shared by all pages and reset by
     * each page build.
     */
    private boolean showSub;
    /**
     * Confirm dialog created by submitAnswer; message 3 and the 10006 failure path dismiss it.
     */
    private Dialog sdialog;
    /**
     * Picture-source dialog created by showDialog; each choice dismisses it before starting its
     * activity.
     */
    private Dialog edialog;
    /**
     * Course of this act, looked up in HomePageFragment.current and then in the course table; the
     * question list button checks it before opening.
     */
    private Course course;
    /**
     * Wall-clock time when this screen was created; subLookTime adds the time since then to the
     * stored look time.
     */
    private long time1;
    /**
     * Total look time sent by subLookTime, kept in a field so the failure callback can store
     * exactly the value that failed to send.
     */
    private long time2;
    /**
     * Screen height in pixels minus 200 dp and the navigation bar; half of it caps both the option
     * list and the reply panel.
     */
    private int scheduleContentH;
    /**
     * Number of unanswered contents; submitAnswer resets it to 0 and counts, and the send methods
     * only add to it.
     */
    private int noAnswer;
    /**
     * 1-based position of the first unanswered content, or 0 when none; the dialog's cancel button
     * jumps to page noAnswerSeq - 1.
     */
    private int noAnswerSeq;

    /**
     * Static field that the H5 edit buttons set to the page's Content just before
     * ReplyEditActivity starts with request code 1005.
     */
    public static Content content2;

    /**
     * Builds the whole screen. The order matters: the reply flags, the filtered and shuffled
     * contents and the seqNums must all be final before TestVpAdapter is attached, because pages
     * and tabs read them while they are instantiated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the working file path comes back from the bundle so a
        // pending camera or editor result still finds its file.
        if (savedInstanceState != null) {
            replyFile2 = savedInstanceState.getString("file_path");
        }
        // Sets the immersive status-bar mode before the layout is inflated.
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.paper_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        getSupportActionBar().hide();
        // The screen stays on only while Persent.current is set.
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Registered here and unregistered in onDestroy; GroupEvent posts are delivered on the
        // main thread by the @Subscribe mode.
        EventBus.getDefault().register(this);
        // Must run after setContentView, because it looks the injected views up in the inflated
        // layout.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        tmpImgPath = iApp.getUserDataPath() + "/replyTmp";
        Utils.makeDir(tmpImgPath);
        // Act.current is used without a null check here and throughout, so it must be set before
        // this activity starts.
        content = Act.current.getContent();
        // The handler is created before the time checks below, which may send it a first countdown
        // message.
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        images1 = new ArrayList<>();
        images2 = new ArrayList<>();
        images3 = new ArrayList<>();
        mAnimationDrawables = new ArrayList<>();
        // Start of this visit for the look-time report.
        time1 = System.currentTimeMillis();
        // Downloaded resources and reply files of this course live here; reply files are named
        // actId + contentId + suffix, so act 7 and content 12 give 712_reply.jpg and the working
        // copy 712_reply2.jpg.
        lessonPath = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile";
        Utils.makeDir(lessonPath);


        // A reopened act (isBack 1) whose rebackToTime has passed by server time is turned back to
        // isBack 0 and its status recomputed before the flags below are derived, so it is judged
        // by its normal status.
        if (Act.current.getIsBack() == 1 && Act.current.getRebackToTime() > 0 && iApp.getServerTime() > Act.current.getRebackToTime()) {
            Act.current.setIsBack(0);
            Act.current.setStatus(iApp);
        }

        // The paper name row appears only when the content name is non-empty.
        if (Utils.isNoEmpty(Act.current.getContent().getContentName())) {
            paperName.setVisibility(View.VISIBLE);
            paperName.setText(Act.current.getContent().getContentName());
        }

        // getRealScreenHeight returns 0 when its reflective call fails, and the height below is
        // then computed from 0.
        int height = getRealScreenHeight();
        // Example: 1920 from getRealScreenHeight(), 200dp at density 3 (600px) and a 144px navigation bar give
        // 1920 - 600 - 144 = 1176.
        scheduleContentH = height - Utils.dp2px(200, this) - (checkDeviceHasNavigationBar() ? getNavigationBarHeight() : 0);

        // Act type 20000 may be answered only at status 1 or 2 and only while Persent.current is
        // set; every other type may be answered only at status 1.
        if (Act.current.getActType() == 20000) {
            if (Act.current.getStatus() == 1 || Act.current.getStatus() == 2) {
                if (Persent.current != null) {
                    canReply = true;
                } else {
                    canReply = false;
                }
            } else {
                canReply = false;
            }
        } else {
            if (Act.current.getStatus() == 1) {
                canReply = true;
            } else {
                canReply = false;
            }
        }

        // Starts true and is narrowed by the checks after the contents are loaded.
        canShow = true;

        // Status 4 alone decides whether results are shown.
        if (Act.current.getStatus() == 4) {
            declassify = true;
        } else {
            declassify = false;
        }

        // The closed label is shown first for status 4; the deadline block below may change the
        // visibility of the hint again.
        if (declassify) {
            paperTime.setVisibility(View.VISIBLE);
            tishiTv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(getString(R.string.closed));
        }

        // Type 20001 compares its absolute end time with server time and counts down with message
        // 5; other types compare getLimitTime with device time and count down with message 4.
        if (Act.current.getActType() == 20001) {
            if (Act.current.getEndTime() > 0) {
                timeTv.setVisibility(View.VISIBLE);
                paperTime.setVisibility(View.VISIBLE);
                // Past the end with no reopen, or not answerable at all, means closed and the hint
                // hidden. A reopened act that is still answerable gets neither the closed label
                // nor a countdown.
                if ((iApp.getServerTime() > Act.current.getEndTime() && Act.current.getIsBack() == 0) || !canReply) {
                    canReply = false;
                    timeTv.setText(getString(R.string.closed));
                    tishiTv.setVisibility(View.GONE);
                } else if (Act.current.getIsBack() == 0) {
                    // Copied into a field because message 5 reads the deadline on every tick.
                    endTime = Act.current.getEndTime();
                    // Message 5 re-posts itself every second until the remaining time reaches
                    // zero.
                    handler.sendEmptyMessage(5);
                }
            }
        } else {
            // A limit of 0 or less means no time limit, and the time row stays hidden.
            if (Act.current.getLimitTime() > 0) {
                timeTv.setVisibility(View.VISIBLE);
                paperTime.setVisibility(View.VISIBLE);

                // The countdown starts only when the limit is still ahead and the act is
                // answerable; otherwise replying is closed and the closed label shown.
                if (Act.current.getLimitTime() > System.currentTimeMillis() / 1000 && canReply) {
                    handler.sendEmptyMessage(4);
                } else {
                    canReply = false;
                    timeTv.setText(getString(R.string.closed));
                    tishiTv.setVisibility(View.GONE);
                }
            }
        }

        // Contents are loaded from the database into a list this method may shorten and reorder in
        // place.
        contents = Act.current.getContent().getContents(iApp.getEachDBManager());

        // 小组作业只保留本组的题目
        if (Act.current.getContent().getType() == 24012) {
            // Group papers show the group_work label instead of the paper label.
            shijuan.setText(getString(R.string.group_work));
            // Finds this student's group by groupNum; its nums value is a comma list of seqNums,
            // so "1,3,4" keeps only the contents numbered 1, 3 and 4.
            List<ActGroup> actGroups = Act.current.getActGroups(iApp.getEachDBManager());
            String groupNums = "";
            for (int i = 0; actGroups != null && i < actGroups.size(); i++) {
                ActGroup actGroup = actGroups.get(i);
                if (actGroup.getGroupNum() == Act.current.getGroupNum()) {
                    groupNums = actGroup.getNums();
                    break;
                }
            }
            // With no matching group the string stays empty; splitting it gives one empty token,
            // parseInt fails and is logged, the list stays empty, and every content is then
            // removed.
            String[] values = groupNums.split(",");
            List<Integer> ints = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                try {
                    ints.add(Integer.parseInt(values[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removal inside an index loop: j is stepped back so the element that slid into slot j
            // is checked too.
            for (int j = 0; j < contents.size(); j++) {
                if (!ints.contains(contents.get(j).getSeqNum())) {
                    contents.remove(j);
                    j--;
                }
            }
        }

        // Moves a random element from positions i to the end into position i, one position at a
        // time. With three contents, i = 0 draws from 0-2, i = 1 from 1-2 and i = 2 can only keep
        // the last one.
        if (Act.current.isOrderPaper()) {
            for (int i = 0; i < contents.size(); i++) {
                int random = getRangeInt(i);
                Content remove = contents.remove(random);
                contents.add(i, remove);
            }

            // setSeqNum changes the Content objects, so tabs, titles and the num of each sub
            // answer sent by subInClazz all use the new 1..n order.
            for (int i = 0; i < contents.size(); i++) {
                contents.get(i).setSeqNum(i + 1);
            }
        }

        for (int i = 0; i < contents.size(); i++) {
            tabLabels.add(contents.get(i).getSeqNum() + "");
        }

        // canShow survives only if extended replies are allowed, no content already has submitted
        // answer data, and at least one content holds cached data; onEvent repeats the same three
        // checks.
        if (!Act.current.isExtendReply()) {
            canShow = false;
        }

        if (canShow) {
            for (int i = 0; i < contents.size(); i++) {
                // A single content with non-empty submitted data is enough to turn canShow off.
                if (contents.get(i).getAnswer() != null && Utils.isNoEmpty(contents.get(i).getAnswer().getData())) {
                    canShow = false;
                    break;
                }
            }
        }

        if (canShow) {
            boolean hasCache = false;
            for (int i = 0; i < contents.size(); i++) {
                if (Utils.isNoEmpty(contents.get(i).getCacheData())) {
                    hasCache = true;
                    break;
                }
            }

            if (!hasCache) {
                canShow = false;
            }
        }

        // Submit and favorite are mutually exclusive: submit when anything can be sent, favorite
        // otherwise.
        if (canReply || canShow) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }

        if (canReply || canShow) {
            favorite3.setVisibility(View.GONE);
        } else {
            favorite3.setVisibility(View.VISIBLE);
        }

        // HomePageFragment.current is used without a null check, so the home fragment must exist
        // while this screen runs.
        course = HomePageFragment.current.getCourse(Act.current.getCourseId());

        if (course == null) {
            // Fallback lookup by course id in the local database; the cursor is closed whether or
            // not a row was found, and course stays null when none was.
            Cursor cc = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?", new String[]{Act.current.getCourseId()}, null, null);
            if (cc.moveToNext()) {
                course = new Course(cc, iApp.getEachDBManager());
            }
            cc.close();
        }

        // The favorite icon reflects the stored flag of the act.
        favorite3.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);

        // The adapter is created only now, after contents and all reply flags are final.
        adapter = new TestVpAdapter();
        testvp.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, so the custom tab views can only be
        // attached after this call.
        testtl.setupWithViewPager(testvp);

        // Each tab's default view is replaced by getTabView's 30 dp square coloured by answer
        // state.
        for (int i = 0; i < testtl.getTabCount(); i++) {
            TabLayout.Tab tab = testtl.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }

        // The first tab is styled as chosen here because the selection listener is only added
        // below.
        if (testtl.getTabCount() > 0) {
            TextView customView = (TextView) testtl.getTabAt(0).getCustomView();
            customView.setTextColor(Color.WHITE);
            customView.setBackgroundResource(R.drawable.s_test_choose_shape);
        }

        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The indicator colour is set twice; white, set last, is the one in effect.
        testtl.setSelectedTabIndicatorColor(Color.WHITE);

        // Tab selection drives the pager: the chosen tab gets the chosen style with white text,
        // the pager jumps to it without animation, and currNum remembers the index for later
        // adapter rebuilds.
        testtl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView customView = (TextView) testtl.getTabAt(tab.getPosition()).getCustomView();
                String data = null;
                // A content without an answer object is treated as having no submitted data.
                if (contents.get(tab.getPosition()).getAnswer() != null) {
                    data = contents.get(tab.getPosition()).getAnswer().getData();
                }
                String cacheData = contents.get(tab.getPosition()).getCacheData();

                if (customView != null) {
                    if (!canReply && !canShow) {
                        if (contents.get(tab.getPosition()).getGotScore() > 0 && declassify) {
                            customView.setBackgroundResource(R.drawable.s_test_correct_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_error_shape);
                        }
                    } else {
                        // Six or twelve zeros is the option string with nothing selected, so it
                        // counts as unanswered like null or empty; a tab is unanswered only when
                        // both submitted data and cache are unanswered.
                        if ((data == null || TextUtils.isEmpty(data) || data.equals("000000000000") || data.equals("000000")) && (cacheData == null || TextUtils.isEmpty(cacheData) || cacheData.equals("000000000000") || cacheData.equals("000000"))) {
                            customView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                        }
                    }
                    customView.setBackgroundResource(R.drawable.s_test_choose_shape);
                    customView.setTextColor(Color.WHITE);

                    testvp.setCurrentItem(tab.getPosition(), false);
                    currNum = tab.getPosition();

                }
            }

            // Restores the state style of the tab being left, hides the soft keyboard opened on
            // that page, and stops any voice mark that was playing.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView customView = (TextView) testtl.getTabAt(tab.getPosition()).getCustomView();

                String data = null;
                if (contents.get(tab.getPosition()).getAnswer() != null) {
                    data = contents.get(tab.getPosition()).getAnswer().getData();
                }
                String cacheData = contents.get(tab.getPosition()).getCacheData();

                if (customView != null) {
                    // When nothing can be edited, a tab gets the correct style only if
                    // declassified and scored above zero; every other tab, unscored ones included,
                    // gets the error style.
                    if (!canReply && !canShow) {
                        if (contents.get(tab.getPosition()).getGotScore() > 0 && declassify) {
                            customView.setBackgroundResource(R.drawable.s_test_correct_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_error_shape);
                        }
                    } else {
                        if ((data == null || TextUtils.isEmpty(data) || data.equals("000000000000") || data.equals("000000")) && (cacheData == null || TextUtils.isEmpty(cacheData) || cacheData.equals("000000000000") || cacheData.equals("000000"))) {
                            customView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                        }
                    }
                    customView.setTextColor(Color.BLACK);

                    // The window token of the tab view is used only to identify this window for
                    // hiding the keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customView.getWindowToken(), 0);
                }

                // Leaving a tab stops audio so a voice mark does not keep playing on a hidden
                // page.
                MediaManager.release();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        testvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                System.out.println(i + "*" + v + "*" + i1);
            }

            @Override
            public void onPageSelected(int i) {
                View primaryItemView = adapter.getPrimaryItem();
                // findViewById relies on every test_vp_item page having option_view and
                // iea_ll_singer, whatever type its content is.
                ScrollView sv = (ScrollView) primaryItemView.findViewById(R.id.option_view);
                VideoViewManager.instance().pause();
                LinearLayout singLl = (LinearLayout) primaryItemView.findViewById(R.id.iea_ll_singer);
                sv.scrollTo(0, 0);
                AnimationDrawable animationDrawable = (AnimationDrawable) singLl.getBackground();
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
                contents.get(i).setPlaying(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        getQuestionCnt();

    }

    /**
     * Leaving the screen releases the video player and audio and clears the playing flag of the
     * current content, so the voice control shows as stopped on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VideoViewManager.instance().release();
        MediaManager.release();
        // The bounds check guards against a current item beyond the list, for example when
        // contents is empty.
        if (contents != null && testvp.getCurrentItem() < contents.size()) {
            if (contents.get(testvp.getCurrentItem()) != null) {
                contents.get(testvp.getCurrentItem()).setPlaying(false);
            }
        }
    }

    /**
     * The video manager gets the back press first; only when it reports the press unhandled does
     * the activity close.
     */
    @Override
    public void onBackPressed() {

        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns a random index in [min, contents.size()). With 5 contents and min 2, max is 3 and
     * the result is 2, 3 or 4; min must be less than the size, which the shuffle loop guarantees.
     */
    public int getRangeInt(int min) {
        int max = contents.size() - min;
        return (int) (Math.random() * max) + min;
    }

    /**
     * Asks the server (command 5010602) for the statistics of this act to show its question count;
     * a non-numeric actId makes parseLong fail and no request is sent.
     */
    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder req = StudentProto.GetActStatisReq.newBuilder();
        try {
            req.addActIds(Long.parseLong(Act.current.getActId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Utils.centerToBytes packs the command number and the serialized request into the map
        // that MyHttpUtils.request takes.
        final HashMap<String, Object> map = Utils.centerToBytes(5010602, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetActStatisRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetActStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetActStatisRes data) {
                // Only the first statistics entry is used, since the request names a single act.
                if (data.getStatisCount() > 0) {
                    final StudentProto.ActStatisPb actStatisPb = data.getStatis(0);
                    // The text view is changed inside runOnUiThread, which is required whenever
                    // this listener runs on a worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (actStatisPb.getQuestionCnt() <= 99) {
                                questionCnt.setText(actStatisPb.getQuestionCnt() + "");
                            } else {
                                questionCnt.setText("99");
                            }
                        }
                    });
                }
            }

            // A failed count request leaves the previous text in place.
            @Override
            public void onFailed(int errCode) {

            }
        });
    }

    /**
     * Formats seconds as mm:ss below an hour and hh:mm:ss from one hour on, padding each part to
     * two digits; hours above 99 simply grow. 7 gives 00:07, 75 gives 01:15 and 3725 gives
     * 01:02:05. Callers pass only positive values.
     */
    public static String getTime(int s) {
        if (s < 10) {
            return "00:0" + s;
        } else if (s < 60) {
            return "00:" + s;
        } else if (s < 3600) {
            int m = s / 60;
            int sec = s - m * 60;
            if (m < 10) {
                if (sec < 10) {
                    return "0" + m + ":0" + sec;
                } else {
                    return "0" + m + ":" + sec;
                }
            } else {
                if (sec < 10) {
                    return m + ":0" + sec;
                } else {
                    return m + ":" + sec;
                }
            }
        } else {
            // Hours are split off first and the rest is split into minutes and seconds: 3725 is 1
            // hour, 125 s left, 2 minutes and 5 seconds.
            int h = s / 3600;
            int ss = s - h * 3600;
            int m = ss / 60;
            int sec = ss - m * 60;
            if (h < 10) {
                if (m < 10) {
                    if (sec < 10) {
                        return "0" + h + ":0" + m + ":0" + sec;
                    } else {
                        return "0" + h + ":0" + m + ":" + sec;
                    }
                } else {
                    if (sec < 10) {
                        return "0" + h + ":" + m + ":0" + sec;
                    } else {
                        return "0" + h + ":" + m + ":" + sec;
                    }
                }
            } else {
                if (m < 10) {
                    if (sec < 10) {
                        return h + ":0" + m + ":0" + sec;
                    } else {
                        return h + ":0" + m + ":" + sec;
                    }
                } else {
                    if (sec < 10) {
                        return h + ":" + m + ":0" + sec;
                    } else {
                        return h + ":" + m + ":" + sec;
                    }
                }
            }
        }

    }

    @Override
    @OnClick({R.id.img_back, R.id.submit, R.id.favorite3, R.id.question_bg})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite3:
                // Flips between 0 and 1 and persists through setFavorite; the icon is then read
                // back from Act.current so it shows the stored value.
                int isFavorite = Act.current.getIsFavorite();
                // 收藏 活动
                if (isFavorite == 0) {
                    isFavorite = 1;
                } else {
                    isFavorite = 0;
                }
                Act.current.setFavorite(isFavorite, iApp.getEachDBManager());
                favorite3.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);
                break;

            case R.id.img_back:
                // Back simply closes; cached answers stay stored because every edit was already
                // written with setCache.
                finish();
                break;

            case R.id.submit:
                // Submission goes through the confirm dialog, never straight to the network.
                submitAnswer();
                break;


            case R.id.question_bg:
                // Questions are refused when no course was found or for a course with termId 0 and
                // type 18000, and also while Persent.current is set.
                if (course == null || (course.getTermId() == 0 && course.getCourseType() == 18000)) {
                    ToastUtils.showShortToast(getString(R.string.local_no_question));
                } else {
                    if (Persent.current == null) {
                        // The question list is opened with the act id, the course id and the type
                        // "act".
                        Intent intent = new Intent(this, QuestionListActivity.class);
                        intent.putExtra("id", Act.current.getActId());
                        intent.putExtra("courseId", course.getCourseId());
                        intent.putExtra("type", "act");
                        startActivity(intent);
                    } else {
                        ToastUtils.showShortToast(getString(R.string.begin_no_question));
                    }
                }
                break;

        }
    }

    /**
     * Labels are the seqNums of contents after filtering and shuffling.
     */
    private List<String> tabLabels = new ArrayList<>();

    /**
     * When a web view intercepts a link load it sets this to false, and the next openImage run is
     * skipped and sets it back. openImage waits 500 ms before checking, which lets
     * shouldOverrideUrlLoading run first for the same tap.
     */
    private boolean tiaozhuan = true;

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // Disabled until the dialog's cancel button or a send result enables it again.
        submit.setEnabled(false);
        noAnswerSeq = 0; // 第一道未做题
        // Both counters are reset before counting, because the send methods only add to them.
        noAnswer = 0;
        // Reset so that only files present at this submission choose the send path.
        needSvr = false; //有文件结果
        // Counts contents that are unanswered now but still hold an earlier submission (a _reply
        // file or non-empty submitted data); the dialog shows this number on a second line.
        int exceptCount = 0;
        for (int i = 0; i < contents.size(); i++) {
            String cacheData = contents.get(i).getCacheData();
            // getAnswer() is used without a null check, so each content must carry an answer
            // object here.
            String data = contents.get(i).getAnswer().getData();
            int mimeType = contents.get(i).getAnswer().getMimeType();
            // Image answers count as answered only when the working copy _reply2.jpg exists, and
            // any such file turns needSvr on.
            if (mimeType == 2) { //图片
                File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg");
                if (!file.exists()) {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                    // Without a working copy, an existing submitted _reply.jpg still counts in
                    // exceptCount.
                    if (new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg").exists()) {
                        exceptCount++;
                    }
                } else //有文件结果 走发送文件流程
                    needSvr = true;
            } else if (mimeType == 1) { //文本
                // Text answers are answered when the cache is non-empty, except type 24001 with
                // nothing selected. Cache "010000" is answered; "000000" is unanswered and also
                // counts in exceptCount when the submitted data holds a real selection.
                if (Utils.isNoEmpty(cacheData)) {
                    if (contents.get(i).getType() == 24001
                            && (cacheData.equals("000000000000") || cacheData.equals("000000"))) {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                        if ((contents.get(i).getType() == 24001 && data != null && !data.equals("000000000000") && !data.equals("000000"))
                                || (contents.get(i).getType() != 24001 && Utils.isNoEmpty(data)))
                            exceptCount++;
                    }
                } else {
                    // An empty cache is unanswered; the earlier submission counts in exceptCount
                    // when its data is non-empty, or for type 24001 not all zeros.
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                    if ((contents.get(i).getType() == 24001 && data != null && !data.equals("000000000000") && !data.equals("000000"))
                            || (contents.get(i).getType() != 24001 && Utils.isNoEmpty(data)))
                        exceptCount++;
                }
            } else if (mimeType == 6) {//h5
                // h5Type 1 answers live in _reply2.h5 and need a non-empty file; h5Type 0 answers
                // are the cached markup string itself.
                if (contents.get(i).getH5Type() == 1) {
                    File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5");
                    if (file.exists() && file.length() > 0) { //有文件结果 走发送文件流程
                        needSvr = true;
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                        if (new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5").exists()) {
                            exceptCount++;
                        }
                    }
                } else if (contents.get(i).getH5Type() == 0) {
                    // An empty cache makes an inline H5 answer unanswered, and non-empty submitted
                    // data counts it in exceptCount.
                    if (! Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        if (noAnswerSeq == 0)
                            noAnswerSeq = i + 1;
                        noAnswer++;
                        if (Utils.isNoEmpty(data))
                            exceptCount++;
                    }
                }
            }
        }
        // Dialog content depends on the counts: with unanswered items it shows their number, a
        // finish label and the no icon; otherwise a ready message, a check-up label and the yes
        // icon.
        sdialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(
                R.layout.s_paper_sub_dialog, null);
        TextView cancelTv = (TextView)view.findViewById(R.id.cancel);
        TextView dataTv = (TextView)view.findViewById(R.id.data_tv);
        TextView dataTv2 = (TextView)view.findViewById(R.id.data_tv2);
        ImageView iconIv = (ImageView)view.findViewById(R.id.icon_iv);
        TextView sureTv = (TextView)view.findViewById(R.id.sure);
        if (noAnswer != 0) {
            dataTv.setText(String.format(getString(R.string.no_answer_num), noAnswer));
            cancelTv.setText(getString(R.string.finish_act));
            iconIv.setImageResource(R.drawable.s_paper_no);
            // The second line appears only when some unanswered items still hold an earlier
            // submission.
            if (exceptCount > 0) {
                dataTv2.setVisibility(View.VISIBLE);
                dataTv2.setText(String.format(getString(R.string.paper_except_answer), exceptCount));
            }
        } else {
            dataTv.setText(getString(R.string.can_sub));
            cancelTv.setText(getString(R.string.check_up));
            iconIv.setImageResource(R.drawable.s_paper_yes);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noAnswerSeq is 1-based, so the page index is noAnswerSeq - 1: if the third
                // content is the first unanswered one, noAnswerSeq is 3 and page 2 opens.
                if (noAnswer == 0 || noAnswerSeq <= 0) {
                    testvp.setCurrentItem(0, false);
                } else {
                    testvp.setCurrentItem(noAnswerSeq - 1, false);
                }
                submit.setEnabled(true);
                sdialog.dismiss();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 20000 goes through subAnswerInClazz, which chooses socket or
                // HTTP-then-socket; every other type is sent over HTTP alone with subOutClazz(0).
                if (Act.current.getActType() == 20000) {
                    ToastUtils.showShortToast(getString(R.string.submiting));
                    subAnswerInClazz(needSvr);
                } else {
                    ToastUtils.showShortToast(getString(R.string.submiting));
                    subOutClazz(0);
                }
            }
        });
        sdialog.setContentView(view);
        // Outside touches do not close the dialog, so the submit button stays tied to the two
        // dialog buttons.
        sdialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = sdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the screen width minus 300 px, so a 1080 px wide screen gives a 780 px dialog.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sdialog.getWindow().setAttributes(lp);
        sdialog.show();
    }

    /**
     * 提交课中答案
     * @param needSvr 有文件添加需走文件发送流程
     */
    private void subAnswerInClazz(boolean needSvr){
        // The two-step path needs a file answer on disk, a Persent.current whose conMode is not 4,
        // and version codes of at least 4 from both getPcVersionCode and getCenterVersionCode;
        // otherwise everything goes over the lesson socket with the files attached.
        boolean tongbu = false;
        if (needSvr && null != Persent.current
                && Persent.current.getConMode() != 4
                && Persent.current.getPcVersionCode() >= 4
                && iApp.getCenterVersionCode() >= 4) {
            tongbu = true;
        }
        if (tongbu) {
            // subOutClazz(1) first sends the answers over HTTP, and its success hands the response
            // to subInClazz, which then does not attach the files.
            subOutClazz(1);
        } else {
            subInClazz(null);
        }
    }

    /**
     * 课中发送
     */
    private void subInClazz(StudentProto.SubmitActAnswerRes result) {
        // Sends one SubmitAnswerPb numbered with the act's seqNum, holding one child per content
        // numbered with that content's seqNum, with command 302053 on PersentLessonActivity.client
        // together with any collected files.
        LessonProto.SubmitAnswerReq.Builder submitAnswerReq = LessonProto.SubmitAnswerReq.newBuilder();
        LessonProto.SubmitAnswerPb.Builder submitAnswerPb = LessonProto.SubmitAnswerPb.newBuilder();
        submitAnswerPb.setNum(Act.current.getSeqNum());
        // Files are attached in content order, and each child records its own file length in
        // fileLen.
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < contents.size(); i++) {
            LessonProto.SubmitAnswerPb.Builder submitAnswerPbChild = LessonProto.SubmitAnswerPb.newBuilder();
            submitAnswerPbChild.setNum(contents.get(i).getSeqNum());
            CommunalProto.DataResourcePb.Builder dataSubPb = CommunalProto.DataResourcePb.newBuilder();
            // Data id 0 is the default for every child unless the HTTP response supplies one.
            dataSubPb.setId(0L);
            // After subOutClazz(1) the HTTP response lists ids per contentId; the matching child
            // gets that dataId and answerId.
            if (result != null) {
                if(result.getAnswerFileIdsCount() > 0) {
                    for (int j = 0; j < result.getAnswerFileIdsCount(); j++) {
                        if(contents.get(i).getContentId().equals("" + result.getAnswerFileIds(j).getContentId())) {
                            dataSubPb.setId(result.getAnswerFileIds(j).getDataId());
                            submitAnswerPbChild.setAnswerId(result.getAnswerFileIds(j).getAnswerId());
                            break;
                        }
                    }
                }
            }
            String cacheData = contents.get(i).getCacheData();
            int mimeType = contents.get(i).getAnswer().getMimeType();
            if (mimeType == 2) {
                File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg");
                if (file.exists()) {
                    // With ids from the HTTP step the file is not attached and fileLen is 0;
                    // otherwise the file is attached and its length recorded.
                    if(result != null && result.getAnswerFileIdsCount() > 0) {
                        dataSubPb.setFileLen(0L);
                    } else {
                        files.add(file);
                        dataSubPb.setFileLen((int) file.length());
                    }
                    dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dataSubPb.setData("jpg");
                    submitAnswerPbChild.setAnswer(dataSubPb.build());
                } else {
                    // An unanswered content still gets a child below, only without an answer
                    // field.
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                }
            } else if (mimeType == 1) {
                // Text is sent only when the cache is non-empty and, for type 24001, not all
                // zeros; this method never falls back to submitted data.
                if (Utils.isNoEmpty(cacheData)
                        && (contents.get(i).getType() != 24001 || (!cacheData.equals("000000000000") && !cacheData.equals("000000")))) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dataSubPb.setFileLen(0L);
                    dataSubPb.setData(cacheData);
                    submitAnswerPbChild.setAnswer(dataSubPb.build());
                } else {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                }
            } else if (mimeType == 6) { //h5
                if (contents.get(i).getH5Type() == 1) {
                    File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5");
                    // A file-based H5 answer is sent only when _reply2.h5 exists and is non-empty,
                    // mirroring the count in submitAnswer.
                    if (file.exists() && file.length() > 0) { //有文件结果
                        if(result != null && result.getAnswerFileIdsCount() > 0) {
                            dataSubPb.setFileLen(0L);
                        } else {
                            files.add(file);
                            dataSubPb.setFileLen((int)file.length());
                        }
                        dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                        dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                        dataSubPb.setData("h5");
                        submitAnswerPbChild.setAnswer(dataSubPb.build());
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                    }
                } else if (contents.get(i).getH5Type() == 0) { //文本
                    // Inline H5 answers send the cached markup as SHORT_TEXT.
                    if (Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                        dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                        dataSubPb.setFileLen(0L);
                        dataSubPb.setData(contents.get(i).getCacheData());
                        submitAnswerPbChild.setAnswer(dataSubPb.build());
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                    }
                }
            }
            // Every content adds one child, so the child list always has one entry per content,
            // answered or not.
            submitAnswerPb.addSubAnswers(submitAnswerPbChild.build());
        }
        LessonProto.SubmitAnswerReq subPb = submitAnswerReq.setAnswer(submitAnswerPb.build()).build();
        // ProtoCallback parses the reply as SubmitAnswerRes before onData is called; oError
        // receives the failure code instead.
        PersentLessonActivity.client.emit(302053, subPb.toByteArray(), files, new ProtoCallback(
                LessonProto.SubmitAnswerRes.class, new TPCallBack<LessonProto.SubmitAnswerRes>() {

            @Override
            public void onData(LessonProto.SubmitAnswerRes subAnswerRes, byte[] data,
                               File file) {
                // A score in the reply closes the act locally with that score, the last student id
                // and this course's actFile directory.
                if (subAnswerRes.hasScore())
                    Act.current.close(iApp, subAnswerRes.getScore(),iApp.getLastStuId(),
                                                 iApp.getUserDataPath() +"/"+ Act.current.getCourseId() +"/actFile");
                // After success each non-empty cache becomes the stored answer, and each _reply2
                // working file is copied over its _reply name, so the read-only view later shows
                // what was sent.
                for (int i = 0; i < contents.size(); i++) {
                    String data_now = contents.get(i).getCacheData();
                    if (Utils.isNoEmpty(data_now)) {
                        contents.get(i).setAnswer(iApp,data_now);
                    }
                    int mimeType = contents.get(i).getAnswer().getMimeType();
                    if (mimeType == 2) {
                        String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg";
                        String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg";
                        if (new File(fileName_).exists())
                            Utils.copyFile(fileName_, fileName);
                    } else if (mimeType == 6) {
                        // The H5 storage type is persisted from h5Type so later page builds read
                        // the answer from the right place.
                        if (contents.get(i).getH5Type() == 1) { //修改DB的值
                            contents.get(i).setAnswerStroageType(iApp.getEachDBManager(),CommunalProto.StorageType.LOCAL_FILE);
                        } else {
                            contents.get(i).setAnswerStroageType(iApp.getEachDBManager(),CommunalProto.StorageType.SHORT_TEXT);
                        }
                        String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5";
                        String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5";
                        if (new File(fileName_).exists())
                            Utils.copyFile(fileName_, fileName);
                    }
                }
                // Message 3 dismisses the dialog, removes the act from the new-act list, reports
                // look time and closes the screen.
                handler.sendEmptyMessage(3);//成功
            }

            @Override
            public void oError(int errorCode) {
                // Message 2 enables the submit button again and shows the failure toast.
                handler.sendEmptyMessage(2);
            }
        }));
    }

    /**
     * 课外发送
     * @param type 0 课外完全发送 1 课中先提交获取文件id，再发送文件
     */
    private void subOutClazz(int type) {
        // Builds a SubmitActAnswerReq whose parent holds actId and the paper contentId and whose
        // sub answers cover only answered contents; photo files of type 24002 contents go into the
        // HTTP params. type 0 finishes here, type 1 continues into subInClazz.
        StudentProto.SubmitActAnswerReq.Builder bl = StudentProto.SubmitActAnswerReq
                .newBuilder();
        StudentProto.ActAnswerPb.Builder blc = StudentProto.ActAnswerPb
                .newBuilder();
        blc.setActId(Long.parseLong(Act.current.getActId()));
        blc.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
        for (int i = 0; i < contents.size(); i++) { // 集合中添加元素
            String data_cache = contents.get(i).getCacheData();
            String data = contents.get(i).getAnswer().getData();
            // A content is sent when either cache or submitted data is non-null, non-empty and not
            // six or twelve zeros; the value sent is the cache if non-empty, else the data. Empty
            // cache with data "001000" sends "001000".
            if (((data_cache != null && !data_cache.equals("000000000000") && !data_cache.equals("000000") && !TextUtils.isEmpty(data_cache))
                    || (data != null && !data.equals("000000000000") && !data.equals("000000") && !TextUtils.isEmpty(data)))) {
                StudentProto.ActAnswerPb.Builder blo = StudentProto.ActAnswerPb.newBuilder();
                blo.setActId(Long.parseLong(Act.current.getActId()));
                blo.setContentId(Long.parseLong(contents.get(i).getContentId()));
                CommunalProto.DataResourcePb.Builder dataSubPb = CommunalProto.DataResourcePb.newBuilder();
                dataSubPb.setId(0L);
                // Mime 2 is sent as a LOCAL_FILE image, 1 as SHORT_TEXT text, and 6 as H5 stored
                // as a file or as short text by h5Type.
                if (contents.get(i).getAnswer().getMimeType() == 2) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 1) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 6) {
                    if (contents.get(i).getH5Type() == 1) {
                        dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    } else {
                        dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    }
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                }
                blo.setAnswer(dataSubPb.build());
                blc.addSubAnswers(blo.build());
            } else { //未做的题
                if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                noAnswer++;
            }
        }
        StudentProto.SubmitActAnswerReq subOne = bl.setAnswer(blc.build()).build();
        // Command 501046 carries the serialized request; files are added to the same map
        // afterwards.
        HashMap params = Utils.centerToBytes(
                501046, subOne.toByteArray());
        // Only type 24002 contents whose cache names an existing file in lessonPath are attached;
        // the cache value, such as 712_reply2.jpg, is both the param key and the file name.
        for (int i = 0; i < contents.size(); i++) {
            String photoPath = contents.get(i).getCacheData();
            if (photoPath != null && !photoPath.equals("000000000000")
                    && !photoPath.equals("000000") && !TextUtils.isEmpty(photoPath)
                    && contents.get(i).getType() == 24002
                    && new File(lessonPath + "/" + photoPath).exists())
                params.put(photoPath,new File(lessonPath + "/" + photoPath));
        }

        MyHttpUtils.getInstance().request(iApp,params,
                StudentProto.SubmitActAnswerRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {

            @Override
            public void onSuccess(StudentProto.SubmitActAnswerRes arg) {
                // type 0 finishes the submission here; type 1 continues over the socket with the
                // ids from this response.
                if (type == 0) { //课外回答
                    // Same local bookkeeping as the socket success: cache becomes the answer and
                    // _reply2 files are copied to _reply.
                    for (int i = 0; i < contents.size(); i++) {
                        String data_now = contents.get(i).getCacheData();
                        if (Utils.isNoEmpty(data_now)) {
                            contents.get(i).setAnswer(iApp,data_now);
                        }
                        int mimeType = contents.get(i).getAnswer().getMimeType();
                        if (mimeType == 2) {
                            String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg";
                            String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg";
                            if (new File(fileName_).exists())
                                Utils.copyFile(fileName_, fileName);
                        } else if (mimeType == 6) {
                            if (contents.get(i).getH5Type() == 1) { //修改DB的值
                                contents.get(i).setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);
                            } else {
                                contents.get(i).setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
                            }
                            String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5";
                            String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5";
                            if (new File(fileName_).exists())
                                Utils.copyFile(fileName_, fileName);
                        }
                    }
                    // A successful resubmission of a reopened act clears isBack in the database,
                    // recomputes the status and clears the answer-finish flag in the system
                    // config.
                    if(Act.current.getIsBack() == 1){
                        Act.current.setIsBack(0,iApp.getEachDBManager());
                        Act.current.setStatus(iApp);
                        iApp.getSysConfig().setAnswerFinish(false);
                    }
                    handler.sendEmptyMessage(3);//成功
                } else { //1: 已获取文件id，课中发送文件
                    subInClazz(arg);
                }
            }
            @Override
            public void onFailed(int error) {
                // 90007 shows the repeat-data message through message 7; 10004 only shows a toast;
                // 10006 shows a toast, stores status 3 and closes the dialog; any other code goes
                // to message 2.
                if (error == 90007) {
                    handler.sendEmptyMessage(7);
                } else if (error == 10004) {//活动已经关闭，不能提交答案
                    ToastUtils.showShortToast(getString(R.string.closed_act));
                } else if (error == 10006) {
                    ToastUtils.showShortToast(getString(R.string.answer_marked));
                    Act.current.setStatus(3,iApp.getEachDBManager());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is closed on the UI thread, while the status change is
                            // written directly in this callback.
                            if (null != sdialog) sdialog.dismiss();
                        }
                    });
                } else
                    handler.sendEmptyMessage(2);//失败
            }
        });
    }

    /**
     * Draws without replacement: picks a random element, removes it and returns it. From [0,1,2],
     * drawing index 1 returns 1 and leaves [0,2]. The list must be non-empty, and drawing until it
     * is empty yields a random permutation.
     */
    public int getRangeInt(List<Integer> rang) {
        int randomIndex = (int) (Math.random() * rang.size());
        int ran = rang.get(randomIndex);
        rang.remove(randomIndex);
        return ran;
    }

    /**
     * Shows the more-options arrow only while the last option's button is out of view. With no
     * options, or when replying is closed, the arrow is hidden.
     */
    private void optionMoreShow(final ScrollView scrollView, Content content, final ImageView[] optionImgs, final ImageView optionsMoreBt) {
        final Rect scrollBounds = new Rect();
        scrollView.getRootView().getHitRect(scrollBounds);
        final List<Option> options = content.getOptions(iApp.getEachDBManager());
        if (options.size() > 0 && canReply) {
            // getLocalVisibleRect returns false once no part of the last option's button is on
            // screen; the array index requires at most twelve options.
            if (optionImgs[options.size() - 1].getLocalVisibleRect(scrollBounds)) {
                optionsMoreBt.setVisibility(View.GONE);
            } else {
                optionsMoreBt.setVisibility(View.VISIBLE);
            }
        } else {
            optionsMoreBt.setVisibility(View.GONE);
        }
    }

    /**
     * Injects a script that reports each img src to readImageUrl of the object registered as
     * imagelistner and routes each image's click to openImage. It runs from onPageFinished, so it
     * sees only images present when loading ends.
     */
    private void addImageClickListner1(WebView mWebView) {
        mWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "window.imagelistner.readImageUrl(objs[i].src);   objs[i].onclick=function()   "
                + "{   "
                + "window.imagelistner.openImage(this.src);    "
                + "}  "
                + "}"
                + "})()");
    }

    /**
     * Caches one web image on the app's executor: sources starting with http are downloaded,
     * anything else is decoded as base64. When executorService is null nothing is cached, and
     * openImage then finds no file and does nothing.
     */
    private void initImg(final String img, final String path) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (img.startsWith("http")) {
                    downNetFile(img, path);
                } else {
                    base64ToFile(img, path);
                }
            }
        };
        if (iApp.executorService != null) {
            iApp.executorService.execute(runnable);
        }
    }

    /**
     * Decodes base64 into targetPath after turning each %2B back into +, the URL-encoded form of
     * that character. Returns true after a full write and false on any failure, including invalid
     * base64 or an unwritable path.
     */
    public static boolean base64ToFile(String base64Code, String targetPath) {//base64字符串转化成图片
        try {
            byte[] buffer = Base64.decode(base64Code.replaceAll("%2B", "\\+"), Base64.DEFAULT);
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) {//调整异常数据
                    buffer[i] += 256;
                }
            }
            // The stream is closed in finally, so a failed write does not leave the file open.
            OutputStream out = new FileOutputStream(targetPath);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads a web image into path; a failed download deletes the file so a later exists()
     * check does not find a partial image.
     */
    private void downNetFile(String img, final String path) {
        MyHttpUtils.getInstance().download(img, path, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFailed() {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 2.75 is 82.5, plus 0.5 gives 83 px.
     */
    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Saves the working-file path before the framework state, so onCreate can restore it after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("file_path", replyFile2);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Dispatches results by request code: 1005 from ReplyEditActivity, 3 from crop, 4 from
     * DrawImageActivity and 5 from the camera. Each branch acts on testvp's current item and the
     * view getPrimaryItem holds, so the user must still be on the page that started the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result first, which completes a gallery pick through its callback in
        // showDialog.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        // Type "file" means the editor wrote replyFile2; any other type means the answer came back
        // as an inline string in the data extra.
        if (requestCode == 1005 && data != null && Utils.isNoEmpty(data.getStringExtra("type"))) {
            if (data.getStringExtra("type").equals("file")) {
                if (new File(replyFile2).exists()) {
                    View viewCurrent = adapter.getPrimaryItem();
                    ImageView h5Img = (ImageView) viewCurrent.findViewById(R.id.h5_img);
                    MyWebView h5Wv = (MyWebView) viewCurrent.findViewById(R.id.answer_wv);
                    Content content = contents.get(testvp.getCurrentItem());
                    content.setH5Type(1);
                    // The cache is set to the file name unless submitted data exists and the cache
                    // already names this file.
                    if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.h5").equals(content.getCacheData())) {
                        content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.h5", Act.current.getActId());
                    }
                    h5Img.setVisibility(View.GONE);
                    h5Wv.setVisibility(View.VISIBLE);
                    // The edited file is read and shown at once, replacing the placeholder image.
                    h5Wv.loadDataWithBaseURL(null, Utils.readH5File(replyFile2), "text/html", "UTF-8", null);
                    // Persisting LOCAL_FILE lets later page builds and submissions read the answer
                    // from _reply2.h5.
                    content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);

                }
            } else {
                View viewCurrent = adapter.getPrimaryItem();
                ImageView h5Img = (ImageView) viewCurrent.findViewById(R.id.h5_img);
                MyWebView h5Wv = (MyWebView) viewCurrent.findViewById(R.id.answer_wv);
                Content content = contents.get(testvp.getCurrentItem());
                // h5Type 0 marks the answer as inline, so the cache itself is the answer
                // submitted.
                content.setH5Type(0);
                content.setCache(iApp.getEachDBManager(), data.getStringExtra("data"), Act.current.getActId());
                h5Img.setVisibility(View.GONE);
                h5Wv.setVisibility(View.VISIBLE);
                // The h5_head string is prefixed to inline markup before display, as for question
                // H5 content.
                h5Wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + data.getStringExtra("data"), "text/html", "UTF-8", null);
                content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
            }
        } else if (requestCode == 3 || requestCode == 4) {
            // Crop and draw results: the edited file is decoded, recompressed in place by
            // ImageCompereUtils.compressImg, measured and shown.
            Bitmap bitmap = BitmapFactory.decodeFile(replyFile2);
            ImageView imgCurrent = (ImageView) adapter.getPrimaryItem().findViewById(R.id.answer_img);
            imgCurrent.setImageResource(R.drawable.s_pic_loading);
            Content content = contents.get(testvp.getCurrentItem());
            // The cache is set to the _reply2.jpg name unless submitted data exists and the cache
            // already names it.
            if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
            }
            ImageCompereUtils.compressImg(bitmap, new File(replyFile2), this);
            Utils.setImgHight(imgCurrent, iApp, replyFile2);
            imgCurrent.setImageBitmap(BitmapFactory.decodeFile(replyFile2));
        } else if (requestCode == 5) {
            // Camera result: nothing happens when the camera did not write the file.
            final File file = new File(replyFile2);
            if (!file.exists()) {
                return;
            }
            // The photo goes through ImageCompereUtils.rotaingImageView and compressImg before it
            // is shown.
            Bitmap bitmap = ImageCompereUtils.rotaingImageView(replyFile2);
            ImageCompereUtils.compressImg(bitmap, new File(replyFile2), this);
            ImageView imgCurrent = (ImageView) adapter.getPrimaryItem().findViewById(R.id.answer_img);
            imgCurrent.setImageResource(R.drawable.s_pic_loading);
            Content content = contents.get(testvp.getCurrentItem());
            if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
            }
            Utils.setImgHight(imgCurrent, iApp, replyFile2);
            imgCurrent.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /**
     * Starts the system crop on a copy (_reply_tmp.jpg) and writes the output over the original
     * path, so source and target are different files. The result returns with request code 3.
     */
    private void crop(String imgPathName) {
        String imgPathName2 = lessonPath + "/_reply_tmp.jpg";
        Utils.copyFile(imgPathName, imgPathName2);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri outputUri = Uri.fromFile(new File(imgPathName));
        // From API 24 both URIs come from the FileProvider with read and write grants, and the
        // output URI is also put in ClipData so the grant flags apply to it; older versions use
        // file URIs.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile
                    (PaperActivity.this, "cn.cyronex.iat3.FileProvider",new File(imgPathName2));//provider
            intent.setDataAndType(contentUri, "image/*");
            outputUri = FileProvider.getUriForFile(PaperActivity.this, "cn.cyronex.iat3.FileProvider", new File(imgPathName));
            intent.setClipData(ClipData.newRawUri("", outputUri));

        }else {

            intent.setDataAndType(Uri.fromFile(new File(imgPathName2)), "image/*");
        }

        intent.putExtra("s_crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Request code 3 sends the result to the crop and draw branch of onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops GroupEvent delivery, and clearing the handler drops countdown ticks
        // and pending retries.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches a question resource over the lesson socket (command 302101, type 1, addressed by act
     * seqNum and content seqNum), saves it with doFile and shows it in whichever of the three
     * views is non-null. isDown stays true until a reply arrives, so rebuilt pages do not start a
     * second download.
     */
    private void downClazzFile(final int subNum, final Content content, final ImageView dataIv, final VideoView dataVv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setType(1);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                // The file is written on the callback's thread; only the view update is moved to
                // the UI thread.
                doFile(content, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The saved name is dataId plus "." plus the data value under lessonPath,
                        // so dataId 345 with data jpg gives 345.jpg, the name instantiateItem
                        // checks before downloading.
                        File fileTmp = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataVv != null) {
                                dataVv.setUrl("file:///" + fileTmp.getAbsolutePath());
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        content.setDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                // Any error retries the same request after one second, repeating until a reply
                // arrives or the handler's queue is cleared in onDestroy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        content.setDown(true);
                        downClazzFile(subNum, content, dataIv, dataVv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * Same as the Content version for an option resource: type 2, with the option's seqNum added,
     * and the option's isDown flag guarding repeats.
     */
    private void downClazzFile(final int subNum, final Option option, final ImageView dataIv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setOptionNum(option.getSeqNum());
        builder.setType(2);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                // Option payloads go through the Option overload of doFile.
                doFile(option, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File fileTmp = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        option.setDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                // Errors retry after one second, like the Content version.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        option.setDown(false);
                        option.setDown(true);
                        downClazzFile(subNum, option, dataIv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * Fetches the correct-answer resource (type 3) over the lesson socket, saves it with doCorrect
     * and shows it as an image or H5; corrDown guards against repeats.
     */
    private void downCorrFile(final int subNum, final Content content, final ImageView dataIv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setType(3);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                doCorrect(content, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The saved name uses the correct resource's dataId and data value.
                        File fileTmp = new File(lessonPath + "/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        content.setCorrDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                // Errors retry after one second while the handler lives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.setCorrDown(false);
                        content.setCorrDown(true);
                        downCorrFile(subNum, content, dataIv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * Takes the payload from the temp file when the socket delivered one, otherwise from the
     * in-memory bytes. Only storage type 25000 is written, through Utils.cutFile with dataLen into
     * lessonPath/dataId.ext; deleteDir is then called on the temp file even when writing failed.
     */
    private void doFile(Content content, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (content.getData().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    Utils.cutFile(inputStream, content.getData().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    /**
     * Same as doFile but for the correct-answer resource of a content.
     */
    private void doCorrect(Content content, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (content.getCorrect().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData());
                    Utils.cutFile(inputStream, content.getCorrect().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    /**
     * Same as doFile but for an option's resource.
     */
    private void doFile(Option option, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (option.getData().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                    Utils.cutFile(inputStream, option.getData().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    /**
     * HTTP download by data id (command 200002) into file. Success clears the option's download
     * flag and Glide shows the file; failure only clears the flag, so the next page build can try
     * again.
     */
    private void downFile(final Option option, final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                option.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Glide loads into the view on the UI thread after the download callback.
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {
                option.setDown(false);
            }
        });
    }

    /**
     * HTTP download for reply, correct and notation images; no flag is kept, and a failure leaves
     * the view unchanged.
     */
    private void downFile(final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * HTTP download of an H5 file; on success the file is read and loaded into the web view on the
     * UI thread, and a failure leaves the view unchanged.
     */
    private void downHtml(final File file, long id, final WebView dataWv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        dataWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    }
                });

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * HTTP download of a question image; the content's isDown flag is cleared on both success and
     * failure, so a later page build can retry.
     */
    private void downFile(final Content content, final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Asks the center for a resource URL instead of the file (isResUrl true) and gives it to the
     * video view as its source; a failure or empty URL leaves the player without a source.
     */
    private void getFileUrl(final Content content, final VideoView _actDataVideo) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(content.getData().getDataId());
        builder.setIsResUrl(true);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, map, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url))
                            _actDataVideo.setUrl(url);
                    }
                });
            }
        });
    }

    /**
     * Reads the framework dimen navigation_bar_height; onCreate subtracts it only when
     * checkDeviceHasNavigationBar reports a bar.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full screen height including
     * system bars; any failure leaves the result at 0.
     */
    private int getRealScreenHeight() {
        int height = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        Class<?> cfg = null;
        try {
            cfg = Class.forName("android.view.Display");
            Method method = cfg.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            method.invoke(display, new Object[]{dm});
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Starts from the framework boolean config_showNavigationBar, then lets the system property
     * qemu.hw.mainkeys override it: "1" means no bar and "0" means a bar. SystemProperties is
     * reached by reflection, and any failure keeps the config value.
     */
    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = this.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    //提交答题时长下服务器
    private void subLookTime() {
        // Reports time spent on the paper: this visit plus the stored unsent look time. Success
        // stores 0, failure stores the total, so 90 000 ms stored plus 30 000 ms now sends 120 000
        // and keeps 120 000 if the request fails.
        StudentProto.SubDataLookTimeReq.Builder sbuilder = StudentProto.SubDataLookTimeReq.newBuilder();
        long actId = 0, contentId = 0;
        try {
            // A non-numeric id skips the report entirely.
            actId = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(Act.current.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        time2 = System.currentTimeMillis() - time1 + Act.current.getContent().getLookTime();
        sbuilder.setActId(actId).setContentId(contentId).setLookTime(time2);
        StudentProto.SubDataLookTimeReq sreq = sbuilder.build();

        //提交服务器
        HashMap<String, Object> param = Utils.centerToBytes(5010603, sreq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, param, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes result) {
                content.setLookTime(0L, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int code) {
                content.setLookTime(time2, iApp.getEachDBManager());
            }
        });
    }

    /**
     * Runs UI work for timers and network callbacks. Codes: 1 rebuilds pages, 2 is a failed send,
     * 3 a successful send, 4 and 5 are countdown ticks, 6 shows msg.obj as a toast, 7 is the
     * repeat-data failure.
     */
    private class MyHandler extends Handler {
        /**
         * Holds the activity weakly; handleMessage does nothing once it has been cleared.
         */
        private WeakReference<PaperActivity> activityWeakReference;

        public MyHandler(PaperActivity activity) {
            activityWeakReference = new WeakReference<PaperActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PaperActivity activity = activityWeakReference.get();
            if (activity != null) {
                // A rebuild replaces the adapter so pages re-read the flags, reopens the page at
                // currNum and re-attaches the custom tab views.
                if (msg.what == 1) {
                    adapter = new TestVpAdapter();
                    testvp.setAdapter(adapter);
                    testtl.setupWithViewPager(testvp);
                    testvp.setCurrentItem(currNum, false);
                    for (int i = 0; i < testtl.getTabCount(); i++) {
                        TabLayout.Tab tab = testtl.getTabAt(i);
                        if (tab != null) tab.setCustomView(adapter.getTabView(i));
                    }
                    if (testtl.getTabCount() > 0) {
                        TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                    }
                    testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                    testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                    testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                    testtl.setSelectedTabIndicatorColor(Color.WHITE);
                }
                if (msg.what == 2) {
                    // The button comes back so the user can try again.
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.sub_fail));
                }
                if (msg.what == 3) {
                    if (sdialog != null) sdialog.dismiss();
                    // The act is dropped from the home page's new-act list once it has been
                    // submitted.
                    if (HomePageFragment.current.getNewActs().contains(Act.current)) {
                        HomePageFragment.current.getNewActs().remove(Act.current);
                    }
                    // Look time is reported before finish(); its callbacks only touch the
                    // database.
                    subLookTime();
                    ToastUtils.showShortToast(getString(R.string.sub_succ));
                    finish();
                }
                if (msg.what == 4) {
                    // Seconds left are (getLimitTime() - now in ms) / 1000; while positive the
                    // tick shows getTime and re-posts after one second, and at zero it shows
                    // over_time, turns replying off and rebuilds the pages.
                    int time = (int) ((Act.current.getLimitTime() - System.currentTimeMillis()) / 1000);
                    timeTv.setText((time > 0 ? getTime(time) + "  " : "[" + getString(R.string.over_time) + "]  "));
                    if (time > 0) {
                        sendEmptyMessageDelayed(4, 1000L);
                    } else {
                        // Turning canReply off before rebuilding makes every new page hide its
                        // submit button and lock its options.
                        canReply = false;
                        adapter = new TestVpAdapter();
                        testvp.setAdapter(adapter);
                        testtl.setupWithViewPager(testvp);
                        testvp.setCurrentItem(currNum, false);
                        for (int i = 0; i < testtl.getTabCount(); i++) {
                            TabLayout.Tab tab = testtl.getTabAt(i);
                            if (tab != null) tab.setCustomView(adapter.getTabView(i));
                        }
                        if (testtl.getTabCount() > 0) {
                            TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                        }
                        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                        testtl.setSelectedTabIndicatorColor(Color.WHITE);
                    }
                }
                if (msg.what == 5) {
                    // Seconds left are endTime / 1000 minus now / 1000, so endTime 120 000 ms and
                    // now 30 000 ms give 90, shown as 01:30.
                    int time1 = (int) (endTime / 1000 - System.currentTimeMillis() / 1000);
                    timeTv.setText((time1 > 0 ? getTime(time1) + "  " : "[" + getString(R.string.over_time) + "]  "));
                    if (time1 > 0) {
                        sendEmptyMessageDelayed(5, 1000L);
                    } else {
                        // At zero the same rebuild as message 4 runs with replying off.
                        canReply = false;
                        adapter = new TestVpAdapter();
                        testvp.setAdapter(adapter);
                        testtl.setupWithViewPager(testvp);
                        testvp.setCurrentItem(currNum, false);
                        for (int i = 0; i < testtl.getTabCount(); i++) {
                            TabLayout.Tab tab = testtl.getTabAt(i);
                            if (tab != null) tab.setCustomView(adapter.getTabView(i));
                        }
                        if (testtl.getTabCount() > 0) {
                            TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                        }
                        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                        testtl.setSelectedTabIndicatorColor(Color.WHITE);
                    }
                }
                if (msg.what == 6) {
                    // msg.obj must be a String for this code.
                    ToastUtils.showShortToast((String) msg.obj);
                }
                if (msg.what == 7) {
                    // Repeat-data failures also enable the submit button again.
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.repeat_data));
                }
            }
        }
    }

    /////主要的显示控制文件
    /**
     * Shows one page per entry in contents; contents must be non-null before the adapter is set.
     *
     * Pager adapter whose page objects are the page Views themselves, so a page matches its object
     * only by identity.
     */
    public class TestVpAdapter extends PagerAdapter {
        /**
         * Updated by setPrimaryItem on each pager layout; onActivityResult, the gallery callbacks
         * and onPageSelected find widgets of the current page through it.
         */
        private View mCurrentView;
        /**
         * Collapse state of the analysis text, shared by every page of this adapter.
         */
        boolean flag = true;

        @Override
        public int getCount() {
            // One page per content; contents is never null once onCreate has loaded it.
            return contents.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager passes the page object, which is the page View itself.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * Builds one page for contents[position]: title and question material, then the option
         * panel (type 24001) or the answer panel (type 24002), and finally the next or submit
         * button. Flags are read only here, so later flag changes need a new adapter.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Content content1 = contents.get(position);
            View view = LayoutInflater.from(PaperActivity.this).inflate(R.layout.test_vp_item, container, false);
            TextView actTitle = (TextView) view.findViewById(R.id.act_title);//题目显示
            TextView actDataText = (TextView) view.findViewById(R.id.act_data_text);//数据显示
            ImageView actdataIv = (ImageView) view.findViewById(R.id.act_data_iv);
            final VideoView datavideo = (VideoView) view.findViewById(R.id.act_data_video);
            MyWebView dataWv = (MyWebView) view.findViewById(R.id.data_wv);//H5数据显示
            ImageView upDown = (ImageView) view.findViewById(R.id.up_down);//上下选择指示灯按钮
            String fileName;
            //////设置题目标题
            if (content1 != null && (content1.getType() == 24001)) {//选择题
                if (content1.getAllowMult() == 1) {//1多选
                    actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.mult_option) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));//设置文字显示
                } else {
                    actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.only_option) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));//设置文字显示
                }
            } else if (content1 != null && (content1.getType() == 24002)) {
                actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.reply_t) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));
            }
            ////如果是文本类型
            if (content1 != null && (content1.getData().getMimeType() == 1)) {
                actDataText.setVisibility(View.VISIBLE);
                actDataText.setText(content1.getData().getData());
            }
            ////如果是图片类型
            if (content1 != null && (content1.getData().getMimeType() == 2)) {
                // Image material is shown from lessonPath when the file exists and no download is
                // running; otherwise one download starts, over the lesson socket for act type
                // 20000 with conMode 4, else over HTTP.
                actdataIv.setVisibility(View.VISIBLE);
                fileName = lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData();//获取文件名字
                final File file = new File(fileName);//文件
                ///文件存在没有被下载
                if (file.exists() && !content1.isDown()) {//没有被下载，设置图片资源
                    // The view is sized from the file before the bitmap is set.
                    Utils.setImgHight(actdataIv, iApp, fileName);//设置尺寸
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    actdataIv.setImageBitmap(bitmap);
                }
                ///未被下载
                else if (!content1.isDown()) {
                    ///活动类型为20000且连接模式为4时从课件下载
                    if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {//下载课件
                        // isDown is set before starting so a page rebuilt meanwhile does not start
                        // a second download.
                        content1.setDown(true);
                        downClazzFile(content1.getSeqNum(), content1, actdataIv, null, null);
                    } else {///如果是我们默认的形式
                        content1.setDown(true);
                        downFile(content1, file, content1.getData().getDataId(), actdataIv);
                    }
                }
                ///图片监听如果被点击
                final String finalFileName = fileName;
                // Tapping the material opens ImageViewActivity with a shared-element transition
                // named sharedView.
                actdataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", finalFileName);
                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                PaperActivity.this, actdataIv, "sharedView");
                        startActivity(intent, transitionActivityOptions.toBundle());
                    }
                });
            }

            ///////如果是视频资源类型
            if (content1 != null && (content1.getData().getMimeType() == 5 || content1.getData().getMimeType() == 4)) {
                datavideo.setVisibility(View.VISIBLE);//显示，
                VideoColler videoColler = new VideoColler(PaperActivity.this);
                videoColler.setTitle(content1.getContentName());
                datavideo.setVideoController(videoColler);

                fileName = lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData();
                final File file = new File(fileName);
                ///////如果资源文件存在且未在下载，并且活动类型为20000
                if (file.exists() && !content1.isDown() && Act.current.getActType() == 20000) {
                    datavideo.setUrl("file:///" + file.getAbsolutePath());
                } else if (!content1.isDown()) {
                    if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {
                        content1.setDown(true);
                        downClazzFile(content1.getSeqNum(), content1, null, datavideo, null);
                    } else {
                        getFileUrl(content1, datavideo);
                    }
                }
            }
            ///////如果是H5类型的
            if (content1 != null && (content1.getData().getMimeType() == 6)) {
                dataWv.setVisibility(View.VISIBLE);
                WebSettings webSettings1 = dataWv.getSettings();
                webSettings1.setBuiltInZoomControls(true);
                webSettings1.setSupportZoom(true);
                webSettings1.setDisplayZoomControls(false);
                webSettings1.setDefaultTextEncodingName("UTF-8");
                // JavaScript is needed for the injected image script and the imagelistner bridge.
                webSettings1.setJavaScriptEnabled(true);

                if (content1.getData().getStorageType() == 25001) { //body
                    dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content1.getData().getData(), "text/html", "UTF-8", null);
                } else if (content1.getData().getStorageType() == 25000) {//文件外置
                    File file = new File(lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData());
                    if (file.exists() && !content1.isDown()) {
                        dataWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else if (!content1.isDown()) {
                        if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {
                            content1.setDown(true);
                            downClazzFile(content1.getSeqNum(), content1, null, null, dataWv);
                        } else if (!content1.isDown() && content1.getData().getDataId() > 0) {
                            content1.setDown(true);
                            downHtml(file, content1.getData().getDataId(), dataWv);
                        }
                    }
                }
                // The injected script calls the object registered under the name imagelistner, and
                // the page position names its cached images.
                dataWv.addJavascriptInterface(new JavascriptInterface1(PaperActivity.this, position), "imagelistner");
                dataWv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A link load clears tiaozhuan so the openImage of the same tap is
                        // skipped, and the link opens inside this web view.
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The image script is injected after each finished load, including pages
                        // reached through links.
                        addImageClickListner1(dataWv);
                    }
                });
            }
            ///主要作用控制选项的显示以及是否显示
            final ScrollView optionView = (ScrollView) view.findViewById(R.id.option_view);
            final RelativeLayout[] layouts = {
                    (RelativeLayout) view.findViewById(R.id.layout_a),
                    (RelativeLayout) view.findViewById(R.id.layout_b),
                    (RelativeLayout) view.findViewById(R.id.layout_c),
                    (RelativeLayout) view.findViewById(R.id.layout_d),
                    (RelativeLayout) view.findViewById(R.id.layout_e),
                    (RelativeLayout) view.findViewById(R.id.layout_f),
                    (RelativeLayout) view.findViewById(R.id.layout_g),
                    (RelativeLayout) view.findViewById(R.id.layout_h),
                    (RelativeLayout) view.findViewById(R.id.layout_i),
                    (RelativeLayout) view.findViewById(R.id.layout_j),
                    (RelativeLayout) view.findViewById(R.id.layout_k),
                    (RelativeLayout) view.findViewById(R.id.layout_l),
            };
            final ImageView[] imgs = {
                    (ImageView) view.findViewById(R.id.imga),   //A图片
                    (ImageView) view.findViewById(R.id.imgb),
                    (ImageView) view.findViewById(R.id.imgc),
                    (ImageView) view.findViewById(R.id.imgd),
                    (ImageView) view.findViewById(R.id.imge),
                    (ImageView) view.findViewById(R.id.imgf),
                    (ImageView) view.findViewById(R.id.imgg),
                    (ImageView) view.findViewById(R.id.imgh),
                    (ImageView) view.findViewById(R.id.imgi),
                    (ImageView) view.findViewById(R.id.imgj),
                    (ImageView) view.findViewById(R.id.imgk),
                    (ImageView) view.findViewById(R.id.imgl),
            };

            //ABCD选项
            final TextView[] tvs = {
                    (TextView) view.findViewById(R.id.imga_tv),
                    (TextView) view.findViewById(R.id.imgb_tv),
                    (TextView) view.findViewById(R.id.imgc_tv),
                    (TextView) view.findViewById(R.id.imgd_tv),
                    (TextView) view.findViewById(R.id.imge_tv),
                    (TextView) view.findViewById(R.id.imgf_tv),
                    (TextView) view.findViewById(R.id.imgg_tv),
                    (TextView) view.findViewById(R.id.imgh_tv),
                    (TextView) view.findViewById(R.id.imgi_tv),
                    (TextView) view.findViewById(R.id.imgj_tv),
                    (TextView) view.findViewById(R.id.imgk_tv),
                    (TextView) view.findViewById(R.id.imgl_tv),
            };

            final ImageView[] ivs = {
                    (ImageView) view.findViewById(R.id.imga_iv),
                    (ImageView) view.findViewById(R.id.imgb_iv),
                    (ImageView) view.findViewById(R.id.imgc_iv),
                    (ImageView) view.findViewById(R.id.imgd_iv),
                    (ImageView) view.findViewById(R.id.imge_iv),
                    (ImageView) view.findViewById(R.id.imgf_iv),
                    (ImageView) view.findViewById(R.id.imgg_iv),
                    (ImageView) view.findViewById(R.id.imgh_iv),
                    (ImageView) view.findViewById(R.id.imgi_iv),
                    (ImageView) view.findViewById(R.id.imgj_iv),
                    (ImageView) view.findViewById(R.id.imgk_iv),
                    (ImageView) view.findViewById(R.id.imgl_iv),
            };
            //选项收起时显示的选项栏
            final LinearLayout optionView2 = (LinearLayout) view.findViewById(R.id.option_view2);
            final ImageView[] imgs2 = {
                    (ImageView) view.findViewById(R.id.imga2),
                    (ImageView) view.findViewById(R.id.imgb2),
                    (ImageView) view.findViewById(R.id.imgc2),
                    (ImageView) view.findViewById(R.id.imgd2),
                    (ImageView) view.findViewById(R.id.imge2),
                    (ImageView) view.findViewById(R.id.imgf2),
                    (ImageView) view.findViewById(R.id.imgg2),
                    (ImageView) view.findViewById(R.id.imgh2),
                    (ImageView) view.findViewById(R.id.imgi2),
                    (ImageView) view.findViewById(R.id.imgj2),
                    (ImageView) view.findViewById(R.id.imgk2),
                    (ImageView) view.findViewById(R.id.imgl2),
            };


            // Result panel for option questions, shown only after declassification or while
            // waiting for it.
            final LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.option_answer);//选项答案布局，编辑
            final TextView analysis = (TextView) view.findViewById(R.id.analysis);         //答案解析显示
            final ImageView answerIcon = (ImageView) view.findViewById(R.id.answer_icon); //答案小红花图标显示
            final TextView gotScore = (TextView) view.findViewById(R.id.option_score);     //选项得分显示
            final TextView optionCorrectTv = (TextView) view.findViewById(R.id.option_correct_tv); //正确或者错误显示
            final TextView abc = (TextView) view.findViewById(R.id.correct_answer);         //显示正确答案
            final TextView allLv = (TextView) view.findViewById(R.id.all_lv);
            //////控制编辑布局
            final LinearLayout zhuguanView = (LinearLayout) view.findViewById(R.id.zhuguan_view); //主观题作答布局
            final TextView submitTv = (TextView) view.findViewById(R.id.submit);                   //提交Tv显示
            final LinearLayout optLayout = (LinearLayout) view.findViewById(R.id.opt_layout);  //编辑布局

            final ImageView choosePic = (ImageView) view.findViewById(R.id.choose_pic);     //选取图像编辑
            final ImageView corpIv = (ImageView) view.findViewById(R.id.corp);             //剪切Iv编辑
            final ImageView drawIv = (ImageView) view.findViewById(R.id.draw);             //绘画编辑
            final ImageView rollIv = (ImageView) view.findViewById(R.id.roll);//旋转Iv编辑
            final ImageView answerImg = (ImageView) view.findViewById(R.id.answer_img); //答案图片显示Iv
            final EditText answerTxt = (EditText) view.findViewById(R.id.answer_text); //答案文本输入
            final MyWebView answerWv = (MyWebView) view.findViewById(R.id.answer_wv); //答案信息查看
            final ImageView h5Img = (ImageView) view.findViewById(R.id.h5_img);      //H5显示
            final TextView h5Img2 = (TextView) view.findViewById(R.id.h5_img2);


            ///显示的答案布局，用于提交和未提交查看
            final LinearLayout relpyAnswer = (LinearLayout) view.findViewById(R.id.reply_score); //得分显示布局
            final ImageView zhuguanIcon = (ImageView) view.findViewById(R.id.zhuguan_icon);
            final TextView zhuguanScore = (TextView) view.findViewById(R.id.zhuguan_score);
            final TextView zhuguanCorrect = (TextView) view.findViewById(R.id.zhuguan_correct_tv);
            final TextView zhuguanAllScore = (TextView) view.findViewById(R.id.zhuguan_all_score);

            // Read-only answer area; its height is set to half of scheduleContentH.
            final LinearLayout replyAnswer = (LinearLayout) view.findViewById(R.id.reply_answer);

            ViewGroup.LayoutParams answerParams = optionView.getLayoutParams();
            answerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Half of a 1176 px content height gives a 588 px panel.
            answerParams.height = scheduleContentH / 2;
            replyAnswer.setLayoutParams(answerParams);

            final LinearLayout myAnswer = (LinearLayout) view.findViewById(R.id.my_answer);
            final TextView myAnswerTv = (TextView) view.findViewById(R.id.my_answer_tv);
            final View myAnswerLine = view.findViewById(R.id.my_answer_line);
            final LinearLayout correct = (LinearLayout) view.findViewById(R.id.correct);       //正确答案布局
            final TextView correctTv = (TextView) view.findViewById(R.id.correct_tv);          //正确答案显示文本
            final View correctLine = view.findViewById(R.id.correct_line);                //正确答案下划线
            final LinearLayout mark = (LinearLayout) view.findViewById(R.id.mark);             //评卷布局
            final TextView markTv = (TextView) view.findViewById(R.id.mark_tv);                //评卷文字显示
            final View markLine = view.findViewById(R.id.mark_line);
            final LinearLayout notation = (LinearLayout) view.findViewById(R.id.notation);
            final TextView notationTv = (TextView) view.findViewById(R.id.notation_tv);
            final View notationLine = view.findViewById(R.id.notation_line);


            final TextView relpyTxt = (TextView) view.findViewById(R.id.reply_txt);     //我的答案文本显示
            final MyWebView replyWv = (MyWebView) view.findViewById(R.id.reply_wv);
            final ImageView replyIv = (ImageView) view.findViewById(R.id.reply_img);

            ImageView iea_iv_voiceLine = (ImageView) view.findViewById(R.id.iea_iv_voiceLine);
            LinearLayout iea_ll_singer = (LinearLayout) view.findViewById(R.id.iea_ll_singer);
            TextView iea_tv_voicetime1 = (TextView) view.findViewById(R.id.iea_tv_voicetime1);

            final LinearLayout yuyinLayout = (LinearLayout) view.findViewById(R.id.yuyin_layout);

            // Arrow shown while more options lie below the visible part of the list.
            final ImageView optionMoreIv = (ImageView) view.findViewById(R.id.option_more);

            Glide.with(PaperActivity.this).load(R.drawable.option_more_icon).into(optionMoreIv);

            WebSettings webSettings = replyWv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            // Reset for each new page, which also changes the state the other pages' buttons read.
            showSub = false;
            showOption = true;
            final Content finalContent1 = content1;

            ///点击上下按钮，切换选项或作答区的展开与收起
            upDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (finalContent1 != null && finalContent1.getType() == 24001) {
                        final List<Option> options = finalContent1.getOptions(iApp.getEachDBManager());
                        boolean mdata = false;
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).getData() != null) {
                                mdata = true;
                                break;
                            }
                        }
                        if (options.size() > 0 && mdata) {
                            if (showOption) {
                                showOption = false;
                                optionView.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_up);
                                optionMoreIv.setVisibility(View.GONE);

                                optionView2.setVisibility(View.VISIBLE);
                                for (int i = 0; i < finalContent1.getOptionNum(); i++) {
                                    int numIndex;
                                    // With shuffled options, display position i shows original
                                    // option getInsexs2().get(i), so selection is read at that
                                    // index: insexs2 [2,0,1] with cache "100000" selects position
                                    // 1, which shows option 0.
                                    if (Act.current.isOrderOption() && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                                        numIndex = finalContent1.getInsexs2().get(i);
                                    } else {
                                        numIndex = i;
                                    }
                                    imgs2[i].setEnabled(canReply);
                                    if (!canReply && !canShow) {
                                        // When nothing can be edited, only submitted data decides
                                        // selection; otherwise the cache wins and submitted data
                                        // is used only when the cache is empty.
                                        imgs2[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                                    } else {
                                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                            imgs2[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData())) {
                                            imgs2[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                                        }
                                    }
                                }
                            } else {
                                showOption = true;
                                optionView.setVisibility(View.VISIBLE);
                                optionView2.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_down);
                                for (int i = 0; i < finalContent1.getOptionNum(); i++) {
                                    int numIndex;
                                    if (Act.current.isOrderOption() && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                                        numIndex = finalContent1.getInsexs2().get(i);
                                    } else {
                                        numIndex = i;
                                    }
                                    imgs[i].setEnabled(canReply);
                                    if (!canReply && !canShow) {
                                        imgs[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                                    } else {
                                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                            imgs[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData())) {
                                            imgs[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                                        }
                                    }
                                }
                                // The more arrow is re-evaluated once the full list is visible
                                // again.
                                optionMoreShow(optionView, finalContent1, imgs, optionMoreIv);
                            }
                        }
                    } else {
                        if (showSub) {
                            upDown.setImageResource(R.drawable.s_act_data_up);
                            if (!canReply && !canShow) {
                                replyAnswer.setVisibility(View.GONE);
                            } else {
                                zhuguanView.setVisibility(View.GONE);
                            }
                            showSub = false;
                        } else {
                            upDown.setImageResource(R.drawable.s_act_data_down);
                            if (!canReply && !canShow) {
                                replyAnswer.setVisibility(View.VISIBLE);
                            } else {
                                zhuguanView.setVisibility(View.VISIBLE);
                            }
                            showSub = true;
                        }
                    }
                }
            });
            /////////控制选项的显示
            if (content1 != null && content1.getType() == 24001) {
                // Each option page starts with the analysis collapsed.
                flag = true;
                // Multi-select and single-select use different selector drawables, set on all
                // twelve slots of both rows.
                if (content1.getAllowMult() == 1) {
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector6);
                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector6);
                } else {
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector3);
                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector3);
                }


                ////读取选项数据
                final List<Option> options = content1.getOptions(iApp.getEachDBManager());
                // mdata is true when any option has a data object; without it the list is skipped
                // and only the compact letter row is shown.
                boolean mdata = false;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getData() != null) {
                        mdata = true;
                        break;
                    }
                }
                /////控制提交按钮
                if (canReply) {
                    submitTv.setVisibility(View.VISIBLE);      //提交按钮
                    for (int i = 0; i < imgs2.length; i++) {
                        imgs2[i].setActivated(true);
                    }
                } else {
                    submitTv.setVisibility(View.GONE);
                    for (int i = 0; i < imgs2.length; i++) {
                        imgs2[i].setActivated(false);
                    }
                }
                ///////随机数控制
                List<Integer> rangeInt = null;
                if (Act.current.isOrderOption() && finalContent1.getInsexs2() == null && mdata) {
                    rangeInt = new ArrayList<>();
                    for (int i = 0; i < options.size(); i++) {
                        rangeInt.add(i);
                    }
                }

                ////如果选项个数不等于0并且有数据
                if (options.size() > 0 && mdata) {
                    optionView.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.VISIBLE);
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    // Activated state of the full list follows canReply the same way.
                    if (canReply) {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(true);
                        }
                    } else {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(false);
                        }
                    }
                    ///////显示操作筐
                    for (int i = 0; i < options.size(); i++) {
                        // Only as many slots as options are made visible; the rest stay as the
                        // layout defines them.
                        layouts[i].setVisibility(View.VISIBLE);
                        int realNumIndex;
                        int numIndex;
                        // insexs2 stores the shuffled order on the Content, so rebuilt pages show
                        // the same order and answer strings map back to the original indexes.
                        if (finalContent1.getInsexs2()==null) {
                            finalContent1.setInsexs2(new ArrayList<Integer>());
                        }
                        // The order grows by one draw per option until it has as many entries as
                        // there are options; after that it is only read.
                        if (finalContent1.getInsexs2().size() < options.size()) {
                            if (Act.current.isOrderOption() && canReply) {
                                numIndex = getRangeInt(rangeInt);
                                realNumIndex = numIndex;
                                finalContent1.getInsexs2().add(numIndex);
                            } else {
                                numIndex = i;
                                realNumIndex = i;
                            }
                        } else {
                            if (Act.current.isOrderOption() && canReply) {
                                numIndex = finalContent1.getInsexs2().get(i);
                                realNumIndex = numIndex;
                            } else {
                                numIndex = i;
                                realNumIndex = i;
                            }

                        }
                        // The option is taken at its original index, so texts and images follow
                        // the shuffle while imgs[i] stays at display position i.
                        Option option = options.get(numIndex);
                        imgs[i].setEnabled(canReply);
                        ///如果是文本
                        if (option.getData().getMimeType() == 1) {
                            tvs[i].setVisibility(View.VISIBLE);
                            tvs[i].setText(option.getData().getData());
                            ivs[i].setVisibility(View.GONE);
                        } else if (option.getData().getMimeType() == 2) {//如果是图片类型
                            fileName = lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData();
                            File file = new File(fileName);
                            if (file.exists() && !option.isDown()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                ivs[i].setImageBitmap(bitmap);
                            } else if (!option.isDown()) {
                                // Here the socket download depends only on Persent.current and
                                // conMode 4, not on the act type.
                                if (Persent.current != null && !option.isDown() && Persent.current.getConMode() == 4) {//下载课件
                                    option.setDown(true);
                                    downClazzFile(finalContent1.getSeqNum(), option, ivs[i], null);
                                } else if (!option.isDown()) {
                                    option.setDown(true);
                                    downFile(option, file, option.getData().getDataId(), ivs[i]);
                                }
                            }
                            // Copied into a final local so the click listener uses this slot's
                            // view for the transition.
                            final int addi = i;
                            ////////如果图片被点击，显示列表并跳到当前图像被点击的索引
                            ivs[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent1 = new Intent(PaperActivity.this, ImageViewActivity2.class);
                                    ArrayList list = new ArrayList();
                                    int index = -1;
                                    for (int i = 0; i < options.size(); i++) {
                                        Option option = options.get(i);
                                        if (option.getData().getMimeType() == 2 && new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData()).exists()) {
                                            list.add(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                                        }
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        if (((String) list.get(i)).equals(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData())) {
                                            index = i;
                                        }
                                    }
                                    ////////如果索引等于-1，表示加载失败，显示文字提示
                                    if (index == -1) {
                                        ToastUtils.showShortToast(getString(R.string.load_fail));
                                        return;
                                    }
                                    intent1.putExtra("files", list);
                                    intent1.putExtra("index", index); //当前图像
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            PaperActivity.this, ivs[addi], "sharedView");
                                    startActivity(intent1, transitionActivityOptions.toBundle());
                                }
                            });
                        }
                        imgs[i].setEnabled(canReply);
                        ///根据答案或缓存设置选中状态
                        if (!canReply && !canShow) {
                            imgs[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > realNumIndex && finalContent1.getAnswer().getData().charAt(realNumIndex) == '1'));
                        } else {
                            if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                imgs[i].setSelected(finalContent1.getCacheData().length() > realNumIndex && finalContent1.getCacheData().charAt(realNumIndex) == '1');
                            } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                imgs[i].setSelected(finalContent1.getAnswer().getData().length() > realNumIndex && finalContent1.getAnswer().getData().charAt(realNumIndex) == '1');
                            }
                        }

                        //////点击选项切换选中状态并缓存答案
                        imgs[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int i = 0; i < 12; i++) {
                                    if (v.getId() == imgs[i].getId()) {
                                        imgs[i].setSelected(!imgs[i].isSelected());
                                        break;
                                    }
                                }
                                ////不允许多选则只保留一个选中
                                if (finalContent1.getAllowMult() == 0) {
                                    for (int i = 11; i >= 0; i--) {
                                        if (imgs[i].getId() != v.getId()) {
                                            imgs[i].setSelected(false);
                                        }
                                    }
                                }
                                //////生成答案字符串
                                char[] selected = new char[finalContent1.getOptionNum() <= 6 ? 6 : 12];
                                for (int i = 0; i < (finalContent1.getOptionNum() <= 6 ? 6 : 12); i++) {
                                    if (finalContent1.getInsexs2() == null || (finalContent1.getInsexs2() != null && i >= finalContent1.getInsexs2().size())) {
                                        selected[i] = imgs[i].isSelected() == true ? '1' : '0';
                                    } else {
                                        selected[finalContent1.getInsexs2().get(i)] = imgs[i].isSelected() == true ? '1' : '0';
                                    }
                                }
                                String result = new String(selected);
                                // The cache is written on every tap, so leaving the page or the
                                // screen keeps the selection.
                                finalContent1.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                            }
                        });
                    }
                    final Content finalContent = finalContent1;
                    ///控制适配
                    final int[] pageH = {0};
                    for (int i = 0; i < layouts.length; i++) {
                        // The posted runnables run after this loop has finished, and this page's
                        // own total starts from 0. Each runnable adds one slot's measured height, and GONE slots
                        // add 0. When the running total reaches half of scheduleContentH, the
                        // option list is capped at that height and scrolls. Example:
                        // scheduleContentH 1200 and slots of 150 each: the fourth slot brings the
                        // total to 600, and the list is capped at 600.
                        final int addi = i;
                        layouts[i].post(new Runnable() {
                            @Override
                            public void run() {
                                pageH[0] += layouts[addi].getHeight();
                                if (scheduleContentH / 2 <= pageH[0]) {
                                    ViewGroup.LayoutParams params = optionView.getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.height = scheduleContentH / 2;
                                    optionView.setLayoutParams(params);
                                }
                            }
                        });
                    }
                    ///////选项显示变化，控制更多的提示问题的显示以及高度适配
                    ViewTreeObserver.OnGlobalLayoutListener optionLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            optionMoreShow(optionView, finalContent, imgs, optionMoreIv);
                        }
                    };
                    optionView.getViewTreeObserver().addOnGlobalLayoutListener(optionLayoutListener);
                    optionView.setTag(optionLayoutListener);

                    ///////滚动事件监听
                    if (options.size() > 0 && canReply && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        optionView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                Rect rect = new Rect();
                                v.getHitRect(rect);
                                // Same visibility test as optionMoreShow, using the hit rect of
                                // the scrolling view.
                                if (imgs[options.size() - 1].getLocalVisibleRect(rect)) {
                                    optionMoreIv.setVisibility(View.GONE);
                                } else {
                                    optionMoreIv.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    // Without option data only the compact letter row is shown and the up/down
                    // button is hidden.
                    optionView2.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.GONE);
                }
                //////控制收起选项栏的显示和属性
                for (int i = 11; i >= 0; i--) {
                    imgs2[i].setVisibility(finalContent1.getOptionNum() > i ? View.VISIBLE : View.GONE);
                    int numIndex = i;
                    if (Act.current.isOrderOption() && finalContent1.getInsexs2() != null && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                        numIndex = finalContent1.getInsexs2().get(i);
                    }
                    imgs2[i].setEnabled(canReply);
                    if (!canReply && !canShow) {
                        imgs2[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                    } else {
                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                            imgs2[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                            imgs2[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                        }
                    }
                    // Same toggle and answer-string rules as the full list, applied to the compact
                    // slots.
                    imgs2[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < 12; i++) {
                                if (v.getId() == imgs2[i].getId()) {
                                    imgs2[i].setSelected(!imgs2[i].isSelected());
                                    break;
                                }
                            }
                            if (finalContent1.getAllowMult() == 0) {
                                for (int i = 11; i >= 0; i--) {
                                    if (imgs2[i].getId() != v.getId()) {
                                        imgs2[i].setSelected(false);
                                    }
                                }
                            }
                            char[] selected = new char[finalContent1.getOptionNum() <= 6 ? 6 : 12];
                            for (int i = 0; i < (finalContent1.getOptionNum() <= 6 ? 6 : 12); i++) {
                                if (finalContent1.getInsexs2() == null || (finalContent1.getInsexs2() != null && i >= finalContent1.getInsexs2().size())) {
                                    selected[i] = imgs2[i].isSelected() == true ? '1' : '0';
                                } else {
                                    selected[finalContent1.getInsexs2().get(i)] = imgs2[i].isSelected() == true ? '1' : '0';
                                }
                            }
                            String result = new String(selected);
                            finalContent1.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                        }
                    });
                }
                ///////解密之后
                if (declassify && !canShow) {     //评卷显示
                    if (finalContent1.getScore() > 0) {
                        answerLayout.setVisibility(View.VISIBLE);
                        // A stored analysis equal to the text "null" is treated as having none.
                        if (Utils.isNoEmpty(finalContent1.getAnalysis()) && !finalContent1.getAnalysis().equals("null")) {
                            analysis.setVisibility(View.VISIBLE);
                            analysis.setText(getString(R.string.annotation) + ": " + finalContent1.getAnalysis());
                        }
                        gotScore.setText(finalContent1.getGotScore() + getString(R.string.score));
                        if (finalContent1.getGotScore() > 0) {
                            answerIcon.setImageResource(R.drawable.s_good1);
                            optionCorrectTv.setText(getString(R.string.correct));
                        } else {
                            answerIcon.setImageResource(R.drawable.s_good3);
                            optionCorrectTv.setText(getString(R.string.error));
                        }
                        // getCorrectsAbc supplies the letters of the correct options.
                        abc.setText(finalContent1.getCorrectsAbc());
                        allLv.setText("");
                    } else {
                        if (Utils.isNoEmpty(finalContent1.getAnalysis()) && !finalContent1.getAnalysis().equals("null")) {
                            analysis.setVisibility(View.VISIBLE);
                            analysis.setText(getString(R.string.annotation) + ": " + finalContent1.getAnalysis());
                        }

                        answerIcon.setImageResource(R.drawable.s_good1);
                        answerLayout.setVisibility(View.VISIBLE);
                        gotScore.setText(getString(R.string.no_have));
                        optionCorrectTv.setText(getString(R.string.wj));
                        abc.setText(getString(R.string.no_have));
                        allLv.setText(getString(R.string.no_have));
                    }
                    // The paper total is summed over every content on each page build and written
                    // to the shared hint, so every page shows the same total.
                    int score = 0;
                    for (int i = 0; i < contents.size(); i++) {
                        Content content2 = contents.get(i);
                        score += content2.getGotScore();
                    }

                    if (tishiTv.getVisibility() == View.GONE) {
                        tishiTv.setVisibility(View.VISIBLE);
                    }
                    tishiTv.setText(getString(R.string.got_score) + ": " + score + getString(R.string.score));

                } else {  //解密之前
                    // Before declassification a closed option question shows the waiting state
                    // with no score.
                    if (!canReply) {
                        answerLayout.setVisibility(View.VISIBLE);
                        answerIcon.setImageResource(R.drawable.s_good4);
                        gotScore.setText(getString(R.string.no_score));
                        optionCorrectTv.setText(getString(R.string.wait_decrypt));
                        abc.setText(getString(R.string.no_have));
                        allLv.setText("");
                    }
                }

                final TextView finalAnalysis = analysis;
                // Tapping the analysis switches between one ellipsized line and the full text; the
                // state is the adapter-wide flag.
                analysis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            flag = false;
                            finalAnalysis.setEllipsize(null);
                            finalAnalysis.setSingleLine(flag);
                        } else {
                            flag = true;
                            finalAnalysis.setEllipsize(TextUtils.TruncateAt.END);
                            finalAnalysis.setSingleLine(flag);
                        }
                    }
                });
            }
            /////如果当前问题是问答题
            if (content1 != null && content1.getType() == 24002) {
                Content content2 = content1;
                if (!canReply && !canShow) {
                    if (declassify) {
                        int score = 0;
                        for (int i = 0; i < contents.size(); i++) {
                            Content content = contents.get(i);
                            score += content.getGotScore();
                        }
                        if (tishiTv.getVisibility() == View.GONE) {
                            tishiTv.setVisibility(View.VISIBLE);
                        }
                        tishiTv.setText(getString(R.string.got_score) + ": " + score + getString(R.string.score));
                    }

                    // Read-only mode hides the submit button and opens the answer area directly.
                    submitTv.setVisibility(View.GONE);
                    showSub = false;
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    zhuguanView.setVisibility(View.GONE);     //提交布局隐藏
                    replyAnswer.setVisibility(View.VISIBLE); //答案显示布局
                    relpyAnswer.setVisibility(View.VISIBLE);

                    // With a positive score: full marks show correct, partial marks come_on, and
                    // zero shows wait_mark when not yet marked (markTime at most 0 with a
                    // submitted answer), otherwise error.
                    if (content2.getScore() > 0) {
                        if (declassify) {   //评卷
                            zhuguanScore.setText(content2.getGotScore() + getString(R.string.score));
                            if (content2.getGotScore() > 0) {
                                if (content2.getGotScore() == content2.getScore()) {//打对号
                                    zhuguanCorrect.setText(getString(R.string.correct));
                                    zhuguanIcon.setImageResource(R.drawable.s_good1);
                                } else { //继续努力
                                    zhuguanCorrect.setText(getString(R.string.come_on));
                                    zhuguanIcon.setImageResource(R.drawable.s_good2);
                                }
                            } else {
                                if (content2.getMarkTime() <= 0 && content2.getAnswer() != null && content2.getAnswer().getDataId() != 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {//未评
                                    zhuguanScore.setText(getString(R.string.no_score));
                                    zhuguanCorrect.setText(getString(R.string.wait_mark));
                                    zhuguanIcon.setImageResource(R.drawable.s_good4);
                                } else { //错误
                                    zhuguanCorrect.setText(getString(R.string.error));
                                    zhuguanIcon.setImageResource(R.drawable.s_good3);
                                }
                            }
                        } else { //未解密
                            zhuguanScore.setText(getString(R.string.no_score));
                            zhuguanCorrect.setText(getString(R.string.wait_mark));
                            zhuguanIcon.setImageResource(R.drawable.s_good4);
                        }
                        zhuguanAllScore.setText("");
                    } else {   //问卷
                        zhuguanIcon.setImageResource(R.drawable.s_good1);
                        zhuguanScore.setText("");
                        zhuguanCorrect.setText(getString(R.string.wj));
                        zhuguanAllScore.setText(getString(R.string.full_score));
                    }
                    ///文本直接显示
                    if (content2.getAnswer().getMimeType() == 1) {
                        relpyTxt.setVisibility(View.VISIBLE);
                        replyIv.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        relpyTxt.setText(content2.getAnswer().getData());
                        // Empty submitted text shows the no_sub string instead.
                        if (!Utils.isNoEmpty(content2.getAnswer().getData())) {
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                    } else if (content2.getAnswer().getMimeType() == 2) { //图片显示
                        replyIv.setVisibility(View.VISIBLE);
                        relpyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        // Submitted images come from _reply.jpg and are downloaded into that name
                        // when missing but the answer has a dataId and data.
                        replyFile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.jpg";
                        if (new File(replyFile).exists() && Utils.isNoEmpty(content2.getAnswer().getData())) {
                            Bitmap bitmap = BitmapFactory.decodeFile(replyFile);
                            replyIv.setImageBitmap(bitmap);
                        } else if (content2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {
                            downFile(new File(replyFile), content2.getAnswer().getDataId(), replyIv);
                        } else {
                            relpyTxt.setVisibility(View.VISIBLE);
                            replyIv.setVisibility(View.GONE);
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                        final ImageView finalReplyIv = replyIv;
                        replyIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);//点击图片后进入预览页面
                                intent.putExtra("file", replyFile);//点击图片后显示图片路径
                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv, "sharedView");
                                startActivity(intent, transitionActivityOptions.toBundle());
                            }
                        });
                    } else if (content2.getAnswer().getMimeType() == 6) { //html类型处理
                        replyIv.setVisibility(View.GONE);
                        relpyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.VISIBLE);
                        WebSettings webSettings2 = replyWv.getSettings();
                        webSettings2.setBuiltInZoomControls(true);
                        webSettings2.setSupportZoom(true);
                        webSettings2.setDisplayZoomControls(false);
                        webSettings2.setDefaultTextEncodingName("UTF-8");
                        webSettings2.setJavaScriptEnabled(true);
                        // Inline H5 needs non-empty data; a file-based answer is read from
                        // _reply.h5 or downloaded into it.
                        if (content2.getAnswer().getStorageType() == 25001 && Utils.isNoEmpty(content2.getAnswer().getData())) {   //内容存储在数据中
                            if (Utils.isNoEmpty(content2.getAnswer().getData())) {
                                replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getAnswer().getData(), "text/html", "UTF-8", null);
                            } else {
                                replyIv.setVisibility(View.GONE);
                                relpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                relpyTxt.setText(getString(R.string.no_sub));
                            }
                        } else if (content2.getAnswer().getStorageType() == 25000) {//文件外存储
                            String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.h5";
                            File file = new File(replyfile);
                            if (file.exists() && Utils.isNoEmpty(content2.getAnswer().getData())) {
                                replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else if (content2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {
                                downHtml(file, content2.getAnswer().getDataId(), replyWv);
                            } else {
                                replyIv.setVisibility(View.GONE);
                                relpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                relpyTxt.setText(getString(R.string.no_sub));
                            }
                        } else {
                            replyIv.setVisibility(View.GONE);
                            relpyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                        // Reply web views use JavascriptInterface3, whose cached images are named
                        // with the reply prefix.
                        replyWv.addJavascriptInterface(new JavascriptInterface3(PaperActivity.this, position), "imagelistner");
                        replyWv.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (view.getHitTestResult() != null) {
                                    tiaozhuan = false;
                                }
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                addImageClickListner1(replyWv);
                            }
                        });
                        //如果是文件类
                    } else if (content2.getAnswer().getMimeType() == 7) {
                        replyIv.setVisibility(View.GONE);
                        relpyTxt.setVisibility(View.VISIBLE);
                        replyWv.setVisibility(View.GONE);
                        relpyTxt.setText(getString(R.string.no_support_file));
                    }
                    final Content finalContent2 = content2;
                    final TextView finalRelpyTxt = relpyTxt;
                    final ImageView finalReplyIv1 = replyIv;
                    // Four tabs (my answer, correct, mark, notation) share one text view, image
                    // view and web view; each tab hides the others' content and marks its own
                    // underline white.
                    myAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.white);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            if (finalContent2.getAnswer().getMimeType() == 1) {
                                finalRelpyTxt.setVisibility(View.VISIBLE);
                                finalReplyIv1.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt.setText(finalContent2.getAnswer().getData());
                                if (!Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                            } else if (finalContent2.getAnswer().getMimeType() == 2) {
                                finalReplyIv1.setVisibility(View.VISIBLE);
                                finalRelpyTxt.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                replyFile = lessonPath + "/" + Act.current.getActId() + finalContent2.getContentId() + "_reply.jpg";
                                if (new File(replyFile).exists() && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyFile);
                                    finalReplyIv1.setImageBitmap(bitmap);
                                } else if (finalContent2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    downFile(new File(replyFile), finalContent2.getAnswer().getDataId(), finalReplyIv1);
                                } else {
                                    finalRelpyTxt.setVisibility(View.VISIBLE);
                                    finalReplyIv1.setVisibility(View.GONE);
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                                finalReplyIv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                        intent.putExtra("file", replyFile);
                                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv1, "sharedView");
                                        startActivity(intent, transitionActivityOptions.toBundle());
                                    }
                                });
                            } else if (finalContent2.getAnswer().getMimeType() == 6) {
                                finalReplyIv1.setVisibility(View.GONE);
                                finalRelpyTxt.setVisibility(View.GONE);
                                replyWv.setVisibility(View.VISIBLE);
                                if (finalContent2.getAnswer().getStorageType() == 25001 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    if (Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + finalContent2.getAnswer().getData(), "text/html", "UTF-8", null);
                                    } else {
                                        finalRelpyTxt.setVisibility(View.VISIBLE);
                                        finalReplyIv1.setVisibility(View.GONE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt.setText(getString(R.string.no_sub));
                                    }
                                } else if (finalContent2.getAnswer().getStorageType() == 25000) {
                                    String replyfile = lessonPath + "/" + Act.current.getActId() + finalContent2.getContentId() + "_reply.h5";
                                    File file = new File(replyfile);
                                    if (file.exists() && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                                    } else if (finalContent2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        downHtml(file, finalContent2.getAnswer().getDataId(), replyWv);
                                    } else {
                                        finalRelpyTxt.setVisibility(View.VISIBLE);
                                        finalReplyIv1.setVisibility(View.GONE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt.setText(getString(R.string.no_sub));
                                    }
                                } else {
                                    finalRelpyTxt.setVisibility(View.VISIBLE);
                                    finalReplyIv1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                            } else if (finalContent2.getAnswer().getMimeType() == 7) {
                                finalReplyIv1.setVisibility(View.GONE);
                                finalRelpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt.setText(getString(R.string.no_support_file));
                            }
                        }
                    });
                    final Content finalContent21 = content2;
                    final TextView finalRelpyTxt1 = relpyTxt;
                    final ImageView finalReplyIv2 = replyIv;
                    correct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Correct answers are available only after declassification.
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.white);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            // A correct answer needs a positive dataId; otherwise an empty text is
                            // shown.
                            if (finalContent21.getCorrect() != null && finalContent21.getCorrect().getDataId() > 0) {
                                if (finalContent21.getCorrect().getMimeType() == 1) {
                                    finalRelpyTxt1.setVisibility(View.VISIBLE);
                                    finalReplyIv2.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    finalRelpyTxt1.setText(finalContent21.getCorrect().getData());
                                } else if (finalContent21.getCorrect().getMimeType() == 2) {
                                    finalReplyIv2.setVisibility(View.VISIBLE);
                                    finalRelpyTxt1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    final String correctFile = lessonPath + "/" + finalContent21.getCorrect().getDataId() + "." + finalContent21.getCorrect().getData();
                                    if (new File(correctFile).exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(correctFile);
                                        finalReplyIv2.setImageBitmap(bitmap);
                                    } else {
                                        // A missing correct image is downloaded once over the
                                        // socket while Persent.current is set (corrDown guards
                                        // it), otherwise over HTTP on each tap until the file
                                        // exists.
                                        if (Persent.current != null && !finalContent21.isCorrDown()) {
                                            finalContent21.setCorrDown(true);
                                            downCorrFile(finalContent21.getSeqNum(), finalContent21, finalReplyIv2, null);
                                        } else if (Persent.current == null) {
                                            downFile(new File(correctFile), finalContent21.getCorrect().getDataId(), finalReplyIv2);
                                        }
                                    }
                                    finalReplyIv2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (new File(correctFile).exists()) {
                                                Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                                intent.putExtra("file", correctFile);
                                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv2, "sharedView");
                                                startActivity(intent, transitionActivityOptions.toBundle());
                                            }
                                        }
                                    });
                                } else if (finalContent21.getCorrect().getMimeType() == 6) {
                                    finalReplyIv2.setVisibility(View.GONE);
                                    finalRelpyTxt1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.VISIBLE);
                                    String correctFile;
                                    if (finalContent21.getCorrect().getStorageType() == 25001 && Utils.isNoEmpty(finalContent21.getCorrect().getData())) {
                                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + finalContent21.getCorrect().getData(), "text/html", "UTF-8", null);
                                    } else if (finalContent21.getCorrect().getStorageType() == 25000) {
                                        correctFile = lessonPath + "/" + finalContent21.getCorrect().getDataId() + "." + finalContent21.getCorrect().getData();
                                        File file = new File(correctFile);
                                        if (file.exists()) {
                                            replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                                        } else {
                                            // A missing correct H5 file uses the same
                                            // socket-or-HTTP choice, with HTTP needing a positive
                                            // dataId.
                                            if (Persent.current != null && !finalContent21.isCorrDown()) {
                                                finalContent21.setCorrDown(true);
                                                downCorrFile(finalContent21.getSeqNum(), finalContent21, null, replyWv);
                                            } else if (finalContent21.getCorrect().getDataId() > 0) {
                                                downHtml(file, finalContent21.getCorrect().getDataId(), replyWv);
                                            }
                                        }
                                    } else {
                                        finalReplyIv2.setVisibility(View.GONE);
                                        finalRelpyTxt1.setVisibility(View.VISIBLE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt1.setText(getString(R.string.no_have));
                                    }
                                    WebSettings webSettings1 = replyWv.getSettings();
                                    webSettings1.setBuiltInZoomControls(true);
                                    webSettings1.setSupportZoom(true);
                                    webSettings1.setDisplayZoomControls(false);
                                    webSettings1.setDefaultTextEncodingName("UTF-8");
                                    webSettings1.setJavaScriptEnabled(true);
                                    // The correct-answer web view also gets the reply bridge, so
                                    // its images are cached and open like reply images.
                                    replyWv.addJavascriptInterface(new JavascriptInterface3(PaperActivity.this, position), "imagelistner");
                                    replyWv.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            if (view.getHitTestResult() != null) {
                                                tiaozhuan = false;
                                            }
                                            view.loadUrl(url);
                                            return true;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            addImageClickListner1(replyWv);
                                        }
                                    });
                                }
                            } else {
                                finalRelpyTxt1.setVisibility(View.VISIBLE);
                                finalReplyIv2.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt1.setText("");
                            }
                        }
                    });
                    final Content finalContent22 = content2;
                    final TextView finalRelpyTxt2 = relpyTxt;
                    final ImageView finalReplyIv3 = replyIv;
                    mark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks are available only after declassification.
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.white);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            finalReplyIv3.setVisibility(View.GONE);
                            replyWv.setVisibility(View.GONE);
                            // Mark types 0 and 1 show text, the analysis first and the mark data
                            // otherwise; any other mark type is a voice mark with a length label
                            // and a play control.
                            if (finalContent22.getMarkType() == 0 || finalContent22.getMarkType() == 1) {
                                finalRelpyTxt2.setVisibility(View.VISIBLE);
                                yuyinLayout.setVisibility(View.GONE);
                                if (Utils.isNoEmpty(finalContent22.getAnalysis())) {
                                    finalRelpyTxt2.setText(finalContent22.getAnalysis());
                                } else {
                                    if (finalContent22.getMarkPb() != null && finalContent22.getMarkPb().getData() != null) {
                                        finalRelpyTxt2.setText(finalContent22.getMarkPb().getData());
                                    } else finalRelpyTxt2.setText("");
                                }

                            } else {
                                finalRelpyTxt2.setVisibility(View.GONE);
                                yuyinLayout.setVisibility(View.VISIBLE);
                                if (finalContent22.getMarkPb() != null && finalContent22.getMarkPb().getDataId() > 0) {
                                    iea_tv_voicetime1.setText(finalContent22.getMarkPb().getTimeLength() + "''");
                                    RelativeLayout.LayoutParams jieshu_LP = (RelativeLayout.LayoutParams) iea_iv_voiceLine.getLayoutParams();
                                    // The bar width grows with the recording length through
                                    // CommonsUtils.getVoiceLineWight.
                                    jieshu_LP.width = CommonsUtils.getVoiceLineWight(PaperActivity.this, finalContent22.getMarkPb().getTimeLength());
                                    iea_iv_voiceLine.setLayoutParams(jieshu_LP);
                                    // The voice file is named dataId.ext in lessonPath, like other
                                    // downloaded resources.
                                    File file = new File(lessonPath, finalContent22.getMarkPb().getDataId() + "." + finalContent22.getMarkPb().getData());
                                    if (!file.exists()) {
                                        // audioDown guards against starting a second download of
                                        // the same voice mark.
                                        if (!finalContent22.isAudioDown()) {
                                            finalContent22.setAudioDown(true);
                                            downVoice(file, finalContent22);
                                        }
                                    } else {
                                        // A file shorter than the expected dataLen is treated as
                                        // incomplete, deleted and downloaded again.
                                        if (!finalContent22.isDown() && finalContent22.getMarkPb().getDataLen() != 0 && file.length() < finalContent22.getMarkPb().getDataLen()) {
                                            file.delete();
                                            finalContent22.setAudioDown(true);
                                            downVoice(file, finalContent22);
                                        }
                                    }
                                    iea_iv_voiceLine.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Playback is refused while the file is missing and a
                                            // loading toast shows instead.
                                            if (!file.exists() || finalContent22.isDown()) {
                                                ToastUtils.showShortToast(getString(R.string.loading));
                                            } else {
                                                final AnimationDrawable animationDrawable = (AnimationDrawable) iea_ll_singer.getBackground();
                                                // All other voice animations are stopped and rewound
                                                // before this one starts.
                                                resetAnim(animationDrawable);
                                                animationDrawable.start();
                                                // A second tap while playing stops the audio and
                                                // rewinds the animation.
                                                if (finalContent22.isPlaying()) {
                                                    finalContent22.setPlaying(false);
                                                    MediaManager.release();
                                                    animationDrawable.stop();
                                                    animationDrawable.selectDrawable(0);
                                                } else {
                                                    finalContent22.setPlaying(true);
                                                    finalContent22.setPlaying(true);
                                                    MediaManager.release();
                                                    if (file.exists()) {
                                                        // On completion the animation is rewound and the
                                                        // playing flag cleared, so the next tap starts
                                                        // playback again.
                                                        MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {
                                                                animationDrawable.selectDrawable(0);
                                                                animationDrawable.stop();
                                                                finalContent22.setPlaying(false);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    final Content finalContent23 = content2;
                    final TextView finalRelpyTxt3 = relpyTxt;
                    final ImageView finalReplyIv4 = replyIv;
                    notation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.white);
                            replyWv.setVisibility(View.GONE);
                            // A notation needs a positive dataId; its image is read from
                            // lessonPath or downloaded over HTTP.
                            if (finalContent23.getNotation() != null && finalContent23.getNotation().getDataId() > 0) {
                                finalReplyIv4.setVisibility(View.VISIBLE);
                                final String notation = lessonPath + "/" + finalContent23.getNotation().getDataId() + "." + finalContent23.getNotation().getData();
                                if (new File(notation).exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(notation);
                                    finalReplyIv4.setImageBitmap(bitmap);
                                } else {
                                    downFile(new File(notation), finalContent23.getNotation().getDataId(), finalReplyIv4);
                                }
                                finalReplyIv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (new File(notation).exists()) {
                                            Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                            intent.putExtra("file", notation);
                                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv4, "sharedView");
                                            startActivity(intent, transitionActivityOptions.toBundle());
                                        }
                                    }
                                });
                            } else {
                                finalReplyIv4.setVisibility(View.GONE);
                            }
                            // Without a notation the shared text view is shown empty.
                            if (finalContent23.getNotation() == null || finalContent23.getNotation().getDataId() <= 0) {
                                finalRelpyTxt3.setVisibility(View.VISIBLE);
                                finalRelpyTxt3.setText("");
                            }

                        }
                    });
                } else {
                    // Editor mode shows the answer area open with the submit button.
                    zhuguanView.setVisibility(View.VISIBLE);
                    submitTv.setVisibility(View.VISIBLE);///////提交
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    showSub = true;
                    // _reply.jpg is the submitted image and _reply2.jpg the working copy; with no
                    // cache but a submitted image and no reopen, the submitted file is copied into
                    // the working copy first, so edits never change the submitted file.
                    if (content2.getAnswer().getMimeType() == 2) {
                        optLayout.setVisibility(View.VISIBLE);
                        answerTxt.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.GONE);
                        answerImg.setVisibility(View.VISIBLE);
                        final String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.jpg";
                        final String replyfile2 = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply2.jpg";
                        if (Utils.isNoEmpty(content2.getCacheData())) {
                            File file1 = new File(replyfile2);
                            if (file1.exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                Utils.setImgHight(answerImg, iApp, replyfile2);
                                if (bitmap != null) {
                                    answerImg.setImageBitmap(bitmap);
                                }
                            }
                        } else {
                            if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                File file1 = new File(replyfile);
                                if (file1.exists()) {
                                    Utils.copyFile(replyfile, replyfile2);
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                    Utils.setImgHight(answerImg, iApp, replyfile2);
                                    if (bitmap != null) {
                                        answerImg.setImageBitmap(bitmap);
                                    }
                                } else {
                                    // A submitted image not on disk is downloaded into _reply.jpg
                                    // when it has a positive dataId.
                                    if (content2.getAnswer().getDataId() > 0) {
                                        downFile(file1, content2.getAnswer().getDataId(), answerImg);
                                    }
                                }
                            }
                        }
                        final Content finalContent3 = content2;
                        // The picture-source dialog offers the question image as a starting point
                        // only when the question material is an image.
                        choosePic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialog(answerImg, finalContent3, finalContent3.getData().getMimeType() == 2);
                            }
                        });
                        final ImageView answerPic = answerImg;
                        // Tapping previews the working copy while editable and cached, else the
                        // submitted image, and otherwise opens the picture-source dialog if
                        // replying is allowed.
                        answerImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File FILE = new File(replyfile2);
                                if ((canReply || canShow) && FILE.exists() && Utils.isNoEmpty(finalContent3.getCacheData())) {
                                    Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                    intent.putExtra("file", replyfile2);
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, answerImg, "sharedView");
                                    startActivity(intent, transitionActivityOptions.toBundle());
                                } else if (new File(replyfile).exists() && Utils.isNoEmpty(finalContent3.getAnswer().getData())) {
                                    Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                    intent.putExtra("file", replyfile);
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, answerImg, "sharedView");
                                    startActivity(intent, transitionActivityOptions.toBundle());
                                } else {
                                    if (!canReply) return;
                                    showDialog(answerImg, finalContent3, finalContent3.getData().getMimeType() == 2);
                                }
                            }
                        });
                        // Crop works only on an existing working copy; the result returns with
                        // request code 3.
                        corpIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new File(replyfile2).exists()) {
                                    crop(replyfile2);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        // Drawing edits the working copy in DrawImageActivity, returning with
                        // request code 4.
                        drawIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new File(replyfile2).exists()) {
                                    Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
                                    intent.putExtra("replyFile", replyfile2);
                                    startActivityForResult(intent, 4);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        // Rotation runs on the UI thread and rewrites the working copy before it
                        // is shown again.
                        rollIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new File(replyfile2).exists()) {
                                    doRotate(replyfile2);
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                    Utils.setImgHight(answerPic, iApp, replyfile2);
                                    answerPic.setImageBitmap(bitmap);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        // When only a cached submission is shown, the editing tools are hidden.
                        if (canShow) {
                            optLayout.setVisibility(View.GONE);
                        } else {
                            optLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (content2.getAnswer().getMimeType() == 1) {
                        optLayout.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.GONE);
                        answerImg.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.VISIBLE);
                        // A submitted text prefills the editor and is copied into the cache, so it
                        // is sent again unless changed.
                        if (Utils.isNoEmpty(content2.getCacheData())) {
                            answerTxt.setText(content2.getCacheData());
                        } else if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                            content2.setCache(iApp.getEachDBManager(), content2.getAnswer().getData(), content2.getActId());
                            answerTxt.setText(content2.getAnswer().getData());
                        }
                        final Content finalContent3 = content2;
                        // The watcher is added after the text is set, so prefilling does not write
                        // the cache; each later edit writes the whole text through
                        // afterTextChanged.
                        answerTxt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String result = answerTxt.getText().toString();
                                finalContent3.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                            }
                        });
                        // Showing a cached submission makes the text read-only.
                        if (canShow) {
                            answerTxt.setEnabled(false);
                        } else {
                            answerTxt.setEnabled(true);
                        }
                    } else if (content2.getAnswer().getMimeType() == 6) {
                        optLayout.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.GONE);
                        answerImg.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.VISIBLE);
                        answerWv.setVisibility(View.VISIBLE);
                        WebSettings webSettings1 = answerWv.getSettings();
                        webSettings1.setBuiltInZoomControls(true);
                        webSettings1.setSupportZoom(true);
                        webSettings1.setDisplayZoomControls(false);
                        webSettings1.setDefaultTextEncodingName("UTF-8");
                        webSettings1.setJavaScriptEnabled(true);
                        String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.h5";
                        String replyfile2 = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply2.h5";
                        // Storage 25001 edits an inline answer held in the cache; 25000 edits the
                        // working file _reply2.h5.
                        if (content2.getAnswer().getStorageType() == 25001) {  //文本内
                            content2.setH5Type(0);
                            if (Utils.isNoEmpty(content2.getCacheData())) {
                                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getCacheData(), "text/html", "UTF-8", null);
                            } else if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                content2.setCache(iApp.getEachDBManager(), content2.getAnswer().getData(), content2.getActId());
                                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getAnswer().getData(), "text/html", "UTF-8", null);
                            } else {
                                h5Img.setVisibility(View.VISIBLE);
                                answerWv.setVisibility(View.GONE);
                            }
                        } else if (content2.getAnswer().getStorageType() == 25000) {  //文本外
                            content2.setH5Type(1);
                            File file = new File(replyfile);
                            File file3 = new File(replyfile2);
                            // The working copy is preferred; otherwise the submitted file is
                            // copied into it and shown.
                            if (file3.exists()) {
                                answerWv.loadDataWithBaseURL(null, Utils.readH5File(file3.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else if (file.exists()) {
                                Utils.copyFile(replyfile, replyfile2);
                                answerWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else {
                                h5Img.setVisibility(View.VISIBLE);
                                answerWv.setVisibility(View.GONE);
                            }
                        }
                        final MyWebView finalAnswerWv = answerWv;
                        final String finalReplyfile = replyfile;
                        final String finalReplyfile2 = replyfile2;
                        // Answer web views use JavascriptInterface2, whose cached images use the
                        // answer prefix.
                        answerWv.addJavascriptInterface(new JavascriptInterface2(PaperActivity.this, position), "imagelistner");
                        answerWv.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (view.getHitTestResult() != null) {
                                    tiaozhuan = false;
                                }
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                addImageClickListner1(finalAnswerWv);
                            }
                        });
                        // Both H5 controls set the activity's reply paths to this page's files
                        // before starting the editor with request code 1005, since
                        // onActivityResult reads replyFile2.
                        h5Img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replyFile2 = finalReplyfile2;
                                replyFile = finalReplyfile;
                                PaperActivity.content2 = contents.get(position);
                                Intent intent1 = new Intent(PaperActivity.this, ReplyEditActivity.class);
                                intent1.putExtra("path", finalReplyfile2);
                                intent1.putExtra("type", "paper");
                                startActivityForResult(intent1, 1005);
                            }
                        });
                        h5Img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replyFile2 = finalReplyfile2;
                                replyFile = finalReplyfile;
                                PaperActivity.content2 = contents.get(position);
                                Intent intent1 = new Intent(PaperActivity.this, ReplyEditActivity.class);
                                intent1.putExtra("path", finalReplyfile2);
                                intent1.putExtra("type", "paper");
                                startActivityForResult(intent1, 1005);
                            }
                        });
                        // Showing a cached submission hides the edit control and disables the
                        // placeholder.
                        if (canShow) {
                            h5Img2.setVisibility(View.GONE);
                            h5Img.setEnabled(false);
                        } else {
                            h5Img2.setVisibility(View.VISIBLE);
                            h5Img.setEnabled(true);
                        }

                    } else if (content2.getAnswer().getMimeType() == 7) {
                        optLayout.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerImg.setVisibility(View.VISIBLE);
                        // File answers show a fixed icon with clicks disabled.
                        answerImg.setImageResource(R.drawable.file_reply_icon);
                        answerImg.setEnabled(false);
                    }

                    if (canShow) {
                        submitTv.setVisibility(View.GONE);
                    } else {
                        submitTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Every page but the last moves to the next page; the last one opens the submit
            // dialog.
            if (position < getCount() - 1) {
                submitTv.setText(getString(R.string.next_act));
            } else {
                submitTv.setText(getString(R.string.sure));
            }
            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getCount() - 1) {
                        testvp.setCurrentItem(position + 1);
                    } else {
                        submitAnswer();
                    }
                }
            });
            // The page must be added to the container before it is returned as the page object.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page objects are the page views themselves, so identity is the correct match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the global layout listener stored as the option view's tag, so a dropped
            // page stops updating its arrow.
            View pageOptionView = ((View) object).findViewById(R.id.option_view);
            if (pageOptionView != null && pageOptionView.getTag() instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                pageOptionView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) pageOptionView.getTag());
            }
            container.removeView((View) object);
        }

        /**
         * Builds a 30 dp square label showing the content's seqNum, coloured by the same state
         * rules as the tab listeners.
         */
        public View getTabView(final int position) {
            TextView view = new TextView(PaperActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2px(30), dp2px(30));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.parseColor("#000000"));
            String answerData = null;
            if (contents.get(position).getAnswer() != null) {
                answerData = contents.get(position).getAnswer().getData();
            }
            String cacheData = contents.get(position).getCacheData();

            // When nothing can be edited, only declassified positive scores get the correct style.
            if (!canReply && !canShow) {
                if (contents.get(position).getGotScore() > 0 && declassify) {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_correct_shape));
                } else {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_error_shape));
                }
            } else {
                // all-zero data counts as no answer
                if (answerData == null || TextUtils.isEmpty(answerData) || answerData.equals("000000000000") || answerData.equals("000000")) {
                    if (cacheData == null || TextUtils.isEmpty(cacheData) || cacheData.equals("000000000000") || cacheData.equals("000000")) {
                        view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_no_answer_shape));
                    } else {
                        view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_have_answer_shape));
                    }
                } else {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_have_answer_shape));
                }
            }

            view.setLayoutParams(params);
            view.setText(contents.get(position).getSeqNum() + "");
            return view;
        }

        /**
         * Registers the given animation, then stops and rewinds every registered one, including
         * the given one.
         */
        private void resetAnim(AnimationDrawable animationDrawable) {
            if (!mAnimationDrawables.contains(animationDrawable)) {
                mAnimationDrawables.add(animationDrawable);
            }
            for (AnimationDrawable it : mAnimationDrawables) {
                it.selectDrawable(0);
                it.stop();
            }
        }

        /**
         * Downloads the voice mark by its data id (command 200002); audioDown is cleared on
         * success and failure, so a later tap can retry.
         */
        public void downVoice(File file, Content temp) {
            CommunalProto.FileDownload tP = CommunalProto.FileDownload.newBuilder().setId(temp.getMarkPb().getDataId()).build();
            HashMap<String, Object> map = Utils.centerToBytes(200002, tP.toByteArray());
            MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
                @Override
                public void onSuccess() {
                    temp.setAudioDown(false);
                }

                @Override
                public void onFailed() {
                    temp.setAudioDown(false);
                }
            });
        }

        /**
         * Rotates the image file in place and saves it again as JPEG quality 90; each call
         * recompresses the file.
         */
        public void doRotate(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);//读取图片文件
            saveBmpToPath(rotatePicture(bitmap), path);
        }

        /**
         * Rotation by 90 degrees; with filtering on, the new bitmap has width and height swapped.
         */
        public Bitmap rotatePicture(Bitmap bitmap) {
            //创建操作图片用的矩阵对象
            Matrix matrix = new Matrix();
            //执行图片的旋转动作
            matrix.postRotate(90);
            //创建并返回旋转后的位图对象
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        /**
         * Returns false for a null bitmap or path or on any write failure; the stream is closed in
         * finally in every case.
         */
        public boolean saveBmpToPath(Bitmap bmp, String imgPath) {
            if (bmp == null || imgPath == null) {
                return false;
            }
            OutputStream stream = null;
            try {
                File file = new File(imgPath);
                stream = new FileOutputStream(file);
                return bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Points both activity reply paths at this content's files, then offers camera (request
         * 5), gallery, a blank canvas and, when canUseFormat, the question image; blank and
         * question image write _reply2.jpg and open DrawImageActivity with request 4.
         */
        private void showDialog(ImageView view, Content content, boolean canUseFormat) {
            String replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
            String replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.jpg";
            PaperActivity.this.replyFile = replyFile;
            PaperActivity.this.replyFile2 = replyFile2;
            edialog = new Dialog(PaperActivity.this, R.style.Dialog_FS);
            View inflate = LayoutInflater.from(PaperActivity.this).inflate(R.layout.zhuguan_pic_dialog, null);
            TextView cancel = inflate.findViewById(R.id.cancel);
            TextView camera = inflate.findViewById(R.id.camera);
            TextView album = inflate.findViewById(R.id.album);
            TextView blank = inflate.findViewById(R.id.blank);
            TextView former = inflate.findViewById(R.id.former);
            former.setVisibility(canUseFormat ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                }
            });
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera permission is checked by package name; when missing it is requested
                    // and the camera starts from havePermission.
                    if (getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(PaperActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                Uri imageUri2;
                                // From API 24 a FileProvider content URI with a read grant is
                                // passed as the output, since file URIs may not be shared with
                                // other apps there; older versions pass a file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri2 = FileProvider.getUriForFile(
                                            PaperActivity.this,
                                            "cn.cyronex.iat3.FileProvider",
                                            new File(replyFile2));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    imageUri2 = Uri.fromFile(new File(replyFile2));
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                                // Request code 5 routes the photo to the camera branch of
                                // onActivityResult, which reads replyFile2.
                                startActivityForResult(intent, 5);
                                edialog.dismiss();
                            }

                            @Override
                            public void requestPermissionFail() {
                                ToastUtils.showShortToast(getString(R.string.no_creame_per));
                            }
                        }, Manifest.permission.CAMERA);
                    } else {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        Uri imageUri2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri2 = FileProvider.getUriForFile(
                                    PaperActivity.this,
                                    "cn.cyronex.iat3.FileProvider",
                                    new File(replyFile2));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            imageUri2 = Uri.fromFile(new File(replyFile2));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                        startActivityForResult(intent, 5);
                        edialog.dismiss();
                    }
                }
            });

            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gallery access asks for write-storage permission first when it is not
                    // granted.
                    if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(PaperActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                imagePicker.startGallery(PaperActivity.this, new ImagePicker.Callback() {

                                    @Override
                                    public void onPickImage(Uri imageUri) {
                                        // The working file is deleted and recreated before it is
                                        // filled from the picked image.
                                        File file = new File(replyFile2);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // From Android 10 the picked URI is first copied into the
                                        // working file with Utils.copyExternalToInternal; older
                                        // versions read imageUri.getPath() directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Utils.copyExternalToInternal(PaperActivity.this, imageUri, replyFile2);
                                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, PaperActivity.this);
                                        } else {
                                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, PaperActivity.this);
                                        }

                                        // The current page's image is updated only if the working
                                        // file exists after processing.
                                        if (file.exists()) {
                                            ImageView markImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                            markImg.setImageResource(R.drawable.s_pic_loading);
                                            // The content is taken from the current pager item,
                                            // not from the dialog's content parameter.
                                            final Content mContent = contents.get(testvp.getCurrentItem());
                                            if (mContent.getAnswer().getData() == null || TextUtils.isEmpty(mContent.getAnswer().getData())
                                                    || !(Act.current.getActId() + mContent.getContentId() + "_reply2.jpg").equals(mContent.getCacheData())) {
                                                mContent.setCache(iApp.getEachDBManager(), Act.current.getActId() + mContent.getContentId() + "_reply2.jpg", Act.current.getActId());
                                            }
                                            Utils.setImgHight(markImg, iApp, PaperActivity.this.replyFile2);
                                            markImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

                                        }
                                    }
                                });
                                edialog.dismiss();
                            }

                            @Override
                            public void requestPermissionFail() {
                                ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        imagePicker.startGallery(PaperActivity.this, new ImagePicker.Callback() {

                            @Override
                            public void onPickImage(Uri imageUri) {
                                File file = new File(replyFile2);
                                if (file.exists()) {
                                    file.delete();
                                }
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Utils.copyExternalToInternal(PaperActivity.this, imageUri, replyFile2);
                                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, PaperActivity.this);
                                } else {
                                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, PaperActivity.this);
                                }
                                if (file.exists()) {
                                    ImageView markImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                    markImg.setImageResource(R.drawable.s_pic_loading);
                                    final Content mContent = contents.get(testvp.getCurrentItem());
                                    if (mContent.getAnswer().getData() == null || TextUtils.isEmpty(mContent.getAnswer().getData())
                                            || !(Act.current.getActId() + mContent.getContentId() + "_reply2.jpg").equals(mContent.getCacheData())) {
                                        mContent.setCache(iApp.getEachDBManager(), Act.current.getActId() + mContent.getContentId() + "_reply2.jpg", Act.current.getActId());
                                    }
                                    Utils.setImgHight(markImg, iApp, PaperActivity.this.replyFile2);
                                    markImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

                                }
                            }
                        });
                        edialog.dismiss();
                    }

                }
            });
            blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A 1920 x 1080 light grey canvas saved as JPEG quality 50 becomes the
                        // working copy for drawing.
                        Bitmap image1 = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                        Canvas c1 = new Canvas(image1);
                        c1.drawARGB(255, 230, 230, 230);
                        File file = new File(replyFile2);
                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        image1.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.flush();
                        out.close();
                        Utils.setImgHight(view, iApp, file.getAbsolutePath());
                        view.setImageBitmap(image1);
                        // The cache is set to the _reply2.jpg name unless submitted data exists
                        // and the cache already names it.
                        if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData())
                                || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                            content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
                        }
                        edialog.dismiss();
                        Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
                        intent.putExtra("replyFile", file.getAbsolutePath());
                        startActivityForResult(intent, 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            former.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The question image must already be in lessonPath; if it cannot be
                        // decoded a load-failure toast is shown and nothing is written.
                        Bitmap bitmap = BitmapFactory.decodeFile(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (bitmap == null) {
                            ToastUtils.showShortToast(getString(R.string.load_fail));
                            return;
                        }

                        File file = new File(replyFile2);

                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        // The question image is saved at JPEG quality 90 as the working copy and
                        // opened for drawing.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();


                        Utils.setImgHight(view, iApp, replyFile2);


                        view.setImageBitmap(bitmap);
                        if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData())
                                || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                            content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
                        }
                        edialog.dismiss();

                        Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
                        intent.putExtra("replyFile", file.getAbsolutePath());
                        startActivityForResult(intent, 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            edialog.setContentView(inflate);
            // Unlike the submit dialog, this one closes on an outside touch.
            edialog.setCanceledOnTouchOutside(true);
            edialog.show();
        }
    }

    /**
     * GroupEvent 1 closes the screen. 11 and 12 recompute the status, turn replying off and
     * recompute canShow with the same rules as onCreate; 11 changes nothing further unless a
     * cached submission can be shown, while 12 always rebuilds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent event) {
        if (event.getData() == 1) {
            finish();
        } else if (event.getData() == 11 || event.getData() == 12) {
            Act.current.setStatus(iApp);
            canReply = false;
            canShow = true;
            if (!Act.current.isExtendReply()) {
                canShow = false;
            }
            if (canShow) {
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i).getAnswer() != null && Utils.isNoEmpty(contents.get(i).getAnswer().getData())) {
                        canShow = false;
                        break;
                    }
                }
            }
            if (canShow) {
                boolean hasCache = false;
                for (int i = 0; i < contents.size(); i++) {
                    if (Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        hasCache = true;
                        break;
                    }
                }
                if (!hasCache) {
                    canShow = false;
                }
            }
            if (event.getData() == 11 && !canShow) {
                return;
            }

            favorite3.setVisibility(!canReply && !canShow ? View.VISIBLE : View.GONE);
            submit.setVisibility(canReply || canShow ? View.VISIBLE : View.GONE);
            // declassify is refreshed from the recomputed status before the pages are rebuilt.
            declassify = Act.current.getStatus() == 4;

            // Same rebuild as MyHandler message 1, keeping the page at currNum.
            adapter = new TestVpAdapter();
            testvp.setAdapter(adapter);
            testtl.setupWithViewPager(testvp);
            testvp.setCurrentItem(currNum, false);
            for (int i = 0; i < testtl.getTabCount(); i++) {
                TabLayout.Tab tab = testtl.getTabAt(i);
                if (tab != null) tab.setCustomView(adapter.getTabView(i));
            }
            if (testtl.getTabCount() > 0) {
                TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.s_test_choose_shape);
            }
            testtl.setTabGravity(TabLayout.GRAVITY_FILL);
            testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
            testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
            testtl.setSelectedTabIndicatorColor(Color.WHITE);
        }
    }

    /**
     * Bridge for question H5 pages; num is the page position and is part of each cached image
     * name.
     */
    public class JavascriptInterface1 {
        private Context context;
        private int num;

        public JavascriptInterface1(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * data:image/ sources lose their first 22 characters, which for a data:image/png;base64,
         * prefix leaves just the base64 payload; sources that are not http are ignored.
         */
        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            // Each source is added once, so its index stays fixed for the life of this screen.
            if (url != null && !images1.contains(url)) {
                images1.add(url);
            }
            int k;
            for (k = 0; url != null && k < images1.size(); k++) {
                if (images1.get(k).equals(url)) break;
            }
            // The file name is the list position k of this url, so the first image of page 2
            // becomes "data2_0.png"; openImage finds the file by that same index, and the order of
            // first appearance in images1 must not change.
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/data" + num + "_" + k + ".png");
        }

        /**
         * Waits 500 ms, then skips once if a link load cleared tiaozhuan; otherwise it finds the
         * clicked image's index, falling back to 0, and opens ImageViewActivity2 with all of this
         * page's cached names, but only if that image file exists.
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    for (k = 0; url != null && k < images1.size(); k++) {
                        if (images1.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images1.size()) k = 0;

                    // Same name rule as readImageUrl, so image k of page num is looked up as data
                    // + num + _ + k.
                    File file = new File(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + k + ".png");
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        // The viewer gets one name per collected source, whether or not each file
                        // has been written yet.
                        for (int i = 0; i < images1.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);


        }
    }

    /**
     * Same as JavascriptInterface1 for answer editor web views, with images listed in images2.
     */
    public class JavascriptInterface2 {
        private Context context;
        private int num;

        public JavascriptInterface2(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            if (url != null && !images2.contains(url)) {
                images2.add(url);
            }
            int k;
            for (k = 0; url != null && k < images2.size(); k++) {
                if (images2.get(k).equals(url)) break;
            }
            // Names join prefix, page and index without a separator: page 2, image 0 gives
            // answer20.png.
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/answer" + num + k + ".png");
        }

        /**
         * Same delayed, tiaozhuan-guarded lookup as JavascriptInterface1, using images2 and the
         * answer names.
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    for (k = 0; url != null && k < images2.size(); k++) {
                        if (images2.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images2.size()) k = 0;

                    File file = new File(iApp.getUserDataPath() + "/tmp2/answer" + num + k + ".png");
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int i = 0; i < images2.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/answer" + num + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Same as JavascriptInterface1 for reply, correct-answer and mark web views, with images
     * listed in images3.
     */
    public class JavascriptInterface3 {
        private Context context;
        private int num;

        public JavascriptInterface3(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            if (url != null && !images3.contains(url)) {
                images3.add(url);
            }
            int k;
            for (k = 0; url != null && k < images3.size(); k++) {
                if (images3.get(k).equals(url)) break;
            }
            // Names join prefix, page and index without a separator: page 1, image 0 gives
            // reply10.png.
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/reply" + num + k + ".png");
        }

        /**
         * Same delayed, tiaozhuan-guarded lookup as JavascriptInterface1, using images3 and the
         * reply names.
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    for (k = 0; url != null && k < images3.size(); k++) {
                        if (images3.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images3.size()) k = 0;

                    File file = new File(iApp.getUserDataPath() + "/tmp2/reply" + num + k + ".png");
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int i = 0; i < images3.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/reply" + num + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);
        }
    }
}
