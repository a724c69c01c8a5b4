/*
 * Implements a map actor whose behaviour depends on kind. tick drives only kind 0, while kinds 1
 * to 3 just get a fixed frame table in the constructor. For kind 0, think runs each frame:
 * updateState moves the mob according to its type and refreshes seesPlayer and hearsPlayer,
 * updateChase changes type from those results, and setFacing then picks walk or catch frames from
 * heading. move applies a step with tile and actor collision, turning by turnStep until it finds a
 * free direction. The mob also carries the talk arrays that MessageBox reads, plus an active flag
 * that press sets.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Mob extends DirectionalSprite {
    private static byte[] pursuitFrames;
    public static byte[] catchLeftFrames;
    public static byte[] walkLeftFrames;
    public static int frameDelay;
    private static byte[] lockFrames;
    public static byte[] walkUpFrames;
    private static byte[] idleFrames;
    public static byte[] walkDownFrames;
    public static byte[] catchFrames;
    public static byte[] lookFrames;
    public static byte[] catchRightFrames;
    public static byte[] walkRightFrames;
    /**
     * Loaded once by the first loadImages call and reused by every later mob.
     */
    public static SpriteSheet sharedSheet;
            
    /**
     * The patrol runs between the spawn point and routeEnd, which is spawn plus the route size
     * given to set.
     */
    public int routeEndX;
    public int routeEndY;
    public int spawnX;
    public int spawnY;
    private Player2 target;
    public boolean seesPlayer;
    public boolean hearsPlayer;
    /**
     * Range and view limits compared against distanceBetween of the two positions; viewAngle is
     * the full width of the view cone in degrees.
     */
    private byte catchRange;
    private byte viewAngle;
    private byte sightRange;
    private byte hearingRange;
    public byte kind;
    public boolean paused;
    public Panel panel;
    public boolean ignoresPlayer;
    // opened: a lock that has been picked
    public boolean active;
    public short[][][] talkLines;
    public short[][][] talkPortraits;
    public CounterSprite[][][] talkItems;
    public byte talkPage;
    /**
     * Compared with a random value from 0 to 99 in rollAggression, so higher values pass more
     * often.
     */
    private byte aggression;
    
    /**
     * Ring of the last four blocked positions, which move uses to flip the turn direction.
     */
    private int[] historyX;
    private int[] historyY;
    private int historyIndex;
    
    /**
     * Degrees added to the heading per trial while blocked; its sign is flipped to turn the other
     * way.
     */
    private int turnStep;
    /**
     * Heading along the patrol route; canSee centres the view cone on it.
     */
    private int patrolHeading;
    private int velX;
    private int velY;

    static {
        catchFrames = new byte[]{47, 48, 49, 50, 51, 52, 53};
        lookFrames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 1, 1, 2, 2, 3, 3};
        walkDownFrames = new byte[]{38, 39, 40, 41, 42, 43, 44, 45, 46};
        walkUpFrames = new byte[]{8, 9, 10, 11, 12, 13, 14, 15};
        walkRightFrames = new byte[]{26, 27, 28, 29, 30, 31, 32};
        walkLeftFrames = new byte[]{17, 18, 19, 20, 21, 22, 23, 24};
        catchLeftFrames = new byte[]{61, 62, 63};
        catchRightFrames = new byte[]{64, 65, 66, 67};
        lockFrames = new byte[]{81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81, 82,82,82,82,82,82,83,83,83,83,83,83,84,84,84,84,84,84};
        pursuitFrames = new byte[]{75,75,75,76,76,76,77,77,77,78,78,78,79,79,79,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80};
        idleFrames = new byte[]{73,};
        sharedSheet = null;
        frameDelay = 2;
    }

    public Mob(byte kind, TileMap tileMap, Game game, String imgPath, Player2 target, int spawnX, int spawnY, byte aggression) {
        super(tileMap, game, imgPath, spawnX, spawnY);
        this.historyX = new int[4];
        this.historyY = new int[4];
        this.historyIndex = 0;
        this.kind = kind;
        switch (this.kind) {
        case 0:
            // Kind 0 starts with mode 50, which updateState reduces while the type is 27.
            this.mode = 50;
            this.strength = 1;
            break;
        case 1:
            this.frames = Mob.idleFrames;
            break;
        case 2:
            this.frames = Mob.lockFrames;
            break;
        case 3:
            this.frames = Mob.pursuitFrames;
            break;
        }
        this.type = 0;
        // width and height also scale every step, so a patrol step is 5 pixels and a chase step is
        // 11.
        this.width = 5;
        this.height = 5;
        this.target = target;
        this.aggression = aggression;
        this.catchRange = 40;
        this.viewAngle = 90;
        this.sightRange = 80;
        this.hearingRange = 80;
        this.seesPlayer = false;
        this.hearsPlayer = false;
        this.paused = false;
        // While this stays true, canSee and canHear always return false.
        this.ignoresPlayer = true;
        this.patrolHeading = 0;
        this.turnStep = 10;
    }


    public final void set(int x, int y, int routeWidth, int routeHeight, int speed, int heading) {
        // Ignored while paused, so a paused mob keeps its route.
        if (!this.paused) {
            super.set(x, y);
            this.spawnX = x;
            this.spawnY = y;
            this.routeEndX = this.spawnX + routeWidth;
            this.routeEndY = this.spawnY + routeHeight;
            this.heading = Game.angleBetween(this.positionX, this.positionY, this.routeEndX, this.routeEndY);
            this.patrolHeading = this.heading;
        }
    }
    
    private void updateVelocity() {
        this.heading = Game.angleBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
        // Step length along the heading scales by width on x and by height on y, with the cosine
        // term negated so heading 0 moves toward smaller y.
        this.velX = this.width * Trig.sin(this.heading) >> 16;
        this.velY = -(this.height * Trig.cos(this.heading) >> 16);
    }

    
    private void startCatch() {
        this.type = 26;
        this.frames = Mob.catchFrames;
        // Draw flags are updated before the frame index is reset to start the catch animation.
        this.updateDrawFlags();
        this.frameIndex = 0;
    }

    private boolean canHear() {
        boolean heard = false;
        if (!this.ignoresPlayer) {
            // A crouching player is never heard.
            if (this.target.crouching) {
                return heard;
            }
            double distance = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if (distance < this.hearingRange) {
                heard = true;
            }
        }
        return heard;
    }


    private boolean canSee(int targetAngle) {
        boolean seen = false;
        if (!this.ignoresPlayer) {
            double distance = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if (distance < this.sightRange) {
                // Brings a heading negated by the patrol turnaround back into 0 to 359.
                if (this.patrolHeading < 0) {
                    this.patrolHeading += 360;
                }
                int viewStart = -1;
                // Example: heading 30 with a 90-degree cone gives 30 - 45 = -15, which wraps to a
                // start of 345 and an end of 75. The second half of the test then accepts a target
                // above 345 or below 75.
                if (this.patrolHeading - this.viewAngle / 2 > 0) {
                    viewStart = this.patrolHeading - this.viewAngle / 2;
                }
                else {
                    viewStart = 360 + this.patrolHeading - this.viewAngle / 2;
                }
                if ((targetAngle > viewStart && targetAngle < this.patrolHeading + this.viewAngle / 2) || (viewStart >= 270 && viewStart <= 360 && (targetAngle > viewStart || targetAngle < this.patrolHeading + this.viewAngle / 2))) {
                    boolean wall = false;
                    // The ray checks sightRange / 40 tile-sized steps (2 at range 80) along the
                    // target angle, and any non-zero tileAhead result counts as a wall.
                    int sightSteps = this.sightRange / 40;
                    int probeX = this.positionX;
                    int probeY = this.positionY;
                    for (int s = 0; s < sightSteps && !wall; ++s) {
                        int stepX = this.tileMap.tileWidth * Trig.sin(targetAngle) >> 16;
                        int stepY = -(this.tileMap.tileHeight * Trig.cos(targetAngle) >> 16);
                        probeX += stepX;
                        probeY += stepY;
                        int[] probe;
                        if ((probe = this.tileAhead(probeX, probeY))[0] != 0 || probe[1] != 0) {
                            wall = true;
                        }
                    }
                    if (!wall) {
                        seen = true;
                    }
                }
            }
        }
        return seen;
    }
    public final boolean isMoving() {
        // True for any type other than 0.
        if (this.type != 0) {
            return true;
        }
        return false;
    }

    public final boolean isDead() {
        if (this.type == 22) {
            return true;
        }
        return false;
    }

    protected final void loadImages(final String path) {
        try {
            if (Mob.sharedSheet == null) {
                Mob.sharedSheet = new SpriteSheet(path, 0);
            }
            this.spriteSheet = Mob.sharedSheet;
        }
        catch (Exception ex) {}
    }

    public final void startPatrol() {
        // A mob of type 22 never resumes patrolling.
        if (this.type != 22) {
            this.updateDrawFlags();
            this.type = 23;
            // Frames follow the route direction: walkDown when the route ends further right,
            // otherwise walkLeft when it ends lower; otherwise the current frames are kept.
            if (this.routeEndX > this.spawnX) {
                this.frames = Mob.walkDownFrames;
            }
            else if (this.routeEndY > this.spawnY) {
                this.frames = Mob.walkLeftFrames;
            }
            this.frameIndex = 0;
        }
    }

    public final void paint(final Graphics graphics) {
        switch (this.kind) {
        case 0: {
            super.paint(graphics);
            break;
        }
        case 1: {
            super.paint(graphics);
            break;
        }
        case 2: {
            super.paint(graphics);
            break;
        }
        case 3: {
            // Kind 3 draws frame 74 offset by (2, 10) in screen coordinates before its body, and
            // kinds above 4 draw nothing.
            this.drawLabel(graphics);
            super.paint(graphics);
            break;
        }
        case 4: {
            super.paint(graphics);
            break;
        }
        default: {
            break;
        }
        }
    }

    private void drawLabel(final Graphics graphics) {
        this.spriteSheet.drawFrame(graphics, 74, Game.scrollBaseX + this.positionX + 2 - Game.viewX, Game.scrollBaseY + this.positionY + 10 - Game.viewY, 33, this.mirrorFlag);
    }

    public final void reset() {
        // Returns to type 0 at the spawn point with the 5-pixel step, faces the route end again
        // and clears both detection flags.
        this.type = 0;
        this.width = 5;
        this.height = 5;
        this.positionX = this.spawnX;
        this.positionY = this.spawnY;
        this.heading = Game.angleBetween(this.positionX, this.positionY, this.routeEndX, this.routeEndY);
        this.patrolHeading = this.heading;
        this.updateDrawFlags();
        this.seesPlayer = false;
        this.hearsPlayer = false;
    }

    public final void setTalk(final short[][][] lines, final short[][][] portraits, final CounterSprite[][][] items) {
        this.talkLines = lines;
        this.talkPortraits = portraits;
        this.talkItems = items;
        this.talkPage = 0;
    }


    private void startWait() {
        // Does not restart the look animation if the mob is already waiting.
        if (this.type != 8) {
            this.type = 8;
            this.frames = Mob.lookFrames;
            this.frameIndex = 0;
            this.animationEnded = false;
        }
    }

    private boolean rollAggression() {
        return this.aggression >= SoundPlayer.randomInt(0, 99);
    }

    public final void tick() {
        switch (this.kind) {
        case 0: {
            this.think();
            break;
        }
        }
    }

    private void setFacing(final int heading) {
        final byte[] previousFrames = this.frames;
        int h = heading;
        // Example: -90 becomes 270, which falls in 225 to 314 and picks the left frames.
        if (h < 0) {
            h += 360;
        }
        if (h >= 45 && h < 135) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.catchRightFrames;
                break;
            }
            default: {
                this.frames = Mob.walkRightFrames;
                break;
            }
            }
        }
        else if (h >= 225 && h < 315) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.catchLeftFrames;
                break;
            }
            default: {
                this.frames = Mob.walkLeftFrames;
                break;
            }
            }
        }
        else if (h >= 135 && h < 225) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.catchFrames;
                break;
            }
            default: {
                this.frames = Mob.walkDownFrames;
                break;
            }
            }
        }
        else {
            switch (this.type) {
            case 26: {
                this.frames = Mob.catchFrames;
                break;
            }
            default: {
                this.frames = Mob.walkUpFrames;
                break;
            }
            }
        }
        // frameIndex resets only when the table changes, so the animation keeps running while the
        // heading stays within one quadrant.
        if (this.frames != previousFrames) {
            this.frameIndex = 0;
        }
    }

    private void updateState() {
        switch (this.type) {
        // A chasing mob steps toward the target every frame, and a clampPosition hit flips the
        // turn direction.
        case 4: {
            this.updateVelocity();
            this.move(this.velX, this.velY);
            if (this.clampPosition()) {
                this.turnStep = -this.turnStep;
                break;
            }
            break;
        }
        case 22: {
            break;
        }
        case 8: {
            break;
        }
        case 23: {
            this.velX = this.width * Trig.sin(this.patrolHeading) >> 16;
            this.velY = -(this.height * Trig.cos(this.patrolHeading) >> 16);
            this.move(this.velX, this.velY);
            final int targetAngle = Game.angleBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            // At either end of the route the heading is negated, with 0 mapped to 180 and -180 to
            // 0; for example, 90 becomes -90. The mob then starts waiting.
            if ((this.positionX >= this.routeEndX && this.positionY >= this.routeEndY) || (this.positionX <= this.spawnX && this.positionY <= this.spawnY)) {
                this.patrolHeading = -this.patrolHeading;
                if (this.patrolHeading == 0) {
                    this.patrolHeading = 180;
                }
                else if (this.patrolHeading == -180) {
                    this.patrolHeading = 0;
                }
                this.heading = this.patrolHeading;
                this.startWait();
            }
            // Detection is checked on every patrol frame, after the step.
            this.seesPlayer = this.canSee(targetAngle);
            this.hearsPlayer = this.canHear();
            if (this.clampPosition()) {
                this.turnStep = -this.turnStep;
                break;
            }
            break;
        }
        case 25:
        case 26: {
            break;
        }
        case 27: {
            if (this.type == 28) {
                if (this.mode>0)
                    this.mode -= this.target.strength / 2;
            }
            else if (this.mode>0)
                this.mode -= this.target.strength;
            // The heading is taken from the target toward the mob and passed through baseOffset,
            // so the mob moves away from the target.
            this.heading = this.baseOffset(Game.angleBetween(this.target.positionX, this.target.positionY, this.positionX, this.positionY));
            this.velX = this.width * Trig.sin(this.heading) >> 16;
            this.velY = -(this.height * Trig.cos(this.heading) >> 16);
            this.move(this.velX, this.velY);
            break;
        }
        }
    }

    private void think() {
        this.updateState();
        this.updateByKind();
        // Types 8, 27 and 29 keep the frames they set themselves.
        if (this.type != 8 && this.type != 27 && this.type != 29) {
            this.setFacing(this.heading);
        }
    }

    private void updateChase() {
        switch (this.type) {
        case 4: {
            final double distance = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            // A chasing mob within catchRange starts the catch.
            if (distance <= this.catchRange) {
                this.startCatch();
                break;
            }
            break;
        }
        case 28: {
        }
        // Type 28 falls through to this case, and both resume patrolling once the animation ends.
        case 27: {
            if (this.animationEnded) {
                this.startPatrol();
                break;
            }
            break;
        }
        case 8: {
            // Type 8 returns to patrol on the next updateChase call.
            this.type = 23;
            break;
        }
        case 23: {
            // On detection, the step grows to 11 pixels, the chase starts and the game starts its
            // siren.
            if (this.seesPlayer || this.hearsPlayer) {
                this.width = 11;
                this.height = 11;
                this.startChase();
                this.game.startSiren();
                return;
            }
            break;
        }
        case 25: {
            // After a catch, each frame's aggression roll can start another catch.
            if (this.rollAggression()) {
                this.startCatch();
                break;
            }
            break;
        }
        case 26: {
            // When the catch animation ends, the mob goes to type 25 and the target's mode is set
            // to 0.
            if (this.animationEnded) {
                this.type = 25;
                this.target.mode = 0;
            }
            if (this.mode <= 0) {
                return;
            }
            break;
        }
        }
    }



    private void updateByKind() {
        switch (this.kind) {
        case 0: {
            this.updateChase();
            break;
        }
        }
    }
    
    public final void move(final int deltaX, final int deltaY) {
        // The step is applied first, then tiles are probed at both horizontal edges, half the
        // width either side.
        this.positionX += deltaX;
        this.positionY += deltaY;
        int h = this.heading;
        this.velX = 0;
        this.velY = 0;
        int[] turnPath = this.tileAhead(this.positionX + this.getWidth() / 2, this.positionY);
        if (turnPath[0] == 0 && turnPath[1] == 0) {
            turnPath = this.tileAhead(this.positionX - this.getWidth() / 2, this.positionY);
        }
        if (turnPath[0] != 0 || turnPath[1] != 0 || this.game.hitsActor(this, 0, 0)) {
            // reverse the turn direction when blocked again near a recently blocked spot
            for (int i = 0; i < this.historyX.length; ++i) {
                // Nearby means the same x with y within 1, or the same y with x within 1.
                if ((this.positionX == this.historyX[i] && this.positionY > this.historyY[i] - 2 && this.positionY < this.historyY[i] + 2) || (this.positionX > this.historyX[i] - 2 && this.positionX < this.historyX[i] + 2 && this.positionY == this.historyY[i])) {
                    this.turnStep = -this.turnStep;
                }
            }
            // The ring index advances before each write and wraps after 3, so the first blocked
            // spot is stored at index 1.
            if (this.historyIndex == this.historyX.length - 1) {
                this.historyIndex = 0;
            }
            else {
                this.historyIndex = this.historyIndex + 1;
            }
            this.historyX[this.historyIndex] = this.positionX;
            this.historyY[this.historyIndex] = this.positionY;
            // The blocked step is undone before searching for a new direction.
            this.positionX -= deltaX;
            this.positionY -= deltaY;
            turnPath = null;
            // Rotates h by turnStep, wrapping into 0 to 360 (355 plus 10 becomes 5), until the
            // step along h hits no tile. An actor in the way is ignored once h comes back to the
            // original heading.
            while (true) {
                if ((h += this.turnStep) > 360) {
                    h -= 360;
                }
                else if (h < 0) {
                    h += 360;
                }
                this.velX = this.width * Trig.sin(h) >> 16;
                this.velY = -(this.height * Trig.cos(h) >> 16);
                if ((turnPath = this.tileAhead(this.positionX + this.velX + this.getWidth() / 2, this.positionY + this.velY))[0] == 0 && turnPath[1] == 0) {
                    turnPath = this.tileAhead(this.positionX + this.velX - this.getWidth() / 2, this.positionY + this.velY);
                }
                if (turnPath[0] == 0 && turnPath[1] == 0 && (!this.game.hitsActor(this, this.velX, this.velY) || h == this.heading)) {
                    break;
                }
            }
            // If the search came back to the original heading, the mob stays where it is this
            // frame.
            if (h != this.heading) {
                this.positionX += this.velX;
                this.positionY += this.velY;
            }
        }
        this.heading = h;
    }
    
    public final void press() {
        this.active = true;
    }

    private void startChase() {
        // Does not restart an ongoing chase or move a type 22 mob.
        if (this.type != 4 && this.type != 22) {
            this.type = 4;
            this.frames = Mob.walkDownFrames;
            this.frameIndex = 0;
        }
    }
}
