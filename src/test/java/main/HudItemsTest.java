/*
 * Quick-use keys on a new game: * (42) uses one of the first hp item and # (35) one of the first
 * mp item, each starting at 3.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HudItemsTest {
    static final int STAR = 42, POUND = 35;

    @Test
    public void starUsesTheFirstHpItemAndPoundTheFirstMpItem() throws Exception {
        Device.play();
        Device.press(STAR);
        assertEquals(2, SceneLoader.getCount(0));
        Device.press(POUND);
        assertEquals(2, SceneLoader.getCount(4));
        Device.keys(new int[]{STAR, STAR});
        assertEquals(0, SceneLoader.getCount(0));
        // With no hp item left, * uses nothing.
        Device.press(STAR);
        // The mp count stays 2, so an empty hp stack is not replaced by another item.
        assertEquals(2, SceneLoader.getCount(4));
    }
}
