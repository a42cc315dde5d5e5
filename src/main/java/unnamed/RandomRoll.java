// Random chances and numbers from one shared generator, plus two skin-image helpers: filling a box
// with a menu image and drawing an image part at an anchor.
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RandomRoll {

    private static final Random rnd = new Random();

    private RandomRoll() {
    }

    /** True with a chance of 1 in n (always true for n <= 1). */
    public static boolean roll(int n) {
        if (n <= 1) {
            return true;
        }
        return rnd.nextInt(n) == 0;
    }

    /** True with a chance of n percent. */
    public static boolean percent(int n) {
        return rnd.nextInt(100) < n;
    }

    /** A uniform int in [0, n); 0 when n <= 0. */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return rnd.nextInt(n);
    }

    /**
     * Fills the box (x, y, w, h) with img: the image is repeated from the box's top-left corner
     * and cut at the box's edges, so a large image is cropped and a small one tiled.
     */
    public static void drawImageClip(Graphics g, Image img, int x, int y, int w, int h) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        int iw = img.getWidth();
        int ih = img.getHeight();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int yy = y; yy < y + h; yy += ih) {
            for (int xx = x; xx < x + w; xx += iw) {
                g.drawImage(img, xx, yy, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws the w x h part of img at (sx, sy) so that its anchor point is at (x, y). The part is
     * cut down to the image first.
     */
    public static void drawRegionAt(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        if (img == null) {
            return;
        }
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
