/*
 * Checks the private comboCount: it rises once for each swing that reaches the foe, ignores a
 * miss, and drops to 0 after two seconds without a hit.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComboTest {
    @Test
    public void eachConnectedSwingCountsAndTwoSecondsWithoutAHitEndTheCombo() throws Exception {
        Device.play(101);
        BaseScreen.actors[3].flags[3] = false;
        GameItem foe = Device.put(2, 80);
        foe.hp = 10000;
        foe.cooldown = 1000;
        for (int i = 0; i < 3; i++) {
            foe.posX = BaseScreen.actors[0].posX + (30 << 8);
            Device.press(-5);
            Device.frames(10);
        }
        assertEquals(3, ((Integer) Device.field("comboCount")).intValue());
        foe.posX += 100 << 8;
        Device.press(-5);
        Device.frames(10);
        assertEquals("a miss does not count", 3, ((Integer) Device.field("comboCount")).intValue());
        // The timeout runs on wall-clock time, not frames, so the test sleeps past it and then
        // runs one frame.
        Thread.sleep(2100);
        Device.frames(1);
        assertEquals(0, ((Integer) Device.field("comboCount")).intValue());
    }
}
