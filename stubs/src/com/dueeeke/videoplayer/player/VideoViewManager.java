// Stand-in for DKPlayer's VideoViewManager (com.dueeeke.videoplayer, not served here): holds the global config and the VideoView
// that played last, so an activity can pause, release or back out of it without a reference.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static VideoViewConfig config;
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private VideoView current;

    public static void setConfig(VideoViewConfig c) {
        config = c;
    }

    static PlayerFactory playerFactory() {
        if (config == null || config.playerFactory == null) {
            return new AndroidMediaPlayerFactory();
        }
        return config.playerFactory;
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /** Called when a VideoView starts; the one that played before is paused. */
    void setCurrent(VideoView view) {
        if (current != null && current != view) {
            current.pause();
        }
        current = view;
    }

    void clearCurrent(VideoView view) {
        if (current == view) {
            current = null;
        }
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public void release() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /** true when the current player used the back key (to leave full screen). */
    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }
}
