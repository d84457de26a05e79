/*
 * Shows a course's materials as a folder tree with a title filter, and opens documents, images and
 * videos from it. onCreate binds the views, creates the handler and the download folder, then
 * requests the course data. The reply reaches the handler, which fills the root level through
 * initData. The list field holds the level now shown. The lists field is a stack of levels, with
 * the current one at index 0, so entering a folder and pressing back move through it. Documents
 * and images missing on disk are downloaded into the user data path under "diskdata" behind a
 * blocking wait dialog, then opened.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.DataListAdapter;
import cn.cyronex.iat3.course.bean.DataItem;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataListActivity extends BaseActivity {

    /**
     * ButterKnife.inject in onCreate fills these six fields through the generated injector, so
     * they are null before that call.
     */
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.search_exid)
    EditText searchExid;
    @InjectView(R.id.back_layout)
    LinearLayout backLayout;
    @InjectView(R.id.data_list)
    ListView dataList;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.lesson_layout)
    LinearLayout lessonLayout;
    /**
     * Held for the user data path that every download and open path is built from.
     */
    private IatApplication iApp;
    private MyHandler handler;
    private DataListAdapter dataAdapter;
    private List<DataItem> list; // 数据列表
    private List<List<DataItem>> lists; // 数据列表的列表
    private Dialog qdialog; // 加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.data_list_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();

        // The handler is created here, so getData's callbacks are handled on the thread that runs
        // onCreate.
        handler = new MyHandler(this);
        // The downloads below write into this folder, so it has to exist before any item is
        // tapped.
        Utils.makeDir(iApp.getUserDataPath() + "/diskdata");

        list = new ArrayList<>();
        lists = new ArrayList<>();
        // 列表点击事件
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from whichever adapter is set, so a tap on a filtered result resolves
                // to the right item.
                DataItem item = (DataItem) ((ListView) parent).getItemAtPosition(position);
                if (item.getType() == 38100) { // 目录
                    if (item.getItems() != null && item.getItems().size() > 0) {
                        // Pushes the folder's children as the new current level and copies them
                        // into list. Clearing the search text then runs the watcher, which
                        // rebuilds the adapter from list and refreshes the view.
                        lists.add(0, item.getItems());
                        list.clear();
                        list.addAll(item.getItems());
                        searchExid.setText("");
                    } else {
                        ToastUtils.showShortToast(getString(R.string.dir_no_data));
                    }
                } else if (item.getDataResource().getMimeType() == 3) { // 文档
                    // Local copies are named <dataId>.<data>, the item's data string serving as
                    // the extension. The same path is checked here and written by downFile, so a
                    // finished download is reused on the next tap.
                    File file = new File(iApp.getUserDataPath() + "/diskdata/" + item.getDataResource().getDataId() + "." + item.getDataResource().getData());
                    if (file.exists()) { // 有文档，直接打开
                        String extension = item.getDataResource().getData();
                        // Names ending in one of these five extensions open in ReaderActivity,
                        // with type 1 and the alldow flag. Any other name opens in
                        // FileDisplayActivity in mode 2 when isAlldow is true and in mode 1
                        // otherwise. downFile repeats this choice after a download.
                        if (!(extension.endsWith("doc") || extension.endsWith("docx") || extension.endsWith("xls") || extension.endsWith("ppt") || extension.endsWith("pdf"))) {
                            if (item.isAlldow()) { // 可以下载
                                FileDisplayActivity.show(DataListActivity.this, file.getAbsolutePath(), 2);
                            } else { // 打开
                                FileDisplayActivity.show(DataListActivity.this, file.getAbsolutePath(), 1);
                            }
                        } else {
                            Intent intent = new Intent(DataListActivity.this, ReaderActivity.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            intent.putExtra("type", 1);
                            intent.putExtra("alldow", item.isAlldow());
                            startActivity(intent);
                        }

                    } else { // 没有文档，下载
                        loadDialog();
                        // The dialog is shown first because the download callbacks dismiss it on
                        // both success and failure.
                        downFile(file, item.getDataResource().getDataId(),item);
                    }
                } else if (item.getDataResource().getMimeType() == 2) { // 图片
                    File file = new File(iApp.getUserDataPath() + "/diskdata/" + item.getDataResource().getDataId() + "." + item.getDataResource().getData());
                    if (file.exists()) { // 有图片，直接打开
                        Intent intent = new Intent(DataListActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", iApp.getUserDataPath() + "/diskdata/" + item.getDataResource().getDataId() + "." + item.getDataResource().getData());
                        startActivity(intent);
                    } else { // 没有图片，下载
                        loadDialog();
                        downFile(file, item);
                    }
                } else if (item.getDataResource().getMimeType() == 5 || item.getDataResource().getMimeType() == 4) {// 视频
                    // Video items skip the disk check and the download. Only the data id is passed
                    // on.
                    Intent intent = new Intent(DataListActivity.this, VidoePreViewActivity.class);
                    intent.putExtra("id", item.getDataResource().getDataId());
                    startActivity(intent);
                }
            }
        });

        // The request is sent before the watcher is attached, but the reply comes through the
        // handler, so the list is never filled before this point.
        getData();
        // 搜索框文字变化事件
        searchExid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters a copy of list, so list itself keeps the full level. An item stays only
                // if its title is non-empty and contains the keyword. Stepping i back after a
                // removal keeps the next item from being skipped. Example: with titles "math", ""
                // and "math2" and the keyword "math", the loop removes index 1 and then checks
                // "math2" at index 1, so two items remain.
                String content = searchExid.getText().toString(); // 搜索关键词
                if (Utils.isNoEmpty(content)) {
                    List<DataItem> datas = new ArrayList<>();
                    datas.addAll(list);
                    for (int i = 0; i < datas.size(); i++) {
                        if (!(Utils.isNoEmpty(datas.get(i).getTitle()) && datas.get(i).getTitle().contains(content))) {
                            datas.remove(i);
                            i--;
                        }
                    }
                    dataAdapter = new DataListAdapter(DataListActivity.this, datas, R.layout.s_course_data_item);
                    dataList.setAdapter(dataAdapter);
                } else {
                    // With an empty keyword the adapter gets list itself. Folder navigation relies
                    // on this branch to redraw after it changes list.
                    dataAdapter = new DataListAdapter(DataListActivity.this, list, R.layout.s_course_data_item);
                    dataList.setAdapter(dataAdapter);
                }
            }
        });
    }

    // 获取数据列表
    private void getData() {
        // Without a current course no request is sent, so no adapter or empty view is ever set.
        if (Course.current == null) {
            return;
        }
        // The course id string is parsed with Long.parseLong, so a non-numeric id throws here.
        HashMap<String, Object> map = Utils.centerToBytes(501030, StudentProto.GetCourseDatatReq.newBuilder().setCourseId(Long.parseLong(Course.current.getCourseId())).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetCourseDataRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetCourseDataRes>() {
            @Override
            public void onSuccess(StudentProto.GetCourseDataRes obj) {
                // The reply is passed as message 6 and a failure as message -6. MyHandler tells
                // them apart by these codes.
                Message msg = new Message();
                msg.obj = obj;
                msg.what = 6;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int errcode) {
                handler.sendEmptyMessage(-6);
            }
        });
    }
    // 显示等待对话框
    private void loadDialog() {
        // Built on the activity AppManager reports as current, 200dp wide. It cannot be cancelled
        // by back or by an outside touch, so only the download callbacks close it. Each call
        // replaces qdialog, and those callbacks dismiss only the last one.
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.load_dialog, null);
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams lp;
        lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = Utils.dp2px(200f, this);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    // 下载文件
    private void downFile(final File file, long dataId, final DataItem dataItem) {
        // Used for documents. The request carries only the data id, and the response is written to
        // file.
        HashMap<String, Object>map = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(dataId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The dismiss and the activity start are posted to the UI thread because they
                // touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (qdialog != null && qdialog.isShowing()) {
                            qdialog.dismiss();
                        }
                        // The viewer is opened only when the file is really on disk after the
                        // download.
                        if (file.exists()) {
                            String extension = dataItem.getDataResource().getData();
                            if (!(extension.endsWith("doc") || extension.endsWith("docx") || extension.endsWith("xls") || extension.endsWith("ppt") || extension.endsWith("pdf"))) {
                                if (dataItem.isAlldow()) {
                                    FileDisplayActivity.show(DataListActivity.this, file.getAbsolutePath(), 2);
                                } else {
                                    FileDisplayActivity.show(DataListActivity.this, file.getAbsolutePath(), 1);
                                }
                            } else {
                                Intent intent = new Intent(DataListActivity.this, ReaderActivity.class);
                                intent.putExtra("path", file.getAbsolutePath());
                                intent.putExtra("type", 1);
                                intent.putExtra("alldow", dataItem.isAlldow());
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                downFailed(file);
            }
        });
    }

    // 下载文件
    private void downFile(final File file, final DataItem dataItem) {
        // Used for images. It builds the same request from the item's data id and then opens
        // ImageViewActivity with the item's local path.
        HashMap<String, Object> map = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(dataItem.getDataResource().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (qdialog != null && qdialog.isShowing()) {
                            qdialog.dismiss();
                        }
                        if (file.exists()) {
                            Intent intent = new Intent(DataListActivity.this, ImageViewActivity.class);
                            // The path is rebuilt from the item and matches the path of file.
                            intent.putExtra("file", iApp.getUserDataPath() + "/diskdata/" + dataItem.getDataResource().getDataId() + "." + dataItem.getDataResource().getData());
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                downFailed(file);
            }
        });
    }

    /**
     * Removes any partial file, since an existing file is later opened without downloading
     * again, then closes the wait dialog and shows the failure on the UI thread.
     */
    private void downFailed(File file) {
        file.delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (qdialog != null && qdialog.isShowing()) {
                    qdialog.dismiss();
                }
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
            }
        });
    }

    /**
     * The back image closes the screen. The back layout moves up one folder level.
     */
    @OnClick({R.id.img_back, R.id.back_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.back_layout:
                // Pops the current level and shows its parent. Example: root, then A, then B gives
                // a stack of three. One press leaves two levels with A shown. At the root the
                // stack has one level, which is shown again instead of closing the screen.
                if (lists.size() > 1) {
                    lists.remove(0);
                    list.clear();
                    list.addAll(lists.get(0));
                    searchExid.setText("");
                } else {
                    if (lists.size() > 0) {
                        list.clear();
                        list.addAll(lists.get(0));
                        searchExid.setText("");
                    }
                }
                break;
        }
    }


    /**
     * 初始化数据
     *
     * @param res 课程资料信息返回
     */
    private void initData(StudentProto.GetCourseDataRes res) {
        // Every call resets navigation to the root level. list and the root entry of lists start
        // with the same items but are separate lists, so clearing list does not empty the stack.
        list.clear();
        lists.clear();
        List<DataItem> items = new ArrayList<DataItem>();
        for (int i = 0; i < res.getDatasCount(); i++) {
            CommunalProto.DataItemPb item = res.getDatas(i);
            DataItem dataItem = new DataItem(item);
            list.add(dataItem);
            items.add(dataItem);
        }
        lists.add(items);
        // The adapter and the empty view are set only on the first reply. After that the
        // search-text reset or the watcher redraws from list.
        if (dataAdapter == null) {
            if (lists.size() > 0) {
                dataAdapter = new DataListAdapter(DataListActivity.this, list, R.layout.s_course_data_item);
                dataList.setAdapter(dataAdapter);
                dataList.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Holds the activity weakly and ignores messages once it is gone. Message 6 carries a
     * GetCourseDataRes, and -6 only triggers the failure toast.
     */
    private class MyHandler extends Handler {

        private WeakReference<DataListActivity> activityWeakReference;

        public MyHandler(DataListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DataListActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (msg.what == 6) { // 处理返回资料信息
                    StudentProto.GetCourseDataRes res = (StudentProto.GetCourseDataRes) msg.obj;
                    initData(res);
                } else if (msg.what == -6) { // 错误情况
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                }
            }
        }
    }


}
