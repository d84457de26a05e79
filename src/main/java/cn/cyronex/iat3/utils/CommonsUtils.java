/*
 * Turns a voice clip's length into the width of its bar in pixels.
 */
package cn.cyronex.iat3.utils;

import android.content.Context;

public class CommonsUtils {

    /** 语音条宽度：屏宽的 16% 起，按时长(秒，最长 60)线性加长到屏宽的 60% */
    public static int getVoiceLineWight(Context context, long seconds) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int min = (int) (width * 0.16f);
        int max = (int) (width * 0.6f);
        long s = Math.max(0, Math.min(60, seconds));
        // Example: 1080 px wide and 30 s give 172 + (648 - 172) * 30 / 60 = 410.
        return (int) (min + (max - min) * s / 60);
    }
}
