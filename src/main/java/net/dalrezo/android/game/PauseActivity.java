/*
 * A small activity with a left info icon and resume, quit and optional extra buttons. They finish
 * it with result codes 0, 1 and 2. The menu key also finishes it with 0, just as resume does. The
 * extra button appears only when the launching intent carries the string extra "additional0",
 * which becomes its label; otherwise the button is hidden.
 */
package net.dalrezo.android.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.dalrezo.android.R;

public abstract class PauseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The window feature must be requested before setContentView, and the icon is set only
		// after the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.my_pause_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		
		GameUtils.setClickFinish(this, R.id.resumeButton, 0);
		GameUtils.setClickFinish(this, R.id.quitButton, 1);
		{
			Button b = (Button)findViewById(R.id.adttionalButton0);
			String text = getIntent().getStringExtra("additional0");
			if (text != null) {
				b.setText(text);
				GameUtils.setClickFinish(this, R.id.adttionalButton0, 2);
			} else {
				b.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			setResult(0);
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
