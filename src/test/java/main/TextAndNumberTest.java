/*
 * Tests TextDrawer paging and GraphicsUtil.drawNumber alignment on off-screen images. drawWrapped
 * types a page over repeated calls, and nextPage moves on until the last page. setWaiting(false)
 * sends the typing back to page 1. drawNumber draws digit cells from a strip, and the lit helper
 * finds the span of lit pixels on the first row.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.FontMetrics;
import unnamed.GraphicsUtil;
import unnamed.TextDrawer;

public class TextAndNumberTest {
    @Test
    public void typedTextTypesEachPageThenTurnsToTheNextUntilTheLast() throws Exception {
        Device.start();
        Graphics g = Image.createImage(320, 240).getGraphics();
        String text = "first line\nsecond line\nthird line";
        // The reset comes first so that a state left by another test does not carry over.
        TextDrawer.setWaiting(false);
        // One line per page: three pages.
        TextDrawer.drawWrapped(g, text, 0xffffff, 0, 0, 300, FontMetrics.lineHeight);
        // One call only starts typing, so the first page is not yet complete.
        assertFalse(TextDrawer.isPageShown());
        // Ten more calls finish typing the short first line.
        for (int i = 0; i < 10; i++) {
            TextDrawer.drawWrapped(g, text, 0xffffff, 0, 0, 300, FontMetrics.lineHeight);
        }
        assertTrue(TextDrawer.isPageShown());
        // nextPage returns true while a later page exists and starts that page untyped.
        assertTrue(TextDrawer.nextPage());
        assertFalse("the second page types from its start", TextDrawer.isPageShown());
        TextDrawer.showWholePage();
        assertTrue(TextDrawer.isPageShown());
        assertTrue(TextDrawer.nextPage());
        TextDrawer.showWholePage();
        // On the last page nextPage returns false and leaves the page shown.
        assertFalse("no page after the last", TextDrawer.nextPage());
        assertTrue(TextDrawer.isPageShown());
        TextDrawer.setWaiting(false);
        TextDrawer.drawWrapped(g, text, 0xffffff, 0, 0, 300, FontMetrics.lineHeight);
        assertFalse("a reset types the text again from page 1", TextDrawer.isPageShown());
        TextDrawer.setWaiting(false);
    }

    /**
     * Reads row 0 of a 40-px-wide image and returns the first and last x whose RGB is not black,
     * or -1 for both if none is.
     */
    private static int[] lit(Image screen) {
        int[] rgb = new int[40];
        screen.getRGB(rgb, 0, 40, 0, 0, 40, 1);
        int first = -1, last = -1;
        for (int x = 0; x < 40; x++) {
            if ((rgb[x] & 0xffffff) != 0) {
                if (first < 0) {
                    first = x;
                }
                last = x;
            }
        }
        return new int[]{first, last};
    }

    @Test
    public void drawNumberPutsItsLeftOrRightEdgeOrItsMiddleAtX() throws Exception {
        Device.start();
        // A plain white 30x1 strip makes every digit cell light all of its pixels, whichever
        // digits are drawn.
        Image digits = Image.createImage(30, 1);
        Graphics d = digits.getGraphics();
        d.setColor(0xffffff);
        d.fillRect(0, 0, 30, 1);
        // Two 3-px cells make 12 six pixels wide, about x 20. Left alignment spans 20 to 25, right
        // alignment ends before 20 (14 to 19), and centre alignment starts at 20 - 3 (17 to 22).
        int[][] expected = {{20, 25}, {14, 19}, {17, 22}};
        for (int align = 0; align < 3; align++) {
            Image screen = Image.createImage(40, 1);
            Graphics g = screen.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 40, 1);
            // 12 is two cells of 3 px: 6 px wide.
            GraphicsUtil.drawNumber(g, digits, 12, 20, 0, 3, 1, align);
            int[] span = lit(screen);
            assertEquals("align " + align, expected[align][0], span[0]);
            assertEquals("align " + align, expected[align][1], span[1]);
        }
    }
}
