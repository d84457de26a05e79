/*
 * Shows and sends the group chat of Act.current: MsgAdapter lists its stored messages, and the
 * user sends text, camera or gallery images, or held-button voice clips. Every send ends in
 * request 302057 on PersentLessonActivity.client. When Persent.current is set and its connection
 * mode is 4 or a version code is below 4, media files travel with that request; otherwise
 * subClazzChat uploads them over HTTP first and sends the returned id instead. GroupEvent posts
 * refresh the list, pull-down loads older database rows in the background, and MyHandler brings
 * those results back to the UI thread.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.BubbleImageView;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.PopupWindowList;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.module.LearnModPb;
import cn.cyronex.iat3.utils.CommonsUtils;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoundMeter;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.haibuzou.library.PullToRefreshBase;
import com.haibuzou.library.PullToRefreshListView;
import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class GroupChatActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.chat_listView)
    PullToRefreshListView chatListView;
    @InjectView(R.id.yuyinwenben_qiehuan)
    ImageView yuyinwenbenQiehuan;
    @InjectView(R.id.msg_edittext)
    EditText msgEdittext;
    @InjectView(R.id.msg_send)
    Button msgSend;
    @InjectView(R.id.choosepic)
    ImageView choosepic;
    @InjectView(R.id.luyin_btn)
    TextView luyinBtn;
    @InjectView(R.id.msg_layout)
    LinearLayout msgLayout;
    @InjectView(R.id.imageView1)
    ImageView imageView1;
    @InjectView(R.id.voice_rcd_hint_rcding)
    RelativeLayout voiceRcdHintRcding;
    @InjectView(R.id.rcChat_popup)
    LinearLayout rcChatPopup;
    @InjectView(R.id.shanghua)
    TextView shanghua;
    @InjectView(R.id.imageView2)
    ImageView imageView2;
    @InjectView(R.id.shanghua2)
    TextView shanghua2;
    @InjectView(R.id.cancel_short)
    RelativeLayout cancelShort;
    @InjectView(R.id.team_name)
    TextView teamName;
    @InjectView(R.id.send_layout)
    LinearLayout sendLayout;
    /**
     * Picture source dialog, rebuilt on every showDialog call. It is held in a field so the camera
     * and album listeners can dismiss the current instance.
     */
    private Dialog edialog;
    private IatApplication iApp;
    private ImagePicker imagePicker;
    /**
     * True while the hold-to-record button replaces the text row. onTouchEvent ignores recording
     * gestures unless it is set, and each tap on yuyinwenbenQiehuan flips it.
     */
    private boolean btnVocie = false;
    /**
     * MyHandler built in onCreate on the main thread. Messages 0 and 1 come from the pull-down
     * loader, and 3 comes from a successful text send.
     */
    private Handler handler;
    private MsgAdapter adapter;
    private PopupWindowList popupWindowList;
    /**
     * Per-course media folder, userDataPath/courseId/actFile, created in onCreate. Chat images and
     * clips live there as dataId.extension; the adapter looks them up by that name, and downFile
     * writes only inside it.
     */
    private File file;
    /**
     * Count of 20-row pages already shown, starting at 1. The first pull-down therefore skips the
     * 20 rows with the highest msg_num, and MyHandler case 0 raises the count after each page that
     * added rows.
     */
    private int msgPage;
    /**
     * Scratch folder holding the single tmp1.jpg used for both camera and gallery images, so each
     * new pick replaces the previous one.
     */
    private String tmpImgPath;
    private SoundMeter mSensor;
    /**
     * Created with the activity on the main thread. It drives the 300 ms amplitude polling loop
     * and the delayed hiding of the too-short hint.
     */
    private Handler mHandler = new Handler();
    private static final int POLL_INTERVAL = 300;
    /**
     * Recording state: 1 means idle and 2 means recording. ACTION_DOWN only starts a clip at 1 and
     * ACTION_UP only sends at 2. The timer's onFinish resets it to 1, so a clip that hit the time
     * cap is not sent a second time when the finger lifts.
     */
    private int flag = 1;
    /**
     * Whether the list is scrolled to within two rows of its end. onEvent only jumps to the newest
     * message while this holds, so a user reading older messages is not pulled away.
     */
    private boolean isbottom = true;
    /**
     * Caps one recording at 60 s, ticking once per second. It is started on ACTION_DOWN and
     * cancelled on ACTION_UP and in onDestroy.
     */
    private CountDownTimer switchTimer;
    /**
     * These four settings only feed the probe AudioRecord in isHasPermission; the clip itself is
     * recorded through SoundMeter.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int sampleRateInHz = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSizeInBytes = 0;
    /**
     * File name of the current clip, built from startVoiceT plus ".amr" and resolved under
     * userDataPath. onEvent with data 3 deletes the file it names.
     */
    private String voiceName;
    /**
     * Wall-clock millisecond marks of press and release. Their difference, truncated to whole
     * seconds, is the clip length sent with the message.
     */
    private long endVoiceT, startVoiceT;
    /**
     * Inner ListView of chatListView, assigned in initView. Selections and the bottom check work
     * on it rather than on the pull-to-refresh wrapper.
     */
    private ListView refreshableView;
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reads the meter, updates the level icon and reposts itself, so it repeats every 300 ms from
     * start until stop removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.group_chat_activity);
        ButterKnife.inject(this);
        // Registration pairs with unregister in onDestroy. onEvent also needs adapter and
        // refreshableView, which initView assigns at the end of onCreate.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        // Keeps the screen on while the chat is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set to 1000 while this screen is open; onDestroy puts 5000 back.
        PersentLessonActivity.CHAT_TIME = 1000;
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        // With cropping off, a gallery pick goes straight to the onPickImage callbacks in
        // showDialog.
        imagePicker.setCropImage(false);
        // mkdirs also creates any missing parent folders, so the course folder need not exist
        // beforehand.
        file = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Fires onFinish after 60 s of continuous holding; onTick only warns during the last ten
        // seconds.
        switchTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated. With 9,400 ms left v is 9, and since 9 % 3 == 0 a
                // toast shows 9; ticks giving 10, 8 or 7 stay silent.
                long v = millisUntilFinished / 1000;
                if (v <= 10) {
                    if (v % 3 == 0) {
                        ToastUtils.showShortToast(String.format(
                                getString(R.string.record_time), v));
                    }
                }


            }

            // Runs when the 60 s cap is reached with the finger still down. It stops recording,
            // sets flag back to 1 and sends the clip with a fixed length of 60, using the same two
            // routes as the release path in onTouchEvent.
            @Override
            public void onFinish() {
                luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                File file = new File(iApp.getUserDataPath() + "/" + voiceName);
                flag = 1;
                voiceRcdHintRcding.setVisibility(View.GONE);
                stop();
                if (file.exists()) {
                    // Route choice shared with subChat and onTouchEvent. If Persent.current is set
                    // and its connection mode is 4 or a version code is below 4, the file is
                    // attached to the chat request. Otherwise, including when Persent.current is
                    // null, subClazzChat uploads it first.
                    if (Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                        List<File> files = new ArrayList<>();
                        files.add(file);
                        LessonProto.GroupChatCreateReq.Builder builder = LessonProto.GroupChatCreateReq.newBuilder();
                        CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
                        builder1.setId(0);
                        // Only the extension travels as data: for "123.amr", lastIndexOf(".") is 3
                        // and substring(4) gives "amr".
                        builder1.setData(voiceName.substring(voiceName.lastIndexOf(".") + 1));
                        builder1.setFileLen(file.length());
                        builder1.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                        builder1.setMimeType(CommunalProto.MimeType2.MT_AUDIO);
                        // Fixed at 60 because the timer only finishes after the full minute.
                        builder1.setTimeLength(60);
                        builder.setChatData(builder1.build());
                        LessonProto.GroupChatCreateReq req = builder.build();
                        // Without a client the clip is neither sent nor reported, and the file
                        // stays on disk.
                        if (PersentLessonActivity.client != null) {
                            // The clip goes as the attached file list. Success needs no action
                            // here, and failure only shows send_fail.
                            PersentLessonActivity.client.emit(302057, req.toByteArray(), files, new ProtoCallback(LessonProto.GroupChatCreateRes.class, new TPCallBack<LessonProto.GroupChatCreateRes>() {
                                @Override
                                public void onData(LessonProto.GroupChatCreateRes res, byte[] buf, File file) {

                                }

                                @Override
                                public void oError(int code) {
                                    ToastUtils.showShortToast(getString(R.string.send_fail));
                                }
                            }));
                        }
                    } else {

                        subClazzChat(file, CommunalProto.MimeType2.MT_AUDIO, 60, voiceName.substring(voiceName.lastIndexOf(".") + 1));

                    }

                }

            }
        };
        msgPage = 1;
        mSensor = new SoundMeter(iApp.getUserDataPath());
        tmpImgPath = iApp.getUserDataPath() + "/tmp1";
        Utils.makeDir(tmpImgPath);
        // initView runs last, after the folders, handler and meter exist.
        initView();
    }

    private void initView() {
        // The title shows the group number of Lesson.current when one is set, and the debate label
        // otherwise.
        if (Lesson.current != null) {
            teamName.setText(String.format(getString(R.string.group_num), Lesson.current.getGroupId()));
        } else {
            teamName.setText(getString(R.string.debate));
        }
        // Gaining focus jumps to the last row, so the newest message is in view when typing
        // starts.
        msgEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    refreshableView.setSelection(adapter.getCount() - 1);
                }
            }
        });
        msgEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit also jumps to the last row.
                refreshableView.setSelection(adapter.getCount() - 1);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty input shows the picture button and hides send; any text does the reverse,
                // so exactly one of the two is visible.
                String s = charSequence.toString();
                if (s != null && TextUtils.isEmpty(s)) {
                    choosepic.setVisibility(View.VISIBLE);
                    msgSend.setVisibility(View.GONE);
                } else {
                    msgSend.setVisibility(View.VISIBLE);
                    choosepic.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Returns false so this listener never consumes the gesture. Press, move and release are
        // handled in the activity's onTouchEvent.
        luyinBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The adapter keeps the list object it is given, so changes made to that list appear after
        // notifyDataSetChanged.
        adapter = new MsgAdapter(this, Act.current.getMsgs(iApp.getEachDBManager()));
        chatListView.setAdapter(adapter);
        chatListView.setReleaseLabel(getString(R.string.open_refresh));
        chatListView.setRefreshingLabel(getString(R.string.loading));
        chatListView.setPullLabel(getString(R.string.drop_down_refresh));
        // BOTH enables pull-up too, but onPullUpToRefresh does nothing, so only pull-down loads
        // data.
        chatListView.setMode(PullToRefreshBase.Mode.BOTH);
        chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the refreshing state until MyHandler case 0 or 1 calls onRefreshComplete.
                chatListView.setRefreshing(true);

                // Runs on the executor and reads one page of 20 older rows by msg_num descending,
                // e.g. msgPage 2 gives limit "40,20". The rows are added on the UI thread, and
                // only rows that addPastMsg accepts are counted. handler's case 0 receives that
                // count in arg1, and case 1 reports that there is no more data.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Waits half a second on the executor thread before querying. An
                            // interruption or query error lands in the catch and only prints a
                            // trace.
                            Thread.sleep(500);
                            Cursor cursor = iApp.getEachDBManager().rawQuery("clazz_chat", null, "act_id = ? "
                                    , new String[]{Act.current.getActId()}, "msg_num desc", msgPage * 20 + ",20");
                            final List<ClazzMsg> past = new ArrayList<>();
                            // Each ClazzMsg is built while the cursor rests on its row, so
                            // construction must finish before the next moveToNext.
                            while (cursor.moveToNext()) {
                                past.add(new ClazzMsg(cursor, iApp.getEachDBManager()));
                            }
                            cursor.close();
                            // The act's list and the adapter change only on the UI thread, where
                            // the ListView reads them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int addedCount = 0;
                                    for (ClazzMsg msg : past) {
                                        if (Act.current.addPastMsg(msg)) {
                                            addedCount++;
                                        }
                                    }
                                    // Case 0 is posted after 1500 ms. With no row accepted, the
                                    // adapter is left untouched and only the delayed case 1 runs.
                                    if (addedCount > 0) {
                                        adapter.notifyDataSetChanged();
                                        Message message = new Message();
                                        message.arg1 = addedCount;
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
                // The page load runs only when the shared executor exists.
                if (IatApplication.executorService != null) {
                    IatApplication.executorService.execute(runnable);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });
        // Fetched after setAdapter; the selection calls and the scroll listener work on this inner
        // list.
        refreshableView = chatListView.getRefreshableView();
        // Skipped for an empty list, where getCount() - 1 would be -1.
        if (adapter.getCount() > 0) {
            refreshableView.setSelection(adapter.getCount() - 1);
        }
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row, i1 the visible count and i2 the total, so the left
                // side counts rows below the screen. Total 50, first 45 and 4 visible gives 1,
                // which counts as the bottom; first 40 and 5 visible gives 5, which does not.
                if (i2 - i1 - i <= 2) {
                    isbottom = true;
                } else {
                    isbottom = false;
                }


            }
        });
        // status 1: the activity is still running, so sending is allowed
        if (Act.current.getStatus() != 1) {
            // Hides the whole input row, so no text, voice or pictures can be sent.
            sendLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Shared click handler. The injector routes clicks from these four ids here, and the switch
     * tells them apart by view id.
     */
    @OnClick({R.id.img_back, R.id.msg_send, R.id.choosepic, R.id.yuyinwenben_qiehuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.msg_send:
                String data = msgEdittext.getText().toString();
                // Empty input only shows a toast.
                if (data == null || TextUtils.isEmpty(data)) {
                    ToastUtils.showShortToast(getString(R.string.input_data));
                    break;
                }
                // Weighted length check from getLimitSubstring: at most 600 units.
                if (!getLimitSubstring(data)) {
                    ToastUtils.showShortToast(getString(R.string.chat_data_exceed));
                    break;
                }

                LessonProto.GroupChatCreateReq.Builder builder = LessonProto.GroupChatCreateReq.newBuilder();
                CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
                builder1.setId(0);
                builder1.setData(data);
                builder1.setFileLen(0);
                // Text travels inline as SHORT_TEXT with file length 0 and no attached files,
                // unlike images and clips.
                builder1.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                builder1.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                builder.setChatData(builder1.build());
                LessonProto.GroupChatCreateReq req = builder.build();
                // Without a client nothing is sent, and the input keeps its text.
                if (PersentLessonActivity.client != null) {
                    PersentLessonActivity.client.emit(302057, req.toByteArray(), null, new ProtoCallback(LessonProto.GroupChatCreateRes.class, new TPCallBack<LessonProto.GroupChatCreateRes>() {
                        @Override
                        public void onData(LessonProto.GroupChatCreateRes res, byte[] buf, File file) {
                            // The input is cleared through handler message 3, so the change runs
                            // on the main thread where handler was created. On failure the text
                            // stays for another try.
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void oError(int code) {
                            ToastUtils.showShortToast(getString(R.string.send_fail));
                        }
                    }));
                }
                break;
            case R.id.choosepic:
                showDialog();
                break;
            case R.id.yuyinwenben_qiehuan:
                // Toggles between voice and text input. Voice mode shows luyinBtn, hides the text
                // row and swaps the icon; text mode reverses all three.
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
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Weights the text one char at a time: a char whose UTF-8 form is 3 bytes (most CJK
     * characters) counts 2, and any other counts 1. The text passes when the sum is at most 600.
     * For "ab中" the sum is 1 + 1 + 2 = 4; 300 CJK characters give exactly 600 and pass, while 301
     * fail.
     */
    private boolean getLimitSubstring(String s) {
        int length = s.length();
        int num = 0;
        for (int i = 0; i < length; i++) {
            // Each half of a surrogate pair is encoded alone here, so it never yields 3 bytes and
            // counts 1.
            String substring = s.substring(i, i + 1);
            try {
                // UTF-8 is a charset every Java platform must support, so the catch does not
                // affect the count.
                if (substring.getBytes("utf-8").length == 3) {
                    num = num + 2;
                } else {
                    num = num + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (num <= 600) {
            return true;
        }

        return false;
    }

    /**
     * Drives hold-to-record from raw touch events reaching the activity. A press starts a clip, a
     * release sends or cancels it, and a finger above the button turns the hint into a cancel
     * prompt.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without external storage no gesture is handled, and the call returns false.
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUtils.showShortToast(getString(R.string.no_write_per));
            return false;
        }
        if (btnVocie) {
            int[] location = new int[2];
            luyinBtn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            // The button's top-left corner in window coordinates. The in-button checks only test
            // that the touch lies below and to the right of this corner.
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            // A press starts a clip only when idle (flag 1).
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    return false;
                }
                // The probe opens the microphone. When that fails, the permission is requested and
                // this press is dropped, so recording needs a new press once access is granted.
                if (!isHasPermission(GroupChatActivity.this)) {
                    PermissonUtil.checkPermission(this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_audio_per));
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                    return false;
                }
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                    luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    rcChatPopup.setVisibility(View.VISIBLE);
                    voiceRcdHintRcding.setVisibility(View.VISIBLE);
                    cancelShort.setVisibility(View.GONE);
                    // startVoiceT also names the file; for example, 123456 gives "123456.amr", so
                    // each clip gets its own file.
                    startVoiceT = System.currentTimeMillis();
                    voiceName = startVoiceT + ".amr";
                    start(voiceName);
                    flag = 2;
                    // flag becomes 2 before the timer starts, so both release and the 60 s cap see
                    // a clip in progress.
                    switchTimer.start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { // 松开手势时执行录制完成
                // Release or cancel only matters while recording.
                if (flag == 2) {
                    luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    // Cancelling here keeps onFinish from sending this clip a second time.
                    switchTimer.cancel();
                    File file = new File(iApp.getUserDataPath() + "/" + voiceName);
                    // Lifting inside the button's area finishes the clip; lifting above or to the
                    // left of it cancels.
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//放开手指，结束录音处理
                        voiceRcdHintRcding.setVisibility(View.GONE);
                        stop();
                        endVoiceT = System.currentTimeMillis();
                        flag = 1;
                        // Length in whole seconds, truncated. A 1,900 ms hold gives 1 and is sent
                        // as 1 s; a 900 ms hold gives 0 and is dropped below.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        // Too short: the warning shows for 500 ms, the clip is deleted, and the
                        // method returns without passing the event on.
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
                            if (file.exists()) {
                                file.delete();
                            }
                            return false;
                        }
                        //录制结束 取文件 并发送
                        if (file.exists()) {
                            if (Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                                List<File> files = new ArrayList<>();
                                files.add(file);
                                LessonProto.GroupChatCreateReq.Builder builder = LessonProto.GroupChatCreateReq.newBuilder();
                                CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
                                builder1.setId(0);
                                builder1.setData(voiceName.substring(voiceName.lastIndexOf(".") + 1));
                                builder1.setFileLen(file.length());
                                builder1.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                                builder1.setMimeType(CommunalProto.MimeType2.MT_AUDIO);
                                // Sends the measured length, unlike the fixed 60 used by the
                                // timer.
                                builder1.setTimeLength(time);
                                builder.setChatData(builder1.build());
                                LessonProto.GroupChatCreateReq req = builder.build();
                                if (PersentLessonActivity.client != null) {
                                    PersentLessonActivity.client.emit(302057, req.toByteArray(), files, new ProtoCallback(LessonProto.GroupChatCreateRes.class, new TPCallBack<LessonProto.GroupChatCreateRes>() {
                                        @Override
                                        public void onData(LessonProto.GroupChatCreateRes res, byte[] buf, File file) {
                                        }

                                        @Override
                                        public void oError(int code) {
                                            ToastUtils.showShortToast(getString(R.string.send_fail));
                                        }
                                    }));
                                }
                            } else {
                                subClazzChat(file, CommunalProto.MimeType2.MT_AUDIO, time, voiceName.substring(voiceName.lastIndexOf(".") + 1));
                            }

                        }

                    } else {//取消
                        // Cancel: hides the popup, stops the meter, resets flag and deletes the
                        // clip, sending nothing.
                        rcChatPopup.setVisibility(View.GONE);
                        stop();
                        flag = 1;
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {
                // Moving while recording restores the recording hint. The check below switches it
                // back to the cancel prompt when the finger is above the button.
                voiceRcdHintRcding.setVisibility(View.VISIBLE);
                cancelShort.setVisibility(View.GONE);
            }
            // Runs for every action in voice mode, after the branches above: a touch above the
            // button's top shows the cancel prompt.
            if (event.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                voiceRcdHintRcding.setVisibility(View.GONE);
                cancelShort.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.s_yuyin_cancel);
                shanghua2.setText(getString(R.string.cancel_send));
            }

        }
        return super.onTouchEvent(event);

    }


    /**
     * Detects microphone access by opening an AudioRecord at 44.1 kHz stereo 16-bit PCM and trying
     * to start it. If recording does not begin, the record is released and false is returned;
     * otherwise it is stopped, released and true is returned.
     */
    private boolean isHasPermission(Context context) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        //开始录制音频
        try {
            // startRecording throws IllegalStateException on an uninitialised record. It is caught
            // so that the recording-state check below decides the answer.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // 根据开始录音判断是否有录音权限
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    /**
     * Starts the meter on the named file and schedules the first level poll 300 ms later;
     * mPollTask then keeps itself going.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);

    }

    /**
     * Removes both pending tasks before stopping the meter so no poll reads it afterwards, then
     * resets the level icon to its lowest frame.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        imageView1.setImageResource(R.drawable.s_yuyin_voice_1);

    }

    /**
     * Truncates the amplitude to int and maps it to one of five level images: 0-2 first, 3-4
     * second, 5-6 third, 7-8 fourth, 9 and up fifth. For example, 4.7 becomes 4 and shows the
     * second image. A negative value such as -1 matches no case and also shows the fifth.
     */
    private void updateDisplay(double signalEMA) {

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


    /**
     * 显示弹窗
     */

    private void showDialog() {


        // A new dialog every time, stored in edialog so the button listeners dismiss this
        // instance.
        edialog = new Dialog(this, R.style.Dialog_FS);

        LayoutInflater inflater = LayoutInflater.from(this);

        View v = inflater.inflate(R.layout.edit_pic_dialog, null);


        TextView cancle = (TextView) v.findViewById(R.id.cancel);
        TextView camera = (TextView) v.findViewById(R.id.camera);
        TextView album = (TextView) v.findViewById(R.id.album);


        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edialog.dismiss();
            }
        });


        camera.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // When camera access is missing, it is requested first and the capture starts from
                // havePermission. With access already granted, the code after this block starts it
                // directly.
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA,
                        "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(GroupChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            // Deleting the old tmp1.jpg first means onActivityResult finds a file
                            // only if the camera wrote a new photo, so a cancelled capture sends
                            // nothing.
                            File iconFile = new File(tmpImgPath + "/" + "tmp1.jpg");
                            if (iconFile.exists()) {
                                iconFile.delete();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri photoURI;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                photoURI = FileProvider.getUriForFile(
                                        GroupChatActivity.this,
                                        "cn.cyronex.iat3.FileProvider",
                                        new File(tmpImgPath + "/tmp1.jpg"));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            else
                            {
                                photoURI = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Request code 5 is the one onActivityResult checks for camera photos.
                            startActivityForResult(intent, 5);
                            edialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                    // Returns so the capture below does not start before the permission answer.
                    return;
                }
                File iconFile = new File(tmpImgPath + "/" + "tmp1.jpg");
                if (iconFile.exists()) {
                    iconFile.delete();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    photoURI = FileProvider.getUriForFile(
                            GroupChatActivity.this,
                            "cn.cyronex.iat3.FileProvider",
                            new File(tmpImgPath + "/tmp1.jpg"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else
                {
                    photoURI = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(intent, 5);
                edialog.dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the gallery with storage access: it is requested first, and the
                // picker opens from havePermission.
                if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(GroupChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            imagePicker.startGallery(GroupChatActivity.this, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {
                                    // Recreates tmp1.jpg empty. On Android Q and later, the picked
                                    // content is first copied into it and rotaingImageView reads
                                    // from that path; earlier versions read straight from
                                    // imageUri.getPath(). compressImg is given tmp1.jpg as its
                                    // target, and that file is then sent.
                                    File file2 = new File(tmpImgPath + "/" + "tmp1.jpg");
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    try {
                                        file2.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Utils.copyExternalToInternal(GroupChatActivity.this,
                                                imageUri, tmpImgPath + "/tmp1.jpg");
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg"), file2, GroupChatActivity.this);
                                    } else
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file2, GroupChatActivity.this);
                                    if (file2.exists()) {
                                        subChat(file2);
                                    }
                                }
                            });
                            // The dialog closes once the picker is launched; the pick arrives
                            // later through the callback.
                            edialog.dismiss();

                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                imagePicker.startGallery(GroupChatActivity.this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {
                        File file2 = new File(tmpImgPath + "/" + "tmp1.jpg");
                        if (file2.exists()) {
                            file2.delete();
                        }
                        try {
                            file2.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Utils.copyExternalToInternal(GroupChatActivity.this,
                                    imageUri, tmpImgPath + "/tmp1.jpg");
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg"), file2, GroupChatActivity.this);
                        } else
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file2, GroupChatActivity.this);
                        if (file2.exists()) {
                            subChat(file2);
                        }
                    }
                });
                edialog.dismiss();
            }
        });

        edialog.setContentView(v);
        // Tapping outside the dialog also closes it.
        edialog.setCanceledOnTouchOutside(true);
        edialog.show();

    }

    /**
     * Saves the camera target path under "file_path"; it is the same file as tmpImgPath +
     * "/tmp1.jpg" built in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("file_path", iApp.getUserDataPath() + "/tmp1" + "/tmp1.jpg");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarded first so gallery results reach the ImagePicker callbacks from showDialog.
        imagePicker.onActivityResult(GroupChatActivity.this, requestCode, resultCode, data);

        // Code 5 is the camera capture. With no tmp1.jpg there is no new photo; otherwise the file
        // is compressed in place and sent.
        if (requestCode == 5) {
            final File file2 = new File(tmpImgPath + "/" + "tmp1.jpg");
            if (!file2.exists()) {
                return;
            }
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/" + "tmp1.jpg"), file2, GroupChatActivity.this);
            if (file2.exists()) {
                subChat(file2);
            }
        }


    }

    /**
     * Sends one image. Example: Persent.current with connection mode 2, PC version 5 and center
     * version 3 attaches the file to request 302057, because 3 < 4. With Persent.current null, the
     * image goes through subClazzChat instead.
     */
    private void subChat(File file2) {
        if (Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
            List<File> files = new ArrayList<>();
            files.add(file2);
            LessonProto.GroupChatCreateReq.Builder builder = LessonProto.GroupChatCreateReq.newBuilder();
            CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
            builder1.setId(0);
            // data holds the extension only: "jpg" for tmp1.jpg.
            builder1.setData(file2.getName().substring(file2.getName().lastIndexOf(".") + 1));
            builder1.setFileLen(file2.length());
            builder1.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            builder1.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
            builder.setChatData(builder1.build());
            LessonProto.GroupChatCreateReq req = builder.build();
            if (PersentLessonActivity.client != null) {
                PersentLessonActivity.client.emit(302057, req.toByteArray(), files, new ProtoCallback(LessonProto.GroupChatCreateRes.class, new TPCallBack<LessonProto.GroupChatCreateRes>() {
                    @Override
                    public void onData(LessonProto.GroupChatCreateRes res, byte[] buf, File file) {
                    }

                    @Override
                    public void oError(int code) {
                        ToastUtils.showShortToast(getString(R.string.send_fail));
                    }
                }));
            }
        } else {
            // Images carry a time length of 0.
            subClazzChat(file2, CommunalProto.MimeType2.MT_IMAGE, 0, file2.getName().substring(file2.getName().lastIndexOf(".") + 1));
        }
    }

    /**
     * Called on the main thread for each posted GroupEvent. A value of 1 hides the send row. Any
     * other value refreshes the list and jumps to the newest row when isbottom holds; 3 first
     * deletes the local clip named by voiceName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent event) {
        if (event.getData() == 1) {
            sendLayout.setVisibility(View.GONE);
        } else {
            if (event.getData() == 3) {
                File file2 = new File(iApp.getUserDataPath() + "/" + voiceName);
                if (file2.exists()) {
                    file2.delete();
                }
            }
            adapter.notifyDataSetChanged();
            if (isbottom) {
                refreshableView.setSelection(adapter.getCount() - 1);
            }

        }
    }

    /**
     * Upload route for images and clips. Step one posts request 1071001 through MyHttpUtils with
     * the file attached under its own name. On success, the file is copied into the course folder
     * as dataId.extension, the name the adapter looks for, so the sender's own row shows it
     * without a download. Step two emits request 302057 carrying that data id and no files.
     */
    private void subClazzChat(final File file, final CommunalProto.MimeType2 mimeType, final int time, final String data) {
        LearnModPb.ActChatEditReq.Builder builder = LearnModPb.ActChatEditReq.newBuilder();
        LearnModPb.ActChatPb.Builder chatPb = LearnModPb.ActChatPb.newBuilder();
        CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
        builder1.setId(0);
        builder1.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
        builder1.setMimeType(mimeType);
        // The upload gets the full file name, while the chat request built later gets only the
        // extension in data.
        builder1.setData(file.getName());
        chatPb.setChatData(builder1.build());
        try {
            // actId is parsed to a long; a parse failure only prints a trace, and the id stays
            // unset.
            chatPb.setActId(Long.parseLong(Act.current.getActId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setActChat(chatPb.build());
        HashMap<String, Object> stringObjectHashMap = Utils.centerToBytes(1071001, builder.build().toByteArray());
        // A missing file is left out of the upload, but the request body is still sent.
        if (file != null && file.exists())
            stringObjectHashMap.put(file.getName(), file);
        MyHttpUtils.getInstance().request(iApp, stringObjectHashMap, LearnModPb.ActChatEditRes.class, new MyHttpUtils.OnDataListener<LearnModPb.ActChatEditRes>() {
            @Override
            public void onSuccess(LearnModPb.ActChatEditRes actChatEditRes) {
                // Example: data id 57 and data "amr" give userDataPath/courseId/actFile/57.amr.
                File file2 = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile/" + actChatEditRes.getDataId() + "." + data);
                Utils.copyFile(file.getAbsolutePath(), file2.getAbsolutePath());
                LessonProto.GroupChatCreateReq.Builder builder = LessonProto.GroupChatCreateReq.newBuilder();
                CommunalProto.DataResourcePb.Builder builder1 = CommunalProto.DataResourcePb.newBuilder();
                builder1.setId(actChatEditRes.getDataId());
                builder1.setData(data);
                // This request carries only the id, the extension and a zero length, with no file
                // attached.
                builder1.setFileLen(0);
                builder1.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                builder1.setMimeType(mimeType);
                builder1.setTimeLength(time);
                builder.setChatData(builder1.build());
                LessonProto.GroupChatCreateReq req = builder.build();
                if (PersentLessonActivity.client != null) {
                    PersentLessonActivity.client.emit(302057, req.toByteArray(), null, new ProtoCallback(LessonProto.GroupChatCreateRes.class, new TPCallBack<LessonProto.GroupChatCreateRes>() {
                        @Override
                        public void onData(LessonProto.GroupChatCreateRes res, byte[] buf, File file) {
                        }

                        @Override
                        public void oError(int code) {
                            ToastUtils.showShortToast(getString(R.string.send_fail));
                        }
                    }));
                }
            }

            // Upload failure only shows send_fail; no chat request is emitted.
            @Override
            public void onFailed(int code) {
                ToastUtils.showShortToast(getString(R.string.send_fail));
            }
        });
    }

    /**
     * Shows a sender's name and account id. Glide loads the given file as the avatar when it
     * exists and the default icon otherwise; both callers in the adapter pass null.
     */
    private void showMemberDialog(ClazzMsg chat, File file) {
        Dialog dialog = new Dialog(GroupChatActivity.this, R.style.Dialog_FS);
        LayoutInflater layoutInflater = LayoutInflater.from(GroupChatActivity.this);
        View view = layoutInflater.inflate(R.layout.clazz_member_detailed_dialog, null);
        ImageView det_img = (ImageView) view.findViewById(R.id.det_img);
        TextView det_name = (TextView) view.findViewById(R.id.det_name);
        TextView det_num = (TextView) view.findViewById(R.id.det_num);
        if (file != null && file.exists()) {
            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(det_img);
        } else {
            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(det_img);
        }
        // Tapping the avatar only shows the no_head_img toast.
        det_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showShortToast(getString(R.string.no_head_img));
            }
        });
        det_name.setText(getString(R.string.name) + ": " + chat.getName());
        det_num.setText(getString(R.string.account) + ": " + chat.getCreaterId());
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 显示编辑消息的弹窗
     *
     * @param clazzMsg 编辑的消息实体
     * @param position 当前选中的位置
     * @param locate   点击控件操作的位置
     */
    private void showOperationWindow(final ClazzMsg clazzMsg, int position, View locate) {
        // One popup per long-press, held in popupWindowList so each callback can hide it.
        popupWindowList = new PopupWindowList(this, clazzMsg, iApp, new PopupWindowList.ItemClicker() {
            @Override
            public void onreBack() {
                // Revoke is refused once the act's status is no longer 1. Otherwise quashMsg asks
                // the server, and the popup closes without waiting for the answer.
                if (Act.current.getStatus() != 1) {
                    ToastUtils.showShortToast(getString(R.string.no_revoke));
                    return;
                }
                quashMsg(clazzMsg);
                popupWindowList.hide();
            }

            @Override
            public void onCopy() {
                // Copies the message's data string: the text itself for text messages and the
                // extension for media.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(clazzMsg.getData().getData());
                popupWindowList.hide();
                ToastUtils.showShortToast(getString(R.string.copy_succ));
            }

            @Override
            public void onDelete() {
                // Deletes the database row, removes the message from the list Act.current.getMsgs
                // returns, and redraws.
                clazzMsg.delete(iApp.getEachDBManager());
                List<ClazzMsg> clazzMsgs = Act.current.getMsgs(iApp.getEachDBManager());
                if (clazzMsgs.contains(clazzMsg)) {
                    clazzMsg.delete(iApp.getEachDBManager());
                    clazzMsgs.remove(clazzMsg);
                }
                popupWindowList.hide();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onParise() {

            }
        });
        popupWindowList.setAnchorView(locate);
        popupWindowList.setModal(true);
        popupWindowList.show();
    }

    /**
     * Renders messages in two row layouts: own messages, whose creator id equals
     * iApp.getLastStuId(), on the right and others on the left. Rows show text, a voice clip or an
     * image by mime type, start downloads for missing media and handle clip playback, with pos and
     * the tracked animations shared across rows.
     */
    public class MsgAdapter extends BaseAdapter {

        private List<ClazzMsg> clazzMsgs;

        private Activity context;

        /**
         * View type ids must run from 0 to getViewTypeCount() - 1, so these two match the count of
         * 2 below.
         */
        private static final int COM_MSG = 0;

        private static final int TO_MSG = 1;

        /**
         * Every clip animation ever started, so resetAnim can stop all of them before one plays.
         */
        private List<AnimationDrawable> mAnimationDrawables;
        /**
         * Position of the clip last started, or -1 when none; a second tap on the same position
         * stops it.
         */
        private int pos = -1;

        public MsgAdapter(Activity context, List<ClazzMsg> clazzMsgs) {

            this.context = context;

            this.clazzMsgs = clazzMsgs;
            mAnimationDrawables = new ArrayList<AnimationDrawable>();
        }

        @Override
        public int getCount() {

            return clazzMsgs.size();

        }

        @Override
        public Object getItem(int position) {

            return clazzMsgs.get(position);

        }

        @Override
        public long getItemId(int position) {

            // Ids are plain positions.
            return position;
        }

        /**
         * 根据自己或对方发来的信息显示相应的item布局
         **/
        @Override
        public int getItemViewType(int position) {

            ClazzMsg clazzMsg = clazzMsgs.get(position);

            // Null entries get the left layout. The convertView the ListView recycles always
            // matches the type returned here.
            if (clazzMsg != null && clazzMsg.getCreaterId().equals(iApp.getLastStuId())) {
                return TO_MSG;
            }

            return COM_MSG;
        }

        @Override
        public int getViewTypeCount() {

            // Two layouts, so the ListView keeps separate recycle pools and a left row is never
            // handed to a right one.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ClazzMsg msg = clazzMsgs.get(position);

            int type = getItemViewType(position);

            ComViewHolder comViewHolder = null;

            ToViewHolder toViewHolder = null;

            switch (type) {

                case COM_MSG:
                    // Inflated once per recycled view; the holder is stored under the R.id.type1
                    // tag and reused on later calls.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
                        comViewHolder = new ComViewHolder();
                        comViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        comViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                        comViewHolder.chatName = (TextView) convertView.findViewById(R.id.chat_name);
                        comViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                        comViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                        comViewHolder.chatpic = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                        comViewHolder.ieaIvVoiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                        comViewHolder.ieaLlSinger = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                        comViewHolder.yuyinLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                        comViewHolder.ieaTvVoicetime1 = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                        comViewHolder.ieaIvRed = (ImageView) convertView.findViewById(R.id.iea_iv_red);
                        convertView.setTag(R.id.type1, comViewHolder);
                        convertView.setTag(R.id.type2, type);
                    } else {

                        comViewHolder = (ComViewHolder) convertView.getTag(R.id.type1);

                    }
                    final ComViewHolder finalComViewHolder = comViewHolder;
                    if (msg != null) {
                        // state 3: the message has been revoked
                        if (msg.getState() == 3) {
                            // Revoked: all content is hidden, and only the notice with the
                            // sender's name in quotes is shown.
                            comViewHolder.yuyinLayout.setVisibility(View.GONE);
                            comViewHolder.data.setVisibility(View.GONE);
                            comViewHolder.chatpic.setVisibility(View.GONE);
                            comViewHolder.chatName.setVisibility(View.GONE);
                            comViewHolder.headpic.setVisibility(View.GONE);
                            comViewHolder.chexiao.setVisibility(View.VISIBLE);
                            comViewHolder.chexiao.setText("“" + msg.getName() + "”" + getString(R.string.revoke_msg));
                        } else {
                            // A long-press on any content view opens the operation popup anchored
                            // at that view.
                            comViewHolder.data.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalComViewHolder.data);
                                    return true;
                                }
                            });
                            comViewHolder.chatpic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalComViewHolder.chatpic);
                                    return true;
                                }
                            });
                            comViewHolder.ieaIvVoiceLine.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalComViewHolder.ieaIvVoiceLine);
                                    return true;
                                }
                            });
                            // The avatar is shown and the notice hidden again, because a recycled
                            // row may last have shown a revoked message.
                            comViewHolder.headpic.setVisibility(View.VISIBLE);
                            comViewHolder.chexiao.setVisibility(View.GONE);
                            // mime types: 1 text, 4 audio, 2 image
                            if (msg.getData().getMimeType() == 1) {
                                comViewHolder.yuyinLayout.setVisibility(View.GONE);
                                comViewHolder.data.setVisibility(View.VISIBLE);
                                comViewHolder.chatpic.setVisibility(View.GONE);
                                comViewHolder.data.setText(msg.getData().getData());

                            } else if (msg.getData().getMimeType() == 4) {
                                comViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                                comViewHolder.data.setVisibility(View.GONE);
                                comViewHolder.chatpic.setVisibility(View.GONE);
                                comViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                                // The length label and bar width are set only for 1 to 60 seconds;
                                // a 12 s clip shows 12'' with a width from
                                // CommonsUtils.getVoiceLineWight.
                                if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                                    comViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) comViewHolder.ieaIvVoiceLine.getLayoutParams();
                                    layoutParams.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                                    comViewHolder.ieaIvVoiceLine.setLayoutParams(layoutParams);
                                }
                                // state 2: the voice message has been played
                                if (msg.getState() == 2)
                                    comViewHolder.ieaIvRed.setVisibility(View.GONE);
                                else
                                    comViewHolder.ieaIvRed.setVisibility(View.VISIBLE);
                                // Local media sit in the course folder as dataId.extension.
                                File file = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                if (!file.exists()) {
                                    // In the attach route, the message number is added once to
                                    // PersentLessonActivity.nums instead of downloading here. Once
                                    // it is listed, later renders take the else branch and
                                    // download when the data id is positive; a data id of 0 never
                                    // downloads.
                                    if (PersentLessonActivity.nums != null
                                            && !PersentLessonActivity.nums.contains(msg.getNum())
                                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                                        PersentLessonActivity.nums.add(msg.getNum());
                                    } else if (msg.getData().getDataId() > 0) {
                                        downFile(file, msg.getData().getDataId());
                                    }
                                }
                                final LinearLayout ieaLlSinger = comViewHolder.ieaLlSinger;
                                // Play toggle. First tap on row 3: pos is -1, so pos becomes 3 and
                                // the clip plays after any other is released. Second tap on row 3
                                // while it plays: pos matches and isPlaying is true, so playback
                                // stops, the animation rewinds and the method returns. On
                                // completion pos goes back to -1, so the next tap plays again.
                                comViewHolder.ieaIvVoiceLine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File file = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                        if (!file.exists()) {
                                            ToastUtils.showShortToast(getString(R.string.loading));
                                            return;
                                        }
                                        // Marks the clip played in the database and redraws the
                                        // list, which re-reads the state that decides the red dot.
                                        msg.setPlayed(iApp.getEachDBManager());
                                        MsgAdapter.this.notifyDataSetChanged();
                                        // ieaLlSinger's background must be an AnimationDrawable.
                                        // resetAnim stops every other row's animation before this
                                        // one starts.
                                        final AnimationDrawable animationDrawable = (AnimationDrawable) ieaLlSinger.getBackground();
                                        resetAnim(animationDrawable);
                                        animationDrawable.start();
                                        if (pos == position) {
                                            if (msg.isPlaying()) {
                                                msg.setPlaying(false);
                                                MediaManager.release();
                                                animationDrawable.stop();
                                                animationDrawable.selectDrawable(0);
                                                return;
                                            } else {
                                                msg.setPlaying(true);
                                            }
                                        }
                                        pos = position;
                                        msg.setPlaying(true);
                                        // Releasing first keeps only one clip playing at a time.
                                        MediaManager.release();
                                        MediaManager.playSound(file.getAbsolutePath(),
                                                new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                        pos = -1;
                                                    }
                                                });
                                    }
                                });
                            } else if (msg.getData().getMimeType() == 2) {
                                comViewHolder.yuyinLayout.setVisibility(View.GONE);
                                comViewHolder.data.setVisibility(View.GONE);
                                comViewHolder.chatpic.setVisibility(View.VISIBLE);
                                final File image = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                if (image.exists()) {
                                    // A file that exists but does not decode falls back to the
                                    // loading picture.
                                    Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                                    Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.s_pic_loading);
                                    comViewHolder.chatpic.setLocalImageBitmap(bitmap == null ? placeHolder : bitmap, R.drawable.chatfrom_bg_normal);
                                } else {
                                    if (PersentLessonActivity.nums != null
                                            && !PersentLessonActivity.nums.contains(msg.getNum())
                                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                                        PersentLessonActivity.nums.add(msg.getNum());
                                    } else if (msg.getData().getDataId() > 0) {
                                        downFile(image, msg.getData().getDataId());
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s_pic_loading);
                                    comViewHolder.chatpic.setLocalImageBitmap(bitmap, R.drawable.chatfrom_bg_normal);
                                }
                                // Opens the viewer on all images present locally, in list order,
                                // at this image's index. Example: images at rows 2, 5 and 9 with
                                // row 5's file missing give two paths, and tapping row 9 passes
                                // index 1.
                                comViewHolder.chatpic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!image.exists()) {
                                            ToastUtils.showShortToast(getString(R.string.loading));
                                            return;
                                        }
                                        Intent intent = new Intent(GroupChatActivity.this, ImageViewActivity2.class);
                                        ArrayList<String> files = new ArrayList<>();
                                        int index = 0;
                                        for (int i = 0; i < clazzMsgs.size(); i++) {
                                            ClazzMsg clazzMsg = clazzMsgs.get(i);
                                            if (clazzMsg.getData().getMimeType() == 2) {
                                                File file = new File(GroupChatActivity.this.file, clazzMsg.getData().getDataId() + "." + clazzMsg.getData().getData());
                                                if (file.exists())
                                                    files.add(GroupChatActivity.this.file + "/" + clazzMsg.getData().getDataId() + "." + clazzMsg.getData().getData());
                                            }

                                        }
                                        for (int i = 0; i < files.size(); i++) {
                                            String filePath = files.get(i);
                                            if (filePath.equals(GroupChatActivity.this.file + "/" + msg.getData().getDataId() + "." + msg.getData().getData()))
                                                index = i;
                                        }
                                        intent.putExtra("files", files);
                                        intent.putExtra("index", index);
                                        ActivityOptionsCompat options =
                                                ActivityOptionsCompat.makeSceneTransitionAnimation(
                                                        MsgAdapter.this.context,
                                                        finalComViewHolder.chatpic,
                                                        "sharedView"
                                                );
                                        startActivity(intent, options.toBundle());
                                    }
                                });

                            }
                            comViewHolder.chatName.setText(msg.getName());
                            // Avatars always load the default icon, with Glide's disk cache turned
                            // off.
                            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(comViewHolder.headpic);
                            comViewHolder.headpic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMemberDialog(msg, null);
                                }
                            });
                        }

                    }


                    break;

                // Own messages follow the same steps as the left layout, except that the revoked
                // notice keeps its layout text, there is no unplayed dot, and playing a clip does
                // not mark it played.
                case TO_MSG:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null, false);
                        toViewHolder = new ToViewHolder();
                        toViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        toViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                        toViewHolder.chatName = (TextView) convertView.findViewById(R.id.chat_name);
                        toViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                        toViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                        toViewHolder.chatpic = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                        toViewHolder.ieaIvVoiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                        toViewHolder.ieaLlSinger = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                        toViewHolder.yuyinLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                        toViewHolder.ieaTvVoicetime1 = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                        convertView.setTag(R.id.type1, toViewHolder);
                        convertView.setTag(R.id.type2, type);
                    } else {

                        toViewHolder = (ToViewHolder) convertView.getTag(R.id.type1);

                    }
                    final ToViewHolder finalToViewHolder = toViewHolder;
                    if (msg != null) {
                        // state 3: the message has been revoked
                        if (msg.getState() == 3) {
                            toViewHolder.yuyinLayout.setVisibility(View.GONE);
                            toViewHolder.data.setVisibility(View.GONE);
                            toViewHolder.chatpic.setVisibility(View.GONE);
                            toViewHolder.chatName.setVisibility(View.GONE);
                            toViewHolder.headpic.setVisibility(View.GONE);
                            toViewHolder.chexiao.setVisibility(View.VISIBLE);
                        } else {
                            toViewHolder.data.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalToViewHolder.data);
                                    return true;
                                }
                            });
                            toViewHolder.chatpic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalToViewHolder.chatpic);
                                    return true;
                                }
                            });
                            toViewHolder.ieaIvVoiceLine.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showOperationWindow(msg, position, finalToViewHolder.ieaIvVoiceLine);
                                    return true;
                                }
                            });
                            toViewHolder.headpic.setVisibility(View.VISIBLE);
                            toViewHolder.chexiao.setVisibility(View.GONE);
                            // mime types: 1 text, 4 audio, 2 image
                            if (msg.getData().getMimeType() == 1) {
                                toViewHolder.yuyinLayout.setVisibility(View.GONE);
                                toViewHolder.data.setVisibility(View.VISIBLE);
                                toViewHolder.chatpic.setVisibility(View.GONE);
                                toViewHolder.data.setText(msg.getData().getData());
                            } else if (msg.getData().getMimeType() == 4) {
                                toViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                                toViewHolder.data.setVisibility(View.GONE);
                                toViewHolder.chatpic.setVisibility(View.GONE);
                                toViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                                if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                                    toViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toViewHolder.ieaIvVoiceLine.getLayoutParams();
                                    layoutParams.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                                    toViewHolder.ieaIvVoiceLine.setLayoutParams(layoutParams);
                                }
                                final File file = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                if (!file.exists()) {
                                    if (PersentLessonActivity.nums != null
                                            && !PersentLessonActivity.nums.contains(msg.getNum())
                                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                                        PersentLessonActivity.nums.add(msg.getNum());
                                    } else if (msg.getData().getDataId() > 0) {
                                        downFile(file, msg.getData().getDataId());
                                    }
                                }
                                final LinearLayout ieaLlSinger = toViewHolder.ieaLlSinger;
                                toViewHolder.ieaIvVoiceLine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File file = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                        if (!file.exists()) {
                                            ToastUtils.showShortToast(getString(R.string.loading));
                                            return;
                                        }
                                        final AnimationDrawable animationDrawable = (AnimationDrawable) ieaLlSinger.getBackground();
                                        resetAnim(animationDrawable);
                                        animationDrawable.start();
                                        if (pos == position) {
                                            if (msg.isPlaying()) {
                                                msg.setPlaying(false);
                                                MediaManager.release();
                                                animationDrawable.stop();
                                                animationDrawable.selectDrawable(0);
                                                return;
                                            } else {
                                                msg.setPlaying(true);
                                            }
                                        }
                                        pos = position;
                                        msg.setPlaying(true);
                                        MediaManager.release();
                                        MediaManager.playSound(file.getAbsolutePath(),
                                                new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                        pos = -1;
                                                    }
                                                });
                                    }
                                });
                            } else if (msg.getData().getMimeType() == 2) {
                                toViewHolder.yuyinLayout.setVisibility(View.GONE);
                                toViewHolder.data.setVisibility(View.GONE);
                                toViewHolder.chatpic.setVisibility(View.VISIBLE);
                                final File image = new File(GroupChatActivity.this.file, msg.getData().getDataId() + "." + msg.getData().getData());
                                if (image.exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                                    toViewHolder.chatpic.setLocalImageBitmap(bitmap, R.drawable.chatto_bg_normal);
                                } else {
                                    if (PersentLessonActivity.nums != null
                                            && !PersentLessonActivity.nums.contains(msg.getNum())
                                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                                        PersentLessonActivity.nums.add(msg.getNum());
                                    } else if (msg.getData().getDataId() > 0) {
                                        downFile(image, msg.getData().getDataId());
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s_pic_loading);
                                    toViewHolder.chatpic.setLocalImageBitmap(bitmap, R.drawable.chatto_bg_normal);
                                }
                                toViewHolder.chatpic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!image.exists()) {
                                            ToastUtils.showShortToast(getString(R.string.loading));
                                            return;
                                        }
                                        Intent intent = new Intent(GroupChatActivity.this, ImageViewActivity2.class);
                                        ArrayList<String> files = new ArrayList<>();
                                        int index = 0;
                                        for (int i = 0; i < clazzMsgs.size(); i++) {
                                            ClazzMsg clazzMsg = clazzMsgs.get(i);
                                            if (clazzMsg.getData().getMimeType() == 2) {
                                                File file = new File(GroupChatActivity.this.file, clazzMsg.getData().getDataId() + "." + clazzMsg.getData().getData());
                                                if (file.exists())
                                                    files.add(GroupChatActivity.this.file + "/" + clazzMsg.getData().getDataId() + "." + clazzMsg.getData().getData());
                                            }

                                        }
                                        for (int i = 0; i < files.size(); i++) {
                                            String filePath = files.get(i);
                                            if (filePath.equals(GroupChatActivity.this.file + "/" + msg.getData().getDataId() + "." + msg.getData().getData()))
                                                index = i;
                                        }
                                        intent.putExtra("files", files);
                                        intent.putExtra("index", index);
                                        ActivityOptionsCompat options =
                                                ActivityOptionsCompat.makeSceneTransitionAnimation(
                                                        MsgAdapter.this.context,
                                                        finalToViewHolder.chatpic,
                                                        "sharedView"
                                                );
                                        startActivity(intent, options.toBundle());
                                    }
                                });

                            }
                            toViewHolder.chatName.setText(msg.getName());
                            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).error(R.drawable.s_default_stu_icon)
                                    .centerCrop()
                                    .placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(toViewHolder.headpic);
                            toViewHolder.headpic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMemberDialog(msg, null);
                                }
                            });
                        }
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Caches the left row's child views so recycled rows skip findViewById; ieaIvRed is the
         * unplayed marker.
         */
        private class ComViewHolder {

            TextView aqTitle;
            TextView chatName;
            TextView data;
            TextView chexiao;
            BubbleImageView chatpic;
            ImageView headpic;
            ImageView ieaIvVoiceLine;
            LinearLayout ieaLlSinger;
            LinearLayout yuyinLayout;
            TextView ieaTvVoicetime1;
            ImageView ieaIvRed;
        }

        /**
         * Right-row holder: the same views without the unplayed marker.
         */
        private class ToViewHolder {
            TextView aqTitle;
            TextView chatName;
            TextView data, chexiao;
            BubbleImageView chatpic;
            ImageView headpic;
            ImageView ieaIvVoiceLine;
            LinearLayout ieaLlSinger;
            LinearLayout yuyinLayout;
            TextView ieaTvVoicetime1;

        }

        /**
         * Adds the given drawable if it is new, then rewinds every tracked animation to frame 0 and stops it.
         */
        private void resetAnim(AnimationDrawable animationDrawable) {
            if (!mAnimationDrawables.contains(animationDrawable)) {
                mAnimationDrawables.add(animationDrawable);
            }
            for (AnimationDrawable animDrawable : mAnimationDrawables) {
                animDrawable.selectDrawable(0);
                animDrawable.stop();
            }
        }
    }

    /**
     * Applies UI updates posted from background work. Messages are handled only while the weak
     * reference still yields the activity.
     */
    private class MyHandler extends Handler {
        private WeakReference<GroupChatActivity> activityWeakReference;

        public MyHandler(GroupChatActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // arg1 is the number of older rows added. The adapter is rebuilt on a fresh
                    // getMsgs list, and the selection moves to row arg1, so 20 added rows select
                    // index 20.
                    case 0:
                        msgPage++;
                        chatListView.onRefreshComplete();
                        adapter = new MsgAdapter(GroupChatActivity.this, Act.current.getMsgs(iApp.getEachDBManager()));
                        chatListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshableView.setSelection(msg.arg1);
                        ToastUtils.showShortToast(getString(R.string.load_succ));
                        break;
                    // Only ends the pull-down state before the toast.
                    case 1:
                        chatListView.onRefreshComplete();
                        ToastUtils.showShortToast(getString(R.string.nomore_data));
                        break;
                    // Plain redraw of the current adapter.
                    case 2:
                        adapter.notifyDataSetChanged();
                        break;
                    // Clears the input after a successful text send.
                    case 3:
                        msgEdittext.setText("");
                        break;
                }
            }
        }
    }

    /**
     * Asks the server to revoke a message by its number with request 302059; with no client
     * nothing is sent. On success, the act's entry for that number is marked revoked in the
     * database; errors are silent.
     */
    private void quashMsg(final ClazzMsg clazzMsg) {
        LessonProto.GroupChatQuashReq.Builder builder = LessonProto.GroupChatQuashReq.newBuilder();
        builder.setNum(clazzMsg.getNum());
        LessonProto.GroupChatQuashReq req = builder.build();
        if (PersentLessonActivity.client == null) {
            return;
        }
        PersentLessonActivity.client.emit(302059, req.toByteArray(), null, new ProtoCallback(LessonProto.GroupChatQuashRes.class, new TPCallBack<LessonProto.GroupChatQuashRes>() {
            @Override
            public void onData(LessonProto.GroupChatQuashRes res, byte[] buf, File file) {
                // The message is looked up again by number rather than through clazzMsg, so the
                // update lands on the object Act.current holds for it.
                Act.current.getMsg(iApp.getEachDBManager(),clazzMsg.getNum()).setChexiao(iApp.getEachDBManager());
            }

            @Override
            public void oError(int code) {

            }
        }));
    }

    /**
     * Undoes onCreate's global changes and stops background work. CHAT_TIME goes back to 5000,
     * EventBus is unregistered, and pending handler messages are dropped so a late page load
     * cannot touch this screen. The timer is cancelled, a running clip is stopped, and playback is
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PersentLessonActivity.CHAT_TIME = 5000;
        EventBus.getDefault().unregister(this);
        // null matches every callback and message token.
        handler.removeCallbacksAndMessages(null);
        switchTimer.cancel();
        if (flag == 2) {
            stop();
            flag = 1;
        }
        MediaManager.release();
    }

    /**
     * Accepts a path only when its canonical form lies under the course folder. Canonical paths
     * resolve ".." and links, so /a/actFile/../tmp1/x.jpg becomes /a/tmp1/x.jpg and fails. The
     * trailing separator stops /a/actFile2/x from matching /a/actFile, and an IOException answers
     * false.
     */
    private boolean isInActFolder(File target) {
        try {
            String base = GroupChatActivity.this.file.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches one media file by data id with request 200002 and writes it to file; paths outside
     * the course folder are skipped.
     */
    private void downFile(final File file, final long id) {
        if (!isInActFolder(file)) {
            return;
        }
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        HashMap<String, Object> map = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // Redraws on the UI thread, so getView now finds the file and shows it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed download deletes the partial file, so the next render of that row tries
                // again.
                file.delete();
            }
        });
    }


}
