/*
 * A base screen that runs a small state machine. Each tick counts a frame and dispatches on the
 * current state, calling update in state 0 and onTimeout in state 1. setState runs the onExit and
 * onEnter hooks and records the frame, so getElapsed measures time spent in the current state. The
 * class also keeps the score, shown as a "Score: n" label that is rebuilt only after a change, and
 * a centred message drawn until a frame deadline. initScoreText must run before drawScore.
 * postMessage does nothing until initMessageText has run.
 */
package app.arcade;

import net.dalrezo.level.core.Counter;
import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.Painter;
import net.dalrezo.level.core.Screen;
import net.dalrezo.level.core.Sound;
import net.dalrezo.level.core.TextLabel;
import net.dalrezo.level.core.TextUtil;

public abstract class GameScreen extends Screen {
    private TextLabel scoreText;
    private TextLabel messageText;
    // Ticks in state 1 before the score is submitted, the play screen's wait after game over.
    private int deadline = 100;
    /**
     * -1 means no state; setState skips the hooks for it.
     */
    private int state = -1;
    private int frames = 0;
    /**
     * Frame count at the last setState, the base for getElapsed.
     */
    private int lastFrame = 0;
    private Counter score = new Counter(0);
    /**
     * Starts true so that the first drawScore builds the label text.
     */
    private boolean scoreDirty = true;
    /**
     * Frame number up to which the message is drawn.
     */
    private int messageUntil = 0;
    private Painter paint = getApp().getPainter();
    private int depth;

    public GameScreen(GameHost host) {
        super(host);
        this.depth = host.getConfig().getDepth();
    }

    public final Painter getPaint() {
        return this.paint;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final Sound getSound() {
        return getApp().getSound();
    }

    public final int getState() {
        return this.state;
    }

    public final int getFrames() {
        return this.frames;
    }

    public final int getElapsed() {
        return this.frames - this.lastFrame;
    }

    /**
     * The steps run in a fixed order: exit the old state, switch, stamp the frame, then enter the
     * new state. As a result onEnter sees getElapsed equal to 0.
     */
    public void setState(int newState) {
        if (this.state != -1) {
            onExit(this.state);
        }
        this.state = newState;
        this.lastFrame = this.frames;
        if (this.state != -1) {
            onEnter(this.state);
        }
    }

    protected final void tick() {
        // frames is counted before dispatch, so the first update after a setState sees getElapsed
        // equal to 1.
        this.frames++;
        dispatch(this.state);
    }

    protected void onEnter(int state) {
    }

    protected void onExit(int state) {
    }

    /**
     * Any other state does nothing unless a subclass overrides this method.
     */
    protected void dispatch(int state) {
        switch (state) {
            case 0:
                update();
                break;
            case 1:
                onTimeout();
                break;
        }
    }

    protected abstract void update();

    public final int getScore() {
        return this.score.get();
    }

    public final void addScore(int points) {
        this.score.set(this.score.get() + points);
        // Marking the score dirty makes drawScore rebuild the text once, on its next call.
        this.scoreDirty = true;
    }

    protected final void initScoreText(int size, int color, int shadowColor, int shadow) {
        this.scoreText = getApp().createLabel(getPaint());
        this.scoreText.setStyle(color, size, 0, 256.0f, 32.0f);
        if (shadow != 0) {
            this.scoreText.setShadow(shadowColor, shadow, shadow);
        }
    }

    protected final void drawScore(int x, int y) {
        // The label text is regenerated only after addScore has run, not on every frame.
        if (this.scoreDirty) {
            StringBuilder builder = this.scoreText.beginText(true);
            builder.append("Score: ");
            TextUtil.appendInt(builder, getScore());
            this.scoreText.setText(builder);
            this.scoreDirty = false;
        }
        this.scoreText.draw(x, y, 0f, 0f);
    }

    protected final void initMessageText(int size, int color, int shadowColor, int shadow) {
        this.messageUntil = 0;
        this.messageText = getApp().createLabel(getPaint());
        this.messageText.setStyle(color, size, 1, getWidth(), 32.0f);
        if (shadow != 0) {
            this.messageText.setShadow(shadowColor, shadow, shadow);
        }
    }

    protected final void drawMessage(float y) {
        // For example, a message posted at frame 200 for 60 frames is drawn while frames is below
        // 260.
        if (this.messageUntil > getFrames()) {
            this.messageText.draw(getWidth() / 2, y, 0.5f, 0.5f);
        }
    }

    public final void postMessage(String text, int duration) {
        // Ignored for empty text or before initMessageText has created the layer.
        if (text == null || text.length() == 0 || this.messageText == null) {
            return;
        }
        this.messageText.setText(text);
        // A new message replaces the old text and restarts the timing.
        this.messageUntil = getFrames() + duration;
    }

    @Override
    public int getWidth() {
        return 320;
    }

    @Override
    public int getHeight() {
        return 480;
    }

    protected void onTimeout() {
        // Equality makes the submission happen once, on the tick where getElapsed reaches the
        // deadline.
        if (getElapsed() == this.deadline) {
            getApp().submitScore(getScore());
        }
    }

    protected void pause() {
        getPaint().setEnabled(false);
    }
}
