// Stand-in for rtmp-rtsp-stream-client-java's ConnectCheckerRtsp (com.pedro.rtsp, not served here): the connection events of an RTSP stream.
package com.pedro.rtsp.utils;

public interface ConnectCheckerRtsp {
    void onConnectionSuccessRtsp();

    void onConnectionFailedRtsp(String reason);

    void onNewBitrateRtsp(long bitrate);

    void onDisconnectRtsp();

    void onAuthErrorRtsp();

    void onAuthSuccessRtsp();
}
