import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that keeps what is drawn: images as {x, y, width, height}, filled rectangles and strings. */
final class Recorder extends Graphics {
    final Vector images = new Vector();
    final Vector rects = new Vector();
    final Vector strings = new Vector();

    public void drawImage(Image image, int x, int y, int anchor) {
        images.addElement(new int[] { x, y, image.getWidth(), image.getHeight() });
    }

    public void fillRect(int x, int y, int width, int height) {
        rects.addElement(new int[] { x, y, width, height });
    }

    public void drawString(String text, int x, int y, int anchor) {
        strings.addElement(new Object[] { text, new int[] { x, y, anchor } });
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
