/*
 * A base activity that builds the menu bar, game view and pause menu from subclass factories,
 * attaches each one, and switches between them with showScreen. onCreate loads settings and
 * orientation before any view exists. Resume and pause are forwarded to the game view, and
 * onDestroy clears the shown screen before releasing the components and the bitmap cache. VIEW
 * intents, whether from the launch or from onNewIntent, go to the app host's URI handler. The
 * popup context of the announce manager follows the current screen, and the levelFinished flag
 * changes what updateScreen picks.
 */
package net.dalrezo.android.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import net.dalrezo.android.R;
import net.dalrezo.android.game.announce.AnnounceManager;

/**
 * ゲームの Activity。各画面の生成と切り替えを行う。
 */

public abstract class GameActivity extends BaseActivity {
	public static final String TAG = GameActivity.class.getSimpleName();

	private MenuBar menuBar;
	private GameView gameView;
	private PauseMenu pauseMenu;
	private AnnounceManager announceManager;
	public final AnnounceManager getAnnounceManager() {
		return this.announceManager;
	}
	public final GameView getGameView() {
		return this.gameView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Settings and orientation are applied first so that the three factories below see the
		// current settings.
		getGameApp().loadSettings();
		getGameApp().applyOrientation(this);
		// The hardware volume keys then change the music stream rather than the ringer.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.menuBar = createMenuBar();
		menuBar.attach(this);
		
		this.gameView = createGameView();
		gameView.attach(this);
		
		this.pauseMenu = createPauseMenu();
		pauseMenu.attach(this);
		
		this.announceManager = new AnnounceManager(this);
		// The announce view sits in the menu bar's topBannerSpace, so the menu bar must be created
		// and attached before this line.
		this.announceManager.attachView(getGameApp(), menuBar.getView().findViewById(R.id.topBannerSpace));
		
		
		showGame();
		
		// The launch intent is handled only after the first screen is shown, so a URI handler runs
		// with the UI already in place.
		handleIntent(getIntent(), false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Announcements are checked each time the activity becomes visible; onStop pauses the
		// manager again.
		announceManager.checkAnnounce();
		
		// データフォルダが書き込み禁止になっていないか検出して警告する。
		if (getGameApp().isFilesDirReadOnly()) {
			new AlertDialog.Builder(getGameApp().getContext())
				.setTitle("Warning")
				.setMessage("Sorry, the app can't write to the data directory.\n" 
						+ "UNINSTALL this app and DOWNLOAD it AGAIN from Market. ")
				.setPositiveButton("OK", null)
				.show();
		}
	}
	

	@Override
	protected void onResume() {
		if (this.gameView != null) {
			this.gameView.resume();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
        if (this.gameView != null) {
        	this.gameView.pause();
        }
        super.onPause();
	}
	public void pauseGame() {
		if (this.gameView != null) {
			// This calls the same update as updateScreen, but with the second argument true
			// instead of false.
			this.gameView.update(-1, true);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		this.announceManager.pause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current screen is cleared before its components are released below.
		this.showScreen(null);
		this.menuBar.release();
		this.gameView.release();
		this.pauseMenu.release();
		
		getGameApp().releaseBitmapCache();
	}
	
	/////////////////////////////////////////////////////////////////
	
	protected void handleIntent(Intent intent, boolean external) {
		try {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals(Intent.ACTION_VIEW)) {
					// Intents relaunched from the recent-apps history are skipped, so reopening
					// the app does not replay an old link.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
						// ヒストリから起動された Intent はここでは弾く。
						Uri data = intent.getData();
						if (data != null) {
							getGameApp().handleUri(this, data);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in URI handling is printed and swallowed, so a bad link cannot crash the
			// activity.
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		getGameApp().log(TAG, "OnNewIntent: " + intent.toString());
		handleIntent(intent, true);
	}
	
	/////////////////////////////////////////////////////////////////
	
	public abstract AppHost getGameApp();
	
	public abstract MenuBar createMenuBar();
	public abstract GameView createGameView();
	public abstract PauseMenu createPauseMenu();
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void updateScreen() {
		menuBar.refresh();
		// Context 4 is used only while the app version is 0 and no level has finished in this
		// activity instance, because levelFinished is never set back to false. Otherwise context 2
		// is used.
		if (getGameApp().getAppVersion() == 0 && !levelFinished) {
			this.announceManager.setPopupContext(4);
		} else {
			this.announceManager.setPopupContext(2);
		}
		if (this.gameView != null) {
			this.gameView.update(-1, false);
		}
	}

	public void showGame() {
		updateScreen();
		showScreen(menuBar);
	}

	public void showGameWithTransition() {
		updateScreen();
		showScreen(menuBar, R.anim.push_right);
	}

	private boolean levelFinished = false;
	/**
	 * Context 0 survives only when there is no next level. With a next level, showGame runs
	 * updateScreen, which replaces it with 2 because levelFinished is now true.
	 */
	public void onLevelFinished(int targetLevelIndex) {
		this.levelFinished = true;
		announceManager.setPopupContext(0);
		gameView.setLevel(targetLevelIndex);
		if (getGameApp().getGameData().hasNextLevel()) {
			showGame();
		} else {
			showScreen(this.gameView);
		}
	}
	
	public void showLevel(GameView gameView) {
		// The pause menu is bound to the given game view, which need not be the activity's own.
		this.pauseMenu.setGameView(gameView);
		this.announceManager.setPopupContext(1);
		this.showScreen(this.pauseMenu);
	}
	
	@Override
	protected boolean isDrawApiDisabled() {
		// A draw API setting of 0 means drawing is disabled.
		return this.getGameApp().getDrawApi() == 0;
	}
}
