import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames in 8-bit palette indices, all in one pixel array. Index 0 is transparent; the
 * others take their colour from Game.palette at the shade's row of 256. Flip bit 1 mirrors
 * horizontally, bit 2 vertically.
 */
public final class SpriteSheet {
    public byte[] pixels;
    public int[] frameOffsets;
    public short[] widths;
    public short[] heights;

    /** Reads a frame count, then each frame's width, height and pixels. */
    public SpriteSheet(DataInputStream in) throws IOException {
        // Frames are read in order; each needs width * height pixel bytes.
        int count = in.readShort();
        this.frameOffsets = new int[count];
        this.widths = new short[count];
        this.heights = new short[count];
        byte[][] frames = new byte[count][];
        int total = 0;
        for (int i = 0; i < count; i++) {
            this.widths[i] = in.readShort();
            this.heights[i] = in.readShort();
            frames[i] = new byte[this.widths[i] * this.heights[i]];
            in.readFully(frames[i]);
            // Frames lie one after another. For example, a 4x4 frame and a 2x3 frame start at 0
            // and 16, for 22 bytes in all.
            this.frameOffsets[i] = total;
            total += frames[i].length;
        }
        this.pixels = new byte[total];
        for (int i = 0; i < count; i++) {
            System.arraycopy(frames[i], 0, this.pixels, this.frameOffsets[i], frames[i].length);
        }
    }

    /** Draws a frame at world coordinates, or at screen coordinates when onScreen is set. */
    public final void drawFrame(int image, int x, int y, int flip, Camera camera, boolean onScreen, int shade) {
        if (!onScreen) {
            x -= camera.x;
            y -= camera.y;
        }
        // Normal frames are fully opaque and not dimmed.
        blit(image, x, y, flip, shade, 0, 0xFF000000);
    }

    /** Draws cell number cell counted from frame image, at world coordinates. */
    public final void draw(int image, int cell, int x, int y, int flip, Camera camera) {
        // cell is only added to the frame number.
        drawFrame(image + cell, x, y, flip, camera, false, 0);
    }

    /**
     * Draws a light: each pixel is dimmed by 255 - level the way Lantern.lightAt reads it, and
     * shown half transparent; values of 1 or less are left out.
     */
    public final void drawFrame(int frame, int shade, int level, int x, int y, int flip, Camera camera) {
        // For example, level 200 gives a dim of 55: pixel 100 shows palette entry 45, and pixel 56
        // drops to 1 and is left out. Level 255 keeps every non-zero pixel.
        blit(frame, x - camera.x, y - camera.y, flip, shade, 255 - level, 0x80000000);
    }

    private void blit(int frame, int x, int y, int flip, int shade, int dim, int alpha) {
        int w = this.widths[frame];
        int h = this.heights[frame];
        int base = this.frameOffsets[frame];
        int[] rgb = new int[w * h];
        for (int j = 0; j < h; j++) {
            // Bit 2 reads the rows bottom up; bit 1 below reads each row right to left.
            int sy = (flip & 2) != 0 ? h - 1 - j : j;
            for (int i = 0; i < w; i++) {
                int sx = (flip & 1) != 0 ? w - 1 - i : i;
                // & 255 reads the byte as 0 to 255, not as a signed value.
                int value = (this.pixels[base + sy * w + sx] & 255) - dim;
                // Below the threshold the pixel stays 0, which is fully transparent in the ARGB
                // image.
                if (value > (dim > 0 ? 1 : 0)) {
                    // The shade picks a 256-entry palette row. For example, shade 2 and value 7
                    // read entry 519.
                    rgb[j * w + i] = alpha | rgb555(Game.palette[(shade << 8) + value]);
                }
            }
        }
        // The alpha flag must be set, or the transparent and half-transparent pixels would be
        // drawn opaque.
        Game.canvas.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A 5:5:5 colour as 8:8:8. */
    public static int rgb555(int c) {
        // Each 5-bit channel moves to the top of its byte. For example, 0x7FFF gives 0xF8F8F8.
        return (c >> 10 & 0x1F) << 19 | (c >> 5 & 0x1F) << 11 | (c & 0x1F) << 3;
    }
}
