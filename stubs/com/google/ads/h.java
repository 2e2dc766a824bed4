package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view, which this build can't have: a grey box that says "Ad".
 * b() ends it.
 */
public class h extends TextView {
	public h(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.GRAY);
		setTextColor(Color.WHITE);
	}

	/** Ends the ad view. */
	public void b() {
		setVisibility(View.GONE);
	}
}
