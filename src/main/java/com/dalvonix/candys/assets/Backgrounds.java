package com.dalvonix.candys.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvonix.candys.utils.LogUtils;

/** One background per screen, loaded through Assets. */
public class Backgrounds {
	private static final String[] NAMES = { "menu", "arcade", "game", "leaderboard", "settings", "help" };
	private static String current;

	static void load() {
		for (String name : NAMES)
			Assets.load(fileName(name), Texture.class);
	}

	/** Draws the named background full screen, once it is loaded. */
	public static void draw(SpriteBatch batch, String name) {
		current = name;
		String file = fileName(name);
		if (name != null && Assets.manager.isLoaded(file))
			batch.draw(Assets.manager.get(file, Texture.class), 0, 0, 480, 800);
	}

	/** Unloads the backgrounds that the current screen doesn't show. */
	public static void disposeOldResources() {
		for (String name : NAMES)
			if (!name.equals(current) && Assets.manager.isLoaded(fileName(name))) {
				Assets.manager.unload(fileName(name));
				LogUtils.log(Backgrounds.class, "Unloaded background " + name);
			}
	}

	private static String fileName(String name) {
		return "backgrounds/" + name + ".png";
	}
}
