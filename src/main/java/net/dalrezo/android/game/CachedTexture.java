/*
 * Holds one decoded Bitmap so it can be stored in the host's bitmap cache under an image id.
 */
package net.dalrezo.android.game;

import android.graphics.Bitmap;

/**
 * A decoded image kept in AppHost.getBitmapCache().
 */
public class CachedTexture {
	public final Bitmap bitmap;

	public CachedTexture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
