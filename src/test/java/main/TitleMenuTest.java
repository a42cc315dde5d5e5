package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void upAndDownSkipTheLockedEntriesAndConfirmOpensTheEntry() throws Exception {
        Device.toTitle();
        assertEquals(Integer.valueOf(1), Device.field("selectedIndex"));
        assertEquals("init leaves the unlock pattern of subState 1", 1, BaseScreen.subState);
        // From entry 1, up wraps to 8 and up again skips the locked 7 and 6 to land on 5: about.
        Device.choose(2, 0);
        assertEquals(11, BaseScreen.screenId);
        assertEquals(Byte.valueOf((byte) 4), Device.field("optionPage"));
        Device.press(Device.RIGHT_SOFT);
        assertEquals(5, BaseScreen.screenId);
        // From 5, down skips 6 and 7 to land on 8: exit, which asks first in subState 1.
        Device.choose(0, 1);
        assertEquals(22, BaseScreen.screenId);
        Device.frames(1);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(5, BaseScreen.screenId);
        // In subState 0 entry 2 is locked too: up from 8 runs 5, 4, 3 and then skips 2 to 1.
        BaseScreen.subState = 0;
        Device.choose(4, 0);
        assertEquals(18, BaseScreen.screenId);
        assertEquals(Integer.valueOf(1), Device.field("selectedIndex"));
    }
}
