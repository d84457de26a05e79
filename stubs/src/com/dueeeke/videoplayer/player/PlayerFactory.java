// Stand-in for DKPlayer's PlayerFactory (com.dueeeke.videoplayer, not served here): makes the media player a VideoView plays with.
package com.dueeeke.videoplayer.player;

import android.media.MediaPlayer;

public abstract class PlayerFactory {
    public abstract MediaPlayer createPlayer();
}
