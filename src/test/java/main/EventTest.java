/*
 * Drives map events through GameCanvas's private state: the entry script with its line typing, the
 * key prompt that holds play until FIRE, the passive hint in promptKeys, a zone's detail page and
 * message queue, and FIRE beside an NPC opening a menu. enter105 is the shared start: from play on
 * map 101 it sets newGame and starts scene 105, then waits for the entry script, so each of the
 * first three tests begins with the loader on screen 2.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Map 105's events: on entry a script and a key prompt, then a hint; further on a detail and a message. */
public class EventTest {
    static int field(String name) throws Exception {
        return ((Integer) Device.field(name)).intValue();
    }

    /**
     * The tests read a first value of 4 as the walk-right hint and a negative first value as no
     * hint shown.
     */
    static int[] digits() throws Exception {
        return (int[]) Device.field("promptKeys");
    }

    /** Map 105 from play, up to the entry script that holds its loader. */
    static void enter105() throws Exception {
        Device.play(101);
        // As on a new game, every event may run.
        GameCanvas.newGame = true;
        SceneManager.startScene(105, 48, 320, 0);
        // At most 300 frames; if the script never starts, the caller's asserts are what fail.
        for (int i = 0; i < 300 && !BaseScreen.scriptActive; i++) {
            Device.frames(1);
        }
    }

    @Test
    public void aScriptShowsEachLineWithItsSpeakersHeadAndConfirmAdvancesATypedLine() throws Exception {
        enter105();
        assertEquals("the loader waits", 2, BaseScreen.screenId);
        assertSame(ScriptData.script[3], Device.field("scriptLines"));
        Device.frames(1);
        assertEquals("悟道's head", Boolean.TRUE, Device.field("headShown"));
        Device.press(Device.LEFT_SOFT);
        assertEquals("still typing", 0, field("lineIndex"));
        Device.frames(30);
        Device.press(Device.LEFT_SOFT);
        assertEquals(1, field("lineIndex"));
        Device.frames(30);
        Device.press(Device.LEFT_SOFT);
        assertFalse(BaseScreen.scriptActive);
        assertTrue(Device.until(7, 100));
    }

    @Test
    public void theKeyPromptHoldsPlayUntilItsKeyThenTheNextStepsRun() throws Exception {
        enter105();
        Device.untilPlay(300);
        Device.frames(1);
        assertTrue(GameCanvas.promptWaiting);
        assertEquals("the event waits on its second step", 1, GameCanvas.eventStep);
        int x = BaseScreen.actors[0].posX;
        // Arrows and digits, right (-4) included, leave both the prompt and the player's x
        // unchanged.
        Device.keys(new int[]{Device.UP, -3, Device.DOWN, -4, '7', '9'});
        assertTrue("other keys leave it", GameCanvas.promptWaiting);
        assertEquals(x, BaseScreen.actors[0].posX);
        Device.press(Device.FIRE);
        assertFalse(GameCanvas.promptWaiting);
        // FIRE lets the event run its next steps; one of them writes 99 into eventData[1][7].
        assertEquals(99, BaseScreen.eventData[1][7]);
        Device.frames(1);
        assertEquals("the passive hint: walk right", 4, digits()[0]);
        assertFalse(BaseScreen.eventRunning);
        Device.hold(-4, 5);
        assertTrue("play goes on under the hint", BaseScreen.actors[0].posX > x);
    }

    @Test
    public void aZoneShowsADetailThenAMessageEachWaitingForConfirm() throws Exception {
        enter105();
        Device.untilPlay(300);
        Device.frames(1);
        // FIRE clears the key prompt first, so the zone at x 330 is reached with no hint up
        // (digits()[0] < 0).
        Device.press(Device.FIRE);
        Device.frames(1);
        Device.put(0, 330);
        Device.frames(1);
        assertTrue(digits()[0] < 0);
        assertEquals(Boolean.TRUE, Device.field("detailShown"));
        assertEquals(1, field("detailIndex"));
        Device.press(Device.UP);
        assertEquals("up/down highlight the body", Boolean.TRUE, Device.field("detailPaged"));
        Device.press(Device.FIRE);
        assertEquals(Boolean.FALSE, Device.field("detailShown"));
        Device.frames(1);
        // Closing the detail lets the next frame queue GameData.texts[0] as a message while the
        // event still runs.
        assertTrue(GameCanvas.textPending);
        assertEquals(GameData.texts[0], ((String[]) Device.field("messageQueue"))[0]);
        assertTrue(BaseScreen.eventRunning);
        // Up to five confirms, each after 30 frames of typing, until the message is gone.
        for (int i = 0; i < 5 && GameCanvas.textPending; i++) {
            Device.frames(30);
            Device.press(Device.FIRE);
        }
        assertFalse(GameCanvas.textPending);
        Device.frames(1);
        assertFalse("the last step done", BaseScreen.eventRunning);
        Device.put(0, 330);
        Device.frames(1);
        assertEquals("a zone's event runs once", Boolean.FALSE, Device.field("detailShown"));
    }

    @Test
    public void fireNextToAnNpcOpensTheSmithsMenuOnItsFirstEntryOrTheExchangeMenu() throws Exception {
        Device.play(106);
        // At x 100 on map 106, FIRE opens screen 14 with menuState 0 and the cursor on entry 0.
        Device.put(0, 100);
        Device.press(Device.FIRE);
        assertEquals(14, BaseScreen.screenId);
        assertEquals(0, GameCanvas.menuState);
        assertEquals(0, field("selectedIndex"));
        Device.frames(2);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(7, BaseScreen.screenId);
        Device.put(0, 100);
        Device.press(Device.FIRE);
        assertEquals("every time", 14, BaseScreen.screenId);
        // On map 601 the same action opens screen 20, and right soft from it goes to screen 9.
        Device.play(601);
        Device.put(0, 100);
        Device.press(Device.FIRE);
        assertEquals(20, BaseScreen.screenId);
        Device.frames(2);
        Device.press(Device.RIGHT_SOFT);
        assertEquals(9, BaseScreen.screenId);
        // Without Device.put the player stays at the default entry, where FIRE swings instead.
        Device.play(601);
        Device.press(Device.FIRE);
        assertTrue("away from the NPC fire swings", BaseScreen.actors[0].attacking);
    }
}
