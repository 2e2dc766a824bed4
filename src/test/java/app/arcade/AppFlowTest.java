/*
 * Drives the real activity under Robolectric with a paused main looper, moving time forward by
 * hand. It checks the menu, the level screen, the game loop, the pause dialog and deep links. Each
 * test starts from a freshly set-up activity. The helpers click from menu to level to game and
 * reach the engine's PlayScreen for frame and state counts.
 */
package app.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import net.dalrezo.android.R;
import net.dalrezo.android.game.AppSettings;
import net.dalrezo.android.game.GameView;
import net.dalrezo.android.game.MenuBar;
import net.dalrezo.android.game.PauseMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The activity's screens and their flow, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
	private ActivityController<ArcadeActivity> controller;
	private ArcadeActivity activity;

	@Before
	public void launch() {
		// setup takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(ArcadeActivity.class).setup();
		activity = controller.get();
	}

	static void idle(long ms) {
		// Runs every main-looper task due within ms; 0 runs only what is due now, such as the
		// posted build of a new screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Start on the menu, Play level index on the level screen; returns the game view. */
	static GameView play(ArcadeActivity activity, int index) {
		activity.getScreen().getView().findViewById(R.id.startGameButton).performClick();
		// Lets the level screen build its contents before its buttons are read.
		idle(0);
		// The level buttons are the first child of the level screen's root view.
		ViewGroup levelButtons = (ViewGroup) ((ViewGroup) activity.getScreen().getView()).getChildAt(0);
		levelButtons.getChildAt(index).performClick();
		activity.getScreen().getView().findViewById(R.id.resumeButton).performClick();
		return activity.getGameView();
	}

	static PlayScreen screen(ArcadeActivity activity) {
		// The cast fails unless a PlayScreen is running.
		return (PlayScreen) activity.getGameView().getEngine().getScreen();
	}

	@Test
	public void startLoadsSettingsKeepsAridAndShowsMenu() {
		assertTrue(activity.getScreen() instanceof MenuBar);
		assertEquals("Start", ((Button) activity.findViewById(R.id.startGameButton)).getText().toString());
		// A first start stores settings version 14 and zoom type 1.
		assertEquals(14, activity.getGameApp().getSettings().getInt("app_base_version", 0));
		assertEquals(1, activity.getGameApp().getScreenZoomType());
		File arid = activity.getFileStreamPath("arid");
		// arid holds 16 bytes. A second activity reading the same id shows that it is kept, not
		// made again.
		assertEquals(16, arid.length());
		String deviceId = activity.getGameApp().getDeviceId();
		ArcadeActivity again = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		assertEquals(deviceId, again.getGameApp().getDeviceId());
	}

	@Test
	public void oldSettingsAreMigratedThenDefaulted() {
		// Seeds version 2 settings, stored as strings, before a new activity starts.
		activity.getSharedPreferences("settings", 0).edit().putString("app_base_version", "2").putString("os_version", "3")
				.putString("loaded_prefer_draw_api", "0").putString("draw_api", "1").putString("screen_zoom_type", "0")
				.putString("sound_effect_enable", "false").putString("current_level_id", "2").commit();
		ArcadeActivity again = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		AppSettings settings = again.getGameApp().getSettings();
		// The version rises to 14, and the draw API, zoom type and sound flag come back as
		// defaults. The saved level id 2 survives into the start label.
		assertEquals("14", settings.getString("app_base_version", null));
		assertEquals("1", settings.getString("loaded_prefer_draw_api", null));
		assertEquals(0, again.getGameApp().getDrawApi());
		assertEquals(1, again.getGameApp().getScreenZoomType());
		assertTrue(again.getGameApp().isSoundEffectEnabled());
		assertEquals("Start: Level 2", ((Button) again.findViewById(R.id.startGameButton)).getText().toString());
	}

	@Test
	public void menuOpensLevelScreenWhichShowsTheSelectedLevel() {
		activity.findViewById(R.id.startGameButton).performClick();
		// The level screen replaces the menu at once, before the looper runs.
		assertTrue(activity.getScreen() instanceof PauseMenu);
		idle(0);
		View screen = activity.getScreen().getView();
		TextView scores = (TextView) screen.findViewById(R.id.scoreText);
		// With no plays yet, the recent and high lines are empty.
		assertEquals("Level 1\nRecent:\nHigh:", scores.getText().toString());
		ViewGroup levelButtons = (ViewGroup) ((ViewGroup) screen).getChildAt(0);
		assertEquals(3, levelButtons.getChildCount());
		levelButtons.getChildAt(2).performClick();
		// Button index 2 selects level id 3, and the score text follows it.
		assertEquals(3, ((PauseMenu) activity.getScreen()).getLevelMenu().getCurrentItem().getId());
		assertTrue(scores.getText().toString().startsWith("Level 3"));
		ViewGroup adSpace = (ViewGroup) screen.findViewById(R.id.amBannerSpace);
		View ad = adSpace.getChildAt(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Leaving the level screen takes the banner ad out of its space and hides it.
		activity.showGame();
		idle(0);
		assertEquals(0, adSpace.getChildCount());
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void playRunsAFrameEveryDelayWhileShownAndResumed() {
		GameView view = play(activity, 1);
		assertSame(view, activity.getScreen());
		// Button index 1 maps to level id 2, which the engine receives as depth 2.
		assertEquals(2, activity.getGameApp().getCurrentLevelId());
		PlayScreen screen = screen(activity);
		assertEquals(2, screen.getDepth());
		idle(400);
		// Ten frames in 400 ms means a 40 ms frame delay.
		assertEquals(10, screen.getFrames());
		controller.pause();
		idle(400);
		// No frames run while paused; they continue once the activity resumes.
		assertEquals(10, screen.getFrames());
		controller.resume();
		idle(400);
		assertEquals(20, screen.getFrames());
		activity.showGame();
		// showGame during play returns to the menu, stops the loop and keeps level 2 as the start
		// level.
		assertTrue(activity.getScreen() instanceof MenuBar);
		assertEquals("Start: Level 2", ((Button) activity.findViewById(R.id.startGameButton)).getText().toString());
		idle(400);
		assertEquals(20, screen.getFrames());
		activity.findViewById(R.id.startGameButton).performClick();
		idle(0);
		assertTrue(((TextView) activity.findViewById(R.id.scoreText)).getText().toString().startsWith("Level 2"));
	}

	@Test
	public void backKeyOpensThePauseDialogWhoseResultsResumeGiveUpOrQuit() {
		play(activity, 0);
		// Runs 31 frames of 40 ms each; the play state is still 0 afterwards.
		idle(40 * 31);
		PlayScreen screen = screen(activity);
		assertEquals(0, screen.getState());
		ShadowActivity shadow = shadowOf(activity);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the pause dialog for a result, with the give-up label as its extra button.
		Intent pause = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ArcadePauseActivity.class.getName(), pause.getComponent().getClassName());
		assertEquals("Give up (MISS)", pause.getStringExtra("additional0"));
		int frames = screen.getFrames();
		idle(400);
		// Frames stop while the dialog is up.
		assertEquals(frames, screen.getFrames());
		// Result 0 resumes play, and the next 400 ms run 10 frames.
		shadow.receiveResult(pause, 0, null);
		idle(400);
		assertEquals(frames + 10, screen.getFrames());

		activity.pauseGame();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 2, null);
		// Result 2, from the extra button, moves the play to state 2.
		assertEquals(2, screen.getState());

		activity.pauseGame();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, null);
		// Result 1 quits to the menu.
		assertTrue(activity.getScreen() instanceof MenuBar);
	}

	@Test
	public void pauseDialogButtonsFinishWithTheirResults() {
		Intent intent = new Intent(activity, ArcadePauseActivity.class).putExtra("additional0", "Give up (MISS)");
		ArcadePauseActivity dialog = Robolectric.buildActivity(ArcadePauseActivity.class, intent).setup().get();
		Button extra = (Button) dialog.findViewById(R.id.adttionalButton0);
		assertEquals("Give up (MISS)", extra.getText().toString());
		extra.performClick();
		assertTrue(dialog.isFinishing());
		// The extra button finishes the dialog with result 2.
		assertEquals(2, shadowOf(dialog).getResultCode());

		dialog = Robolectric.buildActivity(ArcadePauseActivity.class).setup().get();
		// Without the extra, its button is gone, and quit finishes with result 1.
		assertEquals(View.GONE, dialog.findViewById(R.id.adttionalButton0).getVisibility());
		dialog.findViewById(R.id.quitButton).performClick();
		assertEquals(1, shadowOf(dialog).getResultCode());
	}

	@Test
	public void startTitleLinkShowsTheMenu() {
		play(activity, 0);
		// A view link with any other path leaves the game shown.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("net.dalrezo.android://game/other")));
		assertTrue(activity.getScreen() instanceof GameView);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("net.dalrezo.android://game/startTitle")));
		assertTrue(activity.getScreen() instanceof MenuBar);
	}
}
