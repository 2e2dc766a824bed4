/*
 * Drives a real level of the arcade activity under Robolectric. start builds the activity and
 * opens a level. frames advances the main looper 40 ms per frame and then draws once onto an
 * off-screen canvas. touch sends events given in the 320 by 480 design space, scaled to the
 * surface's real size. Most tests call field first, which leaves one level-1 ball on an almost
 * empty board, then place tiles with tile and run frames to watch ball speed, tile kinds and score
 * change. Stored scores are read back from disk through a fresh ScoreStore.
 */
package app.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.lang.reflect.Field;
import java.util.List;

import net.dalrezo.android.game.GameView;
import net.dalrezo.android.game.MenuBar;
import net.dalrezo.android.game.ScoreEntry;
import net.dalrezo.android.game.ScoreStore;
import net.dalrezo.level.core.ActiveNode;
import net.dalrezo.level.core.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Playing a level in the game view, driven by its frames and touches. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	private ArcadeActivity activity;
	private GameView view;
	private PlayScreen screen;
	/**
	 * Sized at the 320 by 480 design resolution; it is only a target, so that each frames call
	 * also runs the draw path.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

	private void start(int index) {
		// setup runs the whole create, start and resume sequence, so the activity is fully up
		// before a level is opened.
		activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		// Index 0 is the level whose scores later appear under id 1, and index 1 under id 2, so
		// level ids run one above this index.
		view = AppFlowTest.play(activity, index);
		screen = AppFlowTest.screen(activity);
	}

	/** Runs n frames of the game loop, then draws one. */
	private void frames(int n) {
		// Each frame counts as 40 ms of main-looper time; e.g. frames(30) idles 1200 ms, enough
		// for the intro to end (state 3 to 0 in the first test).
		AppFlowTest.idle(40L * n);
		view.getController().draw(canvas);
	}

	private void touch(int action, float x, float y) {
		View surface = view.getController().getSurface();
		// Coordinates are scaled to the surface's measured size, e.g. x 160 on a 640-wide surface
		// is sent as 320; down time, event time and meta state are all 0.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * surface.getWidth() / 320f, y * surface.getHeight() / 480f, 0));
	}

	/** Level 1 in play with no tile but a far HP tile, and one ball without gravity. */
	private Ball field(int x, int y, int dx, int dy) {
		start(0);
		// Thirty frames get past the intro into play before the board is emptied.
		frames(30);
		// Clearing sprites and balls removes everything the level loaded, so only the tiles and
		// the ball placed here affect hits and score.
		screen.sprites.deactivateAll();
		screen.balls.deactivateAll();
		// Cell (0,0), the top-left corner, is away from the cells and ball positions the tests
		// below use.
		tile(14, 0, 0);
		Ball ball = (Ball) screen.balls.obtain();
		ball.reset(x, y, dx, dy, 0);
		return ball;
	}

	private Sprite tile(int kind, int column, int row) {
		Sprite sprite = (Sprite) screen.sprites.obtain();
		// Grid cell to position: column * 32 and row * 24, so cell (6,5) lands at (192,120); all
		// other init values are zero.
		sprite.init(kind, column * 32, row * 24, 0, 0, 0, 0, 0, 0);
		return sprite;
	}

	private static int active(ActiveNode node) {
		int n = 0;
		// Counts the given node and every node after it in the chain that is active; a null start
		// gives 0.
		for (; node != null; node = node.getNext()) {
			n += node.isActive() ? 1 : 0;
		}
		return n;
	}

	private List<ScoreEntry> recentScores(int levelId) {
		// A fresh store loaded from disk sees only what the game has saved, not scores held in
		// memory.
		ScoreStore store = new ScoreStore(activity.getGameApp(), levelId);
		store.load();
		return store.getRecentScores();
	}

	@Test
	public void levelStartsAfterTheIntroAndThePaddleFollowsTheTouch() {
		start(0);
		// State 3 is the intro before play; level 1 holds a single tile, kind 12, at cell (6,9).
		assertEquals(3, screen.getState());
		Sprite tile = (Sprite) screen.sprites.first();
		assertEquals(1, active(tile));
		assertEquals(12, tile.kind);
		assertEquals(6 * 32, tile.x);
		assertEquals(9 * 24, tile.y);
		assertEquals(256, screen.paddle.length);
		frames(30);
		// After 30 frames the intro has ended and state 0 is play.
		assertEquals(0, screen.getState());
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// The paddle takes the touch position on the next frame, with x mapped through toLogicalX.
		frames(1);
		assertEquals(PlayScreen.toLogicalX(100), screen.paddle.x);
		assertEquals(274, screen.paddle.y);
		touch(MotionEvent.ACTION_MOVE, 319, 479);
		frames(1);
		assertEquals(PlayScreen.toLogicalX(319), screen.paddle.x);
		assertEquals(408, screen.paddle.y);
	}

	@Test
	public void ballBouncesOffWallsAndHpTilesStepDownOncePerFrame() {
		// At x 378 moving right the ball meets the wall: the frame flips dx and leaves x
		// unchanged, so the bounce happens in place.
		Ball ball = field(378, 200, 10, 0);
		frames(1);
		assertEquals(-10, ball.dx);
		assertEquals(378, ball.x);

		ball.reset(100, 150, 0, -10, 0);
		// The kind 0 tile at (96,120) reflects the ball rising from (100,150): dy flips from -10
		// to 10 and y stays 150.
		tile(0, 3, 5);
		frames(1);
		assertEquals(10, ball.dy);
		assertEquals(150, ball.y);

		ball.reset(200, 150, 0, -10, 0);
		Sprite block = tile(14, 6, 5);
		frames(1);
		assertEquals(10, ball.dy);
		assertEquals(150, ball.y);
		// A hit steps kind 14 down to 13 and scores 30, from 0.
		assertEquals(13, block.kind);
		assertEquals(30, screen.getScore());

		ball.reset(200, 150, 0, -10, 0);
		// With kind set to 12 by hand, the next hit gives 11 and 70 more points: 30 + 70 = 100.
		block.kind = 12;
		frames(1);
		assertEquals(11, block.kind);
		assertEquals(100, screen.getScore());
		// A tile stepped down to kind 11 is inactive 20 frames later.
		frames(20);
		assertFalse(block.isActive());
	}

	@Test
	public void deflectorsPushTheBallTheirWay() {
		Ball ball = field(210, 146, 0, -10);
		// The rising ball meets the kind 1 tile at (192,120) and is not reflected: it leaves
		// faster upward, dy -13, with a push left, dx -1.
		tile(1, 6, 5);
		frames(1);
		assertEquals(-13, ball.dy);
		assertEquals(-1, ball.dx);

		ball.reset(300, 100, 10, 0, 0);
		// Kind 4 at (288,96) speeds the ball on from dx 10 to 12 and steers dy from the tile top
		// 96 plus half a row, 12, less the ball's y: (96 + 12 - 100) / 2 - 1 = 3.
		tile(4, 9, 4);
		frames(1);
		assertEquals(12, ball.dx);
		assertEquals((96 + 12 - 100) / 2 - 1, ball.dy);
	}

	@Test
	public void warpSendsTheBallToAnExit() {
		Ball ball = field(100, 150, 0, -10);
		// Kind 5 at (96,120) is the entry the ball hits and kind 6 at (288,48) the exit; the ball
		// comes out at the exit cell's centre, (304,60), moving sideways at speed 1 in either
		// direction.
		tile(5, 3, 5);
		tile(6, 9, 2);
		frames(1);
		assertEquals(9 * 32 + 16, ball.x);
		assertEquals(2 * 24 + 12, ball.y);
		assertEquals(1, Math.abs(ball.dx));
	}

	@Test
	public void cupAddsABallAndFlashClearsEveryHpTile() {
		Ball ball = field(100, 150, 0, -10);
		Sprite cup = tile(7, 3, 5);
		// The hit uses up the cup, a second ball becomes active and 50 points are scored.
		frames(1);
		assertFalse(cup.isActive());
		assertEquals(2, active(screen.balls.first()));
		assertEquals(50, screen.getScore());

		screen.balls.deactivateAll();
		ball.reset(200, 150, 0, -10, 0);
		tile(8, 6, 5);
		// Kind 13 sits far off at cell (9,9), so its step to 11 comes from the flash, not from the
		// ball.
		Sprite block = tile(13, 9, 9);
		frames(1);
		assertEquals(11, block.kind);
		assertEquals(10, ball.dy);
		// The flash lasts 16 frames and one has passed; the score rises by 500 from the 50 the cup
		// gave.
		assertEquals(16 - 1, screen.flashFrames);
		assertEquals(550, screen.getScore());
	}

	@Test
	public void bombBlastHitsNearbyTilesAndChains() {
		field(100, 150, 0, -10);
		// Two neighbouring bombs at (3,5) and (4,5), an HP tile on the other side at (2,5) and one
		// far off at (9,9).
		tile(10, 3, 5);
		Sprite next = tile(10, 4, 5);
		Sprite block = tile(14, 2, 5);
		Sprite far = tile(14, 9, 9);
		// Ten frames give the blast time to reach the second bomb.
		frames(10);
		assertFalse(next.isActive());
		assertEquals(11, block.kind);
		assertEquals(14, far.kind);
		// The sum counts 200 for each bomb and 40 for the stepped tile; the far tile keeps kind
		// 14, so the blast reaches only nearby cells.
		assertEquals(200 + 200 + 40, screen.getScore());
	}

	@Test
	public void scorePopupsRiseAndLastLongerForBigScores() {
		field(200, 200, 0, 0);
		// With a still ball and no tile in reach, the popups' values are the only score: 30 + 500
		// = 530.
		screen.spawnPopup(100, 100, 30);
		screen.spawnPopup(100, 100, 500);
		Popup small = (Popup) screen.popups.first();
		Popup big = (Popup) small.getNext();
		float y = small.y;
		frames(1);
		// Each frame moves a popup up by 0.6.
		assertEquals(y - 0.6f, small.y, 0.001f);
		frames(29);
		// The 30-point popup ends by frame 30, while the 500-point one outlasts it and is gone by
		// frame 50.
		assertFalse(small.isActive());
		assertTrue(big.isActive());
		frames(20);
		assertFalse(big.isActive());
		assertEquals(530, screen.getScore());
	}

	@Test
	public void eachEventSoundsOnceAFrame() throws Exception {
		field(200, 200, 0, 0);
		// Sound keeps its SoundPool in a private field, read by reflection so the shadow can count
		// playbacks.
		Field pool = Sound.class.getDeclaredField("pool");
		pool.setAccessible(true);
		SoundPool sounds = (SoundPool) pool.get(screen.getSound());
		shadowOf(sounds).clearPlayed();
		screen.triggerEvent(6);
		// A second trigger of the same event within one frame adds no playback.
		screen.triggerEvent(6);
		assertEquals(1, shadowOf(sounds).getResourcePlaybacks(ArcadeActivity.EFFECTS[6]).size());
		frames(1);
		// After a frame the same event may sound again.
		screen.triggerEvent(6);
		assertEquals(2, shadowOf(sounds).getResourcePlaybacks(ArcadeActivity.EFFECTS[6]).size());

		// Saving false under sound_effect_enable and reloading the settings turns effects off, so
		// event 7 never reaches the pool.
		activity.getGameApp().getSettings().saveString("sound_effect_enable", "false");
		activity.getGameApp().loadSettings();
		screen.triggerEvent(7);
		assertFalse(shadowOf(sounds).wasResourcePlayed(ArcadeActivity.EFFECTS[7]));
	}

	@Test
	public void clearingALevelGivesTheBonusStoresTheScoreAndMovesOn() {
		start(0);
		frames(30);
		// This touch sequence lets the ball clear level 1's single tile within the 25 frames
		// below; state 4 is the cleared state.
		touch(MotionEvent.ACTION_DOWN, 160, 470);
		frames(2);
		touch(MotionEvent.ACTION_MOVE, 170, 300);
		frames(25);
		assertEquals(4, screen.getState());
		int t = screen.getPlayTime();
		int balls = active(screen.balls.first());
		// Score as checked: 70 for the tile, a time bonus (500 - t) * 1000 / 500, 1000, 3 * 200,
		// and 100 per active ball; e.g. t = 100 with one ball gives 70 + 800 + 1000 + 600 + 100 =
		// 2570.
		assertEquals(70 + (500 - t) * 1000 / 500 + 1000 + 3 * 200 + balls * 100, screen.getScore());

		touch(MotionEvent.ACTION_UP, 170, 300);
		frames(26);
		touch(MotionEvent.ACTION_DOWN, 170, 300);
		frames(1);
		// Nothing is stored yet after the second press; storing happens only on the release that
		// follows.
		assertEquals(0, recentScores(1).size());
		touch(MotionEvent.ACTION_UP, 170, 300);
		frames(1);
		assertEquals(screen.getScore(), recentScores(1).get(0).getScore());
		// After storing, the current level moves on to id 2 and the menu bar is shown.
		assertEquals(2, activity.getGameApp().getCurrentLevelId());
		assertTrue(activity.getScreen() instanceof MenuBar);
	}

	@Test
	public void missCostsALifeAndGameOverSubmitsAtTick100() {
		start(1);
		frames(30);
		((Ball) screen.balls.first()).reset(20, 324, 0, 20, 0);
		frames(15);
		assertEquals(2, screen.getState());
		frames(60);
		// After 60 frames of state 2, one life is gone and the level restarts in the intro with
		// the ball back at y 324.
		assertEquals(2, screen.getLife());
		assertEquals(3, screen.getState());
		assertEquals(324, ((Ball) screen.balls.first()).y);

		// With no lives left, giving up during play (onAction 0) enters state 2 again, and this
		// time the game ends.
		screen.setLife(0);
		frames(30);
		screen.onAction(0);
		assertEquals(2, screen.getState());
		frames(99);
		// The score is written on the 100th frame of state 2, not before; the current level stays
		// 2 and the menu comes back.
		assertEquals(0, recentScores(2).size());
		frames(1);
		assertEquals(1, recentScores(2).size());
		assertEquals(2, activity.getGameApp().getCurrentLevelId());
		assertTrue(activity.getScreen() instanceof MenuBar);
	}

	@Test
	public void baseScreenSubmitsOnceAtTick100OfTheTimeoutState() {
		start(1);
		// Empty overrides leave only GameScreen's own tick handling, so the count to 100 is shown
		// to live there rather than in PlayScreen.
		GameScreen base = new GameScreen(screen.getApp()) {
			@Override
			protected void update() {
			}

			@Override
			public void reset() {
			}

			@Override
			public void draw() {
			}

			@Override
			public float getDelay() {
				return 40f;
			}
		};
		// State 1 is the state whose 100th tick stores the score for the current level, id 2.
		base.setState(1);
		for (int i = 0; i < 99; i++) {
			base.tick();
		}
		assertEquals(0, recentScores(2).size());
		base.tick();
		assertEquals(1, recentScores(2).size());
	}

	@Test
	public void layoutCentresEveryChildAtTheDesignRatio() {
		start(0);
		ViewGroup layout = (ViewGroup) view.getView();
		layout.addView(new View(activity));
		// Each row holds the measured width and height, then the expected x, y, width and height.
		// 480 by 800 keeps the 2:3 design ratio at 480 by 720, offset (800 - 720) / 2 = 40 down.
		// 600 by 480 gives 320 by 480, offset (600 - 320) / 2 = 140 across.
		int[][] sizes = { { 480, 800, 0, 40, 480, 720 }, { 600, 480, 140, 0, 320, 480 } };
		for (int[] size : sizes) {
			layout.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
			// The first two children must each get the same centred box.
			for (int i = 0; i < 2; i++) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
				assertEquals(size[2], lp.x);
				assertEquals(size[3], lp.y);
				assertEquals(size[4], lp.width);
				assertEquals(size[5], lp.height);
			}
		}
	}

	@Test
	public void clearedBitmapCacheIsDecodedAgain() {
		field(200, 200, 0, 0);
		java.util.Map cache = activity.getGameApp().getBitmapCache();
		// Entry 4 is read before clearing so that its recycled state can be checked afterwards.
		Bitmap ball = ((net.dalrezo.android.game.CachedTexture) cache.get(4)).bitmap;
		activity.getGameApp().clearBitmapCache();
		assertTrue(ball.isRecycled());
		assertTrue(cache.isEmpty());
		frames(1);
		// The next draw puts a fresh, unrecycled bitmap back under the same key.
		assertFalse(((net.dalrezo.android.game.CachedTexture) cache.get(4)).bitmap.isRecycled());
	}

	@Test
	public void giveUpOnlyWhilePlaying() {
		start(0);
		// Giving up during the intro (state 3) is ignored.
		screen.onAction(0);
		assertEquals(3, screen.getState());
	}
}
