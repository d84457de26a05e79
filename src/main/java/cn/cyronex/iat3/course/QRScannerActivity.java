/*
 * Lets the user photograph a QR code and turns its text into a classroom address. The camera
 * button checks the CAMERA permission or requests it, and both paths end in takePhoto, which asks
 * a camera app to write into photoFile. onActivityResult then decodes that file with ZXing in
 * decode and passes the text to returnRoom, which checks the address and finishes with it as the
 * result. Each failure ends in a toast, and the screen stays open.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a classroom's QR code from a photo taken with the camera.
 * The code holds {"ip":"host[:port]","name":"classroom"} or just host[:port]. A classroom address
 * returns result code 4 with data "1", ip and name to the add-classroom dialog.
 */
public class QRScannerActivity extends BaseActivity {

    /**
     * Serves as the request code for both the permission request and the camera activity; the two
     * answers arrive in different callbacks.
     */
    private static final int REQ_CAMERA = 1;
    public static final int RESULT_QR = 4;

    /**
     * The path the camera app writes to; every shot reuses it.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_qrscanner);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Below Android 7 the camera app gets a plain file URI, so the photo goes where it can write.
        photoFile = new File(Build.VERSION.SDK_INT >= 24 ? getFilesDir() : getExternalFilesDir(null), "qr/scan.jpg");
        findViewById(R.id.qr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.qr_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(QRScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(QRScannerActivity.this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
                }
            }
        });
    }

    private void takePhoto() {
        // Makes sure the qr folder exists before its path is handed to the camera app.
        photoFile.getParentFile().mkdirs();
        // Removing the last photo first means the exists() check in onActivityResult passes only
        // for a picture written by this capture.
        photoFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // With no camera app installed, starting the intent throws; this is turned into a
            // toast.
            startActivityForResult(intent, REQ_CAMERA);
        } catch (Exception e) {
            ToastUtils.showShortToast("无法打开相机");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ToastUtils.showShortToast("没有相机权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture is ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != REQ_CAMERA || !photoFile.exists()) {
            return;
        }
        String text = decode(Uri.fromFile(photoFile));
        if (text == null) {
            ToastUtils.showShortToast("未识别到二维码");
        } else if (!returnRoom(text.trim())) {
            ToastUtils.showShortToast("二维码不是教室地址");
        }
    }

    /** The text of the QR code in the picture, or null. */
    private String decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture size, so nothing large is loaded before the
            // sample size is known.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side is 1600 pixels or less. For a
            // 4000x3000 photo, 4000/1 and 4000/2 are over 1600, 4000/4 = 1000 is not, so the photo
            // loads at 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // The pixels have been copied out, so the bitmap is freed before the slower decoding
            // starts.
            bitmap.recycle();
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // Limits ZXing to QR codes, tells it to try harder, and reads byte content as UTF-8 so
            // non-ASCII classroom names come out intact.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatReader reader = new MultiFormatReader();
            try {
                // HybridBinarizer is tried first. If it finds no code, GlobalHistogramBinarizer
                // gets a second try on the same pixels. A failure there reaches the outer catch,
                // which returns null.
                return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (Exception e) {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false for text that is neither a JSON object with an accepted ip nor an accepted
     * bare address. On success it sets the result and finishes the activity.
     */
    private boolean returnRoom(String text) {
        String ip = text;
        String name = "";
        // Only text starting with '{' is parsed as JSON. optString gives an empty string for a
        // missing key, so a code without a name still works.
        if (text.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(text);
                ip = object.optString("ip");
                name = object.optString("name");
            } catch (Exception e) {
                return false;
            }
        }
        // Passing either of the two checks is enough to accept the address.
        if (!Utils.isIP(ip) && !Utils.isIP2(ip)) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("data", "1");
        intent.putExtra("ip", ip);
        intent.putExtra("name", name);
        setResult(RESULT_QR, intent);
        finish();
        return true;
    }
}
