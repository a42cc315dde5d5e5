// Scene changes: warps to a map entry and runs the data-driven events.
// /map/event.dat (big-endian): short event count; per event short id, byte step count, per step
// byte op, short p1, p2, p3, p4.
package main;

import java.io.DataInputStream;

import unnamed.TextDrawer;
import unnamed.TileMap;

public class SceneManager {
    // Step ops and what they do with p1..p4. SCRIPT, MESSAGE and KEYS wait for their end.
    // SCRIPT showScript(p1, p2); MESSAGE queueMessage(GameData.texts[p1]); KEYS showKeyPrompt(p1,
    // p2); FILM startFilm(p1); WARP startScene(p1, p2, p3, p4); WORLD the world map on chapter
    // p1; DETAIL selectDetail(p1); HINT showKeyHint(p1, 0); MENU screen p1 (14 smith, 20 exchange);
    // END the text page GameData.texts[p1], then the title.
    static final int SCRIPT = 1, MESSAGE = 2, KEYS = 3, FILM = 4, WARP = 5, WORLD = 6, DETAIL = 7,
            HINT = 8, MENU = 9, END = 10;

    // The event table, read once; done[i] is set when event i starts.
    private static int[] ids;
    private static int[][][] steps;
    private static boolean[] done;
    // The event found by the last checkEvent, or -1.
    private static int checked = -1;

    // Warps to map at the player position (x, y) in pixels of the feet, facing dir; the map
    // loader (state 2) takes over. A running event ends here.
    public static void startScene(int map, int x, int y, int dir) {
        BaseScreen.mapId = map;
        GameState.x = x;
        GameState.y = y;
        GameState.direction = dir;
        GameState.action = 0;
        GameState.frame = 0;
        BaseScreen.eventRunning = false;
        BaseScreen.screenId = 2;
    }

    // Runs before the MIDlet is destroyed: the sound stops and the caches go.
    public static void release() {
        GameCanvas.soundPlayer.stop();
        SceneCache.clear();
        ids = null;
    }

    // True when event id exists and, if notDone, has not run yet; prepareEvent then takes it.
    public static boolean checkEvent(int id, boolean notDone) {
        if (ids == null) {
            load();
        }
        checked = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id && !(notDone && done[i])) {
                checked = i;
            }
        }
        return checked >= 0;
    }

    // Copies the checked event's steps into eventData ({op, p1, p2, p3, p4, 0, started, status})
    // and marks it done.
    public static void prepareEvent() {
        if (checked < 0) {
            return;
        }
        done[checked] = true;
        int[][] s = steps[checked];
        BaseScreen.eventData = new int[s.length][8];
        for (int i = 0; i < s.length; i++) {
            System.arraycopy(s[i], 0, BaseScreen.eventData[i], 0, 5);
        }
        GameCanvas.eventStep = 0;
    }

    public static void startEvent() {
        BaseScreen.eventRunning = BaseScreen.eventData.length > 0;
        update();
    }

    // Every event may run again (a new game).
    static void reset() {
        if (done != null) {
            done = new boolean[done.length];
        }
    }

    // Runs the event's steps until one waits; called every frame of play.
    static void update() {
        while (BaseScreen.eventRunning) {
            int[] s = BaseScreen.eventData[GameCanvas.eventStep];
            if (s[6] == 0) {
                s[6] = 1;
                if (begin(s)) {
                    return;
                }
            } else if (waiting(s)) {
                return;
            }
            if (++GameCanvas.eventStep >= BaseScreen.eventData.length) {
                BaseScreen.eventRunning = false;
            }
        }
    }

    // A script waits for its end, a message and a key prompt for their status 99 (written when
    // the message is dismissed or the keys are pressed).
    private static boolean waiting(int[] s) {
        if (s[0] == SCRIPT) {
            return BaseScreen.scriptActive;
        }
        return (s[0] == MESSAGE || s[0] == KEYS) && s[7] != 99;
    }

    // Starts step s; true when the next step has to wait for a later frame.
    private static boolean begin(int[] s) {
        switch (s[0]) {
        case SCRIPT:
            GameCanvas.showScript(s[1], s[2]);
            return true;
        case MESSAGE:
            GameCanvas.queueMessage(GameData.texts[s[1]]);
            return true;
        case KEYS:
            GameCanvas.showKeyPrompt(s[1], s[2]);
            return true;
        case FILM:
            cMIDlet.game.startFilm(s[1]);
            return false;
        case WARP:
            startScene(s[1], s[2], s[3], s[4]);
            return false;
        case WORLD:
            // The chapter opens and the world map's marker stands on it.
            GameCanvas.chapterFlags[s[1]] = 0;
            GameCanvas.selectedChapter = s[1];
            cMIDlet.game.loadMapImages();
            return false;
        case DETAIL:
            // Play stops while the panel shows; the next step starts once it is closed.
            cMIDlet.game.selectDetail(s[1]);
            return true;
        case HINT:
            GameCanvas.showKeyHint(s[1], 0);
            return false;
        case MENU:
            if (s[1] == 14) {
                GameCanvas.menuState = 0;
                cMIDlet.game.selectedIndex = 0;
            }
            BaseScreen.screenId = s[1];
            return false;
        case END:
            // The page shows on black; once it is read, play's first frame goes to the title.
            TextDrawer.pageText = GameData.texts[s[1]];
            TileMap.clear();
            BaseScreen.returnToTitle = true;
            BaseScreen.returnState = 7;
            BaseScreen.screenId = 16;
            return false;
        default:
            return false;
        }
    }

    private static void load() {
        try {
            DataInputStream in = new DataInputStream(SceneManager.class.getResourceAsStream("/map/event.dat"));
            int n = in.readShort();
            ids = new int[n];
            steps = new int[n][][];
            for (int i = 0; i < n; i++) {
                ids[i] = in.readShort();
                steps[i] = new int[in.readByte()][5];
                for (int j = 0; j < steps[i].length; j++) {
                    steps[i][j][0] = in.readByte();
                    for (int k = 1; k < 5; k++) {
                        steps[i][j][k] = in.readShort();
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("LoadEvent:err");
            ids = new int[0];
            steps = new int[0][][];
        }
        done = new boolean[ids.length];
    }
}
