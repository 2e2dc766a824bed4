/*
 * Image button that tints its drawable through a color matrix while pressed or focused and clears
 * the tint otherwise. The tint is reapplied each time the view's drawable state changes.
 */
package net.dalrezo.android.game;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class DimmableImageView extends ImageView {

    public static final String TAG = DimmableImageView.class.getSimpleName();

    /**
     * Rows map to R, G and B: red is kept and raised by 60, green is scaled to 0.6 and raised by
     * 30, and blue is scaled to 0.3, so focus gives a warm tint.
     */
    protected static final ColorFilter focusedColorFilter = new ColorMatrixColorFilter(new float[] {
        1f,  0f,  0f,  0f,  60f,
        0f,  0.6f,0f,  0f,  30f,
        0f,  0f,  0.3f,0f,  0f,
        0f,  0f,  0f,  1f,  0f });

    /**
     * Same form as the focus filter with larger offsets, so a pressed view looks brighter than a
     * focused one.
     */
    protected static final ColorFilter pressedColorFilter = new ColorMatrixColorFilter(new float[] {
        1f,  0f,  0f,  0f,  120f,
        0f,  0.8f,0f,  0f,  80f,
        0f,  0f,  0.3f,0f,  20f,
        0f,  0f,  0f,  1f,  0f });

    public DimmableImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed takes precedence over focused, and null removes the filter.
        setColorFilter(isPressed() ? pressedColorFilter : isFocused() ? focusedColorFilter : null);
    }
  
}
