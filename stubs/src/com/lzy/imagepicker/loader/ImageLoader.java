// Stand-in for jeasonlzy's ImagePicker ImageLoader (com.lzy.imagepicker, not served here): how the picker's grid shows a picture file.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
