/*
 * Drops the references to the loaded sheets, frame sets, tables, level and chaser pool, and closes
 * each preloaded sound player.
 */
import javax.microedition.media.Player;

/**
 * Frees what Game.init loaded.
 */
public final class Cleanup {
    public static void release() {
        Assets.sheets = null;
        Assets.frameSets = null;
        Game.palette = null;
        Game.sinTable = null;
        // An empty table rather than null, so registerType can still read its length and grow it.
        Game.tileTypes = new TileType[0];
        Game.level = null;
        Chaser.pool = null;
        // The players are taken before the static is cleared, so they can still be closed below.
        Player[] players = SoundPlayer.players;
        SoundPlayer.players = null;
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] != null) players[i].close();
        }
    }
}
