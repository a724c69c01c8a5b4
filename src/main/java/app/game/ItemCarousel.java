/*
 * Keeps a fixed row of item slots, fills them as items arrive, and shows them as a horizontally
 * scrolling strip with a frame around the centre slot. addItem either raises the count of an item
 * it already holds, puts a new item in the next free slot, or writes it over a slot whose level is
 * 0. If none of these fits, it holds the item as a pending swap, which the confirm action places
 * into the centre slot. A key press moves centerIndex at once and sets scrollDir; update then
 * slides scrollOffset until it lands on a slot boundary, and layoutSlots rebuilds the visible
 * window around centerIndex. render draws that window, plus any pending item above it.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ItemCarousel implements Panel {
    private int slotWidth;
    private int slotHeight;
    private int scrollSpeed;
    /**
     * X position of the first visible slot; update moves it by scrollSpeed, so multiples of
     * slotWidth mark slot boundaries.
     */
    private int scrollOffset;
    /**
     * Number of slots shown across the screen, forced odd so one slot sits exactly in the centre
     * frame.
     */
    private int visibleCount3;
    /**
     * Holds one more entry than slotCount, and the scroll wrapping uses slots.length - 1 as the
     * ring size, so the last entry is never the centre slot.
     */
    public CounterSprite[] slots;
    private CounterSprite[] visibleSlots;
    private int slotCount;
    /**
     * Count of real items at the front of slots; entries from filledCount up hold placeholderItem.
     */
    private int filledCount;
    /**
     * Index of the slot that currentItem returns.
     */
    private int cursor;
    private CounterSprite placeholderItem;
    /**
     * Slot under the centre frame while browsing; it is copied into cursor on confirm.
     */
    private int centerIndex;
    /**
     * 0 when idle, 1 while the strip slides right after scrollLeft, 2 while it slides left after
     * scrollRight.
     */
    private int scrollDir;
    /**
     * True while selected holds an item that found no slot and is waiting to replace the centre
     * slot.
     */
    private boolean pendingSwap;
    CounterSprite selected;
    private Game game;
    
    public ItemCarousel(final Game g) {
        this.slotWidth = 40;
        this.slotHeight = 40;
        this.scrollSpeed = 5;
        this.scrollOffset = 0;
        this.slotCount = 6;
        this.filledCount = 0;
        // With slotCount 6 this allocates 7 entries.
        this.slots = new CounterSprite[this.slotCount + 1];
        this.cursor = 0;
        // One shared placeholder object fills every empty slot, so empty slots are recognised by
        // reference comparison with placeholderItem.
        this.placeholderItem = new CounterSprite(null, null, "res/items.mbi", "fake", -1, 0, 6, 6, -1, -1, true);
        this.pendingSwap = false;
        this.game = g;
        this.placeholderItem.visible = true;
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = this.placeholderItem;
        }
        // Example: a 176-pixel screen gives 176 / 40 = 4, which is even and becomes 3; a 240-pixel
        // screen gives 6, which becomes 5.
        this.visibleCount3 = GameCanvas.screenWidth / this.slotWidth;
        this.visibleCount3 = ((this.visibleCount3 % 2 == 0) ? (this.visibleCount3 - 1) : this.visibleCount3);
        // Two extra entries let a partly scrolled slot be drawn at each edge of the window.
        this.visibleSlots = new CounterSprite[this.visibleCount3 + 2];
    }
    
    public final void addItem(final CounterSprite item) {
        boolean stacked = false;
        boolean slotted = false;
        item.visible = true;
        if (item != null) {
            // Items are matched by reference, and a match raises the count unless the count is -1,
            // which marks an item that does not stack.
            for (int j = 0; j < this.slots.length; ++j) {
                if (this.slots[j] == item) {
                    if (this.slots[j].count != -1) {
                        final CounterSprite counterSprite = this.slots[j];
                        ++counterSprite.count;
                    }
                    stacked = true;
                }
            }
            if (!stacked) {
                // While below capacity, new items fill slots in order, and the cursor moves to the
                // new item.
                if (this.filledCount < this.slotCount) {
                    this.cursor = this.filledCount;
                    this.slots[this.filledCount++] = item;
                    slotted = true;
                }
                else {
                    // When every slot is taken, the first slot whose level is 0 is overwritten.
                    for (int j = 0; j < this.slotCount && !slotted; ++j) {
                        if (this.slots[j].level == 0) {
                            this.slots[j] = item;
                            this.cursor = j;
                            slotted = true;
                        }
                    }
                }
                // Nothing could be replaced, so the item waits in selected until the confirm key
                // in handleKey swaps it into the centre slot.
                if (!slotted) {
                    this.pendingSwap = true;
                    this.selected = item;
                }
            }
        }
    }
    
    public final CounterSprite currentItem() {
        // A spent stack (count 0) sends the cursor back to slot 0 instead of being returned.
        if (this.slots[this.cursor].count == 0) {
            this.cursor = 0;
        }
        return this.slots[this.cursor];
    }
    
    @Override
    public final void activate() {
        // Browsing starts on the current item, and compact removes spent items before layoutSlots
        // builds the window from them.
        this.centerIndex = this.cursor;
        this.compact();
        this.layoutSlots();
    }
    
    @Override
    public final void handleKey(final int sym, final int action) {
        switch (action) {
            // Actions 2 and 3 step centerIndex at once, and a repeat press is ignored while the
            // scroll in that same direction is still running.
            case 2: {
                if (this.scrollDir != 1) {
                    this.scrollDir = 1;
                    this.scrollLeft();
                }
                return;
            }
            case 3: {
                if (this.scrollDir != 2) {
                    this.scrollDir = 2;
                    this.scrollRight();
                }
                return;
            }
            // Confirm: a pending item takes the centre slot, and the displaced item takes the
            // pending item's position and becomes the hidden selected; the cursor then moves to
            // the centre, and control falls through to set state 1.
            case 8: {
                if (this.pendingSwap) {
                    final CounterSprite tmp = this.slots[this.centerIndex];
                    this.slots[this.centerIndex] = this.selected;
                    tmp.positionX = this.selected.positionX;
                    tmp.positionY = this.selected.positionY;
                    (this.selected = tmp).visible = false;
                    this.pendingSwap = false;
                }
                this.cursor = this.centerIndex;
                break;
            }
            default: {
                switch (sym) {
                    // Key -7 leaves without placing a pending item: it hides that item, leaves the
                    // slots unchanged, and returns the game to state 1.
                    case -7: {
                        if (this.pendingSwap) {
                            this.selected.visible = false;
                            this.pendingSwap = false;
                        }
                        this.game.state = 1;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
        // Reached only from the confirm case.
        this.game.state = 1;
    }
    
    @Override
    public final void deactivate() {
    }
    
    private void scrollRight() {
        // Wraps within 0 to slots.length - 2, which is 0 to 5 with 7 entries.
        if (++this.centerIndex >= this.slots.length - 1) {
            this.centerIndex = 0;
        }
    }
    
    @Override
    public final void render(final Graphics graphics) {
        Game.drawPattern(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3, 2, 4606019, 16711680, 0, false);
        graphics.setColor(255, 255, 255);
        // Outlines the centre slot, which is the one the confirm action acts on.
        graphics.drawRect(GameCanvas.centerX - this.slotWidth / 2, GameCanvas.centerY - this.slotHeight / 2, this.slotWidth, this.slotHeight);
        TextRenderer.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY - 50, 17, TextRenderer.getString(0));
        Game.buttonSprite.drawFrame(graphics, 0, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0), GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0), 0, 0);
        TextRenderer.drawStringById(graphics, GameCanvas.screenWidth - Game.buttonSprite.getFrameWidth(0) / 2, GameCanvas.screenHeight - Game.buttonSprite.getFrameHeight(0) / 2, 3, 1);
        if (this.pendingSwap) {
            this.selected.paintAt(graphics, GameCanvas.centerX, 40);
        }
        // Width of the strip window; for example, 3 slots of 40 pixels give a 120-pixel window
        // centred on the screen.
        final int scrollAmountVisible = this.slotWidth * this.visibleCount3;
        for (int i = 0; i < this.visibleSlots.length; ++i) {
            // Each slot is clipped to a 60-pixel-high band across the window, so slots scrolled
            // past its edges are cut off.
            graphics.setClip((GameCanvas.screenWidth - scrollAmountVisible) / 2, GameCanvas.centerY - 30, scrollAmountVisible, 60);
            // Slot i is drawn at scrollOffset + i * 40, so the whole strip shifts together as
            // scrollOffset changes.
            this.visibleSlots[i].paintAt(graphics, this.scrollOffset + i * this.slotWidth, GameCanvas.centerY);
        }
    }
    
    private void scrollLeft() {
        if (--this.centerIndex < 0) {
            // Wraps from below 0 to slots.length - 2, which is 5 here.
            this.centerIndex = this.slots.length - 1 - 1;
        }
    }
    
    public final void compact() {
        // Each non-null slot with count 0 and active set is removed by shifting the following
        // entries one place left; the read at filledCount picks up the placeholder beyond the last
        // item.
        for (int k = 0; k < this.filledCount + 1; ++k) {
            if (this.slots[k] != null && this.slots[k].count == 0 && this.slots[k].active) {
                for (int j = k; j < this.filledCount - 1 + 1; ++j) {
                    this.slots[j] = this.slots[j + 1];
                }
            }
        }
        // If the cursor now points at an empty slot, it falls back to slot 0.
        if (this.slots[this.cursor] == this.placeholderItem) {
            this.cursor = 0;
        }
    }
    
    /**
     * Rebuilds the slots for one of the setups 0 to 5, and any other value leaves filledCount
     * unchanged.
     */
    public final void setupSlots(final int type) {
        this.cursor = 0;
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = this.placeholderItem;
            // Every entry here is the same placeholder object, so this sets that one object's
            // count to -1 on each pass.
            this.slots[i].count = -1;
        }
        this.game.items[0].visible = true;
        this.game.items[4].visible = true;
        // Slots 0 and 1 always get game.items[0] and game.items[4]; the type then sets the count
        // on slot 1 and chooses which items follow, with filledCount equal to the number of items
        // placed.
        this.slots[0] = this.game.items[0];
        this.slots[1] = this.game.items[4];
        switch (type) {
            case 0: {
                this.slots[1].count = 3;
                this.filledCount = 2;
                break;
            }
            case 1: {
                this.game.items[1].visible = true;
                this.slots[1].count = 0;
                this.slots[2] = this.game.items[1];
                this.filledCount = 3;
                break;
            }
            case 2: {
                this.slots[1].count = 1;
                this.game.items[1].visible = true;
                this.game.items[5].visible = true;
                this.slots[2] = this.game.items[1];
                this.slots[3] = this.game.items[5];
                this.filledCount = 4;
                break;
            }
            case 3: {
                this.slots[1].count = 1;
                this.game.items[1].visible = true;
                this.game.items[5].visible = true;
                this.game.items[7].visible = true;
                this.slots[2] = this.game.items[1];
                this.slots[3] = this.game.items[5];
                this.slots[4] = this.game.items[7];
                this.filledCount = 5;
                break;
            }
            case 4: {
                this.slots[1].count = 1;
                this.game.items[1].visible = true;
                this.slots[2] = this.game.items[1];
                this.filledCount = 3;
                break;
            }
            case 5: {
                this.slots[1].count = 0;
                this.game.items[1].visible = true;
                this.game.items[3].visible = true;
                this.slots[2] = this.game.items[1];
                this.slots[3] = this.game.items[3];
                this.filledCount = 4;
                break;
            }
        }
    }

    
    private void centerScroll() {
        // Centres the strip; for example, a 176-pixel screen with 3 visible slots gives (176 -
        // 160) / 2 = 8.
        this.scrollOffset = (GameCanvas.screenWidth - (this.visibleCount3 + 1) * this.slotWidth) / 2;
        int deltaRight = 0;
        int test = this.scrollOffset;
        // Rounds the offset to the nearest multiple of 5, with ties going up, so 8 becomes 10.
        // Stepping by scrollSpeed can then land exactly on a multiple of slotWidth, which update
        // tests for.
        while (test % 5 != 0) {
            ++test;
            ++deltaRight;
        }
        int deltaLeft = 0;
        test = this.scrollOffset;
        while (test % 5 != 0) {
            --test;
            ++deltaLeft;
        }
        if (deltaRight <= deltaLeft) {
            this.scrollOffset += deltaRight;
        }
        else {
            this.scrollOffset -= deltaLeft;
        }
    }
    
    @Override
    public final void update() {
        // While scrolling, the offset moves 5 pixels per update until it reaches a slot boundary.
        // It stops there unless the new centre slot has level 0, or is slot 0 during a pending
        // swap. In those cases it recentres, relays out and steps again with scrollDir unchanged,
        // so such slots are skipped.
        switch (this.scrollDir) {
            case 1: {
                this.scrollOffset += this.scrollSpeed;
                if (this.scrollOffset % this.slotWidth == 0) {
                    if (this.slots[this.centerIndex].level == 0 || (this.pendingSwap && this.centerIndex == 0)) {
                        this.centerScroll();
                        this.layoutSlots();
                        this.scrollLeft();
                        return;
                    }
                    this.scrollDir = 0;
                }
                break;
            }
            case 2: {
                this.scrollOffset -= this.scrollSpeed;
                if (this.scrollOffset % this.slotWidth == 0) {
                    if (this.slots[this.centerIndex].level == 0 || (this.pendingSwap && this.centerIndex == 0)) {
                        this.centerScroll();
                        this.layoutSlots();
                        this.scrollRight();
                        return;
                    }
                    this.scrollDir = 0;
                    break;
                }
                break;
            }
            case 0: {
                // When idle, the offset and the window are refreshed on every update, which also
                // settles the strip after a scroll ends.
                this.centerScroll();
                this.layoutSlots();
                break;
            }
        }
    }
    
    private void layoutSlots() {
        int dupIdx = 0;
        int outIdx = 0;
        int dupSrc = 0;
        // Walks visibleCount3 + 2 indices centred on centerIndex; for example, centre 2 with 3
        // visible gives i from 0 to 4.
        for (int i = this.centerIndex - (this.visibleCount3 + 2) / 2; i < this.centerIndex + (this.visibleCount3 + 2) - (this.visibleCount3 + 2) / 2; ++i) {
            int j = i;
            if (i >= this.slots.length - 1) {
                j = i - this.slots.length - 1;
            }
            // Negative indices wrap to the end of the ring: -1 becomes 7 - 1 - 1 = 5.
            if (i < 0) {
                j = this.slots.length - 1 + i;
            }
            // Any index above 0 is copied straight into the window.
            if (j > 0) {
                this.visibleSlots[outIdx++] = this.slots[j];
            }
            else {
                // Index 0 or below normally places slot 0. If this branch ran at the same output
                // position or one place away, it places slots[dupIdx] instead and advances dupIdx,
                // so back-to-back hits take slots 1, 2 and so on.
                if (dupIdx != 0 && (dupSrc == outIdx - 1 || dupSrc == outIdx + 1 || dupSrc == outIdx)) {
                    this.visibleSlots[outIdx] = this.slots[dupIdx];
                }
                else {
                    this.visibleSlots[outIdx] = this.slots[0];
                    dupIdx = 0;
                }
                ++dupIdx;
                dupSrc = ++outIdx;
            }
        }
    }
}
