// One animation of BaseScreen.animations, read from /anim/<n>.anim; image is its actor sheet.
// The file: byte image (Actor<image>.png; 0 = the animation's own number), byte action count,
// then per action a byte frame count and per frame short sx, sy, unsigned byte w, h, signed
// byte ox, oy (the rectangle's offset from the feet point, facing right) and byte ticks.
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Animation {
    public Image image;
    // Index into GameCanvas.actorImages.
    private int imageId;
    // frames[action][frame] = {sx, sy, w, h, ox, oy, ticks}; one still frame until loaded.
    private int[][][] frames = {{{0, 0, 24, 40, -12, -40, 1}}};

    public Animation() {
    }

    // A failed or partial read leaves the animation as it was: one safe still frame.
    public void load(DataInputStream in, int index) throws IOException {
        int id = in.readUnsignedByte();
        int[][][] read = new int[Math.max(in.readUnsignedByte(), 1)][][];
        for (int a = 0; a < read.length; a++) {
            read[a] = new int[Math.max(in.readUnsignedByte(), 1)][];
            for (int f = 0; f < read[a].length; f++) {
                read[a][f] = new int[]{in.readShort(), in.readShort(), in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readByte(), in.readByte(), Math.max(in.readUnsignedByte(), 1)};
            }
        }
        imageId = id == 0 ? index : id;
        frames = read;
    }

    // Re-binds the image after the actor sheets were reloaded.
    public void reset() {
        image = GameCanvas.actorImages == null ? null : GameCanvas.actorImages[imageId];
    }

    // An action past the file's last one plays action 0; a frame past the last wraps.
    public int[] getFrame(int action, int frame) {
        int[][] a = frames[action < frames.length && action >= 0 ? action : 0];
        return a[frame % a.length];
    }

    public int frameCount(int action) {
        return frames[action < frames.length && action >= 0 ? action : 0].length;
    }

    // Draws a frame with its feet point at screen (x, y), mirrored when facing left.
    public void draw(Graphics g, int action, int frame, int x, int y, boolean left) {
        int[] f = getFrame(action, frame);
        if (image == null || f[0] + f[2] > image.getWidth() || f[1] + f[3] > image.getHeight()) {
            return;
        }
        int dx = left ? x - f[4] - f[2] : x + f[4];
        g.drawRegion(image, f[0], f[1], f[2], f[3], left ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                dx, y + f[5], Graphics.TOP | Graphics.LEFT);
    }
}
