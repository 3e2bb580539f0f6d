/**
 * A type-1 actor: stands on the first point of its linked path region, is moved by cutscenes and
 * goes after its target in state 11.
 */
public final class Actor3 extends Actor {
    public Region path;
    public int shiftedX;
    public int shiftedY;
    public Entity target;
    public int waitTimer;

    public Actor3() {
        super((byte) 1);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.definition = Game.loadSprite((byte) 1, templateId);
    }

    public final void reset() {
        this.state = 0;
        this.target = null;
        this.waitTimer = 0;
        this.path = null;
        if (this.entityIds != null && this.entityIds.length > 0) {
            // The first link names the path; only its low 12 bits, the slot, are used, and page 7
            // must hold a Region there.
            this.path = (Region) Game.level.entities[7][this.entityIds[0] & 0xFFF];
            this.x = Game.pointX(this.path.points[0]);
            this.y = Game.pointY(this.path.points[0]);
        } else {
            this.x = this.spawnX;
            this.y = this.spawnY;
        }
        // Movement in state 11 runs on these 1/64-pixel values, so they are seeded from the pixel
        // position.
        this.shiftedX = this.x << 6;
        this.shiftedY = this.y << 6;
        // Seeded with the start position so hasMoved is false until the actor actually moves.
        this.lastPoint = Game.packPoint(this.x, this.y);
        setFrame(this.definition.moveAnim);
    }

    /** True when the position changed since the last call. */
    public final boolean hasMoved() {
        int point = Game.packPoint(this.x, this.y);
        boolean moved = point != this.lastPoint;
        this.lastPoint = point;
        return moved;
    }

    public final void update(int dt) {
        stepAnimation(this.definition.moveAnim, dt);
        if (this.state == 2) {
            // The wait timer advances only in state 2; reset sets it back to 0.
            this.waitTimer += dt;
        } else if (this.state == 11 && this.target != null) {
            // 96/64 pixels a millisecond-unit step: 1.5 pixels per 64 ms on each axis.
            int step = 96 * dt >> 6;
            // Each axis moves by its own sign, so a diagonal chase is faster than a straight one,
            // and an axis stops once it lines up.
            this.shiftedX += step * sign(this.target.x - this.x);
            this.shiftedY += step * sign(this.target.y - this.y);
            // x and y are rebuilt from the 1/64-pixel values, so in state 11 a change to x or y
            // alone is lost on the next step.
            this.x = (short) (this.shiftedX >> 6);
            this.y = (short) (this.shiftedY >> 6);
        }
    }

    private static int sign(int v) {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }
}
