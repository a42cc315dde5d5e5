// The current map: loads its file, tiles and actors, places the actors and starts the map.
package main;

public class Scene {
    // Plain bodies: the map file, tiles and actors are filled in by later work.

    // Actor whose "active" flag gates the keys; -1 = none loaded.
    public static int activeActor = -1;

    public static void loadMap(int id) {
    }

    public static void loadTiles(int id) {
    }

    // Until the real stage: the player alone, at actors[0].
    public static void loadActors(int id) {
        BaseScreen.actors = new GameItem[]{new GameItem()};
        BaseScreen.actorCount = 1;
    }

    public static void placeActors(int id, boolean spawn) {
    }

    public static void init() {
    }
}
