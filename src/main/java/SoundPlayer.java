/*
 * Plays short sound effects and music from bundled resource files through MIDP media Players, one
 * sound at a time. The arrays fileNames, isMidi, fileData and players share one index per sound;
 * preloadAll creates the players array, then reads and prefetches each sound, and play relies on
 * it having run. play throttles calls, stops the current sound, rebuilds the player when needed,
 * starts it and records currentIndex for the next stopCurrent. Loading and playback errors are
 * caught and ignored, so a sound that fails stays silent.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    public static int currentIndex = -1;
    public static Player[] players = null;

    public static String[] fileNames = {
        "spellcollision.amr",
        "wandverygood.amr",
        "cauldron_splash.amr",
        "door_open.amr",
        "defeat.mid",
        "mainmenu.mid",
        "victory.mid",
    };

    /**
     * One flag per entry in fileNames; true selects the MIDI content type and the rebuild-on-play
     * path.
     */
    public static boolean[] isMidi = { false, false, false, false, true, true, true };
    public static byte[][] fileData = new byte[fileNames.length][];

    public static long lastPlayTime = -1;
    public static int minIntervalMillis = 100;//两次播放之间的最小时间间隔

    public static boolean muted = false;

    public static void play(int index) {
        if (muted) return;

        //限制频率
        if (lastPlayTime != -1) {
            // Busy-waits until the interval has passed; e.g. last play at 1000 ms and now 1040 ms
            // spins until 1100 ms.
            while (System.currentTimeMillis() - lastPlayTime < minIntervalMillis) {
            }
        }
        lastPlayTime = System.currentTimeMillis();

        //是否重复播放
        if (index == currentIndex && players[index] != null) {
            if (players[index].getState() == Player.STARTED) {
                return;
            }
        }

        stopCurrent();

        try {
            if (fileData[index] == null) {
                releasePlayer(index);
                readResource(index);
            }

            // MIDI players are recreated on every play, while AMR players are reused after
            // stopAndRewind set them back to time 0.
            if (isMidi[index]) {
                releasePlayer(index);
                createPlayer(index);
            }

            if (players[index] == null) {
                createPlayer(index);
            }

            // Only a player that reached PREFETCHED is started; currentIndex is still updated
            // below even if this step fails.
            if (players[index].getState() == Player.PREFETCHED) {
                players[index].start();
            }

        } catch (Exception e) {
        }
        currentIndex = index;
    }

    public static void stopCurrent() {
        stopAndRewind(currentIndex);
    }

    /**
     * Only a STARTED player is stopped; rewinding to 0 lets a reused player start from the
     * beginning next time.
     */
    private static void stopAndRewind(int index) {
        if (players != null) {
            try {
                int state = players[index].getState();
                if (state == Player.STARTED) {
                    players[index].stop();
                    players[index].setMediaTime(0L);
                }
            } catch (Exception e) {
            }
        }
    }

    private static void releasePlayer(int index) {
        if (players != null) {
            stopAndRewind(index);

            try {
                // Deallocate takes a PREFETCHED player back to REALIZED, so the check below then
                // closes it; this order releases it fully.
                if (players[index].getState() == Player.PREFETCHED) {
                    players[index].deallocate();
                }
            } catch (Exception e) {
            }

            try {
                if (players[index].getState() == Player.REALIZED) {
                    players[index].close();
                }
            } catch (Exception e) {
            }
        }
    }




    public static void vibrate() {
        Display display = Display.getDisplay(HarryMidlet.instance);
        // Vibrates for 200 milliseconds.
        display.vibrate(200);
    }



    public static void preloadAll() {
        // A sound that fails here leaves its player or data slot null, and play retries reading or
        // creating it.
        players = new Player[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            try {
                loadSound(i);
            } catch (Exception e) {
            }
        }
    }

    private static void loadSound(int index) {
        readResource(index);
        createPlayer(index);
    }

    private static void readResource(int index) {
        InputStream is = "".getClass().getResourceAsStream("/" + fileNames[index]);
        try {
            int dataSize = is.available();
            // The buffer is sized by available() before any read, assuming the whole resource is
            // reported at once.
            byte[] data = new byte[dataSize];
            int totalRead = 0;

            // The loop ends when the bytes read fill the array of the first available() count.
            while (totalRead < dataSize) {
                int bytesRead = is.read(data, totalRead, dataSize - totalRead);
                totalRead += bytesRead;
            }

            fileData[index] = data;
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    private static void createPlayer(int index) {
        try {
            // The content type comes from isMidi, so the two arrays must stay aligned with
            // fileNames.
            players[index] = Manager.createPlayer(new ByteArrayInputStream(fileData[index]), isMidi[index] ? "audio/midi" : "audio/amr");
            players[index].realize();
            players[index].prefetch();

            // The volume control may be absent; AMR effects are set to level 100 and MIDI music to
            // 60.
            VolumeControl vc = (VolumeControl) players[index].getControl("VolumeControl");
            if (vc != null) {
                if (!isMidi[index]) {
                    vc.setLevel(100);
                } else {
                    vc.setLevel(60);
                }
            }
        } catch (Exception e) {
        }
    }

}
