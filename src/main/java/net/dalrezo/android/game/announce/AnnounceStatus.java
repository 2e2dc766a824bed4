/*
 * Serializable state kept between runs: check times in epoch seconds, server settings, current
 * popup data and the last popup id shown.
 */
package net.dalrezo.android.game.announce;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AnnounceStatus implements Serializable {

	public volatile double lastCheck = 0.0;

	public volatile double nextCheck = 0.0;

	public HashMap settings = null;

	/** ポップアップ広告のデータ */
	public List popupData = null;

	/** 最後に表示したポップアップ広告ID */
	public volatile int lastShownId = 0;
}
