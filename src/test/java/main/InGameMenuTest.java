/*
 * Walks the in-game menus with soft keys and arrows, checking menuState, the message box text
 * returned by Device.message, and SceneLoader's counts. Right soft from play opens the menu, down
 * moves the cursor and left soft confirms; the arrows switch tabs or change a quantity. Discard
 * screens 71 and 81 are entered by setting menuState directly.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {
    static final int L = Device.LEFT_SOFT, R = Device.RIGHT_SOFT, U = Device.UP, D = Device.DOWN,
            LEFT = -3, RIGHT = -4;

    @Test
    public void characterInfoAndTheBagWithUseRefusalListsAndDiscard() throws Exception {
        Device.play();
        Device.keys(new int[]{R, L});
        assertEquals("人物信息", 2, GameCanvas.menuState);
        Device.keys(new int[]{R, D, L});
        assertEquals("主角背包", 3, GameCanvas.menuState);
        // Two confirms use the first item: item 0 drops from 3 to 2, read here as list 1, entry 0.
        Device.keys(new int[]{L, L});
        assertEquals("使用成功。", Device.message());
        assertEquals(2, SceneLoader.getCount(1, 0));
        // The quest item, as the stage hands it over, refuses.
        SceneLoader.addItem(15, 1);
        Device.keys(new int[]{D, D, L, L});
        assertEquals("不可使用", Device.message());
        assertEquals(1, SceneLoader.getCount(15));
        // Right arrow cycles the bag's tabs: 3, 7, 91, and back to 3.
        Device.press(RIGHT);
        assertEquals("装备", 7, GameCanvas.menuState);
        Device.press(RIGHT);
        assertEquals("材料", 91, GameCanvas.menuState);
        Device.press(RIGHT);
        assertEquals(3, GameCanvas.menuState);
        // No visible key enters the discard screen 81; set as its caller would.
        GameCanvas.menuState = 81;
        // Discarding takes one more of item 0, 2 down to 1.
        Device.keys(new int[]{L});
        assertEquals(1, SceneLoader.getCount(0));
    }

    @Test
    public void equipmentEquipUnequipDiscardAndTheirRefusals() throws Exception {
        Device.play();
        SceneLoader.addItem(11, 1);
        SceneLoader.addItem(9, 1);
        Device.keys(new int[]{R, D, L, RIGHT});
        assertEquals(7, GameCanvas.menuState);
        // Entry 0 is the equipped staff, so unequipping it is refused and the state stays 7.
        Device.keys(new int[]{L, L, L});
        assertEquals("使用中的武器不能卸下", Device.message());
        assertEquals(7, GameCanvas.menuState);
        int defense = SceneLoader.getDefense(0);
        // Item 11 at entry 1 adds 4 defense when equipped; item 9 at entry 2 is refused below
        // level 5.
        Device.keys(new int[]{D, L, L, L});
        assertEquals("装备成功。", Device.message());
        assertEquals(defense + 4, SceneLoader.getDefense(0));
        Device.keys(new int[]{D, L, L, L});
        assertEquals("the sword needs level 5", "装备失败，条件不符合。", Device.message());
        Device.keys(new int[]{U, L, L, L});
        assertEquals("卸下成功。", Device.message());
        assertFalse(SceneLoader.isEquipped(1));
        // No visible key enters the discard screen 71; set as its caller would.
        GameCanvas.menuState = 71;
        // Discard removes the unequipped item 11, leaving 2 entries with item 9 moved up to index
        // 1.
        Device.press(L);
        assertEquals(2, SceneLoader.getEquipmentCount());
        assertEquals(9, SceneLoader.getItemId(0, 1));
        GameCanvas.menuState = 71;
        Device.press(L);
        assertEquals("此物品正在使用无法丢弃。", Device.message());
        assertEquals(7, GameCanvas.menuState);
        assertTrue(SceneLoader.isEquipped(0));
    }

    @Test
    public void itemShopAndMaterialShopWithQuantitiesAndTooLittleGold() throws Exception {
        Device.play();
        Device.keys(new int[]{R, D, D, D, L});
        assertEquals("道具商店", 5, GameCanvas.menuState);
        // Right raises the quantity to 3; 500 - 440 = 60 gold for three, and item 0 goes from 3 to
        // 6.
        Device.keys(new int[]{L, RIGHT, RIGHT, L, L});
        assertEquals("购买成功。获得止血散x3", Device.message());
        assertEquals(440, SceneLoader.money);
        assertEquals(6, SceneLoader.getCount(0));
        Device.keys(new int[]{D, D, D, L, RIGHT, L, L});
        assertEquals("购买失败，金币不足。", Device.message());
        assertEquals(440, SceneLoader.money);
        assertEquals(0, SceneLoader.getCount(3));
        Device.press(RIGHT);
        assertEquals("材料商店", 6, GameCanvas.menuState);
        // One unit of material 13 costs 50: 440 - 50 = 390.
        Device.keys(new int[]{L, L, L});
        Device.message();
        assertEquals(390, SceneLoader.money);
        assertEquals(1, SceneLoader.getCount(13));
        Device.keys(new int[]{LEFT, LEFT});
        assertEquals("装备合成", 9, GameCanvas.menuState);
    }
}
