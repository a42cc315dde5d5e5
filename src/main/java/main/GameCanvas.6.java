package main;

import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.FrameRenderer;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.Session;
import unnamed.TextDrawer;

/**
 * Menu screen whose session, game state and dialog are single static instances, so every caller
 * shares them. The current screen is held in the static inputAmount.
 */
public final class GameCanvas extends BaseScreen implements FontMetrics {

    public static Session session = new Session();
    public static GameState gameState = new GameState();
    public static SelectionMenu dialog = new SelectionMenu();

    private static Image[] splashImages = new Image[5];
    // current menu screen; a confirm dialog opened on a screen multiplies it by 10
    static int inputAmount;
    static int counter = 0;
    static int selection;
    static byte[] buffer;
    static String statusText;
    public static boolean active;
    static int storedValue;

    private int slotBase;
    private boolean equipped;
    private int pageIndex;
    private int scrollIndex;

    private Image moneyImage;
    private int cursorAnim;

    private Image rightMenuImage;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] extraImages;

    private int menuIndex2;

    /**
     * Runs one frame of the screen chosen by inputAmount: it draws the screen, then handles at
     * most one key, because each handled key returns or breaks. Screens chain by arithmetic. 7
     * becomes 70 and then 700 by multiplying by 10, and 700 becomes 7000 the same way. Dividing by
     * 10, 100 or 1000 walks back, e.g. 7000 / 1000 = 7. New screen codes must keep these products
     * and quotients landing on handled cases.
     */
    private void updateState() {
        switch (inputAmount) {
            case 0:
                final String[] equipmentMenu2 = {"\u4eba\u7269\u4fe1\u606f", "\u4e3b\u89d2\u80cc\u5305", "\u4fdd\u5b58 user123 BT", "\u9053\u5177\u5546\u5e97"};
                // Only the length of this copy is used, for wrapping. The extra leading slot makes
                // the cursor run 1..4 while the drawn menu is equipmentMenu2[menuIndex2 - 1].
                final String[] equipmentMenu1;
                (equipmentMenu1 = new String[1 + equipmentMenu2.length])[0] = "\u5f00\u542f\u5b9d\u7bb1";
                for (int ii = 0; ii < equipmentMenu2.length; ++ii) {
                    equipmentMenu1[ii + 1] = equipmentMenu2[ii];
                }
                // 0 marks the cursor as unset, and it is zeroed on leaving, so each opening starts
                // on the first entry.
                if (this.menuIndex2 == 0) {
                   menuIndex2 = 1;
                }
                this.drawMenuItems(equipmentMenu2, menuIndex2 - 1);
                // Leaving hands control to scene 7, reloads the current level's images and resets
                // every button. menuIndex2 and slotBase are zeroed so the next opening starts
                // fresh.
                if (isKeyPressed(0x10000)) {
                    BaseScreen.nextScene = 7;
                    this.resetState(inputAmount);
                    this.menuIndex2 = 0;
                    this.slotBase = 0;
                    TextDrawer.resetScroll(false);
                    this.releaseImages(false);
                    this.loadLevelImages(BaseScreen.currentLevel);
                    for (int ii = 0; ii < BaseScreen.buttons.length; ++ii) {
                        BaseScreen.buttons[ii].reset();
                    }
                    return;
                }
                if (isKeyPressed(49184)) {
                    // The old screen is reset before inputAmount changes. Entries 1..4 open
                    // screens 2..5. Entry 3 (screen 4) also drops the current images and loads
                    // splashImages[1], and entry 4 (screen 5) calls indexUnlocked first.
                    this.resetState(inputAmount);
                    inputAmount = this.menuIndex2 + 1;
                    switch (this.menuIndex2) {
                        case 3:
                            this.resetState(0);
                            TextDrawer.resetScroll(false);
                            this.releaseImages(false);
                            splashImages[1] = ImageLoader.load("/UI/splash1.png");
                            break;
                        case 4:
                            indexUnlocked();
                            break;
                    }
                    return;
                }
                // Moving above entry 1 wraps to the last entry, and moving past the last wraps to
                // 1. cursorAnim restarts at 0 on every move.
                if (isKeyPressed(5140)) {
                    --this.menuIndex2;
                    if (this.menuIndex2 < 1) {
                        this.menuIndex2 = equipmentMenu1.length - 1;
                    }
                    this.cursorAnim = 0;
                    break;
                } else {
                    if (isKeyPressed(10560)) {
                        ++this.menuIndex2;
                        if (this.menuIndex2 > equipmentMenu1.length - 1) {
                            this.menuIndex2 = 1;
                        }
                        this.cursorAnim = 0;
                        break;
                    }
                    break;
                }
            case 20:
            case 2:
                final String text = "\u4eba\u7269\u4fe1\u606f";
                if (this.rightMenuImages == null) {
                    this.rightMenuImages = new Image[4];
                }
                if (this.wordImages == null) {
                    this.wordImages = new Image[2];
                }
                // Nothing is drawn until all eight images are present. Each missing one is loaded
                // in the else branch, so the first frame only loads and the panel appears from the
                // next frame on. A load that keeps yielding null leaves the panel blank and
                // retries every frame.
                if (this.rightMenuImage != null && this.rightMenuImages[0] != null && this.rightMenuImages[1] != null && this.rightMenuImages[2] != null && this.rightMenuImages[3] != null && this.wordImages[0] != null && this.wordImages[1] != null && this.moneyImage != null) {
                    final int titleHeight = FontMetrics.lineHeight + 6;
                    BaseScreen.graphics.drawImage(this.rightMenuImages[2], 160, 120, 3);
                    FrameRenderer.drawFrame(BaseScreen.graphics, this.rightMenuImages[0], 72, 16, 176, 208 - this.rightMenuImages[1].getHeight());
                    BaseScreen.graphics.setColor(6568729);
                    BaseScreen.graphics.drawImage(this.rightMenuImages[1], 72, 224, 36);
                    BaseScreen.graphics.drawImage(this.rightMenuImages[3], 72 + (176 - this.rightMenuImages[3].getWidth()) / 2, 224 - this.rightMenuImages[1].getHeight() - 2, 20);
                    FrameRenderer.drawFrame(BaseScreen.graphics, this.rightMenuImage, 87, 21, 146, titleHeight);
                    TextDrawer.drawOutlinedText(BaseScreen.graphics, text, 160, 21 + (titleHeight - FontMetrics.lineHeight) / 2, 15597476, 6362880, 17);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 72 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7, 224 - this.rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
                    // The money value is centred in the part of rightmenu3 right of its label.
                    // Take rightmenu3 as 120 px wide and word1 as 189 px (27 per label). The base
                    // x is 72 + (176 - 120) / 2 + 7 = 107, and the value x is 107 + 27 + (120 - 27
                    // - 7) / 2 = 177.
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.money, 72 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7 + this.wordImages[1].getWidth() / 7 + (this.rightMenuImages[3].getWidth() - this.wordImages[1].getWidth() / 7 - 7) / 2, 224 - this.rightMenuImages[1].getHeight() - 2 + 3 + 2, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 2);
                } else {
                    if (this.rightMenuImage == null) {
                        this.rightMenuImage = ImageLoader.load("/UI/rightmenu.png");
                    }
                    if (this.rightMenuImages[2] == null) {
                        this.rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
                    }
                    if (this.rightMenuImages[0] == null) {
                        this.rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
                    }
                    if (this.rightMenuImages[1] == null) {
                        this.rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
                    }
                    if (this.rightMenuImages[3] == null) {
                        this.rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
                    }
                    if (this.wordImages[0] == null) {
                        this.wordImages[0] = ImageLoader.load("/UI/point.png");
                    }
                    if (this.wordImages[1] == null) {
                        this.wordImages[1] = ImageLoader.load("/UI/word1.png");
                    }
                    if (this.moneyImage == null) {
                        this.moneyImage = ImageLoader.load("/UI/moneynum.png");
                    }
                }
                // This block reads rightMenuImage and wordImages[1] without checking them. It
                // relies on the block above having loaded them earlier in this same frame, so the
                // two blocks must stay in this order.
                if (this.extraImages == null) {
                    this.extraImages = new Image[1];
                }
                if (this.extraImages[0] != null && this.moneyImage != null) {
                    final int panelTop = this.rightMenuImage.getHeight() + 2;
                    final int portraitY = panelTop + 21 + 4;
                    BaseScreen.graphics.setColor(15978871);
                    // Three nested fills, each inset by 1 px, give a two-colour border behind the
                    // portrait. With a 50x50 image the fills are 54x54 at x=80, 52x52 at 81 and
                    // 50x50 at 82.
                    BaseScreen.graphics.fillRect(80, portraitY - 2, this.extraImages[0].getWidth() + 4, this.extraImages[0].getHeight() + 4);
                    BaseScreen.graphics.setColor(5777438);
                    BaseScreen.graphics.fillRect(81, portraitY - 1, this.extraImages[0].getWidth() + 2, this.extraImages[0].getHeight() + 2);
                    BaseScreen.graphics.setColor(8271872);
                    BaseScreen.graphics.fillRect(82, portraitY, this.extraImages[0].getWidth(), this.extraImages[0].getHeight());
                    BaseScreen.graphics.drawImage(this.extraImages[0], 80, panelTop + 21 + 4, 20);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.extraImages[0], 80, panelTop + 21 + 3 + 3 + 6, this.extraImages[0].getWidth(), this.moneyImage.getHeight(), this.extraImages[0].getWidth(), 0);
                    BaseScreen.graphics.setColor(15978871);
                    BaseScreen.graphics.fillRect(80, portraitY - 2 + this.extraImages[0].getHeight() + 3 + 5, 160, 59);
                    BaseScreen.graphics.setColor(5777438);
                    BaseScreen.graphics.fillRect(81, portraitY - 1 + this.extraImages[0].getHeight() + 3 + 5, 158, 57);
                    BaseScreen.graphics.setColor(8271872);
                    BaseScreen.graphics.fillRect(82, portraitY + this.extraImages[0].getHeight() + 3 + 5, 156, 55);
                    // word1.png is read as a row of 27x13 labels. Source offsets 0, 27, 54, 81,
                    // 108, 135 and 162 pick the first to seventh label, which is why width / 7
                    // elsewhere is one label's width.
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 135, 51, 27, 13, 0, 0);
                    // moneyImage is split into 11 equal cells, so width / 11 is one cell and width
                    // / 11 * 10 is the eleventh. For a 77 px strip, a cell is 7 px and the offset
                    // is 70.
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.moneyImage, 195, 51, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), this.moneyImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getHp(0), 195, 51, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 1);
                    // 155 + cell - -40 equals 195 + one cell width, so the maximum is drawn one
                    // cell to the right of the x used for the current value.
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getMaxHp(0), 155 + this.moneyImage.getWidth() / 11 - -40, 51, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 135, 75, 27, 13, 27, 0);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.moneyImage, 195, 75, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), this.moneyImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getMp(0), 195, 75, 7, 10, 1);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getMaxMp(0), 155 + this.moneyImage.getWidth() / 11 - -40, 75, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 135, 100, 27, 13, 108, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getLevel(0), 195, 101, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 2);
                    BaseScreen.graphics.setColor(11161344);
                    BaseScreen.graphics.fillRect(82, 200, 156, 1);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 90, 140, 27, 13, 135, 0);
                    BaseScreen.graphics.setColor(11161344);
                    BaseScreen.graphics.fillRect(82, 200, 156, 1);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.moneyImage, 171, 140, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), this.moneyImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getExp(0), 171, 140, 7, 10, 1);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getNextExp(0), 131 + this.moneyImage.getWidth() / 11 - -40, 140, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 95, 168, 27, 13, 54, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getAttack(0), 135, 170, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 2);
                    GraphicsUtil.drawRegion(BaseScreen.graphics, this.wordImages[1], 159, 168, 27, 13, 81, 0);
                    GraphicsUtil.drawNumber(BaseScreen.graphics, this.moneyImage, Economy.getDefense(0), 195, 170, this.moneyImage.getWidth() / 11, this.moneyImage.getHeight(), 2);
                } else {
                    if (this.extraImages[0] == null) {
                        this.extraImages[0] = ImageLoader.load("/UI/ui5.png");
                    }
                    if (this.moneyImage == null) {
                        this.moneyImage = ImageLoader.load("/UI/moneynum.png");
                    }
                }
                // Leaving frees the images loaded above, so the next visit loads them again.
                if (isKeyPressed(0x10000)) {
                    this.clearImages();
                    inputAmount = 0;
                    this.scrollIndex = 0;
                    return;
                }
                break;
            case 1:
                return;
            case 3:
            case 30:
                final int itemsTop = 16;
                final int itemsLeft = 72;
                drawDialogBox(" \u9053\u5177 ", true);
                GameCanvas.dialog.drawItemList(BaseScreen.graphics, 1, Economy.getItemCount(), 87, 56, 145, 78);
                // While a message is shown the list is still drawn, but no key reaches the list or
                // the dialog.
                if (BaseScreen.messageShown) {
                    SelectionMenu.drawMessageBox(176, 3);
                    return;
                }
                if (inputAmount == 30) {
                    int useChoice;
                    // A nonzero answer on the item whose id equals Economy.unusableItemId becomes
                    // 3. Both yes and no then show the refusal message instead of using or
                    // cancelling.
                    if ((useChoice = GameCanvas.dialog.updateTwoButtonDialog(new StringBuffer("\u662f\u5426\u4f7f\u7528").append(Economy.getItemName(Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()))).append("\uff1f").toString(), "\u662f", "\u5426")) != 0 && Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()) == Economy.unusableItemId) {
                        useChoice = 3;
                    }
                    if (useChoice == 1) {
                        Economy.useItem(0, Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()));
                        GameCanvas.dialog.reset();
                        // 30 / 10 = 3 returns to the item list. The list selection is reset after
                        // every use.
                        inputAmount /= 10;
                        SelectionMenu.showMessage("\u4f7f\u7528\u6210\u529f\u3002");
                        return;
                    }
                    if (useChoice == 2) {
                        inputAmount /= 10;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    if (useChoice == 3) {
                        SelectionMenu.showMessage("\u4e0d\u53ef\u4f7f\u7528");
                        inputAmount /= 10;
                    }
                } else {
                    if (Economy.getItemCount() > 0) {
                        SelectionMenu.drawCenteredText(Economy.describeItem(Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 0, true), 122, 48, 151);
                    }
                    if (isKeyPressed(0x10000)) {
                        this.clearImages();
                        TextDrawer.resetScroll(false);
                        GameCanvas.dialog.reset();
                        inputAmount = 0;
                        this.pageIndex = 0;
                        return;
                    }
                    if (isKeyPressed(49184)) {
                        // With an empty list the confirm key does nothing, so 30 is only entered
                        // with an entry selected.
                        if (Economy.getItemCount() > 0) {
                            TextDrawer.resetScroll(false);
                            inputAmount *= 10;
                            return;
                        }
                    } else {
                        if (isKeyPressed(1028)) {
                            TextDrawer.resetScroll(false);
                            GameCanvas.dialog.requestUp();
                            return;
                        }
                        if (isKeyPressed(2304)) {
                            TextDrawer.resetScroll(false);
                            GameCanvas.dialog.requestDown();
                            return;
                        }
                        // Keys 4112 and 8256 cycle the three list screens in opposite directions.
                        // 4112 goes 3 → 91 → 7 → 3, and 8256 goes 3 → 7 → 91 → 3. The dialog is
                        // reset on each switch so the selection does not carry over between lists.
                        if (isKeyPressed(4112)) {
                            inputAmount = 91;
                            GameCanvas.dialog.reset();
                            TextDrawer.resetScroll(false);
                            return;
                        }
                        if (isKeyPressed(8256)) {
                            inputAmount = 7;
                            GameCanvas.dialog.reset();
                            TextDrawer.resetScroll(false);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 4:
                updateSaveLoadMenu();
                return;
            case 5:
                updateShopPanel(72, 16);
                return;
            case 6:
                updateEquipPanel(72, 16);
                return;
            case 7:
                final int equipTop = 16;
                final int equipLeft = 72;
                drawDialogBox(" \u88c5\u5907 ", true);
                drawSlotInfo(72, 16);
                if (isKeyPressed(0x10000)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.reset();
                    inputAmount = 0;
                    return;
                }
                if (isKeyPressed(49184)) {
                    if (Economy.getEquipmentCount() > 0) {
                        TextDrawer.resetScroll(false);
                        inputAmount *= 10;
                        // equipped is fixed here, when 70 is entered. It decides whether 70 and
                        // 700 offer unequipping or equipping for the selected entry.
                        if (Economy.isEquipped(GameCanvas.dialog.getSelectedIndex())) {
                            this.equipped = true;
                            return;
                        }
                        this.equipped = false;
                        return;
                    }
                } else {
                    if (isKeyPressed(1028)) {
                        TextDrawer.resetScroll(false);
                        GameCanvas.dialog.requestUp();
                        return;
                    }
                    if (isKeyPressed(2304)) {
                        TextDrawer.resetScroll(false);
                        GameCanvas.dialog.requestDown();
                        return;
                    }
                    if (isKeyPressed(4112)) {
                        inputAmount = 3;
                        GameCanvas.dialog.reset();
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    if (isKeyPressed(8256)) {
                        inputAmount = 91;
                        GameCanvas.dialog.reset();
                        TextDrawer.resetScroll(false);
                        return;
                    }
                }
                return;
            case 9:
                updateSynthesisMenu(72, 16);
                return;
            case 50:
                drawShopPanel(72, 16);
                drawQuantityPanel(0);
                return;
            case 60:
                drawMaterialShop(72, 16);
                drawQuantityPanel(0);
                return;
            case 70:
                final int slotTop = 16;
                final int slotLeft = 72;
                drawSlotInfo(72, 16);
                // While a message is up, the yes/no dialog gets no input. Once drawMessageBox
                // reports it done, 70 / 10 returns to 7.
                if (BaseScreen.messageShown) {
                    if (SelectionMenu.drawMessageBox(320, 1)) {
                        inputAmount /= 10;
                    }
                    return;
                }
                int slotChoice = 0;
                if (this.equipped) {
                    if ((slotChoice = GameCanvas.dialog.updateYesNoDialog("\u5378\u4e0b", "\u53d6\u6d88")) == 1) {
                        inputAmount *= 10;
                        return;
                    }
                    if (slotChoice == 2) {
                        inputAmount /= 10;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    return;
                } else {
                    if ((slotChoice = GameCanvas.dialog.updateYesNoDialog("\u4f7f\u7528", "\u53d6\u6d88")) == 1) {
                        inputAmount *= 10;
                        return;
                    }
                    if (slotChoice == 2) {
                        inputAmount /= 10;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    return;
                }
            case 71:
                final int discardTop = 16;
                final int discardLeft = 72;
                drawSlotInfo(72, 16);
                final int discardChoice;
                if ((discardChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u4e22\u5f03\u7269\u54c1\uff1f", "\u662f", "\u5426")) == 1) {
                    if (!Economy.isEquipped(GameCanvas.dialog.getSelectedIndex())) {
                        Economy.addItem(GameCanvas.dialog.getSelectedIndex(), 1, -1);
                        inputAmount /= 10;
                        GameCanvas.dialog.reset();
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    SelectionMenu.showMessage("\u6b64\u7269\u54c1\u6b63\u5728\u4f7f\u7528\u65e0\u6cd5\u4e22\u5f03\u3002");
                    // Stepping from 71 to 70 rather than to 7 keeps the slot screen up. Its
                    // messageShown branch shows this refusal, then divides back to 7.
                    --inputAmount;
                    TextDrawer.resetScroll(false);
                    return;
                } else {
                    if (discardChoice == 2) {
                        inputAmount /= 10;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                    return;
                }
            case 80:
                TextDrawer.drawOutlinedText(BaseScreen.graphics, "\u540d    \u79f0", 35 + (FontMetrics.charWidth * 5 - FontMetrics.font.stringWidth("\u540d    \u79f0") >> 1), 86, 16777215, 7105644, 20);
                TextDrawer.drawOutlinedText(BaseScreen.graphics, "\u6570\u91cf", 177 - FontMetrics.font.stringWidth("\u6570\u91cf"), 86, 16777215, 7105644, 20);
                GameCanvas.dialog.drawItemList(BaseScreen.graphics, 1, Economy.getItemCount(), 31, 108, 182, 78);
                if (Economy.getItemCount() > 0) {
                    GameCanvas.dialog.drawTitledBox(Economy.describeItem(Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 0, true), 168, 60, 208);
                }
                final int actionChoice;
                // Answer 1 goes to 800 (80 * 10) and answer 2 to 81 (80 + 1). Answer 3 leaves to
                // 8.
                if ((actionChoice = GameCanvas.dialog.updateThreeButtonDialog("\u4f7f\u7528", "\u4e22\u5f03", "\u53d6\u6d88")) == 1) {
                    inputAmount *= 10;
                    TextDrawer.resetScroll(false);
                    return;
                }
                if (actionChoice == 2) {
                    ++inputAmount;
                    TextDrawer.resetScroll(false);
                    return;
                }
                if (actionChoice == 3) {
                    inputAmount /= 10;
                    TextDrawer.resetScroll(false);
                    return;
                }
                return;
            case 81:
                GraphicsUtil.drawImage(BaseScreen.graphics, splashImages[2], 0, 0);
                final int dropChoice;
                // Both answers divide by 10, so 81 always leaves to 8.
                if ((dropChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u4e22\u5f03\u7269\u54c1\uff1f", "\u662f", "\u5426")) == 1) {
                    Economy.addItem(Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 1, -1);
                    GameCanvas.dialog.reset();
                    inputAmount /= 10;
                    TextDrawer.resetScroll(false);
                    return;
                }
                if (dropChoice == 2) {
                    inputAmount /= 10;
                    TextDrawer.resetScroll(false);
                    return;
                }
                return;
            case 90:
                updateInputMenu(72, 16);
                return;
            case 91:
                final int materialsTop = 16;
                final int materialsLeft = 72;
                drawDialogBox(" \u6750\u6599 ", true);
                GameCanvas.dialog.drawItemList(BaseScreen.graphics, 2, Economy.getMaterialCount(), 87, 56, 145, 78);
                if (Economy.getMaterialCount() > 0) {
                    GameCanvas.dialog.drawTitledBox(Economy.describeItem(Economy.getItemId(2, GameCanvas.dialog.getSelectedIndex()), 0, true), 122, 48, 156);
                }
                if (isKeyPressed(0x10000)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.reset();
                    inputAmount = 0;
                    return;
                }
                if (isKeyPressed(1028)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.requestUp();
                    return;
                }
                if (isKeyPressed(2304)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.requestDown();
                    return;
                }
                if (isKeyPressed(4112)) {
                    inputAmount = 7;
                    GameCanvas.dialog.reset();
                    TextDrawer.resetScroll(false);
                    return;
                }
                if (isKeyPressed(8256)) {
                    inputAmount = 3;
                    GameCanvas.dialog.reset();
                    TextDrawer.resetScroll(false);
                    return;
                }
                return;
            case 200:
                final int weaponTop = 16;
                final int weaponLeft = 72;
                GraphicsUtil.drawImage(BaseScreen.graphics, splashImages[2], 72, 16);
                GraphicsUtil.drawBox(BaseScreen.graphics, 89, 50, 57, 39, 4278645, 8239796, 4278645);
                GraphicsUtil.drawPanel(BaseScreen.graphics, 89, 91, 57, 18, 4278645, 8239796);
                GraphicsUtil.drawPanel(BaseScreen.graphics, 148, 50, 82, 59, 4278645, 8239796);
                GameCanvas.dialog.drawTextbox(0, 0, 28);
                final int flags;
                // Bits 0x80, 0x100, 0x200 and 0x400 are tested in that order, and the first one
                // set picks textbox 29 to 32. An item with none of them gets no second textbox.
                if (((flags = Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex()))) & 0x80) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 29);
                } else if ((flags & 0x100) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 30);
                } else if ((flags & 0x200) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 31);
                } else if ((flags & 0x400) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 32);
                }
                TextDrawer.drawWrappedText(BaseScreen.graphics, Economy.describeItem(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex()), 0, false), 4278645, 150, 52, 78, 55);
                TextDrawer.finishDrawing();
                dialog.drawItemList(BaseScreen.graphics, 0, Economy.getEquipmentCount(), 87, 113, 145, 78);
                if (isKeyPressed(0x10000)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.reset();
                    inputAmount /= 100;
                    return;
                }
                // The selected id is stored in Economy.selectedItems[0] before addItem is called.
                // Both exits divide by 100, so 200 returns to 2.
                if (isKeyPressed(49184)) {
                    Economy.selectedItems[0] = Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex());
                    Economy.addItem(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex()), 1, GameCanvas.dialog.getSelectedIndex());
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.reset();
                    inputAmount /= 100;
                    return;
                }
                if (isKeyPressed(1028)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.requestUp();
                    return;
                }
                if (isKeyPressed(2304)) {
                    TextDrawer.resetScroll(false);
                    GameCanvas.dialog.requestDown();
                }
                return;
            case 500:
                drawShopPanel(72, 16);
                handleTradeConfirm(0);
                return;
            case 600:
                drawMaterialShop(72, 16);
                handleTradeConfirm(0);
                return;
            case 700:
                int confirmChoice = 0;
                if (this.equipped) {
                    int unequipChoice;
                    if ((unequipChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u5378\u4e0b\uff1f", "\u662f", "\u5426")) == 1) {
                        // A yes answer acts only if key 49184 is also reported in this same frame.
                        // Otherwise nothing happens and the dialog is updated again next frame.
                        if (isKeyPressed(49184)) {
                            int slot = -1;
                            // The first matching flag bit picks the slot, so the order of these
                            // tests matters. An item with none of the bits leaves slot at -1, so
                            // nothing is unequipped and no message is shown, but the screen still
                            // moves on to 7000.
                            if ((Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x80) != 0x0) {
                                slot = 0;
                            } else if ((Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x100) != 0x0) {
                                slot = 1;
                            } else if ((Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x200) != 0x0) {
                                slot = 2;
                            } else if ((Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x400) != 0x0) {
                                slot = 3;
                            } else if ((Economy.getItemFlags(Economy.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x968) != 0x0) {
                                slot = 4;
                            }
                            // The slot reported by getActiveSlot for character 0 is refused, so
                            // the piece in use stays on.
                            if (slot != -1 && Economy.getActiveSlot(0) == slot) {
                                SelectionMenu.showMessage("\u4f7f\u7528\u4e2d\u7684\u6b66\u5668\u4e0d\u80fd\u5378\u4e0b");
                            } else if (slot != -1) {
                                Economy.unequip(0, slot);
                                SelectionMenu.showMessage("\u5378\u4e0b\u6210\u529f\u3002");
                            }
                            // 700 * 10 = 7000, where the message box stays up until dismissed and
                            // then 7000 / 1000 returns to list 7.
                            inputAmount *= 10;
                            TextDrawer.resetScroll(false);
                            return;
                        }
                    } else if (unequipChoice == 2) {
                        // 700 / 100 = 7, so a no answer goes straight back to the list without the
                        // message screen.
                        inputAmount /= 100;
                        this.scrollIndex = 0;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                } else {
                    if ((confirmChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u88c5\u5907\uff1f", "\u662f", "\u5426")) == 1) {
                        if (!isKeyPressed(49184)) {
                            return;
                        }
                        // Success and failure both go to 7000 with their own message. Only the
                        // text differs.
                        if (Economy.equip(0, GameCanvas.dialog.getSelectedIndex())) {
                            SelectionMenu.showMessage("\u88c5\u5907\u6210\u529f\u3002");
                            inputAmount *= 10;
                            TextDrawer.resetScroll(false);
                            return;
                        }
                        SelectionMenu.showMessage("\u88c5\u5907\u5931\u8d25\uff0c\u6761\u4ef6\u4e0d\u7b26\u5408\u3002");
                        inputAmount *= 10;
                        TextDrawer.resetScroll(false);
                        return;
                    } else if (confirmChoice == 2) {
                        inputAmount /= 100;
                        this.scrollIndex = 0;
                        TextDrawer.resetScroll(false);
                        return;
                    }
                }
                return;
            case 800:
                if (isKeyPressed(0x10000)) {
                    inputAmount /= 100;
                    this.scrollIndex = 0;
                    return;
                }
                // The screen stays at 800 after a use, so repeated presses keep using the same
                // entry while its quantity is above 0. 800 / 100 leaves to 8.
                if (isKeyPressed(49184) && Economy.getItemQuantity(1, GameCanvas.dialog.getSelectedIndex()) > 0) {
                    Economy.useItem(0, Economy.getItemId(1, GameCanvas.dialog.getSelectedIndex()));
                    return;
                }
                return;
            case 900:
                handleSynthesisConfirm();
                return;
            case 7000:
                // 7000 is the message screen reached from 700. It waits for the box to be
                // dismissed, then 7000 / 1000 = 7. If no message is showing, the frame does
                // nothing and the screen stays at 7000.
                if (BaseScreen.messageShown) {
                    if (SelectionMenu.drawMessageBox(320, 1)) {
                        inputAmount /= 1000;
                        this.scrollIndex = 0;
                        return;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

}
