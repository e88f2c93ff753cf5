package com.velletra.game;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Device stand-in for media: Robolectric's MediaPlayer.create returns null until it is told what
 * each source holds. Here every source is a minute of sound, so create gives a prepared player.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		return ShadowMediaPlayer.create(context, resid);
	}
}
