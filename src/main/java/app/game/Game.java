package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class Game extends Screen {
  // tiles of the map: the rest is floor
  static final int WALL = 1;
  static final int EXIT = 2;
  private static final String MOB_SHEET = "res/guardia.mbi";
  private static final String ITEM_SHEET = "res/items.mbi";
  private static final int FRAME_MS = 60;
  private static final int SIREN_FRAMES = 30;
  // how near a guard or a talker must stand for the player to reach it
  private static final int REACH = 48;

  public static int viewX;
  public static int viewY;
  public static int viewWidth;
  public static int viewHeight;
  public static int scrollBaseX;
  public static int scrollBaseY;
  public static int tilesAcross;
  public static int tilesDown;
  public static SpriteSheet buttonSprite;

  // 1 play, 4 a dialog over the world, 6 the full-screen panel currentScreen
  public int state;
  public int phase;
  public Panel currentScreen;
  public LockpickGame lockpick;
  public MessageBox dialog;
  public ItemCarousel inventory;
  public CounterSprite[] items;
  // the level's Mobs from index 0; mobs[9] is the narrator, who is not on the map
  public Mob[] mobs;
  // the conversation that the dialogs open
  public short conversation;
  // a guard is within the player's reach
  public boolean nearPlayer;

  TileMap tileMap;
  Player2 player;
  int mobCount;
  // items lying in the level
  CounterSprite[] ground;
  int siren;
  // the player, then the level's Mobs (the narrator in the slots the level leaves free)
  private Sprite[] actors;
  private int startX;
  private int startY;
  // the held direction, -1 for none
  private int walking = -1;
  // an item the player declined to swap in, not picked up again until the player steps off it
  private CounterSprite declined;
  // the guard within the player's reach, as nearPlayer says
  private Mob guardInReach;
  private int frameTimer;

  public Game() throws Exception {
    viewWidth = GameCanvas.screenWidth;
    viewHeight = GameCanvas.screenHeight;
    tileMap = new TileMap("res/mapa.mbi");
    // Rounds up so that a partly seen tile is counted: a 170-pixel view over 16-pixel tiles takes
    // 11.
    tilesAcross = (viewWidth + tileMap.tileWidth - 1) / tileMap.tileWidth;
    tilesDown = (viewHeight + tileMap.tileHeight - 1) / tileMap.tileHeight;
    buttonSprite = new SpriteSheet("res/boton.mbi", 0);
    TextRenderer.selectFont("res/fuente");
    player = new Player2(tileMap, this, "res/jugador.mbi", 0, 0);
    mobs = new Mob[10];
    // Kept far off so that it never comes within REACH; a level's mobs fill slots 0 to 8, and a
    // tenth would take the narrator's slot 9.
    mobs[9] = new Mob((byte) 1, tileMap, this, MOB_SHEET, player, -1000, -1000, (byte) 0);
    // One slot for the player and one for each of the nine level slots.
    actors = new Sprite[mobs.length];
    actors[0] = player;
    dialog = new MessageBox("res/dialogo.mbi", this);
    inventory = new ItemCarousel(this);
    lockpick = new LockpickGame(this);
    items = new CounterSprite[8];
    for (int i = 0; i < items.length; ++i) {
      if (i == 1) {
        // The chasers keep this very array, so loadLevel refills it in place rather than replacing
        // it.
        items[i] = new ChaserSprite(tileMap, this, ITEM_SHEET, "fake", -1, 1, 7 + i, 7 + i, actors, player, -1, -1, false, 0);
      } else if (i == 4) {
        items[i] = new ChaserSprite(tileMap, this, ITEM_SHEET, "fake", 0, 1, 7 + i, 7 + i, actors, player, -1, -1, true, 1);
      } else {
        items[i] = new CounterSprite(tileMap, this, ITEM_SHEET, "fake", -1, 1, 7 + i, 7 + i, -1, -1, false);
      }
    }
    frameTimer = SoundPlayer.findFreeTimer();
    startPhase(0);
  }

  // the game loop
  protected final void init() throws Exception {
    running = true;
    while (running) {
      // Marked before the work, so a frame lasts FRAME_MS in all; a frame that runs longer is not
      // slept at all, and nothing catches up.
      SoundPlayer.markTime(frameTimer);
      update();
      refresh();
      SoundPlayer.waitUntil(frameTimer, FRAME_MS);
    }
  }

  final void update() {
    switch (state) {
      case 1:
        play();
        break;
      case 4:
        dialog.update();
        break;
      case 6:
        currentScreen.update();
        break;
    }
  }

  private void play() {
    walk();
    // The guards move before the caught check, so a catch made this frame restarts the phase in
    // the same frame.
    for (int i = 0; i < mobCount; ++i) {
      mobs[i].tick();
    }
    if (player.mode == 0) {
      // caught
      restart();
      // The rest of the frame is skipped, so no pick-up or exit is taken from the spot where the
      // player was caught.
      return;
    }
    guardInReach = nearest((byte) 0);
    nearPlayer = guardInReach != null;
    pickUp();
    if (siren > 0) {
      --siren;
    }
    // The exit is read at the player's own point; phase 5 is the last, and leaving it ends the
    // loop.
    if (tileMap.tileAt(player.positionX, player.positionY) == EXIT) {
      if (phase == 5) {
        running = false;
      } else {
        startPhase(phase + 1);
      }
    }
    // Last, so the view is centred on where the player finally stands this frame.
    follow();
  }

  private void startPhase(int phase) {
    this.phase = phase;
    loadLevel("res/nivel" + phase);
    inventory.setupSlots(phase);
    // Comes after loadLevel because the level sets startX and startY.
    restart();
    state = 1;
  }

  // the player back at its start, the guards on their routes
  private void restart() {
    player.set(startX, startY);
    player.mode = 1;
    for (int i = 0; i < mobCount; ++i) {
      // Only guards (kind 0) go back; talkers keep their place.
      if (mobs[i].kind == 0) {
        mobs[i].reset();
        mobs[i].startPatrol();
      }
    }
    siren = 0;
    follow();
  }

  private void follow() {
    viewX = player.positionX - viewWidth / 2;
    viewY = player.positionY - viewHeight / 2;
    // Centres first, then lets the map pull the view back inside its edges.
    tileMap.clampScroll();
  }

  private void walk() {
    if (walking < 0) {
      return;
    }
    // Directions are numbered as GameCanvas.action numbers them: 0 up, 1 down, 2 left, 3 right;
    // width and height are the step sizes.
    int dx = walking == 2 ? -player.width : walking == 3 ? player.width : 0;
    int dy = walking == 0 ? -player.height : walking == 1 ? player.height : 0;
    player.positionX += dx;
    player.positionY += dy;
    int half = player.getWidth() / 2;
    // Tests the tiles under the left and right edges at the feet row; a blocked step is undone
    // whole, so there is no sliding along a wall.
    if (player.tileAhead(player.positionX - half, player.positionY)[0] != 0
        || player.tileAhead(player.positionX + half, player.positionY)[0] != 0 || hitsMob(player)) {
      player.positionX -= dx;
      player.positionY -= dy;
    }
  }

  // a Mob that is not active touches the sprite
  private boolean hitsMob(Sprite sprite) {
    for (int i = 0; i < mobCount; ++i) {
      // The mobs[i] != sprite test keeps a Mob from counting itself when hitsActor asks.
      if (mobs[i] != sprite && !mobs[i].active && sprite.collidesWith(mobs[i], 0, 0, 0, 0)) {
        return true;
      }
    }
    return false;
  }

  // the Mob moved by (dx, dy) would touch the player or a Mob that is not active
  public final boolean hitsActor(Mob mob, int dx, int dy) {
    // The shift lasts only for the test and is put back, so the caller still decides whether to
    // move.
    mob.positionX += dx;
    mob.positionY += dy;
    boolean hit = mob.collidesWith(player, 0, 0, 0, 0) || hitsMob(mob);
    mob.positionX -= dx;
    mob.positionY -= dy;
    return hit;
  }

  // a Mob of the kind within the player's reach (any talker for a kind other than 0)
  private Mob nearest(byte kind) {
    // Gives the first match in mobs order, not the closest one.
    for (int i = 0; i < mobCount; ++i) {
      Mob mob = mobs[i];
      if ((kind == 0 ? mob.kind == 0 : mob.kind != 0 && mob.talkLines != null)
          && Sprite.distanceBetween(mob.positionX, mob.positionY, player.positionX, player.positionY) < REACH) {
        return mob;
      }
    }
    return null;
  }

  private void pickUp() {
    for (int i = 0; i < ground.length; ++i) {
      CounterSprite item = ground[i];
      if (item == null) {
        continue;
      }
      if (item.visible) {
        // swapped into the carousel: the item it displaced lies here now
        ground[i] = declined = inventory.selected;
      } else if (!player.collidesWith(item, 0, 0, 0, 0)) {
        // Once the player has stepped off the declined item, it can be picked up again.
        if (item == declined) {
          declined = null;
        }
      } else if (item != declined) {
        inventory.addItem(item);
        if (inventory.selected == item) {
          // no slot took it: the carousel offers the swap
          declined = item;
          openInventory();
        } else {
          ground[i] = null;
        }
      }
    }
  }

  private void openInventory() {
    inventory.activate();
    currentScreen = inventory;
    state = 6;
  }

  private void fire() {
    // Talking comes before using an item.
    Mob talker = nearest((byte) 1);
    if (talker != null) {
      dialog.open(talker, conversation, null, 1);
      state = 4;
      return;
    }
    CounterSprite item = inventory.currentItem();
    int count = item.count;
    item.update();
    // The item's own update decides whether it is spent; a drop in the count is what marks the
    // use.
    if (item.count < count) {
      // spent on the guard beside the player: it is knocked back
      guardInReach.type = 27;
      guardInReach.frames = Mob.catchLeftFrames;
      guardInReach.frameIndex = 0;
      guardInReach.animationEnded = false;
      // An item spent to 0 is taken out of the carousel.
      if (item.count == 0) {
        inventory.compact();
      }
    }
  }

  public final void startSiren() {
    siren = SIREN_FRAMES;
    try {
      // The tone lasts as long as the siren does: 30 frames × 60 ms = 1800 ms; a failure to play
      // leaves the siren counting down all the same.
      Manager.playTone(84, SIREN_FRAMES * FRAME_MS, 80);
    } catch (Exception ignored) {
    }
  }

  protected final void keyPressed(int keyCode, int action) {
    // Set in every state, so a direction pressed in a dialog walks the player once play resumes,
    // until it is released.
    if (action >= 0 && action <= 3) {
      walking = action;
    }
    switch (state) {
      case 1:
        if (action == 8) {
          fire();
        } else if (keyCode == -6) {
          openInventory();
        } else if (keyCode == 48) {
          // Key code 48 is the '0' key; each press toggles crouching.
          player.crouch(!player.crouching);
        }
        break;
      case 4:
        dialog.handleKey(keyCode, action);
        break;
      case 6:
        currentScreen.handleKey(keyCode, action);
        break;
    }
  }

  protected final void keyReleased(int keyCode, int action) {
    // Only releasing the held direction stops the walk; releasing an earlier direction after a
    // newer press leaves it walking.
    if (action == walking) {
      walking = -1;
    }
  }

  protected final void paint(Graphics g) {
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    // The panel covers the whole screen, so the world is not drawn under it.
    if (state == 6) {
      currentScreen.render(g);
      return;
    }
    tileMap.paint(g);
    for (int i = 0; i < ground.length; ++i) {
      if (ground[i] != null && ground[i].isOnScreen()) {
        ground[i].paint(g);
      }
    }
    for (int i = 0; i < mobCount; ++i) {
      if (mobs[i].isOnScreen()) {
        mobs[i].paint(g);
      }
    }
    player.paint(g);
    inventory.currentItem().paintAlt(g, 20, GameCanvas.screenHeight - 20);
    if (siren > 0) {
      g.setColor(255, 0, 0);
      // Two nested rectangles make a red border two pixels wide.
      g.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);
      g.drawRect(1, 1, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3);
    }
    // Drawn last, over the world and the item.
    if (state == 4) {
      dialog.render(g);
    }
  }

  // degrees from (x, y) to (x2, y2): 0 up, 90 right, clockwise, 0 to 359
  public static int angleBetween(int x, int y, int x2, int y2) {
    int dx = x2 - x;
    // Flipped because screen y grows downward and 0 degrees is up.
    int dy = y - y2;
    int ax = Math.abs(dx);
    int ay = Math.abs(dy);
    if (ax == 0 && ay == 0) {
      return 0;
    }
    // atan of the smaller over the larger, in degrees, to a fifth of a degree
    double t = (double) Math.min(ax, ay) / Math.max(ax, ay);
    // With dx 2 and dy 1, t is 0.5 and this gives 26; as ax > ay, that becomes 90 - 26 = 64 (the
    // true value is 63.4).
    int angle = (int) (t * (45 + 15.64 * (1 - t)) + 0.5);
    if (ax > ay) {
      angle = 90 - angle;
    }
    if (dy < 0) {
      angle = 180 - angle;
    }
    if (dx < 0) {
      angle = 360 - angle;
    }
    // Almost straight up but a little to the left rounds to 0, which makes 360 - 0 = 360; the
    // modulo folds that to 0.
    return angle % 360;
  }

  // stripes band1 wide in colour1 and band2 wide in colour2, from offset, across or down the rectangle
  public static void drawPattern(Graphics g, int x, int y, int w, int h, int band1, int band2, int colour1,
                                 int colour2, int offset, boolean vertical) {
    g.setColor(colour1);
    g.fillRect(x, y, w, h);
    g.setColor(colour2);
    // The first colour2 stripe starts at offset + band1: with band1 3, band2 2 and offset 0, the
    // stripes cover 3-4, 8-9 and so on.
    for (int i = offset + band1; i < (vertical ? w : h); i += band1 + band2) {
      if (vertical) {
        g.fillRect(x + i, y, band2, h);
      } else {
        g.fillRect(x, y + i, w, band2);
      }
    }
  }

  // a level: rows of tile digits, then lines of words: player, guard, mob, page (of the talker above),
  // narrator (whose pages follow) and item; positions are tile columns and rows
  private void loadLevel(String path) {
    String[] lines = TextRenderer.readLines(path);
    Vector rows = new Vector();
    Vector lying = new Vector();
    Vector pages = new Vector();
    Mob talker = null;
    mobCount = 0;
    for (int i = 0; i < lines.length; ++i) {
      String[] w = words(lines[i]);
      if (w.length == 0) {
        continue;
      }
      // A digit row still goes on to the check below, so any line except page hands the pending
      // pages to the last talker.
      char first = w[0].charAt(0);
      if (first >= '0' && first <= '9') {
        rows.addElement(w[0]);
      } else if (w[0].equals("page")) {
        pages.addElement(w);
        continue;
      }
      // Page lines must follow their talker's line, since the next line of another sort closes
      // them off.
      if (talker != null && pages.size() > 0) {
        giveTalk(talker, pages);
      }
      if (w[0].equals("player")) {
        startX = tileX(w[1]);
        startY = tileY(w[2]);
      } else if (w[0].equals("guard")) {
        // Words 1 and 2 are converted as tile positions; words 3 and 4 are given in tiles and
        // passed on in pixels.
        Mob guard = new Mob((byte) 0, tileMap, this, MOB_SHEET, player, tileX(w[1]), tileY(w[2]), (byte) Integer.parseInt(w[5]));
        guard.set(guard.positionX, guard.positionY, Integer.parseInt(w[3]) * tileMap.tileWidth, Integer.parseInt(w[4]) * tileMap.tileHeight, 0, 0);
        guard.ignoresPlayer = false;
        mobs[mobCount++] = guard;
      } else if (w[0].equals("mob")) {
        talker = new Mob((byte) Integer.parseInt(w[1]), tileMap, this, MOB_SHEET, player, tileX(w[2]), tileY(w[3]), (byte) 0);
        mobs[mobCount++] = talker;
      } else if (w[0].equals("narrator")) {
        talker = mobs[9];
      } else if (w[0].equals("item")) {
        CounterSprite item = items[Integer.parseInt(w[1])];
        item.activate(tileX(w[2]), tileY(w[3]));
        lying.addElement(item);
      }
    }
    if (talker != null && pages.size() > 0) {
      giveTalk(talker, pages);
    }
    // Each row keeps its own length, so rows need not be equal.
    short[][] tiles = new short[rows.size()][];
    for (int r = 0; r < tiles.length; ++r) {
      String row = (String) rows.elementAt(r);
      tiles[r] = new short[row.length()];
      for (int c = 0; c < row.length(); ++c) {
        // Each digit becomes its tile, so '1' is WALL and '2' is EXIT.
        tiles[r][c] = (short) (row.charAt(c) - '0');
      }
    }
    // computeSize must follow the new tiles.
    tileMap.tiles = tiles;
    tileMap.computeSize();
    ground = new CounterSprite[lying.size()];
    lying.copyInto(ground);
    // With mobCount 2 this gives the player, mobs[0], mobs[1], then the narrator in slots 3 to 9.
    for (int i = 1; i < actors.length; ++i) {
      actors[i] = i <= mobCount ? mobs[i - 1] : mobs[9];
    }
  }

  // a page's words: text id:portrait frame for each line, then the numbers of the items it gives
  private void giveTalk(Mob talker, Vector pages) {
    short[][] text = new short[pages.size()][];
    short[][] portraits = new short[pages.size()][];
    CounterSprite[][] given = new CounterSprite[pages.size()][];
    for (int p = 0; p < text.length; ++p) {
      String[] w = (String[]) pages.elementAt(p);
      int lines = 0;
      // The line words run up to the first word without a colon after its first character; every
      // later word is an item number. Example: "page 12:3 14:0 5" gives text {12, 14}, portraits
      // {3, 0} and items[5].
      while (lines + 1 < w.length && w[lines + 1].indexOf(':') > 0) {
        ++lines;
      }
      text[p] = new short[lines];
      portraits[p] = new short[lines];
      given[p] = new CounterSprite[w.length - 1 - lines];
      for (int i = 0; i < lines; ++i) {
        int colon = w[i + 1].indexOf(':');
        text[p][i] = (short) Integer.parseInt(w[i + 1].substring(0, colon));
        portraits[p][i] = (short) Integer.parseInt(w[i + 1].substring(colon + 1));
      }
      for (int i = 0; i < given[p].length; ++i) {
        given[p][i] = items[Integer.parseInt(w[lines + 1 + i])];
      }
    }
    // All the pages become one conversation, index 0.
    talker.setTalk(new short[][][] {text}, new short[][][] {portraits}, new CounterSprite[][][] {given});
    // Emptied so that the next talker starts with no pages.
    pages.removeAllElements();
  }

  private int tileX(String column) {
    // The centre pixel of the column: with 40-pixel tiles, column 2 gives 100.
    return Integer.parseInt(column) * tileMap.tileWidth + tileMap.tileWidth / 2;
  }

  private int tileY(String row) {
    // The bottom pixel of the row: with 40-pixel tiles, row 4 gives 199.
    return (Integer.parseInt(row) + 1) * tileMap.tileHeight - 1;
  }

  private static String[] words(String line) {
    Vector words = new Vector();
    int start = 0;
    for (int i = 0; i <= line.length(); ++i) {
      // Splits only on spaces; a run of spaces gives no empty words.
      if (i == line.length() || line.charAt(i) == ' ') {
        if (i > start) {
          words.addElement(line.substring(start, i));
        }
        start = i + 1;
      }
    }
    String[] result = new String[words.size()];
    words.copyInto(result);
    return result;
  }
}
