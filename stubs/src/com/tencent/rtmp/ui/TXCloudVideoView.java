// Stand-in for Tencent LiteAV's TXCloudVideoView (the served LiteAV AAR throws VerifyError on the JVM): the surface TXLivePlayer renders into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class TXCloudVideoView extends SurfaceView {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
