package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.RandomRoll;
import unnamed.ResourceManager;
import unnamed.TextDrawer;

/**
 * 游戏主画布：每帧按当前状态绘制画面并处理按键。
 */
public final class GameCanvas extends BaseScreen implements FontMetrics {

	public static ResourceManager itemDatabase = new ResourceManager();
	public static GameState gameState = new GameState();
	private static Image[] splashImages = new Image[5];
	private static Image backgroundImage;
	private static Image introFrameTwo;
	private static Image frameImage;
	static int menuSubState;
	private int menuIndex;
	private String[] menuItems;

	// 为 false 时片头动画不等按键就直接跳过
	private static boolean running = true;

	// 片头动画当前镜头
	static int currentStage = 9;
	// 镜头内的帧计数
	static int frameCounter2 = 0;
	// 镜头内的阶段
	private static int scenePhase = 0;
	// 片头动画帧图片
	private static Image[] filmFrames = null;

	static byte[] saveData;

	static boolean fadeOut;

	static String pendingText;

	private boolean confirmPending;
	private int optionsState;
	private byte levelIndex;
	static int frameCount;
	private String[] levelNames;
	private boolean[] levelUnlocked;
	// 选项两侧箭头的动画计数
	private int cursorAnim;
	private Image cachedImage;

	public final void render(Graphics g) {
		// A key counts as newly pressed only if it is held now and was not held last frame. For
		// example, previous 0x8000 and held 0x18000 give pressed 0x10000. The snapshot on the next
		// line must come after this, or nothing would ever register as pressed.
		_keysPressed = ~_keysPrevious & _keysHeld;
		_keysPrevious = _keysHeld;
		screenGraphics = g;
		GraphicsUtil.fillRect(g, 0, 0, 320, 240);
		try {
			// 暂停画面
			if (paused) {
				GraphicsUtil.clear(screenGraphics, 0);
				String s = "按任意键继续";
				int textWidth = font.stringWidth(s) + 40;
				// Subtraction binds tighter than the shift, so this is (320 - textWidth) / 2. For
				// example, a width of 140 centres the line at x 90.
				int lineX = 320 - textWidth >> 1;
				screenGraphics.setColor(16777215);
				screenGraphics.drawLine(lineX, 120, lineX + textWidth, 120);
				TextDrawer.drawText(screenGraphics, "游戏暂停", -1, 120 - FontMetrics.lineHeight - 2, 16777215, 12189714, 20);
				TextDrawer.drawText(screenGraphics, s, -1, 122, 16777215, 12189714, 20);
				// A release of any key clears every held bit. Held keys then have to be pressed
				// again before they register, and this stops a key from staying stuck down.
				if (_keysReleased != 0) {
					_keysHeld = 0;
				}
				// 输入事件清空
				_keysReleased = 0;
				// The graphics handle is kept only for the duration of this call.
				screenGraphics = null;
				return;
			}
			// While settings are open, only the frame fill is drawn and this frame's input is
			// discarded.
			if (GameSettings.isSettingsOpen()) {
				if (_keysReleased != 0) {
					_keysHeld = 0;
				}
				// 输入事件清空
				_keysReleased = 0;
				screenGraphics = null;
				return;
			}
			switch (state) {
			case 1: { // 开机Logo与音乐提示
				switch (subState) {
				case 0:
					// The pre-increment shows each image for frames 1..19, 20..39 and 40..59. At
					// 60 the state moves on.
					if (++stateTimer < 20) {
						screenGraphics.setColor(16748544);
						screenGraphics.fillRect(0, 0, 320, 240);
						if (backgroundImage != null)
							screenGraphics.drawImage(backgroundImage, 160, 120, 3);
						break;
					}
					if (stateTimer < 40) {
						screenGraphics.setColor(16748544);
						screenGraphics.fillRect(0, 0, 320, 240);
						if (introFrameTwo != null)
							screenGraphics.drawImage(introFrameTwo, 160, 120, 3);
						break;
					}
					if (stateTimer < 60) {
						screenGraphics.setColor(16777215);
						screenGraphics.fillRect(0, 0, 320, 240);
						if (introFrameTwo != null)
							screenGraphics.drawImage(frameImage, 160, 120, 3);
						break;
					}
					state = 8;
					currentStage = 5;
					frameCounter2 = 0;
					stateTimer = 0;
					menuSubState = 0;
					break;
				case 1: {
					switch (optionsState) {
					case 0: // 音乐提示
						screenGraphics.setColor(0);
						screenGraphics.fillRect(0, 0, 320, 240);
						if (LogoScreen.logo != null) {
							screenGraphics.drawImage(LogoScreen.logo, 160, 120, 3);
							TextDrawer.drawText(screenGraphics, "关闭音乐游戏更加流畅", -1, 240 - (FontMetrics.lineHeight + 2) * 3, 16770143,
									0, 20);
							TextDrawer.drawText(screenGraphics, "是否开启音乐？", -1, 240 - ((FontMetrics.lineHeight + 2) << 1), 16770143,
									0, 20);
							TextDrawer.drawYesNo(screenGraphics, "是", "否");
							// 0x8000 answers yes and starts the music. 0x10000 answers no. Either
							// answer moves on to the logo animation.
							if ((_keysPressed & 0x8000) != 0) {
								itemDatabase.playMusic("gjlogo/gj", false, 1);
								musicEnabled = true;
								optionsState = 1;
							} else if ((_keysPressed & 0x10000) != 0) {
								musicEnabled = false;
								optionsState = 1;
							}
						}
						break;
					case 1: // Logo动画
						LogoScreen.update();
						break;
					default:
						// The same 20-frame steps are used as in sub-state 0, this time on a white
						// fill.
						if (++stateTimer < 20) {
							screenGraphics.setColor(16777215);
							screenGraphics.fillRect(0, 0, 320, 240);
							if (backgroundImage != null)
								screenGraphics.drawImage(backgroundImage, 160, 120, 3);
							break;
						}
						if (stateTimer < 40) {
							screenGraphics.setColor(16777215);
							screenGraphics.fillRect(0, 0, 320, 240);
							if (introFrameTwo != null)
								screenGraphics.drawImage(introFrameTwo, 160, 120, 3);
							break;
						}
						LogoScreen.finish();
						state = 6;
						currentStage = 5;
						frameCounter2 = 0;
						stateTimer = 0;
						menuSubState = 0;
						break;
					}
					break;
				}
				}
				break;
			}
			case 2:
				updateState();
				break;
			case 4: { // 片头动画
				// Slots are filled lazily by each scene. Only indices 0..10 are loaded in this
				// method.
				if (filmFrames == null)
					filmFrames = new Image[21];
				GraphicsUtil.clear(screenGraphics, 0);
				// The scenes chain as -4 → -3 → -1 → 0 → 1 → -2 → 2 → 3 → 4 → 5, then state 2.
				// Each scene's skip branch jumps to the same successor as its natural end, so the
				// two must be kept in sync.
				switch (currentStage) {
				case -4: {
					int top = 52;
					int left = 76;
					if (filmFrames[10] == null)
						filmFrames[10] = ImageLoader.loadImage("/film/film10.png");
					switch (scenePhase) {
					case 0:
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[10], 76, 52 - frameCounter2 / 2);
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 240, 52);
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 125, 240, 30);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "曹蛮兵：快快，侯杰跑到少林寺里面去了，大家快给我上，杀死侯杰有1000块大洋！",
								16777215, 76, 162, 176, 100);
						// The post-increment lets the counter reach 55, then clamps it back to 54.
						// The pan therefore stops at y = 52 - 54/2 = 25, and the exit test below
						// can match exactly 54.
						if (frameCounter2++ > 54) {
							frameCounter2 = 54;
						}
						// The scene ends only once the text has finished and the pan has settled.
						// It is also gated by RandomRoll.checkChance, so the hold after the text
						// can vary in length.
						if (TextDrawer.isFinished() && frameCounter2 == 54 && RandomRoll.checkChance(10)) {
							frameCounter2 = 0;
							scenePhase = 0;
							currentStage = -3;
							SceneManager.startScene(102, 48, 720, 0);
							TextDrawer.reset(false);
						}
						break;
					default:
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					// Bit 65536 or a cleared running flag skips the scene. All cached frames are
					// released, and the next scene reloads only the images it needs.
					if (isKeyPressed(65536) || !running) {
						// Skipping this scene also calls SceneManager.startScene, as the natural
						// end does, so both paths enter stage -3 in the same state.
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						// The array itself is dropped here. The next frame reallocates it at the
						// top of state 4 before stage -3 indexes it.
						filmFrames = null;
						currentStage = -3;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
						SceneManager.startScene(102, 48, 720, 0);
					}
					break;
				}
				case -3: {
					int top = 52;
					int left = 76;
					if (filmFrames[0] == null)
						filmFrames[0] = ImageLoader.loadImage("/film/film0.png");
					switch (scenePhase) {
					case 0:
						TextDrawer.drawWrapped(screenGraphics,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						updateEffects();
						if (GraphicsUtil.waitTick(screenGraphics, false, 0, 1)) {
							scenePhase = 1;
							frameCounter2 = 0;
						}
						break;
					case 1:
						TextDrawer.drawWrapped(screenGraphics,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						if (frameCounter2++ > 40) {
							frameCounter2 = 0;
							scenePhase = 2;
						}
						updateEffects();
						break;
					case 2:
						TextDrawer.drawWrapped(screenGraphics,
								"民国时期 军阀混战，军阀少帅侯杰势力最为强大，然而侯杰不知大难 即将临头……", 16777215, 76, 72, 176,
								100);
						if (GraphicsUtil.waitTick(screenGraphics, true, 2, 1)) {
							scenePhase = 0;
							currentStage = -1;
							frameCounter2 = 0;
							TextDrawer.reset(false);
						}
						updateEffects();
						break;
					default:
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = -1;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case -2: {
					int top = 52;
					int left = 76;
					if (filmFrames[9] == null)
						filmFrames[9] = ImageLoader.loadImage("/film/film9.png");
					switch (scenePhase) {
					case 0:
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[9], 76 - frameCounter2 / 2, 52);
						GraphicsUtil.fillBand(screenGraphics, 0, 252, 0, 252, 125);
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 76, 125);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "随着曹蛮一声令下，整个大帅府燃烧起来，火光冲天，少帅侯杰被困在帅府内！",
								16777215, 76, 162, 176, 100);
						if (frameCounter2++ > 58) {
							frameCounter2 = 58;
						}
						if (TextDrawer.isFinished() && frameCounter2 == 58 && RandomRoll.checkChance(10)) {
							frameCounter2 = 0;
							scenePhase = 0;
							currentStage = 2;
							TextDrawer.reset(false);
						}
						break;
					default:
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 2;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case -1: {
					int top = 52;
					int left = 76;
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
					if (filmFrames[5] == null)
						filmFrames[5] = ImageLoader.loadImage("/film/film5.png");
					if (filmFrames[7] == null)
						filmFrames[7] = ImageLoader.loadImage("/film/film7.png");
					GraphicsUtil.drawSprite(screenGraphics, filmFrames[8], 76, 52);
					GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 165, 55, 88, 70, 80, 3);
					switch (scenePhase) {
					case 0:
						if (GraphicsUtil.waitTick(screenGraphics, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1: {
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[7],
								76 + (frameCounter2 / 3) * 9 - 54, 82);
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 76, 125);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "曹蛮兵：报告曹将军，我们已经包围了少帅府，随时可以进攻。", 16777215, 76,
								162, 176, 100);
						// This holds at 21 the same way as the clamp in stage -4, so the exit test
						// can match exactly 21.
						if (frameCounter2++ > 21) {
							frameCounter2 = 21;
						}
						if (TextDrawer.isFinished() && frameCounter2 == 21 && RandomRoll.checkChance(16)) {
							frameCounter2 = 0;
							scenePhase = 2;
							TextDrawer.reset(false);
						}
						break;
					}
					case 2:
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[7], 85, 81);
						// The overlay is drawn only on odd 6-frame blocks, making it blink on for
						// 6 frames and off for 6.
						if ((frameCounter2 / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 208, 92, 13, 7, 157, 104);
						}
						TextDrawer.drawWrapped(screenGraphics, "曹蛮：今天过后我就是大帅，给我进攻，活捉侯杰！", 16777215, 76, 162, 176, 100);
						if (TextDrawer.isFinished() && RandomRoll.checkChance(16)) {
							TextDrawer.reset(false);
							frameCounter2 = 0;
							scenePhase = 3;
						}
						frameCounter2++;
						break;
					case 3:
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[7], 85, 81);
						TextDrawer.drawWrapped(screenGraphics, "曹蛮兵：是！！！", 16777215, 76, 162, 176, 100);
						frameCounter2++;
						if (TextDrawer.isFinished() && frameCounter2 > 20 && RandomRoll.checkChance(16)) {
							TextDrawer.reset(false);
							frameCounter2 = 0;
							scenePhase = 4;
							currentStage = 0;
						}
						break;
					default:
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 0;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						// Stage 0 only handles phases 4 and 5, so it must be entered with
						// scenePhase 4. With any other phase it draws nothing and never advances
						// on its own.
						scenePhase = 4;
					}
					break;
				}
				case 0: {
					int top = 52;
					int left = 76;
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
					if (filmFrames[1] == null)
						filmFrames[1] = ImageLoader.loadImage("/film/film1.png");
					switch (scenePhase) {
					case 4:
						GraphicsUtil.drawSprite(screenGraphics, filmFrames[8], 76, 52);
						// The counter runs 0..15 before the phase changes, so frameCounter2 / 2
						// covers exactly cases 0..7.
						switch (frameCounter2 / 2) {
						case 0:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 216, 78, 38, 50, 0, 0);
							break;
						case 1:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 196, 72, 58, 55, 0, 0);
							break;
						case 2:
						case 4:
						case 5:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 179, 66, 74, 61, 0, 0);
							break;
						case 3:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 171, 63, 82, 64, 0, 0);
							break;
						case 6:
						case 7:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 175, 65, 78, 62, 0, 0);
							break;
						}
						if (frameCounter2++ > 14) {
							frameCounter2 = 0;
							scenePhase = 5;
						}
						break;
					case 5:
						if ((frameCounter2 / 2) % 2 == 0) {
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 76, 52, 176, 73, 0, 72);
						} else {
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 175, 65, 78, 62, 0, 0);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[1], 211, 65, 48, 22, 88, 2);
						}
						TextDrawer.drawWrapped(screenGraphics, "啪啪啪······", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ > 56) {
							frameCounter2 = 0;
							scenePhase = 0;
							currentStage = 1;
							TextDrawer.reset(false);
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 1;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case 1: {
					int top = 52;
					int left = 76;
					if (filmFrames[2] == null)
						filmFrames[2] = ImageLoader.loadImage("/film/film2.png");
					GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 52, 88, 73, 0, 0);
					GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 52, 88, 73, 88, 0);
					switch (scenePhase) {
					case 0:
						switch (frameCounter2 / 2) {
						case 0:
						case 2:
						case 4:
						case 6:
						case 8:
						case 10:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 92, 173, 33, 0, 73);
							break;
						case 1:
						case 5:
						case 9:
						case 13:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 78, 90, 173, 35, 0, 73);
							break;
						case 3:
						case 7:
						case 11:
						case 15:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 74, 90, 173, 35, 0, 73);
							break;
						}
						TextDrawer.drawWrapped(screenGraphics, "护卫：有人偷袭，啊啊啊······", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ > 28) {
							frameCounter2 = 0;
							scenePhase = 1;
						}
						break;
					case 1:
						// The strip sinks 1 px per frame while its height shrinks by the same
						// amount. At counter 33 the height reaches 0, which is the last value
						// before the phase ends.
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 92 + frameCounter2,
								173, 33 - frameCounter2, 0, 73);
						TextDrawer.drawWrapped(screenGraphics, "护卫：有人偷袭，啊啊啊······", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ > 32) {
							frameCounter2 = 0;
							scenePhase = 2;
							TextDrawer.reset(false);
						}
						break;
					case 2:
						// The counter runs 0..17 here, so frameCounter2 / 8 stays within cases
						// 0..2.
						switch (frameCounter2 / 8) {
						case 0:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 109, 85, 16, 88, 43);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 109, 85, 16, 0,
									43);
							break;
						case 1:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 98, 85, 27, 88, 43);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 98, 85, 27, 0,
									43);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 106, 85, 19, 88, 17);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 106, 85, 19, 0,
									17);
							break;
						case 2:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 95, 85, 30, 88, 43);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 95, 85, 30, 0,
									43);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 99, 85, 26, 88, 108);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 99, 85, 26, 0,
									108);
							break;
						}
						TextDrawer.drawWrapped(screenGraphics, "曹蛮兵：曹蛮将军有令活捉侯杰，重赏1000大洋", 16777215, 86,
								162, 176, 100);
						if (frameCounter2++ > 16) {
							frameCounter2 = 0;
							scenePhase = 3;
						}
						break;
					case 3:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 81, 95, 85, 30, 88, 43);
						GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 95, 85, 30, 0, 43);
						switch ((frameCounter2 / 8) % 4) {
						case 0:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 99, 85, 26, 0, 108);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 99, 85, 26, 88,
									108);
							break;
						case 1:
						case 3:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 99, 85, 26, 88, 108);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 99, 85, 26, 0,
									108);
							break;
						case 2:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[2], 76, 99, 85, 26, 88, 17);
							GraphicsUtil.drawRegionFlipped(screenGraphics, filmFrames[2], 164, 99, 85, 26, 0, 17);
							break;
						}
						TextDrawer.drawWrapped(screenGraphics, "曹蛮兵：曹蛮将军有令活捉侯杰，重赏1000大洋", 16777215, 86,
								162, 176, 100);
						if (frameCounter2++ > 60) {
							frameCounter2 = 0;
							scenePhase = 0;
							currentStage = -2;
							TextDrawer.reset(false);
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = -2;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case 2: {
					int top = 52;
					int left = 76;
					if (filmFrames[3] == null)
						filmFrames[3] = ImageLoader.loadImage("/film/film3.png");
					GraphicsUtil.fillRect(screenGraphics, 76, 52, 176, 80);
					switch (scenePhase) {
					case 0:
						screenGraphics.drawImage(filmFrames[3], 3, 52, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (GraphicsUtil.waitTick(screenGraphics, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1:
						// The still slides right by half a pixel per frame. At 143 it sits at x
						// 74, close to the x 76 that phase 2 fixes it at.
						screenGraphics.drawImage(filmFrames[3], 3 + frameCounter2 / 2, 52, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ > 143) {
							frameCounter2 = 0;
							scenePhase = 2;
						}
						break;
					case 2:
						screenGraphics.drawImage(filmFrames[3], 76, 52, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "侯杰的儿子在混乱中身负重伤，奄奄一息！", 16777215, 86, 162, 176, 100);
						if (GraphicsUtil.waitTick(screenGraphics, true, 2, 1)) {
							scenePhase = 0;
							currentStage = 3;
							TextDrawer.reset(false);
							frameCounter2 = 0;
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 3;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case 3: {
					int top = 52;
					int left = 76;
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
					if (filmFrames[4] == null)
						filmFrames[4] = ImageLoader.loadImage("/film/film4.png");
					GraphicsUtil.drawSprite(screenGraphics, filmFrames[8], 76, 49);
					switch (scenePhase) {
					case 0:
						TextDrawer.drawWrapped(screenGraphics,
								"侯子：爸爸！\n我不想死,\n不想死······\n不想······", 16777215, 86, 159,
								176, 100);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[4], 136, 61, 60, 68, 60, 0);
						if (GraphicsUtil.waitTick(screenGraphics, false, 0, 1)) {
							scenePhase = 1;
						}
						break;
					case 1:
						// This phase has three windows. Frames 0..80 scroll the first line, frame
						// 81 swaps in the second speaker and resets the text drawer once, and
						// frames 82..132 play the second line.
						if (frameCounter2 < 81) {
							TextDrawer.drawWrapped(screenGraphics,
									"侯子：爸爸！我不想死,不想死······不想······", 16777215, 86, 159,
									176, 100);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[4], 136 + frameCounter2 / 3,
									61, 60, 68, 60, 0);
						} else if (frameCounter2 == 81) {
							TextDrawer.drawWrapped(screenGraphics,
									"侯子：爸爸！我不想死\n不想死······\n不想······", 16777215, 86,
									159, 176, 100);
							TextDrawer.reset(false);
						} else if (frameCounter2 <= 132) {
							TextDrawer.drawWrapped(screenGraphics,
									"曹蛮：哈哈哈,将军您还真是命大啊······", 16777215, 86, 159,
									176, 100);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[4],
									16 + (((frameCounter2 - 81) / 3) << 2), 56, 60, 73, 0, 0);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[4],
									163 + (frameCounter2 - 81) / 4, 61, 60, 68, 60, 0);
							GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 76, 129);
						}
						if (frameCounter2++ >= 132) {
							frameCounter2 = 0;
							scenePhase = 2;
						}
						break;
					case 2:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[4], 175, 61, 60, 68, 60, 0);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[4], 84, 56, 60, 73, 0, 0);
						TextDrawer.drawWrapped(screenGraphics, "曹蛮：哈哈哈,将军您还真是命大啊······", 16777215, 86, 159,
								176, 100);
						// Because of short-circuit evaluation, waitTick is not called until at
						// least 50 frames have passed in this phase.
						if (frameCounter2++ >= 50 && GraphicsUtil.waitTick(screenGraphics, true, 2, 1)) {
							scenePhase = 0;
							currentStage = 4;
							frameCounter2 = 0;
							TextDrawer.reset(false);
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 4;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case 4: {
					int top = 52;
					int left = 76;
					if (filmFrames[8] == null)
						filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
					if (filmFrames[5] == null)
						filmFrames[5] = ImageLoader.loadImage("/film/film5.png");
					GraphicsUtil.drawSprite(screenGraphics, filmFrames[8], 76, 52);
					// From phase 6 onward the film area is blanked before each phase draws, so
					// leftover pixels from the earlier phases do not show.
					if (scenePhase >= 6) {
						GraphicsUtil.fillBand(screenGraphics, 0, 76, 52, 176, 73);
					}
					switch (scenePhase) {
					case 0:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 185, 52, 68, 73, 0, 0);
						if ((frameCounter2 / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 203, 103, 12, 12, 68, 51);
						}
						TextDrawer.drawWrapped(screenGraphics, "侯杰：曹蛮！你背叛我！", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ >= 66) {
							frameCounter2 = 0;
							scenePhase = 1;
							TextDrawer.reset(false);
						}
						break;
					case 1:
						// The figure walks right 1 px per frame and ends at x 253. The band
						// starting at x 252 hides whatever crosses the right edge of the film
						// area.
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 185 + frameCounter2, 52, 68, 73, 0, 0);
						GraphicsUtil.fillBand(screenGraphics, 0, 252, 0, 176, 132);
						if (frameCounter2++ >= 68) {
							frameCounter2 = 0;
							scenePhase = 2;
							TextDrawer.reset(false);
						}
						break;
					case 2:
						// At counter 176 the sprite reaches -12 + 88 = 76 and its overlay reaches
						// 119, matching the fixed positions in phase 3.
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], -12 + frameCounter2 / 2, 52, 88, 73,
								80, 0);
						if ((frameCounter2 / 6) % 2 == 1) {
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5],
									-12 + frameCounter2 / 2 + 43, 92, 13, 7, 157, 104);
						}
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 76, 132);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics,
								"曹蛮：我早就对你不满了。自从我做了你的副官，不管我说什么都是错的，像你这样昏庸无能，不配做将军。",
								16777215, 86, 162, 176, 150);
						if (frameCounter2++ >= 176) {
							frameCounter2 = 0;
							scenePhase = 3;
							TextDrawer.reset(false);
						}
						break;
					case 3:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 76, 52, 88, 73, 80, 0);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 119, 92, 13, 7, 157, 104);
						GraphicsUtil.fillBand(screenGraphics, 0, 0, 0, 76, 132);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "曹蛮：今天不只你的家人,就连你也非死不可。", 16777215, 86, 162,
								176, 100);
						if (frameCounter2++ >= 40) {
							frameCounter2 = 0;
							scenePhase = 4;
						}
						break;
					case 4:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 76, 52, 88, 73, 80, 0);
						switch (frameCounter2 / 3) {
						case 0:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 119, 53, 34, 0, 73);
							break;
						case 1:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 109, 53, 34, 0, 73);
							break;
						case 2:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 99, 53, 34, 0, 73);
							break;
						case 3:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 95, 53, 34, 0, 73);
							break;
						case 4:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 92, 53, 34, 0, 73);
							break;
						case 5:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 91, 53, 34, 0, 73);
							break;
						case 6:
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 91, 53, 34, 0, 73);
							GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 172, 69, 79, 56, 53, 73);
							break;
						}
						GraphicsUtil.fillBand(screenGraphics, 0, 76, 125, 176, 70);
						if (frameCounter2++ >= 21) {
							frameCounter2 = 0;
							scenePhase = 5;
						}
						break;
					case 5:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 76, 52, 88, 73, 80, 0);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 159, 91, 53, 34, 0, 73);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 172, 69, 79, 56, 53, 73);
						if (GraphicsUtil.waitTickRegion(screenGraphics, true, 2, 1, 76, 52, 176, 73)) {
							scenePhase = 6;
							frameCounter2 = 0;
						}
						break;
					case 6:
						GraphicsUtil.fillBand(screenGraphics, 0, 76, 52, 176, 73);
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 78, 55, 174, 65, 0, 135);
						if (GraphicsUtil.waitTickRegion(screenGraphics, true, 0, 1, 76, 52, 176, 73)) {
							scenePhase = 7;
							frameCounter2 = 0;
						}
						break;
					case 7:
						GraphicsUtil.drawRegion(screenGraphics, filmFrames[5], 78, 55, 174, 65, 0, 135);
						if (GraphicsUtil.waitTickRegion(screenGraphics, true, 2, 1, 76, 52, 176, 73)) {
							scenePhase = 8;
							frameCounter2 = 0;
						}
						break;
					case 8:
						// Four white frames end this scene. Stage 5 also starts by filling the
						// same band white, so the cut looks continuous.
						GraphicsUtil.fillBand(screenGraphics, 16777215, 76, 52, 176, 73);
						if (frameCounter2++ >= 3) {
							scenePhase = 0;
							frameCounter2 = 0;
							currentStage = 5;
							TextDrawer.reset(false);
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						currentStage = 5;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
				case 5: {
					int top = 52;
					int left = 76;
					if (filmFrames[6] == null)
						filmFrames[6] = ImageLoader.loadImage("/film/film6.png");
					GraphicsUtil.fillBand(screenGraphics, 16777215, 76, 52, 176, 73);
					switch (scenePhase) {
					case 0:
						GraphicsUtil.fillRect(screenGraphics, 76, 52, 176, 73);
						screenGraphics.drawImage(filmFrames[6], 92, 30, 0);
						if (GraphicsUtil.waitTickRegion(screenGraphics, true, 0, 1, 76, 52, 176, 73)) {
							scenePhase = 1;
						}
						break;
					case 1:
						GraphicsUtil.fillRect(screenGraphics, 76, 52, 176, 73);
						// The figure drops 1 px every 6 frames. At 90 it reaches y 45, where
						// phases 2 and 3 hold it.
						screenGraphics.drawImage(filmFrames[6], 92, 30 + frameCounter2 / 6, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics,
								"悟道：侯杰 ，你被兄弟出卖，刚才已经死了，愿你通过这次教训，能重 新做人，我会在少林山下等你，来与不来由你选择！",
								16777215, 86, 162, 176, 320);
						if (frameCounter2++ >= 90) {
							frameCounter2 = 0;
							scenePhase = 2;
							TextDrawer.reset(false);
						}
						break;
					case 2:
						GraphicsUtil.fillRect(screenGraphics, 76, 52, 176, 73);
						screenGraphics.drawImage(filmFrames[6], 92, 45, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "侯杰：你···是···谁！", 16777215, 86, 162, 176, 100);
						if (frameCounter2++ >= 60) {
							scenePhase = 3;
							frameCounter2 = 0;
						}
						break;
					case 3:
						GraphicsUtil.fillRect(screenGraphics, 76, 52, 176, 73);
						screenGraphics.drawImage(filmFrames[6], 92, 45, 0);
						GraphicsUtil.endFrame(screenGraphics);
						TextDrawer.drawWrapped(screenGraphics, "侯杰：你···是···谁！", 16777215, 86, 162, 176, 100);
						// The natural end does the same cleanup as the skip branch below,
						// including dropping the array, before play moves to state 2.
						if (GraphicsUtil.waitTick(screenGraphics, true, 2, 1)) {
							for (int i = 0; i < filmFrames.length; i++) {
								filmFrames[i] = null;
							}
							scenePhase = 0;
							currentStage = -3;
							frameCounter2 = 0;
							filmFrames = null;
							TextDrawer.reset(false);
							state = 2;
						}
						break;
					}
					TextDrawer.drawText(screenGraphics, "跳过", 320, 240, 16777215, -1, 40);
					if (isKeyPressed(65536) || !running) {
						for (int i = 0; i < filmFrames.length; i++) {
							filmFrames[i] = null;
						}
						state = 2;
						filmFrames = null;
						currentStage = -3;
						TextDrawer.reset(false);
						frameCounter2 = 0;
						scenePhase = 0;
					}
					break;
				}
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
			case 5: { // 主菜单选项
				switch (subState) {
				default:
					break;
				case 0:
					// Unlock flags are rewritten every frame from subState. Entry 1 is open only
					// in subState 1, and entries 5 and 6 never are.
					levelUnlocked[0] = true;
					levelUnlocked[1] = false;
					levelUnlocked[2] = true;
					levelUnlocked[3] = true;
					levelUnlocked[4] = true;
					levelUnlocked[5] = false;
					levelUnlocked[6] = false;
					levelUnlocked[7] = true;
					break;
				case 1:
					levelUnlocked[0] = true;
					levelUnlocked[1] = true;
					levelUnlocked[2] = true;
					levelUnlocked[3] = true;
					levelUnlocked[4] = true;
					levelUnlocked[5] = false;
					levelUnlocked[6] = false;
					levelUnlocked[7] = true;
					break;
				case 2:
					levelUnlocked[0] = true;
					levelUnlocked[1] = false;
					levelUnlocked[2] = true;
					levelUnlocked[3] = true;
					levelUnlocked[4] = true;
					levelUnlocked[5] = false;
					levelUnlocked[6] = false;
					levelUnlocked[7] = true;
					break;
				}
				GraphicsUtil.clear(screenGraphics,
						0xff0000);
				GraphicsUtil.fillRect(screenGraphics, 0, 0, 320, 240);
				screenGraphics.drawImage(splashImages[1], 0, 0, 20);
				GraphicsUtil.fillRectColor(screenGraphics, 0, 295, 320, 20, 2130706432);
				// The labels are stacked in 18-px strips, one per 1-based entry. For example,
				// selectedIndex 3 reads from source y 36.
				GraphicsUtil.drawRegion(screenGraphics, splashImages[3],
						((320 - splashImages[3].getWidth()) >> 1),
						215 + ((26 - FontMetrics.lineHeight) >> 1), splashImages[3].getWidth(), 18,
						0, (selectedIndex - 1) * 18);
				// cursorAnim cycles 0..11, so cursorAnim / 3 % 3 gives 0, 1, 2, 0 and nudges the
				// arrows outward by up to 2 px.
				GraphicsUtil.drawSprite(screenGraphics, splashImages[4],
						160 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - cursorAnim / 3 % 3,
						215 + ((26 - FontMetrics.lineHeight) >> 1));
				GraphicsUtil.drawRegionFlipped(screenGraphics, splashImages[4],
						160 + (splashImages[3].getWidth() >> 1) + cursorAnim / 3 % 3, 215 + ((26 - FontMetrics.lineHeight) >> 1),
						12, 17, 0, 0);
				cursorAnim++;
				cursorAnim %= 12;
				if (isKeyPressed(49184)) {
					switch (selectedIndex) {
					case 1:
						// Every scene is loaded before the menu switches to state 18.
						for (int i = 0; i < SceneLoader.scenes.length; i++) {
							SceneLoader.loadScene(i);
						}
						confirmPending = true;
						state = 18;
						break;
					case 2:
						state = 21;
						break;
					case 3:
					case 4:
					case 5:
						stateTimer = 0;
						// This reduces to selectedIndex - 1, so entries 3..5 map to levelIndex
						// 2..4.
						levelIndex = (byte) ((selectedIndex + 1) - 1 - 1);
						state = 11;
						break;
					case 6:
						state = 0;
						break;
					case 7:
						TextDrawer.reset(false);
						state = 86;
						break;
					case 8:
						switch (subState) {
						case 0:
						case 2:
							state = 0;
							break;
						case 1:
							state = 22;
							break;
						}
						break;
					}
					// These resets run for any confirm press, even when selectedIndex matches no
					// case and the state stays the same.
					stateTimer = 0;
					menuSubState = 0;
				}
				// Movement is still read after a confirm in the same frame, so selectedIndex can
				// change even though state already has.
				if (isKeyPressed(5140)) { // 选项上移，跳过未开放项
					selectedIndex--;
					if (selectedIndex < 1) {
						selectedIndex = levelNames.length;
					}
					// This loop stops only because entry 0 is unlocked in every subState.
					// levelUnlocked must be at least as long as levelNames, and selectedIndex is
					// 1-based into it.
					while (!levelUnlocked[selectedIndex - 1]) {
						selectedIndex--;
						if (selectedIndex < 1) {
							selectedIndex = levelNames.length;
						}
					}
				} else if (isKeyPressed(10560)) { // 选项下移，跳过未开放项
					selectedIndex++;
					if (selectedIndex > levelNames.length) {
						selectedIndex = 1;
					}
					while (!levelUnlocked[selectedIndex - 1]) {
						selectedIndex++;
						if (selectedIndex > levelNames.length) {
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
				updateTitleMenu();
				break;
			case 11:
				updateOptionsMenu();
				break;
			case 14:
				updateMenu();
				break;
			case 16: // 文本展示，结束后回到之前的状态
				GraphicsUtil.drawSprite(screenGraphics, splashImages[1], 0, 0);
				// Once the text has finished, play resumes in whatever state was stored in
				// _returnState.
				if (TextDrawer.drawAndCheck(screenGraphics)) {
					state = _returnState;
				} else if (isKeyPressed(65536)) {
					TextDrawer.skipText();
				}
				break;
			case 17:
				updateState2();
				break;
			case 18:
				updateSaveLoadMenu();
				break;
			case 19:
				drawWorldMap();
				break;
			case 20: {
				drawMenuItems(menuItems, menuIndex);
				// Both directions wrap, so menuIndex always stays within menuItems.
				if (isLeftPressed(true)) {
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = menuItems.length - 1;
				}
				if (isDownPressed(true)) {
					menuIndex++;
					if (menuIndex >= menuItems.length)
						menuIndex = 0;
				}
				if (isKeyPressed(49184)) {
					switch (menuIndex) {
					default:
						break;
					}
				} else if (isKeyPressed(65536)) { // 返回
					state = 9;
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
				GraphicsUtil.clear(screenGraphics, 0);
				GraphicsUtil.fillRect(screenGraphics, 0, 0, 320, 240);
				TextDrawer.drawText(screenGraphics, "确认返回主菜单？", -1, 120, 16777215,
						0, 0);
				TextDrawer.drawYesNo(screenGraphics, "是", "否");
				if (isKeyPressed(32768)) { // 确认
					// cachedImage is dropped on both answers before System.gc, so the collector
					// can reclaim it.
					init();
					cachedImage = null;
					System.gc();
				} else if (isKeyPressed(65536)) { // 返回
					stateTimer = 0;
					state = 9;
					cachedImage = null;
					System.gc();
				}
				break;
			}
			case 86:
				showDownloadPrompt();
				break;
			}
			// This is the same release handling as in the early returns above. Each exit from this
			// method must clear _keysReleased exactly once.
			if (_keysReleased != 0) {
				_keysHeld = 0;
			}
			// 输入事件清空
			_keysReleased = 0;
			screenGraphics = null;
		} catch (Exception exception) {
			// An exception skips the key reset and leaves screenGraphics set until the next frame
			// overwrites it.
			exception.printStackTrace();
			return;
		}
	}
}
