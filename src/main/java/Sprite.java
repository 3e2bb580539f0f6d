/**
 * Describes one sprite. The (type, variant) pair picks a sheet from Assets.sheets and a frame set
 * from Assets.frameSets, sets index fields into that frame set, and toggles the enabled flag of
 * chosen frames. The frame sets come from shared Assets tables, so enabling or disabling a frame
 * here changes it for every other Sprite using the same set.
 */
public final class Sprite {
    public int type;
    public int variant;
    /**
     * Refers to a shared array in Assets.frameSets, not a copy. Every index field below is used as
     * an index into this array, so each one must stay inside its length.
     */
    public Frame[] slots;
    public SpriteSheet template;
    public short baseIndex;
    public short secondIndex;
    public short thirdIndex;
    public short offsetA;
    public short offsetB;
    public short offsetC;
    public short limitA;
    public short limitB;
    public short offsetD;
    public short limitC;

    /**
     * minA/maxA/minB/maxB are assigned byte literals per configuration, mostly negative for the A
     * pair and positive for the B pair, for example -8/-8/8/8.
     */
    public byte minA;
    public byte maxA;
    public byte minB;
    public byte maxB;
    public short widthA;
    public short widthB;
    public short heightA;
    public short heightB;
    public short originX;
    public short originY;
    public short frameCount;
    public boolean flagged;
    public short frameIndex;
    public int checksum;
    public Region extent;

    /**
     * Packed points built with Assets.packPoint. codeCount always equals codes.length when codes
     * is non-null. Both stay null/0 for every configuration except group variants 0 and 2.
     */
    public int[] codes;
    public short codeCount;
    /** Filled by Game.loadSprite from the sprite's record: enemies' health and approach chance. */
    public short maxHealth;
    public short triggerChance;
    /** Filled by Game.loadSprite for spawners. */
    public Route[] routes;
    /**
     * Leaves template and slots null. A Sprite built this way has no frame set until a caller
     * assigns one.
     */
    public Sprite() {
        type = 0;
        variant = 0;
        extent = null;
        codes = null;
        codeCount = 0;
    }

    /**
     * Dispatches on type. Only types 0, 1, 4, 6, 8, 9, 11, 13 and 67 configure anything. Any other
     * type leaves template and slots null, like the no-argument constructor. variant is narrowed
     * to byte, so values outside -128..127 wrap before the switch. arg is only used by the paths
     * that call readHeader (types 0, 1, 6 and 13).
     */
    public Sprite(int type, int variant, int arg) {
        this.type = type;
        this.variant = variant;
        extent = null;
        codes = null;
        codeCount = 0;
        switch (type) {
            case 0:
                configureGroup((byte) variant, arg);
                return;
            case 1:
                configureFrames((byte) variant, arg);
                return;
            case 13:
                load(arg);
                return;
            case 67:
                setupDeath();
                return;
            case 6:
                configureMotion((byte) variant, arg);
                return;
            case 4:
                loadAltSlots();
                return;
            case 9:
                configureVariantSet((byte) variant);
                return;
            case 11:
                configureFacing((byte) variant);
                return;
            case 8:
                configureEffect((byte) variant);
                return;
        }
    }

    /**
     * Sets sheet 3 and frame set 0 first, but variants 1 and 2 call setups that overwrite template
     * and slots. For variant 2 the final set is frameSets[14]. readHeader runs after the switch
     * for every variant, including unknown ones.
     */
    private void configureGroup(byte variant, int arg) {
        template = Assets.sheets[3];
        slots = Assets.frameSets[0];
        switch (variant) {
            case 1:
                setupLand();
                break;
            case 2:
                setupCodes();
                break;
            case 0:
                loadStandardCodes();
                break;
        }
        readHeader(arg);
    }

    /**
     * Only called from configureGroup, after slots is set to frameSets[0]. Enables two runs of
     * three frames (0..2 and 3..5) and disables 6..8 and 27..29, so frameSets[0] needs at least 30
     * entries.
     */
    private void loadStandardCodes() {
        minA = (byte) -8;
        maxA = (byte) -6;
        minB = (byte) 8;
        maxB = (byte) 2;
        baseIndex = 0;
        secondIndex = 3;
        thirdIndex = 6;
        limitA = 28;
        limitB = 29;
        limitC = 27;
        offsetC = 6;
        // The enabled and disabled runs here must not overlap. If they did, the later assignment
        // would win.
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[thirdIndex].enabled = false;
        slots[thirdIndex + 1].enabled = false;
        slots[thirdIndex + 2].enabled = false;
        slots[limitC].enabled = false;
        slots[limitA].enabled = false;
        slots[limitB].enabled = false;
        // codes gets 7 entries. The zero-fill loop is redundant with Java's default of 0 for new
        // int arrays, and every entry is overwritten just below anyway.
        codeCount = 7;
        codes = new int[codeCount];
        for (int i = 0; i < codeCount; i++)
            codes[i] = 0;
        codes[0] = Game.packPoint((short) 13, (short) -36);
        codes[1] = Game.packPoint((short) 3, (short) -39);
        codes[2] = Game.packPoint((short) -7, (short) -38);
        codes[3] = Game.packPoint((short) 8, (short) -38);
        codes[4] = Game.packPoint((short) 26, (short) -18);
        codes[5] = Game.packPoint((short) 22, (short) 5);
        codes[6] = Game.packPoint((short) 14, (short) 14);
    }

    /**
     * Enables frames 0..10 and 13 of frameSets[7] and disables 11 and 12, so the set needs at
     * least 14 entries. Sets no index or bound fields.
     */
    private void loadAltSlots() {
        template = Assets.sheets[11];
        slots = Assets.frameSets[7];
        slots[0].enabled = true;
        slots[1].enabled = true;
        slots[11].enabled = false;
        slots[12].enabled = false;
        slots[3].enabled = true;
        slots[2].enabled = true;
        slots[4].enabled = true;
        slots[6].enabled = true;
        slots[7].enabled = true;
        slots[5].enabled = true;
        slots[8].enabled = true;
        slots[9].enabled = true;
        slots[10].enabled = true;
        slots[13].enabled = true;
    }

    /**
     * Variant chooses a setup or a tile layout. Variants not listed leave template and slots as
     * they were, which is null for a new Sprite, but readHeader still runs.
     */
    private void configureFrames(byte variant, int arg) {
        switch (variant) {
            case 1:
                setupAttack();
                break;
            case 12:
                setupRun();
                break;
            case 11:
                setupClimb();
                break;
            case 10:
                setupSwim();
                break;
            case 0:
                setupCrouch();
                break;
            case 2:
            case 3:
            case 4:
                setupWalk();
                break;
            case 14:
                setupHurt();
                break;
            case 21:
                setupIdle();
                break;
            case 20:
                setupJump();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
                configureTile(variant);
                break;
        }
        readHeader(arg);
    }

    /**
     * Several variants share a setup (1 and 7 → setupFall, 8 and 10 → setupIdle). Those variants
     * end up configured identically before the header is read.
     */
    private void configureMotion(byte variant, int arg) {
        switch (variant) {
            case 0:
                setupSpawn();
                break;
            case 1:
                setupFall();
                break;
            case 2:
                setupLand();
                break;
            case 3:
            case 4:
            case 5:
                setupBlock();
                break;
            case 6:
                setupDash();
                break;
            case 7:
                setupFall();
                break;
            case 8:
                setupIdle();
                break;
            case 9:
                setupRun();
                break;
            case 10:
                setupIdle();
                break;
            case 11:
                setupJump();
                break;
        }
        readHeader(arg);
    }

    /**
     * The sheet and frame set are set before the switch. However, variant 1 calls setupFly, which
     * replaces them with sheet 11 and frameSets[7]. Frames 0..4 are then enabled on whichever set
     * is current at that point.
     */
    private void configureEffect(byte variant) {
        template = Assets.sheets[13];
        slots = Assets.frameSets[8];
        switch (variant) {
            case 0:
                resetEffect();
                break;
            case 1:
                setupFly();
                break;
        }
        // Runs after the switch, so these enables apply to the set chosen by setupFly too and
        // override anything the switch disabled in 0..4.
        slots[0].enabled = true;
        slots[1].enabled = true;
        slots[2].enabled = true;
        slots[3].enabled = true;
        slots[4].enabled = true;
    }

    /**
     * Each case selects a sheet/frame set and fills the index fields, then returns. Single-frame
     * tiles (24, 22, 23, 13, 17, 9) point every index at one frame and disable only it. The fields
     * a case does not assign keep their earlier values.
     */
    private void configureTile(byte tile) {
        switch (tile) {
            case 24:
                template = Assets.sheets[6];
                slots = Assets.frameSets[3];
                baseIndex = 0;
                secondIndex = 0;
                offsetA = 0;
                offsetD = 0;
                offsetB = 0;
                limitC = 0;
                offsetC = 0;
                slots[baseIndex].enabled = false;
                return;
            case 22:
                template = Assets.sheets[6];
                slots = Assets.frameSets[3];
                baseIndex = 1;
                secondIndex = 1;
                offsetA = 1;
                offsetD = 1;
                offsetB = 1;
                limitC = 1;
                offsetC = 1;
                slots[baseIndex].enabled = false;
                return;
            case 23:
                template = Assets.sheets[6];
                slots = Assets.frameSets[3];
                baseIndex = 2;
                secondIndex = 2;
                offsetA = 2;
                offsetD = 2;
                offsetB = 2;
                limitC = 2;
                offsetC = 2;
                slots[baseIndex].enabled = false;
                return;
            // Unlike its neighbours, this case leaves offsetD unassigned, so offsetD keeps its
            // prior value. That is 0 for a freshly built Sprite.
            case 13:
                template = Assets.sheets[3];
                slots = Assets.frameSets[0];
                baseIndex = 34;
                secondIndex = 34;
                offsetA = 34;
                offsetB = 34;
                limitC = 34;
                offsetC = 34;
                slots[baseIndex].enabled = false;
                return;
            case 17:
                template = Assets.sheets[17];
                slots = Assets.frameSets[13];
                baseIndex = 7;
                secondIndex = 7;
                offsetA = 7;
                offsetD = 7;
                offsetB = 7;
                limitC = 7;
                offsetC = 7;
                slots[baseIndex].enabled = false;
                return;
            case 9:
                template = Assets.sheets[17];
                slots = Assets.frameSets[13];
                baseIndex = 6;
                secondIndex = 6;
                offsetA = 6;
                offsetB = 6;
                limitC = 6;
                offsetC = 6;
                slots[baseIndex].enabled = false;
                return;
            // Disables frame 0 and enables frame 1 of frameSets[5]. limitC and the other offsets
            // keep whatever they held before.
            case 8:
                slots = Assets.frameSets[5];
                template = Assets.sheets[7];
                baseIndex = 0;
                secondIndex = 1;
                offsetA = 0;
                slots[baseIndex].enabled = false;
                slots[secondIndex].enabled = true;
                return;
            case 7:
                slots = Assets.frameSets[6];
                template = Assets.sheets[8];
                baseIndex = 0;
                secondIndex = 3;
                offsetA = 6;
                offsetD = 19;
                offsetB = 19;
                slots[baseIndex].enabled = true;
                slots[baseIndex + 1].enabled = true;
                slots[baseIndex + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[offsetA].enabled = false;
                slots[offsetA + 1].enabled = false;
                slots[offsetA + 2].enabled = false;
                // limitC is not assigned in this case. On a new Sprite it is still 0, so this line
                // disables frame 0, which was enabled just above.
                slots[limitC].enabled = false;
                slots[offsetD].enabled = false;
                slots[offsetB].enabled = false;
                return;
            // The later disables on 1 and 2 are applied after the enable of 0. Because offsetB is
            // 0 here, the final write leaves frame 0 disabled.
            case 5:
                template = Assets.sheets[17];
                slots = Assets.frameSets[13];
                baseIndex = 0;
                secondIndex = 0;
                offsetA = 1;
                offsetD = 0;
                offsetB = 0;
                limitC = 2;
                offsetC = 1;
                slots[baseIndex].enabled = true;
                slots[secondIndex].enabled = true;
                slots[offsetA].enabled = false;
                slots[limitC].enabled = false;
                slots[offsetC].enabled = false;
                // offsetB equals baseIndex (0), so this reverses the enable of frame 0. The final
                // state of frame 0 is disabled.
                slots[offsetB].enabled = false;
                return;
            case 18:
                template = Assets.sheets[17];
                slots = Assets.frameSets[13];
                baseIndex = 3;
                secondIndex = 3;
                offsetA = 4;
                offsetD = 3;
                offsetB = 3;
                limitC = 5;
                offsetC = 4;
                slots[baseIndex].enabled = true;
                slots[secondIndex].enabled = true;
                slots[offsetA].enabled = false;
                slots[limitC].enabled = false;
                slots[offsetC].enabled = false;
                // Same effect as case 5 on frames 3..5: offsetB equals baseIndex (3), so frame 3
                // ends disabled.
                slots[offsetB].enabled = false;
                return;
            case 16:
                template = Assets.sheets[3];
                slots = Assets.frameSets[0];
                baseIndex = 0;
                secondIndex = 3;
                offsetA = 6;
                offsetB = 0;
                limitC = 27;
                offsetC = 6;
                slots[baseIndex].enabled = true;
                slots[baseIndex + 1].enabled = true;
                slots[baseIndex + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[offsetA].enabled = false;
                slots[offsetA + 1].enabled = false;
                slots[offsetA + 2].enabled = false;
                slots[limitC].enabled = false;
                // offsetC equals offsetA (6) and offsetB equals baseIndex (0). Frame 6 is disabled
                // twice, and frame 0 ends disabled despite the enable above.
                slots[offsetC].enabled = false;
                slots[offsetB].enabled = false;
                return;
            case 6:
                template = Assets.sheets[3];
                slots = Assets.frameSets[0];
                baseIndex = 18;
                secondIndex = 21;
                offsetA = 24;
                offsetB = 18;
                limitC = 33;
                offsetC = 24;

                // With baseIndex 18 and offsetA 24, this enables 18..23 and disables 24..26 and
                // 33. offsetB (18) then disables frame 18 again.
                slots[baseIndex].enabled = true;
                slots[baseIndex + 1].enabled = true;
                slots[baseIndex + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[offsetA].enabled = false;
                slots[offsetA + 1].enabled = false;
                slots[offsetA + 2].enabled = false;
                slots[limitC].enabled = false;
                slots[offsetC].enabled = false;
                slots[offsetB].enabled = false;
                return;
            case 15:
                template = Assets.sheets[3];
                slots = Assets.frameSets[0];
                baseIndex = 9;
                secondIndex = 12;
                offsetA = 15;
                offsetB = 9;
                limitC = 30;
                offsetC = 15;

                // Enables 9..14 and disables 15..17 and 30. offsetB (9) then disables frame 9
                // again.
                slots[baseIndex].enabled = true;
                slots[baseIndex + 1].enabled = true;
                slots[baseIndex + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[offsetA].enabled = false;
                slots[offsetA + 1].enabled = false;
                slots[offsetA + 2].enabled = false;
                slots[limitC].enabled = false;
                slots[offsetC].enabled = false;
                slots[offsetB].enabled = false;
                return;
            // Assigns indices into frameSets[14] but toggles no frames, so their enabled flags
            // stay as other sprites left them.
            case 19:
                template = Assets.sheets[19];
                slots = Assets.frameSets[14];
                baseIndex = 0;
                secondIndex = 0;
                offsetA = 1;
                offsetD = 0;
                offsetB = 0;
                limitC = 2;
                offsetC = 1;
                return;
        }
    }

    /**
     * Every variant uses frameSets[1] with limitA = baseIndex + 12 and limitB = baseIndex + 6. For
     * example, variant 3 gives 3, 15 and 9. Variant 0 sets indices but does not disable any frame.
     */
    private void configureFacing(byte variant) {
        minA = -12;
        maxA = -50;
        minB = 12;
        maxB = 10;
        slots = Assets.frameSets[1];
        template = Assets.sheets[4];
        switch (variant) {
            case 0:
                baseIndex = 0;
                limitA = 12;
                limitB = 6;
                return;
            case 1:
                baseIndex = 1;
                limitA = 13;
                limitB = 7;
                slots[limitA].enabled = false;
                slots[baseIndex].enabled = false;
                slots[limitB].enabled = false;
                return;
            case 2:
                baseIndex = 2;
                limitA = 14;
                limitB = 8;
                slots[limitA].enabled = false;
                slots[baseIndex].enabled = false;
                slots[limitB].enabled = false;
                return;
            case 3:
                baseIndex = 3;
                limitA = 15;
                limitB = 9;
                slots[limitA].enabled = false;
                slots[baseIndex].enabled = false;
                slots[limitB].enabled = false;
                return;
            case 4:
                baseIndex = 4;
                limitA = 16;
                limitB = 10;
                slots[limitA].enabled = false;
                slots[baseIndex].enabled = false;
                slots[limitB].enabled = false;
                return;
            case 5:
                baseIndex = 5;
                limitA = 17;
                limitB = 11;
                slots[limitA].enabled = false;
                slots[baseIndex].enabled = false;
                slots[limitB].enabled = false;
                return;
        }
    }

    /**
     * start is always 0. It is only the first point index for the bounding-box scan in case 0.
     */
    private void configureVariantSet(byte variant) {
        int start = 0;
        switch (variant) {
            case 2:
                template = Assets.sheets[16];
                slots = Assets.frameSets[12];
                minA = -8;
                maxA = -8;
                minB = 8;
                maxB = 8;
                baseIndex = 0;

                // limitB and limitC are disabled after frame 0 and frame 3 are enabled. The two
                // groups do not overlap, so both enables stay in effect.
                limitB = 2;
                limitC = 1;
                slots[3].enabled = true;
                slots[baseIndex].enabled = true;
                slots[limitB].enabled = false;
                slots[limitC].enabled = false;
                return;
            case 0:
                template = Assets.sheets[15];
                slots = Assets.frameSets[10];
                slots[0].enabled = false;
                minA = -8;
                maxA = -8;
                minB = 8;
                maxB = 8;
                // Builds a closed (looped) four-point outline. The bounding box is seeded from the
                // first point so the min/max compare against real coordinates rather than 0. With
                // these points it becomes x -34..24, y -14..17.
                extent = new Region();
                extent.count = 4;
                extent.first = 0;
                extent.closed = true;
                extent.points = new int[extent.count];
                extent.points[0] = Game.packPoint((short)-34, (short)10);
                extent.points[1] = Game.packPoint((short)-26, (short)17);
                extent.points[2] = Game.packPoint((short)24, (short)-7);
                extent.points[3] = Game.packPoint((short)15, (short)-14);
                extent.minX = Game.pointX(extent.points[start]);
                extent.minY = Game.pointY(extent.points[start]);
                extent.maxX = Game.pointX(extent.points[start]);
                extent.maxY = Game.pointY(extent.points[start]);
                // Bounding box of the region's points
                for (int i = start; i < extent.count; ++i) {
                    short x = Game.pointX(extent.points[i]);
                    short y = Game.pointY(extent.points[i]);
                    if (extent.minX > x) {
                        extent.minX = x;
                    }
                    if (extent.maxX < x) {
                        extent.maxX = x;
                    }
                    if (extent.minY > y) {
                        extent.minY = y;
                    }
                    if (extent.maxY < y) {
                        extent.maxY = y;
                    }
                }
                return;
            // Same values as configureFacing variant 0, but no frames are toggled.
            case 1:
                slots = Assets.frameSets[1];
                template = Assets.sheets[4];
                minA = -12;
                maxA = -50;
                minB = 12;
                maxB = 10;
                baseIndex = 0;
                limitA = 12;
                limitB = 6;
                return;
            // Cases 3, 4 and 5 share sheet 24 and frameSets[11]. In each, offsetB = baseIndex + 3.
            // For example, variant 5 enables frame 2 and disables frame 5.
            case 5:
                template = Assets.sheets[24];
                slots = Assets.frameSets[11];
                minA = -8;
                maxA = -8;
                minB = 8;
                maxB = 8;
                baseIndex = 2;
                offsetB = 5;
                slots[baseIndex].enabled = true;
                slots[offsetB].enabled = false;
                return;
            case 3:
                template = Assets.sheets[24];
                slots = Assets.frameSets[11];
                minA = -8;
                maxA = -8;
                minB = 8;
                maxB = 8;
                baseIndex = 0;
                offsetB = 3;
                slots[baseIndex].enabled = true;
                slots[offsetB].enabled = false;
                return;
            case 4:
                template = Assets.sheets[24];
                slots = Assets.frameSets[11];
                minA = -8;
                maxA = -8;
                minB = 8;
                maxB = 8;
                baseIndex = 1;
                offsetB = 4;
                slots[baseIndex].enabled = true;
                slots[offsetB].enabled = false;
                return;
        }
    }

    /**
     * Enables frames 0..2 and disables 3..5 of frameSets[2]. offsetB, offsetC and limitC are only
     * assigned here, not used to toggle frames.
     */
    private void setupWalk() {
        slots = Assets.frameSets[2];
        template = Assets.sheets[5];
        baseIndex = 0;
        offsetA = 3;
        offsetB = 0;
        offsetC = 3;
        limitC = 3;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[offsetA].enabled = false;
        slots[offsetA + 1].enabled = false;
        slots[offsetA + 2].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * Uses single frames: enables 6 and disables 7 of frameSets[2].
     */
    private void setupRun() {
        slots = Assets.frameSets[2];
        template = Assets.sheets[5];
        baseIndex = 6;
        offsetA = 7;
        offsetB = 7;
        offsetC = 7;
        limitC = 7;
        slots[baseIndex].enabled = true;
        slots[offsetA].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    private void setupIdle() {
        slots = Assets.frameSets[16];
        template = Assets.sheets[21];
        baseIndex = 0;
        offsetA = 3;
        offsetB = 3;
        offsetC = 3;
        limitC = 3;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[offsetA].enabled = false;
        slots[offsetA + 1].enabled = false;
        slots[offsetA + 2].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * offsetD and offsetB equal baseIndex (0), so frame 0 ends disabled even though it is enabled
     * first. Frames 1 and 2 are disabled too.
     */
    private void setupJump() {
        slots = Assets.frameSets[15];
        template = Assets.sheets[20];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 1;
        offsetD = 0;
        offsetB = 0;
        limitC = 2;
        offsetC = 1;
        slots[baseIndex].enabled = true;
        slots[secondIndex].enabled = true;
        slots[offsetA].enabled = false;
        slots[limitC].enabled = false;
        slots[offsetD].enabled = false;
        slots[offsetB].enabled = false;
        slots[offsetC].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * All indices point at frame 3, and that single frame is disabled.
     */
    private void setupCrouch() {
        slots = Assets.frameSets[3];
        template = Assets.sheets[6];
        baseIndex = 3;
        secondIndex = 3;
        offsetA = 3;
        offsetD = 3;
        offsetB = 3;
        slots[baseIndex].enabled = false;
        minA = -5;
        maxA = -5;
        minB = 5;
        maxB = 5;
    }

    private void setupHurt() {
        slots = Assets.frameSets[4];
        template = Assets.sheets[18];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 0;
        offsetD = 0;
        offsetB = 0;
        slots[baseIndex].enabled = false;
        minA = -5;
        maxA = -5;
        minB = 5;
        maxB = 5;
    }

    /**
     * limitC is not assigned here. Its current value, 0 on a new Sprite, is the frame disabled on
     * that line. offsetD and offsetB are both 21, so frame 21 is disabled twice.
     */
    private void setupAttack() {
        slots = Assets.frameSets[6];
        template = Assets.sheets[8];
        baseIndex = 9;
        secondIndex = 12;
        offsetA = 15;
        offsetD = 21;
        offsetB = 21;
        minA = -5;
        maxA = -5;
        minB = 5;
        maxB = 5;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[offsetA].enabled = false;
        slots[offsetA + 1].enabled = false;
        slots[offsetA + 2].enabled = false;
        slots[limitC].enabled = false;
        slots[offsetD].enabled = false;
        slots[offsetB].enabled = false;
    }

    /**
     * Sets only baseIndex, the sheet and the frame set. No frames are toggled and the bounds stay
     * at 0.
     */
    private void setupDeath() {
        baseIndex = 13;
        template = Assets.sheets[11];
        slots = Assets.frameSets[7];
    }

    /**
     * offsetB (19) and limitC (18) sit beyond the enabled runs. baseIndex equals secondIndex, so
     * frames 0..2 are enabled twice before 6..8, 18 and 19 are disabled.
     */
    private void setupSpawn() {
        slots = Assets.frameSets[6];
        template = Assets.sheets[8];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 6;
        offsetB = 19;
        limitC = 18;
        offsetC = 6;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[offsetA].enabled = false;
        slots[offsetA + 1].enabled = false;
        slots[offsetA + 2].enabled = false;
        slots[limitC].enabled = false;
        slots[offsetC].enabled = false;
        slots[offsetB].enabled = false;
    }

    /**
     * limitA and limitB are not assigned here. The frames disabled at the end are whatever those
     * fields already hold, which is frame 0 on a new Sprite.
     */
    private void setupFall() {
        template = Assets.sheets[3];
        slots = Assets.frameSets[0];
        baseIndex = 18;
        secondIndex = 21;
        offsetA = 24;
        offsetB = 18;
        limitC = 33;
        offsetC = 24;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[offsetA].enabled = false;
        slots[offsetA + 1].enabled = false;
        slots[offsetA + 2].enabled = false;
        slots[limitC].enabled = false;
        slots[limitA].enabled = false;
        slots[limitB].enabled = false;
    }

    /**
     * Also used by configureGroup variant 1 and configureMotion variant 2. thirdIndex equals
     * offsetA (15), so frames 15..17 are disabled along with 30..32.
     */
    private void setupLand() {
        template = Assets.sheets[3];
        slots = Assets.frameSets[0];
        baseIndex = 9;
        secondIndex = 12;
        offsetA = 15;
        thirdIndex = 15;
        offsetB = 9;
        limitC = 30;
        offsetC = 15;
        limitA = 31;
        limitB = 32;
        minA = -8;
        maxA = -6;
        minB = 8;
        maxB = 2;
        slots[baseIndex].enabled = true;
        slots[baseIndex + 1].enabled = true;
        slots[baseIndex + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[thirdIndex].enabled = false;
        slots[thirdIndex + 1].enabled = false;
        slots[thirdIndex + 2].enabled = false;
        slots[limitC].enabled = false;
        slots[limitA].enabled = false;
        slots[limitB].enabled = false;
    }

    /**
     * Sets indices only. No frames of frameSets[13] are toggled, unlike tile case 5, which has the
     * same indices.
     */
    private void setupBlock() {
        template = Assets.sheets[17];
        slots = Assets.frameSets[13];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 1;
        offsetD = 0;
        offsetB = 0;
        limitC = 2;
        offsetC = 1;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    private void setupDash() {
        template = Assets.sheets[17];
        slots = Assets.frameSets[13];
        baseIndex = 3;
        secondIndex = 3;
        offsetA = 4;
        offsetD = 3;
        offsetB = 3;
        limitC = 5;
        offsetC = 4;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * Used by group variant 2. limitA and limitB are set to 28 and 29 but not used to toggle
     * frames. Frame 0 is enabled, then disabled again through offsetD and offsetB.
     */
    private void setupCodes() {
        template = Assets.sheets[19];
        slots = Assets.frameSets[14];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 1;
        thirdIndex = 1;
        offsetD = 0;
        offsetB = 0;
        limitC = 2;
        offsetC = 1;
        limitA = 28;
        limitB = 29;
        slots[baseIndex].enabled = true;
        slots[secondIndex].enabled = true;
        slots[offsetA].enabled = false;
        slots[limitC].enabled = false;
        slots[offsetD].enabled = false;
        slots[offsetB].enabled = false;
        slots[offsetC].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
        // Six packed points. The last two are identical, (28, -42).
        codeCount = 6;
        codes = new int[codeCount];
        for (int i = 0; i < codeCount; i++)
            codes[i] = 0;
        codes[0] = Game.packPoint((short)2, (short)-22);
        codes[1] = Game.packPoint((short)10, (short)-37);
        codes[2] = Game.packPoint((short)16, (short)-61);
        codes[3] = Game.packPoint((short)27, (short)-49);
        codes[4] = Game.packPoint((short)28, (short)-42);
        codes[5] = Game.packPoint((short)28, (short)-42);
    }

    private void setupSwim() {
        slots = Assets.frameSets[9];
        template = Assets.sheets[14];
        baseIndex = 1;
        secondIndex = 1;
        offsetA = 1;
        offsetD = 1;
        offsetB = 1;
        slots[baseIndex].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * Builds an open (not looped) four-point outline. Its bounding box is seeded from point 0: x
     * -25..23, y -15..13.
     */
    private void setupClimb() {
        slots = Assets.frameSets[9];
        template = Assets.sheets[14];
        baseIndex = 0;
        secondIndex = 0;
        offsetA = 0;
        slots[baseIndex].enabled = false;
        extent = new Region();
        extent.count = 4;
        extent.first = 0;
        extent.closed = false;
        extent.points = new int[extent.count];
        extent.points[0] = Game.packPoint((short)-25, (short)-4);
        extent.points[1] = Game.packPoint((short)4, (short)-15);
        extent.points[2] = Game.packPoint((short)23, (short)3);
        extent.points[3] = Game.packPoint((short)-6, (short)13);
        extent.minX = Game.pointX(extent.points[0]);
        extent.minY = Game.pointY(extent.points[0]);
        extent.maxX = Game.pointX(extent.points[0]);
        extent.maxY = Game.pointY(extent.points[0]);
        // Bounding box of the region's points
        for (int i = 0; i < extent.count; i++) {
            short x = Game.pointX(extent.points[i]);
            short y = Game.pointY(extent.points[i]);
            if (extent.minX > x)
                extent.minX = x;
            if (extent.maxX < x)
                extent.maxX = x;
            if (extent.minY > y)
                extent.minY = y;
            if (extent.maxY < y)
                extent.maxY = y;
        }
        minA = -1;
        maxA = -1;
        minB = 1;
        maxB = 1;
    }

    private void resetEffect() {
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
    }

    /**
     * Shares sheet 11, frameSets[7] and baseIndex 13 with setupDeath, but also sets bounds of ±10.
     */
    private void setupFly() {
        minA = -10;
        maxA = -10;
        minB = 10;
        maxB = 10;
        baseIndex = 13;
        template = Assets.sheets[11];
        slots = Assets.frameSets[7];
    }

    /**
     * Type 13 path. It has the same indices as setupSwim but does not set offsetD or offsetB.
     * Unlike setupSwim, it reads the header.
     */
    private void load(int arg) {
        slots = Assets.frameSets[9];
        template = Assets.sheets[14];
        baseIndex = 1;
        secondIndex = 1;
        offsetA = 1;
        slots[baseIndex].enabled = false;
        minA = -8;
        maxA = -8;
        minB = 8;
        maxB = 8;
        readHeader(arg);
    }

    // Reads the record's header values one after another
    private void readHeader(int arg) {
        Assets.openRecord(arg);
        Assets.readLine();
        Assets.trimLine();
        widthA = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        widthB = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        heightA = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        heightB = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        originX = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        originY = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        frameIndex = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        frameCount = Assets.parseShort(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        flagged = Assets.parseFlag(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        checksum = Assets.parseShort(Assets.line);
    }
}
