package cn.cyronex.iat3;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's microphone for the app's MediaRecorder (Robolectric's recorder keeps only its state): a recording writes
 * its output file as the AMR-NB recorder does, the header and one 20 ms frame a time held, of a quiet room (no-data
 * frames). Its AudioRecord gives a buffer size of whole frames, as a device's does (Robolectric's gives half a second's
 * bytes, 22050 at 44100 Hz stereo 16 bit, which the recorder then refuses). Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private long started;

    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) return;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (long t = started; t < SystemClock.uptimeMillis(); t += 20) out.write(0x7C);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Implements(android.media.AudioRecord.class)
    public static class Input {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return rate / 10 * channels * 2;
        }

        @Implementation
        protected int native_start(int event, int session) {
            return android.media.AudioRecord.SUCCESS;
        }
    }
}
