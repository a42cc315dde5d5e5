/*
 * Checks SceneLoader's inventory rules directly, without menus: stacking and removal, equip slots
 * and level limits, upgrades, synthesis, and a save and load round trip. Two-argument calls take
 * (list, index), with list 0 equipment, 1 items and 2 materials, while one-argument getCount takes
 * an item id. Each test starts from reset(true); only the save test starts the emulator, which the
 * record store needs.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ItemRulesTest {
    @Before
    public void newGame() {
        // Staff (equipped, weapon form 0), 3 hp and 3 mp potions, 500 gold, level 1.
        SceneLoader.reset(true);
    }

    /**
     * The null receiver works because level is a static field.
     */
    static void setLevel(int level) throws Exception {
        java.lang.reflect.Field f = SceneLoader.class.getDeclaredField("level");
        f.setAccessible(true);
        f.setInt(null, level);
    }

    @Test
    public void stacksGrowByIdAndAnEmptiedEntryGoes() {
        SceneLoader.addItem(13, 2);
        SceneLoader.addItem(13, 3);
        assertEquals(1, SceneLoader.getMaterialCount());
        assertEquals(5, SceneLoader.getCount(2, 0));
        // A negative third argument removes: 5 - 4 = 1, then 1 - 1 = 0 drops the entry, whose slot
        // reads id -1 and count 0.
        SceneLoader.addItem(13, 4, -1);
        assertEquals(1, SceneLoader.getCount(13));
        SceneLoader.addItem(13, 1, -1);
        assertEquals(0, SceneLoader.getMaterialCount());
        assertEquals(-1, SceneLoader.getItemId(2, 0));
        assertEquals(0, SceneLoader.getCount(2, 0));
        // Equipment: one entry per unit, its count is its level.
        SceneLoader.addItem(11, 2);
        assertEquals(3, SceneLoader.getEquipmentCount());
        assertEquals(0, SceneLoader.getCount(0, 2));
    }

    @Test
    public void equipPicksTheSlotByFlagsAndChecksTheLevel() throws Exception {
        SceneLoader.addItem(11, 1);
        SceneLoader.addItem(12, 1);
        SceneLoader.addItem(9, 1);
        // At level 1 both are refused; setLevel(5) below lifts the limit.
        assertFalse("护身符 needs level 3", SceneLoader.equip(0, 2));
        assertFalse("精钢刀 needs level 5", SceneLoader.equip(0, 3));
        setLevel(5);
        int attack = SceneLoader.getAttack(0), defense = SceneLoader.getDefense(0);
        assertTrue(SceneLoader.equip(0, 1));
        assertTrue("0x800 goes to slot 4", SceneLoader.equip(0, 2));
        assertTrue(SceneLoader.equip(0, 3));
        assertEquals("a weapon equipped is the one in use", 1, SceneLoader.getWeapon(0));
        // The three equips add 2 + 12 attack and 4 + 2 defense in total.
        assertEquals(attack + 2 + 12, SceneLoader.getAttack(0));
        assertEquals(defense + 4 + 2, SceneLoader.getDefense(0));
        // Slot 1 again: the new sword replaces the old in that slot only.
        SceneLoader.addItem(9, 1);
        assertTrue(SceneLoader.equip(0, 4));
        assertFalse(SceneLoader.isEquipped(3));
        assertTrue(SceneLoader.isEquipped(0));
        // Removing an entry in front keeps the equipped ones equipped.
        SceneLoader.addItem(9, 1, -1);
        SceneLoader.unequip(0, 3);
        SceneLoader.addItem(11, 1, -1);
        assertEquals(3, SceneLoader.getEquipmentCount());
        assertTrue(SceneLoader.isEquipped(1));
        assertTrue(SceneLoader.isEquipped(2));
        assertEquals(attack + 2 + 12, SceneLoader.getAttack(0));
    }

    @Test
    public void upgradeCostGrowsWithTheLevelAndRaisesTheStats() {
        // Cost doubles from 100 to 200 between arguments 0 and 1; one upgrade of entry 0 sets its
        // level to 1 and adds 2 attack.
        assertEquals(100, SceneLoader.getUpgradeCost(0));
        assertEquals(200, SceneLoader.getUpgradeCost(1));
        int attack = SceneLoader.getAttack(0);
        SceneLoader.upgradeItem(0);
        assertEquals(1, SceneLoader.getCount(0, 0));
        assertEquals(attack + 2, SceneLoader.getAttack(0));
    }

    @Test
    public void synthesisIsShortMadeOrBlockedByTheItemInUse() {
        // Return codes: 0 when materials fall short, 1 when made, 2 when the only input is the
        // staff in use.
        assertEquals(0, SceneLoader.synthesize(0));
        assertEquals(1, SceneLoader.getEquipmentCount());
        SceneLoader.addItem(13, 5);
        SceneLoader.addItem(14, 3);
        // Recipe 0 takes 3 of material 13 and 1 of 14 (5 to 2, 3 to 2) and adds item 9 at entry 1.
        assertEquals(1, SceneLoader.synthesize(0));
        assertEquals(9, SceneLoader.getItemId(0, 1));
        assertEquals(2, SceneLoader.getCount(13));
        assertEquals(2, SceneLoader.getCount(14));
        // Blocked, recipe 1 leaves material 13 at 2.
        assertEquals(2, SceneLoader.synthesize(1));
        assertEquals(2, SceneLoader.getCount(13));
        // A second, free staff is taken instead of the one in use.
        SceneLoader.addItem(8, 1);
        // Recipe 1 uses staff 8 from entry 2 and the last materials; its product, item 10, takes
        // entry 2.
        assertEquals(1, SceneLoader.synthesize(1));
        assertEquals(0, SceneLoader.getMaterialCount());
        assertEquals(8, SceneLoader.getItemId(0, 0));
        assertTrue(SceneLoader.isEquipped(0));
        assertEquals(10, SceneLoader.getItemId(0, 2));
    }

    @Test
    public void saveThenLoadRestoresEverythingAndThePosition() throws Exception {
        Device.start();
        // 500 + 23 = 523 gold; useItem leaves 2 of item 0; entry 1 is item 11, equipped at level
        // 1.
        SceneLoader.addGold(23);
        SceneLoader.addItem(13, 4);
        SceneLoader.addItem(11, 1);
        SceneLoader.equip(0, 1);
        SceneLoader.upgradeItem(1);
        SceneLoader.useItem(0, 0);
        BaseScreen.mapId = 203;
        GameCanvas.chapterFlags[2] = 0;
        GameState.x = 300;
        GameState.y = 96;
        GameState.direction = 1;
        GameState.action = 2;
        GameState.frame = 3;
        SceneLoader.saveGame(2);
        assertTrue(SceneLoader.slotUsed[2]);
        assertEquals(203, SceneLoader.slotScenes[2]);

        // Map and chapter flag are set to other values so the asserts pass only if loadGame
        // restores them.
        SceneLoader.reset(true);
        GameCanvas.chapterFlags[2] = 1;
        BaseScreen.mapId = 101;
        SceneLoader.loadGame(2);
        assertEquals(523, SceneLoader.money);
        assertEquals(203, BaseScreen.mapId);
        assertEquals(0, GameCanvas.chapterFlags[2]);
        assertEquals(2, SceneLoader.getCount(0));
        assertEquals(4, SceneLoader.getCount(13));
        assertEquals(11, SceneLoader.getItemId(0, 1));
        assertEquals(1, SceneLoader.getCount(0, 1));
        assertTrue(SceneLoader.isEquipped(1));
        // The position waits in pendingSlot until restorePosition applies it; clearing savedX
        // first shows that it does.
        assertEquals(2, SceneLoader.pendingSlot);
        GameState.savedX = 0;
        SceneLoader.restorePosition(SceneLoader.pendingSlot);
        assertEquals(300, GameState.savedX);
        assertEquals(96, GameState.savedY);
        assertEquals(1, GameState.savedDirection);
        assertEquals(2, GameState.savedAction);
        assertEquals(3, GameState.savedFrame);
    }
}
