/*
 * Shows a document given as a local path or an http address, downloading remote files into an
 * external-storage cache before passing them to SuperFileView2. The launch type decides the mode:
 * type 0 works on Act.current and its content, counting down required reading time, marking the
 * content read, submitting a read answer and the total look time, and showing the question count.
 * Other types disable the favorite and question controls. init must run first in onCreate because
 * it sets filePath and type, which every later step reads. State is shared through the static
 * Act.current, the content field and the countdown timer.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.utils.LoadFileModel;
import cn.cyronex.iat3.course.utils.Md5Tool;
import cn.cyronex.iat3.course.utils.SuperFileView2;
import cn.cyronex.iat3.course.utils.TLog;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDisplayActivity extends BaseActivity {
    private String TAG = "FileDisplayActivity";
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.reader_favorite)
    ImageView readerFavorite;
    @InjectView(R.id.otherOpen)
    ImageView otherOpen;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    /**
     * Course of the current act, looked up only for type 0; it stays null otherwise, and a null
     * course makes the question button show a no-question toast.
     */
    private Course course;
    private IatApplication iApp;
    /**
     * Launch mode read from the intent: 0 binds to Act.current, 2 shows the open-elsewhere button,
     * and any other value hides it.
     */
    private int type;
    /**
     * Countdown of the remaining required reading time; created only by initReadTime and cancelled
     * in onDestroy.
     */
    private CountDownTimer switchTimer;
    /**
     * Content of Act.current captured for type 0; its sub flag is set before a read submission
     * starts, which keeps another submission from starting while one is pending.
     */
    private Content content;
    /**
     * Milliseconds when a type 0 view opened; subLookTime subtracts it from the close time.
     */
    private long time1;
    /**
     * Look time last sent by subLookTime, kept so the failure callback can store the same amount
     * for a later send.
     */
    private long time2;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.file_display_activity);
        // Must follow setContentView so the ids resolve into the @InjectView fields.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        // The screen is kept on only while Persent.current is set.
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        iApp = (IatApplication) getApplication();
        // init fills type and filePath from the intent; everything below depends on both.
        init();
        if (type == 0) {
            // Prefers the course already held by HomePageFragment.current and falls back to the
            // local database row only when that returns null.
            course = HomePageFragment.current.getCourse(Act.current.getCourseId());
            if (course == null) {
                Cursor courseCur = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?", new String[]{Act.current.getCourseId()}, null, null);
                if (courseCur.moveToNext()) {
                    course = new Course(courseCur, iApp.getEachDBManager());
                }
                // The cursor is closed whether or not a row was found.
                courseCur.close();
            }
            time1 = System.currentTimeMillis();
            content = Act.current.getContent();
        } else {
            // The favorite and question handlers read Act.current, so they are disabled for types
            // other than 0.
            readerFavorite.setEnabled(false);
            questionBg.setEnabled(false);
            if (type == 2) {
                otherOpen.setVisibility(View.VISIBLE);
            } else {
                otherOpen.setVisibility(View.GONE);
            }
        }
        // officestate holds one flag per office format, 0 or missing meaning the reminder has not
        // been shown yet; after showing it the flag for that format is set to 1, so each format
        // reminds only once.
        SharedPreferences shareData = getSharedPreferences("officestate", MODE_PRIVATE);
        SharedPreferences.Editor edit = shareData.edit();
        int isShowxlsx = shareData.getInt("xlsx", 0);
        int isShowpptx = shareData.getInt("pptx", 0);
        int isShowdocx = shareData.getInt("docx", 0);
        int isShowpdf = shareData.getInt("pdf", 0);
        // Example: the first .xls file opened finds the xlsx flag at 0, so the dialog shows and
        // the xlsx key is written; a .ppt file matches none of the suffixes and never shows the
        // reminder.
        if ((filePath.endsWith(".xlsx") || filePath.endsWith(".xls")) && isShowxlsx == 0 || (filePath.endsWith(".pptx") && isShowpptx == 0) || ((filePath.endsWith(".doc") || filePath.endsWith(".docx")) && isShowdocx == 0) || (filePath.endsWith(".pdf") && isShowpdf == 0)) {
            // The dialog is attached to AppManager's current activity, centered, and sized to the
            // screen width minus 300 with wrapped height.
            final Dialog tdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
            View tview = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.office_remind_dialog, null);
            TextView sure = (TextView) tview.findViewById(R.id.ziliao);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tdialog.dismiss();
                }
            });
            tdialog.setContentView(tview);
            tdialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams dialogWindowAttributes = tdialog.getWindow().getAttributes();
            dialogWindowAttributes.gravity = Gravity.CENTER;
            dialogWindowAttributes.width = iApp.getScreenWidth() - 300;
            dialogWindowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            tdialog.getWindow().setAttributes(dialogWindowAttributes);
            tdialog.show();
            if (filePath.endsWith(".xlsx") || filePath.endsWith(".xls")) {
                edit.putInt("xlsx", 1);
            } else if (filePath.endsWith(".pptx")) {
                edit.putInt("pptx", 1);
            } else if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
                edit.putInt("docx", 1);
            } else {
                edit.putInt("pdf", 1);
            }
            // commit writes synchronously, so the flag is stored before onCreate continues.
            edit.commit();
        }
        if (type == 0) {
            // Reading time is still owed when a nonzero requirement exceeds the time read so far;
            // if the content is not yet marked read, the server's recorded time is fetched first
            // when the center version is 7 or more, and otherwise the local countdown starts
            // straight away.
            if (Act.current.getContent().getNeedReadTime() != 0 && Act.current.getContent().getReadedTime() < Act.current.getContent().getNeedReadTime()) {
                if (content.getReaded() == 0) {
                    if (iApp.getCenterVersionCode() >= 7) {
                        getReadTime();
                    } else {
                        initReadTime();
                    }
                }
            } else {
                // No requirement, or it is already met: submit the read answer once, with the sub
                // flag as guard.
                if (!content.isSub()) {
                    content.setSub(true);
                    subActReaded(content);
                }
            }
            getQuestionCnt();
            // xlsx and pptx get the open-elsewhere button even without download permission; for
            // them the click goes to open() rather than the generic viewer.
            if (content.getAllowDownload() == 1 || filePath.endsWith(".xlsx") || filePath.endsWith(".pptx")) {
                otherOpen.setVisibility(View.VISIBLE);
            } else {
                otherOpen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Remaining seconds are need minus already read. Example: need 200 and read 65 give 135, so
     * the toast says 2 minutes 15 seconds and the timer runs 135000 ms with one-second ticks.
     */
    private void initReadTime() {
        int needTime = Act.current.getContent().getNeedReadTime() - Act.current.getContent().getReadedTime();
        if (needTime > 0) {
            int minute = needTime / 60;
            int second = needTime % 60;
            if (minute > 0) {
                if (second > 0) {
                    ToastUtils.showShortToast(getString(R.string.nee_read) + minute + getString(R.string.minute) + second + getString(R.string.second));
                } else {
                    ToastUtils.showShortToast(getString(R.string.nee_read) + minute + getString(R.string.minute));
                }
            } else {
                ToastUtils.showShortToast(getString(R.string.nee_read) + second + getString(R.string.second));
            }
        }
        // With needTime zero or negative the timer has no duration and finishes at once, which
        // marks the content read.
        switchTimer = new CountDownTimer(needTime * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Each tick stores read time as need minus remaining seconds, so progress is kept
                // if the view closes early. Example: need 200 with 120 s left saves 80 and shows a
                // 2-minute toast; another toast appears at 10 s left.
                l = l / 1000;
                Act.current.getContent().setReadedTime((int) (Act.current.getContent().getNeedReadTime() - l), iApp.getEachDBManager());
                if (l >= 60 && l % 60 == 0) {
                    ToastUtils.showShortToast(getString(R.string.nee_read) + l / 60 + getString(R.string.minute));
                }
                if (l == 10) {
                    ToastUtils.showShortToast(getString(R.string.nee_read) + l + getString(R.string.second));
                }

            }

            @Override
            public void onFinish() {
                // At the end the full requirement is stored, then the read answer is submitted if
                // the sub flag allows.
                Act.current.getContent().setReadedTime(Act.current.getContent().getNeedReadTime(), iApp.getEachDBManager());
                if (!content.isSub()) {
                    content.setSub(true);
                    subActReaded(content);
                }
            }
        };
        switchTimer.start();
    }

    /**
     * Asks the server for the reading time already recorded for this act and content. A network
     * failure falls back to the local countdown; ids that do not parse as numbers return before
     * any request, so no countdown starts.
     */
    private void getReadTime() {
        LearnModPb.ActContentStudentReadTimeReq.Builder req = LearnModPb.ActContentStudentReadTimeReq.newBuilder();
        long actId = 0;
        long contentId = 0;
        try {
            actId = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(content.getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        req.setActId(actId);
        req.setContentId(contentId);
        HashMap<String, Object> reqMap = Utils.centerToBytes(1070023, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, reqMap, LearnModPb.ActContentStudentReadTimeRes.class, new MyHttpUtils.OnDataListener<LearnModPb.ActContentStudentReadTimeRes>() {
            @Override
            public void onSuccess(final LearnModPb.ActContentStudentReadTimeRes res) {
                // The result is applied through runOnUiThread because it shows toasts and creates
                // the timer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Requirement already met on the server: skip the countdown and submit the
                        // read answer.
                        if (res.getReadTime() >= res.getNeedReadTime()) {
                            if (!content.isSub()) {
                                content.setSub(true);
                                subActReaded(content);
                            }
                        } else {
                            // The server value is divided by 1000 before being stored as seconds.
                            // Example: 90500 becomes 90, and initReadTime then counts down what
                            // remains.
                            Act.current.getContent().setReadedTime((int) (res.getReadTime() / 1000), iApp.getEachDBManager());
                            initReadTime();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initReadTime();
                    }
                });
            }
        });
    }

    //初始化显示
    public void init() {
        // The path listener is registered and filePath is set before show() is called, so
        // getFilePathAndShowFile can read the path when the viewer asks for it.
        mSuperFileView = (SuperFileView2) findViewById(R.id.mSuperFileView);
        mSuperFileView.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView2) {
                getFilePathAndShowFile(mSuperFileView2);
            }
        });
        Intent intent = getIntent();
        String path = (String) intent.getSerializableExtra("path");
        // type is unboxed from the extra, so the launching intent must carry it, as show() does.
        type = (Integer) intent.getSerializableExtra("type");
        if (!TextUtils.isEmpty(path)) {
            setFilePath(path);
        }
        mSuperFileView.show();
    }

    /**
     * Fetches statistics for the current act alone and shows the first entry's question count; an
     * empty result or a failure leaves the label unchanged.
     */
    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder getActStatisReqBuilder = StudentProto.GetActStatisReq.newBuilder();
        long id = 0;
        try {
            id = Long.parseLong(Act.current.getActId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getActStatisReqBuilder.addActIds(id);
        HashMap<String, Object> reqMap = Utils.centerToBytes(5010602, getActStatisReqBuilder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, reqMap, StudentProto.GetActStatisRes.class, new MyHttpUtils
                .OnDataListener<StudentProto.GetActStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetActStatisRes getActStatisRes) {
                if (getActStatisRes.getStatisCount() > 0) {
                    final StudentProto.ActStatisPb actStatisPb = getActStatisRes.getStatisList().get(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Display is capped at two digits. Example: 150 questions show as 99,
                            // 42 shows as 42.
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
            public void onFailed(int errorCode) {

            }
        });
    }

    private void getFilePathAndShowFile(SuperFileView2 mSuperFileView2) {
        // Any path containing http is downloaded through the cache; anything else is opened
        // directly as a local file.
        if (getFilePath().contains("http")) {
            downLoadFromNet(getFilePath(), mSuperFileView2);
        } else {
            mSuperFileView2.displayFile(new File(getFilePath()));
        }
    }

    /**
     * Marks the content read locally, then, if the act has not been submitted, sends a fixed short
     * text answer for it. Both callbacks clear the content's sub flag so a later trigger may
     * submit again; success also records the act as submitted in the database.
     */
    private void subActReaded(Content content) {
        if (Act.current.getContent().getReaded() == 0) {
            Act.current.getContent().setReaded(iApp.getEachDBManager(), 1);
        }
        if (Act.current.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder submitActAnswerReqBuilder = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder actAnswerBuilder = StudentProto.ActAnswerPb.newBuilder();
            CommunalProto.DataResourcePb.Builder dataResourcePbBuilder = CommunalProto.DataResourcePb.newBuilder();
            long actId = 0;
            try {
                actId = Long.parseLong(Act.current.getActId());
            } catch (Exception e) {
                e.printStackTrace();
                // A non-numeric act id skips the submission, and the sub flag set by the caller
                // stays true.
                return;
            }
            actAnswerBuilder.setActId(actId);
            actAnswerBuilder.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
            // The answer carries id 0 and a short plain-text payload.
            dataResourcePbBuilder.setId(0);
            dataResourcePbBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            dataResourcePbBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            dataResourcePbBuilder.setData("已看");
            actAnswerBuilder.setAnswer(dataResourcePbBuilder.build());
            submitActAnswerReqBuilder.setAnswer(actAnswerBuilder);
            HashMap<String, Object> reqMap = Utils.centerToBytes(501046, submitActAnswerReqBuilder.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, reqMap, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes submitActAnswerRes) {
                    Act.current.setSub(iApp.getEachDBManager());
                    content.setSub(false);
                }

                @Override
                public void onFailed(int errorCode) {
                    content.setSub(false);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // For type 0 the look time is sent on close; the countdown is then cancelled so onTick
        // stops writing read time, and the viewer is told to stop.
        super.onDestroy();
        TLog.d("FileDisplayActivity-->onDestroy");
        if (type == 0) {
            subLookTime();
        }
        if (switchTimer != null) {
            switchTimer.cancel();
        }
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
    }

    /**
     * Entry point for callers: path and type go in as serializable extras under the same keys that
     * init reads back.
     */
    public static void show(Context context, String path, int type) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        bundle.putSerializable("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Viewer found in init; used for display and stopped in onDestroy.
     */
    SuperFileView2 mSuperFileView;
    /**
     * Local path or URL taken from the intent by init.
     */
    String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String getFilePath() {
        return filePath;
    }

    private void downLoadFromNet(final String url, final SuperFileView2 mSuperFileView2) {
        // The cache file is named from the hashed url plus its suffix, so every open of the same
        // url writes to the same file.
        File cacheFile = getCacheFile(url);
        // 空的缓存文件先删除，本次不再下载
        if (cacheFile.exists() && cacheFile.length() <= 0) {
            cacheFile.delete();
            return;
        }
        LoadFileModel.loadPdfFile(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The body is copied in 2048-byte chunks until read returns -1.
                    byte[] fileReader = new byte[2048];
                    ResponseBody r = response.body();
                    inputStream = r.byteStream();
                    r.contentLength();
                    File cacheDir = getCacheDir(url);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    File cacheFile = getCacheFile(url);
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(cacheFile);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(fileReader, 0, read);
                    }
                    fileOutputStream.flush();
                    // displayFile is reached only after the whole body has been written and
                    // flushed.
                    mSuperFileView2.displayFile(cacheFile);
                } catch (Exception e) {
                    // Any failure deletes the partial file, so a later open does not find a
                    // truncated copy, and the can-not-open toast is posted on the UI thread.
                    e.printStackTrace();
                    File partFile = getCacheFile(url);
                    if (partFile.exists()) {
                        partFile.delete();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getString(R.string.can_not_open));
                        }
                    });
                } finally {
                    // Both streams are closed whether or not the copy succeeded; errors from close
                    // are ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Network failure: any file already at the cache path is removed.
                File file = getCacheFile(url);
                if (file.exists()) {
                    //删除下载失败的文件
                    file.delete();
                }
            }
        });
    }

    private File getCacheDir(String url) {
        // Returns the same folder for every url; the argument is not read.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/");
    }

    private File getCacheFile(String url) {
        // Example: a url ending in report.pdf maps to the url's hash followed by .pdf inside that
        // folder.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/" + getFileName(url));
    }

    //获取文件名
    private String getFileName(String url) {
        // Hashing the whole url gives one name per url, and the original suffix is kept after the
        // dot.
        return Md5Tool.hashKey(url) + "." + getFileType(url);
    }

    /**
     * 获取文件类型，即后缀名
     */
    private String getFileType(String path) {
        // Returns the text after the last dot, or an empty string when there is none or the path
        // is empty. Example: a/b.report.docx gives docx, and x.pdf?v=1 gives pdf?v=1.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf('.');
        return index > -1 ? path.substring(index + 1) : "";
    }

    /**
     * Sends the total look time for the act content: this session's duration plus any earlier
     * amount that was not sent. Ids that do not parse as numbers return before time2 is computed.
     */
    private void subLookTime() {
        StudentProto.SubDataLookTimeReq.Builder subDataLookTimeBuilde = StudentProto.SubDataLookTimeReq.newBuilder();
        long actId = 0;
        long contentId = 0;
        try {
            actId = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(Act.current.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Example: opened for 30000 ms with 5000 stored gives 35000; success resets the stored
        // value to 0, and failure stores 35000 so the next close adds to it.
        time2 = System.currentTimeMillis() - time1 + Act.current.getContent().getLookTime();
        subDataLookTimeBuilde.setActId(actId);
        subDataLookTimeBuilde.setContentId(contentId);
        subDataLookTimeBuilde.setLookTime(time2);
        HashMap<String, Object> reqmap = Utils.centerToBytes(5010603, subDataLookTimeBuilde.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, reqmap, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes subDataLookTimeRes) {
                content.setLookTime(0, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int errorCode) {
                content.setLookTime(time2, iApp.getEachDBManager());
            }
        });

    }

    @OnClick({R.id.img_back, R.id.reader_favorite, R.id.otherOpen, R.id.question_bg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.question_bg:
                // No question list without a course, or for a course with term 0 and type 18000;
                // otherwise the list opens only while Persent.current is null.
                if (course == null || (course.getTermId() == 0 && course.getCourseType() == 18000)) {
                    ToastUtils.showShortToast(getString(R.string.local_no_question));
                } else if (Persent.current == null) {
                    Intent intent = new Intent(this, QuestionListActivity.class);
                    intent.putExtra("id", Act.current.getActId());
                    intent.putExtra("courseId", course.getCourseId());
                    intent.putExtra("type", "act");
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.begin_no_question));
                }
                break;
            case R.id.reader_favorite:
                // Toggles favorite: 0 becomes 1 and any other value becomes 0; the icon is then
                // chosen from the stored value.
                int isfavorite = Act.current.getIsFavorite() == 0 ? 1 : 0;
                Act.current.setFavorite(isfavorite, iApp.getEachDBManager());
                readerFavorite.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);
                break;
            case R.id.otherOpen:
                // Type 0 content without download permission goes to open() for a read-only
                // viewer; everything else uses a generic ACTION_VIEW intent.
                if (type == 0 && content.getAllowDownload() != 1) {
                    open();
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri apkURI;
                        // From API 24 a file Uri cannot be handed to other apps, so a FileProvider
                        // content Uri is built and read permission is granted.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            apkURI = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(filePath));
                        } else {
                            apkURI = Uri.fromFile(new File(filePath));
                        }
                        // Only .pptx and .xlsx set the data and MIME type; any exception from
                        // startActivity ends in the can-not-open toast.
                        if (filePath.endsWith(".pptx")) {
                            intent.setDataAndType(apkURI, "application/vnd.ms-powerpoint");
                        } else if (filePath.endsWith(".xlsx")) {
                            intent.setDataAndType(apkURI, "application/vnd.ms-excel");
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShortToast(getString(R.string.can_not_open));
                    }
                }
                break;
        }
    }

    private boolean isAvilible(Context context, String packageName) {
        // Linear scan of all installed packages, comparing names without regard to case.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the file read-only in one specific external office app, addressed by explicit class
     * name and given the read-only mode in its extras. When that package is not installed, its
     * store page is opened instead.
     */
    private void open() {
        String packageName = "cn.wps.moffice_eng";
        //未安装WPS时跳转到应用市场的WPS页面
        if (isAvilible(this, packageName)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            //传递Bundle数据
            bundle.putString("OpenMode", "ReadOnly"); // 只读模式打开
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(packageName, "cn.wps.moffice.documentmanager.PreStartActivity2");
            Uri apkURI;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Same Uri choice as the generic viewer path: content Uri from API 24, file Uri
                // before.
                apkURI = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(filePath));
            } else {
                apkURI = Uri.fromFile(new File(filePath));
            }
            intent.setData(apkURI);
            intent.putExtras(bundle);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
