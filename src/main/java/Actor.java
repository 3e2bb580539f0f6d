/**
 * An animated entity drawn from its Sprite definition.
 */
public class Actor extends Entity {
    /** Milliseconds each animation frame shows. */
    public static final int FRAME_TIME = 100;

    /**
     * The Sprite whose animation slots, sheet and bounds every method below reads; it must be set
     * before any of them runs.
     */
    public Sprite definition;
    public int animIndex;
    public byte frame;
    public int frameTime;
    /** Set when a play-once animation has shown its last frame, or a looping one has wrapped. */
    public boolean done;
    public int health;
    public int facing;
    public int startFacing;
    public int startState;
    public short spawnX;
    public short spawnY;
    public int remaining;
    public byte frameLimit;
    public int routeIndex;
    public int lastPoint;

    public Actor(byte type) {
        super(type);
    }

    public void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.spawnX = x;
        this.spawnY = y;
    }

    /** Starts animation anim at its first frame. */
    public final void setFrame(int anim) {
        this.animIndex = anim;
        this.frame = 0;
        applyFrame();
    }

    /** Restarts the timing of the current frame. */
    public final void applyFrame() {
        this.frameTime = 0;
        this.done = false;
    }

    /** Marks the animation done when it stands on the last frame of a play-once animation. */
    public final void refreshSprite() {
        Frame f = this.definition.slots[this.animIndex];
        applyFrame();
        // Only a play-once animation standing on its last frame counts as done; a looping one is
        // never done here.
        this.done = !f.enabled && this.frame == f.frameCount - 1;
    }

    /**
     * Plays anim; switching to another animation starts it at frame 0. True when the frame changed.
     */
    public final boolean stepAnimation(int anim, int dt) {
        if (anim != this.animIndex) {
            setFrame(anim);
            return true;
        }
        this.frameTime += dt;
        // Any time beyond FRAME_TIME is dropped, so a call advances at most one frame: dt 250
        // moves one frame, not two.
        if (this.frameTime < FRAME_TIME) return false;
        this.frameTime = 0;
        Frame f = this.definition.slots[anim];
        if (this.frame + 1 < f.frameCount) {
            this.frame++;
            this.done = false;
            return true;
        }
        // Reaching the end sets done for both kinds; a looping animation then wraps to frame 0, a
        // play-once one holds its last frame and reports no change.
        this.done = true;
        if (!f.enabled) return false;
        this.frame = 0;
        return true;
    }

    public final boolean animationDone() {
        return this.done;
    }

    /** Shows the next frame of the current animation; false on its last frame. */
    public final boolean canAdvance() {
        if (this.frame + 1 >= this.definition.slots[this.animIndex].frameCount) return false;
        this.frame++;
        applyFrame();
        return true;
    }

    /** Shows the previous frame; false on the first. */
    public final boolean canRetreat() {
        if (this.frame == 0) return false;
        this.frame--;
        applyFrame();
        return true;
    }

    /** The sprite's bounds around x, y; a sprite without bounds takes its current frame's first layer. */
    public void fillHitbox(Rect rect) {
        Sprite d = this.definition;
        // All four bounds at zero mean the sprite has none.
        if (d.boxLeft == 0 && d.boxTop == 0 && d.boxRight == 0 && d.boxBottom == 0) {
            int word = d.slots[this.animIndex].layers[this.frame][0];
            // Offsets are signed bytes of the layer word: 0x00FE0305 gives sheet frame 5, x offset
            // +3, y offset -2.
            rect.left = (short) (this.x + (byte) (word >> 8));
            rect.top = (short) (this.y + (byte) (word >> 16));
            rect.right = (short) (rect.left + d.sheet.widths[word & 0xFF]);
            rect.bottom = (short) (rect.top + d.sheet.heights[word & 0xFF]);
            return;
        }
        rect.left = (short) (this.x + this.definition.boxLeft);
        rect.top = (short) (this.y + this.definition.boxTop);
        // Right and bottom are offsets from x, y like left and top, not a width and height.
        rect.right = (short) (this.x + this.definition.boxRight);
        rect.bottom = (short) (this.y + this.definition.boxBottom);
    }

    /** Keeps the level camera on this actor. */
    public void updateCamera() {
        Game.level.camera.centerOn(this, false);
    }

    /** Faces the player and starts anim. */
    public final void chooseDirection(int anim) {
        // The actor faces 1 only when the player is strictly to its left; an equal x faces 0.
        this.facing = Game.level.player.x < this.x ? 1 : 0;
        setFrame(anim);
    }

    /** Offset of the facing's animation from the first one. */
    public int getBaseOffset() {
        return this.facing;
    }

    /** Turns toward the level's player and closes in one pixel. */
    public final void trackTarget(Registry level) {
        int dx = level.player.x - this.x;
        this.facing = dx < 0 ? 1 : 0;
        // One pixel a call whatever dt is, and only along x.
        if (dx != 0) this.x += dx < 0 ? -1 : 1;
    }

    public void render(Camera camera) {
        int[] layers = this.definition.slots[this.animIndex].layers[this.frame];
        for (int i = 0; i < layers.length; i++) {
            int word = layers[i];
            // The unsigned shift keeps all of bits 24-31 as the flip value.
            this.definition.sheet.drawFrame(word & 0xFF, this.x + (byte) (word >> 8),
                this.y + (byte) (word >> 16), word >>> 24, camera, false, 0);
        }
    }
}
