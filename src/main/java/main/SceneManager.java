// Scene changes: warps to a map entry and runs the data-driven events.
package main;

public class SceneManager {
    // Plain bodies: the events are filled in by later work.

    // Warps to map at the player position (x, y) in pixels of the feet, facing dir; the map
    // loader (state 2) takes over.
    public static void startScene(int map, int x, int y, int dir) {
        BaseScreen.mapId = map;
        GameState.x = x;
        GameState.y = y;
        GameState.direction = dir;
        GameState.action = 0;
        GameState.frame = 0;
        BaseScreen.screenId = 2;
    }

    // Runs before the MIDlet is destroyed.
    public static void release() {
    }

    // True while event id still has to run.
    public static boolean checkEvent(int id, boolean notDone) {
        return false;
    }

    public static void prepareEvent() {
    }

    public static void startEvent() {
    }
}
