// The stage: updates and paints the actors of the current map; holds the player's spawn
// (x, y, direction, action, frame) and the copy restored from a save (saved*).
package main;

public class GameState {
    // Plain bodies: actor update and paint are filled in by later work.

    // The player's spawn in pixels of the feet; x < 0 = the map's default entry.
    public static int x = -1;
    public static int y = -1;
    public static int direction = 0;
    public static int action = 0;
    public static int frame = 0;
    public static int savedX = -1;
    public static int savedY = -1;
    public static int savedDirection = 0;
    public static int savedAction = 0;
    public static int savedFrame = 0;

    public GameState() {
    }

    // Drops every actor; safe before any map is loaded.
    public static void clearAll() {
        BaseScreen.actors = new GameItem[0];
        BaseScreen.actorCount = 0;
        Scene.activeActor = -1;
    }

    // Per-map reset before the actors load.
    public void reset() {
    }

    public void paint() {
    }

    public void update(boolean input) {
    }
}
