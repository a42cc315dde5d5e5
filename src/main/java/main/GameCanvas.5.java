package main;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 implements unnamed.FontMetrics {
	
	// main instances
	public static unnamed.ResourceManager itemDatabase = new unnamed.ResourceManager();
	public static GameState gameState = new GameState();
	public static SelectionMenu dialog = new SelectionMenu();

	private static boolean running = true;
	static int currentStage = 9;

	static int frameCounter2 = 0;

	private static int scenePhase = 0;
	// film background scroll offsets
	private static int scrollX = 0;
	private static int scrollOffset = 0;

	private static Image[] filmFrames = null;

	// 动画: per effect kind, x, frame, frame timer, x step, y step, y
	private int[][] effects;

	static int selectedIndex2;
	
	/**
	 * Indexed by selectedIndex2, in parallel with saveData, priceTable and the position pairs.
	 */
	private static String[] chapterNames = { "少林寺山下", "少林寺", "少林寺大殿",
	        "木人巷", "大帅府", "少林寺" };
	
	private Image mapBackground;

	private Image[] mapWorldImages;

	private Image mapSelectImage;

	/**
	 * 1 marks a chapter drawn with its map image. Only 0 can be selected.
	 */
	static byte[] saveData;

	// 选择效果
	private int[] menuPositions;

	/**
	 * x,y pairs per chapter index.
	 */
	private int[] mapPositions;

	// 选择闪动
	private int blinkTick;

	static boolean fadeOut;

	// 消息队列
	private static String[] messageQueue;

	/**
	 * Map ids per chapter index, passed to SceneLoader.loadMap.
	 */
	private int[] priceTable;

	// 说明选择
	private boolean detailShown;
	private boolean detailPaged;
	private int detailIndex;

	static String pendingText;

	public static boolean active;
	
	static boolean comboActive;
	static int frameCount;

	
	/**
	 * Needs filmFrames allocated with at least 21 slots. The film box is 176x73 at (76,52), so its
	 * bottom edge is y=125.
	 */
	private static void playIntroFilm(int x, int y) {
		if (filmFrames[11] == null) filmFrames[11] = unnamed.ImageLoader.loadImage("/film/film11.png");
		if (filmFrames[12] == null) filmFrames[12] = unnamed.ImageLoader.loadImage("/film/film12.png");
		if (filmFrames[13] == null) filmFrames[13] = unnamed.ImageLoader.loadImage("/film/film13.png");
		if (filmFrames[20] == null) filmFrames[20] = unnamed.ImageLoader.loadImage("/film/film20.png");
		if (filmFrames[19] == null) filmFrames[19] = unnamed.ImageLoader.loadImage("/film/film19.png");
		unnamed.GraphicsUtil.fillRect(screenGraphics, 11397857, 76, 52, 176, 73);
		screenGraphics.drawImage(filmFrames[11], 76 + 3, 52 + 3, 0);
		unnamed.GraphicsUtil.fillRect(screenGraphics, 4886147, 76, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());
		unnamed.GraphicsUtil.setClip(screenGraphics, 76, 52, 176, 73);
		// Far parallax layer, scrolled at half of scrollX. Adding 2 tiles beyond the box width
		// covers the part scrolled off the left edge.
		for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; i++) screenGraphics.drawImage(filmFrames[12], 76 + i * filmFrames[12].getWidth() - (scrollX / 2), 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
		for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; i++) screenGraphics.drawImage(filmFrames[13], 76 + i * filmFrames[13].getWidth() - scrollOffset, 125 - filmFrames[13].getHeight(), 0);
		switch (scenePhase) {
		    case 0:
		        // The speaker drifts right by half the frame count; phases 1 to 4 draw the speaker
		        // at the fixed +35 offset where this phase stops, so change both together.
		        screenGraphics.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + frameCounter2 / 2, 125 - filmFrames[19].getHeight(), 0);
		        frameCounter2++;
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.TextDrawer.drawScrollingText(screenGraphics, "曹蛮：该死的少林和尚，挡住我大军的前进路线，我的军队 似乎寸步难行，这样下去侯杰那小子就溜了", 0x00ffffff, 86, 162, 176, 320);
		        // Phase 0 ends only when the text page is done and the speaker has moved at least
		        // 35 px, which takes 70 frames.
		        if (unnamed.TextDrawer.isPageDone() && (frameCounter2 / 2) >= 35) {
		            scenePhase = 1;
		            frameCounter2 = 0;
		            unnamed.TextDrawer.setActive(false);
		        }
		        break;

		    case 1:
		        frameCounter2++;
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        // Phase 1 shows the first 27 columns of film20 for 4 frames. Phases 2 to 4 then
		        // show the 53 columns after it.
		        unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[20], 76, 52, 27, filmFrames[20].getHeight(), 0, 0);
		        unnamed.GraphicsUtil.setClip(screenGraphics, 76, 52, 176, 73);
		        screenGraphics.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
		        if (frameCounter2 >= 4) {
		            scenePhase = 2;
		            frameCounter2 = 0;
		            unnamed.TextDrawer.setActive(false);
		        }
		        break;
		    case 2:
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        unnamed.GraphicsUtil.setClip(screenGraphics, 76, 52, 176, 73);
		        screenGraphics.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);

		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.TextDrawer.drawScrollingText(screenGraphics, "索降图：请大帅派给我1个排的弟兄，我愿意突入少林寺，活捉侯杰", 0x00ffffff, 86, 162, 176, 320);
		        if (unnamed.TextDrawer.isPageDone()) frameCounter2++;
		        if (frameCounter2 >= 20) {
		            scenePhase = 3;
		            frameCounter2 = 0;
		            unnamed.TextDrawer.setActive(false);
		        }
		        break;
		    case 3:
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        unnamed.GraphicsUtil.setClip(screenGraphics, 76, 52, 176, 73);
		        screenGraphics.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.TextDrawer.drawScrollingText(screenGraphics, "曹蛮：所降图你是我最得力的部下，我就相信你，侯杰好像还没有到少林，一定要在他到达少林前活捉他", 0x00ffffff, 86, 162, 176, 320);
		        if (unnamed.TextDrawer.isPageDone()) frameCounter2++;
		        if (frameCounter2 >= 20) {
		            scenePhase = 4;
		            frameCounter2 = 0;
		            unnamed.TextDrawer.setActive(false);
		        }
		        break;
		    case 4:
		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[20], 76 + 0, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 0 + 27, 0 + 0);
		        unnamed.GraphicsUtil.setClip(screenGraphics, 76, 52, 176, 73);
		        screenGraphics.drawImage(filmFrames[19], 76 + 88 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);

		        unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		        unnamed.TextDrawer.drawScrollingText(screenGraphics, "索降图：是。属下致死效忠大帅", 0x00ffffff, 86, 162, 176, 320);
		        if (unnamed.TextDrawer.isPageDone()) frameCounter2++;
		        if (frameCounter2 >= 20) {
		            // End of film: drop every frame, return to stage -3 and zero the shared
		            // counters so the next film starts at phase 0.
		            for (int i = 0; i < filmFrames.length; i++) {
		                filmFrames[i] = null;
		            }
		            filmFrames = null;
		            currentStage = -3;
		            unnamed.TextDrawer.setActive(false);
		            frameCounter2 = 0;
		            scenePhase = 0;
		            scrollOffset = 0;
		            scrollX = 0;
		            StageManager.warp(105, 48, 320, 0);
		        }
		        break;

		}
		unnamed.TextDrawer.drawOutlinedString(screenGraphics, "跳过", 320, 240, 0x00ffffff, -1, 40);
		// the film may already have ended above this frame
		if (filmFrames != null && (isKeyPressed(65536) || !running)) {
		    for (int i = 0; i < filmFrames.length; i++) {
		        filmFrames[i] = null;
		    }
		    filmFrames = null;
		    currentStage = -3;
		    unnamed.TextDrawer.setActive(false);
		    frameCounter2 = 0;
		    scenePhase = 0;
		    scrollOffset = 0;
		    scrollX = 0;
		    StageManager.warp(105, 48, 320, 0);
		}
	}
	
	/**
	 * Needs filmFrames allocated with at least 18 slots.
	 */
	private static void playDuelFilm(int x, int y) {
		if (filmFrames[8] == null) filmFrames[8] = unnamed.ImageLoader.loadImage("/film/film8.png");
		if (filmFrames[2] == null) filmFrames[2] = unnamed.ImageLoader.loadImage("/film/film2.png");
		if (filmFrames[17] == null) filmFrames[17] = unnamed.ImageLoader.loadImage("/film/film17.png");
		unnamed.GraphicsUtil.drawImage(screenGraphics, filmFrames[8], 76, 52);
		unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 52, 88, 73, 0, 0);
		// The right half is the same 88 px of film2, mirrored, so the two halves fill the 176 px
		// box.
		unnamed.GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 76 + 88, 52, 88, 73, 88, 0);
		screenGraphics.drawImage(filmFrames[17], 76 - filmFrames[17].getWidth() + 88, 125 - filmFrames[17].getHeight(), 0);
		unnamed.GraphicsUtil.setClip(screenGraphics, 0x00, 0x00, 320, 240);
		unnamed.TextDrawer.drawScrollingText(screenGraphics, "侯杰：曹蛮，准备受死吧，你我的帐，今天就要算个清楚。我要你血债血偿。", 0x00ffffff, 86, 162, 176, 150);
        // The hold count only advances once the last page is done. After 20 such frames the film
        // ends.
        if (unnamed.TextDrawer.isPageDone()) if (!unnamed.TextDrawer.hasNextPage()) frameCounter2++;
		if (frameCounter2 >= 20) {
			for (int i = 0; i < filmFrames.length; i++) {
            	filmFrames[i] = null;
            }
            filmFrames = null;
            currentStage = -3;
            unnamed.TextDrawer.setActive(false);
            frameCounter2 = 0;
            scenePhase = 0;
            scrollOffset = 0;
            scrollX = 0;
            StageManager.warp(501, 48, 576, 0);
        }
		unnamed.TextDrawer.drawOutlinedString(screenGraphics, "跳过", 320, 240, 0x00ffffff, -1, 40);
		// the film may already have ended above this frame
        if (filmFrames != null && (isKeyPressed(65536) || !running)) {
        	for (int i = 0; i < filmFrames.length; i++) {
            	filmFrames[i] = null;
            }
            filmFrames = null;
            currentStage = -3;
            unnamed.TextDrawer.setActive(false);
            frameCounter2 = 0;
            scenePhase = 0;
            scrollOffset = 0;
            scrollX = 0;
            StageManager.warp(501, 48, 576, 0);
        }
	}

	/**
	 * Takes the first slot whose kind is 0 and drops the effect when none is free. Kind 1 starts
	 * 160 px further left, so a value of 0..256 gives x -160..96.
	 */
	private void addEffect(int kind, int value) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 0) {
				effects[i][0] = kind;
				effects[i][1] = value;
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

	private void updateEffects() {
		// Two independent spawn checks, each of which may add a pair of effects.
		if (unnamed.RandomRoll.oneIn(30)) {
			// nextInt(5)<<6 picks one of 0, 64, 128, 192, 256.
			addEffect(1, unnamed.RandomRoll.nextInt(5) << 6);
			addEffect(2, unnamed.RandomRoll.nextInt(5) << 6);
		}
		if (unnamed.RandomRoll.percent(40)) {
			addEffect(1, unnamed.RandomRoll.nextInt(5) << 6);
			addEffect(2, unnamed.RandomRoll.nextInt(5) << 6);
		}
		GameCanvas mAMG = this;
		for (int i = 0; i < mAMG.effects.length; i++) {
			if (mAMG.effects[i][0] > 0) {
				if (mAMG.effects[i][1] > 320 || mAMG.effects[i][2] > 240) {
					mAMG.effects[i][0] = 0;
				} else {
					mAMG.effects[i][1] += mAMG.effects[i][4];
					mAMG.effects[i][6] += mAMG.effects[i][5];
				}
			}
		}
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 0) {
				continue;
			}
			// Kind 2 cycles 4 cells of the row at y=22 of filmFrames[0]. Kind 1 cycles 6 cells of
			// the row at y=0. Both need filmFrames[0] loaded.
			if (effects[i][0] == 2) {
				switch (effects[i][2]) {
					case 0:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 10, 6, 0, 22);
						break;
					case 1:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 14, 6, 10, 22);
						break;
					case 2:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 10, 5, 24, 22);
						break;
					case 3:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 5, 2, 36, 22);
						break;
				}
				// Post-increment: the timer reaches 6 before the test passes, so the animation
				// frame advances once every 7 calls.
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
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 30, 9, 0, 0);
						break;
					case 1:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 26, 19, 30, 0);
						break;
					case 2:
						// This cell is 12x28, taller than the others, so it is shifted right 10
						// and up 10.
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1] + 10, effects[i][6] - 10, 12, 28, 56, 0);
						break;
					case 3:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 31, 15, 68, 0);
						break;
					case 4:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 29, 7, 99, 0);
						break;
					case 5:
						unnamed.GraphicsUtil.drawRegion(screenGraphics, filmFrames[0], effects[i][1], effects[i][6], 24, 23, 128, 0);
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
     * Missing images stay null, because IOException is ignored. Screen 19 is entered even if
     * loading fails.
     */
    public final void loadMapImages() {
		releaseImages(true);
		itemDatabase.clear();
		mapWorldImages = null;
		// Images are mapworld1.png to mapworld5.png for slots 0 to 4.
		if (mapWorldImages == null) mapWorldImages = new Image[5];
		try {
			mapBackground = Image.createImage("/UI/mapworld.png");
			mapSelectImage = Image.createImage("/UI/selectmap.png");
			for (int i = 0; i < mapWorldImages.length; i++) {
				mapWorldImages[i] = Image.createImage("/UI/mapworld" + (i + 1) + ".png");
			}
		} catch (IOException ex) { }
		unnamed.ScreenState.ready = true;
		gameScreen = 19;
	}

	private void drawWorldMap() {
        // Index 5 is forced to 0 on every frame, so that chapter is never drawn as cleared and
        // stays selectable.
        saveData[5] = 0;
        unnamed.GraphicsUtil.drawImage(screenGraphics, mapBackground, 0, 0);
        for (int i = 0; i < saveData.length; i++) {
            // Positions are x,y pairs per chapter index. Index 5 has no image of its own and
            // reuses image 2.
            if (saveData[i] == 1) screenGraphics.drawImage(mapWorldImages[(i == 5 ? 2 : i)], mapPositions[i << 1], mapPositions[(i << 1) + 1], 0);
        }
        if (unnamed.RandomRoll.oneIn(5)) ++blinkTick;
        if (mapSelectImage != null) {
            if (blinkTick == 0) {
            	unnamed.GraphicsUtil.drawRegion(screenGraphics, mapSelectImage, menuPositions[selectedIndex2 << 1], menuPositions[(selectedIndex2 << 1) + 1] - 12, mapSelectImage.getWidth(), mapSelectImage.getHeight(), 0, 0);
            } else {
            	unnamed.GraphicsUtil.drawRegion(screenGraphics, mapSelectImage, menuPositions[selectedIndex2 << 1], menuPositions[(selectedIndex2 << 1) + 1] - 15, mapSelectImage.getWidth(), mapSelectImage.getHeight(), 0, 0);
            }
        }
        // blinkTick is at most 2 here, and 2 draws like 1. The marker therefore bobs between 12
        // and 15 px above its point at random intervals.
        blinkTick %= 2;
        unnamed.TextDrawer.drawSoftKeys(screenGraphics, "确定", null);
        unnamed.TextDrawer.drawOutlinedString(screenGraphics, chapterNames[selectedIndex2], -1, 294 + (22 - unnamed.FontMetrics.FONT_HEIGHT >> 1) + 3, 0x00ffffcd, 0x004b2200, 20);
        // Only a chapter whose saveData entry is 0 can be entered. Its map id comes from
        // priceTable at the same index.
        if (isKeyPressed(49184) && saveData[selectedIndex2] == 0) {
            mapId = priceTable[selectedIndex2];
            saveData[selectedIndex2] = 0;
            GameCanvas mAMG = this;
            // Map images are released before loading, so loadMapImages must run again before this
            // screen is drawn.
            mapBackground = null;
            mAMG.mapSelectImage = null;
            mAMG.mapWorldImages = null;
            boolean bool = true;
            // Map 501 runs event 19 instead of loading, and only when that event check passes.
            if (mapId == 501 && StageManager.checkEvent(19, true)) {
                StageManager.prepareEvent();
                StageManager.startEvent();
                bool = false;
            }
            if (bool) {
                SceneLoader.loadMap(mapId);
            }
        }
    }

    private static void showMessageQueue() {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] != null) {
                // Panel height is 30 px for one line plus FONT_HEIGHT+1 per extra line. Shift
                // binds looser than minus, so the next line centres it: one line gives y =
                // (240-30)>>1 = 105.
                int i3 = 30 + (unnamed.FontMetrics.FONT_HEIGHT + 1) * (unnamed.TextDrawer.wrapText(messageQueue[i], unnamed.FontMetrics.FONT, 320 - unnamed.FontMetrics.TEXT_MARGIN).length - 1);
                int i4 = 240 - i3 >> 1;
                int i5 = i3;
                int i6 = 320;
                int i7 = i;
                Graphics mo = screenGraphics;
                unnamed.GraphicsUtil.drawPanel(mo, 0, i4, 320, i5, 1778207, 14416364);
                mo = screenGraphics;
                unnamed.GraphicsUtil.drawPanel(mo, 3, i4 + 3, 314, i5 - 6, 14416364, 7581604);
                mo = screenGraphics;
                String string = messageQueue[i7];
                // The text x works out to (6+TEXT_MARGIN)>>1. The visible height is rounded down
                // to whole lines.
                unnamed.TextDrawer.drawScrollingText(mo, string, 4600143, i6 - (318 - unnamed.FontMetrics.TEXT_MARGIN) + 4 >> 1, i4 + 5 + (20 - unnamed.FontMetrics.FONT_HEIGHT >> 1), 320 - unnamed.FontMetrics.TEXT_MARGIN, unnamed.FontMetrics.FONT_HEIGHT * ((i5 - 6) / unnamed.FontMetrics.FONT_HEIGHT));
                // The first press completes the current page. A press on the last finished page
                // dismisses the message.
                if (isKeyPressed(49184)) {
                    if (unnamed.TextDrawer.isPageDone()) {
                        if (!unnamed.TextDrawer.hasNextPage()) {
                            unnamed.TextDrawer.setActive(false);
                            messageQueue[i7] = null;
                            if (eventRunning) {
                                eventData[frameCount][7] = 99;
                            }
                        }
                    } else {
                        unnamed.TextDrawer.showFullPage();
                    }
                }
                // Only the first queued message is shown per frame. Later ones wait until it is
                // cleared.
                return;
            }
        }
        // fadeOut stays true until the whole queue is empty.
        fadeOut = false;
    }

	/**
	 * The message is dropped silently when every slot is full.
	 */
	public static void queueMessage(String string) {
		for (int i = 0; i < messageQueue.length; i++) {
			if (messageQueue[i] == null) {
				messageQueue[i] = string;
				fadeOut = true;
				return;
			}
		}
	}

    final void selectDetail(int i) {
		// A new detail always opens with the heading highlighted.
		detailPaged = false;
		detailIndex = i;
		detailShown = true;
	}

    private void showDetails() {
        // Each detail index owns two texts: 2i is the heading and 2i+1 is the body.
        String[] tempText = unnamed.TextDrawer.wrapText(Descriptions.texts[detailIndex << 1], unnamed.FontMetrics.FONT, 312);
        String[] tempText2 = unnamed.TextDrawer.wrapText(Descriptions.texts[(detailIndex << 1) + 1], unnamed.FontMetrics.FONT, 312);
        int i;
        // The heading block height is (lines x (FONT_HEIGHT+1)) + 1, and the body block is lines x
        // (FONT_HEIGHT+1). Six more pixels go to the border.
        int i2 = tempText.length * (unnamed.FontMetrics.FONT_HEIGHT + 1) + 1;
        int i3 = tempText2.length * (unnamed.FontMetrics.FONT_HEIGHT + 1);
        i = i2 + i3 + 6;
        int i4 = 240 - i >> 1;
        Graphics G = screenGraphics;
        unnamed.GraphicsUtil.drawPanel(G, 0, i4, 320, i, 1778207, 14416364);
        G = screenGraphics;
        unnamed.GraphicsUtil.drawPanel(G, 3, i4 + 3, 314, i - 6, 14416364, 7581604);
        screenGraphics.setColor(12630930);
        // Unpaged highlights the heading in outlined text. Paged highlights the body instead.
        if (!detailPaged) {
            screenGraphics.fillRect(5, i4 + 5, 310, i2 - 2);
            for (int i5 = 0; i5 < tempText.length; i5++) {
            	G = screenGraphics;
                String tempText3 = tempText[i5];
                int tempY = (i4 + 4) + i5 * (unnamed.FontMetrics.FONT_HEIGHT + 1);
                unnamed.TextDrawer.drawOutlinedString(G, tempText3, 6, tempY, 15259487, 4600143, 20);
            }
            G = screenGraphics;
            G.setColor(4600143);
            for (int i5 = 0; i5 < tempText2.length; i5++) {
                // Anchor 20 is Graphics.TOP | LEFT.
                screenGraphics.drawString(tempText2[i5], 6, i4 + 2 + i2 + i5 * (unnamed.FontMetrics.FONT_HEIGHT + 1), 20);
            }
        } else {

            screenGraphics.fillRect(5, i4 + 1 + i2, 310, i3);
            G = screenGraphics;
            G.setColor(4600143);
            for (int i5 = 0; i5 < tempText.length; i5++) {
                screenGraphics.drawString(tempText[i5], 6, i4 + 4 + i5 * (unnamed.FontMetrics.FONT_HEIGHT + 1), 20);
            }
            for (int i5 = 0; i5 < tempText2.length; i5++) {
                G = screenGraphics;
                String tempText3 = tempText2[i5];
                int tempY = (i4 + 2) + i2 + i5 * (unnamed.FontMetrics.FONT_HEIGHT + 1);
                unnamed.TextDrawer.drawOutlinedString(G, tempText3, 6, tempY, 15259487, 4600143, 20);
            }
        }
        // Key 3332 toggles which block is highlighted. Key 49184 closes the panel.
        if (isKeyPressed(3332)) {
            detailPaged = !detailPaged;
        } else if (isKeyPressed(49184)) {
            detailShown = false;
        }
    }
	

}
