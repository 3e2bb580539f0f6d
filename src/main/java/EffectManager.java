/**
 * Short animations in screen coordinates from sheet 13: each runs through its frames over its
 * life and then ends.
 */
public final class EffectManager {
    /** x, y, life, age, first frame, frame count, flip; null where free. */
    private final int[][] entries = new int[48][];

    public final void spawn(int x, int y, int life, int image, int frames, int flip) {
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i] == null) {
                // When all 48 entries are taken, the new animation is dropped without notice.
                this.entries[i] = new int[] { x, y, life, 0, image, frames, flip };
                return;
            }
        }
    }

    /** count animations scattered up to spread pixels around x, y. */
    public final void spawn(int x, int y, int count, int spread, int life, int image, int frames) {
        for (int i = 0; i < count; i++) {
            // Each axis is offset on its own, so the scatter fills a square, not a circle.
            spawn(x + Game.randomBetween(-spread, spread), y + Game.randomBetween(-spread, spread), life, image, frames, 0);
        }
    }

    public final void clear() {
        for (int i = 0; i < this.entries.length; i++) this.entries[i] = null;
    }

    public final void update(int dt) {
        for (int i = 0; i < this.entries.length; i++) {
            int[] e = this.entries[i];
            // An entry is freed once its age reaches its life.
            if (e != null && (e[3] += dt) >= e[2]) this.entries[i] = null;
        }
    }

    public final void render() {
        SpriteSheet sheet = Assets.sheets[13];
        for (int i = 0; i < this.entries.length; i++) {
            int[] e = this.entries[i];
            // Frame is first + age * frames / life: life 300, 3 frames, age 150 gives first + 1;
            // age stays below life, so the index stays below first + frames.
            if (e != null) sheet.drawFrame(e[4] + e[3] * e[5] / e[2], e[0], e[1], e[6], Game.screenCamera, true, 0);
        }
    }
}
