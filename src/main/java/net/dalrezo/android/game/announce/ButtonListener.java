/*
 * Click handler for a popup dialog button that asks the app host to open the button's target,
 * whichever button was pressed.
 */
package net.dalrezo.android.game.announce;

import android.content.DialogInterface;

class ButtonListener implements DialogInterface.OnClickListener {
	private final String target;
	final AnnounceManager owner;

	ButtonListener(AnnounceManager owner, String target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.getAppHost().openUrl(target);
	}

}
