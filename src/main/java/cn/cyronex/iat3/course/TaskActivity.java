/*
 * Lists the contents of the current Act and opens the tapped one, but only once the item before it
 * is finished. A tap checks the previous item, then points the shared static Act.current at this
 * activity's Act with the tapped content. It then picks a screen by content type, or starts a
 * download when a local file is missing or short. A content's down flag is set before downFile and
 * cleared by its callbacks, so a second download of the same item cannot start while one is
 * running.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.adapter.TaskContentAdapter;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.util.HashMap;

public class TaskActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.act_listview)
    ListView actListview;
    private IatApplication iApp;
    /**
     * This activity's own Act. After the first tap, Act.current refers to this same object, so
     * setContent on Act.current also changes it.
     */
    private Act act;
    private TaskContentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.task_activity);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplicationContext();
        // A fresh Act is built from Act.current, and the content list of its current content
        // becomes the adapter's data. Act.current and its content must already be set when this
        // activity is created.
        act = new Act();
        act.setAct(Act.current);
        act.setContent(Act.current.getContent());
        adapter = new TaskContentAdapter(this, act.getContent().getContents(), iApp.getUserDataPath(), iApp, act);
        actListview.setAdapter(adapter);

        actListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListView listView = (ListView) parent;
                Content it = (Content) listView.getItemAtPosition(position);
                // Item zero is always open; any other item opens only when the item just above it
                // is done. For type 24000, done means its readed value is not 0. For other types,
                // it needs an answer whose data Utils.isNoEmpty accepts. Tapping position 3 checks
                // only position 2.
                if (position != 0) { // 除第一条 判断上一条任务的完成
                    Content content = (Content) listView.getItemAtPosition(position - 1); // 获取上一条Content
                    if (content.getType() == 24000) {
                        if (content.getReaded() == 0) {
                            ToastUtils.showShortToast(getString(R.string.order_finish));
                            return;
                        }
                    } else {
                        if (content.getAnswer() == null || !Utils.isNoEmpty(content.getAnswer().getData())) {
                            ToastUtils.showShortToast(getString(R.string.order_finish));
                            return;
                        }
                    }
                }
                // Act.current is set to this Act and the tapped content before any branch runs;
                // the Intents built below carry no extras.
                Act.current = act;
                Act.current.setContent(it);
                // Type 24000 with mimeType 3 is backed by a local file at
                // userDataPath/courseId/actFile/dataId.ext, where ext is the data's data string.
                if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {
                    String datatype = Act.current.getContent().getData().getData();
                    File file = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + datatype);
                    // Names ending in doc, docx, xls, ppt or pdf go to ReaderActivity. Any other
                    // extension goes to FileDisplayActivity with the absolute path. Both branches
                    // follow the same exists, size and down-flag checks.
                    if (datatype.endsWith("doc") || datatype.endsWith("docx") || datatype.endsWith("xls") || datatype.endsWith("ppt") || datatype.endsWith("pdf")) {
                        if (file.exists()) {
                            long fileSize = file.length();
                            // A nonzero dataLen is the expected size: a file at least that long
                            // opens, and a shorter one counts as partial. With dataLen 1000 and a
                            // 600-byte file, the file is deleted and fetched again unless a
                            // download is already running. A dataLen of 0 skips the check and
                            // opens the file as it is.
                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                if (fileSize >= Act.current.getContent().getData().getDataLen()) {
                                    Intent i = new Intent(TaskActivity.this, ReaderActivity.class);
                                    startActivity(i);
                                } else {
                                    // The down flag is set before downFile, so a second tap during
                                    // the download only shows the downloading message.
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
                                Intent i = new Intent(TaskActivity.this, ReaderActivity.class);
                                startActivity(i);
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
                            long fileSize = file.length();
                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                if (fileSize >= Act.current.getContent().getData().getDataLen()) {
                                    FileDisplayActivity.show(TaskActivity.this, file.getAbsolutePath(),0);
                                } else {
                                    if (!Act.current.getContent().isDown()) {
                                        file.delete();
                                        ToastUtils.showShortToast(getString(R.string.data_no_down));
                                        Act.current.getContent().setDown(true);
                                        downFile(file, Act.current.getContent());
                                    }
                                }
                            } else {
                                FileDisplayActivity.show(TaskActivity.this, file.getAbsolutePath(),0);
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
                } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
                    ToastUtils.showShortToast(getString(R.string.no_support_file));
                } else {
                    // Types 24003 and 24012 are marked read and open PaperActivity without looking
                    // at the down flag.
                    if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {
                        setReaded(it);
                        Intent intent = new Intent(TaskActivity.this, PaperActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other type is blocked while its down flag is set; types other than
                        // 24001 and 24002 then open DataActActivity without changing readed.
                        if (Act.current.getContent().isDown()) {
                            ToastUtils.showShortToast(getString(R.string.data_downing));
                        } else {
                            if (Act.current.getContent().getType() == 24001) {
                                setReaded(it);
                                Intent intent = new Intent(TaskActivity.this, OptionActActivity.class);
                                startActivity(intent);
                            } else if (Act.current.getContent().getType() == 24002) {
                                setReaded(it);
                                Intent intent = new Intent(TaskActivity.this, ReplyActActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(TaskActivity.this, DataActActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the file by the content's dataId. The FileDownload protobuf is serialized and
     * wrapped by Utils.centerToBytes with code 200002, then MyHttpUtils writes the result to file.
     * Both callbacks clear the flag on the captured content rather than on Act.current, which a
     * later tap may have moved, so the item can be opened or retried.
     */
    private void downFile(File file, final Content aContent) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(aContent.getData().getDataId());
        HashMap<String, Object> sendMap = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, sendMap, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                aContent.setDown(false);
            }

            @Override
            public void onFailed() {
                aContent.setDown(false);
            }
        });
    }


    /**
     * The back image is wired to this method by both the annotation and the view injector; it only
     * closes the screen.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Moves readed from an even value to the next odd one, passing the DB manager: 0 to 1, 4 to 5,
     * 6 to 7, 8 to 9. Any other value, such as 1 or 2, is left unchanged. The gate above checks
     * readed only for type 24000, which is never passed here, so this value does not unlock the
     * next item.
     */
    private void setReaded(Content content) {
        if (content.getReaded() == 0) {
            content.setReaded(iApp.getEachDBManager(), 1);
        } else if (content.getReaded() == 4) {
            content.setReaded(iApp.getEachDBManager(), 5);
        } else if (content.getReaded() == 6) {
            content.setReaded(iApp.getEachDBManager(), 7);
        } else if (content.getReaded() == 8) {
            content.setReaded(iApp.getEachDBManager(), 9);
        }
    }
}
