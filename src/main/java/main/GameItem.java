// An actor of the current map (the player is BaseScreen.actors[0]): its record, position,
// animation, movement against the map's walls, the enemies' moves and the blows between actors.
package main;

import javax.microedition.lcdui.Graphics;

import unnamed.TextDrawer;
import unnamed.TileMap;

public class GameItem {
    // Position of the feet in 1/256 pixels.
    public int posX;
    public int posY;
    public int hp;
    // flags[3] = alive and hittable.
    public boolean[] flags = new boolean[4];
    public boolean friendly;
    public boolean hostile;
    // 0 = on foot (the only mode).
    public int mode;
    // The action played; the player's idle/attack actions are 0/1, 25/26 or 29/30 by weapon form.
    public int animation;
    public boolean attacking;
    // AI step: 0 stands, 1 walks, 2 attacks, 3 is hurt.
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

    // From the record: kind (Scene.NPC ...), attack, full hp.
    int kind;
    int attack;
    int maxHp;
    boolean left;
    boolean onGround;
    // Frames left of the attack or of being hurt; frames before the next move.
    int timer;
    int cooldown;
    private Animation anim;
    private int frame;
    private int tick;
    // Fall speed, 1/256 pixels per frame.
    private int vy;

    public GameItem() {
        anim = new Animation();
    }

    GameItem(int i, int[] rec, int o) {
        index = i;
        kind = rec[o + Scene.KIND];
        hp = maxHp = rec[o + Scene.HP];
        attack = rec[o + Scene.ATTACK];
        anim = BaseScreen.animations[rec[o + Scene.IMAGE]];
        if (anim == null) {
            anim = new Animation();
        }
        anim.reset();
        flags[3] = true;
        friendly = i > 0 && kind == Scene.NPC;
        hostile = i > 0 && kind != Scene.NPC;
        offsets[1] = anchors[1] = anim.getFrame(0, 0)[5];
        animation = i == 0 ? idleAction() : 0;
    }

    void place(int x, int y, boolean faceLeft) {
        posX = x << 8;
        posY = y << 8;
        left = faceLeft;
        vy = 0;
    }

    // The player's idle action for the weapon form; its attack is the next one.
    static int idleAction() {
        switch (SceneLoader.getWeapon(0)) {
        case 0:
            return 25;
        case 2:
            return 29;
        default:
            return 0;
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
    }

    public void setAnimation(int layer, int action) {
        animation = action;
        frame = 0;
        tick = 0;
    }

    void play(int action) {
        if (animation != action) {
            setAnimation(0, action);
        }
    }

    void tickAnimation() {
        if (++tick >= anim.getFrame(animation, frame)[6]) {
            tick = 0;
            frame = (frame + 1) % anim.frameCount(animation);
        }
    }

    // The solid cell just in front of the body, 8 pixels above the feet.
    public boolean hitsWall(boolean right) {
        int[] b = getBounds();
        int half = (b[2] - b[0]) / 2;
        int x = (posX >> 8) + (right ? half + 1 : -half - 1);
        return Scene.isSolid(x < 0 ? -1 : x / TileMap.tileWidth, ((posY >> 8) - 8) / TileMap.tileHeight);
    }

    // Outside the map's width.
    public static boolean isBlocked(int xPx, boolean right) {
        return xPx < 0 || xPx >= TileMap.columns * TileMap.tileWidth;
    }

    // Moves dx (1/256 pixels) unless a wall or the map's edge is in the way.
    boolean move(int dx) {
        int[] b = getBounds();
        int half = (b[2] - b[0]) / 2;
        posX += dx;
        if (hitsWall(dx > 0) || isBlocked((posX >> 8) + (dx > 0 ? half : -half), dx > 0)) {
            posX -= dx;
            return false;
        }
        return true;
    }

    // Gravity: falls until the cell under the feet is solid, never below the map.
    void fall() {
        vy = Math.min(vy + 256, 8 << 8);
        posY += vy;
        int col = (posX >> 8) / TileMap.tileWidth;
        int row = (posY >> 8) / TileMap.tileHeight;
        onGround = false;
        if (vy >= 0 && (Scene.isSolid(col, row) || row >= TileMap.rows)) {
            posY = (row * TileMap.tileHeight) << 8;
            vy = 0;
            onGround = true;
        }
    }

    void jump() {
        if (onGround) {
            vy = -10 << 8;
            onGround = false;
        }
    }

    // Does the point (x, y) in 1/256 pixels, widened by box {left, top, right, bottom} in pixels,
    // touch this actor's body?
    public boolean hitTest(int x, int y, int[] box, int mode) {
        int[] b = getBounds();
        int px = x >> 8;
        int py = y >> 8;
        int ax = posX >> 8;
        int ay = posY >> 8;
        return px + box[0] < ax + b[2] && px + box[2] > ax + b[0] && py + box[1] < ay + b[3] && py + box[3] > ay + b[1];
    }

    // The attack frame's rectangle around the feet, turned the way the actor faces.
    int[] attackBox() {
        int[] f = anim.getFrame(animation, frame);
        return left ? new int[]{-f[4] - f[2], f[5], -f[4], f[5] + f[3]} : new int[]{f[4], f[5], f[4] + f[2], f[5] + f[3]};
    }

    // State 3 = hurt: the actor reels back for 10 frames and cannot be hurt again meanwhile.
    public void changeState(int state, boolean force) {
        if (state == 3) {
            currentAction = 3;
            timer = 10;
            attacking = false;
            setAnimation(0, 3);
        }
    }

    boolean isHurt() {
        return currentAction == 3 && timer > 0;
    }

    // This actor hits t. The player does attack * 20 * power to an enemy, critical (doubled) when
    // that passes SceneLoader's critical limit, and counts a combo step; an enemy does its attack
    // less the hero's defense (at least 1) to the player's hp in SceneLoader.
    void strike(GameItem t, int power) {
        if (index == 0) {
            int harm = SceneLoader.getAttack(0) * 20 * power;
            boolean critical = harm > SceneLoader.getCriticalLimit(0);
            if (critical) {
                harm *= 2;
            }
            t.hp -= harm;
            t.damageText.show(t.posX >> 8, (t.posY >> 8) + t.offsets[1], harm, critical);
            t.currentAction = 0;
            t.changeState(3, true);
            GameCanvas.startComboTimer();
            return;
        }
        if (t.isHurt() || !t.flags[3]) {
            return;
        }
        int harm = Math.max(attack - SceneLoader.getDefense(0), 1);
        SceneLoader.setHp(0, SceneLoader.getHp(0) - harm);
        t.hp = SceneLoader.getHp(0);
        t.damageText.show(t.posX >> 8, (t.posY >> 8) + t.offsets[1], harm, false);
        t.changeState(3, true);
    }

    // Enemies: within 64 pixels up or down and 240 across (a gunner 160, so it is on screen) of
    // the player they turn to him; a gunner shoots, a fighter walks up to arm's length and
    // strikes, then both wait a moment.
    void think(GameItem p) {
        if (currentAction == 3) {
            if (--timer <= 0) {
                currentAction = 0;
                setAnimation(0, 0);
            } else {
                move(left ? 256 : -256);
            }
            return;
        }
        if (currentAction == 2) {
            if (--timer == 4) {
                if (kind == Scene.GUNNER) {
                    GameCanvas.addBullet(this, 1, posX, posY, !left, 0);
                } else if (p.hitTest(posX, posY, attackBox(), 0)) {
                    strike(p, 1);
                }
            }
            if (timer <= 0) {
                currentAction = 0;
                attacking = false;
                cooldown = kind == Scene.GUNNER ? 50 : 25;
                setAnimation(0, 0);
            }
            return;
        }
        int dx = (p.posX - posX) >> 8;
        int dy = (p.posY - posY) >> 8;
        if (cooldown > 0) {
            cooldown--;
        }
        int range = kind == Scene.GUNNER ? 160 : 240;
        if (kind == Scene.NPC || !p.flags[3] || Math.abs(dx) >= range || Math.abs(dy) >= 64) {
            currentAction = 0;
            play(0);
            return;
        }
        left = dx < 0;
        if (kind != Scene.GUNNER && Math.abs(dx) > 34) {
            currentAction = 1;
            move(left ? -256 : 256);
            play(2);
        } else if (cooldown == 0) {
            currentAction = 2;
            attacking = true;
            timer = 12;
            setAnimation(0, 1);
        } else {
            currentAction = 0;
            play(0);
        }
    }

    // Body box {left, top, right, bottom} in pixels relative to the feet: the first idle frame.
    public int[] getBounds() {
        int[] f = anim.getFrame(0, 0);
        return new int[]{f[4], f[5], f[4] + f[2], f[5] + f[3]};
    }

    // Called on a bullet's owner when the bullet hits the player.
    public void onBulletHit() {
        strike(BaseScreen.actors[0], 1);
    }

    // Draws the actor at the camera; a hurt actor blinks.
    void paint(Graphics g) {
        if (flags[3] && !(isHurt() && timer % 2 == 1)) {
            anim.draw(g, animation, frame, (posX >> 8) - BaseScreen.cameraX, (posY >> 8) - BaseScreen.cameraY, left);
        }
        damageText.paint(g);
    }

    // The damage number shown above an actor: it rises for 20 frames; a critical one is red.
    public static class DamageText {
        int x;
        int y;
        int value;
        boolean critical;
        int time;

        public void show(int x, int y, int value, boolean critical) {
            this.x = x;
            this.y = y;
            this.value = value;
            this.critical = critical;
            time = 20;
        }

        void paint(Graphics g) {
            if (time <= 0) {
                return;
            }
            TextDrawer.drawText(g, (critical ? "暴击" : "") + value, x - BaseScreen.cameraX,
                    y - BaseScreen.cameraY - (20 - time), critical ? 0xFF2020 : 0xFFFF40, 0, Graphics.BOTTOM | Graphics.HCENTER);
            time--;
        }
    }
}
