// One animation of BaseScreen.slots, read from /anim/<n>.anim; image is its actor sheet.
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Animation {
    // Plain bodies: reading and playing the animation are filled in by later work.

    public Image image;

    public Animation() {
    }

    public void load(DataInputStream in, int index) throws IOException {
    }

    // Re-binds the image after the actor sheets were reloaded and rewinds the animation.
    public void reset() {
    }
}
