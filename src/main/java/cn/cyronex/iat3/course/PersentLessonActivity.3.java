package cn.cyronex.iat3.course;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.ClearEditText;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    @InjectView(R.id.group_id)
    TextView groupId;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    @InjectView(R.id.lesson_question)
    ClearEditText lessonQuestion;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    @InjectView(R.id.lesson_act_list)
    ListView lessonActList;

    private ActListAdapter adapter;
    private View headerView;
    private ArrayList<PieEntry> entries1;
    private ArrayList<PieEntry> entries2;
    public static List<EvaluateBean> evaluateBeans;
    public static SocketP2PCLient client;
    public static TXLivePlayer mLivePlayer;

    private MyHandler handler;
    private IatApplication iApp;
    private boolean islogin;
    String path;
    private TXCloudVideoView surfaceView2;
    private LinearLayout zhiboLayout1;
    private LinearLayout zhiboLayout2;
    private int type = 1;

    private File file1;
    public static String lessonPath;//当前课程文件夹
    private String chatPath;//当前课程聊天内容文件夹

    private int usableHeightPrevious;
    private int lastFirstVisibleItem;
    private Dialog edialog;


    /**
     * 计算列表当前的纵向滚动距离
     *
     * @return
     */
    public int getScrollY() {
        // Assumes every row is as tall as the first visible one. First visible position 3, row
        // height 100 and top -40 give 340. An empty list gives 0.
        View c = lessonActList.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lessonActList.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String data = lessonQuestion.getText().toString();
            boolean isOver = getLimitData(data);
            if (!isOver) {
                ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
            } else {
                LessonProto.AskReq.Builder askReq = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder builder = CommunalProto.DataResourcePb.newBuilder();
                builder.setId(0L);
                builder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                builder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                builder.setData(data);
                askReq.setAskData(builder.build());
                LessonProto.AskReq askReq2 = askReq.build();
                /**隐藏软键盘**/
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lessonQuestion.getWindowToken(), 0);
                lessonQuestion.setText("");
                // The input is cleared before the reply arrives, so a failed send does not restore
                // the text.
                client.emit(302041, askReq2.toByteArray(), null, new ProtoCallback(LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes paramT, byte[] response, File file) {
                        hite(getString(R.string.send_succ));
                    }

                    @Override
                    public void oError(int errorCode) {
                        // Error code -2 gets its own message; any other code gets the general
                        // failure message.
                        if (errorCode == (-2)) {
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        } else {
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                    }
                }));
            }
        }
        // The key event always reaches the default handling as well, whether or not a question was
        // sent.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Weighted length check: a char whose UTF-8 form takes 3 bytes counts as 2, any other as 1.
     * Each UTF-16 char is measured alone. Returns true while the total is at most 400, e.g. 200
     * three-byte chars pass and 201 fail, while 400 ASCII chars pass.
     */
    private boolean getLimitData(String data) {
        int len = 0;
        int allLen = data.length();
        for (int i = 0; i < allLen; i++) {
            String substring = data.substring(i, i + 1);
            try {
                byte[] bs = substring.getBytes("utf-8");
                if (bs.length == 3) {
                    len += 2;
                } else {
                    len++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (len > 400)
            return false;
        return true;
    }



    public static RtspDisplay rtspDisplay;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private RtspDisplay getInstance() {
        if (rtspDisplay == null) {
            return new RtspDisplay(PersentLessonActivity.this, true, PersentLessonActivity.this);
        }
        return rtspDisplay;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }


    private int last;

    @Override
    protected void onResume() {
        super.onResume();
        // The screenshot count is shown only when the current lesson has at least one; otherwise
        // the badge is hidden.
        if (Lesson.current != null && Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
            cutPicNum.setVisibility(View.VISIBLE);
            cutPicNum.setText("" + Lesson.current.getScreenshots(iApp.getEachDBManager()).size());
        } else {
            cutPicNum.setVisibility(View.GONE);
        }
        handler.sendEmptyMessage(2);


        // The group badge stays as it was when the lesson has no group id (0).
        if (Lesson.current != null && Lesson.current.getGroupId() != 0) {
            groupId.setVisibility(View.VISIBLE);
            TextPaint tp = groupId.getPaint();
            tp.setStrokeWidth(2.5f);
            tp.setFakeBoldText(true);
            groupId.setText(Lesson.current.getGroupId() + "");
        }


        // evaluateBeans is static and must be non-null before this activity resumes.
        if (evaluateBeans.size() > 0) {
            handler.sendEmptyMessage(23);
        } else {
            handler.sendEmptyMessage(24);
        }
        // last records which live layout was visible, 1 or 2.
        if (zhiboLayout1.getVisibility() == View.VISIBLE) {
            last = 1;
            handler.sendEmptyMessage(100);

            // Message 105 is sent only when a player exists, is not playing and path is non-empty.
            if (mLivePlayer != null && !mLivePlayer.isPlaying() && Utils.isNoEmpty(path)) {
                handler.sendEmptyMessage(105);
            }
        }
        if (zhiboLayout2.getVisibility() == View.VISIBLE) {
            last = 2;
            surfaceView2.invalidate();
            handler.sendEmptyMessage(101);
            if (mLivePlayer != null && !mLivePlayer.isPlaying() && Utils.isNoEmpty(path)) {
                handler.sendEmptyMessage(105);
            }
        }

        getSupportActionBar().hide();
        layoutTop.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {

        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always runs this block.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = layoutTop.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A shrink of no more than a quarter of the root height is taken as the keyboard being
            // hidden. With a root of 1920 and a visible height of 1500, the difference 420 is
            // within 480. The list position is restored after 250 ms, once the layout has settled.
            if (heightDifference <= (usableHeightSansKeyboard / 4)) {
                if (adapter != null) {
                    lessonActList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lessonActList.setSelection(lastFirstVisibleItem);
                        }
                    }, 250);
                }
            }
            layoutTop.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        layoutTop.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the players held by VideoViewManager whenever the activity leaves the
        // foreground.
        VideoViewManager.instance().release();
    }


    public void initPie() {

        int know = 0;
        int kniwno = 0;
        int allScore = 0;
        int reScore = 0;

        // Iterates over a shallow copy, so changes to the list returned by getCurActs do not
        // disturb the loop.
        ArrayList<Act> acts = (ArrayList<Act>) ((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager())).clone();

        for (int i = 0; i < acts.size(); i++) {
            Act act = acts.get(i);
            Content content = act.getContent();

            // A top-level question counts only when its type is 24001 or 24002 and its score is
            // above 0. For 24001, an answer equal to "000000000000" counts as unanswered; for
            // 24002, an answer needs a non-zero data id and non-empty data.
            if ((content.getType() == 24001 || content.getType() == 24002) && content.getScore() > 0) {

                if (content.getType() == 24001) {
                    if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()) && !content.getAnswer().getData().equals("000000000000")) {
                        know++;
                    } else {
                        kniwno++;
                    }
                } else {
                    if (content.getAnswer() != null && (content.getAnswer().getDataId() != 0 && Utils.isNoEmpty(content.getAnswer().getData()))) {
                        know++;
                    } else {
                        kniwno++;
                    }
                }
                // A zero or negative score earned adds nothing to reScore.
                if (content.getGotScore() > 0) {
                    reScore += content.getGotScore();
                }
                allScore += content.getScore();

            } else if (content.getType() == 24003 || content.getType() == 24012) {
                List<Content> contents = content.getContents(iApp.getEachDBManager());
                boolean isFill = false;
                for (int k = 0; k < contents.size(); k++) {
                    Content con = contents.get(k);
                    if (con.getType() == 24001 || con.getType() == 24002) {
                        if (con.getScore() > 0) {
                            if (con.getType() == 24001) {
                                if (con.getAnswer() != null && Utils.isNoEmpty(con.getAnswer().getData()) && !con.getAnswer().getData().equals("000000000000")) {
                                    isFill = true;
                                }
                            } else {
                                if (con.getAnswer() != null && (con.getAnswer().getDataId() != 0 && Utils.isNoEmpty(con.getAnswer().getData()))) {
                                    isFill = true;
                                }
                            }

                            if (con.getGotScore() > 0) {
                                reScore += con.getGotScore();
                            }
                            allScore += con.getScore();
                        }
                    }
                }
                if (isFill) {
                    know++;
                } else {
                    kniwno++;
                }
            }
        }


        PieChart pie1 = (PieChart) headerView.findViewById(R.id.pie1);
        PieChart pie2 = (PieChart) headerView.findViewById(R.id.pie2);
        TextView tv1 = (TextView) headerView.findViewById(R.id.question_num);
        TextView tv2 = (TextView) headerView.findViewById(R.id.score_cnt);

        // First call builds the chart around this list. Later calls refill the same list the data
        // set holds, then notify and redraw, so the list must not be replaced by a new one.
        if (entries1 == null) {
            entries1 = new ArrayList<>();
            int i = know + kniwno;
            int j = 0;
            if (i == 0) {
                j = 0;
            } else {
                // Integer division truncates: 2 answered of 3 gives 66, so the slices are 66 and
                // 34. With no questions both slices are 0 and 100.
                j = (know * 100) / i;
            }
            entries1.add(new PieEntry(j, ""));
            entries1.add(new PieEntry(100 - j, ""));

            setData(entries1, pie1, j + "%");
        } else {
            entries1.clear();
            int i = know + kniwno;
            int j = 0;
            if (i == 0) {
                j = 0;
            } else {
                j = (know * 100) / i;
            }
            entries1.add(new PieEntry(j, ""));
            entries1.add(new PieEntry(100 - j, ""));
            pie1.setCenterText(j + "%");
            pie1.notifyDataSetChanged();
            pie1.invalidate(); // refresh
        }

        if (entries2 == null) {
            entries2 = new ArrayList<>();
            int i = 0;
            if (allScore == 0) {
                i = 0;
            } else {
                // Same truncation: 7 points of 9 gives 77. The centre text shows the raw points,
                // not the percentage.
                i = (reScore * 100) / allScore;
            }
            entries2.add(new PieEntry(i, ""));
            entries2.add(new PieEntry(100 - i, ""));
            setData(entries2, pie2, reScore + getString(R.string.score));
        } else {
            entries2.clear();
            int i = 0;
            if (allScore == 0) {
                i = 0;
            } else {
                i = (reScore * 100) / allScore;
            }
            entries2.add(new PieEntry(i, ""));
            entries2.add(new PieEntry(100 - i, ""));
            pie2.setCenterText(reScore + getString(R.string.score));
            pie2.notifyDataSetChanged();
            pie2.invalidate(); // refresh
        }

        tv1.setText(getString(R.string.score_topic) + "(" + (know + kniwno) + ")");
        tv2.setText(getString(R.string.total_score) + "(" + allScore + ")");


    }


    private void setData(ArrayList<PieEntry> entries, PieChart mChart, String text) {

        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextColor(Color.BLUE);
        mChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        mChart.setCenterText(text);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(80f);
        mChart.setTransparentCircleRadius(64f);

        mChart.setDrawCenterText(true);

        // Rotation 270 makes the first slice start at the top of the ring.
        mChart.setRotationAngle(270);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {}

            @Override
            public void onNothingSelected() {}
        });

        mChart.animateY(1400, Easing.EaseInOutQuad);
        mChart.getLegend().setEnabled(false);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTextSize(8);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        // The first slice, the answered or earned share, is solid blue. The remainder is orange
        // with alpha 0x77.
        colors.add(Color.parseColor("#00A2FF"));
        colors.add(Color.parseColor("#77FF9000"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // Clears any highlight left from earlier data.
        mChart.highlightValues(null);
        // Slice values are not drawn; only the centre text shows a figure.
        for (IDataSet iDataSet : ((PieData) mChart.getData()).getDataSets()) {
            iDataSet.setDrawValues(false);
        }
        mChart.invalidate();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled; repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // An open right drawer is closed first, and the exit dialog is not shown.
            if (layoutTop.isDrawerOpen(Gravity.RIGHT)) {
                layoutTop.closeDrawer(Gravity.RIGHT);
                return true;
            }
            // The dialog is built once and reused on later back presses.
            if (this.edialog == null) {
                this.edialog = new Dialog(this, R.style.Dialog_FS);
                View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.xiake_dialog, null);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView sure = (TextView) view.findViewById(R.id.sure);

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming dismisses the dialog before sending message 5 to the handler.
                        edialog.dismiss();
                        handler.sendEmptyMessage(5);

                    }
                });

                // Neither back nor an outside touch dismisses the dialog; only its two buttons do.
                this.edialog.setCancelable(false);
                this.edialog.setContentView(view);
                this.edialog.setCanceledOnTouchOutside(false);
                android.view.WindowManager.LayoutParams ll = edialog.getWindow()
                        .getAttributes();
                ll.gravity = Gravity.CENTER;
                // Dialog width is the screen width less 300 px, centred, with height fitting the
                // content.
                ll.width = iApp.getScreenWidth() - 300;
                ll.height = WindowManager.LayoutParams.WRAP_CONTENT;
                edialog.getWindow().setAttributes(ll);
            }
            this.edialog.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void initWithSvr() {
        if (Persent.current != null) {
            // The connection mode is set to -1 before the client is created from it.
            Persent.current.setConMode(-1);
            // client is static and is replaced on each call.
            client = new SocketP2PCLient(Persent.current, iApp);
            try {
                // The loading dialog is shown only when not yet logged in.
                if (!islogin) {
                    loadDialog();
                }
                client.connect(PersentLessonActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 创建文件
     */
    private void doFile(Content c, byte[] resp, File file) {
        try {

            // Group contents of type 24003 or 24012 carry all their children's pieces in one
            // payload.
            if (c.getType() == 24003 || c.getType() == 24012) {
                InputStream in = null;
                // A downloaded file takes precedence over the in-memory response. With neither,
                // nothing is cut.
                if (file != null) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }

                List<Content> contents = c.getContents(iApp.getEachDBManager());
                // Every piece is cut from this one stream, each call given a length, so the order
                // of the calls below must match the order of the pieces in the payload: for each
                // child, its own data (storage type 25000), then options whose MIME type is not 1,
                // then the correct answer of a type 24002 child with a positive data id.
                // Reordering or skipping a step shifts every later piece.
                for (int i = 0; in != null && i < contents.size(); i++) {
                    Content con = contents.get(i);
                    if (con.getData().getStorageType() == 25000) {
                        File f = childFile(lessonPath, con.getData().getDataId() + "." + con.getData().getData());
                        Utils.cutFile(in, con.getData().getDataLen(), f);
                    }
                    if (con.getType() == 24001) {
                        List<Option> options = con.getOptions(iApp.getEachDBManager());
                        for (int j = 0; j < options.size(); j++) {
                            Option op = options.get(j);
                            if (op.getData().getMimeType() != 1) {
                                File opf = childFile(lessonPath, op.getData().getDataId() + "." + op.getData().getData());
                                Utils.cutFile(in, op.getData().getDataLen(), opf);
                            }
                        }
                    } else if (con.getType() == 24002 && con.getCorrect() != null && con.getCorrect().getDataId() > 0) {
                        File f = childFile(lessonPath, con.getCorrect().getDataId() + "." + con.getCorrect().getData());
                        Utils.cutFile(in, con.getCorrect().getDataLen(), f);
                    }
                }
            } else {

                InputStream in = null;
                if (file != null && file.exists()) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }


                // The same fixed order holds for a single content: its data, then non-text options
                // for type 24001, or the correct answer for type 24002.
                if (in != null && c.getData().getStorageType() == 25000) {
                    File f = childFile(lessonPath, c.getData().getDataId() + "." + c.getData().getData());
                    Utils.cutFile(in, c.getData().getDataLen(), f);
                }
                if (c.getType() == 24001) {
                    List<Option> options = c.getOptions(iApp.getEachDBManager());
                    for (int j = 0; j < options.size(); j++) {
                        Option op = options.get(j);
                        if (op.getData().getMimeType() != 1) {
                            File opf = childFile(lessonPath, op.getData().getDataId() + "." + op.getData().getData());
                            Utils.cutFile(in, op.getData().getDataLen(), opf);
                        }
                    }
                } else if (c.getType() == 24002 && c.getCorrect() != null && c.getCorrect().getDataId() > 0) {
                    File f = childFile(lessonPath, c.getCorrect().getDataId() + "." + c.getCorrect().getData());
                    Utils.cutFile(in, c.getCorrect().getDataLen(), f);
                }
            }
            // The downloaded file is removed only after every piece has been cut from it.
            Utils.deleteDir(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doChatFile(ClazzMsg msg, byte[] resp, File file) {
        // Messages with MIME type 1 have no payload to store, but the given file is still deleted
        // below.
        if (msg.getData().getMimeType() != 1) {

            InputStream in = null;
            try {
                if (file != null) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }
                if (in != null) {
                    File f = childFile(chatPath, msg.getData().getDataId() + "." + msg.getData().getData());
                    Utils.cutFile(in, msg.getData().getDataLen(), f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.deleteDir(file);
    }

    /**
     * 在指定文件夹下构建文件，只取名称的最后一段
     */
    private static File childFile(String dir, String name) {
        return new File(dir + "/" + new File(name).getName());
    }


}
