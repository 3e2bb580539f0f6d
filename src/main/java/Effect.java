/**
 * A spell shard (pool 66) of the player's burst: flies along its direction for its life. A
 * chaser of modes 3 to 5 it reaches takes its size as a hit, a walking patrol runs and hides,
 * and a duel enemy chasing it (state 7), winding up, firing or resting takes its size as damage;
 * its defeat plays the victory sound.
 */
public final class Effect extends Entity {
    public static final int LIFE = 600;
    public int fixedX;
    public int fixedY;
    /** Direction in 1/64 pixels, as Game.directionAt gives it. */
    public int dirX;
    public int dirY;
    public int size;
    public int image;
    public int age;

    public Effect() {
        super((byte) 66);
    }

    public final void start(int x, int y, int dirX, int dirY, int size, int image) {
        this.x = (short) x;
        this.y = (short) y;
        this.fixedX = x << 6;
        this.fixedY = y << 6;
        this.dirX = dirX;
        this.dirY = dirY;
        this.size = size;
        this.image = image;
        this.age = 0;
        this.state = 1;
    }

    public final void update(int dt) {
        this.age += dt;
        // 16 pixels a 64 ms step.
        this.fixedX += this.dirX * dt >> 2;
        this.fixedY += this.dirY * dt >> 2;
        this.x = (short) (this.fixedX >> 6);
        this.y = (short) (this.fixedY >> 6);
        // An expired shard has state 0, so the hit checks below are skipped this step.
        if (this.age >= LIFE) this.state = 0;
        Registry level = Game.level;
        Rect hitbox = new Rect();
        // Checks stop at the first hit, so one shard hits at most one target.
        for (int i = 0; i < level.layerSizes[9] && this.state != 0; i++) {
            Chaser c = (Chaser) level.entities[9][i];
            // Only idle chasers (state 0) of mode 3 or higher can be hit.
            if (c.mode < 3 || c.state != 0) continue;
            c.fillHitbox(hitbox);
            if (hitbox.contains(this.x, this.y)) {
                c.tick((short) this.size);
                this.state = 0;
            }
        }
        for (int i = 0; i < level.layerSizes[4] && this.state != 0; i++) {
            PatrolEnemy p = (PatrolEnemy) level.entities[4][i];
            // Patrols of kind 2 and 3 ignore shards; a hit one goes to state 3.
            if (p.state != 0 || p.kind == 2 || p.kind == 3) continue;
            p.fillHitbox(hitbox);
            if (hitbox.contains(this.x, this.y)) {
                p.state = 3;
                this.state = 0;
            }
        }
        Enemy enemy = level.enemy;
        // The enemy is only hittable during a duel (level state 1).
        if (this.state != 0 && level.state == 1 && (enemy.state == 7 || enemy.isBusy())) {
            enemy.fillHitbox(hitbox);
            if (hitbox.contains(this.x, this.y)) {
                enemy.takeDamage((short) this.size);
                // The victory sound plays only for the hit that brings health to exactly 0.
                if (enemy.health == 0) Game.playSound(19);
                this.state = 0;
            }
        }
    }

    public final void render(Camera camera) {
        Assets.sheets[13].drawFrame(this.image, this.x, this.y, 0, camera, false, 0);
    }
}
