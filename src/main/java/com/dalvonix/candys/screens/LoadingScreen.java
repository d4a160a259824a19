package com.dalvonix.candys.screens;

import com.dalvonix.candys.Jewels;
import com.dalvonix.candys.assets.Assets;

/** Drives the AssetManager and shows its progress; when it is done, the game goes on. */
public class LoadingScreen extends BaseScreen {
	public LoadingScreen() {
		super("Loading", null);
	}

	@Override
	protected String text() {
		return (int) (Assets.manager.getProgress() * 100) + "%";
	}

	@Override
	public void render(float delta) {
		if (Assets.manager.update())
			Jewels.game.hideLoadingScreen();
		else
			super.render(delta);
	}
}
