/*
 * Checks chapter progression on the world map through a simulated device. After each chapter's
 * story film ends on screen 19, the next chapter is selected, and pressing fire opens map
 * `MAPS[ch]`. The one exception is chapter index 4, which first shows film screen 4; the right
 * soft key skips that film. `choose` sets the chapter, waits two frames, fires and reports the
 * resulting screen.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest {
    /**
     * Indexed by `selectedChapter`, so index 4 gives 501; the loop never reads index 0.
     */
    static final int[] MAPS = {101, 201, 301, 401, 501, 601};

    /** The world map on chapter i; confirm there, and the state that follows. */
    static int choose(int i) {
        GameCanvas.selectedChapter = i;
        cMIDlet.game.loadMapImages();
        Device.frames(2);
        Device.press(Device.FIRE);
        return BaseScreen.screenId;
    }

    @Test
    public void eachChaptersEndOpensTheNextOnTheWorldMapAndChapterFiveStartsWithTheDuelFilm() throws Exception {
        Device.play(106);
        SceneManager.reset();
        for (int ch = 1; ch <= 5; ch++) {
            assertEquals(19, StoryFilmTest.exit());
            assertEquals(0, GameCanvas.chapterFlags[ch]);
            assertEquals(ch, GameCanvas.selectedChapter);
            Device.frames(2);
            Device.press(Device.FIRE);
            if (ch == 4) {
                assertEquals("event 19", 4, BaseScreen.screenId);
                assertEquals(9, GameCanvas.filmShot);
                Device.frames(5);
                Device.press(Device.RIGHT_SOFT);
                assertEquals(576, GameState.y);
            }
            assertEquals(2, BaseScreen.screenId);
            assertEquals(MAPS[ch], BaseScreen.mapId);
            assertTrue(Device.untilPlay(400));
        }
    }

    @Test
    public void onlyAnOpenChapterIsEnteredAndTheDuelFilmPlaysOnce() throws Exception {
        Device.play(106);
        SceneManager.reset();
        GameCanvas.chapterFlags[2] = 1;
        assertEquals("chapter 3 is closed", 19, choose(2));
        GameCanvas.chapterFlags[4] = 0;
        assertEquals(4, choose(4));
        Device.frames(5);
        Device.press(Device.RIGHT_SOFT);
        assertTrue(Device.untilPlay(400));
        // The film already played, so this second entry goes straight to screen 2.
        assertEquals(2, choose(4));
        assertEquals(501, BaseScreen.mapId);
    }
}
