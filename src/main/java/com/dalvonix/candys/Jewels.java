/*
 * Runs the game as a libGDX Game. create builds the shared batch, shape renderer and camera, loads
 * saved state and assets, and starts on the loading screen. Each frame first pulls pending
 * purchases from the host through the Doodle, then renders the current screen and refreshes audio.
 * Screens are built on first use and kept. The show methods push the current screen onto a history
 * stack so that back and hideLoadingScreen can return to it.
 */
package com.dalvonix.candys;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.dalvonix.candys.assets.Assets;
import com.dalvonix.candys.assets.Audios;
import com.dalvonix.candys.assets.Backgrounds;
import com.dalvonix.candys.debug.JewelsDebug;
import com.dalvonix.candys.screens.ArcadeScreen;
import com.dalvonix.candys.screens.GameScreen;
import com.dalvonix.candys.screens.HelpScreen;
import com.dalvonix.candys.screens.LeaderboardScreen;
import com.dalvonix.candys.screens.LoadingScreen;
import com.dalvonix.candys.screens.MainMenuScreen;
import com.dalvonix.candys.screens.SettingsScreen;
import com.dalvonix.candys.states.JewelsState;
import com.dalvonix.candys.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Jewels extends Game {
	public static final boolean DEBUG = false;

	public static Jewels game;
	public static JewelsState state;

	public final Doodle doodle;
	public SpriteBatch spriteBatch;
	public ShapeRenderer shapeRenderer;
	public OrthographicCamera camera;
	public JewelsDebug debug;

	private LoadingScreen loadingScreen;
	private MainMenuScreen mainMenuScreen;
	private ArcadeScreen arcadeScreen;
	private GameScreen gameScreen;
	private LeaderboardScreen leaderboardScreen;
	private HelpScreen helpScreen;
	private SettingsScreen settingsScreen;
	/**
	 * Stack of screens to return to; the top is the screen most recently left by a show call.
	 */
	private Array<Screen> history;

	public Jewels(Doodle doodle) {
		// The Doodle is used every frame by updateBilling, so a null one is rejected here instead
		// of failing on the first render.
		if (doodle == null)
			throw new NullPointerException();
		this.doodle = doodle;
	}

	@Override
	public void create() {
		game = this;

		TimeUtils.nanoTime();

		Gdx.input.setCatchBackKey(true);

		spriteBatch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera();
		// Gives virtual 480 by 800 coordinates with y pointing up, whatever the device's pixel
		// size.
		camera.setToOrtho(false, 480, 800);

		Assets.dispose();
		Assets.init();
		JewelsState.load();

		history = new Array<Screen>();
		// history is still empty here, so when this first load ends hideLoadingScreen falls back
		// to the main menu.
		setScreen(loadingScreen = new LoadingScreen());

		Assets.loadAll();
	}

	@Override
	public void render() {
		// Runs before super.render, so a purchase credited this frame is already in state for the
		// screen drawn in the same frame.
		updateBilling();
		super.render();
		Audios.refresh();
	}

	@Override
	public void pause() {
		super.pause();
		JewelsState.save();
		Backgrounds.disposeOldResources();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resume() {
		game = this;
		Assets.reload();
		// Pushes the screen that was showing, so hideLoadingScreen returns to it once the reload
		// is done.
		showLoadingScreen();
		super.resume();
	}

	@Override
	public void dispose() {
		// Game.dispose only hides the current screen, so each screen that was created is disposed
		// here.
		super.dispose();
		if (mainMenuScreen != null)
			mainMenuScreen.dispose();
		if (arcadeScreen != null)
			arcadeScreen.dispose();
		if (gameScreen != null)
			gameScreen.dispose();
		if (leaderboardScreen != null)
			leaderboardScreen.dispose();
		if (helpScreen != null)
			helpScreen.dispose();
		if (settingsScreen != null)
			settingsScreen.dispose();
		Assets.dispose();
		spriteBatch.dispose();
		shapeRenderer.dispose();
	}

	private void updateBilling() {
		// Sync purchase state.
		boolean needSave = false;
		AtomicInteger hyperCount = doodle.getPurchased(Doodle.TYPE_HYPER_COUNT,
				AtomicInteger.class);
		// getAndSet(0) drains the host's counter so each purchased hyper is added only once; e.g.
		// a pending 70 moves into both state fields and the counter then reads 0.
		if (hyperCount.get() > 0) {
			int n = hyperCount.getAndSet(0);
			Jewels.state.hyperCount += n;
			Jewels.state.hyperCountBought += n;
			needSave = true;
			LogUtils.debug(this, "Added " + n + " hypers.");
		}
		AtomicBoolean adFree = doodle.getPurchased(Doodle.TYPE_AD_FREE,
				AtomicBoolean.class);
		if (adFree.get()) {
			if (!Jewels.state.adFree) {
				Jewels.state.adFree = true;
				needSave = true;
				doodle.hideAllAds();
				LogUtils.debug(this, "Set AD free.");
			}
			// Cleared even when state was already ad free, so each ad-free grant is handled once.
			adFree.set(false);
		}
		if (needSave) {
			JewelsState.save();
			LogUtils.log(this, "Saved.");
		}
	}

	public LoadingScreen getLoadingScreen() {
		return loadingScreen;
	}

	public MainMenuScreen getMainMenuScreen() {
		if (mainMenuScreen == null)
			mainMenuScreen = new MainMenuScreen();
		return mainMenuScreen;
	}

	public ArcadeScreen getArcadeScreen() {
		if (arcadeScreen == null)
			arcadeScreen = new ArcadeScreen();
		return arcadeScreen;
	}

	public GameScreen getGameScreen() {
		if (gameScreen == null)
			gameScreen = new GameScreen();
		return gameScreen;
	}

	public LeaderboardScreen getLeaderboardScreen() {
		if (leaderboardScreen == null)
			leaderboardScreen = new LeaderboardScreen();
		return leaderboardScreen;
	}

	public SettingsScreen getSettingsScreen() {
		if (settingsScreen == null)
			settingsScreen = new SettingsScreen();
		return settingsScreen;
	}

	public HelpScreen getHelpScreen() {
		if (helpScreen == null)
			helpScreen = new HelpScreen();
		return helpScreen;
	}

	public void showLoadingScreen() {
		if (getScreen() != loadingScreen) {
			history.add(getScreen());
			setScreen(loadingScreen);
		}
	}

	public void hideLoadingScreen() {
		if (history.size > 0) {
			setScreen(history.pop());
		} else {
			showMainMenuScreen();
		}
	}

	public void showMainMenuScreen() {
		setScreen(getMainMenuScreen());
		// Clearing after the switch makes the main menu the root, so back from it exits the app.
		history.clear();
	}

	public void showArcadeScreen() {
		// Calling the getter here creates the screen on first use; a screen that is already
		// current is not pushed again, so the history never holds the screen being shown.
		if (getScreen() != getArcadeScreen()) {
			history.add(getScreen());
			setScreen(getArcadeScreen());
		}
	}

	public void showGameScreen() {
		if (getScreen() != getGameScreen()) {
			history.add(getScreen());
			setScreen(getGameScreen());
		}
	}

	public void showLeaderboardScreen() {
		if (getScreen() != getLeaderboardScreen()) {
			history.add(getScreen());
			setScreen(getLeaderboardScreen());
		}
	}

	public void showSettingsScreen() {
		if (getScreen() != getSettingsScreen()) {
			history.add(getScreen());
			setScreen(getSettingsScreen());
		}
	}

	public void showHelpScreen() {
		if (getScreen() != getHelpScreen()) {
			history.add(getScreen());
			setScreen(getHelpScreen());
		}
	}

	public void back() {
		// Returns to the previous screen, or exits when the history is empty, as it is on the main
		// menu.
		if (history.size > 0) {
			setScreen(history.pop());
		} else
			Gdx.app.exit();
	}
}
