/*
 * Displays the question held in the static Question.current, and finishes at once when there is
 * none. onCreate fills the header views, then showData chooses how the body is shown. Inline html
 * text is shown directly. Otherwise the body is a cached file in the user's qesData folder, which
 * is downloaded first through MyHttpUtils when it is missing or empty. Every body ends in
 * showHtml, which wraps it in a small utf-8 page for the WebView.
 */
package cn.cyronex.iat3.course;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Question;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows Question.current: title, asker, date, labels, counts and the question itself. A short
 * question comes as html text; a long one (or a picture) is a file fetched from the center
 * (200002) into qesData and kept there.
 */
public class QuestionActivity extends BaseActivity {

    private IatApplication iApp;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_question);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        iApp = (IatApplication) getApplication();
        findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.question_web);
        webView.getSettings().setAllowFileAccess(true);
        Question question = Question.current;
        if (question == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.question_title)).setText(question.getTitle());
        ((TextView) findViewById(R.id.question_info)).setText(question.getCreaterNickname() + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(question.getTime())));
        TextView labels = (TextView) findViewById(R.id.question_labels);
        // A null or empty label list hides the line instead of showing the label prefix with
        // nothing after it.
        if (question.getLabels() != null && question.getLabels().size() > 0) {
            labels.setText("标签：" + TextUtils.join("  ", question.getLabels()));
        } else {
            labels.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.question_cnt)).setText("点赞 " + question.getPariseCnt() + "    评论 " + question.getCommentCnt());
        showData(question.getData());
    }

    private void showData(final DataResource data) {
        if (data == null) {
            return;
        }
        // A record without a positive data id has nothing to download, so its data field is shown
        // as html, the same as a short text.
        if (data.getStorageType() == CommunalProto.StorageType.SHORT_TEXT.getNumber() || data.getDataId() <= 0) {
            showHtml(data.getData());
            return;
        }
        // For a stored file the data field supplies the file extension, so the cache name is
        // id.ext; for example, id 57 with "png" gives qesData/57.png.
        final File file = new File(iApp.getUserDataPath() + "/qesData/" + data.getDataId() + "." + data.getData());
        // A zero-length file counts as missing, so a download that left an empty file is fetched
        // again.
        if (file.exists() && file.length() > 0) {
            showFile(data, file);
            return;
        }
        Utils.makeDir(file.getParent());
        CommunalProto.FileDownload req = CommunalProto.FileDownload.newBuilder().setId(data.getDataId()).build();
        // Utils.centerToBytes builds the parameter map for downFile from the number 200002 and the
        // encoded FileDownload request.
        HashMap<String, Object> map = Utils.centerToBytes(200002, req.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The WebView is touched only through runOnUiThread, and not at all once the
                // activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showFile(data, file);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // The partial file is removed so that the next opening downloads it again instead
                // of showing it.
                file.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showHtml("<p>内容加载失败</p>");
                        }
                    }
                });
            }
        });
    }

    private void showFile(DataResource data, File file) {
        // Mime type 2 is shown as a picture scaled to the page width; any other type is read as
        // text and inserted as html.
        if (data.getMimeType() == 2) {
            showHtml("<img src=\"" + Uri.fromFile(file) + "\" style=\"max-width:100%\"/>");
        } else {
            showHtml(Utils.readFile(file.getAbsolutePath()));
        }
    }

    private void showHtml(String html) {
        webView.loadDataWithBaseURL("file:///", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + (html != null ? html : "") + "</body></html>", "text/html", "utf-8", null);
    }
}
