package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExchangeMenuTest {
    @Test
    public void theThreeEntriesMoveAndBackOpensThePauseMenu() throws Exception {
        Device.play();
        // The engine's part: an NPC opens the exchange menu.
        BaseScreen.screenId = 20;
        Device.frames(2);
        Device.keys(new int[]{Device.DOWN, Device.DOWN, Device.DOWN});
        assertEquals("three entries wrap", Integer.valueOf(0), Device.field("menuIndex"));
        Device.press(Device.UP);
        assertEquals(Integer.valueOf(2), Device.field("menuIndex"));
        Device.press(Device.RIGHT_SOFT);
        assertEquals(9, BaseScreen.screenId);
        // The pause menu's five entries draw after the exchange menu's three.
        Device.frames(2);
        Device.press(Device.LEFT_SOFT);
        assertEquals(7, BaseScreen.screenId);
    }
}
