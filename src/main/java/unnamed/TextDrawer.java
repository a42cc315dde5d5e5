// Text on the screen: one-line outlined or shadowed strings, soft-key captions, line wrapping,
// the typed-out paged text box (one at a time, kept between frames until setWaiting(false)), the
// full-screen text page, and the scrollable help/about box.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextDrawer {

    private static final int SCREEN_W = 320;
    private static final int SCREEN_H = 240;

    /** Characters revealed per drawWrapped call. */
    private static final int CHARS_PER_CALL = 2;

    /** Frames a shown page of the text page stays before it turns by itself. */
    private static final int PAGE_HOLD = 40;

    /** The text that drawAndCheck shows (set it before entering the text page). */
    public static String pageText;

    // Typed text: the loaded string, its lines, lines per page, the page and the characters shown.
    private static boolean waiting = false;
    private static String text;
    private static String[] lines;
    private static int linesPerPage = 1;
    private static int page = 0;
    private static int shown = 0;

    // Text page (drawAndCheck).
    private static boolean skipped = false;
    private static int holdFrames = 0;

    // Help box (drawTextBox).
    private static String boxText;
    private static int boxWidth;
    private static String[] boxLines;
    private static int boxScroll = 0;
    private static int boxMaxScroll = 0;

    private TextDrawer() {
    }

    /**
     * One-line string in color, outlined in outline (-1 = no outline). x == -1 centres the string
     * on the screen. anchor is a Graphics anchor; 0 means TOP | LEFT.
     */
    public static void drawText(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(FontMetrics.font);
        anchor = fixAnchor(anchor);
        if (x == -1) {
            x = (SCREEN_W - FontMetrics.font.stringWidth(s)) >> 1;
            anchor = (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT;
        }
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** One-line string in color with a shadow in the second colour one pixel down and right. */
    public static void drawTextShadow(Graphics g, String s, int x, int y, int color, int shadow, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(FontMetrics.font);
        anchor = fixAnchor(anchor);
        g.setColor(shadow);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    private static int fixAnchor(int anchor) {
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        return anchor;
    }

    /** Soft-key captions in the bottom corners; null leaves that side empty. */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            drawText(g, left, 1, SCREEN_H - 1, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            drawText(g, right, SCREEN_W - 1, SCREEN_H - 1, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Typed-out paged text. The first call after setWaiting(false) takes s, wraps it to w pixels
     * (and at "\n") and cuts it into pages of h / lineHeight lines; later calls keep that text
     * until the next setWaiting(false). Each call reveals a few more characters of the current
     * page and draws what is revealed from (x, y) in color.
     */
    public static void drawWrapped(Graphics g, String s, int color, int x, int y, int w, int h) {
        if (!waiting) {
            if (s == null) {
                return;
            }
            text = s;
            lines = wrapText(s, FontMetrics.font, w);
            linesPerPage = h / FontMetrics.lineHeight;
            if (linesPerPage < 1) {
                linesPerPage = 1;
            }
            page = 0;
            shown = 0;
            waiting = true;
        }
        int total = pageChars();
        if (shown < total) {
            shown += CHARS_PER_CALL;
            if (shown > total) {
                shown = total;
            }
        }
        g.setFont(FontMetrics.font);
        g.setColor(color);
        int left = shown;
        int first = page * linesPerPage;
        for (int i = first; i < lines.length && i < first + linesPerPage && left > 0; i++) {
            String line = lines[i];
            if (line.length() > left) {
                line = line.substring(0, left);
            }
            left -= line.length();
            g.drawString(line, x, y + (i - first) * FontMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static int pageChars() {
        int n = 0;
        int first = page * linesPerPage;
        for (int i = first; i < lines.length && i < first + linesPerPage; i++) {
            n += lines[i].length();
        }
        return n;
    }

    /** True once the whole current page is visible (also when no text is loaded). */
    public static boolean isPageShown() {
        if (!waiting) {
            return true;
        }
        return shown >= pageChars();
    }

    /** The current page is still being typed. */
    public static boolean isScrolling() {
        return !isPageShown();
    }

    /** The current page is the last one (also when no text is loaded). */
    public static boolean isLastPage() {
        if (!waiting) {
            return true;
        }
        return (page + 1) * linesPerPage >= lines.length;
    }

    /** Moves to the next page and types it from the start; false (and no change) on the last page. */
    public static boolean nextPage() {
        if (isLastPage()) {
            return false;
        }
        page++;
        shown = 0;
        return true;
    }

    /** Reveals the rest of the current page at once. */
    public static void showWholePage() {
        if (waiting) {
            shown = pageChars();
        }
    }

    /** false drops the typed text, so the next drawWrapped starts a text again at page 1. */
    public static void setWaiting(boolean b) {
        waiting = b && lines != null;
        if (!b) {
            text = null;
            lines = null;
            page = 0;
            shown = 0;
        }
    }

    /** Splits s into lines of at most maxChars characters, and at "\n". */
    public static String[] wrap(String s, int maxChars) {
        if (maxChars < 1) {
            maxChars = 1;
        }
        Vector v = new Vector();
        if (s != null) {
            int start = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n') {
                    v.addElement(s.substring(start, i));
                    start = i + 1;
                } else if (i - start >= maxChars) {
                    v.addElement(s.substring(start, i));
                    start = i;
                }
            }
            if (start < s.length()) {
                v.addElement(s.substring(start));
            }
        }
        return toArray(v);
    }

    /** Splits s into lines no wider than maxWidth pixels in font f, and at "\n". */
    public static String[] wrapText(String s, Font f, int maxWidth) {
        Vector v = new Vector();
        if (s != null) {
            int start = 0;
            int width = 0;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\n') {
                    v.addElement(s.substring(start, i));
                    start = i + 1;
                    width = 0;
                    continue;
                }
                int cw = f.charWidth(c);
                // A line always takes at least one character, so a narrow box cannot stall.
                if (width + cw > maxWidth && i > start) {
                    v.addElement(s.substring(start, i));
                    start = i;
                    width = 0;
                }
                width += cw;
            }
            if (start < s.length()) {
                v.addElement(s.substring(start));
            }
        }
        return toArray(v);
    }

    private static String[] toArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * The full-screen text page: types pageText in white, turns each shown page after a short
     * hold, and returns true once the last page has been held (or skipText was called, or there
     * is no text). Then it clears pageText and the typed text.
     */
    public static boolean drawAndCheck(Graphics g) {
        if (skipped || pageText == null) {
            finishPage();
            return true;
        }
        if (text != pageText) {
            setWaiting(false);
            holdFrames = 0;
        }
        int h = FontMetrics.lineHeight * ((SCREEN_H - 32) / FontMetrics.lineHeight);
        drawWrapped(g, pageText, 0xFFFFFF, 16, 16, SCREEN_W - 32, h);
        if (isPageShown() && ++holdFrames >= PAGE_HOLD) {
            holdFrames = 0;
            if (!nextPage()) {
                finishPage();
                return true;
            }
        }
        return false;
    }

    private static void finishPage() {
        skipped = false;
        holdFrames = 0;
        pageText = null;
        setWaiting(false);
    }

    /** Ends the text page: the next drawAndCheck returns true. */
    public static void skipText() {
        skipped = true;
    }

    /**
     * Static help/about box: fills the screen black and draws s wrapped to w pixels in a column
     * centred on cx, from y down to the bottom of the screen, starting at the scrolled line. left
     * and right are soft-key captions, drawn when not null.
     */
    public static void drawTextBox(Graphics g, String s, int cx, int y, int w, String left, String right) {
        if (boxLines == null || boxWidth != w || s == null || !s.equals(boxText)) {
            boxText = s;
            boxWidth = w;
            boxLines = wrapText(s, FontMetrics.font, w);
        }
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        int visible = (SCREEN_H - 8 - y) / FontMetrics.lineHeight;
        if (visible < 1) {
            visible = 1;
        }
        boxMaxScroll = boxLines.length - visible;
        if (boxMaxScroll < 0) {
            boxMaxScroll = 0;
        }
        if (boxScroll > boxMaxScroll) {
            boxScroll = boxMaxScroll;
        }
        g.setFont(FontMetrics.font);
        g.setColor(0xFFFFFF);
        int x = cx - (w >> 1);
        for (int i = 0; i < visible && boxScroll + i < boxLines.length; i++) {
            g.drawString(boxLines[boxScroll + i], x, y + i * FontMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (left != null || right != null) {
            drawSoftKeys(g, left, right);
        }
    }

    /** Scrolls the help box up one line. */
    public static void scrollUp() {
        if (boxScroll > 0) {
            boxScroll--;
        }
    }

    /** Scrolls the help box down one line. */
    public static void scrollDown() {
        if (boxScroll < boxMaxScroll) {
            boxScroll++;
        }
    }

    /** Puts the help box back at its first line. */
    public static void reset() {
        boxScroll = 0;
    }
}
