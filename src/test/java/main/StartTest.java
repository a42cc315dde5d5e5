/*
 * Runs the start-up path: logo on screen 1, the music question on screen 8, loading on screen 6,
 * then the title on screen 5. Answering yes with left soft turns sound on, so the title plays the
 * "menu" track.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenMusicQuestionThenLoadingThenTitle() throws Exception {
        Device.start();
        assertEquals(1, BaseScreen.screenId);
        assertTrue(Device.until(8, 200));
        Device.frames(2);
        Device.press(Device.LEFT_SOFT);
        assertTrue(BaseScreen.soundOn);
        // Loading (screen 6) follows within 5 frames, and the title follows within 300 frames.
        assertTrue(Device.until(6, 5));
        assertTrue(Device.until(5, 300));
        assertEquals("menu", GameCanvas.soundPlayer.currentSound);
    }
}
