/*
 * Shows the content of the current act (Act.current) in one of four views, chosen by the data's
 * mime type: a scrolling text view, an image, a video player or a web view. The other three views
 * are hidden. The content is marked read in one of three ways: at once, after a read-time
 * countdown, or when video progress reaches a threshold. Reaching read state also sends a "已看"
 * answer for the act to the server once. Images on web pages are reported through a JavaScript
 * bridge into a shared list and saved to tmp2 files, and a tap opens them in a gallery. On destroy
 * the timers and handler loop stop and the accumulated viewing time is submitted.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.view.ProgressCallback;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.LearnModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Nearly every method reads the static Act.current and assumes it was set before the activity
 * starts. onCreate wires everything up, and the server callbacks and timers then update that
 * shared content object.
 */
public class DataActActivity extends BaseActivity implements View.OnClickListener {
    private IatApplication iApp;
    @InjectView(R.id.act_title)
    TextView actTitle;
    /**
     * The content of Act.current, held so that callbacks can use its read and submit flags.
     */
    private Content content;
    private String lessonPath;
    /**
     * Image sources collected from the web page: http URLs, or base64 payloads cut from data URIs.
     * Position i in this list maps to the file tmp2/art{i}.png. Bridge methods can run off the
     * main thread, so every access synchronizes on the list.
     */
    private List<String> images;
    /**
     * Set to false when the web view intercepts a navigation. The next delayed openImage task only
     * resets it to true and opens nothing, so a tap that follows a link does not also open the
     * gallery.
     */
    private boolean tiaozhuan = true;
    @InjectView(R.id.act_data_text)
    TextView actDataText;
    /**
     * Loading dialog shown while a text file is read in the background.
     */
    private Dialog qdialog;
    @InjectView(R.id.player)
    VideoView player;
    @InjectView(R.id.data_wv)
    MyWebView dataWv;
    @InjectView(R.id.favorite3)
    ImageView favorite3;
    /**
     * Wall-clock time in milliseconds when onCreate ran; subLookTime measures the time viewed from
     * here.
     */
    private long time1;
    /**
     * Look time last sent by subLookTime. It is kept in a field so that the failure callback can
     * store the same value locally.
     */
    private long time2;
    /**
     * The read-time countdown, held so that onDestroy can cancel it.
     */
    private CountDownTimer switchTimer;
    private Course course;
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.data_act_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // The screen is kept on only while Persent.current is set.
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        favorite3.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        images = new ArrayList<>();
        time1 = System.currentTimeMillis();
        // The icon shows favorited only when isFavorite is 1; onClick uses the same rule after
        // toggling.
        favorite3.setImageResource(Act.current.getIsFavorite() == 1 ?
                R.drawable.favorited_act : R.drawable.favorite_act_no);
        content = Act.current.getContent();
        // The course comes from the home page's cache first, and then from the local course table
        // by course_id. If neither finds it, course stays null, and onViewClicked treats a null
        // course as one with no questions.
        course = HomePageFragment.current.getCourse(Act.current.getCourseId());
        if (course == null) {
            Cursor cn = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?",
                    new String[]{Act.current.getCourseId()}, null, null);
            if (cn.moveToNext()) {
                course = new Course(cn, iApp.getEachDBManager());
            }
            // The cursor is closed whether or not a row was found.
            cn.close();
        }
        if (Act.current.getContent().getType() == 24000) {
            actTitle.setText("[" + getString(R.string.data) + "]");
        }
        // Local data files are named dataId.data inside a per-course actFile folder. For example,
        // course "c1", data id 7 and data "txt" give userDataPath/c1/actFile/7.txt. The text,
        // image, video and web branches and the image tap handler all build this same path.
        lessonPath = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile";
        // Mime type 1 uses the text view, which is made scrollable because long text can exceed
        // the view.
        if (content.getData().getMimeType() == 1) {
            actDataText.setVisibility(View.VISIBLE);
            actDataText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // With storage type 25000 and the file present, the file is read on the shared
            // executor behind a loading dialog. In every other case the data string itself is
            // shown as the text.
            if (content.getData().getStorageType() == 25000) {
                File lessonFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                if (lessonFile.exists()) {
                    loadDialog();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The file is read on the executor thread. The view update and the
                            // dialog dismissal are posted back with runOnUiThread because views
                            // may only be touched on the UI thread.
                            final String data = Utils.readFile(lessonFile.getAbsolutePath());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actDataText.setText(data);
                                    if (qdialog != null) {
                                        qdialog.dismiss();
                                    }
                                }
                            });
                        }
                    };
                    if (IatApplication.executorService != null) {
                        IatApplication.executorService.execute(runnable);
                    }
                } else {
                    actDataText.setText(content.getData().getData());
                }
            } else {
                actDataText.setText(content.getData().getData());
            }
            actDataIv.setVisibility(View.GONE);
            player.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
        } else if (content.getData().getMimeType() == 2) {
            actDataIv.setVisibility(View.VISIBLE);
            actDataText.setVisibility(View.GONE);
            player.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
            File coverFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
            if (coverFile.exists() && coverFile.length() > 0) {
                Glide.with(iApp.getAppContext()).load(coverFile).diskCacheStrategy(DiskCacheStrategy.NONE).into(actDataIv);
            }
        } else if (content.getData().getMimeType() == 5 ||
                content.getData().getMimeType() == 4) {
            // Message 1 starts the handler's loop, which hides the action bar every 500 ms until
            // onDestroy removes the messages.
            handler.sendEmptyMessage(1);
            player.setVisibility(View.VISIBLE);
            actDataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
            VideoColler videoColler = new VideoColler(this);
            videoColler.setTitle(content.getContentName());
            // Seeking is disabled only when the content is still unread (0) and allowDrag is 0.
            // Otherwise the user may drag the progress bar.
            if (Act.current.getContent().getReaded() == 0 && Act.current.getContent().getAllowDrag() == 0) {
                videoColler.setProgressE(false);
            } else {
                videoColler.setProgressE(true);
            }
            // Video content is marked read only here, when the controller reports progress of 980
            // or more. The same step also submits the answer if none is in flight, drops the act
            // from the home page's new-act list and re-enables the seek bar.
            videoColler.setProgressCallback(new ProgressCallback() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress >= 980) {
                        setReaded(Act.current.getContent());
                        // isSub is set before the request and cleared by subActReaded's callbacks.
                        // Repeated progress events therefore do not send a second request while
                        // one is pending.
                        if (!content.isSub()) {
                            content.setSub(true);
                            subActReaded(content);
                        }
                        HomePageFragment.current.getNewActs().remove(Act.current);
                        seekBar.setEnabled(true);
                    }
                }
            });
            player.setVideoController(videoColler);
            File coverFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
            // The local file is used only when it exists, is not empty and the act type is 20000.
            // Otherwise a URL is requested from the server, and getFileUrl starts playback itself.
            // The local branch only sets the URL.
            if (coverFile.exists() && coverFile.length() > 0 && Act.current.getActType() == 20000) {
                player.setUrl("file:///" + coverFile.getAbsolutePath());
            } else {
                getFileUrl(content);
            }
        } else if (content.getData().getMimeType() == 6) {
            player.setVisibility(View.GONE);
            actDataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            dataWv.setVisibility(View.VISIBLE);
            WebSettings settings = dataWv.getSettings();
            settings.setBuiltInZoomControls(true);
            //设置浏览器自适应的关键设置
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(false);
            settings.setDefaultTextEncodingName("UTF-8");
            //说明WebView支持加载javascript脚本，这样才能获取图片点击事件
            settings.setJavaScriptEnabled(true);
            // For storage type 25001 the data field holds HTML, which is loaded after the h5_head
            // string. Otherwise the HTML comes from the local file, and nothing is loaded when
            // that file is missing or empty.
            if (content.getData().getStorageType() == 25001) {
                String html = getString(R.string.h5_head) + content.getData().getData();
                dataWv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {
                File lessonFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                if (lessonFile.exists() && lessonFile.length() > 0) {
                    String data = Utils.readH5File(lessonFile.getAbsolutePath());
                    dataWv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }
            }
            // The name "imagelistner" must match the window.imagelistner calls in the script built
            // by addImageClickListner.
            dataWv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            dataWv.setWebViewClient(new WebViewClient() {

                // Every navigation is loaded in the same web view, and returning true marks it as
                // handled. The bridge is removed before the new page loads. A non-null hit-test
                // result clears tiaozhuan so that the pending openImage for the same tap does
                // nothing.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (view.getHitTestResult() != null) {
                        tiaozhuan = false;
                    }
                    view.removeJavascriptInterface("imagelistner");
                    view.loadUrl(url);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The script runs after each finished page, because it can only find img
                    // elements once they are in the document.
                    addImageClickListner();

                }
            });
        }
        // A tap on the image opens the full-screen viewer with a "sharedView" shared-element
        // transition. This happens only when the local file exists and is not empty.
        actDataIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File imageFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                if (imageFile.exists() && imageFile.length() > 0) {
                    Intent intent = new Intent(DataActActivity.this, ImageViewActivity.class);
                    intent.putExtra("file", lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(DataActActivity.this, actDataIv, "sharedView");
                    startActivity(intent, options.toBundle());
                }
            }
        });
        // When a read time is required and not yet met, unread content gets its remaining time
        // from the server if the center version is 7 or higher, and from a local countdown
        // otherwise. Content that is not unread in this case is left alone. When no time is
        // required, or it is already met, non-video content is marked read at once, and video
        // still waits for the progress callback.
        if (Act.current.getContent().getNeedReadTime() != 0 &&
                Act.current.getContent().getReadedTime() < Act.current.getContent().getNeedReadTime()) {
            if (content.getReaded() == 0) {
                if (iApp.getCenterVersionCode() >= 7) {
                    getReadTime();
                } else {
                    initReadTime();
                }
            }
        } else {
            if (content.getData().getMimeType() != 5 &&
                    content.getData().getMimeType() != 4) {
                setReaded(Act.current.getContent());
                if (!content.isSub()) {
                    content.setSub(true);
                    subActReaded(content);
                }
            }
        }
        // The question count is requested on every open, whatever the mime type.
        getQuestionCnt();
    }

    /**
     * Counts down the seconds still needed, ticking each second and saving the elapsed seconds on
     * every tick. For example, need 30 and read 10 give a leftTime of 20 and a 20000 ms timer. A
     * tick with 15000 ms left gives time 15, stores readedTime 30 - 15 = 15 and shows "...15S" in
     * the title. onFinish stores the full need, marks the content read and submits the answer.
     */
    private void initReadTime() {
        int leftTime = Act.current.getContent().getNeedReadTime() - Act.current.getContent().getReadedTime();
        switchTimer = new CountDownTimer(leftTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long time = millisUntilFinished / 1000;
                Act.current.getContent().setReadedTime((int) (Act.current.getContent().
                        getNeedReadTime() - time), iApp.getEachDBManager());
                if (time > 0) {
                    actTitle.setText("[" + getString(R.string.data) + "]("
                            + getString(R.string.nee_read) + time + "S)");
                }
            }

            @Override
            public void onFinish() {
                Act.current.getContent().setReadedTime(Act.current.getContent().getNeedReadTime(),
                        iApp.getEachDBManager());
                setReaded(Act.current.getContent());
                if (!content.isSub()) {
                    content.setSub(true);
                    subActReaded(content);
                }
                actTitle.setText("[" + getString(R.string.data) + "]");
            }

        };
        switchTimer.start();
    }

    /**
     * Asks the server how long this student has already read this content. An act or content id
     * that does not parse returns before any request or timer starts. Both outcomes continue on
     * the UI thread because they touch views and start a CountDownTimer.
     */
    private void getReadTime() {
        LearnModPb.ActContentStudentReadTimeReq.Builder reqReadTime = LearnModPb.ActContentStudentReadTimeReq.newBuilder();
        long actId = 0;
        long contentId = 0;
        try {
            actId = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(content.getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        reqReadTime.setActId(actId).setContentId(contentId);
        final HashMap<String, Object> paramsData2 = Utils.centerToBytes(
                1070023, reqReadTime.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, paramsData2, LearnModPb.ActContentStudentReadTimeRes.class,
                new MyHttpUtils.OnDataListener<LearnModPb.ActContentStudentReadTimeRes>() {
                    @Override
                    public void onSuccess(final LearnModPb.ActContentStudentReadTimeRes res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the server's read time meets the requirement, the content is
                                // marked read now. Otherwise the response's read time divided by
                                // 1000 is stored locally, and the countdown then runs only for the
                                // rest.
                                if (res.getReadTime() >= res.getNeedReadTime()) {
                                    setReaded(Act.current.getContent());
                                    if (!content.isSub()) {
                                        content.setSub(true);
                                        subActReaded(content);
                                    }
                                } else {
                                    Act.current.getContent().setReadedTime((int) (res.getReadTime() / 1000),
                                            iApp.getEachDBManager());
                                    initReadTime();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int state) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the request fails, the countdown falls back on the read time
                                // stored locally.
                                initReadTime();
                            }
                        });
                    }
                });
    }

    /**
     * Builds the loading dialog on the activity that AppManager reports as current. The dialog
     * cannot be dismissed by touch or back, is 200 dp wide and is centered. Only the text-loading
     * task dismisses it.
     */
    private void loadDialog() {
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater2 = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View v2 = inflater2.inflate(R.layout.load_dialog, null);
        qdialog.setContentView(v2);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams params = qdialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = Utils.dp2px(200, this);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(params);
        qdialog.show();
    }

    /**
     * The injected script walks every img element. It reports each src to readImageUrl, which
     * starts saving the image, and sets onclick to call openImage with the clicked src.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        dataWv.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "window.imagelistner.readImageUrl(objs[i].src);" +
                "   objs[i].onclick=function()   " +
                "   {   "
                + "window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * Runs on the shared executor because downloading or decoding must not block the bridge or the
     * UI thread. Sources starting with "http" are downloaded; anything else is taken as base64 and
     * decoded to the path.
     */
    private void initImg(final String code, final String path) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (code.startsWith("http")) {
                    downNetFile(code, path);
                } else {
                    base64ToFile(code, path);
                }
            }
        };
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(r);
        }
    }

    /**
     * "%2B" is turned back into "+" before decoding, so URL-encoded payloads decode correctly.
     * Returns true once the bytes are written. Any exception is logged and gives false. The
     * finally block closes the stream on every path.
     */
    public static boolean base64ToFile(String base64Code, String targetPath) {
        byte[] bs;
        FileOutputStream out = null;
        try {
            base64Code = base64Code.replaceAll("%2B", "\\+");//将%2B替换为+号
            bs = Base64.decode(base64Code, Base64.DEFAULT);
            for (int i = 0; i < bs.length; i++) {
                if (bs[i] < 0) {
                    bs[i] += 256;
                }
            }
            out = new FileOutputStream(targetPath);
            out.write(bs);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Moves the read state 0→1, 4→5, 6→7 or 8→9. Any other value is left as it is, so calling this
     * twice changes nothing. The in-memory value changes at once so that later checks see it, and
     * the database write runs on the executor.
     */
    private void setReaded(final Content content) {
        if (content.getReaded() == 0) {
            content.setReaded(1);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 1);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 4) {
            content.setReaded(5);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 5);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 6) {
            content.setReaded(7);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 7);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 8) {
            content.setReaded(9);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 9);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player when the activity returns to the front; onPause pauses it.
        player.resume();
    }

    /**
     * Bridge object called from the page's JavaScript under the name imagelistner. Its methods run
     * outside the UI thread, which is why they lock images and post UI work through the handler.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 获取图片进行下载
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String img) {
            // Data-URI sources lose their first 22 characters, http URLs are kept whole, and every
            // other source becomes null and is ignored.
            if (img.startsWith("data:image/")) {
                img = img.substring(22);
            } else if (img.startsWith("http")) {
            } else {
                img = null;
            }
            synchronized (images) {
                // A source is added only once, and the loop then finds its index to choose the
                // file. For example, the third distinct image is saved to tmp2/art2.png. A
                // repeated source writes to the same file again.
                if (img != null && !images.contains(img)) {
                    images.add(img);
                }
                for (int i = 0; img != null && i < images.size(); i++) {
                    if (images.get(i).equals(img)) {
                        initImg(img, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                        break;
                    }
                }
            }
        }

        /**
         * 打开图片
         */
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // The 500 ms delay lets a navigation started by the same tap reach
            // shouldOverrideUrlLoading and clear tiaozhuan first. In that case this tap only
            // resets the flag.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                    } else {
                        // An unmatched or unrecognized source leaves index at 0, so the first
                        // image's file is checked and opened.
                        int index = 0;
                        String img = null;
                        if (clickimg.startsWith("data:image/")) {
                            img = clickimg.substring(22);
                        } else if (clickimg.startsWith("http")) {
                            img = clickimg;
                        }
                        synchronized (images) {
                            for (int i = 0; img != null && i < images.size(); i++) {
                                if (images.get(i).equals(img)) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        // The gallery opens only if the tapped image's file exists. It receives
                        // the tmp2 paths for every collected image and starts at the tapped one.
                        File imgFile = new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png");
                        if (imgFile.exists()) {
                            Intent intent = new Intent(DataActActivity.this, ImageViewActivity2.class);
                            ArrayList<String> imgs = new ArrayList<>();
                            synchronized (images) {
                                for (int i = 0; i < images.size(); i++) {
                                    imgs.add(iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                                }
                            }
                            intent.putExtra("files", imgs);
                            intent.putExtra("index", index);
                            startActivity(intent);
                        }
                    }
                }
            }, 500);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler's callbacks and messages ends the action-bar loop and drops any
        // pending openImage task.
        handler.removeCallbacksAndMessages(null);
        dataWv.destroy();
        // Cancelling the timer stops its per-second database writes and its onFinish after the
        // activity is gone.
        if (switchTimer != null) {
            switchTimer.cancel();
        }
        // Submits the time spent viewing; this runs at every destroy.
        subLookTime();
        player.release();
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the player does not consume it.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Every message hides the action bar if it is showing and schedules itself again in 500 ms.
     * The loop runs until onDestroy clears the handler, and openImage also uses this handler for
     * its delayed task.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
            this.sendEmptyMessageDelayed(1, 500);
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    /**
     * Runs only while the act has no submitted answer (isSub 0). It sends a short-text answer "已看"
     * for the act's content. Success records the act as submitted in the database. Both success
     * and failure clear the content's in-flight flag, so a failed submit can be retried on the
     * next read event.
     */
    private void subActReaded(final Content content) {
        if (Act.current.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder req = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder answer = StudentProto.ActAnswerPb.newBuilder();
            long aid = 0;
            try {
                aid = Long.parseLong(Act.current.getActId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            answer.setActId(aid);
//            答案提交
            answer.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
            CommunalProto.DataResourcePb.Builder data = CommunalProto.DataResourcePb.newBuilder();
            data.setId(0);
            data.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            data.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            data.setData("已看");
            answer.setAnswer(data);
            req.setAnswer(answer);
            final HashMap<String, Object> paramsData2 = Utils.centerToBytes(
                    501046, req.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, paramsData2, StudentProto.SubmitActAnswerRes.class,
                    new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                        @Override
                        public void onSuccess(StudentProto.SubmitActAnswerRes res) {
                            Act.current.setSub(iApp.getEachDBManager());
                            content.setSub(false);
                        }

                        @Override
                        public void onFailed(int state) {
                            content.setSub(false);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.favorite3:
                Act.current.setFavorite(Act.current.getIsFavorite() == 0 ? 1 : 0, iApp.getEachDBManager());
                favorite3.setImageResource(Act.current.getIsFavorite() == 1 ?
                        R.drawable.favorited_act : R.drawable.favorite_act_no);
                break;
        }
    }

    /**
     * Requests statistics for this single act and shows the question count from the first entry.
     * Counts above 99 are shown as "99": 150 shows "99", 42 shows "42". An empty response or a
     * failure leaves the text unchanged.
     */
    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder req = StudentProto.GetActStatisReq.newBuilder();
        long aid = 0;
        try {
            aid = Long.parseLong(Act.current.getActId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        req.addActIds(aid);
        final HashMap<String, Object> paramsData2 = Utils.centerToBytes(
                5010602, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, paramsData2, StudentProto.GetActStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetActStatisRes>() {
                    @Override
                    public void onSuccess(StudentProto.GetActStatisRes res) {
                        if (res.getStatisCount() > 0) {
                            final StudentProto.ActStatisPb actStatisPb = res.getStatis(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (actStatisPb.getQuestionCnt() <= 99) {
                                        questionCnt.setText(actStatisPb.getQuestionCnt() + "");
                                    } else {
                                        questionCnt.setText("99");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(int state) {

                    }
                });
    }

    /**
     * The time sent is the milliseconds since onCreate plus the time stored from earlier sessions.
     * For example, 45000 ms on screen plus a stored 12000 gives 57000. Success resets the stored
     * time to 0. Failure stores the total so that the next session adds it again.
     */
    private void subLookTime() {
        StudentProto.SubDataLookTimeReq.Builder reqData = StudentProto.SubDataLookTimeReq.newBuilder();
        long aid = 0;
        long contentId = 0;
        try {
            aid = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(Act.current.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        time2 = System.currentTimeMillis() - time1 + Act.current.getContent().getLookTime();
        reqData.setActId(aid).setContentId(contentId).setLookTime(time2);
        final HashMap<String, Object> paramsData2 = Utils.centerToBytes(
                5010603, reqData.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, paramsData2, StudentProto.SubDataLookTimeRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
                    @Override
                    public void onSuccess(StudentProto.SubDataLookTimeRes res) {
                        content.setLookTime(0, iApp.getEachDBManager());
                    }

                    @Override
                    public void onFailed(int state) {
                        content.setLookTime(time2, iApp.getEachDBManager());
                    }
                });
    }

    /**
     * Questions are unavailable when the course is unknown, or when its term id is 0 and its
     * course type is 18000. They are also blocked while Persent.current is set. Otherwise the
     * question list opens for this act with its course id and type "act".
     */
    @OnClick(R.id.question_bg)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.question_bg:
                if (course == null || (course.getTermId() == 0 && course.getCourseType() == 18000)) {
                    ToastUtils.showShortToast(getString(R.string.local_no_question));
                } else {
                    if (Persent.current == null) {
                        Intent intent = new Intent(this, QuestionListActivity.class);
                        intent.putExtra("id", Act.current.getActId());
                        intent.putExtra("courseId", course.getCourseId());
                        intent.putExtra("type", "act");
                        startActivity(intent);
                    } else {
                        ToastUtils.showShortToast(getString(R.string.begin_no_question));
                    }
                }
                break;
        }
    }

    /**
     * Asks the server for a playable URL for the data id, with isResUrl set. A non-empty URL is
     * set on the player and playback starts on the UI thread. A failure leaves the player without
     * a source.
     */
    private void getFileUrl(Content content) {
        CommunalProto.FileDownload.Builder f1 = CommunalProto.FileDownload.newBuilder();
        f1.setId(content.getData().getDataId()).setIsResUrl(true);
        final HashMap<String, Object> paramsData2 = Utils.centerToBytes(
                200002, f1.build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, paramsData2, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url)) {
                            player.setUrl(url);
                            player.start();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * A failed download deletes whatever was written at the path, so openImage's exists check does
     * not open a broken file.
     */
    private void downNetFile(String netUrl, final String filePath) {
        MyHttpUtils.getInstance().download(netUrl, filePath, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String url) {
            }

            @Override
            public void onFailed() {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

}
