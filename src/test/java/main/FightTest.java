/*
 * Plays a melee fight on map 101 against actor 2, with actor 3 taken out through flags[3].
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void thePlayerWalksUpToAnEnemyTakesItsBlowsAndBeatsIt() throws Exception {
        GameItem p = Device.play(101);
        GameItem foe = BaseScreen.actors[2];
        BaseScreen.actors[3].flags[3] = false;
        Device.hold(-4, 15);
        // Start at x 48 plus 15 held frames at 4 px each: 48 + 60 = 108.
        assertEquals("walked right 4 px a frame", 48 + 60, p.posX >> 8);
        assertEquals(2, p.animation);
        // Waits up to 100 frames for the foe to close within 36 pixels (36 << 8 in fixed point).
        for (int i = 0; i < 100 && foe.posX - p.posX > 36 << 8; i++) {
            Device.frames(1);
        }
        assertTrue("the enemy came up and faces the player", foe.left);
        Device.frames(40);
        assertTrue("its blows cost 12 - 2 hp each", SceneLoader.getHp(0) < 100 && (100 - SceneLoader.getHp(0)) % 10 == 0);
        int money = SceneLoader.money;
        // Swings until the foe's flags[3] drops, at most 20 times, 10 frames apart.
        for (int i = 0; i < 20 && foe.flags[3]; i++) {
            Device.press(-5);
            Device.frames(10);
        }
        assertFalse(foe.flags[3]);
        assertEquals("150 experience less the 100 that level 2 took", 50, SceneLoader.getExp(0));
        assertEquals(money + 60, SceneLoader.money);
        assertEquals("150 experience passes the 100 of level 1", 2, SceneLoader.getLevel(0));
        // Both the experience gain and the level-up must be among the floating texts.
        String[] texts = (String[]) Device.field("floatMessages");
        assertTrue(java.util.Arrays.asList(texts).contains("经验+150"));
        assertTrue(java.util.Arrays.asList(texts).contains("升级！等级2"));
    }
}
