/**
 * Runs an actor of kind 11 through states 0 to 3 dispatched by update; state 1 holds still and any
 * other state is skipped. fire enters state 2, which plays fireAnim, emits particles for variant 5
 * and returns to 1. State 3, entered by nextStep, plays walkAnim and returns to 0, where moveAnim
 * plays. reset restores the start state and spawn position and binds trigger to the first linked
 * type-2 region, which clampToView resizes to the view outside state 1.
 */
public final class Spawner extends Actor {
    public boolean hidden;
    public boolean visible;
    public boolean armed;
    public Region trigger;

    public Spawner() {
        super((byte) 11);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        super.definition = Game.loadSprite((byte) 11, Game.readByte());
        // The stream's state byte is also kept as startState for reset.
        super.state = Game.readByte();
        super.startState = super.state;
        // Three flags follow in this order; armed gates the marker that render draws.
        this.hidden = Game.nextFlag();
        this.visible = Game.nextFlag();
        this.armed = Game.nextFlag();
    }

    private void updateIdle(int dt) {
        // Variant 5 does not animate in state 0, and render hides it there.
        if (super.definition.variant == 5) return;
        stepAnimation(super.definition.moveAnim, dt);
    }

    private void spawnSparks(int dt) {
        // Each time stepAnimation returns true, variant 5 takes four particles from pool slot 65,
        // two right of x and two left, 20 to 80 or 30 to 80 above it; a null from the pool skips
        // only that particle.
        if (stepAnimation(super.definition.fireAnim, dt)) {
            if (super.definition.variant == 5) {
                int offsetX = Game.randomBetween(0, 10);
                int offsetY = Game.randomBetween(20, 80);
                int px = super.x + offsetX;
                int py = super.y - offsetY;
                Particle p = (Particle) Registry.obtain(65);
                if (p != null) {
                    p.place((short) px, (short) py, (byte) 1);
                    p.init(0, 800, 400, 768, 36, Short.MAX_VALUE, 32569, 32352);
                }

                offsetX = Game.randomBetween(0, 10);
                offsetY = Game.randomBetween(30, 80);
                px = super.x - offsetX;
                py = super.y - offsetY;
                p = (Particle) Registry.obtain(65);
                if (p != null) {
                    p.place((short) px, (short) py, (byte) 1);
                    p.init(0, 800, 400, 768, 36, Short.MAX_VALUE, 32569, 32352);
                }

                offsetX = Game.randomBetween(0, 10);
                offsetY = Game.randomBetween(30, 80);
                px = super.x + offsetX;
                py = super.y - offsetY;
                p = (Particle) Registry.obtain(65);
                if (p != null) {
                    p.place((short) px, (short) py, (byte) 1);
                    p.init(0, 800, 400, 768, 36, Short.MAX_VALUE, 32569, 32352);
                }

                offsetX = Game.randomBetween(0, 10);
                offsetY = Game.randomBetween(30, 80);
                px = super.x - offsetX;
                py = super.y - offsetY;
                p = (Particle) Registry.obtain(65);
                if (p != null) {
                    p.place((short) px, (short) py, (byte) 1);
                    p.init(0, 800, 400, 768, 36, Short.MAX_VALUE, 32569, 32352);
                }
            }
        }
        if (animationDone()) {
            super.state = 1;
        }
    }

    private void updateRun(int dt) {
        // Variant 5 never animates here.
        if (super.definition.variant == 5) return;
        stepAnimation(super.definition.walkAnim, dt);
        if (animationDone()) {
            super.state = 0;
        }
    }

    public final void update(int dt) {
        switch (super.state) {
            case 0:
                updateIdle(dt);
                break;
            // Within this class, state 1 changes only through nextStep, fire or reset.
            case 1:
                break;
            case 2:
                spawnSparks(dt);
                break;
            case 3:
                updateRun(dt);
                break;
        }
    }

    /** Worked by the player while armed or firing (states 1 and 2): runs (state 3); kind 5 does not run. */
    public final void nextStep() {
        if (super.definition.variant != 5 && (super.state == 1 || super.state == 2)) super.state = 3;
    }

    /** Fires (state 2) from the first frame of the fire animation. */
    public final void fire() {
        super.state = 2;
        setFrame(super.definition.fireAnim);
    }

    /**
     * Outside state 1 the trigger region becomes a 512 by 512 box from the view's top-left; with
     * no trigger nothing happens.
     */
    public final void clampToView() {
        if (this.trigger != null && super.state != 1) {
            this.trigger.setBounds(Game.level.viewX, Game.level.viewY,
                    Game.level.viewX + 512,
                    Game.level.viewY + 512);
        }
    }

    /**
     * Variant 5 in state 0 draws nothing, and state 4 draws only the actor. The marker needs armed
     * plus either state 1 or variant 3, and sits above the hitbox top.
     */
    public final void render(Camera camera) {
        if (super.state == 0 && super.definition.variant == 5) return;
        super.render(camera);
        if (super.state == 4) return;

        if (super.state != 1 && super.definition.variant != 3) return;
        if (!this.armed) return;

        SpriteSheet sprites = Assets.sheets[9];
        Rect rect = new Rect();
        fillHitbox(rect);

        // Below brightness 128 the marker's bottom is 4 above the hitbox top, otherwise 8.
        if (Game.level.brightness < 128) {
            sprites.drawFrame(16, super.x - (sprites.widths[16] >> 1),
                    rect.top - 4 - sprites.heights[16], 0, camera, false, 0);
        } else {
            sprites.drawFrame(16, super.x - (sprites.widths[16] >> 1),
                    rect.top - 8 - sprites.heights[16], 0, camera, false, 0);
        }
    }

    public final void reset() {
        super.facing = super.startFacing;
        super.state = super.startState;
        // Starting in state 1 also clears lastPoint to -1 and sets frameLimit to the route's last
        // point index, so 5 points give 4.
        if (super.state == 1) {
            chooseDirection(super.definition.fireAnim);
            super.frameLimit = (byte) (super.definition.routes[super.routeIndex].pointCount - 1);
            super.lastPoint = -1;
        }
        super.x = super.spawnX;
        super.y = super.spawnY;
        // Cleared first, so trigger stays null when no region matches, and clampToView then does
        // nothing.
        this.trigger = null;

        if (super.entityIds != null) {
            for (int i = 0; i < super.entityIds.length; i++) {
                // high 4 bits: layer, low 12 bits: index within the layer
                int ref = super.entityIds[i] & 0xFFFF;
                int slot = ref & 0xFFF;
                int page = ref >> 12;
                if (page == 7) {
                    Region r = (Region) Game.level.entities[page][slot];
                    if (r.regionType == 2) {
                        this.trigger = r;
                        // Stops at the first type-2 region, so later links are ignored.
                        return;
                    }
                }
            }
        }
    }
}
