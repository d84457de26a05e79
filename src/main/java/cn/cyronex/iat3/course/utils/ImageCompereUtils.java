/*
 * Prepares photos in two independent steps. rotaingImageView decodes a file, sampled down when it
 * is large and turned upright by its Exif orientation. compressImg scales a bitmap to the screen
 * size and writes it as JPEG, lowering quality toward a 300K target.
 */
package cn.cyronex.iat3.course.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩: 按拍照方向摆正, 缩小到屏幕大小, 以 JPEG 写入文件.
 */
public class ImageCompereUtils {
    /** 压缩后的目标大小(字节) */
    private static final int MAX_SIZE = 300 * 1024;

    /**
     * 把 bitmap 缩到不超过屏幕长边, 降低 JPEG 质量直到不超过 300K(最低 30), 写入 file.
     */
    public static void compressImg(Bitmap bitmap, File file, Activity activity) {
        if (bitmap == null || file == null) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The limit is the longer screen side, but at least 1280; a 1080x2340 screen gives 2340, a
        // 720x1280 one gives 1280.
        int max = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 1280);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (Math.max(w, h) > max) {
            // A 4000x3000 bitmap with max 2340, for example, gets scale 0.585 and becomes
            // 2340x1755.
            float scale = (float) max / Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80, ... down to 30 at most; if the JPEG is still above 300K at 30, it
        // is written anyway.
        while (out.size() > MAX_SIZE && quality > 30) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取图片并按 Exif 方向旋转摆正; 大图按 2 的倍数缩小解码(长边不超过 2048). 读不到时返回 null.
     */
    public static Bitmap rotaingImageView(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // A 6000-pixel long side, for example, needs inSampleSize 4, since 6000/2 = 3000 is still
        // above 2048 and 6000/4 = 1500 is not.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating builds a new bitmap; 90 and 270 swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
