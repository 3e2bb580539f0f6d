/**
 * Loads a route from record 7 + kind: x and y offsets, a frame count, then for each point a packed
 * position and a segment length.
 */
public final class Route {
    public byte kind;
    public short frameCount;
    public short offsetX, offsetY;
    public int pointCount;
    public int[] points;
    public short[] segmentLengths;

    public final void readData() {
        Game.beginRecord(7 + kind);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.offsetX = Game.readShort(Game.stream);
        Game.skipByte();
        this.offsetY = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.frameCount = Game.readShort(Game.stream);
        // Both arrays take this count, one segment length per point.
        this.pointCount = Game.readCount();
        this.points = new int[this.pointCount];
        this.segmentLengths = new short[this.pointCount];

        for (int i = 0; i < this.pointCount; i++) {
            Game.skipField();
            Game.skipByte();
            short x = Game.readShort(Game.stream);
            Game.skipByte();
            // Each y is stored 8 larger than read, so 40 packs as 48.
            short y = (short) (Game.readShort(Game.stream) + 8);
            this.points[i] = Game.packPoint(x, y);
            Game.skipByte();
            this.segmentLengths[i] = Game.readShort(Game.stream);
        }
    }
}
