/**
 * An enemy's shot (pool 64): flies at its target and ends when its tile type's bounds around it
 * meet the target's hitbox. Reaching the player shakes the phone and costs the player the steps
 * made in the duel; either way the duel's next round starts.
 */
public final class Projectile extends Entity {
    public Actor target;
    public Actor source;
    public TileType kind;
    public int fixedX;
    public int fixedY;

    public Projectile() {
        super((byte) 64);
    }

    public final void launch(short x, short y, Actor target, Actor source, TileType kind, short aimX, short aimY) {
        this.x = x;
        this.y = y;
        // Position is kept in 1/64 pixels so the small per-frame steps add up instead of rounding
        // away.
        this.fixedX = x << 6;
        this.fixedY = y << 6;
        this.target = target;
        this.source = source;
        this.kind = kind;
        this.state = 1;
    }

    public final void update(int dt) {
        Rect hitbox = new Rect();
        this.target.fillHitbox(hitbox);
        int dx = (hitbox.left + hitbox.right >> 1) - this.x;
        int dy = (hitbox.top + hitbox.bottom >> 1) - this.y;
        int distance = Math.max(abs(dx), abs(dy));
        // 8 pixels a 64 ms step along the larger axis.
        int step = 512 * dt >> 6;
        // At distance 0 the shot is on the hitbox centre and stays put, which also avoids dividing
        // by zero.
        if (distance > 0) {
            // Each axis gets the step scaled by its share of the larger gap. For example, dx 30,
            // dy 10 and step 512 add 512 and 170.
            this.fixedX += dx * step / distance;
            this.fixedY += dy * step / distance;
        }
        this.x = (short) (this.fixedX >> 6);
        this.y = (short) (this.fixedY >> 6);
        // Edges are half-open: bounds that only touch the hitbox do not count as a hit.
        if (this.x + this.kind.left < hitbox.right && hitbox.left < this.x + this.kind.right
                && this.y + this.kind.top < hitbox.bottom && hitbox.top < this.y + this.kind.bottom) {
            this.state = 0;
            if (this.target == Game.level.player) {
                SoundPlayer.vibrate();
                Game.level.player.setStepCount(0);
            }
            // The next round starts whether the target was the player or another actor.
            Game.level.advance();
        }
    }

    public final void render(Camera camera) {
        Assets.sheets[13].drawFrame(this.kind.type, this.x + this.kind.left, this.y + this.kind.top, 0, camera, false, 0);
    }
}
