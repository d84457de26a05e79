/*
 * Polls the school server over HTTP in a background loop and keeps local notices, usage time and
 * questionnaire data in step. A pass waits 10 seconds unless server address, student id, password
 * and session are all set and no background lesson is running. Otherwise it checks notices, then
 * usage time, then the questionnaire count, then the questionnaire list, and issues at most one
 * request. The volatile running flag is set before a request and cleared by its success or failure
 * listener. While it is set, passes wait in 500 ms steps, so requests never overlap.
 */
package cn.cyronex.iat3.course.thread;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.SyncTime;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.EvaluateTeach;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SyncThread extends Thread {

    private Activity context;
    private IatApplication iApp;
    /**
     * Volatile so this loop sees the clears made inside the request listeners.
     */
    private volatile boolean running;

    public SyncThread(IatApplication iApp, Activity context) {
        this.iApp = iApp;
        this.context = context;
        running = false;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // Any missing credential, a missing session or a background lesson idles the loop for
            // 10 seconds; an interrupt during that sleep ends the thread.
            if (!Utils.isNoEmpty(iApp.getSchoolIp()) || !Utils.isNoEmpty(iApp.getLastStuId()) || !Utils.isNoEmpty(iApp.getLastStuPwd()) || iApp.isBgLesson() || !Utils.isNoEmpty(iApp.getmSession())) {
                try {
                    synchronized (this) {
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            try {
                if (running) {
                    Thread.sleep(500);
                    continue;
                }
                // The server's time is used when positive, otherwise the device clock; all refresh
                // intervals below are compared in milliseconds against it.
                long nowTime = iApp.getServerTime() > 0 ? iApp.getServerTime() : System.currentTimeMillis();
                // Syncs when the interval has passed or the notice sync is not finished: with last
                // sync 1000000, now 1070000 and refresh 60000, 70000 > 60000 so it runs. A last
                // sync of 0 always passes.
                if (nowTime - this.getLastSyncTime(Utils.SYNC_NOTICE, Utils.SYNC_COM) > iApp.getSysConfig().getNoticeRefresh() || !iApp.getSysConfig().isNoticeFinish()) {
                    running = true;
                    StudentProto.SyncNoticeReq req = StudentProto.SyncNoticeReq.newBuilder().setLastSyncTime(this.getLastSyncTime(Utils.SYNC_NOTICE, Utils.SYNC_COM)).build();
                    HashMap<String, Object> map = Utils.centerToBytes(501011, req.toByteArray());
                    MyHttpUtils.getInstance().request(iApp, map, StudentProto.SyncNoticeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncNoticeRes>() {
                        @Override
                        public void onSuccess(StudentProto.SyncNoticeRes data) {
                            // The notice update runs in one database transaction that commits only
                            // if updateNotice does not throw; running is cleared on both paths.
                            iApp.getEachDBManager().getWritableDatabase().beginTransaction();
                            try {
                                DataModule.instance.updateNotice(data, iApp.getEachDBManager(), 0);
                                running = false;
                                iApp.getEachDBManager().getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                running = false;
                            } finally {
                                iApp.getEachDBManager().getWritableDatabase().endTransaction();
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            running = false;
                        }
                    });
                    // The short sleep lets the next pass see running and wait for the reply.
                    Thread.sleep(100);
                    continue;
                }

                // Reports accumulated use time once the time-refresh interval has passed since the
                // last successful report.
                if (nowTime - this.getLastSyncTime(Utils.SUB_USETIME, Utils.SYNC_COM) > iApp.getSysConfig().getTimeRefresh()) {
                    running = true;
                    HashMap<String, Object> map = Utils.centerToBytes(501056, StudentProto.SubUseTimeReq.newBuilder().setUseTime(iApp.getUseTime()).build().toByteArray());
                    final long finalNowTime = nowTime;
                    MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubUseTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubUseTimeRes>() {
                        @Override
                        public void onSuccess(StudentProto.SubUseTimeRes data) {
                            // Records the time captured when the request was built, then resets
                            // the local counter.
                            Utils.updateTime(iApp, Utils.SUB_USETIME, Utils.SYNC_COM, finalNowTime);
                            iApp.setUseTime(0);
                            running = false;
                        }

                        @Override
                        public void onFailed(int code) {
                            running = false;
                        }
                    });
                    Thread.sleep(100);
                    continue;
                }

                // When the questionnaire list is fresh and finished, only the count may be
                // refreshed; otherwise control falls through to fetching the whole list.
                if (nowTime - iApp.getWjLastTime() <= iApp.getSysConfig().getWjRefresh() && iApp.getSysConfig().isWjFinish()) {
                    // The count request needs a server version of at least 5 and at least one
                    // completed notice sync.
                    if (iApp.getCenterVersionCode() >= 5 && this.getLastSyncTime(Utils.SYNC_NOTICE, Utils.SYNC_COM) > 0 && nowTime - this.getLastSyncTime(Utils.SYNC_WJ, Utils.SYNC_COM) > iApp.getSysConfig().getWjRefresh()) {
                        running = true;
                        EvaluateTeach.CourseOutGetContentReq req = EvaluateTeach.CourseOutGetContentReq.newBuilder().build();
                        HashMap<String, Object> map = Utils.centerToBytes(1210201, req.toByteArray());
                        final long finalNowTime = nowTime;
                        MyHttpUtils.getInstance().request(iApp, map, EvaluateTeach.CourseOutGetContentRes.class, new MyHttpUtils.OnDataListener<EvaluateTeach.CourseOutGetContentRes>() {
                            @Override
                            public void onSuccess(EvaluateTeach.CourseOutGetContentRes data) {
                                Utils.updateTime(iApp, Utils.SYNC_WJ, Utils.SYNC_COM, finalNowTime);
                                iApp.setWjCnt(data.getTotalCnt());
                                running = false;
                                // The event is posted on the UI thread; code 12 is what
                                // subscribers match to refresh the questionnaire count.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new DataChangeEvent(12));
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code) {
                                running = false;
                            }
                        });
                        Thread.sleep(100);
                        continue;
                    }
                    synchronized (this) {
                        Thread.sleep(5000);
                    }
                    continue;
                }

                // Reached when the list is older than the refresh interval or not yet finished.
                running = true;
                SystemModPb.QuestionnaireListFindReq req = SystemModPb.QuestionnaireListFindReq.newBuilder().build();
                HashMap<String, Object> map = Utils.centerToBytes(1070106, req.toByteArray());
                MyHttpUtils.getInstance().request(iApp, map, SystemModPb.QuestionnaireListFindRes.class, new MyHttpUtils.OnDataListener<SystemModPb.QuestionnaireListFindRes>() {
                    @Override
                    public void onSuccess(SystemModPb.QuestionnaireListFindRes data) {
                        iApp.getEachDBManager().getWritableDatabase().beginTransaction();
                        try {
                            DataModule.instance.updateWJ(data);
                            running = false;
                            iApp.getEachDBManager().getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            running = false;
                        } finally {
                            iApp.getEachDBManager().getWritableDatabase().endTransaction();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        running = false;
                    }
                });
                Thread.sleep(100);
                continue;

            } catch (Exception e) {
                // Any exception in a pass, including an interrupted sleep inside this try, is
                // printed and falls to the break that ends the thread.
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Returns the time of the last entry matching both ids, or 0 when none matches, which makes
     * every interval check pass on first run.
     */
    private long getLastSyncTime(int dataId, long termId) {
        List<SyncTime> syncTiemList = iApp.getSyncTimes();
        long lastSyncTime = 0;
        for (int i = 0; i < syncTiemList.size(); i++) {
            if (syncTiemList.get(i).getDataId() == dataId && syncTiemList.get(i).getTermId() == termId)
                lastSyncTime = syncTiemList.get(i).getLastSyncTime();
        }
        return lastSyncTime;
    }

    /**
     * Returns true only when there is an active network that reports itself available.
     */
    private boolean checkNotWorkConnect() {
        boolean flag = false;
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr.getActiveNetworkInfo() != null) {
            flag = mgr.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }
}
