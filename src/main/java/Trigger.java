/**
 * A switch the player works: each RIGHT while it is targeted moves it one state on, up to
 * 5.
 */
public final class Trigger extends Actor {
    public Trigger() {
        super((byte) 13);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.definition = Game.loadSprite((byte) 13, templateId);
    }

    public final void reset() {
        this.state = 0;
        setFrame(this.definition.moveAnim);
    }

    public final void nextStep() {
        // RIGHT presses past state 5 do nothing; reset takes it back to 0.
        if (this.state < 5) this.state++;
    }
}
