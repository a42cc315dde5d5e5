// Loads an image resource by its path. A missing or broken file gives null instead of an
// exception, so callers can leave a picture blank and try again later.
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    private ImageLoader() {
    }

    /** Returns the image at path, or null when it cannot be loaded. Never throws. */
    public static Image load(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Image.createImage(path);
        } catch (Throwable t) {
            return null;
        }
    }
}
