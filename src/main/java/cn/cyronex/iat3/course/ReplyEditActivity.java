/*
 * Lets the user compose an answer as a list of text and image items in a rich editor, then returns
 * it to the caller. Items are preloaded from, and saved back to, the shared content2 of
 * ReplyActActivity or PaperActivity, chosen by the "type" extra. Images come from the camera
 * (request 5) or a gallery grid (request 101). Each is captured or copied into a replyTmp folder,
 * compressed in place and appended as an image item. On submit the items' HTML is joined and
 * returned inline up to 2000 characters, or otherwise written to the "path" file.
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
import android.view.Window;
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
import cn.cyronex.iat3.course.html2.EditItem;
import cn.cyronex.iat3.course.html2.XCRichEditor;
import cn.cyronex.iat3.course.html2.XCRichEditorAdapter;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class ReplyEditActivity extends BaseActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.richEdit)
    XCRichEditor richEdit;
    @InjectView(R.id.add_pic)
    ImageView addPic;
    /**
     * Used only to take forwarded activity and permission results; cropping is switched off in
     * onCreate.
     */
    private ImagePicker imagePicker;
    private IatApplication iApp;
    /**
     * Target file for answers whose HTML exceeds 2000 characters, taken from the launching intent.
     */
    private String path;
    /**
     * Compared with "reply" and "paper" to pick which activity's shared content2 is read on start
     * and updated on submit.
     */
    private String type;
    /**
     * Camera output file for the current capture. It is set just before the camera starts and read
     * back when request 5 returns.
     */
    private String tmpPath;
    /**
     * Folder under the user data path that holds captured and copied images. It is created in
     * onCreate before any picture can be added.
     */
    private String tmpImgPath;
    /**
     * Posts message 30 when the written answer file is too large.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_edit_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        iApp = (IatApplication) this.getApplication();
        path = getIntent().getStringExtra("path");
        type = getIntent().getStringExtra("type");
        tmpImgPath = iApp.getUserDataPath() + "/replyTmp";
        Utils.makeDir(tmpImgPath);
        handler = new MyHandler(this);
        // Records which text field and item index changed last, and stores them on the editor as
        // its last edit position.
        richEdit.setListener(new XCRichEditorAdapter.ComponentAdapterListener() {
            @Override
            public void change(int index, EditText editText) {
                richEdit.setLastEditText(editText);
                richEdit.setLastPosition(index);
            }


            @Override
            public void delete(int position) {
                List<EditItem> mDatas = richEdit.getmDatas();
                // The last item is removed alone with no merging. An item at position 0 that is
                // not last matches neither branch, so nothing is removed.
                if (position == mDatas.size() - 1) {
                    mDatas.remove(position);
                    richEdit.notifyDataSetChanged();
                } else if (position > 0) {
                    // merge the text items around the removed image into one
                    String content = "";
                    if (position > 0) {
                        // Only type 0 items (text) give their content to the merge; type 1 items
                        // hold image paths.
                        if (mDatas.get(position - 1).getType() == 0) {
                            content = mDatas.get(position - 1).getContent();
                        }
                    }
                    if (position < mDatas.size() - 1) {
                        if (mDatas.get(position + 1).getType() == 0) {
                            content = content + mDatas.get(position + 1).getContent();
                        }
                    }
                    // Removes from the highest index down so the lower indexes stay valid, then
                    // puts the merged text where the preceding item was. Example: [text "a",
                    // image, text "b"] with position 1 gives content "ab" and leaves a single text
                    // item "ab".
                    mDatas.remove(position + 1);
                    mDatas.remove(position);
                    mDatas.remove(position - 1);
                    EditItem editItem = new EditItem();
                    editItem.setType(0);
                    editItem.setContent(content);
                    mDatas.add(position - 1, editItem);
                    richEdit.notifyDataSetChanged();
                }
            }

            @Override
            public void imgClick(int position, ImageView iv) {
                Intent intent = new Intent(ReplyEditActivity.this, ImageViewActivity2.class);
                List<String> files = new ArrayList<>();
                // Collects the paths of all image items in list order for the viewer.
                for (int i = 0; i < richEdit.getmDatas().size(); i++) {
                    if (richEdit.getmDatas().get(i).getType() == 1) {
                        files.add(richEdit.getmDatas().get(i).getContent());
                    }
                }
                int index = 0;
                // Finds the tapped image's place among the image paths; if a path occurs twice,
                // the last match wins. Example: images at items 1 and 3, tapping item 3 gives
                // files [p1, p3] and index 1.
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).equals(richEdit.getmDatas().get(position).getContent())) {
                        index = i;
                    }
                }
                intent.putExtra("files", (ArrayList<String>) files);
                intent.putExtra("index", index);
                // The shared element name "sharedView" lets the tapped thumbnail animate into the
                // viewer.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyEditActivity.this, iv, "sharedView");
                startActivity(intent, options.toBundle());
            }
        });
        // Restores earlier items from the shared content2 of the screen named by type, if that
        // screen saved any.
        if (type.equals("reply") && ReplyActActivity.content2 != null && ReplyActActivity.content2.getCorrets() != null) {
            richEdit.setmDatas(ReplyActActivity.content2.getCorrets());
        } else {
            if (type.equals("paper") && PaperActivity.content2 != null && PaperActivity.content2.getCorrets() != null) {
                richEdit.setmDatas(PaperActivity.content2.getCorrets());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the picker library sees every result; codes 5 and 101 are handled
        // below.
        imagePicker.onActivityResult(ReplyEditActivity.this, requestCode, resultCode, data);
        // Request 5 is the camera capture written to tmpPath. If the camera saved nothing, the
        // file is missing and no item is added.
        if (requestCode == 5 && Utils.isNoEmpty(tmpPath)) {
            File tmpFile = new File(tmpPath);
            if (!tmpFile.exists()) {
                return;
            }

            // The bitmap from rotaingImageView is compressed back into the capture file, and that
            // file becomes the new image item.
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpPath), tmpFile, ReplyEditActivity.this);
            if (tmpFile.exists()) {
                EditItem editItem = new EditItem();
                editItem.setType(1);
                editItem.setContent(tmpFile.getAbsolutePath());
                richEdit.addImage(editItem);
            }
        } else if (requestCode == 101 && data != null) {
            // Request 101 returns the gallery selection as ImageItems under "extra_result_items".
            ArrayList<ImageItem> selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (int i = 0; i < selectedImages.size(); i++) {
                // Each picked image is copied into tmpImgPath under a millisecond timestamp name,
                // so compression works on the copy and not on the picked file.
                File file = new File(tmpImgPath + "/" + System.currentTimeMillis() + ".jpg");
                Utils.copyFile(selectedImages.get(i).path, file.getAbsolutePath());
                if (file.exists()) {
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(file.getAbsolutePath()), file, ReplyEditActivity.this);
                }
                EditItem editItem = new EditItem();
                editItem.setType(1);
                // If the copy produced no file, the item points at the picked file's own path,
                // uncompressed.
                if (file.exists()) {
                    editItem.setContent(file.getAbsolutePath());
                } else {
                    editItem.setContent(selectedImages.get(i).path);
                }
                richEdit.addImage(editItem);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the picker library as well.
        imagePicker.onRequestPermissionsResult(ReplyEditActivity.this, requestCode, permissions, grantResults);
    }

    private void toChoiseItemPic() {
        // The dialog is built on whatever activity AppManager reports as current.
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View v = inflater.inflate(R.layout.s_pic_dialog, null);
        TextView cancelTV = (TextView) v.findViewById(R.id.cancel);
        TextView caream = (TextView) v.findViewById(R.id.caream);
        TextView pick = (TextView) v.findViewById(R.id.pick);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        caream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the grant through the package manager for the app's own package. Only
                // when it is missing is PermissonUtil asked to request it, and havePermission then
                // runs the same capture steps as the granted branch.
                int permission = ReplyEditActivity.this.getPackageManager().checkPermission("android.permission.CAMERA", "cn.cyronex.iat3");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ReplyEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A fresh timestamp name per capture. It is kept in a field because
                            // onActivityResult needs it once the camera returns.
                            tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                            Uri filep = null;
                            if (Build.VERSION.SDK_INT >= 24) {
                                filep = FileProvider.getUriForFile(ReplyEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                filep = Uri.fromFile(new File(tmpPath));
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, filep);
                            startActivityForResult(intent, 5);
                            qdialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                    Uri filep = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        filep = FileProvider.getUriForFile(ReplyEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        filep = Uri.fromFile(new File(tmpPath));
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, filep);
                    startActivityForResult(intent, 5);
                    qdialog.dismiss();
                }

            }
        });
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery grid is opened only once the storage permission is granted, either
                // already or after PermissonUtil's request.
                int permission = ReplyEditActivity.this.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ReplyEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            final Intent intent1 = new Intent(ReplyEditActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent1, 101);
                            qdialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    final Intent intent = new Intent(ReplyEditActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, 101);
                    qdialog.dismiss();
                }
            }
        });
        qdialog.setContentView(v);
        qdialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = qdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Dialog width is the screen width minus 300, so 1080 gives 780; the height follows the
        // content.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        qdialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued message 30 so the handler does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.img_back, R.id.submit, R.id.add_pic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_pic:
                toChoiseItemPic();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                List<EditItem> mDatas = richEdit.getmDatas();
                // Submit needs at least one item with non-empty content. An empty list and a list
                // of blank items both show only the answer_null toast.
                if (mDatas.size() > 0) {
                    boolean noNull = false;
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (Utils.isNoEmpty(mDatas.get(i).getContent())) {
                            noNull = true;
                            break;
                        }
                    }
                    if (!noNull) {
                        ToastUtils.showShortToast(getString(R.string.answer_null));
                        return;
                    }
                    // Disabled to block repeat submits. The oversize path (message 30) and a
                    // failed file write enable it again.
                    submit.setEnabled(false);
                    String str = "";
                    // Joins each item's HTML in list order into a single string.
                    for (EditItem mData : mDatas) {
                        str += mData.getHtml();
                    }
                    // The 2000 limit counts characters of the joined HTML, not of the visible
                    // text. Up to it, the HTML travels inline in the result with type "txt".
                    if (str.length() <= 2000) {
                        // Saves the items back to the shared content2 so reopening the editor
                        // shows them again.
                        if (type.equals("reply") && ReplyActActivity.content2 != null) {
                            ReplyActActivity.content2.setCorrets(richEdit.getmDatas());
                        } else {
                            if (type.equals("paper") && PaperActivity.content2 != null) {
                                PaperActivity.content2.setCorrets(richEdit.getmDatas());
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("data", str);
                        intent.putExtra("type", "txt");
                        // Result code 1005 is used on both paths; the "type" extra tells an inline
                        // answer from a file answer.
                        setResult(1005, intent);
                        finish();
                        return;
                    }
                    // longer answers are written to the file at path instead
                    try {
                        // FileWriter with append false overwrites any earlier content of the file.
                        File f = new File(path);
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        BufferedWriter bw = new BufferedWriter(new FileWriter(
                                f, false));
                        bw.write(str);
                        bw.flush();
                        bw.close();
                        // The limit is 10 * 1024 * 1024 = 10485760 bytes, checked on the written
                        // file. Above it, the handler re-enables submit and shows data_exceed, and
                        // the activity stays open.
                        if (f.length() > 1024 * 1024 * 10) {
                            handler.sendEmptyMessage(30);
                            return;
                        }
                        if (type.equals("reply") && ReplyActActivity.content2 != null) {
                            ReplyActActivity.content2.setCorrets(richEdit.getmDatas());
                        } else {
                            if (type.equals("paper") && PaperActivity.content2 != null) {
                                PaperActivity.content2.setCorrets(richEdit.getmDatas());
                            }
                        }
                        Intent intent = new Intent();
                        // No data extra is set; the answer exists only in the file at path.
                        intent.putExtra("type", "file");
                        setResult(1005, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        submit.setEnabled(true);
                        ToastUtils.showShortToast("保存失败,请重试");
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.answer_null));
                }
                break;
        }
    }

    /**
     * Holds the activity weakly so a queued message does not keep it alive, and returns early once
     * it has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<ReplyEditActivity> activityWeakReference;

        public MyHandler(ReplyEditActivity activity) {
            activityWeakReference = new WeakReference<ReplyEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                // Message 30 means the answer file was over 10 MB: submit is enabled again and the
                // user is told.
                case 30:
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.data_exceed));
                    break;
            }
        }
    }
}
