/*
 * A floating score label taken from a pool. start picks the label for the points and a lifetime,
 * update moves it up 0.6 per frame and removes it when life runs out, and draw fades it as life
 * runs low.
 */
package app.arcade;

import net.dalrezo.level.core.ActiveNode;
import net.dalrezo.level.core.Painter;
import net.dalrezo.level.core.TextLabel;

public class Popup extends ActiveNode {
    private PlayScreen game;
    TextLabel label;
    int life;
    float x;
    float y;

    public Popup(PlayScreen game) {
        this.game = game;
    }

    public void start(int px, int py, int points) {
        super.activate();
        this.label = this.game.getScoreLabel(points);
        // Values under 100 live 30 frames, and larger values live 50.
        this.life = points < 100 ? 30 : 50;
        this.x = PlayScreen.pixelX(px);
        this.y = PlayScreen.toRowY(py);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // The label reference is dropped so that a pooled popup holds none while inactive.
        this.label = null;
    }

    @Override
    public void update() {
        this.life--;
        this.y -= 0.6f;
        if (this.life <= 0) {
            deactivate();
        }
    }

    @Override
    public void draw() {
        // The label stays fully opaque until life falls below 10; for example, life 5 gives alpha
        // 130.
        int alpha = Math.min(255, this.life * 26);
        this.label.setStyle(Painter.argb(alpha, 255, 255, 255), 16.0f, 1, 64.0f, 20.0f);
        this.label.setShadow(Painter.argb(alpha, 0, 0, 0), 2.0f, 2.0f);
        this.label.draw(this.x, this.y, 0.5f, 0.5f);
    }
}
