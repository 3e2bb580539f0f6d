/**
 * The player: walks with the arrow keys, targets what stands near it with FIRE and steps it with
 * RIGHT and LEFT.
 */
public final class Player2 extends Actor {
    public int dx;
    public int dy;
    /** Pixels per 64 ms. */
    public int pace;
    public int kind;
    public int group = 3;
    public Entity target;
    public Entity anchor;
    public int aimX;
    public int aimY;
    public int fromX;
    public int fromY;
    public Lantern mount;
    public int score;
    public int stepCount;
    public int stepTotal;
    public int spriteIndex;
    public Sprite effectSprite;
    public int launchOffsetX;
    public int launchOffsetY;
    public int attackCount;
    public int attackTimer;
    public Projectile activeProjectile;

    public Player2() {
        super((byte) 0);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.kind = Game.readByte();
        this.pace = Game.readByte();
        this.stepTotal = Game.readByte();
        this.definition = Game.loadSprite((byte) 0, templateId);
        this.effectSprite = Game.loadSprite((byte) 8, (byte) 0);
        // The three reads must follow the level data's order: kind, pace, then the step total.
        Game.playerKind = this.kind;
    }

    public final void reset() {
        this.x = this.spawnX;
        this.y = this.spawnY;
        this.state = 0;
        this.target = null;
        this.stepCount = 0;
        this.attackCount = 0;
        setFrame(this.definition.moveAnim);
    }

    /** 0 right, 1 left, 2 up, 3 down: the larger axis wins. */
    public final int facingFor(int dx, int dy) {
        // Ties go to the horizontal facing, so a diagonal move faces right or left.
        if (abs(dx) >= abs(dy)) return dx >= 0 ? 0 : 1;
        return dy < 0 ? 2 : 3;
    }

    public final void addScore(short points) {
        this.score += points;
    }

    /** Back to the start of a duel pass: the steps made so far are lost. */
    public final void setStepCount(int steps) {
        this.stepCount = steps;
    }

    /** True once the steps of the duel are all made. */
    public final boolean hasAllSteps() {
        return this.stepCount >= this.stepTotal;
    }

    /** The next type-1 actor of the level, counted by attackCount; null past the last. */
    public final Actor nextActor() {
        // attackCount counts from 1: a value of n reads entity n - 1 of page 1.
        if (this.attackCount > Game.level.layerSizes[1]) return null;
        return (Actor) Game.level.entities[1][this.attackCount - 1];
    }

    public final void update(int dt) {
        this.dx = 0;
        this.dy = 0;
        // State 29 means a target is held: RIGHT (8) steps it on, LEFT (4) steps it back, FIRE
        // (16) lets it go. Walking is skipped meanwhile.
        if (this.state == 29) {
            if (this.target instanceof Actor) ((Actor) this.target).updateCamera();
            if (Game.consumeKey(8)) this.target.nextStep();
            if (Game.consumeKey(4)) this.target.prevStep();
            if (Game.consumeKey(16)) {
                this.state = 0;
                this.target = null;
            }
            return;
        }
        // Any other state, such as 1 during a duel, freezes the player.
        if (this.state != 0) return;
        if (Game.isKeyHeld(4)) this.dx = -1;
        if (Game.isKeyHeld(8)) this.dx = 1;
        if (Game.isKeyHeld(1)) this.dy = -1;
        if (Game.isKeyHeld(2)) this.dy = 1;
        if (this.dx != 0 || this.dy != 0) {
            // Moves pace * dt / 64 pixels. Pace 4 at dt 64 moves 4 pixels, but at dt 10 it moves
            // 40 >> 6 = 0, so short frames can stand still.
            this.x += this.dx * (this.pace * dt >> 6);
            this.y += this.dy * (this.pace * dt >> 6);
            this.facing = facingFor(this.dx, this.dy);
            // A moved player changes the light, so it is marked for working out again.
            Registry.dirty = true;
        }
        stepAnimation(this.definition.moveAnim, dt);
        // FIRE is read after the move, so it acts from the new position.
        if (Game.consumeKey(16)) engage();
    }

    /**
     * FIRE: an enemy near starts a duel; any other actor or lantern near becomes the target (a
     * chaser of modes 0 to 2 starts again, or takes up where it finished); with nothing near the
     * player casts the level's burst.
     */
    private void engage() {
        Entity near = nearest();
        if (near instanceof Enemy) {
            Game.level.startDuel((Enemy) near);
            return;
        }
        if (near == null) {
            Game.level.cast(this.x, (short) (this.y - 12));
            return;
        }
        this.target = near;
        this.state = 29;
        if (near instanceof Chaser && ((Chaser) near).mode < 3) {
            Chaser chaser = (Chaser) near;
            if (chaser.finished) chaser.resume();
            else chaser.resetState();
        }
    }

    /** The actor or lantern nearest to the player within 40 pixels on each axis. */
    private Entity nearest() {
        Entity best = null;
        // Starting at 41 lets a distance of exactly 40 qualify. The strict test keeps the first
        // one found among equals.
        int bestDistance = 41;
        // Page 0 is never searched.
        for (int page = 1; page < Game.level.entities.length; page++) {
            for (int i = 0; i < Game.level.layerSizes[page]; i++) {
                Entity e = Game.level.entities[page][i];
                // The larger of the two axis gaps, so the reach is a square, not a circle.
                int distance = Math.max(abs(e.x - this.x), abs(e.y - this.y));
                if ((e instanceof Actor || e instanceof Lantern) && distance < bestDistance) {
                    best = e;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }
}
