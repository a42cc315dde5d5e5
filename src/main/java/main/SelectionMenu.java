/*
 * Draws three-row scrolling lists, two- and three-button dialogs, paged text boxes and short flash
 * and blink effects. Everything goes onto BaseScreen.screen at fixed positions for a 320 by 240
 * screen. The list methods share cursor and offset. Callers queue moves with requestUp and
 * requestDown, and the next list draw applies them after drawing; getSelectedIndex gives offset +
 * cursor. The dialog methods are called once per frame and return 0 until a choice is confirmed.
 * Names, counts and prices come from SceneLoader, and text goes through TextDrawer's paging.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.RandomRoll;
import unnamed.TextDrawer;

public final class SelectionMenu {
    
    /**
     * cursor is the highlighted row in the visible window and offset is the index of the first
     * visible item. All three list methods share them, and only reset returns both to 0.
     */
    int cursor = 0, offset = 0;
    private boolean upRequested = false;
    private boolean downRequested = false;
    /**
     * Index of the highlighted dialog button, shared by the three dialog methods. It is set back
     * to 0 whenever one of them returns a nonzero result.
     */
    private int choice = 0;
    /**
     * Flipped when RandomRoll.roll(3) returns true, and selects which of two keyImage frames
     * drawPagedText shows.
     */
    private boolean iconToggle = false;
    /**
     * Frames left in the flash and blink effects, counted down by one per draw.
     */
    private byte flashFrames = 0;
    private byte blinkFrames = 0;
    private final int[] positions = {17, 119, 14, 17, 119, 16, 17, 119, 15, 17, 119, 10, 40, 153, 17, 18, 17, 30, 20, 20, 31, 22, 22, 32, 22, 22, 33, 24, 20, 34, 24, 20, 35, 20, 20, 36, 40, 153, 37, 40, 153, 38, 40, 153, 39, 40, 153, 40, 40, 153, 41, 15, 30, 42, 15, 30, 43, 15, 30, 44, 15, 30, 45, 15, 30, 46, 15, 0, 47, 15, 30, 48, 15, 30, 49, 15, 30, 50, 15, 30, 51, 15, 30, 52, 15, 30, 57, 0, 0, 53, 0, 0, 54, 0, 0, 55, 0, 0, 56, 0, 0, 17, 0, 0, 18, 15, 30, 58, 15, 30, 59};
    /**
     * Loaded on the first drawTextbox call and kept for this instance.
     */
    private Image textboxImage;

    // Loads SceneLoader's static data when this class is first used
    static {
        new SceneLoader();
    }
    
    public SelectionMenu() {
        super();
    }

    
    
    /**
     * Type 1 and type 2 draw each name with a right-aligned "x" count; any other type draws the
     * name with a suffix when isEquipped holds. count is the total number of items. At most three
     * rows show. An empty list returns before queued moves are read, so they stay pending.
     */
    final void drawItemList(final Graphics g, final int type, final int count, final int x, final int y, final int w, final int h) {
        if (count <= 0) {
            return;
        }
        // Subtraction binds before the shift, so this is (25 - lineHeight) / 2. A lineHeight of 16
        // gives 4, centring text in each 25-pixel row.
        int yOff = 25 - FontMetrics.lineHeight >> 1;
        int rows = 3;
        if (count < 3) {
            rows = count;
        }

        // Drawn before the rows so the text lands on top of the highlight.
        drawTextbox(0, y - 16 + this.cursor * 25, 22);

        for (int i = 0; i < rows; ++i) {
            if (type == 1) {
                TextDrawer.drawText(g, SceneLoader.getName(SceneLoader.getItemId(type, i + this.offset)), x + 5, y + yOff + i * 25, 16769321, 201759, 20);
                final String s = "x" + SceneLoader.getCount(type, i + this.offset);
                // The count string ends 20 pixels left of x + w. With w 145 and a 12-pixel "x3",
                // it starts at x + 113.
                TextDrawer.drawText(g, s, x + w - 20 - FontMetrics.font.stringWidth(s), y + yOff + i * 25, 16769321, 201759, 20);
            }
            else if (type == 2) {
                TextDrawer.drawText(g, SceneLoader.getName(SceneLoader.getItemId(type, i + this.offset)), x + 5, y + yOff + i * 25, 16769321, 201759, 20);
                final String s = "x" + SceneLoader.getCount(type, i + this.offset);
                TextDrawer.drawText(g, s, x + w - 20 - FontMetrics.font.stringWidth(s), y + yOff + i * 25, 16769321, 201759, 20);
            }
            else {
                // isEquipped is given the list index i + offset, not the item id that getItemId
                // returns.
                final String name = SceneLoader.isEquipped(i + this.offset) ? (SceneLoader.getName(SceneLoader.getItemId(type, i + this.offset)) + "(已装备)") : SceneLoader.getName(SceneLoader.getItemId(type, i + this.offset));
                TextDrawer.drawText(g, name, x + 5, y + yOff + i * 25, 16769321, 201759, 20);
            }
        }
        // The up arrow is the 11 by 7 region at source y 0, and the down arrow is the region at y
        // 7. With three rows the track runs from y + 10 to y + 68, and the down arrow starts at y
        // + 70.
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + w - 12, y + 2, 11, 7, 0, 0);
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + w - 12, y + 2 + 8 + rows * 25 - 15, 11, 7, 0, 7);
        GraphicsUtil.drawFrame(g, x + w - 11, y + 2 + 8, 10, rows * 25 - 16, 12628887, 12101515);
        // Thumb position and height use integer division over a track of rows * 25 - 16 pixels.
        // With count 10 and three rows the track is 59 pixels and the thumb is 5 pixels tall.
        // Selection 4 starts the thumb 23 pixels into the track.
        GraphicsUtil.drawFrame(g, x + w - 11, y + 2 + 8 + (this.offset + this.cursor) * (rows * 25 - 16) / count, 10, (rows * 25 - 16) / count, 8286808, 6966071);
        // Moves are applied after drawing, so they show on the next frame. The cursor stays within
        // 0..rows-1, and the window scrolls through offset only at the edges. This keeps offset +
        // cursor within 0..count-1. A request is consumed even when no move is possible.
        if (this.upRequested) {
            if (this.cursor > 0) {
                --this.cursor;
            }
            else if (this.cursor == 0 && this.offset > 0) {
                --this.offset;
            }
            this.upRequested = false;
            TextDrawer.setWaiting(false);
        }
        if (this.downRequested) {
            if (this.cursor < rows - 1) {
                ++this.cursor;
            }
            else if (this.cursor == rows - 1 && this.offset + this.cursor < count - 1) {
                ++this.offset;
            }
            this.downRequested = false;
            TextDrawer.setWaiting(false);
        }
    }
    
    /**
     * Lists recipe products and highlights the cursor row with its own colours. The scroll bar
     * sits at x + 145 whatever w is. Below the list, the label of the highlighted product is drawn
     * in a 122 by 48 box.
     */
    final void drawOptionList(final Graphics g, final int count, final int x, final int y, final int w, final int h) {
        if (count <= 0) {
            return;
        }
        int yOff = 25 - FontMetrics.lineHeight >>  1;
        int rows = 3;
        if (count < 3) {
            rows = count;
        }
        
        drawTextbox(0, y - 16 + this.cursor * 25, 22);
        
        for (int i = 0; i < rows; ++i) {
        	if(i == this.cursor) {
        		// Centres the name in a slot five characters wide. With charWidth 16, a 48-pixel
        		// name is shifted (80 - 48) >> 1 = 16 pixels right. A name wider than 80 pixels
        		// gets a negative shift and moves left.
        		TextDrawer.drawText(g, SceneLoader.getName(SceneLoader
        				.getRecipeProduct(i + this.offset)), x+5+(FontMetrics.charWidth*5-FontMetrics.font.stringWidth(SceneLoader.getName(SceneLoader.getRecipeProduct(i + this.offset))) >> 1), y + yOff + i * 25, 1778207, 16769321, 20);
        	}else {
            TextDrawer.drawText(g, SceneLoader.getName(SceneLoader
                    .getRecipeProduct(i + this.offset)), x+5+(FontMetrics.charWidth*5-FontMetrics.font.stringWidth(SceneLoader.getName(SceneLoader.getRecipeProduct(i + this.offset))) >> 1), y + yOff + i * 25, 16777215, 5767212, 20);
        	}
        }
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + 145 - 12, y + 2, 11, 7, 0, 0);
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + 145 - 12, y + 2 + 8 + rows * 25 - 15, 11, 7, 0, 7);
        GraphicsUtil.drawFrame(g, x + 145 - 11, y + 2 + 8, 10, rows * 25 - 16, 12628887, 12101515);
        GraphicsUtil.drawFrame(g, x + 145 - 11, y + 2 + 8 + (this.offset + this.cursor) * (rows * 25 - 16) / count, 10, (rows * 25 - 16) / count, 8286808, 6966071);
        // Uses the cursor from before this frame's queued move, so after a move the label matches
        // the new row only on the next frame.
        drawCenteredText(SceneLoader.getLabel(SceneLoader.getRecipeProduct(this.cursor + this.offset), 0, true), 122, 48, y + 135 - 38);
        if (this.upRequested) {
            if (this.cursor > 0) {
                --this.cursor;
            }
            else if (this.cursor == 0 && this.offset > 0) {
                --this.offset;
            }
            this.upRequested = false;
            TextDrawer.setWaiting(false);
        }
        if (this.downRequested) {
            if (this.cursor < rows - 1) {
                ++this.cursor;
            }
            else if (this.cursor == rows - 1 && this.offset + this.cursor < count - 1) {
                ++this.offset;
            }
            this.downRequested = false;
            TextDrawer.setWaiting(false);
        }
    }
    
    /**
     * itemIds holds the ids shown, and buying picks the buying price over the selling price for the
     * right-aligned column. Unlike the other lists, moving here leaves the text waiting state
     * alone.
     */
    final void drawStringList(final Graphics g, final short[] itemIds, final int x, final int y, final int w, final int h, final boolean buying) {
        // An empty itemIds returns before queued moves are read, just as the other lists do.
        if (itemIds.length <= 0) {
            return;
        }

        int yOff = 25 - FontMetrics.lineHeight >>  1;
        int rows = 3;
        if (itemIds.length < 3) {
            rows = itemIds.length;
        }

        drawTextbox(0, y - 16 + this.cursor * 25, 22);
        
        for (int i = 0; i < rows; ++i) {
        	if(i == this.cursor) {
                TextDrawer.drawText(g, SceneLoader.getName(itemIds[i + this.offset]), x + 5, y + yOff + i * 25, 1778207, 16769321, 20);
        	}else {
                TextDrawer.drawText(g, SceneLoader.getName(itemIds[i + this.offset]), x + 5, y + yOff + i * 25, 16777215, 5767212, 20);
        	}
            if (buying) {
                // The price column ends at x + 125, fixed like the scroll bar and independent of
                // w.
                TextDrawer.drawText(g, String.valueOf(SceneLoader.getPrice(itemIds[i + this.offset])), x + 145 - 20 - FontMetrics.font.stringWidth(String.valueOf(SceneLoader.getPrice(itemIds[i + this.offset]))), y + yOff + i * 25, 16777215, 5767212, 20);
            }
            else {
                TextDrawer.drawText(g, String.valueOf(SceneLoader.getSellPrice(itemIds[i + this.offset])), x + 145 - 20 - FontMetrics.font.stringWidth(String.valueOf(SceneLoader.getSellPrice(itemIds[i + this.offset]))), y + yOff + i * 25, 16777215, 5767212, 20);
            }
        }
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + 145 - 12, y + 2, 11, 7, 0, 0);
        GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.listIconImage, x + 145 - 12, y + 2 + 8 + rows * 25 - 15, 11, 7, 0, 7);
        GraphicsUtil.drawFrame(g, x + 145 - 11, y + 2 + 8, 10, rows * 25 - 16, 12628887, 12101515);
        GraphicsUtil.drawFrame(g, x + 145 - 11, y + 2 + 8 + (this.offset + this.cursor) * (rows * 25 - 16) / itemIds.length, 10, (rows * 25 - 16) / itemIds.length, 8286808, 6966071);
        if (this.upRequested) {
            if (this.cursor > 0) {
                --this.cursor;
            }
            else if (this.cursor == 0 && this.offset > 0) {
                --this.offset;
            }
            this.upRequested = false;
        }
        if (this.downRequested) {
            if (this.cursor < rows - 1) {
                ++this.cursor;
            }
            else if (this.cursor == rows - 1 && this.offset + this.cursor < itemIds.length - 1) {
                ++this.offset;
            }
            this.downRequested = false;
        }
    }
    
    /**
     * Only sets a flag, so several requests before one draw collapse into a single move.
     */
    final void requestUp() {
        this.upRequested = true;
    }
    
    final void requestDown() {
        this.downRequested = true;
    }
    
    final void reset() {
        this.offset = 0;
        this.cursor = 0;
    }
    
    /**
     * Absolute index into the list, for example offset 2 and cursor 1 give item 3.
     */
    final int getSelectedIndex() {
        return this.cursor + this.offset;
    }
    
    /**
     * Returns 1 when key mask 49184 confirms the first button and 2 when it confirms the second.
     * Key mask 65536 returns 2 whichever button is highlighted. Left and right set choice straight
     * to 0 or 1.
     */
    public final int updateTwoButtonDialog(final String question, final String first, final String second) {
        GraphicsUtil.drawFrame(BaseScreen.screen, 72, 89, 176, 62, 1778207, 14416364);
        GraphicsUtil.drawFrame(BaseScreen.screen, 75, 92, 170, 56, 14416364, 10542272);
        GraphicsUtil.drawFrame(BaseScreen.screen, -1, 94, 166, 24, 10542272, 7581604);
        // The shift applies to the whole sum. With charWidth 16 the text starts at x (4 + 320 -
        // 158) >> 1 = 83.
        TextDrawer.drawWrapped(BaseScreen.screen, question, 4600143, 4 + (320 - (174 - FontMetrics.charWidth)) >> 1, 94 + (24 - FontMetrics.lineHeight >> 1), 176 - FontMetrics.charWidth, FontMetrics.lineHeight);
        if (this.choice == 0) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 80, 119, 54, 25, 4600143, 4826003);
        }
        else if (this.choice == 1) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 187, 119, 54, 25, 4600143, 4826003);
        }
        TextDrawer.drawTextShadow(BaseScreen.screen, first, 80 + (54 - FontMetrics.font.stringWidth(first) >> 1), 119 + (25 - FontMetrics.lineHeight >> 1), 16776967, 4600143, 20);
        TextDrawer.drawTextShadow(BaseScreen.screen, second, 187 + (54 - FontMetrics.font.stringWidth(second) >> 1), 119 + (25 - FontMetrics.lineHeight >> 1), 16776967, 4600143, 20);
        // Page advance here happens only when RandomRoll.roll(10) returns true, not on a key.
        if (TextDrawer.isPageShown() && RandomRoll.roll(10)) {
            TextDrawer.nextPage();
        }
        // The key checks form one else-if chain, so at most one takes effect per frame and
        // confirmation wins over movement.
        if (GameCanvas.isKeyPressed(49184)) {
            TextDrawer.setWaiting(false);
            if (this.choice == 0) {
                this.choice = 0;
                return 1;
            }
            this.choice = 0;
            return 2;
        }
        else if (GameCanvas.isKeyPressed(65536)) {
            TextDrawer.setWaiting(false);
            this.choice = 0;
            return 2;
        }
        else if (GameCanvas.isKeyPressed(4112)) {
            this.choice = 0;
        }
        else if (GameCanvas.isKeyPressed(8256)) {
            this.choice = 1;
        }
        return 0;
    }
    
    /**
     * choice moves by one step and is clamped to 0..1. Only key mask 49184 ends the dialog,
     * returning choice + 1.
     */
    public final int updateTwoChoiceDialog(final String first, final String second) {
        GraphicsUtil.drawFrame(BaseScreen.screen, 78, 99, 164, 42, 1778207, 14416364);
        GraphicsUtil.drawFrame(BaseScreen.screen, 81, 102, 158, 36, 14416364, 7581604);
        if (this.choice == 0) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 86, 109, 46, 25, 0, 12630930);
        }
        else if (this.choice == 1) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 178, 109, 46, 25, 0, 12630930);
        }
        TextDrawer.drawTextShadow(BaseScreen.screen, first, 86 + (46 - FontMetrics.font.stringWidth(first) >> 1), 109 + (25 - FontMetrics.lineHeight >> 1), 15259487, 4600143, 20);
        TextDrawer.drawTextShadow(BaseScreen.screen, second, 178 + (46 - FontMetrics.font.stringWidth(second) >> 1), 109 + (25 - FontMetrics.lineHeight >> 1), 15259487, 4600143, 20);
        if (GameCanvas.isKeyPressed(49184)) {
            TextDrawer.setWaiting(false);
            if (this.choice == 0) {
                this.choice = 0;
                return 1;
            }
            if (this.choice == 1) {
                this.choice = 0;
                return 2;
            }
        }
        else if (GameCanvas.isKeyPressed(4112)) {
            if (this.choice > 0) {
                --this.choice;
            }
        }
        else if (GameCanvas.isKeyPressed(8256) && this.choice < 1) {
            ++this.choice;
        }
        return 0;
    }
    
    /**
     * Same stepping as the two-choice dialog but clamped to 0..2. Confirming returns choice + 1,
     * with 3 for any choice other than 0 or 1.
     */
    public final int updateThreeButtonDialog(final String first, final String second, final String third) {
        GraphicsUtil.drawFrame(BaseScreen.screen, 78, 99, 164, 42, 1778207, 14416364);
        GraphicsUtil.drawFrame(BaseScreen.screen, 81, 102, 158, 36, 14416364, 7581604);
        if (this.choice == 0) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 86, 109, 46, 25, 0, 12630930);
        }
        else if (this.choice == 1) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 132, 109, 46, 25, 0, 12630930);
        }
        else if (this.choice == 2) {
            GraphicsUtil.drawFrame(BaseScreen.screen, 178, 109, 46, 25, 0, 12630930);
        }
        TextDrawer.drawTextShadow(BaseScreen.screen, first, 86 + (46 - FontMetrics.font.stringWidth(first) >> 1), 109 + (25 - FontMetrics.lineHeight >> 1), 15259487, 4600143, 20);
        TextDrawer.drawTextShadow(BaseScreen.screen, second, 132 + (46 - FontMetrics.font.stringWidth(second) >> 1), 109 + (25 - FontMetrics.lineHeight >> 1), 15259487, 4600143, 20);
        TextDrawer.drawTextShadow(BaseScreen.screen, third, 178 + (46 - FontMetrics.font.stringWidth(third) >> 1), 109 + (25 - FontMetrics.lineHeight >> 1), 15259487, 4600143, 20);
        if (GameCanvas.isKeyPressed(49184)) {
            TextDrawer.setWaiting(false);
            if (this.choice == 0) {
                this.choice = 0;
                return 1;
            }
            if (this.choice == 1) {
                this.choice = 0;
                return 2;
            }
            this.choice = 0;
            return 3;
        }
        else if (GameCanvas.isKeyPressed(4112)) {
            if (this.choice > 0) {
                --this.choice;
            }
        }
        else if (GameCanvas.isKeyPressed(8256) && this.choice < 2) {
            ++this.choice;
        }
        return 0;
    }
    
    /**
     * A width of -1 means 320. The box is centred horizontally, so w 200 starts at x 60. The icon
     * sits in the box's bottom-right corner. Key mask 1 advances the text only when isPageShown is
     * true; otherwise showWholePage is called. On the last page it clears waiting and the key
     * state.
     */
    public final void drawPagedText(final String text, int w, final int h, final int y) {
        if (w == -1) {
            w = 320;
        }
        TextDrawer.drawWrapped(BaseScreen.screen, text, 15597476, 320 - w >> 1, y, w, h);
        if (this.iconToggle) {
            GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.keyImage, (320 - w >> 1) + w - 13, y + h - 15, 13, 15, 0, 0);
        }
        else {
            GraphicsUtil.drawRegion(BaseScreen.screen, GameCanvas.keyImage, (320 - w >> 1) + w - 13, y + h - 15, 13, 15, 13, 0);
        }
        if (RandomRoll.roll(3)) {
            this.iconToggle = !this.iconToggle;
        }
        if (GameCanvas.isKeyPressed(1)) {
            if (TextDrawer.isPageShown()) {
                if (!TextDrawer.nextPage()) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.setKeyState(0);
                }
            }
            else {
                TextDrawer.showWholePage();
            }
        }
    }
    
    /**
     * Only stores the text and raises dialogActive. drawMessageBox must then be called each frame
     * to show it.
     */
    public static void showMessage(final String text) {
        TextDrawer.setWaiting(false);
        BaseScreen.dialogActive = true;
        GameCanvas.pendingText = text;
    }
    
    /**
     * width is the box width (-1 for 320) and lines the number of text lines, so the height is
     * lines * lineHeight + 12. Three 16-pixel lines give 60, which is centred at y 90 on the
     * 240-pixel screen. Returns true only on the frame the last page is dismissed, and that frame
     * also clears dialogActive.
     */
    public static boolean drawMessageBox(final int width, final int lines) {
        int w = width;
        if (w == -1) {
            w = 320;
        }
        final int h = lines * FontMetrics.lineHeight + 12;
        // Both frames are centred on the 320 by 240 screen. For w 320 and h 60 the outer frame is
        // at (0, 90) and the inner frame at (1, 91).
        GraphicsUtil.drawFrame(BaseScreen.screen, 320 - w >> 1, 240 - h >> 1, w, h, 1778207, 14416364);
        GraphicsUtil.drawFrame(BaseScreen.screen, 320 - (w - 2) >> 1, 240 - (h - 2) >> 1, w - 2, h - 2, 10542272, 7581604);
        TextDrawer.drawWrapped(BaseScreen.screen, GameCanvas.pendingText, 4600143, 4 + (320 - (w - 2 - FontMetrics.charWidth)) >> 1, 4 + (240 - (h - 8)) >> 1, w - FontMetrics.charWidth, h - 8);
        // When isPageShown is false, the first key mask 114720 press calls showWholePage. Later
        // presses move through the pages until the last page closes the box.
        if (GameCanvas.isKeyPressed(114720)) {
            if (TextDrawer.isPageShown()) {
                if (!TextDrawer.nextPage()) {
                    TextDrawer.setWaiting(false);
                    BaseScreen.dialogActive = false;
                    GameCanvas.setKeyState(0);
                    return true;
                }
            }
            else {
                TextDrawer.showWholePage();
            }
        }
        return false;
    }
    
    public static void drawCenteredText(final String text, final int w, final int h, final int y) {
        // The clip is reset first so a clip left by earlier drawing cannot cut the text.
        GraphicsUtil.resetClip(BaseScreen.screen);
        // The text area keeps only whole lines. A 48-pixel box with 16-pixel lines fits (48 - 6) /
        // 16 = 2 lines, 32 pixels, placed 8 pixels below y. The width loses one glyph of the
        // sample character.
        TextDrawer.drawWrapped(BaseScreen.screen, text, 15597476, 4 + (320 - (w - 2 - FontMetrics.charWidth)) >> 1, y + (h - FontMetrics.lineHeight * ((h - 6) / FontMetrics.lineHeight) >> 1), w - FontMetrics.charWidth, FontMetrics.lineHeight * ((h - 6) / FontMetrics.lineHeight));
        // As in the two-button dialog, pages advance only when RandomRoll.roll(16) returns true.
        if (TextDrawer.isPageShown() && RandomRoll.roll(16)) {
            TextDrawer.nextPage();
        }
    }
    
    /**
     * Returns true on each frame it draws. Starting from 3, it shows attackFlashImages 0, 2 and
     * then 1. Anchor 3 combines HCENTER and VCENTER, so each image is centred at (160, 120) after
     * the clip is widened to the full screen.
     */
    final boolean drawFlash() {
        if (this.flashFrames <= 0) {
            return false;
        }
        BaseScreen.screen.setClip(0, 0, 320, 240);
        BaseScreen.screen.drawImage(GameCanvas.attackFlashImages[this.flashFrames % 3], 160, 120, 3);
        this.flashFrames--;
        return true;
    }
    
    final void startFlash() {
        // Restarts at 3 even if a flash is already running.
        this.flashFrames = 3;
    }
    
    /**
     * From 2, one frame fills the screen with the even-count colour and the next with the
     * odd-count colour, then it returns false.
     */
    final boolean drawBlink() {
        if (this.blinkFrames == 0) {
            return false;
        }
        if (this.blinkFrames % 2 == 0) {
            GraphicsUtil.fillScreen(BaseScreen.screen, 16711680);
        }
        else if (this.blinkFrames % 2 == 1) {
            GraphicsUtil.fillScreen(BaseScreen.screen, 16777215);
        }
        this.blinkFrames--;
        return true;
    }
    
    final void startBlink() {
        this.blinkFrames = 2;
    }
    
    /**
     * The remainder keeps the low bit (0 or 1 for non-negative values) and adds n twice. For
     * example, counterA 5 with n 3 becomes 1 + 6 = 7, while counterC is simply set to n2.
     */
    static void advanceState(final int n, final int n2) {
        BaseScreen.counterA %= 2;
        BaseScreen.counterB %= 2;
        BaseScreen.counterA += n << 1;
        BaseScreen.counterB += n << 1;
        BaseScreen.counterC = n2;
    }
    
    final void drawTextbox(final int x, final int y, final int entry) {
        if (this.textboxImage == null) {
            this.textboxImage = ImageLoader.load("/UI/textbox3.png");
        }
        // The box is lineHeight + 4 tall, 20 for a 16-pixel font. It is drawn through
        // RandomRoll.drawImageClip with width 133.
        final int h = FontMetrics.lineHeight + 4;
        // Only the first two entries of each triple in positions are read, as x and y offsets, so
        // entry * 3 + 1 must stay inside the table. For entry = 22 the offsets are 15 and 0, so
        // drawTextbox(0, y - 16 + cursor * 25, 22) lands at x 87 and at row top y + cursor * 25.
        RandomRoll.drawImageClip(BaseScreen.screen, textboxImage, x + 72 + this.positions[entry * 3], y + 16 + this.positions[entry * 3 + 1], 133, h);
    }
}
