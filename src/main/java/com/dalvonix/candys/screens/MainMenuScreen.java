/*
 * The main menu: its buttons open the other screens or call Doodle's rating and more-games
 * actions, and it shows the main-menu ad while it is up unless the player is ad-free.
 */
package com.dalvonix.candys.screens;

import com.dalvonix.candys.Doodle;
import com.dalvonix.candys.Jewels;

public class MainMenuScreen extends BaseScreen {
	public MainMenuScreen() {
		super("Jewels", "menu");
		button("Arcade", () -> Jewels.game.showArcadeScreen());
		button("Leaderboard", () -> Jewels.game.showLeaderboardScreen());
		button("Settings", () -> Jewels.game.showSettingsScreen());
		button("Help", () -> Jewels.game.showHelpScreen());
		button("Rate", () -> Jewels.game.doodle.rating());
		button("More games", () -> Jewels.game.doodle.moreGames());
	}

	@Override
	public void show() {
		super.show();
		if (!Jewels.state.adFree)
			Jewels.game.doodle.showAd(Doodle.MAIN_MENU_AD);
	}

	@Override
	public void hide() {
		super.hide();
		// The ad is hidden without checking adFree, so an ad shown before the player went ad-free
		// still goes away.
		Jewels.game.doodle.hideAd(Doodle.MAIN_MENU_AD);
	}
}
