/*
 * The game screen: its one button starts a purchase of Doodle.SKU_HYPER_199, and its text shows
 * the current hyper count.
 */
package com.dalvonix.candys.screens;

import com.dalvonix.candys.Doodle;
import com.dalvonix.candys.Jewels;

public class GameScreen extends BaseScreen {
	public GameScreen() {
		super("Game", "game");
		button("Buy hypers", () -> Jewels.game.doodle.purchase(Doodle.SKU_HYPER_199));
	}

	@Override
	protected String text() {
		return "Hypers: " + Jewels.state.hyperCount;
	}
}
