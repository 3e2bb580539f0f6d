/**
 * A box of short edges: left and top count as inside, right and bottom outside.
 */
public final class Rect {
    public short left;
    public short top;
    public short right;
    public short bottom;

    public final boolean contains(int x, int y) {
        return this.left <= x && x < this.right && this.top <= y && y < this.bottom;
    }
}
