/*
 * Thin wrappers over Gdx.app logging that accept either a Class or any object as the caller.
 */
package com.dalvonix.candys.utils;

import com.badlogic.gdx.Gdx;

/** Writes through Gdx.app, tagged with the caller's class name. */
public final class LogUtils {
	public static void log(Object caller, String message) {
		Gdx.app.log(tag(caller), message);
	}

	public static void debug(Object caller, String message) {
		Gdx.app.debug(tag(caller), message);
	}

	public static void error(Object caller, String message) {
		Gdx.app.error(tag(caller), message);
	}

	public static void error(Object caller, String message, Throwable throwable) {
		Gdx.app.error(tag(caller), message, throwable);
	}

	private static String tag(Object caller) {
		// A Class gives its own simple name, and any other object gives its runtime class's name.
		// For example, log(Audios.class, ...) tags the message "Audios".
		return (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSimpleName();
	}
}
