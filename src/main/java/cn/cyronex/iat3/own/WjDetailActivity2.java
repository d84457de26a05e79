/*
 * Presents one evaluation's items as swipeable pages with numbered tabs, lets the user answer
 * choice, text, image and HTML items, and submits all answers in one message. onCreate reads the
 * Content in the static EvaluateBean.current and builds TestVpAdapter plus a custom tab per item.
 * Page handlers write each answer into its Content cache. submitAnswer turns cached or stored
 * answers into a protobuf message, confirms in a dialog, and sends it over HTTP when type is 0 or
 * over PersentLessonActivity.client otherwise, with MyHandler handling outcomes. Files live under
 * lessonPath, which onDestroy removes, and replyFile2 passes an answer path to onActivityResult.
 */
package cn.cyronex.iat3.own;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.course.DrawImageActivity;
import cn.cyronex.iat3.course.PersentLessonActivity;
import cn.cyronex.iat3.course.ReplyEditActivity;
import cn.cyronex.iat3.course.VideoColler;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.module.EvaluateTeach;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * Hosts the pager, the submit flow and result handling; the adapter and the JavaScript bridges are
 * inner classes that read this activity's fields (contents, lessonPath, handler, tiaozhuan,
 * replyFile2) directly.
 */
public class WjDetailActivity2 extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.testtl)
    TabLayout testtl;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    @InjectView(R.id.paper_name)
    TextView paperName;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.shijuan)
    TextView shijuan;
    /**
     * Whether a subjective page's answer area is expanded; an activity-wide flag reset to false on
     * every page instantiation and toggled by the page's up_down button, so all live pages share
     * one value.
     */
    private boolean showSub;
    /**
     * Whether a choice page shows the full option list (true) or the compact letter row (false);
     * reset to true per instantiation and shared by all live pages, like showSub.
     */
    private boolean showOption;
    private IatApplication iApp;
    /**
     * One Content per page, in pager and tab order; positions from the pager, the tabs and
     * MyHandler all index this list, and answer edits mutate these objects.
     */
    private List<Content> contents;
    /**
     * MyHandler instance; receives submit outcomes (2 failure, 3 success) and runs the delayed
     * image-open runnables posted by the JavaScript bridges.
     */
    private Handler handler;
    private TestVpAdapter adapter;
    /**
     * Submit confirmation dialog, kept in a field so success message 3 can dismiss it.
     */
    private Dialog sdialog;
    /**
     * Image-source chooser for subjective image answers, rebuilt on each showDialog call.
     */
    private Dialog edialog;
    /**
     * Index of the last selected tab; MyHandler message 1 uses it to reselect the same page after
     * rebuilding the adapter.
     */
    private int currNum;
    /**
     * Gallery picker with cropping turned off; cropping is done separately through crop(), and the
     * picker's results reach it through onActivityResult.
     */
    private ImagePicker imagePicker;
    /**
     * Absolute path of the answer file being produced by the camera, crop, drawing or HTML editor
     * screen; onActivityResult reads it, and onSaveInstanceState keeps it across activity
     * recreation.
     */
    private String replyFile2;
    /**
     * Intent extra "type": 0 submits over HTTP and updates EvaluateActivity's lists, any other
     * value submits through PersentLessonActivity.client.
     */
    private int type;
    /**
     * Scratch directory under the user data path, one per plan id, holding downloaded question
     * files and answer files; deleted entirely in onDestroy.
     */
    private String lessonPath;
    /**
     * One-based position of the first unanswered item found by the last submitAnswer pass, 0 when
     * none, so the dialog's cancel button can jump back to it.
     */
    private int noAnswerSeq;
    private Content content;
    /**
     * Number of unanswered items from the last submitAnswer pass; any non-zero value blocks the
     * confirm button.
     */
    private int noAnswer;
    /**
     * Pixel height available for a page's content area; half of it caps the full option list and
     * sets the subjective answer box height.
     */
    private int scheduleContentH;
    /**
     * Set to false when a WebView link is followed; the next delayed openImage call consumes it
     * and opens nothing, so a tap on a linked image navigates instead of opening the viewer.
     */
    private boolean tiaozhuan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.wj_detail_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        getSupportActionBar().hide();
        // ButterKnife.inject must come after setContentView, since the annotated views are looked
        // up in that layout.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        // The page content comes from the static EvaluateBean.current set before this screen
        // opens; when it is missing the activity closes at once.
        content = EvaluateBean.current != null ? EvaluateBean.current.getContent() : null;
        handler = new MyHandler(this);
        // Restored before the null check so a recreated activity returning from the camera or
        // editor still knows which file was written.
        if (savedInstanceState != null) replyFile2 = savedInstanceState.getString("file_path");
        if (content == null) {
            finish();
            return;
        }
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        type = getIntent().getIntExtra("type", 0); // 0: 测评提交, 其他: 课堂内提交
        // lessonPath is built from the plan id, so two plans never share question or answer files;
        // makeDir gives downloads a target directory.
        lessonPath = iApp.getUserDataPath() + "/wjtmp/" + EvaluateBean.current.getPlanId();
        Utils.makeDir(lessonPath);

        if (Utils.isNoEmpty(content.getContentName())) {
            paperName.setVisibility(View.VISIBLE);
            paperName.setText(content.getContentName());
        }

        //计算课程详情窗口可用高度
        scheduleContentH = getRealScreenHeight() - Utils.dp2px(200, this);
        // Example: real height 2340 px, 200 dp at density 3.0 is 600 px, navigation bar 132 px,
        // giving 2340 - 600 - 132 = 1608 px, so option lists and answer boxes are capped at 804
        // px.
        if (checkDeviceHasNavigationBar()) {
            scheduleContentH -= getNavigationBarHeight();
        }

        // Loaded once; later answer edits change these Content objects, which is what submitAnswer
        // reads.
        contents = content.getContents(iApp);
        submit.setVisibility(View.VISIBLE);

        // The adapter's getCount and pages read contents, so it is created only after contents is
        // loaded.
        adapter = new TestVpAdapter();
        testvp.setAdapter(adapter);
        // 使用 TabLayout 和 ViewPager 相关联
        testtl.setupWithViewPager(testvp);
        // setupWithViewPager has just created one tab per page, so the custom 30 dp number views
        // can only be attached after it; getTabView colours each by whether the item already has a
        // cached answer.
        for (int i = 0; i < testtl.getTabCount(); i++) {
            TabLayout.Tab tab = testtl.getTabAt(i);
            if (tab != null) tab.setCustomView(adapter.getTabView(i));
        }
        // The tab listener is registered only below, so the first tab's selected look is applied
        // here by hand.
        if (testtl.getTabCount() > 0) {
            TextView view = (TextView) testtl.getTabAt(0).getCustomView();
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.s_test_choose_shape);
        }
        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
        //设置TabLayout底部指示线的颜色
        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
        // 可以左右滑动的选项卡
        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
        //设置TabLayout底部指示线的颜色(点击)
        testtl.setSelectedTabIndicatorColor(Color.WHITE);
        // Tab colours follow one rule: the selected tab has white text on the choose shape, the
        // others black text on the answered or unanswered shape.
        testtl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // OnTabSelected在选中时调用，OnTabUnselected在切到其他tab时调用，OnTabReselected在点击当前tab时触发
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the tab has its custom view, the pager moves without animation and currNum
                // records the choice; any playing video is paused so it does not keep running on
                // the page being left.
                TextView customView = (TextView) tab.getCustomView();
                String cacheData = contents.get(tab.getPosition()).getCacheData();
                if (customView != null) {
                    if (cacheData != null && !TextUtils.isEmpty(cacheData) && !cacheData.equals("000000000000") && !cacheData.equals("000000")) {
                        customView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                    } else {
                        customView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                    }
                    customView.setBackgroundResource(R.drawable.s_test_choose_shape);
                    customView.setTextColor(Color.WHITE);
                    testvp.setCurrentItem(tab.getPosition(), false);
                    currNum = tab.getPosition();
                }
                //暂停播放
                VideoViewManager.instance().pause();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The answered test treats null, empty and the all-zero strings as no answer;
                // "000000" and "000000000000" are exactly what the choice handlers write when no
                // option is selected (6 or 12 slots).
                TextView customView = (TextView) tab.getCustomView();
                String cacheData = contents.get(tab.getPosition()).getCacheData();
                if (customView != null) {
                    if (cacheData != null && !TextUtils.isEmpty(cacheData) && !cacheData.equals("000000000000") && !cacheData.equals("000000")) {
                        customView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                    } else {
                        customView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                    }
                    customView.setTextColor(Color.BLACK);

                    // 软键盘隐藏
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard a text answer may have opened on the page being left.
                    imm.hideSoftInputFromWindow(customView.getWindowToken(), 0);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the players held by VideoViewManager so video does not keep playing while the
        // activity is paused.
        VideoViewManager.instance().release();
    }

    @Override
    public void onBackPressed() {
        // The video manager gets the first chance at back, for example to leave full screen; only
        // when it declines does the activity handle it.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    @OnClick({R.id.img_back, R.id.submit})
    public void onClick(View view) {
        // Wired by ButterKnife for the back arrow and the top submit button; the per-page button
        // on the last page also calls submitAnswer.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                submitAnswer();
                break;
        }
    }

    /**
     * Runs in four steps: disable the button, scan every item into a request while counting
     * unanswered ones, build a confirmation dialog whose text depends on that count, and send only
     * when the user confirms with nothing missing. The two branches differ only in message type,
     * transport and follow-up bookkeeping.
     */
    private void submitAnswer() {
        // Disabled so repeated taps cannot stack dialogs; cancel, any dismissal and a failed send
        // enable it again.
        submit.setEnabled(false);
        // Counters are reset because the same activity can run several passes, for example after
        // the user cancels to finish missing items.
        noAnswerSeq = 0;
        noAnswer = 0;
        if (type == 0) {
            EvaluateTeach.ContentAnswerSubReq.Builder builder = EvaluateTeach.ContentAnswerSubReq.newBuilder();
            builder.setEtScheduleId(EvaluateBean.current.getPlanId())
                    .setCourseId(EvaluateBean.current.getCourseId())
                    .setEtPersonId(EvaluateBean.current.getPersonId());

            // An item counts as answered if either the cached edit or the stored answer is set;
            // for example with items 1 and 3 of four empty, noAnswerSeq becomes 1 and noAnswer
            // becomes 2, and neither item enters the request.
            for (int i = 0; i < contents.size(); i++) {
                String cacheData = contents.get(i).getCacheData();
                String answerData = contents.get(i).getAnswer().getData();
                if ((cacheData == null || cacheData.equals("000000000000") || cacheData.equals("000000") || TextUtils.isEmpty(cacheData))
                        && (answerData == null || answerData.equals("000000000000") || answerData.equals("000000") || TextUtils.isEmpty(answerData))) {
                    if (noAnswerSeq == 0) {
                        noAnswerSeq = i + 1;
                    }
                    noAnswer++;
                    continue;
                }

                CommunalProto.ContentItemAnswer.Builder builder2 = CommunalProto.ContentItemAnswer.newBuilder();
                // The content id must parse as a decimal long, since it becomes the item id in the
                // message.
                builder2.setContentItemId(Long.parseLong(contents.get(i).getContentId()));
                CommunalProto.DataResourcePb.Builder dRP = CommunalProto.DataResourcePb.newBuilder();
                // Id 0 is sent for every answer resource built here; the data field carries the
                // answer itself.
                dRP.setId(0);
                // Cached data wins over the stored answer in every branch; for image answers the
                // cache holds a file name such as "<contentId>_reply2.jpg", sent as a local-file
                // reference.
                if (contents.get(i).getAnswer().getMimeType() == 2) { // 图片答案
                    dRP.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                } else if (contents.get(i).getAnswer().getMimeType() == 1) { // 文字答案
                    dRP.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                } else if (contents.get(i).getAnswer().getMimeType() == 6) { // h5文字答案
                    // HTML answers with storage type 25000 go as LOCAL_FILE and all others as
                    // SHORT_TEXT; an answer type matching none of the three branches still gets an
                    // entry whose resource has only the id set.
                    if (contents.get(i).getAnswer().getStorageType() == 25000)
                        dRP.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    else
                        dRP.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_H5);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                }

                builder2.setDataResourcePb(dRP.build());
                builder.addItemAnswer(builder2.build());
            }
            // Built before the dialog, so the confirm button sends this snapshot; answers changed
            // while the dialog is open are not included.
            EvaluateTeach.ContentAnswerSubReq subAnswer = builder.build();

            sdialog = new Dialog(this, R.style.Dialog_FS);
            final View subView = LayoutInflater.from(this).inflate(R.layout.s_paper_sub_dialog, null);
            final TextView cancel = subView.findViewById(R.id.cancel);
            TextView title = subView.findViewById(R.id.title);
            TextView data_tv = subView.findViewById(R.id.data_tv);
            ImageView icon_iv = subView.findViewById(R.id.icon_iv);
            TextView sure = subView.findViewById(R.id.sure);
            title.setText(getString(R.string.sub_wj));
            // With missing items the dialog shows the finish-all text and the no-icon; otherwise
            // the finished text and the yes-icon.
            if (noAnswer != 0) {
                data_tv.setText(getString(R.string.finish_all));
                cancel.setText(getString(R.string.finish_wj));
                icon_iv.setImageResource(R.drawable.s_paper_no);
            } else {
                data_tv.setText(getString(R.string.finished_wj));
                cancel.setText(getString(R.string.check_up));
                icon_iv.setImageResource(R.drawable.s_paper_yes);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the first unanswered page, turning the one-based noAnswerSeq into a
                    // pager index; with nothing missing it returns to page 0 for review.
                    if (noAnswer != 0 && noAnswerSeq > 0) {
                        testvp.setCurrentItem(noAnswerSeq - 1, false);
                    } else {
                        testvp.setCurrentItem(0, false);
                    }
                    submit.setEnabled(true);
                    sdialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending is refused while any item is unanswered; the dialog stays open.
                    if (noAnswer != 0) {
                        ToastUtils.showShortToast(getString(R.string.cannot_sub));
                        return;
                    }
                    // The request body is the serialized message wrapped by Utils.centerToBytes
                    // under code 1210202; further map entries attach files.
                    HashMap<String, Object> map = Utils.centerToBytes(1210202, subAnswer.toByteArray());
                    for (int i = 0; i < contents.size(); i++) {
                        String cacheData = contents.get(i).getCacheData();
                        if (cacheData == null || cacheData.equals("000000000000") || cacheData.equals("000000") || TextUtils.isEmpty(cacheData))
                            continue;
                        // For subjective items the cache holds a file name relative to lessonPath;
                        // that file is attached under its name when it exists.
                        if (contents.get(i).getType() == 24002) { // 主观题
                            if (new File(lessonPath + "/" + cacheData).exists()) {
                                map.put(cacheData, new File(lessonPath + "/" + cacheData));
                            }
                        }
                    }
                    // Both outcomes come back through callbacks; UI changes go through
                    // runOnUiThread or the handler.
                    MyHttpUtils.getInstance().request(iApp, map, CommunalProto.EmptyMessage.class, new MyHttpUtils.OnDataListener<CommunalProto.EmptyMessage>() {
                        @Override
                        public void onSuccess(CommunalProto.EmptyMessage message) {
                            // An id of -1 takes a separate path: the plan is removed from the
                            // pending count, the lists and the eval_plan table, listeners get
                            // event 12, a timing toast is shown and the activity closes without
                            // the success toast.
                            if (message.getId() == -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iApp.setWjCnt(iApp.getWjCnt() - 1);
                                        EvaluateActivity.evaluateBeans.remove(EvaluateBean.current);
                                        if (EvaluateActivity.evaluateBeans2.contains(EvaluateBean.current))
                                            EvaluateActivity.evaluateBeans2.remove(EvaluateBean.current);
                                        iApp.getEachDBManager().deleteTable("eval_plan", "plan_id = ? and course_id = ? and person_id = ?", new String[]{EvaluateBean.current.getPlanId() + "", EvaluateBean.current.getCourseId() + "", EvaluateBean.current.getPersonId() + ""});
                                        EventBus.getDefault().post(new DataChangeEvent(12));
                                        ToastUtils.showShortToast(getString(R.string.cannot_sub_time));
                                        finish();
                                    }
                                });
                            } else {
                                // Normal success: the count, table row and event are handled here,
                                // and message 3 dismisses the dialog, updates the lists and
                                // finishes on the main thread.
                                iApp.setWjCnt(iApp.getWjCnt() - 1);
                                iApp.getEachDBManager().deleteTable("eval_plan", "plan_id = ? and course_id = ? and person_id = ?", new String[]{EvaluateBean.current.getPlanId() + "", EvaluateBean.current.getCourseId() + "", EvaluateBean.current.getPersonId() + ""});
                                EventBus.getDefault().post(new DataChangeEvent(12));
                                handler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Message 2 re-enables submit and shows the failure toast; the dialog
                            // stays open for another attempt.
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            });
            sdialog.setContentView(subView);
        } else {
            // In-class submission: same scan and dialog, but a different message type, and only
            // the serialized message is emitted.
            LessonProto.SubmitEvalPlanAnswer.Builder builder = LessonProto.SubmitEvalPlanAnswer.newBuilder();
            builder.setEtScheduleId(EvaluateBean.current.getPlanId())
                    .setCourseId(EvaluateBean.current.getCourseId())
                    .setEtPersonId(EvaluateBean.current.getPersonId());
            // Same answered rule and resource mapping as the HTTP branch above.
            for (int i = 0; i < contents.size(); i++) {
                String cacheData = contents.get(i).getCacheData();
                String answerData = contents.get(i).getAnswer().getData();
                if ((cacheData == null || cacheData.equals("000000000000") || cacheData.equals("000000") || TextUtils.isEmpty(cacheData))
                        && (answerData == null || answerData.equals("000000000000") || answerData.equals("000000") || TextUtils.isEmpty(answerData))) {
                    if (noAnswerSeq == 0) {
                        noAnswerSeq = i + 1;
                    }
                    noAnswer++;
                    continue;
                }

                CommunalProto.ContentItemAnswer.Builder builder2 = CommunalProto.ContentItemAnswer.newBuilder();
                builder2.setContentItemId(Long.parseLong(contents.get(i).getContentId()));
                CommunalProto.DataResourcePb.Builder dRP = CommunalProto.DataResourcePb.newBuilder();
                dRP.setId(0);
                if (contents.get(i).getAnswer().getMimeType() == 2) { // 图片答案
                    dRP.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                } else if (contents.get(i).getAnswer().getMimeType() == 1) { // 文字答案
                    dRP.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                } else if (contents.get(i).getAnswer().getMimeType() == 6) { // h5文字答案
                    if (contents.get(i).getAnswer().getStorageType() == 25000)
                        dRP.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    else
                        dRP.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dRP.setMimeType(CommunalProto.MimeType2.MT_H5);
                    dRP.setData(Utils.isNoEmpty(cacheData) ? cacheData : answerData);
                }

                builder2.setDataResourcePb(dRP.build());
                builder.addItemAnswer(builder2.build());
            }

            LessonProto.SubmitEvalPlanAnswer subAnswer = builder.build();

            sdialog = new Dialog(this, R.style.Dialog_FS);
            final View subView = LayoutInflater.from(this).inflate(R.layout.s_paper_sub_dialog, null);
            final TextView cancel = subView.findViewById(R.id.cancel);
            TextView title = subView.findViewById(R.id.title);
            TextView data_tv = subView.findViewById(R.id.data_tv);
            ImageView icon_iv = subView.findViewById(R.id.icon_iv);
            TextView sure = subView.findViewById(R.id.sure);
            title.setText(getString(R.string.sub_wj));
            if (noAnswer != 0) {
                data_tv.setText(getString(R.string.finish_all));
                cancel.setText(getString(R.string.finish_wj));
                icon_iv.setImageResource(R.drawable.s_paper_no);
            } else {
                data_tv.setText(getString(R.string.finished_wj));
                cancel.setText(getString(R.string.check_up));
                icon_iv.setImageResource(R.drawable.s_paper_yes);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noAnswer != 0 && noAnswerSeq > 0) {
                        testvp.setCurrentItem(noAnswerSeq - 1, false);
                    } else {
                        testvp.setCurrentItem(0, false);
                    }
                    submit.setEnabled(true);
                    sdialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noAnswer != 0) {
                        ToastUtils.showShortToast(getString(R.string.cannot_sub));
                        return;
                    }
                    // Sent as event 302097 on the shared client; on reply the eval_plan row is
                    // deleted and message 3 finishes up, while the pending count in iApp is left
                    // as it is.
                    PersentLessonActivity.client.emit(302097, subAnswer.toByteArray(), null, new ProtoCallback(CommunalProto.EmptyMessage.class, new TPCallBack<CommunalProto.EmptyMessage>() {
                        @Override
                        public void onData(CommunalProto.EmptyMessage emptyMessage, byte[] bytes, File file) {
                            iApp.getEachDBManager().deleteTable("eval_plan", "plan_id = ? and course_id = ? and person_id = ?", new String[]{EvaluateBean.current.getPlanId() + "", EvaluateBean.current.getCourseId() + "", EvaluateBean.current.getPersonId() + ""});
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void oError(int errId) {
                            handler.sendEmptyMessage(2);
                        }
                    }));
                }
            });
            sdialog.setContentView(subView);
        }

        // Shared by both branches: outside taps close the dialog and any dismissal re-enables
        // submit.
        sdialog.setCanceledOnTouchOutside(true);
        sdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submit.setEnabled(true);
            }
        });
        WindowManager.LayoutParams p = sdialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        // Width is the screen width less 300 px; on a 1080 px wide screen the dialog is 780 px
        // wide, and its height wraps the content.
        p.width = iApp.getScreenWidth() - 300;    //宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度
        sdialog.getWindow().setAttributes(p);     //设置生效
        sdialog.show();
    }

    /**
     * Injects script that reports every img src to readImageUrl and makes each image call
     * openImage with its src when tapped; "imagelistner" must match the name given to
     * addJavascriptInterface. Called from onPageFinished, when the page's images exist.
     */
    private void addImageClickListner1(WebView webView) {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                " for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src); " +
                "  objs[i].onclick=function()  " +
                " {  " +
                "   window.imagelistner.openImage(this.src);  " +
                "  }  " +
                "}" +
                "})()");
    }

    /**
     * Caches one WebView image into a local file in the background: sources starting with "http"
     * are downloaded, all others are decoded as base64. When IatApplication.executorService is
     * null the task is dropped and this call caches nothing, so openImage finds no file for it.
     */
    private void initImg(final String url, final String path) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("http")) {
                    downNetFile(url, path);
                } else {
                    base64ToFile(url, path);
                }
            }
        };
        if (IatApplication.executorService != null)
            IatApplication.executorService.execute(task);
    }

    /**
     * 下载网络图片
     */
    private void downNetFile(String url, final String filePath) {
        // Downloads to filePath; on failure the partial file is deleted so the existence check in
        // openImage does not find a broken image.
        MyHttpUtils.getInstance().download(url, filePath, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String messsge) {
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

    /**
     * base64字符串转化成图片
     */
    public static boolean base64ToFile(String strImg, String filePath) { // 对字节数组字符串进行Base64解码并生成图片
        // Restores URL-encoded plus signs ("%2B") before decoding with the default flags, writes
        // the bytes to filePath and closes the stream; any exception, including bad base64 input,
        // yields false.
        try {
            // Base64解码
            byte[] b = Base64.decode(strImg.replaceAll("%2B", "\\+"), Base64.DEFAULT);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {// 调整异常数据
                    b[i] += 256;
                }
            }
            // 写入图片文件
            try (OutputStream out = new FileOutputStream(filePath)) {
                out.write(b);
                out.flush();
            }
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
     * dp 转相应的px值
     */
    private int dp2px(float dpValue) {
        // Rounds to the nearest pixel: 30 dp at density 2.75 gives 82.5 + 0.5 = 83.0, so 83 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps replyFile2 so onCreate can restore it if the activity is recreated while an
        // external camera or editor screen is open.
        outState.putString("file_path", replyFile2);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The picker sees every result first so its gallery callback can fire; the checks below
        // handle this activity's own request codes and apply to the page currently shown.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        // Code 1005 comes from ReplyEditActivity; a "type" of "file" means the editor saved HTML
        // to replyFile2, any other value means the HTML arrives in the "data" extra.
        if (requestCode == 1005 && data != null && Utils.isNoEmpty(data.getStringExtra("type"))) {
            if (data.getStringExtra("type").equals("file")) {
                // The cache records the file name and the answer storage becomes LOCAL_FILE; the
                // placeholder image is swapped for the web view showing the file.
                if (new File(replyFile2).exists()) {
                    View view = adapter.getPrimaryItem();
                    ImageView st_img = view.findViewById(R.id.h5_img);
                    MyWebView answer_wv = view.findViewById(R.id.answer_wv);
                    Content content1 = contents.get(testvp.getCurrentItem());
                    content1.setCache(content1.getContentId() + "_reply2.h5");
                    st_img.setVisibility(View.GONE);
                    answer_wv.setVisibility(View.VISIBLE);
                    answer_wv.loadDataWithBaseURL(null, Utils.readH5File(replyFile2), "text/html", "UTF-8", null);
                    content1.setAnswerStroageType(CommunalProto.StorageType.LOCAL_FILE);
                }
            } else {
                // Inline HTML is cached as-is, shown after the h5_head prefix, and marked
                // SHORT_TEXT.
                View view = adapter.getPrimaryItem();
                ImageView st_img = view.findViewById(R.id.h5_img);
                MyWebView answer_wv = view.findViewById(R.id.answer_wv);
                Content content1 = contents.get(testvp.getCurrentItem());
                content1.setCache(data.getStringExtra("data"));
                st_img.setVisibility(View.GONE);
                answer_wv.setVisibility(View.VISIBLE);
                answer_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + data.getStringExtra("data"), "text/html", "UTF-8", null);
                content1.setAnswerStroageType(CommunalProto.StorageType.SHORT_TEXT);
            }
        } else if (requestCode == 3 // 裁切
                || requestCode == 4) { // 画笔 后
            // Codes 3 (crop) and 4 (drawing) both rewrite replyFile2 in place; it is decoded,
            // compressed back into the same file and shown, and the cache is set to the file name.
            Bitmap bitmap = BitmapFactory.decodeFile(replyFile2);
            View view = adapter.getPrimaryItem();
            ImageView answer_img = view.findViewById(R.id.answer_img);
            answer_img.setImageResource(R.drawable.s_pic_loading);
            Content content1 = contents.get(testvp.getCurrentItem());
            content1.setCache(content1.getContentId() + "_reply2.jpg");

            ImageCompereUtils.compressImg(bitmap, new File(replyFile2), this);
            Utils.setImgHight(answer_img, iApp, replyFile2);
            answer_img.setImageBitmap(BitmapFactory.decodeFile(replyFile2));
        } else if (requestCode == 5) { // 相机 后
            // Code 5 is the camera; a missing file means no photo was written, so nothing changes.
            // Otherwise the photo goes through ImageCompereUtils.rotaingImageView and is
            // compressed into the same file before display.
            File file = new File(replyFile2);
            if (!file.exists()) {
                return;
            }
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), new File(replyFile2), this);
            View view = adapter.getPrimaryItem();
            ImageView answer_img = view.findViewById(R.id.answer_img);
            answer_img.setImageResource(R.drawable.s_pic_loading);
            Content content1 = contents.get(testvp.getCurrentItem());
            content1.setCache(content1.getContentId() + "_reply2.jpg");

            Utils.setImgHight(answer_img, iApp, replyFile2);
            answer_img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /**
     * Crops the answer image in place: the crop app reads a copy and writes its output to the
     * original path, and the result arrives as request code 3.
     */
    private void crop(String path) {
        // 先复制一份要裁切的图片
        String cpath = lessonPath + "/_reply_tmp.jpg";
        // The copy keeps the crop input apart from the output file that the crop app overwrites.
        Utils.copyFile(path, cpath);

        Intent intent = new Intent("com.android.camera.action.CROP");//裁剪图片
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri imageUri;
        // The output URI targets the original answer file, so the cropped image replaces it and
        // onActivityResult re-reads it through replyFile2.
        Uri outputUri = Uri.fromFile(new File(path));
        // From Android N plain file URIs can't be shared, so input and output go through
        // FileProvider with read and write grants, and the output URI is also put in ClipData so
        // the grant covers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            outputUri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(path));
            intent.setClipData(ClipData.newRawUri("", outputUri));
            imageUri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(cpath));
            intent.setDataAndType(imageUri, "image/*");
        } else {
            imageUri = Uri.fromFile(new File(cpath));
            intent.setDataAndType(imageUri, "image/*");
        }

        intent.putExtra("s_crop", "true");
        intent.putExtra("return-data", false);// 这里不设置为true 返回的图片为缩略图

        intent.putExtra("output", outputUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        // Deletes the plan's scratch directory with all downloaded and answer files, and drops
        // queued handler work such as pending openImage runnables.
        super.onDestroy();
        if (lessonPath != null) Utils.deleteDir(new File(lessonPath));
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 下载文件
     */
    private void downFile(final Option answer, final File answerFile, long dataId, final ImageView imageView) {
        // Fetches a file by data id under code 200002 into answerFile; the option's down flag is
        // cleared on both outcomes, so after a failure the download starts again the next time the
        // page is built. On success Glide loads the file into the view on the main thread.
        CommunalProto.FileDownload.Builder fileDownload8 = CommunalProto.FileDownload.newBuilder();
        fileDownload8.setId(dataId); // download id
        HashMap<String, Object> map8 = Utils.centerToBytes(200002, fileDownload8.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map8, answerFile, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                answer.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext())
                                .load(answerFile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {
                answer.setDown(false);
            }
        });
    }

    /**
     * Downloads a question's HTML file and, on the main thread, clears the down flag and loads the
     * file into the given WebView.
     */
    private void downHtml(final File file, final Content content, final WebView wv) {
        CommunalProto.FileDownload.Builder fileDownload8 = CommunalProto.FileDownload.newBuilder();
        fileDownload8.setId(content.getData().getDataId()); // download id
        HashMap<String, Object> map8 = Utils.centerToBytes(200002, fileDownload8.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map8, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        wv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 下载文件
     */
    private void downFile(final Content content, final File answerFile, long dataId, final ImageView imageView) {
        // Same as the Option overload, but the down flag is tracked on the Content.
        CommunalProto.FileDownload.Builder fileDownload8 = CommunalProto.FileDownload.newBuilder();
        fileDownload8.setId(dataId); // download id
        HashMap<String, Object> map8 = Utils.centerToBytes(200002, fileDownload8.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map8, answerFile, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext())
                                .load(answerFile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Asks for a resource URL (setIsResUrl(true)) instead of the file bytes and hands a non-empty
     * URL to the video view; on failure the video has no source.
     */
    private void getFileUrl(final Content content, final VideoView actDataVideo) {
        CommunalProto.FileDownload.Builder fileDownload5 = CommunalProto.FileDownload.newBuilder();
        fileDownload5.setId(content.getData().getDataId())
                .setIsResUrl(true);
        HashMap<String, Object> map5 = Utils.centerToBytes(200002, fileDownload5.build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, map5, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url)) {
                            actDataVideo.setUrl(url);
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
     * Reads the platform navigation_bar_height dimension in pixels; onCreate calls it only when
     * checkDeviceHasNavigationBar reports a bar.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Calls Display.getRealMetrics through reflection so the height includes system bars; if the
     * call fails it returns 0.
     */
    private int getRealScreenHeight() {
        Display dpy = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int height = 0;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(dpy, dm);
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Starts from the platform config_showNavigationBar flag, then lets the qemu.hw.mainkeys
     * system property override it: "1" means no bar, "0" means a bar, anything else keeps the
     * config value. Reflection errors are ignored.
     */
    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Holds the activity weakly and handles a message only while it is still reachable; the
     * branches themselves read the activity's fields directly.
     */
    private class MyHandler extends Handler {
        private WeakReference<WjDetailActivity2> activityWeakReference;

        public MyHandler(WjDetailActivity2 wjDetailActivity) {
            activityWeakReference = new WeakReference<WjDetailActivity2>(wjDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            WjDetailActivity2 wjDetailActivity = activityWeakReference.get();
            if (wjDetailActivity != null) {
                // Message 1 rebuilds the adapter and tabs, reselects currNum and highlights that
                // tab by hand, repeating the tab setup from onCreate.
                if (msg.what == 1) {
                    adapter = new TestVpAdapter();
                    testvp.setAdapter(adapter);
                    // 使用 TabLayout 和 ViewPager 相关联
                    testtl.setupWithViewPager(testvp);
                    testvp.setCurrentItem(currNum, false);
                    for (int i = 0; i < testtl.getTabCount(); i++) {
                        TabLayout.Tab tab = testtl.getTabAt(i);
                        if (tab != null) tab.setCustomView(adapter.getTabView(i));
                    }
                    if (testtl.getTabCount() > 0) {
                        TextView view = (TextView) testtl.getTabAt(currNum).getCustomView();
                        view.setTextColor(Color.WHITE);
                        view.setBackgroundResource(R.drawable.s_test_choose_shape);
                    }
                    testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                    //设置TabLayout底部指示线的颜色
                    testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                    // 可以左右滑动的选项卡
                    testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                    //设置TabLayout底部指示线的颜色(点击)
                    testtl.setSelectedTabIndicatorColor(Color.WHITE);
                }
                // Submission failure: submit is enabled again so the user can retry.
                if (msg.what == 2) {
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.sub_fail));
                }
                // Submission success: close the dialog, remove the current plan from
                // EvaluateActivity's lists when type is 0 and those lists exist, otherwise from
                // PersentLessonActivity's list when it exists, then finish.
                if (msg.what == 3) {
                    if (sdialog != null) sdialog.dismiss();
                    ToastUtils.showShortToast(getString(R.string.sub_succ));
                    if (type == 0 && EvaluateActivity.evaluateBeans != null) {
                        EvaluateActivity.evaluateBeans.remove(EvaluateBean.current);
                        if (EvaluateActivity.evaluateBeans2.contains(EvaluateBean.current))
                            EvaluateActivity.evaluateBeans2.remove(EvaluateBean.current);
                    } else if (null != PersentLessonActivity.evaluateBeans) {
                        // 课堂内提交
                        PersentLessonActivity.evaluateBeans.remove(EvaluateBean.current);
                    }

                    finish();
                }
                // Message 6 shows msg.obj as a toast, so its obj must be a String.
                if (msg.what == 6) {
                    ToastUtils.showShortToast((String) msg.obj);
                }
            }
        }
    }

    /**
     * Builds one page per Content; page views hold no answer state of their own, and answers live
     * in the Content objects, so a rebuilt page shows them again.
     */
    public class TestVpAdapter extends PagerAdapter {
        /**
         * The page most recently passed to setPrimaryItem; onActivityResult and the gallery
         * callback use it to find the shown page's answer views.
         */
        private View mCurrentView;

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * The page view itself is the key object, matching what instantiateItem returns.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a page in three parts: the question area (text, image, video or HTML by data mime
         * type), the answer area (choice options or a subjective input by item type), and the
         * toggle and next/submit buttons. Every answer edit goes into the Content cache.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 将XML布局转换为View对象
            final Content content = contents.get(position);
            View view = LayoutInflater.from(WjDetailActivity2.this).inflate(R.layout.test_vp_item, container, false);

            TextView act_title = (TextView) view.findViewById(R.id.act_title); // 活动标题
            TextView act_data_text = (TextView) view.findViewById(R.id.act_data_text);
            ImageView act_data_iv = (ImageView) view.findViewById(R.id.act_data_iv);
            VideoView actDataVideo = (VideoView) view.findViewById(R.id.act_data_video);
            MyWebView data_wv = (MyWebView) view.findViewById(R.id.data_wv);
            ImageView up_down = (ImageView) view.findViewById(R.id.up_down);
            // The title is the sequence number plus a bracketed type label, e.g. "3. 【" + the mult
            // string + "】" for a multiple-choice item numbered 3.
            if (content != null && content.getType() == 24001) {
                if (content.getAllowMult() == 1) {
                    act_title.setText(content.getSeqNum() + ". 【" + getString(R.string.mult) + "】");
                } else {
                    act_title.setText(content.getSeqNum() + ". 【" + getString(R.string.only) + "】");
                }
            } else if (content != null && content.getType() == 24002) {
                act_title.setText(content.getSeqNum() + ". 【" + getString(R.string.reply) + "】");
            }
            if (content != null && content.getData().getMimeType() == 1) {
                act_data_text.setVisibility(View.VISIBLE);
                act_data_text.setText(content.getData().getData());
            }
            if (content != null && content.getData().getMimeType() == 2) {
                act_data_iv.setVisibility(View.VISIBLE);
                // Question files are stored as lessonPath/<dataId>.<data>; the down flag prevents
                // a second download while one is running, and during that download the file is not
                // shown here.
                String questionFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData(); // 问题文件
                File questionImg = new File(questionFile);
                if (questionImg.exists() && !content.isDown()) {
                    Utils.setImgHight(act_data_iv, iApp, questionFile);
                    act_data_iv.setImageBitmap(BitmapFactory.decodeFile(questionFile));
                } else if (!content.isDown()) {
                    content.setDown(true);
                    downFile(content, questionImg, content.getData().getDataId(), act_data_iv);
                }
                final String answerFile1 = questionFile;
                // Opens the question image full screen with a shared-element transition named
                // "sharedView".
                act_data_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity.class);
                        intent.putExtra("file", answerFile1);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity2.this, act_data_iv, "sharedView");
                        startActivity(intent, options.toBundle());
                    }
                });
            }
            // Mime types 5 and 4 both play as video: a local file when it exists and is not
            // downloading, otherwise a URL requested from the server.
            if (content != null && (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4)) {
                actDataVideo.setVisibility(View.VISIBLE);
                VideoColler videoColler = new VideoColler(WjDetailActivity2.this);
                videoColler.setTitle(content.getContentName());
                actDataVideo.setVideoController(videoColler);

                String localFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
                File file2 = new File(localFile);
                if (file2.exists() && !content.isDown()) {
                    actDataVideo.setUrl("file:///" + file2.getAbsolutePath());
                } else if (!content.isDown()) {
                    getFileUrl(content, actDataVideo);
                }
            }

            // HTML question: storage 25001 holds markup inline and is shown after the h5_head
            // prefix; 25000 refers to a file in lessonPath, downloaded first if missing.
            if (content != null && content.getData().getMimeType() == 6) {
                data_wv.setVisibility(View.VISIBLE);
                WebSettings webSettings = data_wv.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptEnabled(true);
                if (content.getData().getStorageType() == 25001) {
                    data_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getData().getData(), "text/html", "UTF-8", null);
                } else if (content.getData().getStorageType() == 25000) {
                    File htmlFile = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    if (htmlFile.exists() && !content.isDown()) {
                        data_wv.loadDataWithBaseURL(null, Utils.readH5File(htmlFile.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else if (!content.isDown()) {
                        content.setDown(true);
                        downHtml(htmlFile, content, data_wv);
                    }
                }
                // Each page gets its own bridge with its position, so cached image names
                // (data<position>_<i>.png) do not collide between pages.
                data_wv.addJavascriptInterface(new JavascriptInterface1(WjDetailActivity2.this, position), "imagelistner");
                final MyWebView dataWv = data_wv;
                data_wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links open in this same WebView; clearing tiaozhuan tells the openImage
                        // runnable fired by the same tap to do nothing.
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The image hooks are injected again after every page load, including
                        // pages reached through links.
                        addImageClickListner1(dataWv);
                    }
                });
            }
            final ScrollView answer_view = (ScrollView) view.findViewById(R.id.option_view); // 选项视图
            // Twelve slots per array, index 0 to 11 matching the a to l drawables; layouts, imgs,
            // tvs and ivs form the full option list, imgs2 the compact letter row.
            final RelativeLayout[] layouts = {(RelativeLayout) view.findViewById(R.id.layout_a), (RelativeLayout) view.findViewById(R.id.layout_b),
                    (RelativeLayout) view.findViewById(R.id.layout_c), (RelativeLayout) view.findViewById(R.id.layout_d), (RelativeLayout) view.findViewById(R.id.layout_e),
                    (RelativeLayout) view.findViewById(R.id.layout_f), (RelativeLayout) view.findViewById(R.id.layout_g), (RelativeLayout) view.findViewById(R.id.layout_h),
                    (RelativeLayout) view.findViewById(R.id.layout_i), (RelativeLayout) view.findViewById(R.id.layout_j), (RelativeLayout) view.findViewById(R.id.layout_k),
                    (RelativeLayout) view.findViewById(R.id.layout_l)};
            final ImageView[] imgs = {(ImageView) view.findViewById(R.id.imga), (ImageView) view.findViewById(R.id.imgb), (ImageView) view.findViewById(R.id.imgc),
                    (ImageView) view.findViewById(R.id.imgd), (ImageView) view.findViewById(R.id.imge), (ImageView) view.findViewById(R.id.imgf),
                    (ImageView) view.findViewById(R.id.imgg), (ImageView) view.findViewById(R.id.imgh), (ImageView) view.findViewById(R.id.imgi),
                    (ImageView) view.findViewById(R.id.imgj), (ImageView) view.findViewById(R.id.imgk), (ImageView) view.findViewById(R.id.imgl)};
            final TextView[] tvs = {(TextView) view.findViewById(R.id.imga_tv), (TextView) view.findViewById(R.id.imgb_tv), (TextView) view.findViewById(R.id.imgc_tv),
                    (TextView) view.findViewById(R.id.imgd_tv), (TextView) view.findViewById(R.id.imge_tv), (TextView) view.findViewById(R.id.imgf_tv),
                    (TextView) view.findViewById(R.id.imgg_tv), (TextView) view.findViewById(R.id.imgh_tv), (TextView) view.findViewById(R.id.imgi_tv),
                    (TextView) view.findViewById(R.id.imgj_tv), (TextView) view.findViewById(R.id.imgk_tv), (TextView) view.findViewById(R.id.imgl_tv)};
            final ImageView[] ivs = {(ImageView) view.findViewById(R.id.imga_iv), (ImageView) view.findViewById(R.id.imgb_iv), (ImageView) view.findViewById(R.id.imgc_iv),
                    (ImageView) view.findViewById(R.id.imgd_iv), (ImageView) view.findViewById(R.id.imge_iv), (ImageView) view.findViewById(R.id.imgf_iv),
                    (ImageView) view.findViewById(R.id.imgg_iv), (ImageView) view.findViewById(R.id.imgh_iv), (ImageView) view.findViewById(R.id.imgi_iv),
                    (ImageView) view.findViewById(R.id.imgj_iv), (ImageView) view.findViewById(R.id.imgk_iv), (ImageView) view.findViewById(R.id.imgl_iv)};
            final LinearLayout option_view2 = (LinearLayout) view.findViewById(R.id.option_view2); // 选项
            final ImageView[] imgs2 = {(ImageView) view.findViewById(R.id.imga2), (ImageView) view.findViewById(R.id.imgb2), (ImageView) view.findViewById(R.id.imgc2),
                    (ImageView) view.findViewById(R.id.imgd2), (ImageView) view.findViewById(R.id.imge2), (ImageView) view.findViewById(R.id.imgf2),
                    (ImageView) view.findViewById(R.id.imgg2), (ImageView) view.findViewById(R.id.imgh2), (ImageView) view.findViewById(R.id.imgi2),
                    (ImageView) view.findViewById(R.id.imgj2), (ImageView) view.findViewById(R.id.imgk2), (ImageView) view.findViewById(R.id.imgl2)};
            final LinearLayout option_answer = (LinearLayout) view.findViewById(R.id.option_answer);
            ImageView answer_icon = (ImageView) view.findViewById(R.id.answer_icon);
            TextView option_score = (TextView) view.findViewById(R.id.option_score);
            TextView option_correct_tv = (TextView) view.findViewById(R.id.option_correct_tv);
            TextView correct_answer = (TextView) view.findViewById(R.id.correct_answer);
            TextView all_lv = (TextView) view.findViewById(R.id.all_lv);

            final LinearLayout zhuguan_view = (LinearLayout) view.findViewById(R.id.zhuguan_view);
            TextView submit2 = (TextView) view.findViewById(R.id.submit);
            LinearLayout opt_layout = (LinearLayout) view.findViewById(R.id.opt_layout);
            ImageView choose_pic = (ImageView) view.findViewById(R.id.choose_pic);
            ImageView corp = (ImageView) view.findViewById(R.id.corp);
            ImageView draw = (ImageView) view.findViewById(R.id.draw);
            ImageView roll = (ImageView) view.findViewById(R.id.roll);
            final ImageView answer_img = (ImageView) view.findViewById(R.id.answer_img);
            final EditText answer_text = (EditText) view.findViewById(R.id.answer_text);
            final MyWebView answer_wv = (MyWebView) view.findViewById(R.id.answer_wv);
            final ImageView h5_img = (ImageView) view.findViewById(R.id.h5_img);
            final TextView h5_img2 = (TextView) view.findViewById(R.id.h5_img2);

            LinearLayout reply_score = (LinearLayout) view.findViewById(R.id.reply_score);
            ImageView zhuguan_icon = (ImageView) view.findViewById(R.id.zhuguan_icon);
            TextView zhuguan_score = (TextView) view.findViewById(R.id.zhuguan_score);
            TextView zhuguan_correct_tv = (TextView) view.findViewById(R.id.zhuguan_correct_tv);
            TextView zhuguan_all_score = (TextView) view.findViewById(R.id.zhuguan_all_score);
            final LinearLayout reply_answer = (LinearLayout) view.findViewById(R.id.reply_answer); // 主观题答案
            ViewGroup.LayoutParams params = reply_answer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The subjective answer box takes half of scheduleContentH.
            params.height = scheduleContentH / 2;
            reply_answer.setLayoutParams(params);
            LinearLayout my_answer = (LinearLayout) view.findViewById(R.id.my_answer);
            TextView my_answer_tv = (TextView) view.findViewById(R.id.my_answer_tv);
            View my_answer_line = view.findViewById(R.id.my_answer_line);
            LinearLayout correct = (LinearLayout) view.findViewById(R.id.correct);
            TextView correct_tv = (TextView) view.findViewById(R.id.correct_tv);
            View correct_line = view.findViewById(R.id.correct_line);
            LinearLayout mark = (LinearLayout) view.findViewById(R.id.mark);
            TextView mark_tv = (TextView) view.findViewById(R.id.mark_tv);
            View mark_line = view.findViewById(R.id.mark_line);
            LinearLayout notation = (LinearLayout) view.findViewById(R.id.notation);
            TextView notation_tv = (TextView) view.findViewById(R.id.notation_tv);
            View notation_line = view.findViewById(R.id.notation_line);
            TextView reply_txt = (TextView) view.findViewById(R.id.reply_txt);
            MyWebView reply_wv = (MyWebView) view.findViewById(R.id.reply_wv);
            ImageView reply_img = (ImageView) view.findViewById(R.id.reply_img);

            WebSettings webSettings = reply_wv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);

            // Reset for each new page; see the notes on the fields.
            showSub = false;
            showOption = true;

            if (content != null && content.getType() == 24001) { // 选择题
                // Multiple-choice items use the selector6 drawables and single-choice items
                // selector3, for both button sets.
                if (content.getAllowMult() == 1) { // 多选题答案框
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector6);

                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector6);
                } else { // 单选按钮
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector3);

                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector3);
                }

                // When no option carries data the full list has nothing to show, so only the
                // compact row is used.
                final List<Option> options = content.getOptions(iApp.getEachDBManager());
                boolean hasOption = false;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getData() != null) {
                        hasOption = true;
                        break;
                    }
                }
                submit2.setVisibility(View.VISIBLE);

                for (int i = 0; i < imgs2.length; i++) {
                    imgs2[i].setActivated(true);
                }

                if (options.size() > 0 && hasOption) {
                    answer_view.setVisibility(View.VISIBLE);
                    up_down.setVisibility(View.VISIBLE);
                    up_down.setImageResource(R.drawable.s_act_data_down);
                    for (int i = 0; i < imgs.length; i++) {
                        imgs[i].setActivated(true);
                    }
                    // Slots are filled in option order: text options show their text, image
                    // options their file, downloaded once like question images.
                    for (int i = 0; i < options.size(); i++) {
                        layouts[i].setVisibility(View.VISIBLE);
                        Option option = options.get(i);
                        imgs[i].setEnabled(true);
                        if (option.getData().getMimeType() == 1) {
                            tvs[i].setVisibility(View.VISIBLE);
                            tvs[i].setText(option.getData().getData());
                            ivs[i].setVisibility(View.GONE);
                        } else if (option.getData().getMimeType() == 2) {
                            File file = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                            if (file.exists() && !option.isDown()) {
                                ivs[i].setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            } else if (!option.isDown() && !option.isDown()) {
                                option.setDown(true);
                                downFile(option, file, option.getData().getDataId(), ivs[i]);
                            }

                            final List<Option> options1 = options;
                            final ImageView[] ivs1 = ivs;
                            final int finalI = i;
                            // Opens a gallery of all option images already on disk, starting at
                            // this one; e.g. with images for options A and C present and C tapped,
                            // the list is [A, C] and the index is 1.
                            ivs[finalI].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity2.class);
                                    ArrayList<String> arrayList = new ArrayList<>();
                                    int index = 0;
                                    for (int i = 0; i < options1.size(); i++) {
                                        Option option1 = options1.get(i);
                                        if (option1.getData().getMimeType() == 2 && new File(lessonPath + "/" + option1.getData().getDataId() + "." + option1.getData().getData()).exists()) {
                                            arrayList.add(lessonPath + "/" + option1.getData().getDataId() + "." + option1.getData().getData());
                                        }
                                    }
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        if (arrayList.get(i).equals(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData())) {
                                            index = i;
                                        }
                                    }
                                    intent.putExtra("files", arrayList);
                                    intent.putExtra("index", index);
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity2.this, ivs1[finalI], "sharedView");
                                    startActivity(intent, options.toBundle());
                                }
                            });
                        }
                        imgs[i].setEnabled(true);
                        // Selection comes from the cache string, or else the stored answer, where
                        // character i equal to '1' selects option i; "010000" selects B only, and
                        // a shorter string leaves later options unselected.
                        if (Utils.isNoEmpty(content.getCacheData())) {
                            imgs[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' : false);
                        } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                            imgs[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' : false);
                        }

                        final ImageView[] imgs1 = imgs;
                        imgs[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the tapped button by view id and toggles it; for single
                                // choice every other button is then cleared.
                                for (int j = 0; j < 12; j++) {
                                    if (v.getId() == imgs1[j].getId()) {
                                        imgs1[j].setSelected(!imgs1[j].isSelected());
                                        break;
                                    }

                                }
                                if (content.getAllowMult() == 0) { // 不是多选
                                    for (int j = imgs1.length - 1; j >= 0; j--) {
                                        if (imgs1[j].getId() != v.getId()) {
                                            imgs1[j].setSelected(false);
                                        }
                                    }
                                }
                                // Encodes the slots as '1'/'0' in 6 characters when the item has
                                // at most 6 options, else 12, and stores the string with the
                                // item's act id; e.g. 4 options with B and D selected gives
                                // "010100".
                                char[] chars = new char[content.getOptionNum() <= 6 ? 6 : 12];
                                for (int j = 0; j < (content.getOptionNum() <= 6 ? 6 : 12); j++) {
                                    chars[j] = imgs1[j].isSelected() ? '1' : '0';
                                }
                                String s = new String(chars);
                                content.setCache(iApp.getEachDBManager(), s, content.getActId());
                            }
                        });
                    }

                    // Row heights are summed after layout (post), since they read 0 before it;
                    // once the total reaches half of scheduleContentH the scroll view is capped at
                    // that height, e.g. a 1600 px area and 200 px rows cap it at 800 px after the
                    // fourth row.
                    final int[] pageH = new int[]{0};
                    for (int i = 0; i < layouts.length; i++) {
                        final int finalI = i;
                        layouts[i].post(new Runnable() {//避免尺寸为空
                            @Override
                            public void run() {

                                pageH[0] += layouts[finalI].getHeight();
                                if (scheduleContentH / 2 <= pageH[0]) {
                                    ViewGroup.LayoutParams params = answer_view.getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.height = scheduleContentH / 2;
                                    answer_view.setLayoutParams(params);
                                }
                            }
                        });
                    }
                } else {
                    // Without option data only the compact row is shown and the toggle is hidden.
                    option_view2.setVisibility(View.VISIBLE);
                    up_down.setVisibility(View.GONE);
                }
                // The compact row shows the first getOptionNum buttons and uses the same read and
                // encode rules as the full list.
                for (int i = 11; i >= 0; i--) {
                    imgs2[i].setVisibility(content.getOptionNum() > i ? View.VISIBLE : View.GONE);
                    imgs2[i].setEnabled(true);
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        imgs2[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' : false);
                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        imgs2[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' : false);
                    }
                    final ImageView[] imgs1 = imgs2;
                    imgs2[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int j = 0; j < 12; j++) {
                                if (v.getId() == imgs1[j].getId()) {
                                    imgs1[j].setSelected(!imgs1[j].isSelected());
                                    break;
                                }

                            }
                            if (content.getAllowMult() == 0) { // 不是多选
                                for (int j = imgs1.length - 1; j >= 0; j--) {
                                    if (imgs1[j].getId() != v.getId()) {
                                        imgs1[j].setSelected(false);
                                    }
                                }
                            }
                            char[] chars = new char[content.getOptionNum() <= 6 ? 6 : 12];
                            for (int j = 0; j < (content.getOptionNum() <= 6 ? 6 : 12); j++) {
                                chars[j] = imgs1[j].isSelected() ? '1' : '0';
                            }
                            String s = new String(chars);
                            content.setCache(iApp.getEachDBManager(), s, content.getActId());
                        }
                    });
                }
            } else if (content != null && content.getType() == 24002) { // 主观题
                // Subjective item: the answer input is chosen by the answer mime type, 2 image, 1
                // text, 6 HTML, 7 a fixed file icon.
                zhuguan_view.setVisibility(View.VISIBLE);
                submit2.setVisibility(View.VISIBLE); // 下一题 OR 完成

                up_down.setImageResource(R.drawable.s_act_data_down);
                showSub = true;

                if (content.getAnswer().getMimeType() == 2) {
                    opt_layout.setVisibility(View.VISIBLE); // 图片作答按钮
                    answer_text.setVisibility(View.GONE);
                    h5_img.setVisibility(View.GONE);
                    answer_wv.setVisibility(View.GONE);
                    h5_img2.setVisibility(View.GONE);
                    final ImageView answerImg = answer_img;
                    answerImg.setVisibility(View.VISIBLE);
                    // The image answer file is lessonPath/<contentId>_reply2.jpg; it is shown only
                    // when the cache is set and the file exists.
                    final String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.jpg";
                    if (Utils.isNoEmpty(content.getCacheData()) && new File(replyfile2).exists()) {
                        Bitmap loacalBitmap = BitmapFactory.decodeFile(replyfile2);
                        Utils.setImgHight(answerImg, iApp, replyfile2);
                        if (loacalBitmap != null) answerImg.setImageBitmap(loacalBitmap);
                    }
                    choose_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pic is true when the question itself is an image, which makes the
                            // "former" choice visible so the question image can start the answer.
                            showDialog(answerImg, content, content.getData().getMimeType() == 2);
                        }
                    });
                    answerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With an answer present a tap views it full screen; otherwise it
                            // opens the source dialog.
                            if (new File(replyfile2).exists() && Utils.isNoEmpty(content.getCacheData())) {
                                Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity.class);
                                intent.putExtra("file", replyfile2);
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity2.this, answerImg, "sharedView");
                                startActivity(intent, options.toBundle());
                                return;
                            }
                            showDialog(answerImg, content, content.getData().getMimeType() == 2);
                        }
                    });

                    corp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Crop, draw and rotate all need an existing answer file and show
                            // cannot_opt otherwise.
                            if (new File(replyfile2).exists()) {
                                WjDetailActivity2.this.crop(replyfile2);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    draw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists()) {
                                Intent intent = new Intent(WjDetailActivity2.this, DrawImageActivity.class);
                                intent.putExtra("replyFile", replyfile2);
                                startActivityForResult(intent, 4);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    roll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists()) {
                                // Rotation rewrites the file turned 90 degrees clockwise as JPEG
                                // quality 90 and reloads it into the view.
                                doRotate(replyfile2);
                                Bitmap loacalBitmap = BitmapFactory.decodeFile(replyfile2);
                                Utils.setImgHight(answerImg, iApp, replyfile2);
                                answerImg.setImageBitmap(loacalBitmap);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    opt_layout.setVisibility(View.GONE);
                } else if (content.getAnswer().getMimeType() == 1) {
                    opt_layout.setVisibility(View.GONE); // 图片作答按钮
                    answer_text.setVisibility(View.GONE);
                    h5_img.setVisibility(View.GONE);
                    answer_wv.setVisibility(View.GONE);
                    h5_img2.setVisibility(View.GONE);
                    answer_img.setVisibility(View.GONE);

                    // Text answers show the cache, else the stored answer; the watcher is added
                    // after setText so filling the box does not write the cache, and every later
                    // edit stores the full text.
                    answer_text.setVisibility(View.VISIBLE);
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        answer_text.setText(content.getCacheData());
                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        answer_text.setText(content.getAnswer().getData());
                    }
                    answer_text.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String answer = answer_text.getText().toString();
                            content.setCache(iApp.getEachDBManager(), answer, content.getActId());
                        }
                    });
                } else if (content.getAnswer().getMimeType() == 6) {
                    opt_layout.setVisibility(View.GONE); // 图片作答按钮
                    answer_text.setVisibility(View.GONE);
                    answer_img.setVisibility(View.GONE);
                    h5_img2.setVisibility(View.VISIBLE);
                    answer_wv.setVisibility(View.VISIBLE);
                    WebSettings webSettings2 = answer_wv.getSettings();
                    webSettings2.setBuiltInZoomControls(true);
                    webSettings2.setSupportZoom(true);
                    webSettings2.setDisplayZoomControls(false);
                    webSettings2.setDefaultTextEncodingName("UTF-8");
                    webSettings2.setJavaScriptEnabled(true);
                    // HTML answer: storage 25001 shows inline markup from the cache or stored
                    // answer, 25000 the file lessonPath/<contentId>_reply2.h5; with neither, the
                    // h5_img placeholder replaces the web view.
                    final String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.h5";
                    if (content.getAnswer().getStorageType() == 25001) {
                        if (Utils.isNoEmpty(content.getCacheData())) {
                            answer_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getCacheData(), "text/html", "UTF-8", null);
                        } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                            answer_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                        } else {
                            h5_img.setVisibility(View.VISIBLE);
                            answer_wv.setVisibility(View.GONE);
                        }
                    } else if (content.getAnswer().getStorageType() == 25000) {
                        File htmlFile = new File(replyfile2);
                        if (htmlFile.exists()) {
                            answer_wv.loadDataWithBaseURL(null, Utils.readH5File(htmlFile.getAbsolutePath()), "text/html", "UTF-8", null);
                        } else {
                            h5_img.setVisibility(View.VISIBLE);
                            answer_wv.setVisibility(View.GONE);
                        }
                    }
                    // Answer images go through a separate bridge whose cached files are named
                    // answer<position>_<i>.png.
                    answer_wv.addJavascriptInterface(new JavascriptInterface2(WjDetailActivity2.this, position), "imagelistner");
                    final MyWebView dataWv = answer_wv;
                    answer_wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (view.getHitTestResult() != null) {
                                tiaozhuan = false;
                            }
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            addImageClickListner1(dataWv);
                        }
                    });

                    // replyFile2 is set before launching the editor so onActivityResult code 1005
                    // knows which file the editor wrote.
                    h5_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyFile2 = replyfile2;
                            Intent intent = new Intent(WjDetailActivity2.this, ReplyEditActivity.class);
                            intent.putExtra("path", replyfile2);
                            intent.putExtra("type", "paper");
                            startActivityForResult(intent, 1005);
                        }
                    });

                    h5_img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyFile2 = replyfile2;
                            Intent intent = new Intent(WjDetailActivity2.this, ReplyEditActivity.class);
                            intent.putExtra("path", replyfile2);
                            intent.putExtra("type", "paper");
                            startActivityForResult(intent, 1005);
                        }
                    });
                    h5_img2.setVisibility(View.GONE);
                    h5_img.setEnabled(false);
                } else if (content.getAnswer().getMimeType() == 7) {
                    // Answer mime type 7 shows a fixed, disabled file icon and no input.
                    opt_layout.setVisibility(View.GONE); // 图片作答按钮
                    answer_text.setVisibility(View.GONE);
                    answer_wv.setVisibility(View.GONE);
                    h5_img.setVisibility(View.GONE);

                    answer_img.setVisibility(View.VISIBLE);
                    answer_img.setImageResource(R.drawable.file_reply_icon);
                    answer_img.setEnabled(false);
                }
                submit2.setVisibility(View.VISIBLE);
            }

            // 隐藏显示选择题选项
            final LinearLayout option_view3 = option_view2;
            final ImageView[] imgs3 = imgs2;
            final ImageView[] imgs1 = imgs;
            final LinearLayout zhuguan_view1 = zhuguan_view;
            // For choice items the toggle swaps between the full list and the compact row,
            // re-reading the selection from the cache because the two button sets are separate
            // views kept in step only through it; for subjective items it shows or hides the
            // answer area.
            up_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getType() == 24001) { // 选择题
                        final List<Option> options = content.getOptions(iApp.getEachDBManager());
                        boolean hasOption = false;
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).getData() != null) {
                                hasOption = true;
                                break;
                            }
                        }
                        // Without option data only the compact row exists, so there is nothing to
                        // swap.
                        if (!(options.size() > 0 && hasOption)) return;
                        if (showOption) {
                            showOption = false;
                            answer_view.setVisibility(View.GONE);
                            up_down.setImageResource(R.drawable.s_act_data_up);
                            option_view3.setVisibility(View.VISIBLE);
                            for (int i = 0; i < content.getOptionNum(); i++) {
                                imgs3[i].setEnabled(true);
                                if (Utils.isNoEmpty(content.getCacheData())) {
                                    imgs3[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' : false);
                                } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                    imgs3[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' : false);
                                }
                            }
                        } else {
                            showOption = true;
                            answer_view.setVisibility(View.VISIBLE);
                            option_view3.setVisibility(View.GONE);
                            up_down.setImageResource(R.drawable.s_act_data_down);
                            for (int i = 0; i < content.getOptionNum(); i++) {
                                imgs1[i].setEnabled(true);
                                if (Utils.isNoEmpty(content.getCacheData())) {
                                    imgs1[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' : false);
                                } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                    imgs1[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' : false);
                                }
                            }
                        }
                    } else {
                        if (showSub) {
                            up_down.setImageResource(R.drawable.s_act_data_up);
                            zhuguan_view1.setVisibility(View.GONE);
                            showSub = false;
                        } else {
                            up_down.setImageResource(R.drawable.s_act_data_down);
                            zhuguan_view1.setVisibility(View.VISIBLE);
                            showSub = true;
                        }
                    }
                }
            });

            // Every page but the last moves on to the next one; the last page's button starts
            // submission.
            if (position < getCount() - 1) { // 下一题
                submit2.setText(getString(R.string.next_act));
            } else {
                submit2.setText(getString(R.string.sure));
            }
            submit2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getCount() - 1) { // 下一题
                        testvp.setCurrentItem(position + 1);
                    } else {
                        // 测评提交
                        submitAnswer();
                    }
                }
            });
            // The view is added to the container before returning, since it is also the key object
            // checked by isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only; answers stay in the Content objects.
            container.removeView((View) object);
        }

        // 创建自定义View
        public View getTabView(int position) {
            // A 30 dp square tab showing the sequence number in black, with the answered or
            // unanswered shape decided by the cache alone, not the stored answer.
            TextView cus_tab = new TextView(WjDetailActivity2.this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dp2px(30), dp2px(30));
            cus_tab.setGravity(Gravity.CENTER);
            cus_tab.setTextColor(Color.parseColor("#000000"));
            String cacheData = contents.get(position).getCacheData();
            if (cacheData != null && !TextUtils.isEmpty(cacheData) && !cacheData.equals("000000000000") && !cacheData.equals("000000")) {
                cus_tab.setBackgroundResource(R.drawable.s_test_have_answer_shape);
            } else {
                cus_tab.setBackgroundResource(R.drawable.s_test_no_answer_shape);
            }
            cus_tab.setLayoutParams(lp);
            cus_tab.setText("" + contents.get(position).getSeqNum());
            return cus_tab;
        }

        /**
         * Decodes, rotates and saves back over the same path.
         */
        public void doRotate(String path) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            Bitmap bitmap = rotatePicture(bmp);
            saveBmpToPath(bitmap, path);
        }

        public Bitmap rotatePicture(Bitmap srcBitmap) {
            // createBitmap with the 90 degree matrix swaps width and height; filtering is on to
            // smooth the result.
            Matrix m = new Matrix();
            m.postRotate(90);
            //生成旋转之后的图片。
            return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
        }

        /**
         * 将bitmap保存到指定路径。
         *
         * @param bmp
         * @param savePath
         */
        public boolean saveBmpToPath(Bitmap bmp, String savePath) {
            // Returns false for a null bitmap or path and when writing or compression fails; the
            // stream is closed in every case once opened.
            if (bmp == null) {
                return false;
            }
            if (null == savePath) {
                return false;
            }
            File file = new File(savePath);
            boolean success = false;
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                success = bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }

        /**
         * Offers four sources for an image answer, each writing the page's <contentId>_reply2.jpg;
         * the path goes into replyFile2 first so onActivityResult codes 3, 4 and 5 find it.
         */
        private void showDialog(final ImageView img, final Content content, boolean pic) {
            final String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.jpg";
            replyFile2 = replyfile2;
            edialog = new Dialog(WjDetailActivity2.this, R.style.Dialog_FS);
            final View view = LayoutInflater.from(WjDetailActivity2.this).inflate(R.layout.zhuguan_pic_dialog, null);

            TextView cancel = view.findViewById(R.id.cancel);
            TextView camera = view.findViewById(R.id.camera);
            TextView album = view.findViewById(R.id.album);
            TextView blank = view.findViewById(R.id.blank);
            TextView former = view.findViewById(R.id.former);
            former.setVisibility(pic ? View.VISIBLE : View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                }
            });
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the camera permission it is requested first and the capture starts
                    // once granted; both paths build the same intent.
                    if (getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(WjDetailActivity2.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                // The photo is written to the answer path; from Android N the path
                                // is passed as a FileProvider URI with a read grant. The result
                                // arrives as code 5.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(WjDetailActivity2.this, "cn.cyronex.iat3.FileProvider", new File(replyfile2));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    imageUri = Uri.fromFile(new File(replyfile2));
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, 5);
                                edialog.dismiss();
                            }

                            @Override
                            public void requestPermissionFail() {
                                ToastUtils.showShortToast(getString(R.string.no_creame_per));
                            }
                        }, Manifest.permission.CAMERA);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(WjDetailActivity2.this, "cn.cyronex.iat3.FileProvider", new File(replyfile2));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            imageUri = Uri.fromFile(new File(replyfile2));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 5);
                        edialog.dismiss();
                    }
                }
            });
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery needs storage permission; both branches run the same picker
                    // callback.
                    if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(WjDetailActivity2.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                //files数据源
                                imagePicker.startGallery(WjDetailActivity2.this, new ImagePicker.Callback() {
                                    @Override
                                    public void onPickImage(Uri imageUri) {
                                        // The answer file is recreated empty, then filled: above
                                        // Android P the picked URI is copied in through
                                        // Utils.copyExternalToInternal and read back, otherwise
                                        // its path is read directly; either way it passes through
                                        // rotaingImageView and is compressed into rawFile.
                                        File rawFile = new File(replyfile2);
                                        if (rawFile.exists()) rawFile.delete();
                                        try {
                                            rawFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                            Utils.copyExternalToInternal(WjDetailActivity2.this, imageUri, replyfile2);
                                            Bitmap bitmap = ImageCompereUtils.rotaingImageView(replyfile2);
                                            ImageCompereUtils.compressImg(bitmap, rawFile, WjDetailActivity2.this);
                                        } else {
                                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), rawFile, WjDetailActivity2.this);
                                        }
                                        // The result is shown on the page currently displayed, and
                                        // that item's cache is set to the file name.
                                        if (rawFile.exists()) {
                                            // 显示图片
                                            final ImageView answer_img2 = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                            answer_img2.setImageResource(R.drawable.s_pic_loading);
                                            Content content1 = contents.get(testvp.getCurrentItem());
                                            content1.setCache(content1.getContentId() + "_reply2.jpg");
                                            Utils.setImgHight(answer_img2, iApp, replyFile2);
                                            answer_img2.setImageBitmap(BitmapFactory.decodeFile(rawFile.getAbsolutePath()));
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
                    } else {
                        //files数据源
                        imagePicker.startGallery(WjDetailActivity2.this, new ImagePicker.Callback() {
                            @Override
                            public void onPickImage(Uri imageUri) {
                                File rawFile = new File(replyfile2);
                                if (rawFile.exists()) rawFile.delete();
                                try {
                                    rawFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    Utils.copyExternalToInternal(WjDetailActivity2.this, imageUri, replyfile2);
                                    Bitmap bitmap = ImageCompereUtils.rotaingImageView(replyfile2);
                                    ImageCompereUtils.compressImg(bitmap, rawFile, WjDetailActivity2.this);
                                } else {
                                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), rawFile, WjDetailActivity2.this);
                                }
                                if (rawFile.exists()) {
                                    // 显示图片
                                    final ImageView answer_img2 = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                    answer_img2.setImageResource(R.drawable.s_pic_loading);
                                    Content content1 = contents.get(testvp.getCurrentItem());
                                    content1.setCache(content1.getContentId() + "_reply2.jpg");
                                    Utils.setImgHight(answer_img2, iApp, replyFile2);
                                    answer_img2.setImageBitmap(BitmapFactory.decodeFile(rawFile.getAbsolutePath()));
                                }
                            }
                        });
                        edialog.dismiss();
                    }
                }
            });
            blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Blank answer: a 1920 x 1080 opaque light grey canvas is saved as JPEG
                        // quality 50, set as the answer and opened in the drawing screen (code 4).
                        Bitmap cachebmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(cachebmp);
                        canvas.drawARGB(255, 230, 230, 230); //设置jpg图片的背景颜色

                        File file = new File(replyfile2);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        cachebmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                        fos.close();
                        Utils.setImgHight(img, iApp, file.getAbsolutePath());
                        img.setImageBitmap(cachebmp);
                        content.setCache(content.getContentId() + "_reply2.jpg");
                        edialog.dismiss();
                        Intent intent = new Intent(WjDetailActivity2.this, DrawImageActivity.class);
                        intent.putExtra("replyFile", file.getAbsolutePath());
                        startActivityForResult(intent, 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            former.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Former answer: the question image is copied as the answer at JPEG
                        // quality 90 and opened for drawing; an undecodable question file shows
                        // cannot_opt.
                        Bitmap cachebmp = BitmapFactory.decodeFile(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (cachebmp == null) {
                            ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            return;
                        }
                        File file = new File(replyfile2);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        cachebmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        Utils.setImgHight(img, iApp, replyfile2);
                        img.setImageBitmap(cachebmp);
                        content.setCache(content.getContentId() + "_reply2.jpg");
                        edialog.dismiss();
                        Intent intent = new Intent(WjDetailActivity2.this, DrawImageActivity.class);
                        intent.putExtra("replyFile", file.getAbsolutePath());
                        startActivityForResult(intent, 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            edialog.setContentView(view);
            edialog.setCanceledOnTouchOutside(true);
            edialog.show();
        }
    }

    /**
     * Bridge for question WebViews: collects distinct image sources in first-seen order, caches
     * each as tmp2/data<num>_<i>.png, and opens the viewer on tap.
     */
    public class JavascriptInterface1 {

        /**
         * A source's index in this list is its file suffix i, so the order must stay fixed once a
         * file is written.
         */
        private List<String> images1 = new ArrayList<>();
        private Context context;
        private int num;

        /**
         * js 调用方法
         */
        public JavascriptInterface1(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * 识别图片
         */
        @JavascriptInterface
        public void readImageUrl(String img) {
            // Data URIs lose their first 22 characters before base64 decoding; http sources are
            // kept as URLs; any other source is ignored.
            String split1 = null;
            if (img.startsWith("data:image/")) {
                split1 = img.substring(22);
            } else if (img.startsWith("http")) {
                split1 = img;
            }
            if (split1 != null && !images1.contains(split1)) images1.add(split1);
            // The file name uses this source's list index; a repeated source reuses its index and
            // is fetched again.
            for (int i = 0; split1 != null && i < images1.size(); i++) {
                if (images1.get(i).equals(split1)) {
                    initImg(split1, iApp.getUserDataPath() + "/tmp2/data" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        /**
         * 点击图片
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            // Delayed 500 ms on the handler so a link tap's shouldOverrideUrlLoading has time to
            // clear tiaozhuan; a cleared flag is reset and this tap opens nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String split1 = null;
                    if (clickimg.startsWith("data:image/")) {
                        split1 = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        split1 = clickimg;
                    }
                    int index = 0;
                    // Unknown sources fall back to index 0; the viewer opens only when the file
                    // for that index exists, listing every cached file of this page in order, e.g.
                    // three images on page 2 with the third tapped gives data2_0 to data2_2.png
                    // and index 2.
                    for (int i = 0; split1 != null && i < images1.size(); i++) {
                        if (images1.get(i).equals(split1)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + index + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity2.class);
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < images1.size(); i++) {
                            arrayList.add(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", arrayList);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }

    /**
     * Same bridge for answer WebViews, with files named tmp2/answer<num>_<i>.png.
     */
    public class JavascriptInterface2 {

        private List<String> images2 = new ArrayList<>();
        private Context context;
        private int num;

        /**
         * js 调用方法
         */
        public JavascriptInterface2(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * 识别图片
         */
        @JavascriptInterface
        public void readImageUrl(String img) {
            // Same source rules as the question bridge: data URIs lose 22 characters, http stays,
            // others are ignored.
            String split1 = null;
            if (img.startsWith("data:image/")) {
                split1 = img.substring(22);
            } else if (img.startsWith("http")) {
                split1 = img;
            }
            if (split1 != null && !images2.contains(split1)) images2.add(split1);
            for (int i = 0; split1 != null && i < images2.size(); i++) {
                if (images2.get(i).equals(split1)) {
                    initImg(split1, iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        /**
         * 点击图片
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            // Same 500 ms delay and tiaozhuan check as the question bridge, so a followed link
            // suppresses the viewer once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String split1 = null;
                    if (clickimg.startsWith("data:image/")) {
                        split1 = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        split1 = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; split1 != null && i < images2.size(); i++) {
                        if (images2.get(i).equals(split1)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + index + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity2.class);
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < images2.size(); i++) {
                            arrayList.add(iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", arrayList);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }

    /**
     * Same bridge again, with files named tmp2/reply<num>_<i>.png.
     */
    public class JavascriptInterface3 {

        private List<String> images3 = new ArrayList<>();
        private Context context;
        private int num;

        /**
         * js 调用方法
         */
        public JavascriptInterface3(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * 识别图片
         */
        @JavascriptInterface
        public void readImageUrl(String img) {
            // Same source rules: data URIs lose 22 characters, http sources are kept, others are
            // ignored.
            String split1 = null;
            if (img.startsWith("data:image/")) {
                split1 = img.substring(22);
            } else if (img.startsWith("http")) {
                split1 = img;
            }
            if (split1 != null && !images3.contains(split1)) images3.add(split1);
            for (int i = 0; split1 != null && i < images3.size(); i++) {
                if (images3.get(i).equals(split1)) {
                    initImg(split1, iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        /**
         * 点击图片
         */
        @JavascriptInterface
        public void openImage(final String clickimg) {
            // Same delayed open as the other bridges, gated by tiaozhuan and by the clicked
            // image's file existing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String split1 = null;
                    if (clickimg.startsWith("data:image/")) {
                        split1 = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        split1 = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; split1 != null && i < images3.size(); i++) {
                        if (images3.get(i).equals(split1)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + index + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity2.this, ImageViewActivity2.class);
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < images3.size(); i++) {
                            arrayList.add(iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", arrayList);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }
}
