/*
 * Records draws instead of painting, so tests can count and check them. drawImage keeps {x, y,
 * width, height}, fillRect keeps the rectangle, and drawString keeps the text with {x, y, anchor}.
 * Colour, font, line and outline calls are accepted and dropped. install makes a new Recorder the
 * game's canvas, so only what is drawn after that call is recorded.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that keeps what is drawn: images as {x, y, width, height}, filled rectangles and strings. */
final class Recorder extends Graphics {
    final Vector images = new Vector();
    final Vector rects = new Vector();
    final Vector strings = new Vector();

    public void drawImage(Image image, int x, int y, int anchor) {
        // Only the position and the image's size are kept, so tests compare placement and size,
        // not pixels or anchor.
        images.addElement(new int[] { x, y, image.getWidth(), image.getHeight() });
    }

    public void fillRect(int x, int y, int width, int height) {
        rects.addElement(new int[] { x, y, width, height });
    }

    public void drawString(String text, int x, int y, int anchor) {
        // Strings are stored as {text, {x, y, anchor}}, which InfoTest.text unpacks.
        strings.addElement(new Object[] { text, new int[] { x, y, anchor } });
    }

    /**
     * The attribute and outline calls do nothing, so colour and font changes leave no trace in the
     * lists.
     */
    public void setColor(int rgb) {
    }

    public void setColor(int red, int green, int blue) {
    }

    public void setFont(Font font) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    int[] image(int i) {
        return (int[]) images.elementAt(i);
    }

    static Recorder install() {
        Recorder r = new Recorder();
        Game.canvas = r;
        return r;
    }
}
