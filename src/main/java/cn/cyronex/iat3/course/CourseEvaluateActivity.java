/*
 * Lists the evaluation items held in PersentLessonActivity.evaluateBeans and opens the detail
 * screen for the clicked one. A click stores the item in EvaluateBean.current, marks its content
 * read and checks for that plan's directory under the user data path. If the directory exists,
 * WjDetailActivity2 opens at once. Otherwise getEvals sends a request over
 * PersentLessonActivity.client. A non-empty response is handed to doFile, which cuts the received
 * data into files under lessonPath before the detail screen opens. The click handler, the response
 * callback and doFile share lessonPath and doFileFailed.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.own.WjDetailActivity2;
import cn.cyronex.iat3.own.adapter.EvaluateListAdapter;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CourseEvaluateActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.teacher_list)
    ListView teacherList;

    private IatApplication iApp;
    private EvaluateListAdapter adapter;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    /**
     * Directory of the plan last clicked. It is rebuilt on every click, and doFile reads it
     * instead of taking a path argument.
     */
    private String lessonPath;
    /**
     * Result flag of doFile. It is cleared on entry and set when cutting throws.
     */
    private boolean doFileFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(CourseEvaluateActivity.this);
        setContentView(R.layout.course_evaluate_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // The rows come from the static list of PersentLessonActivity, not from this screen's
        // intent.
        adapter = new EvaluateListAdapter(CourseEvaluateActivity.this, PersentLessonActivity.evaluateBeans, R.layout.s_teacher_evaluate_item);
        teacherList.setAdapter(adapter);
        // ListView shows emptyView in place of the rows whenever the adapter has no items.
        teacherList.setEmptyView(emptyView);
        teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen is not given the item in its intent, only type 1. getEvals
                // also reads the item from this static field.
                EvaluateBean.current = (EvaluateBean) ((ListView) parent).getItemAtPosition(position);
                EvaluateBean.current.getContent().setReaded(iApp.getEachDBManager(), 1);
                if (EvaluateBean.current == null)
                    return;
                // Each plan id gets one directory. If it exists, the files were unpacked before
                // and the detail screen opens without a request. getEvals keeps this path and item
                // for its own response, so doFile writes under the path of the clicked item.
                lessonPath = iApp.getUserDataPath() + "/wjtmp/" + EvaluateBean.current.getPlanId();
                File file = new File(lessonPath);
                if (file.exists()) {
                    Intent intent = new Intent(CourseEvaluateActivity.this, WjDetailActivity2.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.loading));
                    getEvals();
                }

            }
        });
    }

    private void getEvals() {
        LessonProto.GetEvalPlansReq.Builder builder = LessonProto.GetEvalPlansReq.newBuilder();
        builder.setEvalId(EvaluateBean.current.getPlanId());
        LessonProto.GetEvalPlansReq req = builder.build();
        final EvaluateBean bean = EvaluateBean.current;
        final String path = lessonPath;
        // ProtoCallback parses the response into the given class. onData receives both the raw
        // bytes and a temp file, and doFile prefers the file when it is not null.
        PersentLessonActivity.client.emit(302105, req.toByteArray(), null, new ProtoCallback(LessonProto.GetEvalPlansRes.class, new TPCallBack<LessonProto.GetEvalPlansRes>() {
            @Override
            public void onData(LessonProto.GetEvalPlansRes data, byte[] bytes, File tmpFile) {
                // A response with zero plans ends here with no toast and no screen, so the user
                // only sees the loading toast.
                if (data.getEvalPlansCount() > 0) {
                    // Puts back the path captured when the request was sent, because doFile writes
                    // under the field and not under a parameter.
                    lessonPath = path;
                    doFile(bean.getContent(), bytes, tmpFile);
                    // doFile reports failure only through this field. The detail screen opens only
                    // when the cut finished without an exception.
                    if (doFileFailed) {
                        ToastUtils.showShortToast(CourseEvaluateActivity.this.getString(R.string.data_get_fail));
                        return;
                    }
                    Intent intent = new Intent(CourseEvaluateActivity.this, WjDetailActivity2.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }

            @Override
            public void oError(int errorId) {
                ToastUtils.showShortToast(CourseEvaluateActivity.this.getString(R.string.data_get_fail));
            }
        }));
    }

    // Splits the received data into the per-item files stored under lessonPath.
    private void doFile(Content eval, byte[] content, File tmpFile) {
        // The input is one stream read from front to back. Each piece takes its stored data length
        // in the order of the sub contents, then of their options, so the stream must hold the
        // pieces in exactly that order.
        InputStream contentFile = null;
        doFileFailed = false;
        try {
            // When there is neither a temp file nor non-empty bytes, contentFile stays null, the
            // loop body never runs and no file is written.
            if (tmpFile != null) {
                contentFile = new FileInputStream(tmpFile);
            } else {
                if (content != null && content.length > 0)
                    contentFile = new ByteArrayInputStream(content);
            }
            List<Content> subContents = eval.getContents(iApp.getEachDBManager());
            for (int i = 0; contentFile != null && i < subContents.size(); i++) {
                Content content1 = subContents.get(i);

                // Only sub contents with this storage type consume bytes; the others are skipped
                // without reading. The file name is the data id plus getData() as its extension,
                // for example id 7 and "png" give lessonPath/7.png.
                if (content1.getData().getStorageType() == 25000) {
                    File file = new File(lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData());
                    Utils.cutFile(contentFile, content1.getData().getDataLen(), file);
                }
                // Items of this type also have options whose data follows in the stream. Each
                // option is cut in list order.
                if (content1.getType() == 24001) {
                    List<Option> options = content1.getOptions(iApp.getEachDBManager());
                    for (int j = 0; j < options.size(); j++) {
                        Option option = options.get(j);
                        // Options with mime type 1 read nothing from the stream, so skipping them
                        // keeps the later pieces aligned.
                        if (option.getData().getMimeType() == 1) {
                            continue;
                        }
                        File file = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                        Utils.cutFile(contentFile, option.getData().getDataLen(), file);
                    }
                }
            }
            // This is reached only when every piece was cut. On an exception the temp file is kept,
            // the partly written directory is removed and the failure is flagged.
            Utils.deleteDir(tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
            doFileFailed = true;
            Utils.deleteDir(new File(lessonPath));
        } finally {
            // The stream is closed on both the success and the failure path. A failed close is
            // only logged.
            if (contentFile != null) {
                try {
                    contentFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows on returning from the detail screen, so state changed on the shared
        // items, such as the read mark set on click, can show.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.img_back)

    public void onViewClicked(View view) {
        // Only the back button is bound to this method, so any other id does nothing.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
