/**
 * A line or outline of packed points in the level: type 2 is a trigger area, type 3 an edge the
 * camera stays inside. Its bounds are those of its points until setBounds replaces them, and
 * again after reset.
 */
public final class Region extends Entity {
    public byte regionType;
    public boolean closed;
    public int count;
    public int first;
    public int[] points;
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;

    public Region() {
        super((byte) 7);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.regionType = Game.readByte();
        this.closed = Game.nextFlag();
        this.count = Game.readByte();
        // With a count of 0, reset leaves the bounds as they were and render draws no line.
        this.points = new int[this.count];
        for (int i = 0; i < this.count; i++) {
            this.points[i] = Game.packPoint(Game.readShort(), Game.readShort());
        }
        reset();
    }

    /** Takes back the bounds of the region's points. */
    public final void reset() {
        for (int i = 0; i < this.count; i++) {
            short px = Game.pointX(this.points[i]);
            short py = Game.pointY(this.points[i]);
            // Point 0 seeds all four bounds, so bounds set earlier by setBounds do not survive a
            // reset.
            if (i == 0 || px < this.minX) this.minX = px;
            if (i == 0 || py < this.minY) this.minY = py;
            if (i == 0 || px > this.maxX) this.maxX = px;
            if (i == 0 || py > this.maxY) this.maxY = py;
        }
    }

    /** Draws the region's lines, the closing one too for a closed region. */
    public final void render(Camera camera) {
        Game.canvas.setColor(this.regionType == 3 ? 0x806040 : 0x406080);
        // n points make n - 1 lines when open. Closed adds a line from the last point back to the
        // first through the modulo below.
        int last = this.closed ? this.count : this.count - 1;
        for (int i = 0; i < last; i++) {
            int a = this.points[i];
            int b = this.points[(i + 1) % this.count];
            Game.canvas.drawLine(Game.pointX(a) - camera.x, Game.pointY(a) - camera.y,
                Game.pointX(b) - camera.x, Game.pointY(b) - camera.y);
        }
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        // The bounds are cut to short.
        this.minX = (short) left;
        this.minY = (short) top;
        this.maxX = (short) right;
        this.maxY = (short) bottom;
    }

    public final boolean contains(int px, int py) {
        // The max edges are exclusive: a point exactly on maxX or maxY is outside, and a region
        // whose points share one x contains nothing.
        return this.minX <= px && px < this.maxX && this.minY <= py && py < this.maxY;
    }
}
