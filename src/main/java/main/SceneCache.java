// Per-game scene cache: the image waiting to be shown next. Cleared on every new or loaded game.
package main;

import javax.microedition.lcdui.Image;

public class SceneCache {
    public static Image pendingImage;

    public static void clear() {
        pendingImage = null;
    }
}
