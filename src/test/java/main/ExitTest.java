/*
 * Walks the title's exit entry (8, screen 22): right soft backs out to the title; left soft turns
 * to a second page (exitState 1) without ending the MIDlet; right soft there sets screen 0 and
 * MicroEmulator releases the MIDlet within three seconds.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void backReturnsToTheTitleAndYesThenQuitEndsTheMidlet() throws Exception {
        Device.toTitle();
        Device.open(8);
        assertEquals(22, BaseScreen.screenId);
        Device.frames(1);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(5, BaseScreen.screenId);
        Device.open(8);
        Device.frames(1);
        Device.press(Device.LEFT_SOFT);
        assertEquals("yes turns to the second page", 22, BaseScreen.screenId);
        assertEquals(Integer.valueOf(1), Device.field("exitState"));
        assertFalse(Device.destroyed(200));
        Device.press(Device.RIGHT_SOFT);
        assertEquals(0, BaseScreen.screenId);
        assertTrue(Device.destroyed(3000));
    }
}
