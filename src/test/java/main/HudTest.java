package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HudTest {
    @Test
    public void theStageNameShowsThirtyFramesTheSunPanelsBobAndTheSoftKeysOpenTheMenus() throws Exception {
        Device.play(101);
        int bob = ((Integer) Device.field("bobOffset")).intValue();
        assertEquals(30, ((Integer) Device.field("countdown")).intValue());
        Device.frames(30);
        assertEquals(0, ((Integer) Device.field("countdown")).intValue());
        assertTrue(bob != ((Integer) Device.field("bobOffset")).intValue());
        Device.press(Device.LEFT_SOFT);
        assertEquals(9, BaseScreen.screenId);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(7, BaseScreen.screenId);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(17, BaseScreen.screenId);
        // Chapter 4 has no sun panels.
        Device.play(401);
        bob = ((Integer) Device.field("bobOffset")).intValue();
        Device.frames(5);
        assertEquals(bob, ((Integer) Device.field("bobOffset")).intValue());
    }
}
