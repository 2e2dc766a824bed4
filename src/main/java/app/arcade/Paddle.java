/*
 * Moves the player's paddle to the touch cursor each frame within a fixed box, and draws it as two
 * end pieces with a stretched middle. update() must run before draw() in a frame so that x and y,
 * and the two-entry history of earlier positions, reflect the latest cursor.
 */
package app.arcade;

import net.dalrezo.level.core.Painter;

/**
 * The player's paddle. length sets its width.
 */
public class Paddle {
    int x;
    int y;
    int length;
    /**
     * Entry 0 is the position before the latest update; when not touching, entry 1 holds that same
     * position.
     */
    final int[] xHistory = new int[2];
    final int[] yHistory = new int[2];
    PlayScreen game;

    public Paddle(PlayScreen game) {
        this.game = game;
    }

    public void reset(int length) {
        // 192 is the middle of the 0..384 range that update() keeps x in; 394 lies inside the
        // 274..408 range for y.
        this.x = 192;
        this.y = 394;
        // Filling the history with the start position means no movement is measured right after a
        // reset.
        for (int i = 0; i < 2; i++) {
            this.xHistory[i] = this.x;
            this.yHistory[i] = this.y;
        }
        this.length = length;
    }

    public void update() {
        // keep recent positions so the paddle's movement can be measured
        for (int i = 0; i >= 0; i--) {
            // With i starting at 0 the body runs exactly once. While touching, entry 1 takes the
            // older entry 0; otherwise both entries end equal to the position before this update,
            // so the measured movement is zero.
            if (this.game.touching) {
                this.xHistory[i + 1] = this.xHistory[i];
                this.yHistory[i + 1] = this.yHistory[i];
            } else {
                this.xHistory[i + 1] = this.x;
                this.yHistory[i + 1] = this.y;
            }
        }
        this.xHistory[0] = this.x;
        this.yHistory[0] = this.y;
        this.x = this.game.cursorX;
        // x is kept within 0..384 and y within 274..408.
        if (this.x < 0) {
            this.x = 0;
        } else if (this.x > 384) {
            this.x = 384;
        }
        this.y = this.game.cursorY;
        if (this.y < 274) {
            this.y = 274;
        } else if (this.y > 408) {
            this.y = 408;
        }
    }

    public void draw() {
        Painter paint = this.game.getPaint();
        float width = PlayScreen.toX(getWidth());
        float px = PlayScreen.pixelX(this.x);
        int state = this.game.getState();
        // In the clear state the paddle is drawn shifted by game.scroll, so it moves with the
        // scrolling view.
        float py = PlayScreen.toRowY(state == PlayScreen.STATE_CLEAR ? this.y + this.game.scroll : this.y);
        // The middle piece is drawn only when the width exceeds 30.
        float alpha = (width - 30f) / 23f;
        // alpha is 0.5 at width 41.5 and 1 at width 53, and it grows past 1 for wider paddles.
        if (alpha > 0f) {
            paint.drawScaled(8, px, py, 0.5f, 0.5f, alpha, 1f);
        }
        // The two end pieces sit at px minus and plus half the width.
        paint.drawImage(7, px - width / 2f, py, 0f, 0.5f);
        paint.drawImage(9, px + width / 2f, py, 1f, 0.5f);
        // A hint image is drawn 50 below the paddle while play is running and no finger is down.
        if (!this.game.touching && state == PlayScreen.STATE_PLAY) {
            paint.drawImage(3, px, py + 50, 0.5f, 0.5f);
        }
    }

    public int getWidth() {
        // This is length/4 rounded down; 256 gives 64.
        return this.length * 64 / 256;
    }
}
