package com.dalvonix.candys.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/** The game's AssetManager and the font the screens write with. */
public class Assets {
	public static AssetManager manager;
	public static BitmapFont font;

	public static void init() {
		manager = new AssetManager();
		font = new BitmapFont();
		font.setScale(2);
	}

	/** Queues every asset that is not loaded; the loading screen drives the manager. */
	public static void loadAll() {
		Backgrounds.load();
		Audios.load();
	}

	/** Queues again what was unloaded while the game was paused. */
	public static void reload() {
		loadAll();
	}

	public static void dispose() {
		if (manager != null)
			manager.dispose();
		if (font != null)
			font.dispose();
		manager = null;
		font = null;
	}

	static <T> void load(String fileName, Class<T> type) {
		if (!manager.isLoaded(fileName))
			manager.load(fileName, type);
	}
}
