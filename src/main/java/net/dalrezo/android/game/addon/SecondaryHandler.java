package net.dalrezo.android.game.addon;

/**
 * The type of an add-on that AppHost.getSecondaryHandler() may return; this build has none.
 */
public interface SecondaryHandler {
}
