/*
 * An arcade screen with one Play button, which asks the game to show the game screen.
 */
package com.dalvonix.candys.screens;

import com.dalvonix.candys.Jewels;

public class ArcadeScreen extends BaseScreen {
	public ArcadeScreen() {
		super("Arcade", "arcade");
		button("Play", () -> Jewels.game.showGameScreen());
	}
}
