// The MIDlet: creates the game and its canvas on the first start, pauses and resumes them, and
// stops the sound when destroyed.
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
    // midlet and instance hold the same object.
    public static cMIDlet midlet;
    public static cMIDlet instance;
    public static GameCanvas game;
    public static GameCanvas3 canvas;

    public cMIDlet() {
        midlet = this;
        instance = this;
    }

    protected void startApp() {
        if (game == null) {
            midlet = this;
            instance = this;
            game = new GameCanvas();
            canvas = new GameCanvas3();
            canvas.start();
        } else {
            GameCanvas.resume();
        }
    }

    protected void pauseApp() {
        GameCanvas.suspend();
    }

    // Public because GameCanvas.runGame calls it when the game loop ends.
    public void destroyApp(boolean unconditional) {
        if (game != null) {
            GameCanvas.soundPlayer.stop();
        }
        notifyDestroyed();
    }
}
