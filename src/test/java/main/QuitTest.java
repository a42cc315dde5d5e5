/*
 * Opening title entry 2 shows screen 21 for a frame, then sets screen 0 and ends the loop, so the
 * MIDlet is destroyed within 3000 ms.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {
    @Test
    public void moreGamesOpensThePageAndQuits() throws Exception {
        Device.toTitle();
        Device.open(2);
        assertEquals(21, BaseScreen.screenId);
        Device.frames(1);
        assertEquals(0, BaseScreen.screenId);
        assertTrue("the loop ends and the MIDlet is destroyed", Device.destroyed(3000));
    }
}
