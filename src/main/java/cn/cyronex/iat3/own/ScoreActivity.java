/*
 * Shows the student's course scores in one list with three tabs: every course, or only the courses
 * of type 18000 or of type 18001. onCreate binds the views, wraps an empty scores list in the
 * first adapter and calls syncScores. The network callback appends each returned course to scores
 * and posts message 1 (or -1 on failure) to MyHandler. MyHandler then either replays the last tab
 * click through onViewClicked or refreshes the adapter. currentTab links the click handling to the
 * reply handling, and tapping a row opens ScoreDetailActivity for that course.
 */
package cn.cyronex.iat3.own;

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
import cn.cyronex.iat3.own.adapter.CourseScoreListAdapter;
import cn.cyronex.iat3.own.bean.CourseScore;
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

public class ScoreActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.all_course)
    TextView allCourse;
    @InjectView(R.id.down_course)
    TextView downCourse;
    @InjectView(R.id.up_course)
    TextView upCourse;
    @InjectView(R.id.score_list)
    ListView scoreList;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    private IatApplication iApp;
    /**
     * Filled only by the syncScores callback; the adapter for all courses shows this very list,
     * while the filtered tabs copy items out of it.
     */
    private List<CourseScore> scores;
    private CourseScoreListAdapter adapter;
    private MyHandler handler;
    /**
     * The last tab view clicked; it stays null until the user picks a tab, and the back button
     * never sets it.
     */
    private View currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.score_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        scores = new ArrayList<>();
        // This adapter wraps scores itself, so when no tab has been picked, appending to scores
        // and calling notifyDataSetChanged is enough.
        adapter = new CourseScoreListAdapter(this, scores, R.layout.s_score_item);
        scoreList.setAdapter(adapter);
        // The empty view shows whenever the current adapter has no rows, both before the reply
        // arrives and when a filter matches nothing.
        scoreList.setEmptyView(emptyView);
        scoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the list's current adapter, which is replaced on every
                // tab click.
                CourseScore s = (CourseScore) ((ListView) parent).getItemAtPosition(position);
                if (s != null) {
                    // Only the course id is passed; ScoreDetailActivity reads it back under the
                    // same "courseId" key, with 0 as the default.
                    startActivity(new Intent(ScoreActivity.this, ScoreDetailActivity.class).putExtra("courseId", s.getCourseId()));
                }
            }
        });
        syncScores();
    }

    private void syncScores() {
        // Request code 501037 is sent with a null body.
        HashMap<String, Object> map = Utils.centerToBytes(501037, null);
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetCoursesScoreRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetCoursesScoreRes>() {
            @Override
            public void onSuccess(StudentProto.GetCoursesScoreRes mes) {
                // Appends without clearing scores, which relies on syncScores running once, from
                // onCreate.
                for (int i = 0; i < mes.getCoursesCount(); i++) {
                    StudentProto.CourseScorePb cs = mes.getCourses(i);
                    CourseScore s = new CourseScore(cs);
                    scores.add(s);
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(int error_code) {
                // The error code is dropped; the handler shows only a generic toast.
                handler.sendEmptyMessage(-1);
            }
        });
    }


    /**
     * Each tab builds a new adapter at click time. The "all" tab shares scores, but the filtered
     * tabs copy matching items, so message 1 builds the chosen tab again once the scores arrive.
     */
    @OnClick({R.id.img_back, R.id.all_course, R.id.up_course, R.id.down_course})
    public void onViewClicked(View view) {
        // Back is left out so that a reply arriving later replays the last tab and never calls
        // finish().
        if (view.getId() != R.id.img_back) {
            currentTab = view;
        }
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.all_course:
                // Each case sets all three tabs: the chosen one gets its _c drawable and white
                // text, the others their _n drawable and #00A2FF.
                allCourse.setBackgroundResource(R.drawable.s_course_btn_left_c);
                allCourse.setTextColor(Color.WHITE);
                downCourse.setBackgroundResource(R.drawable.s_course_btn_right_n);
                downCourse.setTextColor(Color.parseColor("#00A2FF"));
                upCourse.setBackgroundResource(R.drawable.s_course_btn_center_n);
                upCourse.setTextColor(Color.parseColor("#00A2FF"));
                // Wraps scores itself rather than a copy, like the adapter built in onCreate.
                adapter = new CourseScoreListAdapter(this, scores, R.layout.s_score_item);
                scoreList.setAdapter(adapter);
                break;
            case R.id.down_course:
                allCourse.setBackgroundResource(R.drawable.s_course_btn_left_n);
                allCourse.setTextColor(Color.parseColor("#00A2FF"));
                downCourse.setBackgroundResource(R.drawable.s_course_btn_right_c);
                downCourse.setTextColor(Color.WHITE);
                upCourse.setBackgroundResource(R.drawable.s_course_btn_center_n);
                upCourse.setTextColor(Color.parseColor("#00A2FF"));
                // Example: for scores of types 18000, 18001, 18000, this tab lists the first and
                // third items in their original order.
                List<CourseScore> ss = new ArrayList<>();
                for (int i = 0; i < scores.size(); i++) {
                    if (scores.get(i).getCourseType() == 18000) {
                        ss.add(scores.get(i));
                    }
                }
                adapter = new CourseScoreListAdapter(this, ss, R.layout.s_score_item);
                scoreList.setAdapter(adapter);
                break;
            case R.id.up_course:
                allCourse.setBackgroundResource(R.drawable.s_course_btn_left_n);
                allCourse.setTextColor(Color.parseColor("#00A2FF"));
                downCourse.setBackgroundResource(R.drawable.s_course_btn_right_n);
                downCourse.setTextColor(Color.parseColor("#00A2FF"));
                upCourse.setBackgroundResource(R.drawable.s_course_btn_center_c);
                upCourse.setTextColor(Color.WHITE);
                // Same filter as the down_course tab, keeping type 18001 instead.
                List<CourseScore> cs = new ArrayList<>();
                for (int i = 0; i < scores.size(); i++) {
                    if (scores.get(i).getCourseType() == 18001) {
                        cs.add(scores.get(i));
                    }
                }
                adapter = new CourseScoreListAdapter(this, cs, R.layout.s_score_item);
                scoreList.setAdapter(adapter);
                break;
        }
    }

    /**
     * Turns the sync result codes into UI work: 1 redisplays the list and -1 shows a toast.
     */
    private class MyHandler extends Handler {
        private WeakReference<ScoreActivity> activityWeakReference;

        public MyHandler(ScoreActivity activity) {
            activityWeakReference = new WeakReference<ScoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that reaches an activity already collected does nothing.
            if (activityWeakReference.get() != null) {
                if (msg.what == 1) {
                    // A tab picked before the reply arrives has a filtered copy built from the
                    // then-empty scores, so its click is replayed to filter the now-filled list
                    // again; without a tab, the onCreate adapter already wraps scores.
                    if (currentTab != null) {
                        onViewClicked(currentTab);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (msg.what == -1) {
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                }
            }
        }
    }
}
