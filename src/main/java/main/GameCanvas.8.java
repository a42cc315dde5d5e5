package main;
import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.KvMain;
import unnamed.MapLayer;
import unnamed.RandomRoll;
import unnamed.WordBanner;

public final class GameCanvas extends GameCanvas2 implements FontMetrics {
	public static CItems ITEM = new CItems();
	public static KvMain RES = new KvMain();
	public static CStage stage = new CStage();
	
	public static GDialog dialog = new GDialog();
	
	static Image[] imgNpc;
	static Image[] imgAni = new Image[3];
	private Image imgButton;
	static Image imgEnemyXX;
	static Image[] imgEffect = new Image[3];
	private static Image imgPoint;
	private static Image[] imgSplash = new Image[5];
	private static Image[] imgLand;
	
	static boolean needBackground = false;

	static int counter;

	static int frame2 = 0;

	static int index2;
	static private String[] stages = 
	{ "少林寺山下", "少林寺", "少林寺大殿", "木人巷", "大帅府", "少林寺" };

	static byte[] tempData2;
	static boolean needBreak;
	private boolean gotWheel;
	static String needString;
	private static boolean numLightOn;
	private boolean needReturnPuzzle;
	private byte state;
	private static Image[] imgB;
	// Bullets: type, x, y, dx, dy, owner index, animation frame (x and y in 1/256 pixel)
	private static int[][] sprite;
	public static boolean needLoading;
	private static long timerCombo;
	private static int comboCount;
	private static int timerCombo2;
	static boolean needCombo;
	
	private int countDown;
	private static int[][] sprite2;
	private static String[] sprite3;
	private boolean mapState;
	private Image[] MissionTalk;
	private int talkStep, talkStep3;
	
	private void setOption() {
		if ((keyState & 0x10000) != 0) {
			// Leaving returns to state 5, or to state 9 with the cursor reset when
			// needReturnPuzzle is set.
			if (!needReturnPuzzle) {
				gameState = 5;
			} else {
				menuCursor = 0;
				gameState = 9;
			}
			
			WordBanner.reset();
			return;
		}
		
		
		if(state==2){
			GraphicsUtil.fillScreen(graphics, 0);

			// (30 - fontHeight) >> 1 centres the title in a 30-pixel band; subtraction binds
			// before the shift.
			WordBanner.drawOutlinedText(graphics, "游戏设置", -1, 30 - FontMetrics.fontHeight >> 1, 0xEDFFA4, 0x693752, 20);
			String option = music?"游戏声音：开启":"游戏声音：关闭";
			WordBanner.drawOutlinedText(graphics, option, 320 - FontMetrics.font.stringWidth(option) >> 1, 120, 0x000000, 0xffffff, 20);
			
			
			WordBanner.drawSoftKeys(graphics, "更改", "返回");

			
			if (isKeyPressed(49184)){
				music = !music;
				playSoundEffect(0);
				return;
			}
			
		}else if(state==4){
			WordBanner.drawTextBox(graphics, GameData.aboutText, 160, 39, 280, null, null);
			
			
			WordBanner.drawOutlinedText(graphics, "游戏关于", -1, 30 - FontMetrics.fontHeight >> 1, 0xEDFFA4, 0x693752, 20);
			
			if (isKeyPressed(5140))
				WordBanner.scrollUp();
			
			if (isKeyPressed(10560)) {
				WordBanner.scrollDown();
				return;
			}
			
		}else if(state==3){
			
			WordBanner.drawTextBox(graphics, GameData.helpText, 160, 39, 280, null, null);
			
			WordBanner.drawOutlinedText(graphics, "游戏帮助", -1, 30 - FontMetrics.fontHeight >> 1, 0xEDFFA4, 0x693752, 20);
			
			if (isKeyPressed(5140))
				WordBanner.scrollUp();
			
			if (isKeyPressed(10560))
				WordBanner.scrollDown();
			
			
		}
		
	}
	
	
	
	/**
	 * Grows the bullet table by one row and fills the new last row; a null table means no bullet
	 * has ever been added.
	 */
	public static void addBullet(GameItem npc, int type, int x, int y,
			boolean right, int speed) {
		if (sprite == null) {
			sprite = new int[1][7];
			setBullet(0, npc, type, x, y, right, speed);
		} else {
			int[][] spriteBack = new int[sprite.length+1][7];
			
			for (int i = 0; i < sprite.length; i++) {
				for (int j = 0; j < sprite[i].length; j++) {
					spriteBack[i][j] = sprite[i][j];
				}
			}
			
			sprite = null;
			sprite = spriteBack;
			
			setBullet(sprite.length-1, npc, type, x, y, right, speed);
			
		}
	}

	/**
	 * Fills one bullet row. 14080 is 55 pixels in 1/256 units: facing right starts the bullet 55
	 * pixels toward smaller x, facing left 55 pixels toward larger x; 8192 lifts it a further 32
	 * pixels. dx is ±10 pixels per frame and dy is the given speed, both shifted into 1/256 units
	 * when moved.
	 */
	private static void setBullet(int spriteIndex, GameItem npc, int type, int x, int y,
			boolean right, int speed) {
		sprite[spriteIndex][0] = type;
		sprite[spriteIndex][1] = x - (right ? 14080 : -14080);
		sprite[spriteIndex][2] = y - npc.getBounds()[1] - 8192;
		sprite[spriteIndex][3] = right?10:(-1)*10;
		sprite[spriteIndex][4] = speed;
		sprite[spriteIndex][5] = npc.index;
		sprite[spriteIndex][6] = 0;
	}
	
	/**
	 * Needs a non-null table and an index below its length. Rows after the index move down by one,
	 * so indices held from before the call no longer match. Removing the last bullet leaves an
	 * empty table, not null.
	 */
	private static void removeBullet(short index) {
		int[][] spriteBack = new int[sprite.length-1][7];
		
		for (int i = 0; i < spriteBack.length; i++) {
			if(index==i)
				break;
			for (int j = 0; j < spriteBack[i].length; j++) {
				spriteBack[i][j] = sprite[i][j];
			}
		}
		
		for (int i = index; i < spriteBack.length; i++) {
			for (int j = 0; j < spriteBack[i].length; j++) {
				spriteBack[i][j] = sprite[i+1][j];
			}
		}
		sprite = null;
		sprite = spriteBack;
		
	}
	
	/**
	 * The checks below run in priority order and each returns early, so only the first active
	 * overlay is drawn in a frame.
	 */
	private void updateFrame() {
		if (firstStart) {
			releaseImages(true);
			for (int i = 1; i <= 4; i++)
				imgSplash[i] = ImageLoader.load("/UI/splash" + (i)
						+ ".png");
			playSoundEffect(0);
			Resources.request(GameData.resourceNames[0]);
			nextState = 5;
			subState = 1;
			return;
		}

		if (needLoading) {
			if (GraphicsUtil.drawLoading(graphics, true, 2, 1)) {
				needLoading = false;
				Resources.process();
			}
			return;
		}

		if (inScript) {
			MapLayer.draw(cameraX, cameraY, graphics);

			stage.paint();


			drawHud();

			drawScript();

			return;
		}

		if (needBreak) {
			MapLayer.draw(cameraX, cameraY, graphics);

			stage.paint();

			drawHud();

			updateBreak();

			return;
		}

		if (gotWheel) {
			MapLayer.draw(cameraX, cameraY, graphics);

			stage.paint();

			drawHud();

			updateWheel();

			return;
		}

		if (needBackground) {
			MapLayer.draw(cameraX, cameraY, graphics);

			stage.paint();
			drawDigits();
			
			drawHud();
			return;
		}
		
		
		
		
		
		if (dialog.isShowing()) {
			drawCombo(228, 90);
			
			stage.update(true);
			stage.paint();
			drawHud();


			return;
		}
		
		
		
		
		
		Resources.process();

		stage.update(true);

		Resources.update();

		
		MapLayer.draw(cameraX, cameraY, graphics);

		if (!needChurn) {
			Economy.update();
		}

		
		
		dialog.update();
		
		
		if (gameState == 7) {
			drawCombo(228, 90);
			
			stage.paint();
			
			
			if (stageId / 100 == 1 || stageId / 100 == 2 || stageId / 100 == 3) {

				GraphicsUtil.drawImage(graphics, MissionTalk[0], 0, 190+talkStep3);
				GraphicsUtil.drawImage(graphics, MissionTalk[1],  0, 150+(talkStep3/2));
				GraphicsUtil.drawImage(graphics, MissionTalk[1],  0, 180-(talkStep3/2));
				GraphicsUtil.drawImage(graphics, MissionTalk[2],  0, 170-talkStep3);
				// Bounces talkStep3 between 0 and 20, sliding the talk panels up to 20 pixels and
				// back, half that for the middle pair.
				switch (talkStep) {
				case 0:
					talkStep3++;
					if (talkStep3 >= 20)
						talkStep = 1;
					break;

				case 1:
					talkStep3--;
					if (talkStep3 == 0)
						talkStep = 0;
					break;
				}
				
			}

			
			if (countDown > 0) {
				countDown--;

				if (stageId != 1 && stageId != 2) {
					// stageId / 100 picks the name: 100 to 199 gives index 0, 600 to 699 gives
					// index 5; values outside 1 to 6 hundreds are out of range here and in
					// needString2.
					String temp = stages[stageId/100-1];
					WordBanner.drawOutlinedText(graphics, temp, -1, 240-FontMetrics.fontHeight>>1, 0, 0xFFFFFF, 20);

					WordBanner.drawOutlinedText(graphics, needString2[stageId /100-1], -1, (240-FontMetrics.fontHeight>>1)+FontMetrics.fontHeight+3, 0, 0xFFFFFF, 20);
				}
			}
			
			int tempX, tempY;
			tempX = cameraX;
			tempY = cameraY;

			if (!isHit) {
				if (sprite != null) {
					for (short i = 0; i < sprite.length; i++) {
						switch (sprite[i][0]) {
						case 1:
							int x = (sprite[i][1] >> 8) - tempX;
							int y = (sprite[i][2] >> 8) - tempY;
							graphics.setClip(x, y, 6, 3);
							graphics.setColor(0xF80000);
							graphics.fillRect(x, y, 6, 1);
							graphics.setColor(0xF86800);
							graphics.fillRect(x, y+1, 6, 1);
							graphics.setColor(0x980000);
							graphics.fillRect(x, y+2, 6, 1);
							break;
						case 2:
							x = (sprite[i][1] >> 8) - tempX;
							y = (sprite[i][2] >> 8) - tempY;
							short shortTemp = i;
							int yTemp = y;
							int xTemp = x;
							
							if (imgB[0] == null) {
								imgB[0] = ImageLoader.load("/Bullet/Bullet1.png");
							}
							// The bullet image holds two frames stacked vertically; the clip shows
							// half its height and sprite[][6] toggles 0 and 1 each draw.
							graphics.setClip(xTemp, yTemp, imgB[0].getWidth(),
									imgB[0].getHeight() / 2);
							graphics.drawImage(imgB[0],
									xTemp,
									yTemp
											- (sprite[shortTemp][6]
													* imgB[0].getHeight() / 2),
									0);

							sprite[shortTemp][6]++;
							if (sprite[shortTemp][6] >= 2)
								sprite[shortTemp][6] = 0;
							
						
							break;
						}

						for (int j = 0; j < sprite.length; j++) {
							if (sprite[j][0] > 0) {
								sprite[j][1] += (sprite[j][3] << 8);
								sprite[j][2] += (sprite[j][4] << 8);
							}
						}
					}
					
				}

				if (sprite != null)
					bull: for (short i = 0; i < sprite.length; i++) {
						GameItem xie = actors[0];
						GameItem npc = actors[sprite[i][5]];

						if (sprite[i][5] == 0) {
							for (int j = 1; j < actorCount; j++) {
								GameItem targetNpc;
								if ((targetNpc = actors[j]) == null)
									continue;
								if (targetNpc.flags[3] == false)
									continue;
							
								
								// Only targets within 320 pixels horizontally of the player are
								// tested against player bullets.
								boolean bNPCInAttackPos = (Math
										.abs(targetNpc.posX
												- actors[0].posX) >> 8) < 160*2;
								
								if (bNPCInAttackPos) {
									int distanceCache1 = targetNpc.posX;
									int distanceCache2 = targetNpc.posY;
									// The target is moved to the bullet's position only to reuse
									// its wall test, and is put back on both paths.
									targetNpc.posX = sprite[i][1];
									targetNpc.posY = sprite[i][2];

									if (targetNpc.hitsWall(
											sprite[i][3] > 0 ? true : false)
											|| GameItem.isBlocked(sprite[i][1] >> 8,
													sprite[i][3] > 0)) {
										targetNpc.posX = distanceCache1;
										targetNpc.posY = distanceCache2;

										// Removal shifts later rows, so scanning stops for this
										// frame and the remaining bullets are checked on the next
										// one.
										removeBullet(i);
										i = 0;
										if (sprite != null) {
											break bull;
										}
										break;
									}
									targetNpc.posX = distanceCache1;
									targetNpc.posY = distanceCache2;
									
									int[] temp = { -3, -3, 3, 3 };
									if (targetNpc.hitTest(sprite[i][1], sprite[i][2], temp,
											0)) {
										removeBullet(i);
										targetNpc.currentAction = 0;
										targetNpc.changeState(3, true);
										// A hit is critical when the damage exceeds the critical
										// limit. Negative damage is raised to 1, zero stays zero.
										// The shown number adds RandomRoll.nextInt(60), so it need
										// not equal the hp removed.
										int harmTemp = Economy.getAttack(0) * 20;
										boolean cResult = harmTemp > Economy.getCriticalLimit(0);

										if (harmTemp < 0)
											harmTemp = 1;
										
										targetNpc.hp -= harmTemp;
										targetNpc.damageText.show(
												targetNpc.posX >> 8,
												(targetNpc.posY >> 8)
														+ targetNpc.offsets[1], harmTemp
														+ RandomRoll.nextInt(60),
												cResult);
										i = 0;
										if (sprite != null) {
											break bull;
										}
										break;
									}
									
								}

							}
						} else {
							int distanceCache1 = xie.posX;
							int distanceCache2 = xie.posY;
							xie.posX = sprite[i][1];
							xie.posY = sprite[i][2];

							if (xie.hitsWall(
									sprite[i][3] > 0 ? true : false)
									|| GameItem.isBlocked(sprite[i][1] >> 8,
											sprite[i][3] > 0)) {
								xie.posX = distanceCache1;
								xie.posY = distanceCache2;

								removeBullet(i);
								break;
							}
							xie.posX = distanceCache1;
							xie.posY = distanceCache2;
							
							
							int[] temp = { -3, -3, 3, 3 };
							if (xie.hitTest(sprite[i][1], sprite[i][2], temp,
									0)) {
								npc.onBulletHit();
								removeBullet(i);
								break;
							}
						
							
							
						}

					}
				
			}

			
			drawDigits();
			
			// sprite2 must be non-null in this state. Each active text rises 2 pixels per frame
			// and switches off once its y drops below 190.
			for (int i = 0; i < sprite2.length; i++) {
				if (sprite2[i][0] == 1) {
					GraphicsUtil.resetClip(graphics);
					
					graphics.setColor(0xffffff);
					graphics.setFont(FontMetrics.font);
					WordBanner.drawOutlinedText(graphics, sprite3[i],
							320, sprite2[i][1], sprite2[i][2], 0,
							40);
					sprite2[i][1] -= 2;

					if (sprite2[i][1] < 190)
						sprite2[i][0] = 0;
				}
				
			}
			drawHud();

			return;
		}

	}
	
	private void drawHud(){
		if (MapLayer.hideHud)
			return;
			
		GraphicsUtil.drawImage(graphics, imgLand[0], 0, 0);

		// Bar width is proportional to hp: with a 61-pixel image, hp 30 of 60 draws 30 pixels. Max
		// hp and max mp must not be zero.
		GraphicsUtil.drawRegion(
				graphics,
				imgLand[3],
				42,
				10,
				(imgLand[3].getWidth() * Economy.getHp(0))
						/ Economy.getMaxHp(0),
				(imgLand[3].getHeight() / 2), 0, 0);
		// The mp bar uses the lower half of the same image, from source y 9.
		GraphicsUtil.drawRegion(
				graphics,
				imgLand[3],
				42,
				19,
				(61 * Economy.getMp(0))
						/ Economy.getMaxMp(0),
				(imgLand[3].getHeight() / 2) + 1, 0, 9);

		// The weapon icon strip has three equal frames, chosen by weapon index 0 to 2.
		GraphicsUtil.drawRegion(graphics, imgLand[1], 25,27,
				imgLand[1].getWidth()/3,imgLand[1].getHeight(),
				imgLand[1].getWidth()/3*Economy.getWeapon(0),0);
				
				
		boolean psilocybin = false;
		boolean meScalin = false;
		for (int i = 0; i < Economy.getItemCount(); i++) {
			// && binds tighter than ||, so the flag guards only the type 0 test. Types 0 to 3
			// light the left slot, 4 to 7 the right slot.
			if (psilocybin == false && Economy.getItem(1, i) == 0
					|| Economy.getItem(1, i) == 1
					|| Economy.getItem(1, i) == 2
					|| Economy.getItem(1, i) == 3) {
				psilocybin = true;
				continue;
			}

			if (meScalin == false && Economy.getItem(1, i) == 4
					|| Economy.getItem(1, i) == 5
					|| Economy.getItem(1, i) == 6
					|| Economy.getItem(1, i) == 7) {
				meScalin = true;
				continue;
			}

			if (meScalin == true && psilocybin == true) {
				break;
			}
		}

		graphics.setColor(psilocybin ? 0xFFFFFF : 0x9B9B9B);
		graphics.fillRect((160-imgLand[2].getWidth()/2)+6,
				(240-imgLand[2].getHeight())+6,18, 16);

		// The middle slot lights when at least 15 mp is available.
		graphics.setColor(Economy.getMp(0) >= 15 ? 0xFFFFFF
				: 0x9B9B9B);
		graphics.fillRect((160-imgLand[2].getWidth()/2)+6
				+ 17+8,(240-imgLand[2].getHeight())+6, 17, 17);

		graphics.setColor(meScalin ? 0xFFFFFF : 0x9B9B9B);
		graphics.fillRect((160-imgLand[2].getWidth()/2)+6+ 50,
				(240-imgLand[2].getHeight())+3, 17, 16);

		GraphicsUtil.drawImage(graphics, imgLand[2], 160-imgLand[2].getWidth()/2, 240-imgLand[2].getHeight());

		if (isKeyPressed(262144)) {
			// Uses the first matching item in inventory order.
			for (int i = 0; i < Economy.getItemCount(); i++) {
				if (Economy.getItem(1, i) == 0
						|| Economy.getItem(1, i) == 1
						|| Economy.getItem(1, i) == 2
						|| Economy.getItem(1, i) == 3) {
					Economy.useItem(0, Economy.getItem(1, i));
					break;
				}
			}
		} else if (isKeyPressed(524288)) {
			for (int i = 0; i < Economy.getItemCount(); i++) {
				if (Economy.getItem(1, i) == 4
						|| Economy.getItem(1, i) == 5
						|| Economy.getItem(1, i) == 6
						|| Economy.getItem(1, i) == 7) {
					Economy.useItem(0, Economy.getItem(1, i));
					break;
				}
			}
		}

		if (mapState) {
			// The minimap is world pixels divided by 8, starting 25 and 10 pixels before the
			// camera. Example: a 1280-pixel-wide map is 160 wide, so the start is kept within 0 to
			// 80. The upper clamp runs last and wins on maps narrower than the window.
			int tempMapState1 = cameraX/8-25;
			int tempMapState2 = cameraY/8-10;
			if(tempMapState1<0)
				tempMapState1 = 0;
			if(tempMapState2<0)
				tempMapState2 = 0;
			if(tempMapState1 + 80> MapLayer.columns*MapLayer.tileWidth/8){
				tempMapState1 = MapLayer.columns*MapLayer.tileWidth/8 - 80;
			}
			if(tempMapState2 + 60 > MapLayer.rows*MapLayer.tileHeight/8){
				tempMapState2 = MapLayer.rows*MapLayer.tileHeight/8 - 60;
			}
			
			graphics.translate(235, 5);
			MapLayer.drawMini(graphics, tempMapState1, tempMapState2, 80, 60);
			// 40 by 30 is the 320 by 240 screen at 1/8 scale.
			GraphicsUtil.fillAlphaRect(graphics, cameraX/8-tempMapState1, cameraY/8-tempMapState2, 40, 30, 0x22FFFFFF);
			GraphicsUtil.drawFrame(graphics, 0, 0, 80, 60);
			
			for (int i = 0; i < actorCount; i++) {
				GameItem npc;
				if ((npc = actors[i]) != null) {
					if(npc.flags[3]){
						if(npc.friendly){
							graphics.setColor(0x00ff00);
							graphics.fillRect((npc.posX>>8)/8-tempMapState1-2, (npc.posY>>8)/8-tempMapState2-4, 4, 5);
						}else if(npc.hostile) {
							graphics.setColor(0xff0000);
							graphics.fillRect((npc.posX>>8)/8-tempMapState1-2, (npc.posY>>8)/8-tempMapState2-4, 4, 5);
						}
					}
				} else {
					// With no live actor, markers come from its iTarget record: field 2 holds
					// flags, fields 7 and 8 hold positions already in pixels.
					if((iTarget[i*datalen+2]&0x08)==0) continue;
					if((iTarget[i*datalen+2]&0x80)!=0) {
						graphics.setColor(0xff0000);
						graphics.fillRect(iTarget[i*datalen+7]/8-tempMapState1-2, iTarget[i*datalen+8]/8-tempMapState2-4, 4, 5);
					} else if((iTarget[i*datalen+2]&0x40)!=0){
						graphics.setColor(0xff0000);
						graphics.fillRect(iTarget[i*datalen+7]/8-tempMapState1-2, iTarget[i*datalen+8]/8-tempMapState2-4, 4, 5);
					}
				}
				
			}
			// Drawn after the other markers so the player stays on top.
			graphics.setColor(0x00ff00);
			graphics.fillRect((actors[0].posX>>8)/8-tempMapState1-2, (actors[0].posY>>8)/8-tempMapState2-5, 4, 6);
			
			// Cancels every translation so later drawing starts at the screen origin.
			graphics.translate(0-graphics.getTranslateX(),0-graphics.getTranslateY());
		
		}

		if (!inScript && !needBreak) {
			if (!numLightOn) {
				WordBanner.drawSoftKeys(graphics, "系统", "菜单");
			}
			if (!needChurn && gameState == 7) {
				if (isKeyPressed(65536)) {
					WordBanner.setEnabled(false);
					GameItem player;
					// Returns the player to a weapon-specific animation before the menu opens.
					if ((player = actors[0]).mode == 0
							&& (player.animation == 1 || player.animation == 26 || player.animation == 30)) {
						player.attacking = false;
						player.setFrame(0);
						switch (Economy.getWeapon(0)) {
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
					imgSplash[1] = null;
					releaseImages(false);
					if (imgSplash[2] == null) {
						imgSplash[2] = ImageLoader.load("/UI/splash2.png");
					}
					if (imgPoint == null) {
						imgPoint = ImageLoader.load("/UI/point.png");
					}
					openMenu(-1, menuData);
					gameState = 17;
					return;
				}
				if (isKeyPressed(32768)) {
					gameState = 9;
					subState = 0;
					menuCursor = 0;
					RES.reset();
					releaseImages(false);
					imgSplash[2] = ImageLoader.load("/UI/splash2.png");
				}
			}
		}
		
	}
	

	/**
	 * Ignored while needCombo is set, so a running combo is not counted twice.
	 */
	public static void startComboTimer() {
		if (needCombo)
			return;
		timerCombo = System.currentTimeMillis();
		comboCount++;
		timerCombo2 = 0;
		needCombo = true;
	}
	
	private void drawCombo(int x,int y) {
		if (comboCount<1)
			return;

		// q is the elapsed time in milliseconds. The timer bar shrinks over 2000 ms: at q = 1000
		// it is 34 of 68 pixels.
		int q=(int) (System.currentTimeMillis() - timerCombo);

		GraphicsUtil.drawRegion(graphics, imgButton,
				320-imgButton.getWidth(),
				78, 141, 49, 0, 0);
		GraphicsUtil.drawRegion(graphics, imgButton,
				(320-imgButton.getWidth()) + 69, 119, (68 - ((68 * q) / 2000)),
				7, 69, 49);

		if (comboCount / 10 > 0)
			GraphicsUtil.drawNumber(graphics, imgAni[0],
					comboCount / 10, 228, 90, 29, 27, 1);
				

		// For the first two draws after a combo step the units digit sits 4 pixels higher, giving
		// a short bounce.
		switch (timerCombo2) {
		case 0:
		case 1:
			GraphicsUtil.drawNumber(
					graphics,
					imgAni[0],
					comboCount % 10, 228, 86, 29, 27, 0);

			timerCombo2++;
			break;
		default:
			GraphicsUtil.drawNumber(graphics, imgAni[0],
					comboCount % 10, 228, 90, 29, 27, 0);
			
			break;
		}
		

		// The count resets once 2000 ms pass without a new step.
		if (q >= 2000)
			comboCount = 0;

	}
	

}
