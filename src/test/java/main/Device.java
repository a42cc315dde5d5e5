package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet on MicroEmulator's device without a window, once per test JVM, and
 * drives it as a player would: keys through GameCanvas3, frames through GameCanvas.paint on an
 * off-screen 320x240 image.
 */
final class Device {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;
    static Image frame;

    private Device() {
    }

    static synchronized void start() throws InterruptedException {
        if (cMIDlet.canvas == null) {
            Headless.main(new String[]{"--appclassloader", "system", "main.cMIDlet"});
            for (int i = 0; i < 200 && cMIDlet.canvas == null; i++) {
                Thread.sleep(10);
            }
            frame = Image.createImage(320, 240);
            // The test takes the frames: another screen is made current, so the loop's repaints
            // draw nothing. That hides the game's canvas, which pauses the game; the pause is
            // then lifted as a resume would, without the swallowed first key.
            Display.getDisplay(cMIDlet.midlet).setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
            for (int i = 0; i < 200 && !BaseScreen.paused; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(100);
            BaseScreen.paused = false;
            BaseScreen.resumePending = false;
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            cMIDlet.game.paint(frame.getGraphics());
        }
    }

    /** A whole press (down, up) followed by the frame that sees it. */
    static void press(int keyCode) {
        cMIDlet.canvas.keyPressed(keyCode);
        cMIDlet.canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Runs frames until the screen state is the one wanted, at most n frames. */
    static boolean until(int screenId, int n) {
        for (int i = 0; i < n && BaseScreen.screenId != screenId; i++) {
            frames(1);
        }
        return BaseScreen.screenId == screenId;
    }

    /**
     * Start-up to the title menu: logo, music question answered no, loading bar. In a JVM that
     * already started, the game's own init() goes back to the title.
     */
    static void toTitle() throws InterruptedException {
        if (cMIDlet.canvas != null) {
            cMIDlet.game.init();
            return;
        }
        start();
        until(8, 200);
        frames(2);
        press(RIGHT_SOFT);
        until(5, 300);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Title menu: moves the 1-based cursor with up/down presses, then confirms. */
    static void choose(int ups, int downs) {
        for (int i = 0; i < ups; i++) {
            press(UP);
        }
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    /** Title menu: presses down until the cursor is on the 1-based entry, then confirms. */
    static void open(int entry) throws Exception {
        for (int i = 0; i < 8 && ((Integer) field("selectedIndex")).intValue() != entry; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    /** A private field of the game, read as a test sees the screen it draws. */
    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(cMIDlet.game);
    }

    /** Sets a private field of the game, as the engine's own code would. */
    static void set(String name, Object value) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(cMIDlet.game, value);
    }

    /** A new game from the title (every save slot emptied first), film skipped, up to play. */
    static void play() throws Exception {
        toTitle();
        for (int i = 0; i < 3; i++) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(SceneLoader.recordStoreName + i);
            } catch (Exception e) {
            }
        }
        open(1);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        for (int i = 0; i < 40 && BaseScreen.screenId == 4; i++) {
            frames(5);
            press(RIGHT_SOFT);
        }
        untilPlay(400);
        // The in-game menu's cursor, as leaving that menu leaves it.
        set("gameMenuIndex", Integer.valueOf(0));
    }

    /** Presses keys in turn, a frame between each. */
    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            press(codes[i]);
            frames(1);
        }
    }

    /** Dismisses the message box and returns the text it showed. */
    static String message() {
        String text = BaseScreen.dialogActive ? GameCanvas.pendingText : null;
        for (int i = 0; i < 5 && BaseScreen.dialogActive; i++) {
            press(LEFT_SOFT);
        }
        return BaseScreen.dialogActive ? null : text;
    }

    /** True once MicroEmulator has let go of the game's MIDlet (destroyApp and notifyDestroyed ran). */
    static boolean destroyed(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10 && org.microemu.MIDletBridge.getCurrentMIDlet() == cMIDlet.midlet; i++) {
            Thread.sleep(10);
        }
        return org.microemu.MIDletBridge.getCurrentMIDlet() != cMIDlet.midlet;
    }

    /** Holds a key down for n frames, then lets it go (the release lands in the next frame). */
    static void hold(int keyCode, int n) {
        cMIDlet.canvas.keyPressed(keyCode);
        frames(n);
        cMIDlet.canvas.keyReleased(keyCode);
    }

    /** Runs frames until play (state 7), confirming the lines of any script on the way. */
    static boolean untilPlay(int n) {
        for (int i = 0; i < n && BaseScreen.screenId != 7; i++) {
            frames(1);
            if (BaseScreen.scriptActive) {
                frames(30);
                press(LEFT_SOFT);
            }
        }
        return BaseScreen.screenId == 7;
    }

    /** From the title: a new game on map id at its default entry, without the entry script. */
    static GameItem play(int id) throws Exception {
        toTitle();
        SceneLoader.reset(true);
        GameCanvas.newGame = false;
        SceneLoader.enterMap(id);
        until(7, 400);
        return BaseScreen.actors[0];
    }

    /** The actor of the current map at index i, at x pixels on the player's floor. */
    static GameItem put(int i, int x) {
        GameItem a = BaseScreen.actors[i];
        a.posX = x << 8;
        a.posY = BaseScreen.actors[0].posY;
        return a;
    }
}
