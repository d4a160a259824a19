/*
 * A help screen with no buttons; its text lists the rules over four lines.
 */
package com.dalvonix.candys.screens;

public class HelpScreen extends BaseScreen {
	public HelpScreen() {
		super("Help", "help");
	}

	@Override
	protected String text() {
		return "Swap two neighbouring jewels\nto line up three of a kind.\nBuy hypers in the game screen.\nBack returns to the last screen.";
	}
}
