/*
 * Shows when base data and course data were last synced and lets the user start either sync. Times
 * come from the application's SyncTime list, matched by data id and the SYNC_COM term id. Each
 * sync sends a protobuf request carrying the stored last sync time. The network callback applies
 * the response through DataModule and posts a delayed message. The handler then re-enables the row
 * and, on success, refreshes the labels. Course sync is refused until a base sync time exists.
 * Pending messages are dropped in onDestroy.
 */
package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.SyncTime;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SyncActivity extends BaseActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.base_time)
    TextView baseTime;
    @InjectView(R.id.sync_base)
    LinearLayout syncBase;
    @InjectView(R.id.course_time)
    TextView courseTime;
    @InjectView(R.id.sync_course)
    LinearLayout syncCourse;
    /**
     * Pattern "yyyy-MM-dd HH:mm". The substring(5) in init drops the first five characters, the
     * year and its dash, so the labels show only month-day and hour:minute.
     */
    private SimpleDateFormat ymdhm;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the main looper.
     */
    private Handler handler;
    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.sync_activity);
        // Must follow setContentView so that the injected ids resolve against the inflated layout.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        // Must exist before init or any click, because the sync callbacks post to it.
        handler = new MyHandler(this);
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        init();
    }

    private void init() {
        // A result of 0 means no matching record, and the label then keeps its layout text.
        long lastBaseSyncTime = getLastSyncTime(Utils.SYNC_BASE, Utils.SYNC_COM);
        if (lastBaseSyncTime > 0) {
            baseTime.setText(ymdhm.format(new Date(lastBaseSyncTime)).substring(5));
        }
        long lastCoruseSyncTime = getLastSyncTime(Utils.SYNC_COURSE, Utils.SYNC_COM);
        if (lastCoruseSyncTime > 0) {
            courseTime.setText(ymdhm.format(new Date(lastCoruseSyncTime)).substring(5));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed result messages so none is handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the whole list. With duplicate matches the last one wins, and with no match or an
     * empty list it returns 0.
     */
    private long getLastSyncTime(int syncId, long term_id) {
        List<SyncTime> listTime = iApp.getSyncTimes();
        long time = 0L;
        for (int i = 0; i < listTime.size(); i++) {
            if (listTime.get(i).getDataId() == syncId && listTime.get(i).getTermId() == term_id) {
                time = listTime.get(i).getLastSyncTime();
            }
        }
        return time;
    }

    @OnClick({R.id.img_back, R.id.sync_base, R.id.sync_course})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.sync_base:
                ToastUtils.showShortToast(getString(R.string.begin_sync));
                // Stays disabled until the success (code 5) or failure (code 6) message is handled,
                // which blocks repeat taps while a request runs.
                syncBase.setEnabled(false);
                // Request code 501004. The payload is a SyncBaseReq holding the last base sync
                // time, or 0 if base data has never been synced.
                HashMap<String, Object> map = Utils.centerToBytes(501004, StudentProto.SyncBaseReq.newBuilder()
                        .setLastSyncTime(getLastSyncTime(Utils.SYNC_BASE, Utils.SYNC_COM)).build().toByteArray());
                MyHttpUtils.getInstance().request(iApp, map, StudentProto.SyncBaseRes.class,
                        new MyHttpUtils.OnDataListener<StudentProto.SyncBaseRes>() {
                            @Override
                            public void onSuccess(StudentProto.SyncBaseRes syncBaseRes) {
                                DataModule.instance.updateBaseData(syncBaseRes,SyncActivity.this);
                                // After a 2-second delay, message 5 makes the handler re-enable
                                // the base row and rerun init.
                                handler.sendEmptyMessageDelayed(5, 2000);//延迟2秒
                            }

                            @Override
                            public void onFailed(int code) {
                                handler.sendEmptyMessageDelayed(6, 2000);//延迟2秒
                            }
                        });
                break;
            case R.id.sync_course:
                // Course sync needs a recorded base sync. When none exists, only the base_sync
                // toast shows, no request is sent, and the course row stays enabled.
                long lastSyncTime = getLastSyncTime(Utils.SYNC_BASE, Utils.SYNC_COM);
                if (lastSyncTime > 0) {
                    ToastUtils.showShortToast(getString(R.string.begin_sync));
                    // Re-enabled only when message 9 (success) or 10 (failure) is handled.
                    syncCourse.setEnabled(false);
                    // Request code 501007, sent with the last course sync time rather than the
                    // base time checked above.
                    HashMap<String, Object> params = Utils.centerToBytes(501007, StudentProto.SyncCourseReq.newBuilder()
                            .setLastSyncTime(getLastSyncTime(Utils.SYNC_COURSE, Utils.SYNC_COM)).build().toByteArray());
                    MyHttpUtils.getInstance().request(iApp, params, StudentProto.SyncCourseRes.class,
                            new MyHttpUtils.OnDataListener<StudentProto.SyncCourseRes>() {
                                @Override
                                public void onSuccess(StudentProto.SyncCourseRes syncCourseRes) {
                                    DataModule.instance.updateCourse(syncCourseRes,SyncActivity.this);
                                    handler.sendEmptyMessageDelayed(9, 2000);//延迟2秒
                                }

                                @Override
                                public void onFailed(int code) {
                                    handler.sendEmptyMessageDelayed(10, 2000);//延迟2秒
                                }
                            });
                } else {
                    ToastUtils.showShortToast(getString(R.string.base_sync));
                }
                break;
        }
    }

    /**
     * Message codes: 5 and 6 end a base sync, 9 and 10 end a course sync. Only the success codes 5
     * and 9 rerun init to reread the sync times.
     */
    private class MyHandler extends Handler {

        private WeakReference<SyncActivity> activityWeakReference;

        public MyHandler(SyncActivity mActivity) {
            activityWeakReference = new WeakReference<SyncActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips all handling once the weak reference has been cleared.
            SyncActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 5:
                        ToastUtils.showShortToast(getString(R.string.to_update_succ));
                        syncBase.setEnabled(true);
                        init();
                        break;
                    case 9:
                        ToastUtils.showShortToast(getString(R.string.to_update_succ));
                        syncCourse.setEnabled(true);
                        init();
                        break;
                    case 6:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        syncBase.setEnabled(true);
                        break;
                    case 10:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        syncCourse.setEnabled(true);
                        break;
                }
            }
        }
    }

}
