package main;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.RandomRoll;
import unnamed.SceneRenderer;
import unnamed.TextDrawer;

/**
 * Screen that runs the menus, the save/load slots, the synthesis dialogs and staged loading. Most
 * state is static and shared across scenes.
 */
public final class GameCanvas extends BaseScreen implements FontMetrics {
    public static GameState gameState = new GameState();
    public static SelectionMenu dialog = new SelectionMenu();

    private static boolean dirty;

    private static Image backgroundImage;
    private static Image introFrameTwo;
    private static Image[] splashImages = new Image[5];
    static Image[] attackFlashImages = new Image[3];
    static Image keyImage;
    private Image[] menuImages;
    static Image listIconImage;
    private static Image[] uiImages;
    private Image moneyImage;
    private static Image dialogImage;
    private Image[] wordImages;
    private Image rightMenuImage;
    private Image[] rightMenuImages;
    private Image[] extraImages;
    private static Image frameImage;

    private int actionCounter;
    static int currentStage = 9;
    private byte levelIndex;
    static int frameCounter2 = 0;
    private boolean mapEnabled;
    private int[] menuOffsets;
    private static String[] menuItems3;
    private int loadProgress;
    private boolean confirmPending;
    private int slotBase;
    private int menuIndex2;
    private int pageIndex;
    static int menuSubState = 0;
    static int selectedIndex2;
    private int selectedSlot;
    static int inputAmount;
    private static short[] itemCodes;
    private int optionsState;

    private static void drawSlotInfo(int x, int y) {
        dialog.drawItemList(graphics, 0, Economy.getItemCount(), x + 15, y + 40, 145, 78);
        // Item details are drawn only while the list is non-empty and inputAmount is still a
        // single digit.
        if ((Economy.getItemCount() > 0) && (inputAmount < 10)) {
            SelectionMenu.drawItemInfo(Economy.getItemText(Economy.getItemId(0, dialog.getSelectedIndex()),
                    Economy.getItemAmount(0, dialog.getSelectedIndex()), true), 122, 48,
                    y + 135);
        }
    }

    private void updateSynthesisMenu(int a, int b) {
        int x = 72;
        int y = 16;
        drawDialogBox("装备合成", true);
        dialog.drawRecipeList(graphics, Economy.getRecipeCount(), x + 15, y + 40, 145,
                78);
        // Before leaving, the level and all actor images are reloaded, since menu drawing may have
        // released them. Scene 17 keeps its sceneId, and every other scene returns to 7.
        if ((isKeyPressed(65536))) {
            releaseImages(false);
            loadLevelImages(BaseScreen.levelId);
            for (int i = 0; i < BaseScreen.actors.length; i++) {
                BaseScreen.actors[i].reloadImages();
            }
            if ((BaseScreen.sceneId == 17)) {
                itemCodes = null;
                inputAmount = 0;
                dialog.close();
                TextDrawer.setActive(false);
                return;
            }
            BaseScreen.sceneId = 7;
            itemCodes = null;
            inputAmount = 0;
            dialog.close();
            TextDrawer.setActive(false);
            return;
        }
        if ((isKeyPressed(49184))) {
            clearImages();
            // inputAmount is stepped in decimal: confirm here multiplies it by 10, back in
            // updateInputMenu divides by 10, and leaving the confirm dialog divides by 100, so 40
            // becomes 400 and then 4 again.
            inputAmount *= 10;
            TextDrawer.setActive(false);
            return;
        }
        if ((isKeyPressed(1028))) {
            dialog.moveUp();
            return;
        }
        if ((isKeyPressed(2304))) {
            dialog.moveDown();
            return;
        }
        if ((isKeyPressed(4112))) {
            // In scene 17 these keys turn the page and set inputAmount to 6 (previous) or 5
            // (next). Elsewhere both set it to 4.
            if ((BaseScreen.sceneId == 17)) {
                inputAmount = 6;
                enterPreviousPage();
                dialog.close();
                TextDrawer.setActive(false);
                return;
            } else {
                inputAmount = 4;
                dialog.close();
                TextDrawer.setActive(false);
                return;
            }
        }
        if ((isKeyPressed(8256))) {
            if ((BaseScreen.sceneId == 17)) {
                inputAmount = 5;
                enterNextPage();
                dialog.close();
                TextDrawer.setActive(false);
                return;
            } else {
                inputAmount = 4;
                dialog.close();
                TextDrawer.setActive(false);
                return;
            }
        }
    }

    private void updateInputMenu(int a, int b) {
        drawMenuFrame();
        TextDrawer.drawTextBox(graphics, Economy
                .getRecipeText(dialog.getSelectedIndex()),
                16776960, 89, 50, 141, 137);
        // While the text has more pages, confirm turns the page. Only on the last page, once
        // scrolling has stopped, do confirm and back change inputAmount.
        if ((isKeyPressed(49184)) && (!TextDrawer.isLastPage())) {
            TextDrawer.nextPage();
        } else if (!TextDrawer.isScrolling()) {
            if ((isKeyPressed(65536))) {
                clearImages();
                inputAmount /= 10;
                TextDrawer.setActive(false);
            } else if ((isKeyPressed(49184))) {
                inputAmount *= 10;
                TextDrawer.setActive(false);
            }
        }
    }

    private void handleSynthesisConfirm() {
        int choice2;
        if (BaseScreen.paused) {
            if (SelectionMenu.showMessage(176, 1)) {
                clearImages();
                // Drops two decimal digits; 400 becomes 4.
                inputAmount /= 100;
                return;
            }
        } else {
            if ((choice2 = dialog.confirm("是否合成装备？", "是",
                    "否")) == 1) {
                byte f4;
                // synthesize returns 0 when materials are short and 1 on success. Any other value
                // means an item in use blocks it.
                if ((f4 = Economy.synthesize(dialog
                        .getSelectedIndex())) == 0) {
                    SelectionMenu.setMessage("合成失败，材料不足。");
                } else if (f4 == 1) {
                    SelectionMenu.setMessage("合成成功。");
                } else {
                    SelectionMenu
                            .setMessage("使用中的物品不能合成");
                }
                TextDrawer.setActive(false);
                return;
            } else if (choice2 == 2) {
                clearImages();
                inputAmount /= 100;
                TextDrawer.setActive(false);
                return;
            }
        }
    }

    private void clearImages() {
        menuImages = null;
        rightMenuImage = null;
        wordImages = null;
        rightMenuImages = null;
        moneyImage = null;
        extraImages = null;
        splashImages[1] = null;
    }

    // Images are loaded lazily; a piece is only drawn once it has been loaded.
    private void drawMenuFrame() {
        if ((rightMenuImages == null)) {
            rightMenuImages = new Image[4];
        }
        if ((wordImages == null)) {
            wordImages = new Image[1];
        }
        if ((splashImages[1] == null)) {
            splashImages[1] = ImageLoader
                    .load("/UI/splash1.png");
        }
        if ((moneyImage == null)) {
            moneyImage = ImageLoader
                    .load("/UI/moneynum.png");
        }
        if ((wordImages[0] == null)) {
            wordImages[0] = ImageLoader.load("/UI/word1.png");
        }
        graphics.drawImage(splashImages[1], 0, 0,
                0);
        if ((rightMenuImages[2] == null)) {
            rightMenuImages[2] = ImageLoader
                    .load("/UI/rightmenu2.png");
        } else {
            // Anchor 0x3 is HCENTER|VCENTER, so this is centred on the point (160, 120).
            graphics.drawImage(rightMenuImages[2], 160, 120,
                    0x3);
        }
        if ((rightMenuImages[0] == null)) {
            rightMenuImages[0] = ImageLoader
                    .load("/UI/rightmenu0.png");
        } else {
            if ((rightMenuImages[1] == null)) {
                // The stretched body spans y 16 to 224. Once the bottom piece exists, its height
                // is taken off so the body ends where that piece begins.
                RandomRoll.drawStretched(graphics, rightMenuImages[0], 72, 16, 176,
                        208);
            } else {
                RandomRoll
                        .drawStretched(graphics, rightMenuImages[0], 72,
                                16, 176, 208 - rightMenuImages[1].getHeight());
            }
        }
        if ((rightMenuImages[1] == null)) {
            rightMenuImages[1] = ImageLoader
                    .load("/UI/rightmenu1.png");
        } else {
            // Anchor 0x24 is BOTTOM|LEFT, so the piece's bottom edge sits on y = 224.
            graphics.drawImage(rightMenuImages[1], 72, 224,
                    0x24);
        }
        if ((rightMenuImages[3] == null)) {
            rightMenuImages[3] = ImageLoader
                    .load("/UI/rightmenu3.png");
        } else {
            if ((rightMenuImages[1] != null)) {
                // Centred in the 176-wide frame that starts at x = 72; a 100-pixel piece gives x =
                // 72 + 38 = 110. Anchor 0x14 is TOP|LEFT.
                graphics.drawImage(rightMenuImages[3], 72
                        + (176 - rightMenuImages[3].getWidth()) / 2, 224
                        - rightMenuImages[1].getHeight() - 2, 0x14);
            }
        }
        // By this point every piece has been assigned earlier in the same call, so the
        // dereferences of rightMenuImages[1] and [3] below rely on ImageLoader.load returning
        // non-null.
        GraphicsUtil.drawRegion(graphics, wordImages[0],
                72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 224
                        - rightMenuImages[1].getHeight() - 2 + 3, 27, 13,
                162, 0);
        // Each number cell is one eleventh of the strip width. The x offset places the number in
        // the space of the piece left after the word.
        GraphicsUtil.drawNumber(graphics, moneyImage,
                Economy.money, 72
                        + (176 - rightMenuImages[3].getWidth()) / 2 + 7
                        + wordImages[0].getWidth() / 7
                        + (rightMenuImages[3].getWidth()
                                - wordImages[0].getWidth() / 7 - 7) / 2, 224
                        - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                moneyImage.getWidth() / 11,
                moneyImage.getHeight(), 0x2);
    }

    private void resetState(int a) {
        switch (a) {
        case 0:
            clearImages();
            menuOffsets = null;
            break;
        }
    }

    private void updateSaveLoadMenu() {
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.drawImage(splashImages[1], 0, 0, 0x14);
        TextDrawer.drawSoftKeys(graphics, "确定", "返回");
        for (int i = 0; i < 3; i++) {
            graphics.setColor(0);
            if (i != selectedSlot) {
                // Slot rows are 60 pixels apart (240 / 4) and 50 high, starting at y = 30, so the
                // rows begin at 30, 90 and 150.
                GraphicsUtil.fillAlphaRect(graphics, 72,
                        30 + i * 240 / 4, 176, 50, 0x7f000000);
            } else {
                GraphicsUtil.fillAlphaRect(graphics, 72,
                        30 + i * 240 / 4, 176, 50, 0x7fffffff);
            }
            if ((selectedSlot == i)) {
                graphics.setColor(0xffffff);
                graphics.drawRect(72, 30 + i * 240 / 4, 176, 50);
                if ((Economy.slotUsed[i])) {
                    TextDrawer.drawString(
                            graphics,
                                    new StringBuffer("主角：")
                                    .append(Economy.heroNames[0])
                                    .append(Economy.slotLevels[i][0])
                                    .append("级").toString(), 74,
                            32 + i * 240 / 4, 0, 0xbcbcbc,
                            0x14);
                    TextDrawer.drawString(
                            graphics, new StringBuffer("场景："
                            ).append(
                                    stageNames[Economy.slotScenes[i] / 100 - 1][Economy.slotScenes[i] % 100 - 1]).toString(),
                            74, 32 + i * 240 / 4 + lineHeight, 0,
                            0xbcbcbc, 0x14);
                    TextDrawer.drawString(
                            graphics,
                            new StringBuffer("时间：").append(Economy.slotMonths[i])
                                    .append("月").append(Economy.slotDays[i]).append("日 ").append(Economy.slotHours[i]).append(":")
                                    .append(Economy.slotMinutes[i] < 10 ? "0" : "")
                                    .append(Economy.slotMinutes[i]).toString(), 74, 32 + i
                                    * 240 / 4 + (lineHeight << 1), 0,
                            0xbcbcbc, 0x14);
                } else {
                    // The shift binds after the subtraction, so this is (50 - lineHeight) / 2 and
                    // centres one line in the 50-pixel row. For lineHeight 16 the text starts 17
                    // below the row top.
                    TextDrawer.drawString(graphics, "无存档记录", -1,
                            30 + (50 - lineHeight >> 1) + i * 240 / 4, 0,
                            0xbcbcbc, 0x14);
                }
            } else {
                graphics.setColor(0);
                graphics.drawRect(72, 30 + i * 240 / 4, 176, 50);
                if ((Economy.slotUsed[i])) {
                    TextDrawer.drawString(
                            graphics,
                                    new StringBuffer("主角：")
                                    .append(Economy.heroNames[0])
                                    .append(Economy.slotLevels[i][0])
                                    .append("级").toString(), 74,
                            32 + i * 240 / 4, 0xedffa4, 0x734200,
                            0x14);
                    TextDrawer.drawString(
                            graphics, new StringBuffer("场景："
                            ).append(
                                    stageNames[Economy.slotScenes[i] / 100 - 1][Economy.slotScenes[i] % 100 - 1]).toString(),
                            74, 32 + i * 240 / 4 + lineHeight, 0xedffa4,
                            0x734200, 0x14);
                    TextDrawer.drawString(
                            graphics,
                            new StringBuffer("时间：").append(Economy.slotMonths[i])
                                    .append("月").append(Economy.slotDays[i]).append("日 ").append(Economy.slotHours[i]).append(":")
                                    .append(Economy.slotMinutes[i] < 10 ? "0" : "")
                                    .append(Economy.slotMinutes[i]).toString(), 74, 32 + i
                                    * 240 / 4 + (lineHeight << 1), 0xedffa4,
                            0x734200, 0x14);
                } else {
                    TextDrawer.drawString(graphics, "无存档记录", -1,
                            30 + (50 - lineHeight >> 1) + i * 240 / 4,
                            0xedffa4, 0x734200, 0x14);
                }
            }
        }
        TextDrawer.drawSoftKeys(graphics, "确定", "返回");
        // Sub-states: 0 is browsing, 1 picks save or read, 2 confirms a read, 3 a delete, 4 an
        // overwrite, 5 picks read or delete, 6 confirms a new game, 7 a save to an empty slot.
        switch (menuSubState) {
        case 0:
            if ((isKeyPressed(49184))) {
                // With confirmPending set, a used slot offers read or delete and an empty one
                // offers a new game. Without it, a used slot offers save or read and an empty one
                // saves.
                if ((Economy.slotUsed[selectedSlot])) {
                    TextDrawer.setActive(false);
                    if (confirmPending) {
                        menuSubState = 5;
                    } else {
                        menuSubState = 1;
                    }
                } else {
                    if (confirmPending) {
                        menuSubState = 6;
                    } else {
                        menuSubState = 7;
                    }
                }
            } else if ((isKeyPressed(65536))) {
                if ((BaseScreen.sceneId == 18)) {
                    if (confirmPending) {
                        BaseScreen.sceneId = 5;
                    } else {
                        splashImages[1] = null;
                        TextDrawer.setActive(false);
                        dialog.close();
                        inputAmount = 0;
                        pageIndex = 0;
                    }
                } else {
                    inputAmount = 0;
                }
                confirmPending = false;
            }
            // selectedSlot wraps within 0..2, matching the three rows drawn above.
            if ((isKeyPressed(5140))) {
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = 2;
                }
            } else if ((isKeyPressed(10560))) {
                selectedSlot++;
                if (selectedSlot > 2) {
                    selectedSlot = 0;
                }
            }
            break;

        case 1:
            int choice;
            // dialog.choose returns 1 for the first label and 2 for the second. Any other value
            // leaves the state unchanged, so the prompt is asked again on the next call.
            if ((choice = dialog.choose("存储", "读取")) == 2) {
                TextDrawer.setActive(false);
                menuSubState = 2;
            } else if (choice == 1) {
                TextDrawer.setActive(false);
                menuSubState = 4;
            }
            // The back key is checked after the dialog, so it returns to browsing even if a choice
            // was made in the same call.
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 2:
            if ((choice = dialog.confirm("读取此存档记录？", "确定",
                    "取消")) == 1) {
                // In scene 17 the menu counters are cleared before the reset, so a loaded game
                // does not start inside a submenu position.
                if ((BaseScreen.sceneId == 17)) {
                    inputAmount = 0;
                    menuIndex2 = 0;
                    slotBase = 0;
                }
                reset(false);
                Economy.loadGame(selectedSlot);
                TextDrawer.setActive(false);
                BaseScreen.sceneId = 2;
                menuSubState = 0;
                confirmPending = false;
            } else if (choice == 2) {
                menuSubState = 0;
                TextDrawer.setActive(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 3:
            if ((choice = dialog.confirm("删除此存档记录？", "确定",
                    "取消")) == 1) {
                // A failed delete is ignored, and the slot is marked unused below either way.
                try {
                    RecordStore
                            .deleteRecordStore(new StringBuffer(
                                    String.valueOf(Economy.recordStoreName)).
                                    append(selectedSlot).toString());
                } catch (RecordStoreException _ex) {
                }
                // Only the in-memory flag is cleared, so this slot is drawn as empty from the next
                // frame.
                Economy.slotUsed[selectedSlot] = false;
                TextDrawer.setActive(false);
                menuSubState = 0;
            } else if (choice == 2) {
                menuSubState = 0;
                TextDrawer.setActive(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 4:
            if ((choice = dialog.confirm("覆盖此存档记录？", "确定",
                    "取消")) == 1) {
                TextDrawer.setActive(false);
                Economy.saveGame(selectedSlot);
                menuSubState = 0;
            } else if (choice == 2) {
                menuSubState = 0;
                TextDrawer.setActive(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 5:
            if ((choice = dialog.choose("读取", "删除")) == 1) {
                TextDrawer.setActive(false);
                menuSubState = 2;
            } else if (choice == 2) {
                TextDrawer.setActive(false);
                menuSubState = 3;
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 6:
            if ((choice = dialog.confirm("开始新的游戏？", "确定", "取消")) == 1) {
                if ((BaseScreen.sceneId == 17)) {
                    inputAmount = 0;
                    menuIndex2 = 0;
                    slotBase = 0;
                }
                reset(true);
                TextDrawer.setActive(false);
                BaseScreen.sceneId = 4;
                // A new game enters scene 4 with currentStage -3, while a loaded game goes to
                // scene 2.
                currentStage = -3;
                menuSubState = 0;
                confirmPending = false;
            } else if (choice == 2) {
                menuSubState = 0;
                TextDrawer.setActive(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;

        case 7:
            if ((choice = dialog.confirm("保存游戏记录？", "确定",
                    "取消")) == 1) {
                TextDrawer.setActive(false);
                Economy.saveGame(selectedSlot);
                menuSubState = 0;
            } else if (choice == 2) {
                menuSubState = 0;
                TextDrawer.setActive(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setActive(false);
                menuSubState = 0;
            }
            break;
        }
    }

    private void updateSoundPrompt() {
        switch (optionsState) {
        case 0:
            optionsState = 1;
            break;

        case 1:
            GraphicsUtil.fillScreen(graphics, 0);
            graphics.drawImage(splashImages[0], 0, 0, 0x14);
            TextDrawer.drawString(graphics, "是否开启音乐？", -1,
                    187 + (26 - lineHeight >> 1), 0xffe45f,
                    0, 0x14);
            TextDrawer.drawSoftKeys(graphics, "是", "否");
            // Each branch sets optionsState back to 0, so the next entry passes through the
            // one-call step in case 0 before the prompt is shown again.
            if ((keyBits & 0x8000) > 0) {
                BaseScreen.sceneId = 6;
                playSoundEffect(0);
                BaseScreen.soundOn = true;
                optionsState = 0;
            } else if ((keyBits & 0x10000) > 0) {
                BaseScreen.sceneId = 6;
                BaseScreen.soundOn = false;
                optionsState = 0;
            }
            break;

        default:
        }
    }

    private void updateTitleMenu() {
        // stepCount 0 makes the frame draw once; it is bumped right after, so the static part is
        // not redrawn on later calls.
        if (stepCount == 0) {
            if (!dirty) {
                TextDrawer.drawSoftKeys(graphics, "确认", null);
            } else {
                SceneRenderer.draw(viewX, viewY,
                        graphics);
                gameState.render();
                TextDrawer.drawString(graphics, "游戏失败", -1, 120,
                        0, 0xffffff, 0x14);
                drawHud();
                TextDrawer.drawSoftKeys(graphics, "退出", "继续游戏");
            }
            stepCount += 1;
        }
        if (!dirty) {
            menuItems3[1] = mapEnabled ? "地图：开"
                    : "地图：关";
            menuItems3[2] = (BaseScreen.soundOn) ? "声音：开" : "声音：关";
            drawMenuItems(menuItems3, menuIndex);
            // menuIndex wraps at both ends of menuItems3.
            if ((isLeftPressed(true)
                    && (--menuIndex < 0))) {
                menuIndex = menuItems3.length - 1;
            }
            if ((isDownPressed(true)
                    && (++menuIndex >= menuItems3.length))) {
                menuIndex = 0;
            }
            if ((isKeyPressed(49184))) {
                // resetState acts only for 0, releasing the menu images and offsets; other values
                // do nothing.
                resetState(inputAmount);
                switch (menuIndex) {
                case 0:
                    resetState(inputAmount);
                    BaseScreen.sceneId = 7;
                    stepCount = 0;
                    releaseImages(false);
                    loadLevelImages(BaseScreen.levelId);
                    for (int i = 0; i < BaseScreen.actors.length; i++) {
                        BaseScreen.actors[i].reloadImages();
                    }
                    playSoundEffect(1);
                    break;

                case 1:
                    mapEnabled = !mapEnabled;
                    break;

                case 2:
                    BaseScreen.soundOn = !BaseScreen.soundOn;
                    break;
                case 3:
                    BaseScreen.sceneId = 11;
                    levelIndex = 3;
                    break;

                case 4:
                    BaseScreen.sceneId = 23;
                    break;
                }
            } else if ((isKeyPressed(65536))) {
                resetState(inputAmount);
                BaseScreen.sceneId = 7;
                stepCount = 0;
                releaseImages(false);
                loadLevelImages(BaseScreen.levelId);
                for (int i = 0; i < BaseScreen.actors.length; i++) {
                    BaseScreen.actors[i].reloadImages();
                }
                playSoundEffect(1);
            }
            return;
        }
        if ((isKeyPressed(65536))) {
            actionCounter = 0;
            // On the game-over screen, this key reloads the selected slot if it holds a save and
            // otherwise starts a new game. Either way it goes to scene 2.
            if (Economy.hasSave(selectedSlot)) {
                reset(false);
                Economy.loadGame(selectedSlot);
                BaseScreen.sceneId = 2;
                return;
            }
            reset(true);
            BaseScreen.sceneId = 2;
            return;
        } else {
            if ((isKeyPressed(32768)))
                init();
        }
    }

    /**
     * stepCount is cleared so that updateTitleMenu draws the game-over frame once on its next
     * call.
     */
    public static void showGameOver() {
        stepCount = 0;
        dirty = true;
        BaseScreen.sceneId = 9;
    }

    private void updateLoading() {
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.drawImage(splashImages[0], 0, 0, 0x14);
        TextDrawer.drawString(graphics, new StringBuffer("装载中")
                .append(
                        loadProgress).append("%").toString(), -1,
                220, 0xedffa4, 0x611700, 0x14);
        // Width of the progress bar along the bottom row, scaled to a 320-pixel screen; at 50% it
        // reaches x = 160.
        int progress = 320 * loadProgress / 100;
        graphics.setColor(0xff0000);
        graphics.drawLine(0, 239, 320, 239);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, 239, progress, 239);
        // Loading runs one step per call and advances 10% each time. Values with no case (30, 40,
        // 60) only move the bar, so the heavy steps are spread over separate frames.
        switch (loadProgress) {
        case 0:
            // The intro images are dropped and a collection requested before anything else is
            // loaded, so their memory is free for the later steps.
            frameImage = null;
            introFrameTwo = null;
            backgroundImage = null;
            System.gc();
            break;

        case 10:
            loadAnimations();
            break;

        case 20:
            dialogImage = ImageLoader
                    .load("/UI/dalog.png");
            keyImage = ImageLoader
                    .load("/UI/key.png");
            listIconImage = ImageLoader
                    .load("/UI/listIcon.png");
            break;

        case 50:
            int i;
            uiImages = new Image[4];
            for (i = 0; i < uiImages.length; i++) {
                if ((uiImages[i] == null)) {
                    uiImages[i] = ImageLoader
                            .load(new StringBuffer("/UI/ui")
                                    .append(i + 1).append(".png").toString());
                }
            }
            for (i = 0; i < attackFlashImages.length; i++) {
                if ((attackFlashImages[i] == null)) {
                    attackFlashImages[i] = ImageLoader
                            .load(new StringBuffer(
                                    "/UI/attflash")
                                    .append(i + 1).append(".png").toString());
                }
            }
            break;

        case 70:
            ImageLoader
                    .load("/UI/line.png");
            break;

        case 80:
            SceneRenderer.init();
            break;

        case 90:
            GameData.load();
            break;

        // Resets the counter and returns before the increment below, so a later load starts again
        // from 0 rather than 10.
        case 100:
            loadProgress = 0;
            stepCount = 1;
            init();
            return;
        }
        loadProgress += 10;
    }

}
