// Music and sound player. It plays the resource /sound/<name>.wav through the Mobile Media API
// and remembers the last name and loop flag, so a suspended track can be started again. Callers
// check whether sound is on. A missing file or sound device, or any error from the media layer,
// only leaves the game silent.
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class ResourceManager {

    /** Name given to the last play call, for example "menu" or "gjlogo/gj". */
    public String currentSound;

    /** Loop flag of the last play call. */
    public boolean looping;

    private Player player;

    public ResourceManager() {
        super();
    }

    /**
     * Stops the current sound and plays /sound/name.wav, for ever when loop is true, otherwise the
     * given number of times.
     */
    public void play(String name, boolean loop, int times) {
        stop();
        currentSound = name;
        looping = loop;
        if (name == null) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/sound/" + name + ".wav");
            if (in == null) {
                return;
            }
            Player p = Manager.createPlayer(in, "audio/x-wav");
            player = p;
            p.realize();
            p.setLoopCount(loop ? -1 : (times > 0 ? times : 1));
            p.prefetch();
            p.start();
        } catch (Throwable t) {
            stop();
        }
    }

    /** Stops and releases the current sound. currentSound and looping are kept. */
    public void stop() {
        Player p = player;
        player = null;
        if (p == null) {
            return;
        }
        try {
            p.stop();
        } catch (Throwable t) {
            // Nothing to do: the player is closed below.
        }
        try {
            p.close();
        } catch (Throwable t) {
            // Nothing to do: the player is dropped anyway.
        }
    }
}
