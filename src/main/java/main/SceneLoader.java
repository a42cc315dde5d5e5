// Items, inventory, equipment, hero stats, gold, recipes and save slots of the hero; also the
// weapon form (getIndex) and the travel to a map's default entry (loadMap).
package main;

public class SceneLoader {
    // Plain bodies: the catalogue, inventory, stats and saves are filled in by later work.

    public static int money = 0;
    // The item that the menu refuses to use; -1 = none.
    public static int unusableItemId = -1;
    public static short[] selectedItems = new short[1];
    // -1 = no save waiting to be restored by the map loader.
    public static int pendingSlot = -1;

    public static String recordStoreName = "rpgsave";
    public static boolean[] slotUsed = new boolean[3];
    public static int[][] slotLevels = new int[3][1];
    public static int[] slotScenes = new int[3];
    public static int[] slotMonths = new int[3];
    public static int[] slotDays = new int[3];
    public static int[] slotHours = new int[3];
    public static int[] slotMinutes = new int[3];
    public static String[] heroNames = {"侯杰"};

    public SceneLoader() {
    }

    // Item catalogue.

    public static String getName(int id) {
        return "";
    }

    public static String getLabel(int id, int level, boolean detail) {
        return "";
    }

    public static int getItemFlags(int id) {
        return 0;
    }

    public static int getCatalogSize() {
        return 0;
    }

    public static int getPrice(int id) {
        return 0;
    }

    public static int getSellPrice(int id) {
        return 0;
    }

    // Inventory: type 0 equipment, 1 items, 2 materials.

    public static short getItemId(int type, int index) {
        return -1;
    }

    public static int getCount(int type, int index) {
        return 0;
    }

    public static int getCount(int id) {
        return 0;
    }

    public static int getEquipmentCount() {
        return 0;
    }

    public static int getItemCount() {
        return 0;
    }

    public static int getMaterialCount() {
        return 0;
    }

    public static void addItem(int id, int count) {
    }

    public static void addItem(int id, int count, int sign) {
    }

    public static void useItem(int c, int id) {
    }

    // Equipment and upgrade.

    public static boolean isEquipped(int index) {
        return false;
    }

    public static boolean equip(int c, int index) {
        return false;
    }

    public static void unequip(int c, int slot) {
    }

    // The hero's weapon form, 0..2.
    public static int getIndex(int c) {
        return 0;
    }

    public static int getUpgradeCost(int level) {
        return 100 * (level + 1);
    }

    public static void upgradeItem(int index) {
    }

    // Recipes.

    public static int getRecipeCount() {
        return 0;
    }

    public static short getDisplayId(int r) {
        return -1;
    }

    public static String getRecipeText(int r) {
        return "";
    }

    public static byte synthesize(int r) {
        return 0;
    }

    // Hero stats (c = 0). Maxima are never 0: the HUD divides by them.
    private static int hp = 100;
    private static int mp = 50;
    private static int level = 1;
    private static int exp = 0;

    public static int getHp(int c) {
        return hp;
    }

    public static int getMaxHp(int c) {
        return 100 + 20 * (level - 1);
    }

    public static int getMp(int c) {
        return mp;
    }

    public static int getMaxMp(int c) {
        return 50 + 10 * (level - 1);
    }

    public static int getLevel(int c) {
        return level;
    }

    public static int getExp(int c) {
        return exp;
    }

    public static int getNextExp(int c) {
        return 100 * level * (level + 1) / 2;
    }

    public static int getAttack(int c) {
        return 5;
    }

    public static int getDefense(int c) {
        return 2;
    }

    // A hit of attack * 20 is critical above this: about one hit in five.
    public static int getCriticalLimit(int c) {
        return unnamed.RandomRoll.nextInt(getAttack(c) * 20 * 5);
    }

    public static void setHp(int c, int value) {
        hp = Math.max(value, 0);
    }

    public static void setMp(int c, int value) {
        mp = Math.max(value, 0);
    }

    public static void addExp(int c, int n) {
        exp += n;
    }

    // Levels up while the experience reaches the next threshold (refilling hp and mp).
    public static void update() {
        while (exp >= getNextExp(0)) {
            level++;
            hp = getMaxHp(0);
            mp = getMaxMp(0);
        }
        hp = Math.min(hp, getMaxHp(0));
        mp = Math.min(mp, getMaxMp(0));
    }

    // Gold.

    public static boolean hasGold(int n) {
        return money >= n;
    }

    public static void spendGold(int n) {
        money -= n;
    }

    public static void addGold(int n) {
        money += n;
    }

    // Save slots.

    public static void loadScene(int slot) {
        slotUsed[slot] = false;
    }

    public static boolean hasSave(int slot) {
        return false;
    }

    public static void saveGame(int slot) {
    }

    public static void loadGame(int slot) {
    }

    public static void loadSlot(int slot) {
    }

    // full = true starts a new game.
    public static void load(boolean full) {
        pendingSlot = -1;
        if (full) {
            GameState.x = -1;
            level = 1;
            exp = 0;
            hp = getMaxHp(0);
            mp = getMaxMp(0);
        }
    }

    // Travels to map id at its default entry.
    public static void loadMap(int id) {
        BaseScreen.mapId = id;
        GameState.x = -1;
        BaseScreen.screenId = 2;
    }
}
