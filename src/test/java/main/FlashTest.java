/*
 * Key 0 sets off a screen-wide blow: 15 mp, damage to on-screen enemies only, and a blink read at
 * pixel (160, 60): red, then white, then neither.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlashTest {
    @Test
    public void keyZeroSpends15MpOnABlowToTheEnemiesOnScreenWithTheFlashAndBlink() throws Exception {
        Device.play(101);
        GameItem near = BaseScreen.actors[2];
        GameItem far = BaseScreen.actors[3];
        near.hp = 1000;
        int mp = SceneLoader.getMp(0);
        int blow = SceneLoader.getAttack(0) * 20 * 2;
        Device.press(Canvas.KEY_NUM0);
        assertEquals(mp - 15, SceneLoader.getMp(0));
        assertTrue("attack * 20 * 2, doubled when critical", near.hp == 1000 - blow || near.hp == 1000 - 2 * blow);
        assertEquals("off screen", 200, far.hp);
        Device.frames(1);
        assertEquals("the blink's red frame", 0xFF0000, Device.pixel(160, 60));
        Device.frames(1);
        assertEquals(0xFFFFFF, Device.pixel(160, 60));
        Device.frames(1);
        assertTrue(Device.pixel(160, 60) != 0xFFFFFF);
        // With 14 mp, one short of the cost, key 0 spends nothing and the red frame does not
        // appear.
        SceneLoader.setMp(0, 14);
        Device.press(Canvas.KEY_NUM0);
        Device.frames(1);
        assertEquals(14, SceneLoader.getMp(0));
        assertTrue(Device.pixel(160, 60) != 0xFF0000);
    }
}
