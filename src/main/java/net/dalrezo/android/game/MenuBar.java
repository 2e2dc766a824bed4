/*
 * The main menu screen: attach inflates menu_bar and wires the start button, refresh labels that
 * button with the current level, and a click opens the level screen for the game view.
 */
package net.dalrezo.android.game;

import android.view.View;
import android.widget.Button;

import net.dalrezo.android.R;
import net.dalrezo.core.model.Level;

/**
 * The menu: the announce banner and the start button, which names the current level and opens the
 * level screen.
 */
public class MenuBar extends Screen implements View.OnClickListener {

	private View view;

	private Button startButton;

	@Override
	public void attach(GameActivity activity) {
		super.attach(activity);
		// Inflated with no parent; BaseActivity adds the view when the screen is shown.
		view = activity.getLayoutInflater().inflate(R.layout.menu_bar, null);
		startButton = (Button) view.findViewById(R.id.startGameButton);
		startButton.setOnClickListener(this);
	}

	@Override
	public View getView() {
		return view;
	}

	/** Shows the current level. */
	public void refresh() {
		Level level = getActivity().getGameApp().getCurrentLevel();
		// With level 2 current the label reads "Start: Level 2"; with no current level it reads
		// "Start".
		startButton.setText(level != null ? "Start: Level " + level.getId() : "Start");
	}

	public void onClick(View v) {
		getActivity().showLevel(getActivity().getGameView());
	}
}
