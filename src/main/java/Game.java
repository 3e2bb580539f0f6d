import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the engine around the level: tables, the loop, keys, screens, level
 * loading, the record and level readers, text and sound.
 */
public final class Game extends Canvas implements Runnable {
    /** Key bits held: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16. */
    static int keys;
    /**
     * Written by shutdown on another thread and read by the loop, so it is volatile.
     */
    private static volatile boolean running;
    private static Thread loop;

    public static Registry level;
    /** The screen shown: 0 at the start, 2 after a duel won with a cutscene, 8 after one without. */
    public static int screenId;
    public static int savedScreen = -1;
    public static boolean restartPending;
    public static int currentLevel;
    public static int savedLevel = -1;
    public static int viewMode;
    public static int playerKind;
    /** The enemy kind the camera turns to in a duel, -1 for none. */
    public static int focusKind = -1;

    /** The Graphics of the paint in progress. */
    public static Graphics canvas;
    /** A fixed 320x240 view at 0, 0. */
    public static Camera screenCamera = new Camera();
    /** 5:5:5 colours, 256 for each of 4 shades. */
    public static short[] palette;
    /** sin, cos pairs for 0..90 degrees; 1.0 is 65536. */
    public static int[] sinTable;
    public static TileType[] tileTypes = new TileType[0];

    /** The binary record opened by beginRecord. */
    public static DataInputStream stream;
    private static DataInputStream levelStream;

    private static final Random random = new Random();

    private static String[] strings;
    private static Font font = Font.getDefaultFont();
    private static Vector lines = new Vector();
    public static int textHeight;
    public static int panelSpan;

    /** Sheet, x, y, frame and flip of the sprite drawSprite asked for, shown by the next paint. */
    private static int[] pendingSprite;

    /** Game sound ids by SoundPlayer index: clips 0-3 are the cues, then defeat, music, victory. */
    private static final int[] SOUND_IDS = { 0, 1, 2, 3, 11, 18, 19 };

    public Game(HarryMidlet midlet) {
        // Set here so the loop keeps running once its thread starts.
        running = true;
    }

    // ================================================================
    // Start and end
    // ================================================================

    public static void init() {
        // 91 angles (0 to 90) times a sin, cos pair.
        sinTable = new int[182];
        for (int a = 0; a <= 90; a++) {
            // 1.0 is stored as 65536, so sin 90 is 65536 and sin 30 is 32767 after truncation.
            sinTable[a << 1] = (int) (Math.sin(Math.toRadians(a)) * 65536);
            sinTable[(a << 1) + 1] = (int) (Math.cos(Math.toRadians(a)) * 65536);
        }
        try {
            DataInputStream in = open("/palette.bin");
            palette = new short[4 * 256];
            for (int i = 0; i < palette.length; i++) palette[i] = in.readShort();
            // Sheets and frame sets load after the palette and before the strings.
            Assets.load();
            in = open("/strings.txt");
            Vector v = new Vector();
            StringBuffer b = new StringBuffer();
            // A line is stored only when its '\n' is read, so text after the last newline is
            // dropped.
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n') {
                    b.append((char) c);
                    continue;
                }
                v.addElement(b.toString());
                b.setLength(0);
            }
            strings = new String[v.size()];
            v.copyInto(strings);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        for (short t = 0; t < 12; t++) {
            // The constructor registers the type, which grows the table, before the store.
            TileType type = new TileType(t, 2000 + t);
            tileTypes[t] = type;
        }
        // Sounds load last, after every table above.
        SoundPlayer.preloadAll();
    }

    /** Ends the loop and waits for its last frame, so what init loaded can be freed after. */
    public static void shutdown() {
        running = false;
        SoundPlayer.stopCurrent();
        try {
            // Not joined from the loop thread itself, which would wait on itself forever.
            if (loop != null && loop != Thread.currentThread()) loop.join();
        } catch (InterruptedException e) {
        }
    }

    public static DataInputStream open(String name) {
        InputStream in = Game.class.getResourceAsStream(name);
        return in == null ? null : new DataInputStream(in);
    }

    // ================================================================
    // Loop
    // ================================================================

    public void run() {
        loop = Thread.currentThread();
        loadLevel(0);
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // dt is capped at 100 ms, so a 500 ms stall moves the level by only 100 ms.
            update((int) Math.min(now - last, 100));
            last = now;
            repaint();
            serviceRepaints();
            // Each frame aims at 40 ms; a frame that took longer starts the next one without
            // sleeping.
            long rest = 40 - (System.currentTimeMillis() - now);
            try {
                if (rest > 0) Thread.sleep(rest);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without clearing running.
                return;
            }
        }
    }

    /** While an info message shows the level waits and FIRE moves on to the next. */
    public static void update(int dt) {
        if (level == null) return;
        // Messages show in order, and the level does not update while one is up.
        if (level.messageIndex < level.messages.length) {
            // consumeKey clears FIRE, so holding it moves on only one message.
            if (consumeKey(16)) level.messageIndex++;
            return;
        }
        level.update(dt);
    }

    protected void paint(Graphics g) {
        canvas = g;
        g.setColor(0x182028);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (level != null) {
            level.render();
            if (level.messageIndex < level.messages.length) {
                InfoBox box = level.messages[level.messageIndex];
                // A posX of -1 places the box on the screen; otherwise it is placed in the level
                // through the camera.
                if (box.posX != -1) box.drawAt(level.camera);
                else box.drawInfo(screenCamera);
            }
        }
        if (pendingSprite != null) {
            int[] s = pendingSprite;
            // Cleared before drawing, so each request shows in one paint only, and only the last
            // request before a paint is drawn.
            pendingSprite = null;
            Assets.sheets[s[0]].drawFrame(s[3], s[1], s[2], s[4], screenCamera, true, 0);
        }
    }

    /** Shows a frame of a sheet on the screen in the next paint. */
    public static void drawSprite(int sheet, int x, int y, int image, int flip) {
        pendingSprite = new int[] { sheet, x, y, image, flip };
    }

    // ================================================================
    // Keys
    // ================================================================

    private int bitFor(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16;
        }
        return 0;
    }

    /** 0 mutes the sound, stopping what plays, and unmutes it. */
    protected void keyPressed(int keyCode) {
        keys |= bitFor(keyCode);
        // Key 0 is checked by raw key code, apart from the game actions above.
        if (keyCode == KEY_NUM0) {
            SoundPlayer.muted = !SoundPlayer.muted;
            if (SoundPlayer.muted) SoundPlayer.stopCurrent();
        }
    }

    protected void keyReleased(int keyCode) {
        keys &= ~bitFor(keyCode);
    }

    public static boolean isKeyHeld(int bit) {
        return (keys & bit) != 0;
    }

    /** True when the key is held; it then counts as released until pressed again. */
    public static boolean consumeKey(int bit) {
        boolean held = isKeyHeld(bit);
        // The bit is cleared even when it was not held.
        keys &= ~bit;
        return held;
    }

    // ================================================================
    // Screens and levels
    // ================================================================

    public static void setScreen(int id) {
        screenId = id;
    }

    /**
     * Reads level n: a header with the info messages, then each entity's page, x, y, template id and links, then the
     * fields of its own init. Cutscenes and enemies read their records after all are made, then
     * every entity is reset.
     */
    public static void loadLevel(int n) {
        currentLevel = n;
        levelStream = open("/level" + n + ".bin");
        Registry r = new Registry();
        // Header fields are read in file order; changing the order of these reads breaks every
        // level file.
        r.state = readByte();
        r.routeKind = readByte();
        focusKind = readByte();
        r.introTime = readShort();
        r.pauseTimer = readShort();
        int segments = readByte();
        r.segmentColors = new short[segments];
        r.segmentFrames = new byte[segments];
        for (int i = 0; i < segments; i++) {
            r.segmentColors[i] = readShort();
            r.segmentFrames[i] = readByte();
        }
        // With no segments this is -1.
        r.lastSegment = segments - 1;
        r.wave.speed = readByte();
        r.wave.read();
        r.messages = new InfoBox[readByte()];
        for (int i = 0; i < r.messages.length; i++) {
            InfoBox box = r.messages[i] = new InfoBox();
            short primary = readShort();
            short portrait = readShort();
            short text = readShort();
            byte flags = readByte();
            short x = readShort();
            short y = readShort();
            // Negative coordinates become -1; others go to 1/64 pixels (x 10 gives 640). Java
            // evaluates arguments left to right, so the two last readByte calls take the bytes
            // after y, in order.
            box.setFields(primary, portrait, text, flags, x < 0 ? -1 : x << 6, y < 0 ? -1 : y << 6, readByte(), readByte());
        }
        int count = readShort();
        // Every page gets an array as long as the total count; layerSizes says how many slots each
        // page uses.
        for (int p = 0; p < r.entities.length; p++) r.entities[p] = new Entity[count];
        for (int i = 0; i < count; i++) {
            int page = readByte();
            // The page byte comes first because it picks the class before the rest of the record
            // is read.
            Entity e = create(page);
            short x = readShort();
            short y = readShort();
            byte templateId = readByte();
            e.entityIds = new int[readByte()];
            // Masked to 16 bits so a link with page 8 or above stays positive: 0xF003 gives page
            // 15, slot 3.
            for (int k = 0; k < e.entityIds.length; k++) e.entityIds[k] = readShort() & 0xFFFF;
            // Stored before init, with links already set.
            r.entities[page][r.layerSizes[page]++] = e;
            e.init(x, y, templateId);
        }
        // The player must be the first entity on page 0.
        r.player = (Player2) r.entities[0][0];
        // Set before the loads and restart below, so resets that read Game.level, such as
        // Actor3's, see this level.
        level = r;
        playSound(18);
        for (int i = 0; i < r.layerSizes[5]; i++) ((Cutscene) r.entities[5][i]).load();
        for (int i = 0; i < r.layerSizes[6]; i++) ((Enemy) r.entities[6][i]).readDefinition();
        r.restart();
    }

    private static Entity create(int page) {
        switch (page) {
            case 0: return new Player2();
            case 1: return new Actor3();
            case 2: return new Lantern();
            case 4: return new PatrolEnemy();
            case 5: return new Cutscene();
            case 6: return new Enemy();
            case 7: return new Region();
            case 9: return new Chaser();
            case 11: return new Spawner();
            case 13: return new Trigger();
        }
        // An unknown page stops loading with an exception.
        throw new RuntimeException("no entity page " + page);
    }

    public static void clearLevel() {
        level = null;
        // Frees pools 64 to 66, which include the shard pool 66.
        Registry.free(64);
        Registry.free(65);
        Registry.free(66);
    }

    /** The player stops for this frame. */
    public static void holdPosition() {
        level.player.dx = 0;
        level.player.dy = 0;
    }

    public static void clearEffects() {
        if (level != null) level.effects.clear();
    }

    /** Only in a duel does the view turn to the focus kind. */
    public static boolean isFocusActive() {
        // Needs a loaded level when focusKind is set.
        return focusKind != -1 && level.state == 1;
    }

    public static void focusOn(Actor actor) {
        level.camera.centerOn(actor, false);
    }

    // ================================================================
    // Sprites and tile types
    // ================================================================

    /**
     * The Sprite of an entity type and variant, with text record type * 100 + variant: enemies
     * (type 6) read maxHealth and triggerChance after the header, spawners (type 11) a route count
     * and that many route kinds.
     */
    public static Sprite loadSprite(byte type, byte variant) {
        // Type 6 variant 3 gives record 603.
        int record = type * 100 + variant;
        Sprite s = new Sprite(type, variant, record);
        if (type == 6) {
            s.maxHealth = nextValue();
            s.triggerChance = nextValue();
        } else if (type == 11) {
            Assets.openRecord(record);
            s.routes = new Route[nextValue()];
            for (int i = 0; i < s.routes.length; i++) {
                s.routes[i] = new Route();
                s.routes[i].kind = (byte) nextValue();
                s.routes[i].readData();
            }
        }
        return s;
    }

    private static short nextValue() {
        Assets.readLine();
        Assets.trimLine();
        // A line that is not a number, including the "" read past the end, throws
        // NumberFormatException.
        return Assets.parseShort(Assets.line);
    }

    /** Makes room for a tile type in the table. */
    public static void registerType(int type) {
        if (type >= tileTypes.length) {
            // Grows to exactly type + 1: registering 11 on an empty table gives length 12.
            TileType[] grown = new TileType[type + 1];
            System.arraycopy(tileTypes, 0, grown, 0, tileTypes.length);
            tileTypes = grown;
        }
    }

    public static TileType tileType(byte type) {
        return tileTypes[type];
    }

    /** A unit direction for angle + offset degrees, in 1/64 pixels, packed. */
    public static int directionAt(int angle, int offset) {
        // Brings any angle into 0 to 359, so -30 becomes 330.
        angle = ((angle + offset) % 360 + 360) % 360;
        int index = angle % 90;
        int sin = sinTable[index << 1];
        int cos = sinTable[(index << 1) + 1];
        int x;
        int y;
        // The quadrant rotates the first-quadrant sin, cos pair into place.
        switch (angle / 90) {
            case 0: x = cos; y = sin; break;
            case 1: x = -sin; y = cos; break;
            case 2: x = -cos; y = -sin; break;
            default: x = sin; y = -cos; break;
        }
        // Shifting by 10 turns 65536 into 64, one pixel in 1/64 units: angle 0 packs x 64, y 0,
        // and angle 90 packs x 0, y 64.
        return packPoint((short) (x >> 10), (short) (y >> 10));
    }

    // ================================================================
    // Points and numbers
    // ================================================================

    public static int packPoint(int x, int y) {
        // y is masked to 16 bits so a negative y does not overwrite x: (-2, 5) packs to
        // 0xFFFE0005.
        return (x << 16) | (y & 0xFFFF);
    }

    public static short pointX(int point) {
        // The arithmetic shift and cast bring back a signed x.
        return (short) (point >> 16);
    }

    public static short pointY(int point) {
        return (short) point;
    }

    /** Both ends included; min when max is below it. */
    public static int randomBetween(int min, int max) {
        // Both bounds are included: randomBetween(-2, 2) gives one of five values.
        return max < min ? min : min + random.nextInt(max - min + 1);
    }

    // ================================================================
    // Binary records (/r<n>.bin) and the level stream
    // ================================================================

    public static void beginRecord(int record) {
        stream = open("/r" + record + ".bin");
    }

    public static void skipField() {
        // A field here is a single byte.
        skipByte();
    }

    public static void skipByte() {
        try {
            stream.readByte();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static short readShort(DataInputStream in) {
        try {
            return in.readShort();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static int readUnsignedShort(DataInputStream in) {
        // Read as unsigned, so 0xFFFF gives 65535, not -1.
        return readShort(in) & 0xFFFF;
    }

    public static int readCount() {
        // Read from the binary record stream, not the level stream, and signed.
        return readShort(stream);
    }

    public static short readShort() {
        return readShort(levelStream);
    }

    public static byte readByte() {
        try {
            return levelStream.readByte();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static long readLong() {
        try {
            return levelStream.readLong();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static boolean nextFlag() {
        return readByte() != 0;
    }

    // ================================================================
    // Text
    // ================================================================

    /** Text in the given font style and size (0, 0 is plain and medium). */
    public static void setTextFont(byte style, int size) {
        font = Font.getFont(Font.FACE_SYSTEM, style, size);
    }

    /**
     * Wraps string textId to width (no wrapping for -1); textHeight is then the height of the
     * wrapped text and panelSpan that of a panel around it.
     */
    public static void prepareText(int textId, byte flags, int width) {
        lines.removeAllElements();
        String text = strings[textId];
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            // Backs off to the last space before end; with none after start it drops one char, so
            // a word wider than width is split.
            while (width != -1 && end > start && font.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') start++;
        }
        textHeight = lines.size() * font.getHeight();
        // The panel is 8 pixels taller than the text.
        panelSpan = textHeight + 8;
    }

    /** Draws string textId from y: right-aligned at x for flag 1, centred for flag 4, else left. */
    public static void drawText(int textId, int x, int y, byte flags, Camera camera, int width) {
        prepareText(textId, flags, width);
        // Flag 1 wins over flag 4 when both are set.
        int anchor = (flags & 1) == 1 ? Graphics.RIGHT : (flags & 4) == 4 ? Graphics.HCENTER : Graphics.LEFT;
        canvas.setFont(font);
        canvas.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawString((String) lines.elementAt(i), x - camera.x,
                y - camera.y + i * font.getHeight(), anchor | Graphics.TOP);
        }
    }

    // ================================================================
    // Sound
    // ================================================================

    public static void playSound(int id) {
        for (int i = 0; i < SOUND_IDS.length; i++) {
            // An id with no entry in SOUND_IDS plays nothing.
            if (SOUND_IDS[i] == id) SoundPlayer.play(i);
        }
    }

    public static void stopSound(int id) {
        // Stops only when the clip now playing has this id; any other clip keeps playing.
        if (SoundPlayer.currentIndex != -1 && SOUND_IDS[SoundPlayer.currentIndex] == id) SoundPlayer.stopCurrent();
    }
}
