/*
 * hideNotify pauses the title and marks a resume as pending. Paused frames draw black and run no
 * screen logic. showNotify ends the pause, but the pending mark stays until the next key.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SuspendTest {
    @Test
    public void hidingPausesUntilShownAndTheNextKeyRestartsTheMusic() throws Exception {
        Device.toTitle();
        cMIDlet.canvas.hideNotify();
        assertTrue(BaseScreen.paused);
        assertTrue(BaseScreen.resumePending);
        Device.frames(1);
        // The point at (5, 5) is black while paused.
        assertEquals("the paused screen is black", 0, Device.pixel(5, 5));
        assertEquals("and nothing else runs", 5, BaseScreen.screenId);
        cMIDlet.canvas.showNotify();
        assertFalse(BaseScreen.paused);
        // The press of the next key restarts the track; its release still counts as a press.
        Device.choose(0, 1);
        assertFalse(BaseScreen.resumePending);
        // Down once from entry 1 reaches entry 2, whose confirm opens screen 21, as in the quit
        // test.
        assertEquals(21, BaseScreen.screenId);
    }
}
