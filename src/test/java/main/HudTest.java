/*
 * Checks the play screen's heads-up layer: the stage-name countdown, the bobbing sun panels
 * (absent in chapter 4), the soft keys opening menus, and the left soft-key label staying drawn
 * during a bullet or key prompt.
 */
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
        // Left soft opens screen 9, right soft returns to play, and right soft from play opens
        // screen 17.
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

    @Test
    public void theSoftKeyLabelsStayWhileABulletFliesOrAKeyPromptShows() throws Exception {
        GameItem p = Device.play(101);
        Device.frames(1);
        assertTrue(softKeyLabelShown());
        GameCanvas.addBullet(p, 2, p.posX, p.posY, false, 0);
        Device.frames(1);
        assertEquals(1, ((int[][]) Device.field("bullets")).length);
        assertTrue("系统 with a bullet in flight", softKeyLabelShown());
        // enter105 replaces the map, so the prompt check runs on map 105.
        EventTest.enter105();
        Device.untilPlay(300);
        Device.frames(1);
        assertTrue(GameCanvas.promptWaiting);
        assertTrue("系统 under the key prompt", softKeyLabelShown());
    }

    // Near-white text pixels (the text may be antialiased) of the left soft-key label.
    private static boolean softKeyLabelShown() {
        for (int x = 0; x < 40; x++) {
            for (int y = 220; y < 240; y++) {
                if ((Device.pixel(x, y) & 0xC0C0C0) == 0xC0C0C0) {
                    return true;
                }
            }
        }
        return false;
    }
}
