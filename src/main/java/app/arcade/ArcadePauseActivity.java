package app.arcade;

import net.dalrezo.android.game.PauseActivity;

/**
 * The pause dialog.
 */
public class ArcadePauseActivity extends PauseActivity {
}
