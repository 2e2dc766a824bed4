/*
 * Moves one pooled ball each frame, handles its contacts with the play screen's sprite list, the
 * field edges and the paddle, and draws it turned toward its heading. update first saves the
 * previous position and steps by dx and dy. It then probes three points through checkCollision to
 * reflect the velocity, applies deflector tiles through bumpTile, and finally runs the paddle test
 * and the speed clamps. Both helpers change the ball's own position and velocity as well as the
 * shared sprites, and they report through the screen's onEvent with an integer code and an x.
 * reset must run on every ball taken from the pool, because it reactivates the ball and clears all
 * of its per-ball state.
 */
package app.arcade;

import net.dalrezo.level.core.ActiveNode;
import net.dalrezo.level.core.MathUtil;
import net.dalrezo.level.core.Painter;

/**
 * A pooled ball that moves one step per frame in update and draws itself in draw. Mode 0 has no
 * gravity; the first paddle hit switches it to mode 1.
 */
public class Ball extends ActiveNode {
    private PlayScreen game;
    /**
     * Position before this frame's step, used for the axis-separated probes and restored when the
     * ball bounces.
     */
    int prevX;
    int prevY;
    int x;
    int y;
    int dx;
    int dy;
    /**
     * -1 makes update log a warning and drop the ball, 0 means no gravity, and 1 adds gravity plus
     * a small random jitter.
     */
    int mode;
    /**
     * Frames left in which a paddle contact sends no sound event; each paddle contact sets it to
     * 10.
     */
    int cooldown;
    /**
     * Deflector kind (1 to 4) that bumped the ball this frame, or 0 if none did.
     */
    int bounceDir;
    /**
     * Set to 2 on each deflector contact and counted down afterwards; it gates the event sent when
     * the ball leaves a deflector.
     */
    int bounceTimer;
    /**
     * Last drawn heading, kept while the ball is too slow to give a stable direction.
     */
    float angle;

    public Ball(PlayScreen game) {
        this.game = game;
    }

    public void reset(int newX, int newY, int newDx, int newDy, int newMode) {
        // prevX and prevY are set equal to the new position, so the first frame's probes start
        // from the spawn point and not from an older position.
        super.activate();
        this.x = newX;
        this.y = newY;
        this.dx = newDx;
        this.dy = newDy;
        this.mode = newMode;
        this.prevX = this.x;
        this.prevY = this.y;
        this.cooldown = 0;
        this.bounceDir = 0;
        this.bounceTimer = 0;
        this.angle = 0f;
    }

    /**
     * Tests the point (px, py) against the field edges and against every active sprite whose 32 by
     * 24 box contains it, applies that sprite kind's effect, and returns true when the ball should
     * reflect. Walls (0), the clearer (8), blocks (12 to 14) and the left, right and top edges
     * report a hit. Kinds 5, 7 and 10 act without reporting one, so the ball passes through them.
     */
    boolean checkCollision(int px, int py, int dir) {
        boolean hit = false;
        // There is no bottom edge here; the ball leaves through the y > 503 test at the end of
        // update.
        if (px < 0 || px > 383 || py < 0) {
            hit = true;
            this.game.onEvent(6, px);
        }
        for (Sprite sprite = (Sprite) this.game.sprites.first(); sprite != null; sprite = (Sprite) sprite.getNext()) {
            // The box is inclusive: px from x to x+31 and py from y to y+23.
            if (sprite.isActive() && sprite.x <= px && px <= sprite.x + 31 && sprite.y <= py && py <= sprite.y + 23) {
                switch (sprite.kind) {
                    case 0:
                        this.game.onEvent(6, px);
                        hit = true;
                        break;
                    case 5: {
                        // warp to a randomly chosen active exit (kind 6)
                        Sprite other = (Sprite) this.game.sprites.first();
                        // The active exits are counted first so that the random index below
                        // chooses among them.
                        int count = 0;
                        for (; other != null; other = (Sprite) other.getNext()) {
                            if (other.isActive() && other.kind == 6) {
                                count++;
                            }
                        }
                        // With no active exit the ball is not moved and simply passes over the
                        // entry.
                        if (count == 0) {
                            break;
                        }
                        // remaining counts down over the active exits, and the exit reached when
                        // it is 0 is taken. For example, with remaining 1 the first exit lowers it
                        // to 0 and the second exit is chosen.
                        int remaining = MathUtil.randomInt(count);
                        Sprite next = (Sprite) this.game.sprites.first();
                        while (next != null) {
                            int nextRemaining;
                            if (!next.isActive()) {
                                nextRemaining = remaining;
                            } else if (next.kind == 6) {
                                nextRemaining = remaining - 1;
                                if (remaining == 0) {
                                    // The ball lands on the exit's centre. prevX and prevY are
                                    // updated too, so the next frame's probes do not span the
                                    // jump.
                                    this.x = next.x + 16;
                                    this.y = next.y + 12;
                                    this.prevX = this.x;
                                    this.prevY = this.y;
                                    this.game.onEvent(10, px);
                                    // Giving both entry and exit an animTick of 10 starts their
                                    // flashing in Sprite.draw.
                                    next.animTick = 10;
                                    sprite.animTick = 10;
                                    if (this.dx == 0) {
                                        // A zero dx becomes randomInt(2) * 2 - 1: a 0 gives -1 and
                                        // a 1 gives 1.
                                        this.dx = MathUtil.randomInt(2) * 2 - 1;
                                    }
                                    // This break leaves the while loop only; the case then ends at
                                    // the break below.
                                    break;
                                }
                            } else {
                                nextRemaining = remaining;
                            }
                            next = (Sprite) next.getNext();
                            remaining = nextRemaining;
                        }
                        break;
                    }
                    case 7: {
                        this.game.onEvent(7, px);
                        sprite.deactivate();
                        // The item is used up and a second ball is spawned at this ball's spot,
                        // with dy mirrored and gravity on. If the pool is empty, only the popup
                        // appears.
                        Ball ball = (Ball) this.game.balls.obtain();
                        if (ball != null) {
                            ball.reset(this.x, this.y, this.dx, -this.dy, 1);
                        }
                        this.game.spawnPopup(sprite.x + 16, sprite.y + 12, 50);
                        break;
                    }
                    case 8:
                        sprite.deactivate();
                        // The item removes itself, sets 16 flash frames, and turns every active
                        // block of kind 12 to 14 into kind 11, which Sprite.update removes after
                        // 20 frames.
                        this.game.flashFrames = 16;
                        this.game.onEvent(1, px);
                        for (Sprite other = (Sprite) this.game.sprites.first(); other != null; other = (Sprite) other.getNext()) {
                            if (other.isActive()) {
                                int kind = other.kind;
                                if (kind >= 12 && kind <= 14) {
                                    other.hits = 1;
                                    other.kind = 11;
                                    other.age = 0;
                                }
                            }
                        }
                        this.game.spawnPopup(sprite.x + 16, sprite.y + 12, 500);
                        hit = true;
                        break;
                    case 10: {
                        this.game.onEvent(2, px);
                        Sprite other = (Sprite) this.game.sprites.obtain();
                        if (other != null) {
                            // The sprite is replaced by a kind 9 blast at its centre. On its 4th
                            // frame the blast strikes nearby sprites in Sprite.update, and that
                            // can chain into other kind 10 sprites.
                            other.init(9, sprite.x + 16, sprite.y + 12, 0, 0, 0, 0, 0, 0);
                        }
                        sprite.deactivate();
                        this.game.spawnPopup(sprite.x + 16, sprite.y + 12, 200);
                        break;
                    }
                    case 12:
                    case 13:
                    case 14:
                        hit = true;
                        // hits is cleared each frame in update, so a block scores at most once
                        // per frame even when several of the three probes land on it.
                        if (sprite.hits == 0) {
                            this.game.onEvent(6, px);
                            int points;
                            if (sprite.kind == 12) {
                                this.game.onEvent(11, px);
                                points = 70;
                            } else {
                                points = 30;
                            }
                            this.game.spawnPopup(sprite.x + 16, sprite.y + 12, points);
                            sprite.hits = 1;
                            // Each scoring hit steps the block down one kind, and kind 11 then
                            // expires. A 14 therefore scores 30, then 30 as a 13, then 70 as a 12
                            // before it breaks.
                            sprite.kind--;
                            sprite.age = 0;
                        }
                        break;
                }
            }
        }
        return hit;
    }

    /**
     * Checks the point against active deflector tiles and, on a match, replaces the velocity.
     * Kinds 1 and 2 react only to the vertical probe (dir 2), and kinds 3 and 4 only to the
     * horizontal probe (dir 1). The return value is always false.
     */
    boolean bumpTile(int px, int py, int dir) {
        for (Sprite sprite = (Sprite) this.game.sprites.first(); sprite != null; sprite = (Sprite) sprite.getNext()) {
            if (sprite.isActive() && sprite.x <= px && px <= sprite.x + 31 && sprite.y <= py && py <= sprite.y + 23) {
                switch (sprite.kind) {
                    case 1:
                        if (dir == 2) {
                            this.dy = -12;
                            // Aims dx toward the tile's centre, for example a tile at x 100 and a
                            // ball at x 110 give (116 - 110) / 2 = 3. After the decrement below,
                            // dy is -13.
                            this.dx = (sprite.x + 16 - this.x) / 2;
                            if (this.dy > -1) {
                                this.dy = -1;
                            }
                            this.dy--;
                            // Records which deflector was touched this frame, for the sound check
                            // in update.
                            this.bounceDir = 1;
                        }
                        break;
                    case 2:
                        if (dir == 2) {
                            this.dy = 12;
                            // A downward push: dy ends at 11, with dx aimed at the tile centre as
                            // for kind 1.
                            this.dx = (sprite.x + 16 - this.x) / 2;
                            if (this.dy < 1) {
                                this.dy = 1;
                            }
                            this.dy--;
                            this.bounceDir = 2;
                        }
                        break;
                    case 3:
                        if (dir == 1) {
                            this.dx = -12;
                            // A sideways push: dx becomes -12 (12 for kind 4), and dy is half the
                            // gap to the tile's vertical centre, minus 1.
                            this.dy = (sprite.y + 12 - this.y) / 2;
                            if (this.dx > -1) {
                                this.dx = -1;
                            }
                            this.dy--;
                            this.bounceDir = 3;
                        }
                        break;
                    case 4:
                        if (dir == 1) {
                            this.dx = 12;
                            this.dy = (sprite.y + 12 - this.y) / 2;
                            if (this.dx < 1) {
                                this.dx = 1;
                            }
                            this.dy--;
                            this.bounceDir = 4;
                        }
                        break;
                }
            }
        }
        return false;
    }

    @Override
    public void update() {
        int maxVy2 = this.game.maxVy2;
        int maxVy = this.game.maxVy;
        int maxVx = this.game.maxVx;

        // A ball in mode -1 is removed before it moves.
        if (this.mode == -1) {
            this.game.getApp().log("WARN:cn==-1");
            deactivate();
            return;
        }

        this.prevX = this.x;
        this.prevY = this.y;
        this.x += this.dx;
        // A dy larger than maxVy moves the ball only maxVy this frame; dy itself keeps its value
        // until the maxVy2 clamp at the end.
        if (Math.abs(this.dy) > maxVy) {
            this.y += this.dy < 0 ? -maxVy : maxVy;
        } else {
            this.y += this.dy;
        }

        // In mode 1, once |dx| + |dy| reaches 6, each axis is nudged by randomInt(3) - 1.
        if (this.mode == 1 && Math.abs(this.dx) + Math.abs(this.dy) >= 6) {
            this.x += MathUtil.randomInt(3) - 1;
            this.y += MathUtil.randomInt(3) - 1;
        }

        // The hits guard in checkCollision only works if this reset runs before the three probes.
        for (Sprite sprite = (Sprite) this.game.sprites.first(); sprite != null; sprite = (Sprite) sprite.getNext()) {
            if (sprite.isActive()) {
                sprite.hits = 0;
            }
        }

        // The previous frame's deflector is kept so that a change of deflector can send sound
        // event 5 below.
        int prevDir = this.bounceDir;
        this.bounceDir = 0;

        // The three probes use the new x with the old y, the old x with the new y, and the corner.
        // This lets the ball reflect on just the axis that collided.
        boolean hitX = checkCollision(this.x, this.prevY, 1);
        boolean hitY = checkCollision(this.prevX, this.y, 2);
        boolean hitCorner = checkCollision(this.x, this.y, 3);

        // A hit on the corner alone flips dx when |dx| <= |dy|, and flips dy (below) when |dx| >=
        // |dy|, so equal speeds flip both. For example, dx 3 and dy 5 flip only dx.
        if (hitX || hitCorner && !hitY && Math.abs(this.dx) <= Math.abs(this.dy)) {
            this.dx = -this.dx;
            this.x = this.prevX;
        }

        if (hitY || hitCorner && !hitX && Math.abs(this.dx) >= Math.abs(this.dy)) {
            this.dy = -this.dy;
            this.y = this.prevY;
            // After a vertical reflection that leaves the ball rising, its speed grows by 9/8 with
            // at least 10 upward. dy 8 gives -8, then -9, then -10; dy 16 gives -16, then -18.
            if (this.dy <= 0) {
                this.dy = this.dy * 9 / 8;
                if (this.dy >= -10) {
                    this.dy = -10;
                }
            }
        }

        // The deflector checks run after the reflection. Each call overwrites both dx and dy, so
        // if both probes hit deflectors, the second call's values win.
        bumpTile(this.prevX, this.y, 2);
        bumpTile(this.x, this.prevY, 1);

        // Event 5 is sent on a frame whose deflector differs from the last frame's, except when
        // the ball has left a deflector and bounceTimer is still nonzero.
        if (prevDir != this.bounceDir && (this.bounceDir == 0 && this.bounceTimer == 0 || this.bounceDir != 0)) {
            this.game.onEvent(5, this.x);
        }

        if (this.bounceDir != 0) {
            this.bounceTimer = 2;
        } else if (this.bounceTimer != 0) {
            this.bounceTimer--;
        }

        if (this.mode == 1) {
            // Gravity in mode 1 adds 1 to dy every frame.
            this.dy++;
        }
        if (this.cooldown != 0) {
            this.cooldown--;
        }

        // bounce off the paddle
        if (Math.abs(this.game.paddle.x - this.x) < this.game.paddle.getWidth() / 2 + 8 + 4
                && this.game.paddle.yHistory[0] - 8 >= this.prevY + 8
                && this.game.paddle.y - 8 < this.y + 8) {
            // The test above catches the ball crossing the paddle's top during this frame. It
            // requires the ball's x to be within half the paddle width plus 12, yHistory[0] - 8 to
            // be at or below the ball's previous bottom, and the paddle top to be above the new
            // bottom. The ball is snapped 17 above the paddle unless that spot itself collides.
            if (!checkCollision(this.x, this.game.paddle.y - 17, 0)) {
                this.y = this.game.paddle.y - 17;
            }
            if (this.cooldown == 0) {
                this.game.onEvent(3, this.x);
            }
            // Every contact resets cooldown to 10, so a ball that stays on the paddle sends event
            // 3 only when a run of contacts starts.
            this.cooldown = 10;
            // For example, dx 6 and dy 12 with the paddle moving +9 in x and -4 in y give dx = 3 +
            // 6 = 9 and dy = -8 - 3 = -11. Any dy weaker than -10 is raised to -10.
            this.dx /= 2;
            this.dy = this.dy * 2 / 3;
            this.dx += (this.game.paddle.x - this.game.paddle.xHistory[1]) * 2 / 3;
            this.dy = -Math.abs(this.dy) + (this.game.paddle.y - this.game.paddle.yHistory[1]) * 3 / 4;
            if (this.dy > -10) {
                this.dy = -10;
            }
            // The first paddle hit starts gravity and jitter, and calls launch only if it hasn't
            // been called yet.
            if (this.mode == 0) {
                this.mode = 1;
                if (!this.game.launched) {
                    this.game.launch();
                }
            }
        }

        // Both components are clamped to the screen's limits, maxVx and maxVy2.
        if (Math.abs(this.dx) > maxVx) {
            this.dx = this.dx < 0 ? -maxVx : maxVx;
        }
        if (Math.abs(this.dy) > maxVy2) {
            this.dy = this.dy < 0 ? -maxVy2 : maxVy2;
        }

        // The ball is removed only once it is below y 503 and not rising.
        if (this.y > 503 && this.dy >= 0) {
            deactivate();
        }
    }

    @Override
    public void draw() {
        Painter paint = this.game.getPaint();
        // The heading is updated only when dx² + dy² >= 4, so a nearly stopped ball keeps its last
        // angle.
        if (this.dx * this.dx + this.dy * this.dy >= 4) {
            this.angle = (float) (Math.atan2(-this.dy, this.dx) - Math.PI / 2);
        }
        float scale = 0.7f;
        // In the intro state the ball grows with scroll and fades, with alpha 255 - scroll clamped to
        // 0..255.
        if (this.game.getState() == PlayScreen.STATE_INTRO) {
            // For example, scroll 100 gives scale 2.7 and alpha 155.
            scale = 0.7f + this.game.scroll * 0.02f;
            paint.setColor(Painter.argb(MathUtil.clamp(255 - this.game.scroll, 0, 255), 255, 255, 255));
        }
        // Image 4 is drawn centred on the ball's position.
        paint.drawRotated(4, PlayScreen.pixelX(this.x), PlayScreen.toRowY(this.y), 0.5f, 0.5f, scale, scale, this.angle);
        if (this.game.getState() == PlayScreen.STATE_INTRO) {
            paint.resetColor();
        }
    }
}
