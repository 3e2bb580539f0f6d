/**
 * The loaded level: its entities by page, the player, the camera, the light at the player and the
 * pooled projectiles (64), particles (65) and effects (66).
 */
public final class Registry {
    /** Set when the light at the player has to be worked out again. */
    public static boolean dirty = true;
    /**
     * Indexed by pool number minus 64: 0 holds projectiles, 1 particles, 2 effects.
     */
    private static final Entity[][] pools = new Entity[3][];

    static {
        pools[0] = new Entity[8];
        pools[1] = new Entity[32];
        pools[2] = new Entity[24];
        for (int i = 0; i < pools[0].length; i++) pools[0][i] = new Projectile();
        for (int i = 0; i < pools[1].length; i++) pools[1][i] = new Particle();
        for (int i = 0; i < pools[2].length; i++) pools[2][i] = new Effect();
    }

    public Entity[][] entities = new Entity[14][];
    public short[] layerSizes = new short[14];
    public Player2 player;
    public Camera camera = new Camera();
    public EffectManager effects = new EffectManager();
    /** The burst the player casts. */
    public WaveSpawner wave = new WaveSpawner();
    /** Shown one after another; FIRE moves on. */
    public InfoBox[] messages;
    public int messageIndex;
    /** Camera mode 0..5; 1 is a duel. */
    public int state;
    public int routeKind;
    /** Light at the player from the lanterns in view. */
    public int brightness;
    public int viewX;
    public int viewY;
    public int pendingCommand;
    public int lastSegment;
    public short[] segmentColors;
    public byte[] segmentFrames;
    public int introTime;
    public int pauseTimer;
    /** How long command 12 (the player was caught) has been pending. */
    public int commandTime;
    /** The wand route game and the enemy of a duel (state 1). */
    public Wand wand = new Wand();
    public Enemy enemy;

    /** A free entity of pool 64, 65 or 66, now taken; null when all are in use. */
    public static Entity obtain(int pool) {
        // A pool number outside 64 to 66 goes out of the array.
        Entity[] entries = pools[pool - 64];
        for (int i = 0; i < entries.length; i++) {
            // The entry is marked in use before it is returned, so the next call cannot hand it
            // out again.
            if (entries[i].state == 0) {
                entries[i].state = 1;
                return entries[i];
            }
        }
        return null;
    }

    /** Casts the burst at x, y when the effects pool has room for all its shards. */
    public final void cast(short x, short y) {
        // All or nothing. For example, 20 effects in use plus 5 shards is over 24, so nothing is
        // cast.
        if (count(66) + this.wave.segmentCount <= pools[2].length) this.wave.spawnAll(x, y);
    }

    public static void free(int pool) {
        Entity[] entries = pools[pool - 64];
        // Ends every entry of the pool at once, in use or not.
        for (int i = 0; i < entries.length; i++) entries[i].state = 0;
    }

    public final void syncCamera() {
        this.viewX = this.camera.x;
        this.viewY = this.camera.y;
    }

    /** Resets every entity and puts the camera on the player. */
    public final void restart() {
        for (int p = 0; p < this.entities.length; p++) {
            // Only the level's entities are reset; pool entries keep their state.
            for (int i = 0; i < this.layerSizes[p]; i++) this.entities[p][i].reset();
        }
        dirty = true;
        this.camera.snapToTarget();
    }

    /**
     * Starts a duel with enemy e: the player stands 120 pixels to its left and the wand enters
     * from the centre onto the route of the level's route kind after a pause.
     */
    public final void startDuel(Enemy e) {
        this.enemy = e;
        this.state = 1;
        this.player.state = 1;
        // The player's x is cut to short.
        this.player.x = (short) (e.x - 120);
        this.player.y = e.y;
        this.player.stepCount = 0;
        Route route = new Route();
        route.kind = (byte) this.routeKind;
        route.readData();
        // Segment -1 starts the wand at the view centre, heading for route point 0 in direction 1.
        this.wand.reset(route, -1, 0, 1);
        e.start();
        // The duel runs only once this 1000 ms has counted down in update.
        this.pauseTimer = 1000;
        this.camera.snapToTarget();
    }

    /** The next round of the duel, while the enemy stands. */
    public final void advance() {
        if (this.enemy.health > 0) {
            this.enemy.start();
            this.pauseTimer = 1000;
        }
    }

    /** An active effect of pool 66 inside the actor's hitbox, or null. */
    public final Effect findEffect(Actor actor, int dt) {
        Rect rect = new Rect();
        actor.fillHitbox(rect);
        Entity[] entries = pools[2];
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].state != 0 && rect.contains(entries[i].x, entries[i].y)) return (Effect) entries[i];
        }
        return null;
    }

    public final void update(int dt) {
        // Counts down to 0 and never below.
        if (this.pauseTimer > 0) this.pauseTimer = Math.max(0, this.pauseTimer - dt);
        if (this.state == 1 && this.pauseTimer == 0) duel(dt);
        // commandTime grows only while command 12 is pending, because the test short-circuits.
        if (this.pendingCommand == 12 && (this.commandTime += dt) >= 2000) {
            // Caught: after two seconds the level starts again.
            this.pendingCommand = 0;
            this.commandTime = 0;
            restart();
        }
        for (int i = 0; i < this.layerSizes[11]; i++) {
            Spawner s = (Spawner) this.entities[11][i];
            // The spawner is clamped before its trigger is tested, so the test uses this frame's
            // view.
            s.clampToView();
            if (s.state == 1 && s.trigger != null && s.trigger.contains(this.player.x, this.player.y)) s.fire();
        }
        // Entities update before the pools, so an entry taken from a pool during an entity's
        // update is already updated in the same frame.
        for (int p = 0; p < this.entities.length; p++) {
            for (int i = 0; i < this.layerSizes[p]; i++) this.entities[p][i].update(dt);
        }
        for (int k = 0; k < pools.length; k++) {
            for (int i = 0; i < pools[k].length; i++) {
                if (pools[k][i].state != 0) pools[k][i].update(dt);
            }
        }
        this.effects.update(dt);
        this.camera.step(dt);
        syncCamera();
        // The flag is cleared before the light is worked out, so a change made while working it
        // out is picked up next frame.
        if (dirty) {
            dirty = false;
            this.brightness = lightAtPlayer();
        }
    }

    /**
     * One frame of the wand route game: a hit moves the player on by its quality (1 or 2) and
     * the enemy by choice 0 or 1, a miss gives the enemy choice 3, each new route point choice
     * 2. Once the player has all its steps the spell bursts on the enemy: free to move (state 1)
     * it tries to catch the shards (state 7), and when none is left the next round starts; winding
     * up, firing or resting it takes them as hits (state 4), which end its round.
     */
    private void duel(int dt) {
        // The route point is saved before the wand moves, to tell whether this frame reached a new
        // one.
        int point = this.wand.segmentIndex;
        this.wand.update(dt);
        if (this.wand.segmentIndex != point) this.enemy.chooseAction(2);
        int result = this.wand.checkAttack();
        if (result == 1) {
            this.player.stepCount += this.wand.hitQuality;
            this.enemy.chooseAction(this.wand.hitQuality == 2 ? 0 : 1);
        } else if (result == -1) {
            this.enemy.chooseAction(3);
        }
        // The steps clear even when cast finds no room in the effects pool.
        if (this.player.hasAllSteps() && (this.enemy.state == 1 || this.enemy.isBusy())) {
            this.player.stepCount = 0;
            if (this.enemy.state == 1) this.enemy.startRetreat();
            cast(this.enemy.x, (short) (this.enemy.y - 16));
        }
        // A round where the enemy catches shards ends only when no effect of pool 66 is left.
        if (this.enemy.state == 7 && count(66) == 0) advance();
    }

    /** Entities of pool 64, 65 or 66 in use. */
    public static int count(int pool) {
        int n = 0;
        for (int i = 0; i < pools[pool - 64].length; i++) {
            if (pools[pool - 64][i].state != 0) n++;
        }
        return n;
    }

    /** The light the lanterns in view give at the player; frames 0 and 1 light four quadrants. */
    private int lightAtPlayer() {
        int light = 0;
        for (int i = 0; i < this.layerSizes[2]; i++) {
            Lantern l = (Lantern) this.entities[2][i];
            if (!l.isInView()) continue;
            // Frames above 1 give one light, using the lantern's variant. Frames 0 and 1 sum four
            // lights at the frame's corners: q & 1 adds the width and q >> 1 the height, so q = 3
            // is the far corner.
            if (l.frame > 1) {
                light += l.lightAt(l.x, l.y, this.player.x, this.player.y, l.variant);
                continue;
            }
            SpriteSheet sheet = Assets.sheets[1];
            for (int q = 0; q < 4; q++) {
                light += l.lightAt(l.x + (q & 1) * sheet.widths[l.frame], l.y + (q >> 1) * sheet.heights[l.frame],
                    this.player.x, this.player.y, (byte) q);
            }
        }
        return light;
    }

    public final void render() {
        // Every body is drawn before any shadow, and every shadow before any overlay, so each
        // layer covers all of the one below.
        for (int pass = 0; pass < 3; pass++) {
            for (int p = 0; p < this.entities.length; p++) {
                for (int i = 0; i < this.layerSizes[p]; i++) {
                    Entity e = this.entities[p][i];
                    if (pass == 0) e.render(this.camera);
                    else if (pass == 1) e.renderShadow(this.camera);
                    else e.renderOverlay(this.camera);
                }
            }
        }
        // Pooled entries come after every entity pass, so they show on top.
        for (int k = 0; k < pools.length; k++) {
            for (int i = 0; i < pools[k].length; i++) {
                if (pools[k][i].state != 0) pools[k][i].render(this.camera);
            }
        }
        Entity target = this.player.state == 29 ? this.player.target : null;
        if (target instanceof Chaser && ((Chaser) target).mode == 2) ((Chaser) target).renderMarker(this.camera);
        // The wand is drawn with the screen camera, so its positions are screen pixels.
        if (this.state == 1) {
            this.wand.drawBody(Game.screenCamera);
            this.wand.draw(Game.screenCamera, true);
        }
        this.effects.render();
    }
}
