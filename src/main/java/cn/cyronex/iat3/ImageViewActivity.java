/*
 * Shows one image file full-screen in a zoomable PhotoView, rotates it in 90° steps and saves the
 * shown version to the device gallery. The "file" extra becomes filePath, and init loads it with
 * Glide. A rotate click decodes that original, rotates it by an angle taken from the step counter
 * num, writes a JPEG to tmpPath and reloads the view from it. A download click passes either the
 * original or the rotated copy to scanMedia. On Android Q and later, scanMedia writes the image
 * through MediaStore; on older versions it checks storage permission and then calls saveImage.
 * onDestroy removes the rotated copy.
 */
package cn.cyronex.iat3;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AppCompatActivity {
    private PhotoView zoomImageView;
    private ImageView roll, down;
    private IatApplication iApp;
    private String filePath;

    /**
     * Rotation step counter. The angle is (num * 90) % 360, so steps 1, 2, 3, 4 and 5 give 90,
     * 180, 270, 0 and 90. Each rotation starts again from the original file, so the angle is
     * measured from the original and does not add to the last one. While num is still 1, no
     * rotated copy has been shown, and download saves the original.
     */
    private int num = 1;
    private boolean can;
    private static final String SAVE_PIC_PATH = (Environment
            .getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getPath()
            : Environment.getDataDirectory().getAbsolutePath()) + "/akt";
    /**
     * Single rotated copy at userDataPath/tmp2/tmproll.jpg. Each rotation overwrites it, and
     * onDestroy deletes it.
     */
    private String tmpPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android requires window features to be requested before setContentView; calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FitStateUI.setImmersionStateMode(this);
        getSupportActionBar().hide();
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.image_view_activity);
        zoomImageView = findViewById(R.id.image);
        // Tapping the photo closes the activity the same way the back button does.
        zoomImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                supportFinishAfterTransition();
            }
        });
        roll = findViewById(R.id.roll);
        down = findViewById(R.id.down);
        iApp = (IatApplication) getApplication();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        // getExtras() returns null when the intent has no extras, and the next line would then
        // throw. Callers must pass the "file" extra.
        Bundle exIntent = getIntent().getExtras();
        tmpPath = this.iApp.getUserDataPath() + "/tmp2/tmproll.jpg";
        filePath = exIntent.getString("file");
        init();

        can = true;
        roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Further clicks are blocked until the rotation attempt ends and re-enables the
                // button.
                roll.setEnabled(false);
                // doRotate runs synchronously on the main thread, so the exists check below sees
                // the file it just wrote. The button is re-enabled inside doRotate or
                // saveBmpToPath, not here.
                doRotate((num * 90) % 360);
                File file = new File(tmpPath);
                if (file.exists()) {
                    // Memory and disk caching are skipped because every rotation reuses the same
                    // path. A cached entry for that path would show the previous orientation.
                    Glide.with(iApp.getAppContext()).load(tmpPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(zoomImageView);
                    // The counter only advances when a rotated file exists. If decoding failed,
                    // the next click retries the same angle.
                    num++;
                    can = true;
                }
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With num still 1 the original file is saved. Otherwise the latest rotated copy
                // is saved; for example, after one rotation num is 2 and tmproll.jpg is used.
                File file = new File(num == 1 ? filePath : tmpPath);
                if (file.exists()) {
                    scanMedia(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Copies the file into the shared image collection. On Q and later it inserts a MediaStore row
     * under DCIM with the file's name and a JPEG MIME type, then streams the bytes into it. Older
     * versions go through the write-storage permission check and saveImage.
     */
    private void scanMedia(String filePath) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName()); // set file name
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");  // set file type
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM); //set file saved path
            ContentResolver contentResolver = getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // A null row URI ends the save without any toast.
            if (uri == null) {
                return;
            }
            try (OutputStream os = contentResolver.openOutputStream(uri);
                 FileInputStream fis = new FileInputStream(file)) {
                FileUtils.copy(fis, os);
                ToastUtils.showShortToast("保存成功");
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the inserted row when the copy fails, so no empty gallery entry stays
                // behind.
                contentResolver.delete(uri, null, null);
                ToastUtils.showShortToast("保存失败");
            }
        } else {
            int hasWriteStoragePermission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3");
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                PermissonUtil.checkPermission(ImageViewActivity.this, new PermissionListener() {
                    @Override
                    public void havePermission() {
                        saveImage(ImageViewActivity.this, file);
                    }

                    @Override
                    public void requestPermissionFail() {
                        ToastUtils.showShortToast("文件存储权限获取失败,请尝试在设置-权限中打开存储权限");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Returns here because the save happens in havePermission once the grant arrives.
                // Falling through would call saveImage a second time.
                return;
            }
            saveImage(ImageViewActivity.this, file);
        }
    }

    /**
     * Inserts the file into the image collection through MediaStore.Images.Media.insertImage,
     * using the file name as the title. It then sends a media-scanner broadcast and shows the
     * success toast.
     */
    public static void saveImage(Context context, File file) {
        String fileName = file.getName();
        String newPath = file.getAbsolutePath();
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), newPath, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://")));
        ToastUtils.showShortToast("保存成功");
    }

    /**
     * Rotates a bitmap by the given angle and returns the new one. The input is recycled only when
     * createBitmap returned a different object, because for an identity transform of an immutable
     * full-size bitmap Android can return the source itself.
     */
    public synchronized Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Always decodes the original at filePath, never the earlier rotated copy, which is why
     * callers pass an absolute angle. If decoding fails, the rotate button is re-enabled here,
     * because saveBmpToPath will not run.
     */
    public synchronized void doRotate(int angle) {
        Bitmap resizedBitmap = null;
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm == null) {
            roll.setEnabled(true);
            return;
        }
        resizedBitmap = rotatePicture(bm, angle);
        saveBmpToPath(resizedBitmap, tmpPath);

    }

    /**
     * Returns a new filtered bitmap rotated about its origin, and leaves the input untouched. At
     * 90° or 270° width and height swap; for example, 400×300 becomes 300×400.
     */
    public synchronized Bitmap rotatePicture(Bitmap bitmap, int rotate) {
        Matrix mMatrix = new Matrix();
        mMatrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), mMatrix, true);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, replacing any existing file, and returns whether
     * compress succeeded. A null bitmap or path returns false without touching the file or the
     * button.
     */
    public synchronized boolean saveBmpToPath(Bitmap bmp, String filePath) {
        boolean ok = false;
        if (bmp != null && filePath != null) {
            File file = new File(filePath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            } finally {
                // The rotate button comes back here once the write attempt has ended.
                roll.setEnabled(true);
                if (out != null) {
                    try {
                        out.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        return ok;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // initialization
    private void init() {
        // Shows nothing when the path is null or the file is missing. Glide caching is bypassed
        // for the same reason as after a rotation.
        if (filePath != null&& new File(filePath).exists()) {
            Glide.with(iApp.getAppContext()).load(filePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(zoomImageView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the rotated copy through Utils.deleteDir when the activity is destroyed.
        Utils.deleteDir(new File(tmpPath));
    }
}
