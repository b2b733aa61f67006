package com.eltaro.app.user.util;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerMusic {

	public static MediaPlayer player;

	public MediaPlayerMusic() {
		player = new MediaPlayer();
	}

	/**
	 * 声音播放
	 * 
	 * @param raw
	 *            音频资源 id
	 */
	public static void voicePlay(Context context, int raw) {
		// A new player replaces the static field on every call, after the old one is released. If
		// creation fails, create returns null and the next line throws.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, raw);
		if (player.isPlaying()) {
			player.reset();
		}
		player.start();
	}

}
