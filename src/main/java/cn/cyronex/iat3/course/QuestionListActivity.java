/*
 * Shows a paged list of questions for one course activity or chapter, whose ids come from the
 * launching intent. onCreate binds the views and starts syncQuestion, which sends a request for
 * the current page. A successful response is handed to initQuestionData on the UI thread, which
 * fills the shared static list and posts a message to MyHandler. MyHandler then hides the progress
 * bar and shows or hides the "load more" footer; a failed request only posts a toast. Tapping a
 * row stores it in Question.current and opens QuestionActivity, while the start button opens
 * QuizEditActivity with the same ids and type.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Question;
import cn.cyronex.iat3.course.adapter.QuestionListAdapter;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 试题列表
 */

public class QuestionListActivity extends BaseActivity {
    // 活动或章节编号
    private long dataId;

    // 课程编号
    private long courseId;

    // 类型
    private String type;

    /**
     * Static list that the adapter wraps; onCreate replaces it with a new list, so the newest
     * instance's list is the one held here.
     */
    public static List<Question> questions;

    private QuestionListAdapter adapter;

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.question_listview)
    ListView questionListview;
    @InjectView(R.id.question_progressBar)
    ProgressBar questionProgressBar;

    @InjectView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * 1-based page number sent with each request; it advances only after a full page arrives.
     */
    private int page;

    // 加载更多提示
    private TextView load;

    private Handler handler;

    private IatApplication iApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.question_list_activity);
        ButterKnife.inject(this);
        this.getSupportActionBar().hide();
        iApp = (IatApplication) getApplicationContext();
        // Created before the first syncQuestion call, because the response callbacks post their
        // results through this handler.
        handler = new MyHandler(QuestionListActivity.this);

        try {
            Intent in = getIntent();
            // Ids arrive as strings and are parsed here; if an extra is missing or not a number,
            // the remaining ids keep their defaults. The type is read first, so it is always set.
            type = in.getStringExtra("type");
            dataId = Long.parseLong(in.getStringExtra("id"));
            courseId = Long.parseLong(in.getStringExtra("courseId"));
        } catch (Exception e) {
            // 不处理
        }

        questions = new ArrayList<>();
        page = 1;

        // 初始化列表
        adapter = new QuestionListAdapter(QuestionListActivity.this,
                questions, R.layout.s_question_item);
        questionListview.setAdapter(adapter);
        // While the adapter holds no rows, the list shows emptyView instead.
        questionListview.setEmptyView(emptyView);

        // 获取数据
        questionProgressBar.setVisibility(View.VISIBLE);
        // First request, for page 1. Messages 1 and 2 hide the progress bar, but a failure (-1)
        // leaves it visible.
        syncQuestion();

        //选中单体
        questionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // The footer row added below carries no data item, so tapping it yields null and
                // the check keeps it from opening a question.
                Question.current = (Question) ((ListView) adapterView).getItemAtPosition(i);
                if (Question.current != null) {
                    Intent intent = new Intent(QuestionListActivity.this, QuestionActivity.class);
                    startActivity(intent);
                }
            }
        });
        // 加载更多
        View view = LayoutInflater.from(this).inflate(R.layout.s_art_cou_foot, null);
        load = (TextView) view.findViewById(R.id.question_loading_tv);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the current page, which initQuestionData has already advanced after the
                // last full page.
                load.setText(getString(R.string.loading));
                syncQuestion();
            }
        });
        questionListview.addFooterView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen returns to the front.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // 获取列表数据
    private void syncQuestion() {
        StudentProto.GetQuestionsReq.Builder builder = StudentProto.GetQuestionsReq.newBuilder();
        // The course id is always sent; the act or chapter id is added according to type, and
        // "knowpoint" or any other value adds neither.
        builder.setCourseId(courseId);
        if (type.equals("act")) {
            builder.setActId(dataId);
        } else if (type.equals("chapter")) {
            builder.setChapterId(dataId);
        } else if (type.equals("knowpoint")) {
            // 暂不提供
        }
        // The serialized request, including the current page, is wrapped by Utils.centerToBytes
        // into the map that MyHttpUtils sends.
        HashMap<String, Object> maps = Utils.centerToBytes(501029,
                builder.setPage(page).build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, maps,
                StudentProto.GetQuestionsRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetQuestionsRes>() {

                    @Override
                    public void onSuccess(final StudentProto.GetQuestionsRes packet) {
                        // The list is filled on the UI thread, so the attached list never sees it
                        // change unannounced.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initQuestionData(packet);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failure leaves page and the list unchanged, so tapping the footer
                        // repeats the same page.
                        handler.sendEmptyMessage(-1);
                    }
                });
    }

    // 提取数据
    private void initQuestionData(StudentProto.GetQuestionsRes packet) {
        // Page 1 replaces the list, and later pages append to it. For example, page 1 brings 10
        // items, so page becomes 2 and message 2 is sent; page 2 then brings 4 items, which are
        // appended, and message 1 hides the footer.
        if (page == 1) questions.clear();
        for (int i = 0; i < packet.getQuestionsCount(); i++) {
            Question question = new Question(packet.getQuestions(i));
            questions.add(question);
        }
        // 不足一页说明已无更多数据
        if (packet.getQuestionsCount() < 10) {
            handler.sendEmptyMessage(1);
        } else {
            page++;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Holds the activity weakly and ignores messages once it is gone; otherwise it updates the
     * outer activity's views and adapter.
     */
    private class MyHandler extends Handler {

        private WeakReference<QuestionListActivity> activityWeakReference;

        public MyHandler(QuestionListActivity activity) {
            activityWeakReference = new WeakReference<QuestionListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuestionListActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                    // Last page: the footer is hidden and the new rows are shown.
                    case 1:
                        load.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        questionProgressBar.setVisibility(View.GONE);
                        break;
                    // More pages may follow: the footer is shown again with its "load more" text
                    // in place of the loading text.
                    case 2:
                        questionProgressBar.setVisibility(View.GONE);
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * The view injector wires both ids to this method, which tells them apart by view id.
     */
    @OnClick({R.id.img_back, R.id.start_question})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.start_question:
                Intent intent = new Intent(QuestionListActivity.this,
                        QuizEditActivity.class);
                // Ids are passed as strings, matching how onCreate parses its own extras.
                intent.putExtra("id", "" + dataId);
                intent.putExtra("courseId", "" + courseId);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued, so they do not touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
