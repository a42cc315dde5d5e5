package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game screen that loads maps step by step, turns device key codes into bit masks, and runs the
 * shop and trade panels. Most of its state is static, so every instance shares it.
 */
public final class GameCanvas extends BaseScreen implements unnamed.FontMetrics {

    public static GameSettings itemCatalog = new GameSettings();
    public static unnamed.ResourceManager itemDatabase = new unnamed.ResourceManager();
    public static Controls gameState = new Controls();
    public static SelectionMenu dialog = new SelectionMenu();
    static Image[] actorImages;
    static Image[] buttonImages = new Image[3];
    static Image keyImage;
    static int menuSubState;

    private static boolean digitsActive = false;
    private int actionCounter;
    private int counter = 0;
    private int selectedButton;
    private String[] menuItems2;
    /**
     * Besides a digit, this holds the shop panel depth in decimal places. Moving one panel deeper
     * multiplies it by 10 and backing out divides it, e.g. 1 → 10 → 100, then /100 returns to 1.
     */
    static int inputAmount;
    private short buyCount;
    private static short[] itemCodes;
    static int frameCounter2 = 0;
    static int selectedIndex2;
    static String pendingText;
    private static boolean dirty;
    private boolean exitToMenu;
    private static int[][] bullets;
    private int countdown;
    static int frameCount;
    private static int[][] floatTexts;
    private static int chapterIndex;

    // 分步装载地图：淡出、显示提示、加载资源、淡入
    private void updateState() {
        // Step 0 clears per-map state and starts the fade-out. It returns at once, so nothing is
        // drawn this frame.
        if (actionCounter == 0) {
            for (int i = 0; i < floatTexts.length; i++) {
                floatTexts[i][0] = 0;
            }
            countdown = 30;
            bullets = null;
            itemDatabase.stop();
            chapterIndex = -1;
            exitToMenu = true;
            dirty = false;
            unnamed.GameState.active = false;
            digitsActive = false;
            setDigits(-1, -1);
            unnamed.TextDrawer.setCached(false);
            SelectionMenu.setOrigin(0, 0);
            unnamed.GraphicsUtil.beginFadeOut();
            actionCounter = 1;
            return;

        } else if (actionCounter == 1) {
            // Stays on this step while the fade is still running, which drawFade reports by
            // returning true.
            if (!unnamed.GraphicsUtil.drawFade(BaseScreen.graphics)) {
                actionCounter = 2;
            }

        } else if (actionCounter == 2) {
            unnamed.GraphicsUtil.fillScreen(BaseScreen.graphics, 0);
            // The tip panel is skipped on quick loads and on maps 602 and 603. Either way the step
            // moves on to 3.
            if (!BaseScreen.quickLoad && BaseScreen.mapId != 602 && BaseScreen.mapId != 603) {
                unnamed.GraphicsUtil.drawPanel(BaseScreen.graphics, 0, 52, 320, 90, 1778207, 14416364);
                unnamed.GraphicsUtil.drawPanel(BaseScreen.graphics, 1, 53, 318, 88, 14416364, 7581604);
                unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, "小提示：", -1, 57, 15597476, 6362880, 20);
                // Wrap width is the number of full-width glyphs that fit in 320 px, minus one.
                // With a 16 px glyph that is 320 / 16 - 1 = 19 per line.
                String[] lines = unnamed.TextDrawer.wrap(GameData.getTips()[counter], 320 / unnamed.FontMetrics.font.stringWidth("进") - 1);
                for (int i = 0; i < lines.length; i++) {
                    unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, lines[i], -1, 77 + i * 20, 15259487, 4600143, 20);
                }
                unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, "装载中......", -1, 220, 16777215, 0, 20);
                // Shows the next tip on each load, wrapping back to the first after the last one.
                counter++;
                counter %= GameData.getTips().length;
            }
            actionCounter = 3;

        } else if (actionCounter == 3) {
            // Old map images are released before the new map is read, so both sets are never held
            // at once.
            releaseImages(true);
            Scene.loadMap(BaseScreen.mapId);
            Scene.loadTiles(BaseScreen.mapId);
            loadLevelImages(BaseScreen.mapId);
            gameState.reset();
            Scene.loadActors(BaseScreen.mapId);
            // Slot restore runs after the reset and the actor load, so the saved position,
            // direction, action and frame overwrite whatever those calls set.
            if (Player.pendingSlot != -1) {
                Player.loadSlot(Player.pendingSlot);
                Controls.x = Controls.savedX;
                Controls.y = Controls.savedY;
                Controls.direction = Controls.savedDirection;
                Controls.action = Controls.savedAction;
                Controls.frame = Controls.savedFrame;
                // Cleared so the slot is restored for this one load only.
                Player.pendingSlot = -1;
            }
            actionCounter = 4;
        } else if (actionCounter == 4) {
            // Quick loads skip actor placement and scene init.
            if (!BaseScreen.quickLoad) {
                Scene.placeActors(BaseScreen.mapId, true);
                Scene.init();
            }
            actionCounter = 5;
        } else if (actionCounter == 5) {

            // While a script is active the loader stays on step 5 and draws the script each frame.
            // The fade-in starts only after the script ends.
            if (BaseScreen.scriptActive)
            {
                drawScript();
            } else {
                unnamed.GraphicsUtil.beginFadeIn();
                actionCounter = 8;
            }

        } else if (actionCounter == 8) {
            // The full scene is drawn under the fade, so the map appears as it fades in.
            unnamed.GameState.draw(BaseScreen.cameraX, BaseScreen.cameraY, BaseScreen.graphics);
            gameState.paint();
            drawHud();
            if (!unnamed.GraphicsUtil.drawFade(BaseScreen.graphics)) {
                actionCounter = 9;
            }
        } else if (actionCounter == 9) {
            // Reset to 0 so the next map load starts again from the beginning.
            actionCounter = 0;
            // Map 603 gets no map music on arrival.
            if (BaseScreen.mapId != 603) {
                playSoundEffect(1);
            }
            // Hands control to screen state 7.
            BaseScreen.screenState = 7;
        }
    }

    /**
     * Picks a track by index and plays it only when sound is on. When sound is off, any current
     * track is stopped instead. Indexes 0–2 loop and 3–4 play once. Any other index does nothing.
     */
    private static void playSoundEffect(int index) {
        if (BaseScreen.soundOn) {
            switch (index) {
                case 0:
                    itemDatabase.play(GameData.music[0], true, 1);
                    return;
                case 1:
                    // Index 1 chooses by map series (mapId / 100). Series 2 and 8 use track 1,
                    // series 3 uses track 3, and all others use track 2. For example, map 305 is
                    // series 3.
                    if (BaseScreen.mapId / 100 != 2 && BaseScreen.mapId / 100 != 8) {
                        if (BaseScreen.mapId / 100 == 3)
                        {
                            itemDatabase.play(GameData.music[3], true, 1);
                            return;
                        } else {
                            itemDatabase.play(GameData.music[2], true, 1);
                            return;
                        }
                    } else {
                        itemDatabase.play(GameData.music[1], true, 1);
                        return;
                    }
                case 2:
                    itemDatabase.play(GameData.music[4], true, 1);
                    return;
                case 3:
                    itemDatabase.play(GameData.music[5], false, 1);
                    return;
                case 4:
                    itemDatabase.play(GameData.music[6], false, 1);
                    return;
            }
            return;
        }
        itemDatabase.stop();
    }

    /**
     * Stops the music and marks a resume as pending. The next key press then restarts the track
     * before it counts as input.
     */
    public static void suspend() {
        itemDatabase.stop();
        BaseScreen.resumePending = true;
        BaseScreen.paused = true;
    }

    public static void resume() {
        BaseScreen.paused = false;
    }

    public static void setKeyState(int state) {
        BaseScreen.keyState = state;
        BaseScreen.heldKeys = 0;
        BaseScreen.pressedKeys = 0;
        BaseScreen.lastKeys = 0;
    }

    // 将按键码转换为按键位掩码
    public static int keyToMask(int key) {

        // The first key after a suspend only restarts the last track and is swallowed by returning
        // 0.
        if (BaseScreen.resumePending) {
            BaseScreen.resumePending = false;
            if (BaseScreen.soundOn) {
                itemDatabase.play(itemDatabase.currentSound, itemDatabase.looping, 1);
            }
            return 0;
        }
        switch (key) {
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM2:
                return 4;
            case Canvas.KEY_NUM3:
                return 8;
            case Canvas.KEY_NUM4:
                return 16;
            case Canvas.KEY_NUM5:
                return 32;
            case Canvas.KEY_NUM6:
                return 64;
            case Canvas.KEY_NUM7:
                return 128;
            case Canvas.KEY_NUM8:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_POUND:
                return 524288;
            // Negative codes are device-specific keys. The first five also set the bit of a number
            // key, so one mask test accepts either key. For example, 1028 = 1024 + 4 (key 2) and
            // 2304 = 2048 + 256 (key 8).
            case -1:
                return 1028;
            case -2:
                return 2304;
            case -3:
                return 4112;
            case -4:
                return 8256;
            case -5:
                return 16416;
            case -6:
                return 32768;
            case -7:
                return 65536;
            // Letter codes give the same bits as number keys, so a keyboard can stand in for the
            // keypad.
            case 109:
                return 1; // 小键盘0
            case 114:
                return 2; // 小键盘1
            case 118:
                return 128; // 小键盘7
            case 110:
                return 512; // 小键盘9
            case 98:
                return 64; // 小键盘6
            case 104:
                return 4; // 小键盘2
            case 116:
                return 16; // 小键盘4
            case 102:
                return 256; // 小键盘8
            case 103:
                return 32; // 小键盘5
            case 121:
                return 8; // 小键盘3
            case 117:
                return 262144;
            case 106:
                return 524288;
        }

        return 0;
    }

    /**
     * Tests any combination of bits from keyToMask against this frame's pressed keys. All input
     * reads false while isPanelHidden holds.
     */
    public static boolean isKeyPressed(int key) {
        if (isPanelHidden()) {
            return false;
        }
        if ((BaseScreen.pressedKeys & key) != 0) {
            return true;
        }
        return false;
    }

    static boolean isUpPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 0x4020 = 16416, the mask for code -5 (bit 14 plus key 5).
        if ((keys & 0x4020) != 0) {
            return true;
        }
        return false;
    }

    static boolean isDownPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 0x900 = 2304, the mask for code -2 (bit 11 plus key 8).
        if ((keys & 0x900) != 0) {
            return true;
        }
        return false;
    }

    static boolean isLeftPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 1024 + 1024 / 256 = 1028, the mask for code -1 (bit 10 plus key 2).
        if ((keys & (1024 + 1024 / 256)) != 0) {
            return true;
        }
        return false;
    }

    static boolean isRightPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }

        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 4096 + 4096 / 256 = 4112, the mask for code -3 (bit 12 plus key 4).
        if ((keys & (4096 + 4096 / 256)) != 0) {
            return true;
        }
        return false;
    }

    static boolean isActionPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }

        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 0x2040 = 8256, the mask for code -4 (bit 13 plus key 6).
        if ((keys & 0x2040) != 0) {
            return true;
        }
        return false;
    }

    static boolean isSoftLeftPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 1 is key 1 or its letter equivalent.
        if ((keys & 2) != 0) {
            return true;
        }
        return false;
    }

    static boolean isSoftRightPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 3 is key 3 or its letter equivalent.
        if ((keys & 8) != 0) {
            return true;
        }
        return false;
    }

    static boolean isOkPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 7 is key 7 or its letter equivalent.
        if ((keys & 0x80) != 0) {
            return true;
        }
        return false;
    }

    static boolean isCancelPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 9 is key 9 or its letter equivalent.
        if ((keys & (512)) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKeyOnePressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 0 is key 0 or its letter equivalent.
        if ((keys & (1)) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isAltPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 18 is the star key.
        if ((keys & 0x40000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isExtraPressed(boolean current) {
        if (isPanelHidden()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // Bit 19 is the pound key.
        if ((keys & 0x80000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isBlocked(int keys) {
        if (isPanelHidden()) {
            return false;
        }
        return false;
    }

    /**
     * True when a scene actor is selected but that actor is inactive. While this holds, every key
     * query above reports nothing pressed.
     */
    private static boolean isPanelHidden() {
        if (Scene.activeActor != -1 && !BaseScreen.actors[Scene.activeActor].active) {
            return true;
        }
        return false;
    }

    /**
     * Loads the 41 animations from /anim/0.anim to /anim/40.anim.
     */
    private void loadAnimations() {
        BaseScreen.animations = new Animation[41];
        actorImages = new Image[41];

        for (int index = 0; index < 41; index++) {
            Animation animation = new Animation();
            BaseScreen.animations[index] = animation;
            loadAnimation(index, animation);
        }
    }

    private void loadAnimation(int index, Animation animation) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/anim/").append(index).append(".anim").toString()));
            animation.load(stream, index);
            stream.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("LoadAnim:err-ID=").append(index).toString());
        }
    }

    private void showDownloadPrompt() {

        unnamed.GraphicsUtil.fillScreen(BaseScreen.graphics, 0);
        unnamed.GraphicsUtil.setClip(BaseScreen.graphics, 0, 0, 320, 240);
        unnamed.GraphicsUtil.fillScreen(BaseScreen.graphics, 138803);

        SelectionMenu.drawScrollText("温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！", 320, 120, 100);
        unnamed.TextDrawer.drawSoftKeys(BaseScreen.graphics, "立即下载", "返回菜单");


        // 49184 = 32768 + 16384 + 32, so code -6, code -5 or key 5 confirms. Both buttons issue
        // the same platform request.
        if (isKeyPressed(49184)) {
            try {
                switch (selectedButton) {
                    case 0:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=RES_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                    case 1:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=RES_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                }
            } catch (Exception error) {
            }
        }

        if (isKeyPressed(65536)) {
            unnamed.TextDrawer.setCached(false);
            BaseScreen.screenState = 5;
        } else if (isKeyPressed(5140)) {
            selectedButton--;
            if (selectedButton < 0) {
                // Selection wraps within 0 to menuItems2.length - 2. The last menu entry is never
                // selectable here.
                selectedButton = menuItems2.length - 2;
                return;
            }
            return;
        } else if (isKeyPressed(10560)) {
            selectedButton++;
            if (selectedButton > menuItems2.length - 2) {
                selectedButton = 0;
            }
        }
    }

    /**
     * Handles keys for the top shop list. Code -7 (65536) leaves the shop, 49184 goes one panel
     * deeper, and the direction masks move or switch the list.
     */
    private void updateShopPanel(int x, int y) {
        drawShopPanel(72, 16);
        if (isKeyPressed(65536)) {
            // Leaving reloads the level images and resets every animation before the screen state
            // changes.
            releaseImages(false);
            loadLevelImages(BaseScreen.mapId);
            for (int i = 0; i < BaseScreen.animations.length; i++) {
                BaseScreen.animations[i].reset();
            }
            // In state 17 the screen state is left unchanged and only the shop data is cleared.
            // Other states return to state 7.
            if (BaseScreen.screenState == 16 + 1) {
                clearImages();
                itemCodes = null;
                inputAmount = 0;
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            BaseScreen.screenState = 7;
            itemCodes = null;
            inputAmount = 0;
            dialog.resetSelection();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(49184)) {
            inputAmount *= 10;
            return;
        }
        if (isKeyPressed(1028)) {
            dialog.moveUp();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(2304)) {
            dialog.moveDown();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(4112)) {
            if (BaseScreen.screenState == 16 + 1) {
                inputAmount = 9;
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            return;
        }
        if (isKeyPressed(8256)) {
            if (BaseScreen.screenState == 16 + 1) {
                inputAmount = 6;
                indexLocked();
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            return;
        }
    }

    private void drawShopPanel(int x, int y) {
        boolean show;
        if (BaseScreen.screenState == 16 + 1) {
            show = drawDialogBox(" 商店 ", true);
        } else {
            show = drawDialogBox(" 商店 ", false);
        }
        if (show) {
            dialog.drawList(BaseScreen.graphics, itemCodes, x + 15, y + 40, 145, 78, true);
        }
        // Without items there is nothing to describe, and at depth 100 or more the confirm box
        // takes this space.
        if (itemCodes.length <= 0 || inputAmount >= 100) {
            return;
        }
        SelectionMenu.drawScrollText(Player.getDescription(itemCodes[dialog.getSelected()], 0, true), 122, 48, y + 135);
    }

    private void updateEquipPanel(int x, int y) {
        drawMaterialShop(72, 16);
        if (isKeyPressed(65536)) {
            releaseImages(false);
            loadLevelImages(BaseScreen.mapId);
            for (int i = 0; i < BaseScreen.animations.length; i++) {
                BaseScreen.animations[i].reset();
            }
            if (BaseScreen.screenState == 16 + 1) {
                clearImages();
                itemCodes = null;
                inputAmount = 0;
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            BaseScreen.screenState = 7;
            itemCodes = null;
            inputAmount = 0;
            dialog.resetSelection();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(49184)) {
            inputAmount *= 10;
            return;
        }
        if (isKeyPressed(1028)) {
            dialog.moveUp();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(2304)) {
            dialog.moveDown();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(4112)) {
            if (BaseScreen.screenState == 16 + 1) {
                inputAmount = 5;
                indexUnlocked();
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            inputAmount = 1;
            dialog.resetSelection();
            unnamed.TextDrawer.setCached(false);
            return;
        }
        if (isKeyPressed(8256)) {
            if (BaseScreen.screenState == 16 + 1) {
                inputAmount = 9;
                dialog.resetSelection();
                unnamed.TextDrawer.setCached(false);
                return;
            }
            inputAmount = 1;
            dialog.resetSelection();
            unnamed.TextDrawer.setCached(false);
            return;
        }
    }

    private void drawMaterialShop(int x, int selectedIndex) {
        drawDialogBox("材料商店", true);
        dialog.drawList(BaseScreen.graphics, itemCodes, x + 15, selectedIndex + 40, 145, 78, true);
        if (itemCodes.length <= 0 || inputAmount >= 100) {
            return;
        }
        SelectionMenu.drawScrollText(Player.getDescription(itemCodes[dialog.getSelected()], 0, true), 122, 48, selectedIndex + 135);
    }

    private void drawItemSale(int x, int selectedIndex) {
        drawDialogBox("道具出售", false);
        dialog.drawList(BaseScreen.graphics, itemCodes, x + 15, selectedIndex + 40, 145, 78, false);
        if (itemCodes.length <= 0 || inputAmount >= 100) {
            return;
        }
        SelectionMenu.drawScrollText(Player.getDescription(itemCodes[dialog.getSelected()], 0, true), 122, 48, selectedIndex + 135);
    }

    // mode 0 为购买，1 为出售
    private void drawQuantityPanel(int mode) {
        unnamed.GraphicsUtil.drawPanel(BaseScreen.graphics, 72, 90, 176, 60, 1778207, 14416364);
        unnamed.GraphicsUtil.drawPanel(BaseScreen.graphics, 72 + 2, 90 + 2, 176 - 4, 60 - 4, 14416364, 10542272);
        BaseScreen.graphics.setColor(7581604);
        BaseScreen.graphics.fillRect(76, 90 + 8, 64, 20);
        BaseScreen.graphics.fillRect(76 + 65, 90 + 8, 37 + 64, 20);
        unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, "数量", 76 + ((64 - unnamed.FontMetrics.font.stringWidth("数量")) >> 1), 90 + 8 + ((20 - unnamed.FontMetrics.fontHeight) >> 1), 4600143, 10542272, 20);
        unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, String.valueOf(buyCount), 76 + 65 + ((37 + 64 - unnamed.FontMetrics.font.stringWidth(String.valueOf(buyCount))) >> 1), 90 + 8 + ((20 - unnamed.FontMetrics.fontHeight) >> 1), 4600143, 10542272, 20);
        if (mode == 0) {
            unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, new StringBuffer().append("总计").append(Player.getBuyPrice(itemCodes[dialog.getSelected()]) * buyCount).append("金币").toString(), -1, 120 + 8, 16776967, 4600143, 20);
        } else if (mode == 1) {
            int sum = Player.getSellPrice(Player.getInventoryItem(1, dialog.getSelected())) * buyCount;
            // A negative sell total is shown as 0.
            if (sum < 0) {
                sum = 0;
            }
            unnamed.TextDrawer.drawOutlined(BaseScreen.graphics, new StringBuffer().append("总计").append(sum).append("金币").toString(), -1, 120 + 8, 16776967, 4600143, 20);
        }
        if (isKeyPressed(65536)) {
            // Backing out resets the count and returns to the list by dropping one decimal place.
            buyCount = 1;
            inputAmount /= 10;
            return;
        }
        if (isKeyPressed(49184)) {
            unnamed.TextDrawer.setCached(false);
            inputAmount *= 10;
            return;
        }
        // 6416 = 4112 + 2304, the masks of codes -3 and -2. 9284 = 8256 + 1028, the masks of codes
        // -4 and -1.
        if (isKeyPressed(6416)) {
            if (buyCount > 1) {
                buyCount--;
                return;
            }
            return;
        }
        if (isKeyPressed(9284)) {
            if (mode == 0) {
                buyCount++;
                return;
            } else if (mode == 1 && buyCount < Player.getCount(itemCodes[dialog.getSelected()])) {
                buyCount++;
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Shows the yes/no box for buying (mode 0) or selling (mode 1). While the result message is
     * shown, it waits until the message ends and then divides by 100 to return from the confirm
     * level to the list.
     */
    private void handleTradeConfirm(int mode) {
        int price;
        if (mode == 0) {
            if (BaseScreen.scriptActive) {
                if (SelectionMenu.updateMessage(176, 1)) {
                    inputAmount /= 100;
                }
                return;
            }
            int answer = dialog.confirm("是否购买？", "是", "否");
            switch (answer) {
                case 1:
                    // Gold is checked against the full total (unit price × count) before anything
                    // is spent or added.
                    if (Player.hasGold((price = Player.getBuyPrice(itemCodes[dialog.getSelected()]) * buyCount))) {
                        Player.spendGold(price);
                        Player.addItem(itemCodes[dialog.getSelected()], buyCount);
                        SelectionMenu.showMessage(new StringBuffer().append("购买成功。获得").append(Player.getName(itemCodes[dialog.getSelected()])).append("x").append(buyCount).toString());
                    } else {
                        SelectionMenu.showMessage("购买失败，金币不足。");
                    }
                    // After a buy attempt the count goes back to 1, whether or not it succeeded.
                    buyCount = 1;
                    return;
                case 2:
                    inputAmount /= 100;
                    buyCount = 1;
                    unnamed.TextDrawer.setCached(false);
                    return;
                default:
                    return;
            }
            
        }
        if (mode == 1) {
            if (BaseScreen.scriptActive) {
                if (SelectionMenu.updateMessage(176, 1)) {
                    inputAmount /= 100;
                }
                return;
            }
            int answer = dialog.confirm("是否卖出？", "是", "否");
            System.out.println(new StringBuffer().append("ID=").append(itemCodes[dialog.getSelected()]).append("MAX=").append(itemCodes.length).toString());
            switch (answer) {
                case 1:
                    // A total of zero or less means the item can't be sold. Nothing changes and
                    // only a message is shown.
                    if ((price = Player.getSellPrice(itemCodes[dialog.getSelected()]) * buyCount) > 0) {
                        Player.addGold(price);
                        Player.changeCount(itemCodes[dialog.getSelected()], buyCount, -1);
                        dialog.resetSelection();
                        SelectionMenu.showMessage(new StringBuffer().append("出售成功，获得").append(price).append("金币。").toString());
                        // The item list is rebuilt after a sale, because the sold stack may now be
                        // smaller or gone.
                        itemCodes = null;
                        indexAll();
                    } else {
                        SelectionMenu.showMessage("此物品无法出售。");
                    }
                    buyCount = 1;
                    return;
                case 2:
                    inputAmount /= 100;
                    buyCount = 1;
                    unnamed.TextDrawer.setCached(false);
                    return;
                default:
                    return;
            }
        }
    }
}
