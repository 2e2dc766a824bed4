/*
 * A click listener that ends the given activity. It sets the stored result code before finish(),
 * so the caller's activity result receives that code.
 */
package net.dalrezo.android.game;

import android.app.Activity;
import android.view.View;

class FinishClickListener implements View.OnClickListener {
		private final Activity activity;
		private final int resultCode;
		FinishClickListener(Activity activity, int resultCode) {
			this.activity = activity;
			this.resultCode = resultCode;
		}
		
		public void onClick(View view) {
			this.activity.setResult(resultCode);
			this.activity.finish();
		}
	}
