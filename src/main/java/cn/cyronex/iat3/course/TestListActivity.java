/*
 * Shows one chapter's test: the header comes from the current Act, the list of tests and score
 * summary come from the server, and the screen offers entry points to start a new test or open a
 * listed one. onCreate fills the header once, and every onResume asks again for the list. The
 * start button requests a new paper, and tapping a row requests that test's detail. Each request
 * replies through MyHandler with a code pair (1/-1 list, 2/-2 new test, 3/-3 detail). Before
 * PaperActivity opens, Act.current is replaced; it is the only data handed over, since the Intent
 * carries no extras.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.TestListAdapter;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 单元测试列表
 */

public class TestListActivity extends BaseActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.num_title)
    TextView numTitle;
    @InjectView(R.id.got_score)
    TextView gotScore;
    @InjectView(R.id.favorite)
    ImageView favorite;
    @InjectView(R.id.icons)
    ImageView icons;
    @InjectView(R.id.option_num)
    TextView optionNum;
    @InjectView(R.id.reply_num)
    TextView replyNum;
    @InjectView(R.id.need_score)
    TextView needScore;
    @InjectView(R.id.limit_time)
    TextView limitTime;
    @InjectView(R.id.max_score)
    TextView maxScore;
    @InjectView(R.id.icon)
    ImageView icon;
    @InjectView(R.id.test_cnt)
    TextView testCnt;
    @InjectView(R.id.acg_score)
    TextView acgScore;
    @InjectView(R.id.test_info_layout)
    LinearLayout testInfoLayout;
    @InjectView(R.id.test_list)
    ListView testList;
    @InjectView(R.id.start_test)
    TextView startTest;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.pass_iv)
    ImageView passIv;
    @InjectView(R.id.pass_tv)
    TextView passTv;
    /**
     * Both ids are set in onCreate from act and sent with the list and new-test requests; courseId
     * is parsed from the act's string id.
     */
    private long courseId;
    private long chapterId;

    /**
     * Receives every network reply. It is created in onCreate, before onResume or any click can
     * start a request.
     */
    private MyHandler handler;
    private IatApplication iApp;
    /**
     * The chapter's act, captured from Act.current in onCreate. It keeps pointing at the chapter
     * even after Act.current is replaced before PaperActivity opens.
     */
    private Act act;
    /**
     * Rebuilt on each list response, so coming back to this screen replaces the rows rather than
     * adding to them.
     */
    private TestListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        // setContentView must come before ButterKnife.inject, which looks the ids up in this
        // layout.
        setContentView(R.layout.test_list_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        // act must be set before initData, which reads it throughout.
        act = Act.current;

        initData();
        chapterId = act.getChapterId();
        // A course id that is not numeric would throw NumberFormatException here.
        courseId = Long.parseLong(act.getCourseId());
        // Until the first list response sets an adapter, the ListView has none and shows
        // emptyView; it also shows when the returned list is empty.
        testList.setEmptyView(emptyView);
        testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is cast to TestPb. A null item is ignored; otherwise its actId is
                // used to fetch that test's detail.
                StudentProto.TestPb test = (StudentProto.TestPb) ((ListView) parent).getItemAtPosition(position);
                if (test != null) {
                    getChapterTest(test.getActId());
                }
            }
        });
    }

    /**
     * Fills the header from act alone, with no network data; gotScore starts blank and icons is
     * hidden.
     */
    private void initData() {
        numTitle.setText(" 【" + getString(R.string.my_test) + "】  " + act.getContent().getContentName());
        gotScore.setText("");
        optionNum.setText(getString(R.string.option) + "(" + act.getContent().getOptionNum() + ")");
        replyNum.setText(getString(R.string.reply_t) + "(" + act.getContent().getReplyNum() + ")");
        // A required score above zero shows as a percentage, so 60 gives "60%"; zero or less shows
        // the no_have text. The limit time works the same way with the minute text, so 30 gives
        // "30" followed by that string.
        needScore.setText(act.getContent().getScore() > 0 ? act.getContent().getScore() + "%" : getString(R.string.no_have));
        limitTime.setText(act.getLimitTime() > 0 ? act.getLimitTime() + getString(R.string.minute) : getString(R.string.no_have));
        // Only a value of 1 counts as favorited; any other value shows the empty icon.
        favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
        icons.setVisibility(View.GONE);
    }

    /**
     * Asks for the chapter's test list and posts the result to the handler, as what 1 with the
     * response or -1 on failure, so that the view updates run on the handler's thread.
     */
    private void getChapterTests() {
        StudentProto.GetChapterTestReq req = StudentProto.GetChapterTestReq.newBuilder().setChapterId(chapterId).setCourseId(courseId).build();
        // The request bytes are wrapped by Utils.centerToBytes together with 501025 into the map
        // that MyHttpUtils sends.
        HashMap<String, Object> map = Utils.centerToBytes(501025, req.toByteArray());

        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetChapterTestRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetChapterTestRes>() {
            @Override
            public void onSuccess(StudentProto.GetChapterTestRes result) {
                Message message = new Message();
                message.obj = result;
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
     * Fetches one test's detail by its actId; the reply comes back as what 3 with the response or
     * -3 on failure, and initTest then opens the test.
     */
    private void getChapterTest(long testActId) {
        StudentProto.GetTestDetailReq req = StudentProto.GetTestDetailReq.newBuilder().setActId(testActId).build();
        HashMap<String, Object> map = Utils.centerToBytes(501026, req.toByteArray());

        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetTestDetailRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetTestDetailRes>() {
            @Override
            public void onSuccess(StudentProto.GetTestDetailRes result) {
                Message message = new Message();
                message.obj = result;
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-3);
            }
        });
    }

    /**
     * Fills the score summary from the list response and installs a new adapter over the returned
     * tests.
     */
    private void initTestList(StudentProto.GetChapterTestRes result) {
        testInfoLayout.setVisibility(View.VISIBLE);
        int maxScore_t = result.getMaxScore();
        maxScore.setText(getString(R.string.max_score) + ": " + maxScore_t + "%");
        // The pass flag is only ever raised here, never cleared: if the best score reaches the
        // required score while act is unpassed, act becomes passed. With required 60, a best score
        // of 75 sets it and 50 leaves it unchanged; a required score of 0 is met by any best score
        // of 0 or more.
        if (maxScore_t >= act.getContent().getScore()) {
            if (act.getIsPass() == 0)
                act.setIsPass(1);
        }
        // The badge follows act's flag, so a pass already recorded stays shown even when the new
        // best score is lower.
        if (act.getIsPass() == 1) {
            passIv.setImageResource(R.drawable.test_pass);
            passTv.setText(getString(R.string.passed));
            passTv.setTextColor(Color.parseColor("#00B215"));
        } else {
            passIv.setImageResource(R.drawable.test_no_pass);
            passTv.setText(getString(R.string.no_pass));
            passTv.setTextColor(Color.parseColor("#E44D5C"));
        }
        testCnt.setText(getString(R.string.finish_cnt) + ": " + result.getTestsCount());
        acgScore.setText(getString(R.string.avg_score) + ": " + result.getAvgScore() + "%");
        adapter = new TestListAdapter(this, result.getTestsList(), R.layout.s_test_item);
        testList.setAdapter(adapter);
    }

    /**
     * Turns a test's detail into the current Act for PaperActivity: it builds the Act from the
     * response, sets status 4, and copies each returned answer onto the matching content.
     */
    private void initTest(StudentProto.GetTestDetailRes result) {
        Act.current = new Act(result.getAct(), result.getAct().getLessonId() + "", result.getAct().getCourseId() + "", iApp);
        Act.current.setStatus(4);
        // Each answer is compared against every content by id as text, with the answer's numeric
        // id turned into a string. Every content with that id receives the answer, and an answer
        // with no match is dropped.
        for (int i = 0; result.getAnswersCount() > 0 && i < result.getAnswersCount(); i++) {
            StudentProto.AnswerSPb answerSPb = result.getAnswers(i);
            List<Content> contents = Act.current.getContent().getContents();
            for (int j = 0; j < contents.size(); j++) {
                if (contents.get(j).getContentId().equals(answerSPb.getContentId() + "")) {
                    contents.get(j).setAnswer(answerSPb);
                }
            }
        }
        // Act.current, replaced above, is what PaperActivity gets, since the Intent carries no
        // extras.
        Intent intent = new Intent(TestListActivity.this, PaperActivity.class);
        startActivity(intent);
    }

    /**
     * Reloads the list each time the screen comes to the front, including on return from
     * PaperActivity, so new results show without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getChapterTests();

    }

    /**
     * One handler for the three bound clickable views, chosen by id.
     */
    @OnClick({R.id.img_back, R.id.favorite, R.id.start_test})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.favorite:
                // Toggles the flag: 0 becomes 1 and any other value becomes 0. The icon is then
                // redrawn from act's stored value, not from fav.
                int fav = (act.getIsFavorite() == 0) ? 1 : 0;
                act.setFavorite(fav, iApp.getEachDBManager());
                favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                break;
            case R.id.start_test:
                // When the course's status3 is 3, starting is refused with a toast and the button
                // is left enabled.
                if (Course.current.getStatus3() == 3) {
                    ToastUtils.showShortToast(getString(R.string.cannot_test));
                    return;
                }
                // The button stays disabled until the new-test request answers with what 2 or -2,
                // which stops repeated taps from sending duplicate requests.
                startTest.setEnabled(false);
                ToastUtils.showShortToast(getString(R.string.test_geting));
                subChapterIds();
                break;
        }
    }

    /**
     * Requests a new test paper for this course and chapter; the reply arrives as what 2 with the
     * response or -2 on failure.
     */
    private void subChapterIds() {
        StudentProto.SubCourseChapterReq.Builder builder = StudentProto.SubCourseChapterReq.newBuilder();

        builder.setCourseId(courseId);
        builder.setChapterId(chapterId);

        StudentProto.SubCourseChapterReq req = builder.build();

        HashMap<String, Object> map = Utils.centerToBytes(501028, req.toByteArray());

        MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubCourseChapterRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubCourseChapterRes>() {
            @Override
            public void onSuccess(StudentProto.SubCourseChapterRes result) {
                Message message = new Message();
                message.obj = result;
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
     * Built in onCreate on the UI thread, so its messages are handled there whichever thread the
     * network callbacks use. It dispatches each reply code to its UI step.
     */
    private class MyHandler extends Handler {
        private WeakReference<TestListActivity> activityWeakReference;

        public MyHandler(TestListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the reply is dropped.
            TestListActivity activity = activityWeakReference.get();
            if (activity == null)
                return;
            if (msg.what == 1) {
                StudentProto.GetChapterTestRes result = (StudentProto.GetChapterTestRes) msg.obj;
                initTestList(result);
            } else if (msg.what == 2) {
                StudentProto.SubCourseChapterRes result = (StudentProto.SubCourseChapterRes) msg.obj;
                // The new Act is built from the response, but its time limit is taken from the
                // chapter's act in minutes. For example, 30 minutes at time T gives a deadline of
                // T + 1,800,000 ms.
                Act.current = new Act(result.getAct(), result.getAct().getLessonId() + "", result.getAct().getCourseId() + "", iApp);
                // 限时换算为截止时刻（毫秒），无限时为 0
                Act.current.setLimitTime(act.getLimitTime() > 0 ? (System.currentTimeMillis() + (act.getLimitTime() * 60 * 1000)) : 0);
                Intent intent = new Intent(TestListActivity.this, PaperActivity.class);
                startActivity(intent);
                // Re-enabled only after PaperActivity is launched, so the start button handles one
                // request at a time.
                startTest.setEnabled(true);
            } else if (msg.what == -1) {
                // A list failure only shows a toast; the previous list or the empty view stays as
                // it was.
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
            } else if (msg.what == -2) {
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
                // On failure the button has to be re-enabled here, or starting a test could not be
                // tried again.
                startTest.setEnabled(true);
            } else if (msg.what == 3) {
                StudentProto.GetTestDetailRes result = (StudentProto.GetTestDetailRes) msg.obj;
                initTest(result);
            } else if (msg.what == -3) {
                // A detail failure only shows a toast; Act.current is left unchanged.
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
            }
        }
    }
}
