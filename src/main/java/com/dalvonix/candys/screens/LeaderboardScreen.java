/*
 * A leaderboard screen with only a title and a background: no buttons and no text.
 */
package com.dalvonix.candys.screens;

public class LeaderboardScreen extends BaseScreen {
	public LeaderboardScreen() {
		super("Leaderboard", "leaderboard");
	}
}
