/*
 * Starts or pauses the looping background music so that it plays only while not paused and sound
 * is on; pause and resume only set a flag, which refresh applies.
 */
package com.dalvonix.candys.assets;

import com.badlogic.gdx.audio.Music;
import com.dalvonix.candys.Jewels;
import com.dalvonix.candys.utils.LogUtils;

/** The background music: paused and resumed from the UI thread, applied on the render thread. */
public class Audios {
	private static final String MUSIC = "audio/music.wav";
	/**
	 * This is volatile so that a flag set on one thread is seen by the next refresh on another.
	 */
	private static volatile boolean paused;

	static void load() {
		Assets.load(MUSIC, Music.class);
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	public static void refresh() {
		// Does nothing until the music is loaded, and nothing after Assets.dispose.
		if (Assets.manager == null || !Assets.manager.isLoaded(MUSIC))
			return;
		Music music = Assets.manager.get(MUSIC, Music.class);
		boolean play = !paused && Jewels.state.sound;
		if (play && !music.isPlaying()) {
			music.setLooping(true);
			music.play();
			LogUtils.log(Audios.class, "Music playing");
		} else if (!play && music.isPlaying()) {
			music.pause();
			LogUtils.log(Audios.class, "Music paused");
		}
	}
}
