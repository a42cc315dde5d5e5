/*
 * Runs the game as one state machine keyed on BaseScreen.screenId. runGame saves settings and
 * paces frames to about 80 ms. paint works out which keys are newly pressed this frame, dispatches
 * to the logo, film, menu, loading, play, pause, shop, save-slot, world-map and exit screens, and
 * clears pressedKeys once per frame. Almost all state is static and shared, so screens hand off by
 * writing screenId, subState, stateTimer, menuState or filmShot rather than by returning values.
 * Shop and in-game menus nest panels through menuState in decimal steps. updateMapLoad releases
 * images, loads a map and fades in before play resumes on screen 7.
 */
package main;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.RandomRoll;
import unnamed.ResourceManager;
import unnamed.TextDrawer;
import unnamed.TileMap;

/**
 * 游戏主画布：每帧按当前状态绘制画面并处理按键。
 *
 * Game screen that loads maps step by step, turns device key codes into bit masks, and runs the
 * shop and trade panels. Most of its state is static, so every instance shares it.
 *
 * Menu screen whose session, game state and dialog are single static instances, so every caller
 * shares them. The current screen is held in the static menuState.
 *
 * Screen that runs the menus, the save/load slots, the synthesis dialogs and staged loading. Most
 * state is static and shared across scenes.
 */
public final class GameCanvas
extends BaseScreen
implements FontMetrics {
    //**************************  Java Field Definitions  **************************

    // main instances
    public static GameSettings settings = new GameSettings();
    /**
     * One player shared by every screen. play takes a resource name, a loop flag and a third
     * argument, and stop silences it. After a resume, keyToMask replays its currentSound with its
     * looping flag.
     */
    public static ResourceManager soundPlayer = new ResourceManager();
    /**
     * The single world state. updateMapLoad resets it before the actors load, updateFrame updates
     * and paints it each play frame, and releaseImages(true) wipes it through GameState.clearAll.
     */
    public static GameState gameState    = new GameState();
    /**
     * Shared list cursor for every shop, item, equipment and recipe panel. Panels call reset on it
     * when they switch tabs or close, so getSelectedIndex starts at the top of the next list
     * instead of carrying an old row over.
     */
    public static SelectionMenu      dialog           = new SelectionMenu();
    /**
     * Forty-one slots indexed by actor number, created in loadAnimations. loadActorImages fills
     * them lazily and releaseImages empties every slot, so each release is followed by a reload
     * before actors are drawn again.
     */
    static Image[] actorImages;
    /**
     * World-map background; loadMapImages loads it and drawWorldMap drops it, with the other map
     * images, once a chapter is entered.
     */
    private Image mapBackground;
    private Image headImage;
    private Image[] mapWorldImages;
    private Image mapSelectImage;
    private Image exitBackground;
    /**
     * Combo digit sheets. drawCombo draws only the first one, in cells 29 by 27 pixels.
     */
    static Image[] hitDigitImages = new Image[3];
    private Image comboImage;
    static Image numberImage;
    static Image[] attackFlashImages = new Image[3];
    private static Image pointImage;
    /**
     * Five slots. Slot 0 is a mirror of slot 1 made at startup, and slots 1 to 4 are loaded by
     * init and on return to the title. Slot 1 also serves as a menu backdrop and is cleared by
     * clearImages, so each user reloads it before drawing.
     */
    private static Image[] splashImages = new Image[5];
    /**
     * backgroundImage, introFrameTwo and frameImage are the startup stills; updateLoading frees
     * all three at progress 0.
     */
    private static Image backgroundImage;
    private static Image introFrameTwo;
    private static Image frameImage;
    /**
     * Box drawn behind script lines, loaded at loading step 20. drawScript reads its width and
     * height, so a script must not run before that step.
     */
    private static Image dialogImage;
    /**
     * Sprite sheet for key-prompt icons. drawKeyPrompt cuts 18 by 18 frames and 12 by 12 digit
     * cells from it.
     */
    private static Image actorFiveImage;
    static Image keyImage;
    private static Image[] uiImages;
    static Image listIconImage;
    /**
     * Current step of updateMapLoad: 0 to 5, then 8 and 9. init, reset and the game-over path
     * return it to 0.
     */
    private int loadStep;
    /**
     * World-map cursor. It indexes chapterNames, mapIds and the pairs in markerPositions.
     */
    static int selectedChapter;
    /**
     * promptShown makes drawKeyPrompt draw the icons. promptWaiting also makes updateFrame hold
     * play until the prompt is answered.
     */
    private static boolean promptShown = false;
    static boolean promptWaiting = false;
    public static boolean newGame = true;
    /**
     * Button cursor of the download prompt, kept between 0 and recommendedGames.length - 2.
     */
    private int selectedButton;
    /**
     * Index of the next loading tip. It advances once per map load and wraps at the tip count.
     */
    private int tipIndex = 0;
    private static int frameTimer = 0;
    /**
     * 0-based cursor of the pause menu and the exchange list.
     */
    private int menuIndex;
    private String[] exchangeItems;
    /**
     * Shared cursor. The main menu reads it 1-based (1 to 8) while the smith menu reads it
     * 0-based, so a value left by one screen is read with the other's base.
     */
    int selectedIndex;
    private String[] recommendedGames;
    /**
     * Besides a digit, this holds the shop panel depth in decimal places. Moving one panel deeper
     * multiplies it by 10 and backing out divides it, e.g. 1 → 10 → 100, then /100 returns to 1.
     */
    // Current menu screen; entering a detail screen multiplies it by 10
    static int menuState;
    // 选择闪动
    private int blinkTick;
    /**
     * Trade quantity, at least 1. It returns to 1 after every trade and every back-out of the
     * quantity panel.
     */
    private short buyCount;
    /**
     * Top entries of the smith menu. Confirming the last one closes the menu.
     */
    private String[] craftNames;
    /**
     * Item ids listed by the open shop panel. The build*Index methods rebuild it, and it is set to
     * null when a panel closes, so drawing code must run only while a list is open.
     */
    private static short[] itemCodes;
    // 为 false 时片头动画不等按键就直接跳过
    private static boolean running = true;
    /**
     * filmShot starts at 9. Both films set it to -3 when they end.
     */
    // 片头动画当前镜头
    static int filmShot = 9;
    // 镜头内的帧计数
    static int shotFrame = 0;
    // 镜头内的阶段
    private static int scenePhase = 0;
    // film background scroll offsets
    private static int backScroll = 0;
    private static int groundScroll = 0;
    // 片头动画帧图片
    private static Image[] filmFrames = null;
    // 动画: per effect kind, x, frame, frame timer, x step, y step, y
    private int[][] effects;
    /**
     * Sub-state of the save/load screen, from 0 (slot list) to 7; see updateSaveLoadMenu.
     */
    static int slotMenuState;
    /**
     * Indexed by selectedChapter, in parallel with chapterFlags, mapIds and the position pairs.
     */
    private static String[] chapterNames = {"\u5c11\u6797\u5bfa\u5c71\u4e0b", "\u5c11\u6797\u5bfa",
            "\u5c11\u6797\u5bfa\u5927\u6bbf", "\u6728\u4eba\u5df7", "\u5927\u5e05\u5e9c", "\u5c11\u6797\u5bfa"};
    /**
     * Indexed like chapterNames through mapId / 100 - 1. The third entry is empty, so chapter 3
     * shows no hint.
     */
    private static String[] levelHints = {"\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff081-8\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff088-15\uff09", "",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0815-20\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0820-25\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0825-30\uff09"};
    /**
     * Stage names per chapter. A save slot's scene number s picks stageNames[s / 100 - 1][s % 100
     * - 1], so scene 203 reads row 1, column 2.
     */
    private static String[][] stageNames = {{"\u5c11\u6797\u5bfa\u5c71\u4e0b1", "\u5c11\u6797\u5bfa\u5c71\u4e0b2",
            "\u5c11\u6797\u5bfa\u5c71\u4e0b3", "\u5c11\u6797\u5bfa\u5c71\u4e0b4", "\u5c11\u6797\u5bfa\u5c71\u4e0b5",
            "\u5c11\u6797\u5bfa\u5c71\u4e0b6"},
            {"\u5c11\u6797\u5bfa1", "\u5c11\u6797\u5bfa2", "\u5c11\u6797\u5bfa3", "\u5c11\u6797\u5bfa4",
            "\u5c11\u6797\u5bfa5", "\u5c11\u6797\u5bfa6", "\u5c11\u6797\u5bfa7", "\u5c11\u6797\u5bfa7"},
            {"\u5c11\u6797\u5bfa\u5927\u6bbf", "\u5c11\u6797\u5bfa\u5927\u6bbf"},
            {"\u6728\u4eba\u5df71", "\u6728\u4eba\u5df72", "\u6728\u4eba\u5df73"},
            {"\u5927\u5e05\u5e9c1", "\u5927\u5e05\u5e9c2", "\u5927\u5e05\u5e9c3", "\u5927\u5e05\u5e9c4",
            "\u5927\u5e05\u5e9c5", "\u5927\u5e05\u5e9c6"},
            {"\u5c11\u6797\u5bfa7", "\u5c11\u6797\u5bfa6", "\u5c11\u6797\u5bfa5", "\u5c11\u6797\u5bfa4",
            "\u5c11\u6797\u5bfa3", "\u5c11\u6797\u5bfa2", "\u5c11\u6797\u5bfa1", "\u5c11\u6797\u5bfa"}};
    /**
     * Map ids per chapter index, passed to SceneLoader.enterMap.
     */
    private int[] mapIds;
    /**
     * World-map state per chapter. A value of 1 draws that chapter's overlay, and only a value of
     * 0 lets confirm enter it. drawWorldMap forces entry 5 to 0 on every frame.
     */
    static byte[] chapterFlags;
    /**
     * Overlay draw positions, one x,y pair per chapter, read at i << 1 and (i << 1) + 1.
     */
    private int[] mapPositions;
    // 选择效果
    private int[] markerPositions;
    /**
     * Loading progress in percent. updateLoading runs the step for the current value and then adds
     * 10.
     */
    private int loadProgress;
    /**
     * True while messageQueue holds text. updateFrame then shows the queue in place of normal
     * play.
     */
    static boolean textPending;
    // 消息队列
    private static String[] messageQueue;
    // 说明选择
    private boolean detailShown;
    /**
     * Which block of the detail panel is highlighted: false for the heading, true for the body.
     */
    private boolean detailPaged;
    /**
     * Pair index into Descriptions.texts. Entry 2n is the heading and entry 2n + 1 the body.
     */
    private int detailIndex;
    private int slotBase;
    /**
     * Whether the selected equipment piece was in use when the equip panel opened. It chooses
     * between the unequip and equip prompts at 70 and 700.
     */
    private boolean equipped;
    private int pageIndex;
    private int scrollIndex;
    private Image[] menuImages;
    private Image rightMenuImage;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] portraitImages;
    /**
     * 1-based cursor of the in-game menu. A value of 0 means the menu was just opened and becomes
     * 1 on the first frame.
     */
    private int gameMenuIndex;
    /**
     * Animated widths of menu rows. The selected row grows and the others shrink; see
     * drawMenuItems.
     */
    private int[] menuOffsets;
    static String pendingText;
    private int selectedSlot;
    /**
     * Set when the save screen is opened from the title. It changes what a slot offers and where
     * back leads.
     */
    private boolean fromTitle;
    /**
     * Step of the startup music prompt, used by both paint's logo screen and updateSoundPrompt.
     */
    int startupStep;
    private static String[] pauseMenuItems;
    /**
     * Set by showGameOver. It turns the pause screen into the game-over screen and hides the HUD
     * soft keys.
     */
    private static boolean gameOver;
    private int bobPhase;
    /**
     * True once a map has been loaded for play. Back from the options or exit screens returns to
     * the pause screen only while it is set.
     */
    private boolean inGame;
    /**
     * Page of the option screen: 2 for settings, 3 for help, 4 for about.
     */
    private byte optionPage;
    private static Image[] bulletImages;
    // Bullets: type, x, y, dx, dy, owner index, animation frame (x and y in 1/256 pixel)
    private static int[][] bullets;
    /**
     * While this is set, updateFrame only runs a fade through GraphicsUtil.waitTick; when the fade
     * finishes it clears the flag and calls Resources.process.
     */
    public static boolean active;
    /**
     * comboStartTime, comboCount and comboFrame drive the hit counter drawn by drawCombo.
     */
    private static long comboStartTime;
    private static int comboCount;
    private static int comboFrame;
    static boolean comboActive;
    /**
     * Frames left to show the chapter title on play screen 7. Each map load sets it to 30.
     */
    private int countdown;
    /**
     * Drives the blink of the key-prompt icons: three frames on each of two sheet frames.
     */
    private int frameCounter;
    /**
     * Up to four pending prompt key codes from 1 to 10, entered from the highest slot down. Slots
     * holding 0 or less are skipped.
     */
    private static int[] promptKeys;
    /**
     * Actor whose position anchors the key prompt; 0 is the player.
     */
    private static int promptActor;
    static int eventStep;
    /**
     * Ten floating texts. [0] is 1 while active, [1] holds the y position and [2] the colour; the
     * string itself is in floatMessages.
     */
    private static int[][] floatTexts;
    private static String[] floatMessages;
    /**
     * Slot of the newest floating text, used by addMessage to keep 20 pixels between texts.
     */
    private static int lastMessageIndex;
    /**
     * Minimap toggle set from the pause menu and drawn by drawHud.
     */
    private boolean mapEnabled;
    /**
     * Main menu entries and their enabled flags. Both must be the same length, because
     * selectedIndex - 1 indexes both.
     */
    private String[] mainMenuItems;
    private boolean[] mainMenuEnabled;
    // 选项两侧箭头的动画计数
    private int cursorAnim;
    /**
     * Page of the exit dialog: 0 for the confirm, 1 for the closing notice.
     */
    private int exitState;
    private Image rightMenuMarker;
    /**
     * Marker animation tick for drawDialogBox titles. It runs 1 to 6 while the title is animated.
     */
    private byte markerTick;
    /**
     * scriptIndex, lineIndex, scriptType and scriptLines hold the running script. showScript sets
     * them up and drawScript steps through them.
     */
    private static int scriptIndex;
    private static int lineIndex;
    private static int scriptType;
    private static String[] scriptLines;
    private boolean headShown;//驱动变量，控制头像显示
    private boolean headLoaded;
    private Image[] dialogImages;
    /**
     * bobOffset bounces between 0 and 20, and bobDirection records whether it is rising (0) or
     * falling (1).
     */
    private int bobOffset;
    private int bobDirection;

    static {
        // Chapter 0 starts at 0 and chapters 1 to 5 at 1, the same pattern reset(true) writes for
        // a new game.
        byte[] flagValues = new byte[6];
        flagValues[1] = 1;
        flagValues[2] = 1;
        flagValues[3] = 1;
        flagValues[4] = 1;
        flagValues[5] = 1;
        chapterFlags = flagValues;
        textPending = false;
        // Ten message slots. queueMessage drops a message when all of them are full.
        messageQueue = new String[10];
        // Pause menu labels. Entries 1 and 2 are rewritten every frame by updatePauseMenu to show
        // the map and sound states.
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5730\u56fe", "\u58f0\u97f3", "\u6e38\u620f\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        bulletImages = new Image[1];
        bullets = null;
        active = false;
        comboFrame = 0;
        comboActive = false;
        // Four prompt slots, matching the four base-100 fields that showKeyHint and showKeyPrompt
        // split a value into.
        promptKeys = new int[4];
        promptActor = 0;
        eventStep = 0;
        floatTexts = new int[10][3];
        floatMessages = new String[10];
    }

    /**
     * Builds the per-instance tables, loads the settings and starts the menu track looping before
     * any screen runs.
     */
    public GameCanvas() {
        this.menuIndex = 0;
        this.exchangeItems = new String[]{"\u5bf9\u6362\u6c34\u6676", "\u5bf9\u6362\u5143\u7d20", "\u5bf9\u6362\u7cbe\u534e"};
        this.selectedIndex = 1;
        this.recommendedGames = new String[]{"\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u300a\u5c11\u6797II\u300b", "\u300a\u60c5\u5251\u5929\u6daf\u300b"};
        this.buyCount = 1;
        this.craftNames = new String[]{"\u5143\u7d20\u5408\u6210", "\u70bc\u5316\u7269\u54c1", "\u8fd8\u539f\u6c34\u6676", "\u9000\u51fa\u5546\u5e97"};
        // Room for 20 film effects at once. addEffect drops a new effect when every row is busy.
        this.effects = new int[20][7];
        this.mapIds = new int[]{101, 201, 301, 401, 501, 601};
        // Twelve values, two for each of the six entries in mapIds. markerPositions has the same
        // layout.
        this.mapPositions = new int[]{80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76};
        // Marker positions use the same pair layout as mapPositions; drawWorldMap draws the marker
        // 12 or 15 pixels above each point.
        this.markerPositions = new int[]{58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76};
        this.detailShown = false;
        this.detailPaged = false;
        this.slotBase = 0;
        this.equipped = false;
        this.pageIndex = 0;
        this.scrollIndex = 0;
        this.gameMenuIndex = 0;
        this.selectedSlot = 0;
        this.fromTitle = false;
        this.startupStep = 0;
        this.countdown = 0;
        this.frameCounter = 0;
        this.mapEnabled = false;
        this.mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u66f4\u591a\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3", "\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u9000\u51fa\u6e38\u620f"};
        this.mainMenuEnabled = new boolean[]{true, true, true, true, true, true, true, true};
        this.cursorAnim = 0;
        this.exitState = 0;
        this.markerTick = 0;
        this.headShown = false;
        this.headLoaded = false;
        this.dialogImages = new Image[3];
        // Settings are loaded before the first play call; runGame then saves them on every pass of
        // its loop.
        GameSettings.init();
        soundPlayer.play("menu", true, 1);
    }

    /**
     * 加载关卡 levelId 所需的界面、演员与地图图片。
     *
     * <p>第 6 章的地图图块沿用第 2 章的图片。
     */
    private void loadLevelImages(int levelId) {

        // UI 区域
        uiImages = new Image[4];
        // uiImages was just replaced with a new array, so the null test is always true and all
        // four UI images are reloaded on each call.
        for (int k = 0; k < uiImages.length; k++) {
            if (uiImages[k] == null) {
                uiImages[k] = ImageLoader.load("/UI/ui" + (k + 1) + ".png");
            }
        }
        for (int k = 0; k < attackFlashImages.length; k++) {
            if (attackFlashImages[k] == null) {
                attackFlashImages[k] = ImageLoader.load("/UI/attflash" + (k + 1) + ".png");
            }
        }
        if (actorFiveImage == null) { actorFiveImage = ImageLoader.load("/m_s_image/Actor5.png"); }
        if (hitDigitImages[0] == null) { hitDigitImages[0] = ImageLoader.load("/UI/hitnum1.png"); }
        if (hitDigitImages[1] == null) { hitDigitImages[1] = ImageLoader.load("/UI/hitnum2.png"); }
        if (hitDigitImages[2] == null) { hitDigitImages[2] = ImageLoader.load("/UI/hitnum3.png"); }
        if (comboImage == null) { comboImage = ImageLoader.load("/UI/hitkuang.png"); }
        // levelId / 100 picks the tile set, so level 203 reads level2_tile.png, level2_0_tile.png
        // and level2_bk.png. The false argument is passed to TileMap.loadTiles as given.
        TileMap.loadTiles(
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_tile.png",
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_0_tile.png",
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_bk.png", false);
        // The dialogImages feed the bobbing strips that updateFrame draws on chapters 1 to 3.
        for (int k = 0; k < dialogImages.length; k++) {
            if (dialogImages[k] == null) {
                dialogImages[k] = ImageLoader.load("/UI/suny" + (k + 1) + ".png");
            }
        }
        GameCanvas.loadActorImages();
    }

    /**
     * 根据主角索引加载对应的专属演员图和常用演员资源。
     *
     * <p>加载主角图、按主角附加的 Actor8/Actor7，以及 actorRecords 中列出的演员图。
     */
    private static void loadActorImages() {
        // actorImages must already have been created by loadAnimations; this method only fills
        // empty slots and never resizes the array.
        Image[] images = actorImages;
        // The player's own sheet sits in slot weapon + 1, so weapon 2 loads Actor3.png into slot
        // 3.
        if (images[SceneLoader.getWeapon(0) + 1] == null) {
            images[SceneLoader.getWeapon(0) + 1] = ImageLoader.load("/m_s_image/Actor" + (SceneLoader.getWeapon(0) + 1) + ".png");
        }
        // Weapon 0 also needs Actor8 and weapon 2 also needs Actor7; weapon 1 needs no extra
        // sheet.
        switch (SceneLoader.getWeapon(0)) {
            case 0: {
                if (images[8] == null) {
                    images[8] = ImageLoader.load("/m_s_image/Actor8.png");
                }
                break;
            }
            case 2: {
                if (images[7] == null) {
                    images[7] = ImageLoader.load("/m_s_image/Actor7.png");
                }
                break;
            }
        }
        // Only every actorStep-th entry of actorRecords is read as an actor number. Slots that are
        // already filled are not loaded again.
        for (int i = 0; i < actorRecords.length; i += actorStep) {
            if (images[actorRecords[i]] == null) {
                images[actorRecords[i]] = ImageLoader.load("/m_s_image/Actor" + actorRecords[i] + ".png");
            }
        }
    }

    /**
     * 释放已加载的图片引用并回收内存。
     */
    private void releaseImages(boolean skipSlots) {
        int i;
        // Drops every level and UI image reference so the System.gc call at the end can reclaim
        // them. drawHud reads uiImages, so any caller returning to play must call loadLevelImages
        // again, as each menu exit does.
        pointImage = null;
        mapBackground = null;
        uiImages = null;
        // 清理攻击闪光图片
        for (i = 0; i < attackFlashImages.length; ++i) {
            attackFlashImages[i] = null;
        }
        // 清理连击数字图片
        for (i = 0; i < hitDigitImages.length; ++i) {
            hitDigitImages[i] = null;
        }
        for (i = 0; i < actorImages.length; ++i) {
            actorImages[i] = null;
        }
        mapSelectImage = null;
        for (i = 0; i < splashImages.length; ++i) {
            splashImages[i] = null;
        }
        actorFiveImage = null;
        // With skipSlots false, only the animation images go and the world state survives, which
        // the menus rely on. With true, GameState.clearAll wipes the world state, which map loads,
        // the world map and title returns use.
        if (!skipSlots) {
            for (i = 0; i < animations.length; ++i) {
                BaseScreen.animations[i].image = null;
            }
        } else {
            GameState.clearAll();
        }
        for (i = 0; i < bulletImages.length; ++i) {
            bulletImages[i] = null;
        }
        // The panel image and tile data are dropped as well; map loads refill the tiles through
        // Scene and loadLevelImages.
        panel.image = null;
        TileMap.clear();
        System.gc();
    }

    /**
     * Main loop. It runs until screenId becomes 0, then releases the scene manager and destroys
     * the MIDlet.
     */
    public final void runGame() {
        long elapsed;
        Thread.yield();
        // On the first screen the logo and the three startup stills load. If any of them throws,
        // LogoScreen.load is retried and every still not yet loaded stays null.
        if (screenId == 1) {
            LogoScreen.load();
            try {
                backgroundImage = Image.createImage("/box.png");
                introFrameTwo = Image.createImage("/sp.png");
                frameImage = Image.createImage("/king86.png");
                splashImages[1] = ImageLoader.load("/UI/splash1.png");
                // splashImages[0] is a mirrored copy of splash1, drawn behind the loading and
                // sound-prompt screens.
                splashImages[0] = GraphicsUtil.makeMirror(splashImages[1]);
            }
            catch (Exception ex) {
                LogoScreen.load();
            }
        }
        do {
            // Settings are saved at the top of every pass, before the exit check.
            GameSettings.save();
            if (screenId == 0) break;
            Thread.yield();
            // While paused, the loop only yields and drives no frame until resume clears paused.
            if (paused) continue;
            if (frameDelay > 0) {
                --frameDelay;
            }
            frameStartTime = System.currentTimeMillis();
            // Each pass hands one frame of drawing and input to GameCanvas3.refreshScreen.
            GameCanvas3.refreshScreen();
            // fastMode skips the wait below, so frames run as fast as the device allows.
            if (fastMode) continue;
            // 每帧至少约 80 毫秒
            do {
                Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - frameStartTime) < 80L && elapsed >= 0L);
        } while (true);
        SceneManager.release();
        cMIDlet.midlet.destroyApp(true);
    }

	public final void paint(Graphics g) {
		// keyState holds keys that are down now but were not down last frame: lastKeys 0x20 and
		// heldKeys 0x24 give 0x04. Screens that read keyState directly see each press once;
		// isKeyPressed reads pressedKeys instead.
		keyState = ~lastKeys & heldKeys;
		lastKeys = heldKeys;
		screen = g;
		// Every frame starts with the clip at the full 320 by 240 screen, since the screens below
		// narrow it.
		GraphicsUtil.setClip(g, 0, 0, 320, 240);
		try {
			// 暂停画面
			if (paused) {
				GraphicsUtil.fillScreen(screen, 0);
				String s = "按任意键继续";
				// The rule is 40 pixels wider than the text, and 320 - width >> 1 centres it
				// because the subtraction binds before the shift.
				int textWidth = font.stringWidth(s) + 40;
				int lineX = 320 - textWidth >> 1;
				screen.setColor(16777215);
				screen.drawLine(lineX, 120, lineX + textWidth, 120);
				TextDrawer.drawText(screen, "游戏暂停", -1, 120 - FontMetrics.lineHeight - 2, 16777215, 12189714, 20);
				TextDrawer.drawText(screen, s, -1, 122, 16777215, 12189714, 20);
				// Any press on this frame also clears heldKeys, so no key is seen as held
				// afterwards. The same release block runs on every normal exit of paint.
				if (pressedKeys != 0) {
					heldKeys = 0;
				}
				// 输入事件清空
				pressedKeys = 0;
				screen = null;
				return;
			}
			// While the settings overlay is open, nothing else draws or reads keys.
			if (GameSettings.isSettingsOpen()) {
				if (pressedKeys != 0) {
					heldKeys = 0;
				}
				// 输入事件清空
				pressedKeys = 0;
				screen = null;
				return;
			}
			switch (screenId) {
			case 1: { // 开机Logo与音乐提示
				// subState 0 plays three 20-frame stills and goes to the sound prompt (screen 8).
				// subState 1 asks about music here, runs the logo animation, then plays two stills
				// and goes to loading (screen 6).
				switch (subState) {
				case 0:
					// stateTimer counts frames: 1 to 19 show the first still, 20 to 39 the second,
					// 40 to 59 the third, and the screen switches at 60.
					if (++stateTimer < 20) {
						screen.setColor(16748544);
						screen.fillRect(0, 0, 320, 240);
						if (backgroundImage != null)
							screen.drawImage(backgroundImage, 160, 120, 3);
						break;
					}
					if (stateTimer < 40) {
						screen.setColor(16748544);
						screen.fillRect(0, 0, 320, 240);
						if (introFrameTwo != null)
							screen.drawImage(introFrameTwo, 160, 120, 3);
						break;
					}
					if (stateTimer < 60) {
						screen.setColor(16777215);
						screen.fillRect(0, 0, 320, 240);
						if (introFrameTwo != null)
							screen.drawImage(frameImage, 160, 120, 3);
						break;
					}
					// filmShot and slotMenuState are primed here. No film starts until screen 4 is
					// entered.
					screenId = 8;
					filmShot = 5;
					shotFrame = 0;
					stateTimer = 0;
					slotMenuState = 0;
					break;
				case 1: {
					switch (startupStep) {
					case 0: // 音乐提示
						screen.setColor(0);
						screen.fillRect(0, 0, 320, 240);
						if (LogoScreen.logo != null) {
							screen.drawImage(LogoScreen.logo, 160, 120, 3);
							TextDrawer.drawText(screen, "关闭音乐游戏更加流畅", -1, 240 - (FontMetrics.lineHeight + 2) * 3, 16770143,
									0, 20);
							TextDrawer.drawText(screen, "是否开启音乐？", -1, 240 - ((FontMetrics.lineHeight + 2) << 1), 16770143,
									0, 20);
							TextDrawer.drawSoftKeys(screen, "是", "否");
							// 0x8000 and 0x10000 are the masks keyToMask gives codes -6 and -7.
							// Reading keyState means each press is counted once.
							if ((keyState & 0x8000) != 0) {
								soundPlayer.play("gjlogo/gj", false, 1);
								soundOn = true;
								startupStep = 1;
							} else if ((keyState & 0x10000) != 0) {
								soundOn = false;
								startupStep = 1;
							}
						}
						break;
					case 1: // Logo动画
						LogoScreen.update();
						break;
					default:
						if (++stateTimer < 20) {
							screen.setColor(16777215);
							screen.fillRect(0, 0, 320, 240);
							if (backgroundImage != null)
								screen.drawImage(backgroundImage, 160, 120, 3);
							break;
						}
						if (stateTimer < 40) {
							screen.setColor(16777215);
							screen.fillRect(0, 0, 320, 240);
							if (introFrameTwo != null)
								screen.drawImage(introFrameTwo, 160, 120, 3);
							break;
						}
						// LogoScreen.finish runs once before loading starts, and stateTimer
						// restarts at 0 for the next screen.
						LogoScreen.finish();
						screenId = 6;
						filmShot = 5;
						shotFrame = 0;
						stateTimer = 0;
						slotMenuState = 0;
						break;
					}
					break;
				}
				}
				break;
			}
			case 2:
				updateMapLoad();
				break;
			case 4: { // 片头动画
				// All films share one 21-slot frame array. It is created on first use and set back
				// to null when a film ends.
				if (filmFrames == null)
					filmFrames = new Image[21];
				GraphicsUtil.fillScreen(screen, 0);
				// The new-game intro runs shots -3, -1, 0, 1, -2, 2, 3, 4 and 5, then enters map
				// loading. Each shot's skip key jumps to the next shot; only shots -4 and 5 leave
				// the film. Cases 6 to 9 are self-contained films with their own endings.
				switch (filmShot) {
				case -4: {
					if (filmFrames[10] == null)
						filmFrames[10] = ImageLoader.load("/film/film10.png");
					switch (scenePhase) {
					case 0:
						// The still pans up half a pixel per frame, from y 52 to y 25 at the clamp
						// of 54.
						GraphicsUtil.drawImage(screen, filmFrames[10], 76, 52 - shotFrame / 2);
						// Black bands over rows 0 to 51 and from row 125 down hide the parts of
						// the still panned outside the frame.
						GraphicsUtil.fillRect(screen, 0, 0, 0, 240, 52);
						GraphicsUtil.fillRect(screen, 0, 0, 125, 240, 30);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "曹蛮兵：快快，侯杰跑到少林寺里面去了，大家快给我上，杀死侯杰有1000块大洋！",
								16777215, 76, 162, 176, 100);
						// The post-increment makes the clamp alternate: an old value of 54 becomes
						// 55, then an old 55 is reset to 54. The test below therefore sees 54 on
						// every second frame.
						if (shotFrame++ > 54) {
							shotFrame = 54;
						}
						// The scene ends only once the text has finished and the pan has settled.
						// It is also gated by RandomRoll.roll, so the hold after the text
						// can vary in length.
						if (TextDrawer.isPageShown() && shotFrame == 54 && RandomRoll.roll(10)) {
							shotFrame = 0;
							scenePhase = 0;
							filmShot = -3;
							SceneManager.startScene(102, 48, 720, 0);
							TextDrawer.setWaiting(false);
						}
						break;
					default:
						break;
					}
					// The skip label is drawn in the bottom-right corner on every shot.
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					// 65536 is keyToMask's value for code -7. A false running flag skips without
					// any key.
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmFrames = null;
						filmShot = -3;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
						SceneManager.startScene(102, 48, 720, 0);
					}
					break;
				}
				case -3: {
					if (filmFrames[0] == null)
						filmFrames[0] = ImageLoader.load("/film/film0.png");
					switch (scenePhase) {
					case 0:
						TextDrawer.drawWrapped(screen,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						// updateEffects draws its sprites from filmFrames[0], so that frame has to
						// be loaded first, as it is above.
						updateEffects();
						if (GraphicsUtil.waitTick(screen, false, 0, 1)) {
							scenePhase = 1;
							shotFrame = 0;
						}
						break;
					case 1:
						TextDrawer.drawWrapped(screen,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						// Holds for 42 frames: the test sees old values 0 to 41 and moves on when
						// the old value 41 passes 40.
						if (shotFrame++ > 40) {
							shotFrame = 0;
							scenePhase = 2;
						}
						updateEffects();
						break;
					case 2:
						TextDrawer.drawWrapped(screen,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						if (GraphicsUtil.waitTick(screen, true, 2, 1)) {
							scenePhase = 0;
							filmShot = -1;
							shotFrame = 0;
							TextDrawer.setWaiting(false);
						}
						updateEffects();
						break;
					default:
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					// Skipping here clears the frames but keeps the array, and moves on to shot -1
					// rather than leaving the film.
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = -1;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case -2: {
					if (filmFrames[9] == null)
						filmFrames[9] = ImageLoader.load("/film/film9.png");
					switch (scenePhase) {
					case 0:
						// film9 pans left half a pixel per frame and stops 29 pixels in at the
						// clamp of 58.
						GraphicsUtil.drawImage(screen, filmFrames[9], 76 - shotFrame / 2, 52);
						GraphicsUtil.fillRect(screen, 0, 252, 0, 252, 125);
						GraphicsUtil.fillRect(screen, 0, 0, 0, 76, 125);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "随着曹蛮一声令下，整个大帅府燃烧起来，火光冲天，少帅侯杰被困在帅府内！",
								16777215, 76, 162, 176, 100);
						if (shotFrame++ > 58) {
							shotFrame = 58;
						}
						if (TextDrawer.isPageShown() && shotFrame == 58 && RandomRoll.roll(10)) {
							shotFrame = 0;
							scenePhase = 0;
							filmShot = 2;
							TextDrawer.setWaiting(false);
						}
						break;
					default:
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 2;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case -1: {
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.load("/film/film8.png");
					if (filmFrames[5] == null)
						filmFrames[5] = ImageLoader.load("/film/film5.png");
					if (filmFrames[7] == null)
						filmFrames[7] = ImageLoader.load("/film/film7.png");
					GraphicsUtil.drawImage(screen, filmFrames[8], 76, 52);
					GraphicsUtil.drawRegion(screen, filmFrames[5], 165, 55, 88, 70, 80, 3);
					switch (scenePhase) {
					case 0:
						if (GraphicsUtil.waitTick(screen, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1: {
						// The figure slides in 9 pixels every third frame: x = 76 + (shotFrame /
						// 3) * 9 - 54. shotFrame 0 gives 22, and the clamp of 21 gives 85, the x
						// that phases 2 and 3 hold.
						GraphicsUtil.drawImage(screen, filmFrames[7],
								76 + (shotFrame / 3) * 9 - 54, 82);
						GraphicsUtil.fillRect(screen, 0, 0, 0, 76, 125);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "曹蛮兵：报告曹将军，我们已经包围了少帅府，随时可以进攻。", 16777215, 76,
								162, 176, 100);
						if (shotFrame++ > 21) {
							shotFrame = 21;
						}
						if (TextDrawer.isPageShown() && shotFrame == 21 && RandomRoll.roll(16)) {
							shotFrame = 0;
							scenePhase = 2;
							TextDrawer.setWaiting(false);
						}
						break;
					}
					case 2:
						GraphicsUtil.drawImage(screen, filmFrames[7], 85, 81);
						// The overlay shows on frames 6 to 11, 18 to 23 and so on, a blink with a
						// 12-frame period.
						if ((shotFrame / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screen, filmFrames[5], 208, 92, 13, 7, 157, 104);
						}
						TextDrawer.drawWrapped(screen, "曹蛮：今天过后我就是大帅，给我进攻，活捉侯杰！", 16777215, 76, 162, 176, 100);
						if (TextDrawer.isPageShown() && RandomRoll.roll(16)) {
							TextDrawer.setWaiting(false);
							shotFrame = 0;
							scenePhase = 3;
						}
						shotFrame++;
						break;
					case 3:
						GraphicsUtil.drawImage(screen, filmFrames[7], 85, 81);
						TextDrawer.drawWrapped(screen, "曹蛮兵：是！！！", 16777215, 76, 162, 176, 100);
						shotFrame++;
						// Phase 3 lasts at least 21 frames, then also needs the shown text and a
						// passing roll.
						if (TextDrawer.isPageShown() && shotFrame > 20 && RandomRoll.roll(16)) {
							TextDrawer.setWaiting(false);
							shotFrame = 0;
							scenePhase = 4;
							// Shot 0 handles only phases 4 and 5, so entering it must set
							// scenePhase to 4, as the skip path below also does.
							filmShot = 0;
						}
						break;
					default:
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 0;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 4;
					}
					break;
				}
				case 0: {
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.load("/film/film8.png");
					if (filmFrames[1] == null)
						filmFrames[1] = ImageLoader.load("/film/film1.png");
					switch (scenePhase) {
					case 4:
						GraphicsUtil.drawImage(screen, filmFrames[8], 76, 52);
						// The counter runs 0..15 before the phase changes, so shotFrame / 2
						// covers exactly cases 0..7.
						switch (shotFrame / 2) {
						case 0:
							GraphicsUtil.drawRegion(screen, filmFrames[1], 216, 78, 38, 50, 0, 0);
							break;
						case 1:
							GraphicsUtil.drawRegion(screen, filmFrames[1], 196, 72, 58, 55, 0, 0);
							break;
						case 2:
						case 4:
						case 5:
							GraphicsUtil.drawRegion(screen, filmFrames[1], 179, 66, 74, 61, 0, 0);
							break;
						case 3:
							GraphicsUtil.drawRegion(screen, filmFrames[1], 171, 63, 82, 64, 0, 0);
							break;
						case 6:
						case 7:
							GraphicsUtil.drawRegion(screen, filmFrames[1], 175, 65, 78, 62, 0, 0);
							break;
						}
						if (shotFrame++ > 14) {
							shotFrame = 0;
							scenePhase = 5;
						}
						break;
					case 5:
						// The whole strip and the two close-up pieces swap every two frames, a
						// flash that lasts 58 frames.
						if ((shotFrame / 2) % 2 == 0) {
							GraphicsUtil.drawRegion(screen, filmFrames[1], 76, 52, 176, 73, 0, 72);
						} else {
							GraphicsUtil.drawRegion(screen, filmFrames[1], 175, 65, 78, 62, 0, 0);
							GraphicsUtil.drawRegion(screen, filmFrames[1], 211, 65, 48, 22, 88, 2);
						}
						TextDrawer.drawWrapped(screen, "啪啪啪······", 16777215, 86, 162, 176, 100);
						if (shotFrame++ > 56) {
							shotFrame = 0;
							scenePhase = 0;
							filmShot = 1;
							TextDrawer.setWaiting(false);
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 1;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case 1: {
					if (filmFrames[2] == null)
						filmFrames[2] = ImageLoader.load("/film/film2.png");
					// film2 supplies both halves of the scene: the left half is drawn as stored
					// and the right half as a flipped copy of the same 88-pixel region.
					GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 52, 88, 73, 0, 0);
					GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 52, 88, 73, 88, 0);
					switch (scenePhase) {
					case 0:
						switch (shotFrame / 2) {
						case 0:
						case 2:
						case 4:
						case 6:
						case 8:
						case 10:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 92, 173, 33, 0, 73);
							break;
						case 1:
						case 5:
						case 9:
						case 13:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 78, 90, 173, 35, 0, 73);
							break;
						case 3:
						case 7:
						case 11:
						case 15:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 74, 90, 173, 35, 0, 73);
							break;
						}
						TextDrawer.drawWrapped(screen, "护卫：有人偷袭，啊啊啊······", 16777215, 86, 162, 176, 100);
						if (shotFrame++ > 28) {
							shotFrame = 0;
							scenePhase = 1;
						}
						break;
					case 1:
						// The strip sinks one pixel per frame while its height shrinks by one, so
						// by shotFrame 33 it is 0 pixels tall.
						GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 92 + shotFrame,
								173, 33 - shotFrame, 0, 73);
						TextDrawer.drawWrapped(screen, "护卫：有人偷袭，啊啊啊······", 16777215, 86, 162, 176, 100);
						if (shotFrame++ > 32) {
							shotFrame = 0;
							scenePhase = 2;
							TextDrawer.setWaiting(false);
						}
						break;
					case 2:
						// The counter runs 0..17 here, so shotFrame / 8 stays within cases
						// 0..2.
						switch (shotFrame / 8) {
						case 0:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 109, 85, 16, 88, 43);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 109, 85, 16, 0,
									43);
							break;
						case 1:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 98, 85, 27, 88, 43);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 98, 85, 27, 0,
									43);
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 106, 85, 19, 88, 17);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 106, 85, 19, 0,
									17);
							break;
						case 2:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 95, 85, 30, 88, 43);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 95, 85, 30, 0,
									43);
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 99, 85, 26, 88, 108);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 99, 85, 26, 0,
									108);
							break;
						}
						TextDrawer.drawWrapped(screen, "曹蛮兵：曹蛮将军有令活捉侯杰，重赏1000大洋", 16777215, 86,
								162, 176, 100);
						if (shotFrame++ > 16) {
							shotFrame = 0;
							scenePhase = 3;
						}
						break;
					case 3:
						GraphicsUtil.drawRegion(screen, filmFrames[2], 81, 95, 85, 30, 88, 43);
						GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 95, 85, 30, 0, 43);
						// (shotFrame / 8) % 4 cycles four poses every 8 frames over the 62-frame
						// phase; poses 1 and 3 are the same.
						switch ((shotFrame / 8) % 4) {
						case 0:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 99, 85, 26, 0, 108);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 99, 85, 26, 88,
									108);
							break;
						case 1:
						case 3:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 99, 85, 26, 88, 108);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 99, 85, 26, 0,
									108);
							break;
						case 2:
							GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 99, 85, 26, 88, 17);
							GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 164, 99, 85, 26, 0, 17);
							break;
						}
						TextDrawer.drawWrapped(screen, "曹蛮兵：曹蛮将军有令活捉侯杰，重赏1000大洋", 16777215, 86,
								162, 176, 100);
						if (shotFrame++ > 60) {
							shotFrame = 0;
							scenePhase = 0;
							filmShot = -2;
							TextDrawer.setWaiting(false);
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = -2;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case 2: {
					if (filmFrames[3] == null)
						filmFrames[3] = ImageLoader.load("/film/film3.png");
					// Drawing is clipped to the 176 by 80 box so the wide still can slide beneath
					// it.
					GraphicsUtil.setClip(screen, 76, 52, 176, 80);
					switch (scenePhase) {
					case 0:
						screen.drawImage(filmFrames[3], 3, 52, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (GraphicsUtil.waitTick(screen, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1:
						// The still moves right half a pixel per frame. shotFrame 144 puts it at x
						// 75, one pixel short of the x 76 that phase 2 draws.
						screen.drawImage(filmFrames[3], 3 + shotFrame / 2, 52, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (shotFrame++ > 143) {
							shotFrame = 0;
							scenePhase = 2;
						}
						break;
					case 2:
						screen.drawImage(filmFrames[3], 76, 52, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (GraphicsUtil.waitTick(screen, true, 2, 1)) {
							scenePhase = 0;
							filmShot = 3;
							TextDrawer.setWaiting(false);
							shotFrame = 0;
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 3;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case 3: {
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.load("/film/film8.png");
					if (filmFrames[4] == null)
						filmFrames[4] = ImageLoader.load("/film/film4.png");
					GraphicsUtil.drawImage(screen, filmFrames[8], 76, 49);
					switch (scenePhase) {
					case 0:
						TextDrawer.drawWrapped(screen,
								"侯子：爸爸！\n我不想死,\n不想死······\n不想······", 16777215, 86, 159,
								176, 100);
						GraphicsUtil.drawRegion(screen, filmFrames[4], 136, 61, 60, 68, 60, 0);
						if (GraphicsUtil.waitTick(screen, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1:
						// Phase 1 has three stretches. Below 81 the figure drifts right a third of
						// a pixel per frame, frame 81 alone swaps the line and resets the text,
						// and frames 82 to 132 bring in the second figure.
						if (shotFrame < 81) {
							TextDrawer.drawWrapped(screen,
									"侯子：爸爸！我不想死,不想死······不想······", 16777215, 86, 159,
									176, 100);
							GraphicsUtil.drawRegion(screen, filmFrames[4], 136 + shotFrame / 3,
									61, 60, 68, 60, 0);
						} else if (shotFrame == 81) {
							TextDrawer.drawWrapped(screen,
									"侯子：爸爸！我不想死\n不想死······\n不想······", 16777215, 86,
									159, 176, 100);
							TextDrawer.setWaiting(false);
						} else if (shotFrame <= 132) {
							TextDrawer.drawWrapped(screen,
									"曹蛮：哈哈哈,将军您还真是命大啊······", 16777215, 86, 159,
									176, 100);
							// At shotFrame 132 these positions work out to 16 + ((51 / 3) << 2) =
							// 84 and 163 + 51 / 4 = 175, the positions phase 2 then holds.
							GraphicsUtil.drawRegion(screen, filmFrames[4],
									16 + (((shotFrame - 81) / 3) << 2), 56, 60, 73, 0, 0);
							GraphicsUtil.drawRegion(screen, filmFrames[4],
									163 + (shotFrame - 81) / 4, 61, 60, 68, 60, 0);
							GraphicsUtil.fillRect(screen, 0, 0, 0, 76, 129);
						}
						if (shotFrame++ >= 132) {
							shotFrame = 0;
							scenePhase = 2;
						}
						break;
					case 2:
						GraphicsUtil.drawRegion(screen, filmFrames[4], 175, 61, 60, 68, 60, 0);
						GraphicsUtil.drawRegion(screen, filmFrames[4], 84, 56, 60, 73, 0, 0);
						TextDrawer.drawWrapped(screen, "曹蛮：哈哈哈,将军您还真是命大啊······", 16777215, 86, 159,
								176, 100);
						// waitTick is called only after at least 51 frames, because && skips it
						// until then.
						if (shotFrame++ >= 50 && GraphicsUtil.waitTick(screen, true, 2, 1)) {
							scenePhase = 0;
							filmShot = 4;
							shotFrame = 0;
							TextDrawer.setWaiting(false);
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 4;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case 4: {
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.load("/film/film8.png");
					if (filmFrames[5] == null)
						filmFrames[5] = ImageLoader.load("/film/film5.png");
					GraphicsUtil.drawImage(screen, filmFrames[8], 76, 52);
					// From phase 6 on, the box is blanked first so the earlier scene does not show
					// through.
					if (scenePhase >= 6) {
						GraphicsUtil.fillRect(screen, 0, 76, 52, 176, 73);
					}
					switch (scenePhase) {
					case 0:
						GraphicsUtil.drawRegion(screen, filmFrames[5], 185, 52, 68, 73, 0, 0);
						if ((shotFrame / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screen, filmFrames[5], 203, 103, 12, 12, 68, 51);
						}
						TextDrawer.drawWrapped(screen, "侯杰：曹蛮！你背叛我！", 16777215, 86, 162, 176, 100);
						if (shotFrame++ >= 66) {
							shotFrame = 0;
							scenePhase = 1;
							TextDrawer.setWaiting(false);
						}
						break;
					case 1:
						// The figure walks right one pixel per frame, and the fill beyond x 252
						// hides it as it leaves the box.
						GraphicsUtil.drawRegion(screen, filmFrames[5], 185 + shotFrame, 52, 68, 73, 0, 0);
						GraphicsUtil.fillRect(screen, 0, 252, 0, 176, 132);
						if (shotFrame++ >= 68) {
							shotFrame = 0;
							scenePhase = 2;
							TextDrawer.setWaiting(false);
						}
						break;
					case 2:
						// x = -12 + shotFrame / 2 reaches 76 at shotFrame 176, and the blinking
						// piece at +43 reaches 119, exactly where phase 3 draws both.
						GraphicsUtil.drawRegion(screen, filmFrames[5], -12 + shotFrame / 2, 52, 88, 73,
								80, 0);
						if ((shotFrame / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screen, filmFrames[5],
									-12 + shotFrame / 2 + 43, 92, 13, 7, 157, 104);
						}
						GraphicsUtil.fillRect(screen, 0, 0, 0, 76, 132);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen,
								"曹蛮：我早就对你不满了。自从我做了你的副官，不管我说什么都是错的，像你这样昏庸无能，不配做将军。",
								16777215, 86, 162, 176, 150);
						if (shotFrame++ >= 176) {
							shotFrame = 0;
							scenePhase = 3;
							TextDrawer.setWaiting(false);
						}
						break;
					case 3:
						GraphicsUtil.drawRegion(screen, filmFrames[5], 76, 52, 88, 73, 80, 0);
						GraphicsUtil.drawRegion(screen, filmFrames[5], 119, 92, 13, 7, 157, 104);
						GraphicsUtil.fillRect(screen, 0, 0, 0, 76, 132);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "曹蛮：今天不只你的家人,就连你也非死不可。", 16777215, 86, 162,
								176, 100);
						if (shotFrame++ >= 40) {
							shotFrame = 0;
							scenePhase = 4;
						}
						break;
					case 4:
						GraphicsUtil.drawRegion(screen, filmFrames[5], 76, 52, 88, 73, 80, 0);
						// shotFrame / 3 runs from 0 to 7. The piece rises from y 119 to 91, and at
						// step 6 a second piece appears beside it.
						switch (shotFrame / 3) {
						case 0:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 119, 53, 34, 0, 73);
							break;
						case 1:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 109, 53, 34, 0, 73);
							break;
						case 2:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 99, 53, 34, 0, 73);
							break;
						case 3:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 95, 53, 34, 0, 73);
							break;
						case 4:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 92, 53, 34, 0, 73);
							break;
						case 5:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 91, 53, 34, 0, 73);
							break;
						case 6:
							GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 91, 53, 34, 0, 73);
							GraphicsUtil.drawRegion(screen, filmFrames[5], 172, 69, 79, 56, 53, 73);
							break;
						}
						GraphicsUtil.fillRect(screen, 0, 76, 125, 176, 70);
						if (shotFrame++ >= 21) {
							shotFrame = 0;
							scenePhase = 5;
						}
						break;
					case 5:
						GraphicsUtil.drawRegion(screen, filmFrames[5], 76, 52, 88, 73, 80, 0);
						GraphicsUtil.drawRegion(screen, filmFrames[5], 159, 91, 53, 34, 0, 73);
						GraphicsUtil.drawRegion(screen, filmFrames[5], 172, 69, 79, 56, 53, 73);
						// Phases 5 to 7 fade inside the 176 by 73 box only, leaving the text area
						// as it is.
						if (GraphicsUtil.waitTickRegion(screen, true, 2, 1, 76, 52, 176, 73)) {
							scenePhase = 6;
							shotFrame = 0;
						}
						break;
					case 6:
						GraphicsUtil.fillRect(screen, 0, 76, 52, 176, 73);
						GraphicsUtil.drawRegion(screen, filmFrames[5], 78, 55, 174, 65, 0, 135);
						if (GraphicsUtil.waitTickRegion(screen, true, 0, 1, 76, 52, 176, 73)) {
							scenePhase = 7;
							shotFrame = 0;
						}
						break;
					case 7:
						GraphicsUtil.drawRegion(screen, filmFrames[5], 78, 55, 174, 65, 0, 135);
						if (GraphicsUtil.waitTickRegion(screen, true, 2, 1, 76, 52, 176, 73)) {
							scenePhase = 8;
							shotFrame = 0;
						}
						break;
					case 8:
						// Four white frames end this shot before the last one begins.
						GraphicsUtil.fillRect(screen, 16777215, 76, 52, 176, 73);
						if (shotFrame++ >= 3) {
							scenePhase = 0;
							shotFrame = 0;
							filmShot = 5;
							TextDrawer.setWaiting(false);
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						filmShot = 5;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				case 5: {
					if (filmFrames[6] == null)
						filmFrames[6] = ImageLoader.load("/film/film6.png");
					GraphicsUtil.fillRect(screen, 16777215, 76, 52, 176, 73);
					switch (scenePhase) {
					case 0:
						GraphicsUtil.setClip(screen, 76, 52, 176, 73);
						screen.drawImage(filmFrames[6], 92, 30, 0);
						if (GraphicsUtil.waitTickRegion(screen, true, 0, 1, 76, 52, 176, 73)) {
							scenePhase = 1;
						}
						break;
					case 1:
						GraphicsUtil.setClip(screen, 76, 52, 176, 73);
						// The still drifts down one pixel every six frames, reaching 30 + 90 / 6 =
						// 45 at the end, the y that phases 2 and 3 use.
						screen.drawImage(filmFrames[6], 92, 30 + shotFrame / 6, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen,
								"悟道：侯杰 ，你被兄弟出卖，刚才已经死了，愿你通过这次教训，能重 新做人，我会在少林山下等你，来与不来由你选择！",
								16777215, 86, 162, 176, 320);
						if (shotFrame++ >= 90) {
							shotFrame = 0;
							scenePhase = 2;
							TextDrawer.setWaiting(false);
						}
						break;
					case 2:
						GraphicsUtil.setClip(screen, 76, 52, 176, 73);
						screen.drawImage(filmFrames[6], 92, 45, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "侯杰：你···是···谁！", 16777215, 86, 162, 176, 100);
						if (shotFrame++ >= 60) {
							scenePhase = 3;
							shotFrame = 0;
						}
						break;
					case 3:
						GraphicsUtil.setClip(screen, 76, 52, 176, 73);
						screen.drawImage(filmFrames[6], 92, 45, 0);
						GraphicsUtil.resetClip(screen);
						TextDrawer.drawWrapped(screen, "侯杰：你···是···谁！", 16777215, 86, 162, 176, 100);
						// The film ends by releasing its frames, resetting filmShot to -3 for the
						// next new game, and switching to map loading (screen 2) with the current
						// mapId.
						if (GraphicsUtil.waitTick(screen, true, 2, 1)) {
							for (int i = 0; i < filmFrames.length; i++) {
								filmFrames[i] = null;
							}
							scenePhase = 0;
							filmShot = -3;
							shotFrame = 0;
							filmFrames = null;
							TextDrawer.setWaiting(false);
							screenId = 2;
						}
						break;
					}
					TextDrawer.drawText(screen, "跳过", 320, 240, 16777215, -1, 40);
					// Skipping the last shot ends the whole film, the same way its normal ending
					// does.
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						screenId = 2;
						filmFrames = null;
						filmShot = -3;
						TextDrawer.setWaiting(false);
						shotFrame = 0;
						scenePhase = 0;
					}
					break;
				}
				// filmShot 6 to 9 hand the whole frame to a separate film method. Each of those
				// ends by starting a scene.
				case 6:
					playFilmIntro(76, 52);
					break;
				case 7:
					playFilmOutro(76, 52);
					break;
				case 8:
					playIntroFilm(76, 52);
					break;
				case 9:
					playDuelFilm(76, 52);
					break;
				}
				break;
			}
			// subState decides which entries can be chosen. States 0 and 2 give the same set;
			// state 1 also enables mainMenuEnabled[1], the entry chosen with selectedIndex 2.
			case 5: { // 主菜单选项
				switch (subState) {
				default:
					break;
				case 0:
					mainMenuEnabled[0] = true;
					mainMenuEnabled[1] = false;
					mainMenuEnabled[2] = true;
					mainMenuEnabled[3] = true;
					mainMenuEnabled[4] = true;
					mainMenuEnabled[5] = false;
					mainMenuEnabled[6] = false;
					mainMenuEnabled[7] = true;
					break;
				case 1:
					mainMenuEnabled[0] = true;
					mainMenuEnabled[1] = true;
					mainMenuEnabled[2] = true;
					mainMenuEnabled[3] = true;
					mainMenuEnabled[4] = true;
					mainMenuEnabled[5] = false;
					mainMenuEnabled[6] = false;
					mainMenuEnabled[7] = true;
					break;
				case 2:
					mainMenuEnabled[0] = true;
					mainMenuEnabled[1] = false;
					mainMenuEnabled[2] = true;
					mainMenuEnabled[3] = true;
					mainMenuEnabled[4] = true;
					mainMenuEnabled[5] = false;
					mainMenuEnabled[6] = false;
					mainMenuEnabled[7] = true;
					break;
				}
				GraphicsUtil.fillScreen(screen,
						0xff0000);
				GraphicsUtil.setClip(screen, 0, 0, 320, 240);
				screen.drawImage(splashImages[1], 0, 0, 20);
				// 0x7F000000 is black at about half opacity, laid under the entry label.
				GraphicsUtil.fillAlphaRect(screen, 0, 295, 320, 20, 2130706432);
				// splashImages[3] holds one 18-pixel label per entry, so the source y is
				// (selectedIndex - 1) * 18: entry 3 reads rows 36 to 53.
				GraphicsUtil.drawRegion(screen, splashImages[3],
						((320 - splashImages[3].getWidth()) >> 1),
						215 + ((26 - FontMetrics.lineHeight) >> 1), splashImages[3].getWidth(), 18,
						0, (selectedIndex - 1) * 18);
				// The arrows wobble outward by cursorAnim / 3 % 3, which gives 0, 1, 2, 0 over the
				// 12-frame cycle kept by the lines below.
				GraphicsUtil.drawImage(screen, splashImages[4],
						160 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - cursorAnim / 3 % 3,
						215 + ((26 - FontMetrics.lineHeight) >> 1));
				GraphicsUtil.drawRegionFlipped(screen, splashImages[4],
						160 + (splashImages[3].getWidth() >> 1) + cursorAnim / 3 % 3, 215 + ((26 - FontMetrics.lineHeight) >> 1),
						12, 17, 0, 0);
				cursorAnim++;
				cursorAnim %= 12;
				// 49184 is 0xC020, the masks of codes -6 and -5 plus key 5, so any of them
				// confirms.
				if (isKeyPressed(49184)) {
					switch (selectedIndex) {
					case 1:
						// Entry 1 reads every slot header before opening the save screen from the
						// title, so the slot list shows current data.
						for (int i = 0; i < SceneLoader.slotScenes.length; i++) {
							SceneLoader.readSlotHeader(i);
						}
						fromTitle = true;
						screenId = 18;
						break;
					case 2:
						screenId = 21;
						break;
					case 3:
					case 4:
					case 5:
						stateTimer = 0;
						// Entries 3..5 map to optionPage 2..4.
						optionPage = (byte) (selectedIndex - 1);
						screenId = 11;
						break;
					// Entry 6 sets screenId 0, which ends runGame's loop and closes the
					// application.
					case 6:
						screenId = 0;
						break;
					case 7:
						TextDrawer.setWaiting(false);
						screenId = 86;
						break;
					// The last entry quits at once in subStates 0 and 2, and asks first through
					// the exit dialog (screen 22) in subState 1.
					case 8:
						switch (subState) {
						case 0:
						case 2:
							screenId = 0;
							break;
						case 1:
							screenId = 22;
							break;
						}
						break;
					}
					// Every confirm also restarts stateTimer and the save-screen sub-state, so the
					// next screen starts fresh.
					stateTimer = 0;
					slotMenuState = 0;
				}
				// 5140 is 1028 | 4112, the up and left masks. 10560 below is 2304 | 8256, down and
				// right.
				if (isKeyPressed(5140)) { // 选项上移，跳过未开放项
					selectedIndex--;
					if (selectedIndex < 1) {
						selectedIndex = mainMenuItems.length;
					}
					// This loop stops only because entry 0 is unlocked in every subState.
					// mainMenuEnabled must be at least as long as mainMenuItems, and selectedIndex is
					// 1-based into it.
					while (!mainMenuEnabled[selectedIndex - 1]) {
						selectedIndex--;
						if (selectedIndex < 1) {
							selectedIndex = mainMenuItems.length;
						}
					}
				} else if (isKeyPressed(10560)) { // 选项下移，跳过未开放项
					selectedIndex++;
					if (selectedIndex > mainMenuItems.length) {
						selectedIndex = 1;
					}
					while (!mainMenuEnabled[selectedIndex - 1]) {
						selectedIndex++;
						if (selectedIndex > mainMenuItems.length) {
							selectedIndex = 1;
						}
					}
				}
				break;
			}
			case 6:
				updateLoading();
				break;
			case 7:
				updateFrame();
				break;
			case 8:
				updateSoundPrompt();
				break;
			case 9:
				updatePauseMenu();
				break;
			case 11:
				updateOptionPage();
				break;
			case 14:
				updateSmithMenu();
				break;
			case 16: // 文本展示，结束后回到之前的状态
				// Shows pending text over splash1 until TextDrawer reports it done.
				GraphicsUtil.drawImage(screen, splashImages[1], 0, 0);
				// Once the text has finished, play resumes in whatever state was stored in
				// returnState.
				if (TextDrawer.drawAndCheck(screen)) {
					screenId = returnState;
				} else if (isKeyPressed(65536)) {
					TextDrawer.skipText();
				}
				break;
			case 17:
				updateGameMenu();
				break;
			case 18:
				updateSaveLoadMenu();
				break;
			case 19:
				drawWorldMap();
				break;
			case 20: {
				drawMenuItems(exchangeItems, menuIndex);
				// Both directions wrap, so menuIndex always stays within exchangeItems.
				if (isUpPressed(true)) {
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = exchangeItems.length - 1;
				}
				if (isDownPressed(true)) {
					menuIndex++;
					if (menuIndex >= exchangeItems.length)
						menuIndex = 0;
				}
				if (isKeyPressed(49184)) {
					switch (menuIndex) {
					default:
						break;
					}
				} else if (isKeyPressed(65536)) { // 返回
					// Back leaves the list for the pause screen and returns the cursor to the
					// first entry.
					screenId = 9;
					menuIndex = 0;
				}
				break;
			}
			case 21:
				openGamePage();
				break;
			case 22:
				updateExitDialog();
				break;
			case 23: { // 确认返回主菜单
				GraphicsUtil.fillScreen(screen, 0);
				GraphicsUtil.setClip(screen, 0, 0, 320, 240);
				TextDrawer.drawText(screen, "确认返回主菜单？", -1, 120, 16777215,
						0, 0);
				TextDrawer.drawSoftKeys(screen, "是", "否");
				// 32768 is code -6. init reloads the title images and enters the main menu.
				if (isKeyPressed(32768)) { // 确认
					// exitBackground is dropped on both answers before System.gc, so the collector
					// can reclaim it.
					init();
					exitBackground = null;
					System.gc();
				} else if (isKeyPressed(65536)) { // 返回
					stateTimer = 0;
					screenId = 9;
					exitBackground = null;
					System.gc();
				}
				break;
			}
			case 86:
				showDownloadPrompt();
				break;
			}
			// This is the same release handling as in the early returns above. Each exit from this
			// method must clear pressedKeys exactly once.
			if (pressedKeys != 0) {
				heldKeys = 0;
			}
			// 输入事件清空
			pressedKeys = 0;
			screen = null;
		} catch (Exception exception) {
			// An exception skips the key reset and leaves screen set until the next frame
			// overwrites it.
			exception.printStackTrace();
			return;
		}
	}

    // 分步装载地图：淡出、显示提示、加载资源、淡入
    private void updateMapLoad() {
        // Each call runs one step and returns, spreading the load over several frames.
        if (loadStep == 0) {
            // Step 0 clears what the previous map left behind: floating texts, bullets, sound, the
            // script index, game over, key prompts and text state.
            for (int i = 0; i < floatTexts.length; i++) {
                floatTexts[i][0] = 0;
            }
            // The chapter title shows for 30 frames once play starts.
            countdown = 30;
            bullets = null;
            soundPlayer.stop();
            scriptIndex = -1;
            inGame = true;
            gameOver = false;
            TileMap.hideHud = false;
            promptShown = false;
            showKeyHint(-1, -1);
            TextDrawer.setWaiting(false);
            SelectionMenu.advanceState(0, 0);
            GraphicsUtil.beginFadeOut();
            loadStep = 1;
            return;

        } else if (loadStep == 1) {
            // Step 1 repeats until drawFade returns false.
            if (!GraphicsUtil.drawFade(BaseScreen.screen)) {
                loadStep = 2;
            }

        } else if (loadStep == 2) {
            GraphicsUtil.fillScreen(BaseScreen.screen, 0);
            // The tip screen is skipped for quick loads and for maps 602 and 603, which leave a
            // black frame instead.
            if (!BaseScreen.quickLoad && BaseScreen.mapId != 602 && BaseScreen.mapId != 603) {
                GraphicsUtil.drawFrame(BaseScreen.screen, 0, 52, 320, 90, 1778207, 14416364);
                GraphicsUtil.drawFrame(BaseScreen.screen, 1, 53, 318, 88, 14416364, 7581604);
                TextDrawer.drawText(BaseScreen.screen, "小提示：", -1, 57, 15597476, 6362880, 20);
                // Tips wrap at the screen width in characters, less one. With charWidth 12 that is
                // 25 characters per line, with lines drawn 20 pixels apart from y 77.
                String[] lines = TextDrawer.wrap(GameData.getTips()[tipIndex], 320 / FontMetrics.charWidth - 1);
                for (int i = 0; i < lines.length; i++) {
                    TextDrawer.drawText(BaseScreen.screen, lines[i], -1, 77 + i * 20, 15259487, 4600143, 20);
                }
                TextDrawer.drawText(BaseScreen.screen, "装载中......", -1, 220, 16777215, 0, 20);
                tipIndex++;
                tipIndex %= GameData.getTips().length;
            }
            // Step 2 draws a single frame; step 3 does the blocking loads on the next call.
            loadStep = 3;

        } else if (loadStep == 3) {
            // The order matters. Releasing with true also clears GameState; then the map and tiles
            // load, then the level images, then a fresh gameState, and the actors last.
            releaseImages(true);
            Scene.loadMap(BaseScreen.mapId);
            Scene.loadTiles(BaseScreen.mapId);
            loadLevelImages(BaseScreen.mapId);
            gameState.reset();
            Scene.loadActors(BaseScreen.mapId);
            // A pending save slot overrides the default spawn with the saved position, direction,
            // action and frame, and is then cleared so it applies only once.
            if (SceneLoader.pendingSlot != -1) {
                SceneLoader.restorePosition(SceneLoader.pendingSlot);
                GameState.x = GameState.savedX;
                GameState.y = GameState.savedY;
                GameState.direction = GameState.savedDirection;
                GameState.action = GameState.savedAction;
                GameState.frame = GameState.savedFrame;
                SceneLoader.pendingSlot = -1;
            }
            loadStep = 4;
        } else if (loadStep == 4) {
            // A quick load keeps the existing actor placement and skips Scene.init.
            if (!BaseScreen.quickLoad) {
                Scene.placeActors(BaseScreen.mapId, true);
                Scene.init();
            }
            loadStep = 5;
        } else if (loadStep == 5) {

            // A script started by the load plays on black before the fade-in, one drawScript call
            // per frame until it ends.
            if (BaseScreen.scriptActive)
            {
                drawScript();
            } else {
                GraphicsUtil.beginFadeIn();
                loadStep = 8;
            }

        } else if (loadStep == 8) {
            // The world and HUD are drawn beneath the fading overlay until drawFade reports it is
            // done.
            TileMap.draw(BaseScreen.cameraX, BaseScreen.cameraY, BaseScreen.screen);
            gameState.paint();
            drawHud();
            if (!GraphicsUtil.drawFade(BaseScreen.screen)) {
                loadStep = 9;
            }
        } else if (loadStep == 9) {
            loadStep = 0;
            // Map 603 starts silent; every other map starts its level track.
            if (BaseScreen.mapId != 603) {
                playMusic(1);
            }
            BaseScreen.screenId = 7;
        }
    }

    /**
     * Picks a track by index: 0 is the menu track, 1 the level track for the current map, 2 a
     * looped track, and 3 and 4 tracks played once. With sound off, any call stops playback
     * instead.
     */
    private static void playMusic(int index) {
        if (BaseScreen.soundOn) {
            switch (index) {
                case 0:
                    soundPlayer.play(GameData.music[0], true, 1);
                    return;
                case 1:
                    // Maps 2xx and 8xx use music[1], maps 3xx use music[3], and all others use
                    // music[2], so map 305 plays music[3].
                    if (BaseScreen.mapId / 100 != 2 && BaseScreen.mapId / 100 != 8) {
                        if (BaseScreen.mapId / 100 == 3)
                        {
                            soundPlayer.play(GameData.music[3], true, 1);
                            return;
                        } else {
                            soundPlayer.play(GameData.music[2], true, 1);
                            return;
                        }
                    } else {
                        soundPlayer.play(GameData.music[1], true, 1);
                        return;
                    }
                case 2:
                    soundPlayer.play(GameData.music[4], true, 1);
                    return;
                case 3:
                    soundPlayer.play(GameData.music[5], false, 1);
                    return;
                case 4:
                    soundPlayer.play(GameData.music[6], false, 1);
                    return;
            }
            return;
        }
        soundPlayer.stop();
    }

    /**
     * resumePending makes the next key converted by keyToMask restart the sound and return 0, so
     * that key does nothing else.
     */
    public static void suspend() {
        soundPlayer.stop();
        BaseScreen.resumePending = true;
        BaseScreen.paused = true;
    }

    public static void resume() {
        BaseScreen.paused = false;
    }

    /**
     * Sets the new-press state directly and clears every other key record, so no earlier key
     * carries over.
     */
    public static void setKeyState(int state) {
        BaseScreen.keyState = state;
        BaseScreen.heldKeys = 0;
        BaseScreen.pressedKeys = 0;
        BaseScreen.lastKeys = 0;
    }

    // 将按键码转换为按键位掩码
    public static int keyToMask(int key) {

        // The first key after suspend only restarts the sound, when sound is on, and maps to 0.
        if (BaseScreen.resumePending) {
            BaseScreen.resumePending = false;
            if (BaseScreen.soundOn) {
                soundPlayer.play(soundPlayer.currentSound, soundPlayer.looping, 1);
            }
            return 0;
        }
        // Digit n maps to 1 << n, star to 1 << 18 and pound to 1 << 19. Codes -1 to -5 add a
        // direction bit to a digit bit: -1 gives 1024 | 4, -2 2048 | 256, -3 4096 | 16, -4 8192 |
        // 64 and -5 16384 | 32, so a direction and its keypad digit test alike.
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
            // Lower-case letter codes map onto the same digit, star and pound bits: 109 ('m') maps
            // to key 0 and 117 ('u') to star.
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
     * reads false while isActorLocked holds.
     */
    public static boolean isKeyPressed(int key) {
        if (isActorLocked()) {
            return false;
        }
        // Unlike the helpers below, this test ignores scriptActive and inputLocked; only the actor
        // lock blocks it.
        if ((BaseScreen.pressedKeys & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fire is 0x4020, meaning code -5 or key 5. With current true it reads pressedKeys, the keys
     * new this frame; with false it reads heldKeys, any key that is down. Running scripts and
     * inputLocked also block it.
     */
    static boolean isFirePressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x4020) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Down is 0x900, the same bits as code -2: bit 11 plus key 8.
     */
    static boolean isDownPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x900) != 0) {
            return true;
        }
        return false;
    }

    static boolean isUpPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 1028 is the mask for code -1 (bit 10 plus key 2).
        if ((keys & 1028) != 0) {
            return true;
        }
        return false;
    }

    static boolean isLeftPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }

        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        // 4112 is the mask for code -3 (bit 12 plus key 4).
        if ((keys & 4112) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Right is 0x2040, the same bits as code -4: bit 13 plus key 6.
     */
    static boolean isRightPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }

        int keys = current ? BaseScreen.pressedKeys : BaseScreen.heldKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x2040) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The digit, star and pound helpers ignore current and always read pressedKeys, so each fires
     * once per press.
     */
    static boolean isKeyOnePressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 2) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKeyThreePressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 8) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKeySevenPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x80) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKeyNinePressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 512) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKeyZeroPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 1) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isStarPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x40000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isPoundPressed(boolean current) {
        if (isActorLocked()) {
            return false;
        }
        if (BaseScreen.scriptActive || BaseScreen.inputLocked) {
            return false;
        }
        int keys = BaseScreen.pressedKeys;
        if (isBlocked(keys)) {
            return false;
        }
        if ((keys & 0x80000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isBlocked(int keys) {
        if (isActorLocked()) {
            return false;
        }
        return false;
    }

    /**
     * Input is locked while Scene.activeActor names an actor whose active flag is false; -1 means
     * no actor is selected.
     */
    private static boolean isActorLocked() {
        if (Scene.activeActor != -1 && !BaseScreen.actors[Scene.activeActor].active) {
            return true;
        }
        return false;
    }

    /**
     * Creates all 41 animations and the 41 actor image slots. Loading step 10 runs it, before
     * anything fills actorImages.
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

    /**
     * Reads /anim/<index>.anim. Any failure is logged with the id, and the Animation stays in the
     * array as created.
     */
    private void loadAnimation(int index, Animation animation) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/anim/").append(index).append(".anim").toString()));
            animation.load(stream, index);
            stream.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("LoadAnim:err-ID=").append(index).toString());
        }
    }

    /**
     * Offers a download. Back returns to the main menu, while up/left and down/right move
     * selectedButton.
     */
    private void showDownloadPrompt() {

        GraphicsUtil.fillScreen(BaseScreen.screen, 0);
        GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
        GraphicsUtil.fillScreen(BaseScreen.screen, 138803);

        SelectionMenu.drawCenteredText("温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！", 320, 120, 100);
        TextDrawer.drawSoftKeys(BaseScreen.screen, "立即下载", "返回菜单");


        // Both buttons send the same platform request, and any exception from it is ignored.
        if (isKeyPressed(49184)) {
            try {
                switch (selectedButton) {
                    case 0:
                        cMIDlet.midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=RES_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                    case 1:
                        cMIDlet.midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=RES_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                }
            } catch (Exception error) {
            }
        }

        if (isKeyPressed(65536)) {
            TextDrawer.setWaiting(false);
            BaseScreen.screenId = 5;
        } else if (isKeyPressed(5140)) {
            selectedButton--;
            if (selectedButton < 0) {
                // Selection wraps within 0 to recommendedGames.length - 2. The last menu entry is
                // never selectable here.
                selectedButton = recommendedGames.length - 2;
                return;
            }
            return;
        } else if (isKeyPressed(10560)) {
            selectedButton++;
            if (selectedButton > recommendedGames.length - 2) {
                selectedButton = 0;
            }
        }
    }

    /**
     * Draws the buy list and acts on at most one key. Back reloads level images, resets
     * animations, then leaves for play screen 7 or, inside the game menu (screen 17), returns that
     * menu to its top. Confirm steps one panel deeper.
     */
    private void updateShopPanel(int x, int y) {
        drawShopPanel(72, 16);
        if (isKeyPressed(65536)) {
            releaseImages(false);
            loadLevelImages(BaseScreen.mapId);
            for (int i = 0; i < BaseScreen.animations.length; i++) {
                BaseScreen.animations[i].reset();
            }
            // Inside the game menu the menu images are freed as well, since that menu reloads its
            // own when drawn.
            if (BaseScreen.screenId == 17) {
                clearImages();
                itemCodes = null;
                menuState = 0;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            BaseScreen.screenId = 7;
            itemCodes = null;
            menuState = 0;
            dialog.reset();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(49184)) {
            // Smith shop 2 becomes quantity panel 20, and game-menu shop 5 becomes 50.
            menuState *= 10;
            return;
        }
        if (isKeyPressed(1028)) {
            dialog.requestUp();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(2304)) {
            dialog.requestDown();
            TextDrawer.setWaiting(false);
            return;
        }
        // In the game menu, left and right switch tabs: from shop 5, left goes to synthesis 9 and
        // right to material shop 6, which rebuilds itemCodes for the new tab.
        if (isKeyPressed(4112)) {
            if (BaseScreen.screenId == 17) {
                menuState = 9;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            return;
        }
        if (isKeyPressed(8256)) {
            if (BaseScreen.screenId == 17) {
                menuState = 6;
                buildMaterialShopIndex();
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            return;
        }
    }

    /**
     * drawDialogBox returns false until its images are loaded, so the list is skipped on those
     * frames.
     */
    private void drawShopPanel(int x, int y) {
        boolean show;
        if (BaseScreen.screenId == 17) {
            show = drawDialogBox(" 商店 ", true);
        } else {
            show = drawDialogBox(" 商店 ", false);
        }
        if (show) {
            dialog.drawStringList(BaseScreen.screen, itemCodes, x + 15, y + 40, 145, 78, true);
        }
        // The description is hidden for an empty list and while a confirm (menuState 100 or more)
        // is up. itemCodes must be non-null here.
        if (itemCodes.length <= 0 || menuState >= 100) {
            return;
        }
        SelectionMenu.drawCenteredText(SceneLoader.getLabel(itemCodes[dialog.getSelectedIndex()], 0, true), 122, 48, y + 135);
    }

    /**
     * Same flow as updateShopPanel for the material list. In the game menu, left goes to shop 5
     * with a fresh buy list and right to synthesis 9; in the smith menu, both go to synthesis 1.
     */
    private void updateMaterialShop(int x, int y) {
        drawMaterialShop(72, 16);
        if (isKeyPressed(65536)) {
            releaseImages(false);
            loadLevelImages(BaseScreen.mapId);
            for (int i = 0; i < BaseScreen.animations.length; i++) {
                BaseScreen.animations[i].reset();
            }
            if (BaseScreen.screenId == 17) {
                clearImages();
                itemCodes = null;
                menuState = 0;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            BaseScreen.screenId = 7;
            itemCodes = null;
            menuState = 0;
            dialog.reset();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(49184)) {
            menuState *= 10;
            return;
        }
        if (isKeyPressed(1028)) {
            dialog.requestUp();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(2304)) {
            dialog.requestDown();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(4112)) {
            if (BaseScreen.screenId == 17) {
                menuState = 5;
                buildShopIndex();
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            menuState = 1;
            dialog.reset();
            TextDrawer.setWaiting(false);
            return;
        }
        if (isKeyPressed(8256)) {
            if (BaseScreen.screenId == 17) {
                menuState = 9;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            menuState = 1;
            dialog.reset();
            TextDrawer.setWaiting(false);
            return;
        }
    }

    private void drawMaterialShop(int x, int y) {
        drawDialogBox("材料商店", true);
        dialog.drawStringList(BaseScreen.screen, itemCodes, x + 15, y + 40, 145, 78, true);
        if (itemCodes.length <= 0 || menuState >= 100) {
            return;
        }
        SelectionMenu.drawCenteredText(SceneLoader.getLabel(itemCodes[dialog.getSelectedIndex()], 0, true), 122, 48, y + 135);
    }

    /**
     * Sale list. Its false argument draws the box without the animated title markers.
     */
    private void drawItemSale(int x, int y) {
        drawDialogBox("道具出售", false);
        dialog.drawStringList(BaseScreen.screen, itemCodes, x + 15, y + 40, 145, 78, false);
        if (itemCodes.length <= 0 || menuState >= 100) {
            return;
        }
        SelectionMenu.drawCenteredText(SceneLoader.getLabel(itemCodes[dialog.getSelectedIndex()], 0, true), 122, 48, y + 135);
    }

    // mode 0 为购买，1 为出售
    private void drawQuantityPanel(int mode) {
        // Draws the quantity panel over the open list and acts on one key. Mode 0 shows price
        // times count; mode 1 shows the sell total, never below 0.
        GraphicsUtil.drawFrame(BaseScreen.screen, 72, 90, 176, 60, 1778207, 14416364);
        GraphicsUtil.drawFrame(BaseScreen.screen, 72 + 2, 90 + 2, 176 - 4, 60 - 4, 14416364, 10542272);
        BaseScreen.screen.setColor(7581604);
        BaseScreen.screen.fillRect(76, 90 + 8, 64, 20);
        BaseScreen.screen.fillRect(76 + 65, 90 + 8, 37 + 64, 20);
        TextDrawer.drawText(BaseScreen.screen, "数量", 76 + ((64 - FontMetrics.font.stringWidth("数量")) >> 1), 90 + 8 + ((20 - FontMetrics.lineHeight) >> 1), 4600143, 10542272, 20);
        TextDrawer.drawText(BaseScreen.screen, String.valueOf(buyCount), 76 + 65 + ((37 + 64 - FontMetrics.font.stringWidth(String.valueOf(buyCount))) >> 1), 90 + 8 + ((20 - FontMetrics.lineHeight) >> 1), 4600143, 10542272, 20);
        if (mode == 0) {
            TextDrawer.drawText(BaseScreen.screen, new StringBuffer().append("总计").append(SceneLoader.getPrice(itemCodes[dialog.getSelectedIndex()]) * buyCount).append("金币").toString(), -1, 120 + 8, 16776967, 4600143, 20);
        } else if (mode == 1) {
            int sum = SceneLoader.getSellPrice(itemCodes[dialog.getSelectedIndex()]) * buyCount;
            if (sum < 0) {
                sum = 0;
            }
            TextDrawer.drawText(BaseScreen.screen, new StringBuffer().append("总计").append(sum).append("金币").toString(), -1, 120 + 8, 16776967, 4600143, 20);
        }
        // Back resets the count and divides by 10, so 20 returns to 2. Confirm multiplies by 10,
        // so 20 becomes 200, the trade confirm.
        if (isKeyPressed(65536)) {
            buyCount = 1;
            menuState /= 10;
            return;
        }
        if (isKeyPressed(49184)) {
            TextDrawer.setWaiting(false);
            menuState *= 10;
            return;
        }
        // 6416 is 4112 | 2304 (left or down) and lowers the count to no less than 1. 9284 below is
        // 8256 | 1028 (right or up) and raises it.
        if (isKeyPressed(6416)) {
            if (buyCount > 1) {
                buyCount--;
                return;
            }
            return;
        }
        // Buying has no upper bound here, while selling stops at the owned count from getCount.
        if (isKeyPressed(9284)) {
            if (mode == 0) {
                buyCount++;
                return;
            } else if (mode == 1 && buyCount < SceneLoader.getCount(itemCodes[dialog.getSelectedIndex()])) {
                buyCount++;
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Confirms a buy (mode 0) or sale (mode 1) of the selected itemCodes entry. After an answer,
     * the result message stays up while dialogActive holds, and closing it divides by 100, so 200
     * returns to 2.
     */
    private void handleTradeConfirm(int mode) {
        int total;
        if (mode == 0) {
            if (BaseScreen.dialogActive) {
                if (SelectionMenu.drawMessageBox(176, 1)) {
                    menuState /= 100;
                }
                return;
            }
            // updateTwoButtonDialog returns 1 for the first button, 2 for the second, and any
            // other value while still waiting.
            int answer = dialog.updateTwoButtonDialog("是否购买？", "是", "否");
            switch (answer) {
                case 1:
                    // The total is price times count. Gold is checked before it is spent, so a
                    // refused buy changes nothing.
                    if (SceneLoader.hasGold((total = SceneLoader.getPrice(itemCodes[dialog.getSelectedIndex()]) * buyCount))) {
                        SceneLoader.spendGold(total);
                        SceneLoader.addItem(itemCodes[dialog.getSelectedIndex()], buyCount);
                        SelectionMenu.showMessage(new StringBuffer().append("购买成功。获得").append(SceneLoader.getName(itemCodes[dialog.getSelectedIndex()])).append("x").append(buyCount).toString());
                    } else {
                        SelectionMenu.showMessage("购买失败，金币不足。");
                    }
                    buyCount = 1;
                    return;
                case 2:
                    menuState /= 100;
                    buyCount = 1;
                    TextDrawer.setWaiting(false);
                    return;
                default:
                    return;
            }
            
        }
        if (mode == 1) {
            if (BaseScreen.dialogActive) {
                if (SelectionMenu.drawMessageBox(176, 1)) {
                    menuState /= 100;
                }
                return;
            }
            int answer = dialog.updateTwoButtonDialog("是否卖出？", "是", "否");
            System.out.println(new StringBuffer().append("ID=").append(itemCodes[dialog.getSelectedIndex()]).append("MAX=").append(itemCodes.length).toString());
            switch (answer) {
                case 1:
                    // Items whose sell total is 0 or less are refused. A sale removes the items,
                    // resets the cursor and rebuilds itemCodes from all three categories, because
                    // the counts have changed.
                    if ((total = SceneLoader.getSellPrice(itemCodes[dialog.getSelectedIndex()]) * buyCount) > 0) {
                        SceneLoader.addGold(total);
                        SceneLoader.addItem(itemCodes[dialog.getSelectedIndex()], buyCount, -1);
                        dialog.reset();
                        SelectionMenu.showMessage(new StringBuffer().append("出售成功，获得").append(total).append("金币。").toString());
                        itemCodes = null;
                        buildAllCategoriesIndex();
                    } else {
                        SelectionMenu.showMessage("此物品无法出售。");
                    }
                    buyCount = 1;
                    return;
                case 2:
                    menuState /= 100;
                    buyCount = 1;
                    TextDrawer.setWaiting(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Two passes over the catalogue: the first counts items with flag 4 and without 0x40, the
     * second fills. Flags 4, 0x44, 0 and 4 for items 0 to 3 give itemCodes {0, 3}.
     */
    static void buildShopIndex() {
        int count = 0;
        for (int i = 0; i < SceneLoader.getCatalogSize(); i++) {
            if ((SceneLoader.getItemFlags(i) & 0x40) == 0 && (SceneLoader.getItemFlags(i) & 4) != 0) {
                count++;
            }
        }
        itemCodes = new short[count];
        int index = 0;
        for (short id = 0; id < SceneLoader.getCatalogSize(); id++) {
            if ((SceneLoader.getItemFlags(id) & 0x40) == 0 && (SceneLoader.getItemFlags(id) & 4) != 0) {
                itemCodes[index++] = id;
            }
        }
    }

    /**
     * Collects every item carrying flag 0x40, the flag that buildShopIndex excludes. The
     * two-pass sizing is the same, so the array may be empty.
     */
    static void buildMaterialShopIndex() {
        int count = 0;
        for (int i = 0; i < SceneLoader.getCatalogSize(); i++) {
            if ((SceneLoader.getItemFlags(i) & 0x40) != 0) {
                count++;
            }
        }
        itemCodes = new short[count];
        int index = 0;
        for (short id = 0; id < SceneLoader.getCatalogSize(); id++) {
            if ((SceneLoader.getItemFlags(id) & 0x40) != 0) {
                itemCodes[index++] = id;
            }
        }
    }

    /**
     * Joins the three categories in order. With counts 2, 3 and 1, rows 0 and 1 come from category
     * 0, rows 2 to 4 from category 1, and row 5 from category 2.
     */
    private static void buildAllCategoriesIndex() {
        itemCodes = new short[SceneLoader.getEquipmentCount() + SceneLoader.getItemCount()
                + SceneLoader.getMaterialCount()];
        int index;
        for (index = 0; index < SceneLoader.getEquipmentCount(); index++) {
            itemCodes[index] = SceneLoader.getItemId(0, index);
        }
        int secondStart = index;
        for (; index < secondStart + SceneLoader.getItemCount(); index++) {
            itemCodes[index] = SceneLoader.getItemId(1, index - secondStart);
        }
        int thirdStart = index;
        for (; index < thirdStart + SceneLoader.getMaterialCount(); index++) {
            itemCodes[index] = SceneLoader.getItemId(2, index - thirdStart);
        }
    }

    /**
     * The array has room for all three categories, but only the first getEquipmentCount rows are
     * written; the rest keep 0.
     */
    static void buildFirstCategoryIndex() {
        itemCodes = new short[SceneLoader.getEquipmentCount() + SceneLoader.getItemCount()
                + SceneLoader.getMaterialCount()];
        for (int i = 0; i < SceneLoader.getEquipmentCount(); i++) {
            itemCodes[i] = SceneLoader.getItemId(0, i);
        }
    }

    /**
     * Smith menu, screen 14. menuState 0 is the top list and 1 to 5 are synthesis, shop, sale,
     * material shop and upgrade. Times 10 gives the detail or quantity panel and times 100 the
     * confirm. Each call draws one panel and acts on at most one key.
     */
    private void updateSmithMenu() {
        switch (menuState) {
            case 0: {
                String[] options = craftNames;
                drawMenuItems(options, selectedIndex);
                // Confirming the last option closes the menu, the same way the 65536 mask does
                // below. Any other option i opens screen i+1, and its item index is rebuilt first.
                // Screen 4 builds none, and screen 5 reads category 0 straight from SceneLoader.
                if (isKeyPressed(49184)) {
                    if (selectedIndex == options.length - 1) {
                        releaseImages(false);
                        loadLevelImages(BaseScreen.mapId);
                        for (int i = 0; i < BaseScreen.animations.length; i++) {
                            BaseScreen.animations[i].reset();
                        }
                        BaseScreen.screenId = 7;
                        break;
                    }
                    // menuState becomes the chosen entry plus one, so entry 1 opens the shop (2)
                    // with a fresh buy list.
                    switch (menuState = selectedIndex + 1) {
                        case 1: {
                            // Entry 0 gathers the items carrying flag 8, using the same two-pass
                            // count and fill as buildShopIndex.
                            int count = 0;
                            for (int i = 0; i < SceneLoader.getCatalogSize(); i++) {
                                if ((SceneLoader.getItemFlags(i) & 8) != 0) {
                                    count++;
                                }
                            }
                            itemCodes = new short[count];
                            int index = 0;
                            for (short id = 0; id < SceneLoader.getCatalogSize(); id++) {
                                if ((SceneLoader.getItemFlags(id) & 8) != 0) {
                                    itemCodes[index++] = id;
                                }
                            }
                            break;
                        }
                        case 2:
                            buildShopIndex();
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
                    releaseImages(false);
                    loadLevelImages(BaseScreen.mapId);
                    for (int i = 0; i < BaseScreen.animations.length; i++) {
                        BaseScreen.animations[i].reset();
                    }
                    BaseScreen.screenId = 7;
                    break;
                }
                // The cursor wraps at both ends, from 0 to options.length - 1.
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
                updateSynthesisMenu(72, 16);
                return;
            case 2:
                updateShopPanel(72, 16);
                return;
            // Closing from here clears itemCodes, menuState, the dialog cursor and the text state,
            // so the next opening starts at the top menu with a fresh list.
            case 3: {
                // The sale list acts on one key per frame; confirm opens quantity panel 30 for the
                // selected entry.
                drawItemSale(72, 16);
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(BaseScreen.mapId);
                    for (int i = 0; i < BaseScreen.animations.length; i++) {
                        BaseScreen.animations[i].reset();
                    }
                    BaseScreen.screenId = 7;
                    itemCodes = null;
                    menuState = 0;
                    dialog.reset();
                    TextDrawer.setWaiting(false);
                    break;
                }
                if (isKeyPressed(49184)) {
                    menuState *= 10;
                    break;
                }
                if (isKeyPressed(1028)) {
                    dialog.requestUp();
                    TextDrawer.setWaiting(false);
                    break;
                }
                if (isKeyPressed(2304)) {
                    dialog.requestDown();
                    TextDrawer.setWaiting(false);
                }
                return;
            }
            case 4:
                updateMaterialShop(72, 16);
                return;
            // The list is drawn from category 0 only. The description uses the absolute row,
            // offset + cursor, and is skipped when the category is empty, so an empty list
            // never reads item 0.
            case 5: {
                drawDialogBox("装备升级", false);
                dialog.drawItemList(BaseScreen.screen, 0, SceneLoader.getEquipmentCount(), 87, 56, 145, 78);
                if (SceneLoader.getEquipmentCount() > 0 && menuState < 10) {
                    SelectionMenu.drawCenteredText(SceneLoader.getLabel(
                            SceneLoader.getItemId(0, dialog.offset + dialog.cursor),
                            SceneLoader.getCount(0, dialog.offset + dialog.cursor), true), 122, 48, 151);
                }
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(BaseScreen.mapId);
                    for (int i = 0; i < BaseScreen.animations.length; i++) {
                        BaseScreen.animations[i].reset();
                    }
                    BaseScreen.screenId = 7;
                    itemCodes = null;
                    menuState = 0;
                    dialog.reset();
                    TextDrawer.setWaiting(false);
                    break;
                }
                // Confirm on the upgrade list opens 50, the upgrade detail, and resets the text
                // state so the new page starts from its beginning.
                if (isKeyPressed(49184)) {
                    menuState *= 10;
                    TextDrawer.setWaiting(false);
                    break;
                }
                if (isKeyPressed(1028)) {
                    dialog.requestUp();
                    break;
                }
                if (isKeyPressed(2304)) {
                    dialog.requestDown();
                }
                return;
            }
            // Quantity and detail panels draw the list they came from first, so that list stays
            // visible behind them.
            case 10:
                updateInputMenu(72, 16);
                return;
            case 20:
                drawShopPanel(72, 16);
                drawQuantityPanel(0);
                return;
            case 30:
                drawItemSale(72, 16);
                drawQuantityPanel(1);
                return;
            case 40:
                drawMaterialShop(72, 16);
                drawQuantityPanel(0);
                return;
            case 50: {
                GraphicsUtil.drawImage(BaseScreen.screen, splashImages[2], 0, 0);
                BaseScreen.screen.setColor(0xFCF3EA);
                BaseScreen.screen.fillRect(31, 56, 182, 90);
                BaseScreen.screen.fillRect(31, 146, 182, 85);
                // Shows the selected piece's label at its current level and at level + 1, plus the
                // cost for the current level: level 2 shows level-2 and level-3 stats with
                // getUpgradeCost(2).
                String text = "当前级别属性\n"
                        + SceneLoader.getLabel(SceneLoader.getItemId(0, dialog.getSelectedIndex()),
                                SceneLoader.getCount(0, dialog.getSelectedIndex()), true)
                        + "\n下一级别属性\n"
                        + SceneLoader.getLabel(SceneLoader.getItemId(0, dialog.getSelectedIndex()),
                                SceneLoader.getCount(0, dialog.getSelectedIndex()) + 1, true)
                        + "\n升级条件：" + SceneLoader.getUpgradeCost(SceneLoader.getCount(0, dialog.getSelectedIndex()))
                        + "金币";
                TextDrawer.drawWrapped(BaseScreen.screen, text, 0, 47, 66, 150, 160);
                // Confirm first reveals the whole page, then turns pages; on the last page it
                // moves on to 500. Back returns to 5.
                if (isKeyPressed(49184)) {
                    if (!TextDrawer.isPageShown()) {
                        TextDrawer.showWholePage();
                        break;
                    }
                    if (!TextDrawer.nextPage()) {
                        TextDrawer.setWaiting(false);
                        menuState *= 10;
                        break;
                    }
                } else if (isKeyPressed(65536)) {
                    TextDrawer.setWaiting(false);
                    menuState /= 10;
                }
                return;
            }
            case 100:
                handleSynthesisConfirm();
                return;
            case 200:
                drawShopPanel(72, 16);
                handleTradeConfirm(0);
                return;
            case 300:
                drawItemSale(72, 16);
                handleTradeConfirm(1);
                return;
            case 400:
                drawMaterialShop(72, 16);
                handleTradeConfirm(0);
                return;
            // 500 is the upgrade confirmation. Gold is checked before it is spent, so a failed
            // attempt changes nothing. Either result shows a message and stays in 500 until
            // drawMessageBox reports it done, then 500 / 100 returns to 5. Answering 2 returns at
            // once; any other value keeps waiting.
            case 500: {
                if (BaseScreen.dialogActive) {
                    if (SelectionMenu.drawMessageBox(320, 1)) {
                        menuState /= 100;
                    }
                    return;
                }
                int choice = dialog.updateTwoButtonDialog("升级"
                        + SceneLoader.getName(SceneLoader.getItemId(0, dialog.getSelectedIndex())) + "？", "是", "否");
                switch (choice) {
                    case 1: {
                        // The cost depends on the current level, the same value shown on the
                        // detail page at 50.
                        int cost = SceneLoader.getUpgradeCost(SceneLoader.getCount(0, dialog.getSelectedIndex()));
                        if (SceneLoader.hasGold(cost)) {
                            SceneLoader.spendGold(cost);
                            // upgradeItem receives the list position from getSelectedIndex, not the
                            // item id.
                            SceneLoader.upgradeItem(dialog.getSelectedIndex());
                            SelectionMenu.showMessage("升级成功。");
                            return;
                        }
                        SelectionMenu.showMessage("升级失败，金币不足。");
                        return;
                    }
                    case 2:
                        menuState /= 100;
                        TextDrawer.setWaiting(false);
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
     * Releases images but keeps the world state, then starts the film at the given shot on screen
     * 4. paint creates the frame array on the next frame.
     */
    public final void startFilm(int shot) {
        releaseImages(false);
        filmShot = shot;
        BaseScreen.screenId = 4;
    }

    /**
     * Plays the intro film one frame per call through phases 0-4. Frames 11-16 load lazily, so the
     * first call pays the loading cost. The back layer (12) scrolls at half speed through
     * backScroll / 2, and the ground (13) scrolls at full speed.
     */
    private static void playFilmIntro(int x, int y) {
        // The film's frames are loaded on the first call and stay in place until the film ends or
        // is skipped.
        if (filmFrames[11] == null) {
           filmFrames[11] = ImageLoader.load("/film/film11.png");
            
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ImageLoader.load("/film/film12.png");
            
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ImageLoader.load("/film/film13.png");
        }
        if (filmFrames[14] == null) {
            filmFrames[14] = ImageLoader.load("/film/film14.png");
        }
        if (filmFrames[15] == null) {
            filmFrames[15] = ImageLoader.load("/film/film15.png");
        }
        if (filmFrames[16] == null) {
            filmFrames[16] = ImageLoader.load("/film/film16.png");
            
        }

        // The sky fill and the distant frame 11 go first, then the ground band, the parallax layer
        // and the ground tiles, so the figures drawn later appear on top.
        GraphicsUtil.fillRect(BaseScreen.screen, 0xADEAE1, 76, 52, 176, 73);
        BaseScreen.screen.drawImage(filmFrames[11], 79, 55, 0);

        GraphicsUtil.fillRect(BaseScreen.screen, 0x4A8E83, 76, 125
                - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());

        GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176,  73);
        // Layer tiles start one width left of x 92, shifted by backScroll / 2, and 176 / width + 2
        // tiles cover the box while it scrolls. A 64-pixel tile gives 4 tiles starting at x 28.
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) {
            BaseScreen.screen.drawImage(filmFrames[12], 92 + i
                    * filmFrames[12].getWidth() + backScroll / 2
                    - filmFrames[12].getWidth(),
                    125 - filmFrames[13].getHeight()
                            - filmFrames[12].getHeight(), 0);

        }

        // Ground tiles start two widths left and move a full pixel per frame; three extra tiles
        // cover the gap this opens.
        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) {
            BaseScreen.screen.drawImage(filmFrames[13], 92 + i * filmFrames[13].getWidth()
                    + groundScroll - (filmFrames[13].getWidth() << 1), 125
                    - filmFrames[13].getHeight(), 0);
        }

        switch (scenePhase) {
            case 0:
                GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176, 73);
                BaseScreen.screen.drawImage(filmFrames[16], 252 - filmFrames[16].getWidth() + shotFrame, 125 - filmFrames[16].getHeight(), 0);
                
             

                GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
                TextDrawer.drawWrapped(BaseScreen.screen, "悟道：阿弥陀佛！施主你终于来了，贫僧一直在等你，请随我去少林吧，相信佛门能化解你内心的仇恨", 0x00FFFFFF, 86,  162, 176, 320);


                // Both counters wrap by their tile width, so each stays in 0 to width - 1 and the
                // tiles stay contiguous.
                groundScroll++;
                backScroll++;
                if (backScroll >= filmFrames[12].getWidth()) {
                    backScroll -= filmFrames[12].getWidth();
                }
                if (groundScroll >= filmFrames[13].getWidth()) {
                    groundScroll -= filmFrames[13].getWidth();
                }
                 // shotFrame moves frame 16 in from the right edge, one pixel per frame, until
                 // it reaches the frame width. Once the text is complete it also gains one more
                 // per frame.
                 if (shotFrame < filmFrames[16].getWidth()) {
                    shotFrame++;
                }

                if (TextDrawer.isPageShown()) {
                    shotFrame++;
                }
                if (shotFrame >= filmFrames[16].getWidth()) {
                    if (TextDrawer.isPageShown()) {
                        scenePhase = 1;
                        shotFrame = 0;
                        TextDrawer.setWaiting(false);
                    }
                }
                break;
            case 1:
                GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176, 73);
                // Frame 14 enters from the left edge of the box, one pixel per frame, until it is
                // fully in.
                BaseScreen.screen.drawImage(filmFrames[14], 76 - filmFrames[14].getWidth() + shotFrame, 125 - filmFrames[14].getHeight(), 0);
                GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
                groundScroll++;
                backScroll++;
                if (backScroll >= filmFrames[12].getWidth()) {
                    backScroll -= filmFrames[12].getWidth();
                }
                if (groundScroll >= filmFrames[13].getWidth()) {
                    groundScroll -= filmFrames[13].getWidth();
                }
                if (shotFrame < filmFrames[14].getWidth()) {
                    shotFrame++;
                } else {
                     TextDrawer.drawWrapped(BaseScreen.screen, "我虽家破人亡，但颜夕生死未明你叫我如何安心", 0x00FFFFFF, 86,  162, 176, 320);
                    // groundScroll is always wrapped into 0..width-1 before this point, so the
                    // test passes only when it equals width-2 or width-1. The phase therefore ends
                    // in a two-frame window of each ground loop, not as soon as the text finishes.
                    if (TextDrawer.isPageShown() && groundScroll >= filmFrames[13].getWidth()-2) {
                        scenePhase = 2;
                        shotFrame = 0;
                        TextDrawer.setWaiting(false);
                    }
                }
                break;
            case 2:

                GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176, 73);
                // Phase 2 shows only the first 97-pixel column of frame 15; phase 3 then steps
                // through its columns.
                GraphicsUtil.drawRegion(BaseScreen.screen, filmFrames[15], 112, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), 0, 0);
                GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
                TextDrawer.drawWrapped(BaseScreen.screen, "悟道：汝妻以落入曹蛮之手，曹蛮如今势力庞大，凭你一人之力无法与其抗衡！佛门广大兼以救世之责，定能助你一臂之力！", 0x00FFFFFF, 86,  162, 176, 320);
               if (TextDrawer.isPageShown()) {
                    shotFrame++;
                }
                // Phase 2 ends 12 frames after its text has been fully shown.
                if (shotFrame >= 12) {
                    scenePhase = 3;
                    shotFrame = 0;
                    TextDrawer.setWaiting(false);
                }

                break;
            case 3:
                GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176, 73);
                // The source column steps by 97 every 4 frames. shotFrame 0-3 reads column 0,
                // 4-7 reads column 97, and 8-11 reads column 194, so three strips show before the
                // 12-frame limit ends the phase.
                GraphicsUtil.drawRegion(BaseScreen.screen, filmFrames[15], 112, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), 97 * (shotFrame / 4), 0);
                GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
                TextDrawer.drawWrapped(BaseScreen.screen, "悟道：阿弥陀佛！施主请多加思量", 0x00FFFFFF, 86,  162, 176, 320);
                if (TextDrawer.isPageShown()) {
                    shotFrame++;
                }
                if (shotFrame >= 12) {
                    scenePhase = 4;
                    shotFrame = 0;
                    TextDrawer.setWaiting(false);
                }
                break;
            case 4:
                GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176,  73);
                BaseScreen.screen.drawImage(filmFrames[14], 76 - filmFrames[14].getWidth() + shotFrame, 125 - filmFrames[14].getHeight(), 0);
                GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
                TextDrawer.drawWrapped(BaseScreen.screen, "侯杰：看来也只能投靠少林！", 0x00FFFFFF, 86,  162, 176, 320);
              
                groundScroll++;
                backScroll++;
                if (backScroll >= filmFrames[12].getWidth()) {
                    backScroll -= filmFrames[12].getWidth();
                }
                if (groundScroll >= filmFrames[13].getWidth()) {
                    groundScroll -= filmFrames[13].getWidth();
                }
                if (shotFrame < filmFrames[14].getWidth()) {
                    // Phase 4 slides frame 14 in again; the film ends only once it is fully in and
                    // the last line is shown.
                    shotFrame++;
                }
                // Releases every frame and the array, sets filmShot to -3 and zeroes all four
                // counters, so a later film starts from phase 0. 25 * 16 - 32 is 368, the same
                // position the skip path uses.
                if (shotFrame >= filmFrames[14].getWidth() && TextDrawer.isPageShown()) {
                    for (int i = 0; i < filmFrames.length; i++) {
                        filmFrames[i] = null;
                    }
                    filmFrames = null;
                     filmShot= - 3;
                    TextDrawer.setWaiting(false);
                    
                     
                    shotFrame = 0;
                    scenePhase = 0;
                    groundScroll = 0;
                    backScroll = 0;
                    

                    SceneManager.startScene(103,  48, 25 * 16 - 32, 0);
                }
               break;
            default:
                break;
        }

        TextDrawer.drawText(BaseScreen.screen, "跳过", 320, 240, 0x00FFFFFF, 0xFFFFFFFF, 40);
       
      
             if (isKeyPressed(65536) || !running) {
                for (int i = 0; i < filmFrames.length; i++) {
                    filmFrames[i] = null;
                }
                filmFrames = null;
                 filmShot= -3;
                TextDrawer.setWaiting(false);
                
                
               shotFrame = 0;
               scenePhase = 0;
               groundScroll = 0;
               backScroll = 0;
               

               SceneManager.startScene(103,  48, 368, 0);
                return;
            }
      
    }

    /**
     * Plays the outro film in a single phase. Both layers scroll the other way from the intro, and
     * both figures move at half speed through shotFrame / 2.
     */
    private static void playFilmOutro(int x, int y) {
        if (filmFrames[11] == null) {
            filmFrames[11] = ImageLoader.load("/film/film11.png");
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ImageLoader.load("/film/film12.png");
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ImageLoader.load("/film/film13.png");
        }

        if (filmFrames[17] == null) {
            filmFrames[17] = ImageLoader.load("/film/film17.png");
        }
        if (filmFrames[18] == null) {
            filmFrames[18] = ImageLoader.load("/film/film18.png");
        }

        // All three counters advance before anything is drawn, so the first frame already shows
        // step 1.
        groundScroll++;
        backScroll++;
        shotFrame++;

        if (backScroll >= filmFrames[12].getWidth()) {
            backScroll -= filmFrames[12].getWidth();
        }
        if (groundScroll >= filmFrames[13].getWidth()) {
            groundScroll -= filmFrames[13].getWidth();
        }

        GraphicsUtil.fillRect(BaseScreen.screen, 0xADEAE1, 76, 52, 176, 73);
        BaseScreen.screen.drawImage(filmFrames[11], 79, 55, 0);

        GraphicsUtil.fillRect(BaseScreen.screen, 0x4A8E83, 76, 125
                - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());

        GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176, 73);
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) {
            // Layers move left here, x = 76 + i * width - scroll, opposite to the intro's motion.
            BaseScreen.screen.drawImage(filmFrames[12], 76 + i * filmFrames[12].getWidth() - backScroll / 2, 125 - filmFrames[13].getHeight()
                    - filmFrames[12].getHeight(), 0);
        }
        // Frame 18 moves in from the right at half a pixel per frame, drawn at a y equal to its
        // own height.
        BaseScreen.screen.drawImage(filmFrames[18], 252 - shotFrame / 2, filmFrames[18].getHeight() , 0);

        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) {
            BaseScreen.screen.drawImage(filmFrames[13], 76 + i * filmFrames[13].getWidth() - groundScroll, 125 - filmFrames[13].getHeight(), 0);
        }
        GraphicsUtil.setClip(BaseScreen.screen, 76, 52, 176,  73);

        // Frame 17 enters from the left at the same half-pixel rate.
        BaseScreen.screen.drawImage(filmFrames[17], 76 - filmFrames[17].getWidth() + (shotFrame / 2), 125 - filmFrames[17].getHeight(), 0);

        GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
       TextDrawer.drawWrapped(BaseScreen.screen, "侯杰：曹蛮的军队还在穷追不舍，少林寺近在咫尺，但我内心却如此平静，难道真如大师所说我与佛有缘……难道我已经忘记了我是谁了么？颜夕还在等着我，我一定要救出她！", 0x00FFFFFF, 86, 162, 176, 150);
        // Text is paged here: nextPage returning false means no page is left.
        if (TextDrawer.isPageShown()) {
            if (!TextDrawer.nextPage()) {
                // The film ends once the text is complete, no pages remain, and shotFrame has
                // reached twice the width of frame 18. For a 60-pixel frame that is 120 frames.
                if (shotFrame / 2 >= filmFrames[18].getWidth()) {
                    for (int i = 0; i < filmFrames.length; i++) {
                        filmFrames[i] = null;
                    }
                    filmFrames = null;
                     filmShot= - 3;
                    TextDrawer.setWaiting(false);
                    
                    
                    shotFrame = 0;
                    scenePhase = 0;
                    groundScroll = 0;
                    backScroll = 0;
                     

                    // The film ends in scene 104 at x 7 * 16 = 112, and the skip below uses the
                    // same arguments.
                    SceneManager.startScene(104,  48, 7 * 16, 0);
                }
            }
        }

        TextDrawer.drawText(BaseScreen.screen, "跳过", 320, 240, 0x00FFFFFF, 0xFFFFFFFF, 40);
       
       
        if (isKeyPressed(65536) || !running) {
            for (int i = 0; i < filmFrames.length; i++) {
                filmFrames[i] = null;
            }
            filmFrames = null;
           filmShot= - 3;
            TextDrawer.setWaiting(false);
            
            
           shotFrame = 0;
           scenePhase = 0;
           groundScroll = 0;
           backScroll = 0;
            

            SceneManager.startScene(104,  48, 7 * 16, 0);
            return;
        }
     
    }
    

	/**
	 * Plays the film for filmShot 8 on screen 4: four lines of dialogue over the parallax scenery,
	 * then scene 105 at x 320.
	 */
	private static void playIntroFilm(int x, int y) {
		if (filmFrames[11] == null) filmFrames[11] = ImageLoader.load("/film/film11.png");
		if (filmFrames[12] == null) filmFrames[12] = ImageLoader.load("/film/film12.png");
		if (filmFrames[13] == null) filmFrames[13] = ImageLoader.load("/film/film13.png");
		if (filmFrames[20] == null) filmFrames[20] = ImageLoader.load("/film/film20.png");
		if (filmFrames[19] == null) filmFrames[19] = ImageLoader.load("/film/film19.png");
		GraphicsUtil.fillRect(screen, 11397857, 76, 52, 176, 73);
		screen.drawImage(filmFrames[11], 76 + 3, 52 + 3, 0);
		GraphicsUtil.fillRect(screen, 4886147, 76, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());
		GraphicsUtil.setClip(screen, 76, 52, 176, 73);
		// Far parallax layer, scrolled at half of backScroll. Adding 2 tiles beyond the box width
		// covers the part scrolled off the left edge.
		for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) screen.drawImage(filmFrames[12], 76 + i * filmFrames[12].getWidth() - (backScroll / 2), 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
		// Neither scroll counter advances in this film, so the layers stay where the counters were
		// left: at 0 after any earlier film's end.
		for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) screen.drawImage(filmFrames[13], 76 + i * filmFrames[13].getWidth() - groundScroll, 125 - filmFrames[13].getHeight(), 0);
		switch (scenePhase) {
		    case 0:
		        // The figure starts centred at 76 + 88 - width / 2 and moves right half a pixel
		        // per frame. The phase ends when shotFrame / 2 reaches 35 with the text shown, and
		        // phases 1 to 4 keep the figure at that + 35.
		        screen.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + shotFrame / 2, 125 - filmFrames[19].getHeight(), 0);
		        shotFrame++;
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        TextDrawer.drawWrapped(screen, "曹蛮：该死的少林和尚，挡住我大军的前进路线，我的军队 似乎寸步难行，这样下去侯杰那小子就溜了", 0x00ffffff, 86, 162, 176, 320);
		        if (TextDrawer.isPageShown() && (shotFrame / 2) >= 35) {
		            scenePhase = 1;
		            shotFrame = 0;
		            TextDrawer.setWaiting(false);
		        }
		        break;

		    case 1:
		        shotFrame++;
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        GraphicsUtil.drawRegion(screen, filmFrames[20], 76, 52, 27, filmFrames[20].getHeight(), 0, 0);
		        GraphicsUtil.setClip(screen, 76, 52, 176, 73);
		        screen.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
		        // Phase 1 shows the narrow 27-pixel strip of frame 20 for four frames.
		        if (shotFrame >= 4) {
		            scenePhase = 2;
		            shotFrame = 0;
		            TextDrawer.setWaiting(false);
		        }
		        break;
		    case 2:
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        GraphicsUtil.drawRegion(screen, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        GraphicsUtil.setClip(screen, 76, 52, 176, 73);
		        screen.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);

		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        TextDrawer.drawWrapped(screen, "索降图：请大帅派给我1个排的弟兄，我愿意突入少林寺，活捉侯杰", 0x00ffffff, 86, 162, 176, 320);
		        // Phases 2 to 4 each hold for 20 frames after their text is fully shown.
		        if (TextDrawer.isPageShown()) shotFrame++;
		        if (shotFrame >= 20) {
		            scenePhase = 3;
		            shotFrame = 0;
		            TextDrawer.setWaiting(false);
		        }
		        break;
		    case 3:
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        GraphicsUtil.drawRegion(screen, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        GraphicsUtil.setClip(screen, 76, 52, 176, 73);
		        screen.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        TextDrawer.drawWrapped(screen, "曹蛮：所降图你是我最得力的部下，我就相信你，侯杰好像还没有到少林，一定要在他到达少林前活捉他", 0x00ffffff, 86, 162, 176, 320);
		        if (TextDrawer.isPageShown()) shotFrame++;
		        if (shotFrame >= 20) {
		            scenePhase = 4;
		            shotFrame = 0;
		            TextDrawer.setWaiting(false);
		        }
		        break;
		    case 4:
		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        GraphicsUtil.drawRegion(screen, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        GraphicsUtil.setClip(screen, 76, 52, 176, 73);
		        screen.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);

		        GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		        TextDrawer.drawWrapped(screen, "索降图：是。属下致死效忠大帅", 0x00ffffff, 86, 162, 176, 320);
		        if (TextDrawer.isPageShown()) shotFrame++;
		        if (shotFrame >= 20) {
		            for (int i = 0; i < filmFrames.length; i++) {
		                filmFrames[i] = null;
		            }
		            filmFrames = null;
		            filmShot = -3;
		            TextDrawer.setWaiting(false);
		            shotFrame = 0;
		            scenePhase = 0;
		            groundScroll = 0;
		            backScroll = 0;
		            SceneManager.startScene(105, 48, 320, 0);
		        }
		        break;

		}
		TextDrawer.drawText(screen, "跳过", 320, 240, 0x00ffffff, -1, 40);
		// the film may already have ended above this frame
		if (filmFrames != null && (isKeyPressed(65536) || !running)) {
		    for (int i = 0; i < filmFrames.length; i++) {
		        filmFrames[i] = null;
		    }
		    filmFrames = null;
		    filmShot = -3;
		    TextDrawer.setWaiting(false);
		    shotFrame = 0;
		    scenePhase = 0;
		    groundScroll = 0;
		    backScroll = 0;
		    SceneManager.startScene(105, 48, 320, 0);
		}
	}
	
	/**
	 * Plays the film for filmShot 9, the starting value: one paged line over two still frames,
	 * then scene 501 at x 576.
	 */
	private static void playDuelFilm(int x, int y) {
		if (filmFrames[8] == null) filmFrames[8] = ImageLoader.load("/film/film8.png");
		if (filmFrames[2] == null) filmFrames[2] = ImageLoader.load("/film/film2.png");
		if (filmFrames[17] == null) filmFrames[17] = ImageLoader.load("/film/film17.png");
		GraphicsUtil.drawImage(screen, filmFrames[8], 76, 52);
		GraphicsUtil.drawRegion(screen, filmFrames[2], 76, 52, 88, 73, 0, 0);
		GraphicsUtil.drawRegionFlipped(screen, filmFrames[2], 76 + 88, 52, 88, 73, 88, 0);
		screen.drawImage(filmFrames[17], 76 - filmFrames[17].getWidth() + 88, 125 - filmFrames[17].getHeight(), 0);
		GraphicsUtil.setClip(screen, 0x00, 0x00, 320, 240);
		TextDrawer.drawWrapped(screen, "侯杰：曹蛮，准备受死吧，你我的帐，今天就要算个清楚。我要你血债血偿。", 0x00ffffff, 86, 162, 176, 150);
        // shotFrame counts only frames on which the page is shown and no page is left, so the film
        // ends 20 such frames after the last page.
        if (TextDrawer.isPageShown()) if (!TextDrawer.nextPage()) shotFrame++;
		if (shotFrame >= 20) {
			for (int i = 0; i < filmFrames.length; i++) {
            	filmFrames[i] = null;
            }
            filmFrames = null;
            filmShot = -3;
            TextDrawer.setWaiting(false);
            shotFrame = 0;
            scenePhase = 0;
            groundScroll = 0;
            backScroll = 0;
            SceneManager.startScene(501, 48, 576, 0);
        }
		TextDrawer.drawText(screen, "跳过", 320, 240, 0x00ffffff, -1, 40);
		// the film may already have ended above this frame
        if (filmFrames != null && (isKeyPressed(65536) || !running)) {
        	for (int i = 0; i < filmFrames.length; i++) {
            	filmFrames[i] = null;
            }
            filmFrames = null;
            filmShot = -3;
            TextDrawer.setWaiting(false);
            shotFrame = 0;
            scenePhase = 0;
            groundScroll = 0;
            backScroll = 0;
            SceneManager.startScene(501, 48, 576, 0);
        }
	}

	/**
	 * Takes the first free row, meaning kind 0. Kind 1 starts 160 pixels left of x and moves 3
	 * right and 2 down per frame; other kinds move 2 right and 4 down. addEffect(1, 128) starts at
	 * x -32. When all 20 rows are busy, the effect is dropped.
	 */
	private void addEffect(int kind, int x) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 0) {
				effects[i][0] = kind;
				effects[i][1] = x;
				effects[i][2] = 0;
				effects[i][3] = 0;
				if (kind == 1) {
					effects[i][1] -= 160;
					effects[i][4] = 3;
					effects[i][5] = 2;
				} else {
					effects[i][4] = 2;
					effects[i][5] = 4;
				}
				effects[i][6] = 0;
				return;
			}
		}
	}

	/**
	 * Spawns pairs of effects at random, moves live ones and draws them from filmFrames[0].
	 * nextInt(5) << 6 scales the roll by 64, so a roll of 3 gives x 192.
	 */
	private void updateEffects() {
		if (RandomRoll.roll(30)) {
			addEffect(1, RandomRoll.nextInt(5) << 6);
			addEffect(2, RandomRoll.nextInt(5) << 6);
		}
		if (RandomRoll.percent(40)) {
			addEffect(1, RandomRoll.nextInt(5) << 6);
			addEffect(2, RandomRoll.nextInt(5) << 6);
		}
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] > 0) {
				// An effect is freed once x passes 320 or y passes 240, checked before it moves.
				if (effects[i][1] > 320 || effects[i][6] > 240) {
					effects[i][0] = 0;
				} else {
					effects[i][1] += effects[i][4];
					effects[i][6] += effects[i][5];
				}
			}
		}
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 0) {
				continue;
			}
			// Kind 2 draws from the sprite row at y 22 of frame 0, and kind 1 from the row at y 0.
			if (effects[i][0] == 2) {
				switch (effects[i][2]) {
					case 0:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 10, 6, 0, 22);
						break;
					case 1:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 14, 6, 10, 22);
						break;
					case 2:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 10, 5, 24, 22);
						break;
					case 3:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 5, 2, 36, 22);
						break;
				}
				// The sprite frame advances on every seventh call: the timer runs 0 to 6 and the
				// old value 6 passes 5. Kind 2 cycles four frames, kind 1 six.
				if (effects[i][3]++ > 5) {
					effects[i][2]++;
					effects[i][3] = 0;
					if (effects[i][2] > 3) {
						effects[i][2] = 0;
					}
				}
			} else {
				switch (effects[i][2]) {
					case 0:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 30, 9, 0, 0);
						break;
					case 1:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 26, 19, 30, 0);
						break;
					case 2:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1] + 10, effects[i][6] - 10, 12, 28, 56, 0);
						break;
					case 3:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 31, 15, 68, 0);
						break;
					case 4:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 29, 7, 99, 0);
						break;
					case 5:
						GraphicsUtil.drawRegion(screen, filmFrames[0], effects[i][1], effects[i][6], 24, 23, 128, 0);
						break;
				}
				if (effects[i][3]++ > 5) {
					effects[i][2]++;
					effects[i][3] = 0;
					if (effects[i][2] > 5) {
						effects[i][2] = 0;
					}
				}
			}
		}
	}

    /**
     * Leaves the level for the world map. It clears the world state, stops sound, loads the map
     * and five overlays, hides the HUD and enters screen 19. An IOException leaves the images not
     * yet loaded as null.
     */
    public final void loadMapImages() {
		releaseImages(true);
		soundPlayer.stop();
		mapWorldImages = null;
		if (mapWorldImages == null) mapWorldImages = new Image[5];
		try {
			mapBackground = Image.createImage("/UI/mapworld.png");
			mapSelectImage = Image.createImage("/UI/selectmap.png");
			for (int i = 0; i < mapWorldImages.length; i++) {
				mapWorldImages[i] = Image.createImage("/UI/mapworld" + (i + 1) + ".png");
			}
		} catch (IOException ex) { }
		TileMap.hideHud = true;
		screenId = 19;
	}

	private void drawWorldMap() {
        chapterFlags[5] = 0;
        GraphicsUtil.drawImage(screen, mapBackground, 0, 0);
        // Chapter 5 reuses overlay 2, and each overlay is drawn at its pair in mapPositions.
        for (int i = 0; i < chapterFlags.length; i++) {
            if (chapterFlags[i] == 1) screen.drawImage(mapWorldImages[(i == 5 ? 2 : i)], mapPositions[i << 1], mapPositions[(i << 1) + 1], 0);
        }
        // Each passing roll bumps blinkTick, which with the % 2 below switches the marker between
        // 12 and 15 pixels above its point.
        if (RandomRoll.roll(5)) ++blinkTick;
        if (mapSelectImage != null) {
            if (blinkTick == 0) {
            	GraphicsUtil.drawRegion(screen, mapSelectImage, markerPositions[selectedChapter << 1], markerPositions[(selectedChapter << 1) + 1] - 12, mapSelectImage.getWidth(), mapSelectImage.getHeight(), 0, 0);
            } else {
            	GraphicsUtil.drawRegion(screen, mapSelectImage, markerPositions[selectedChapter << 1], markerPositions[(selectedChapter << 1) + 1] - 15, mapSelectImage.getWidth(), mapSelectImage.getHeight(), 0, 0);
            }
        }
        blinkTick %= 2;
        TextDrawer.drawSoftKeys(screen, "确定", null);
        TextDrawer.drawText(screen, chapterNames[selectedChapter], -1, 294 + (22 - FontMetrics.lineHeight >> 1) + 3, 0x00ffffcd, 0x004b2200, 20);
        // Only a chapter whose chapterFlags entry is 0 can be entered. Its map id comes from
        // mapIds at the same index.
        if (isKeyPressed(49184) && chapterFlags[selectedChapter] == 0) {
            // Entering frees the world-map images before loading begins, so they are loaded again
            // the next time the map opens.
            mapId = mapIds[selectedChapter];
            chapterFlags[selectedChapter] = 0;
            mapBackground = null;
            mapSelectImage = null;
            mapWorldImages = null;
            boolean loadNeeded = true;
            // Map 501 with event 19 pending starts that event instead of entering the map.
            if (mapId == 501 && SceneManager.checkEvent(19, true)) {
                SceneManager.prepareEvent();
                SceneManager.startEvent();
                loadNeeded = false;
            }
            if (loadNeeded) {
                SceneLoader.enterMap(mapId);
            }
        }
    }

    private static void showMessageQueue() {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] != null) {
                // Panel height is 30 px for one line plus lineHeight+1 per extra line. Shift
                // binds looser than minus, so the next line centres it: one line gives y =
                // (240-30)>>1 = 105.
                int panelHeight = 30 + (FontMetrics.lineHeight + 1) * (TextDrawer.wrapText(messageQueue[i], FontMetrics.font, 320 - FontMetrics.charWidth).length - 1);
                int panelY = 240 - panelHeight >> 1;
                GraphicsUtil.drawFrame(screen, 0, panelY, 320, panelHeight, 1778207, 14416364);
                GraphicsUtil.drawFrame(screen, 3, panelY + 3, 314, panelHeight - 6, 14416364, 7581604);
                // The text x works out to (6+charWidth)>>1. The visible height is rounded down
                // to whole lines.
                TextDrawer.drawWrapped(screen, messageQueue[i], 4600143, 320 - (318 - FontMetrics.charWidth) + 4 >> 1, panelY + 5 + (20 - FontMetrics.lineHeight >> 1), 320 - FontMetrics.charWidth, FontMetrics.lineHeight * ((panelHeight - 6) / FontMetrics.lineHeight));
                // Confirm first completes the page. On a completed page it turns to the next;
                // after the last page it removes the message and, during an event, marks the
                // current step 99.
                if (isKeyPressed(49184)) {
                    if (TextDrawer.isPageShown()) {
                        if (!TextDrawer.nextPage()) {
                            TextDrawer.setWaiting(false);
                            messageQueue[i] = null;
                            if (eventRunning) {
                                eventData[eventStep][7] = 99;
                            }
                        }
                    } else {
                        TextDrawer.showWholePage();
                    }
                }
                // Only the first waiting message is handled on each frame.
                return;
            }
        }
        // textPending stays true until the whole queue is empty.
        textPending = false;
    }

	/**
	 * Puts the message in the first free slot; a full queue drops it.
	 */
	public static void queueMessage(String message) {
		for (int i = 0; i < messageQueue.length; i++) {
			if (messageQueue[i] == null) {
				messageQueue[i] = message;
				textPending = true;
				return;
			}
		}
	}

    /**
     * Opens the detail panel on the given pair index with the heading highlighted.
     */
    final void selectDetail(int index) {
		detailPaged = false;
		detailIndex = index;
		detailShown = true;
	}

    private void showDetails() {
        // Heading and body are each wrapped to 312 pixels, leaving room inside the 314-pixel inner
        // frame.
        String[] headingLines = TextDrawer.wrapText(Descriptions.texts[detailIndex << 1], FontMetrics.font, 312);
        String[] bodyLines = TextDrawer.wrapText(Descriptions.texts[(detailIndex << 1) + 1], FontMetrics.font, 312);
        // The heading block height is (lines x (lineHeight+1)) + 1, and the body block is lines x
        // (lineHeight+1). Six more pixels go to the border.
        int headingHeight = headingLines.length * (FontMetrics.lineHeight + 1) + 1;
        int bodyHeight = bodyLines.length * (FontMetrics.lineHeight + 1);
        int panelHeight = headingHeight + bodyHeight + 6;
        int panelY = 240 - panelHeight >> 1;
        GraphicsUtil.drawFrame(screen, 0, panelY, 320, panelHeight, 1778207, 14416364);
        GraphicsUtil.drawFrame(screen, 3, panelY + 3, 314, panelHeight - 6, 14416364, 7581604);
        screen.setColor(12630930);
        // The highlighted block gets the fill and the two-colour text; the other block is drawn
        // with plain drawString.
        if (!detailPaged) {
            screen.fillRect(5, panelY + 5, 310, headingHeight - 2);
            for (int line = 0; line < headingLines.length; line++) {
                TextDrawer.drawText(screen, headingLines[line], 6, (panelY + 4) + line * (FontMetrics.lineHeight + 1), 15259487, 4600143, 20);
            }
            screen.setColor(4600143);
            for (int line = 0; line < bodyLines.length; line++) {
                screen.drawString(bodyLines[line], 6, panelY + 2 + headingHeight + line * (FontMetrics.lineHeight + 1), 20);
            }
        } else {

            screen.fillRect(5, panelY + 1 + headingHeight, 310, bodyHeight);
            screen.setColor(4600143);
            for (int line = 0; line < headingLines.length; line++) {
                screen.drawString(headingLines[line], 6, panelY + 4 + line * (FontMetrics.lineHeight + 1), 20);
            }
            for (int line = 0; line < bodyLines.length; line++) {
                TextDrawer.drawText(screen, bodyLines[line], 6, (panelY + 2) + headingHeight + line * (FontMetrics.lineHeight + 1), 15259487, 4600143, 20);
            }
        }
        // 3332 is 1028 | 2304, up or down, which swaps the highlight. Confirm closes the panel.
        if (isKeyPressed(3332)) {
            detailPaged = !detailPaged;
        } else if (isKeyPressed(49184)) {
            detailShown = false;
        }
    }
	

    /**
     * Runs one frame of the screen chosen by menuState: it draws the screen, then handles at
     * most one key, because each handled key returns or breaks. Screens chain by arithmetic. 7
     * becomes 70 and then 700 by multiplying by 10, and 700 becomes 7000 the same way. Dividing by
     * 10, 100 or 1000 walks back, e.g. 7000 / 1000 = 7. New screen codes must keep these products
     * and quotients landing on handled cases.
     */
    // Opens the in-game menu [17] on its top screen; -1 means no chest is being opened.
    private void openMenu(int chestId, Object data) {
        menuState = 0;
    }

    private void updateGameMenu() {
        // In-game menu, screen 17. Top level 0 opens 2 (character), 3 (items), 4 (save) or 5
        // (shop). Tabs 3, 7 and 91 cycle with left and right, as do 5, 6 and 9.
        switch (menuState) {
            case 0:
                final String[] gameMenuItems = {"\u4eba\u7269\u4fe1\u606f", "\u4e3b\u89d2\u80cc\u5305", "\u4fdd\u5b58 user123 BT", "\u9053\u5177\u5546\u5e97"};
                // Only the length of this copy is used, for wrapping. The extra leading slot makes
                // the cursor run 1..4 while the drawn menu is gameMenuItems[gameMenuIndex - 1].
                final String[] chestMenuItems;
                (chestMenuItems = new String[1 + gameMenuItems.length])[0] = "\u5f00\u542f\u5b9d\u7bb1";
                for (int ii = 0; ii < gameMenuItems.length; ++ii) {
                    chestMenuItems[ii + 1] = gameMenuItems[ii];
                }
                if (this.gameMenuIndex == 0) {
                   gameMenuIndex = 1;
                }
                // gameMenuIndex is 1-based, so row gameMenuIndex - 1 is highlighted.
                this.drawMenuItems(gameMenuItems, gameMenuIndex - 1);
                // Leaving hands control to scene 7, reloads the current level's images and resets
                // every button. gameMenuIndex and slotBase are zeroed so the next opening starts
                // fresh.
                if (isKeyPressed(0x10000)) {
                    BaseScreen.screenId = 7;
                    this.resetState(menuState);
                    this.gameMenuIndex = 0;
                    this.slotBase = 0;
                    TextDrawer.setWaiting(false);
                    this.releaseImages(false);
                    this.loadLevelImages(BaseScreen.mapId);
                    for (int ii = 0; ii < BaseScreen.animations.length; ++ii) {
                        BaseScreen.animations[ii].reset();
                    }
                    return;
                }
                if (isKeyPressed(49184)) {
                    // The old screen is reset before menuState changes. Entries 1..4 open
                    // screens 2..5. Entry 3 (screen 4) also drops the current images and loads
                    // splashImages[1], and entry 4 (screen 5) calls buildShopIndex first.
                    this.resetState(menuState);
                    menuState = this.gameMenuIndex + 1;
                    switch (this.gameMenuIndex) {
                        case 3:
                            this.resetState(0);
                            TextDrawer.setWaiting(false);
                            this.releaseImages(false);
                            splashImages[1] = ImageLoader.load("/UI/splash1.png");
                            break;
                        case 4:
                            buildShopIndex();
                            break;
                    }
                    return;
                }
                if (isKeyPressed(5140)) {
                    --this.gameMenuIndex;
                    if (this.gameMenuIndex < 1) {
                        this.gameMenuIndex = chestMenuItems.length - 1;
                    }
                    this.cursorAnim = 0;
                    break;
                } else {
                    if (isKeyPressed(10560)) {
                        ++this.gameMenuIndex;
                        if (this.gameMenuIndex > chestMenuItems.length - 1) {
                            this.gameMenuIndex = 1;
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
                // The panel is drawn only once every image is present; until then each frame loads
                // what is missing.
                if (this.rightMenuImage != null && this.rightMenuImages[0] != null && this.rightMenuImages[1] != null && this.rightMenuImages[2] != null && this.rightMenuImages[3] != null && this.wordImages[0] != null && this.wordImages[1] != null && numberImage != null) {
                    final int titleHeight = FontMetrics.lineHeight + 6;
                    BaseScreen.screen.drawImage(this.rightMenuImages[2], 160, 120, 3);
                    RandomRoll.drawImageClip(BaseScreen.screen, this.rightMenuImages[0], 72, 16, 176, 208 - this.rightMenuImages[1].getHeight());
                    BaseScreen.screen.setColor(6568729);
                    BaseScreen.screen.drawImage(this.rightMenuImages[1], 72, 224, 36);
                    BaseScreen.screen.drawImage(this.rightMenuImages[3], 72 + (176 - this.rightMenuImages[3].getWidth()) / 2, 224 - this.rightMenuImages[1].getHeight() - 2, 20);
                    RandomRoll.drawImageClip(BaseScreen.screen, this.rightMenuImage, 87, 21, 146, titleHeight);
                    TextDrawer.drawText(BaseScreen.screen, text, 160, 21 + (titleHeight - FontMetrics.lineHeight) / 2, 15597476, 6362880, 17);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 72 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7, 224 - this.rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
                    // Money is drawn right of the label cell, centred in the space left on the
                    // money plate.
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.money, 72 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7 + this.wordImages[1].getWidth() / 7 + (this.rightMenuImages[3].getWidth() - this.wordImages[1].getWidth() / 7 - 7) / 2, 224 - this.rightMenuImages[1].getHeight() - 2 + 3 + 2, numberImage.getWidth() / 11, numberImage.getHeight(), 2);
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
                    if (numberImage == null) {
                        numberImage = ImageLoader.load("/UI/moneynum.png");
                    }
                }
                if (this.portraitImages == null) {
                    this.portraitImages = new Image[1];
                }
                if (this.portraitImages[0] != null && numberImage != null) {
                    // panelTop sits below the title bar, and the portrait sits 25 pixels further
                    // down.
                    final int panelTop = this.rightMenuImage.getHeight() + 2;
                    final int portraitY = panelTop + 21 + 4;
                    BaseScreen.screen.setColor(15978871);
                    BaseScreen.screen.fillRect(80, portraitY - 2, this.portraitImages[0].getWidth() + 4, this.portraitImages[0].getHeight() + 4);
                    BaseScreen.screen.setColor(5777438);
                    BaseScreen.screen.fillRect(81, portraitY - 1, this.portraitImages[0].getWidth() + 2, this.portraitImages[0].getHeight() + 2);
                    BaseScreen.screen.setColor(8271872);
                    BaseScreen.screen.fillRect(82, portraitY, this.portraitImages[0].getWidth(), this.portraitImages[0].getHeight());
                    BaseScreen.screen.drawImage(this.portraitImages[0], 80, panelTop + 21 + 4, 20);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.portraitImages[0], 80, panelTop + 21 + 3 + 3 + 6, this.portraitImages[0].getWidth(), numberImage.getHeight(), this.portraitImages[0].getWidth(), 0);
                    BaseScreen.screen.setColor(15978871);
                    BaseScreen.screen.fillRect(80, portraitY - 2 + this.portraitImages[0].getHeight() + 3 + 5, 160, 59);
                    BaseScreen.screen.setColor(5777438);
                    BaseScreen.screen.fillRect(81, portraitY - 1 + this.portraitImages[0].getHeight() + 3 + 5, 158, 57);
                    BaseScreen.screen.setColor(8271872);
                    BaseScreen.screen.fillRect(82, portraitY + this.portraitImages[0].getHeight() + 3 + 5, 156, 55);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 135, 51, 27, 13, 0, 0);
                    // numberImage is split into 11 equal cells, so width / 11 is one cell and width
                    // / 11 * 10 is the eleventh. For a 77 px strip, a cell is 7 px and the offset
                    // is 70.
                    GraphicsUtil.drawRegion(BaseScreen.screen, numberImage, 195, 51, numberImage.getWidth() / 11, numberImage.getHeight(), numberImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getHp(0), 195, 51, numberImage.getWidth() / 11, numberImage.getHeight(), 1);
                    // The maximum starts one cell right of the separator at 195: 155 + cell + 40,
                    // which is 202 for a 7-pixel cell.
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getMaxHp(0), 155 + numberImage.getWidth() / 11 - -40, 51, numberImage.getWidth() / 11, numberImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 135, 75, 27, 13, 27, 0);
                    GraphicsUtil.drawRegion(BaseScreen.screen, numberImage, 195, 75, numberImage.getWidth() / 11, numberImage.getHeight(), numberImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getMp(0), 195, 75, 7, 10, 1);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getMaxMp(0), 155 + numberImage.getWidth() / 11 - -40, 75, numberImage.getWidth() / 11, numberImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 135, 100, 27, 13, 108, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getLevel(0), 195, 101, numberImage.getWidth() / 11, numberImage.getHeight(), 2);
                    BaseScreen.screen.setColor(11161344);
                    BaseScreen.screen.fillRect(82, 200, 156, 1);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 90, 140, 27, 13, 135, 0);
                    BaseScreen.screen.setColor(11161344);
                    BaseScreen.screen.fillRect(82, 200, 156, 1);
                    GraphicsUtil.drawRegion(BaseScreen.screen, numberImage, 171, 140, numberImage.getWidth() / 11, numberImage.getHeight(), numberImage.getWidth() / 11 * 10, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getExp(0), 171, 140, 7, 10, 1);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getNextExp(0), 131 + numberImage.getWidth() / 11 - -40, 140, numberImage.getWidth() / 11, numberImage.getHeight(), 0);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 95, 168, 27, 13, 54, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getAttack(0), 135, 170, numberImage.getWidth() / 11, numberImage.getHeight(), 2);
                    GraphicsUtil.drawRegion(BaseScreen.screen, this.wordImages[1], 159, 168, 27, 13, 81, 0);
                    GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.getDefense(0), 195, 170, numberImage.getWidth() / 11, numberImage.getHeight(), 2);
                } else {
                    if (this.portraitImages[0] == null) {
                        this.portraitImages[0] = ImageLoader.load("/UI/ui5.png");
                    }
                    if (numberImage == null) {
                        numberImage = ImageLoader.load("/UI/moneynum.png");
                    }
                }
                // Back returns to the top menu and frees the panel images.
                if (isKeyPressed(0x10000)) {
                    this.clearImages();
                    menuState = 0;
                    this.scrollIndex = 0;
                    return;
                }
                break;
            case 1:
                return;
            case 3:
            case 30:
                drawDialogBox(" \u9053\u5177 ", true);
                GameCanvas.dialog.drawItemList(BaseScreen.screen, 1, SceneLoader.getItemCount(), 87, 56, 145, 78);
                // While a message is up, the list is drawn and the message box alone handles
                // input.
                if (BaseScreen.dialogActive) {
                    SelectionMenu.drawMessageBox(176, 3);
                    return;
                }
                if (menuState == 30) {
                    int useChoice;
                    // A nonzero answer on the item whose id equals SceneLoader.unusableItemId becomes
                    // 3. Both yes and no then show the refusal message instead of using or
                    // cancelling.
                    if ((useChoice = GameCanvas.dialog.updateTwoButtonDialog(new StringBuffer("\u662f\u5426\u4f7f\u7528").append(SceneLoader.getName(SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()))).append("\uff1f").toString(), "\u662f", "\u5426")) != 0 && SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()) == SceneLoader.unusableItemId) {
                        useChoice = 3;
                    }
                    // Using an item applies it to character 0, resets the cursor and returns to 3
                    // with a message.
                    if (useChoice == 1) {
                        SceneLoader.useItem(0, SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()));
                        GameCanvas.dialog.reset();
                        menuState /= 10;
                        SelectionMenu.showMessage("\u4f7f\u7528\u6210\u529f\u3002");
                        return;
                    }
                    if (useChoice == 2) {
                        menuState /= 10;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    if (useChoice == 3) {
                        SelectionMenu.showMessage("\u4e0d\u53ef\u4f7f\u7528");
                        menuState /= 10;
                    }
                } else {
                    if (SceneLoader.getItemCount() > 0) {
                        SelectionMenu.drawCenteredText(SceneLoader.getLabel(SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 0, true), 122, 48, 151);
                    }
                    if (isKeyPressed(0x10000)) {
                        this.clearImages();
                        TextDrawer.setWaiting(false);
                        GameCanvas.dialog.reset();
                        menuState = 0;
                        this.pageIndex = 0;
                        return;
                    }
                    // Confirm needs a non-empty list; it then opens 30, the use prompt.
                    if (isKeyPressed(49184)) {
                        if (SceneLoader.getItemCount() > 0) {
                            TextDrawer.setWaiting(false);
                            menuState *= 10;
                            return;
                        }
                    } else {
                        if (isKeyPressed(1028)) {
                            TextDrawer.setWaiting(false);
                            GameCanvas.dialog.requestUp();
                            return;
                        }
                        if (isKeyPressed(2304)) {
                            TextDrawer.setWaiting(false);
                            GameCanvas.dialog.requestDown();
                            return;
                        }
                        // Left and right cycle the tabs. From items 3, left goes to materials 91
                        // and right to equipment 7; from 7, left is 3 and right is 91; from 91,
                        // left is 7 and right is 3.
                        if (isKeyPressed(4112)) {
                            menuState = 91;
                            GameCanvas.dialog.reset();
                            TextDrawer.setWaiting(false);
                            return;
                        }
                        if (isKeyPressed(8256)) {
                            menuState = 7;
                            GameCanvas.dialog.reset();
                            TextDrawer.setWaiting(false);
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
                updateMaterialShop(72, 16);
                return;
            case 7:
                drawDialogBox(" \u88c5\u5907 ", true);
                drawSlotInfo(72, 16);
                if (isKeyPressed(0x10000)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.reset();
                    menuState = 0;
                    return;
                }
                if (isKeyPressed(49184)) {
                    if (SceneLoader.getEquipmentCount() > 0) {
                        TextDrawer.setWaiting(false);
                        menuState *= 10;
                        // The equipped state is captured before the prompt, so 70 and 700 ask to
                        // unequip or to equip accordingly.
                        if (SceneLoader.isEquipped(GameCanvas.dialog.getSelectedIndex())) {
                            this.equipped = true;
                            return;
                        }
                        this.equipped = false;
                        return;
                    }
                } else {
                    if (isKeyPressed(1028)) {
                        TextDrawer.setWaiting(false);
                        GameCanvas.dialog.requestUp();
                        return;
                    }
                    if (isKeyPressed(2304)) {
                        TextDrawer.setWaiting(false);
                        GameCanvas.dialog.requestDown();
                        return;
                    }
                    if (isKeyPressed(4112)) {
                        menuState = 3;
                        GameCanvas.dialog.reset();
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    if (isKeyPressed(8256)) {
                        menuState = 91;
                        GameCanvas.dialog.reset();
                        TextDrawer.setWaiting(false);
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
                drawSlotInfo(72, 16);
                if (BaseScreen.dialogActive) {
                    if (SelectionMenu.drawMessageBox(320, 1)) {
                        menuState /= 10;
                    }
                    return;
                }
                int slotChoice = 0;
                if (this.equipped) {
                    // updateTwoChoiceDialog returns 1 or 2 once answered: 1 moves on to 700 and 2
                    // returns to 7.
                    if ((slotChoice = GameCanvas.dialog.updateTwoChoiceDialog("\u5378\u4e0b", "\u53d6\u6d88")) == 1) {
                        menuState *= 10;
                        return;
                    }
                    if (slotChoice == 2) {
                        menuState /= 10;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    return;
                } else {
                    if ((slotChoice = GameCanvas.dialog.updateTwoChoiceDialog("\u4f7f\u7528", "\u53d6\u6d88")) == 1) {
                        menuState *= 10;
                        return;
                    }
                    if (slotChoice == 2) {
                        menuState /= 10;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    return;
                }
            case 71:
                drawSlotInfo(72, 16);
                final int discardChoice;
                // An equipped piece cannot be discarded. One unequipped piece is removed with
                // addItem(id, 1, -1).
                if ((discardChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u4e22\u5f03\u7269\u54c1\uff1f", "\u662f", "\u5426")) == 1) {
                    if (!SceneLoader.isEquipped(GameCanvas.dialog.getSelectedIndex())) {
                        SceneLoader.addItem(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex()), 1, -1);
                        menuState /= 10;
                        GameCanvas.dialog.reset();
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    SelectionMenu.showMessage("\u6b64\u7269\u54c1\u6b63\u5728\u4f7f\u7528\u65e0\u6cd5\u4e22\u5f03\u3002");
                    // Stepping from 71 to 70 rather than to 7 keeps the slot screen up. Its
                    // dialogActive branch shows this refusal, then divides back to 7.
                    --menuState;
                    TextDrawer.setWaiting(false);
                    return;
                } else {
                    if (discardChoice == 2) {
                        menuState /= 10;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                    return;
                }
            case 80:
                TextDrawer.drawText(BaseScreen.screen, "\u540d    \u79f0", 35 + (FontMetrics.charWidth * 5 - FontMetrics.font.stringWidth("\u540d    \u79f0") >> 1), 86, 16777215, 7105644, 20);
                TextDrawer.drawText(BaseScreen.screen, "\u6570\u91cf", 177 - FontMetrics.font.stringWidth("\u6570\u91cf"), 86, 16777215, 7105644, 20);
                GameCanvas.dialog.drawItemList(BaseScreen.screen, 1, SceneLoader.getItemCount(), 31, 108, 182, 78);
                if (SceneLoader.getItemCount() > 0) {
                    GameCanvas.dialog.drawPagedText(SceneLoader.getLabel(SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 0, true), 168, 60, 208);
                }
                final int actionChoice;
                // Three answers: 1 opens 800, 2 moves to 81 (the discard prompt), and 3 returns to
                // 8.
                if ((actionChoice = GameCanvas.dialog.updateThreeButtonDialog("\u4f7f\u7528", "\u4e22\u5f03", "\u53d6\u6d88")) == 1) {
                    menuState *= 10;
                    TextDrawer.setWaiting(false);
                    return;
                }
                if (actionChoice == 2) {
                    ++menuState;
                    TextDrawer.setWaiting(false);
                    return;
                }
                if (actionChoice == 3) {
                    menuState /= 10;
                    TextDrawer.setWaiting(false);
                    return;
                }
                return;
            case 81:
                // The discard prompt draws over splash2 in place of the item list.
                GraphicsUtil.drawImage(BaseScreen.screen, splashImages[2], 0, 0);
                final int dropChoice;
                if ((dropChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u4e22\u5f03\u7269\u54c1\uff1f", "\u662f", "\u5426")) == 1) {
                    // One piece is discarded and the cursor is reset.
                    SceneLoader.addItem(SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()), 1, -1);
                    GameCanvas.dialog.reset();
                    menuState /= 10;
                    TextDrawer.setWaiting(false);
                    return;
                }
                if (dropChoice == 2) {
                    menuState /= 10;
                    TextDrawer.setWaiting(false);
                    return;
                }
                return;
            case 90:
                updateInputMenu(72, 16);
                return;
            case 91:
                drawDialogBox(" \u6750\u6599 ", true);
                GameCanvas.dialog.drawItemList(BaseScreen.screen, 2, SceneLoader.getMaterialCount(), 87, 56, 145, 78);
                if (SceneLoader.getMaterialCount() > 0) {
                    GameCanvas.dialog.drawPagedText(SceneLoader.getLabel(SceneLoader.getItemId(2, GameCanvas.dialog.getSelectedIndex()), 0, true), 122, 48, 156);
                }
                if (isKeyPressed(0x10000)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.reset();
                    menuState = 0;
                    return;
                }
                if (isKeyPressed(1028)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.requestUp();
                    return;
                }
                if (isKeyPressed(2304)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.requestDown();
                    return;
                }
                if (isKeyPressed(4112)) {
                    menuState = 7;
                    GameCanvas.dialog.reset();
                    TextDrawer.setWaiting(false);
                    return;
                }
                if (isKeyPressed(8256)) {
                    menuState = 3;
                    GameCanvas.dialog.reset();
                    TextDrawer.setWaiting(false);
                    return;
                }
                return;
            case 200:
                GraphicsUtil.drawImage(BaseScreen.screen, splashImages[2], 72, 16);
                GraphicsUtil.drawBox(BaseScreen.screen, 89, 50, 57, 39, 4278645, 8239796, 4278645);
                GraphicsUtil.drawFrame(BaseScreen.screen, 89, 91, 57, 18, 4278645, 8239796);
                GraphicsUtil.drawFrame(BaseScreen.screen, 148, 50, 82, 59, 4278645, 8239796);
                GameCanvas.dialog.drawTextbox(0, 0, 28);
                final int itemFlags;
                // Flags 0x80, 0x100, 0x200 and 0x400 pick textbox 29 to 32; a piece with none of
                // them shows only textbox 28.
                if (((itemFlags = SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex()))) & 0x80) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 29);
                } else if ((itemFlags & 0x100) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 30);
                } else if ((itemFlags & 0x200) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 31);
                } else if ((itemFlags & 0x400) != 0x0) {
                    GameCanvas.dialog.drawTextbox(25, 42, 32);
                }
                TextDrawer.drawWrapped(BaseScreen.screen, SceneLoader.getLabel(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex()), 0, false), 4278645, 150, 52, 78, 55);
                TextDrawer.showWholePage();
                dialog.drawItemList(BaseScreen.screen, 0, SceneLoader.getEquipmentCount(), 87, 113, 145, 78);
                if (isKeyPressed(0x10000)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.reset();
                    menuState /= 100;
                    return;
                }
                // The selected id is stored in SceneLoader.selectedItems[0] before addItem is called.
                // Both exits divide by 100, so 200 returns to 2.
                if (isKeyPressed(49184)) {
                    SceneLoader.selectedItems[0] = SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex());
                    SceneLoader.addItem(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex()), 1, GameCanvas.dialog.getSelectedIndex());
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.reset();
                    menuState /= 100;
                    return;
                }
                if (isKeyPressed(1028)) {
                    TextDrawer.setWaiting(false);
                    GameCanvas.dialog.requestUp();
                    return;
                }
                if (isKeyPressed(2304)) {
                    TextDrawer.setWaiting(false);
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
                        // The change is applied only when the confirm mask is also set on this
                        // frame; otherwise the answer is read again on the next call.
                        if (isKeyPressed(49184)) {
                            int slot = -1;
                            // The slot comes from the first matching flag: 0x80 gives 0, 0x100
                            // gives 1, 0x200 gives 2, 0x400 gives 3, and any bit of 0x968 gives 4.
                            if ((SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x80) != 0x0) {
                                slot = 0;
                            } else if ((SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x100) != 0x0) {
                                slot = 1;
                            } else if ((SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x200) != 0x0) {
                                slot = 2;
                            } else if ((SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x400) != 0x0) {
                                slot = 3;
                            } else if ((SceneLoader.getItemFlags(SceneLoader.getItemId(0, GameCanvas.dialog.getSelectedIndex())) & 0x968) != 0x0) {
                                slot = 4;
                            }
                            // The slot reported by getWeapon for character 0 is refused, so
                            // the piece in use stays on.
                            if (slot != -1 && SceneLoader.getWeapon(0) == slot) {
                                SelectionMenu.showMessage("\u4f7f\u7528\u4e2d\u7684\u6b66\u5668\u4e0d\u80fd\u5378\u4e0b");
                            } else if (slot != -1) {
                                SceneLoader.unequip(0, slot);
                                SelectionMenu.showMessage("\u5378\u4e0b\u6210\u529f\u3002");
                            }
                            // 700 becomes 7000, which shows the message and then divides by 1000
                            // back to 7.
                            menuState *= 10;
                            TextDrawer.setWaiting(false);
                            return;
                        }
                    } else if (unequipChoice == 2) {
                        menuState /= 100;
                        this.scrollIndex = 0;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                } else {
                    if ((confirmChoice = GameCanvas.dialog.updateTwoButtonDialog("\u662f\u5426\u88c5\u5907\uff1f", "\u662f", "\u5426")) == 1) {
                        if (!isKeyPressed(49184)) {
                            return;
                        }
                        // equip reports whether the piece could be worn. Either result shows a
                        // message and moves on to 7000.
                        if (SceneLoader.equip(0, GameCanvas.dialog.getSelectedIndex())) {
                            SelectionMenu.showMessage("\u88c5\u5907\u6210\u529f\u3002");
                            menuState *= 10;
                            TextDrawer.setWaiting(false);
                            return;
                        }
                        SelectionMenu.showMessage("\u88c5\u5907\u5931\u8d25\uff0c\u6761\u4ef6\u4e0d\u7b26\u5408\u3002");
                        menuState *= 10;
                        TextDrawer.setWaiting(false);
                        return;
                    } else if (confirmChoice == 2) {
                        menuState /= 100;
                        this.scrollIndex = 0;
                        TextDrawer.setWaiting(false);
                        return;
                    }
                }
                return;
            case 800:
                if (isKeyPressed(0x10000)) {
                    menuState /= 100;
                    this.scrollIndex = 0;
                    return;
                }
                // Confirm uses the selected item while at least one remains; back divides by 100.
                if (isKeyPressed(49184) && SceneLoader.getCount(1, GameCanvas.dialog.getSelectedIndex()) > 0) {
                    SceneLoader.useItem(0, SceneLoader.getItemId(1, GameCanvas.dialog.getSelectedIndex()));
                    return;
                }
                return;
            case 900:
                handleSynthesisConfirm();
                return;
            case 7000:
                if (BaseScreen.dialogActive) {
                    if (SelectionMenu.drawMessageBox(320, 1)) {
                        menuState /= 1000;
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

    private static void drawSlotInfo(int x, int y) {
        dialog.drawItemList(screen, 0, SceneLoader.getEquipmentCount(), x + 15, y + 40, 145, 78);
        // Item details are drawn only while the list is non-empty and menuState is still a
        // single digit.
        if ((SceneLoader.getEquipmentCount() > 0) && (menuState < 10)) {
            SelectionMenu.drawCenteredText(SceneLoader.getLabel(SceneLoader.getItemId(0, dialog.getSelectedIndex()),
                    SceneLoader.getCount(0, dialog.getSelectedIndex()), true), 122, 48,
                    y + 135);
        }
    }

    private void updateSynthesisMenu(int x, int y) {
        drawDialogBox("装备合成", true);
        // The list has one row per recipe from getRecipeCount; after confirm, updateInputMenu
        // shows the selected row's text.
        dialog.drawOptionList(screen, SceneLoader.getRecipeCount(), x + 15, y + 40, 145,
                78);
        // Before leaving, the level and all actor images are reloaded, since menu drawing may have
        // released them. Scene 17 keeps its screenId, and every other scene returns to 7.
        if ((isKeyPressed(65536))) {
            releaseImages(false);
            loadLevelImages(BaseScreen.mapId);
            for (int i = 0; i < BaseScreen.animations.length; i++) {
                BaseScreen.animations[i].reset();
            }
            if ((BaseScreen.screenId == 17)) {
                itemCodes = null;
                menuState = 0;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
            BaseScreen.screenId = 7;
            itemCodes = null;
            menuState = 0;
            dialog.reset();
            TextDrawer.setWaiting(false);
            return;
        }
        if ((isKeyPressed(49184))) {
            clearImages();
            // menuState is stepped in decimal: confirm here multiplies it by 10, back in
            // updateInputMenu divides by 10, and leaving the confirm dialog divides by 100, so 40
            // becomes 400 and then 4 again.
            menuState *= 10;
            TextDrawer.setWaiting(false);
            return;
        }
        if ((isKeyPressed(1028))) {
            dialog.requestUp();
            return;
        }
        if ((isKeyPressed(2304))) {
            dialog.requestDown();
            return;
        }
        if ((isKeyPressed(4112))) {
            // In scene 17 these keys turn the page and set menuState to 6 (previous) or 5
            // (next). Elsewhere both set it to 4.
            if ((BaseScreen.screenId == 17)) {
                menuState = 6;
                buildMaterialShopIndex();
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            } else {
                menuState = 4;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
        }
        if ((isKeyPressed(8256))) {
            if ((BaseScreen.screenId == 17)) {
                menuState = 5;
                buildShopIndex();
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            } else {
                menuState = 4;
                dialog.reset();
                TextDrawer.setWaiting(false);
                return;
            }
        }
    }

    private void updateInputMenu(int x, int y) {
        drawMenuFrame();
        // Shows the selected recipe's text, wrapped in a 141 by 137 box.
        TextDrawer.drawWrapped(screen, SceneLoader
                .getRecipeText(dialog.getSelectedIndex()),
                16776960, 89, 50, 141, 137);
        // While the text has more pages, confirm turns the page. Only on the last page, once
        // scrolling has stopped, do confirm and back change menuState.
        if ((isKeyPressed(49184)) && (!TextDrawer.isLastPage())) {
            TextDrawer.nextPage();
        } else if (!TextDrawer.isScrolling()) {
            if ((isKeyPressed(65536))) {
                clearImages();
                menuState /= 10;
                TextDrawer.setWaiting(false);
            } else if ((isKeyPressed(49184))) {
                menuState *= 10;
                TextDrawer.setWaiting(false);
            }
        }
    }

    /**
     * Synthesis confirm, entered at 100 (smith menu) or 900 (game menu). After a yes, the result
     * stays shown while dialogActive holds, and closing it divides by 100. synthesize returns 0
     * for missing materials, 1 for success, and any other value for an item in use.
     */
    private void handleSynthesisConfirm() {
        int choice;
        if (BaseScreen.dialogActive) {
            if (SelectionMenu.drawMessageBox(176, 1)) {
                clearImages();
                menuState /= 100;
                return;
            }
        } else {
            if ((choice = dialog.updateTwoButtonDialog("是否合成装备？", "是",
                    "否")) == 1) {
                byte result;
                if ((result = SceneLoader.synthesize(dialog
                        .getSelectedIndex())) == 0) {
                    SelectionMenu.showMessage("合成失败，材料不足。");
                } else if (result == 1) {
                    SelectionMenu.showMessage("合成成功。");
                } else {
                    SelectionMenu
                            .showMessage("使用中的物品不能合成");
                }
                TextDrawer.setWaiting(false);
                return;
            } else if (choice == 2) {
                clearImages();
                menuState /= 100;
                TextDrawer.setWaiting(false);
                return;
            }
        }
    }

    /**
     * Drops the menu images and splash1. drawMenuFrame and drawDialogBox reload them on their next
     * use.
     */
    private void clearImages() {
        menuImages = null;
        rightMenuImage = null;
        wordImages = null;
        rightMenuImages = null;
        numberImage = null;
        portraitImages = null;
        splashImages[1] = null;
    }

    // Images are loaded lazily; a piece is only drawn once it has been loaded.
    private void drawMenuFrame() {
        if ((rightMenuImages == null)) {
            rightMenuImages = new Image[4];
        }
        if ((wordImages == null)) {
            wordImages = new Image[2];
        }
        if ((splashImages[1] == null)) {
            splashImages[1] = ImageLoader
                    .load("/UI/splash1.png");
        }
        if ((numberImage == null)) {
            numberImage = ImageLoader
                    .load("/UI/moneynum.png");
        }
        if ((wordImages[1] == null)) {
            wordImages[1] = ImageLoader.load("/UI/word1.png");
        }
        // Each null slot is loaded in this same call before it is first read, so
        // rightMenuImages[1] and [3] are set for the money lines below even on the first call;
        // only the drawing of a piece waits a frame.
        screen.drawImage(splashImages[1], 0, 0,
                0);
        if ((rightMenuImages[2] == null)) {
            rightMenuImages[2] = ImageLoader
                    .load("/UI/rightmenu2.png");
        } else {
            screen.drawImage(rightMenuImages[2], 160, 120,
                    0x3);
        }
        if ((rightMenuImages[0] == null)) {
            rightMenuImages[0] = ImageLoader
                    .load("/UI/rightmenu0.png");
        } else {
            if ((rightMenuImages[1] == null)) {
                RandomRoll.drawImageClip(screen, rightMenuImages[0], 72, 16, 176,
                        208);
            } else {
                RandomRoll
                        .drawImageClip(screen, rightMenuImages[0], 72,
                                16, 176, 208 - rightMenuImages[1].getHeight());
            }
        }
        if ((rightMenuImages[1] == null)) {
            rightMenuImages[1] = ImageLoader
                    .load("/UI/rightmenu1.png");
        } else {
            screen.drawImage(rightMenuImages[1], 72, 224,
                    0x24);
        }
        if ((rightMenuImages[3] == null)) {
            rightMenuImages[3] = ImageLoader
                    .load("/UI/rightmenu3.png");
        } else {
            if ((rightMenuImages[1] != null)) {
                screen.drawImage(rightMenuImages[3], 72
                        + (176 - rightMenuImages[3].getWidth()) / 2, 224
                        - rightMenuImages[1].getHeight() - 2, 0x14);
            }
        }
        GraphicsUtil.drawRegion(screen, wordImages[1],
                72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 224
                        - rightMenuImages[1].getHeight() - 2 + 3, 27, 13,
                162, 0);
        GraphicsUtil.drawNumber(screen, numberImage,
                SceneLoader.money, 72
                        + (176 - rightMenuImages[3].getWidth()) / 2 + 7
                        + wordImages[1].getWidth() / 7
                        + (rightMenuImages[3].getWidth()
                                - wordImages[1].getWidth() / 7 - 7) / 2, 224
                        - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                numberImage.getWidth() / 11,
                numberImage.getHeight(), 0x2);
    }

    /**
     * Only state 0 has any cleanup: it frees the menu images and forgets the row widths.
     */
    private void resetState(int state) {
        switch (state) {
        case 0:
            clearImages();
            menuOffsets = null;
            break;
        }
    }

    /**
     * Three save slots, each 176 by 50 pixels and 60 pixels apart (i * 240 / 4), at y 30, 90 and
     * 150.
     */
    private void updateSaveLoadMenu() {
        GraphicsUtil.fillScreen(screen, 0);
        screen.drawImage(splashImages[1], 0, 0, 0x14);
        TextDrawer.drawSoftKeys(screen, "确定", "返回");
        for (int i = 0; i < 3; i++) {
            screen.setColor(0);
            if (i != selectedSlot) {
                // Unselected slots are darkened with half-opacity black, and the selected one is
                // lightened with half-opacity white.
                GraphicsUtil.fillAlphaRect(screen, 72,
                        30 + i * 240 / 4, 176, 50, 0x7f000000);
            } else {
                GraphicsUtil.fillAlphaRect(screen, 72,
                        30 + i * 240 / 4, 176, 50, 0x7fffffff);
            }
            if ((selectedSlot == i)) {
                screen.setColor(0xffffff);
                screen.drawRect(72, 30 + i * 240 / 4, 176, 50);
                if ((SceneLoader.slotUsed[i])) {
                    TextDrawer.drawText(
                            screen,
                                    new StringBuffer("主角：")
                                    .append(SceneLoader.heroNames[0])
                                    .append(SceneLoader.slotLevels[i][0])
                                    .append("级").toString(), 74,
                            32 + i * 240 / 4, 0, 0xbcbcbc,
                            0x14);
                    TextDrawer.drawText(
                            screen, new StringBuffer("场景："
                            ).append(
                                    stageNames[SceneLoader.slotScenes[i] / 100 - 1][SceneLoader.slotScenes[i] % 100 - 1]).toString(),
                            74, 32 + i * 240 / 4 + lineHeight, 0,
                            0xbcbcbc, 0x14);
                    TextDrawer.drawText(
                            screen,
                            new StringBuffer("时间：").append(SceneLoader.slotMonths[i])
                                    .append("月").append(SceneLoader.slotDays[i]).append("日 ").append(SceneLoader.slotHours[i]).append(":")
                                    .append(SceneLoader.slotMinutes[i] < 10 ? "0" : "")
                                    .append(SceneLoader.slotMinutes[i]).toString(), 74, 32 + i
                                    * 240 / 4 + (lineHeight << 1), 0,
                            0xbcbcbc, 0x14);
                } else {
                    TextDrawer.drawText(screen, "无存档记录", -1,
                            30 + (50 - lineHeight >> 1) + i * 240 / 4, 0,
                            0xbcbcbc, 0x14);
                }
            } else {
                screen.setColor(0);
                screen.drawRect(72, 30 + i * 240 / 4, 176, 50);
                if ((SceneLoader.slotUsed[i])) {
                    TextDrawer.drawText(
                            screen,
                                    new StringBuffer("主角：")
                                    .append(SceneLoader.heroNames[0])
                                    .append(SceneLoader.slotLevels[i][0])
                                    .append("级").toString(), 74,
                            32 + i * 240 / 4, 0xedffa4, 0x734200,
                            0x14);
                    TextDrawer.drawText(
                            screen, new StringBuffer("场景："
                            ).append(
                                    stageNames[SceneLoader.slotScenes[i] / 100 - 1][SceneLoader.slotScenes[i] % 100 - 1]).toString(),
                            74, 32 + i * 240 / 4 + lineHeight, 0xedffa4,
                            0x734200, 0x14);
                    TextDrawer.drawText(
                            screen,
                            new StringBuffer("时间：").append(SceneLoader.slotMonths[i])
                                    .append("月").append(SceneLoader.slotDays[i]).append("日 ").append(SceneLoader.slotHours[i]).append(":")
                                    .append(SceneLoader.slotMinutes[i] < 10 ? "0" : "")
                                    .append(SceneLoader.slotMinutes[i]).toString(), 74, 32 + i
                                    * 240 / 4 + (lineHeight << 1), 0xedffa4,
                            0x734200, 0x14);
                } else {
                    TextDrawer.drawText(screen, "无存档记录", -1,
                            30 + (50 - lineHeight >> 1) + i * 240 / 4,
                            0xedffa4, 0x734200, 0x14);
                }
            }
        }
        TextDrawer.drawSoftKeys(screen, "确定", "返回");
        // Sub-state 0 picks a slot. 1 (save or read) and 5 (read or delete) choose an action. 2
        // read, 3 delete, 4 overwrite, 6 new game and 7 save each ask for confirmation. Every
        // sub-state returns to 0 on back.
        switch (slotMenuState) {
        case 0:
            if ((isKeyPressed(49184))) {
                // With fromTitle set, a used slot offers read or delete and an empty one
                // offers a new game. Without it, a used slot offers save or read and an empty one
                // saves.
                if ((SceneLoader.slotUsed[selectedSlot])) {
                    TextDrawer.setWaiting(false);
                    if (fromTitle) {
                        slotMenuState = 5;
                    } else {
                        slotMenuState = 1;
                    }
                } else {
                    if (fromTitle) {
                        slotMenuState = 6;
                    } else {
                        slotMenuState = 7;
                    }
                }
            } else if ((isKeyPressed(65536))) {
                // From the title, back returns to the main menu. On screen 18 otherwise it frees
                // splash1 and sets menuState 0 without changing screenId; inside the game menu, it
                // returns that menu to its top.
                if ((BaseScreen.screenId == 18)) {
                    if (fromTitle) {
                        BaseScreen.screenId = 5;
                    } else {
                        splashImages[1] = null;
                        TextDrawer.setWaiting(false);
                        dialog.reset();
                        menuState = 0;
                        pageIndex = 0;
                    }
                } else {
                    menuState = 0;
                }
                fromTitle = false;
            }
            // The slot cursor wraps among 0, 1 and 2.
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
            // dialog.updateTwoChoiceDialog returns 1 for the first label and 2 for the second. Any
            // other value leaves the state unchanged, so the prompt is asked again on the next
            // call.
            if ((choice = dialog.updateTwoChoiceDialog("存储", "读取")) == 2) {
                TextDrawer.setWaiting(false);
                slotMenuState = 2;
            } else if (choice == 1) {
                TextDrawer.setWaiting(false);
                slotMenuState = 4;
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 2:
            if ((choice = dialog.updateTwoButtonDialog("读取此存档记录？", "确定",
                    "取消")) == 1) {
                // Loading from the game menu also resets that menu's cursors. The load then runs
                // through map loading on screen 2.
                if ((BaseScreen.screenId == 17)) {
                    menuState = 0;
                    gameMenuIndex = 0;
                    slotBase = 0;
                }
                reset(false);
                SceneLoader.loadGame(selectedSlot);
                TextDrawer.setWaiting(false);
                BaseScreen.screenId = 2;
                slotMenuState = 0;
                fromTitle = false;
            } else if (choice == 2) {
                slotMenuState = 0;
                TextDrawer.setWaiting(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 3:
            if ((choice = dialog.updateTwoButtonDialog("删除此存档记录？", "确定",
                    "取消")) == 1) {
                try {
                    // The record store name is recordStoreName followed by the slot number, so
                    // slot 1 appends "1". A failed delete is ignored, and the slot is marked
                    // unused either way.
                    RecordStore
                            .deleteRecordStore(new StringBuffer(
                                    String.valueOf(SceneLoader.recordStoreName)).
                                    append(selectedSlot).toString());
                } catch (RecordStoreException _ex) {
                }
                SceneLoader.slotUsed[selectedSlot] = false;
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            } else if (choice == 2) {
                slotMenuState = 0;
                TextDrawer.setWaiting(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 4:
            if ((choice = dialog.updateTwoButtonDialog("覆盖此存档记录？", "确定",
                    "取消")) == 1) {
                TextDrawer.setWaiting(false);
                SceneLoader.saveGame(selectedSlot);
                slotMenuState = 0;
            } else if (choice == 2) {
                slotMenuState = 0;
                TextDrawer.setWaiting(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 5:
            if ((choice = dialog.updateTwoChoiceDialog("读取", "删除")) == 1) {
                TextDrawer.setWaiting(false);
                slotMenuState = 2;
            } else if (choice == 2) {
                TextDrawer.setWaiting(false);
                slotMenuState = 3;
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 6:
            if ((choice = dialog.updateTwoButtonDialog("开始新的游戏？", "确定", "取消")) == 1) {
                if ((BaseScreen.screenId == 17)) {
                    menuState = 0;
                    gameMenuIndex = 0;
                    slotBase = 0;
                }
                reset(true);
                TextDrawer.setWaiting(false);
                BaseScreen.screenId = 4;
                // A new game enters scene 4 with filmShot -3, while a loaded game goes to
                // scene 2.
                filmShot = -3;
                slotMenuState = 0;
                fromTitle = false;
            } else if (choice == 2) {
                slotMenuState = 0;
                TextDrawer.setWaiting(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;

        case 7:
            if ((choice = dialog.updateTwoButtonDialog("保存游戏记录？", "确定",
                    "取消")) == 1) {
                TextDrawer.setWaiting(false);
                SceneLoader.saveGame(selectedSlot);
                slotMenuState = 0;
            } else if (choice == 2) {
                slotMenuState = 0;
                TextDrawer.setWaiting(false);
            }
            if ((isKeyPressed(65536))) {
                TextDrawer.setWaiting(false);
                slotMenuState = 0;
            }
            break;
        }
    }

    /**
     * Asks whether to play music over the mirrored splash; either answer enters loading (screen
     * 6).
     */
    private void updateSoundPrompt() {
        switch (startupStep) {
        case 0:
            startupStep = 1;
            break;

        case 1:
            GraphicsUtil.fillScreen(screen, 0);
            screen.drawImage(splashImages[0], 0, 0, 0x14);
            // (26 - lineHeight) >> 1 centres the line in a 26-pixel band from y 187, so lineHeight
            // 12 gives y 194.
            TextDrawer.drawText(screen, "是否开启音乐？", -1,
                    187 + (26 - lineHeight >> 1), 0xffe45f,
                    0, 0x14);
            TextDrawer.drawSoftKeys(screen, "是", "否");
            // Each branch sets startupStep back to 0, so the next entry passes through the
            // one-call step in case 0 before the prompt is shown again.
            if ((keyState & 0x8000) > 0) {
                BaseScreen.screenId = 6;
                playMusic(0);
                BaseScreen.soundOn = true;
                startupStep = 0;
            } else if ((keyState & 0x10000) > 0) {
                BaseScreen.screenId = 6;
                BaseScreen.soundOn = false;
                startupStep = 0;
            }
            break;

        default:
        }
    }

    private void updatePauseMenu() {
        // stateTimer 0 makes the frame draw once; it is bumped right after, so the static part is
        // not redrawn on later calls.
        if (stateTimer == 0) {
            if (!gameOver) {
                TextDrawer.drawSoftKeys(screen, "确认", null);
            } else {
                TileMap.draw(cameraX, cameraY,
                        screen);
                gameState.paint();
                TextDrawer.drawText(screen, "游戏失败", -1, 120,
                        0, 0xffffff, 0x14);
                drawHud();
                TextDrawer.drawSoftKeys(screen, "退出", "继续游戏");
            }
            stateTimer += 1;
        }
        // Entries: 0 resumes, 1 toggles the minimap, 2 toggles sound, 3 opens the help page, and 4
        // asks to return to the title (screen 23).
        if (!gameOver) {
            pauseMenuItems[1] = mapEnabled ? "地图：开"
                    : "地图：关";
            pauseMenuItems[2] = (BaseScreen.soundOn) ? "声音：开" : "声音：关";
            drawMenuItems(pauseMenuItems, menuIndex);
            // menuIndex wraps at both ends of pauseMenuItems.
            if ((isUpPressed(true)
                    && (--menuIndex < 0))) {
                menuIndex = pauseMenuItems.length - 1;
            }
            if ((isDownPressed(true)
                    && (++menuIndex >= pauseMenuItems.length))) {
                menuIndex = 0;
            }
            if ((isKeyPressed(49184))) {
                resetState(menuState);
                switch (menuIndex) {
                case 0:
                    resetState(menuState);
                    BaseScreen.screenId = 7;
                    stateTimer = 0;
                    releaseImages(false);
                    loadLevelImages(BaseScreen.mapId);
                    for (int i = 0; i < BaseScreen.animations.length; i++) {
                        BaseScreen.animations[i].reset();
                    }
                    playMusic(1);
                    break;

                case 1:
                    mapEnabled = !mapEnabled;
                    break;

                case 2:
                    // Only the sound flag changes here. Resuming through entry 0 or back calls
                    // playMusic(1), which then plays or stops according to the flag.
                    BaseScreen.soundOn = !BaseScreen.soundOn;
                    break;
                case 3:
                    BaseScreen.screenId = 11;
                    optionPage = 3;
                    break;

                case 4:
                    BaseScreen.screenId = 23;
                    break;
                }
            } else if ((isKeyPressed(65536))) {
                resetState(menuState);
                BaseScreen.screenId = 7;
                stateTimer = 0;
                releaseImages(false);
                loadLevelImages(BaseScreen.mapId);
                for (int i = 0; i < BaseScreen.animations.length; i++) {
                    BaseScreen.animations[i].reset();
                }
                playMusic(1);
            }
            return;
        }
        // After game over, 65536 reloads the last chosen slot if it holds a save and otherwise
        // starts a new game; 32768 returns to the title.
        if ((isKeyPressed(65536))) {
            loadStep = 0;
            if (SceneLoader.hasSave(selectedSlot)) {
                reset(false);
                SceneLoader.loadGame(selectedSlot);
                BaseScreen.screenId = 2;
                return;
            }
            reset(true);
            BaseScreen.screenId = 2;
            return;
        } else {
            if ((isKeyPressed(32768)))
                init();
        }
    }

    /**
     * stateTimer is cleared so that updatePauseMenu draws the game-over frame once on its next
     * call.
     */
    public static void showGameOver() {
        stateTimer = 0;
        gameOver = true;
        BaseScreen.screenId = 9;
    }

    private void updateLoading() {
        GraphicsUtil.fillScreen(screen, 0);
        screen.drawImage(splashImages[0], 0, 0, 0x14);
        TextDrawer.drawText(screen, new StringBuffer("装载中")
                .append(
                        loadProgress).append("%").toString(), -1,
                220, 0xedffa4, 0x611700, 0x14);
        // The bar is 320 * progress / 100 pixels long, so 50 percent draws 160.
        int progress = 320 * loadProgress / 100;
        screen.setColor(0xff0000);
        screen.drawLine(0, 239, 320, 239);
        screen.setColor(0xffffff);
        screen.drawLine(0, 239, progress, 239);
        // Only 0, 10, 20, 50, 70, 80, 90 and 100 do any work; other values just advance. At 100
        // progress resets, stateTimer becomes 1 and init enters the main menu.
        switch (loadProgress) {
        case 0:
            frameImage = null;
            introFrameTwo = null;
            backgroundImage = null;
            System.gc();
            break;

        case 10:
            // Animations load at 10, which also creates actorImages for later loadActorImages
            // calls.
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
            TileMap.init();
            break;

        case 90:
            // GameData loads at 90, before any map load reads tips or music names from it.
            GameData.load();
            break;

        case 100:
            loadProgress = 0;
            stateTimer = 1;
            init();
            return;
        }
        loadProgress += 10;
    }

	private void updateOptionPage() {
		// Back reads keyState directly, so it works even while isKeyPressed would be locked.
		if ((keyState & 0x10000) != 0) {
			// Leaving returns to state 5, or to state 9 with the cursor reset when
			// inGame is set.
			if (!inGame) {
				screenId = 5;
			} else {
				menuIndex = 0;
				screenId = 9;
			}
			
			TextDrawer.reset();
			return;
		}
		
		
		if(optionPage==2){
			GraphicsUtil.fillScreen(screen, 0);

			// (30 - lineHeight) >> 1 centres the title in a 30-pixel band; subtraction binds
			// before the shift.
			TextDrawer.drawText(screen, "游戏设置", -1, 30 - FontMetrics.lineHeight >> 1, 0xEDFFA4, 0x693752, 20);
			String option = soundOn?"游戏声音：开启":"游戏声音：关闭";
			TextDrawer.drawText(screen, option, 320 - FontMetrics.font.stringWidth(option) >> 1, 120, 0x000000, 0xffffff, 20);
			
			
			TextDrawer.drawSoftKeys(screen, "更改", "返回");

			
			// Confirm flips sound and calls playMusic(0), which starts the menu track or stops
			// playback.
			if (isKeyPressed(49184)){
				soundOn = !soundOn;
				playMusic(0);
				return;
			}
			
		}else if(optionPage==4){
			TextDrawer.drawTextBox(screen, GameData.aboutText, 160, 39, 280, null, null);
			
			
			TextDrawer.drawText(screen, "游戏关于", -1, 30 - FontMetrics.lineHeight >> 1, 0xEDFFA4, 0x693752, 20);
			
			// 5140 and 10560 scroll the text up and down.
			if (isKeyPressed(5140))
				TextDrawer.scrollUp();
			
			if (isKeyPressed(10560)) {
				TextDrawer.scrollDown();
				return;
			}
			
		}else if(optionPage==3){
			
			TextDrawer.drawTextBox(screen, GameData.helpText, 160, 39, 280, null, null);
			
			TextDrawer.drawText(screen, "游戏帮助", -1, 30 - FontMetrics.lineHeight >> 1, 0xEDFFA4, 0x693752, 20);
			
			if (isKeyPressed(5140))
				TextDrawer.scrollUp();
			
			if (isKeyPressed(10560))
				TextDrawer.scrollDown();
			
			
		}
		
	}
	
	
	
	/**
	 * Grows the array by one row on each call, copying every row; the new bullet goes last.
	 */
	public static void addBullet(GameItem owner, int type, int x, int y,
			boolean right, int dy) {
		if (bullets == null) {
			bullets = new int[1][7];
			setBullet(0, owner, type, x, y, right, dy);
		} else {
			int[][] newBullets = new int[bullets.length+1][7];
			
			for (int i = 0; i < bullets.length; i++) {
				for (int j = 0; j < bullets[i].length; j++) {
					newBullets[i][j] = bullets[i][j];
				}
			}
			
			bullets = newBullets;
			
			setBullet(bullets.length-1, owner, type, x, y, right, dy);
			
		}
	}

	/**
	 * Fills one bullet row. 14080 is 55 pixels in 1/256 units: facing right starts the bullet 55
	 * pixels toward smaller x, facing left 55 pixels toward larger x; 8192 lifts it a further 32
	 * pixels. dx is ±10 pixels per frame and dy is as given, both shifted into 1/256 units
	 * when moved.
	 */
	private static void setBullet(int row, GameItem owner, int type, int x, int y,
			boolean right, int dy) {
		bullets[row][0] = type;
		bullets[row][1] = x - (right ? 14080 : -14080);
		bullets[row][2] = y - owner.getBounds()[1] - 8192;
		bullets[row][3] = right ? 10 : -10;
		bullets[row][4] = dy;
		bullets[row][5] = owner.index;
		bullets[row][6] = 0;
	}
	
	/**
	 * Copies the rows before index, then shifts later rows down, so removing row 1 of 3 keeps old
	 * rows 0 and 2. Removing the only row leaves a zero-length array, not null.
	 */
	private static void removeBullet(short index) {
		int[][] newBullets = new int[bullets.length-1][7];
		
		for (int i = 0; i < newBullets.length; i++) {
			if(index==i)
				break;
			for (int j = 0; j < newBullets[i].length; j++) {
				newBullets[i][j] = bullets[i][j];
			}
		}
		
		for (int i = index; i < newBullets.length; i++) {
			for (int j = 0; j < newBullets[i].length; j++) {
				newBullets[i][j] = bullets[i+1][j];
			}
		}
		bullets = newBullets;
		
	}
	
	/**
	 * One frame of play on screen 7. Earlier checks take the frame in order: title return, fade,
	 * script, messages, details, key prompt, then blink. Each draws and returns before the normal
	 * update, so the world only paints during them, except during the blink, which still updates.
	 */
	private void updateFrame() {
		if (returnToTitle) {
			releaseImages(true);
			for (int i = 1; i <= 4; i++)
				splashImages[i] = ImageLoader.load("/UI/splash" + (i)
						+ ".png");
			playMusic(0);
			Resources.request(GameData.resourceNames[0]);
			returnToTitle = false;
			inGame = false;
			screenId = 5;
			subState = 1;
			return;
		}

		if (active) {
			if (GraphicsUtil.waitTick(screen, true, 2, 1)) {
				active = false;
				Resources.process();
			}
			return;
		}

		if (scriptActive) {
			TileMap.draw(cameraX, cameraY, screen);

			gameState.paint();


			drawHud();

			drawScript();

			return;
		}

		if (textPending) {
			TileMap.draw(cameraX, cameraY, screen);

			gameState.paint();

			drawHud();

			showMessageQueue();

			return;
		}

		if (detailShown) {
			TileMap.draw(cameraX, cameraY, screen);

			gameState.paint();

			drawHud();

			showDetails();

			return;
		}

		if (promptWaiting) {
			TileMap.draw(cameraX, cameraY, screen);

			gameState.paint();
			drawKeyPrompt();
			
			drawHud();
			return;
		}
		
		
		
		
		
		if (dialog.drawBlink()) {
			drawCombo(228, 90);
			
			gameState.update(true);
			gameState.paint();
			drawHud();


			return;
		}
		
		
		
		
		
		// Normal frame order: process resources, update the world, update resources, draw the map,
		// run scene logic unless needChurn is set, then draw the flash overlay.
		Resources.process();

		gameState.update(true);

		Resources.update();

		
		TileMap.draw(cameraX, cameraY, screen);

		if (!needChurn) {
			SceneLoader.update();
		}

		
		
		dialog.drawFlash();
		
		
		// The update above can change screenId, for example to pause or game over, so sprites,
		// bullets and HUD are drawn only while play continues.
		if (screenId == 7) {
			drawCombo(228, 90);
			
			gameState.paint();
			
			
			if (mapId / 100 == 1 || mapId / 100 == 2 || mapId / 100 == 3) {

				GraphicsUtil.drawImage(screen, dialogImages[0], 0, 190+bobOffset);
				GraphicsUtil.drawImage(screen, dialogImages[1],  0, 150+(bobOffset/2));
				GraphicsUtil.drawImage(screen, dialogImages[1],  0, 180-(bobOffset/2));
				GraphicsUtil.drawImage(screen, dialogImages[2],  0, 170-bobOffset);
				// Bounces bobOffset between 0 and 20, sliding the talk panels up to 20 pixels and
				// back, half that for the middle pair.
				switch (bobDirection) {
				case 0:
					bobOffset++;
					if (bobOffset >= 20)
						bobDirection = 1;
					break;

				case 1:
					bobOffset--;
					if (bobOffset == 0)
						bobDirection = 0;
					break;
				}
				
			}

			
			if (countdown > 0) {
				countdown--;

				if (mapId != 1 && mapId != 2) {
					// mapId / 100 picks the name: 100 to 199 gives index 0, 600 to 699 gives
					// index 5; values outside 1 to 6 hundreds are out of range here and in
					// levelHints.
					TextDrawer.drawText(screen, chapterNames[mapId/100-1], -1, 240-FontMetrics.lineHeight>>1, 0, 0xFFFFFF, 20);

					TextDrawer.drawText(screen, levelHints[mapId /100-1], -1, (240-FontMetrics.lineHeight>>1)+FontMetrics.lineHeight+3, 0, 0xFFFFFF, 20);
				}
			}
			
			// Bullets move and collide only while isHit is false.
			if (!isHit) {
				if (bullets != null) {
					for (short i = 0; i < bullets.length; i++) {
						switch (bullets[i][0]) {
						case 1:
							// Positions are stored in 1/256 pixels, so >> 8 gives pixels before
							// the camera offset is taken off.
							int x = (bullets[i][1] >> 8) - cameraX;
							int y = (bullets[i][2] >> 8) - cameraY;
							screen.setClip(x, y, 6, 3);
							screen.setColor(0xF80000);
							screen.fillRect(x, y, 6, 1);
							screen.setColor(0xF86800);
							screen.fillRect(x, y+1, 6, 1);
							screen.setColor(0x980000);
							screen.fillRect(x, y+2, 6, 1);
							break;
						case 2:
							x = (bullets[i][1] >> 8) - cameraX;
							y = (bullets[i][2] >> 8) - cameraY;
							if (bulletImages[0] == null) {
								bulletImages[0] = ImageLoader.load("/Bullet/Bullet1.png");
							}
							// The bullet image holds two frames stacked vertically; the clip shows
							// half its height and bullets[][6] toggles 0 and 1 each draw.
							screen.setClip(x, y, bulletImages[0].getWidth(),
									bulletImages[0].getHeight() / 2);
							screen.drawImage(bulletImages[0],
									x,
									y
											- (bullets[i][6]
													* bulletImages[0].getHeight() / 2),
									0);

							bullets[i][6]++;
							if (bullets[i][6] >= 2)
								bullets[i][6] = 0;
							
						
							break;
						}
					}
					GraphicsUtil.setClip(screen, 0, 0, 320, 240);
						// Each live bullet moves dx and dy pixels, shifted into 1/256 units, so a
						// dx of 10 adds 2560.
						for (int j = 0; j < bullets.length; j++) {
							if (bullets[j][0] > 0) {
								bullets[j][1] += (bullets[j][3] << 8);
								bullets[j][2] += (bullets[j][4] << 8);
							}
						}

					
				}

				if (bullets != null)
					scan: for (short i = 0; i < bullets.length; i++) {
						// Player bullets (owner 0) test live targets with flags[3] set within 320
						// pixels of the player horizontally; all other bullets test the player.
						GameItem player = actors[0];
						GameItem shooter = actors[bullets[i][5]];

						if (bullets[i][5] == 0) {
							for (int j = 1; j < actorCount; j++) {
								GameItem targetNpc;
								if ((targetNpc = actors[j]) == null)
									continue;
								if (!targetNpc.flags[3])
									continue;
							
								
								boolean inRange = (Math
										.abs(targetNpc.posX
												- actors[0].posX) >> 8) < 320;
								
								if (inRange) {
									// The target is moved to the bullet's position so its own
									// hitsWall check can test the bullet, and is then moved back.
									int savedX = targetNpc.posX;
									int savedY = targetNpc.posY;
									targetNpc.posX = bullets[i][1];
									targetNpc.posY = bullets[i][2];

									if (targetNpc.hitsWall(
											bullets[i][3] > 0)
											|| GameItem.isBlocked(bullets[i][1] >> 8,
													bullets[i][3] > 0)) {
										targetNpc.posX = savedX;
										targetNpc.posY = savedY;

										// Removing a bullet ends the scan for this frame, because
										// bullets is never null after a removal; at most one
										// bullet is removed per frame.
										removeBullet(i);
										i = 0;
										if (bullets != null) {
											break scan;
										}
										break;
									}
									targetNpc.posX = savedX;
									targetNpc.posY = savedY;
									
									int[] hitBox = { -3, -3, 3, 3 };
									if (targetNpc.hitTest(bullets[i][1], bullets[i][2], hitBox,
											0)) {
										removeBullet(i);
										targetNpc.currentAction = 0;
										targetNpc.changeState(3, true);
										// Damage is attack * 20 and is critical above the critical
										// limit. RandomRoll.nextInt(60) is added to the number
										// shown, not to the hp removed.
										int damage = SceneLoader.getAttack(0) * 20;
										boolean critical = damage > SceneLoader.getCriticalLimit(0);

										if (damage < 0)
											damage = 1;
										
										targetNpc.hp -= damage;
										targetNpc.damageText.show(
												targetNpc.posX >> 8,
												(targetNpc.posY >> 8)
														+ targetNpc.offsets[1], damage
														+ RandomRoll.nextInt(60),
												critical);
										i = 0;
										if (bullets != null) {
											break scan;
										}
										break;
									}
									
								}

							}
						} else {
							int savedX = player.posX;
							int savedY = player.posY;
							player.posX = bullets[i][1];
							player.posY = bullets[i][2];

							if (player.hitsWall(
									bullets[i][3] > 0)
									|| GameItem.isBlocked(bullets[i][1] >> 8,
											bullets[i][3] > 0)) {
								player.posX = savedX;
								player.posY = savedY;

								removeBullet(i);
								break;
							}
							player.posX = savedX;
							player.posY = savedY;
							
							
							int[] hitBox = { -3, -3, 3, 3 };
							if (player.hitTest(bullets[i][1], bullets[i][2], hitBox,
									0)) {
								// A hit on the player is reported to the shooter through
								// onBulletHit; the player's hp is not changed here.
								shooter.onBulletHit();
								removeBullet(i);
								break;
							}
						
							
							
						}

					}
				
			}

			
			drawKeyPrompt();
			
			// floatTexts must be non-null in this state. Each active text rises 2 pixels per frame
			// and switches off once its y drops below 190.
			for (int i = 0; i < floatTexts.length; i++) {
				if (floatTexts[i][0] == 1) {
					GraphicsUtil.resetClip(screen);
					
					screen.setColor(0xffffff);
					screen.setFont(FontMetrics.font);
					TextDrawer.drawText(screen, floatMessages[i],
							320, floatTexts[i][1], floatTexts[i][2], 0,
							40);
					floatTexts[i][1] -= 2;

					if (floatTexts[i][1] < 190)
						floatTexts[i][0] = 0;
				}
				
			}
			drawHud();

			return;
		}

	}
	
	private void drawHud(){
		if (TileMap.hideHud)
			return;
			
		// The HP bar width scales with hp, so a 60-pixel bar at 30 of 120 hp draws 15 pixels. The
		// MP bar uses a fixed 61-pixel width and the lower half of the same image from row 9.
		GraphicsUtil.drawImage(screen, uiImages[0], 0, 0);

		GraphicsUtil.drawRegion(
				screen,
				uiImages[3],
				42,
				10,
				(uiImages[3].getWidth() * SceneLoader.getHp(0))
						/ SceneLoader.getMaxHp(0),
				(uiImages[3].getHeight() / 2), 0, 0);
		GraphicsUtil.drawRegion(
				screen,
				uiImages[3],
				42,
				19,
				(61 * SceneLoader.getMp(0))
						/ SceneLoader.getMaxMp(0),
				(uiImages[3].getHeight() / 2) + 1, 0, 9);

		// The weapon icon is cell getWeapon(0) of a three-cell strip.
		GraphicsUtil.drawRegion(screen, uiImages[1], 25,27,
				uiImages[1].getWidth()/3,uiImages[1].getHeight(),
				uiImages[1].getWidth()/3*SceneLoader.getWeapon(0),0);
				
				
		boolean hasHpItem = false;
		boolean hasMpItem = false;
		for (int i = 0; i < SceneLoader.getItemCount(); i++) {
			// && binds tighter than ||, so the hasHpItem test guards only the id 0 comparison. Any
			// of ids 0 to 3 marks an HP item, and ids 4 to 7 an MP item.
			if (hasHpItem == false && SceneLoader.getItemId(1, i) == 0
					|| SceneLoader.getItemId(1, i) == 1
					|| SceneLoader.getItemId(1, i) == 2
					|| SceneLoader.getItemId(1, i) == 3) {
				hasHpItem = true;
				continue;
			}

			if (hasMpItem == false && SceneLoader.getItemId(1, i) == 4
					|| SceneLoader.getItemId(1, i) == 5
					|| SceneLoader.getItemId(1, i) == 6
					|| SceneLoader.getItemId(1, i) == 7) {
				hasMpItem = true;
				continue;
			}

			if (hasMpItem == true && hasHpItem == true) {
				break;
			}
		}

		// Each quick slot is white when usable and grey otherwise; the middle slot needs at least
		// 15 MP.
		screen.setColor(hasHpItem ? 0xFFFFFF : 0x9B9B9B);
		screen.fillRect((160-uiImages[2].getWidth()/2)+6,
				(240-uiImages[2].getHeight())+6,18, 16);

		screen.setColor(SceneLoader.getMp(0) >= 15 ? 0xFFFFFF
				: 0x9B9B9B);
		screen.fillRect((160-uiImages[2].getWidth()/2)+6
				+ 17+8,(240-uiImages[2].getHeight())+6, 17, 17);

		screen.setColor(hasMpItem ? 0xFFFFFF : 0x9B9B9B);
		screen.fillRect((160-uiImages[2].getWidth()/2)+6+ 50,
				(240-uiImages[2].getHeight())+3, 17, 16);

		GraphicsUtil.drawImage(screen, uiImages[2], 160-uiImages[2].getWidth()/2, 240-uiImages[2].getHeight());

		// Star uses the first carried item with id 0 to 3, and pound the first with id 4 to 7.
		if (isKeyPressed(262144)) {
			for (int i = 0; i < SceneLoader.getItemCount(); i++) {
				if (SceneLoader.getItemId(1, i) == 0
						|| SceneLoader.getItemId(1, i) == 1
						|| SceneLoader.getItemId(1, i) == 2
						|| SceneLoader.getItemId(1, i) == 3) {
					SceneLoader.useItem(0, SceneLoader.getItemId(1, i));
					break;
				}
			}
		} else if (isKeyPressed(524288)) {
			for (int i = 0; i < SceneLoader.getItemCount(); i++) {
				if (SceneLoader.getItemId(1, i) == 4
						|| SceneLoader.getItemId(1, i) == 5
						|| SceneLoader.getItemId(1, i) == 6
						|| SceneLoader.getItemId(1, i) == 7) {
					SceneLoader.useItem(0, SceneLoader.getItemId(1, i));
					break;
				}
			}
		}

		if (mapEnabled) {
			// The minimap is drawn at 1/8 scale in an 80 by 60 window that starts 25 and 10 map
			// pixels before the camera and is clamped to the map: cameraX 800 gives 75.
			int miniX = cameraX/8-25;
			int miniY = cameraY/8-10;
			if(miniX<0)
				miniX = 0;
			if(miniY<0)
				miniY = 0;
			if(miniX + 80> TileMap.columns*TileMap.tileWidth/8){
				miniX = TileMap.columns*TileMap.tileWidth/8 - 80;
			}
			if(miniY + 60 > TileMap.rows*TileMap.tileHeight/8){
				miniY = TileMap.rows*TileMap.tileHeight/8 - 60;
			}
			
			screen.translate(235, 5);
			TileMap.drawMini(screen, miniX, miniY, 80, 60);
			// A translucent 40 by 30 box marks the camera's 320 by 240 view at 1/8 scale.
			GraphicsUtil.fillAlphaRect(screen, cameraX/8-miniX, cameraY/8-miniY, 40, 30, 0x22FFFFFF);
			GraphicsUtil.drawFrame(screen, 0, 0, 80, 60);
			
			for (int i = 0; i < actorCount; i++) {
				GameItem npc;
				if ((npc = actors[i]) != null) {
					// Live actors with flags[3] show green if friendly and red if hostile.
					if(npc.flags[3]){
						if(npc.friendly){
							screen.setColor(0x00ff00);
							screen.fillRect((npc.posX>>8)/8-miniX-2, (npc.posY>>8)/8-miniY-4, 4, 5);
						}else if(npc.hostile) {
							screen.setColor(0xff0000);
							screen.fillRect((npc.posX>>8)/8-miniX-2, (npc.posY>>8)/8-miniY-4, 4, 5);
						}
					}
				} else {
					// With no live actor, markers come from its actorRecords record: field 2 holds
					// flags, fields 7 and 8 hold positions already in pixels.
					if((actorRecords[i*actorStep+2]&0x08)==0) continue;
					if((actorRecords[i*actorStep+2]&0x80)!=0) {
						screen.setColor(0xff0000);
						screen.fillRect(actorRecords[i*actorStep+7]/8-miniX-2, actorRecords[i*actorStep+8]/8-miniY-4, 4, 5);
					} else if((actorRecords[i*actorStep+2]&0x40)!=0){
						screen.setColor(0xff0000);
						screen.fillRect(actorRecords[i*actorStep+7]/8-miniX-2, actorRecords[i*actorStep+8]/8-miniY-4, 4, 5);
					}
				}
				
			}
			screen.setColor(0x00ff00);
			screen.fillRect((actors[0].posX>>8)/8-miniX-2, (actors[0].posY>>8)/8-miniY-5, 4, 6);
			
			// Undoes whatever translation is in effect, returning to the origin.
			screen.translate(0-screen.getTranslateX(),0-screen.getTranslateY());
		
		}

		if (!scriptActive && !textPending) {
			if (!gameOver) {
				TextDrawer.drawSoftKeys(screen, "系统", "菜单");
			}
			if (!needChurn && screenId == 7) {
				// Opening the menu first stops any attack in progress by resetting the player to
				// the idle animation for its weapon: weapon 0 to 25, 1 to 0, and 2 to 29.
				if (isKeyPressed(65536)) {
					TextDrawer.setWaiting(false);
					GameItem player;
					if ((player = actors[0]).mode == 0
							&& (player.animation == 1 || player.animation == 26 || player.animation == 30)) {
						player.attacking = false;
						player.setFrame(0);
						switch (SceneLoader.getWeapon(0)) {
						case 0:
							player.setAnimation(0, 25);
							break;
						case 1:
							player.setAnimation(0, 0);
							break;
						case 2:
							player.setAnimation(0, 29);
							break;
						default:
							break;
						}
					}
					splashImages[1] = null;
					releaseImages(false);
					if (splashImages[2] == null) {
						splashImages[2] = ImageLoader.load("/UI/splash2.png");
					}
					if (pointImage == null) {
						pointImage = ImageLoader.load("/UI/point.png");
					}
					// openMenu sets menuState to 0, so the game menu always opens on its top
					// screen.
					openMenu(-1, menuData);
					screenId = 17;
					return;
				}
				// 32768 opens pause screen 9 with the cursor at 0 and sound stopped.
				if (isKeyPressed(32768)) {
					screenId = 9;
					subState = 0;
					menuIndex = 0;
					soundPlayer.stop();
					releaseImages(false);
					splashImages[2] = ImageLoader.load("/UI/splash2.png");
				}
			}
		}
		
	}
	

	/**
	 * Ignored while comboActive is set, so a running combo is not counted twice.
	 */
	public static void startComboTimer() {
		if (comboActive)
			return;
		// Each call outside a running combo adds one to the count and restarts the 2000 ms window.
		comboStartTime = System.currentTimeMillis();
		comboCount++;
		comboFrame = 0;
		comboActive = true;
	}
	
	private void drawCombo(int x,int y) {
		if (comboCount<1)
			return;

		// The timer bar shrinks over 2000 ms: at elapsed = 1000 it is 34 of 68 pixels.
		int elapsed=(int) (System.currentTimeMillis() - comboStartTime);

		GraphicsUtil.drawRegion(screen, comboImage,
				320-comboImage.getWidth(),
				78, 141, 49, 0, 0);
		GraphicsUtil.drawRegion(screen, comboImage,
				(320-comboImage.getWidth()) + 69, 119, (68 - ((68 * elapsed) / 2000)),
				7, 69, 49);

		// The tens digit is drawn only for counts of 10 or more.
		if (comboCount / 10 > 0)
			GraphicsUtil.drawNumber(screen, hitDigitImages[0],
					comboCount / 10, 228, 90, 29, 27, 1);
				

		// The units digit sits 4 pixels higher on the first two frames after startComboTimer, then
		// settles at y 90.
		switch (comboFrame) {
		case 0:
		case 1:
			GraphicsUtil.drawNumber(
					screen,
					hitDigitImages[0],
					comboCount % 10, 228, 86, 29, 27, 0);

			comboFrame++;
			break;
		default:
			GraphicsUtil.drawNumber(screen, hitDigitImages[0],
					comboCount % 10, 228, 90, 29, 27, 0);
			
			break;
		}
		

		// The count is cleared once 2000 ms have passed since the combo started.
		if (elapsed >= 2000)
			comboCount = 0;

	}

	//**************************  Java Method Definitions  **************************





	public static void showKeyHint(int value, int extra) {
		// A negative value hides the display. Every slot becomes negative, so drawKeyPrompt skips
		// them all and stops drawing.
		if (value < 0) {
			promptKeys[0] = value;
			promptKeys[1] = value;
			promptKeys[2] = value;
			promptKeys[3] = value;
			promptShown = false;
			return;
		}
		promptActor = 0;
		// The value is split into four base-100 fields, lowest first; for example 3020105 gives 5,
		// 1, 2, 3. Fields above 99 in the top slot are not reduced, and promptKeys must hold at
		// least four entries.
		promptKeys[0] = value % 100;
		promptKeys[1] = value / 100 % 100;
		promptKeys[2] = value / 10000 % 100;
		promptKeys[3] = value / 1000000;
		promptShown = true;
	}

	public static void showKeyPrompt(int value, int target) {
		// Works like showKeyHint but also waits for input. A negative value cancels and, during an
		// event, marks the current step 99. A negative target anchors the prompt to the player.
		if (value < 0) {
			promptKeys[0] = value;
			promptKeys[1] = value;
			promptKeys[2] = value;
			promptKeys[3] = value;
			promptShown = false;
			promptWaiting = false;
			if (BaseScreen.eventRunning) {
				BaseScreen.eventData[eventStep][7] = 99;
			}
			return;
		}
		if (target < 0) {
			promptActor = 0;
		} else {
			promptActor = target;
		}
		promptKeys[0] = value % 100;
		promptKeys[1] = value / 100 % 100;
		promptKeys[2] = value / 10000 % 100;
		promptKeys[3] = value / 1000000;
		promptShown = true;
		promptWaiting = true;
	}

	private void drawKeyPrompt() {
		int xPos;
		int yPos;
		if (!promptShown) {
			return;
		}
		// Icons are placed relative to the anchor actor's screen position, 9 pixels left of it and
		// 18 above.
		int baseX = (BaseScreen.actors[promptActor].posX >> 8) - BaseScreen.cameraX - 9;
		int baseY = (BaseScreen.actors[promptActor].posY >> 8) - BaseScreen.cameraY - 18;
		for (int slot = 0; slot < promptKeys.length; ++slot) {
			if (promptKeys[slot] <= 0) continue;
			// Around the player, code 1 sits higher, code 2 to the left and code 4 to the right;
			// other codes sit above. Other actors use their anchors[1] offset.
			if (promptActor == 0) {
				switch (promptKeys[slot]) {
				case 1: {
					xPos = baseX;
					yPos = baseY - 18 - 48;
					break;
				}
				case 2: {
					xPos = baseX - 18;
					yPos = baseY - 14;
					break;
				}
				case 4: {
					xPos = baseX + 18;
					yPos = baseY - 14;
					break;
				}
				default: {
					xPos = baseX;
					yPos = baseY - 48;
					break;
				}
				}
			} else {
				xPos = baseX;
				yPos = baseY + BaseScreen.actors[promptActor].anchors[1];
			}
			BaseScreen.screen.setClip(xPos, yPos, 18, 18);
			// frameCounter % 6 < 3 picks one of the two icon frames, three frames each. The digit
			// is cell code - 1 of a 12-pixel strip.
			if (frameCounter % 6 < 3) {
				BaseScreen.screen.drawImage(actorFiveImage, xPos, yPos - 24, 20);
				int digit = promptKeys[slot] - 1;
				int innerY = yPos + 3;
				int innerX = xPos + 3;
				BaseScreen.screen.setClip(innerX, innerY, 12, 12);
				BaseScreen.screen.drawImage(actorFiveImage, innerX - digit * 12, innerY, 20);
				continue;
			}
			BaseScreen.screen.drawImage(actorFiveImage, xPos - 18, yPos - 24, 20);
			int digit = promptKeys[slot] - 1;
			int innerY = yPos + 3;
			int innerX = xPos + 3;
			BaseScreen.screen.setClip(innerX, innerY, 12, 12);
			BaseScreen.screen.drawImage(actorFiveImage, innerX - digit * 12, innerY - 12, 20);
		}
		GraphicsUtil.setClip(BaseScreen.screen, 0, 0, 320, 240);
		if (promptWaiting) {
			boolean done = false;
			checkKeys: {
				// Keys are entered from the highest filled slot down; a match zeroes that slot,
				// and a match on slot 0 ends the prompt. Codes: 1 up, 2 left, 3 down, 4 right or
				// fire, 5 fire, 6 key 7, 7 key 9 or key 0, 8 key 0, 9 star, 10 pound. The value
				// 3020105 needs down, left, up, then fire.
				if (promptKeys[3] > 0) {
					switch (promptKeys[3]) {
					case 1: {
						if (GameCanvas.isUpPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isLeftPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isRightPressed(true)) {
							promptKeys[3] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isKeySevenPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isKeyNinePressed(true)) {
							promptKeys[3] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyZeroPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isStarPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isPoundPressed(true)) {
							promptKeys[3] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isFirePressed(true)) {
						promptKeys[3] = 0;
					}
				} else if (promptKeys[2] > 0) {
					switch (promptKeys[2]) {
					case 1: {
						if (GameCanvas.isUpPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isLeftPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isRightPressed(true)) {
							promptKeys[2] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isKeySevenPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isKeyNinePressed(true)) {
							promptKeys[2] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyZeroPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isStarPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isPoundPressed(true)) {
							promptKeys[2] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isFirePressed(true)) {
						promptKeys[2] = 0;
					}
				} else if (promptKeys[1] > 0) {
					switch (promptKeys[1]) {
					case 1: {
						if (GameCanvas.isUpPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isLeftPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isRightPressed(true)) {
							promptKeys[1] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isKeySevenPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isKeyNinePressed(true)) {
							promptKeys[1] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyZeroPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isStarPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isPoundPressed(true)) {
							promptKeys[1] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isFirePressed(true)) {
						promptKeys[1] = 0;
					}
				} else if (promptKeys[0] > 0) {
					switch (promptKeys[0]) {
					case 1: {
						if (GameCanvas.isUpPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isLeftPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isRightPressed(true)) {
							done = true;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isKeySevenPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isKeyNinePressed(true)) {
							done = true;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyZeroPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isStarPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isPoundPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isFirePressed(true)) {
						done = true;
					}
				}
			}
			// Ending goes through showKeyPrompt(-1, ...), which clears the slots and marks the
			// event step.
			if (done) {
				showKeyPrompt(-1, promptActor);
			}
		}
		++frameCounter;
	}

	/**
	 * New texts start at y 240. If the newest one has risen 20 pixels or less, the new one starts
	 * that much lower to keep them 20 pixels apart: a newest text at 230 puts the new one at 250.
	 * With all ten slots in use, the text is dropped.
	 */
	public static void addMessage(String text, int color) {
		for (int i = 0; i < floatTexts.length; ++i) {
			if (floatTexts[i][0] != 0) continue;
			floatMessages[i] = text;
			GameCanvas.floatTexts[i][0] = 1;
			GameCanvas.floatTexts[i][1] = 240;
			GameCanvas.floatTexts[i][2] = color;
			if (i != lastMessageIndex && 240 - floatTexts[lastMessageIndex][1] <= 20) {
				GameCanvas.floatTexts[i][1] = 260 - (240 - floatTexts[lastMessageIndex][1]);
			}
			lastMessageIndex = i;
			break;
		}
	}

	private void updateExitDialog() {
		switch (exitState) {
		case 0: {
			// The first call on each page only loads the background and returns, so the page
			// appears one frame later.
			if (exitBackground == null) {
				try {
					exitBackground = Image.createImage("/gjlogo/exit_bg.png");
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			BaseScreen.screen.drawImage(exitBackground, 0, 0, 0);
			TextDrawer.drawText(BaseScreen.screen, "确认退出？", -1, 120, 16777215, 0, 0);
			TextDrawer.drawSoftKeys(BaseScreen.screen, "是", "否");
			// 32768 moves on to the notice page, and 65536 leaves the dialog.
			if (isKeyPressed(32768)) {
				exitState = 1;
				return;
			}
			if (!isKeyPressed(65536)) break;
			// This leaves the dialog for screen 5 or, when inGame is set, for the menu at item
			// 0. It resets the state and frees the background so the next opening reloads it.
			if (!inGame) {
				BaseScreen.screenId = 5;
			} else {
				this.menuIndex = 0;
				BaseScreen.screenId = 9;
			}
			exitState = 0;
			exitBackground = null;
			System.gc();
			return;
		}
		case 1: {
			if (exitBackground == null) {
				try {
					exitBackground = Image.createImage("/gjlogo/exit_bg.png");
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			BaseScreen.screen.drawImage(exitBackground, 0, 0, 20);
			TextDrawer.drawText(BaseScreen.screen, "更多精彩游戏", -1, (240 - lineHeight >> 1) - lineHeight, 16777215, 0, 0);
			TextDrawer.drawText(BaseScreen.screen, "尽在游戏频道", -1, 240 - lineHeight >> 1, 16777215, 0, 0);
			TextDrawer.drawText(BaseScreen.screen, "wap.gamechannel.example", -1, (240 - lineHeight >> 1) + lineHeight, 16777215, 0, 0);
			TextDrawer.drawSoftKeys(BaseScreen.screen, "确定", "退出");
			// On the notice page, 32768 opens the game page through openGamePage and 65536 quits.
			// Both set screenId 0, which ends runGame's loop.
			if (isKeyPressed(32768)) {
				openGamePage();
				return;
			}
			if (!isKeyPressed(65536)) break;
			BaseScreen.screenId = 0;
		}
		}
	}

	/**
	 * Sends a platform request, then quits by setting screenId 0. A failed request is ignored.
	 */
	private static void openGamePage() {
		try {
			cMIDlet.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
		}
		catch (Exception e) {}
		BaseScreen.screenId = 0;
	}

	/**
	 * Rows sit at 10 + 220 / (n + 2) * (k + 1): four items give a 36-pixel step, with rows at 46,
	 * 82, 118 and 154.
	 */
	private void drawMenuItems(String[] items, int itemIndex) {
		int n = 0;
		drawMenuFrame();
		// Offsets are sized from the first list, and again for a longer one.
		if (menuOffsets == null || menuOffsets.length < items.length) {
			menuOffsets = new int[items.length];
			for (n = 0; n < menuOffsets.length; menuOffsets[n++] = 120);
		}
		if (rightMenuImage != null) {
			for (n = 0; n < items.length; ++n) {
				// Starting from 120, the selected row grows by 5 until it reaches 140, and the
				// others shrink by 5 to 115, so the highlight slides over a few frames.
				if (itemIndex == n) {
					if (menuOffsets[n] < 136) {
						menuOffsets[n] = menuOffsets[n] + 5;
					}
				} else if (menuOffsets[n] > 116) {
					menuOffsets[n] = menuOffsets[n] - 5;
				}
				int selectH = lineHeight + 8;
				// Each row is centred in the 176-pixel panel: x = 72 + (176 - width) / 2.
				RandomRoll.drawImageClip(BaseScreen.screen, rightMenuImage, 72 + (176 - menuOffsets[n]) / 2, 10 + 220 / (items.length + 2) * (n + 1), menuOffsets[n], selectH);
				TextDrawer.drawText(BaseScreen.screen, items[n], 160, 10 + 220 / (items.length + 2) * (n + 1) + (selectH - lineHeight) / 2, itemIndex == n ? 15597476 : 12377147, 6362880, 17);
			}
			return;
		}
		// The first call only loads the row image and draws nothing.
		if (rightMenuImage == null) {
			rightMenuImage = ImageLoader.load("/UI/rightmenu.png");
			return;
		}
	}

	private boolean drawDialogBox(String text, boolean animate) {
		if (rightMenuImages == null) {
			rightMenuImages = new Image[4];
		}
		if (menuImages == null) {
			menuImages = new Image[2];
		}
		if (wordImages == null) {
			wordImages = new Image[2];
		}
		// Until all the listed images are present, each call loads what is missing and returns
		// false; callers skip drawing their list on those frames.
		if (rightMenuImage == null || rightMenuImages[0] == null || rightMenuImages[1] == null || rightMenuImages[2] == null || rightMenuImages[3] == null || menuImages[0] == null || wordImages[0] == null || wordImages[1] == null || numberImage == null) {
			if (rightMenuImage == null) {
				rightMenuImage = ImageLoader.load("/UI/rightmenu.png");
			}
			if (rightMenuImages[2] == null) {
				rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
			}
			if (rightMenuImages[0] == null) {
				rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
			}
			if (rightMenuImages[1] == null) {
				rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
			}
			if (rightMenuImages[3] == null) {
				rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
			}
			if (menuImages[1] == null) {
				menuImages[1] = ImageLoader.load("/UI/textbox2.png");
			}
			if (menuImages[0] == null) {
				menuImages[0] = ImageLoader.load("/UI/textbox0.png");
			}
			if (wordImages[0] == null) {
				wordImages[0] = ImageLoader.load("/UI/point.png");
			}
			if (wordImages[1] == null) {
				wordImages[1] = ImageLoader.load("/UI/word1.png");
			}
			if (numberImage == null) {
				numberImage = ImageLoader.load("/UI/moneynum.png");
			}
			return false;
		}
		int boxHeight = lineHeight + 6;
		BaseScreen.screen.drawImage(rightMenuImages[2], 160, 120, 3);
		RandomRoll.drawImageClip(BaseScreen.screen, rightMenuImages[0], 72, 16, 176, 208 - rightMenuImages[1].getHeight());
		BaseScreen.screen.setColor(6568729);
		BaseScreen.screen.fillRect(80, boxHeight + 5 + 3 + 16, 160, 208 - (boxHeight + 5 + 3) - rightMenuImages[1].getHeight());
		BaseScreen.screen.setColor(6568729);
		BaseScreen.screen.fillRect(72 + (176 - menuImages[0].getWidth()) / 2 - 3, 224 - rightMenuImages[1].getHeight() - 1 - menuImages[0].getHeight() - 3, menuImages[0].getWidth() + 6, menuImages[0].getHeight() - 3);
		BaseScreen.screen.drawImage(menuImages[1], 160, boxHeight + 21 + 3 + 3, 17);
		BaseScreen.screen.drawImage(menuImages[0], 72 + (176 - menuImages[0].getWidth()) / 2, 224 - rightMenuImages[1].getHeight() - 1, 36);
		BaseScreen.screen.drawImage(rightMenuImages[1], 72, 224, 36);
		BaseScreen.screen.drawImage(rightMenuImages[3], 72 + (176 - rightMenuImages[3].getWidth()) / 2, 224 - rightMenuImages[1].getHeight() - 2, 20);
		RandomRoll.drawImageClip(BaseScreen.screen, rightMenuImage, 87, 21, 146, boxHeight);
		if (animate) {
			// While animate is set, the tick cycles 1 to 6. This shifts the two markers outward by
			// 0 to 3 pixels.
			if (markerTick >= 6) {
				markerTick = 0;
			}
			markerTick++;
		}
		// The two markers sit just outside the title: a 4-character title at width 12 puts them 24
		// + 3 pixels from the centre, plus markerTick / 2.
		RandomRoll.drawRegionAt(BaseScreen.screen, wordImages[0], 160 - text.length() * charWidth / 2 - 3 - markerTick / 2, 21 + (boxHeight - wordImages[0].getHeight()) / 2, 0, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 24);
		RandomRoll.drawRegionAt(BaseScreen.screen, wordImages[0], 160 + text.length() * charWidth / 2 + 3 + markerTick / 2, 21 + (boxHeight - wordImages[0].getHeight()) / 2, wordImages[0].getWidth() / 4, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 20);
		TextDrawer.drawText(BaseScreen.screen, text, 160, 21 + (boxHeight - lineHeight) / 2, 15597476, 6362880, 17);
		GraphicsUtil.drawRegion(BaseScreen.screen, wordImages[1], 72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 224 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
		// The money image is cut into 11 equal cells, and SceneLoader.money is drawn from them.
		GraphicsUtil.drawNumber(BaseScreen.screen, numberImage, SceneLoader.money, 72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + wordImages[1].getWidth() / 7 + (rightMenuImages[3].getWidth() - wordImages[1].getWidth() / 7 - 7) / 2, 224 - rightMenuImages[1].getHeight() - 2 + 3 + 2, numberImage.getWidth() / 11, numberImage.getHeight(), 2);
		return true;
	}

	public final void init() {
		// Returns to the title. It clears the world state, reloads splashes 1 to 4, sets subState
		// 1 (which enables the extra entry), plays the menu track and enters screen 5.
		releaseImages(true);
		for (int i = 1; i <= 4; ++i) {
			GameCanvas.splashImages[i] = ImageLoader.load("/UI/splash" + i + ".png");
		}
		this.menuIndex = 0;
		BaseScreen.subState = 1;
		inGame = false;
		loadStep = 0;
		playMusic(0);
		BaseScreen.screenId = 5;
	}

	private void reset(boolean fullReset) {
		// Clears run state before a load or a new game. fullReset also sets newGame and mapId 101
		// for a fresh start.
		GameData.slot = 0;
		gameOver = false;
		BaseScreen.busy = false;
		selectedChapter = 0;
		BaseScreen.scriptActive = false;
		GameCanvas.textPending = false;
		loadStep = 0;
		SceneCache.clear();
		SceneCache.pendingImage = null;
		// The first save byte is always cleared. A full reset also sets every other byte to 1
		// before SceneLoader.reset reads the state.
		chapterFlags[0] = 0;
		if (fullReset) {
			SceneCache.pendingImage = null;
			newGame = true;
			BaseScreen.mapId = 101;
			for (int i = 1; i < chapterFlags.length; ++i) {
				chapterFlags[i] = 1;
			}
		}
		// SceneLoader.reset runs last, after chapterFlags and the map id have their new values.
		SceneLoader.reset(fullReset);
	}

	public static void showScript(int index, int type) {
		// A new script is ignored while one is running. type % 10 picks the source, and only 0
		// (ScriptData.script) is handled; type / 10 picks the layout used by drawScript.
		if (BaseScreen.scriptActive) {
			return;
		}
		GameCanvas.scriptType = type;
		GameCanvas.lineIndex = 0;
		GameCanvas.scriptIndex = index;
		BaseScreen.scriptActive = true;
		TextDrawer.setWaiting(false);
		switch (GameCanvas.scriptType % 10) {
		case 0: {
			GameCanvas.scriptLines = ScriptData.script[GameCanvas.scriptIndex];
		}
		}
	}

	private void drawScript() {
		if (!BaseScreen.scriptActive) {
			return;
		}
		int color = 15597476;
		int dialogHeight = dialogImage.getHeight();
		int maxWidth = dialogImage.getWidth() - 8;
		// Layout 0 draws the box at the bottom with a portrait; layout 1 centres the line on
		// black.
		if (GameCanvas.scriptType / 10 == 0) {
			if (!headShown) {
				String name = "";
				int j = 0;
				// The speaker name is the line up to and including the first full-width colon, or
				// the whole line if it has none. The four known names pick head1 to head4; any
				// other name shows no portrait.
				do {
					name = name + scriptLines[lineIndex].charAt(j++);
				} while (scriptLines[lineIndex].charAt(j - 1) != '\uff1a' && j < scriptLines[lineIndex].length());
				String imageName = "";
				headShown = true;
				headLoaded = false;
				if (name.equals("侯杰：")) {
					imageName = "head1.png";
				} else if (name.equals("净能：")) {
					imageName = "head2.png";
				} else if (name.equals("曹蛮：")) {
					imageName = "head3.png";
				} else if (name.equals("悟道：")) {
					imageName = "head4.png";
				} else {
					headShown = false;
				}
				try {
					if (headShown) {
						headImage = Image.createImage("/h_image/" + imageName);
					}
				}
				catch (Exception e) {}
			}
			if (headShown) {
				GraphicsUtil.drawImage(BaseScreen.screen, headImage, 320 - headImage.getWidth(), 240 - headImage.getHeight());
			}
			GraphicsUtil.drawImage(BaseScreen.screen, dialogImage, 0, 240 - dialogHeight);
			// The text area is two lines tall, placed 2 * lineHeight + 6 pixels above the bottom
			// and centred within the box width.
			TextDrawer.drawWrapped(BaseScreen.screen, scriptLines[lineIndex], color, 320 - maxWidth >> 1, 240 - (lineHeight << 1) - 6, maxWidth, lineHeight << 1);
		} else if (GameCanvas.scriptType / 10 == 1) {
			int yPos = 240 - dialogHeight >> 1;
			GraphicsUtil.fillScreen(BaseScreen.screen, 0);
			TextDrawer.drawWrapped(BaseScreen.screen, scriptLines[lineIndex], 0xFFFFFF, 320 - maxWidth >> 1, (dialogHeight - (lineHeight << 1) >> 1) + (yPos), maxWidth, lineHeight << 1);
		}
		// A key only advances once TextDrawer has finished the current line. The portrait is dropped
		// so the next line picks its own.
		if (isKeyPressed(49184) && TextDrawer.isPageShown()) {
			TextDrawer.setWaiting(false);
			GameCanvas.lineIndex++;
			headImage= null;
			headShown = false;
			System.gc();
			// After the last line, the script ends and its lines are released.
			if (lineIndex >= scriptLines.length) {
				GameCanvas.lineIndex = 0;
				BaseScreen.scriptActive = false;
				scriptLines = null;
			}
		}
	}
}
