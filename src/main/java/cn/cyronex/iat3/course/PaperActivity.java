package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.linchaolong.android.imagepicker.ImagePicker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the contents of Act.current as one tab and pager page each. It decides from type, status
 * and time limits whether answers can still be submitted or a cached submission can be sent.
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.paper_time)
    LinearLayout paperTime;
    @InjectView(R.id.testtl)
    TabLayout testtl;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.tishi_tv)
    TextView tishiTv;
    @InjectView(R.id.time_tv)
    TextView timeTv;
    @InjectView(R.id.favorite3)
    ImageView favorite3;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;
    @InjectView(R.id.paper_name)
    TextView paperName;
    @InjectView(R.id.shijuan)
    TextView shijuan;


    private List<Content> contents;
    private Content content;
    private TestVpAdapter adapter;
    private IatApplication iApp;
    private long endTime;
    private int currNum;
    private List<AnimationDrawable> mAnimationDrawables;
    private Handler handler;
    private ImagePicker imagePicker;
    private List<String> images1;
    private List<String> images2;
    private List<String> images3;
    private String tmpImgPath;
    private String replyFile;
    private String replyFile2;


    private boolean canReply;
    private boolean needSvr;
    private boolean canShow;
    private boolean declassify;
    private String lessonPath;
    private boolean showOption;
    private boolean showSub;
    private Dialog sdialog;
    private Dialog edialog;
    private Course course;
    private long time1;
    private long time2;
    private int scheduleContentH;
    private int answerH;
    private int noAnswer;
    private int noAnswerSeq;

    public static Content content2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.paper_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        getSupportActionBar().hide();
        // The screen is kept on only while Persent.current is set.
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        EventBus.getDefault().register(this);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        tmpImgPath = iApp.getUserDataPath() + "/replyTmp";
        Utils.makeDir(tmpImgPath);
        content = Act.current.getContent();
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        images1 = new ArrayList<>();
        images2 = new ArrayList<>();
        images3 = new ArrayList<>();
        mAnimationDrawables = new ArrayList<>();
        time1 = System.currentTimeMillis();
        // Files for this course's activities go under the user data path, keyed by course id, and
        // the directory is created up front.
        lessonPath = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile";
        Utils.makeDir(lessonPath);


        // An activity still flagged as reopened past its server-side reback deadline is switched
        // back and its status re-derived. This must run before canReply is computed from
        // getStatus() below.
        if (Act.current.getIsBack() == 1 && Act.current.getRebackToTime() > 0 && iApp.getServerTime() > Act.current.getRebackToTime()) {
            Act.current.setIsBack(0);
            Act.current.setStatus(iApp);
        }

        if (Utils.isNoEmpty(Act.current.getContent().getContentName())) {
            paperName.setVisibility(View.VISIBLE);
            paperName.setText(Act.current.getContent().getContentName());
        }

        int height = getDpi();
        // Example: 1920 from getDpi(), 200dp at density 3 (600px) and a 144px navigation bar give
        // 1920 - 600 - 144 = 1176.
        scheduleContentH = height - Utils.dp2px(200, this) - (checkDeviceHasNavigationBar() ? getNavigationBarHeight() : 0);

        // Type 20000 accepts replies in status 1 or 2 and only while Persent.current is set. All
        // other types accept replies only in status 1.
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

        canShow = true;

        if (Act.current.getStatus() == 4) {
            declassify = true;
        } else {
            declassify = false;
        }

        if (declassify) {
            paperTime.setVisibility(View.VISIBLE);
            tishiTv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(getString(R.string.closed));
        }

        if (Act.current.getActType() == 20001) {
            if (Act.current.getEndTime() > 0) {
                timeTv.setVisibility(View.VISIBLE);
                paperTime.setVisibility(View.VISIBLE);
                // For type 20001 the absolute end time is compared with server time. A reopened
                // activity (isBack != 0) stays answerable after the end time, and the countdown
                // (message 5) runs only when isBack is 0.
                if ((iApp.getServerTime() > Act.current.getEndTime() && Act.current.getIsBack() == 0) || !canReply) {
                    canReply = false;
                    timeTv.setText(getString(R.string.closed));
                    tishiTv.setVisibility(View.GONE);
                } else if (Act.current.getIsBack() == 0) {
                    endTime = Act.current.getEndTime();
                    handler.sendEmptyMessage(5);
                }
            }
        } else {
            if (Act.current.getLimitTime() > 0) {
                timeTv.setVisibility(View.VISIBLE);
                paperTime.setVisibility(View.VISIBLE);

                // The other types compare limitTime against the device clock in seconds, not
                // server time. Message 4 starts their countdown.
                if (Act.current.getLimitTime() > System.currentTimeMillis() / 1000 && canReply) {
                    handler.sendEmptyMessage(4);
                } else {
                    canReply = false;
                    timeTv.setText(getString(R.string.closed));
                    tishiTv.setVisibility(View.GONE);
                }
            }
        }

        contents = Act.current.getContent().getContents(iApp.getEachDBManager());

        // 小组作业只保留本组的题目
        if (Act.current.getContent().getType() == 24012) {
            shijuan.setText(getString(R.string.group_work));
            List<ActGroup> actGroups = Act.current.getActGroups(iApp.getEachDBManager());
            String groupNums = "";
            for (int i = 0; actGroups != null && i < actGroups.size(); i++) {
                ActGroup actGroup = actGroups.get(i);
                if (actGroup.getGroupNum() == Act.current.getGroupNum()) {
                    groupNums = actGroup.getNums();
                    break;
                }
            }
            // If no group matches, groupNums stays empty, nothing parses, and every item is
            // removed below. Entries that fail to parse are skipped, not fatal.
            String[] values = groupNums.split(",");
            List<Integer> ints = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                try {
                    ints.add(Integer.parseInt(values[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stepping j back after a removal re-checks the item that shifted into slot j.
            for (int j = 0; j < contents.size(); j++) {
                if (!ints.contains(contents.get(j).getSeqNum())) {
                    contents.remove(j);
                    j--;
                }
            }
        }

        // Each pass moves a random item from positions i to size-1 into slot i, which shuffles the
        // whole list. The renumbering that follows overwrites seqNum with the new 1..n order, so
        // the group filter above has to run first because it matches the original seqNum values.
        if (Act.current.isOrderPaper()) {
            for (int i = 0; i < contents.size(); i++) {
                int random = getRangeInt(i);
                Content remove = contents.remove(random);
                contents.add(i, remove);
            }

            for (int i = 0; i < contents.size(); i++) {
                contents.get(i).setSeqNum(i + 1);
            }
        }

        // Tab labels are taken after filtering and renumbering so they follow the final order.
        for (int i = 0; i < contents.size(); i++) {
            ss.add(contents.get(i).getSeqNum() + "");
        }

        // canShow survives only when extended reply is allowed, no item has submitted answer data,
        // and at least one item has cached data.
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

        // Submit is offered whenever replying or a cached submission is possible. The favorite
        // toggle appears only when neither is.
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

        // If the course is not in the home page list, it is loaded from the local database, and it
        // stays null when no row matches.
        course = HomePageFragment.current.getCourse(Act.current.getCourseId());

        if (course == null) {
            Cursor cc = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?", new String[]{Act.current.getCourseId()}, null, null);
            if (cc.moveToNext()) {
                course = new Course(cc, iApp.getEachDBManager());
            }
            cc.close();
        }

        favorite3.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);

        adapter = new TestVpAdapter();
        testvp.setAdapter(adapter);
        testtl.setupWithViewPager(testvp);

        for (int i = 0; i < testtl.getTabCount(); i++) {
            TabLayout.Tab tab = testtl.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }

        // The first tab is selected by setupWithViewPager before the listener is attached, so its
        // highlight has to be applied here by hand.
        if (testtl.getTabCount() > 0) {
            TextView customView = (TextView) testtl.getTabAt(0).getCustomView();
            customView.setTextColor(Color.WHITE);
            customView.setBackgroundResource(R.drawable.s_test_choose_shape);
        }

        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
        testtl.setSelectedTabIndicatorColor(Color.WHITE);

        testtl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView customView = (TextView) testtl.getTabAt(tab.getPosition()).getCustomView();
                String data = null;
                if (contents.get(tab.getPosition()).getAnswer() != null) {
                    data = contents.get(tab.getPosition()).getAnswer().getData();
                }
                String cacheData = contents.get(tab.getPosition()).getCacheData();

                if (customView != null) {
                    // Read-only mode shows the correct shape only when the item scored above zero
                    // and results are released (status 4). Everything else shows the error shape.
                    if (!canReply && !canShow) {
                        if (contents.get(tab.getPosition()).getGotScore() > 0 && declassify) {
                            customView.setBackgroundResource(R.drawable.s_test_correct_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_error_shape);
                        }
                    } else {
                        // A tab counts as unanswered only when both submitted and cached data are
                        // null, empty, or one of the six- or twelve-zero strings. Any other value
                        // in either one marks it answered.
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

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView customView = (TextView) testtl.getTabAt(tab.getPosition()).getCustomView();

                String data = null;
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
                        if ((data == null || TextUtils.isEmpty(data) || data.equals("000000000000") || data.equals("000000")) && (cacheData == null || TextUtils.isEmpty(cacheData) || cacheData.equals("000000000000") || cacheData.equals("000000"))) {
                            customView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                        } else {
                            customView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                        }
                    }
                    // The keyboard is hidden and audio released on leaving a tab, so neither
                    // carries over to the next question.
                    customView.setTextColor(Color.BLACK);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customView.getWindowToken(), 0);
                }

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
                // Leaving a page pauses video, scrolls the new page to the top, and rewinds the
                // audio animation to its first frame so no item is left looking like it is
                // playing.
                View primaryItemView = adapter.getPrimaryItem();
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

    @Override
    protected void onPause() {
        super.onPause();
        // Players are released when the screen is paused, and the current item is marked as not
        // playing so its state matches.
        VideoViewManager.instance().release();
        MediaManager.release();
        if (contents != null) {
            if (contents.get(testvp.getCurrentItem()) != null) {
                contents.get(testvp.getCurrentItem()).setPlaying(false);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The video manager gets the back press first, and the activity closes only if it does not
        // consume it.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns a random index from min to size-1. For example, with 5 items and min 2, max is 3 and
     * the result is 2, 3 or 4. min must stay below contents.size().
     */
    public int getRangeInt(int min) {
        int max = contents.size() - min;
        int ra = (int) (Math.random() * max) + min;
        return ra;
    }

    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder req = StudentProto.GetActStatisReq.newBuilder();
        try {
            // No statistics request is sent when the activity id does not parse as a long.
            req.addActIds(Long.parseLong(Act.current.getActId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final HashMap<String, Object> map = Utils.centerToBytes(5010602, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetActStatisRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetActStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetActStatisRes data) {
                if (data.getStatisCount() > 0) {
                    final StudentProto.ActStatisPb actStatisPb = data.getStatis(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is capped at 99 for display. The update is posted to the
                            // UI thread because the callback is not assumed to run on it.
                            if (actStatisPb.getQuestionCnt() <= 99) {
                                questionCnt.setText(actStatisPb.getQuestionCnt() + "");
                            } else {
                                questionCnt.setText("99");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errCode) {

            }
        });
    }

    /**
     * Formats seconds as mm:ss below one hour and hh:mm:ss from one hour up, with each field
     * padded to two digits. Examples: 7 gives "00:07", 75 gives "01:15", 3725 gives "01:02:05".
     * Hours are not capped, so 36000 gives "10:00:00".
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
                // Any non-zero favorite value is treated as favorited and toggles to 0.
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
                finish();
                break;

            case R.id.submit:
                submitAnswer();
                break;


            case R.id.question_bg:
                // Term 0 with course type 18000 gets a toast instead of the question list. The
                // list also opens only when Persent.current is null.
                if (course.getTermId() == 0 && course.getCourseType() == 18000) {
                    ToastUtils.showShortToast(getString(R.string.local_no_question));
                } else {
                    if (Persent.current == null) {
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

    private List<String> ss = new ArrayList<>();

    private boolean tiaozhuan = true;

}
