/*
 * Dies on map 103 (3 hp against an enemy with attack 50) and checks game over (screen 9); right
 * soft loads a fresh game on map 101 with 100 hp, and after a second death left soft goes to the
 * title.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void deathShowsGameOverWhichStartsANewGameOrGoesBackToTheTitle() throws Exception {
        Device.play(103);
        SceneLoader.setHp(0, 3);
        BaseScreen.actors[2].attack = 50;
        assertTrue("the enemy's blows end the game", Device.until(9, 300));
        assertEquals(0, SceneLoader.getHp(0));
        Device.frames(1);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(2, BaseScreen.screenId);
        assertTrue(Device.untilPlay(400));
        assertEquals("a new game, without the film", 101, BaseScreen.mapId);
        assertEquals(100, SceneLoader.getHp(0));
        SceneLoader.setHp(0, 0);
        Device.frames(2);
        Device.press(Device.LEFT_SOFT);
        assertEquals(5, BaseScreen.screenId);
    }
}
