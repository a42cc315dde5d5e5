package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest {
    static final int L = Device.LEFT_SOFT, R = Device.RIGHT_SOFT, D = Device.DOWN, RIGHT = -4;

    @Test
    public void saveInGameThenLoadFromTheTitleThenDelete() throws Exception {
        Device.play();
        // Where the player stands, and a chapter opened.
        GameItem p = Device.put(0, 123);
        p.left = true;
        int feet = p.posY >> 8;
        GameCanvas.chapterFlags[1] = 0;
        SceneLoader.addGold(77);
        // In-game menu, third entry 保存: an empty slot saves after "保存游戏记录？".
        Device.keys(new int[]{R, D, D, L});
        assertEquals(4, GameCanvas.menuState);
        Device.keys(new int[]{L, L});
        assertTrue(SceneLoader.slotUsed[0]);
        // A used slot offers 存储/读取; 存储 asks "覆盖此存档记录？".
        Device.keys(new int[]{L, L});
        assertEquals(4, ((Integer) Device.field("slotMenuState")).intValue());
        Device.keys(new int[]{L, R});
        assertEquals(0, GameCanvas.menuState);
        SceneLoader.slotUsed[0] = false;
        SceneLoader.readSlotHeader(0);
        assertTrue("the record is in the record store", SceneLoader.slotUsed[0]);
        assertEquals(101, SceneLoader.slotScenes[0]);
        assertEquals(1, SceneLoader.slotLevels[0][0]);

        // Back at the title the game differs; reading the slot brings the save back.
        Device.toTitle();
        SceneLoader.spendGold(SceneLoader.money);
        GameState.x = 0;
        GameCanvas.chapterFlags[1] = 1;
        // As the start leaves it: a read game is not new and gets no entry script.
        GameCanvas.newGame = true;
        Device.open(1);
        Device.keys(new int[]{L, L, L});
        assertEquals(2, BaseScreen.screenId);
        assertEquals(577, SceneLoader.money);
        assertEquals(0, GameCanvas.chapterFlags[1]);
        assertTrue(Device.until(7, 300));
        Device.frames(5);
        assertFalse(BaseScreen.scriptActive);
        p = BaseScreen.actors[0];
        assertEquals(123, p.posX >> 8);
        assertEquals(feet, p.posY >> 8);
        assertTrue(p.left);

        // 删除 empties the slot.
        Device.toTitle();
        Device.open(1);
        Device.keys(new int[]{L, RIGHT, L, L});
        assertFalse(SceneLoader.slotUsed[0]);
        assertFalse(SceneLoader.hasSave(0));
    }
}
