package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.StreamService;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {
    @InjectView(R.id.cut_pic_iv)
    ImageView cutPicIv;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    private IatApplication iApp;
    private Dialog msdialog, ldialog, aldialog;
    private MyHandler handler;
    private boolean tiaozhuan;
    private int screenW;
    private int screenH;
    private List<String> images;
    private String rtspUrl;
    private NotificationManager notificationManager;
    public static RtspDisplay rtspDisplay;

    private void loadDialog() {
        try {
            if (ldialog == null) {
                //创建自定义样式dialog
                ldialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
                //得到填充后的视图
                View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.login_load_dialog, null);
                //设置布局
                ldialog.setContentView(view);
                ldialog.setCanceledOnTouchOutside(false);
                //获得dialog的window窗口
                Window window = ldialog.getWindow();
                //设置window的属性
                WindowManager.LayoutParams lp = window.getAttributes();
                //设置对话框的位置
                lp.gravity = Gravity.CENTER;
                //设置宽度
                lp.width = Utils.dp2px(180, this);
                //设置高度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //将属性设置给window
                ldialog.getWindow().setAttributes(lp);
            }
            if (!ldialog.isShowing()) {
                ldialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyLoadDialog() {
        if (aldialog == null) {
            //创建自定义样式dialog
            aldialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
            //得到填充后的视图
            View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.apply_load_dialog, null);
            //设置布局
            aldialog.setContentView(view);
            aldialog.setCanceledOnTouchOutside(false);
            aldialog.setCancelable(false);
            //获得dialog的window窗口
            Window window = aldialog.getWindow();
            //设置window的属性
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置对话框的位置
            lp.gravity = Gravity.CENTER;
            //设置宽度
            lp.width = Utils.dp2px(180, this);
            //设置高度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //将属性设置给window
            aldialog.getWindow().setAttributes(lp);
        }
        if (!aldialog.isShowing()) {
            aldialog.show();
        }
    }

    @Override
    public void onFaile() {
        if (ldialog != null) {
            ldialog.dismiss();
        }

        handler.sendEmptyMessage(5);
    }

    @Override
    public void onFaile2() {
        if (ldialog != null) {
            ldialog.dismiss();
        }

        handler.sendEmptyMessage(25);
    }


    /**
     * 选择推流屏幕
     */
    public void chooseScreen(LessonProto.ScreenResolutionRes whRes) {
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);

        //得到填充后的视图
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_choose_screen_dialog, null);
        TextView screen1 = (TextView) view.findViewById(R.id.screen1);
        TextView teamscreen = (TextView) view.findViewById(R.id.teamscreen);
        TextView close = (TextView) view.findViewById(R.id.close);
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//根据比例计算实际像素
                float wwi = whRes.getW(), hhi = whRes.getH();
                float w1 = dm.widthPixels;
                float h1 = dm.heightPixels;
                float zoom = 1;
                if (w1 > wwi) {
                    if (h1 > hhi) {
                        zoom = w1 / wwi;
                        float zh = h1 / hhi;
                        zoom = zoom > zh ? zoom : zh;
                    } else {
                        zoom = w1 / wwi;
                    }
                } else if (h1 > hhi) {
                    zoom = h1 / hhi;
                }
                screenH = (int) ((h1) / zoom);
                screenW = (int) ((w1) / zoom);
                iApp.setStreamHight(screenH % 2 == 0 ? screenH : screenH - 1);
                iApp.setStreamWidth(screenW % 2 == 0 ? screenW : screenW - 1);
                iApp.setStreamHight(1280);
                iApp.setStreamWidth(720);
                rtspUrl = "rtsp://" + Persent.current.getHost() + ":5000/123.sdp";
                if (android.os.Build.VERSION.SDK_INT >= 21)
                    startActivityForResult(rtspDisplay.sendIntent(), 179);


                qdialog.dismiss();
            }
        });
        teamscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Lesson.current.getGroupId() != 0 && whRes.hasTeamScreen()) {
                    if (Lesson.current.getGroupId() != 0 && whRes.hasTeamScreen() && whRes.getTeamScreen().hasIp()) {
                        float wwi = whRes.getTeamScreen().getW(), hhi = whRes.getTeamScreen().getH();
                        float w1 = dm.widthPixels;
                        float h1 = dm.heightPixels;
                        float zoom = 1;
                        if (w1 > wwi) {
                            if (h1 > hhi) {
                                zoom = w1 / wwi;
                                float zh = h1 / hhi;
                                zoom = zoom > zh ? zoom : zh;
                            } else {
                                zoom = w1 / wwi;
                            }
                        } else if (h1 > hhi) {
                            zoom = h1 / hhi;
                        }
                        screenH = (int) ((h1) / zoom);
                        screenW = (int) ((w1) / zoom);
                        iApp.setStreamHight(screenH % 2 == 0 ? screenH : screenH - 1);
                        iApp.setStreamWidth(screenW % 2 == 0 ? screenW : screenW - 1);
                        rtspUrl = "rtsp://" + whRes.getTeamScreen().getIp() + ":5000/123.sdp";
                        if (android.os.Build.VERSION.SDK_INT >= 21)
                            startActivityForResult(rtspDisplay.sendIntent(), 179);

                        qdialog.dismiss();
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_group_screen));
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qdialog.dismiss();
            }
        });

        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(true);

        Window window = qdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (iApp.getScreenWidth() - 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * 初始化通知栏服务
     */
    private void initNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.rtsping))
                .setTicker(getString(R.string.rtsping));
        builder.setAutoCancel(false);
        if (notificationManager != null) {
            notificationManager.notify(1234, builder.build());
        }
    }

    private void stopNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1234);
        }
        stopService(new Intent(this, StreamService.class));
    }

    @Override
    public void onConnectionFailedRtsp(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                stopNotification();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rtspDisplay.stopStream();
                }
            }
        });
    }

    private void refreshActList(int w) {
        if (w == 0) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * 作答轮询点击事件
     *
     * @param resolutionRes
     * @param truename
     * @param maxScore
     */
    public void markAnswer(final LessonProto.GetDataResourceRes resolutionRes, final String account, final File file,
                           String truename, int maxScore, final String path) {
        msdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);

        //得到填充后的视图
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.mark_dialog_dialog, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        final TextView account_tv = (TextView) view.findViewById(R.id.account);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        final TextView data_tv = (TextView) view.findViewById(R.id.data_tv);
        final ImageView data_iv = (ImageView) view.findViewById(R.id.data_iv);
        final MyWebView data_wv = (MyWebView) view.findViewById(R.id.data_wv);
        final EditText score = (EditText) view.findViewById(R.id.score);
        account_tv.setText(getString(R.string.account) + " ：" + account);
        name.setText(getString(R.string.name) + " ：" + truename);
        score.setHint(getString(R.string.input_score) + "0 ~ " + maxScore);
        if (resolutionRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_TEXT) {
            data_tv.setVisibility(View.VISIBLE);
            data_iv.setVisibility(View.GONE);
            data_wv.setVisibility(View.GONE);
            data_tv.setText(resolutionRes.getDs().getData());
        } else if (resolutionRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_IMAGE) {
            data_iv.setVisibility(View.VISIBLE);
            data_tv.setVisibility(View.GONE);
            data_wv.setVisibility(View.GONE);
            if (file.exists() && (resolutionRes.getDs().getFileLen() == 0 || resolutionRes.getDs().getFileLen() == file.length())) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                data_iv.setImageBitmap(bitmap);
                data_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersentLessonActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", path);
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(PersentLessonActivity.this, data_iv, "sharedView");
                        startActivity(intent, options.toBundle());
                    }
                });
            }

        } else if (resolutionRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_H5) {
            data_iv.setVisibility(View.GONE);
            data_tv.setVisibility(View.GONE);
            data_wv.setVisibility(View.VISIBLE);
            android.webkit.WebSettings webSettings = data_wv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            //去掉自带的放大缩小
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            if (resolutionRes.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                if (file.exists() && (resolutionRes.getDs().getFileLen() == 0 || resolutionRes.getDs().getFileLen() == file.length())) {
                    data_wv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                }
            } else {
                data_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + resolutionRes.getDs().getData(), "text/html", "UTF-8", null);
            }
            images = new ArrayList<>();
            data_wv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            data_wv.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    if (view.getHitTestResult() != null) {
                        tiaozhuan = false;
                    }
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    super.onPageFinished(view, url);
                    addImageClickListner(data_wv);
                }
            });
        }
        score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String num = score.getText().toString();
                    if (Utils.isNoEmpty(num)) {
                        int numI = Integer.parseInt(num);
                        if (numI < 0 || numI > maxScore) {
                            score.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNoEmpty(score.getText().toString())) {
                    int numI = Integer.parseInt(score.getText().toString());
                    if (numI >= 0 && numI <= maxScore) {
                        subStuAnswerScore(account, numI, maxScore);
                    } else {
                        ToastUtils.showShortToast(getString(R.string.input_correct_score));
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.input_correct_score));
                }
            }
        });

        msdialog.setContentView(view);
        msdialog.setCanceledOnTouchOutside(true);
        msdialog.setCancelable(false);

        Window window = msdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (iApp.getScreenWidth() - 100);

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        msdialog.getWindow().setAttributes(lp);
        msdialog.show();
    }

    /**
     * 添加图片点击事件
     *
     * @param view
     */
    private void addImageClickListner(android.webkit.WebView view) {
        view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) " +
                " {window.imagelistner.readImageUrl(objs[i].src); " +
                "  objs[i].onclick=function() " +
                "  {   " +
                "window.imagelistner.openImage(this.src);    " +
                "}  " +
                "}})()");
    }

    /**
     * 初始化图片
     *
     * @param lYoutu
     * @param lYoutu2
     */
    private void initImg(final String lYoutu, final String lYoutu2) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (lYoutu.startsWith("http")) {
                    downNetFile(lYoutu, lYoutu2);
                } else {
                    base64ToFile(lYoutu, lYoutu2);
                }
            }
        };
        if (iApp.executorService != null) {
            iApp.executorService.execute(runnable);
        }
    }

    /**
     * @param base64Code base64字符串
     * @param targetPath 需要保存于本地的文件(图片)路径
     */
    public static boolean base64ToFile(String base64Code, String targetPath) {
        try {
            base64Code = base64Code.replaceAll("%2B", "\\+");
            // 将base64编码数据解码成字节数组

            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);

            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) { // 对byte加256不改变其值
                    buffer[i] += 256;
                }
            }
            OutputStream out = new FileOutputStream(targetPath);
            out.write(buffer);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载文件
     *
     * @param file
     * @param fileId
     */
    private void downFile(final File file, final long fileId) {
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(fileId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                            cutPicNum.setVisibility(View.VISIBLE);
                            cutPicNum.setText(Lesson.current.getScreenshots(iApp.getEachDBManager()).size() + "");
                        } else {
                            cutPicNum.setVisibility(View.GONE);
                        }
                        if (file != null) {
                            cutPicIv.setVisibility(View.VISIBLE);
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            Utils.setImgHight(cutPicIv, iApp, file.getAbsolutePath());
                            cutPicIv.setImageBitmap(bitmap);
                            Animation fade = new AlphaAnimation(1.0f, 0.0f);
                            fade.setFillAfter(true);
                            fade.setDuration(3000);
                            cutPicIv.startAnimation(fade);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * 下载文件
     *
     * @param file
     * @param clazzMsg
     */
    private void downFile2(final File file, final ClazzMsg clazzMsg) {
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(clazzMsg.getData().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clazzMsg.getData().getMimeType() == 1) {
                            EventBus.getDefault().post(new GroupEvent(0));
                        } else if (clazzMsg.getData().getMimeType() == 4) {
                            EventBus.getDefault().post(new GroupEvent(3));
                        } else {
                            EventBus.getDefault().post(new GroupEvent(0));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * 下载作答文件后打开评分对话框
     *
     * @param file
     * @param resolutionRes
     * @param truename
     * @param maxScore
     */
    private void downFile(final File file, final LessonProto.GetDataResourceRes resolutionRes, final String account,
                          final String truename, final int maxScore, final String path) {
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(resolutionRes.getDs().getId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markAnswer(resolutionRes, account, file, truename, maxScore, path);
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }
}
