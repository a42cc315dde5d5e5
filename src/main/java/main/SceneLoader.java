// Items, inventory, equipment, hero stats, gold, recipes and save slots of the hero; also the
// weapon form (getWeapon) and the travel to a map's default entry (enterMap).
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public class SceneLoader {
    // The catalogue: an item id is an index into these tables.
    private static final String[] names = {"止血散", "金创药", "小还丹", "大还丹", "清心丸", "凝神丹",
            "玉露丸", "菩提丹", "铁棍", "精钢刀", "玄铁剑", "布甲", "护身符", "铁矿石", "寒晶石", "舍利子"};
    private static final String[] texts = {"止血疗伤的药散", "治疗外伤的良药", "少林秘制的丹药",
            "起死回生的灵丹", "清心宁神的药丸", "凝聚内力的丹药", "滋养内息的灵药", "佛门至宝丹药",
            "寻常的铁棍", "精钢打造的钢刀", "玄铁铸成的宝剑", "粗布缝制的护甲", "开过光的护身符",
            "打造兵器的矿石", "极寒之地的晶石", "少林高僧的舍利，不可使用"};
    // Columns of items[id].
    private static final int TYPE = 0, FLAGS = 1, BUY = 2, SELL = 3, HP = 4, MP = 5, ATK = 6, DEF = 7,
            STEP = 8, NEED = 9;
    // Type 0 equipment, 1 item, 2 material. Flags: 4 shop, 8 usable, 0x40 material shop; slots
    // 0x80, 0x100, 0x200 (weapons), 0x400 (armour), 0x800 (slot 4). STEP is the gain per upgrade
    // level of the nonzero attack/defense; NEED the level needed to equip.
    private static final int[][] items = {
            {1, 0xC, 20, 10, 50, 0, 0, 0, 0, 0},
            {1, 0xC, 60, 30, 150, 0, 0, 0, 0, 0},
            {1, 0xC, 150, 75, 400, 0, 0, 0, 0, 0},
            {1, 0xC, 350, 175, 1000, 0, 0, 0, 0, 0},
            {1, 0xC, 20, 10, 0, 30, 0, 0, 0, 0},
            {1, 0xC, 60, 30, 0, 80, 0, 0, 0, 0},
            {1, 0xC, 150, 75, 0, 200, 0, 0, 0, 0},
            {1, 0xC, 350, 175, 0, 500, 0, 0, 0, 0},
            {0, 0x84, 300, 150, 0, 0, 5, 0, 2, 1},
            {0, 0x100, 0, 0, 0, 0, 12, 0, 3, 5},
            {0, 0x200, 0, 0, 0, 0, 20, 0, 4, 10},
            {0, 0x404, 250, 125, 0, 0, 0, 4, 2, 1},
            {0, 0x800, 500, 250, 0, 0, 2, 2, 1, 3},
            {2, 0x44, 50, 25, 0, 0, 0, 0, 0, 0},
            {2, 0x40, 120, 60, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    // {product, base equipment or -1, material, count, material, count}
    private static final int[][] recipes = {{9, -1, 13, 3, 14, 1}, {10, 8, 13, 2, 14, 2}};

    public static int money = 0;
    // The item that the menu refuses to use.
    public static int unusableItemId = 15;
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

    // The three lists: ids and counts (type 0: the upgrade level) and their lengths.
    private static final int CAPACITY = 50;
    private static short[][] ids = new short[3][CAPACITY];
    private static int[][] counts = new int[3][CAPACITY];
    private static int[] sizes = new int[3];
    // Equipment slot 0..4 -> index in list 0, -1 = empty.
    private static int[] equipped = {-1, -1, -1, -1, -1};
    private static int weapon = 0;
    private static int level = 1, exp = 0, hp = 100, mp = 50;
    // The position read by loadGame, handed to GameState by restorePosition.
    private static int[] savedPosition = new int[5];
    private static Random random = new Random();

    public SceneLoader() {
    }

    // Item catalogue.

    public static String getName(int id) {
        return id < 0 || id >= names.length ? "" : names[id];
    }

    public static String getLabel(int id, int level, boolean detail) {
        if (id < 0 || id >= names.length) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        if (detail || items[id][TYPE] != 0) {
            s.append(texts[id]);
        }
        if (items[id][TYPE] == 0) {
            s.append(detail ? "\n" : "").append("攻击+").append(bonus(id, ATK, level)).append(" 防御+")
                    .append(bonus(id, DEF, level)).append("\n需要等级").append(items[id][NEED]);
        } else if (items[id][HP] > 0) {
            s.append("\n恢复生命").append(items[id][HP]);
        } else if (items[id][MP] > 0) {
            s.append("\n恢复法力").append(items[id][MP]);
        }
        return s.toString();
    }

    // Attack or defense of equipment id at an upgrade level; 0 where the item gives none.
    private static int bonus(int id, int column, int level) {
        return items[id][column] > 0 ? items[id][column] + items[id][STEP] * level : 0;
    }

    public static int getItemFlags(int id) {
        return items[id][FLAGS];
    }

    public static int getCatalogSize() {
        return names.length;
    }

    public static int getPrice(int id) {
        return items[id][BUY];
    }

    // Equipment has a sale price only while an unequipped copy of it is owned.
    public static int getSellPrice(int id) {
        return items[id][TYPE] == 0 && getCount(id) == 0 ? 0 : items[id][SELL];
    }

    // Inventory: type 0 equipment, 1 items, 2 materials.

    public static short getItemId(int type, int index) {
        return index < 0 || index >= sizes[type] ? -1 : ids[type][index];
    }

    public static int getCount(int type, int index) {
        return index < 0 || index >= sizes[type] ? 0 : counts[type][index];
    }

    // Total owned of id that can be given away (equipment: the entries not in use).
    public static int getCount(int id) {
        return countOwned(id, false);
    }

    // Total owned of id; equipment counts its entries, those in use only when inUse.
    private static int countOwned(int id, boolean inUse) {
        int type = items[id][TYPE], n = 0;
        for (int i = 0; i < sizes[type]; i++) {
            if (ids[type][i] == id && (type != 0 || inUse || !isEquipped(i))) {
                n += type == 0 ? 1 : counts[type][i];
            }
        }
        return n;
    }

    public static int getEquipmentCount() {
        return sizes[0];
    }

    public static int getItemCount() {
        return sizes[1];
    }

    public static int getMaterialCount() {
        return sizes[2];
    }

    // Adds count units: equipment one entry each at level 0, items and materials by stack.
    public static void addItem(int id, int count) {
        int type = items[id][TYPE];
        for (int i = 0; type != 0 && i < sizes[type]; i++) {
            if (ids[type][i] == id) {
                counts[type][i] += count;
                return;
            }
        }
        for (int n = type == 0 ? count : 1; n > 0 && sizes[type] < CAPACITY; n--) {
            ids[type][sizes[type]] = (short) id;
            counts[type][sizes[type]++] = type == 0 ? 0 : count;
        }
    }

    // sign < 0 removes count units (equipment: unequipped entries); an emptied stack goes.
    public static void addItem(int id, int count, int sign) {
        if (sign >= 0) {
            addItem(id, count);
            return;
        }
        int type = items[id][TYPE];
        for (int i = 0; i < sizes[type] && count > 0; i++) {
            if (ids[type][i] != id || type == 0 && isEquipped(i)) {
                continue;
            }
            if (type != 0 && counts[type][i] > count) {
                counts[type][i] -= count;
                return;
            }
            count -= type == 0 ? 1 : counts[type][i];
            removeAt(type, i--);
        }
    }

    private static void removeAt(int type, int index) {
        for (int i = index; i < sizes[type] - 1; i++) {
            ids[type][i] = ids[type][i + 1];
            counts[type][i] = counts[type][i + 1];
        }
        sizes[type]--;
        for (int s = 0; type == 0 && s < equipped.length; s++) {
            if (equipped[s] > index) {
                equipped[s]--;
            }
        }
    }

    public static void useItem(int c, int id) {
        if (id < 0 || id == unusableItemId || items[id][TYPE] != 1 || getCount(id) <= 0) {
            return;
        }
        hp = Math.min(hp + items[id][HP], getMaxHp(c));
        mp = Math.min(mp + items[id][MP], getMaxMp(c));
        addItem(id, 1, -1);
    }

    // Equipment and upgrade.

    public static boolean isEquipped(int index) {
        for (int s = 0; s < equipped.length; s++) {
            if (equipped[s] == index) {
                return true;
            }
        }
        return false;
    }

    // Puts entry index of list 0 into the slot its flags name; false when it has none or the
    // hero's level is too low. A weapon becomes the weapon in use.
    public static boolean equip(int c, int index) {
        int id = getItemId(0, index), slot = -1;
        int f = id < 0 ? 0 : items[id][FLAGS];
        if ((f & 0x80) != 0) {
            slot = 0;
        } else if ((f & 0x100) != 0) {
            slot = 1;
        } else if ((f & 0x200) != 0) {
            slot = 2;
        } else if ((f & 0x400) != 0) {
            slot = 3;
        } else if ((f & 0x968) != 0) {
            slot = 4;
        }
        if (slot == -1 || items[id][NEED] > level) {
            return false;
        }
        equipped[slot] = index;
        if (slot <= 2) {
            weapon = slot;
        }
        return true;
    }

    public static void unequip(int c, int slot) {
        equipped[slot] = -1;
    }

    // The hero's weapon form, 0..2: the weapon slot in use.
    public static int getWeapon(int c) {
        return weapon;
    }

    public static int getUpgradeCost(int level) {
        return 100 * (level + 1);
    }

    public static void upgradeItem(int index) {
        counts[0][index]++;
    }

    // Recipes.

    public static int getRecipeCount() {
        return recipes.length;
    }

    public static short getRecipeProduct(int r) {
        return (short) recipes[r][0];
    }

    public static String getRecipeText(int r) {
        StringBuffer s = new StringBuffer("需要：");
        if (recipes[r][1] != -1) {
            s.append(names[recipes[r][1]]).append("x1\n");
        }
        for (int i = 2; i < recipes[r].length; i += 2) {
            s.append(names[recipes[r][i]]).append("x").append(recipes[r][i + 1]).append("\n");
        }
        return s.append("得到：").append(names[recipes[r][0]]).toString();
    }

    // 0 materials or base equipment missing, 1 made, 2 the base equipment is in use.
    public static byte synthesize(int r) {
        int[] recipe = recipes[r];
        for (int i = 2; i < recipe.length; i += 2) {
            if (getCount(recipe[i]) < recipe[i + 1]) {
                return 0;
            }
        }
        if (recipe[1] != -1) {
            if (getCount(recipe[1]) == 0) {
                return (byte) (countOwned(recipe[1], true) > 0 ? 2 : 0);
            }
            addItem(recipe[1], 1, -1);
        }
        for (int i = 2; i < recipe.length; i += 2) {
            addItem(recipe[i], recipe[i + 1], -1);
        }
        addItem(recipe[0], 1);
        return 1;
    }

    // Hero stats (c = 0). Maxima are never 0: the HUD divides by them.

    public static int getHp(int c) {
        return hp;
    }

    public static int getMaxHp(int c) {
        return 80 + 20 * level;
    }

    public static int getMp(int c) {
        return mp;
    }

    public static int getMaxMp(int c) {
        return 40 + 10 * level;
    }

    public static int getLevel(int c) {
        return level;
    }

    public static int getExp(int c) {
        return exp;
    }

    public static int getNextExp(int c) {
        return 100 * level;
    }

    // The level's own attack and defense plus those of the equipped entries at their levels.
    public static int getAttack(int c) {
        return 3 + 2 * level + equipmentBonus(ATK);
    }

    public static int getDefense(int c) {
        return 1 + level + equipmentBonus(DEF);
    }

    private static int equipmentBonus(int column) {
        int n = 0;
        for (int s = 0; s < equipped.length; s++) {
            if (equipped[s] != -1) {
                n += bonus(ids[0][equipped[s]], column, counts[0][equipped[s]]);
            }
        }
        return n;
    }

    // A hit is critical when attack * 20 is above this: about one hit in five.
    public static int getCriticalLimit(int c) {
        return random.nextInt(getAttack(c) * 20 * 5);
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

    // Once a frame: levels up while exp reaches the next level (refilling hp and mp), then keeps
    // hp and mp within their maxima.
    public static void update() {
        while (exp >= getNextExp(0)) {
            exp -= getNextExp(0);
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
        money = Math.min(money + n, 999999);
    }

    // Save slots: one record store per slot, one record: the header (level, map id, date) and
    // the body (stats, money, lists, equipment, chapter flags, position).

    // Reads slot's header; a missing or unreadable store marks the slot empty.
    public static void readSlotHeader(int slot) {
        DataInputStream in = read(slot);
        slotUsed[slot] = in != null;
        if (in != null) {
            try {
                slotLevels[slot][0] = in.readInt();
                slotScenes[slot] = in.readInt();
                slotMonths[slot] = in.readInt();
                slotDays[slot] = in.readInt();
                slotHours[slot] = in.readInt();
                slotMinutes[slot] = in.readInt();
            } catch (Exception e) {
                slotUsed[slot] = false;
            }
        }
    }

    public static boolean hasSave(int slot) {
        readSlotHeader(slot);
        return slotUsed[slot];
    }

    public static void saveGame(int slot) {
        Calendar now = Calendar.getInstance();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(BaseScreen.mapId);
            out.writeInt(now.get(Calendar.MONTH) + 1);
            out.writeInt(now.get(Calendar.DAY_OF_MONTH));
            out.writeInt(now.get(Calendar.HOUR_OF_DAY));
            out.writeInt(now.get(Calendar.MINUTE));
            out.writeInt(exp);
            out.writeInt(hp);
            out.writeInt(mp);
            out.writeInt(money);
            out.writeInt(weapon);
            for (int t = 0; t < 3; t++) {
                out.writeInt(sizes[t]);
                for (int i = 0; i < sizes[t]; i++) {
                    out.writeShort(ids[t][i]);
                    out.writeInt(counts[t][i]);
                }
            }
            for (int s = 0; s < equipped.length; s++) {
                out.writeInt(equipped[s]);
            }
            out.writeInt(GameCanvas.chapterFlags.length);
            out.write(GameCanvas.chapterFlags);
            // Where the player stands now; the spawn while no map is loaded.
            GameItem p = BaseScreen.actorCount > 0 ? BaseScreen.actors[0] : null;
            out.writeInt(p != null ? p.posX >> 8 : GameState.x);
            out.writeInt(p != null ? p.posY >> 8 : GameState.y);
            out.writeInt(p != null ? (p.left ? 1 : 0) : GameState.direction);
            out.writeInt(p != null ? p.currentAction : GameState.action);
            out.writeInt(GameState.frame);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(recordStoreName + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        readSlotHeader(slot);
    }

    // Restores the slot and hands its map to the loader, which takes the position through
    // pendingSlot / restorePosition.
    public static void loadGame(int slot) {
        DataInputStream in = read(slot);
        if (in == null) {
            return;
        }
        try {
            level = in.readInt();
            BaseScreen.mapId = in.readInt();
            in.skipBytes(16);
            exp = in.readInt();
            hp = in.readInt();
            mp = in.readInt();
            money = in.readInt();
            weapon = in.readInt();
            for (int t = 0; t < 3; t++) {
                sizes[t] = in.readInt();
                for (int i = 0; i < sizes[t]; i++) {
                    ids[t][i] = in.readShort();
                    counts[t][i] = in.readInt();
                }
            }
            for (int s = 0; s < equipped.length; s++) {
                equipped[s] = in.readInt();
            }
            in.readFully(GameCanvas.chapterFlags = new byte[in.readInt()]);
            for (int i = 0; i < savedPosition.length; i++) {
                savedPosition[i] = in.readInt();
            }
            restorePosition(slot);
            pendingSlot = slot;
            GameCanvas.newGame = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hands the position read by loadGame to GameState's saved* fields.
    public static void restorePosition(int slot) {
        GameState.savedX = savedPosition[0];
        GameState.savedY = savedPosition[1];
        GameState.savedDirection = savedPosition[2];
        GameState.savedAction = savedPosition[3];
        GameState.savedFrame = savedPosition[4];
    }

    // The record of slot, or null when there is none.
    private static DataInputStream read(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName + slot, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    // full = true starts a new game: level 1, 500 gold, the staff in use, three potions of each.
    public static void reset(boolean full) {
        pendingSlot = -1;
        if (full) {
            GameState.x = -1;
            level = 1;
            exp = 0;
            hp = getMaxHp(0);
            mp = getMaxMp(0);
            money = 500;
            sizes = new int[3];
            equipped = new int[]{-1, -1, -1, -1, -1};
            addItem(8, 1);
            equip(0, 0);
            addItem(0, 3);
            addItem(4, 3);
        }
    }

    // Travels to map id at its default entry.
    public static void enterMap(int id) {
        BaseScreen.mapId = id;
        GameState.x = -1;
        BaseScreen.screenId = 2;
    }
}
