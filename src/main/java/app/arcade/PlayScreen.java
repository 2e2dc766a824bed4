/*
 * Runs one level of a paddle-and-ball block game as a small state machine: onEnter and dispatch
 * map each state constant to its entry and per-tick routine, and setState moves between intro,
 * play, miss and clear. The constructor calls pause, which fills fixed pools of balls, sprites and
 * popups and then calls loadSettings, which reads the level's tiles and limits from the app
 * settings and ends in resetLevel. Play, miss and clear ticks share scroll, stepCounter and the
 * pools, and drawField draws them with state-specific overlays. Gameplay uses logical coordinates
 * (384 wide) that the static helpers convert to pixels (320 wide) and back.
 */
package app.arcade;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalrezo.level.core.Counter;
import net.dalrezo.level.core.GameHost;
import net.dalrezo.level.core.NodeList;
import net.dalrezo.level.core.Painter;
import net.dalrezo.level.core.TextLabel;
import net.dalrezo.level.core.TextUtil;
import net.dalrezo.level.core.TouchState;

public final class PlayScreen extends GameScreen {
  static final int STATE_PLAY = 0;
  static final int STATE_MISS = 2;
  static final int STATE_INTRO = 3;
  static final int STATE_CLEAR = 4;

  private static final int BLOCK_N = 12;
  private static final int BLOCK_W = 32;

  /**
   * Tile codes come from level characters in loadSettings. Of these codes only the HP ones are 11
   * or higher, so only HP tiles must be cleared to win.
   */
  private static final int
    KIND_U = 1,
    KIND_D = 2,
    KIND_L = 3,
    KIND_R = 4,
    KIND_B = 5,
    KIND_W = 6,
    KIND_C = 7,
    KIND_G = 8,
    KIND_K = 0,
    KIND_O = 10,
    KIND_HP1 = 12,
    KIND_HP2 = 13,
    KIND_HP3 = 14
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

  public Paddle paddle;
  public NodeList balls = new NodeList(), sprites = new NodeList();
  boolean touching;

  private int eventBits = 0;
  int scroll;
  int flashFrames = 0;
  private HashMap labelCache = new HashMap();
  public NodeList popups = new NodeList();

  /**
   * Must match getDelay: 40 ms a tick gives 1000 / 40 = 25 ticks a second, which all the divisions
   * by 25 rely on.
   */
  private Counter playTime = new Counter(); // ticks, 25 a second

  protected TextLabel timeText;
  protected boolean timeDirty = true;

  protected TextLabel bannerText;

  boolean launched;

  private int stepCounter;
  private int phase;
  private int phaseTimer;

  public PlayScreen(GameHost c) {
    super(c);
    initScoreText(24, 0xFFFFFFFF, 0xFF000000, 2);
    initMessageText(24, 0xFFFFFF00, 0xFF000000, 2);
    initLifeText();
    initTimeText();
    initBanner();
    pause();
  }

  @Override
  public void reset() {
    // Clearing every bit lets each sound event fire once more.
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
    // The label is rebuilt only after setLife marks it dirty, not on every frame.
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
  protected void onEnter(int state) {
    switch (state) {
    case STATE_PLAY: startPlay(); break;
    case STATE_MISS: startMiss(); break;
    case STATE_CLEAR: showBonus(); break;
    case STATE_INTRO: startIntro(); break;
    }
  }

  @Override
  protected void dispatch(int state) {
    switch (state) {
    case STATE_PLAY: update(); break;
    case STATE_MISS: tickMiss(); break;
    case STATE_CLEAR: tickEnd(); break;
    case STATE_INTRO: tickIntro(); break;
    }
  }

  @Override
  protected void pause() {
    super.pause();

    // Pools are filled once here, and loadSettings and resetLevel then only deactivate and reuse
    // their members.
    paddle = new Paddle(this);

    // 128 balls
    int x;
    for (x = 128; x != 0; x--) {
      balls.push(new Ball(this));
    }

    // 256 sprites
    for (x = 256; x != 0; x--) {
      sprites.push(new Sprite(this));
    }

    // 32 popups
    for (x = 32; x != 0; x--) {
      popups.push(new Popup(this));
    }

    scroll = 0;
    loadSettings();
    getApp().setPalette(-27, 20);
  }

  private void loadSettings() {
    // Existing tiles and balls are released before the level's tiles are obtained again from the
    // pools.
    balls.deactivateAll();
    sprites.deactivateAll();
    HashMap map = (HashMap) getApp().getSettings();
    // Every setting is a String and is parsed here; barLen and lines have no default and must be
    // present, while the rest fall back to the literals below.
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

    // load tiles
    ArrayList lines = (ArrayList) map.get("lines");

    int i;
    for (int y = 0; y < lines.size(); y++) {
      String line = (String) lines.get(y);
      for (i = 0; i < line.length(); i++) {
        // -1 marks an unknown character, which is skipped. -1 is used because KIND_K is 0, a valid
        // code.
        int code = -1;
        switch (line.charAt(i)) {
        case 'U': code = KIND_U; break;
        case 'D': code = KIND_D; break;
        case 'L': code = KIND_L; break;
        case 'R': code = KIND_R; break;
        case 'B': code = KIND_B; break;
        case 'W': code = KIND_W; break;
        case 'C': code = KIND_C; break;
        case 'G': code = KIND_G; break;
        case 'K': code = KIND_K; break;
        case 'O': code = KIND_O; break;

        // HP
        case '1': code = KIND_HP1; break;
        case '2': code = KIND_HP2; break;
        case '3': code = KIND_HP3; break;
        }
        if (code != -1) {
          Sprite tile = (Sprite) sprites.obtain();
          // Tiles beyond the 256-sprite pool are dropped.
          if (tile != null) {
            tile.init(code, i * 32, y * 24, 0, 0, 0, 0, 0, 0);
          }
        }
      }
    }

    resetLevel();
  }

  private void resetLevel() {
    balls.deactivateAll();

    ((Ball) balls.obtain()).reset(192, 324, 0 ,0 ,0);
    paddle.reset(barLen);
    cursorX = paddle.x;
    cursorY = paddle.y;
    launched = false;
    touching = false;
    // Starts the field offset at 512 so tickIntro can slide it back to 0.
    scroll = 512;

    drawScore(getApp().getClock().getTime(), 1000000);
    setState(STATE_INTRO);
  }

  public static final float toX(int logical) {
    return pixelX(logical);
  }

  public static final float pixelX(int logical) {
    // 384 logical units span 320 pixels, so logical 192 maps to pixel 160.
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
    // Inverse of toRowY: pixel 400 gives (400 - 60) * 408 / 340 = 408.
    return (int) ((pixelY - 60) * 408f / 340f); 
  }

  protected void updateTouch() {
    TouchState touch = getPaint().getTouch();
    touching = touch.isPressed();
    if (touching) {
      cursorX = toLogicalX(touch.getX());
      // The y coordinate is shifted up 50 pixels before conversion, so a touch at y 450 becomes
      // logical (400 - 60) * 1.2 = 408.
      cursorY = toLogicalY(touch.getY() - 50);
    }
  }

  private void startIntro() {
  }

  protected void tickIntro() {
    int t = getElapsed();
    if (t == 10) {
      triggerEvent(9);
    }
    if (t > 10) {
      // Each tick keeps three quarters of the offset, so 512 falls to 384, 288, 216 and so on,
      // until tick 30 snaps it to 0.
      scroll = (scroll * 3) / 4;
    }
    if (t == 15) {
      getSound().start(0);
    }
    if (t == 30) {
      scroll = 0;
      setState(STATE_PLAY);
    }
  }

  private void startPlay() {
  }

  @Override
  protected void update() {
    if (launched) {
      // The clock runs only after launch, so time spent before the first launch adds nothing to
      // the time bonus.
      setPlayTime(getPlayTime() + 1);
    }

    // The cursor fields are refreshed before the pools and paddle update in this tick.
    updateTouch();
    sprites.updateAll();
    balls.updateAll();
    paddle.update();
    popups.updateAll();

    // are we done ?
    Sprite p = (Sprite) sprites.first();
    int hpLeft, toClear;
    // Kinds 11 and up must all be cleared to win. The HP kinds 12 to 14 are a subset, so when
    // toClear is 0 then hpLeft is also 0 and only one state change can happen per tick.
    for (hpLeft = toClear = 0; p != null; p = (Sprite) p.getNext()) {
      if (p.isActive()) {
        if (p.kind >= 11) {
          ++toClear;
        }
        if (p.kind >= KIND_HP1) {
          ++hpLeft;
        }
      }
    }
    if (toClear == 0) {
      setState(STATE_CLEAR);
    }
    Ball ball = (Ball) balls.first();
    boolean playable = false;
    // The search stops at the first active ball; one is enough to keep playing.
    while (ball != null) {
      if (ball.isActive()) {
        playable = true;
        break;
      }
      ball = (Ball) ball.getNext();
    }
    // With no active ball left and HP tiles still standing, the run is lost and goes to
    // STATE_MISS.
    if (!playable && hpLeft > 0) {
      setState(STATE_MISS);
    }
  }

  protected void startMiss() {
    scroll = 0;
    stepCounter = 0;
    triggerEvent(0);
  }

  protected void tickMiss() {
    popups.updateAll();
    int t = getElapsed();
    boolean gameOver = getLife() == 0;
    stepCounter += 1;
    // stepCounter grows by one each tick, so scroll rises 1, 3, 6, 10 and so on, capped at 504.
    scroll = Math.min(scroll + stepCounter, 504);

    sprites.updateAll();

    // With lives left, a life is spent and the level restarts once getElapsed reaches 60; with
    // none left, the score is submitted at 100 instead.
    if (!gameOver && t == 60) {
      setLife(getLife() - 1);
      resetLevel();
    }

    if (gameOver && t == 100) {
      getApp().submitScore(getScore());
    }
  }

  private void setPhase(int newPhase) {
    phase = newPhase;
    phaseTimer = 0;
  }

  private void showBonus() {
    int i, j;
    stepCounter = 0;
    scroll = 0;
    setPhase(0);
    triggerEvent(4);
    getApp().getLevels().setCurrentCleared(1);

    int t = getPlayTime();
    // Par is the standard clear time in ticks, at least 1, so neither division below can be by
    // zero: the second runs only when t is at least par.
    int par = Math.max(1, (int) (stdClearSec * 25));
    int timeBonus;
    if (t < par) {
      // Beating par gives 1000 to 2000 points and missing it gives under 1000; with the default 60
      // s par of 1500 ticks, t = 750 gives 1500 and t = 3000 gives 500.
      timeBonus = (par - t) * 1000 / par + 1000;
    } else {
      timeBonus = par * 1000 / t;
    }

    StringBuilder sb = bannerText.beginText(true);
    sb.append("BONUS\n\n");
    sb.append("Time: ");
    TextUtil.appendInt(sb, t / 25);
    sb.append('.');
    // Converts the leftover ticks to hundredths, 4 per tick; t = 51 gives 2 s and 4, printed as
    // 2.04 thanks to the padding zero.
    i = (t % 25) * 100 / 25;
    if (i < 10) sb.append('0');
    TextUtil.appendInt(sb, i);
    sb.append(" sec. = ");
    TextUtil.appendInt(sb, timeBonus);
    addScore(timeBonus);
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
    // Counts the balls still active at clear time for the 100-point bonus, so 3 balls add 300.
    for (ball = (Ball) balls.first(), j = 0; ball != null; ball = (Ball) ball.getNext()) {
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
    popups.updateAll();
    // stepCounter grows by 2 after each use, so scroll falls 0, 2, 6, 12 and so on, floored at
    // -508.
    scroll = Math.max(scroll - stepCounter, -508);
    stepCounter += 2;

    boolean touching = getPaint().getTouch().isPressed();
    int t = ++phaseTimer;

    // Phase 0 waits 24 ticks, then phase 4 waits for release, 5 for a press and 6 for its release
    // before submitting, so a touch already held cannot skip the bonus screen.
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
    int state = getState(), i;
    Painter p = getPaint();
    int t = getElapsed();
    p.drawImage(5, 0, 480, 0, 1f);

    p.setColor(0xFF004080);
    p.fillRect(0, 0, 320, 60);
    p.flush();

    for (i = 0; i < BLOCK_N; i += 1) {
      // Draws BLOCK_N images, one every BLOCK_W logical units, along the top of the field.
      p.drawImage(19, pixelX(i * BLOCK_W), 60, 0, 1.0f);
    }
    p.drawImage(18, 0, toRowY(scroll + 266), 0.0f, 0.5f);
    p.drawImage(18, 0, toRowY(scroll + 416), 0.0f, 0.5f);

    int level = getDepth();

    if (state != STATE_CLEAR) {
      // On depth 1 before the first launch, two images take the place of the time readout.
      if (level == 1 && !launched) {
        p.drawImage(24, 180, 466, 0, 1.0f);
        p.drawImage(25, 180, 353, 0, 1.0f);
      } else {
        drawTime();
      }
    }

    sprites.drawAll();
    balls.drawAll();
    paddle.draw();
    popups.drawAll();

    if (flashFrames > 0) {
      flashFrames--;
      // flashFrames is decremented before use, so a value of 16 draws alpha 240 and fades by 16
      // per frame to 0.
      p.setColor(Painter.argb(Math.min(255, flashFrames * 16), 255, 255, 255));
      p.fillRect(0, 0, 320, 480);
      p.flush();
    }

    if (state == STATE_MISS) {
      i = getLife() == 0 ? 0 : 2;
      // Image 0 is used when no lives remain, image 2 otherwise; its y is scroll - 60 capped at
      // 240, so it slides down until scroll reaches 300.
      getPaint().drawImage(i, 160, Math.min(240, scroll + 240 - 300), 0.5f, 0.5f);
    } else if (state == STATE_CLEAR) {
      getPaint().drawImage(1, 160,
          130 + (float) Math.sin(getFrames() / 6f) * 20, 0.5f, 0.5f);

      bannerText.draw(160, 200, 0.5f, 0.0f);

      // skip button
      if (phase > 1) {
        // The skip image blinks, shown for 12 ticks and hidden for the next 12.
        if (((t / 12) & 0x1) == 0) {
          p.drawImage(26, 160, 360, 0.5f, 0.5f);
        }
      }
    }
  }

  public void onEvent(int event, int x) {
    triggerEvent(event);
  }

  // each event fires only once until reset()
  public void triggerEvent(int event) {
    // Negative event numbers are ignored, so callers can pass them to mean no sound.
    if (event < 0) {
      return;
    }
    int mask = 1 << event;
    if ((eventBits & mask) == 0) {
      getSound().trigger(event);
      eventBits |= mask;
    }
  }

  public void launch() {
    launched = true;
    postMessage("-", 0);
  }

  public TextLabel getScoreLabel(int points) {
    // One label is kept for each distinct points value and reused by every later popup with the
    // same value.
    TextLabel t = (TextLabel) labelCache.get(points);
    if (t == null) {
      t = getApp().createLabel(getPaint());
      t.setStyle(0xFFFFFFFF, 16, 1, 64, 20);
      t.setShadow(0xFF000000, 2, 2);
      StringBuilder s = t.beginText(true);
      TextUtil.appendInt(s, points);
      t.setText(s);
      labelCache.put(points, t);
    }
    return t;
  }

  public void spawnPopup(int x, int y, int points) {
    Popup p = (Popup) popups.obtain();
    if (p != null) {
      p.start(x, y, points);
    }
    // Points are added even when the popup pool has no free entry.
    addScore(points);
  }

  public void setPlayTime(int amount) {
    int previous = getPlayTime();
    playTime.set(amount);
    // The time label is rebuilt only when the whole-second count changes, e.g. 24 to 25 ticks, not
    // 25 to 26.
    if (previous / 25 != amount / 25) {
      timeDirty = true;
    }
  }

  public int getPlayTime() {
    return playTime.get();
  }

  private void initTimeText() {
    timeText = getApp().createLabel(getPaint());
    timeText.setStyle(0xFF000000, 16, 2, 80, 20);
  }

  protected final void drawTime() {
    if (timeDirty) {
      int t = getPlayTime();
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
      // Giving up works only while in STATE_PLAY. It goes straight to STATE_MISS, which costs a
      // life.
      if (getState() == STATE_PLAY) {
        postMessage("-", 0);
        setState(STATE_MISS);
      }
    } else {
      super.onAction(key);
    }
  }
}
