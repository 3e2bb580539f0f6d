import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The shared sheets and frame sets, and the reader of text records (one value a line, resource
 * /t<n>.txt for record n).
 */
public final class Assets {
    public static SpriteSheet[] sheets;
    public static Frame[][] frameSets;
    /** The last line read. */
    public static String line;
    private static InputStream text;

    /** Sheets /s<n>.bin and frame sets /f<n>.bin, as many as there are. */
    public static void load() throws IOException {
        // Fixed at 25 slots; an absent file leaves its slot null.
        sheets = new SpriteSheet[25];
        for (int i = 0; i < sheets.length; i++) {
            DataInputStream in = Game.open("/s" + i + ".bin");
            if (in != null) sheets[i] = new SpriteSheet(in);
        }
        frameSets = new Frame[17][];
        for (int i = 0; i < frameSets.length; i++) {
            DataInputStream in = Game.open("/f" + i + ".bin");
            if (in == null) continue;
            // Layout: an animation count, then for each animation a loop flag, a frame count, and
            // per frame a layer count and that many int layer words.
            frameSets[i] = new Frame[in.readUnsignedByte()];
            for (int a = 0; a < frameSets[i].length; a++) {
                Frame f = frameSets[i][a] = new Frame();
                f.enabled = in.readBoolean();
                f.frameCount = in.readUnsignedByte();
                f.layers = new int[f.frameCount][];
                for (int k = 0; k < f.frameCount; k++) {
                    f.layers[k] = new int[in.readUnsignedByte()];
                    for (int l = 0; l < f.layers[k].length; l++) f.layers[k][l] = in.readInt();
                }
            }
        }
    }

    public static void openRecord(int record) {
        // The record stays open, and each readLine continues from where the previous one stopped,
        // until the next openRecord.
        text = Game.class.getResourceAsStream("/t" + record + ".txt");
    }

    /** Reads the next line of the open record into line; "" past its end. */
    public static void readLine() {
        StringBuffer b = new StringBuffer();
        try {
            // Each byte becomes one char with no charset decoding; a trailing '\r' stays in line
            // until trimLine.
            for (int c = text.read(); c != -1 && c != '\n'; c = text.read()) b.append((char) c);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        line = b.toString();
    }

    public static void trimLine() {
        line = line.trim();
    }

    public static short parseShort(String s) {
        return Short.parseShort(s);
    }

    public static boolean parseFlag(String s) {
        // Only exactly "1" is true; " 1" or "true" is false.
        return s.equals("1");
    }
}
