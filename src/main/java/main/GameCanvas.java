package main;
import javax.microedition.lcdui.Image;
import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.ResourceManager;
import unnamed.TileMap;

public final class GameCanvas
extends BaseScreen
implements FontMetrics {
    public static GameSettings itemCatalog = new GameSettings();
    public static ResourceManager itemDatabase = new ResourceManager();
    public static GameState gameState    = new GameState();
    public static SelectionMenu      dialog           = new SelectionMenu();
    static Image[] actorImages;
    private Image mapBackground;
    private Image headImage;
    private Image[] mapWorldImages;
    private Image mapSelectImage;
    private Image cachedImage;
    static Image[] buttonImages = new Image[3];
    private Image comboImage;
    static Image moneyImage;
    static Image[] attackFlashImages = new Image[3];
    private static Image pointImage;
    private static Image[] splashImages = new Image[5];
    private static Image backgroundImage;
    private static Image introFrameTwo;
    private static Image frameImage;
    private static Image dialogImage;
    private static Image actorFiveImage;
    static Image keyImage;
    private static Image[] uiImages;
    static int selectedIndex2;
    private static boolean digitsActive = false;
    static boolean digitsPending = false;
    public static boolean newGame = true;
    private int selectedButton;
    private int frameCounter2 = 0;
    private static int frameTimer = 0;
    private int menuIndex;
    private String[] menuItems;
    private int selectedIndex;
    private String[] menuItems2;
    static int wordIndex;
    private int blinkTick;
    private short buyCount;
    private String[] craftNames;
    private static short[] itemCodes;
    private static boolean running = true;
    static int currentStage = 9;
    static int itemIndex = 0;
    private static int scenePhase = 0;
    private static int scrollX = 0;
    private static int scrollOffset = 0;
    private static Image[] filmFrames = null;
    private int[][] effects;
    static int menuSubState;
    private static String[] chapterNames = {"\u5c11\u6797\u5bfa\u5c71\u4e0b", "\u5c11\u6797\u5bfa",
            "\u5c11\u6797\u5bfa\u5927\u6bbf", "\u6728\u4eba\u5df7", "\u5927\u5e05\u5e9c", "\u5c11\u6797\u5bfa"};
    private static String[] levelHints = {"\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff081-8\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff088-15\uff09", "",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0815-20\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0820-25\uff09",
            "\u5efa\u8bae\u4eba\u7269\u7b49\u7ea7\uff0825-30\uff09"};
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
    private int[] mapIds;
    static byte[] flags;
    private int[] mapPositions;
    private int[] menuPositions;
    private int loadProgress;
    static boolean textPending;
    private static String[] messageQueue;
    private boolean detailShown;
    private boolean detailPaged;
    private int detailIndex;
    private int slotBase;
    private boolean equipped;
    private int pageIndex;
    private int scrollIndex;
    private Image[] menuImages;
    private Image rightMenuImage;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] extraImages;
    private int menuIndex2;
    private int[] menuOffsets;
    static String pendingText;
    private int selectedSlot;
    private boolean confirmPending;
    private int optionsState;
    private static String[] pauseMenuItems;
    private static boolean exitToMenu;
    private int bobPhase;
    private boolean blinkOn;
    private byte levelIndex;
    private static Image[] bulletImages;
    private static int[][] bullets;
    public static boolean active;
    private static long comboStartTime;
    private static int comboCount;
    private static int comboFrame;
    static boolean comboActive;
    private int countdown;
    private int frameCounter;
    private static int[] digitValues;
    private static int digitTarget;
    static int effectCount;
    private static int[][] floatTexts;
    private static String[] extraNames;
    private static int lastMessageIndex;
    private boolean mapEnabled;
    private String[] mainMenuItems;
    private boolean[] mainMenuEnabled;
    private int cursorAnim;
    private int exitState;
    private Image rightMenuMarker;
    private byte animationTick;
    private static int scrollStart;
    private static int scrollStep;
    private static int scrollEnd;
    private static String[] aboutLines;
    private boolean headShown;
    private boolean headLoaded;
    private Image[] dialogImages;
    private int bobOffset;
    private int animationStep;

    static {
        // Six entries, the same count as mapIds and chapterNames. Only index 0 starts at 0.
        byte[] flagValues = new byte[6];
        flagValues[1] = 1;
        flagValues[2] = 1;
        flagValues[3] = 1;
        flagValues[4] = 1;
        flagValues[5] = 1;
        flags = flagValues;
        textPending = false;
        messageQueue = new String[10];
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5730\u56fe", "\u58f0\u97f3", "\u6e38\u620f\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        bulletImages = new Image[1];
        bullets = null;
        active = false;
        comboFrame = 0;
        comboActive = false;
        digitValues = new int[4];
        digitTarget = 0;
        effectCount = 0;
        floatTexts = new int[10][3];
        extraNames = new String[10];
    }

    public GameCanvas() {
        byte[] sequence = new byte[]{1, 2, 3, 5, 5, 6, 7, 8};
        this.menuIndex = 0;
        this.menuItems = new String[]{"\u5bf9\u6362\u6c34\u6676", "\u5bf9\u6362\u5143\u7d20", "\u5bf9\u6362\u7cbe\u534e"};
        this.selectedIndex = 0;
        this.menuItems2 = new String[]{"\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u300a\u5c11\u6797II\u300b", "\u300a\u60c5\u5251\u5929\u6daf\u300b"};
        this.buyCount = 1;
        this.craftNames = new String[]{"\u5143\u7d20\u5408\u6210", "\u70bc\u5316\u7269\u54c1", "\u8fd8\u539f\u6c34\u6676", "\u9000\u51fa\u5546\u5e97"};
        this.effects = new int[20][7];
        this.mapIds = new int[]{101, 201, 301, 401, 501, 601};
        // Twelve values, two for each of the six entries in mapIds. menuPositions has the same
        // layout.
        this.mapPositions = new int[]{80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76};
        this.menuPositions = new int[]{58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76};
        this.detailShown = false;
        this.detailPaged = false;
        this.slotBase = 0;
        this.equipped = false;
        this.pageIndex = 0;
        this.scrollIndex = 0;
        this.menuIndex2 = 0;
        this.selectedSlot = 0;
        this.confirmPending = false;
        this.optionsState = 0;
        this.countdown = 0;
        this.frameCounter = 0;
        this.mapEnabled = false;
        this.mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u66f4\u591a\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3", "\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u9000\u51fa\u6e38\u620f"};
        this.mainMenuEnabled = new boolean[]{true, true, true, true, true, true, true, true};
        this.cursorAnim = 0;
        this.exitState = 0;
        this.animationTick = 0;
        this.headShown = false;
        this.headLoaded = false;
        this.dialogImages = new Image[3];
        // Settings are initialised before the menu screen is loaded.
        GameSettings.init();
        itemDatabase.loadScreen("menu", true, 1);
    }

    /**
     * 加载关卡 levelId 所需的界面、演员与地图图片。
     *
     * <p>第 6 章的地图图块沿用第 2 章的图片。
     */
    private void loadLevelImages(int levelId) {

        // UI 区域
        uiImages = new Image[4];
        // uiImages was just replaced by a new array, so ui1 to ui4 are loaded on every call.
        for (int k = 0; k < uiImages.length; k++) {
            if (uiImages[k] == null) {
                uiImages[k] = ImageLoader.load("/UI/ui" + (k + 1) + ".png");
            }
        }
        // Because of the null checks, flash images, hit digits and the combo frame stay loaded
        // across levels until releaseImages clears them.
        for (int k = 0; k < attackFlashImages.length; k++) {
            if (attackFlashImages[k] == null) {
                attackFlashImages[k] = ImageLoader.load("/UI/attflash" + (k + 1) + ".png");
            }
        }
        if (actorFiveImage == null) { actorFiveImage = ImageLoader.load("/m_s_image/Actor5.png"); }
        if (buttonImages[0] == null) { buttonImages[0] = ImageLoader.load("/UI/hitnum1.png"); }
        if (buttonImages[1] == null) { buttonImages[1] = ImageLoader.load("/UI/hitnum2.png"); }
        if (buttonImages[2] == null) { buttonImages[2] = ImageLoader.load("/UI/hitnum3.png"); }
        if (comboImage == null) { comboImage = ImageLoader.load("/UI/hitkuang.png"); }
        // Chapter number is levelId / 100. For example, 301 uses the level3 files, while 601
        // reuses the level2 tile, overlay and background files.
        TileMap.loadTiles(
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_tile.png",
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_0_tile.png",
                "/m_image/level" + (levelId / 100 == 6 ? 2 : levelId / 100) + "_bk.png", false);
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
     * <p>加载主角图、按主角附加的 Actor8/Actor7，以及 actorIds 中列出的演员图。
     */
    private static void loadActorImages() {
        Image[] images = actorImages;
        // The actor slot number equals the actor file number, so index 0 loads Actor1 into slot 1.
        // actorImages must be longer than the highest actor number used, which is at least 9
        // because slot 8 is filled below.
        if (images[SceneLoader.getIndex(0) + 1] == null) {
            images[SceneLoader.getIndex(0) + 1] = ImageLoader.load("/m_s_image/Actor" + (SceneLoader.getIndex(0) + 1) + ".png");
        }
        switch (SceneLoader.getIndex(0)) {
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
        // Only every actorStep-th entry of actorIds is read as an actor number. Slots that are
        // already filled are not loaded again.
        for (int i = 0; i < actorIds.length; i += actorStep) {
            if (images[actorIds[i]] == null) {
                images[actorIds[i]] = ImageLoader.load("/m_s_image/Actor" + actorIds[i] + ".png");
            }
        }
    }

    /**
     * 释放已加载的图片引用并回收内存。
     */
    private void releaseImages(boolean skipSlots) {
        int i;
        pointImage = null;
        mapBackground = null;
        uiImages = null;
        // 清理攻击闪光图片
        for (i = 0; i < attackFlashImages.length; ++i) {
            attackFlashImages[i] = null;
        }
        // 清理连击数字图片
        for (i = 0; i < buttonImages.length; ++i) {
            buttonImages[i] = null;
        }
        for (i = 0; i < actorImages.length; ++i) {
            actorImages[i] = null;
        }
        mapSelectImage = null;
        for (i = 0; i < splashImages.length; ++i) {
            splashImages[i] = null;
        }
        actorFiveImage = null;
        // When skipSlots is false, only the slot images are dropped. When it is true, the slot
        // images are kept and GameState.clearAll runs instead.
        if (!skipSlots) {
            for (i = 0; i < slots.length; ++i) {
                BaseScreen.slots[i].image = null;
            }
        } else {
            GameState.clearAll();
        }
        for (i = 0; i < bulletImages.length; ++i) {
            bulletImages[i] = null;
        }
        panel.image = null;
        TileMap.clear();
        // References are cleared before this call so the next level's images can reuse the memory.
        System.gc();
    }

    public final void runGame() {
        long elapsed;
        Thread.yield();
        // The splash and frame images load only in startup phase 1. If a load fails, the logo is
        // shown again and startup continues with any images still missing.
        if (startupPhase == 1) {
            LogoScreen.show();
            try {
                backgroundImage = Image.createImage("/box.png");
                introFrameTwo = Image.createImage("/sp.png");
                frameImage = Image.createImage("/king86.png");
                splashImages[1] = ImageLoader.load("/UI/splash1.png");
                // The left-facing splash frame is a mirror of splash1 rather than a separate file.
                splashImages[0] = GraphicsUtil.makeMirror(splashImages[1]);
            }
            catch (Exception ex) {
                LogoScreen.show();
            }
        }
        do {
            // Settings are loaded at the top of every pass, before the exit check.
            GameSettings.load();
            // Startup phase 0 ends the loop, so the scene is released and the MIDlet destroyed.
            if (startupPhase == 0) break;
            Thread.yield();
            // While paused, the loop keeps yielding without drawing or counting down frameDelay.
            if (paused) continue;
            // frameDelay drops by one per drawn frame and stops at 0.
            if (frameDelay > 0) {
                --frameDelay;
            }
            frameStartTime = System.currentTimeMillis();
            GameCanvas3.refreshScreen();
            // Fast mode skips the 80 ms frame pacing.
            if (fastMode) continue;
            // 每帧至少约 80 毫秒
            do {
                Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - frameStartTime) < 80L && elapsed > 0L);
        } while (true);
        // The scene is released before the MIDlet is destroyed.
        SceneManager.release();
        cMIDlet.midlet.destroyApp(true);
    }
}
