/*
 * Lets the user write an article for the current course, with a title, a label, a summary and a
 * body of text and image items held in richEdit, and then upload it. Images come either from the
 * camera, using request code 5 and writing to tmpPath, or from a picker grid using request code
 * 101. Each image is copied or compressed under tmpImgPath and appended to richEdit. On submit the
 * fields are checked, the items' HTML is joined, and submitQuestion sends it inline or as an
 * article.h5 file together with the image files. The network callbacks post messages 20, -20 and
 * 30 to MyHandler, which updates the UI; onDestroy deletes tmpImgPath.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.html2.EditItem;
import cn.cyronex.iat3.course.html2.XCRichEditor;
import cn.cyronex.iat3.course.html2.XCRichEditorAdapter;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class ArticleEditActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.submit)
    TextView submit;
    private IatApplication iApp;
    private List<ChapterBean> chapters;
    @InjectView(R.id.question_title)
    EditText questionTitle;
    @InjectView(R.id.question_label)
    EditText questionLabel;
    @InjectView(R.id.question_summary)
    EditText questionSummary;
    @InjectView(R.id.richEdit)
    XCRichEditor richEdit;
    @InjectView(R.id.add_pic)
    ImageView addPic;
    /**
     * Receives the activity's result and permission callbacks, which are forwarded to it in
     * onActivityResult and onRequestPermissionsResult.
     */
    private ImagePicker imagePicker;
    private Handler handler;
    /**
     * Working directory for captured, copied and compressed images and for article.h5; onDestroy
     * deletes the whole directory.
     */
    private String tmpImgPath;
    /**
     * Path the camera is told to write to. It is set just before the capture intent is started and
     * saved in the instance state so the result handler can still find it after the activity is
     * recreated.
     */
    private String tmpPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_edit_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        chapters = new ArrayList<>();

        tmpImgPath = iApp.getUserDataPath() + "/addquizartTmp";
        Utils.makeDir(tmpImgPath);
        // Restores the pending camera path written by onSaveInstanceState, so a capture started
        // before recreation can still be picked up in onActivityResult.
        if (savedInstanceState != null) {
            tmpPath = savedInstanceState.getString("file_path");
        }

        richEdit.setListener(new XCRichEditorAdapter.ComponentAdapterListener() {
            @Override
            public void imgClick(int position, ImageView iv) {
                Intent intent = new Intent(ArticleEditActivity.this, ImageViewActivity2.class);
                ArrayList<String> list = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < richEdit.getmDatas().size(); i++) {
                    if (richEdit.getmDatas().get(i).getType() == 1) {
                        list.add(richEdit.getmDatas().get(i).getContent());
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(richEdit.getmDatas().get(position).getContent()))
                        index = i;
                }
                intent.putExtra("files", list);
                intent.putExtra("index", index);
                // The tapped ImageView is passed as a shared element named "sharedView" for the
                // transition into the viewer.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ArticleEditActivity.this, iv, "sharedView");
                startActivity(intent, compat.toBundle());
            }

            @Override
            public void change(int index, EditText editText) {
                richEdit.setLastEditText(editText);
                richEdit.setLastPosition(index);
            }

            @Override
            public void delete(int position) {
                List<EditItem> list = richEdit.getmDatas();
                if (position == list.size() - 1) {
                    list.remove(position);
                    richEdit.notifyDataSetChanged();
                } else {
                    if (position > 0) {
                        // merge the text items around the removed image into one
                        String content = "";
                        if (position > 0) {
                            if (list.get(position - 1).getType() == 0) {
                                content += list.get(position - 1).getContent();
                            }
                        }
                        if (position < list.size() - 1) {
                            if (list.get(position + 1).getType() == 0) {
                                content += list.get(position + 1).getContent();
                            }
                        }
                        // The items are removed from the highest index down, so each removal
                        // leaves the lower indices still pointing at the intended items.
                        list.remove(position + 1);
                        list.remove(position);
                        list.remove(position - 1);
                        EditItem editItem = new EditItem();
                        editItem.setType(0);
                        editItem.setContent(content);
                        list.add(position - 1, editItem);
                        richEdit.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // three-byte UTF-8 characters count as two
    private boolean getLimitTitle(String str) {
        int maxLen = 50 * 2;
        int len = 0;
        int length = str.length();
        for (int i = 0; i < length; i = i + 1) {
            // Each char is encoded to UTF-8 by itself, so "ab中" costs 1 + 1 + 2 = 4 units.
            String temp = str.substring(i, i + 1);
            try {
                int k = temp.getBytes("utf-8").length;
                if (k == 3) {
                    len = len + 2;
                } else {
                    len = len + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (len > maxLen)
            return false;
        return true;
    }

    /**
     * Uses the same counting as getLimitTitle with a limit of 600 units, for example 300
     * three-byte characters or 600 ASCII ones.
     */
    private boolean getLimitSummary(String str) {
        int maxLen = 300 * 2;
        int len = 0;
        int length = str.length();
        for (int i = 0; i < length; i = i + 1) {
            String temp = str.substring(i, i + 1);
            try {
                int k = temp.getBytes("utf-8").length;
                if (k == 3) {
                    len = len + 2;
                } else {
                    len = len + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (len > maxLen)
            return false;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current camera output path, using the key "file_path".
        outState.putString("file_path", tmpPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first; the request codes 5 and 101 below are handled here
        // whatever the picker does with them.
        imagePicker.onActivityResult(ArticleEditActivity.this, requestCode, resultCode, data);

        // Only the request code and a non-empty path are checked. A capture that wrote no file
        // stops at the existence test.
        if (requestCode == 5 && Utils.isNoEmpty(tmpPath)) {
            File file = new File(tmpPath);
            if (!file.exists())
                return;
            // The rotation-corrected image is compressed back into the same file, and existence is
            // checked again before the item is added.
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpPath), file, ArticleEditActivity.this);
            if (file.exists()) {
                EditItem editItem = new EditItem();
                editItem.setType(1);
                editItem.setContent(file.getAbsolutePath());
                richEdit.addImage(editItem);
            }
        }
        // Each picked image is copied into tmpImgPath under a millisecond timestamp name and
        // compressed there, so the original file is left untouched. If the copy is missing, the
        // item falls back to the original path.
        if (requestCode == 101) {
            if (data != null) {
                // The result is read from the picker's "extra_result_items" extra; the cast
                // assumes that extra holds a list of ImageItem.
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < list.size(); i++) {
                    File tmpFile = new File(tmpImgPath + "/" + System.currentTimeMillis() + ".jpg");
                    Utils.copyFile(list.get(i).path, tmpFile.getAbsolutePath());
                    if (tmpFile.exists()) {
                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpFile.getAbsolutePath()), tmpFile, ArticleEditActivity.this);
                    }
                    EditItem editItem = new EditItem();
                    editItem.setType(1);
                    if (tmpFile.exists())
                        editItem.setContent(tmpFile.getAbsolutePath());
                    else
                        editItem.setContent(list.get(i).path);
                    richEdit.addImage(editItem);

                }
            }
        }
    }

    /**
     * Shows a centered dialog with cancel, camera and pick choices, inflated against whatever
     * activity AppManager reports as current.
     */
    private void toChoiseItemPic() {
        final Dialog dialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View root = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_pic_dialog, null);
        TextView cancel = (TextView) root.findViewById(R.id.cancel);
        TextView camera = (TextView) root.findViewById(R.id.caream);
        TextView pick = (TextView) root.findViewById(R.id.pick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is checked by package name. When it is missing, PermissonUtil
                // asks for it and havePermission runs the same launch code as the granted branch
                // below, so any change to the launch must be made in both places.
                if (ArticleEditActivity.this.getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ArticleEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(ArticleEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(tmpPath));
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // Request code 5 is what onActivityResult uses to pick up the photo at
                            // tmpPath.
                            startActivityForResult(intent, 5);
                            dialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(ArticleEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(tmpPath));
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 5);
                    dialog.dismiss();
                }
            }
        });
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker grid requires storage permission. Like the camera branch, the
                // granted and just-granted paths both start it with request code 101.
                if (ArticleEditActivity.this.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ArticleEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent intent = new Intent(ArticleEditActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, 101);
                            dialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(ArticleEditActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, 101);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The width is the screen width minus 300 pixels, for example 1080 gives 780.
        attributes.width = iApp.getScreenWidth() - 300;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can react to permission grants it requested itself.
        imagePicker.onRequestPermissionsResult(ArticleEditActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Keeps the activity only through a weak reference and drops messages once it has been
     * collected. Every handled code re-enables the submit button that onViewClicked disabled: 20
     * marks success and finishes, -20 marks failure, and 30 marks an article file that is too
     * large.
     */
    private class MyHandler extends Handler {
        private WeakReference<ArticleEditActivity> activityWeakReference;

        public MyHandler(ArticleEditActivity a) {
            activityWeakReference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleEditActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 20:
                        submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.sub_succ));
                        // Raises a static flag on CourseDetailActivity so it can see that an
                        // article was just added.
                        CourseDetailActivity.artRefresh = true;
                        ArticleEditActivity.this.finish();
                        break;
                    case -20:
                        submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.sub_fail));
                        break;
                    case 30:
                        submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.data_exceed));
                        break;
                }
            }
        }
    }

    /**
     * With a null file, html is sent inline as SHORT_TEXT. Otherwise only the file's name goes in
     * the request and the file itself is attached to params under that same name. Course.current
     * must be set and its course id must parse as a long, or parseLong throws.
     */
    private void submitQuestion(File file, String label, String title, String summary, String html) {
        CommunalProto.AddCourseArticleReq.Builder builder = CommunalProto.AddCourseArticleReq.newBuilder();
        builder.setCourseId(Long.parseLong(Course.current.getCourseId()));

        // Only one label is sent: the whole label field as a single entry.
        builder.addLabels(label);
        builder.setTitle(title);
        builder.setSummary(summary);
        // Each existing image is listed by file name only; the second loop below attaches the
        // matching file under that name. Both loops must apply the same existence test so the
        // names and attachments line up.
        for (int i = 0; i < richEdit.getmDatas().size(); i++) {
            if (richEdit.getmDatas().get(i).getType() == 1) {
                File imageFile = new File(richEdit.getmDatas().get(i).getContent());
                if (imageFile.exists()) {
                    CommunalProto.DataResourcePb.Builder picBuilder = CommunalProto.DataResourcePb.newBuilder();
                    picBuilder.setId(0);
                    picBuilder.setData(imageFile.getName());
                    picBuilder.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    picBuilder.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    builder.addPics(picBuilder.build());
                }
            }
        }

        CommunalProto.DataResourcePb.Builder articleBuilder = CommunalProto.DataResourcePb.newBuilder();
        articleBuilder.setId(0);
        if (file == null) {
            articleBuilder.setData(html);
            articleBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
        } else {
            articleBuilder.setData(file.getName());
            articleBuilder.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
        }
        articleBuilder.setMimeType(CommunalProto.MimeType2.MT_H5);
        builder.setArticleData(articleBuilder.build());

        CommunalProto.AddCourseArticleReq message = builder.build();

        // Passes 501032 and the serialized request to Utils.centerToBytes; the map it returns is
        // the one the files are then added to.
        HashMap<String, Object> params = Utils.centerToBytes(501032, message.toByteArray());

        if (file != null)
            params.put(file.getName(), file);
        for (int i = 0; i < richEdit.getmDatas().size(); i++) {
            if (richEdit.getmDatas().get(i).getType() == 1) {
                File imageFile = new File(richEdit.getmDatas().get(i).getContent());
                if (imageFile.exists()) {
                    params.put(imageFile.getName(), imageFile);
                }
            }
        }
        // Both outcomes are turned into handler messages, so the button and the toasts are only
        // touched in handleMessage.
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.AddCourseArticleRes.class, new MyHttpUtils.OnDataListener<CommunalProto.AddCourseArticleRes>() {
            @Override
            public void onSuccess(CommunalProto.AddCourseArticleRes res) {
                handler.sendEmptyMessage(20);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-20);
            }
        });
    }

    /**
     * Deletes every captured, copied and compressed image and article.h5 along with the directory.
     * It also clears pending messages so no toast or finish runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.deleteDir(new File(tmpImgPath));
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.img_back, R.id.submit, R.id.add_pic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_pic:
                toChoiseItemPic();
                break;
            case R.id.submit:
                String title = questionTitle.getText().toString();
                String summary = questionSummary.getText().toString();
                String label = questionLabel.getText().toString();
                List<EditItem> list = richEdit.getmDatas();
                if (!Utils.isNoEmpty(title)) {
                    ToastUtils.showShortToast(getString(R.string.title_null));
                    return;
                }
                if (!getLimitTitle(title)) {
                    ToastUtils.showShortToast(getString(R.string.title_exceed));
                    return;
                }
                if (!Utils.isNoEmpty(summary)) {
                    ToastUtils.showShortToast(getString(R.string.summary_null));
                    return;
                }
                if (!getLimitSummary(summary)) {
                    ToastUtils.showShortToast(getString(R.string.summary_exceed));
                    return;
                }
                if (!Utils.isNoEmpty(label)) {
                    ToastUtils.showShortToast(getString(R.string.input_label));
                    return;
                }
                if (!getLimitTitle(label)) {
                    ToastUtils.showShortToast(getString(R.string.label_exceed));
                    return;
                }
                if (!(list.size() > 0)) {
                    ToastUtils.showShortToast(getString(R.string.art_data_null));
                    return;
                }
                boolean isHasData = false;
                for (int i = 0; i < list.size(); i++) {
                    if (Utils.isNoEmpty(list.get(i).getContent())) {
                        isHasData = true;
                        break;
                    }
                }
                if (!isHasData) {
                    ToastUtils.showShortToast(getString(R.string.art_data_null));
                    return;
                }
                // Disabled to stop a second submit until MyHandler re-enables it on any outcome.
                submit.setEnabled(false);
                ToastUtils.showShortToast(getString(R.string.submiting));
                String res = "";
                // The body HTML is each item's getHtml joined in list order.
                for (EditItem item : list) {
                    res += item.getHtml();
                }
                // short articles are sent inline, longer ones as a file
                if (res.length() <= 2000 * 1) {
                    submitQuestion(null, label, title, summary, res);
                } else {
                    try {
                        // The name is fixed and the writer does not append, so each submit
                        // overwrites the previous article.h5.
                        File file = new File(tmpImgPath + "/article.h5");
                        if (!file.exists())
                            file.createNewFile();
                        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
                        try {
                            writer.write(res);
                            writer.flush();
                        } finally {
                            writer.close();
                        }
                        // The file's size in bytes is turned into MB. For example 11,000,000 bytes
                        // is about 10.49 MB, above 10, so message 30 is sent and nothing is
                        // uploaded.
                        long size = file.length();
                        double lengthMB = (double) size / 1024 / 1024;
                        if (lengthMB > 10.0) {
                            handler.sendEmptyMessage(30);
                        } else {
                            submitQuestion(file, label, title, summary, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-20);
                    }
                }
                break;
        }
    }
}
