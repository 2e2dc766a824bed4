/*
 * Builds the arcade's screens for GameActivity: a plain MenuBar and PauseMenu, and a GameView
 * whose engine is a GameApp. That GameApp is handed to a GameLauncher first, and the view gets the
 * IMAGES, EFFECTS and MUSIC resource tables and ArcadePauseActivity as its pause dialog. The
 * single ArcadeHost created with the activity is what getGameApp returns to every screen.
 */
package app.arcade;

import net.dalrezo.android.R;
import net.dalrezo.android.game.AppHost;
import net.dalrezo.android.game.GameActivity;
import net.dalrezo.android.game.GameView;
import net.dalrezo.android.game.MenuBar;
import net.dalrezo.android.game.PauseMenu;
import net.dalrezo.android.res.Drawables;

/**
 * The launcher: creates the menu, the game view with the engine and its image and sound tables,
 * and the level screen.
 */
public class ArcadeActivity extends GameActivity {

	/** The engine's images by index. */
	static final int[] IMAGES = {
		Drawables.gameover, Drawables.clear, Drawables.miss, Drawables.touch_icon, Drawables.papi_left,
		Drawables.bg, Drawables.bom, Drawables.bar0, Drawables.bar1, Drawables.bar2,
		Drawables.black, Drawables.white, Drawables.block0, Drawables.block1, Drawables.block2,
		Drawables.baku, Drawables.cup, Drawables.gblock, Drawables.skybar, Drawables.wall,
		Drawables.ya0, Drawables.ya1, Drawables.ya2, Drawables.ya3, Drawables.msg0,
		Drawables.msg1, Drawables.msg2 };

	/** The sound effects by event. */
	static final int[] EFFECTS = {
		R.raw.se0, R.raw.se1, R.raw.se2, R.raw.se3, R.raw.se4, R.raw.se5,
		R.raw.se6, R.raw.se7, R.raw.se8, R.raw.se9, R.raw.se10, R.raw.se11 };

	/**
	 * The one background track; GameView passes it, with EFFECTS, on to the engine's Sound.
	 */
	static final int[] MUSIC = { R.raw.bgm0 };

	private final ArcadeHost host = new ArcadeHost(this);

	@Override
	public AppHost getGameApp() {
		return host;
	}

	@Override
	public MenuBar createMenuBar() {
		return new MenuBar();
	}

	@Override
	public GameView createGameView() {
		GameApp app = new GameApp();
		// The launcher is given the engine before GameView wraps it; the launcher object itself is
		// not kept.
		new GameLauncher(app);
		// ArcadePauseActivity is the activity GameView starts, for a result, when play is paused.
		return new GameView(app, IMAGES, EFFECTS, MUSIC, ArcadePauseActivity.class);
	}

	@Override
	public PauseMenu createPauseMenu() {
		return new PauseMenu();
	}
}
