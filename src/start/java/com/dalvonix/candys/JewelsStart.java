// The start (x86 only): the host's part for JewelsActivity under Robolectric, with the Play billing
// stand-in bound and a do-nothing GL; it prints each screen that shows. Steps: see README.
package com.dalvonix.candys;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class JewelsStart {
	/**
	 * Written by the GL thread and read by the main thread, hence volatile. It starts at
	 * LoadingScreen, so the loading screen itself is never printed.
	 */
	private volatile String screen = "LoadingScreen";

	@Test
	public void start() throws Exception {
		JewelsActivityTest.bindPlayBilling();
		ShadowLog.stream = System.out;
		// The host's media player: each source plays for an hour.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ActivityController<JewelsActivity> controller = Robolectric.buildActivity(JewelsActivity.class).setup();
		JewelsActivity activity = controller.get();
		AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
		View view = graphics.getView();
		GL10 gl = nullGL();
		// setupGL is private in AndroidGraphics, so reflection is used to hand it the proxy GL
		// before any frame is drawn.
		Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
		setupGL.setAccessible(true);
		setupGL.invoke(graphics, gl);

		// After one surface change to 480 by 800, draws a frame about every 16 ms (16000000 ns,
		// about 60 a second) until the activity finishes.
		Thread glThread = new Thread(() -> {
			graphics.onSurfaceChanged(gl, 480, 800);
			while (!activity.isFinishing()) {
				graphics.onDrawFrame(gl);
				String shown = Jewels.game.getScreen().getClass().getSimpleName();
				if (!shown.equals(screen))
					System.out.println("Screen: " + (screen = shown));
				LockSupport.parkNanos(16000000);
			}
		}, "GL");
		glThread.start();
		// The main thread keeps the looper turning in 100 ms slices until loading ends or the GL
		// thread dies, so the steps start on the first real screen.
		while (glThread.isAlive() && screen.equals("LoadingScreen"))
			run(100);

		// Steps come from the steps property, split on semicolons, for example "tap 240 300;
		// back". Blank steps are skipped, and a step with an unknown first word only prints and
		// waits.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isBlank())
				continue;
			String[] word = step.trim().split("\\s+");
			System.out.println("> " + step.trim());
			switch (word[0]) {
			case "tap" -> {
				long now = SystemClock.uptimeMillis();
				float x = Float.parseFloat(word[1]), y = Float.parseFloat(word[2]);
				// Down and up land on the same point 50 ms apart, so BaseScreen sees the release
				// on the button it pressed.
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
			case "back" -> {
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			case "blur", "focus" -> activity.onWindowFocusChanged(word[0].equals("focus"));
			case "pause" -> controller.pause();
			case "resume" -> controller.resume();
			}
			// Each step gets a second of looper time, so posted work and frames can follow it.
			run(1000);
		}
		if (activity.isFinishing())
			System.out.println("The game exited.");
		// finish ends the GL loop even if the game did not exit by itself, and join waits for that
		// loop to stop.
		activity.finish();
		glThread.join();
	}

	/** Renderer stand-in: a GL10 that draws nothing (no EGL or GPU here); it answers zero, false or its name. */
	private static GL10 nullGL() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			return type == String.class ? "NullGL 1.0" : type == int.class ? 0 : type == boolean.class ? false : null;
		});
	}

	/** Runs the main looper while the GL thread draws. */
	private static void run(long millis) {
		// Advances the looper's clock by 10 ms and then parks for 10 ms of real time, repeating
		// until millis of wall time have passed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; LockSupport.parkNanos(10000000))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
