// The current map: loads its file, tiles and actors, places the actors and starts the map.
// /map/<id>.map (big-endian): short columns, rows; short spawn x, y (pixels of the feet); byte
// spawn direction (0 right, 1 left); columns*rows cell bytes (bit 7 solid, low 7 bits the tile);
// short record count, 9 shorts per actor record (record 0 the player); short exit count, per exit
// short x, y, w, h (pixels), byte kind, short a, b, c, d.
package main;

import java.io.DataInputStream;

import unnamed.TileMap;

public class Scene {
    // Actor whose "active" flag gates the keys; -1 = none loaded.
    public static int activeActor = -1;

    // Actor record fields (BaseScreen.actorRecords, actorStep = 9 per record).
    public static final int IMAGE = 0, KIND = 1, FLAGS = 2, HP = 3, ATTACK = 4, DIR = 5, EVENT = 6, X = 7, Y = 8;
    // Actor kinds.
    public static final int NPC = 0, MELEE = 1, GUNNER = 2, BOSS = 3;

    // Exits of the map: {x, y, w, h, kind, a, b, c, d}. w = 0 acts on entering the map. Kinds:
    // 0 warp to map a at (b, c) facing d; 1 film a; 2 world map, chapter a; 3 event a;
    // 4 script a of type b (the entry script, played on a new game).
    public static int[][] exits = new int[0][];
    public static final int WARP = 0, FILM = 1, WORLD = 2, EVENT_EXIT = 3, SCRIPT = 4;

    // The map default entry.
    public static int spawnX, spawnY, spawnDir;
    // Cell bytes as read: bit 7 solid.
    private static byte[] cells = new byte[0];

    public static void loadMap(int id) {
        int cols = 40, rows = 30;
        byte[] read = new byte[cols * rows];
        int[] recs = {1, 0, 0, 0, 0, 0, -1, 48, 0};
        int[][] ex = new int[0][];
        int sx = 48, sy = 0, sd = 0;
        try {
            DataInputStream in = new DataInputStream(Scene.class.getResourceAsStream("/map/" + id + ".map"));
            cols = in.readShort();
            rows = in.readShort();
            sx = in.readShort();
            sy = in.readShort();
            sd = in.readByte();
            read = new byte[cols * rows];
            in.readFully(read);
            recs = new int[in.readShort() * 9];
            for (int i = 0; i < recs.length; i++) {
                recs[i] = in.readShort();
            }
            ex = new int[in.readShort()][9];
            for (int i = 0; i < ex.length; i++) {
                for (int j = 0; j < 9; j++) {
                    ex[i][j] = j == 4 ? in.readByte() : in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
            // A missing map is an empty 40 x 30 room with the player only.
            System.out.println("LoadMap:err-ID=" + id);
        }
        TileMap.columns = cols;
        TileMap.rows = rows;
        cells = read;
        spawnX = sx;
        spawnY = sy;
        spawnDir = sd;
        exits = ex;
        BaseScreen.actorStep = 9;
        BaseScreen.actorRecords = recs;
        // The player's record names the hero's sheet for its weapon form.
        recs[IMAGE] = SceneLoader.getWeapon(0) + 1;
    }

    public static void loadTiles(int id) {
        TileMap.tileWidth = 16;
        TileMap.tileHeight = 16;
        short[] t = new short[cells.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = (short) (cells[i] & 0x7f);
        }
        TileMap.cells = t;
    }

    // Cells outside the map are not solid; the map edge is GameItem.isBlocked's.
    public static boolean isSolid(int col, int row) {
        if (col < 0 || row < 0 || col >= TileMap.columns || row >= TileMap.rows) {
            return false;
        }
        return (cells[row * TileMap.columns + col] & 0x80) != 0;
    }

    public static void loadActors(int id) {
        int n = BaseScreen.actorRecords.length / BaseScreen.actorStep;
        BaseScreen.actors = new GameItem[n];
        for (int i = 0; i < n; i++) {
            BaseScreen.actors[i] = new GameItem(i, BaseScreen.actorRecords, i * BaseScreen.actorStep);
        }
        BaseScreen.actorCount = n;
    }

    // The player goes to the spawn (GameState.x/y/direction), or the map default when x < 0;
    // every other actor to its record.
    public static void placeActors(int id, boolean spawn) {
        for (int i = 0; i < BaseScreen.actorCount; i++) {
            GameItem a = BaseScreen.actors[i];
            int o = i * BaseScreen.actorStep;
            if (i == 0) {
                boolean def = !spawn || GameState.x < 0;
                a.place(def ? spawnX : GameState.x, def ? spawnY : GameState.y,
                        (def ? spawnDir : GameState.direction) != 0);
            } else {
                a.place(BaseScreen.actorRecords[o + X], BaseScreen.actorRecords[o + Y], BaseScreen.actorRecords[o + DIR] != 0);
            }
        }
    }

    public static void init() {
        activeActor = BaseScreen.actorCount > 0 ? 0 : -1;
        GameState.followCamera();
        if (GameCanvas.newGame) {
            SceneManager.reset();
        }
        for (int i = 0; i < exits.length; i++) {
            int[] e = exits[i];
            if (e[2] != 0) {
                continue;
            }
            if (e[4] == SCRIPT && GameCanvas.newGame) {
                GameCanvas.newGame = false;
                GameCanvas.showScript(e[5], e[6]);
            } else if (e[4] == EVENT_EXIT && SceneManager.checkEvent(e[5], true)) {
                SceneManager.prepareEvent();
                SceneManager.startEvent();
            }
        }
    }

    // The exit whose rectangle holds the point (pixels), or -1. Entry records (w = 0) never match.
    public static int exitAt(int x, int y) {
        for (int i = 0; i < exits.length; i++) {
            int[] e = exits[i];
            if (e[2] > 0 && x >= e[0] && x < e[0] + e[2] && y >= e[1] && y <= e[1] + e[3]) {
                return i;
            }
        }
        return -1;
    }
}
