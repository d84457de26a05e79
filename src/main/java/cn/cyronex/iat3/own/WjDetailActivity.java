/*
 * Shows a questionnaire one question per ViewPager page, with a scrollable row of numbered tabs
 * that mirror each page's answered state, and submits all answers to the server. Each question's
 * answer lives in its Content's cache: a string of '0'/'1' flags for choice questions, text for
 * text answers, or a file name under lessonPath for image and HTML replies. Pages are rebuilt from
 * that cache whenever the pager creates them, so views hold no answer state of their own. Image
 * and HTML replies go out to camera, gallery, crop, drawing and editor activities, and the shared
 * field replyFile2 names the file they write. The results come back through onActivityResult to
 * whichever page is showing. Network callbacks reach the UI through runOnUiThread or the MyHandler
 * messages, and the working folder is deleted in onDestroy.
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
import cn.cyronex.iat3.course.ReplyEditActivity;
import cn.cyronex.iat3.course.VideoColler;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.home.NewNoticeListActivity;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.module.SystemModPb;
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

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class WjDetailActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    @InjectView(R.id.testtl)
    TabLayout testtl;
    @InjectView(R.id.shijuan)
    TextView shijuan;
    @InjectView(R.id.paper_name)
    TextView paperName;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    /**
     * The questionnaire being answered, taken from a static field of the screen that started this
     * one. Its child contents become the pages.
     */
    private Content content;
    /**
     * Page adapter. It is also asked for the page currently shown (getPrimaryItem) when results
     * come back from other activities.
     */
    private TestVpAdapter adapter;
    private IatApplication iApp;
    /**
     * Questions in page order. Index i is both pager position i and tab i, and each element's
     * cache holds the answer being edited.
     */
    private List<Content> contents;
    /**
     * Working folder (user data path + "/wjtmp"). Downloaded question media and reply files such
     * as "<contentId>_reply2.jpg" and "<contentId>_reply2.h5" are stored here, and onDestroy
     * deletes it all.
     */
    private String lessonPath;
    /**
     * Main-thread handler built in onCreate. Network callbacks send it message 2 (submit failed)
     * or 3 (submit succeeded), and the JavaScript bridges post their delayed image opening through
     * it.
     */
    private Handler handler;
    /**
     * Gallery picker with cropping turned off. It only delivers its callback if onActivityResult
     * forwards every result to it, which the first line there does.
     */
    private ImagePicker imagePicker;
    /**
     * Static copy of the Content whose HTML reply is being edited. It is set just before
     * ReplyEditActivity is started.
     */
    public static Content content2;
    /**
     * Path of the file that the camera, crop, draw or reply editor will write to. It must be set
     * before those activities start, because onActivityResult reads the result from this path. It
     * is saved in onSaveInstanceState so it survives the activity being recreated while the other
     * app is in front.
     */
    private String replyFile2;
    /**
     * Dialog that offers the picture sources for an image reply. It is rebuilt on every showDialog
     * call.
     */
    private Dialog edialog;
    /**
     * Index of the last tab the user selected. Handler message 1 uses it to return to the same
     * page after the adapter is rebuilt.
     */
    private int currNum;
    /**
     * 1-based number of the first unanswered page found by submitAnswer, or 0 if every page is
     * answered. The confirmation dialog's cancel button uses it to jump back.
     */
    private int noAnswerSeq;
    /**
     * Submit confirmation dialog. It is dismissed on success by handler message 3.
     */
    private Dialog sdialog;
    /**
     * Count of unanswered pages from the last submitAnswer pass. Sending is refused while it is
     * non-zero.
     */
    private int noAnswer;
    /**
     * Height in px used to size the option list and the reply area, computed once in onCreate.
     */
    private int scheduleContentH;
    /**
     * Whether the short-answer area is expanded. This is one activity field for all pages, and
     * every instantiateItem call resets it before the upDown button toggles it.
     */
    private boolean showSub;
    /**
     * Whether a choice page shows the detailed option list (true) or the compact row of letter
     * buttons (false). Like showSub, it is shared by all pages and reset in instantiateItem.
     */
    private boolean showOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target file path after the activity has been recreated, for example while
        // the camera app was running, so the coming onActivityResult still finds the photo.
        if (savedInstanceState != null) {
            replyFile2 = savedInstanceState.getString("file_path");
        }
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.wj_detail_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        // An intent extra "type" of 1 means the questionnaire comes from NewNoticeListActivity's
        // static content; any other value, including a missing extra (0), uses WjActivity's. That
        // field must already be set, or the first call on content below fails.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            content = NewNoticeListActivity.content;
        } else {
            content = WjActivity.content;
        }
        // Created here, on the main thread, so messages sent from network callbacks are handled on
        // the UI thread.
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        // Picked images are used as they are. Cropping is offered separately through the crop
        // button and request code 3.
        imagePicker.setCropImage(false);
        lessonPath = iApp.getUserDataPath() + "/wjtmp";
        // The folder must exist before downloads or reply images are written into it.
        Utils.makeDir(lessonPath);
        // The paper name view is only made visible when the name is not empty; otherwise it keeps
        // its layout default.
        if (Utils.isNoEmpty(content.getContentName())) {
            paperName.setVisibility(View.VISIBLE);
            paperName.setText(content.getContentName());
        }
        // This is the height left for page content: the real screen height, minus 200 dp, minus
        // the navigation bar if there is one. For example, a 2340 px screen at density 3 (200 dp =
        // 600 px) with a 130 px bar gives 2340 - 600 - 130 = 1610. The option list and the reply
        // area each get half, 805 px. If getRealScreenHeight fails it returns 0, so the result is
        // negative.
        scheduleContentH = getRealScreenHeight() - Utils.dp2px(200, this) - (checkDeviceHasNavigationBar() ? getNavigationBarHeight() : 0);
        // One page and one tab per question read through the database manager. An empty list gives
        // no tabs, which the tab count check below handles.
        contents = content.getContents(iApp.getEachDBManager());
        submit.setVisibility(View.VISIBLE);
        adapter = new TestVpAdapter();
        testvp.setAdapter(adapter);
        // Creates one tab per adapter page. The loop below then replaces each tab's default view
        // with a TextView from getTabView.
        testtl.setupWithViewPager(testvp);
        for (int i = 0; i < testtl.getTabCount(); i++) {
            TabLayout.Tab tab = testtl.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
        // The selection listener is added after this, so it never runs for the tab that starts out
        // selected. Tab 0 is given the chosen look by hand here.
        if (testtl.getTabCount() > 0) {
            TextView tv = (TextView) testtl.getTabAt(0).getCustomView();
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.s_test_choose_shape);
        }
        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
        testtl.setSelectedTabIndicatorColor(Color.WHITE);
        // Keeps tab colours in line with answers. The selected tab gets the chosen style, while a
        // tab being left is recoloured as answered or unanswered from its question's current
        // cache.
        testtl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                String cache = contents.get(tab.getPosition()).getCacheData();
                if (tv != null) {
                    // An empty cache, or one of the two all-zero flag strings (6 or 12 options,
                    // none chosen), counts as no answer.
                    if (cache != null && !TextUtils.isEmpty(cache) && !cache.equals("000000000000") && !cache.equals("000000")) {
                        tv.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                    } else {
                        tv.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                    }
                    tv.setBackgroundResource(R.drawable.s_test_choose_shape);
                    tv.setTextColor(Color.WHITE);
                    // Jumps straight to the page without animating through the pages in between.
                    testvp.setCurrentItem(tab.getPosition(), false);
                    currNum = tab.getPosition();
                }
                // Pauses any video playing on the page being left.
                VideoViewManager.instance().pause();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                // The cache is read again here because the user may have answered while on this
                // page, so the tab only turns to the answered colour when it is left.
                String cache = contents.get(tab.getPosition()).getCacheData();
                if (tv != null) {
                    if (cache != null && !TextUtils.isEmpty(cache) && !cache.equals("000000000000") && !cache.equals("000000")) {
                        tv.setBackgroundResource(R.drawable.s_test_have_answer_shape);
                    } else {
                        tv.setBackgroundResource(R.drawable.s_test_no_answer_shape);
                    }
                    tv.setTextColor(Color.BLACK);
                    // Hides the soft keyboard so a text answer's keyboard does not stay open over
                    // the next page.
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv.getWindowToken(), 0); //强制隐藏键盘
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
        // Releases the players handled by VideoViewManager, so leaving the screen stops playback.
        VideoViewManager.instance().release();
    }

    @Override
    public void onBackPressed() {
        // The video manager gets the back press first, for example to leave full screen. The
        // activity only closes when it returns false.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.img_back, R.id.submit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                submitAnswer();
                break;
        }
    }

    /**
     * Checks every question, builds the submit request from the answered ones, then shows a
     * confirmation dialog. The submit button stays disabled until the dialog is cancelled or
     * closed with the cancel button, or a failure message comes back, so repeated taps cannot
     * start a second round. For example, with 5 pages where pages 2 and 4 are unanswered, noAnswer
     * becomes 2 and noAnswerSeq becomes 2, and the dialog's cancel button opens page index 1.
     */
    private void submitAnswer() {
        submit.setEnabled(false);
        // Both counters are reset so earlier presses of submit do not carry over.
        noAnswerSeq = 0;
        noAnswer = 0;
        SystemModPb.QuestionnaireSubmitReq.Builder subAnswer = SystemModPb.QuestionnaireSubmitReq.newBuilder();
        for (int i = 0; i < contents.size(); i++) {
            String cache = contents.get(i).getCacheData();
            String data = contents.get(i).getAnswer().getData();
            // A question is answered if either the editing cache or the answer already saved on
            // the server side has a non-empty value that is not one of the all-zero flag strings.
            if ((cache != null && !cache.equals("000000000000") && !cache.equals("000000") && !TextUtils.isEmpty(cache)) || (data != null && !data.equals("000000000000") && !data.equals("000000") && !TextUtils.isEmpty(data))) {
                SystemModPb.ItemAnswer.Builder itemAnswer = SystemModPb.ItemAnswer.newBuilder();
                // The content id must be a decimal number; any other value throws
                // NumberFormatException and stops the submit.
                itemAnswer.setContentItemId(Long.parseLong(contents.get(i).getContentId()));
                CommunalProto.DataResourcePb.Builder resourcePb = CommunalProto.DataResourcePb.newBuilder();
                resourcePb.setId(0);
                // Answer mime types map to resource types as follows: 2 is an image sent as a
                // local file, 1 is short text, and 6 is HTML. Any other mime type still adds an
                // item, with id 0 but no type or data set.
                if (contents.get(i).getAnswer().getMimeType() == 2) {
                    resourcePb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    resourcePb.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    // The cache (this session's edit) wins over the saved answer whenever it is
                    // non-empty.
                    resourcePb.setData(Utils.isNoEmpty(cache) ? cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 1) {
                    resourcePb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    resourcePb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    resourcePb.setData(Utils.isNoEmpty(cache) ? cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 6) {
                    // An HTML answer stored as a file (storage type 25000) is sent as LOCAL_FILE,
                    // so its file is attached below. Any other storage type sends the HTML inline
                    // as SHORT_TEXT.
                    if (contents.get(i).getAnswer().getStorageType() == 25000) {
                        resourcePb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    } else {
                        resourcePb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    }
                    resourcePb.setMimeType(CommunalProto.MimeType2.MT_H5);
                    resourcePb.setData(Utils.isNoEmpty(cache) ? cache : data);
                }
                itemAnswer.setDataResourcePb(resourcePb.build());
                subAnswer.addItemAnswer(itemAnswer.build());
            } else {
                if (noAnswerSeq == 0) {
                    noAnswerSeq = i + 1;
                }
                noAnswer++;
            }
        }
        // The questionnaire id comes from the static Notice.current, which the launching screen
        // must have set.
        subAnswer.setQuestionnaireId(Notice.current.getNoticeId());
        // The request is fixed now. Answers changed after this point only reach the server if
        // submit is pressed again and a new request is built.
        SystemModPb.QuestionnaireSubmitReq request = subAnswer.build();
        sdialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(R.layout.s_paper_sub_dialog, null);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView title = view.findViewById(R.id.title);
        TextView dataTv = view.findViewById(R.id.data_tv);
        ImageView icon = view.findViewById(R.id.icon_iv);
        TextView sure = view.findViewById(R.id.sure);
        title.setText(getString(R.string.sub_wj));
        // The dialog text, cancel label and icon depend on whether any question is still
        // unanswered.
        if (noAnswer != 0) {
            dataTv.setText(getString(R.string.finish_all));
            cancel.setText(getString(R.string.finish_wj));
            icon.setImageResource(R.drawable.s_paper_no);
        } else {
            dataTv.setText(getString(R.string.finished_wj));
            cancel.setText(getString(R.string.check_up));
            icon.setImageResource(R.drawable.s_paper_yes);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first unanswered page, or page 0 when everything is answered, and
                // re-enables submit.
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
                // Sending is blocked while any question is unanswered; the user only gets a toast.
                if (noAnswer != 0) {
                    ToastUtils.showShortToast(getString(R.string.cannot_sub));
                } else {
                    // Packs the request bytes with code 1070105 into the upload map. Files are
                    // added next to it, each keyed by its cache name.
                    HashMap<String, Object> upLoadFiles = Utils.centerToBytes(1070105, request.toByteArray());
                    for (int i = 0; i < contents.size(); i++) {
                        String cache = contents.get(i).getCacheData();
                        // Only short-answer questions (type 24002) can attach files. Their cache
                        // is a file name under lessonPath, such as "<id>_reply2.jpg". A text
                        // answer's cache also passes this check, but no file by that name exists,
                        // so nothing is attached.
                        if (cache != null && !cache.equals("000000000000") && !cache.equals("000000") && !TextUtils.isEmpty(cache) && contents.get(i).getType() == 24002) {
                            File file = new File(lessonPath + "/" + cache);
                            if (file.exists()) {
                                upLoadFiles.put(cache, new File(lessonPath + "/" + cache));
                            }
                        }
                    }
                    MyHttpUtils.getInstance().request(iApp, upLoadFiles, CommunalProto.EmptyMessage.class, new MyHttpUtils.OnDataListener<CommunalProto.EmptyMessage>() {
                        @Override
                        public void onSuccess(CommunalProto.EmptyMessage response) {
                            // A response id of -1 means the server would not take the answers. The
                            // user sees the cannot_sub_time message, the notice gets read state 3,
                            // and the screen closes.
                            if (response.getId() == -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getString(R.string.cannot_sub_time));
                                        Notice.current.setReaded(3);
                                        finish();
                                    }
                                });
                            } else {
                                // Success goes through message 3, which dismisses the dialog,
                                // marks the notice read state 2 and finishes.
                                handler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            // Message 2 re-enables submit and shows the failure toast, so the user
                            // can try again.
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            }
        });
        sdialog.setContentView(view);
        sdialog.setCanceledOnTouchOutside(true);
        // Tapping outside cancels the dialog. The listener re-enables submit so the screen is not
        // left without a working button.
        sdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                submit.setEnabled(true);
            }
        });
        WindowManager.LayoutParams params = sdialog.getWindow().getAttributes();   //获取dialog窗口的属性
        params.gravity = Gravity.CENTER;
        // Dialog width is the app's screen width minus 300 px, centred, with its height fitted to
        // the content.
        params.width = iApp.getScreenWidth() - 300;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sdialog.getWindow().setAttributes(params);
        sdialog.show();
    }

    /**
     * Runs a script in the page that reports every <img> src to the "imagelistner" bridge
     * (readImageUrl) and makes tapping an image call openImage with its src. It needs JavaScript
     * enabled and a bridge registered under that exact name, as instantiateItem does. It runs
     * again after every page load.
     */
    private void addImageClickListner1(WebView dataWv) {
        dataWv.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "window.imagelistner.readImageUrl(objs[i].src);"
                + "   objs[i].onclick=function()  " +
                "   {   "
                + "window.imagelistner.openImage(this.src);  " +
                "  }  " +
                "}" +
                "})()");
    }

    /**
     * Saves one page image to filePath on the shared executor, off the UI thread. An http address
     * is downloaded; anything else is taken as base64 image data. Nothing happens if
     * IatApplication.executorService is null.
     */
    private void initImg(final String picpath, final String filePath) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (picpath.startsWith("http")) {
                    downNetFile(picpath, filePath);
                } else {
                    base64ToFile(picpath, filePath);
                }
            }
        };
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(run);
        }
    }

    /**
     * Downloads url to filePath. On failure any partial file is deleted, so the existence checks
     * in the bridges' openImage do not pick up a broken image.
     */
    private void downNetFile(final String url, final String filePath) {
        MyHttpUtils.getInstance().download(url, filePath, new MyHttpUtils.OnListener() {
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

    /**
     * Decodes base64 text and writes the bytes to the file named filename. It returns true when
     * written, or false on any exception, including malformed base64 (IllegalArgumentException) or
     * a missing folder.
     */
    public static boolean base64ToFile(String base64, String filename) {
        FileOutputStream out = null;
        try {
            // Turns URL-encoded plus signs back into '+'. In replaceAll's replacement text the
            // backslash escapes the '+', so the result is a plain "+".
            base64 = base64.replaceAll("%2B", "\\+");
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);//将字符串转换为byte数组
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {//调整异常数据
                    bytes[i] += 256;
                }
            }
            // The file is created or overwritten. The finally block closes the stream again on
            // every path, which covers writes that throw before the close inside try.
            out = new FileOutputStream(filename);
            out.write(bytes);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts dp to whole pixels, rounding to nearest. For example, 30 dp at density 2.75 gives
     * 82.5 + 0.5 = 83 px.
     */
    private int dp2px(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the target path is in the bundle that onCreate reads back.
        outState.putString("file_path", replyFile2);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to the image picker first, because its gallery callback (onPickImage
        // in showDialog) only fires from here.
        imagePicker.onActivityResult(this, requestCode, resultCode, intent);
        // Request 1005 is ReplyEditActivity. All the branches here act on the page shown right now
        // (getPrimaryItem / getCurrentItem), so they rely on that still being the page that
        // launched the other activity.
        if (requestCode == 1005 && intent != null && Utils.isNoEmpty(intent.getStringExtra("type"))) {
            // "file" means the editor wrote HTML to replyFile2. The page shows that file, and the
            // cache becomes "<contentId>_reply2.h5" so submitAnswer attaches it as LOCAL_FILE.
            if (intent.getStringExtra("type").equals("file")) {
                File file = new File(replyFile2);
                if (file.exists()) {
                    View view = adapter.getPrimaryItem();
                    ImageView img = view.findViewById(R.id.h5_img);
                    WebView answerWv = view.findViewById(R.id.answer_wv);
                    Content currContent = contents.get(testvp.getCurrentItem());
                    currContent.setCache(currContent.getContentId() + "_reply2.h5");
                    img.setVisibility(View.GONE);
                    answerWv.setVisibility(View.VISIBLE);
                    answerWv.loadDataWithBaseURL(null, Utils.readH5File(replyFile2), "text/html", "UTF-8", null);
                    currContent.setAnswerStroageType(CommunalProto.StorageType.LOCAL_FILE);
                }
            } else {
                // Any other type returns the HTML inline in the "data" extra. That HTML is itself
                // the cache and is sent as SHORT_TEXT.
                View view = adapter.getPrimaryItem();
                ImageView img = view.findViewById(R.id.h5_img);
                WebView answerWv = view.findViewById(R.id.answer_wv);
                Content currContent = contents.get(testvp.getCurrentItem());
                currContent.setCache(intent.getStringExtra("data"));
                img.setVisibility(View.GONE);
                answerWv.setVisibility(View.VISIBLE);
                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + intent.getStringExtra("data"), "text/html", "UTF-8", null);
                currContent.setAnswerStroageType(CommunalProto.StorageType.SHORT_TEXT);
            }
        } else if (requestCode == 3 || requestCode == 4) {
            Bitmap bm = BitmapFactory.decodeFile(replyFile2);
            File file2 = new File(replyFile2);
            ImageView ansImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
            ansImg.setImageResource(R.drawable.s_pic_loading);
            Content currContent = contents.get(testvp.getCurrentItem());
            // Setting the cache to the fixed file name marks the question answered and lets
            // submitAnswer find the file under lessonPath.
            currContent.setCache(currContent.getContentId() + "_reply2.jpg");
            ImageCompereUtils.compressImg(bm, file2, this);
            Utils.setImgHight(ansImg, iApp, replyFile2);
            ansImg.setImageBitmap(BitmapFactory.decodeFile(replyFile2));
        } else if (requestCode == 5) {
            File file2 = new File(replyFile2);
            if (!file2.exists()) {
                return;
            }
            // The photo is passed through ImageCompereUtils.rotaingImageView, compressed back over
            // the same file, and then shown.
            Bitmap bm = ImageCompereUtils.rotaingImageView(replyFile2);
            ImageCompereUtils.compressImg(bm, new File(replyFile2), this);
            ImageView ansImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
            ansImg.setImageResource(R.drawable.s_pic_loading);
            Content currContent = contents.get(testvp.getCurrentItem());
            currContent.setCache(currContent.getContentId() + "_reply2.jpg");
            Utils.setImgHight(ansImg, iApp, replyFile2);
            ansImg.setImageBitmap(BitmapFactory.decodeFile(file2.getAbsolutePath()));
        }
    }

    /**
     * Crops the image at path in place through the system crop action. The source is first copied
     * to "_reply_tmp.jpg" and the crop reads that copy, while the result is written over the
     * original path. The result comes back as request code 3.
     */
    private void crop(String path) {
        String cropPath = lessonPath + "/" + "_reply_tmp.jpg";
        Utils.copyFile(path, cropPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri outputUri = Uri.fromFile(new File(path));
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            outputUri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(path));
            intent.setClipData(ClipData.newRawUri("", outputUri));
            intent.setDataAndType(FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(cropPath)), "image/*");//传入原图地址
        } else {
            intent.setDataAndType(Uri.fromFile(new File(cropPath)), "image/*");//传入原图地址
        }
        intent.putExtra("s_crop", "true");  // 开启裁剪
        intent.putExtra("return-data", false);//返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every downloaded and reply file, so they are fetched again on the next visit.
        Utils.deleteDir(new File(lessonPath));
        // Drops any queued messages and the delayed openImage runnables so none run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Downloads one option image by file id (request code 200002) into file, then loads it into
     * imageView with Glide on the UI thread. The option's down flag is cleared on success and on
     * failure, so a later page rebuild can retry.
     */
    private void downFile(final Option option, final File file, final long id, final ImageView imageView) {
        HashMap<String, Object> param = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(id).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, param, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                option.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {
                option.setDown(false);
            }
        });
    }

    /**
     * Downloads a question's HTML file and, on the UI thread, loads its text into webView. The
     * down flag is cleared on both outcomes; on success it is cleared on the UI thread just before
     * loading.
     */
    private void downHtml(final Content content, final File filePath, final long id, final WebView webView) {
        HashMap<String, Object> param = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(id).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, param, filePath, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        webView.loadDataWithBaseURL(null, Utils.readH5File(filePath.getAbsolutePath()), "text/html", "UTF-8", null);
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
     * Same as the Option version, but for an image in the question body. The Content's down flag
     * keeps a rebuilt page from starting a second download while one is running.
     */
    private void downFile(final Content content, final File file, final long id, final ImageView imageView) {
        HashMap<String, Object> param = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(id).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, param, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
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
     * Asks the server for a playable URL of the question's video (setIsResUrl(true)) instead of
     * downloading the file, and streams from it. An empty URL is ignored, and a failure leaves the
     * player without a source. No down flag is set, so each rebuild of the page asks again.
     */
    private void getFileUrl(final Content content, final VideoView videoView) {
        HashMap<String, Object> param = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).setIsResUrl(true).build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, param, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url)) {
                            videoView.setUrl(url);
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
     * Builds one page per question. Views are not reused: a page is inflated and filled from its
     * Content each time the pager brings it into range, and removed in destroyItem.
     */
    public class TestVpAdapter extends PagerAdapter {
        private View mCurrentView;

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the view being shown so that onActivityResult and the gallery callback can
            // find its widgets later.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * Inflates a page and fills in three parts: the question title, the question body (text,
         * image, video or HTML), and the answer area (option buttons for type 24001, or a reply
         * area for type 24002). All answer input is written straight into the Content's cache.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Content content = contents.get(position);
            View view = LayoutInflater.from(WjDetailActivity.this).inflate(R.layout.test_vp_item, container, false);
            TextView actTitle = view.findViewById(R.id.act_title);
            TextView actDataText = view.findViewById(R.id.act_data_text);
            ImageView actDataIv = view.findViewById(R.id.act_data_iv);
            VideoView actDataVideo = view.findViewById(R.id.act_data_video);
            MyWebView dataWv = view.findViewById(R.id.data_wv);
            ImageView upDown = view.findViewById(R.id.up_down);

            if (content != null) {
                // The title is the sequence number followed by a bracketed tag: multiple choice
                // when getAllowMult is 1, single choice otherwise, or the reply tag for
                // short-answer questions.
                if (content.getType() == 24001) {//单选多选题
                    if (content.getAllowMult() == 1) {
                        actTitle.setText(content.getSeqNum() + ". 【" + getString(R.string.mult) + "】");
                    } else {
                        actTitle.setText(content.getSeqNum() + ". 【" + getString(R.string.only) + "】");
                    }
                } else if (content.getType() == 24002) {//简答题
                    actTitle.setText(content.getSeqNum() + ". 【" + getString(R.string.reply) + "】");
                }
            }
            if (content != null) {
                // Body mime type 1 is plain text.
                if (content.getData().getMimeType() == 1) {
                    actDataText.setVisibility(View.VISIBLE);
                    actDataText.setText(content.getData().getData());
                }
            }
            if (content != null) {
                // Body mime type 2 is an image cached under lessonPath, with a file name joining
                // the data id and the data string with a dot.
                if (content.getData().getMimeType() == 2) {
                    actDataIv.setVisibility(View.VISIBLE);
                    String filePath = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
                    final File file = new File(filePath);
                    // The file is shown only if it exists and no download is running, so a
                    // half-written file is not decoded. Otherwise a download starts, unless one is
                    // already in progress.
                    if (file.exists() && !content.isDown()) {
                        Utils.setImgHight(actDataIv, iApp, filePath);
                        actDataIv.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    } else {
                        if (!content.isDown()) {
                            content.setDown(true);
                            downFile(content, file, content.getData().getDataId(), actDataIv);
                        }
                    }
                    // Tapping the body image opens it full screen with a shared-element transition
                    // named "sharedView".
                    actDataIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity.class);
                            intent.putExtra("file", filePath);
                            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity.this, actDataIv, "sharedView");
                            startActivity(intent, compat.toBundle());
                        }
                    });
                }
            }
            if (content != null) {
                // Body mime types 4 and 5 get a video player. A local file is played if present;
                // otherwise the server is asked for a streaming URL.
                if (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
                    actDataVideo.setVisibility(View.VISIBLE);
                    VideoColler controller = new VideoColler(WjDetailActivity.this);
                    controller.setTitle(content.getContentName());
                    actDataVideo.setVideoController(controller);
                    String filePath = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
                    final File file = new File(filePath);
                    if (file.exists() && !content.isDown()) {
                        actDataVideo.setUrl("file:///" + file.getAbsolutePath());
                    } else {
                        if (!content.isDown()) {
                            getFileUrl(content, actDataVideo);
                        }
                    }
                }
            }
            if (content != null) {
                // Body mime type 6 is HTML, with zoom and JavaScript on. Storage 25001 holds the
                // HTML inline, prefixed with the h5_head string; storage 25000 means the HTML is
                // in a downloaded file.
                if (content.getData().getMimeType() == 6) {
                    dataWv.setVisibility(View.VISIBLE);
                    WebSettings webSettings = dataWv.getSettings();
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    webSettings.setJavaScriptEnabled(true);
                    if (content.getData().getStorageType() == 25001) {
                        dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getData().getData(), "text/html", "UTF-8", null);
                    } else if (content.getData().getStorageType() == 25000) {
                        File filePath = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (filePath.exists() && !content.isDown()) {
                            dataWv.loadDataWithBaseURL(null, Utils.readH5File(filePath.getAbsolutePath()), "text/html", "UTF-8", null);
                        } else {
                            if (!content.isDown()) {
                                content.setDown(true);
                                downHtml(content, filePath, content.getData().getDataId(), dataWv);
                            }
                        }
                    }
                    // Each page has its own bridge, numbered with its position, so the saved image
                    // files of different pages have different names.
                    dataWv.addJavascriptInterface(new JavascriptInterface1(WjDetailActivity.this, position), "imagelistner");
                    dataWv.setWebViewClient(new MyWebViewClient(dataWv));
                }
            }

            ScrollView optionView = view.findViewById(R.id.option_view);
            final RelativeLayout layout1 = view.findViewById(R.id.layout_a);
            final RelativeLayout layout2 = view.findViewById(R.id.layout_b);
            final RelativeLayout layout3 = view.findViewById(R.id.layout_c);
            final RelativeLayout layout4 = view.findViewById(R.id.layout_d);
            final RelativeLayout layout5 = view.findViewById(R.id.layout_e);
            final RelativeLayout layout6 = view.findViewById(R.id.layout_f);
            final RelativeLayout layout7 = view.findViewById(R.id.layout_g);
            final RelativeLayout layout8 = view.findViewById(R.id.layout_h);
            final RelativeLayout layout9 = view.findViewById(R.id.layout_i);
            final RelativeLayout layout10 = view.findViewById(R.id.layout_j);
            final RelativeLayout layout11 = view.findViewById(R.id.layout_k);
            final RelativeLayout layout12 = view.findViewById(R.id.layout_l);
            final ImageView optiona = view.findViewById(R.id.imga);
            final ImageView optionb = view.findViewById(R.id.imgb);
            final ImageView optionc = view.findViewById(R.id.imgc);
            final ImageView optiond = view.findViewById(R.id.imgd);
            final ImageView optione = view.findViewById(R.id.imge);
            final ImageView optionf = view.findViewById(R.id.imgf);
            final ImageView optiong = view.findViewById(R.id.imgg);
            final ImageView optionh = view.findViewById(R.id.imgh);
            final ImageView optioni = view.findViewById(R.id.imgi);
            final ImageView optionj = view.findViewById(R.id.imgj);
            final ImageView optionk = view.findViewById(R.id.imgk);
            final ImageView optionl = view.findViewById(R.id.imgl);
            final TextView optionATv = view.findViewById(R.id.imga_tv);
            final TextView optionBtv = view.findViewById(R.id.imgb_tv);
            final TextView optionCtv = view.findViewById(R.id.imgc_tv);
            final TextView optionDtv = view.findViewById(R.id.imgd_tv);
            final TextView optionEtv = view.findViewById(R.id.imge_tv);
            final TextView optionFtv = view.findViewById(R.id.imgf_tv);
            final TextView optionGtv = view.findViewById(R.id.imgg_tv);
            final TextView optionHtv = view.findViewById(R.id.imgh_tv);
            final TextView optionItv = view.findViewById(R.id.imgi_tv);
            final TextView optionJtv = view.findViewById(R.id.imgj_tv);
            final TextView optionKtv = view.findViewById(R.id.imgk_tv);
            final TextView optionLtv = view.findViewById(R.id.imgl_tv);
            final ImageView optionAiv = view.findViewById(R.id.imga_iv);
            final ImageView optionBiv = view.findViewById(R.id.imgb_iv);
            final ImageView optionCiv = view.findViewById(R.id.imgc_iv);
            final ImageView optionDiv = view.findViewById(R.id.imgd_iv);
            final ImageView optionEiv = view.findViewById(R.id.imge_iv);
            final ImageView optionFiv = view.findViewById(R.id.imgf_iv);
            final ImageView optionGiv = view.findViewById(R.id.imgg_iv);
            final ImageView optionHiv = view.findViewById(R.id.imgh_iv);
            final ImageView optionIiv = view.findViewById(R.id.imgi_iv);
            final ImageView optionJiv = view.findViewById(R.id.imgj_iv);
            final ImageView optionKiv = view.findViewById(R.id.imgk_iv);
            final ImageView optionLiv = view.findViewById(R.id.imgl_iv);
            final ImageView choice1 = view.findViewById(R.id.imga2);
            final ImageView choice2 = view.findViewById(R.id.imgb2);
            final ImageView choice3 = view.findViewById(R.id.imgc2);
            final ImageView choice4 = view.findViewById(R.id.imgd2);
            final ImageView choice5 = view.findViewById(R.id.imge2);
            final ImageView choice6 = view.findViewById(R.id.imgf2);
            final ImageView choice7 = view.findViewById(R.id.imgg2);
            final ImageView choice8 = view.findViewById(R.id.imgh2);
            final ImageView choice9 = view.findViewById(R.id.imgi2);
            final ImageView choice10 = view.findViewById(R.id.imgj2);
            final ImageView choice11 = view.findViewById(R.id.imgk2);
            final ImageView choice12 = view.findViewById(R.id.imgl2);
            LinearLayout optionAnswer = view.findViewById(R.id.option_answer);
            ImageView answerIcon = view.findViewById(R.id.answer_icon);
            TextView optionScore = view.findViewById(R.id.option_score);
            TextView optionCorrect = view.findViewById(R.id.option_correct_tv);
            TextView currentAnswer = view.findViewById(R.id.correct_answer);
            TextView allLv = view.findViewById(R.id.all_lv);
            LinearLayout zhuguanView = view.findViewById(R.id.zhuguan_view);
            final LinearLayout optionView2 = view.findViewById(R.id.option_view2);
            TextView submitTv = view.findViewById(R.id.submit);
            LinearLayout optLayout = view.findViewById(R.id.opt_layout);
            ImageView answerImg = view.findViewById(R.id.choose_pic);
            ImageView crop = view.findViewById(R.id.corp);
            ImageView draw = view.findViewById(R.id.draw);
            ImageView rollImage = view.findViewById(R.id.roll);
            ImageView answerContentImg = view.findViewById(R.id.answer_img);
            EditText answerText = view.findViewById(R.id.answer_text);
            WebView answerWv = view.findViewById(R.id.answer_wv);
            ImageView h5Img = view.findViewById(R.id.h5_img);
            TextView h5Img2 = view.findViewById(R.id.h5_img2);
            LinearLayout replyScore = view.findViewById(R.id.reply_score);
            ImageView replyIcon = view.findViewById(R.id.zhuguan_icon);
            TextView replyScore2 = view.findViewById(R.id.zhuguan_score);
            TextView replyScore3 = view.findViewById(R.id.zhuguan_correct_tv);
            TextView replyScore4 = view.findViewById(R.id.zhuguan_all_score);
            LinearLayout replyAnswer = view.findViewById(R.id.reply_answer);
            // The reply area is half of scheduleContentH tall, the same cap used for the option
            // list.
            ViewGroup.LayoutParams replayParams = replyAnswer.getLayoutParams();
            replayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            replayParams.height = scheduleContentH / 2;
            replyAnswer.setLayoutParams(replayParams);
            LinearLayout myLayout = view.findViewById(R.id.my_answer);
            TextView myTv = view.findViewById(R.id.my_answer_tv);
            View myLine = view.findViewById(R.id.my_answer_line);
            LinearLayout correctLayout = view.findViewById(R.id.correct);
            TextView correctTv = view.findViewById(R.id.correct_tv);
            View correctLine = view.findViewById(R.id.correct_line);
            LinearLayout markLayout = view.findViewById(R.id.mark);
            TextView markTv = view.findViewById(R.id.mark_tv);
            View markLine = view.findViewById(R.id.mark_line);
            LinearLayout notationLayout = view.findViewById(R.id.notation);
            TextView notationTv = view.findViewById(R.id.notation_tv);
            View notationLine = view.findViewById(R.id.notation_line);
            TextView jianda = view.findViewById(R.id.reply_txt);
            WebView replyWv = view.findViewById(R.id.reply_wv);
            ImageView replyImg = view.findViewById(R.id.reply_img);
            WebSettings webSettings = replyWv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            // These flags are reset for every page the pager builds, including neighbour pages
            // built ahead of time.
            showSub = false;
            showOption = true;
            // Choice questions have two sets of twelve buttons: detailed rows (images, with option
            // text or pictures) and a compact row of letters (choices). Multiple choice uses the
            // selector6 drawables and single choice the selector3 ones.
            if (content != null && content.getType() == 24001) {
                if (content.getAllowMult() == 1) {
                    optiona.setImageResource(R.drawable.checkbox_a_selector6);
                    optionb.setImageResource(R.drawable.checkbox_b_selector6);
                    optionc.setImageResource(R.drawable.checkbox_c_selector6);
                    optiond.setImageResource(R.drawable.checkbox_d_selector6);
                    optione.setImageResource(R.drawable.checkbox_e_selector6);
                    optionf.setImageResource(R.drawable.checkbox_f_selector6);
                    optiong.setImageResource(R.drawable.checkbox_g_selector6);
                    optionh.setImageResource(R.drawable.checkbox_h_selector6);
                    optioni.setImageResource(R.drawable.checkbox_i_selector6);
                    optionj.setImageResource(R.drawable.checkbox_j_selector6);
                    optionk.setImageResource(R.drawable.checkbox_k_selector6);
                    optionl.setImageResource(R.drawable.checkbox_l_selector6);
                    choice1.setImageResource(R.drawable.checkbox_a_selector6);
                    choice2.setImageResource(R.drawable.checkbox_b_selector6);
                    choice3.setImageResource(R.drawable.checkbox_c_selector6);
                    choice4.setImageResource(R.drawable.checkbox_d_selector6);
                    choice5.setImageResource(R.drawable.checkbox_e_selector6);
                    choice6.setImageResource(R.drawable.checkbox_f_selector6);
                    choice7.setImageResource(R.drawable.checkbox_g_selector6);
                    choice8.setImageResource(R.drawable.checkbox_h_selector6);
                    choice9.setImageResource(R.drawable.checkbox_i_selector6);
                    choice10.setImageResource(R.drawable.checkbox_j_selector6);
                    choice11.setImageResource(R.drawable.checkbox_k_selector6);
                    choice12.setImageResource(R.drawable.checkbox_l_selector6);
                } else {
                    optiona.setImageResource(R.drawable.checkbox_a_selector3);
                    optionb.setImageResource(R.drawable.checkbox_b_selector3);
                    optionc.setImageResource(R.drawable.checkbox_c_selector3);
                    optiond.setImageResource(R.drawable.checkbox_d_selector3);
                    optione.setImageResource(R.drawable.checkbox_e_selector3);
                    optionf.setImageResource(R.drawable.checkbox_f_selector3);
                    optiong.setImageResource(R.drawable.checkbox_g_selector3);
                    optionh.setImageResource(R.drawable.checkbox_h_selector3);
                    optioni.setImageResource(R.drawable.checkbox_i_selector3);
                    optionj.setImageResource(R.drawable.checkbox_j_selector3);
                    optionk.setImageResource(R.drawable.checkbox_k_selector3);
                    optionl.setImageResource(R.drawable.checkbox_l_selector3);
                    choice1.setImageResource(R.drawable.checkbox_a_selector3);
                    choice2.setImageResource(R.drawable.checkbox_b_selector3);
                    choice3.setImageResource(R.drawable.checkbox_c_selector3);
                    choice4.setImageResource(R.drawable.checkbox_d_selector3);
                    choice5.setImageResource(R.drawable.checkbox_e_selector3);
                    choice6.setImageResource(R.drawable.checkbox_f_selector3);
                    choice7.setImageResource(R.drawable.checkbox_g_selector3);
                    choice8.setImageResource(R.drawable.checkbox_h_selector3);
                    choice9.setImageResource(R.drawable.checkbox_i_selector3);
                    choice10.setImageResource(R.drawable.checkbox_j_selector3);
                    choice11.setImageResource(R.drawable.checkbox_k_selector3);
                    choice12.setImageResource(R.drawable.checkbox_l_selector3);
                }
                // Options come from the database in display order. optionDateH is true as soon as
                // one option has content data.
                List<Option> options = content.getOptions(iApp.getEachDBManager());
                boolean optionDateH = false;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getData() != null) {
                        optionDateH = true;
                        break;
                    }
                }
                submitTv.setVisibility(View.VISIBLE);
                final ImageView[] choices = new ImageView[]{choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9, choice10, choice11, choice12};
                for (int i = 0; i < choices.length; i++) {
                    choices[i].setActivated(true);
                }
                // The detailed list is only used when the question has options with content.
                // Otherwise only the compact letter row is shown and the upDown toggle is hidden.
                if (options.size() > 0 && optionDateH) {
                    optionView.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.VISIBLE);
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    final RelativeLayout[] opLayouts = new RelativeLayout[]{layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10, layout11, layout12};
                    final ImageView[] images = new ImageView[]{optiona, optionb, optionc, optiond, optione, optionf, optiong, optionh, optioni, optionj, optionk, optionl};
                    final TextView[] texts = new TextView[]{optionATv, optionBtv, optionCtv, optionDtv, optionEtv, optionFtv, optionGtv, optionHtv, optionItv, optionJtv, optionKtv, optionLtv};
                    final ImageView[] opImg = new ImageView[]{optionAiv, optionBiv, optionCiv, optionDiv, optionEiv, optionFiv, optionGiv, optionHiv, optionIiv, optionJiv, optionKiv, optionLiv};
                    for (int i = 0; i < images.length; i++) {
                        images[i].setActivated(true);
                    }
                    // Row i shows option i. There are twelve rows, so a question with more than
                    // twelve options would index past these arrays.
                    for (int i = 0; i < options.size(); i++) {
                        opLayouts[i].setVisibility(View.VISIBLE);
                        Option option = options.get(i);
                        images[i].setEnabled(true);
                        if (option.getData().getMimeType() == 1) {
                            texts[i].setVisibility(View.VISIBLE);
                            texts[i].setText(option.getData().getData());
                            opImg[i].setVisibility(View.GONE);
                        } else if (option.getData().getMimeType() == 2) {
                            // Option pictures use the same lessonPath naming as body images, and
                            // the option's own down flag guards against duplicate downloads.
                            final File filePath = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                            if (filePath.exists() && !option.isDown()) {
                                opImg[i].setImageBitmap(BitmapFactory.decodeFile(filePath.getAbsolutePath()));
                            } else {
                                if (!option.isDown()) {
                                    option.setDown(true);
                                    downFile(option, filePath, option.getData().getDataId(), opImg[i]);
                                }
                            }
                            final int finalI = i;
                            // Opens a swipeable viewer over every option picture already on disk,
                            // starting at the one tapped. For example, with options A–D where only
                            // B and D are downloaded images, tapping D gives the files [B, D] and
                            // index 1.
                            opImg[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity2.class);
                                    List<String> files = new ArrayList<>();
                                    for (int j = 0; j < options.size(); j++) {
                                        Option option1 = options.get(j);
                                        if (option1.getData().getMimeType() == 2 && new File(lessonPath + "/" + option1.getData().getDataId() + "." + option1.getData().getData()).exists()) {
                                            files.add(lessonPath + "/" + option1.getData().getDataId() + "." + option1.getData().getData());
                                        }
                                    }
                                    int index = 0;
                                    for (int j = 0; j < files.size(); j++) {
                                        if (files.get(j).equals(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData())) {
                                            index = j;
                                        }
                                    }
                                    intent.putExtra("files", (ArrayList<String>) files);
                                    intent.putExtra("index", index);
                                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity.this, opImg[finalI], "sharedView");
                                    startActivity(intent, compat.toBundle());
                                }
                            });
                        }
                        images[i].setEnabled(true);
                        // Selection is restored from flag i of the cache, or, if the cache is
                        // empty, from the saved answer. A flag string shorter than i + 1 counts as
                        // not selected.
                        if (Utils.isNoEmpty(content.getCacheData())) {
                            images[i].setSelected(content.getCacheData().length() > i && content.getCacheData().charAt(i) == '1');
                        } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                            images[i].setSelected(content.getAnswer().getData().length() > i && content.getAnswer().getData().charAt(i) == '1');
                        }
                        // Toggles the tapped row. For single choice (getAllowMult 0) every other
                        // row is cleared. The cache is then rebuilt as one '1'/'0' per option:
                        // with 4 options and B and D selected it becomes "0101". In single choice,
                        // tapping C after A gives "0010".
                        images[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int j = 0; j < 12; j++) {
                                    if (v.getId() == images[j].getId()) {
                                        images[j].setSelected(!images[j].isSelected());
                                        break;
                                    }
                                }
                                if (content.getAllowMult() == 0) {
                                    for (int j = images.length - 1; j >= 0; j--) {
                                        if (images[j].getId() != v.getId()) {
                                            images[j].setSelected(false);
                                        }
                                    }
                                }
                                // The flag string is exactly getOptionNum long, so that count must
                                // not exceed the twelve buttons.
                                char[] optionsCheck = new char[content.getOptionNum()];
                                for (int j = 0; j < content.getOptionNum(); j++) {
                                    optionsCheck[j] = images[j].isSelected() ? '1' : '0';
                                }
                                String cache = new String(optionsCheck);
                                content.setCache(cache);
                            }
                        });
                    }
                    // The posted runnables run only after layout. They add up, in a total kept for
                    // this page alone, the measured heights of all twelve rows, and GONE rows add 0.
                    // Once the running total reaches half of scheduleContentH, the option list is
                    // capped at that height and scrolls.
                    final int[] pageH = new int[]{0};
                    for (int i = 0; i < opLayouts.length; i++) {
                        final int finalI = i;
                        opLayouts[i].post(new Runnable() {
                            @Override
                            public void run() {
                                pageH[0] += opLayouts[finalI].getHeight();
                                if (scheduleContentH / 2 <= pageH[0]) {
                                    ViewGroup.LayoutParams layoutParams = optionView.getLayoutParams();
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = scheduleContentH / 2;
                                    optionView.setLayoutParams(layoutParams);
                                }
                            }
                        });
                    }
                } else {
                    optionView2.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.GONE);
                }
                // Compact letter row. Buttons past getOptionNum are hidden, and the rest get the
                // same restore and toggle rules as the detailed rows, writing to the same cache.
                for (int i = choices.length - 1; i >= 0; i--) {
                    choices[i].setVisibility(content.getOptionNum() > i ? View.VISIBLE : View.GONE);
                    choices[i].setEnabled(true);
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        choices[i].setSelected(content.getCacheData().length() > i && content.getCacheData().charAt(i) == '1');
                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        choices[i].setSelected(content.getAnswer().getData().length() > i && content.getAnswer().getData().charAt(i) == '1');
                    }
                    choices[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int j = 0; j < 12; j++) {
                                if (v.getId() == choices[j].getId()) {
                                    choices[j].setSelected(!choices[j].isSelected());
                                    break;
                                }
                            }
                            if (content.getAllowMult() == 0) {
                                for (int j = choices.length - 1; j >= 0; j--) {
                                    if (choices[j].getId() != v.getId()) {
                                        choices[j].setSelected(false);
                                    }
                                }
                            }
                            char[] optionsCheck = new char[content.getOptionNum()];
                            for (int j = 0; j < content.getOptionNum(); j++) {
                                optionsCheck[j] = choices[j].isSelected() ? '1' : '0';
                            }
                            String cache = new String(optionsCheck);
                            content.setCache(cache);
                        }
                    });
                }
            } else if (content != null && content.getType() == 24002) {
                // Short-answer questions show the reply area expanded. The answer's mime type then
                // picks the input: 2 is an image, 1 is text, 6 is HTML and 7 shows a file icon.
                zhuguanView.setVisibility(View.VISIBLE);
                submitTv.setVisibility(View.VISIBLE);
                upDown.setImageResource(R.drawable.s_act_data_down);
                showSub = true;
                if (content.getAnswer().getMimeType() == 2) {
                    optLayout.setVisibility(View.VISIBLE);
                    answerText.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img2.setVisibility(View.GONE);
                    answerContentImg.setVisibility(View.VISIBLE);
                    // The image reply always lives at "<contentId>_reply2.jpg" in lessonPath. It
                    // is shown only when the cache is set and the file exists.
                    final String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.jpg";
                    if (Utils.isNoEmpty(content.getCacheData()) && new File(replyfile2).exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(replyfile2);
                        Utils.setImgHight(answerContentImg, iApp, replyfile2);
                        if (bm != null) {
                            answerContentImg.setImageBitmap(bm);
                        }
                    }
                    // The picture-source dialog offers "former" (start from the question's own
                    // image) only when the body is an image.
                    answerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(answerContentImg, content, content.getData().getMimeType() == 2);
                        }
                    });
                    // Tapping the answer image views it full screen if a reply exists; otherwise
                    // it opens the source dialog.
                    answerContentImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists() && Utils.isNoEmpty(content.getCacheData())) {
                                Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity.class);
                                intent.putExtra("file", replyfile2);
                                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(WjDetailActivity.this, answerContentImg, "sharedView");
                                startActivity(intent, compat.toBundle());
                            } else {
                                showDialog(answerContentImg, content, content.getData().getMimeType() == 2);
                            }
                        }
                    });
                    // Crop, draw and rotate all edit the existing reply file and only show a toast
                    // when there is no file yet. Draw returns as request 4.
                    crop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists()) {
                                crop(replyfile2);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    draw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists()) {
                                Intent intent = new Intent(WjDetailActivity.this, DrawImageActivity.class);
                                intent.putExtra("replyFile", replyfile2);
                                startActivityForResult(intent, 4);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    rollImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(replyfile2).exists()) {
                                // Rotates the file 90° in place and then redisplays it at once,
                                // with no activity round trip.
                                doRotate(replyfile2);
                                Bitmap bm = BitmapFactory.decodeFile(replyfile2);
                                Utils.setImgHight(answerContentImg, iApp, replyfile2);
                                answerContentImg.setImageBitmap(bm);
                            } else {
                                ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            }
                        }
                    });
                    optLayout.setVisibility(View.GONE);
                } else if (content.getAnswer().getMimeType() == 1) {
                    optLayout.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img2.setVisibility(View.GONE);
                    answerContentImg.setVisibility(View.GONE);
                    answerText.setVisibility(View.VISIBLE);
                    // The text box starts from the cache, or from the saved answer if the cache is
                    // empty. Every edit is then copied into the cache, so clearing the box leaves
                    // an empty cache and the question counts as unanswered.
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        answerText.setText(content.getCacheData());
                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        answerText.setText(content.getAnswer().getData());
                    }
                    answerText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String str = answerText.getText().toString();
                            content.setCache(str);
                        }
                    });
                } else if (content.getAnswer().getMimeType() == 6) {
                    optLayout.setVisibility(View.GONE);
                    answerText.setVisibility(View.GONE);
                    answerContentImg.setVisibility(View.GONE);
                    h5Img2.setVisibility(View.VISIBLE);
                    answerWv.setVisibility(View.VISIBLE);
                    WebSettings answerSettings = answerWv.getSettings();
                    answerSettings.setBuiltInZoomControls(true);
                    answerSettings.setSupportZoom(true);
                    answerSettings.setDisplayZoomControls(false);
                    answerSettings.setDefaultTextEncodingName("UTF-8");
                    answerSettings.setJavaScriptEnabled(true);
                    // File name for an HTML reply stored as a file.
                    String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.h5";
                    // Inline HTML (storage 25001) shows the edited cache first, then the saved
                    // answer, and falls back to the h5Img placeholder when both are empty. File
                    // storage (25000) shows the reply file when it exists, else the placeholder.
                    if (content.getAnswer().getStorageType() == 25001) {
                        if (Utils.isNoEmpty(content.getCacheData())) {
                            answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getCacheData(), "text/html", "UTF-8", null);
                        } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                            answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                        } else {
                            h5Img.setVisibility(View.VISIBLE);
                            answerWv.setVisibility(View.GONE);
                        }
                    } else if (content.getAnswer().getStorageType() == 25000) {
                        File file = new File(replyfile2);
                        if (file.exists()) {
                            answerWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                        } else {
                            h5Img.setVisibility(View.VISIBLE);
                            answerWv.setVisibility(View.GONE);
                        }
                    }
                    // The answer view gets its own bridge class (JavascriptInterface2), so its
                    // images are saved under "answer" names apart from the question body's.
                    answerWv.addJavascriptInterface(new JavascriptInterface2(WjDetailActivity.this, position), "imagelistner");
                    answerWv.setWebViewClient(new MyWebViewClient(answerWv));
                    h5Img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // replyFile2 and the static content2 are set before launching the
                            // editor, because the result (request 1005) is read back from
                            // replyFile2 in onActivityResult.
                            replyFile2 = replyfile2;
                            content2 = contents.get(position);
                            Intent intent = new Intent(WjDetailActivity.this, ReplyEditActivity.class);
                            intent.putExtra("path", replyfile2);
                            intent.putExtra("type", "paper");
                            startActivityForResult(intent, 1005);
                        }
                    });
                    h5Img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyFile2 = replyfile2;
                            content2 = contents.get(position);
                            Intent intent = new Intent(WjDetailActivity.this, ReplyEditActivity.class);
                            intent.putExtra("path", replyfile2);
                            intent.putExtra("type", "paper");
                            startActivityForResult(intent, 1005);
                        }
                    });
                    h5Img2.setVisibility(View.GONE);
                    h5Img.setEnabled(false);
                } else if (content.getAnswer().getMimeType() == 7) {
                    optLayout.setVisibility(View.GONE);
                    answerText.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    answerContentImg.setVisibility(View.VISIBLE);
                    answerContentImg.setImageResource(R.drawable.file_reply_icon);
                    answerContentImg.setEnabled(false);
                }
                submitTv.setVisibility(View.VISIBLE);
            }
            // On choice pages, switches between the detailed list and the compact letter row. The
            // newly shown set re-reads its selection from the cache, because the two sets share
            // the cache but not their selected state. On other pages it collapses or expands the
            // answer area.
            upDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getType() == 24001) {
                        List<Option> options = content.getOptions(iApp.getEachDBManager());
                        boolean optionDateH = false;
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).getData() != null) {
                                optionDateH = true;
                                break;
                            }
                        }
                        if (options.size() > 0 && optionDateH) {
                            if (showOption) {
                                showOption = false;
                                optionView.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_up);
                                optionView2.setVisibility(View.VISIBLE);
                                final ImageView[] choices = new ImageView[]{choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9, choice10, choice11, choice12};
                                for (int i = 0; i < content.getOptionNum(); i++) {
                                    choices[i].setEnabled(true);
                                    if (Utils.isNoEmpty(content.getCacheData())) {
                                        choices[i].setSelected(content.getCacheData().length() > i && content.getCacheData().charAt(i) == '1');
                                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                        choices[i].setSelected(content.getAnswer().getData().length() > i && content.getAnswer().getData().charAt(i) == '1');
                                    }
                                }
                            } else {
                                showOption = true;
                                optionView.setVisibility(View.VISIBLE);
                                optionView2.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_down);
                                final ImageView[] images = new ImageView[]{optiona, optionb, optionc, optiond, optione, optionf, optiong, optionh, optioni, optionj, optionk, optionl};
                                for (int i = 0; i < content.getOptionNum(); i++) {
                                    images[i].setEnabled(true);
                                    if (Utils.isNoEmpty(content.getCacheData())) {
                                        images[i].setSelected(content.getCacheData().length() > i && content.getCacheData().charAt(i) == '1');
                                    } else if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                        images[i].setSelected(content.getAnswer().getData().length() > i && content.getAnswer().getData().charAt(i) == '1');
                                    }
                                }
                            }
                        }
                    } else {
                        if (showSub) {
                            upDown.setImageResource(R.drawable.s_act_data_up);
                            zhuguanView.setVisibility(View.GONE);
                            showSub = false;
                        } else {
                            upDown.setImageResource(R.drawable.s_act_data_down);
                            zhuguanView.setVisibility(View.VISIBLE);
                            showSub = true;
                        }
                    }
                }
            });
            // Every page except the last advances to the next page; the last page's button submits
            // the whole questionnaire.
            if (position < getCount() - 1) {
                submitTv.setText(getString(R.string.next_act));
            } else {
                submitTv.setText(getString(R.string.sure));
            }
            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getCount() - 1) {
                        // Moves to the next page with animation. The tab listener then updates the
                        // tab colours and currNum.
                        testvp.setCurrentItem(position + 1);
                    } else {
                        submitAnswer();
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's views are dropped. Because answers live in the Content caches, a later
            // instantiateItem rebuilds the page with the same answers.
            container.removeView((View) object);
        }

        /**
         * Builds a 30×30 dp tab label with the question's sequence number, black text, and a
         * background that shows whether the cache holds an answer (same rule as in the tab
         * listener).
         */
        public View getTabView(int currentPosition) {
            TextView textView = new TextView(WjDetailActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2px(30), dp2px(30));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#000000"));
            String cache = contents.get(currentPosition).getCacheData();
            if (cache != null && !TextUtils.isEmpty(cache) && !cache.equals("000000000000") && !cache.equals("000000")) {
                textView.setBackgroundResource(R.drawable.s_test_have_answer_shape);
            } else {
                textView.setBackgroundResource(R.drawable.s_test_no_answer_shape);
            }
            textView.setLayoutParams(params);
            textView.setText(contents.get(currentPosition).getSeqNum() + "");
            return textView;
        }

        /**
         * Decodes the image at path, rotates it 90°, and writes it back to the same path as a
         * JPEG.
         */
        public void doRotate(String path) {
            Bitmap bm = BitmapFactory.decodeFile(path);
            Bitmap newBm = rotatePicture(bm);
            saveBmpToPath(newBm, path);
        }

        /**
         * postRotate(90) turns the picture clockwise, so width and height swap: a 1920×1080 bitmap
         * becomes 1080×1920. Filtering is on for smoother edges.
         */
        public Bitmap rotatePicture(Bitmap bm) {
            Matrix m = new Matrix();
            int degree = 90;
            //值是旋转多少度的意思
            m.postRotate(degree);
            //这个是重绘
            Bitmap newBitmap = Bitmap.createBitmap(bm
                    , 0
                    , 0
                    , bm.getWidth()
                    , bm.getHeight()
                    , m
                    , true);
            return newBitmap;
        }

        /**
         * Writes bitmap as a JPEG at quality 90 and returns what compress reported. It returns
         * false for a null bitmap or path, or when opening the file throws.
         */
        public boolean saveBmpToPath(Bitmap bitmap, String path) {
            if (null == bitmap || null == path) {
                return false;
            }
            File file = new File(path);
            boolean flag = false;
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                flag = bitmap.compress(format, 90, stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return flag;
        }

        /**
         * Shows the picture-source dialog for one image reply. Every source writes to
         * "<contentId>_reply2.jpg", and replyFile2 is set to that path first so results from the
         * camera, draw and crop activities land on this question.
         */
        private void showDialog(final ImageView img, final Content content, final boolean hasImg) {
            final String replyfile2 = lessonPath + "/" + content.getContentId() + "_reply2.jpg";
            replyFile2 = replyfile2;
            edialog = new Dialog(WjDetailActivity.this, R.style.Dialog_FS);
            View view = LayoutInflater.from(WjDetailActivity.this).inflate(R.layout.zhuguan_pic_dialog, null);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView camera = (TextView) view.findViewById(R.id.camera);
            TextView album = (TextView) view.findViewById(R.id.album);
            TextView blank = (TextView) view.findViewById(R.id.blank);
            TextView former = (TextView) view.findViewById(R.id.former);
            // "former" copies the question's own image, so it is only offered when hasImg is true.
            former.setVisibility(hasImg ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                }
            });

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the camera permission is missing, PermissonUtil asks for it and launches
                    // the camera only once it is granted. If it is already granted, the same
                    // launch runs directly.
                    int permission1 = WjDetailActivity.this.getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3");
                    if (permission1 != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(WjDetailActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(WjDetailActivity.this, "cn.cyronex.iat3.FileProvider", new File(replyfile2));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(new File(replyfile2));
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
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
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(WjDetailActivity.this, "cn.cyronex.iat3.FileProvider", new File(replyfile2));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(replyfile2));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 5);
                        edialog.dismiss();
                    }
                }
            });

            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery needs storage permission, requested the same way as the
                    // camera's.
                    int permission2 = WjDetailActivity.this.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3");
                    if (permission2 != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(WjDetailActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                imagePicker.startGallery(WjDetailActivity.this, new ImagePicker.Callback() {
                                    @Override
                                    public void onPickImage(Uri uri) {
                                        // The target file is recreated empty before the picked
                                        // image is written into it.
                                        File answerFile = new File(replyfile2);
                                        if (answerFile.exists()) {
                                            answerFile.delete();
                                        }
                                        try {
                                            answerFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Above API 28 the picked URI is copied into the reply
                                        // file through Utils.copyExternalToInternal and processed
                                        // from there. Older versions read the picked image through
                                        // uri.getPath().
                                        if (Build.VERSION.SDK_INT > 28) {
                                            Utils.copyExternalToInternal(WjDetailActivity.this, uri, replyfile2);
                                            Bitmap b = ImageCompereUtils.rotaingImageView(replyfile2);
                                            ImageCompereUtils.compressImg(b, answerFile, WjDetailActivity.this);
                                        } else {
                                            Bitmap b = ImageCompereUtils.rotaingImageView(uri.getPath());
                                            ImageCompereUtils.compressImg(b, answerFile, WjDetailActivity.this);
                                        }
                                        // If a reply file was produced, the page shown right now
                                        // displays it and its Content's cache is set to the reply
                                        // file name.
                                        if (answerFile.exists()) {
                                            ImageView answerImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                            answerImg.setImageResource(R.drawable.s_pic_loading);
                                            Content currContent = contents.get(testvp.getCurrentItem());
                                            currContent.setCache(currContent.getContentId() + "_reply2.jpg");
                                            Utils.setImgHight(answerImg, iApp, replyFile2);
                                            answerImg.setImageBitmap(BitmapFactory.decodeFile(answerFile.getAbsolutePath()));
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
                        imagePicker.startGallery(WjDetailActivity.this, new ImagePicker.Callback() {
                            @Override
                            public void onPickImage(Uri uri) {
                                File answerFile = new File(replyfile2);
                                if (answerFile.exists()) {
                                    answerFile.delete();
                                }
                                try {
                                    answerFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT > 28) {
                                    Utils.copyExternalToInternal(WjDetailActivity.this, uri, replyfile2);
                                    Bitmap b = ImageCompereUtils.rotaingImageView(replyfile2);
                                    ImageCompereUtils.compressImg(b, answerFile, WjDetailActivity.this);
                                } else {
                                    Bitmap b = ImageCompereUtils.rotaingImageView(uri.getPath());
                                    ImageCompereUtils.compressImg(b, answerFile, WjDetailActivity.this);
                                }
                                if (answerFile.exists()) {
                                    ImageView answerImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                    answerImg.setImageResource(R.drawable.s_pic_loading);
                                    Content currContent = contents.get(testvp.getCurrentItem());
                                    currContent.setCache(currContent.getContentId() + "_reply2.jpg");
                                    Utils.setImgHight(answerImg, iApp, replyFile2);
                                    answerImg.setImageBitmap(BitmapFactory.decodeFile(answerFile.getAbsolutePath()));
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
                        // A blank canvas is a 1920×1080 light grey (230, 230, 230) JPEG at quality
                        // 50, then opened in the drawing screen (request 4). The cache is set
                        // before drawing, so the question already counts as answered.
                        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawARGB(255, 230, 230, 230);
                        File file = new File(replyfile2);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                        fos.close();
                        Utils.setImgHight(img, iApp, file.getAbsolutePath());
                        img.setImageBitmap(bitmap);
                        content.setCache(content.getContentId() + "_reply2.jpg");
                        edialog.dismiss();
                        Intent intent = new Intent(WjDetailActivity.this, DrawImageActivity.class);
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
                        // Copies the question's downloaded image into the reply file at quality 90
                        // and opens it for drawing. If the image is not on disk yet, the user only
                        // gets a toast.
                        Bitmap bm = BitmapFactory.decodeFile(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (bm == null) {
                            ToastUtils.showShortToast(getString(R.string.cannot_opt));
                            return;
                        }
                        File file = new File(replyfile2);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        Utils.setImgHight(img, iApp, replyfile2);
                        img.setImageBitmap(bm);
                        content.setCache(content.getContentId() + "_reply2.jpg");
                        edialog.dismiss();
                        Intent intent = new Intent(WjDetailActivity.this, DrawImageActivity.class);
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
     * Runs UI work for background callbacks. What 1 rebuilds the pager and tabs and returns to
     * currNum, 2 reports a failed submit, 3 completes a successful one, and 6 shows msg.obj as a
     * toast. Nothing is done once the activity has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<WjDetailActivity> activityWeakReference;

        public MyHandler(WjDetailActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            WjDetailActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                adapter = new TestVpAdapter();
                testvp.setAdapter(adapter);
                testtl.setupWithViewPager(testvp);
                // The current page is restored before the tab views are rebuilt, so the tab chosen
                // below matches currNum.
                testvp.setCurrentItem(currNum, false);
                for (int i = 0; i < testtl.getTabCount(); i++) {
                    TabLayout.Tab tab = testtl.getTabAt(i);
                    if (tab != null) {
                        tab.setCustomView(adapter.getTabView(i));
                    }
                }
                if (testtl.getTabCount() > 0) {
                    // currNum must be a valid tab index here, which holds as long as the question
                    // list has not shrunk.
                    TextView tv = (TextView) testtl.getTabAt(currNum).getCustomView();
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundResource(R.drawable.s_test_choose_shape);
                }
                testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                testtl.setSelectedTabIndicatorColor(Color.WHITE);
            }
            if (msg.what == 2) {
                submit.setEnabled(true);
                ToastUtils.showShortToast(getString(R.string.sub_fail));
            }
            if (msg.what == 3) {//提交成功
                if(sdialog != null){
                    sdialog.dismiss();
                }
                ToastUtils.showShortToast(getString(R.string.sub_succ));
                // Read state 2 records a successful submit on the shared Notice before the screen
                // closes.
                Notice.current.setReaded(2);
                finish();
            }
            if (msg.what == 6) {
                ToastUtils.showShortToast((String) msg.obj);
            }
        }
    }


    /**
     * Bridge for one question-body page: images go to its own images1 and to the files
     * tmp2/data<page>_<index>.png. JavascriptInterface2 and JavascriptInterface3 do the same for
     * answer pages (images2, "answer") and reply pages (images3, "reply").
     */
    public class JavascriptInterface1 {
        private List<String> images1 = new ArrayList<>();
        private Context context;
        private int num;

        public JavascriptInterface1(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * Called from the page's script for each <img> on every load. A data URI has its first 22
         * characters removed, the length of a "data:image/png;base64," prefix, so
         * "data:image/png;base64,AAAA" becomes "AAAA". http sources are kept as they are, and any
         * other source is ignored. A repeated source keeps its first index but is saved again.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String picpatrh) {
            if (picpatrh.startsWith("data:image/")) {
                picpatrh = picpatrh.substring(22);
            } else if (!picpatrh.startsWith("http")) {
                picpatrh = null;
            }
            if (picpatrh != null && !images1.contains(picpatrh)) {
                images1.add(picpatrh);
            }
            for (int i = 0; picpatrh != null && i < images1.size(); i++) {
                if (images1.get(i).equals(picpatrh)) {
                    // The file name is the page position, an underscore, then the list index. For
                    // example, page 2's third image becomes tmp2/data2_2.png. openImage rebuilds the
                    // same names, so both places must use the same pattern.
                    initImg(picpatrh, iApp.getUserDataPath() + "/tmp2/data" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        /**
         * Bridge calls arrive off the main thread, so the work is posted to the handler after 500
         * ms. If a link was followed in that time, tiaozhuan is false: this tap is dropped once
         * and the flag is reset. Otherwise the tapped image's index is found (0 if unknown), and
         * the viewer opens with every image of this page only if that image's file exists.
         */
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String picpatrh = null;
                    if (clickimg.startsWith("data:image/")) {
                        picpatrh = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        picpatrh = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; picpatrh != null && i < images1.size(); i++) {
                        if (images1.get(i).equals(picpatrh)) {
                            index = i;
                            break;
                        }
                    }
                    final int finalIndex = index;
                    if (new File(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + finalIndex + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity2.class);
                        List<String> img = new ArrayList<>();
                        for (int i = 0; i < images1.size(); i++) {
                            img.add(iApp.getUserDataPath() + "/tmp2/data" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) img);
                        intent.putExtra("index", finalIndex);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }

    public class JavascriptInterface2 {
        private List<String> images2 = new ArrayList<>();
        private Context context;
        private int num;

        public JavascriptInterface2(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        /**
         * This bridge is registered only on the HTML answer view of short-answer pages.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String picpatrh) {
            if (picpatrh.startsWith("data:image/")) {
                picpatrh = picpatrh.substring(22);
            } else if (!picpatrh.startsWith("http")) {
                picpatrh = null;
            }
            if (picpatrh != null && !images2.contains(picpatrh)) {
                images2.add(picpatrh);
            }
            for (int i = 0; picpatrh != null && i < images2.size(); i++) {
                if (images2.get(i).equals(picpatrh)) {
                    initImg(picpatrh, iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String picpatrh = null;
                    if (clickimg.startsWith("data:image/")) {
                        picpatrh = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        picpatrh = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; picpatrh != null && i < images2.size(); i++) {
                        if (images2.get(i).equals(picpatrh)) {
                            index = i;
                            break;
                        }
                    }
                    final int finalIndex = index;
                    // Files for images not yet downloaded are still listed, and only the tapped
                    // one must exist before the viewer opens.
                    if (new File(iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + finalIndex + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity2.class);
                        List<String> img = new ArrayList<>();
                        for (int i = 0; i < images2.size(); i++) {
                            img.add(iApp.getUserDataPath() + "/tmp2/answer" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) img);
                        intent.putExtra("index", finalIndex);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }

    public class JavascriptInterface3 {
        private List<String> images3 = new ArrayList<>();
        private Context context;
        private int num;

        public JavascriptInterface3(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String picpatrh) {
            if (picpatrh.startsWith("data:image/")) {
                picpatrh = picpatrh.substring(22);
            } else if (!picpatrh.startsWith("http")) {
                picpatrh = null;
            }
            if (picpatrh != null && !images3.contains(picpatrh)) {
                images3.add(picpatrh);
            }
            for (int i = 0; picpatrh != null && i < images3.size(); i++) {
                if (images3.get(i).equals(picpatrh)) {
                    // Files use the prefix "reply", so they never collide with body or answer
                    // images of the same page.
                    initImg(picpatrh, iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + i + ".png");
                    break;
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String picpatrh = null;
                    if (clickimg.startsWith("data:image/")) {
                        picpatrh = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        picpatrh = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; picpatrh != null && i < images3.size(); i++) {
                        if (images3.get(i).equals(picpatrh)) {
                            index = i;
                            break;
                        }
                    }
                    final int finalIndex = index;
                    if (new File(iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + finalIndex + ".png").exists()) {
                        Intent intent = new Intent(WjDetailActivity.this, ImageViewActivity2.class);
                        List<String> img = new ArrayList<>();
                        for (int i = 0; i < images3.size(); i++) {
                            img.add(iApp.getUserDataPath() + "/tmp2/reply" + num + "_" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) img);
                        intent.putExtra("index", finalIndex);
                        startActivity(intent);
                    }
                }
            }, 500);
        }
    }

    /**
     * Shared by every bridge and web client. It is true normally and set to false when a page
     * follows a link, so the next image tap after a navigation is ignored.
     */
    private boolean tiaozhuan = true;

    /**
     * Keeps every navigation inside the WebView it belongs to and, after each page load, injects
     * the image-tap script into the WebView given at construction.
     */
    private class MyWebViewClient extends WebViewClient {
        private WebView webView;

        public MyWebViewClient(WebView view) {
            webView = view;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link navigation with a hit-test result is treated as a tap, so the click event
            // that also reaches openImage does not open the image viewer.
            if (view.getHitTestResult() != null) {
                tiaozhuan = false;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            addImageClickListner1(webView);
        }
    }

    /**
     * Reads the system "navigation_bar_height" dimension in px. If that resource is not found, its
     * id is 0 and getDimensionPixelSize throws, so the caller only asks when
     * checkDeviceHasNavigationBar is true.
     */
    private int getNavigationBarHeight(){
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");//获取虚拟按键的高度
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Full display height in px including system bars, obtained by calling Display.getRealMetrics
     * through reflection. It returns 0 if the call throws.
     */
    private int getRealScreenHeight(){
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int height = 0;
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(d, dm);
            height = dm.heightPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  height;
    }

    /**
     * Starts from the system "config_showNavigationBar" value, or false if that resource is
     * absent. The "qemu.hw.mainkeys" system property overrides it: "1" means no bar and "0" means
     * a bar, while any other value leaves it as it is. Reflection errors are ignored and the value
     * from the resource is kept.
     */
    private boolean checkDeviceHasNavigationBar() {
        Resources res = getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId);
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
}
