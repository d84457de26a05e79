package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.linchaolong.android.imagepicker.ImagePicker;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class PaperActivity extends BaseActivity implements View.OnClickListener {

    private TestVpAdapter adapter;

    private IatApplication iApp;

    private ImagePicker imagePicker;

    @InjectView(R.id.testvp)
    MyViewPager testvp;


    private String lessonPath;
    private boolean canReply = false;
    private boolean canShow = false;
    private boolean declassify = false;
    private List<Content> contents;
    private List<AnimationDrawable> mAnimationDrawables;

    private String replyFile;
    private String replyFile2;

    private Dialog edialog;

    /**
     * Pager adapter whose page objects are the page Views themselves, so a page matches its object
     * only by identity.
     */
    public class TestVpAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds a square 30dp tab label showing the question's sequence number. Its background
         * shows the question's state.
         */
        public View getTabView(final int position) {
            TextView view = new TextView(PaperActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2px(30), dp2px(30));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.parseColor("#000000"));
            String answerData = null;
            if (contents.get(position).getAnswer() != null) {
                answerData = contents.get(position).getAnswer().getData();
            }
            String cacheData = contents.get(position).getCacheData();

            // Review mode (no replying, no showing). The correct shape needs both a positive score
            // and declassify; while declassify is false every tab shows the error shape, even for
            // scored answers.
            if (!canReply && !canShow) {
                if (contents.get(position).getGotScore() > 0 && declassify) {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_correct_shape));
                } else {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_error_shape));
                }
            } else {
                // all-zero data counts as no answer
                if (answerData == null || TextUtils.isEmpty(answerData) || answerData.equals("000000000000") || answerData.equals("000000")) {
                    // A non-empty cached draft marks the tab as answered even when no answer has
                    // been submitted.
                    if (cacheData == null || TextUtils.isEmpty(cacheData) || cacheData.equals("000000000000") || cacheData.equals("000000")) {
                        view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_no_answer_shape));
                    } else {
                        view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_have_answer_shape));
                    }
                } else {
                    view.setBackground(ContextCompat.getDrawable(PaperActivity.this, R.drawable.s_test_have_answer_shape));
                }
            }

            view.setLayoutParams(params);
            view.setText(contents.get(position).getSeqNum() + "");
            return view;
        }

        /**
         * Registers the drawable once, never twice, then rewinds every registered animation,
         * including this one, to frame 0 and leaves it stopped.
         */
        private void resetAnim(AnimationDrawable animationDrawable) {
            if (!mAnimationDrawables.contains(animationDrawable)) {
                mAnimationDrawables.add(animationDrawable);
            }
            for (AnimationDrawable it : mAnimationDrawables) {
                it.selectDrawable(0);
                it.stop();
            }
        }

        /**
         * Downloads the audio for the content's mark data into the given file. The audio-down flag
         * is cleared on both success and failure, so neither outcome leaves it set.
         */
        public void downVoice(File file, Content temp) {
            CommunalProto.FileDownload tP = CommunalProto.FileDownload.newBuilder().setId(temp.getMarkPb().getDataId()).build();
            HashMap<String, Object> map = Utils.centerToBytes(200002, tP.toByteArray());
            MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
                @Override
                public void onSuccess() {
                    temp.setAudioDown(false);
                }

                @Override
                public void onFailed() {
                    temp.setAudioDown(false);
                }
            });
        }

        /**
         * Overwrites the image at path with a copy rotated 90 degrees, re-encoded as JPEG at
         * quality 90 whatever the original format was.
         */
        public void doRotate(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);//读取图片文件
            Bitmap bitmap1 = rotatePicture(bitmap);
            saveBmpToPath(bitmap1, path);
        }

        /**
         * A 90 degree turn swaps the dimensions, so a 1920x1080 bitmap comes back as 1080x1920.
         * The filter flag smooths the resampled pixels.
         */
        public Bitmap rotatePicture(Bitmap bitmap) {
            //创建操作图片用的矩阵对象
            Matrix matrix = new Matrix();
            //执行图片的旋转动作
            matrix.postRotate(90);
            //创建并返回旋转后的位图对象
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        /**
         * Returns false for a null bitmap or path and on any exception, otherwise the result of
         * compress. The file is overwritten, and the stream is closed on every path.
         */
        public boolean saveBmpToPath(Bitmap bmp, String imgPath) {
            if (bmp == null || imgPath == null) {
                return false;
            }
            OutputStream stream = null;
            try {
                File file = new File(imgPath);
                stream = new FileOutputStream(file);
                return bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Shows the picker for an answer image: camera, album, blank sheet or, when canUseFormat
         * is true, the question's own image. Every choice writes to replyFile2. With actId 12 and
         * contentId 34 that is lessonPath + "/1234_reply2.jpg".
         */
        private void showDialog(ImageView view, Content content, boolean canUseFormat) {
            String replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
            String replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.jpg";
            // These locals shadow the activity fields. The listeners below capture the locals, but
            // later steps read the fields, so both must hold the same paths.
            PaperActivity.this.replyFile = replyFile;
            PaperActivity.this.replyFile2 = replyFile2;
            edialog = new Dialog(PaperActivity.this, R.style.Dialog_FS);
            View inflate = LayoutInflater.from(PaperActivity.this).inflate(R.layout.zhuguan_pic_dialog, null);
            TextView cancel = inflate.findViewById(R.id.cancel);
            TextView camera = inflate.findViewById(R.id.camera);
            TextView album = inflate.findViewById(R.id.album);
            TextView blank = inflate.findViewById(R.id.blank);
            TextView former = inflate.findViewById(R.id.former);
            former.setVisibility(canUseFormat ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                }
            });
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the camera grant, the capture starts only from the permission
                    // callback. Otherwise it starts directly with the same steps.
                    if (getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(PaperActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                Uri imageUri2;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    imageUri2 = FileProvider.getUriForFile(
                                            PaperActivity.this,
                                            "cn.cyronex.iat3.FileProvider",
                                            new File(replyFile2));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    imageUri2 = Uri.fromFile(new File(replyFile2));
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                                // Request code 5 marks the camera result. The photo is written
                                // straight to replyFile2.
                                startActivityForResult(intent, 5);
                                edialog.dismiss();
                            }

                            @Override
                            public void requestPermissionFail() {
                                ToastUtils.showShortToast(getString(R.string.no_creame_per));
                            }
                        }, Manifest.permission.CAMERA);
                    } else {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        Uri imageUri2;
                        if (Build.VERSION.SDK_INT >= 24) {
                            imageUri2 = FileProvider.getUriForFile(
                                    PaperActivity.this,
                                    "cn.cyronex.iat3.FileProvider",
                                    new File(replyFile2));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            imageUri2 = Uri.fromFile(new File(replyFile2));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                        startActivityForResult(intent, 5);
                        edialog.dismiss();
                    }
                }
            });

            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens only once storage access is granted.
                    if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                        PermissonUtil.checkPermission(PaperActivity.this, new PermissionListener() {
                            @Override
                            public void havePermission() {
                                imagePicker.startGallery(PaperActivity.this, new ImagePicker.Callback() {

                                    @Override
                                    public void onPickImage(Uri imageUri) {
                                        // The target is deleted and recreated so that the
                                        // compressed output never mixes with an earlier answer
                                        // image.
                                        File file = new File(replyFile2);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // From Android Q the picked Uri cannot be read as a file
                                        // path. The image is first copied into replyFile2, then
                                        // rotated and compressed back into the same file. Older
                                        // versions read the Uri's path directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Utils.copyExternalToInternal(PaperActivity.this, imageUri, replyFile2);
                                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, PaperActivity.this);
                                        } else {
                                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, PaperActivity.this);
                                        }

                                        // The page is updated only if the output file exists after
                                        // compression.
                                        if (file.exists()) {
                                            // The page and content here come from the pager's
                                            // current item, not from the content passed to
                                            // showDialog.
                                            ImageView markImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                            markImg.setImageResource(R.drawable.s_pic_loading);
                                            final Content mContent = contents.get(testvp.getCurrentItem());
                                            // The cache entry is written only when there is no
                                            // submitted answer data or the cache does not already
                                            // name this file. This avoids repeated database writes
                                            // for the same image.
                                            if (mContent.getAnswer().getData() == null || TextUtils.isEmpty(mContent.getAnswer().getData())
                                                    || !(Act.current.getActId() + mContent.getContentId() + "_reply2.jpg").equals(mContent.getCacheData())) {
                                                mContent.setCache(iApp.getEachDBManager(), Act.current.getActId() + mContent.getContentId() + "_reply2.jpg", Act.current.getActId());
                                            }
                                            Utils.setImgHight(markImg, iApp, PaperActivity.this.replyFile2);
                                            markImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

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
                        imagePicker.startGallery(PaperActivity.this, new ImagePicker.Callback() {

                            @Override
                            public void onPickImage(Uri imageUri) {
                                // Same steps as the callback in the permission branch above.
                                File file = new File(replyFile2);
                                if (file.exists()) {
                                    file.delete();
                                }
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Utils.copyExternalToInternal(PaperActivity.this, imageUri, replyFile2);
                                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, PaperActivity.this);
                                } else {
                                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, PaperActivity.this);
                                }
                                if (file.exists()) {
                                    ImageView markImg = adapter.getPrimaryItem().findViewById(R.id.answer_img);
                                    markImg.setImageResource(R.drawable.s_pic_loading);
                                    final Content mContent = contents.get(testvp.getCurrentItem());
                                    if (mContent.getAnswer().getData() == null || TextUtils.isEmpty(mContent.getAnswer().getData())
                                            || !(Act.current.getActId() + mContent.getContentId() + "_reply2.jpg").equals(mContent.getCacheData())) {
                                        mContent.setCache(iApp.getEachDBManager(), Act.current.getActId() + mContent.getContentId() + "_reply2.jpg", Act.current.getActId());
                                    }
                                    Utils.setImgHight(markImg, iApp, PaperActivity.this.replyFile2);
                                    markImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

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
                        // Blank answer sheet: 1920x1080, filled opaque light grey (230, 230, 230),
                        // saved as JPEG at quality 50.
                        Bitmap image1 = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                        Canvas c1 = new Canvas(image1);
                        c1.drawARGB(255, 230, 230, 230);
                        File file = new File(replyFile2);
                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        image1.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.flush();
                        out.close();
                        Utils.setImgHight(view, iApp, file.getAbsolutePath());
                        view.setImageBitmap(image1);
                        // getAnswer() must be non-null here. The same cache rule applies as for
                        // the album choice.
                        if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData())
                                || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                            content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
                        }
                        edialog.dismiss();
                        // Request code 4 opens the drawing screen on the saved file. Its path is
                        // passed under "replyFile".
                        Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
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
                        // The question's own image is stored in lessonPath as "<dataId>.<data>".
                        // It is copied at quality 90 into replyFile2 as the base for drawing.
                        Bitmap bitmap = BitmapFactory.decodeFile(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());

                        File file = new File(replyFile2);

                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();


                        Utils.setImgHight(view, iApp, replyFile2);


                        view.setImageBitmap(bitmap);
                        if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData())
                                || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                            content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
                        }
                        edialog.dismiss();

                        Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
                        intent.putExtra("replyFile", file.getAbsolutePath());
                        startActivityForResult(intent, 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            edialog.setContentView(inflate);
            // Tapping outside closes the dialog, the same as cancel.
            edialog.setCanceledOnTouchOutside(true);
            edialog.show();
        }

    }

}
