/*
 * A pooled field object whose kind selects its behaviour and image. Kind 0 is a solid wall, 1 to 4
 * are deflectors, 5 and 6 are warp entry and exit, and 7, 8 and 10 are items. Kind 9 is a blast,
 * 11 is a breaking block, and 12 to 14 are blocks. Ball's collision code reads and changes kind,
 * hits, age and animTick. update handles only the timed kinds (9 and 11) and an unset kind, and
 * draw offsets every y by the screen's scroll.
 */
package app.arcade;

import net.dalrezo.level.core.ActiveNode;
import net.dalrezo.level.core.Painter;

public class Sprite extends ActiveNode {
    private PlayScreen game;
    int x;
    int y;
    int startY;
    int speed;
    int age;
    /**
     * A countdown decremented in draw for kinds 5 and 6; a warp sets it to 10.
     */
    int animTick;
    int flag;
    int variant;
    /**
     * Per-frame scoring guard, cleared by Ball.update before its probes.
     */
    int hits;
    /**
     * -1 means unset. update logs and removes any sprite still at -1, so init must follow obtain.
     */
    int kind = -1;

    public Sprite(PlayScreen game) {
        this.game = game;
    }

    public void init(int newKind, int newX, int newY, int newStartY, int newSpeed, int newAnimTick, int newFlag, int newVariant, int newHits) {
        // age always restarts at 0, whatever the arguments.
        super.activate();
        this.kind = newKind;
        this.x = newX;
        this.y = newY;
        this.startY = newStartY;
        this.speed = newSpeed;
        this.age = 0;
        this.animTick = newAnimTick;
        this.flag = newFlag;
        this.variant = newVariant;
        this.hits = newHits;
    }

    @Override
    public void update() {
        this.age++;
        switch (this.kind) {
            case -1:
                this.game.getApp().log("WARN:cn==-1");
                deactivate();
                break;
            case 9:
                // On its 4th frame, and not in the miss state, the blast hits every sprite whose whole
                // box lies within 60 across and 40 down of its centre.
                if (this.age == 4 && this.game.getState() != PlayScreen.STATE_MISS) {
                    for (Sprite sprite = (Sprite) this.game.sprites.first(); sprite != null; sprite = (Sprite) sprite.getNext()) {
                        // The sprite's whole 32 by 24 box must lie within 60 horizontally and 40
                        // vertically of the blast centre. For example, a blast at x 200 accepts
                        // sprite x from 140 to 229.
                        if (sprite.isActive() && sprite.x >= this.x - 60 && this.x + 60 >= sprite.x + 31
                                && sprite.y >= this.y - 40 && this.y + 40 >= sprite.y + 23) {
                            switch (sprite.kind) {
                                // Caught kind 10 sprites chain: each one starts its own blast,
                                // which strikes 4 frames later.
                                case 10: {
                                    this.game.onEvent(2, sprite.x);
                                    Sprite other = (Sprite) this.game.sprites.obtain();
                                    if (other != null) {
                                        other.init(9, sprite.x + 16, sprite.y + 12, 0, 0, 0, 0, 0, 0);
                                    }
                                    sprite.deactivate();
                                    this.game.spawnPopup(sprite.x + 16, sprite.y + 12, 200);
                                    break;
                                }
                                case 12:
                                case 13:
                                case 14:
                                    // A block of any remaining strength breaks at once, with a
                                    // popup worth 40.
                                    sprite.kind = 11;
                                    sprite.age = 0;
                                    this.game.spawnPopup(sprite.x + 16, sprite.y + 12, 40);
                                    break;
                            }
                        }
                    }
                }
                // A blast lasts 12 frames and a breaking block lasts 20.
                if (this.age == 12) {
                    deactivate();
                }
                break;
            case 11:
                if (this.age == 20) {
                    deactivate();
                }
                break;
        }
    }

    private void drawSprite(Painter paint, int px, int py, int frame) {
        // Images are anchored at their top-left corner.
        paint.drawImage(frame, PlayScreen.pixelX(px), PlayScreen.toRowY(py), 0f, 0f);
    }

    @Override
    public void draw() {
        Painter paint = this.game.getPaint();
        switch (this.kind) {
            case 0:
                drawSprite(paint, this.x, this.y + this.game.scroll, 19);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                drawSprite(paint, this.x, this.y + this.game.scroll, 20 + (this.kind - 1));
                break;
            case 5:
            case 6: {
                // Because the countdown runs in draw, a flash advances per draw call. The image
                // alternates between 10 and 11 every 2 ticks, and kind - 5 puts the entry and exit
                // out of phase. At animTick 0 the exit shows 11 and the entry shows 10.
                if (this.animTick != 0) {
                    this.animTick--;
                }
                drawSprite(paint, this.x, this.y + this.game.scroll, (this.kind - 5 + this.animTick / 2) % 2 != 0 ? 11 : 10);
                break;
            }
            case 7:
                drawSprite(paint, this.x, this.y + this.game.scroll, 16);
                break;
            case 8:
                drawSprite(paint, this.x, this.y + this.game.scroll, 17);
                break;
            case 9: {
                // size swings between 0 and 256 as sin(age · π/8) changes; at age 4 it is 256, a
                // scale of 1.0. The image is shifted up and left by size/8.
                int size = (int) ((Math.sin(this.age * 16 * 2 * Math.PI / 256.0) * 256.0 + 257.0) / 2.0);
                float scale = size / 256f;
                paint.drawScaled(15, PlayScreen.pixelX(this.x - size / 8), PlayScreen.toRowY(this.y - size / 8 + this.game.scroll), 0f, 0f, scale, scale);
                break;
            }
            case 10:
                drawSprite(paint, this.x + 2, this.y + this.game.scroll - 2, 6);
                break;
            case 11:
                if (this.age < 8) {
                    // The scale shrinks from about 1.0 at age 0 to 33/256 at age 7 while the image
                    // moves 2 per frame down and right; from age 8 nothing is drawn.
                    float scale = (257 - this.age * 32) / 256f;
                    paint.drawScaled(12, PlayScreen.pixelX(this.x + this.age * 2), PlayScreen.toRowY(this.y + this.age * 2 + this.game.scroll), 0f, 0f, scale, scale);
                }
                break;
            case 12:
            case 13:
            case 14:
                // Kinds 12, 13 and 14 use images 12, 13 and 14.
                drawSprite(paint, this.x, this.y + this.game.scroll, 12 + (this.kind - 12));
                break;
        }
    }
}
