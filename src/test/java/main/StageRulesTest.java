/*
 * Checks movement, combat and camera rules on live maps. The alone helper starts a map and clears
 * flags[3] on every actor but index 0. Walls and map edges stop the player, and a jump clears the
 * block in column 18. A swing hurts only a foe in front and either deals attack * 20 or doubles
 * it. The camera follows the player but stays inside the map.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageRulesTest {
    /**
     * Clears flags[3] on each actor from index 1 up, leaving actor 0, the player, as it is.
     */
    private static GameItem alone(int map) throws Exception {
        GameItem p = Device.play(map);
        for (int i = 1; i < BaseScreen.actorCount; i++) {
            BaseScreen.actors[i].flags[3] = false;
        }
        return p;
    }

    @Test
    public void wallsAndTheMapsEdgeStopThePlayerAndAJumpClearsALowWall() throws Exception {
        GameItem p = alone(101);
        // -3 is the left arrow held for 20 frames; -4 is right.
        Device.hold(-3, 20);
        assertEquals("the body (12 px each side) stops before column 0", 32, p.posX >> 8);
        Device.hold(-4, 140);
        assertEquals("the block in column 18", 272, p.posX >> 8);
        // Right stays held through the jump so the player moves over the block while in the air.
        cMIDlet.canvas.keyPressed(-4);
        Device.press(-1);
        Device.hold(-4, 30);
        assertTrue("jumped over it", p.posX >> 8 > 304);
        // Map 102 has no wall on the left, so the player stops at x 12.
        p = alone(102);
        Device.hold(-3, 30);
        assertEquals("no wall: the map's left edge", 12, p.posX >> 8);
    }

    @Test
    public void aSwingHitsOnlyInFrontAndDoublesWhenCritical() throws Exception {
        GameItem p = Device.play(101);
        BaseScreen.actors[3].flags[3] = false;
        GameItem foe = BaseScreen.actors[2];
        // A large cooldown is set on the foe so the hits alone change its hp.
        foe.cooldown = 10000;
        // Actor 2 placed at x 20 is behind the player at x 48, so the first swing leaves its 300
        // hp untouched.
        Device.put(2, 20);
        Device.press(-5);
        Device.frames(10);
        assertEquals("behind the player", 300, foe.hp);
        boolean normal = false;
        boolean critical = false;
        for (int i = 0; i < 100 && !(normal && critical); i++) {
            foe.hp = 10000;
            // Each try puts the foe 30 px in front with 10000 hp, so the hp lost is the damage of
            // one swing.
            foe.posX = p.posX + (30 << 8);
            Device.press(-5);
            Device.frames(10);
            int harm = 10000 - foe.hp;
            // With attack 5, for example, blow is 100: a normal hit takes 100 and a critical one
            // 200, and the damage text marks only the second.
            int blow = SceneLoader.getAttack(0) * 20;
            assertEquals(harm == 2 * blow, foe.damageText.critical);
            assertEquals(harm, foe.damageText.value);
            assertTrue(harm == blow || harm == 2 * blow);
            normal |= harm == blow;
            critical |= harm == 2 * blow;
        }
        assertTrue(normal && critical);
    }

    @Test
    public void theCameraFollowsThePlayerInsideTheMap() throws Exception {
        GameItem p = alone(101);
        // At x 48, 48 - 160 is below 0, so cameraX is held at 0, while cameraY is the feet at 432
        // minus 160.
        assertEquals(0, BaseScreen.cameraX);
        assertEquals(432 - 160, BaseScreen.cameraY);
        p.posX = 400 << 8;
        Device.frames(1);
        assertEquals(400 - 160, BaseScreen.cameraX);
        p.posX = 620 << 8;
        Device.frames(1);
        // 620 - 160 = 460 would pass the map's right edge, so the camera stops at 640 - 320 = 320.
        assertEquals("640 - 320", 320, BaseScreen.cameraX);
        alone(104);
        // On map 104 the feet are at 112, and 112 - 160 is below 0, so cameraY is held at 0.
        assertEquals("feet at 112: the top", 0, BaseScreen.cameraY);
        assertFalse(BaseScreen.cameraX < 0);
    }
}
