/*
 * Follows the end from map 603: the full-screen ending script, the text page (screen 16) showing
 * GameData.texts[1], then the title, where help leads back to the title and a new game reaches
 * play.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void theLastExitPlaysTheEndingScriptAndPageThenTheTitleWhereANewGamePlays() throws Exception {
        Device.play(603);
        SceneManager.reset();
        StoryFilmTest.exit();
        assertTrue(BaseScreen.scriptActive);
        assertEquals("full screen", Integer.valueOf(10), Device.field("scriptType"));
        // Each of at most five lines gets 30 frames to finish typing before FIRE confirms it.
        for (int i = 0; i < 5 && BaseScreen.scriptActive; i++) {
            Device.frames(30);
            Device.press(Device.FIRE);
        }
        Device.frames(1);
        assertEquals("the text page", 16, BaseScreen.screenId);
        // assertSame: the page must hold that very string object, not an equal copy.
        assertSame(GameData.texts[1], unnamed.TextDrawer.pageText);
        Device.frames(30);
        Device.press(Device.RIGHT_SOFT);
        assertTrue(Device.until(5, 5));
        assertFalse(BaseScreen.returnToTitle);
        Device.open(4);
        Device.press(Device.RIGHT_SOFT);
        assertEquals("help goes back to the title", 5, BaseScreen.screenId);
        Device.play();
        Device.frames(5);
        assertEquals("a new game plays", 7, BaseScreen.screenId);
    }
}
