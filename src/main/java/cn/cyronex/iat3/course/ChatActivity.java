/*
 * Runs the chat screen for the course held in Course.current. It shows the stored chat list and
 * sends text, camera photos, gallery images and hold-to-record voice messages; a long press lets a
 * message be copied, revoked or deleted. onCreate prepares paths, timers and the handler, and
 * initView then builds the adapter and all listeners. Sends and revokes go through MyHttpUtils,
 * and their results come back as codes to MyHandler, which does the UI work on the main thread.
 * Older history is paged in from the local chat table on a background executor, and updates arrive
 * as EventBus DataEvents between register in onCreate and unregister in onDestroy.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.MsgAdapter;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.PopupWindowList;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.CommunalProto.MimeType2;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoundMeter;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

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

/**
 * 课堂聊天
 */
public class ChatActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.team_name)
    TextView teamName;
    @InjectView(R.id.more)
    ImageView more;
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
     * Replaced by a new MsgAdapter in MyHandler case 0 after older messages load, so code should
     * read this field each time rather than keep an old instance.
     */
    private MsgAdapter adapter;
    private ListView refreshableView; // 实际的listview
    private PopupWindowList popupWindowList;
    private IatApplication iApp;
    /**
     * Per-course folder userDataPath/courseId/chatFile; onCreate creates it and it is passed to
     * every MsgAdapter.
     */
    private String filePath;
    private MyHandler handler;
    private ImagePicker imagePicker;
    /**
     * 1 means idle and 2 means a voice recording is running. The touch branches and onDestroy test
     * it so that each stop matches one start.
     */
    private int flag = 1;
    /**
     * True while the hold-to-talk button replaces the text input row; onTouchEvent handles
     * recording only in this mode.
     */
    private boolean btnVocie;
    private long startVoiceT, endVoiceT;// 记录开始和结束录音的时间
    /**
     * File name of the latest recording: the start time in milliseconds plus ".amr". Later sends
     * and deletes resolve it under the user data path.
     */
    private String voiceName;
    /**
     * Caps a single recording at 60 s and sends it automatically when time runs out.
     */
    private CountDownTimer switchTimer;
    private CountDownTimer switchTimer2;
    private Dialog edialog;
    private long chatId; //发送消息的ID值
    /**
     * Kept up to date by the scroll listener; onEvent scrolls to the newest message only while
     * this is true.
     */
    private boolean isbottom;
    /**
     * Main-thread handler for amplitude polling and for hiding the "too short" hint.
     */
    private Handler mHandler;
    private static final int POLL_INTERVAL = 300;
    private SoundMeter mSensor;
    private String tmpImgPath; // 临时图片的保存路径
    /**
     * Page index for the history query, which uses offset msgPage * 20. Starting at 1, the first
     * pull-down skips the 20 newest rows. It advances only when a load actually added messages.
     */
    private int msgPage;


    /**
     * These five values configure only the AudioRecord probe in isHasPermission; the recording
     * itself is done by SoundMeter.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private static int sampleRateInHz = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSizeInBytes = 0;

    /**
     * Sets the content view before ButterKnife.inject so the ids resolve, then registers for
     * EventBus events before any view work begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.chat_activity);
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        btnVocie = false;
        mHandler = new Handler();
        isbottom = true;
        // Course.current must already be set when this activity starts, because both the file path
        // and the title come from it.
        filePath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/chatFile";
        Utils.makeDir(filePath);
        switchTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Example: a tick with l = 9400 ms gives sec 9. Since 9 <= 10 and 9 % 3 == 0, a
                // countdown toast shows, and the same happens at 6 and 3 seconds left.
                long sec = l / 1000;

                if (sec <= 10 && sec % 3 == 0) {
                    ToastUtils.showShortToast(String.format(getString(R.string.record_time), sec));
                }
            }

            // Reached when a press is held for the full 60 s. It stops the meter, resets flag and
            // sends the file with a fixed length of 60, but only while the chat status equals
            // 20201.
            @Override
            public void onFinish() {
                luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                File audioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
                flag = 1;
                voiceRcdHintRcding.setVisibility(View.GONE);
                stop();
                flag = 1;
                if (Course.current.getChatStatus() != 20201) {
                    ToastUtils.showShortToast(getString(R.string.close_chat));
                } else {
                    submitMsg(MimeType2.MT_AUDIO, audioFile, 60);
                }
            }
        };
        switchTimer2 = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                List<Chat> chats = Course.current.getChats(iApp.getEachDBManager());
                for (int i = 0; i < chats.size(); i++) {
                    if (chats.get(i).getMsgId() == chatId) {
                        break;
                    }
                }
            }
        };
        msgPage = 1;
        // SoundMeter receives the user data path, which is the same root later used to locate
        // voiceName files.
        mSensor = new SoundMeter(iApp.getUserDataPath());
        // Holds tmp1.jpg, the single scratch image shared by the camera, gallery and
        // onActivityResult paths; each new capture or pick deletes it first.
        tmpImgPath = iApp.getUserDataPath() + "/tmp1";
        Utils.makeDir(tmpImgPath);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null if initView threw before creating it, so this refresh is skipped in
        // that case.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Setup runs inside one try block. An exception stops it at that step and is only printed,
        // so the listeners after that step are not installed.
        try {
            teamName.setText(Course.current.getCourseName());

            // Gaining focus scrolls to the last row, keeping the newest message visible above the
            // input.
            msgEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        refreshableView.setSelection(adapter.getCount() - 1);
                    }
                }
            });

            msgEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    refreshableView.setSelection(adapter.getCount() - 1);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Empty text shows the picture button and any text shows the send button;
                    // exactly one of the two is visible after each change.
                    String text = charSequence.toString();
                    if (text != null && TextUtils.isEmpty(text)) {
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

            luyinBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch unconsumed by this listener; the recording
                    // logic runs in the activity's onTouchEvent.
                    return false;
                }
            });
            // The adapter is built over the list returned by Course.current.getChats. Page loads
            // and deletes change the course's list and then call notifyDataSetChanged.
            adapter = new MsgAdapter(this, Course.current.getChats(iApp.getEachDBManager()), iApp, filePath, 1);
            chatListView.setAdapter(adapter);
            chatListView.setReleaseLabel(getString(R.string.open_refresh));
            chatListView.setRefreshingLabel(getString(R.string.loading));
            chatListView.setPullLabel(getString(R.string.drop_down_refresh));

            // Both pull directions are enabled, but only the pull-down callback does any work.
            chatListView.setMode(PullToRefreshBase.Mode.BOTH);
            chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    chatListView.setRefreshing(true);
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                // msgPage is copied once so the query uses a single value.
                                // Example: with msgPage 2 the limit is "40,20", which skips the 40
                                // newest rows that are not status 4 and reads the next 20, newest
                                // first.
                                int currentMsgPage = msgPage;
                                Cursor cursor = iApp.getEachDBManager().rawQuery("chat", null, "course_id = ? and status != ?", new String[]{Course.current.getCourseId(), "4"}, "time desc", (currentMsgPage * 20) + ",20");
                                final List<Chat> loaded = new ArrayList<>();
                                while (cursor.moveToNext()) {
                                    loaded.add(new Chat(cursor, iApp.getEachDBManager()));
                                }
                                cursor.close();
                                // Merging happens on the UI thread because Course.current's list
                                // feeds the adapter. size counts only the chats for which
                                // addPastMsg returned true.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int size = 0;
                                        for (Chat chat : loaded) {
                                            if (Course.current.addPastMsg(chat)) {
                                                size++;
                                            }
                                        }
                                        // Example: if 20 chats were added, what 0 with arg1 = 20
                                        // is sent after 1500 ms. If none were added, what 1 is
                                        // sent after 1000 ms, which ends the refresh with a "no
                                        // more" toast.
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
                    // The load runs only when the shared executor exists.
                    if (IatApplication.executorService != null) {
                        IatApplication.executorService.execute(task);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                }
            });

            // Read after the adapter is set. The first scroll to the end happens only for a
            // non-empty list, since getCount() - 1 would otherwise be -1.
            refreshableView = chatListView.getRefreshableView();
            if (adapter.getCount() > 0) {
                refreshableView.setSelection(adapter.getCount() - 1);
            }

            refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: total 50, visible 10 and first 38 give 50 - 10 - 38 = 2, which
                    // counts as the bottom. With first 37 the result is 3, which does not.
                    if (totalItemCount - visibleItemCount - firstVisibleItem <= 2) {
                        isbottom = true;
                    } else {
                        isbottom = false;
                    }
                }
            });

            refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // getItemAtPosition resolves pos through the ListView, which counts any header
                    // rows, so the Chat matches the row that was pressed.
                    Chat messageData = (Chat) ((ListView) adapterView).getItemAtPosition(pos);
                    showOperationWindow(messageData, pos, view);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新状态为已播放
        List<Chat> chats = Course.current.getChats(iApp.getEachDBManager());
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getStatus() != 3 && chats.get(i).getData().getMimeType() != 4 && chats.get(i).getStatus() != 2) {
                chats.get(i).setPlayed(iApp.getEachDBManager());
            }
        }
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.img_back, R.id.more, R.id.yuyinwenben_qiehuan, R.id.msg_send, R.id.choosepic})
    public void onViewClicked(View view) {
        String msgContent;
        // Each case id here matches one of the five listeners installed by the injector.
        switch (view.getId()) {
            case R.id.img_back: //返回
                finish();
                break;
            case R.id.more: //成员列表
                startActivity(new Intent(ChatActivity.this, MemberListActivity.class));
                break;
            case R.id.yuyinwenben_qiehuan: //文本或者语音切换
                // Swaps the voice button and the text row; btnVocie records which mode is showing,
                // and the icon shows the mode a tap switches to.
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
            case R.id.msg_send: //发送消息
                msgContent = msgEdittext.getText().toString();
                // A text send needs chat status 20201, non-empty content and a weighted length of
                // at most 600. submitMsg then reads the text again from the EditText.
                if (Course.current.getChatStatus() != 20201) {
                    ToastUtils.showShortToast(getString(R.string.close_chat));
                    return;
                }
                if (msgContent == null || TextUtils.isEmpty(msgContent)) {
                    ToastUtils.showShortToast(getString(R.string.input_data));
                    return;
                }
                if (getLimitSubstring(msgContent)) {
                    submitMsg(CommunalProto.MimeType2.MT_TEXT, null, 0);
                } else {
                    ToastUtils.showShortToast(getString(R.string.chat_data_exceed));
                }
                break;
            case R.id.choosepic: //选择图片
                // The image dialog opens only while the chat status equals 20201.
                if (Course.current.getChatStatus() != 20201) {
                    ToastUtils.showShortToast(getString(R.string.close_chat));
                    return;
                }
                showDialog();
                break;
        }
    }

    /**
     * Computes a weighted length. A character whose UTF-8 form takes 3 bytes counts 2 and any
     * other counts 1; the text passes when the total is at most 600. Example: "你好a" weighs 2 + 2 +
     * 1 = 5. 300 CJK characters weigh 600 and pass, while 301 weigh 602 and fail.
     */
    private boolean getLimitSubstring(String strTarget) {
        int len = 0;
        for (int i = 0; i < strTarget.length(); i++) {
            String sub = strTarget.substring(i, i + 1);
            try {
                byte[] bt = sub.getBytes("utf-8");
                if (bt.length == 3) {
                    len += 2;
                } else {
                    len += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (len <= 600) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Handles hold-to-record in voice mode. A down press on the button starts recording, an up or
     * cancel inside it sends, and an up outside discards. Nothing is handled when the external
     * storage directory is missing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUtils.showShortToast(getString(R.string.no_write_per));
            return false;
        }
        try {
            if (btnVocie) { //语音模式下处理按住录音
                // getLocationInWindow gives the button's top-left corner. The "inside" test below
                // only requires the touch to be below and to the right of that corner.
                int[] location = new int[2];
                luyinBtn.getLocationInWindow(location);  //获取在当前窗口内的绝对坐标
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];

                // A down press acts only when idle (flag 1), so a second down press during a
                // recording is ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    // When the microphone probe fails, RECORD_AUDIO is requested. havePermission
                    // is empty, so recording starts only on a later press.
                    if (!isHasPermission(this)) {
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
                        startVoiceT = System.currentTimeMillis();
                        voiceName = startVoiceT + ".amr";
                        start(voiceName);
                        // flag becomes 2 only after the meter starts. From then on the up and move
                        // branches and onDestroy treat a recording as running, and the 60 s cap
                        // begins.
                        flag = 2;
                        switchTimer.start();
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && flag == 2) {//已经开始录制
                    luyinBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    // Cancelling the timer first stops onFinish from sending the same recording a
                    // second time.
                    switchTimer.cancel();
                    File audioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
                    // A release outside the button stops the meter and deletes the partial file
                    // without sending.
                    if (event.getY() <= btn_rc_Y || event.getX() <= btn_rc_X) {//在按钮范围外放开手指，则取消录制
                        rcChatPopup.setVisibility(View.GONE);
                        stop();
                        flag = 1;
                        if (audioFile.exists()) {
                            audioFile.delete();
                        }
                    } else {//在按钮范围内放开手指，结束录制
                        voiceRcdHintRcding.setVisibility(View.GONE);
                        stop();
                        endVoiceT = System.currentTimeMillis();
                        flag = 1;
                        // Whole seconds by integer division. Example: 900 ms gives 0, so the
                        // recording is discarded and a warning shows for 500 ms. 1500 ms gives 1,
                        // so it is sent with length 1.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {//说话时间太短，则放弃录制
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
                            if (audioFile.exists()) {
                                audioFile.delete();
                            }
                            return false;
                        } else {//正常录制结束
                            // When the chat status is not 20201 the file is not sent, and it is
                            // not deleted in this branch.
                            if (Course.current.getChatStatus() != 20201) {
                                ToastUtils.showShortToast(getString(R.string.close_chat));
                            } else {
                                submitMsg(MimeType2.MT_AUDIO, audioFile, time);
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 手指在按钮范围内
                        voiceRcdHintRcding.setVisibility(View.VISIBLE);
                        cancelShort.setVisibility(View.GONE);
                    } else {//手指滑出按钮区域
                        voiceRcdHintRcding.setVisibility(View.VISIBLE);
                        cancelShort.setVisibility(View.GONE);
                    }
                }
                // For any action in voice mode, a touch above the button's top edge switches the
                // hint to the cancel prompt.
                if (event.getY() < btn_rc_Y) {//手指位于语音录制按钮上方
                    voiceRcdHintRcding.setVisibility(View.GONE);
                    cancelShort.setVisibility(View.VISIBLE);
                    imageView2.setImageResource(R.drawable.s_yuyin_cancel);
                    shanghua2.setText(getString(R.string.cancel_send));
                }
            }
            // On an exception the stack trace is printed and false is returned.
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks microphone access by opening an AudioRecord at 44100 Hz, stereo, 16-bit and trying to
     * start it.
     */
    private boolean isHasPermission(Context context) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

        //开始录制音频
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        /**
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    /**
     * Starts the meter writing the named file and schedules the first amplitude poll 300 ms later.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Pending tasks are removed before the meter stops, so no poll reads from a stopped meter. The
     * level icon is then reset to its lowest image.
     */
    private void stop() {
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

    /**
     * The amplitude is truncated to int and mapped to five images. Examples: 4.9 becomes 4 and
     * shows the second image; 8.2 becomes 8 and shows the fourth; 9 or more shows the fifth.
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

    private void showDialog() {
        // A new Dialog is created on every call and stored in edialog, which the button callbacks
        // dismiss.
        edialog = new Dialog(ChatActivity.this, R.style.Dialog_FS);
        View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.edit_pic_dialog, null);
        //创建对应的dialog
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView camera = (TextView) view.findViewById(R.id.camera);
        TextView album = (TextView) view.findViewById(R.id.album);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edialog.dismiss();
            }
        });
        //启动手机摄像头拍照
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the camera permission is missing, the same capture steps run from the grant
                // callback; otherwise they run directly below.
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            //用于保存调用相机拍照后所生成的文件
                            File file = new File(tmpImgPath + "/tmp1.jpg");
                            if (file.exists())
                                file.delete();
                            //跳转到调用系统相机
                            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = null;
                            // From API 24 a file URI cannot be handed to another app, so a
                            // FileProvider content URI with a read grant is used. The authority
                            // string must match the provider declared for the app.
                            if (Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(ChatActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpImgPath + "/tmp1.jpg"));
                                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                imageUri = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                            }
                            intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);   //指定图片输出地址
                            // Request code 5 is what onActivityResult checks for a camera result.
                            startActivityForResult(intent2, 5);//启动照相
                            edialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                    return;
                }
                File staleFile = new File(tmpImgPath + "/tmp1.jpg");
                if (staleFile.exists())
                    staleFile.delete();
                //跳转到调用系统相机
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(ChatActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpImgPath + "/tmp1.jpg"));
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                }
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);   //指定图片输出地址
                startActivityForResult(intent2, 5);//启动照相
                edialog.dismiss();
            }
        });
        //从相册中选择图片
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage permission gate works like the camera one: the same gallery flow
                // runs either from the grant callback or directly below.
                if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ChatActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            imagePicker.startGallery(ChatActivity.this, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {

                                    // tmp1.jpg is recreated empty so the compressor has a fresh
                                    // target file.
                                    File file = new File(tmpImgPath + "/tmp1.jpg");
                                    if (file.exists())
                                        file.delete();
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // From Android Q the picked content is first copied into
                                    // tmp1.jpg and processed from there. Below Q, the URI's path
                                    // is used directly as the source file path.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Utils.copyExternalToInternal(ChatActivity.this, imageUri, tmpImgPath + "/tmp1.jpg");
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg"), file, ChatActivity.this);
                                    } else {
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, ChatActivity.this);
                                    }
                                    // The image is sent only if the file still exists after
                                    // compression.
                                    if (file.exists()) {
                                        submitMsg(MimeType2.MT_IMAGE, file, 0);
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
                }
                imagePicker.startGallery(ChatActivity.this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {

                        File file = new File(tmpImgPath + "/tmp1.jpg");
                        if (file.exists())
                            file.delete();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Utils.copyExternalToInternal(ChatActivity.this, imageUri, tmpImgPath + "/tmp1.jpg");
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg"), file, ChatActivity.this);
                        } else {
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, ChatActivity.this);
                        }
                        if (file.exists()) {
                            submitMsg(MimeType2.MT_IMAGE, file, 0);
                        }
                    }
                });
                edialog.dismiss();
            }
        });
        edialog.setContentView(view);
        edialog.setCanceledOnTouchOutside(true);
        edialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // imagePicker sees every result first, so its gallery callback can fire; the camera case
        // is handled afterwards.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        //调用相机拍照
        if (requestCode == 5) {
            // The launch deleted tmp1.jpg beforehand, so its presence here shows the camera wrote
            // a photo; resultCode is not read.
            File tempFile = new File(tmpImgPath + "/tmp1.jpg");
            if (!tempFile.exists())
                return;
            //拍照后对图片进行压缩
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpImgPath + "/tmp1.jpg"), tempFile, this);
            if (tempFile.exists()) {
                submitMsg(MimeType2.MT_IMAGE, tempFile, 0);
            }
        }


    }

    /**
     * Delivered on the main thread. State 8 also deletes the current voiceName file. Every event
     * refreshes the list, which then scrolls to the end only while isbottom is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        if (event.getState() == 8) {
            File audioFile = new File(iApp.getUserDataPath() + "/" + voiceName);
            if (audioFile.exists()) {
                audioFile.delete();
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

        if (isbottom) {
            refreshableView.setSelection(adapter.getCount() - 1);
        }
    }


    private void showOperationWindow(final Chat msg, int pos, View view) {
        popupWindowList = new PopupWindowList(this, msg, iApp, 0, new PopupWindowList.ItemClicker() {
            @Override
            public void onCopy() {
                ClipboardManager cbmCopy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message's data string to the clipboard.
                cbmCopy.setText(msg.getData().getData());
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
                // Deletes the message from the database first, then from the course's cached list
                // if it is there.
                msg.delete(iApp.getEachDBManager());
                List<Chat> chats = Course.current.getChats(iApp.getEachDBManager());
                if (chats.contains(msg)) {
                    chats.remove(msg);
                }
                popupWindowList.hide();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onParise() {

            }
        });
        popupWindowList.setAnchorView(view);
        popupWindowList.setModal(true);
        popupWindowList.show();
    }

    /**
     * 消息撤消
     */
    private void quashMsg(final Chat msg) {
        // Builds the revoke request from the message id and wraps it with command 102016. On
        // success the message is marked locally and code 5 refreshes the list on the main thread;
        // on failure code -5 shows a toast.
        CommunalProto.QushCourseChatReq.Builder build = CommunalProto.QushCourseChatReq.newBuilder();
        build.setChatId(msg.getMsgId());
        HashMap<String, Object> request = Utils.centerToBytes(102016, build.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, request, CommunalProto.QushCourseChatRes.class, new MyHttpUtils.OnDataListener<CommunalProto.QushCourseChatRes>() {
            @Override
            public void onSuccess(CommunalProto.QushCourseChatRes res) {
                msg.setChexiao(iApp.getEachDBManager());
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed(int rspCode) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    /**
     * 提交新消息
     */
    private void submitMsg(MimeType2 mimeType, File file, int timeLen) {
        // Nothing is built or sent while iApp reports no chat connection.
        if (!iApp.isP2pChatCon()) {
            ToastUtils.showShortToast(getString(R.string.svr_conn_fail));
            return;
        }
        CommunalProto.SubCourseChatReq.Builder builder = CommunalProto.SubCourseChatReq.newBuilder();
        // Long.parseLong throws NumberFormatException if the course id is not numeric.
        builder.setCourseId(Long.parseLong(Course.current.getCourseId()));
        CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
        dataBuilder.setId(0);
        dataBuilder.setMimeType(mimeType);
        // Text messages take their content from the EditText. For images and audio the data field
        // holds only the file name, and the file is attached to params under that same name.
        if (mimeType == MimeType2.MT_TEXT) {
            dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            dataBuilder.setData(msgEdittext.getText().toString());
        } else if (mimeType == MimeType2.MT_IMAGE) {
            dataBuilder.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            dataBuilder.setData(file.getName());
        } else if (mimeType == MimeType2.MT_AUDIO) {
            dataBuilder.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            dataBuilder.setData(file.getName());
            dataBuilder.setTimeLength(timeLen);
        }
        builder.setChatData(dataBuilder.build());
        HashMap<String, Object> params = Utils.centerToBytes(102015, builder.build().toByteArray());
        if (file != null) {
            params.put(file.getName(), file);
        }
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.SubCourseChatRes.class, new MyHttpUtils.OnDataListener<CommunalProto.SubCourseChatRes>() {
            @Override
            public void onSuccess(CommunalProto.SubCourseChatRes res) {
                // The input is cleared on the UI thread after any successful send, including image
                // and voice sends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgEdittext.getText().toString().length() > 0) {
                            msgEdittext.setText("");
                        }
                    }
                });
                // Keeps the server-assigned id of the message just sent.
                chatId = res.getChatId();
            }

            @Override
            public void onFailed(int rspCode) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard whenever the screen leaves the foreground.
        imm.hideSoftInputFromWindow(msgEdittext.getWindowToken(), 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dropping pending messages stops delayed page-load results from running after destroy. A
        // recording still in progress is then stopped.
        handler.removeCallbacksAndMessages(null);
        switchTimer.cancel();
        if (flag == 2) {
            stop();
            flag = 1;
        }
        MediaManager.release();
    }

    /**
     * Turns result codes into UI work on the thread that created it, which is the main thread in
     * onCreate. Codes: -1 send failed, 0 page loaded, 1 no more data, 5 refresh, -5 revoke failed.
     */
    private class MyHandler extends Handler {
        private WeakReference<ChatActivity> activityWeakReference;

        public MyHandler(ChatActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing once the referenced activity has been collected.
            ChatActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.send_fail));
                        break;
                    case 0:
                        msgPage++;
                        chatListView.onRefreshComplete();
                        adapter = new MsgAdapter(ChatActivity.this, Course.current.getChats(iApp.getEachDBManager()), iApp, filePath, 1);
                        chatListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // arg1 is the number of rows just added at the top, so it indexes the row
                        // that was first before loading. Example: with 20 added, selecting 20
                        // keeps that earlier top row in view.
                        refreshableView.setSelection(msg.arg1);
                        ToastUtils.showShortToast(getString(R.string.load_succ));
                        break;
                    case 1:
                        chatListView.onRefreshComplete();
                        ToastUtils.showShortToast(getString(R.string.nomore_data));
                        break;
                    case 5:
                        adapter.notifyDataSetChanged();
                        break;
                    case -5:
                        ToastUtils.showShortToast(getString(R.string.revoke_fail));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
