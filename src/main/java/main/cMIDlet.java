// The MIDlet: creates the game and its canvas on the first start, pauses and resumes them, and
// stops the sound when destroyed.
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
    public static cMIDlet midlet;
    public static GameCanvas game;
    public static GameCanvas3 canvas;

    public cMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (game == null) {
            midlet = this;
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
