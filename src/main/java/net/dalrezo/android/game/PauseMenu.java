/*
 * The level-selection screen: attach inflates pause_menu, puts a row with one button per level in
 * front, and wires the Play, Save, Share and Settings buttons to listener objects that call back
 * into this class. LevelMenu and SaveMenu share the selected index, which reset() sets from the
 * host's current level. Each showing adds a new com.google.ads.h to adSpace and posts ResetTask;
 * hiding removes it and posts AdRemoveTask with it.
 */
package net.dalrezo.android.game;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalrezo.android.R;
import net.dalrezo.core.model.LevelList;

/**
 * The level screen: a button per level, the selected level's scores, Play, Save, Share, Settings
 * and an ad banner.
 */
public class PauseMenu extends Screen {

	private View view;

	private ViewGroup adSpace;

	private com.google.ads.h adView;

	private GameView gameView;

	private LevelMenu levelMenu;

	private SaveMenu saveMenu;

	@Override
	public void attach(GameActivity activity) {
		super.attach(activity);
		view = activity.getLayoutInflater().inflate(R.layout.pause_menu, null);
		levelMenu = new LevelMenu(this);
		saveMenu = new SaveMenu(this, (TextView) view.findViewById(R.id.scoreText));
		LinearLayout levelButtons = new LinearLayout(activity);
		LevelList levels = getApp().getGameData().getLevels();
		for (int i = 0; i < levels.size(); ++i) {
			Button button = new Button(activity);
			button.setText("Level " + levels.get(i).getId());
			// Each button carries its list position i, not the level id.
			button.setOnClickListener(new LevelClick(this, i));
			levelButtons.addView(button);
		}
		((ViewGroup) view).addView(levelButtons, 0);
		view.findViewById(R.id.resumeButton).setOnClickListener(new ResumeClick(this));
		view.findViewById(R.id.submitButton).setOnClickListener(new SaveLevelClick(this));
		view.findViewById(R.id.shareButton).setOnClickListener(new ShareClick(this));
		view.findViewById(R.id.toolsButton).setOnClickListener(new ShowSettingClick(this));
		adSpace = (ViewGroup) view.findViewById(R.id.amBannerSpace);
	}

	@Override
	public View getView() {
		return view;
	}

	public AppHost getApp() {
		return getActivity().getGameApp();
	}

	public void setGameView(GameView gameView) {
		this.gameView = gameView;
	}

	public GameView getGameView() {
		return gameView;
	}

	public LevelMenu getLevelMenu() {
		return levelMenu;
	}

	public SaveMenu getSaveMenu() {
		return saveMenu;
	}

	/** Selects the current level. */
	public void reset() {
		// indexOf gives -1 when there is no current level or it is not in the list, and max turns
		// that into the first level.
		int index = Math.max(0, getApp().getGameData().getLevels().indexOf(getApp().getCurrentLevel()));
		levelMenu.setLevelIndex(index);
		// Both menus get the same index so Play, Save and Share act on the level whose scores are
		// shown.
		saveMenu.setLevelIndex(index);
	}

	@Override
	protected void onShow() {
		adView = new com.google.ads.h(getActivity());
		adSpace.addView(adView);
		// ResetTask runs from the view's message queue, after this show has finished.
		view.post(new ResetTask(this));
	}

	@Override
	protected void onHide() {
		adSpace.removeView(adView);
		// adView is captured for the posted task before the field is cleared.
		new Handler(Looper.getMainLooper()).post(new AdRemoveTask(this, adView));
		adView = null;
	}
}
