// The start-up logo: loaded by load(), drawn under the music question of state 1 sub-state 1,
// shown for a moment by update() and freed by finish().
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen {
    public static Image logo;
    // Frames the logo stays up in update().
    private static final int FRAMES = 30;
    private static int tick = 0;

    // Loads the logo. Safe to call again: an image already loaded is kept.
    public static void load() {
        tick = 0;
        if (logo == null) {
            try {
                logo = Image.createImage("/gjlogo/logo.png");
            } catch (Exception ex) {
                logo = null;
            }
        }
    }

    // One frame of the logo screen: the logo centred on white. After FRAMES frames GameCanvas
    // moves on to the box/sp frames (startupStep 2).
    public static void update() {
        Graphics g = BaseScreen.screen;
        if (g != null) {
            g.setColor(16777215);
            g.fillRect(0, 0, 320, 240);
            if (logo != null) {
                g.drawImage(logo, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (++tick >= FRAMES) {
            tick = 0;
            cMIDlet.game.startupStep = 2;
        }
    }

    public static void finish() {
        logo = null;
        tick = 0;
    }
}
