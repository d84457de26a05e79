// Stand-in for DKPlayer's AndroidMediaPlayerFactory (com.dueeeke.videoplayer, not served here): VideoViews play through android.media.MediaPlayer.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

public class AndroidMediaPlayerFactory extends PlayerFactory {

    /** The platform player needs no context to be created. */
    public static AndroidMediaPlayerFactory create(Context context) {
        return new AndroidMediaPlayerFactory();
    }

    @Override
    public MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        return mp;
    }
}
