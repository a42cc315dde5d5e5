package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryFilmTest {
    /** Plays film n to its end, or skips it after a few frames; the map, x and y it warps to. */
    static String film(int n, boolean skip) {
        cMIDlet.game.startFilm(n);
        assertEquals(4, BaseScreen.screenId);
        for (int i = 0; i < 3000 && BaseScreen.screenId == 4; i++) {
            Device.frames(1);
            if (skip && i == 5) {
                Device.press(Device.RIGHT_SOFT);
            }
        }
        assertEquals(2, BaseScreen.screenId);
        return BaseScreen.mapId + " " + GameState.x + " " + GameState.y;
    }

    @Test
    public void eachFilmsSkipAndNaturalEndReachTheSameMap() throws Exception {
        Device.play(101);
        String[] to = {"102 48 720", "103 48 368", "104 48 112", "105 48 320", "501 48 576"};
        int[] films = {-4, 6, 7, 8, 9};
        for (int i = 0; i < films.length; i++) {
            assertEquals("film " + films[i], to[i], film(films[i], false));
            assertEquals("film " + films[i] + " skipped", to[i], film(films[i], true));
        }
    }

    /** The player steps into the map's exit (x 576-608 on the floor); the state it leads to. */
    static int exit() {
        Device.put(0, 590);
        Device.frames(1);
        return BaseScreen.screenId;
    }

    @Test
    public void chapterOnesExitsPlayTheFilmsAndWarpThroughItsMapsToTheWorldMap() throws Exception {
        Device.play(101);
        int[] films = {-4, 6, 7, 8};
        for (int i = 0; i < films.length; i++) {
            assertEquals(4, exit());
            assertEquals(films[i], GameCanvas.filmShot);
            Device.frames(5);
            Device.press(Device.RIGHT_SOFT);
            assertTrue(Device.untilPlay(400));
            assertEquals(102 + i, BaseScreen.mapId);
        }
        // 105 opens with a script and a key prompt (fire).
        Device.frames(1);
        assertTrue(GameCanvas.promptWaiting);
        Device.press(Device.FIRE);
        assertEquals("a warp", 2, exit());
        assertTrue(Device.untilPlay(400));
        assertEquals(106, BaseScreen.mapId);
        assertEquals(19, exit());
    }
}
