/*
 * Its one method has the signature of SeekBar.OnSeekBarChangeListener.onProgressChanged.
 */
package cn.cyronex.iat3.course.view;

import android.widget.SeekBar;

/**
 * 视频控制器进度变化回调.
 */
public interface ProgressCallback {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
}
