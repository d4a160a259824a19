/*
 * Lays out a menu-style screen in a 480 by 800 space. Subclasses add buttons in their constructors
 * and may override text. render draws the background, then the button boxes, then the title, text
 * and labels. A press highlights the button under it, and the action runs only if the finger lifts
 * over that same button. show makes the screen the input processor.
 */
package com.dalvonix.candys.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dalvonix.candys.Jewels;
import com.dalvonix.candys.assets.Assets;
import com.dalvonix.candys.assets.Backgrounds;

/** A screen with a background, a title, a line of text and a column of buttons; back goes back. */
public abstract class BaseScreen extends InputAdapter implements Screen {
	private static final float LEFT = 90, WIDTH = 300, HEIGHT = 60;
	private static final Color BUTTON = new Color(0.08f, 0.08f, 0.08f, 1), PRESSED = new Color(0.4f, 0.4f, 0.4f, 1);

	private final String title;
	private final String background;
	/**
	 * These are parallel arrays: button i has labels[i] and actions[i], and that index also sets
	 * its place in the column.
	 */
	private final Array<String> labels = new Array<String>();
	private final Array<Runnable> actions = new Array<Runnable>();
	private final Vector3 touch = new Vector3();
	/**
	 * Index of the button under the current touch, or -1 if there is none.
	 */
	private int pressed = -1;

	protected BaseScreen(String title, String background) {
		this.title = title;
		this.background = background;
	}

	protected void button(String label, Runnable action) {
		labels.add(label);
		actions.add(action);
	}

	protected String text() {
		return "";
	}

	@Override
	public void render(float delta) {
		Jewels game = Jewels.game;
		SpriteBatch batch = game.spriteBatch;
		ShapeRenderer shapes = game.shapeRenderer;
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		game.camera.update();
		batch.setProjectionMatrix(game.camera.combined);
		shapes.setProjectionMatrix(game.camera.combined);

		batch.begin();
		Backgrounds.draw(batch, background);
		// The batch ends before the ShapeRenderer begins, because the two must not be active at
		// once. It begins again for the text, so the labels land on top of the boxes.
		batch.end();

		shapes.begin(ShapeType.Filled);
		for (int i = 0; i < labels.size; i++) {
			shapes.setColor(i == pressed ? PRESSED : BUTTON);
			shapes.rect(LEFT, bottom(i), WIDTH, HEIGHT);
		}
		shapes.end();

		BitmapFont font = Assets.font;
		batch.begin();
		// Text is placed by its top edge: the title at 740, the text line at 660, and each label
		// 42 above its box's bottom, inside the 60-high box.
		font.drawMultiLine(batch, title, 0, 740, 480, HAlignment.CENTER);
		font.drawMultiLine(batch, text(), 0, 660, 480, HAlignment.CENTER);
		for (int i = 0; i < labels.size; i++)
			font.drawMultiLine(batch, labels.get(i), LEFT, bottom(i) + 42, WIDTH, HAlignment.CENTER);
		batch.end();
	}

	/** Buttons stand in a column, 75 apart, from the one at the top. */
	private float bottom(int i) {
		// For example, button 0 spans 520 to 580, button 1 spans 445 to 505, and a sixth spans 145
		// to 205, leaving 15 between boxes.
		return 520 - i * 75;
	}

	private int buttonAt(int screenX, int screenY) {
		// Screen pixels are turned into camera coordinates before the hit test; the edges count as
		// inside.
		Jewels.game.camera.unproject(touch.set(screenX, screenY, 0));
		for (int i = 0; i < labels.size; i++)
			if (touch.x >= LEFT && touch.x <= LEFT + WIDTH && touch.y >= bottom(i) && touch.y <= bottom(i) + HEIGHT)
				return i;
		return -1;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		pressed = buttonAt(screenX, screenY);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		int released = buttonAt(screenX, screenY);
		// Releasing elsewhere cancels the press, and pressed is reset either way.
		if (released != -1 && released == pressed)
			actions.get(released).run();
		pressed = -1;
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Other keys return false, so they go on unhandled.
		if (keycode != Keys.BACK)
			return false;
		Jewels.game.back();
		return true;
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void hide() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
