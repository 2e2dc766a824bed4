/*
 * Plays the selected level: on attach it creates a GameController and wraps its surface in a
 * ScaledLayout sized to the engine's design width and height. Three flags (shown, resumed and
 * suspended), together with the engine having a screen, decide in run() whether frames tick, and
 * every change to them calls run(). A pause request suspends play and opens the pause activity for
 * a result; onActivityResult clears the suspension and acts on the choice. setLevel prepares the
 * engine before the screen is shown, and onScore stores a finished score and picks the next level.
 */
package net.dalrezo.android.game;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import net.dalrezo.core.model.Level;
import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.Painter;

/**
 * The screen that plays a level: its view is a ScaledLayout holding the game's surface. Frames run
 * only while it is shown, the activity is resumed and the pause dialog is closed.
 */
public class GameView extends Screen implements GameHost.ScoreListener {

	/**
	 * Request code for the pause activity; results with any other code are ignored here.
	 */
	public static final int REQUEST_PAUSE = 1;

	private final GameHost engine;

	private final int[] images;

	private final int[] effects;

	private final int[] music;

	private final Class pauseActivity;

	private GameController controller;

	private ScaledLayout layout;

	private int levelIndex;

	private boolean shown;

	private boolean resumed;

	/**
	 * True from a pause request until the pause activity returns its result.
	 */
	private boolean suspended;

	/** images, effects and music are the resource ids of the engine's image and sound tables. */
	public GameView(GameHost engine, int[] images, int[] effects, int[] music, Class pauseActivity) {
		this.engine = engine;
		this.images = images;
		this.effects = effects;
		this.music = music;
		this.pauseActivity = pauseActivity;
	}

	@Override
	public void attach(GameActivity activity) {
		super.attach(activity);
		// Controller and layout exist only after attach, so getView and run depend on attach
		// having run first.
		controller = new GameController(this, engine, images, effects, music);
		layout = new ScaledLayout(this);
		layout.addView(controller.getSurface());
	}

	@Override
	public View getView() {
		return layout;
	}

	public GameController getController() {
		return controller;
	}

	public GameHost getEngine() {
		return engine;
	}

	public Context getContext() {
		return getActivity();
	}

	public int getDesignWidth() {
		return Painter.WIDTH;
	}

	public int getDesignHeight() {
		return Painter.HEIGHT;
	}

	public void resume() {
		resumed = true;
		run();
	}

	public void pause() {
		resumed = false;
		run();
	}

	@Override
	protected void onShow() {
		shown = true;
		run();
	}

	@Override
	protected void onHide() {
		shown = false;
		run();
	}

	private void run() {
		// Every condition must hold, and any one false stops the controller; for example, hiding
		// the screen while resumed stops the frames.
		if (shown && resumed && !suspended && engine.getScreen() != null) {
			controller.start();
		} else {
			controller.stop();
		}
	}

	/**
	 * Runs one frame of the level and draws it; time -1 only redraws. pause stops the frames and
	 * opens the pause dialog.
	 */
	public void update(long time, boolean pause) {
		net.dalrezo.level.core.Screen screen = engine.getScreen();
		if (pause) {
			// Frames stop before the dialog opens, so the level does not advance behind it.
			suspended = true;
			run();
			Intent intent = new Intent(getActivity(), pauseActivity);
			// The screen's first hint, when present, goes to the dialog as the extra additional0.
			if (screen != null && screen.getHint(0) != null) {
				intent.putExtra("additional0", screen.getHint(0));
			}
			getActivity().startActivityForResult(intent, REQUEST_PAUSE);
			return;
		}
		if (time != -1 && screen != null) {
			screen.reset();
		}
		controller.drawFrame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			getActivity().pauseGame();
			return true;
		}
		return false;
	}

	/** The pause dialog's result: 0 resumes, 1 returns to the menu, 2 runs the screen's action 0. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PAUSE) {
			return;
		}
		suspended = false;
		// Code 1 leaves through showGame without calling run here.
		if (resultCode == 1) {
			getActivity().showGame();
			return;
		}
		// Code 2 runs action 0 and then resumes the same way as code 0.
		if (resultCode == 2 && engine.getScreen() != null) {
			engine.getScreen().onAction(0);
		}
		run();
	}

	/** Makes level index current and starts it. */
	public void setLevel(int index) {
		AppHost app = getActivity().getGameApp();
		Level level = app.getGameData().getLevels().get(index);
		levelIndex = index;
		app.getGameData().setCurrent(index);
		app.setCurrentLevelId(level.getId());
		engine.setSettings(level.getSettings());
		// Depth is one-based: index 0 gives depth 1.
		engine.getConfig().setDepth(index + 1);
		// The cleared count is zeroed before onSelect so the new level starts uncleared.
		engine.getLevels().setCurrentCleared(0);
		engine.getLevels().onSelect(index);
	}

	/**
	 * Stores the finished play's score, then goes on with the next level (or the last one) when the
	 * level was cleared, else with the same level.
	 */
	public void onScore(int score) {
		AppHost app = getActivity().getGameApp();
		// Scores are kept per level id; the store is loaded, appended to and saved on each
		// finished play.
		ScoreStore store = new ScoreStore(app, app.getCurrentLevelId());
		store.load();
		store.addScore(new ScoreEntry(store, score, System.currentTimeMillis()));
		store.save();
		int last = app.getGameData().getLevels().size() - 1;
		// With three levels, last is 2: clearing index 0 goes to 1, clearing index 2 stays at 2,
		// and failing at any index replays that level.
		getActivity().onLevelFinished(engine.getLevels().isCurrentCleared() ? Math.min(levelIndex + 1, last) : levelIndex);
	}

	@Override
	public void release() {
		controller.release();
	}
}
