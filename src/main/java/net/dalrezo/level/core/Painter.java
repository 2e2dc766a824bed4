/*
 * Provides the frame's drawing calls. A frame runs begin, then any fills, images and labels, then
 * end: begin scales the canvas and clears it to black, and end undoes the scale and drops the
 * canvas. Every draw goes through target, which yields nothing after setEnabled(false). Subclasses
 * supply bitmaps by id.
 */
package net.dalrezo.level.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the design space (320 x 480, y down) scaled onto the frame's Canvas. Images are drawn
 * through the palette's colour filter and with the alpha of the colour set last.
 */
public abstract class Painter {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 480;

	private final TouchState touch;
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint fillPaint = new Paint();
	private final RectF rect = new RectF();
	private Canvas canvas;
	private boolean enabled = true;

	public Painter(TouchState touch) {
		this.touch = touch;
	}

	/** Image id of the game's image table. */
	protected abstract Bitmap getImage(int id);

	/**
	 * Each component is taken as 0 to 255. An a of 255 makes the result negative, which is how an
	 * opaque colour int looks.
	 */
	public static int argb(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	public TouchState getTouch() {
		return touch;
	}

	/** false makes draw calls do nothing until the next frame begins. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void begin(Canvas canvas) {
		this.canvas = canvas;
		this.enabled = true;
		resetColor();
		canvas.save();
		// For example, a 640 x 960 canvas gets scale 2, 2, so design point (160, 240) lands at its
		// centre.
		canvas.scale(canvas.getWidth() / (float) WIDTH, canvas.getHeight() / (float) HEIGHT);
		canvas.drawColor(Color.BLACK);
	}

	public void end() {
		canvas.restore();
		canvas = null;
	}

	/** The frame's canvas, or null when nothing is to be drawn. */
	Canvas target() {
		return enabled ? canvas : null;
	}

	public void setColor(int argb) {
		fillPaint.setColor(argb);
		// Images use only the alpha byte, read unsigned, so 0x80FFFFFF draws them at alpha 128.
		imagePaint.setAlpha(argb >>> 24);
	}

	public void resetColor() {
		setColor(Color.WHITE);
	}

	public void fillRect(float x, float y, float w, float h) {
		Canvas c = target();
		if (c != null) {
			c.drawRect(x, y, x + w, y + h, fillPaint);
		}
	}

	/** Ends a fill: the colour goes back to opaque white. */
	public void flush() {
		resetColor();
	}

	public void drawImage(int id, float x, float y, float ax, float ay) {
		drawScaled(id, x, y, ax, ay, 1f, 1f);
	}

	/** Puts the image's anchor point (ax, ay, fractions of its size) at x, y. */
	public void drawScaled(int id, float x, float y, float ax, float ay, float sx, float sy) {
		Canvas c = target();
		if (c == null) {
			return;
		}
		Bitmap image = getImage(id);
		float w = image.getWidth() * sx;
		float h = image.getHeight() * sy;
		// For example, a 40 x 20 image anchored at (0.5, 1) and placed at (100, 200) fills x 80 to
		// 120 and y 180 to 200.
		rect.set(x - ax * w, y - ay * h, x - ax * w + w, y - ay * h + h);
		c.drawBitmap(image, null, rect, imagePaint);
	}

	/** Turns the image counter-clockwise by radians around its anchor point. */
	public void drawRotated(int id, float x, float y, float ax, float ay, float sx, float sy, float radians) {
		Canvas c = target();
		if (c == null) {
			return;
		}
		c.save();
		c.translate(x, y);
		// Canvas.rotate turns clockwise on a y-down canvas, hence the minus. The translate makes
		// the anchor the pivot, because drawScaled then places the anchor at the origin.
		c.rotate((float) -Math.toDegrees(radians));
		drawScaled(id, 0, 0, ax, ay, sx, sy);
		c.restore();
	}

	void setPalette(int hue, int saturation) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation -100 gives 0, which is grey; saturation 0 gives 1, which leaves colours
		// unchanged.
		matrix.setSaturation(1f + saturation / 100f);
		float cos = (float) Math.cos(Math.toRadians(hue));
		float sin = (float) Math.sin(Math.toRadians(hue));
		// The hue step follows the saturation step and leaves alpha alone. With hue 0 it is the
		// identity, so setPalette(0, 0) keeps colours unchanged.
		matrix.postConcat(new ColorMatrix(new float[] {
			0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
			0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
			0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
			0, 0, 0, 1, 0 }));
		imagePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
