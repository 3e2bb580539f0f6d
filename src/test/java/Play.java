/*
 * Runs the game in tests without a window, on a MicroEmulator resizable device built once, and
 * gives tests a loaded level, 40 ms frames, key presses and offscreen drawing. level builds the
 * device and the midlet on its first call only, then on every call resets the screen, the keys and
 * effect pools 64 to 66 before loading. The other helpers work on Game.level and Game.keys, so
 * level must be called before any of them.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game as HarryMidlet does, on MicroEmulator's resizable device without a window: the
 * tables once, then a level with its info messages read, frames of 40 ms and key taps.
 */
final class Play {
    /**
     * Bit flags ORed into Game.keys, so several keys can be held at once.
     */
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16;
    /**
     * Static, so the device and midlet are created once per JVM and reused by every test class.
     */
    private static boolean started;

    static Registry level(int n) {
        if (!started) {
            started = true;
            device();
            // The midlet needs a thread context from MIDletBridge before it is constructed.
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            new HarryMidlet();
        }
        Game.screenId = 0;
        Game.keys = 0;
        // Freeing pools 64 to 66 means effect counts in a test start at 0 and are not carried over
        // from an earlier test.
        Registry.free(64);
        Registry.free(65);
        Registry.free(66);
        Game.loadLevel(n);
        // Setting messageIndex to the message count skips all info messages, so movement and FIRE
        // work at once. InfoTest sets it back to 0 to show them.
        Game.level.messageIndex = Game.level.messages.length;
        return Game.level;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) Game.update(40);
    }

    /** Holds a key for one frame. */
    static void tap(int key) {
        // OR and AND NOT change only this key's bit, so keys held by hold or set by a test stay
        // down.
        Game.keys |= key;
        Game.update(40);
        Game.keys &= ~key;
    }

    static void hold(int key, int frames) {
        Game.keys |= key;
        frames(frames);
        Game.keys &= ~key;
    }

    /** Puts the player beside e and taps FIRE. */
    static void engage(Entity e) {
        // y + 2 puts the player just below e at the same x, which is where FIRE engages it.
        Game.level.player.x = e.x;
        Game.level.player.y = (short) (e.y + 2);
        tap(FIRE);
    }

    /** Draws a frame into an offscreen image. */
    static void paint() {
        // 320 by 240 matches the screen size the tests assume, for example 160 as the centre x.
        Game.canvas = Image.createImage(320, 240).getGraphics();
        Game.level.render();
    }

    private static void device() {
        EmulatorContext context = new EmulatorContext() {
            // Java SE display, font and input parts, with getDisplayComponent returning null, so
            // nothing opens a window.
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Game resources load from the test class path through Play.
            public InputStream getResourceAsStream(String name) { return Play.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        try {
            DeviceFactory.setDevice(DeviceImpl.create(context, Play.class.getClassLoader(),
                DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        } catch (java.io.IOException e) {
            // DeviceImpl.create declares IOException, and wrapping it makes a failed device setup
            // fail the test that triggered it.
            throw new RuntimeException(e);
        }
    }
}
