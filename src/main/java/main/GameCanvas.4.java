package main;
import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ResourceLoader;
import unnamed.TextDrawer;

public final class GameCanvas extends GameCanvas2 implements FontMetrics {
    
    public static GameSettings itemCatalog = new GameSettings();
    public static GameState gameState = new GameState();
    public static SelectionMenu dialog = new SelectionMenu();
    
    // Current menu screen; entering a detail screen multiplies it by 10
    static int menuState;

    /**
     * currentStage starts at 9. Both films set it to -3 when they end.
     */
    static int currentStage = 9;

    private static short shopIndex[];

    
    private int selectedIndex;
    
    private String menuOptions[];

    static int extraCounter;

    static byte[] dataBytes;

    static String statusText;

    /**
     * Collects ids of items that have flag 4 but not flag 0x40, in id order. It makes two passes,
     * counting first, so the array is exactly the match count; with no match it is a zero-length
     * array, not null. Ids are held as short, so item ids must fit in a short.
     */
    static void buildEquipmentIndex() {
        int count = 0;
        for (int i = 0; i < PlayerData.getItemCount(); i++) {
            if ((PlayerData.getItemFlags(i) & 0x40) == 0 && (PlayerData.getItemFlags(i) & 4) != 0) {
                count++;
            }
        }
        shopIndex = new short[count];
        int index = 0;
        for (short id = 0; id < PlayerData.getItemCount(); id++) {
            if ((PlayerData.getItemFlags(id) & 0x40) == 0 && (PlayerData.getItemFlags(id) & 4) != 0) {
                shopIndex[index++] = id;
            }
        }
    }

    /**
     * Collects every item carrying flag 0x40, the flag that buildEquipmentIndex excludes. The
     * two-pass sizing is the same, so the array may be empty.
     */
    static void buildSpecialItemIndex() {
        int count = 0;
        for (int i = 0; i < PlayerData.getItemCount(); i++) {
            if ((PlayerData.getItemFlags(i) & 0x40) != 0) {
                count++;
            }
        }
        shopIndex = new short[count];
        int index = 0;
        for (short id = 0; id < PlayerData.getItemCount(); id++) {
            if ((PlayerData.getItemFlags(id) & 0x40) != 0) {
                shopIndex[index++] = id;
            }
        }
    }

    /**
     * Joins the three categories end to end. For counts 3, 2 and 4 the array holds 9 entries:
     * slots 0-2 from category 0, 3-4 from category 1 and 5-8 from category 2. Each later loop
     * starts where the previous one stopped, so the order of the three loops matters.
     */
    private static void buildAllCategoriesIndex() {
        shopIndex = new short[PlayerData.getFirstCategoryCount() + PlayerData.getSecondCategoryCount()
                + PlayerData.getThirdCategoryCount()];
        int index;
        for (index = 0; index < PlayerData.getFirstCategoryCount(); index++) {
            shopIndex[index] = PlayerData.getCategoryItem(0, index);
        }
        int secondStart = index;
        for (; index < secondStart + PlayerData.getSecondCategoryCount(); index++) {
            shopIndex[index] = PlayerData.getCategoryItem(1, index - secondStart);
        }
        int thirdStart = index;
        for (; index < thirdStart + PlayerData.getThirdCategoryCount(); index++) {
            shopIndex[index] = PlayerData.getCategoryItem(2, index - thirdStart);
        }
    }

    /**
     * The array is sized for all three categories, but only the first category's slots are
     * written. The remaining slots keep the default 0.
     */
    static void buildFirstCategoryIndex() {
        shopIndex = new short[PlayerData.getFirstCategoryCount() + PlayerData.getSecondCategoryCount()
                + PlayerData.getThirdCategoryCount()];
        for (int i = 0; i < PlayerData.getFirstCategoryCount(); i++) {
            shopIndex[i] = PlayerData.getCategoryItem(0, i);
        }
    }

    /**
     * Runs once per frame and dispatches on menuState. 0 is the top menu and 1-5 are the list
     * screens. Confirming on a list multiplies by 10 (detail), and confirming again multiplies by
     * 10 again (use or confirm). Going back divides.
     */
    private void updateMenu() {
        switch (menuState) {
            case 0: {
                String[] options = menuOptions;
                drawMenuOptions(options, selectedIndex);
                // Confirming the last option closes the menu, the same way the 65536 mask does
                // below. Any other option i opens screen i+1, and its item index is rebuilt first.
                // Screen 4 builds none, and screen 5 reads category 0 straight from PlayerData.
                if (isKeyPressed(49184)) {
                    if (selectedIndex == options.length - 1) {
                        setMenuOpen(false);
                        restoreScreen(GameCanvas2.previousState);
                        for (int i = 0; i < GameCanvas2.sprites.length; i++) {
                            GameCanvas2.sprites[i].reset();
                        }
                        GameCanvas2.state = 7;
                        break;
                    }
                    switch (menuState = selectedIndex + 1) {
                        case 1: {
                            int count = 0;
                            for (int i = 0; i < PlayerData.getItemCount(); i++) {
                                if ((PlayerData.getItemFlags(i) & 8) != 0) {
                                    count++;
                                }
                            }
                            shopIndex = new short[count];
                            int index = 0;
                            for (short id = 0; id < PlayerData.getItemCount(); id++) {
                                if ((PlayerData.getItemFlags(id) & 8) != 0) {
                                    shopIndex[index++] = id;
                                }
                            }
                            break;
                        }
                        case 2:
                            buildEquipmentIndex();
                            break;
                        case 3:
                            buildAllCategoriesIndex();
                            break;
                        case 5:
                            buildAllCategoriesIndex();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (isKeyPressed(65536)) {
                    setMenuOpen(false);
                    restoreScreen(GameCanvas2.previousState);
                    for (int i = 0; i < GameCanvas2.sprites.length; i++) {
                        GameCanvas2.sprites[i].reset();
                    }
                    GameCanvas2.state = 7;
                    break;
                }
                // Moving up from 0 wraps to the last option, and moving down past the last wraps
                // to 0. With 4 options, up from 0 gives 3 and down from 3 gives 0. The break after
                // the wrap ends the frame the same way return does.
                if (isKeyPressed(5140)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = options.length - 1;
                        break;
                    }
                } else if (isKeyPressed(10560)) {
                    selectedIndex++;
                    if (selectedIndex >= options.length) {
                        selectedIndex = 0;
                    }
                }
                return;
            }
            case 1:
                drawItemList(72, 16);
                return;
            case 2:
                drawEquipList(72, 16);
                return;
            // Closing from here clears shopIndex, menuState, the dialog cursor and the text state,
            // so the next opening starts at the top menu with a fresh list.
            case 3: {
                drawCategoryList(72, 16);
                if (isKeyPressed(65536)) {
                    setMenuOpen(false);
                    restoreScreen(GameCanvas2.previousState);
                    for (int i = 0; i < GameCanvas2.sprites.length; i++) {
                        GameCanvas2.sprites[i].reset();
                    }
                    GameCanvas2.state = 7;
                    shopIndex = null;
                    menuState = 0;
                    dialog.reset();
                    TextDrawer.resetText(false);
                    break;
                }
                if (isKeyPressed(49184)) {
                    // 3 becomes 30, the detail state for this list.
                    menuState *= 10;
                    break;
                }
                if (isKeyPressed(1028)) {
                    dialog.moveUp();
                    TextDrawer.resetText(false);
                    break;
                }
                if (isKeyPressed(2304)) {
                    dialog.moveDown();
                    TextDrawer.resetText(false);
                }
                return;
            }
            case 4:
                drawMiscList(72, 16);
                return;
            // The list is drawn from category 0 only. The description uses the absolute row,
            // firstVisible + cursor, and is skipped when the category is empty, so an empty list
            // never reads item 0.
            case 5: {
                drawTitle("装备升级", false);
                dialog.drawList(GameCanvas2.graphics, 0, PlayerData.getFirstCategoryCount(), 87, 56, 145, 78);
                if (PlayerData.getFirstCategoryCount() > 0 && menuState < 10) {
                    SelectionMenu.drawDescription(PlayerData.getItemDescription(
                            PlayerData.getCategoryItem(0, dialog.firstVisible + dialog.cursor),
                            PlayerData.getCategoryItemLevel(0, dialog.firstVisible + dialog.cursor), true), 122, 48, 151);
                }
                if (isKeyPressed(65536)) {
                    setMenuOpen(false);
                    restoreScreen(GameCanvas2.previousState);
                    for (int i = 0; i < GameCanvas2.sprites.length; i++) {
                        GameCanvas2.sprites[i].reset();
                    }
                    GameCanvas2.state = 7;
                    shopIndex = null;
                    menuState = 0;
                    dialog.reset();
                    TextDrawer.resetText(false);
                    break;
                }
                if (isKeyPressed(49184)) {
                    // 5 becomes 50. The text is reset so the upgrade page starts from its first
                    // character.
                    menuState *= 10;
                    TextDrawer.resetText(false);
                    break;
                }
                if (isKeyPressed(1028)) {
                    dialog.moveUp();
                    break;
                }
                if (isKeyPressed(2304)) {
                    dialog.moveDown();
                }
                return;
            }
            case 10:
                drawItemDetail(72, 16);
                return;
            case 20:
                drawEquipDetail(72, 16);
                handleDetailKeys(0);
                return;
            case 30:
                drawCategoryList(72, 16);
                handleDetailKeys(1);
                return;
            case 40:
                drawMiscDetail(72, 16);
                handleDetailKeys(0);
                return;
            // Shows the current-level and next-level (level + 1) stats of the selected item, plus
            // the cost for its current level. The first confirm only reveals the whole text.
            // Confirm advances to 500 only after the last page, and the 65536 mask returns to 5.
            case 50: {
                GraphicsUtil.drawImage(GameCanvas2.graphics, splashImages[2], 0, 0);
                GameCanvas2.graphics.setColor(0xFCF3EA);
                GameCanvas2.graphics.fillRect(31, 56, 182, 90);
                GameCanvas2.graphics.fillRect(31, 146, 182, 85);
                String text = "当前级别属性\n"
                        + PlayerData.getItemDescription(PlayerData.getCategoryItem(0, dialog.getSelected()),
                                PlayerData.getCategoryItemLevel(0, dialog.getSelected()), true)
                        + "\n下一级别属性\n"
                        + PlayerData.getItemDescription(PlayerData.getCategoryItem(0, dialog.getSelected()),
                                PlayerData.getCategoryItemLevel(0, dialog.getSelected()) + 1, true)
                        + "\n升级条件：" + PlayerData.getUpgradeCost(PlayerData.getCategoryItemLevel(0, dialog.getSelected()))
                        + "金币";
                TextDrawer.drawText(GameCanvas2.graphics, text, 0, 47, 66, 150, 160);
                if (isKeyPressed(49184)) {
                    if (!TextDrawer.isTextComplete()) {
                        TextDrawer.showAllText();
                        break;
                    }
                    if (!TextDrawer.hasMorePages()) {
                        TextDrawer.resetText(false);
                        menuState *= 10;
                        break;
                    }
                } else if (isKeyPressed(65536)) {
                    TextDrawer.resetText(false);
                    menuState /= 10;
                }
                return;
            }
            case 100:
                updateItemUse();
                return;
            case 200:
                drawEquipDetail(72, 16);
                handleUseKeys(0);
                return;
            case 300:
                drawCategoryList(72, 16);
                handleUseKeys(1);
                return;
            case 400:
                drawMiscDetail(72, 16);
                handleUseKeys(0);
                return;
            // 500 is the upgrade confirmation. Gold is checked before it is spent, so a failed
            // attempt changes nothing. Either result shows a message and stays in 500 until
            // updateMessage reports it done, then 500 / 100 returns to 5. Answering 2 returns at
            // once; any other value keeps waiting.
            case 500: {
                if (GameCanvas2.messageShowing) {
                    if (SelectionMenu.updateMessage(320, 1)) {
                        menuState /= 100;
                    }
                    return;
                }
                int choice = dialog.showConfirm("升级"
                        + PlayerData.getItemName(PlayerData.getCategoryItem(0, dialog.getSelected())) + "？", "是", "否");
                switch (choice) {
                    case 1: {
                        int cost = PlayerData.getUpgradeCost(PlayerData.getCategoryItemLevel(0, dialog.getSelected()));
                        if (PlayerData.hasGold(cost)) {
                            PlayerData.spendGold(cost);
                            // upgradeItem receives the list position from getSelected, not the
                            // item id.
                            PlayerData.upgradeItem(dialog.getSelected());
                            SelectionMenu.showMessage("升级成功。");
                            return;
                        }
                        SelectionMenu.showMessage("升级失败，金币不足。");
                        return;
                    }
                    case 2:
                        menuState /= 100;
                        TextDrawer.resetText(false);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves the menu and records the stage. Setting state 4 lets the main loop carry out the
     * change.
     */
    public final void setNextScene(int stage) {
        setMenuOpen(false);
        currentStage = stage;
        GameCanvas2.state = 4;
    }

    private static boolean running = true;

    

    public static boolean active;

    
    
    
    /**
     * Slot 2 is the background for the upgrade page in state 50.
     */
    private static Image[] splashImages = new Image[5];
    /**
     * Both film methods index this array up to slot 18 without a null check. It must be allocated
     * with at least 19 slots before either method runs. Both methods set it back to null when they
     * finish.
     */
    private static Image[] filmFrames = null;
    static int cursorIndex = 0;
    private static int scenePhase = 0;
    private static int scrollX = 0;
    private static int scrollOffset = 0;

    /**
     * Plays the intro film one frame per call through phases 0-4. Frames 11-16 load lazily, so the
     * first call pays the loading cost. The back layer (12) scrolls at half speed through scrollX
     * / 2, and the ground (13) scrolls at full speed.
     */
    private static void playFilmIntro(int x, int y) {
        if (filmFrames[11] == null) {
           filmFrames[11] = ResourceLoader.loadImage("/film/film11.png");
            
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ResourceLoader.loadImage("/film/film12.png");
            
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ResourceLoader.loadImage("/film/film13.png");
        }
        if (filmFrames[14] == null) {
            filmFrames[14] = ResourceLoader.loadImage("/film/film14.png");
        }
        if (filmFrames[15] == null) {
            filmFrames[15] = ResourceLoader.loadImage("/film/film15.png");
        }
        if (filmFrames[16] == null) {
            filmFrames[16] = ResourceLoader.loadImage("/film/film16.png");
            
        }

        GraphicsUtil.fillRect(GameCanvas2.graphics, 0xADEAE1, 76, 52, 176, 73);
        GameCanvas2.graphics.drawImage(filmFrames[11], 79, 55, 0);

        GraphicsUtil.fillRect(GameCanvas2.graphics, 0x4A8E83, 76, 125
                - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());

        GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176,  73);
        // The tile count covers the 176-pixel clip plus the scroll shift. With 40-pixel tiles,
        // 176/40 + 2 = 6 tiles, or 240 pixels.
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) {
            GameCanvas2.graphics.drawImage(filmFrames[12], 92 + i
                    * filmFrames[12].getWidth() + scrollX / 2
                    - filmFrames[12].getWidth(),
                    125 - filmFrames[13].getHeight()
                            - filmFrames[12].getHeight(), 0);

        }

        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) {
            GameCanvas2.graphics.drawImage(filmFrames[13], 92 + i * filmFrames[13].getWidth()
                    + scrollOffset - (filmFrames[13].getWidth() << 1), 125
                    - filmFrames[13].getHeight(), 0);
        }

        switch (scenePhase) {
            case 0:
                GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176, 73);
                GameCanvas2.graphics.drawImage(filmFrames[16], 252 - filmFrames[16].getWidth() + cursorIndex, 125 - filmFrames[16].getHeight(), 0);
                
             

                GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
                TextDrawer.drawText(GameCanvas2.graphics, "悟道：阿弥陀佛！施主你终于来了，贫僧一直在等你，请随我去少林吧，相信佛门能化解你内心的仇恨", 0x00FFFFFF, 86,  162, 176, 320);


                scrollOffset++;
                scrollX++;
                // Wrapping by one tile width keeps each offset within 0..width-1. The tiles repeat
                // seamlessly and the counters never grow.
                if (scrollX >= filmFrames[12].getWidth()) {
                    scrollX -= filmFrames[12].getWidth();
                }
                if (scrollOffset >= filmFrames[13].getWidth()) {
                    scrollOffset -= filmFrames[13].getWidth();
                }
                 // cursorIndex moves frame 16 in from the right edge, one pixel per frame, until
                 // it reaches the frame width. Once the text is complete it also gains one more
                 // per frame.
                 if (cursorIndex < filmFrames[16].getWidth()) {
                    cursorIndex++;
                }

                if (TextDrawer.isTextComplete()) {
                    cursorIndex++;
                }
                // Phase 0 ends only when the figure is fully in and the line has finished typing,
                // whichever comes last.
                if (cursorIndex >= filmFrames[16].getWidth()) {
                    if (TextDrawer.isTextComplete()) {
                        scenePhase = 1;
                        cursorIndex = 0;
                        TextDrawer.resetText(false);
                    }
                }
                break;
            case 1:
                GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176, 73);
                GameCanvas2.graphics.drawImage(filmFrames[14], 76 - filmFrames[14].getWidth() + cursorIndex, 125 - filmFrames[14].getHeight(), 0);
                GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
                scrollOffset++;
                scrollX++;
                if (scrollX >= filmFrames[12].getWidth()) {
                    scrollX -= filmFrames[12].getWidth();
                }
                if (scrollOffset >= filmFrames[13].getWidth()) {
                    scrollOffset -= filmFrames[13].getWidth();
                }
                if (cursorIndex < filmFrames[14].getWidth()) {
                    cursorIndex++;
                } else {
                     TextDrawer.drawText(GameCanvas2.graphics, "我虽家破人亡，但颜夕生死未明你叫我如何安心", 0x00FFFFFF, 86,  162, 176, 320);
                    // scrollOffset is always wrapped into 0..width-1 before this point, so the
                    // test passes only when it equals width-2 or width-1. The phase therefore ends
                    // in a two-frame window of each ground loop, not as soon as the text finishes.
                    if (TextDrawer.isTextComplete() && scrollOffset >= filmFrames[13].getWidth()-2) {
                        scenePhase = 2;
                        cursorIndex = 0;
                        TextDrawer.resetText(false);
                    }
                }
                break;
            case 2:

                GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176, 73);
                GraphicsUtil.drawRegion(GameCanvas2.graphics, filmFrames[15], 112, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), 0, 0);
                GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
                TextDrawer.drawText(GameCanvas2.graphics, "悟道：汝妻以落入曹蛮之手，曹蛮如今势力庞大，凭你一人之力无法与其抗衡！佛门广大兼以救世之责，定能助你一臂之力！", 0x00FFFFFF, 86,  162, 176, 320);
               if (TextDrawer.isTextComplete()) {
                    cursorIndex++;
                }
                // Phases 2 and 3 hold for 12 frames after their text completes before moving on.
                if (cursorIndex >= 12) {
                    scenePhase = 3;
                    cursorIndex = 0;
                    TextDrawer.resetText(false);
                }

                break;
            case 3:
                GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176, 73);
                // The source column steps by 97 every 4 frames. cursorIndex 0-3 reads column 0,
                // 4-7 reads column 97, and 8-11 reads column 194, so three strips show before the
                // 12-frame limit ends the phase.
                GraphicsUtil.drawRegion(GameCanvas2.graphics, filmFrames[15], 112, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), 97 * (cursorIndex / 4), 0);
                GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
                TextDrawer.drawText(GameCanvas2.graphics, "悟道：阿弥陀佛！施主请多加思量", 0x00FFFFFF, 86,  162, 176, 320);
                if (TextDrawer.isTextComplete()) {
                    cursorIndex++;
                }
                if (cursorIndex >= 12) {
                    scenePhase = 4;
                    cursorIndex = 0;
                    TextDrawer.resetText(false);
                }
                break;
            case 4:
                GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176,  73);
                GameCanvas2.graphics.drawImage(filmFrames[14], 76 - filmFrames[14].getWidth() + cursorIndex, 125 - filmFrames[14].getHeight(), 0);
                GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
                TextDrawer.drawText(GameCanvas2.graphics, "侯杰：看来也只能投靠少林！", 0x00FFFFFF, 86,  162, 176, 320);
              
                scrollOffset++;
                scrollX++;
                if (scrollX >= filmFrames[12].getWidth()) {
                    scrollX -= filmFrames[12].getWidth();
                }
                if (scrollOffset >= filmFrames[13].getWidth()) {
                    scrollOffset -= filmFrames[13].getWidth();
                }
                if (cursorIndex < filmFrames[14].getWidth()) {
                    cursorIndex++;
                }
                // Releases every frame and the array, sets currentStage to -3 and zeroes all four
                // counters, so a later film starts from phase 0. 25 * 16 - 32 is 368, the same
                // position the skip path uses.
                if (cursorIndex >= filmFrames[14].getWidth() && TextDrawer.isTextComplete()) {
                    for (int i = 0; i < filmFrames.length; i++) {
                        filmFrames[i] = null;
                    }
                    filmFrames = null;
                     currentStage= - 3;
                    TextDrawer.resetText(false);
                    
                     
                    cursorIndex = 0;
                    scenePhase = 0;
                    scrollOffset = 0;
                    scrollX = 0;
                    

                    SceneManager.enterScene(103,  48, 25 * 16 - 32, 0);
                }
               break;
            default:
                break;
        }

        TextDrawer.drawLabel(GameCanvas2.graphics, "跳过", 320, 240, 0x00FFFFFF, 0xFFFFFFFF, 40);
       
      
             // Either the 65536 mask or running being false ends the film at once. It goes to the
             // same scene as a normal finish, after the same cleanup.
             if (isKeyPressed(65536) || !running) {
                for (int i = 0; i < filmFrames.length; i++) {
                    filmFrames[i] = null;
                }
                filmFrames = null;
                 currentStage= -3;
                TextDrawer.resetText(false);
                
                
               cursorIndex = 0;
               scenePhase = 0;
               scrollOffset = 0;
               scrollX = 0;
               

               SceneManager.enterScene(103,  48, 368, 0);
                return;
            }
      
    }

    /**
     * Plays the outro film in a single phase. Both layers scroll the other way from the intro, and
     * both figures move at half speed through cursorIndex / 2.
     */
    private static void playFilmOutro(int x, int y) {
        if (filmFrames[11] == null) {
            filmFrames[11] = ResourceLoader.loadImage("/film/film11.png");
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ResourceLoader.loadImage("/film/film12.png");
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ResourceLoader.loadImage("/film/film13.png");
        }

        if (filmFrames[17] == null) {
            filmFrames[17] = ResourceLoader.loadImage("/film/film17.png");
        }
        if (filmFrames[18] == null) {
            filmFrames[18] = ResourceLoader.loadImage("/film/film18.png");
        }

        scrollOffset++;
        scrollX++;
        cursorIndex++;

        if (scrollX >= filmFrames[12].getWidth()) {
            scrollX -= filmFrames[12].getWidth();
        }
        if (scrollOffset >= filmFrames[13].getWidth()) {
            scrollOffset -= filmFrames[13].getWidth();
        }

        GraphicsUtil.fillRect(GameCanvas2.graphics, 0xADEAE1, 76, 52, 176, 73);
        GameCanvas2.graphics.drawImage(filmFrames[11], 79, 55, 0);

        GraphicsUtil.fillRect(GameCanvas2.graphics, 0x4A8E83, 76, 125
                - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());

        GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176, 73);
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) {
            GameCanvas2.graphics.drawImage(filmFrames[12], 76 + i * filmFrames[12].getWidth() - scrollX / 2, 125 - filmFrames[13].getHeight()
                    - filmFrames[12].getHeight(), 0);
        }
        // Frame 18 enters from the right edge at half speed, drawn at a y equal to its own height.
        GameCanvas2.graphics.drawImage(filmFrames[18], 252 - cursorIndex / 2, filmFrames[18].getHeight() , 0);

        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) {
            GameCanvas2.graphics.drawImage(filmFrames[13], 76 + i * filmFrames[13].getWidth() - scrollOffset, 125 - filmFrames[13].getHeight(), 0);
        }
        GraphicsUtil.setClip(GameCanvas2.graphics, 76, 52, 176,  73);

        GameCanvas2.graphics.drawImage(filmFrames[17], 76 - filmFrames[17].getWidth() + (cursorIndex / 2), 125 - filmFrames[17].getHeight(), 0);

        GraphicsUtil.setClip(GameCanvas2.graphics, 0, 0, 320, 240);
       TextDrawer.drawText(GameCanvas2.graphics, "侯杰：曹蛮的军队还在穷追不舍，少林寺近在咫尺，但我内心却如此平静，难道真如大师所说我与佛有缘……难道我已经忘记了我是谁了么？颜夕还在等着我，我一定要救出她！", 0x00FFFFFF, 86, 162, 176, 150);
        if (TextDrawer.isTextComplete()) {
            if (!TextDrawer.hasMorePages()) {
                // The film ends once the text is complete, no pages remain, and cursorIndex has
                // reached twice the width of frame 18. For a 60-pixel frame that is 120 frames.
                if (cursorIndex / 2 >= filmFrames[18].getWidth()) {
                    for (int i = 0; i < filmFrames.length; i++) {
                        filmFrames[i] = null;
                    }
                    filmFrames = null;
                     currentStage= - 3;
                    TextDrawer.resetText(false);
                    
                    
                    cursorIndex = 0;
                    scenePhase = 0;
                    scrollOffset = 0;
                    scrollX = 0;
                     

                    // 7 * 16 is 112. The skip path below enters the same scene at the same place.
                    SceneManager.enterScene(104,  48, 7 * 16, 0);
                }
            }
        }

        TextDrawer.drawLabel(GameCanvas2.graphics, "跳过", 320, 240, 0x00FFFFFF, 0xFFFFFFFF, 40);
       
       
        if (isKeyPressed(65536) || !running) {
            for (int i = 0; i < filmFrames.length; i++) {
                filmFrames[i] = null;
            }
            filmFrames = null;
           currentStage= - 3;
            TextDrawer.resetText(false);
            
            
           cursorIndex = 0;
           scenePhase = 0;
           scrollOffset = 0;
           scrollX = 0;
            

            SceneManager.enterScene(104,  48, 7 * 16, 0);
            return;
        }
     
    }
    
}
