package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapLoadingTest {
    @Test
    public void loadingAMapShowsATipAndRestoresTheSavedPosition() throws Exception {
        Device.play(101);
        int tip = ((Integer) Device.field("counter")).intValue();
        SceneLoader.pendingSlot = 0;
        GameState.savedX = 300;
        GameState.savedY = 200;
        GameState.savedDirection = 1;
        BaseScreen.mapId = 103;
        BaseScreen.screenId = 2;
        assertTrue(Device.until(7, 200));
        assertEquals((tip + 1) % GameData.getTips().length, ((Integer) Device.field("counter")).intValue());
        GameItem p = BaseScreen.actors[0];
        assertEquals(300, p.posX >> 8);
        assertTrue(p.left);
        assertEquals(-1, SceneLoader.pendingSlot);
        // The saved feet were above map 103's floor (row 23): the player lands on it.
        Device.frames(30);
        assertEquals(23 * 16, p.posY >> 8);
        assertFalse(BaseScreen.scriptActive);
    }
}
