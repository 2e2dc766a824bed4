/*
 * A static check that always reports TextureView support as false; the class cannot be
 * instantiated.
 */
package net.dalrezo.android.game;

/**
 * The GL/TextureView renderer is not part of this build, so the Canvas path draws.
 */
public final class GLSupport {
	private GLSupport() {
	}

	public static boolean isTextureViewSupported() {
		return false;
	}
}
