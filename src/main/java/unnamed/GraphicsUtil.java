// Drawing helpers for the 320x240 screen: fills, clips, framed boxes, image parts (plain and
// mirrored), numbers from a digit strip, translucent rectangles, and the fades to and from black.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil {

    private static final int SCREEN_W = 320;
    private static final int SCREEN_H = 240;

    /** Alpha change per fade step; 255 / 32 gives a fade of nine frames at speed 1. */
    private static final int FADE_STEP = 32;

    // Translucent fills are drawn by tiling one cached strip of the colour.
    private static final int STRIP_W = 320;
    private static final int STRIP_H = 16;
    private static Image alphaStrip;
    private static int alphaColor;

    // beginFadeOut / beginFadeIn / drawFade.
    private static boolean fadeRunning = false;
    private static int fadeLevel = 0;
    private static int fadeTarget = 0;

    // The self-starting fades: index 0 is waitTick, index 1 is waitTickRegion.
    private static final boolean[] tickRunning = new boolean[2];
    private static final int[] tickLevel = new int[2];
    private static final int[] tickMode = new int[2];

    private GraphicsUtil() {
    }

    /** Fills the whole screen with color (within the current clip). */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
    }

    /** Resets the clip to the whole screen. Paints nothing. */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /** Sets the clip; it stays until the next setClip or resetClip. */
    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Solid fill of a rectangle; the colour comes first. */
    public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** Translucent fill of a rectangle with an 0xAARRGGBB colour (the colour comes last). */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int alpha = argb >>> 24;
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            fillRect(g, argb & 0xFFFFFF, x, y, w, h);
            return;
        }
        if (alphaStrip == null || alphaColor != argb) {
            int[] pixels = new int[STRIP_W * STRIP_H];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            alphaStrip = Image.createRGBImage(pixels, STRIP_W, STRIP_H, true);
            alphaColor = argb;
        }
        RandomRoll.drawImageClip(g, alphaStrip, x, y, w, h);
    }

    /**
     * Box filled with fill and outlined with a 1-pixel border. x == -1 centres the box
     * horizontally on the screen.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int border, int fill) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (x == -1) {
            x = (SCREEN_W - w) >> 1;
        }
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A white 1-pixel border (the minimap's frame). */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** Like drawFrame, with a second line of colour inner two pixels inside the border. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill, int inner) {
        drawFrame(g, x, y, w, h, border, fill);
        if (w > 4 && h > 4) {
            g.setColor(inner);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    /** Draws img with its top-left corner at (x, y). */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the w x h part of img whose top-left is (sx, sy) at (x, y). The part of the rectangle
     * that lies outside the image is left out; an empty rectangle draws nothing.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
        drawPart(g, img, x, y, w, h, sx, sy, false);
    }

    /** drawRegion mirrored left to right. */
    public static void drawRegionFlipped(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
        drawPart(g, img, x, y, w, h, sx, sy, true);
    }

    private static void drawPart(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy, boolean mirror) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        // The source rectangle is cut down to the image, and the destination moves with it.
        int left = Math.max(sx, 0);
        int right = Math.min(sx + w, img.getWidth());
        int top = Math.max(sy, 0);
        int bottom = Math.min(sy + h, img.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int dx;
        if (mirror) {
            dx = x + w - (right - sx);
        } else {
            dx = x + (left - sx);
        }
        g.drawRegion(img, left, top, right - left, bottom - top,
                mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                dx, y + (top - sy), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value in decimal from a digit strip: digit d is the cellW x cellH cell at source x
     * d * cellW. align 0 puts the left edge at x, 1 the right edge at x, 2 centres the number on x.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int cellW, int cellH, int align) {
        if (digits == null || cellW <= 0 || cellH <= 0) {
            return;
        }
        String s = String.valueOf(value < 0 ? -value : value);
        int width = s.length() * cellW;
        int left = x;
        if (align == 1) {
            left = x - width;
        } else if (align == 2) {
            left = x - (width >> 1);
        }
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            drawRegion(g, digits, left + i * cellW, y, cellW, cellH, d * cellW, 0);
        }
    }

    /** Returns a left-right mirrored copy of src. */
    public static Image makeMirror(Image src) {
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR);
    }

    /** Arms a fade from the scene to black; drawFade then draws it frame by frame. */
    public static void beginFadeOut() {
        fadeLevel = 0;
        fadeTarget = 255;
        fadeRunning = true;
    }

    /** Arms a fade from black to the scene; drawFade then draws it frame by frame. */
    public static void beginFadeIn() {
        fadeLevel = 255;
        fadeTarget = 0;
        fadeRunning = true;
    }

    /**
     * Draws the black overlay at the current level over the screen and steps it. Returns true
     * while the fade is still running, false once it has finished (or when none is armed).
     */
    public static boolean drawFade(Graphics g) {
        if (!fadeRunning) {
            return false;
        }
        fillAlphaRect(g, 0, 0, SCREEN_W, SCREEN_H, fadeLevel << 24);
        if (fadeLevel == fadeTarget) {
            fadeRunning = false;
            return false;
        }
        fadeLevel = step(fadeLevel, fadeTarget, FADE_STEP);
        return true;
    }

    /**
     * A fade over the whole screen that starts by itself on the first call: mode 0 fades in from
     * black, any other mode fades out to black; speed is the step per call. Returns true on the
     * call that completes it, and the next call starts a new fade. flag is not used.
     */
    public static boolean waitTick(Graphics g, boolean flag, int mode, int speed) {
        return tick(g, 0, mode, speed, 0, 0, SCREEN_W, SCREEN_H);
    }

    /** waitTick limited to the rectangle (x, y, w, h). */
    public static boolean waitTickRegion(Graphics g, boolean flag, int mode, int speed, int x, int y, int w, int h) {
        return tick(g, 1, mode, speed, x, y, w, h);
    }

    private static boolean tick(Graphics g, int n, int mode, int speed, int x, int y, int w, int h) {
        if (!tickRunning[n] || tickMode[n] != mode) {
            tickRunning[n] = true;
            tickMode[n] = mode;
            tickLevel[n] = mode == 0 ? 255 : 0;
        }
        int target = mode == 0 ? 0 : 255;
        fillAlphaRect(g, x, y, w, h, tickLevel[n] << 24);
        if (tickLevel[n] == target) {
            tickRunning[n] = false;
            return true;
        }
        tickLevel[n] = step(tickLevel[n], target, FADE_STEP * (speed > 0 ? speed : 1));
        return false;
    }

    private static int step(int level, int target, int d) {
        if (level < target) {
            return Math.min(level + d, target);
        }
        return Math.max(level - d, target);
    }
}
