/*
 * Plays the opening film by skipping each scene after five frames and counts the scenes until
 * screen 4 is left. The game must then be loading map 101, and that map's entry script must run
 * while the loader is still on screen 2. Once play resumes, the player stands at x 48 and y 432,
 * and actor 0 is active.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OpeningFilmTest {
    @Test
    public void aNewGameRunsTheFilmScenesWhichEndOnMap101WithItsEntryScript() throws Exception {
        Device.toTitle();
        Device.open(1);
        Device.press(Device.LEFT_SOFT);
        Device.frames(2);
        Device.press(Device.LEFT_SOFT);
        assertEquals(4, BaseScreen.screenId);
        int scenes = 0;
        // Each turn runs five frames and then skips with right soft; the cap of 20 stops a film
        // that never ends.
        for (int i = 0; i < 20 && BaseScreen.screenId == 4; i++, scenes++) {
            Device.frames(5);
            Device.press(Device.RIGHT_SOFT);
        }
        assertEquals("-3 -1 0 1 -2 2 3 4 5, each skipped", 9, scenes);
        assertEquals(2, BaseScreen.screenId);
        assertEquals(101, BaseScreen.mapId);
        boolean script = false;
        // Polls frame by frame for up to 100 frames, because the script starts some frames after
        // the map is loaded.
        for (int i = 0; i < 100 && !script; i++) {
            Device.frames(1);
            script = BaseScreen.scriptActive;
        }
        assertTrue("the entry script of map 101 holds the loader", script && BaseScreen.screenId == 2);
        assertTrue(Device.untilPlay(300));
        GameItem p = BaseScreen.actors[0];
        assertEquals(48, p.posX >> 8);
        // 27 * 16 = 432 pixels, where the player's y lands.
        assertEquals(27 * 16, p.posY >> 8);
        assertEquals(0, Scene.activeActor);
    }
}
