/*
 * Presents a full-screen canvas that hands painting to cMIDlet.game and runs its game loop on a
 * separate thread. It turns key and touch events into bit masks stored in BaseScreen's shared key
 * state. Presses, repeats and drags replace heldKeys with one mask. A release clears that bit from
 * heldKeys when heldMask includes it, and otherwise adds it to pressedKeys. Touches are first
 * mapped to key codes by rectangles chosen per screen. Hiding and showing the canvas suspends and
 * resumes GameCanvas.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas3 extends FullCanvas implements Runnable {
    public static boolean leftReleased = true;
    public static boolean rightReleased = true;

    public GameCanvas3() {
        setFullScreenMode(true);
    }

    protected final void paint(final Graphics g) {
        cMIDlet.game.paint(g);
    }

    public final void run() {
        cMIDlet.game.runGame();
    }

    /**
     * Makes this canvas current before starting the thread, so runGame runs off the caller's
     * thread. Each call starts another thread.
     */
    public final void start() {
        Display.getDisplay(cMIDlet.midlet).setCurrent(this);
        new Thread(this).start();
    }

    public static void hideScreen() {
        // In MIDP, passing null to setCurrent asks the device to move the application to the
        // background.
        Display.getDisplay(cMIDlet.midlet).setCurrent(null);
    }

    /**
     * Works on cMIDlet.canvas rather than an instance. serviceRepaints blocks until the queued
     * paint has run, so the frame is on screen before this returns.
     */
    public static void refreshScreen() {
        cMIDlet.canvas.repaint();
        cMIDlet.canvas.serviceRepaints();
    }

    public final void keyPressed(final int keyCode) {
        // Only presses, repeats and pointer presses and drags check inputLock. Releases are always
        // processed, so a release during the lock still updates the key state.
        if (BaseScreen.inputLock > 0) {
            return;
        }
        final int m = GameCanvas.keyToMask(keyCode);
        // leftReleased and rightReleased stay false while the left (4112) or right (8256) key is
        // down.
        if (m == 4112) {
            leftReleased = false;
        }
        if (m == 8256) {
            rightReleased = false;
        }
        // Assigning rather than OR-ing means only the most recently pressed key counts as held.
        BaseScreen.heldKeys = m;
    }

    public final void keyReleased(final int keyCode) {
        final int m = GameCanvas.keyToMask(keyCode);
        if (m == 4112) {
            leftReleased = true;
        }
        if (m == 8256) {
            rightReleased = true;
        }
        // Keys in heldMask count while held and are cleared on release. Any other key is
        // registered in pressedKeys only when it is released.
        if ((BaseScreen.heldMask & m) != 0x0) {
            BaseScreen.heldKeys &= ~m;
        }
        else {
            BaseScreen.pressedKeys |= m;
        }
    }

    /**
     * Re-asserts the held mask but leaves leftReleased and rightReleased unchanged.
     */
    public final void keyRepeated(final int keyCode) {
        if (BaseScreen.inputLock > 0) {
            return;
        }
        final int m = GameCanvas.keyToMask(keyCode);
        BaseScreen.heldKeys = m;
    }

    protected final void pointerPressed(final int x, final int y) {
        if (BaseScreen.inputLock > 0) {
            return;
        }
        // A touch outside every area yields key code 0 before masking.
        final int m = GameCanvas.keyToMask(translatePointer(x, y));
        BaseScreen.heldKeys = m;
    }

    protected final void pointerReleased(final int x, final int y) {
        final int m = GameCanvas.keyToMask(translatePointer(x, y));
        if ((BaseScreen.heldMask & m) != 0x0) {
            BaseScreen.heldKeys &= ~m;
        }
        else {
            BaseScreen.pressedKeys |= m;
        }
    }

    protected final void pointerDragged(final int x, final int y) {
        if (BaseScreen.inputLock > 0) {
            return;
        }
        final int m = GameCanvas.keyToMask(translatePointer(x, y));
        BaseScreen.heldKeys = m;
    }

    // Maps touch areas of the current screen to key codes
    private static int translatePointer(final int x, final int y) {
        // Screen 7 adds star, zero and pound areas to the two bottom-corner areas that return -6
        // and -7. Screens 17 and 20 move the -6 and -7 areas to the dialog row at y 204.
        switch (BaseScreen.screenId) {
            case 7: {
                if (isInside(x, y, 0, 300, 40, 20)) {
                    return -6;
                }
                if (isInside(x, y, 200, 300, 40, 20)) {
                    return -7;
                }
                if (isInside(x, y, 85, 293, 24, 28)) {
                    return KEY_STAR;
                }
                if (isInside(x, y, 134, 293, 24, 28)) {
                    return KEY_POUND;
                }
                // Because isInside excludes edges, x 109, 110 and 134 hit none of the three
                // 24-pixel areas.
                return isInside(x, y, 110, 293, 24, 28) ? KEY_NUM0 : 0;
            }
            case 17:
            case 20: {
                if (isInside(x, y, 72, 204, 40, 20)) {
                    return -6;
                }
                if (isInside(x, y, 208, 204, 40, 20)) {
                    return -7;
                }
                return 0;
            }
            default: {
                if (isInside(x, y, 0, 300, 40, 20)) {
                    return -6;
                }
                if (isInside(x, y, 200, 300, 40, 20)) {
                    return -7;
                }
                return 0;
            }
        }
    }

    protected final void hideNotify() {
        GameCanvas.suspend();
    }

    protected final void showNotify() {
        GameCanvas.resume();
    }

    /**
     * Uses strict bounds on all sides, so the point (0, 310) misses the area (0, 300, 40, 20).
     */
    private static boolean isInside(final int px, final int py, final int x, final int y, final int w, final int h) {
        return px > x && px < x + w && py > y && py < y + h;
    }
}
