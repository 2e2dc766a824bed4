/*
 * An absolute layout that gives every child the host game view's design aspect ratio, centred,
 * with bars on the spare sides.
 */
package net.dalrezo.android.game;

import android.view.View;
import android.widget.AbsoluteLayout;

public class ScaledLayout extends AbsoluteLayout {

	GameView host;
	
	public ScaledLayout(GameView host) {
		super(host.getContext());
		this.host = host;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int n = getChildCount();
		for (int i = 0; i < n; ++i) {
			View view = getChildAt(i);
			int actualLeft;
			// Height that matches the full width at the design ratio. Example: design width 320,
			// design height 480 and width 480 give 720.
			int actualHeight = host.getDesignHeight() * width / host.getDesignWidth();
			int actualTop;
			int childWidth = width;
			int childHeight = height;
			// The space is taller than needed, so there are bars above and below. Example: design
			// 320x480 in 480x800 gives actualHeight 720, top (800-720)/2 = 40, and the child is
			// 480x720 at (0,40).
			if (actualHeight < height) {
				actualTop = (height - actualHeight) / 2;
				childHeight = actualHeight;
				actualLeft = 0;
			} else if (actualHeight > height) {
				// The space is wider than needed, so there are bars left and right. Example:
				// design 320x480 in 1000x480 gives actualWidth 320 and left (1000-320)/2 = 340.
				int actualWidth = host.getDesignWidth() * height / host.getDesignHeight();
				actualLeft = (width - actualWidth) / 2;
				childWidth = actualWidth;
				actualTop = 0;
			} else {
				actualTop = 0;
				actualLeft = 0;
			}
			LayoutParams lp = new AbsoluteLayout.LayoutParams(childWidth, childHeight, actualLeft, actualTop);
			view.setLayoutParams(lp);
		}
		
		// The layout params are replaced first, so the superclass measures the children with the
		// new sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
