/*
 * Supplies the shared game code with the app's identity, its server URL backed by settings, a
 * device id and the level data. getGameData reads the three raw level resources listed in the
 * catalog once, in id order from 1, and caches the resulting GameData. Later calls return that
 * same object.
 */
package app.arcade;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import net.dalrezo.android.R;
import net.dalrezo.android.game.AppHost;
import net.dalrezo.android.game.GameUtils;
import net.dalrezo.android.game.LevelCatalog;
import net.dalrezo.core.model.GameData;
import net.dalrezo.core.model.Level;
import net.dalrezo.core.model.LevelList;

/**
 * The app's host: its game id, the server URL (the "server_url" setting, else the string
 * resource), the arid as device id and the levels in res/raw.
 */
public class ArcadeHost extends AppHost {

	/**
	 * Level ids 1, 2 and 3 map to level1, level2 and level3; size() here is 3, which bounds the
	 * loop in getGameData.
	 */
	private final LevelCatalog levelCatalog = new LevelCatalog(new int[] { R.raw.level1, R.raw.level2, R.raw.level3 });

	private GameData gameData;

	public ArcadeHost(Context context) {
		super(context);
	}

	@Override
	public int getGameId() {
		return 1;
	}

	@Override
	public Class getActivityClass() {
		return ArcadeActivity.class;
	}

	@Override
	public String getPackageName() {
		return getContext().getPackageName();
	}

	@Override
	public String getAppName() {
		return getContext().getString(R.string.app_name);
	}

	@Override
	public String getDeviceId() {
		return getAridString();
	}

	@Override
	public String getServerUrl() {
		// A stored server_url setting wins; without one the bundled string resource is used.
		return getSettings().getString("server_url", getContext().getString(R.string.server_url));
	}

	@Override
	public String getLocale() {
		return Locale.getDefault().toString();
	}

	@Override
	public int getBuildType() {
		return 0;
	}

	@Override
	public int getResourceVersion() {
		return 1;
	}

	/** No purchase can be made in this build. */
	@Override
	public boolean isPremium() {
		return false;
	}

	@Override
	public GameData getGameData() {
		// Built on first use only; a failure throws before the assignment, so gameData stays null
		// and the next call tries again.
		if (gameData == null) {
			LevelList levels = new LevelList();
			for (int id = 1; id <= levelCatalog.size(); ++id) {
				try {
					levels.add(new Level(id, GameUtils.readAll(getContext().getResources().openRawResource(getLevelData(id)))));
				} catch (IOException e) {
					// A level that cannot be read stops the whole load with its id in the message,
					// rather than leaving a gap in the list.
					throw new IllegalStateException("level " + id, e);
				}
			}
			gameData = new GameData(levels);
		}
		return gameData;
	}

	@Override
	public LevelCatalog getLevelCatalog() {
		return levelCatalog;
	}

	@Override
	public int getSessionCount() {
		return 0;
	}

	@Override
	public int getPendingCount() {
		return 0;
	}
}
