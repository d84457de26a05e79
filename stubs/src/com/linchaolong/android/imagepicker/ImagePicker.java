// Stand-in for linchaolong's ImagePicker (com.linchaolong.android.imagepicker, not served here): opens the system image picker and
// hands the chosen image's Uri to a Callback (a file Uri before Android 10, where callers read getPath(); the content Uri from then on).
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class ImagePicker {
    private static final int REQUEST_GALLERY = 0x2A01;
    private Callback callback;

    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);
    }

    /** Cropping is not offered by this stand-in; every caller turns it off, so there is nothing to keep. */
    public void setCropImage(boolean cropImage) {
    }

    public void startGallery(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        Callback cb = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || cb == null) {
            return;
        }
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && "content".equals(uri.getScheme())) {
            String path = null;
            Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            }
        }
        cb.onPickImage(uri);
    }

    /** The system picker needs no permission of its own, so there is no request of ours to finish here. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
