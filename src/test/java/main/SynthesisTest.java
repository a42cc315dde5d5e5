package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SynthesisTest {
    static final int L = Device.LEFT_SOFT, R = Device.RIGHT_SOFT, D = Device.DOWN, LEFT = -3;

    /** From the recipe list: its needs text typed out, then "是否合成装备？" yes; the message shown. */
    static String make() {
        Device.keys(new int[]{L});
        for (int i = 0; i < 200 && unnamed.TextDrawer.isScrolling(); i++) {
            Device.frames(1);
        }
        Device.keys(new int[]{L, L});
        return Device.message();
    }

    @Test
    public void shortMadeAndInUse() throws Exception {
        Device.play();
        Device.keys(new int[]{R, D, D, D, L, LEFT});
        assertEquals(9, GameCanvas.menuState);
        assertEquals("合成失败，材料不足。", make());
        assertEquals(9, GameCanvas.menuState);
        SceneLoader.addItem(13, 5);
        SceneLoader.addItem(14, 3);
        assertEquals("合成成功。", make());
        assertEquals(9, SceneLoader.getItemId(0, 1));
        assertEquals(2, SceneLoader.getCount(13));
        // Recipe 1 consumes the staff, which is the weapon in use.
        Device.press(D);
        assertEquals("使用中的物品不能合成", make());
        assertEquals(2, SceneLoader.getCount(14));
    }
}
