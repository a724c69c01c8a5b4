/*
 * Runs a lockpicking panel: a pick sweeps left to right over ten columns of pins while the player
 * steers it up and down and flips it to face the top or the bottom row. A pin touched from its
 * facing side shrinks until it is cleared. Clearing every pin wins and presses the owner Mob.
 * Leaving the channel fails the attempt and restores the saved layout. start chooses the layout,
 * update advances one tick through a small state machine, and render draws the current state.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class LockpickGame implements Panel {
  private SpriteSheet pickImage;
  private short timeLimit = 150;
  byte pinSpacing = 40;
  byte pinWidth;

  int scanX;
  int pickVelocity;
  int pickY;
  int step;

  private int direction;
  private int stepTimer;
  private int tickTimer;
  /**
   * Pin cells hold 0 for empty, 1 for a pin, 2 for a shrinking pin and 3 for a cleared pin. The
   * saved copies keep the layout so that a failed attempt retries the same pins.
   */
  private byte[] topPins;
  byte[] savedTopPins;
  private byte[] bottomPins;
  byte[] savedBottomPins;
  private byte[] topHeights;
  byte[] savedTopHeights;
  private byte[] bottomHeights;
  byte[] savedBottomHeights;

  private boolean turningLeft;

  private Game game;
  private Mob owner;
  public boolean introShown;
  /**
   * The state is 0 while playing, 1 after a win, 2 after a failure, 3 while the intro dialog is
   * pending and 4 when leaving to game state 1.
   */
  private byte state;
  public LockpickGame(Game game) {
    this.pickY = GameCanvas.centerY;
    this.step = 1;
    this.timeLimit = 150;
    this.pinSpacing = 40;
    this.introShown = false;
    this.game = game;
    this.tickTimer = SoundPlayer.findFreeTimer();
    this.topPins = new byte[10];
    this.savedTopPins = new byte[10];
    this.bottomPins = new byte[10];
    this.savedBottomPins = new byte[10];
    this.topHeights = new byte[10];
    this.savedTopHeights = new byte[10];
    this.bottomHeights = new byte[10];
    this.savedBottomHeights = new byte[10];

    try {
      pickImage = new SpriteSheet("res/ganzua.mbi", 16384);
    } catch (Exception ignored) {
    }

  }

  /**
   * The pick's tip sits 10 px from pickY on the side it faces: below when direction is 0, above
   * when it is 1 << 14.
   */
  private int sweepTarget() {
    int target;
    if (direction == 0) {
      target = pickY + 10;
    } else {
      target = pickY - 10;
    }

    return target;
  }

  public final void start(Mob owner) {
    this.activate();
    this.owner = owner;
  }

  public final void activate() {
    scanX = 0;
    pickVelocity = 0;
    this.pickY = GameCanvas.centerY;
    SoundPlayer.markTime(tickTimer);
    SoundPlayer.markTime(stepTimer);
    // Ten columns fill the screen width, so a 240 px screen gives 24 px pins.
    this.pinWidth = (byte) (GameCanvas.screenWidth / this.topPins.length);

    byte b;
    // Columns 0 and 9 stay empty. Each other cell gets a pin at even odds, but never next to a pin
    // in the column before it, and every pin starts at full height pinWidth.
    for (int i = 1; i < this.topPins.length - 1; ++i) {
      this.savedTopPins[i] = this.topPins[i] = 0;
      if (SoundPlayer.randomInt(0, 1) == 1 && this.topPins[i - 1] != 1) {
        this.savedTopPins[i] = this.topPins[i] = 1;
      }

      b = this.pinWidth;
      this.savedTopHeights[i] = this.topHeights[i] = b;
      this.savedBottomPins[i] = this.bottomPins[i] = 0;
      if (SoundPlayer.randomInt(0, 1) == 1 && this.bottomPins[i - 1] != 1) {
        this.savedBottomPins[i] = this.bottomPins[i] = 1;
      }

      b = this.pinWidth;
      this.savedBottomHeights[i] = this.bottomHeights[i] = b;
    }

    state = 0;
    // the first time in phase 1 an introduction dialog is shown
    if (!introShown && game.phase == 1) {
      introShown = true;
      state = 3;
    }

  }

  public final void handleKey(int keyCode, int action) {
    switch (action) {
      case 0:
        this.turningLeft = true;
        break;
      case 1:
        this.turningLeft = false;
        break;
      case 8:
      case 35:
        // Toggles the pick between facing down (0) and facing up (1 << 14). render also passes
        // this value to drawFrame as the transform.
        direction = (direction == 0 ? 1 << 14 : 0);
        break;
      default:
        switch (keyCode) {
          case -7:
            game.state = 1;
            break;
          default:
        }
    }
  }

  public final void deactivate() {
  }

  public final void render(Graphics g) {
    g.setColor(47, 47, 49);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setColor(58, 65, 73);
    g.fillRect(0, GameCanvas.centerY - 37, GameCanvas.screenWidth, 74);
    g.setColor(62, 69, 77);
    g.fillRect(0, GameCanvas.centerY - 26, GameCanvas.screenWidth, 52);
    g.setColor(68, 72, 76);
    g.fillRect(0, GameCanvas.centerY - 24, GameCanvas.screenWidth, 48);
    g.setColor(71, 75, 79);
    g.fillRect(0, GameCanvas.centerY - 18, GameCanvas.screenWidth, 36);
    g.setColor(73, 77, 82);
    g.fillRect(0, GameCanvas.centerY - 17, GameCanvas.screenWidth, 34);
    g.setColor(78, 81, 86);
    g.fillRect(0, GameCanvas.centerY - 11, GameCanvas.screenWidth, 22);
    g.setColor(81, 85, 90);
    g.fillRect(0, GameCanvas.centerY - 9, GameCanvas.screenWidth, 18);
    g.setColor(47, 47, 49);

    for (int i = 0; i < this.topPins.length; ++i) {
      if (this.topPins[i] == 1) {
        // Pins are pinWidth squares just outside the channel, which is pinSpacing tall and centred
        // on centerY. A shrinking top pin keeps its outer edge and loses height on the channel
        // side.
        g.fillRect(i * this.pinWidth, GameCanvas.centerY - this.pinSpacing / 2 - this.pinWidth, this.pinWidth, this.pinWidth);
      } else if (this.topPins[i] == 2) {
        g.fillRect(i * this.pinWidth, GameCanvas.centerY - this.pinSpacing / 2 - this.pinWidth, this.pinWidth, this.topHeights[i]);
      }

      if (this.bottomPins[i] == 1) {
        g.fillRect(i * this.pinWidth, GameCanvas.centerY + this.pinSpacing / 2, this.pinWidth, this.pinWidth);
      } else if (this.bottomPins[i] == 2) {
        // A shrinking bottom pin is pushed down by the height it has lost, so it also keeps its
        // outer edge.
        g.fillRect(i * this.pinWidth, GameCanvas.centerY + this.pinSpacing / 2 + (this.pinWidth - this.bottomHeights[i]), this.pinWidth, this.bottomHeights[i]);
      }
    }

    // Facing down, the image is anchored by its bottom-right corner at the tip, and facing up by
    // its top-right corner, so it always lies on the pickY side of the tip.
    if (direction == 0) {
      this.pickImage.drawFrame(g, 0, scanX, this.sweepTarget(), Graphics.BOTTOM | Graphics.RIGHT, this.direction);
    } else {
      this.pickImage.drawFrame(g, 0, scanX, this.sweepTarget(), Graphics.TOP | Graphics.RIGHT, this.direction);
    }

    g.setColor(255, 255, 255);
    if (state == 1) {
      TextRenderer.drawStringById(g, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER, 9);
    } else if (state == 2) {
      TextRenderer.drawStringById(g, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER, 10);
    }

    Game.buttonSprite.drawFrame(g, 0, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0), GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0), 0, 0);
    TextRenderer.drawStringById(g, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0) / 2, GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0) / 2, Graphics.HCENTER | Graphics.VCENTER, 1);
  }

  /**
   * Restores the layout saved by activate and puts the pick back at the left edge and centre with
   * no speed.
   */
  private void resetPins() {
    for (int i = 0; i < this.savedTopPins.length; ++i) {
      this.topPins[i] = this.savedTopPins[i];
      this.bottomPins[i] = this.savedBottomPins[i];
      this.topHeights[i] = this.savedTopHeights[i];
      this.bottomHeights[i] = this.savedBottomHeights[i];
    }

    scanX = 0;
    pickVelocity = 0;
    this.pickY = GameCanvas.centerY;
    SoundPlayer.markTime(tickTimer);
    SoundPlayer.markTime(stepTimer);
  }

  public final void update() {
    int step2;
    switch (state) {
      case 0:
        ++this.scanX;
        // The pick moves 1 px per tick and wraps after all ten columns, for example at 240 with 24
        // px pins.
        if (scanX >= this.topPins.length * this.pinWidth) {
          scanX = 0;
        }

        // Steering changes the velocity, not the position, so the pick keeps accelerating by step
        // each tick until the player counter-steers.
        if (this.turningLeft) {
          this.pickVelocity -= this.step;
        } else {
          this.pickVelocity += this.step;
        }

        this.pickY += this.pickVelocity;
        // With centerY 160, pinSpacing 40 and pinWidth 24, the top band runs from 116 to 140 and
        // the bottom band from 180 to 204. Only the pin in the pick's current column is tested,
        // and only when the tip faces that row.
        if (this.sweepTarget() <= GameCanvas.centerY - (this.pinSpacing / 2) && this.sweepTarget() >= GameCanvas.centerY - (this.pinSpacing / 2) - this.pinWidth) {
          if (this.topPins[this.scanX / this.pinWidth] == 1 && this.direction == 1 << 14) {
            this.topPins[this.scanX / this.pinWidth] = 2;
          }
        } else if (this.sweepTarget() >= GameCanvas.centerY + (this.pinSpacing / 2) && this.sweepTarget() <= GameCanvas.centerY + (this.pinSpacing / 2) + this.pinWidth && this.bottomPins[this.scanX / this.pinWidth] == 1 && this.direction == 0) {
          this.bottomPins[this.scanX / this.pinWidth] = 2;
        }

        // Each triggered pin loses 1 px of height per tick and is marked cleared on the tick after
        // it reaches 0.
        for (step2 = 0; step2 < this.topPins.length; ++step2) {
          if (this.topPins[step2] == 2) {
            if (this.topHeights[step2] > 0) {
              --this.topHeights[step2];
            } else {
              this.topPins[step2] = 3;
            }
          }

          if (this.bottomPins[step2] == 2) {
            if (this.bottomHeights[step2] > 0) {
              --this.bottomHeights[step2];
            } else {
              this.bottomPins[step2] = 3;
            }
          }
        }

        // Waits on the tick timer with timeLimit, then marks it again so the next wait counts from
        // this point.
        SoundPlayer.waitUntil(tickTimer, (long) timeLimit);
        SoundPlayer.markTime(tickTimer);
        break;
      case 1:
        this.owner.press();
        break;
      case 4:
        game.state = 1;
        break;
      case 3:
        // Opens the intro conversation with this panel passed along, shows the dialog screen and
        // lets play start in state 0.
        game.dialog.open(game.mobs[9], game.conversation, this, 6);
        game.currentScreen = game.dialog;
        state = 0;
        break;
    }

    switch (state) {
      case 0:
        // leaving the channel fails the attempt; clearing every pin succeeds
        if (this.sweepTarget() >= GameCanvas.centerY - (this.pinSpacing / 2) - this.pinWidth && this.pickY >= GameCanvas.centerY - (this.pinSpacing / 2) - this.pinWidth && this.sweepTarget() <= GameCanvas.centerY + (this.pinSpacing / 2) + this.pinWidth && this.pickY <= GameCanvas.centerY + (this.pinSpacing / 2) + this.pinWidth) {
          // The empty loop stops at the first column that still holds a pin, so reaching length
          // means no pin is left.
          for (step2 = 0; step2 < this.topPins.length && (this.topPins[step2] == 3 || this.topPins[step2] == 0) && (this.bottomPins[step2] == 3 || this.bottomPins[step2] == 0); ++step2) {
          }

          if (step2 == this.topPins.length) {
            state = 1;
          }
        } else {
          state = 2;
        }
        break;
      case 1:
        // The win message stays up during this wait. State 4 then returns the game to state 1 on
        // the next update. owner.press already ran in the first switch of this same call.
        SoundPlayer.waitUntil(stepTimer, 2500L);
        SoundPlayer.markTime(stepTimer);
        state = 4;
        break;
      case 2:
        // After the failure message, the saved layout is restored and play restarts in state 0.
        SoundPlayer.waitUntil(stepTimer, 1000L);
        SoundPlayer.markTime(stepTimer);
        this.resetPins();
        state = 0;
    }

  }
}
