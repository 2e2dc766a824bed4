/*
 * Drives one GameView's frames. It builds the Painter, whose images come from a per-host bitmap
 * cache, along with the Sound and the touch-sensitive GameSurfaceView, and hands painter and sound
 * to the engine. start() schedules the SensorTicker with the current screen's delay, and each
 * onTick asks the view to update. The view calls back into drawFrame, which locks the surface
 * canvas and draws the engine's screen. Touch events are scaled into the engine's design
 * coordinates in TouchState.
 */
package net.dalrezo.android.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.Map;

import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.Painter;
import net.dalrezo.level.core.Screen;
import net.dalrezo.level.core.Sound;
import net.dalrezo.level.core.TouchState;

/**
 * Owns the game's surface, the engine's painter, sound and touch state, and the frame loop: a
 * SensorTicker calls onTick once per frame.
 */
public class GameController implements SensorListener, View.OnTouchListener {

	private final GameView view;

	private final GameHost engine;

	private final int[] images;

	private final TouchState touch = new TouchState();

	private final Painter painter;

	private final Sound sound;

	private final GameSurfaceView surface;

	private final SensorTicker ticker;

	private boolean running;

	public GameController(GameView view, GameHost engine, int[] images, int[] effects, int[] music) {
		this.view = view;
		this.engine = engine;
		this.images = images;
		// The anonymous Painter resolves image ids through image(), so every bitmap comes from the
		// shared cache.
		this.painter = new Painter(touch) {
			@Override
			protected Bitmap getImage(int id) {
				return image(id);
			}
		};
		this.sound = new Sound(getHost(), effects, music);
		// setup must receive painter and sound before anything draws or plays.
		engine.setup(painter, sound, view);
		this.surface = new GameSurfaceView(this);
		surface.setOnTouchListener(this);
		this.ticker = new SensorTicker(getHost());
	}

	public Context getContext() {
		return view.getContext();
	}

	public AppHost getHost() {
		return view.getActivity().getGameApp();
	}

	public GameSurfaceView getSurface() {
		return surface;
	}

	/** Image id of the table, decoded once into the host's bitmap cache. */
	private Bitmap image(int id) {
		Map cache = getHost().getBitmapCache();
		// Keys are boxed ids, and the cache belongs to the host, so an image decoded once stays
		// available to later controllers.
		CachedTexture texture = (CachedTexture) cache.get(id);
		if (texture == null) {
			texture = new CachedTexture(BitmapFactory.decodeResource(getContext().getResources(), images[id], GameUtils.getDecodeOptions()));
			cache.put(id, texture);
		}
		return texture.bitmap;
	}

	public void start() {
		// running makes repeated start and stop calls harmless.
		if (!running) {
			running = true;
			// getDelay() times 1,000,000 is the period passed to the ticker; a delay of 16 gives
			// 16,000,000.
			ticker.schedule(this, (long) (engine.getScreen().getDelay() * 1000000L));
		}
	}

	public void stop() {
		if (running) {
			running = false;
			ticker.cancel();
			// Stopping also stops the sound, so nothing plays while frames are halted.
			sound.stop();
		}
	}

	public void release() {
		// Stops first so the ticker is cancelled before the sound is released.
		stop();
		sound.release();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onTick() {
		// The uptime is never -1, so every tick steps the level as well as drawing it.
		view.update(SystemClock.uptimeMillis(), false);
	}

	/** Draws the current screen on the surface, when it has one. */
	public void drawFrame() {
		// lockCanvas can only succeed once the surface exists; until then frames are dropped.
		if (!surface.isSurfaceReady()) {
			return;
		}
		SurfaceHolder holder = surface.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				draw(canvas);
			} finally {
				// Unlocking in finally posts the buffer even if drawing throws, so the surface is
				// never left locked.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/** Draws one frame of the current screen, scaled to the canvas. */
	public void draw(Canvas canvas) {
		Screen screen = engine.getScreen();
		// begin and end bracket every frame, even when there is no screen.
		painter.begin(canvas);
		if (screen != null) {
			screen.draw();
		}
		painter.end();
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		// Any action but UP or CANCEL, including DOWN and MOVE, counts as pressed. Coordinates are
		// scaled from view pixels to Painter.WIDTH by Painter.HEIGHT, so a touch halfway across
		// the view reads as WIDTH/2.
		touch.set(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL,
				event.getX() * Painter.WIDTH / v.getWidth(), event.getY() * Painter.HEIGHT / v.getHeight());
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	/** Fixes the surface's buffer to its new layout size. */
	public static void onSurfaceLayoutChanged(GameSurfaceView view) {
		// Matching the buffer to the view's size keeps one buffer pixel per view pixel.
		view.getHolder().setFixedSize(view.getWidth(), view.getHeight());
	}
}
