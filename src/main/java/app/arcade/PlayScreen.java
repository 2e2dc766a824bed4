package app.arcade;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalrezo.level.core.Counter;
import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.LevelListManager;
import net.dalrezo.level.core.NodeList;
import net.dalrezo.level.core.Painter;
import net.dalrezo.level.core.TextLabel;
import net.dalrezo.level.core.TextUtil;
import net.dalrezo.level.core.TouchState;

public final class PlayScreen extends GameScreen {
  private static final int PHASE_NOTHING = 0;
  private static final int PHASE_PLAY = 2;
  private static final int PHASE_IDLE = 3;
  private static final int PHASE_BONUS = 4;

  private static final int BLOCK_N = 12;
  private static final int BLOCK_W = 32;

  private static final int
    NOTE_U = 1,
    NOTE_D = 2,
    NOTE_L = 3,
    NOTE_R = 4,
    NOTE_B = 5,
    NOTE_W = 6,
    NOTE_C = 7,
    NOTE_G = 8,
    NOTE_K = 0,
    NOTE_O = 10,
    NOTE_HP1 = 12,
    NOTE_HP2 = 13,
    NOTE_HP3 = 14
  ;

  int cursorX, cursorY;
  int barLen;
  float stdClearSec;
  int maxVx; // max vx
  int maxVy;  
  int maxVy2;
  private Counter lifeCounter = new Counter();
  protected boolean lifeDirty = true;
  protected TextLabel lifeText;

  public Gauge gauge;
  public NodeList units = new NodeList(), notes = new NodeList();
  boolean touching;

  private int eventBits = 0;
  int scroll;
  int flashFrames = 0;
  private HashMap labelCache = new HashMap();
  public NodeList shots = new NodeList();

  private Counter scoreCounter = new Counter(); // * 25

  protected TextLabel timeText;
  protected boolean timeDirty = true;

  protected TextLabel bannerText;

  boolean gaveUp;

  private int stepCounter;
  private int phase;
  private int phaseTimer;

  public PlayScreen(GameHost c) {
    super(c);
    showTitle(24, 0xFFFFFFFF, 0xFF000000, 2);
    showMessage(24, 0xFFFFFF00, 0xFF000000, 2);
    initLifeText();
    initTimeText();
    initBanner();
    pause();
  }

  @Override
  public void reset() {
    eventBits = 0;
    tick();
  }

  @Override
  public void draw() {
    drawField();
    drawScore(12, 5);

    // message
    drawMessage(getHeight() / 2);

    drawLife();
  }

  @Override
  public float getDelay() {
    return 40;
  }

  public void setLife(int s) {
    lifeCounter.set(s);
    lifeDirty = true;
  }

  public int getLife() {
    return lifeCounter.get();
  }

  private void initLifeText() {
    lifeText = getApp().createLabel(getPaint());
    lifeText.setStyle(0xFFFFFFFF, 24, 2, 256, 32);
    lifeText.setShadow(0xFF000000, 2, 2);
  }

  protected final void drawLife() {
    if (lifeDirty) {
      StringBuilder s = lifeText.beginText(true);
      s.append("Life: ");
      TextUtil.appendInt(s, getLife());
      lifeText.setText(s);
      lifeDirty= false;
    }
    lifeText.draw(308, 5, 1.0f, 0.0f);
  }

  @Override
  protected void onEnter(int phase) {
    switch (phase) {
    case PHASE_NOTHING: stepNothing(); break;
    case PHASE_PLAY: startPlay(); break;
    case PHASE_BONUS: showBonus(); break;
    case PHASE_IDLE: stepIdle(); break;
    }
  }

  @Override
  protected void dispatch(int phase) {
    switch (phase) {
    case PHASE_NOTHING: update(); break;
    case PHASE_PLAY: tickPlay(); break;
    case PHASE_BONUS: tickEnd(); break;
    case PHASE_IDLE: onTick(); break;
    }
  }

  @Override
  protected void pause() {
    super.pause();

    gauge = new Gauge(this);

    // 128 balls
    int x;
    for (x = 128; x != 0; x--) {
      units.push(new Ball(this));
    }

    // 256 sprites
    for (x = 256; x != 0; x--) {
      notes.push(new Sprite(this));
    }

    // 32 popups
    for (x = 32; x != 0; x--) {
      shots.push(new Popup(this));
    }

    scroll = 0;
    loadSettings();
    getApp().setPalette(-27, 20);
  }

  private void loadSettings() {
    units.pauseAll();
    notes.pauseAll();
    HashMap map = (HashMap) getApp().getSettings();
    // barLen has no default. A missing key makes parseInt throw.
    barLen = Integer.parseInt((String) map.get("barLen"));
    if (map.containsKey("stdClearSec")) {
      stdClearSec = (float) Double.parseDouble((String) map.get("stdClearSec"));
    } else {
      stdClearSec = 60;
    }
    if (map.containsKey("vxmax")) {
      maxVx = Integer.parseInt((String) map.get("vxmax"));
    } else {
      maxVx = 14;
    }
    if (map.containsKey("vymax")) {
      maxVy = Integer.parseInt((String) map.get("vymax"));
    } else {
      maxVy = 14;
    }
    if (map.containsKey("vymax2")) {
      maxVy2 = Integer.parseInt((String) map.get("vymax2"));
    } else {
      maxVy2 = 30;
    }
    if (map.containsKey("left")) {
      setLife(Integer.parseInt((String) map.get("left")));
    } else {
      setLife(3);
    }

    // load notes
    ArrayList lines = (ArrayList) map.get("lines");

    int i;
    for (int y = 0; y < lines.size(); y++) {
      String line = (String) lines.get(y);
      for (i = 0; i < line.length(); i++) {
        // -1 marks an unknown character, which is skipped. -1 is used because NOTE_K is 0, a valid
        // code.
        int code = -1;
        switch (line.charAt(i)) {
        case 'U': code = NOTE_U; break;
        case 'D': code = NOTE_D; break;
        case 'L': code = NOTE_L; break;
        case 'R': code = NOTE_R; break;
        case 'B': code = NOTE_B; break;
        case 'W': code = NOTE_W; break;
        case 'C': code = NOTE_C; break;
        case 'G': code = NOTE_G; break;
        case 'K': code = NOTE_K; break;
        case 'O': code = NOTE_O; break;

        // HP
        case '1': code = NOTE_HP1; break;
        case '2': code = NOTE_HP2; break;
        case '3': code = NOTE_HP3; break;
        }
        if (code != -1) {
          Sprite note = (Sprite) notes.obtain();
          // Notes beyond the 256-sprite pool are dropped.
          if (note != null) {
            // Each character is one grid cell: column i sits at x = i * 32 and row y at y * 24.
            note.init(code, i * 32, y * 24, 0, 0, 0, 0, 0, 0);
          }
        }
      }
    }

    resetLevel();
  }

  private void resetLevel() {
    units.pauseAll();

    ((Ball) units.obtain()).reset(192, 324, 0 ,0 ,0);
    gauge.reset(barLen);
    cursorX = gauge.x;
    cursorY = gauge.y;
    gaveUp = false;
    touching = false;
    scroll = 512;

    drawScore(getApp().getClock().getTime(), 1000000);
    setState(PHASE_IDLE);
  }

  /**
   * Logical space is 384 x 408, drawn as 320 x 340 pixels below a 60-pixel top bar. Converting
   * back truncates, so toLogicalX(pixelX(x)) can come out 1 below x.
   */
  public static final float toX(int pixels) {
    return pixelX(pixels);
  }

  public static final float pixelX(int logical) {
    return logical * 320f / 384f;
  }

  public static final float pixelY(int logical) {
    return logical * 340f / 408f;
  }

  public static final float toRowY(int y) {
    return 60 + pixelY(y);
  }

  public static final int toLogicalX(float pixelX) {
    return (int) (384f * pixelX / 320f); 
  }

  public static final int toLogicalY(float pixelY) {
    return (int) ((pixelY - 60) * 408f / 340f); 
  }

  protected void updateTouch() {
    TouchState touch = getPaint().getTouch();
    touching = touch.isPressed();
    if (touching) {
      cursorX = toLogicalX(touch.getX());
      // The cursor is placed 50 pixels above the touch point.
      cursorY = toLogicalY(touch.getY() - 50);
    }
  }

  private void stepIdle() {
  }

  protected void onTick() {
    int t = getElapsed();
    if (t == 10) {
      triggerEvent(9);
    }
    if (t > 10) {
      // Scroll shrinks to three quarters each tick after tick 10. Starting from 512 it becomes
      // 384, then 288, and it is forced to 0 at tick 30.
      scroll = (scroll * 3) / 4;
    }
    if (t == 15) {
      getGraphics().start(0);
    }
    if (t == 30) {
      scroll = 0;
      setState(PHASE_NOTHING);
    }
  }

  private void stepNothing() {
  }

  @Override
  protected void update() {
    if (gaveUp) {
      setScore(getScore2() + 1);
    }

    updateTouch();
    notes.enterAll();
    units.enterAll();
    gauge.update();
    shots.enterAll();

    // are we done ?
    Sprite p = (Sprite) notes.first();
    // hits
    int hits, units1;
    // Kinds 11 and up must all be cleared to win. The HP kinds 12 to 14 are a subset, so when
    // units1 is 0 then hits is also 0 and only one state change can happen per tick.
    for (hits = units1 = 0; p != null; p = (Sprite) p.getNext()) {
      if (p.isActive()) {
        if (p.kind >= 11) {
          ++units1;
        }
        if (p.kind >= NOTE_HP1) {
          ++hits;
        }
      }
    }
    if (units1 == 0) {
      setState(PHASE_BONUS);
    }
    Ball ball = (Ball) units.first();
    boolean playable = false;
    while (ball != null) {
      if (ball.isActive()) {
        playable = true;
        break;
      }
      ball = (Ball) ball.getNext();
    }
    // With no active ball left and HP notes still standing, the run is lost and goes to
    // PHASE_PLAY.
    if (!playable && hits > 0) {
      setState(PHASE_PLAY);
    }
  }

  protected void startPlay() {
    scroll = 0;
    stepCounter = 0;
    triggerEvent(0);
  }

  protected void tickPlay() {
    shots.enterAll();
    int t = getElapsed();
    // Game over is judged before the life is taken. The last life is lost at tick 60, and the
    // score is submitted at tick 100 on the next run of this phase.
    boolean gameOver = getLife() == 0;
    stepCounter += 1;
    // The scroll step grows by 1 each tick (1, 2, 3 ...), so the slide speeds up until it stops at
    // 504.
    scroll = Math.min(scroll + stepCounter, 504);

    notes.enterAll();

    if (!gameOver && t == 60) {
      setLife(getLife() - 1);
      resetLevel();
    }

    if (gameOver && t == 100) {
      getApp().submitScore(getScore());
    }
  }

  private void setPhase(int phase1) {
    phase = phase1;
    phaseTimer = 0;
  }

  private void showBonus() {
    int i, j;
    stepCounter = 0;
    scroll = 0;
    setPhase(0);
    triggerEvent(4);
    ((LevelListManager) getApp().getLevels()).setCurrentCleared(1);

    int t = getScore2();
    // Time is counted in ticks: getDelay() gives 40 ms, so 25 ticks make one second. The par is at
    // least 1 so the divisions below never divide by zero. Beating par gives 1000 to 2000 points
    // and missing it gives at most 1000. For example, with stdClearSec 60 the par is 1500; t = 750
    // gives 1500 points and t = 3000 gives 500.
    int bonus = Math.max(1, (int) (stdClearSec * 25));
    int s0;
    if (t < bonus) {
      s0 = (bonus - t) * 1000 / bonus + 1000;
    } else {
      s0 = bonus * 1000 / t;
    }

    StringBuilder sb = bannerText.beginText(true);
    sb.append("BONUS\n\n");
    sb.append("Time: ");
    TextUtil.appendInt(sb, t / 25);
    sb.append('.');
    // This turns the leftover ticks into hundredths of a second, 4 per tick. For example, t = 37
    // prints "1.48". Values below 10 get a leading zero.
    i = (t % 25) * 100 / 25;
    if (i < 10) sb.append('0');
    TextUtil.appendInt(sb, i);
    sb.append(" sec. = ");
    TextUtil.appendInt(sb, s0);
    addScore(s0);
    sb.append(" pts.\n");

    i = getLife();
    sb.append("Life: ");
    TextUtil.appendInt(sb, i);
    sb.append(" x ");
    TextUtil.appendInt(sb, 200);
    sb.append(" = ");
    TextUtil.appendInt(sb, i * 200);
    addScore(i * 200);
    sb.append(" pts.\n");

    Ball ball;
    for (ball = (Ball) units.first(), j = 0; ball != null; ball = (Ball) ball.getNext()) {
      if (ball.isActive()) {
        j++;
      }
    }

    sb.append("Papi: ");
    TextUtil.appendInt(sb, j);
    sb.append(" x ");
    TextUtil.appendInt(sb, 100);
    sb.append(" = ");
    TextUtil.appendInt(sb, j * 100);
    addScore(j * 100);
    sb.append(" pts.\n\n");

    bannerText.setText(sb);
  }

  private void tickEnd() {
    shots.enterAll();
    scroll = Math.max(scroll - stepCounter, -508);
    stepCounter += 2;

    boolean touching = getPaint().getTouch().isPressed();
    int t = ++phaseTimer;

    // Phase 0 runs for 24 ticks. Phase 4 then waits for a release, so a touch still held from play
    // cannot skip the screen. Phase 5 waits for a press, and phase 6 submits on release.
    switch (phase) {
    case 0:
      if (t == 24) {
        setPhase(4);
      }
      break;
    case 4:
      if (!touching) {
        setPhase(5);
      }
      break;
    case 5:
      if (touching) {
        setPhase(6);
      }
      break;
    case 6:
      if (!touching) {
        getApp().submitScore(getScore());
      }
      break;
    }
  }

  private void drawField() {
    int depth = getState(), i;
    Painter p = getPaint();
    int t = getElapsed();
    p.drawImage(5, 0, 480, 0, 1f);

    p.setColor(0xFF004080);
    p.fillRect(0, 0, 320, 60);
    p.flush();

    for (i = 0; i < BLOCK_N; i += 1) {
      p.drawImage(19, pixelX(i * BLOCK_W), 60, 0, 1.0f);
    }
    p.drawImage(18, 0, toRowY(scroll + 266), 0.0f, 0.5f);
    p.drawImage(18, 0, toRowY(scroll + 416), 0.0f, 0.5f);

    int b = getDepth();

    if (depth != PHASE_BONUS) {
      if (b == 1 && !gaveUp) {
        p.drawImage(24, 180, 466, 0, 1.0f);
        p.drawImage(25, 180, 353, 0, 1.0f);
      } else {
        this.drawTime();
      }
    }

    notes.exitAll();
    units.exitAll();
    gauge.draw();
    shots.exitAll();

    if (flashFrames > 0) {
      flashFrames--;
      // The white flash fades by 16 alpha per frame. For example, 10 frames left gives alpha 144.
      p.setColor(Painter.argb(Math.min(255, flashFrames * 16), 255, 255, 255));
      p.fillRect(0, 0, 320, 480);
      p.flush();
    }

    if (depth == PHASE_PLAY) {
      i = getLife() == 0 ? 0 : 2;
      getPaint().drawImage(i, 160, Math.min(240, scroll + 240 - 300), 0.5f, 0.5f);
    } else if (depth == PHASE_BONUS) {
      getPaint().drawImage(1, 160,
          130 + (float) Math.sin(getFrames() / 6f) * 20, 0.5f, 0.5f);

      bannerText.draw(160, 200, 0.5f, 0.0f);

      // skip button
      if (phase > 1) {
        // The skip button blinks, shown for 12 ticks and then hidden for 12.
        if (((t / 12) & 0x1) == 0) {
          p.drawImage(26, 160, 360, 0.5f, 0.5f);
        }
      }
    }
  }

  public void onEvent(int event, int sprite) {
    triggerEvent(event);
  }

  // each event fires only once until reset()
  public void triggerEvent(int event) {
    if (event < 0) {
      return;
    }
    // Each event uses one bit of eventBits. A negative event is ignored.
    int mask = 1 << event;
    if ((eventBits & mask) == 0) {
      getGraphics().trigger(event);
      eventBits |= mask;
    }
  }

  public void giveUp() {
    gaveUp = true;
    postMessage("-", 0);
  }

  public TextLabel getScoreLabel(int score1000) {
    // Labels are cached per value and never removed.
    TextLabel t = (TextLabel) labelCache.get((Object) (Integer) score1000);
    if (t == null) {
      t = getApp().createLabel(getPaint());
      t.setStyle(0xFFFFFFFF, 16, 1, 64, 20);
      t.setShadow(0xFF000000, 2, 2);
      StringBuilder s = t.beginText(true);
      TextUtil.appendInt(s, score1000);
      t.setText(s);
      labelCache.put((Integer) score1000, t);
    }
    return t;
  }

  public void spawnShot(int x, int y, int score1000) {
    Popup p = (Popup) shots.obtain();
    if (p != null) {
      p.start(x, y, score1000);
    }
    // The score is added even when no popup is free.
    addScore(score1000);
  }

  public void setScore(int amount) {
    int s0 = getScore2();
    scoreCounter.set(amount);
    // The label shows whole seconds only, so it is redrawn only when amount / 25 changes, e.g.
    // from 49 to 50 but not from 50 to 51.
    if (s0 / 25 != amount / 25) {
      timeDirty = true;
    }
  }

  public int getScore2() {
    return scoreCounter.get();
  }

  private void initTimeText() {
    timeText = getApp().createLabel(getPaint());
    timeText.setStyle(0xFF000000, 16, 2, 80, 20);
  }

  protected final void drawTime() {
    if (timeDirty) {
      int t = getScore2();
      StringBuilder s = timeText.beginText(true);
      s.append("Time: ");
      TextUtil.appendInt(s, t / 25);
      timeText.setText(s);
      timeDirty = false;
    }
    timeText.draw(308, 468, 1.0f, 1.0f);
  }

  private void initBanner() {
    bannerText = getApp().createLabel(getPaint());
    bannerText.setStyle(0xFFFFFF00, 20, 1, 320, 120);
    bannerText.setShadow(0xFF000000, 2, 2);
  }

  @Override
  public String getHint(int key) {
    return key == 0 ? "Give up (MISS)" : super.getHint(key);
  }

  @Override
  public void onAction(int key) {
    if (key == 0) {
      // Giving up works only while in PHASE_NOTHING. It goes straight to PHASE_PLAY, which costs a
      // life.
      if (getState() == PHASE_NOTHING) {
        postMessage("-", 0);
        setState(PHASE_PLAY);
      }
    } else {
      super.onAction(key);
    }
  }
}
