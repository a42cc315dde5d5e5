package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmithMenuTest {
    static final int L = Device.LEFT_SOFT, R = Device.RIGHT_SOFT, D = Device.DOWN, RIGHT = -4;

    /** The engine's part: an NPC opens the smith's menu on craftNames entry i. */
    static void open(int i) throws Exception {
        BaseScreen.screenId = 14;
        GameCanvas.menuState = 0;
        Device.set("selectedIndex", Integer.valueOf(i));
        Device.frames(2);
    }

    /** The upgrade page of the first equipment, then "升级铁棍？" yes; the message shown. */
    static String upgrade() {
        for (int i = 0; i < 8 && GameCanvas.menuState != 500; i++) {
            Device.press(L);
        }
        Device.press(L);
        return Device.message();
    }

    @Test
    public void synthesisShopSaleAndUpgrade() throws Exception {
        Device.play();
        open(0);
        Device.press(L);
        assertEquals("元素合成", 1, GameCanvas.menuState);
        Device.press(R);
        assertEquals(7, BaseScreen.screenId);
        open(1);
        Device.keys(new int[]{L, L, L, L});
        assertEquals("购买成功。获得止血散x1", Device.message());
        assertEquals(480, SceneLoader.money);
        Device.press(R);
        // The sale list holds every list: staff, two potions, then the quest item.
        SceneLoader.addItem(15, 1);
        open(2);
        Device.keys(new int[]{L, D, L, RIGHT, L, L});
        assertEquals("出售成功，获得20金币。", Device.message());
        assertEquals(500, SceneLoader.money);
        assertEquals(2, SceneLoader.getCount(0));
        Device.keys(new int[]{D, D, D, L, L, L});
        assertEquals("此物品无法出售。", Device.message());
        assertEquals(1, SceneLoader.getCount(15));
        assertEquals(500, SceneLoader.money);
        // craftNames' four entries reach no upgrade screen 5; set as its caller would.
        GameCanvas.menuState = 5;
        GameCanvas.dialog.reset();
        assertEquals("升级成功。", upgrade());
        assertEquals(1, SceneLoader.getCount(0, 0));
        assertEquals(400, SceneLoader.money);
        SceneLoader.spendGold(300);
        assertEquals("升级失败，金币不足。", upgrade());
        assertEquals(1, SceneLoader.getCount(0, 0));
        assertEquals(100, SceneLoader.money);
    }

    @Test
    public void thePieceInUseIsNotSoldWhileASpareCopySellsAndGoes() throws Exception {
        Device.play();
        int gold = SceneLoader.money;
        open(2);
        Device.keys(new int[]{L, L, L, L});
        assertEquals("the only staff, in use", "此物品无法出售。", Device.message());
        assertEquals(gold, SceneLoader.money);
        Device.press(R);
        SceneLoader.addItem(8, 1);
        open(2);
        // Right in the quantity panel stops at the one spare.
        Device.keys(new int[]{L, L, RIGHT, L, L});
        assertEquals("出售成功，获得150金币。", Device.message());
        assertEquals(gold + 150, SceneLoader.money);
        assertEquals(1, SceneLoader.getEquipmentCount());
        assertTrue(SceneLoader.isEquipped(0));
    }
}
