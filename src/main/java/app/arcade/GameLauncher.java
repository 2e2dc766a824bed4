/*
 * A level list in which selecting any entry replaces the host's screen with a new PlayScreen,
 * whatever the index.
 */
package app.arcade;

import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.LevelListManager;

public class GameLauncher extends LevelListManager {
    public GameLauncher(GameHost host) {
        super(host);
    }

    @Override
    public void onSelect(int index) {
        GameHost host = getHost();
        host.setScreen(new PlayScreen(host));
    }
}
