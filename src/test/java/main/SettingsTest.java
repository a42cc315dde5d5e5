/*
 * On the settings page (screen 11) from title entry 3, fire and left soft each flip the sound.
 * Turning it on starts the "menu" track, and right soft goes back to the title (screen 5).
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void confirmTogglesTheSoundAndBackReturnsToTheTitle() throws Exception {
        Device.toTitle();
        assertFalse(BaseScreen.soundOn);
        Device.open(3);
        assertEquals(11, BaseScreen.screenId);
        Device.press(Device.FIRE);
        assertTrue(BaseScreen.soundOn);
        assertEquals("turning sound on starts the title music", "menu", GameCanvas.soundPlayer.currentSound);
        // Left soft confirms like fire, so a second confirm turns the sound off again.
        Device.press(Device.LEFT_SOFT);
        assertFalse(BaseScreen.soundOn);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(5, BaseScreen.screenId);
    }
}
