/*
 * Reads the hyper counts, the ad-free flag and the sound setting into a new object that becomes
 * Jewels.state; save writes Jewels.state back.
 */
package com.dalvonix.candys.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.dalvonix.candys.Jewels;

/** The player's state, kept in the game's Preferences. */
public class JewelsState {
	private static final String PREFERENCES = "jewels";

	public int hyperCount;
	public int hyperCountBought;
	public boolean adFree;
	public boolean sound = true;

	public static void load() {
		Preferences preferences = Gdx.app.getPreferences(PREFERENCES);
		// A fresh object replaces Jewels.state, so any reference held to the old one no longer
		// matches the saved state.
		JewelsState state = new JewelsState();
		state.hyperCount = preferences.getInteger("hyperCount", 0);
		state.hyperCountBought = preferences.getInteger("hyperCountBought", 0);
		state.adFree = preferences.getBoolean("adFree", false);
		// Missing keys give the same defaults as the field initializers, so a first run starts
		// with zero hypers and sound on.
		state.sound = preferences.getBoolean("sound", true);
		Jewels.state = state;
	}

	public static void save() {
		JewelsState state = Jewels.state;
		Preferences preferences = Gdx.app.getPreferences(PREFERENCES);
		preferences.putInteger("hyperCount", state.hyperCount);
		preferences.putInteger("hyperCountBought", state.hyperCountBought);
		preferences.putBoolean("adFree", state.adFree);
		preferences.putBoolean("sound", state.sound);
		// Without flush, the puts may stay in memory and be lost.
		preferences.flush();
	}
}
