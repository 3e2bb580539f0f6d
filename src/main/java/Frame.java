/**
 * One animation: its frames, each a list of packed layer words (sheet frame in bits 0-7, signed x
 * offset in 8-15, signed y offset in 16-23, flip in 24-31). An enabled animation loops; a disabled
 * one plays once and stops on its last frame.
 */
public final class Frame {
    public int frameCount;
    public int[][] layers;
    /**
     * Defaults to looping; Assets.load sets it from each file's loop flag.
     */
    public boolean enabled = true;
}
