/*
 * Holds one shared SoundPool with room for a single stream on the music stream, and loads the beep
 * into it.
 */
package com.example.uart;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Util {

	private static SoundPool soundPool;

	public static void initSoundPool(Context context) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(context, R.raw.beep, 1);
	}
}
