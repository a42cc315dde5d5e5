/*
 * Starts a game from an empty title slot and checks the state that a new game sets up. Screen 4
 * runs film shot -3 toward map 101. The player is at level 1 with full hp and 500 gold, item 8 is
 * equipped, and two counts in list 1 are 3 each.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void anEmptySlotStartsANewGameWithTheOpeningFilm() throws Exception {
        Device.toTitle();
        Device.open(1);
        assertEquals(18, BaseScreen.screenId);
        Device.press(Device.LEFT_SOFT);
        // Confirming an empty slot goes to state 6, the new-game question; a second confirm
        // answers yes.
        assertEquals("开始新的游戏？", 6, ((Integer) Device.field("slotMenuState")).intValue());
        Device.press(Device.LEFT_SOFT);
        assertEquals(4, BaseScreen.screenId);
        // -3 is the first shot of the opening film.
        assertEquals(-3, GameCanvas.filmShot);
        assertEquals(101, BaseScreen.mapId);
        assertEquals(1, SceneLoader.getLevel(0));
        assertEquals(500, SceneLoader.money);
        assertEquals(SceneLoader.getMaxHp(0), SceneLoader.getHp(0));
        assertEquals(8, SceneLoader.getItemId(0, 0));
        assertTrue("the starting staff is the weapon in use", SceneLoader.isEquipped(0));
        assertEquals(3, SceneLoader.getCount(1, 0));
        assertEquals(3, SceneLoader.getCount(1, 1));
    }
}
