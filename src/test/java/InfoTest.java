/*
 * Draws InfoBox banners into a Recorder on the 320 by 240 screen and checks where their filled
 * rectangle, portrait image and text land for each display, flags and layout value. It also checks
 * that level messages pause walking until FIRE steps through them, and that sounds respect muting,
 * a minimum interval and index mapping. Recorder entries are read back through rect and text:
 * rectangles are {x, y, width, height} and strings are {x, y, anchor}.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Info banners and sound in play. */
public class InfoTest {
    private static int[] rect(Recorder r, int i) {
        return (int[]) r.rects.elementAt(i);
    }

    private static int[] text(Recorder r, int i) {
        // Each string entry is {text, {x, y, anchor}}, so index 1 holds the position and anchor.
        return (int[]) ((Object[]) r.strings.elementAt(i))[1];
    }

    /**
     * Builds a box with only portrait, text, flags, display and layout set, and the other fields
     * at -1, then draws it on the screen camera into a fresh Recorder.
     */
    private static Recorder draw(int portrait, int text, int flags, int display, int layout) {
        InfoBox box = new InfoBox();
        box.setFields(-1, portrait, text, (byte) flags, -1, -1, (byte) display, (byte) layout);
        Recorder r = Recorder.install();
        box.drawInfo(Game.screenCamera);
        return r;
    }

    @Test
    public void messagesShowOneAfterAnotherAndTheLevelWaits() {
        Registry level = Play.level(0);
        // Play.level sets messageIndex past the end, so no message shows. Setting it to 0 brings
        // the six messages back, and RIGHT does not move the player while they show.
        level.messageIndex = 0;
        int x = level.player.x;
        Play.hold(Play.RIGHT, 5);
        assertEquals(x, level.player.x);
        Recorder r = Recorder.install();
        // Drawing during the FIRE taps goes to the Recorder and not to a real canvas.
        Game.canvas = r;
        for (int i = 0; i < 6; i++) {
            Play.tap(Play.FIRE);
            assertEquals(i + 1, level.messageIndex);
        }
        Play.hold(Play.RIGHT, 5);
        // After the last message, 5 frames of RIGHT move the player 15 pixels, 3 per frame.
        assertEquals(x + 15, level.player.x);
    }

    @Test
    public void bannerHeightAddsItsParts() {
        Play.level(0);
        Game.setTextFont((byte) 0, 0);
        Game.prepareText(0, (byte) 0, 314);
        // Game.textHeight after prepareText is the height of one text line, and every banner
        // height below is built from it.
        int line = Game.textHeight;
        Recorder both = draw(0, 0, 0, 1, 0);
        // With a portrait the rectangle starts at y 29 and is 7 + line + 1 + 9 high, the portrait
        // image sits at y 1 and the text starts at 3,37.
        assertArrayEquals(new int[] { 0, 29, 320, 7 + line + 1 + 9 }, rect(both, 0));
        assertEquals(1, both.images.size());
        assertEquals(1, both.image(0)[1]);
        assertArrayEquals(new int[] { 3, 37, Graphics.LEFT | Graphics.TOP }, text(both, 0));

        Recorder textOnly = draw(-1, 0, 0, 1, 0);
        assertArrayEquals(new int[] { 0, 1, 320, line + 1 + 9 }, rect(textOnly, 0));
        Recorder centred = draw(-1, 0, 4, 2, 0);
        // Display 2 centres the banner vertically. With a line of 16 that is (240 - 26) >> 1 =
        // 107, and flag 4 centres the text at x 160.
        assertEquals((240 - (line + 10)) >> 1, rect(centred, 0)[1]);
        assertEquals(160, text(centred, 0)[0]);
        assertEquals(Graphics.HCENTER | Graphics.TOP, text(centred, 0)[2]);
        Recorder none = draw(-1, -1, 0, 1, 0);
        assertEquals(0, none.rects.size());
    }

    @Test
    public void panelModesPlaceTheTextByFlags() {
        Play.level(0);
        Game.prepareText(1, (byte) 0, 314);
        int span = Game.panelSpan;
        Recorder right = draw(1, 1, 1, 3, 2);
        // Layout 2 puts the panel at the bottom, span high, with Metrics.padding below it. Flag 1
        // puts the portrait at x 282 and right-aligns the text at x 317, 3 pixels from the edge.
        assertArrayEquals(new int[] { 0, 240 - span - Metrics.padding, 320, span }, rect(right, 0));
        assertEquals(282, right.image(0)[0]);
        assertEquals(317, text(right, 0)[0]);
        assertEquals(Graphics.RIGHT | Graphics.TOP, text(right, 0)[2]);

        Recorder bottom = draw(-1, 3, 2, 4, 0);
        // Display 4 gives a fixed 47-pixel strip from y 181. Flag 2 puts the text at 202, and flag
        // 8 puts it textHeight + 12 above 237.
        assertArrayEquals(new int[] { 0, 181, 320, 47 }, rect(bottom, 0));
        assertEquals(214 - 12, text(bottom, 0)[1]);
        Recorder low = draw(-1, 3, 8, 4, 0);
        assertEquals(237 - Game.textHeight - 12, text(low, 0)[1]);

        // Display 5 draws no rectangle. Flag 4 puts the text at the top, y 3, and flag 2 puts it
        // at mid screen, y 120.
        Recorder bare = draw(-1, 4, 4, 5, 0);
        assertEquals(0, bare.rects.size());
        assertEquals(3, text(bare, 0)[1]);
        Recorder middle = draw(-1, 4, 2, 5, 0);
        assertEquals(120, text(middle, 0)[1]);
    }

    @Test
    public void placedMessageFollowsTheWorld() {
        Registry level = Play.level(0);
        InfoBox note = level.messages[5];
        Recorder r = Recorder.install();
        note.drawAt(level.camera);
        // drawAt places message 5 at world point 200,250 less the camera offset, so it moves with
        // the level and not the screen.
        assertEquals(200 - level.camera.x, text(r, 0)[0]);
        assertEquals(250 - level.camera.y, text(r, 0)[1]);
    }

    @Test
    public void soundsKeepTheirIntervalMuteAndIds() {
        Play.level(0);
        SoundPlayer.muted = true;
        SoundPlayer.currentIndex = -1;
        Game.playSound(2);
        assertEquals(-1, SoundPlayer.currentIndex);
        SoundPlayer.muted = false;
        // Two plays of sound 1 in a row must take at least SoundPlayer.minIntervalMillis, because
        // the second waits out the interval.
        long start = System.currentTimeMillis();
        Game.playSound(1);
        Game.playSound(1);
        assertTrue(System.currentTimeMillis() - start >= SoundPlayer.minIntervalMillis);
        assertEquals(1, SoundPlayer.currentIndex);
        Game.playSound(11);
        assertEquals(4, SoundPlayer.currentIndex);
        // Sound 19 played after stopSound(18) sets currentIndex to 6.
        Game.stopSound(18);
        Game.playSound(19);
        assertEquals(6, SoundPlayer.currentIndex);

        Game game = new Game(null);
        // KEY_NUM0 switches muting on and off. While muted, playing 18 leaves the index at 6.
        // Unmuted, the same sound sets it to 5.
        game.keyPressed(Canvas.KEY_NUM0);
        assertTrue(SoundPlayer.muted);
        Game.playSound(18);
        assertEquals(6, SoundPlayer.currentIndex);
        game.keyPressed(Canvas.KEY_NUM0);
        Game.playSound(18);
        assertEquals(5, SoundPlayer.currentIndex);
    }
}
