/*
 * Turns the minimap on through the pause menu and checks its pixels. Before that, the player's dot
 * pixel is not green. Afterwards the dot is green and solid cells are drawn grey. The same key
 * sequence then turns the map off again.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MinimapTest {
    @Test
    public void thePauseMenuTurnsOnTheMinimapWithThePlayersDot() throws Exception {
        Device.play(101);
        // The player at (48, 432) with the camera at (0, 272): his dot is at 235 + 48/8 - 2,
        // 5 + 432/8 - (272/8 - 10) - 5 on the screen.
        Device.frames(1);
        assertTrue(Device.pixel(241, 32) != 0x00ff00);
        // Left soft opens the pause menu, down moves to the map entry and left soft toggles it.
        Device.press(Device.LEFT_SOFT);
        Device.press(Device.DOWN);
        Device.press(Device.LEFT_SOFT);
        assertEquals(Boolean.TRUE, Device.field("mapEnabled"));
        Device.press(Device.RIGHT_SOFT);
        Device.frames(1);
        assertEquals(0x00ff00, Device.pixel(241, 32));
        assertEquals("solid cells at 1/8 scale", 0xA0A0A0, Device.pixel(250, 50));
        // The same keys toggle mapEnabled back to off, and right soft leaves the menu.
        Device.press(Device.LEFT_SOFT);
        Device.press(Device.DOWN);
        Device.press(Device.LEFT_SOFT);
        Device.press(Device.RIGHT_SOFT);
    }
}
