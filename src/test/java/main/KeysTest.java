/*
 * Checks how raw key codes become bit masks and how presses, holds and releases are tracked.
 * keyToMask gives each code its bits. Canvas keyPressed and keyReleased fill BaseScreen.heldKeys
 * and the one-frame press that GameCanvas.isKeyPressed reports. A frame clears both.
 * BaseScreen.heldMask marks keys that only ever count as held.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeysTest {
    @Test
    public void arrowsAndFireCarryTheBitOfTheirNumberKey() {
        // Each arrow or fire code carries its own bit, 1024 to 16384, plus the bit of its number
        // key, so callers testing either bit see it.
        assertEquals(1024 | GameCanvas.keyToMask(Canvas.KEY_NUM2), GameCanvas.keyToMask(-1));
        assertEquals(2048 | GameCanvas.keyToMask(Canvas.KEY_NUM8), GameCanvas.keyToMask(-2));
        assertEquals(4096 | GameCanvas.keyToMask(Canvas.KEY_NUM4), GameCanvas.keyToMask(-3));
        assertEquals(8192 | GameCanvas.keyToMask(Canvas.KEY_NUM6), GameCanvas.keyToMask(-4));
        assertEquals(16384 | GameCanvas.keyToMask(Canvas.KEY_NUM5), GameCanvas.keyToMask(-5));
        // The soft keys -6 and -7 carry a single bit each and share nothing with a number key.
        assertEquals(32768, GameCanvas.keyToMask(-6));
        assertEquals(65536, GameCanvas.keyToMask(-7));
        // 49184 is 32768 + 16384 + 32, so KEY_NUM5's own bit is 32, the bit the next test sees
        // held.
        assertEquals("confirm in menus is the left soft key, fire or 5", 49184,
                GameCanvas.keyToMask(-6) | GameCanvas.keyToMask(-5) | GameCanvas.keyToMask(Canvas.KEY_NUM5));
    }

    @Test
    public void aKeyCountsAsPressedOnceReleasedAndOnlyForOneFrame() throws Exception {
        Device.toTitle();
        // While the key is down it is only held (bit 32 in heldKeys); the press is reported after
        // the release.
        cMIDlet.canvas.keyPressed(Canvas.KEY_NUM5);
        assertFalse(GameCanvas.isKeyPressed(32));
        assertEquals(32, BaseScreen.heldKeys);
        cMIDlet.canvas.keyReleased(Canvas.KEY_NUM5);
        assertTrue(GameCanvas.isKeyPressed(32));
        assertFalse(GameCanvas.isKeyPressed(64));
        // After the frame run with screenId 16, the press has lasted one frame and nothing is
        // held.
        BaseScreen.screenId = 16;
        Device.frames(1);
        assertFalse(GameCanvas.isKeyPressed(32));
        assertEquals(0, BaseScreen.heldKeys);
    }

    @Test
    public void theUpKeyHeldIsSeenByACallerAskingForHeldKeys() throws Exception {
        Device.play(101);
        cMIDlet.canvas.keyPressed(Device.UP);
        assertTrue(GameCanvas.isUpPressed(false));
        assertFalse("not a press until it is let go", GameCanvas.isUpPressed(true));
        cMIDlet.canvas.keyReleased(Device.UP);
        Device.frames(1);
    }

    @Test
    public void aKeyInHeldMaskIsOnlyHeldAndNeverAPress() throws Exception {
        Device.toTitle();
        // 4112 is 4096 | 16, the bits that keyToMask(-3) gives, so the left key goes into heldMask
        // in full.
        BaseScreen.heldMask = 4112;
        cMIDlet.canvas.keyPressed(-3);
        assertEquals(4112, BaseScreen.heldKeys);
        // leftReleased stays false until the release, and the release leaves pressedKeys at 0.
        assertFalse(GameCanvas3.leftReleased);
        cMIDlet.canvas.keyReleased(-3);
        assertEquals(0, BaseScreen.heldKeys);
        assertEquals(0, BaseScreen.pressedKeys);
        assertTrue(GameCanvas3.leftReleased);
        // heldMask is static and is shared by later tests, so it is put back to 0.
        BaseScreen.heldMask = 0;
    }
}
