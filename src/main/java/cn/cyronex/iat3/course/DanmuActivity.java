/*
 * Shows the questions asked in one lesson of the current course. onCreate reads the lesson id and
 * calls syncDanmus, which sends a list request built from Course.current's course id and that
 * lesson id through MyHttpUtils. On success a new adapter with the returned asks is set on the UI
 * thread. On failure MyHandler shows a fetch-failed toast. No adapter is set until a response
 * succeeds, so the list shows its empty view until then.
 */
package cn.cyronex.iat3.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.DanmuListAdapter;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DanmuActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.danmu_list)
    ListView danmuList;
    /**
     * Stays 0 when the intent has no "lessonId" extra.
     */
    private long lessonId;
    private MyHandler handler;
    private DanmuListAdapter adapter;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    private IatApplication iApp;
    @InjectView(R.id.lesson_layout)
    LinearLayout lessonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.danmu_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        lessonId = getIntent().getLongExtra("lessonId", 0);
        handler = new MyHandler(this);
        danmuList.setEmptyView(emptyView);
        syncDanmus();
    }

    private void syncDanmus() {
        CommunalProto.LessonAskListReq.Builder builder = CommunalProto.LessonAskListReq.newBuilder();
        // The course id is stored as a string. If it is not numeric, or Course.current is null,
        // the exception is caught and the method returns without a request, a toast or a list.
        try {
            builder.setCourseId(Long.parseLong(Course.current.getCourseId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setLessonId(lessonId);
        CommunalProto.LessonAskListReq req = builder.build();
        // The request bytes are wrapped together with command 202423 into the map that MyHttpUtils
        // sends.
        HashMap<String, Object> hashMap = Utils.centerToBytes(202423, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, CommunalProto.LessonAskListRes.class, new MyHttpUtils.OnDataListener<CommunalProto.LessonAskListRes>() {
            @Override
            public void onSuccess(final CommunalProto.LessonAskListRes res) {
                // Every successful response replaces the adapter instead of updating the old one,
                // and the list is changed on the UI thread.
                DanmuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new DanmuListAdapter(DanmuActivity.this, res.getAsksList(), R.layout.danmu_item);
                        danmuList.setAdapter(adapter);
                    }
                });

            }

            @Override
            public void onFailed(int code) {
                // Failure is routed through the handler as what -1, which shows the toast. The
                // codes in the failed response are not used.
                handler.sendEmptyMessage(-1);
            }
        });
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Handles what 1 by refreshing the list and what -1 by showing the failure toast; other values
     * are ignored. It does nothing once the weakly held activity has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<DanmuActivity> activityWeakReference;

        public MyHandler(DanmuActivity danmuActivity) {
            activityWeakReference = new WeakReference<DanmuActivity>(danmuActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DanmuActivity activity = activityWeakReference.get();
            if (activity == null)
                return;
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
            }
        }
    }
}
