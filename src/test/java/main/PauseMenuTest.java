/*
 * Walks the pause menu (screen 9) entry by entry. It toggles the map twice and checks that sound
 * is on. It opens help as option page 3 of screen 11. It asks before returning to the title and
 * stays in the menu on a no. It continues to play on screen 7, and finally reaches the title on
 * screen 5.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
    /**
     * Short names for the soft keys and the up and down arrows used in the key sequences.
     */
    static final int L = Device.LEFT_SOFT, R = Device.RIGHT_SOFT, U = Device.UP, D = Device.DOWN;

    @Test
    public void continueMapSoundHelpAndReturnToTitle() throws Exception {
        Device.play();
        Device.press(L);
        assertEquals(9, BaseScreen.screenId);
        // Down moves to the map entry and left soft toggles it on.
        Device.keys(new int[]{D, L});
        assertTrue("地图：开", ((Boolean) Device.field("mapEnabled")).booleanValue());
        Device.keys(new int[]{L, D, L});
        assertFalse(((Boolean) Device.field("mapEnabled")).booleanValue());
        assertTrue("声音：开", BaseScreen.soundOn);
        Device.keys(new int[]{L, D, L});
        assertEquals(11, BaseScreen.screenId);
        assertEquals(Byte.valueOf((byte) 3), Device.field("optionPage"));
        Device.press(R);
        assertEquals(9, BaseScreen.screenId);
        // 返回主菜单 asks first; 否 stays in the pause menu.
        Device.set("menuIndex", Integer.valueOf(4));
        Device.press(L);
        assertEquals(23, BaseScreen.screenId);
        Device.press(R);
        assertEquals(9, BaseScreen.screenId);
        // Entry 0 resumes play on screen 7.
        Device.set("menuIndex", Integer.valueOf(0));
        Device.press(L);
        assertEquals("继续游戏", 7, BaseScreen.screenId);
        // Up from entry 0 wraps to entry 4, so the question appears again, and this time a yes
        // returns to the title.
        Device.keys(new int[]{L, U, L});
        assertEquals(23, BaseScreen.screenId);
        Device.press(L);
        assertEquals(5, BaseScreen.screenId);
    }
}
