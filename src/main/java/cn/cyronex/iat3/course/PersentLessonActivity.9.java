package cn.cyronex.iat3.course;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.proto.module.ExResourceModPb;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PersentLessonActivity extends BaseActivity implements View.OnClickListener,
        ConnCallBack, ConnectCheckerRtsp {


    @InjectView(R.id.zhibo_wv)
    WebView zhiboWv;

    private IatApplication iApp;

    private List<String> images;//一个帖子的所有图片

    private ActListAdapter adapter;
    private MyHandler handler;
    private boolean tiaozhuan;

    /**
     * 已读
     */
    private void setReaded(Content ac) {
        // Read states move 0→1, 4→5, 6→7 and 8→9; any other value is left as is and the list isn't
        // refreshed.
        if (ac.getReaded() == 0) {
            ac.setReaded(iApp.getEachDBManager(), 1);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 4) {
            ac.setReaded(iApp.getEachDBManager(), 5);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 6) {
            ac.setReaded(iApp.getEachDBManager(), 7);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 8) {
            ac.setReaded(iApp.getEachDBManager(), 9);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        }
    }

    private void loginKzkt() {
        ExResourceModPb.KzktLessonUrlGetReq.Builder b = ExResourceModPb.KzktLessonUrlGetReq.newBuilder();
        // Returns without a request when there is no current lesson, the id isn't numeric, or it
        // parses to 0.
        if (Lesson.current == null) return;
        long lessonId = 0;
        try {
            lessonId = Long.parseLong(Lesson.current.getLessonId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (lessonId == 0) return;
        HashMap<String, Object> params = Utils.centerToBytes(1230402, b.setRole(8).setLessonId(lessonId).build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, params, ExResourceModPb.KzktLessonUrlGetRes.class, new MyHttpUtils.OnDataListener<ExResourceModPb.KzktLessonUrlGetRes>() {

            @Override
            public void onSuccess(final ExResourceModPb.KzktLessonUrlGetRes res) {
                // The WebView is touched only on the UI thread; an empty URL leaves the current
                // page loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(res.getUrl())) {
                            zhiboWv.loadUrl(res.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int res) {
                ToastUtils.showShortToast(getString(R.string.live_url_fail));
            }
        });
    }



    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }


        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            // A prefix of 22 characters is exactly as long as "data:image/png;base64,", so this
            // keeps only the encoded payload; http URLs are kept whole and any other scheme is
            // ignored.
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (url.startsWith("http")) {
            } else {
                url = null;
            }
            if (url != null) {
                // The list holds each URL once, so an image's position stays fixed and matches its
                // cached file art<index>.png.
                if (!images.contains(url)) images.add(url);
            }
            for (int i = 0; url != null && i < images.size(); i++) {
                if (images.get(i).equals(url)) {
                    initImg(url, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    break;
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // Runs 500 ms later on the handler's thread rather than on the JavaScript bridge
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the flag is false, a click only sets it and opens nothing; only clicks
                    // after that open the viewer.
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
                    // An unmatched URL or unsupported scheme falls back to index 0, so the check
                    // below then looks at art0.png.
                    int index = 0;
                    for (int i = 0; url != null && i < images.size(); i++) {
                        if (images.get(i).equals(url)) {
                            index = i;
                            break;
                        }
                    }
                    // The viewer opens only if the clicked image's cache file exists. The list
                    // passed to it names a file for every image, including ones that may not be
                    // downloaded yet.
                    if (new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png").exists()) {
                        Intent i = new Intent(PersentLessonActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int j = 0; j < images.size(); j++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/art" + j + ".png");
                        }
                        i.putExtra("files", files);
                        i.putExtra("index", index);
                        startActivity(i);
                    }
                }
            }, 500);
        }
    }

    // 获取手机的uuid
    public static String getUUID() {
        // "35" followed by 13 digits, each a field length mod 10, e.g. a BOARD of length 17 adds
        // "7", giving a 15-character string.
        String szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (
                Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length()
                % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER
                .length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (
                Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        try {
            String serial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            return new UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            return new UUID(szDevIDShort.hashCode(), "serial".hashCode()).toString();
        }
    }

    public String getAndroidID() {
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null; a missing ID becomes "".
        if (androidID == null) {
            androidID = "";
        }
        return androidID;
    }

    private String getDeviceUUid() {
        String androidID = getAndroidID();
        if (androidID != null && Utils.isNoEmpty(androidID)) {
            // Both halves come from one 32-bit hash: the high half is the sign-extended hash, and
            // the low half has the hash in its top 32 bits and zeros below.
            return new UUID(androidID.hashCode(), ((long) androidID.hashCode() << 32)).toString();
        } else {
            return null;
        }
    }


    private void downNetFile(String url, final String filePath) {
        MyHttpUtils.getInstance().download(url, filePath, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed() {
                File f = new File(filePath);
                // Removes a partial file so exists() checks elsewhere don't treat a failed
                // download as a cached image.
                if (f.exists()) f.delete();
            }

        });
    }

    private class MyHandler extends Handler {

        private WeakReference<PersentLessonActivity> activityWeakReference;

        public MyHandler(PersentLessonActivity cla) {
            activityWeakReference = new WeakReference<>(cla);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onConnectionSuccessRtsp() {

    }

    @Override
    public void onChatFaile() {

    }

    @Override
    public void onNewBitrateRtsp(long bitrate) {

    }

    @Override
    public void onDisconnectRtsp() {

    }

    @Override
    public void onAuthErrorRtsp() {

    }

    @Override
    public void onAuthSuccessRtsp() {

    }


    @OnClick(2131689870)
    public void onViewClicked() {
    }
}
