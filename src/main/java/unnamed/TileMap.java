// The tile map renderer. The map is a plain grid of tile numbers (filled by the map loader) that
// is drawn over the level's background image with the camera's offset, and as a 1/8 minimap.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {

    private static final int SCREEN_W = 320;
    private static final int SCREEN_H = 240;

    /** Map size in tiles. */
    public static int columns = 0;
    public static int rows = 0;

    /** Tile size in pixels. */
    public static int tileWidth = 16;
    public static int tileHeight = 16;

    /**
     * columns * rows tile numbers, row by row. 0 is empty; n >= 1 is cell n - 1 of the tile
     * sheet, counted row by row, and numbers past the sheet's last cell go on into the second
     * sheet (levelN_0_tile.png).
     */
    public static short[] cells;

    /** When true the in-game HUD is not drawn. */
    public static boolean hideHud = false;

    private static Image tiles;
    private static Image tiles0;
    private static Image background;

    private TileMap() {
    }

    /** Starts with an empty map. */
    public static void init() {
        columns = 0;
        rows = 0;
        cells = null;
    }

    /**
     * Loads the level's tile sheet, second tile sheet and background image. Missing files stay
     * null and are not drawn. The grid is left as it is. flag is not used.
     */
    public static void loadTiles(String tilePath, String overlayPath, String backgroundPath, boolean flag) {
        tiles = ImageLoader.load(tilePath);
        tiles0 = ImageLoader.load(overlayPath);
        background = ImageLoader.load(backgroundPath);
    }

    /** Drops the images; the grid is kept. */
    public static void clear() {
        tiles = null;
        tiles0 = null;
        background = null;
    }

    /**
     * Draws the background (black where there is none), then every non-empty tile on screen with
     * the camera's top-left corner at map pixel (camX, camY).
     */
    public static void draw(int camX, int camY, Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (cells == null || tileWidth <= 0 || tileHeight <= 0) {
            return;
        }
        int c0 = Math.max(camX / tileWidth, 0);
        int c1 = Math.min((camX + SCREEN_W - 1) / tileWidth, columns - 1);
        int r0 = Math.max(camY / tileHeight, 0);
        int r1 = Math.min((camY + SCREEN_H - 1) / tileHeight, rows - 1);
        int count0 = cellCount(tiles);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int i = r * columns + c;
                if (i >= cells.length) {
                    return;
                }
                int t = cells[i] - 1;
                if (t < 0) {
                    continue;
                }
                Image sheet = tiles;
                if (t >= count0) {
                    t -= count0;
                    sheet = tiles0;
                    if (t >= cellCount(sheet)) {
                        continue;
                    }
                }
                int across = sheet.getWidth() / tileWidth;
                g.drawRegion(sheet, (t % across) * tileWidth, (t / across) * tileHeight, tileWidth, tileHeight,
                        Sprite.TRANS_NONE, c * tileWidth - camX, r * tileHeight - camY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static int cellCount(Image sheet) {
        if (sheet == null) {
            return 0;
        }
        return (sheet.getWidth() / tileWidth) * (sheet.getHeight() / tileHeight);
    }

    /**
     * Minimap: the map at 1/8 scale, one block per non-empty tile, showing the w x h window whose
     * top-left is minimap pixel (sx, sy), drawn at (0, 0) of the current translation.
     */
    public static void drawMini(Graphics g, int sx, int sy, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(0, 0, w, h);
        g.setColor(0x202020);
        g.fillRect(0, 0, w, h);
        int bw = Math.max(tileWidth / 8, 1);
        int bh = Math.max(tileHeight / 8, 1);
        if (cells != null) {
            g.setColor(0xA0A0A0);
            int c0 = Math.max(sx / bw, 0);
            int c1 = Math.min((sx + w) / bw, columns - 1);
            int r0 = Math.max(sy / bh, 0);
            int r1 = Math.min((sy + h) / bh, rows - 1);
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    int i = r * columns + c;
                    if (i < cells.length && cells[i] > 0) {
                        g.fillRect(c * bw - sx, r * bh - sy, bw, bh);
                    }
                }
            }
        }
        g.setClip(cx, cy, cw, ch);
    }
}
