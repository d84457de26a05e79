package cn.cyronex.iat3.utils;

import android.media.MediaRecorder;

/**
 * 录制 AMR 语音到 path/name，录音时可读取音量。
 */
public class SoundMeter {
    private final String path;
    private MediaRecorder mRecorder;

    public SoundMeter(String path) {
        this.path = path;
    }

    public void start(String name) {
        if (mRecorder != null) return;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path + "/" + name);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** 音量等级，约 0 ~ 12 */
    public double getAmplitude() {
        return mRecorder != null ? mRecorder.getMaxAmplitude() / 2700.0 : 0;
    }
}
