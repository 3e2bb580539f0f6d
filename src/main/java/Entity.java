/**
 * Base of every level object: its page in the level, position, state and links to other entities.
 */
public class Entity {
    public byte type;
    public short x;
    public short y;
    public int state;
    /** The template id given at init. */
    public byte variant;
    /** Links: page in the top 4 bits, slot in the low 12. */
    public int[] entityIds;

    public Entity(byte type) {
        // The page or pool number the subclass passes, such as 1 for Actor3 and 66 for Effect.
        this.type = type;
    }

    public void init(short x, short y, byte templateId) {
        this.x = x;
        this.y = y;
        // The template id is kept as variant, which Actor3 passes to Game.loadSprite.
        this.variant = templateId;
    }

    public void update(int dt) {
    }

    public void render(Camera camera) {
    }

    /** Drawn after every entity's render. */
    public void renderShadow(Camera camera) {
    }

    /** Drawn after the shadow pass. */
    public void renderOverlay(Camera camera) {
    }

    /** Start or restart on level load. */
    public void reset() {
    }

    /** RIGHT while the player targets this entity. */
    public void nextStep() {
    }

    /** LEFT while the player targets this entity. */
    public void prevStep() {
    }

    public static int abs(int v) {
        // Integer.MIN_VALUE has no positive counterpart and comes back negative.
        return v < 0 ? -v : v;
    }
}
