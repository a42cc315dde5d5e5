// Abstract superclass of GameCanvas: the static screen, key and world state shared by the canvas,
// the key handler and the stage classes.
package main;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    // Graphics of the frame being painted; null between frames.
    public static Graphics screen;
    // Screen state: 1 = logo at start-up, 0 = quit.
    public static int screenId = 1;
    public static int subState = 0;
    public static int stateTimer = 0;
    // State that the text page (16) returns to.
    public static int returnState = 0;
    // Current map id; the chapter is mapId / 100.
    public static int mapId = 0;

    // Keys down now (set by GameCanvas3's press handlers).
    public static int heldKeys = 0;
    // Completed presses, recorded on release and cleared each frame.
    public static int pressedKeys = 0;
    // Keys that went down this frame.
    public static int keyState = 0;
    // heldKeys of the previous frame.
    public static int lastKeys = 0;
    // A released key in this mask only clears its bit in heldKeys.
    public static int heldMask = 0;
    // Presses and drags are dropped while this is above 0.
    public static int inputLock = 0;
    public static boolean inputLocked = false;

    public static boolean paused = false;
    public static boolean resumePending = false;
    public static boolean fastMode = false;
    public static int frameDelay = 0;
    public static long frameStartTime = 0L;

    public static boolean soundOn = false;
    // True while the message box is up.
    public static boolean dialogActive = false;
    public static boolean scriptActive = false;

    public static int cameraX = 0;
    public static int cameraY = 0;
    // Actors of the current map, the player at 0.
    public static GameItem[] actors = new GameItem[0];
    public static int actorCount = 0;
    // Animations /anim/0..40.anim.
    public static Animation[] animations = new Animation[41];
    // The current map's actor records and their stride.
    public static int[] actorRecords = new int[0];
    public static int actorStep = 9;
    public static Animation panel = new Animation();

    // The running event: one row per step, column 7 = 99 when the step is done.
    public static boolean eventRunning = false;
    public static int[][] eventData = new int[0][];

    public static int counterA = 0;
    public static int counterB = 0;
    public static int counterC = 0;

    public static boolean quickLoad = false;
    public static boolean returnToTitle = false;
    public static boolean needChurn = false;
    public static boolean isHit = false;
    public static Object menuData = null;
    public static boolean busy = false;
}
