/*
 * Shows the test results of one course, chosen by the courseId extra that ScoreActivity passes.
 * onCreate reads the id, creates the handler and calls getTest. getTest's network callback puts
 * the reply in message 1, or sends -1 on failure, to MyHandler. MyHandler then sets a new
 * StuTestListAdapter over the reply's tests or shows a toast. Nothing is cached, so each creation
 * of the screen requests again.
 */
package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.adapter.StuTestListAdapter;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ScoreDetailActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.score_list)
    ListView scoreList;
    private IatApplication iApp;
    private MyHandler handler;
    /**
     * 0 when the intent carries no "courseId" extra, and sent as is in the request.
     */
    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.score_detail_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        courseId = getIntent().getLongExtra("courseId", 0l);
        iApp = (IatApplication) getApplication();
        // The handler must exist before getTest runs, because the request callback posts to it.
        handler = new MyHandler(this);
        getTest();
    }


    /**
     * Called once from onCreate, after courseId and handler are set. Requests the student's
     * statistics of the course (5010605, as CourseDetailActivity sends it); message 1 carries the
     * reply, -1 a failure.
     */
    private void getTest() {
        StudentProto.GetStudentStatisReq.Builder req = StudentProto.GetStudentStatisReq.newBuilder();
        // The member id comes from the application, so the request concerns the logged-in student.
        req.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> params = Utils.centerToBytes(5010605, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, StudentProto.GetStudentStatisRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetStudentStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetStudentStatisRes result) {
                // The reply travels in msg.obj; MyHandler casts it back when what is 1.
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }


    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Same weak-reference pattern as ScoreActivity. 1 lists the reply's tests, -1 shows a toast.
     */
    private class MyHandler extends Handler {
        private WeakReference<ScoreDetailActivity> activityWeakReference;

        public MyHandler(ScoreDetailActivity activity) {
            activityWeakReference = new WeakReference<ScoreDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case 1:
                        StudentProto.GetStudentStatisRes res = (StudentProto.GetStudentStatisRes) msg.obj;
                        // The adapter is built directly over the reply's tests list; no copy is
                        // taken.
                        scoreList.setAdapter(new StuTestListAdapter(ScoreDetailActivity.this, res.getTestsList(), R.layout.stu_test_item));
                        break;
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                }
            }
        }
    }
}
