/*
 * Saves slot 0 with the player at x 300 facing left, then loads it and runs the loading screen
 * until play resumes on screen 7. The tip index must move on by one, wrapping over the tip list.
 * The player's place and facing must return, with no slot pending and no script running.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapLoadingTest {
    @Test
    public void loadingASaveShowsATipAndRestoresThePlayersPlace() throws Exception {
        GameItem p = Device.play(101);
        int tip = ((Integer) Device.field("tipIndex")).intValue();
        Device.put(0, 300);
        p.left = true;
        SceneLoader.saveGame(0);
        SceneLoader.loadGame(0);
        assertEquals(101, BaseScreen.mapId);
        BaseScreen.screenId = 2;
        assertTrue(Device.until(7, 200));
        // With, say, 5 tips and tipIndex 4 before the load, the expected index is (4 + 1) % 5 = 0.
        assertEquals((tip + 1) % GameData.getTips().length, ((Integer) Device.field("tipIndex")).intValue());
        p = BaseScreen.actors[0];
        // Positions keep 8 fraction bits, so >> 8 gives whole pixels.
        assertEquals(300, p.posX >> 8);
        assertTrue(p.left);
        assertEquals(-1, SceneLoader.pendingSlot);
        assertFalse(BaseScreen.scriptActive);
    }
}
