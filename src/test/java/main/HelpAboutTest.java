/*
 * Compares whole frames to check the help and about pages: help (title entry 4, screen 11,
 * optionPage 3) scrolls with down and returns exactly with up; about (entry 5, optionPage 4) draws
 * something other than help.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HelpAboutTest {
    /**
     * Copies all 320x240 pixels of the last painted frame, using a scanline of 320.
     */
    private static int[] screen() {
        int[] rgb = new int[320 * 240];
        Device.frame.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }

    @Test
    public void helpScrollsDownAndUpAndBackReturnsToTheTitle() throws Exception {
        Device.toTitle();
        Device.open(4);
        assertEquals(11, BaseScreen.screenId);
        assertEquals(Byte.valueOf((byte) 3), Device.field("optionPage"));
        Device.frames(1);
        int[] top = screen();
        Device.press(Device.DOWN);
        Device.frames(1);
        assertFalse("the help text moved up one line", Arrays.equals(top, screen()));
        Device.press(Device.UP);
        Device.frames(1);
        // Pixel-for-pixel equality shows up undid the down scroll exactly.
        assertTrue(Arrays.equals(top, screen()));
        Device.press(Device.RIGHT_SOFT);
        assertEquals(5, BaseScreen.screenId);
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        Device.toTitle();
        Device.open(5);
        assertEquals(Byte.valueOf((byte) 4), Device.field("optionPage"));
        Device.frames(1);
        int[] about = screen();
        Device.press(Device.RIGHT_SOFT);
        Device.open(4);
        Device.frames(1);
        assertFalse("help and about draw different texts", Arrays.equals(about, screen()));
    }
}
