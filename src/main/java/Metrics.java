/**
 * Fixed layout measurements.
 */
public final class Metrics {
    public static int marginLeft = 80;
    public static int marginTop = 115;
    public static int boardHeight = 240;
    public static int cellSize = 100;
    public static int padding = 16;
    public static int boardWidth = 240;
    public static int accentRed = 117;
    public static int rowCount = 5;
    public static int tileStep = 25;
    public static int frameSize = 36;
    public static int panelHeight = 30 * 4;
    public static int panelWidth = 30 * 4;
    public static int dotSize = 13;
    public static int maxDamage = 30;
    /**
     * Static initialisers run in declaration order, so these take 110 and 215 once, from marginTop
     * and cellSize as first set; later changes to those fields do not update them.
     */
    public static int hudRight = marginTop - 5;
    public static int hudBottom = marginTop + cellSize;
    public static int iconSize = 31 * 4;
    public static int tileHeight = 170;
}
