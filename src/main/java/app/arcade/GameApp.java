/*
 * Subclasses GameHost without adding or overriding any members.
 */
package app.arcade;

import net.dalrezo.level.core.GameHost;

public class GameApp extends GameHost {
}
