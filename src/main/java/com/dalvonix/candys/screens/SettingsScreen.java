/*
 * A settings screen that toggles sound and starts a purchase of Doodle.SKU_HYPER_499; its text
 * shows the sound setting.
 */
package com.dalvonix.candys.screens;

import com.dalvonix.candys.Doodle;
import com.dalvonix.candys.Jewels;
import com.dalvonix.candys.states.JewelsState;

public class SettingsScreen extends BaseScreen {
	public SettingsScreen() {
		super("Settings", "settings");
		button("Sound on/off", () -> {
			Jewels.state.sound = !Jewels.state.sound;
			// Saved at once, so the toggle survives a restart; Audios applies it on its next
			// refresh.
			JewelsState.save();
		});
		button("Remove ads", () -> Jewels.game.doodle.purchase(Doodle.SKU_HYPER_499));
	}

	@Override
	protected String text() {
		return "Sound: " + (Jewels.state.sound ? "on" : "off");
	}
}
