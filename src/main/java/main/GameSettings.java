// The game settings: the sound switch, kept in its own RMS record store so that it survives a
// restart. No settings screen of its own: the canvas never has to give way to it.
package main;

import javax.microedition.rms.RecordStore;

public class GameSettings {
    private static final String STORE_NAME = "settings";
    // The sound setting as last read from or written to the record store.
    private static boolean storedSoundOn = false;

    public GameSettings() {
    }

    // Reads the stored sound setting into BaseScreen.soundOn. Runs once at start-up.
    public static void init() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] data = rs.getRecord(1);
            storedSoundOn = data != null && data.length > 0 && data[0] != 0;
            BaseScreen.soundOn = storedSoundOn;
        } catch (Exception ex) {
            // No settings stored yet.
        } finally {
            close(rs);
        }
    }

    // Called once per loop pass: writes the sound setting back only when it has changed.
    public static void save() {
        if (BaseScreen.soundOn == storedSoundOn) {
            return;
        }
        storedSoundOn = BaseScreen.soundOn;
        RecordStore rs = null;
        try {
            byte[] data = new byte[]{(byte) (storedSoundOn ? 1 : 0)};
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, 1);
            } else {
                rs.setRecord(1, data, 0, 1);
            }
        } catch (Exception ex) {
            System.out.println("GameSettings: " + ex);
        } finally {
            close(rs);
        }
    }

    // There is no settings overlay, so the canvas always draws.
    public static boolean isSettingsOpen() {
        return false;
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
