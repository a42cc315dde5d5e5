package main;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.RandomRoll;
import unnamed.TextBox;

public final class GameCanvas extends GameCanvas2 implements FontMetrics
{

	//**************************  Java Field Definitions  **************************

	public static GameState gameState = new GameState();
	private Image moneyImage;
	private Image headImage;
	private static Image[] splashImages = new Image[5];
	private static Image dialogImage;
	private static Image actorFiveImage;
	private static boolean digitsActive = false;
	static boolean digitsPending = false;
	public static boolean newGame = true;
	private int actionCounter;
	static int selectedIndex2;
	static byte[] saveData;
	static boolean fadeOut;
	private Image[] menuImages;
	private Image rightMenuImage;
	private Image[] wordImages;
	private Image[] rightMenuImages;
	private int[] menuOffsets;
	static String pendingText;
	private static boolean dirty;
	private boolean exitToMenu;
	private int frameCounter;
	private static int[] digitValues;
	private static int digitTarget;
	static int frameCount;
	private static int[][] floatTexts;
	private static String[] extraNames;
	private static int lastMessageIndex;
	private int exitState;
	private Image cachedImage;
	private byte animationTick;
	private static int chapterIndex;
	private static int lineIndex;
	private static int scriptType;
	private static String[] scriptLines;
	private boolean headShown;//驱动变量，控制头像显示  
	private boolean headLoaded;


	//**************************  Java Method Definitions  **************************





	public static void setDigits(int value, int extra) {
		// A negative value hides the display. Every slot becomes negative, so drawDigits skips
		// them all and stops drawing.
		if (value < 0) {
			digitValues[0] = value;
			digitValues[1] = value;
			digitValues[2] = value;
			digitValues[3] = value;
			digitsActive = false;
			return;
		}
		digitTarget = 0;
		// The value is split into four base-100 fields, lowest first; for example 3020105 gives 5,
		// 1, 2, 3. Fields above 99 in the top slot are not reduced, and digitValues must hold at
		// least four entries.
		digitValues[0] = value % 100;
		digitValues[1] = value / 100 % 100;
		digitValues[2] = value / 10000 % 100;
		digitValues[3] = value / 1000000;
		digitsActive = true;
	}

	public static void setDigitsFor(int value, int target) {
		if (value < 0) {
			digitValues[0] = value;
			digitValues[1] = value;
			digitValues[2] = value;
			digitValues[3] = value;
			digitsActive = false;
			digitsPending = false;
			if (GameCanvas2.cheatOn) {
				GameCanvas2.cheatTable[frameCount][7] = 99;
			}
			return;
		}
		// A negative target falls back to actor 0. This keeps the actors index in range.
		if (target < 0) {
			digitTarget = 0;
		} else {
			digitTarget = target;
		}
		digitValues[0] = value % 100;
		digitValues[1] = value / 100 % 100;
		digitValues[2] = value / 10000 % 100;
		digitValues[3] = value / 1000000;
		digitsActive = true;
		digitsPending = true;
	}

	private void drawDigits() {
		int xPos;
		int yPos;
		if (!digitsActive) {
			return;
		}
		// Positions are fixed point with 8 fraction bits; for example posX 2560 is pixel 10. The
		// result is screen space relative to the camera.
		int baseX = (GameCanvas2.actors[digitTarget].posX >> 8) - GameCanvas2.cameraX - 9;
		int baseY = (GameCanvas2.actors[digitTarget].posY >> 8) - GameCanvas2.cameraY - 18;
		int offsetX = 0;
		int offsetY = 0;
		for (int slot = 0; slot < digitValues.length; ++slot) {
			if (digitValues[slot] <= 0) continue;
			// For actor 0, the value picks the spot. 1 is placed higher up, 2 to the left, 4 to
			// the right, and any other value above the actor.
			if (digitTarget == 0) {
				switch (digitValues[slot]) {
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
				yPos = baseY + GameCanvas2.actors[digitTarget].anchors[1];
			}
			GameCanvas2.graphics.setClip(xPos, yPos, 18, 18);
			// The frame swaps every 3 frames: 3 frames of the first frame, then 3 of the frame 18
			// pixels further along.
			if (frameCounter % 6 < 3) {
				GameCanvas2.graphics.drawImage(actorFiveImage, xPos, yPos - 24, 20);
				// Glyphs are 12 pixels wide, indexed from value 1. For example, value 3 shifts the
				// strip 24 pixels left so the third glyph falls in the clip.
				int digit = digitValues[slot] - 1;
				int innerY = yPos + 3;
				int innerX = xPos + 3;
				GameCanvas2.graphics.setClip(innerX, innerY, 12, 12);
				GameCanvas2.graphics.drawImage(actorFiveImage, innerX - digit * 12, innerY, 20);
				continue;
			}
			GameCanvas2.graphics.drawImage(actorFiveImage, xPos - 18, yPos - 24, 20);
			int digit = digitValues[slot] - 1;
			int innerY = yPos + 3;
			int innerX = xPos + 3;
			GameCanvas2.graphics.setClip(innerX, innerY, 12, 12);
			GameCanvas2.graphics.drawImage(actorFiveImage, innerX - digit * 12, innerY - 12, 20);
		}
		if (digitsPending) {
			boolean done = false;
			// Only the highest nonzero slot is tested each frame. Its matching key clears it, so
			// the prompt is answered from slot 3 down to slot 0. Values outside 1 to 10 are never
			// cleared by any key.
			checkKeys: {
				if (digitValues[3] > 0) {
					switch (digitValues[3]) {
					case 1: {
						if (GameCanvas.isLeftPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isRightPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isActionPressed(true)) {
							digitValues[3] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isOkPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isComboKeyPressed(true)) {
							digitValues[3] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyOnePressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isAltPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isExtraPressed(true)) {
							digitValues[3] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isUpPressed(true)) {
						digitValues[3] = 0;
					}
				} else if (digitValues[2] > 0) {
					switch (digitValues[2]) {
					case 1: {
						if (GameCanvas.isLeftPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isRightPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isActionPressed(true)) {
							digitValues[2] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isOkPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isComboKeyPressed(true)) {
							digitValues[2] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyOnePressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isAltPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isExtraPressed(true)) {
							digitValues[2] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isUpPressed(true)) {
						digitValues[2] = 0;
					}
				} else if (digitValues[1] > 0) {
					switch (digitValues[1]) {
					case 1: {
						if (GameCanvas.isLeftPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isRightPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 3: {
						if (GameCanvas.isDownPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 4: {
						if (GameCanvas.isActionPressed(true)) {
							digitValues[1] = 0;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isOkPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isComboKeyPressed(true)) {
							digitValues[1] = 0;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyOnePressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isAltPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isExtraPressed(true)) {
							digitValues[1] = 0;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isUpPressed(true)) {
						digitValues[1] = 0;
					}
				} else if (digitValues[0] > 0) {
					switch (digitValues[0]) {
					case 1: {
						if (GameCanvas.isLeftPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 2: {
						if (GameCanvas.isRightPressed(true)) {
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
						if (GameCanvas.isActionPressed(true)) {
							done = true;
						}
						break;
					}
					case 5: {
						break;
					}
					case 6: {
						if (GameCanvas.isOkPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 7: {
						if (GameCanvas.isComboKeyPressed(true)) {
							done = true;
						}
					}
					// falls through
					case 8: {
						if (GameCanvas.isKeyOnePressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 9: {
						if (GameCanvas.isAltPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					case 10: {
						if (GameCanvas.isExtraPressed(true)) {
							done = true;
						}
						break checkKeys;
					}
					default: {
						break checkKeys;
					}
					}
					// cases 4 and 5 also check the up key
					if (GameCanvas.isUpPressed(true)) {
						done = true;
					}
				}
			}
			// Clearing slot 0 ends the whole prompt. The call with -1 hides every slot and drops
			// the pending flag.
			if (done) {
				setDigitsFor(-1, digitTarget);
			}
		}
		// The counter only advances while digits are shown, because an inactive display returns
		// early.
		++frameCounter;
	}

	public static void addMessage(String text, int type) {
		// The first free slot is used. When all slots are busy, the message is dropped.
		for (int i = 0; i < floatTexts.length; ++i) {
			if (floatTexts[i][0] != 0) continue;
			extraNames[i] = text;
			GameCanvas.floatTexts[i][0] = 1;
			GameCanvas.floatTexts[i][1] = 240;
			GameCanvas.floatTexts[i][2] = type;
			// If the last message is still within 20 pixels of the start row, the new one starts
			// 20 below it. For example, the last at 228 puts the new one at 248.
			if (240 - floatTexts[lastMessageIndex][1] <= 20) {
				GameCanvas.floatTexts[i][1] = 260 - (240 - floatTexts[lastMessageIndex][1]);
			}
			lastMessageIndex = i;
			break;
		}
	}

	private void updateExitDialog() {
		switch (exitState) {
		case 0: {
			// The frame that loads the background returns without drawing. If loading fails, it is
			// retried on every frame.
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				}
				catch (IOException pngFile) {
					pngFile.printStackTrace();
					return;
				}
			}
			GameCanvas2.graphics.drawImage(cachedImage, 0, 0, 0);
			TextBox.drawString(GameCanvas2.graphics, "确认退出？", -1, 120, 16777215, 0, 0);
			TextBox.drawChoices(GameCanvas2.graphics, "是", "否");
			if (isKeyPressed(32768)) {
				exitState = 1;
				return;
			}
			if (!isKeyPressed(65536)) break;
			// This leaves the dialog for screen 5 or, when exitToMenu is set, for the menu at item
			// 0. It resets the state and frees the background so the next opening reloads it.
			if (!exitToMenu) {
				GameCanvas2.screenState = 5;
			} else {
				GameCanvas2.menuIndex = 0;
				GameCanvas2.screenState = 9;
			}
			exitState = 0;
			cachedImage = null;
			System.gc();
			return;
		}
		case 1: {
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				}
				catch (IOException pngFile) {
					pngFile.printStackTrace();
					return;
				}
			}
			GameCanvas2.graphics.drawImage(cachedImage, 0, 0, 20);
			// The three lines are centred on the middle one. For example, lineHeight 16 puts them
			// at y 96, 112 and 128.
			TextBox.drawString(GameCanvas2.graphics, "更多精彩游戏", -1, (240 - lineHeight >> 1) - lineHeight, 16777215, 0, 0);
			TextBox.drawString(GameCanvas2.graphics, "尽在游戏频道", -1, 240 - lineHeight >> 1, 16777215, 0, 0);
			TextBox.drawString(GameCanvas2.graphics, "wap.gamechannel.example", -1, (240 - lineHeight >> 1) + lineHeight, 16777215, 0, 0);
			TextBox.drawChoices(GameCanvas2.graphics, "确定", "退出");
			if (isKeyPressed(32768)) {
				openGamePage();
				return;
			}
			if (!isKeyPressed(65536)) break;
			GameCanvas2.screenState = 0;
		}
		}
	}

	private static void openGamePage() {
		try {
			((MIDlet)(cMIDlet.midlet)).platformRequest("http://portal.example/gamecms/go/jpgd");
		}
		catch (Exception urlStr) {}
		GameCanvas2.screenState = 0;
	}

	private void drawMenuItems(String[] menuachments, int itemIndex) {
		int n = 0;
		drawMenuFrame();
		// Offsets are sized once from the first list. Later lists must not be longer.
		if (menuOffsets == null) {
			menuOffsets = new int[menuachments.length];
			for (n = 0; n < menuOffsets.length; menuOffsets[n++] = 120);
		}
		if (rightMenuImage != null) {
			for (n = 0; n < menuachments.length; ++n) {
				if (itemIndex == n) {
					// The selected item widens by 5 a frame until it reaches 140 (120, 125, 130,
					// 135, 140). Others shrink to 115.
					if (menuOffsets[n] < 136) {
						menuOffsets[n] = menuOffsets[n] + 5;
					}
				} else if (menuOffsets[n] > 116) {
					menuOffsets[n] = menuOffsets[n] - 5;
				}
				int selectH = lineHeight + 8;
				// Each bar is centred at x 160 in the 176-wide panel starting at 72. Rows are
				// spaced 220/(count+2) apart; for example, 3 items give y 54, 98 and 142.
				RandomRoll.drawRegion(GameCanvas2.graphics, rightMenuImage, 72 + (176 - menuOffsets[n]) / 2, 10 + 220 / (menuachments.length + 2) * (n + 1), menuOffsets[n], selectH);
				TextBox.drawString(GameCanvas2.graphics, menuachments[n], 160, 10 + 220 / (menuachments.length + 2) * (n + 1) + (selectH - lineHeight) / 2, itemIndex == n ? 15597476 : 12377147, 6362880, 17);
			}
			return;
		}
		// The first call without the image only loads it. Drawing starts on the next frame.
		if (rightMenuImage == null) {
			rightMenuImage = ImageLoader.loadImage("/UI/rightmenu.png");
			return;
		}
	}

	private boolean drawDialogBox(String text, boolean mpost) {
		if (rightMenuImages == null) {
			rightMenuImages = new Image[4];
		}
		if (menuImages == null) {
			menuImages = new Image[2];
		}
		if (wordImages == null) {
			wordImages = new Image[2];
		}
		// Any missing image is loaded and the call returns false. Nothing is drawn until a later
		// call finds all of them present.
		if (rightMenuImage == null || rightMenuImages[0] == null || rightMenuImages[1] == null || rightMenuImages[2] == null || rightMenuImages[3] == null || menuImages[0] == null || wordImages[0] == null || wordImages[1] == null || moneyImage == null) {
			if (rightMenuImage == null) {
				rightMenuImage = ImageLoader.loadImage("/UI/rightmenu.png");
			}
			if (rightMenuImages[2] == null) {
				rightMenuImages[2] = ImageLoader.loadImage("/UI/rightmenu2.png");
			}
			if (rightMenuImages[0] == null) {
				rightMenuImages[0] = ImageLoader.loadImage("/UI/rightmenu0.png");
			}
			if (rightMenuImages[1] == null) {
				rightMenuImages[1] = ImageLoader.loadImage("/UI/rightmenu1.png");
			}
			if (rightMenuImages[3] == null) {
				rightMenuImages[3] = ImageLoader.loadImage("/UI/rightmenu3.png");
			}
			if (menuImages[1] == null) {
				menuImages[1] = ImageLoader.loadImage("/UI/textbox2.png");
			}
			if (menuImages[0] == null) {
				menuImages[0] = ImageLoader.loadImage("/UI/textbox0.png");
			}
			if (wordImages[0] == null) {
				wordImages[0] = ImageLoader.loadImage("/UI/point.png");
			}
			if (wordImages[1] == null) {
				wordImages[1] = ImageLoader.loadImage("/UI/word1.png");
			}
			if (moneyImage == null) {
				moneyImage = ImageLoader.loadImage("/UI/moneynum.png");
			}
			return false;
		}
		int boxHeight = lineHeight + 6;
		GameCanvas2.graphics.drawImage(rightMenuImages[2], 160, 120, 3);
		RandomRoll.drawRegion(GameCanvas2.graphics, rightMenuImages[0], 72, 16, 176, 208 - rightMenuImages[1].getHeight());
		GameCanvas2.graphics.setColor(6568729);
		GameCanvas2.graphics.fillRect(80, boxHeight + 5 + 3 + 16, 160, 208 - (boxHeight + 5 + 3) - rightMenuImages[1].getHeight());
		GameCanvas2.graphics.setColor(6568729);
		GameCanvas2.graphics.fillRect(72 + (176 - menuImages[0].getWidth()) / 2 - 3, 224 - rightMenuImages[1].getHeight() - 1 - menuImages[0].getHeight() - 3, menuImages[0].getWidth() + 6, menuImages[0].getHeight() - 3);
		GameCanvas2.graphics.drawImage(menuImages[1], 160, boxHeight + 21 + 3 + 3, 17);
		GameCanvas2.graphics.drawImage(menuImages[0], 72 + (176 - menuImages[0].getWidth()) / 2, 224 - rightMenuImages[1].getHeight() - 1, 36);
		GameCanvas2.graphics.drawImage(rightMenuImages[1], 72, 224, 36);
		GameCanvas2.graphics.drawImage(rightMenuImages[3], 72 + (176 - rightMenuImages[3].getWidth()) / 2, 224 - rightMenuImages[1].getHeight() - 2, 20);
		RandomRoll.drawRegion(GameCanvas2.graphics, rightMenuImage, 87, 21, 146, boxHeight);
		if (mpost) {
			// While mpost is set, the tick cycles 1 to 6. This shifts the two markers outward by 0
			// to 3 pixels.
			if (animationTick >= 6) {
				animationTick = 0;
			}
			animationTick++;
		}
		// The text width is estimated as length times the width of one full-width character. The
		// markers are the first two quarters of the point image.
		RandomRoll.drawRegionAt(GameCanvas2.graphics, wordImages[0], 160 - text.length() * font.stringWidth("进") / 2 - 3 - animationTick / 2, 21 + (boxHeight - wordImages[0].getHeight()) / 2, 0, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 24);
		RandomRoll.drawRegionAt(GameCanvas2.graphics, wordImages[0], 160 + text.length() * font.stringWidth("进") / 2 + 3 + animationTick / 2, 21 + (boxHeight - wordImages[0].getHeight()) / 2, wordImages[0].getWidth() / 4, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 20);
		TextBox.drawString(GameCanvas2.graphics, text, 160, 21 + (boxHeight - lineHeight) / 2, 15597476, 6362880, 17);
		GraphicsUtil.drawPart(GameCanvas2.graphics, wordImages[1], 72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 224 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
		// The money image is cut into 11 equal frames, and Economy.dialogFrame selects one.
		GraphicsUtil.drawFrame(GameCanvas2.graphics, moneyImage, Economy.dialogFrame, 72 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + wordImages[1].getWidth() / 7 + (rightMenuImages[3].getWidth() - wordImages[1].getWidth() / 7 - 7) / 2, 224 - rightMenuImages[1].getHeight() - 2 + 3 + 2, moneyImage.getWidth() / 11, moneyImage.getHeight(), 2);
		return true;
	}

	public final void init() {
		releaseImages(true);
		// Only slots 1 to 4 are loaded; slot 0 of splashImages stays unused here.
		for (int i = 1; i <= 4; ++i) {
			GameCanvas.splashImages[i] = ImageLoader.loadImage("/UI/splash" + i + ".png");
		}
		GameCanvas2.menuIndex = 0;
		GameCanvas2.menuCount = 1;
		exitToMenu = false;
		actionCounter = 0;
		playSoundEffect(0);
		GameCanvas2.screenState = 5;
	}

	private void reset(boolean fullReset) {
		GameData.slot = 0;
		dirty = false;
		GameCanvas2.busy = false;
		selectedIndex2 = 0;
		GameCanvas2.scriptActive = false;
		GameCanvas.fadeOut = false;
		actionCounter = 0;
		SceneCache.clear();
		SceneCache.pendingImage = null;
		// The first save byte is always cleared. A full reset also sets every other byte to 1
		// before Economy.load reads the state.
		saveData[0] = 0;
		if (fullReset) {
			SceneCache.pendingImage = null;
			newGame = true;
			GameCanvas2.screenId = 101;
			for (int i = 1; i < saveData.length; ++i) {
				saveData[i] = 1;
			}
		}
		Economy.load(fullReset);
	}

	public static void showScript(int stageId, int eventId) {
		// A call made while a script is running is ignored, and the running script is kept.
		if (GameCanvas2.scriptActive) {
			return;
		}
		GameCanvas.scriptType = eventId;
		GameCanvas.lineIndex = 0;
		GameCanvas.chapterIndex = stageId;
		GameCanvas2.scriptActive = true;
		TextBox.setPaused(false);
		// The ones digit of eventId picks the source, and only 0 loads from ScriptData. The tens
		// digit picks the display style in drawScript; for example, 10 shows a table script full
		// screen.
		switch (GameCanvas.scriptType % 10) {
		case 0: {
			GameCanvas.scriptLines = ScriptData.script[GameCanvas.chapterIndex];
		}
		}
	}

	private void drawScript() {
		if (!GameCanvas2.scriptActive) {
			return;
		}
		int color = 15597476;
		int yAdjust = 0;
		int warpHeight = dialogImage.getHeight();
		int maxWidth = dialogImage.getWidth() - 8;
		if (GameCanvas.scriptType / 10 == 0) {
			if (!headShown) {
				String name = "";
				int j = 0;
				// The speaker name runs up to and including the full-width colon, or to the end if
				// there is none. An empty line would make charAt throw.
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
				catch (Exception zfFile) {}
			}
			if (headShown) {
				GraphicsUtil.drawImage(GameCanvas2.graphics, headImage, 320 - headImage.getWidth(), 240 - headImage.getHeight());
			}
			GraphicsUtil.drawImage(GameCanvas2.graphics, dialogImage, 0, 240 - warpHeight);
			TextBox.drawWrapped(GameCanvas2.graphics, scriptLines[lineIndex], color, 320 - maxWidth >> 1, 240 - (lineHeight << 1) - 6, maxWidth, lineHeight << 1);
		} else if (GameCanvas.scriptType / 10 == 1) {
			// Style 1 clears the screen and centres the text block vertically instead of using the
			// dialog box.
			int yPos = 240 - warpHeight >> 1;
			GraphicsUtil.fillBackground(GameCanvas2.graphics, 0);
			TextBox.drawWrapped(GameCanvas2.graphics, scriptLines[lineIndex], 0xFFFFFF, 320 - maxWidth >> 1, (warpHeight - (lineHeight << 1) >> 1) + (yPos), maxWidth, lineHeight << 1);
		}
		// A key only advances once TextBox has finished the current line. The portrait is dropped
		// so the next line picks its own.
		if (isKeyPressed(49184) && TextBox.isFinished()) {
			TextBox.setPaused(false);
			GameCanvas.lineIndex++;
			headImage= null;
			headShown = false;
			System.gc();
			// After the last line, the script ends and its lines are released. Another showScript
			// call is needed to start one again.
			if (lineIndex >= scriptLines.length) {
				GameCanvas.lineIndex = 0;
				GameCanvas2.scriptActive = false;
				scriptLines = null;
			}
		}
	}

}
