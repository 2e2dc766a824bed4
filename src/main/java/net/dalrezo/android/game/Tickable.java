/*
 * Declares a single no-argument tick() callback that implementers provide.
 */
package net.dalrezo.android.game;

public interface Tickable {

    public void tick();
}
