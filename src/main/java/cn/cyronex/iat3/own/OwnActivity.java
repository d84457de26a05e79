/*
 * Shows the logged-in student's profile and lets the user replace the head image through a camera
 * or gallery pick, a crop and an upload. Every step works on files in the user data folder:
 * head3.jpg gathers the new picture, head4.jpg is the copy the crop reads, and head.jpg is the
 * image shown. Camera capture returns as request 5, and both sources then start a crop that
 * returns as request 3. After the crop, modifyHeadImg uploads the file or keeps it locally.
 * Results reach MyHandler, which moves head3.jpg to head.jpg on the main thread and redraws the
 * view.
 */
package cn.cyronex.iat3.own;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Student;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.linchaolong.android.imagepicker.ImagePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class OwnActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.imghead)
    CircleImageView imghead;
    @InjectView(R.id.stu_name)
    TextView stuName;
    @InjectView(R.id.stu_id)
    TextView stuId;
    @InjectView(R.id.stu_sex)
    TextView stuSex;
    @InjectView(R.id.stu_college)
    TextView stuCollege;
    @InjectView(R.id.stu_major)
    TextView stuMajor;
    @InjectView(R.id.stu_clazz)
    TextView stuClazz;
    /**
     * Application object that supplies the current student, the per-user data folder, the school
     * address, the last student id and the database used below.
     */
    private IatApplication iApp;
    /**
     * Dialog from the latest head tap; its button listeners read this field to dismiss it, and
     * each tap replaces it with a fresh one.
     */
    private Dialog edialog;
    /**
     * Created in onCreate on the main thread, so the network callbacks in modifyHeadImg post their
     * results back to that thread through it.
     */
    private MyHandler handler;
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.own_activity);
        getSupportActionBar().hide();
        // Injection must follow setContentView because the views are looked up in the inflated
        // layout, and the listeners set next need the injected fields.
        ButterKnife.inject(this);
        iApp = (IatApplication)getApplication();
        imgBack.setOnClickListener(this);
        imghead.setOnClickListener(this);
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        // ImagePicker's own crop is off because both image sources run the system crop intent
        // afterwards with request code 3.
        imagePicker.setCropImage(false);
        initData();
    }

    /**
     * Fills the profile from the application's current student; when no student is set, every view
     * keeps its layout content. The head image comes from head.jpg only if that file exists and
     * decodes, otherwise the default image stays.
     */
    private void initData() {
        if(iApp.getStudent()!=null){
            Student student = iApp.getStudent();
            File file = new File(iApp.getUserDataPath() + "/head.jpg");
            if(file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(iApp.getUserDataPath()+"/head.jpg");
                if(bm!=null){
                    imghead.setImageBitmap(bm);
                }
            }
            stuName.setText(student.getTruename());
            stuId.setText(student.getAccount());
            // Sex code 1 shows the female label; any other value, for example 0 or 2, shows the
            // male label.
            stuSex.setText(student.getSex()==1?getString(R.string.female):getString(R.string.male));
            stuCollege.setText(student.getCollege());
            stuMajor.setText(student.getMajor());
            stuClazz.setText(student.getClazz());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first handed to ImagePicker, which is how a gallery pick reaches its
        // onPickImage callback; the switch below then handles only camera code 5 and crop code 3
        // and ignores all others.
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // The camera was given head3.jpg as its output, so the file's presence shows that
                // a picture was written.
                File f1 = new File(iApp.getUserDataPath() + "/head3.jpg");
                // A cancelled capture or a camera that wrote nothing ends the chain here, leaving
                // the shown head unchanged.
                if (resultCode != RESULT_OK || !f1.exists()) {
                    return;
                }
                // The image that rotaingImageView produces from head3.jpg is compressed and
                // written back over head3.jpg before cropping.
                ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(iApp.getUserDataPath() + "/head3.jpg"), new File(iApp.getUserDataPath() + "/head3.jpg"), OwnActivity.this);
                //第一笔图片裁剪
                String sdpath = iApp.getUserDataPath() + "/head4.jpg";
                // The crop reads from the copy head4.jpg and writes to head3.jpg, so its source
                // and output are separate files.
                Utils.copyFile(iApp.getUserDataPath() + "/head3.jpg", sdpath);
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri outputUri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg"));
                // From API 24 on, plain file URIs may not be passed to other apps, so both files
                // are shared through the FileProvider as content URIs.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    outputUri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", new File(iApp.getUserDataPath() + "/head3.jpg"));
                    // Putting the output URI in the ClipData makes the read and write grant flags
                    // cover it as well as the data URI.
                    intent.setClipData(ClipData.newRawUri("", outputUri));
                    Uri uriForFile = FileProvider.getUriForFile(
                            this, "cn.cyronex.iat3.FileProvider", new File(sdpath));
                    intent.setDataAndType(uriForFile, "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(sdpath)), "image/*");
                }
                intent.putExtra("s_crop", "true");
                // return-data false asks the cropper to write to the output URI instead of
                // returning a bitmap, and equal aspect values of 1 and 1 request a square crop.
                intent.putExtra("return-data", false);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("output", outputUri);
                // The cropper is asked to save as JPEG, matching the .jpg files used throughout.
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                // The crop's result comes back to this method as case 3.
                startActivityForResult(intent, 3);
                break;
            case 3:
                //截图第二笔后
                File f2 = new File(iApp.getUserDataPath() + "/head3.jpg");
                if (resultCode == RESULT_OK && f2.exists()) {
                    // The cropped head3.jpg is compressed once more before modifyHeadImg sends it;
                    // a cancelled crop skips the upload.
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(iApp.getUserDataPath() + "/head3.jpg"), new File(iApp.getUserDataPath() + "/head3.jpg"), OwnActivity.this);
                    modifyHeadImg();
                }
                break;

        }
    }

    /**
     * Sends the cropped head3.jpg to the server when a school address is set, and otherwise keeps
     * it locally; the outcome reaches MyHandler as message 2 or -2.
     */
    private void modifyHeadImg(){
        if(Utils.isNoEmpty(iApp.getSchoolIp())){
            File f = new File(iApp.getUserDataPath() + "/head3.jpg");
            // The request is an UpdateHeadImgReq that describes the file: id 0, local-file
            // storage, image type, the file name as data, and its byte length. Its bytes go with
            // code 501045 to Utils.centerToBytes, whose returned map becomes the request sent.
            HashMap hashMap = Utils.centerToBytes(501045,
                    CommunalProto.UpdateHeadImgReq.newBuilder().setHeadData(CommunalProto.DataResourcePb.newBuilder()
                            .setId(0l).setStorageType(CommunalProto.StorageType.LOCAL_FILE)
                            .setMimeType(CommunalProto.MimeType2.MT_IMAGE).setData(f.getName())
                            .setFileLen(f.length()).build()).build().toByteArray());
            // The file itself is added under the same name that the data field carries.
            hashMap.put(f.getName(), f);
            // MyHttpUtils parses the reply into UpdateRes and calls one of the two methods below;
            // both only post to the handler, so no view is touched from the callback.
            MyHttpUtils.getInstance().request(iApp, hashMap, CommunalProto.UpdateRes.class, new MyHttpUtils.OnDataListener<CommunalProto.UpdateRes>() {
                @Override
                public void onSuccess(CommunalProto.UpdateRes responseData) {
                    // Only code 0 is reported; any other code posts no message, so neither toast
                    // appears and head3.jpg stays where it is.
                    if(responseData.getCode()==0){
                        Message msg = new Message();
                        // The server's head id travels as msg.obj so that the handler can store it
                        // in the student row.
                        msg.obj=responseData.getHeadId();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void onFailed(int error_code) {
                    // A failed request posts -2, which only shows the failure toast; head3.jpg is
                    // not moved.
                    handler.sendEmptyMessage(-2);
                }
            });
        }else{
            // Without a school address the picture becomes the head at once; message 2 then
            // carries no obj, so no database row is changed.
            new File(iApp.getUserDataPath() + "/head3.jpg").renameTo(new File(iApp.getUserDataPath() + "/head.jpg"));
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; a tap on the head builds a new choice dialog with cancel, camera
        // and album actions.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imghead:
                edialog = new Dialog(this, R.style.Dialog_FS);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogV = inflater.inflate(R.layout.edit_pic_dialog, null);
                // The three actions are looked up in the inflated edit_pic_dialog layout, and each
                // gets its own listener.
                TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
                TextView camera = (TextView) dialogV.findViewById(R.id.camera);
                TextView album = (TextView) dialogV.findViewById(R.id.album);
                // 取消
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                    }
                });
                // 相机
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int cameraPermission = getPackageManager().checkPermission(
                                Manifest.permission.CAMERA, "cn.cyronex.iat3");
                        // checkPermission returns PERMISSION_GRANTED when the permission is
                        // granted. Otherwise the runtime request is made first, and the capture
                        // starts only from havePermission.
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            PermissonUtil.checkPermission(OwnActivity.this, new PermissionListener() {
                                @Override
                                public void havePermission() {
                                    // The camera writes straight to head3.jpg through the output
                                    // extra, and its return is handled as request 5 in
                                    // onActivityResult.
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    Uri uriForFile;
                                    // On API 24 and above head3.jpg is shared through the
                                    // FileProvider with a read grant; older versions pass a plain
                                    // file URI.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        uriForFile = FileProvider.getUriForFile(
                                                OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(iApp.getUserDataPath() + "/head3.jpg"));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uriForFile = Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg"));
                                    }
                                    intent.putExtra("output", uriForFile);
                                    startActivityForResult(intent, 5);
                                    // The dialog closes only after the camera has started; when
                                    // permission is refused, the toast appears and the dialog
                                    // stays open.
                                    edialog.dismiss();
                                }

                                @Override
                                public void requestPermissionFail() {
                                    ToastUtils.showShortToast(getString(R.string.no_creame_per));
                                }
                            }, Manifest.permission.CAMERA);
                        } else {
                            // Permission is already granted, so the capture starts at once with
                            // the same URI setup as in havePermission.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            Uri uriForFile;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uriForFile = FileProvider.getUriForFile(
                                        OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(iApp.getUserDataPath() + "/head3.jpg"));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uriForFile = Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg"));
                            }
                            intent.putExtra("output", uriForFile);
                            startActivityForResult(intent, 5);
                            edialog.dismiss();
                        }
                    }
                });
                // 相册
                album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int storagePermission = getPackageManager().checkPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3");
                        // Storage permission gates the gallery the same way the camera permission
                        // gates capture.
                        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                            PermissonUtil.checkPermission(OwnActivity.this, new PermissionListener() {
                                @Override
                                public void havePermission() {
                                    // The picked image reaches onPickImage through
                                    // ImagePicker.onActivityResult, which onActivityResult calls
                                    // for every result.
                                    imagePicker.startGallery(OwnActivity.this, new ImagePicker.Callback() {
                                        @Override
                                        public void onPickImage(Uri imageUri) {
                                            // head3.jpg is recreated empty before it is filled, so
                                            // nothing from an earlier attempt remains; a failed
                                            // create is only logged.
                                            File f =new File(iApp.getUserDataPath()+"/head3.jpg");
                                            if(f.exists()){
                                                f.delete();
                                            }
                                            try {
                                                f.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // Above API 28 the picked content is first copied
                                            // through the URI into head3.jpg and compressed in
                                            // place; at 28 and below, the URI's path is used
                                            // directly as the source file.
                                            if(Build.VERSION.SDK_INT>28){
                                                String path = iApp.getUserDataPath() + "/head3.jpg";
                                                Utils.copyExternalToInternal(OwnActivity.this, imageUri, path);
                                                ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(iApp.getUserDataPath() + "/head3.jpg"), f, OwnActivity.this);
                                            }else {
                                                ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), f, OwnActivity.this);
                                            }
                                            //第一笔图片裁剪
                                            String sdpath = iApp.getUserDataPath() + "/head4.jpg";

                                            // From here the steps match camera case 5: head4.jpg
                                            // is the crop source, head3.jpg is the output, and the
                                            // result returns as request 3.
                                            Utils.copyFile(iApp.getUserDataPath() + "/head3.jpg", sdpath);
                                            Intent intent = new Intent("com.android.camera.action.CROP");
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Uri outputUri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg"));
                                            if (Build.VERSION.SDK_INT >= 24) {
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                outputUri = FileProvider.getUriForFile(OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(iApp.getUserDataPath() + "/head3.jpg"));
                                                intent.setClipData(ClipData.newRawUri("", outputUri));
                                                Uri uriForFile = FileProvider.getUriForFile(
                                                        OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(sdpath));
                                                intent.setDataAndType(uriForFile, "image/*");
                                            } else {
                                                intent.setDataAndType(Uri.fromFile(new File(sdpath)), "image/*");
                                            }
                                            intent.putExtra("s_crop", "true");
                                            intent.putExtra("return-data", false);
                                            intent.putExtra("aspectX", 1);
                                            intent.putExtra("aspectY", 1);
                                            intent.putExtra("output", outputUri);
                                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                            startActivityForResult(intent, 3);
                                        }
                                    });
                                    // The dialog closes as soon as the gallery starts, before any
                                    // picture is picked.
                                    edialog.dismiss();
                                }

                                @Override
                                public void requestPermissionFail() {
                                    ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            // Storage access is already granted, so the same pick-and-crop flow as
                            // in havePermission above runs directly.
                            imagePicker.startGallery(OwnActivity.this, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {
                                    File f =new File(iApp.getUserDataPath()+"/head3.jpg");
                                    if(f.exists()){
                                        f.delete();
                                    }
                                    try {
                                        f.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if(Build.VERSION.SDK_INT>28){
                                        String path = iApp.getUserDataPath() + "/head3.jpg";
                                        Utils.copyExternalToInternal(OwnActivity.this, imageUri, path);
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(iApp.getUserDataPath() + "/head3.jpg"), f, OwnActivity.this);
                                    }else {
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), f, OwnActivity.this);
                                    }
                                    //第一笔图片裁剪
                                    String sdpath = iApp.getUserDataPath() + "/head4.jpg";

                                    Utils.copyFile(iApp.getUserDataPath() + "/head3.jpg", sdpath);
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri outputUri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg"));
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        outputUri = FileProvider.getUriForFile(OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(iApp.getUserDataPath() + "/head3.jpg"));
                                        intent.setClipData(ClipData.newRawUri("", outputUri));
                                        Uri uriForFile = FileProvider.getUriForFile(
                                                OwnActivity.this, "cn.cyronex.iat3.FileProvider", new File(sdpath));
                                        intent.setDataAndType(uriForFile, "image/*");
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(new File(sdpath)), "image/*");
                                    }
                                    intent.putExtra("s_crop", "true");
                                    intent.putExtra("return-data", false);
                                    intent.putExtra("aspectX", 1);
                                    intent.putExtra("aspectY", 1);
                                    intent.putExtra("output", outputUri);
                                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                    startActivityForResult(intent, 3);
                                }
                            });
                            edialog.dismiss();
                        }
                    }
                });
                edialog.setContentView(dialogV);
                // Touching outside the dialog also dismisses it, besides the cancel action.
                edialog.setCanceledOnTouchOutside(true);
                edialog.show();
                break;
        }
    }



    /**
     * Handles upload results on the main thread. It holds the activity only weakly, so queued
     * messages do not keep a closed screen in memory, and a message that arrives after the
     * activity is collected is dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<OwnActivity> activityWeakReference;

        public MyHandler(OwnActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OwnActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            // Message 2 means the new head is accepted: head3.jpg is renamed onto head.jpg, the
            // leftover head2.jpg and head3.jpg are deleted, and the image is redrawn.
            if (msg.what == 2) {
                File f1 =new File(iApp.getUserDataPath()+"/head3.jpg");
                f1.renameTo(new File(iApp.getUserDataPath()+"/head.jpg"));
                Utils.deleteDir(new File(iApp.getUserDataPath()+"/head2.jpg"));
                Utils.deleteDir(f1);
                // obj is set only by a successful upload; its head id is written to the head_img
                // column of the student row whose account equals the last student id.
                if (msg.obj != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("head_img",(Long)msg.obj);
                    iApp.getComDBManager().updateTable("student",contentValues,"account = ?",new String[]{iApp.getLastStuId()});
                }
                // Decoding head.jpg again picks up the file just moved into place; if decoding
                // fails, the view receives null.
                Bitmap bm = BitmapFactory.decodeFile(iApp.getUserDataPath()+"/head.jpg");
                imghead.setImageBitmap(bm);
                ToastUtils.showShortToast(getString(R.string.update_succ));
            }
            // -2 comes only from onFailed and shows the failure toast without touching any file.
            if (msg.what == -2) {
                ToastUtils.showShortToast(getString(R.string.update_fail));
            }
        }
    }

}
