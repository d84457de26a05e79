/*
 * Chat screen for one group activity, read from the shared Act.current: the top panel shows the
 * activity's material (text or file link, image, video or HTML page) and the list below shows chat
 * answers, with text, image and voice input. Outgoing answers go through submitMsg to the server
 * and are then fetched back by syncAnswer. AnswerThread also calls syncAnswer every 5 seconds, and
 * each reply merges chats into Act.current's chat list on the UI thread before MyHandler redraws
 * the adapter built over that same list. Other state shared between callbacks is flag (recording
 * state), isbottom (whether to follow new rows) and images, which is filled by the web page's
 * JavaScript bridge and read when an image is opened. onCreate must call ButterKnife.inject before
 * initView and the material setup, since both use the injected fields.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.adapter.GroupActMsgAdapter;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.PopupWindowList;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoundMeter;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.haibuzou.library.PullToRefreshBase;
import com.haibuzou.library.PullToRefreshListView;
import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class GroupActChatActivity extends BaseActivity {

    /**
     * Each field below is filled by the generated injector when ButterKnife.inject runs in
     * onCreate, and stays null until then.
     */
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.team_name)
    TextView teamName;
    @InjectView(R.id.more)
    ImageView more;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.up_down)
    ImageView upDown;
    @InjectView(R.id.act_data_text)
    TextView actDataText;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.act_data_video)
    VideoView actDataVideo;
    @InjectView(R.id.data_wv)
    MyWebView dataWv;
    @InjectView(R.id.data_layout)
    LinearLayout dataLayout;
    @InjectView(R.id.chat_listView)
    PullToRefreshListView chatListView;
    @InjectView(R.id.imageView1)
    ImageView imageView1;
    @InjectView(R.id.shanghua)
    TextView shanghua;
    @InjectView(R.id.voice_rcd_hint_rcding)
    RelativeLayout voiceRcdHintRcding;
    @InjectView(R.id.imageView2)
    ImageView imageView2;
    @InjectView(R.id.shanghua2)
    TextView shanghua2;
    @InjectView(R.id.cancel_short)
    RelativeLayout cancelShort;
    @InjectView(R.id.rcChat_popup)
    LinearLayout rcChatPopup;
    @InjectView(R.id.yuyinwenben_qiehuan)
    ImageView yuyinwenbenQiehuan;
    @InjectView(R.id.msg_edittext)
    EditText msgEdittext;
    @InjectView(R.id.msg_send)
    Button msgSend;
    @InjectView(R.id.choosepic)
    ImageView choosepic;
    @InjectView(R.id.msg_layout)
    LinearLayout msgLayout;
    @InjectView(R.id.luyin_btn)
    TextView luyinBtn;
    @InjectView(R.id.send_layout)
    LinearLayout sendLayout;

    /**
     * Application object, used here for the user data directory, the database manager and the app
     * context.
     */
    private IatApplication iApp;
    /**
     * Delay in milliseconds between amplitude polls while recording, so the level icon updates
     * about three times a second.
     */
    private static final int POLL_INTERVAL = 300;
    private Handler mHandler;
    private String filePath;
    private String voiceName;

    /**
     * These audio settings are used only by isHasPermission to probe the microphone: 44100 Hz,
     * stereo, 16-bit PCM.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int sampleRateInHz = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Recomputed by each probe from AudioRecord.getMinBufferSize for the settings above.
     */
    private int bufferSizeInBytes = 0;

    private Handler handler;

    /**
     * True while the hold-to-record button replaces the text box; onTouchEvent ignores every touch
     * for recording while it is false.
     */
    private boolean btnVocie;
    /**
     * 1 means idle and 2 means a recording is running; ACTION_DOWN only starts when it is 1,
     * release only finishes when it is 2, and onDestroy stops the recorder when it is 2.
     */
    private int flag = 1;

    /**
     * startVoiceT is set on press and also names the recording file; the difference to endVoiceT,
     * in whole seconds, is the length that is sent.
     */
    private long startVoiceT, endVoiceT;

    private GroupActMsgAdapter adapter;
    /**
     * Counts pages of 20 older chats; the pull-down query skips msgPage * 20 rows, and MyHandler
     * increments it after each page that added rows.
     */
    private int msgPage;
    private String tmpImgPath;
    private ListView refreshableView;
    private Dialog edialog;
    private ImagePicker imagePicker;
    private boolean showData = true;
    /**
     * True when the list is within two rows of its end; refreshes only scroll to the newest row
     * while it is set, so reading older rows is not interrupted.
     */
    private boolean isbottom;
    private AnswerThread thread;
    /**
     * Caps a recording at 60 seconds and, near the end, warns how much time is left.
     */
    private CountDownTimer switchTimer;
    /**
     * Image sources reported by the web page, in the order first seen; the entry at index i is
     * saved as tmp2/art<i>.png. The bridge methods run off the main thread while openImage reads
     * the list on it, hence the copy-on-write list.
     */
    private List<String> images;
    /**
     * Cleared when a link in the web page starts loading so the image tap that caused it does not
     * also open the viewer; openImage sets it back.
     */
    private boolean tiaozhuan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.group_act_chat_activity);
        // Must follow setContentView, because the injector finds the views in the layout just set.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        // MyHandler is created on the main thread, so every message sent to it from network
        // callbacks is handled on the UI thread.
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        btnVocie = false;
        images = new CopyOnWriteArrayList<>();

        mHandler = new Handler();
        isbottom = true;
        // Per-course folder for material files, <userData>/<courseId>/actFile, created if missing;
        // local copies are named <dataId>.<data>.
        filePath = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile";
        Utils.makeDir(filePath);

        // Counts down 60000 ms in 1000 ms ticks, started on each recording press and cancelled on
        // release.
        switchTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                // Warns only in the last ten seconds and only every third second, e.g. at 9, 6 and
                // 3 seconds left; 10 is skipped because 10 % 3 is 1.
                if (sec <= 10 && sec % 3 == 0) {
                    ToastUtils.showShortToast(String.format(getString(R.string.record_time), sec));
                }
            }

            @Override
            public void onFinish() {
                luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                File mAudioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
                flag = 1;
                voiceRcdHintRcding.setVisibility(View.GONE);
                stop();
                flag = 1;
                submitMsg(CommunalProto.MimeType2.MT_AUDIO, mAudioFile, 60);
            }
        };

        // Mime types 1 and 3 use the text view; 1 shows the data string itself, 3 shows a tappable
        // link named by the content name or a fallback string.
        if (Act.current.getContent().getData().getMimeType() == 1 ||
                Act.current.getContent().getData().getMimeType() == 3) {
            actDataText.setVisibility(View.VISIBLE);
            if (Act.current.getContent().getData().getMimeType() == 1) {
                actDataText.setText(Act.current.getContent().getData().getData());
            } else {
                if (Utils.isNoEmpty(Act.current.getContent().getContentName())) {
                    actDataText.setText(Act.current.getContent().getContentName());
                } else {
                    actDataText.setText(getString(R.string.file_data));
                }
                actDataText.setTextColor(Color.parseColor("#00A2FF"));
                actDataText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fileName = Act.current.getContent().getData().getData();

                        // For this branch the data string holds the file name, so it supplies both
                        // the local name <dataId>.<data> and the extension tested below.
                        File file = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile/" +
                                Act.current.getContent().getData().getDataId() + "." + fileName);
                        // doc, docx, xls, ppt and pdf files open in ReaderActivity; any other
                        // extension opens in FileDisplayActivity with the file's path.
                        if (fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("xls") || fileName.endsWith("ppt")
                                || fileName.endsWith("pdf")) {
                            if (file.exists()) {
                                long filelen = file.length();
                                // A data length of 0 means the expected size is unknown, and any
                                // existing file is opened. Otherwise the file counts as complete
                                // once its length reaches the data length: with 2048 expected and
                                // 1024 on disk, the partial file is deleted and downloaded again.
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (filelen >= Act.current.getContent().getData().getDataLen()) {
                                        Intent intent = new Intent(GroupActChatActivity.this, ReaderActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // isDown keeps a second download of the same content from
                                        // starting; downFile clears it on success and on failure
                                        // so a later tap can retry.
                                        if (!Act.current.getContent().isDown()) {
                                            file.delete();
                                            ToastUtils.showShortToast(getString(R.string.data_no_down));
                                            Act.current.getContent().setDown(true);
                                            downFile(file, Act.current.getContent());
                                        } else {
                                            ToastUtils.showShortToast(getString(R.string.data_downing));
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(GroupActChatActivity.this, ReaderActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    ToastUtils.showShortToast(getString(R.string.data_downing));
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                }
                            }
                        } else {
                            if (file.exists()) {
                                long filelen = file.length();
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (filelen >= Act.current.getContent().getData().getDataLen()) {
                                        FileDisplayActivity.show(GroupActChatActivity.this, file.getAbsolutePath(), 0);
                                    } else {
                                        if (!Act.current.getContent().isDown()) {
                                            file.delete();
                                            ToastUtils.showShortToast(getString(R.string.data_no_down));
                                            Act.current.getContent().setDown(true);
                                            downFile(file, Act.current.getContent());
                                        }
                                    }
                                } else {
                                    FileDisplayActivity.show(GroupActChatActivity.this, file.getAbsolutePath(), 0);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    ToastUtils.showShortToast(getString(R.string.data_downing));
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                }
                            }
                        }
                    }
                });
            }
            // Only the text view stays visible for these types; the image, video and web views are
            // hidden.
            actDataIv.setVisibility(View.GONE);
            actDataVideo.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
        } else if (Act.current.getContent().getData().getMimeType() == 2) {
            actDataIv.setVisibility(View.VISIBLE);
            actDataText.setVisibility(View.GONE);
            actDataVideo.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
            // The image is only loaded when the local copy exists and is not empty; otherwise the
            // image view stays visible but empty and has no click handler.
            File imgFile = new File(filePath + "/" + Act.current.getContent().getData().getDataId() + "." +
                    Act.current.getContent().getData().getData());
            if (imgFile.exists() && imgFile.length() > 0) {
                // Disk caching is off, so Glide reads the file itself each time instead of a
                // cached copy of an earlier file at the same path.
                Glide.with(iApp.getAppContext()).load(imgFile).error(R.drawable.s_pic_loading).placeholder(R.drawable.s_pic_loading)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(actDataIv);
                actDataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupActChatActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", filePath + "/" + Act.current.getContent().getData().getDataId() + "." +
                                Act.current.getContent().getData().getData());
                        // Shared-element transition from the small image; the viewer has to use
                        // the same "sharedView" transition name for the animation to link up.
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(GroupActChatActivity.this, actDataIv, "sharedView");
                        startActivity(intent, compat.toBundle());
                    }
                });
            }
        } else if (Act.current.getContent().getData().getMimeType() == 5
                || Act.current.getContent().getData().getMimeType() == 4) {
            // Starts handler2's loop, which keeps hiding the action bar every 500 ms for as long
            // as this screen lives.
            handler2.sendEmptyMessage(1);
            actDataVideo.setVisibility(View.VISIBLE);
            actDataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            dataWv.setVisibility(View.GONE);
            actDataVideo.setVisibility(View.VISIBLE);
            // The controller is set before any URL, so the title shows whether playback is local
            // or waits for getFileUrl.
            VideoColler coller = new VideoColler(this);
            coller.setTitle(Act.current.getContent().getContentName());
            actDataVideo.setVideoController(coller);
            File file = new File(filePath + "/" + Act.current.getContent().getData().getDataId() + "." +
                    Act.current.getContent().getData().getData());
            // The local copy is played only when it exists, is not empty and the act type is
            // 20000; in every other case getFileUrl asks the server for a URL and starts playback
            // when it arrives.
            if (file.exists() && file.length() > 0 && Act.current.getActType() == 20000) {
                actDataVideo.setUrl("file:///" + file.getAbsolutePath());
            } else {
                getFileUrl(Act.current.getContent());
            }
        } else if (Act.current.getContent().getData().getMimeType() == 6) {
            actDataVideo.setVisibility(View.GONE);
            actDataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            dataWv.setVisibility(View.VISIBLE);
            WebSettings settings = dataWv.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(false);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setJavaScriptEnabled(true);
            // Storage type 25000 reads the HTML from the local file, 25001 appends the inline data
            // to the h5_head string; any other value loads nothing.
            if (Act.current.getContent().getData().getStorageType() == 25000) {
                File wvFile = new File(filePath + "/" + Act.current.getContent().getData().getDataId() + "." +
                        Act.current.getContent().getData().getData());
                if (wvFile.exists() && wvFile.length() > 0) {
                    dataWv.loadDataWithBaseURL(null, Utils.readFile(wvFile.getAbsolutePath()), "text/html", "UTF-8", null);
                }
            } else if (Act.current.getContent().getData().getStorageType() == 25001) {
                dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + Act.current.getContent().getData().getData(),
                        "text/html", "UTF-8", null);
            }
            // The name "imagelistner" must match the object the script in addImageClickListner
            // calls.
            dataWv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            dataWv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link load clears tiaozhuan so the openImage call queued by the same tap is
                    // skipped.
                    if (view.getHitTestResult() != null) {
                        tiaozhuan = false;
                    }
                    // The bridge is removed before following the link, so pages reached through
                    // links cannot call readImageUrl or openImage; returning true tells the
                    // WebView this code has handled the load itself.
                    view.removeJavascriptInterface("imagelistner");
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The script is run after each load because it needs the page's img elements
                    // to exist.
                    addImageClickListner();
                }
            });
        }

        // Starting at 1 makes the first pull-down query skip the newest 20 rows and ask for rows
        // 21 to 40.
        msgPage = 1;
        // The meter writes recordings under the user data path, which is where the File objects
        // built from voiceName look for them.
        mSensor = new SoundMeter(iApp.getUserDataPath());
        tmpImgPath = iApp.getUserDataPath() + "/tmp1";

        Utils.makeDir(tmpImgPath);
        initView();
        // Started last, after initView has built the adapter and refreshableView that its sync
        // results refresh through MyHandler.
        thread = new AnswerThread();
        thread.start();
    }

    /**
     * Injects a script that reports the src of every img element through readImageUrl and makes a
     * click on any of them call openImage with that src.
     */
    private void addImageClickListner() {
        dataWv.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src); " +
                "  objs[i].onclick=function()  " +
                " {  " +
                " window.imagelistner.openImage(this.src);  " +
                " }  " +
                "}" +
                "})()");
    }


    /**
     * Saves one page image on the shared executor: sources starting with "http" are downloaded,
     * anything else is decoded as base64. If the executor is null nothing is saved, and openImage
     * later finds no file for that index and does nothing.
     */
    private void initImg(final String code, final String path) {
        Runnable runnable = new Runnable() {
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
            IatApplication.executorService.execute(runnable);
        }
    }


    /**
     * Turns "%2B" back into "+" before decoding, then writes the bytes to filepath; the stream is
     * closed in finally even when writing fails. Returns true when written and false after any
     * exception, whose stack trace is printed.
     */
    public static boolean base64ToFile(String code, String filepath) {
        try {
            byte[] buffer = Base64.decode(code.replaceAll("%2B", "\\+"), Base64.DEFAULT);
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) {//调整异常数据
                    buffer[i] += 256;
                }
            }
            OutputStream out = new FileOutputStream(filepath);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // The video view gets the back press first; the activity only closes when the video view
        // does not consume it.
        if (!actDataVideo.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actDataVideo.resume();
        if (adapter != null) {
            // Redraws the rows so any change to the shared chat list made while this screen was
            // paused shows up.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Setup runs inside a try so an exception is only logged and the played marking and first sync
     * below still run.
     */
    private void initView() {
        try {
            teamName.setText(getString(R.string.debate));
            msgEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Scrolls to the newest row when the text box gains focus.
                        refreshableView.setSelection(adapter.getCount() - 1);
                    }
                }
            });
            msgEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    refreshableView.setSelection(adapter.getCount() - 1);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String inputStr = s.toString();
                    // An empty box shows the image button and hides send; any text swaps them, so
                    // only one of the two is visible at a time.
                    if (inputStr != null && TextUtils.isEmpty(inputStr)) {
                        choosepic.setVisibility(View.VISIBLE);
                        msgSend.setVisibility(View.GONE);
                    } else {
                        msgSend.setVisibility(View.VISIBLE);
                        choosepic.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Returning false leaves the button's touches unconsumed by this listener; recording
            // is handled in the activity's onTouchEvent, which gets touches that no view consumes.
            luyinBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // The adapter shows Act.current's chat list itself, the list syncAnswer appends to, so
            // notifyDataSetChanged is enough to show new chats.
            adapter = new GroupActMsgAdapter(GroupActChatActivity.this, Act.current.getChats(iApp.getEachDBManager()), iApp, filePath, 2);
            chatListView.setAdapter(adapter);
            chatListView.setReleaseLabel(getString(R.string.open_refresh));
            chatListView.setRefreshingLabel(getString(R.string.loading));
            chatListView.setPullLabel(getString(R.string.drop_down_refresh));
            chatListView.setMode(PullToRefreshBase.Mode.BOTH);
            chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    chatListView.setRefreshing(true);
                    Runnable loadRunable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Sleeps 500 ms on the worker thread, then reads the next page of
                                // older chats: course_id matched against the act id, status other
                                // than "4", newest first, with limit "offset,20". With msgPage 1
                                // the limit is "20,20".
                                Thread.sleep(500);
                                Cursor cs = iApp.getEachDBManager().rawQuery("chat", null,
                                        "course_id = ? and status != ?",
                                        new String[]{Act.current.getActId(), "4"}, "time desc", msgPage * 20 + ",20");
                                final List<Chat> past = new ArrayList<>();
                                while (cs.moveToNext()) {
                                    past.add(new Chat(cs, iApp.getEachDBManager()));
                                }
                                // The cursor is closed before moving to the UI thread; only the
                                // built Chat objects are passed on.
                                cs.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int size = 0;
                                        for (Chat chat : past) {
                                            // size counts only the chats for which addPastChat
                                            // returns true, and it decides which message follows.
                                            if (Act.current.addPastChat(chat)) {
                                                size++;
                                            }
                                        }
                                        // When chats were added, message 0 is sent after 1.5 s
                                        // with the count in arg1, so MyHandler can advance msgPage
                                        // and keep the view at that position; with nothing added,
                                        // message 1 ends the refresh after 1 s with a "no more"
                                        // toast.
                                        if (size > 0) {
                                            adapter.notifyDataSetChanged();
                                            Message message = new Message();
                                            message.arg1 = size;
                                            message.what = 0;
                                            handler.sendMessageDelayed(message, 1500);
                                        } else {
                                            handler.sendEmptyMessageDelayed(1, 1000);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    if (IatApplication.executorService != null) {
                        IatApplication.executorService.execute(loadRunable);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                }
            });
            // The focus and text listeners set above use refreshableView, but they only run after
            // this assignment.
            refreshableView = chatListView.getRefreshableView();
            if (adapter.getCount() > 0) {
                refreshableView.setSelection(adapter.getCount() - 1);
            }
            refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With 50 rows, 40 first visible and 8 visible, 2 rows remain and the list
                    // counts as at the bottom; with 30 first visible, 12 remain and it does not.
                    if (totalItemCount - firstVisibleItem - visibleItemCount <= 2) {
                        isbottom = true;
                    } else {
                        isbottom = false;
                    }
                }
            });
            refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Chat msg = (Chat) (((ListView) parent)).getItemAtPosition(position);
                    // A long press opens the per-message popup anchored at the pressed row.
                    showOperationWindow(msg, position, view);
                    return false;
                }
            });
            // Only status 1 shows the input bar; any other status hides it, so nothing can be
            // sent.
            if (Act.current.getStatus() == 1) {
                sendLayout.setVisibility(View.VISIBLE);
            } else {
                sendLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Chat> chats = Act.current.getChats(iApp.getEachDBManager());
        for (int i = 0; i < chats.size(); i++) {
            // Every loaded chat is marked played except those with mime type 4 or status 2.
            if (chats.get(i).getData().getMimeType() != 4 && chats.get(i).getStatus() != 2) {
                chats.get(i).setPlayed(iApp.getEachDBManager());
            }
        }
        // The first sync runs here; later ones come from AnswerThread and after each submit.
        syncAnswer();
    }

    /**
     * Asks the server for this act's answers: act id parsed as a long (a non-numeric id throws
     * NumberFormatException), group number and last sync time, sent with command 501049. Called
     * from initView, after each successful submit, by AnswerThread every 5 seconds and by
     * MyHandler message 2.
     */
    private void syncAnswer() {
        StudentProto.SyncActAnswersReq.Builder builder = StudentProto.SyncActAnswersReq.newBuilder();
        builder.setActId(Long.parseLong(Act.current.getActId()));
        builder.setGroupNum(Act.current.getGroupNum());
        builder.setLastSyncTime(Act.current.getAnswerLastTime());

        HashMap<String, Object> map = Utils.centerToBytes(501049, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.SyncActAnswersRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncActAnswersRes>() {
            @Override
            public void onSuccess(StudentProto.SyncActAnswersRes res) {
                // the act's chats are the list's rows: changed on the UI thread only (the replies of the first sync and
                // of AnswerThread's come on two threads at once)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // A chat not already in the list, as judged by contains, is saved to the database
                // and appended. A known chat that comes back with status 3 is looked up by message
                // id and marked through setChexiao; any other repeat is ignored.
                for (int i = 0; i < res.getAnswersCount(); i++) {
                    Chat chat = new Chat(res.getAnswers(i));
                    if (!Act.current.getChats(iApp.getEachDBManager()).contains(chat)) {
                        chat.save(iApp.getEachDBManager());
                        Act.current.getChats(iApp.getEachDBManager()).add(chat);
                    } else {
                        if (chat.getStatus() == 3) {
                            List<Chat> chats = Act.current.getChats(iApp.getEachDBManager());
                            for (int j = 0; j < chats.size(); j++) {
                                if (chats.get(j).getMsgId() == chat.getMsgId()) {
                                    chats.get(j).setChexiao(iApp.getEachDBManager());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Stores the time the reply reports, so the next request sends it as the last sync
                // time.
                Act.current.setAnswerLastTime(res.getLastSyncTime(), iApp.getEachDBManager());
                // Message 3 redraws the list and follows the newest row only when isbottom is set.
                handler.sendEmptyMessage(3);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                // A failed sync only shows the "data get failed" toast; the next poll tries again.
                handler.sendEmptyMessage(-3);
            }
        });
    }


    @OnClick({R.id.img_back, R.id.more, R.id.yuyinwenben_qiehuan, R.id.msg_send, R.id.choosepic, R.id.up_down})
    public void onViewClicked(View view) {
        // Handles all six clickable views that the injector routes here.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.more:
                startActivity(new Intent(GroupActChatActivity.this, MemberListActivity.class));
                break;
            case R.id.up_down:
                // Toggles the material panel and swaps the arrow icon to match.
                if (showData) {
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    dataLayout.setVisibility(View.GONE);
                    showData = false;
                } else {
                    upDown.setImageResource(R.drawable.s_act_data_up);
                    dataLayout.setVisibility(View.VISIBLE);
                    showData = true;
                }
                break;
            case R.id.yuyinwenben_qiehuan:
                // Swaps between the hold-to-record button and the text box; btnVocie decides
                // whether onTouchEvent records.
                if (btnVocie) {
                    luyinBtn.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    yuyinwenbenQiehuan.setImageResource(R.drawable.s_yuyin);
                    btnVocie = false;
                } else {
                    luyinBtn.setVisibility(View.VISIBLE);
                    msgLayout.setVisibility(View.GONE);
                    yuyinwenbenQiehuan.setImageResource(R.drawable.s_wenben);
                    btnVocie = true;
                }
                break;
            case R.id.msg_send:
                String data = msgEdittext.getText().toString();
                if (data != null && !TextUtils.isEmpty(data)) {
                    // submitMsg reads the text box again itself, which is why no text is passed
                    // in.
                    if (getLimitSubstring(data)) {
                        submitMsg(CommunalProto.MimeType2.MT_TEXT, null, 0);
                    } else {
                        ToastUtils.showShortToast(getString(R.string.chat_data_exceed));
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.input_data));
                }
                break;
            case R.id.choosepic:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Weighs the text: a character whose UTF-8 form is 3 bytes counts 2, every other character
     * counts 1, and up to 600 passes. 300 three-byte characters make exactly 600 and pass, 301
     * fail; 600 ASCII characters pass.
     */
    private boolean getLimitSubstring(String s) {
        int goalNum = 300 * 2;
        int stringLength = s.length();
        int num = 0;
        for (int i = 0; i < stringLength; i++) {
            String str = s.substring(i, i + 1);
            try {
                int byteLength = str.getBytes("utf-8").length;
                if (byteLength == 3) {
                    num += 2;
                } else {
                    num++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (num <= goalNum) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * 触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without external storage every touch shows a toast and returns false before any
        // recording logic runs.
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUtils.showShortToast(getString(R.string.no_write_per));
            return false;
        }
        try {
            if (btnVocie) {
                int[] location = new int[2];
                luyinBtn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                // The press counts as on the button when it lies below the button's top edge and
                // right of its left edge; the bottom and right edges are not checked.
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        return false;
                    }
                    // The probe actually opens the microphone; when it fails, permission is
                    // requested and this press is dropped, so recording starts on a later press.
                    if (!isHasPermission(this)) {
                        PermissonUtil.checkPermission(GroupActChatActivity.this, new PermissionListener() {
                            @Override
                            public void requestPermissionFail() {
                                ToastUtils.showShortToast(getString(R.string.no_audio_per));
                            }

                            @Override
                            public void havePermission() {
                            }
                        }, Manifest.permission.RECORD_AUDIO);
                        return false;
                    }
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                        luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                        rcChatPopup.setVisibility(View.VISIBLE);
                        voiceRcdHintRcding.setVisibility(View.VISIBLE);
                        cancelShort.setVisibility(View.GONE);
                        startVoiceT = System.currentTimeMillis();
                        // The recording is named by its start time in milliseconds, e.g.
                        // 1500000000000.amr, and that name is reused on release to find the file.
                        voiceName = startVoiceT + ".amr";
                        start(voiceName);
                        // Setting flag to 2 and starting the 60 s timer arm the release branch and
                        // the automatic stop.
                        flag = 2;
                        switchTimer.start();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {//松开手势时执行录制完成
                    if (flag == 2) {
                        luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                        // Cancelling the timer here keeps onFinish from submitting the same
                        // recording a second time.
                        switchTimer.cancel();
                        File mAudioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
                        // Releasing inside the button area sends the recording; releasing anywhere
                        // else discards it below.
                        if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                            voiceRcdHintRcding.setVisibility(View.GONE);
                            stop();
                            endVoiceT = System.currentTimeMillis();
                            flag = 1;
                            int time = (int) ((endVoiceT - startVoiceT) / 1000);
                            // The length is truncated to whole seconds: 800 ms gives 0, shows the
                            // too-short warning for 500 ms and deletes the file, while 2500 ms
                            // gives 2 and is sent as 2 seconds.
                            if (time < 1) {
                                voiceRcdHintRcding.setVisibility(View.GONE);
                                cancelShort.setVisibility(View.VISIBLE);
                                imageView2.setImageResource(R.drawable.s_yuyin_gantanhao);
                                shanghua2.setText(getString(R.string.time_less));
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelShort.setVisibility(View.GONE);
                                        rcChatPopup.setVisibility(View.GONE);
                                    }
                                }, 500);
                                if (mAudioFile.exists()) {
                                    mAudioFile.delete();
                                }
                                return false;
                            }
                            submitMsg(CommunalProto.MimeType2.MT_AUDIO, mAudioFile, time);
                        } else {
                            // Released outside the button: the recorder stops and the file is
                            // deleted, so nothing is sent.
                            rcChatPopup.setVisibility(View.GONE);
                            stop();
                            flag = 1;
                            if (mAudioFile.exists()) {
                                mAudioFile.delete();
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                        voiceRcdHintRcding.setVisibility(View.VISIBLE);
                        cancelShort.setVisibility(View.GONE);
                    } else {
                        voiceRcdHintRcding.setVisibility(View.VISIBLE);
                        cancelShort.setVisibility(View.GONE);
                    }
                }
                // Runs after every action in voice mode: a touch above the button's top shows the
                // cancel hint in place of the level meter, matching the release rule that discards
                // such recordings.
                if (event.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                    voiceRcdHintRcding.setVisibility(View.GONE);
                    cancelShort.setVisibility(View.VISIBLE);
                    imageView2.setImageResource(R.drawable.s_yuyin_cancel);
                    shanghua2.setText(getString(R.string.cancel_send));
                }
            }
            // After the recording logic the event still goes to the default handling; any
            // exception is logged and reported as unhandled.
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks microphone access by opening an AudioRecord with the minimum buffer for the settings
     * above and starting it. If it is not recording afterwards (start threw or access is refused)
     * it is released and false returned; otherwise it is stopped, released and true returned.
     */
    private boolean isHasPermission(Context context) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        //开始录制音频
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //根据开始录音判断是否有录音权限
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    private SoundMeter mSensor;

    /**
     * Starts the recorder, then the first amplitude poll 300 ms later.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stop() {
        // Both callbacks are removed before the recorder stops, so no poll reads the amplitude of
        // a stopped recorder; the level icon is reset to its lowest image.
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        imageView1.setImageResource(R.drawable.s_yuyin_voice_1);
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reads the amplitude, updates the icon and posts itself again every 300 ms until stop removes
     * it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    private void updateDisplay(double signalEMA) {

        // The amplitude is truncated to an int: 0 to 2 give level 1, 3 and 4 level 2, 5 and 6
        // level 3, 7 and 8 level 4, and anything else, including 9 and above, level 5. For example
        // 4.7 becomes 4 and shows level 2.
        switch ((int) signalEMA) {
            case 0:
            case 1:
            case 2:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_1);
                break;
            case 3:
            case 4:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_2);
                break;

            case 5:
            case 6:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_3);
                break;

            case 7:
            case 8:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_4);
                break;
            default:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_5);
                break;

        }
    }


    private void showDialog() {
        // A new dialog is built on each call and offers cancel, camera and album.
        edialog = new Dialog(this, R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(GroupActChatActivity.this);
        View mView = inflater.inflate(R.layout.edit_pic_dialog, null);
        TextView cancelText = (TextView) mView.findViewById(R.id.cancel);
        TextView cameraText = (TextView) mView.findViewById(R.id.camera);
        TextView albumText = (TextView) mView.findViewById(R.id.album);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edialog.dismiss();
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is checked for this package; if it is missing it is requested
                // and the capture runs in havePermission instead, so this click returns.
                if (getPackageManager()
                        .checkPermission("android.permission.CAMERA", "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(GroupActChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            // Deleting the old photo first means onActivityResult only finds
                            // tmp1.jpg when the camera wrote a new one; a cancelled capture leaves
                            // no file.
                            File old = new File(tmpImgPath + "/tmp1.jpg");
                            if (old.exists()) {
                                old.delete();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri uri;//指向图片的指针
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
                                uri = FileProvider.getUriForFile(GroupActChatActivity.this,
                                        "cn.cyronex.iat3.FileProvider", new File(tmpImgPath + "/tmp1.jpg"));//通过FileProvider创建一个content类型的Uri
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授权
                            } else {
                                uri = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // Request code 5 is what onActivityResult checks to process the photo.
                            startActivityForResult(intent, 5);
                            edialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                    return;
                }
                // Permission already granted: same capture steps as in havePermission above.
                File old = new File(tmpImgPath + "/tmp1.jpg");
                if (old.exists()) {
                    old.delete();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;//指向图片的指针
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
                    uri = FileProvider.getUriForFile(GroupActChatActivity.this, "cn.cyronex.iat3.FileProvider",
                            new File(tmpImgPath + "/tmp1.jpg"));      //通过FileProvider创建一个content类型的Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授权
                } else {
                    uri = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 5);
                edialog.dismiss();
            }
        });
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission gates the gallery; if missing it is requested and the picker
                // opens in havePermission.
                if (getPackageManager().
                        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3")
                        != PackageManager.PERMISSION_GRANTED) {

                    PermissonUtil.checkPermission(GroupActChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            imagePicker.startGallery(GroupActChatActivity.this, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {
                                    // Recreates an empty tmp1.jpg as the output. On Android 10 and
                                    // above the picked content is first copied into it, because
                                    // the Uri path is not a readable file there; below that the
                                    // Uri's path is read directly. Either way the rotated,
                                    // compressed image ends up in tmp1.jpg and is then sent.
                                    File old = new File(tmpImgPath + "/tmp1.jpg");
                                    if (old.exists()) {
                                        old.delete();
                                    }
                                    try {
                                        old.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                        Utils.copyExternalToInternal(GroupActChatActivity.this, imageUri, tmpImgPath + "/tmp1.jpg");
                                        Bitmap result = ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg");
                                        ImageCompereUtils.compressImg(result, old, GroupActChatActivity.this);

                                    } else {
                                        Bitmap result = ImageCompereUtils.rotaingImageView(imageUri.getPath());
                                        ImageCompereUtils.compressImg(result, old, GroupActChatActivity.this);
                                    }
                                    if (old.exists()) {
                                        submitMsg(CommunalProto.MimeType2.MT_IMAGE, old, 0);
                                    }
                                }
                            });
                            edialog.dismiss();

                        }

                        @Override
                        public void requestPermissionFail() {

                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                } else {
                    imagePicker.startGallery(GroupActChatActivity.this, new ImagePicker.Callback() {
                        @Override
                        public void onPickImage(Uri imageUri) {
                            File old = new File(tmpImgPath + "/tmp1.jpg");
                            if (old.exists()) {
                                old.delete();
                            }
                            try {
                                old.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                Utils.copyExternalToInternal(GroupActChatActivity.this, imageUri, tmpImgPath + "/tmp1.jpg");
                                Bitmap result = ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg");
                                ImageCompereUtils.compressImg(result, old, GroupActChatActivity.this);

                            } else {
                                Bitmap result = ImageCompereUtils.rotaingImageView(imageUri.getPath());
                                ImageCompereUtils.compressImg(result, old, GroupActChatActivity.this);
                            }
                            if (old.exists()) {
                                submitMsg(CommunalProto.MimeType2.MT_IMAGE, old, 0);
                            }
                        }
                    });
                    edialog.dismiss();
                }
            }
        });
        edialog.setContentView(mView);
        // Tapping outside the dialog closes it.
        edialog.setCanceledOnTouchOutside(true);
        edialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result first so its gallery callback can fire; only request code
        // 5, the camera, is handled here.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 5) {
            File file = new File(tmpImgPath + "/tmp1.jpg");
            // A missing file means the capture was cancelled, so nothing is sent.
            if (!file.exists()) {
                return;
            }
            Bitmap result = ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg");
            // Rotation and compression write back into the same tmp1.jpg, which is then sent.
            ImageCompereUtils.compressImg(result, file, this);
            if (file.exists()) {
                submitMsg(CommunalProto.MimeType2.MT_IMAGE, file, 0);
            }
        }
    }

    /**
     * EventBus delivers on the main thread. State 8 deletes the recording file named by the last
     * voiceName; every state redraws the list and follows the newest row only when isbottom is
     * set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        if (event.getState() == 8) {
            File mAudioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
            if (mAudioFile.exists()) {
                mAudioFile.delete();
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        if (isbottom) {
            refreshableView.setSelection(adapter.getCount() - 1);
        }
    }

    private PopupWindowList popupWindowList;

    private void showOperationWindow(final Chat msg, int position, View view) {
        // The popup offers actions for the long-pressed chat; each action hides the popup when
        // done.
        popupWindowList = new PopupWindowList(this, msg, iApp, 1, new PopupWindowList.ItemClicker() {
            @Override
            public void onParise() {
                // The current flag is passed so parise can send the opposite value.
                parise(msg, msg.getIsParise());
                popupWindowList.hide();
            }

            @Override
            public void onCopy() {
                ClipboardManager clipboard = (ClipboardManager) GroupActChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the chat's data string to the clipboard.
                clipboard.setText(msg.getData().getData());
                popupWindowList.hide();
                ToastUtils.showShortToast(getString(R.string.copy_succ));
            }

            @Override
            public void onreBack() {
                quashMsg(msg);
                popupWindowList.hide();
            }

            @Override
            public void onDelete() {
                // Deletes only locally, from the database and from the shared list the adapter
                // shows; no server request is made.
                msg.delete(iApp.getEachDBManager());
                List<Chat> chats = Act.current.getChats(iApp.getEachDBManager());
                if (chats.contains(msg)) {
                    chats.remove(msg);
                }
                popupWindowList.hide();
                adapter.notifyDataSetChanged();
            }
        });
        popupWindowList.setAnchorView(view);
        popupWindowList.setModal(true);
        popupWindowList.show();
    }

    /**
     * Sends command 501062 with opt 2 for this answer id; on success the chat is marked through
     * setChexiao and message 5 redraws the list, while on failure message -5 does nothing.
     */
    private void quashMsg(final Chat msg) {
        StudentProto.ActAnswerPariseRevokeReq.Builder builder = StudentProto.ActAnswerPariseRevokeReq.newBuilder();
        builder.setAnswerId(msg.getMsgId());
        builder.setOpt(2);
        HashMap<String, Object> map = Utils.centerToBytes(501062, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.ActAnswerPariseRevokeRes.class, new MyHttpUtils.OnDataListener<StudentProto.ActAnswerPariseRevokeRes>() {
            @Override
            public void onSuccess(StudentProto.ActAnswerPariseRevokeRes res) {
                msg.setChexiao(iApp.getEachDBManager());
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed(int errorCode) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    /**
     * Asks with command 200002 and isResUrl set for a playable URL of the material; the URL is set
     * and playback started on the UI thread, an empty URL is ignored and a failure does nothing.
     */
    private void getFileUrl(final Content content) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(content.getData().getDataId());
        builder.setIsResUrl(true);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, map, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url)) {
                            actDataVideo.setUrl(url);
                            actDataVideo.start();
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
     * Each message hides the action bar if it is showing and posts the next message 500 ms later,
     * so the loop runs until onDestroy clears it.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
            this.sendEmptyMessageDelayed(1, 500);
        }
    };

    private void parise(final Chat msg, final int opt) {
        StudentProto.ActAnswerPariseRevokeReq.Builder builder = StudentProto.ActAnswerPariseRevokeReq.newBuilder();
        builder.setAnswerId(msg.getMsgId());
        // Sends the opposite of the current flag: 1 sends 0, anything else sends 1.
        builder.setOpt(opt == 1 ? 0 : 1);
        HashMap<String, Object> map = Utils.centerToBytes(501062, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.ActAnswerPariseRevokeRes.class, new MyHttpUtils.OnDataListener<StudentProto.ActAnswerPariseRevokeRes>() {
            @Override
            public void onSuccess(StudentProto.ActAnswerPariseRevokeRes res) {
                // On success the local flag follows what was sent: sending 1 (opt 0) stores 1,
                // sending 0 (opt 1) stores 0; message 5 then redraws.
                if (opt == 0) {
                    msg.setIsParise(iApp.getEachDBManager(), 1);
                } else {
                    msg.setIsParise(iApp.getEachDBManager(), 0);
                }
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed(int errorCode) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    /**
     * Downloads the material with command 200002 into the given file; isDown is cleared on both
     * success and failure so a later tap can start over.
     */
    private void downFile(final File file, final Content content) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(content.getData().getDataId());
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Builds the answer for the current act and content with resource id 0. Text sends the text
     * box's contents as short text; images and audio send the file name as a local-file resource,
     * and audio also carries its length in seconds.
     */
    private void submitMsg(CommunalProto.MimeType2 type, File file, int time) {
        StudentProto.SubmitActAnswerReq.Builder submitReq = StudentProto.SubmitActAnswerReq.newBuilder();
        StudentProto.ActAnswerPb.Builder actAnswerPb = StudentProto.ActAnswerPb.newBuilder();
        actAnswerPb.setActId(Long.parseLong(Act.current.getActId()));
        actAnswerPb.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
        CommunalProto.DataResourcePb.Builder answerDataPb = CommunalProto.DataResourcePb.newBuilder();
        answerDataPb.setId(0L);
        answerDataPb.setMimeType(type);
        if (type == CommunalProto.MimeType2.MT_TEXT) {
            String content_data = msgEdittext.getText().toString();
            answerDataPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            answerDataPb.setData(content_data);
        } else if (type == CommunalProto.MimeType2.MT_IMAGE) {
            answerDataPb.setData(file.getName());
            answerDataPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
        } else if (type == CommunalProto.MimeType2.MT_AUDIO) {
            answerDataPb.setData(file.getName());
            answerDataPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            answerDataPb.setTimeLength(time);
        }
        actAnswerPb.setAnswer(answerDataPb.build());
        submitReq.setAnswer(actAnswerPb);
        HashMap<String, Object> map = Utils.centerToBytes(501046, submitReq.build().toByteArray());
        if (file != null) {
            // The file is attached to the request map under its own name, matching the name placed
            // in the answer data; only text calls pass a null file.
            map.put(file.getName(), file);
        }
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
            @Override
            public void onSuccess(StudentProto.SubmitActAnswerRes res) {
                // After a successful submit the chats are synced again so the sent answer appears
                // from the server's list.
                syncAnswer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The box is cleared only after the server accepted the answer, so a
                        // failed send keeps the text for another try.
                        if (msgEdittext.getText().toString().length() > 0) {
                            msgEdittext.setText("");
                        }
                        // Having answered, this act is taken off the home page's list of new acts.
                        if (HomePageFragment.current.getNewActs().contains(Act.current)) {
                            HomePageFragment.current.getNewActs().remove(Act.current);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                // Message -1 shows the "send failed" toast.
                handler.sendEmptyMessage(-1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard and pauses the video whenever the screen leaves the foreground.
        imm.hideSoftInputFromWindow(msgEdittext.getWindowToken(), 0);
        actDataVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both handlers drops pending refresh messages and ends handler2's action-bar
        // loop, so neither runs against a destroyed screen.
        dataWv.destroy();
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        switchTimer.cancel();
        // A recording still running when the screen closes is stopped so the recorder and the poll
        // task do not outlive it.
        if (flag == 2) {
            stop();
            flag = 1;
        }
        if (thread != null) {
            // The sync thread exits at its next check of isrun, after its current sleep of up to 5
            // s.
            thread.stopSync();
            thread = null;
        }
        actDataVideo.release();
        MediaManager.release();
    }


    /**
     * Polls the server by calling syncAnswer every 5 seconds until stopSync is called; isrun is
     * volatile so the main thread's write is seen by this loop. An interrupt is only logged and
     * the loop carries on.
     */
    private class AnswerThread extends Thread {
        private volatile boolean isrun = true;

        public AnswerThread() {
        }

        @Override
        public void run() {
            super.run();
            while (isrun) {
                syncAnswer();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void stopSync() {
            isrun = false;
        }
    }

    /**
     * Handles result messages on the main thread: -1 send failed, 0 a page of older chats loaded,
     * 1 no more chats, 2 sync again, 3 sync done, 5 redraw, -5 nothing, -3 sync failed.
     */
    private class MyHandler extends Handler {
        private WeakReference<GroupActChatActivity> activityWeakReference;

        public MyHandler(GroupActChatActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.send_fail));
                        break;
                    case 0:
                        // Advances the page, ends the refresh, rebuilds the adapter over the same
                        // chat list and moves the list to the position held in arg1, the number of
                        // chats just added.
                        msgPage++;
                        chatListView.onRefreshComplete();
                        adapter = new GroupActMsgAdapter(GroupActChatActivity.this, Act.current.getChats(iApp.getEachDBManager()), iApp, filePath, 2);
                        chatListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshableView.setSelection(msg.arg1);
                        ToastUtils.showShortToast(getString(R.string.load_succ));
                        break;
                    case 1:
                        // Ends the pull-down without changing msgPage, so the next pull asks for
                        // the same page.
                        chatListView.onRefreshComplete();
                        ToastUtils.showShortToast(getString(R.string.nomore_data));
                        break;
                    case 2:
                        syncAnswer();
                        break;
                    case 3:
                        adapter.notifyDataSetChanged();
                        if (isbottom) {
                            refreshableView.setSelection(adapter.getCount() - 1);
                        }
                        break;
                    case 5:
                        adapter.notifyDataSetChanged();
                        break;
                    case -5:
                        break;
                    case -3:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                }
            }
        }
    }

    /**
     * Downloads a page image into the given path; a failed download deletes any partial file so
     * openImage's existence check finds nothing for that index.
     */
    private void downNetFile(String path, final String file) {
        MyHttpUtils.getInstance().download(path, file, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String path) {

            }

            @Override
            public void onFailed() {
                File old = new File(file);
                if (old.exists()) {
                    old.delete();
                }
            }
        });
    }

    //js通信接口
    public class JavascriptInterface {
        /**
         * Bridge object exposed to page scripts as "imagelistner"; only its methods marked with
         * the annotation can be called from JavaScript.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            // 22 is the length of "data:image/png;base64,", so for such a source only the base64
            // payload is kept; sources starting with http are kept whole and all others are
            // dropped.
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (url.startsWith("http")) {
            } else {
                url = null;
            }
            if (url != null && !images.contains(url)) {
                images.add(url);
            }

            // Finds the source's index in images and saves it as art<index>.png; a source reported
            // again is saved again to the same index.
            for (int i = 0; url != null && i < images.size(); i++) {
                if (images.get(i).equals(url)) {
                    initImg(url, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    break;
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // Waits 500 ms so a link load started by the same tap can clear tiaozhuan first; in
            // that case the flag is reset and no viewer opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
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
                    // Falls back to index 0 when the source is not in images or has an unsupported
                    // prefix.
                    int index = 0;
                    for (int i = 0; url != null && i < images.size(); i++) {
                        if (images.get(i).equals(url)) {
                            index = i;
                            break;
                        }
                    }
                    // The tapped image must already be saved; otherwise the tap does nothing.
                    if (!new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png").exists()) {
                        return;
                    }
                    Intent intent = new Intent(GroupActChatActivity.this, ImageViewActivity2.class);
                    ArrayList<String> files = new ArrayList<>();
                    // Passes a path for every known image, saved yet or not, plus the tapped
                    // index, so the viewer can page through the whole set.
                    for (int i = 0; i < images.size(); i++) {
                        files.add(iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    }
                    intent.putExtra("files", files);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            }, 500);
        }
    }

}
