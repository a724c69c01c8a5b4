package app.game;

import javax.microedition.lcdui.Graphics;

public final class Mob extends DirectionalSprite {
    private static byte[] pursuitFrames;
    public static byte[] deathFrames;
    public static byte[] attackFrames;
    public static int frameDelay;
    private static byte[] chaseFrames;
    public static byte[] walkFrames;
    private static byte[] idleFrames;
    public static byte[] chargeFrames;
    public static byte[] fleeFrames;
    public static byte[] directionFrames;
    public static byte[] jumpFrames;
    public static byte[] runFrames;
    public static SpriteSheet sharedFont;
            
    public int worldX;
    public int worldY;
    public int spawnX;
    public int spawnY;
    private Player2 target;
    public boolean stuck;
    public boolean blocked;
    private byte attackRange;
    private byte viewAngle;
    private byte sightRange;
    private byte fleeRange;
    public byte kind;
    public boolean paused;
    public Panel panel;
    public boolean alive;
    // opened: a lock that has been picked
    public boolean active;
    public short[][][] mapTiles;
    public short[][][] mapHeights;
    public CounterSprite[][][] tileObjects;
    public byte frameIndex2;
    private byte aggression;
    
    private int[] historyX;
    private int[] historyY;
    private int historyIndex;
    
    private int turnStep;
    private int heading2;
    private int velX;
    private int velY;

    static {
        fleeFrames = new byte[]{47, 48, 49, 50, 51, 52, 53};
        directionFrames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 1, 1, 2, 2, 3, 3};
        chargeFrames = new byte[]{38, 39, 40, 41, 42, 43, 44, 45, 46};
        walkFrames = new byte[]{8, 9, 10, 11, 12, 13, 14, 15};
        runFrames = new byte[]{26, 27, 28, 29, 30, 31, 32};
        attackFrames = new byte[]{17, 18, 19, 20, 21, 22, 23, 24};
        deathFrames = new byte[]{61, 62, 63};
        jumpFrames = new byte[]{64, 65, 66, 67};
        chaseFrames = new byte[]{81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81,81, 82,82,82,82,82,82,83,83,83,83,83,83,84,84,84,84,84,84};
        pursuitFrames = new byte[]{75,75,75,76,76,76,77,77,77,78,78,78,79,79,79,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80,80};
        idleFrames = new byte[]{73,};
        sharedFont = null;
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
            this.mode = 50;
            this.flags = 1;
            break;
        case 1:
            this.frames = Mob.idleFrames;
            break;
        case 2:
            this.frames = Mob.chaseFrames;
            break;
        case 3:
            this.frames = Mob.pursuitFrames;
            break;
        }
        this.type = 0;
        this.width = 5;
        this.height = 5;
        this.target = target;
        this.mapTiles = this.mapTiles;
        this.mapHeights = this.mapHeights;
        this.aggression = aggression;
        this.attackRange = 40;
        this.viewAngle = 90;
        this.sightRange = 80;
        this.fleeRange = 80;
        this.stuck = false;
        this.blocked = false;
        this.paused = false;
        this.alive = true;
        this.heading2 = 0;
        this.turnStep = 10;
    }


    public final void set(int x, int y, int width, int height, int speed, int heading) {
        if (!this.paused) {
            super.set(x, y);
            this.spawnX = x;
            this.spawnY = y;
            this.worldX = this.spawnX + width;
            this.worldY = this.spawnY + height;
            this.heading = Game.angleBetween(this.positionX, this.positionY, this.worldX, this.worldY);
            this.heading2 = this.heading;
        }
    }
    
    private void updateVelocity() {
        this.heading = Game.angleBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
        this.velX = this.width * Trig.sin(this.heading) >> 16;
        this.velY = -(this.height * Trig.cos(this.heading) >> 16);
    }

    
    private void startFlee() {
        this.type = 26;
        this.frames = Mob.fleeFrames;
        this.updateDrawFlags();
        this.frameIndex = 0;
    }

    private boolean canAttack() {
        boolean attack = false;
        if (!this.alive) {
            if (this.target.crouching) {
                return attack;
            }
            double distance = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if (distance < this.fleeRange) {
                attack = true;
            }
        }
        return attack;
    }


    private boolean isPathClear(int targetAngle) {
        boolean clear = false;
        if (!this.alive) {
            double play2Dist = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if (play2Dist < this.sightRange) {
                if (this.heading2 < 0) {
                    this.heading2 += 360;
                }
                int stepHeading = -1;
                if (this.heading2 - this.viewAngle / 2 > 0) {
                    stepHeading = this.heading2 - this.viewAngle / 2;
                }
                else {
                    stepHeading = 360 + this.heading2 - this.viewAngle / 2;
                }
                if ((targetAngle > stepHeading && targetAngle < this.heading2 + this.viewAngle / 2) || (stepHeading >= 270 && stepHeading <= 360 && (targetAngle > stepHeading || targetAngle < this.heading2 + this.viewAngle / 2))) {
                    boolean wall = false;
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
                        clear = true;
                    }
                }
            }
        }
        return clear;
    }
    public final boolean isMoving() {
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
            if (Mob.sharedFont == null) {
                Mob.sharedFont = new SpriteSheet(path, 0);
            }
            this.spriteSheet = Mob.sharedFont;
        }
        catch (Exception ex) {}
    }

    public final void startChase() {
        if (this.type != 22) {
            this.updateDrawFlags();
            this.type = 23;
            if (this.worldX > this.spawnX) {
                this.frames = Mob.chargeFrames;
            }
            else if (this.worldY > this.spawnY) {
                this.frames = Mob.attackFrames;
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
        this.spriteSheet.drawFrame(graphics, 74, Game.scrollBaseX + this.positionX + 2 - Game.viewX, Game.scrollBaseY + this.positionY + 10 + -Game.viewY, 33, this.mirrorFlag);
    }

    public final void reset() {
        this.type = 0;
        this.width = 5;
        this.height = 5;
        this.positionX = this.spawnX;
        this.positionY = this.spawnY;
        this.heading = Game.angleBetween(this.positionX, this.positionY, this.worldX, this.worldY);
        this.heading2 = this.heading;
        this.updateDrawFlags();
        this.stuck = false;
        this.blocked = false;
    }

    public final void setMapData(final short[][][] mapTiles, final short[][][] tiles, final CounterSprite[][][] counters) {
        this.mapTiles = mapTiles;
        this.mapHeights = tiles;
        this.tileObjects = counters;
        this.frameIndex2 = 0;
    }


    private void startWait() {
        if (this.type != 8) {
            this.type = 8;
            this.frames = Mob.directionFrames;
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
        final byte[] frames = this.frames;
        int h = heading;
        if (h < 0) {
            h += 360;
        }
        if (h >= 45 && h < 135) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.jumpFrames;
                break;
            }
            default: {
                this.frames = Mob.runFrames;
                break;
            }
            }
        }
        else if (h >= 225 && h < 315) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.deathFrames;
                break;
            }
            default: {
                this.frames = Mob.attackFrames;
                break;
            }
            }
        }
        else if (h >= 135 && h < 225) {
            switch (this.type) {
            case 26: {
                this.frames = Mob.fleeFrames;
                break;
            }
            default: {
                this.frames = Mob.chargeFrames;
                break;
            }
            }
        }
        else {
            switch (this.type) {
            case 26: {
                this.frames = Mob.fleeFrames;
                break;
            }
            default: {
                this.frames = Mob.walkFrames;
                break;
            }
            }
        }
        if (this.frames != frames) {
            this.frameIndex = 0;
        }
    }

    private void updateState() {
        switch (this.type) {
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
            this.velX = this.width * Trig.sin(this.heading2) >> 16;
            this.velY = -(this.height * Trig.cos(this.heading2) >> 16);
            this.move(this.velX, this.velY);
            final int targetAngle = Game.angleBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if ((this.positionX >= this.worldX && this.positionY >= this.worldY) || (this.positionX <= this.spawnX && this.positionY <= this.spawnY)) {
                this.heading2 = -this.heading2;
                if (this.heading2 == 0) {
                    this.heading2 = 180;
                }
                else if (this.heading2 == -180) {
                    this.heading2 = 0;
                }
                this.heading = this.heading2;
                this.startWait();
            }
            this.stuck = this.isPathClear(targetAngle);
            this.blocked = this.canAttack();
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
                    this.mode -= this.target.flags / 2;
            }
            else if (this.mode>0)
                this.mode -= this.target.flags;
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
        if (this.type != 8 && this.type != 27 && this.type != 29) {
            this.setFacing(this.heading);
        }
    }

    private void updateChase() {
        switch (this.type) {
        case 4: {
            final double distance = distanceBetween(this.positionX, this.positionY, this.target.positionX, this.target.positionY);
            if (distance <= this.attackRange) {
                this.startFlee();
                break;
            }
            break;
        }
        case 28: {
        }
        case 27: {
            if (this.animationEnded) {
                this.startChase();
                break;
            }
            break;
        }
        case 8: {
            this.type = 23;
            break;
        }
        case 23: {
            if (this.stuck || this.blocked) {
                this.width = 11;
                this.height = 11;
                this.startAttack();
                this.game.startSiren();
                return;
            }
            break;
        }
        case 25: {
            if (this.rollAggression()) {
                this.startFlee();
                break;
            }
            break;
        }
        case 26: {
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
        this.positionX += deltaX;
        this.positionY += deltaY;
        int h = this.heading;
        this.velX = 0;
        this.velY = 0;
        final int[] result = {
                0, 0
            };
        int[] turnPath = null;
        turnPath = this.tileAhead(this.positionX + this.getHeight() / 2, this.positionY);
        if (turnPath[0] == 0 && turnPath[1] == 0) {
            turnPath = this.tileAhead(this.positionX - this.getHeight() / 2, this.positionY);
        }
        if (turnPath[0] != 0 || turnPath[1] != 0 || this.game.hitsActor(this, 0, 0)) {
            // reverse the turn direction when blocked again near a recently blocked spot
            for (int i = 0; i < this.historyX.length; ++i) {
                if ((this.positionX == this.historyX[i] && this.positionY > this.historyY[i] - 2 && this.positionY < this.historyY[i] + 2) || (this.positionX > this.historyX[i] - 2 && this.positionX < this.historyX[i] + 2 && this.positionY == this.historyY[i])) {
                    this.turnStep = -this.turnStep;
                }
            }
            if (this.historyIndex == this.historyX.length - 1) {
                this.historyIndex = 0;
            }
            else {
                this.historyIndex = this.historyIndex + 1;
            }
            this.historyX[this.historyIndex] = this.positionX;
            this.historyY[this.historyIndex] = this.positionY;
            this.positionX -= deltaX;
            this.positionY -= deltaY;
            turnPath = null;
            while (true) {
                if ((h += this.turnStep) > 360) {
                    h -= 360;
                }
                else if (h < 0) {
                    h += 360;
                }
                this.velX = this.width * Trig.sin(h) >> 16;
                this.velY = -(this.height * Trig.cos(h) >> 16);
                if ((turnPath = this.tileAhead(this.positionX + this.velX + this.getHeight() / 2, this.positionY + this.velY))[0] == 0 && turnPath[1] == 0) {
                    turnPath = this.tileAhead(this.positionX + this.velX - this.getHeight() / 2, this.positionY + this.velY);
                }
                if (turnPath[0] == 0 && turnPath[1] == 0 && (!this.game.hitsActor(this, this.velX, this.velY) || h == this.heading)) {
                    break;
                }
            }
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

    private void startAttack() {
        if (this.type != 4 && this.type != 22) {
            this.type = 4;
            this.frames = Mob.chargeFrames;
            this.frameIndex = 0;
        }
    }
}
