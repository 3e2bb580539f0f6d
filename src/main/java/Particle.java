/**
 * A spark (pool 65): after its delay it rises and sways for its life, changing from its first
 * colour to the second and the third, then ends.
 */
public final class Particle extends Entity {
    public int delay;
    public int life;
    public int age;
    /** Height risen over the whole life, in 1/16 pixels. */
    public int rise;
    /** Sideways sway, in 1/64 pixels. */
    public int sway;
    /** In 1/8 pixels. */
    public int size;
    public int[] colours = new int[3];
    /** 1 for world coordinates, 0 for the screen. */
    public byte layer;

    public Particle() {
        super((byte) 65);
    }

    public final void place(short x, short y, byte layer) {
        this.x = x;
        this.y = y;
        this.layer = layer;
    }

    public final void init(int delay, int life, int rise, int sway, int size, int colour0, int colour1, int colour2) {
        this.delay = delay;
        this.life = life;
        this.rise = rise;
        this.sway = sway;
        this.size = size;
        this.colours[0] = colour0;
        this.colours[1] = colour1;
        this.colours[2] = colour2;
        this.age = 0;
        this.state = 1;
    }

    public final void update(int dt) {
        // Time spent on the delay is not added to age, and the part of dt that overshoots the
        // delay is dropped.
        if (this.delay > 0) {
            this.delay -= dt;
            return;
        }
        this.age += dt;
        if (this.age >= this.life) this.state = 0;
    }

    public final void render(Camera camera) {
        if (this.delay > 0) return;
        // age * 90 / life runs from 0 to 89 over the life and is doubled to an even index from 0
        // to 178. The sway product is shifted down 22. A life of zero divides by zero here, so
        // init must be given a life above zero.
        int px = this.x + (this.sway * Game.sinTable[(this.age * 90 / this.life) << 1] >> 22);
        // Rise is in 1/16 pixels. For example, rise 320 halfway through the life lifts the spark
        // 320 * 1/2 / 16 = 10 pixels.
        int py = this.y - this.rise * this.age / this.life / 16;
        if (this.layer == 1) {
            px -= camera.x;
            py -= camera.y;
        }
        // size is in 1/8 pixels: 20 gives a 2-pixel square, and anything under 8 still draws 1
        // pixel.
        int side = Math.max(1, this.size >> 3);
        // The colour step is age * 3 / life, 0 to 2 while age is under life. For example, age 600
        // of a 900 life picks colours[2]. update ends the spark before age reaches life, so index
        // 3 is never rendered.
        Game.canvas.setColor(SpriteSheet.rgb555(this.colours[this.age * 3 / this.life]));
        Game.canvas.fillRect(px, py, side, side);
    }
}
