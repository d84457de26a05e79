/*
 * Lists courses of one subject, fetched page by page, and opens a tapped course either from local
 * data or in a detail screen. onCreate reads the subject id, builds the adapter over allCourses
 * and asks for page 1. syncCourseList sends the page request, and the reply or a delayed failure
 * comes back to MyHandler as a message. MyHandler fills the list, shows or hides the footer and
 * hides the spinner. The footer text loads the next page, and the loading flag allows one request
 * at a time.
 */
package cn.cyronex.iat3.home;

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
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.course.OnlineActActivity;
import cn.cyronex.iat3.course.UnderActActivity;
import cn.cyronex.iat3.home.adapter.GoodCourseListAdapter;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.proto.CommunalProto;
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
 * <p/>
 * 精品课程列表2
 */

public class GoodCourseListActivity2 extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.course_listview)
    ListView courseListview;
    @InjectView(R.id.course_progressBar)
    ProgressBar courseProgressBar;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;

    private GoodCourseListAdapter adapter;
    /**
     * Page to request next; it advances only after a reply with ten or more courses.
     */
    private int allPage;
    private Handler handler;
    private IatApplication iApp;
    public List<GoodCourse> allCourses;
    private long subid;     //学科id
    private TextView load;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.good_course_activity2);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplicationContext();
        handler = new MyHandler(this);
        allCourses = new ArrayList<>();
        allPage = 1;
        // Defaults to 0 when the caller passes no "subid" extra.
        subid = getIntent().getLongExtra("subid", 0);
        adapter = new GoodCourseListAdapter(GoodCourseListActivity2.this, allCourses, R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath()
                + "/homeFile");
        courseListview.setAdapter(adapter);
        courseListview.setEmptyView(emptyView);
        courseProgressBar.setVisibility(View.VISIBLE);
        syncCourseList();

        // 设置点击item 监听
        courseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row gives null, so only course rows go on.
                GoodCourse.current = (GoodCourse) ((ListView) parent).getItemAtPosition(position);
                if (GoodCourse.current != null) {
                    // The id is looked up as a string; a non-null result means the course is
                    // already held locally.
                    Course course = DataModule.instance.getCourse(GoodCourse.current.getCourseId() + "");
                    if (course != null) {//如果本地有，则直接打开
                        Course.current = course;
                        // Sets the read state to 1 through the database manager and ensures a
                        // folder named by the course id exists under the user data path before
                        // opening.
                        Course.current.setReaded(1, iApp.getEachDBManager());
                        Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                        // Type 18001 opens OnlineActActivity and any other type opens
                        // UnderActActivity; 18001 is also the online type sent in the list
                        // request.
                        if (Course.current.getCourseType() == 18001) {
                            Intent intent = new Intent(GoodCourseListActivity2.this, OnlineActActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(GoodCourseListActivity2.this, UnderActActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // With no local course, the detail screen opens; the chosen item stays in
                        // GoodCourse.current.
                        Intent intent = new Intent(GoodCourseListActivity2.this, GoodCourseDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        View footer = LayoutInflater.from(this).inflate(R.layout.s_art_cou_foot, null);
        load = (TextView) footer.findViewById(R.id.question_loading_tv);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load.setText(getString(R.string.loading));
                syncCourseList();
            }
        });
        courseListview.addFooterView(footer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 同步课程列表
    private void syncCourseList() {
        if (loading) {
            return;
        }
        loading = true;
        // Sends the subject id from the intent, the user's school id, online type 18001 and the
        // page number, wrapped with 600003 into the map MyHttpUtils sends.
        HashMap<String, Object> c1 = Utils.centerToBytes(600003, CommunalProto.WHCourseListReq.newBuilder()
                .setSubjectId(subid)
                .setSchoolId(iApp.getSchoolId())
                .setOnlineType(18001)
                .setPageNum(allPage)
                .build()
                .toByteArray());
        MyHttpUtils.getInstance().request(iApp, c1, CommunalProto.WHCourseListRes.class, new MyHttpUtils.OnDataListener<CommunalProto.WHCourseListRes>() {
            @Override
            public void onSuccess(CommunalProto.WHCourseListRes obj) {
                Message msg = new Message();
                msg.obj = obj;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int state) {
                // Reported after 3 seconds, and loading stays true until then.
                handler.sendEmptyMessageDelayed(-1, 3000);
            }
        });
    }

    private class MyHandler extends Handler {
        private WeakReference<GoodCourseListActivity2> activityWeakReference;

        public MyHandler(GoodCourseListActivity2 activity) {
            activityWeakReference = new WeakReference<GoodCourseListActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodCourseListActivity2 activity = activityWeakReference.get();
            // Only a collected activity drops the message; a finishing one still updates its
            // views.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    loading = false;
                    CommunalProto.WHCourseListRes res = (CommunalProto.WHCourseListRes) msg.obj;
                    // Page 1 replies replace the list and later pages append, so a retried first
                    // page does not duplicate rows.
                    if (allPage == 1) { //第一页，先清空集合
                        allCourses.clear();
                    }
                    for (int i = 0; i < res.getCoursesCount(); i++) {
                        CommunalProto.WHCoursePb coursePb = res.getCourses(i);
                        GoodCourse goodCourse = new GoodCourse(coursePb);
                        allCourses.add(goodCourse);
                    }
                    // Trace: page 1 returns 10 courses, so allPage becomes 2 and load more shows.
                    // Page 2 then returns 4, so allPage stays 2 and the footer is hidden.
                    if (res.getCoursesCount() < 10) {
                        load.setVisibility(View.GONE);
                    } else {
                        allPage++;
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                    }
                    courseProgressBar.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case -1:
                    loading = false;
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                    courseProgressBar.setVisibility(View.GONE);
                    // Resets the footer text so a tap can retry the same page, as allPage is
                    // unchanged.
                    load.setText(getString(R.string.load_more));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages, including a delayed failure, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}
