// An actor of the current map (the player is BaseScreen.actors[0]).
package main;

public class GameItem {
    // Plain bodies: movement, collision and combat are filled in by later work.

    // Position of the feet in 1/256 pixels.
    public int posX;
    public int posY;
    public int hp;
    // flags[3] = alive and hittable.
    public boolean[] flags = new boolean[4];
    public boolean friendly;
    public boolean hostile;
    public int mode;
    public int animation;
    public boolean attacking;
    public int currentAction;
    // offsets[1]: head y offset in pixels, for damage numbers.
    public int[] offsets = new int[2];
    // anchors[1]: y offset in pixels for key prompts above the actor.
    public int[] anchors = new int[2];
    // Position in BaseScreen.actors.
    public int index;
    // False blocks the keys while this actor is Scene.activeActor.
    public boolean active = true;
    public DamageText damageText = new DamageText();

    public GameItem() {
    }

    public void setFrame(int frame) {
    }

    public void setAnimation(int layer, int action) {
    }

    public boolean hitsWall(boolean right) {
        return false;
    }

    public static boolean isBlocked(int xPx, boolean right) {
        return false;
    }

    // Does the point (x, y) in 1/256 pixels, widened by box {left, top, right, bottom} in pixels,
    // touch this actor's body?
    public boolean hitTest(int x, int y, int[] box, int mode) {
        return false;
    }

    public void changeState(int state, boolean force) {
    }

    // Body box {left, top, right, bottom} in pixels relative to the feet.
    public int[] getBounds() {
        return new int[4];
    }

    // Called on a bullet's owner when the bullet hits the player.
    public void onBulletHit() {
    }

    // The damage number shown above an actor.
    public static class DamageText {
        public void show(int x, int y, int value, boolean critical) {
        }
    }
}
