// Stand-in for rtmp-rtsp-stream-client-java's RtspDisplay (com.pedro.rtplibrary, not served here). Plain stand-in: screen capture and
// H.264/AAC encoding can't run on the JVM, so no media is sent; it asks for the screen-capture permission, opens the RTSP server's
// TCP connection with an OPTIONS request and reports to the ConnectCheckerRtsp as a connection would.
package com.pedro.rtplibrary.rtsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;

import com.pedro.rtsp.utils.ConnectCheckerRtsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RtspDisplay {
    private final Context context;
    private final ConnectCheckerRtsp checker;
    private int resultCode;
    private Intent resultData;
    private boolean videoPrepared;
    private volatile boolean streaming;
    private volatile Socket socket;

    public RtspDisplay(Context context, boolean useOpengl, ConnectCheckerRtsp checker) {
        this.context = context;
        this.checker = checker;
    }

    /** The system's screen-capture consent screen; its result goes to setIntentResult. */
    public Intent sendIntent() {
        MediaProjectionManager mpm = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return mpm.createScreenCaptureIntent();
    }

    public void setIntentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public boolean prepareAudio() {
        // Always true and nothing is recorded; the library sets up the microphone and its encoder
        // and returns false when that fails.
        return true;
    }

    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation, int dpi) {
        // Only checks for positive numbers; the library configures an H.264 encoder with them and
        // returns false if the device can't.
        videoPrepared = width > 0 && height > 0 && fps > 0 && bitrate > 0;
        return videoPrepared;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startStream(final String url) {
        if (streaming) {
            return;
        }
        if (!videoPrepared || resultCode != Activity.RESULT_OK || resultData == null) {
            checker.onConnectionFailedRtsp("not prepared");
            return;
        }
        streaming = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Socket s = new Socket();
                try {
                    if (uri.getHost() == null) {
                        throw new IOException("bad url " + url);
                    }
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 5000);
                    socket = s;
                    OutputStream out = s.getOutputStream();
                    out.write(("OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    // Reported as soon as OPTIONS is sent; the library reports success only after
                    // the server has answered the ANNOUNCE, SETUP and RECORD that follow.
                    checker.onConnectionSuccessRtsp();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[1024];
                    while (in.read(buf) >= 0) {
                        // Replies are read and dropped until the server or stopStream closes the connection.
                    }
                    if (streaming) {
                        streaming = false;
                        checker.onDisconnectRtsp();
                    }
                } catch (IOException e) {
                    if (streaming) {
                        streaming = false;
                        checker.onConnectionFailedRtsp(e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                } finally {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "RtspDisplay").start();
    }

    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        checker.onDisconnectRtsp();
    }
}
