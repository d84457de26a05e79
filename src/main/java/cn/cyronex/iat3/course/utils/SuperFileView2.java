/*
 * Previews one local file at a time by replacing the children of this frame: images are decoded
 * into an ImageView, html and htm files load in a WebView, txt files are read into a scrollable
 * TextView, and other types or failures show a message. show only hands this view to the listener,
 * which is expected to call displayFile; every displayFile call first tears down the previous
 * content through onStopDisplay.
 */
package cn.cyronex.iat3.course.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cyronex.iat3.utils.Utils;

import java.io.File;

/**
 * 文档预览控件: 图片直接显示, txt/html 显示文字, 其他类型提示不支持.
 * show() 通过 OnGetFilePathListener 让调用方取得文件后调用 displayFile.
 */
public class SuperFileView2 extends FrameLayout {
    private OnGetFilePathListener mOnGetFilePathListener;

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 mSuperFileView2);
    }

    public SuperFileView2(Context context) {
        super(context);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperFileView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.mOnGetFilePathListener = listener;
    }

    /**
     * Does nothing without a listener.
     */
    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        // Clears the previous preview first so views never pile up.
        onStopDisplay();
        if (file == null || !file.exists()) {
            showText("文件不存在");
            return;
        }
        String name = file.getName().toLowerCase();
        // Extension after the last dot of the lowercased name: "Notes.PDF" gives "pdf", "a.tar.gz"
        // gives "gz", and a name without a dot gives "", which falls to the unsupported message.
        String type = name.lastIndexOf('.') > -1 ? name.substring(name.lastIndexOf('.') + 1) : "";
        try {
            // matches requires the whole extension to equal one of the listed types.
            if (type.matches("jpg|jpeg|png|gif|bmp|webp")) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Decodes at full size; a file BitmapFactory cannot decode gives a null bitmap and
                // an empty ImageView.
                iv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (type.equals("html") || type.equals("htm")) {
                showWeb(file);
            } else if (type.equals("txt")) {
                showText(Utils.readFile(file.getAbsolutePath()));
            } else {
                showText("暂不支持预览该类型文件: " + file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any view added before the exception, so only the error text remains.
            onStopDisplay();
            showText("文件打开失败: " + file.getName());
        }
    }

    private void showWeb(File file) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file://" + file.getAbsolutePath());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showText(String text) {
        TextView tv = new TextView(getContext());
        // 12 dp converted to pixels.
        int pad = Utils.dp2px(12, getContext());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.START);
        tv.setText(text);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(tv);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 停止显示, 释放网页等资源.
     */
    public void onStopDisplay() {
        // WebViews are destroyed before removal to release their resources.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebView) {
                ((WebView) getChildAt(i)).destroy();
            }
        }
        removeAllViews();
    }
}
