// The stage: updates and paints the actors of the current map; holds the player's spawn
// (x, y, direction, action, frame) and the copy restored from a save (saved*).
package main;

import javax.microedition.lcdui.Graphics;

import unnamed.GraphicsUtil;
import unnamed.TileMap;

public class GameState {
    // The player's spawn in pixels of the feet; x < 0 = the map's default entry.
    public static int x = -1;
    public static int y = -1;
    public static int direction = 0;
    public static int action = 0;
    public static int frame = 0;
    public static int savedX = -1;
    public static int savedY = -1;
    public static int savedDirection = 0;
    public static int savedAction = 0;
    public static int savedFrame = 0;

    // The hero's level last seen, to announce a level-up.
    private int level;

    public GameState() {
    }

    // Drops every actor; safe before any map is loaded.
    public static void clearAll() {
        BaseScreen.actors = new GameItem[0];
        BaseScreen.actorCount = 0;
        Scene.activeActor = -1;
    }

    // Per-map reset before the actors load.
    public void reset() {
        BaseScreen.isHit = false;
        level = SceneLoader.getLevel(0);
    }

    public void paint() {
        Graphics g = BaseScreen.screen;
        GraphicsUtil.setClip(g, 0, 0, 320, 240);
        for (int i = BaseScreen.actorCount - 1; i >= 0; i--) {
            if (BaseScreen.actors[i] != null) {
                BaseScreen.actors[i].paint(g);
            }
        }
    }

    public void update(boolean input) {
        if (BaseScreen.actorCount == 0 || BaseScreen.actors[0] == null) {
            return;
        }
        // The running event's steps go first: events started below begin in this frame and wait
        // from the next one.
        SceneManager.update();
        if (BaseScreen.screenId != 7) {
            return;
        }
        GameItem p = BaseScreen.actors[0];
        p.hp = SceneLoader.getHp(0);
        if (p.isHurt()) {
            if (--p.timer > 0) {
                p.move(p.left ? 256 : -256);
            } else {
                p.currentAction = 0;
                p.play(GameItem.idleAction());
            }
        } else if (p.attacking) {
            if (--p.timer == 4 && SceneLoader.getWeapon(0) != 2) {
                hitAll(p, p.attackBox(), 1);
            }
            if (p.timer <= 0) {
                p.attacking = false;
                p.currentAction = 0;
                p.play(GameItem.idleAction());
            }
        } else if (input) {
            control(p);
        }
        p.fall();
        p.tickAnimation();
        for (int i = 1; i < BaseScreen.actorCount; i++) {
            GameItem a = BaseScreen.actors[i];
            if (a == null || !a.flags[3]) {
                continue;
            }
            a.think(p);
            a.fall();
            a.tickAnimation();
            if (a.hostile && a.hp <= 0) {
                die(a);
            }
        }
        if (SceneLoader.getLevel(0) > level) {
            level = SceneLoader.getLevel(0);
            GameCanvas.addMessage("升级！等级" + level, 0x40FF40);
        }
        followCamera();
        if (SceneLoader.getHp(0) <= 0) {
            GameCanvas.showGameOver();
            return;
        }
        int e = Scene.exitAt(p.posX >> 8, p.posY >> 8);
        if (e >= 0 && !BaseScreen.eventRunning) {
            exit(Scene.exits[e]);
        }
    }

    // The exit the player stepped into: a warp, a film, the world map on the next chapter, or an
    // event that has not run yet.
    private static void exit(int[] e) {
        switch (e[4]) {
        case Scene.WARP:
            SceneManager.startScene(e[5], e[6], e[7], e[8]);
            break;
        case Scene.FILM:
            cMIDlet.game.startFilm(e[5]);
            break;
        case Scene.WORLD:
            GameCanvas.chapterFlags[e[5]] = 0;
            GameCanvas.selectedChapter = e[5];
            cMIDlet.game.loadMapImages();
            break;
        case Scene.EVENT_EXIT:
            if (SceneManager.checkEvent(e[5], true)) {
                SceneManager.prepareEvent();
                SceneManager.startEvent();
            }
            break;
        default:
            break;
        }
    }

    // Fire next to (within 32 px of) an NPC with an event runs that event, every time.
    private static boolean talk(GameItem p) {
        for (int i = 1; i < BaseScreen.actorCount; i++) {
            GameItem a = BaseScreen.actors[i];
            int ev = BaseScreen.actorRecords[i * BaseScreen.actorStep + Scene.EVENT];
            if (a != null && a.friendly && ev >= 0 && Math.abs(a.posX - p.posX) < 32 << 8
                    && SceneManager.checkEvent(ev, false)) {
                SceneManager.prepareEvent();
                SceneManager.startEvent();
                return true;
            }
        }
        return false;
    }

    // The player's keys: left/right walk 4 px a frame, up jumps, fire attacks (form 2 shoots),
    // key 0 spends 15 mp on a blow to every enemy on screen with the attack flash and the blink.
    private void control(GameItem p) {
        boolean free = !BaseScreen.inputLocked && !BaseScreen.scriptActive;
        boolean goLeft = free && (!GameCanvas3.leftReleased || GameCanvas.isLeftPressed(false));
        boolean goRight = free && (!GameCanvas3.rightReleased || GameCanvas.isRightPressed(false));
        if (GameCanvas.isFirePressed(true) && !talk(p)) {
            GameCanvas.comboActive = false;
            p.attacking = true;
            p.currentAction = 2;
            p.timer = 10;
            p.setAnimation(0, GameItem.idleAction() + 1);
            if (SceneLoader.getWeapon(0) == 2) {
                GameCanvas.addBullet(p, 2, p.posX, p.posY, !p.left, 0);
            }
            return;
        }
        if (GameCanvas.isKeyZeroPressed(true) && SceneLoader.getMp(0) >= 15) {
            SceneLoader.setMp(0, SceneLoader.getMp(0) - 15);
            GameCanvas.comboActive = false;
            GameCanvas.dialog.startFlash();
            GameCanvas.dialog.startBlink();
            hitAll(p, new int[]{BaseScreen.cameraX - (p.posX >> 8), -240, BaseScreen.cameraX + 320 - (p.posX >> 8), 240}, 2);
            return;
        }
        if (GameCanvas.isUpPressed(true)) {
            p.jump();
        }
        if (goLeft != goRight) {
            p.left = goLeft;
            p.move(goLeft ? -4 << 8 : 4 << 8);
            p.play(2);
        } else {
            p.play(GameItem.idleAction());
        }
    }

    // The player's blow lands on every live enemy inside box (pixels around his feet).
    private static void hitAll(GameItem p, int[] box, int power) {
        for (int i = 1; i < BaseScreen.actorCount; i++) {
            GameItem a = BaseScreen.actors[i];
            if (a != null && a.flags[3] && a.hostile && a.hitTest(p.posX, p.posY, box, 0)) {
                p.strike(a, power);
            }
        }
    }

    // A beaten enemy leaves; the hero gains half its hp as experience and a fifth as gold.
    private static void die(GameItem a) {
        a.flags[3] = false;
        int exp = a.maxHp / 2;
        int gold = a.maxHp / 5;
        SceneLoader.addExp(0, exp);
        SceneLoader.addGold(gold);
        GameCanvas.addMessage("经验+" + exp, 0xFFFF40);
        GameCanvas.addMessage("金钱+" + gold, 0xFFFFFF);
    }

    // Centres the camera on the player, kept inside the map.
    static void followCamera() {
        if (BaseScreen.actorCount == 0) {
            return;
        }
        GameItem p = BaseScreen.actors[0];
        int w = TileMap.columns * TileMap.tileWidth - 320;
        int h = TileMap.rows * TileMap.tileHeight - 240;
        BaseScreen.cameraX = Math.max(0, Math.min((p.posX >> 8) - 160, w));
        BaseScreen.cameraY = Math.max(0, Math.min((p.posY >> 8) - 160, h));
    }
}
