/*
 * Shows a dialogue panel: a black box grows from the screen centre, shows a mob's lines one at a
 * time with a portrait, then shrinks away and hands control back. open records which mob and
 * conversation to show, and activate starts the opening slide. update grows or shrinks
 * currentHeight, and checkDone changes state when the target height is reached. Keys act only
 * while the box is fully open: they step through the lines of the current page, and past the last
 * line advanceText gives out the page's items, moves the mob to its next page and starts closing.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class MessageBox implements Panel {
    public static SpriteSheet font;
    private short currentHeight;
    private short closedHeight;
    private short openHeight;
    private byte slideSpeed;
    /**
     * 0 while opening, 1 while closing, 2 while open and showing text, 3 when closed.
     */
    private byte state;
    private short textWidth;
    private short textWrap;
    /**
     * First index into the owner's talk arrays; talkPage is the second and textLine the third.
     */
    private short conversation;
    private short textLine;
    private Game game;
    int closeTarget;
    private Mob owner;
    Panel onClose;
    
    public MessageBox(final String path, final Game g) {
        this.currentHeight = 12;
        this.closedHeight = 12;
        // Example: on a 240x320 screen, openHeight is 80, textWrap is 150 (room is left for the
        // portrait), and textWidth is 200.
        this.openHeight = (short)(GameCanvas.screenHeight / 4);
        this.textWrap = (short)(GameCanvas.screenWidth - 20 - 20 - 40 - 10);
        this.textWidth = (short)(GameCanvas.screenWidth - 40);
        this.textLine = 0;
        this.state = 3;
        this.game = g;
        try {
            // font is static, so the last MessageBox built sets it for all of them; a load
            // exception is swallowed and leaves the previous value in place.
            MessageBox.font = new SpriteSheet(path, 24926);
        }
        catch (Exception ex) {}
    }
    
    private void advanceText() {
        // Items attached to this conversation page go into game.inventory, and a null array at any
        // level skips the handout.
        if (this.owner.talkItems != null && this.owner.talkItems[this.conversation] != null && this.owner.talkItems[this.conversation][this.owner.talkPage] != null) {
            for (int i = 0; i < this.owner.talkItems[this.conversation][this.owner.talkPage].length; ++i) {
                this.game.inventory.addItem(this.owner.talkItems[this.conversation][this.owner.talkPage][i]);
            }
        }
        // The page advances only if another page exists, so the last page is shown again on later
        // opens.
        if (this.owner.talkPage < this.owner.talkLines[this.conversation].length - 1) {
            ++this.owner.talkPage;
        }
        // Any advance starts the closing slide.
        if (this.state != 1) {
            this.state = 1;
        }
    }
    
    public final void open(final Mob src, final short conversation, final Panel callback, final int closeTarget) {
        // The page resets to 0 only when the conversation changes, so reopening the same
        // conversation continues from the mob's saved talkPage.
        if (this.conversation != conversation) {
            src.talkPage = 0;
        }
        this.conversation = conversation;
        this.onClose = callback;
        this.closeTarget = closeTarget;
        this.owner = src;
        this.activate();
    }
    
    @Override
    public final void activate() {
        // The slide starts fast at 22, and update slows it by 2 per frame down to 2.
        this.slideSpeed = 22;
        this.textLine = 0;
        if (this.state != 0) {
            this.state = 0;
        }
        TextRenderer.selectFont("res/fuente");
    }
    
    @Override
    public final void handleKey(final int sym, final int button) {
        // Input is ignored while the box is sliding or closed.
        if (this.state == 2) {
            // Keys 42 and -7 skip the rest of the page; any other key shows the next line and
            // advances after the last one.
            if (sym != 42 && sym != -7) {
                if (this.textLine >= this.owner.talkLines[this.conversation][this.owner.talkPage].length - 1) {
                    this.advanceText();
                }
                else {
                    ++this.textLine;
                }
            }
            else {
                this.advanceText();
            }
        }
    }
    
    @Override
    public final void deactivate() {
    }
    
    @Override
    public final void render(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(10, GameCanvas.centerY - this.currentHeight / 2, GameCanvas.screenWidth - 20, this.currentHeight);
        // The number of side border tiles is currentHeight divided by the tile height, so the
        // border grows along with the box.
        final int dialogHeight = this.currentHeight / MessageBox.font.getFrameHeight(1);
        for (int i = 0; i < dialogHeight; ++i) {
            MessageBox.font.drawFrame(graphics, 1, 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY - this.currentHeight / 2 + i * MessageBox.font.getFrameHeight(1), 0, 0);
            MessageBox.font.drawFrame(graphics, 1, GameCanvas.screenWidth - 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY - this.currentHeight / 2 + i * MessageBox.font.getFrameHeight(1), 0, 8192);
        }
        // The top and bottom edges reuse the same frame, with the count taken from the usable
        // width divided by the frame height.
        final int dialogWidth = (GameCanvas.screenWidth - 20) / MessageBox.font.getFrameHeight(1);
        for (int j = 0; j < dialogWidth; ++j) {
            MessageBox.font.drawFrame(graphics, 1, 10 + MessageBox.font.getFrameHeight(1) / 2 + j * MessageBox.font.getFrameHeight(1), GameCanvas.centerY + this.currentHeight / 2 - MessageBox.font.getFrameWidth(1) / 2, 0, 90);
            MessageBox.font.drawFrame(graphics, 1, 10 + MessageBox.font.getFrameHeight(1) / 2 + j * MessageBox.font.getFrameHeight(1), GameCanvas.centerY - this.currentHeight / 2 - MessageBox.font.getFrameWidth(1) / 2, 0, 270);
        }
        MessageBox.font.drawFrame(graphics, 0, 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY - this.currentHeight / 2 - MessageBox.font.getHeight2() / 2, 0, 0);
        MessageBox.font.drawFrame(graphics, 0, GameCanvas.screenWidth - 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY - this.currentHeight / 2 - MessageBox.font.getHeight2() / 2, 0, 8192);
        MessageBox.font.drawFrame(graphics, 2, 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY + this.currentHeight / 2 - MessageBox.font.getHeight2() / 2, 0, 0);
        MessageBox.font.drawFrame(graphics, 2, GameCanvas.screenWidth - 10 - MessageBox.font.getWidth2() / 2, GameCanvas.centerY + this.currentHeight / 2 - MessageBox.font.getHeight2() / 2, 0, 8192);
        switch (this.state) {
            case 2: {
                // The text is searched for up to five '^' marks. If a fifth is found, everything
                // after it becomes secondLine, with its remaining marks turned into spaces,
                // rewrapped at the full textWidth and drawn 50 pixels lower from x 20.
                String text = TextRenderer.wrapText(TextRenderer.getString(this.owner.talkLines[this.conversation][this.owner.talkPage][this.textLine]), this.textWrap);
                String secondLine = null;
                int j = 0;
                int lines = 0;
                do {
                    j = text.indexOf('^', j + 1);
                    ++lines;
                } while (j != -1 && lines < 5);
                if (j != -1) {
                    secondLine = text.substring(j + 1);
                    secondLine = secondLine.replace('^', ' ');
                    text = text.substring(0, j);
                }
                TextRenderer.drawText(graphics, 70, 10 + GameCanvas.centerY - this.currentHeight / 2, 4, text);
                if (secondLine != null) {
                    secondLine = TextRenderer.wrapText(secondLine, this.textWidth);
                    TextRenderer.drawText(graphics, 20, 10 + GameCanvas.centerY - this.currentHeight / 2 + 50, 4, secondLine);
                }
                // The portrait frame is chosen with the same three indices as the text.
                MessageBox.font.drawFrame(graphics, this.owner.talkPortraits[this.conversation][this.owner.talkPage][this.textLine], 20, 10 + GameCanvas.centerY - this.currentHeight / 2, 0, 0);
                // slideSpeed is reset every frame while the box is open, so closing always starts
                // at 22.
                this.slideSpeed = 22;
                Game.buttonSprite.drawFrame(graphics, 0, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0), GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0), 0, 0);
                TextRenderer.drawStringById(graphics, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0) / 2, GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0) / 2, 3, 4);
                break;
            }
        }
    }
    
    @Override
    public final void update() {
        switch (this.state) {
            case 0: {
                // Example with openHeight 80: height 12 grows to 34, 54, 72 and then 88 as the
                // speed drops 22, 20, 18, 16. The height can overshoot, and checkDone accepts
                // anything at or above the target.
                if (this.currentHeight < this.openHeight) {
                    this.currentHeight += this.slideSpeed;
                    if (this.slideSpeed > 2) {
                        this.slideSpeed -= 2;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (this.currentHeight > this.closedHeight) {
                    this.currentHeight -= this.slideSpeed;
                    if (this.slideSpeed > 2) {
                        this.slideSpeed -= 2;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        this.checkDone();
    }
    
    private void checkDone() {
        // Fully open: text and keys become active.
        if (this.state == 0 && this.currentHeight >= this.openHeight) {
            this.state = 2;
        }
        // Fully closed: control goes to onClose with state closeTarget if a callback was given,
        // otherwise game state 1.
        if (this.state == 1 && this.currentHeight <= this.closedHeight) {
            this.state = 3;
            if (this.onClose != null) {
                this.game.currentScreen = this.onClose;
                this.game.state = this.closeTarget;
                return;
            }
            this.game.state = 1;
        }
    }
}
