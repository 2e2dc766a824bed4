/*
 * Holds one label's text and paints and draws each line on the painter's current target. It draws
 * nothing outside a frame or while the painter is disabled.
 */
package net.dalrezo.level.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text drawn through a Painter: a box of the style's size, anchored where draw puts it, with the
 * lines aligned left (0), centred (1) or right (2) in it and an optional shadow.
 */
public class TextLabel {
	/**
	 * Indexed by align, so values outside 0 to 2 throw in setStyle.
	 */
	private static final Paint.Align[] ALIGNS = { Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT };

	private final Painter painter;
	private final StringBuilder text = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float shadowX;
	private float shadowY;
	private int align;
	private float boxWidth;
	private float boxHeight;

	public TextLabel(Painter painter) {
		this.painter = painter;
		// Starts transparent, so no shadow is drawn until setShadow gives it a nonzero alpha.
		shadow.setColor(0);
	}

	public void setStyle(int color, float size, int align, float boxWidth, float boxHeight) {
		paint.setColor(color);
		paint.setTextSize(size);
		shadow.setTextSize(size);
		paint.setTextAlign(ALIGNS[align]);
		shadow.setTextAlign(ALIGNS[align]);
		this.align = align;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
	}

	public void setShadow(int color, float dx, float dy) {
		shadow.setColor(color);
		shadowX = dx;
		shadowY = dy;
	}

	/** The label's text, cleared when clear is true, to be edited and then passed to setText. */
	public StringBuilder beginText(boolean clear) {
		if (clear) {
			text.setLength(0);
		}
		return text;
	}

	public void setText(CharSequence value) {
		// Passing the label's own buffer skips the copy, which would otherwise clear the text
		// before appending it.
		if (value != text) {
			text.setLength(0);
			text.append(value);
		}
	}

	/** Puts the box's anchor point (ax, ay, fractions of its size) at x, y. */
	public void draw(float x, float y, float ax, float ay) {
		Canvas c = painter.target();
		if (c == null) {
			return;
		}
		// For example, box width 100, ax 0.5, x 160 and align 1 give 160, the box centre, where
		// centred text is drawn.
		float left = x - ax * boxWidth + align * boxWidth / 2;
		// ascent is negative, so the first line's top sits at the box's top edge.
		float baseline = y - ay * boxHeight - paint.ascent();
		// The -1 keeps trailing empty lines, so "a\n" takes two rows.
		for (String line : text.toString().split("\n", -1)) {
			if (shadow.getAlpha() != 0) {
				c.drawText(line, left + shadowX, baseline + shadowY, shadow);
			}
			c.drawText(line, left, baseline, paint);
			baseline += paint.getFontSpacing();
		}
	}
}
