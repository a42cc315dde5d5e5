/*
 * Checks bullets through the game's private bullets array, read with Device.field: a gunner firing
 * at the player, the player's own bullet hurting that gunner, and bullets ending at a wall or the
 * map's left edge. Each test enters a map, clears flags[3] on actors not under test, places actors
 * with Device.put, then steps single frames under a frame cap so that a failure ends in an
 * assertion instead of a hang.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BulletTest {
    @Test
    public void aGunnerShootsThePlayerAndThePlayersBulletHurtsIt() throws Exception {
        GameItem p = Device.play(101);
        // With actor 2 out, actor 3 is the gunner; at x 420 it stands 120 pixels right of the
        // player at x 300, so its shot flies left.
        BaseScreen.actors[2].flags[3] = false;
        GameItem gunner = Device.put(3, 420);
        Device.put(0, 300);
        int[][] shot = null;
        // Stops on the first frame the field reads non-null; the asserts below expect that first
        // read to hold exactly one bullet.
        for (int i = 0; i < 30 && shot == null; i++) {
            Device.frames(1);
            shot = (int[][]) Device.field("bullets");
        }
        assertNotNull("the gunner in range fires", shot);
        assertEquals(1, shot.length);
        assertEquals("flying left at 10 px a frame", -10, shot[0][3]);
        assertEquals(3, shot[0][5]);
        for (int i = 0; i < 20 && SceneLoader.getHp(0) == 100; i++) {
            Device.frames(1);
        }
        assertEquals("the owner's hit: 10 attack - 2 defense", 92, SceneLoader.getHp(0));
        assertEquals("the bullet is gone", 0, ((int[][]) Device.field("bullets")).length);
        // The player's own bullet, sent right, flies into the gunner.
        gunner.cooldown = 1000;
        // A large hp keeps the gunner alive and lets the loop below wait for the first change.
        gunner.hp = 1000;
        GameCanvas.addBullet(p, 2, p.posX, p.posY, true, 0);
        for (int i = 0; i < 30 && gunner.hp == 1000; i++) {
            Device.frames(1);
        }
        assertEquals("attack * 20", 1000 - SceneLoader.getAttack(0) * 20, gunner.hp);
        assertTrue(gunner.isHurt());
    }

    @Test
    public void aBulletStopsAtAWallOrTheMapsEdge() throws Exception {
        GameItem p = Device.play(101);
        BaseScreen.actors[1].flags[3] = false;
        BaseScreen.actors[3].flags[3] = false;
        GameCanvas.addBullet(p, 2, p.posX, p.posY, false, 0);
        int x = flyLeft();
        assertTrue("stopped by the wall of column 0", x >= 16 && x < 48);
        // Map 102 has no wall at its left end: the edge stops the bullet.
        p = Device.play(102);
        BaseScreen.actors[2].flags[3] = false;
        GameCanvas.addBullet(p, 2, p.posX, p.posY, false, 0);
        assertTrue("stopped only past x 0", flyLeft() < 10);
    }

    // Frames until the bullet is gone; the last x (pixels) it was seen at.
    private static int flyLeft() throws Exception {
        int x = -1;
        for (int i = 0; i < 30; i++) {
            int[][] b = (int[][]) Device.field("bullets");
            if (b.length == 0) {
                break;
            }
            // Positions carry 8 fractional bits, so the shift gives whole pixels; x stays -1 if no
            // bullet was ever seen.
            x = b[0][1] >> 8;
            Device.frames(1);
        }
        return x;
    }
}
