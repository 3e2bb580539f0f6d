/**
 * Builds the drawing and collision setup of one game object from a type and a variant: a sheet and
 * a frame array taken from Assets, short indices into that array, a byte hitbox, and for some
 * setups packed points or a Region. The three-argument constructor switches on type, then a
 * private configure method switches on variant and calls a setup that assigns slots and toggles
 * the enabled flag of frames at its indices. slots holds the Assets array itself, so those toggles
 * change Frame objects that every other holder of the same array also sees. Types 0, 1, 6 and 13
 * finish by reading ten header values from a record through Assets.
 */
public final class Sprite {
    /**
     * Stored as passed. The dispatch in the constructor switches on the parameter, not on this
     * field, so changing the field later has no effect on the configuration.
     */
    public int type;
    /**
     * Holds the full int, but the configure methods receive it narrowed to byte, so the stored
     * value and the one that chose the setup can differ. For example, 258 is stored here but
     * dispatched as 2.
     */
    public int variant;
    /**
     * Null until a setup assigns one. It refers to an array in Assets.frameSets rather than a
     * copy. A set must be longer than the highest index any setup writes: frameSets[0] needs at
     * least 35 entries, because configureTile case 13 writes index 34.
     */
    public Frame[] slots;
    /**
     * Chosen together with slots. Each setup pairs a fixed sheet with a fixed frame set, for
     * example sheet 3 with frameSets[0], and none mixes them independently.
     */
    public SpriteSheet sheet;
    /**
     * Index into slots. Many setups treat it as the start of a run of three frames, moveAnim to
     * moveAnim + 2, that they enable. With moveAnim 9, that is frames 9, 10 and 11.
     */
    public short moveAnim;
    /**
     * In the setups that use runs, also the start of three enabled frames. When it equals
     * moveAnim, the same frames are enabled twice, which changes nothing.
     */
    public short secondIndex;
    /**
     * Assigned only by loadStandardCodes, setupLand and setupCodes. Everywhere else it keeps its
     * previous value, which is 0 on a new Sprite.
     */
    public short thirdIndex;
    /**
     * In the run-based setups, the start of three frames that are disabled. For example, 24
     * disables frames 24, 25 and 26.
     */
    public short attackAnim;
    public short hitAnim;
    public short dieAnim;
    public short fireAnim;
    public short walkAnim;
    public short stepBackAnim;
    public short catchAnim;

    /**
     * The hitbox's edges around the sprite's position, assigned byte literals per configuration:
     * mostly negative for left and top and positive for right and bottom, for example -8/-8/8/8.
     */
    public byte boxLeft;
    public byte boxTop;
    public byte boxRight;
    public byte boxBottom;
    /**
     * This field and the fields after it through checksum are written only by readHeader. They
     * stay 0 or false for every type other than 0, 1, 6 and 13, because those are the only types
     * that read a header.
     */
    public short widthA;
    public short widthB;
    public short heightA;
    public short heightB;
    public short originX;
    public short originY;
    public short frameCount;
    /**
     * Set through Assets.parseFlag instead of parseShort. It is the one header value that is not
     * read as a number.
     */
    public boolean flagged;
    /**
     * Read before frameCount in readHeader, even though it is declared after it. The record's line
     * order, not this declaration order, decides which value lands in which field.
     */
    public short frameIndex;
    /**
     * Filled from parseShort, whose result is assigned to the short fields above without a cast.
     * This int therefore holds only values within that return type's range.
     */
    public int checksum;
    /**
     * Non-null only after configureVariantSet variant 0 or setupClimb, the two places that build a
     * Region. Any reader of it must handle null.
     */
    public Region extent;

    /**
     * Packed points built with Game.packPoint. codeCount always equals codes.length when codes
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
     * Leaves sheet and slots null. A Sprite built this way has no frame set until a caller
     * assigns one.
     */
    public Sprite() {
        // These assignments match Java's field defaults. Every other field also starts at 0, false
        // or null, so the hitbox and all animation indices are 0.
        type = 0;
        variant = 0;
        extent = null;
        codes = null;
        codeCount = 0;
    }

    /**
     * Dispatches on type. Only types 0, 1, 4, 6, 8, 9, 11, 13 and 67 configure anything. Any other
     * type leaves sheet and slots null, like the no-argument constructor. variant is narrowed
     * to byte, so values outside -128..127 wrap before the switch. record is only used by the paths
     * that call readHeader (types 0, 1, 6 and 13).
     */
    public Sprite(int type, int variant, int record) {
        // Assets.sheets and Assets.frameSets must already be filled at the indices the chosen
        // setup uses, because setups index into them and write to the frames immediately.
        this.type = type;
        this.variant = variant;
        extent = null;
        codes = null;
        codeCount = 0;
        // Each case returns right after its call, so exactly one configure method runs and nothing
        // falls through. A type such as 2 or 100 reaches no case and configures nothing.
        switch (type) {
            case 0:
                // The group, frame and motion configurations receive both the narrowed variant and
                // the record, because each of them ends by reading the header.
                configureGroup((byte) variant, record);
                return;
            case 1:
                configureFrames((byte) variant, record);
                return;
            case 13:
                // Type 13 ignores the variant entirely. The stored field is its only trace.
                load(record);
                return;
            case 67:
                // Type 67 takes neither variant nor record, so its hitbox and header fields remain
                // 0 on a new Sprite.
                setupDeath();
                return;
            case 6:
                configureMotion((byte) variant, record);
                return;
            case 4:
                // Type 4 also ignores variant and record. loadAltSlots assigns no bounds or
                // indices.
                loadAltSlots();
                return;
            case 9:
                // Types 9, 11 and 8 use only the variant and never open a record.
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
     * Sets sheet 3 and frame set 0 first, but variants 1 and 2 call setups that overwrite sheet
     * and slots. For variant 2 the final set is frameSets[14]. readHeader runs after the switch
     * for every variant, including unknown ones.
     */
    private void configureGroup(byte variant, int record) {
        // For an unknown variant, these two assignments are the whole result apart from the
        // header: sheet 3 and frameSets[0], with no frame toggled and bounds of 0.
        sheet = Assets.sheets[3];
        slots = Assets.frameSets[0];
        switch (variant) {
            case 1:
                setupLand();
                break;
            case 2:
                setupCodes();
                break;
            case 0:
                // This call must come after the slots assignment above, because loadStandardCodes
                // writes into slots without choosing a frame set itself.
                loadStandardCodes();
                break;
        }
        readHeader(record);
    }

    /**
     * Builds group variant 0 on top of the frameSets[0] that configureGroup selected. It enables
     * frames 0..5, disables 6..8 and 27..29, sets the hitbox to -8/-6/8/2 and builds seven packed
     * points. dieAnim equals thirdIndex (6), but only thirdIndex is used for toggling.
     */
    private void loadStandardCodes() {
        boxLeft = -8;
        boxTop = -6;
        boxRight = 8;
        boxBottom = 2;
        moveAnim = 0;
        secondIndex = 3;
        thirdIndex = 6;
        fireAnim = 28;
        walkAnim = 29;
        catchAnim = 27;
        dieAnim = 6;
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[thirdIndex].enabled = false;
        slots[thirdIndex + 1].enabled = false;
        slots[thirdIndex + 2].enabled = false;
        slots[catchAnim].enabled = false;
        slots[fireAnim].enabled = false;
        slots[walkAnim].enabled = false;
        // codeCount is set first and then sizes the array, which keeps codes.length equal to
        // codeCount.
        codeCount = 7;
        codes = new int[codeCount];
        for (int i = 0; i < codeCount; i++)
            codes[i] = 0;
        // The points keep the listed order, so each index of codes refers to a fixed pair. For
        // example, codes[4] packs (26, -18).
        codes[0] = Game.packPoint(13, -36);
        codes[1] = Game.packPoint(3, -39);
        codes[2] = Game.packPoint(-7, -38);
        codes[3] = Game.packPoint(8, -38);
        codes[4] = Game.packPoint(26, -18);
        codes[5] = Game.packPoint(22, 5);
        codes[6] = Game.packPoint(14, 14);
    }

    /**
     * Enables frames 0..10 and 13 of frameSets[7] and disables 11 and 12. Each index is written
     * once, so the order of the writes does not matter. No bounds or indices are set, so a new
     * Sprite keeps a hitbox of 0 on every side. frameSets[7] needs at least 14 entries.
     */
    private void loadAltSlots() {
        sheet = Assets.sheets[11];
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
     * Variant chooses a setup or a tile layout. Variants not listed leave sheet and slots as
     * they were, which is null for a new Sprite, but readHeader still runs.
     */
    private void configureFrames(byte variant, int record) {
        // Variants 2, 3 and 4 share one setup, and 21 and 20 map to idle and jump. Every variant
        // in the last group has a matching case in configureTile, so each of them is configured
        // there.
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
                // Passes the already narrowed byte, so configureTile sees the same value as this
                // switch.
                configureTile(variant);
                break;
        }
        readHeader(record);
    }

    /**
     * Sets no default sheet, so variants outside 0..11 leave sheet and slots as they were before
     * readHeader. Variants 1 and 7 both use setupFall, and 8 and 10 both use setupIdle. Variants
     * 3..6 go to setupBlock or setupDash, which toggle no frames.
     */
    private void configureMotion(byte variant, int record) {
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
        readHeader(record);
    }

    /**
     * Sets sheet 13 and frameSets[8] before the switch. Variant 1 calls setupFly, which swaps them
     * for sheet 11 and frameSets[7]. Variants other than 0 and 1 keep frameSets[8] and leave the
     * bounds unchanged.
     */
    private void configureEffect(byte variant) {
        sheet = Assets.sheets[13];
        slots = Assets.frameSets[8];
        switch (variant) {
            case 0:
                resetEffect();
                break;
            case 1:
                setupFly();
                break;
        }
        // Runs after the switch for every variant and enables frames 0..4 of whichever set is
        // current. For variant 1 that is frameSets[7], the set loadAltSlots and setupDeath also
        // use.
        slots[0].enabled = true;
        slots[1].enabled = true;
        slots[2].enabled = true;
        slots[3].enabled = true;
        slots[4].enabled = true;
    }

    /**
     * Each case picks its own sheet and frame set and returns. None of them sets the hitbox, so
     * the bounds keep their earlier values, which are 0 on a new Sprite. A tile without a case
     * changes nothing.
     */
    private void configureTile(byte tile) {
        switch (tile) {
            // Cases 24, 22 and 23 give every index the same value n on frameSets[3] and disable
            // only frame n. For example, case 22 disables frame 1 and does not touch frames 0 and
            // 2.
            case 24:
                sheet = Assets.sheets[6];
                slots = Assets.frameSets[3];
                moveAnim = 0;
                secondIndex = 0;
                attackAnim = 0;
                stepBackAnim = 0;
                hitAnim = 0;
                catchAnim = 0;
                dieAnim = 0;
                slots[moveAnim].enabled = false;
                return;
            case 22:
                sheet = Assets.sheets[6];
                slots = Assets.frameSets[3];
                moveAnim = 1;
                secondIndex = 1;
                attackAnim = 1;
                stepBackAnim = 1;
                hitAnim = 1;
                catchAnim = 1;
                dieAnim = 1;
                slots[moveAnim].enabled = false;
                return;
            case 23:
                sheet = Assets.sheets[6];
                slots = Assets.frameSets[3];
                moveAnim = 2;
                secondIndex = 2;
                attackAnim = 2;
                stepBackAnim = 2;
                hitAnim = 2;
                catchAnim = 2;
                dieAnim = 2;
                slots[moveAnim].enabled = false;
                return;
            // Unlike its neighbours, this case leaves stepBackAnim unassigned, so stepBackAnim keeps
            // its prior value. That is 0 for a freshly built Sprite.
            case 13:
                sheet = Assets.sheets[3];
                slots = Assets.frameSets[0];
                moveAnim = 34;
                secondIndex = 34;
                attackAnim = 34;
                hitAnim = 34;
                catchAnim = 34;
                dieAnim = 34;
                slots[moveAnim].enabled = false;
                return;
            // Cases 17 and 9 follow the same single-index pattern on sheet 17 and frameSets[13],
            // disabling frame 7 or frame 6.
            case 17:
                sheet = Assets.sheets[17];
                slots = Assets.frameSets[13];
                moveAnim = 7;
                secondIndex = 7;
                attackAnim = 7;
                stepBackAnim = 7;
                hitAnim = 7;
                catchAnim = 7;
                dieAnim = 7;
                slots[moveAnim].enabled = false;
                return;
            // Like case 13, this case does not assign stepBackAnim.
            case 9:
                sheet = Assets.sheets[17];
                slots = Assets.frameSets[13];
                moveAnim = 6;
                secondIndex = 6;
                attackAnim = 6;
                hitAnim = 6;
                catchAnim = 6;
                dieAnim = 6;
                slots[moveAnim].enabled = false;
                return;
            // Disables frame 0 and enables frame 1 of frameSets[5]. catchAnim and the other offsets
            // keep whatever they held before.
            case 8:
                slots = Assets.frameSets[5];
                sheet = Assets.sheets[7];
                moveAnim = 0;
                secondIndex = 1;
                attackAnim = 0;
                slots[moveAnim].enabled = false;
                slots[secondIndex].enabled = true;
                return;
            // Uses sheet 8 and frameSets[6]. It enables frames 0..5, disables 6..8, and disables
            // 19 through both stepBackAnim and hitAnim. dieAnim is not assigned here.
            case 7:
                slots = Assets.frameSets[6];
                sheet = Assets.sheets[8];
                moveAnim = 0;
                secondIndex = 3;
                attackAnim = 6;
                stepBackAnim = 19;
                hitAnim = 19;
                slots[moveAnim].enabled = true;
                slots[moveAnim + 1].enabled = true;
                slots[moveAnim + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[attackAnim].enabled = false;
                slots[attackAnim + 1].enabled = false;
                slots[attackAnim + 2].enabled = false;
                // catchAnim is not assigned in this case. On a new Sprite it is still 0, so this
                // line disables frame 0, which was enabled just above.
                slots[catchAnim].enabled = false;
                slots[stepBackAnim].enabled = false;
                slots[hitAnim].enabled = false;
                return;
            // The later disables on 1 and 2 are applied after the enable of 0. Because hitAnim is
            // 0 here, the final write leaves frame 0 disabled.
            case 5:
                sheet = Assets.sheets[17];
                slots = Assets.frameSets[13];
                moveAnim = 0;
                secondIndex = 0;
                attackAnim = 1;
                stepBackAnim = 0;
                hitAnim = 0;
                catchAnim = 2;
                dieAnim = 1;
                slots[moveAnim].enabled = true;
                slots[secondIndex].enabled = true;
                slots[attackAnim].enabled = false;
                slots[catchAnim].enabled = false;
                slots[dieAnim].enabled = false;
                // hitAnim equals moveAnim (0), so this reverses the enable of frame 0. The final
                // state of frame 0 is disabled.
                slots[hitAnim].enabled = false;
                return;
            case 18:
                sheet = Assets.sheets[17];
                slots = Assets.frameSets[13];
                moveAnim = 3;
                secondIndex = 3;
                attackAnim = 4;
                stepBackAnim = 3;
                hitAnim = 3;
                catchAnim = 5;
                dieAnim = 4;
                slots[moveAnim].enabled = true;
                slots[secondIndex].enabled = true;
                slots[attackAnim].enabled = false;
                slots[catchAnim].enabled = false;
                slots[dieAnim].enabled = false;
                // Same effect as case 5 on frames 3..5: hitAnim equals moveAnim (3), so frame 3
                // ends disabled.
                slots[hitAnim].enabled = false;
                return;
            // Touches the same frames 0..8 and 27 as loadStandardCodes on the same set. It leaves
            // frames 28 and 29 alone, builds no codes and does not set the hitbox.
            case 16:
                sheet = Assets.sheets[3];
                slots = Assets.frameSets[0];
                moveAnim = 0;
                secondIndex = 3;
                attackAnim = 6;
                hitAnim = 0;
                catchAnim = 27;
                dieAnim = 6;
                slots[moveAnim].enabled = true;
                slots[moveAnim + 1].enabled = true;
                slots[moveAnim + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[attackAnim].enabled = false;
                slots[attackAnim + 1].enabled = false;
                slots[attackAnim + 2].enabled = false;
                slots[catchAnim].enabled = false;
                // dieAnim equals attackAnim (6) and hitAnim equals moveAnim (0). Frame 6 is disabled
                // twice, and frame 0 ends disabled despite the enable above.
                slots[dieAnim].enabled = false;
                slots[hitAnim].enabled = false;
                return;
            // Uses the same indices as setupFall, but without the hitbox and without the writes
            // through fireAnim and walkAnim.
            case 6:
                sheet = Assets.sheets[3];
                slots = Assets.frameSets[0];
                moveAnim = 18;
                secondIndex = 21;
                attackAnim = 24;
                hitAnim = 18;
                catchAnim = 33;
                dieAnim = 24;

                // With moveAnim 18 and attackAnim 24, this enables 18..23 and disables 24..26 and
                // 33. hitAnim (18) then disables frame 18 again.
                slots[moveAnim].enabled = true;
                slots[moveAnim + 1].enabled = true;
                slots[moveAnim + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[attackAnim].enabled = false;
                slots[attackAnim + 1].enabled = false;
                slots[attackAnim + 2].enabled = false;
                slots[catchAnim].enabled = false;
                slots[dieAnim].enabled = false;
                slots[hitAnim].enabled = false;
                return;
            // Uses the same indices as setupLand for frames 9..17 and 30. Frames 31 and 32,
            // thirdIndex and the hitbox are left untouched.
            case 15:
                sheet = Assets.sheets[3];
                slots = Assets.frameSets[0];
                moveAnim = 9;
                secondIndex = 12;
                attackAnim = 15;
                hitAnim = 9;
                catchAnim = 30;
                dieAnim = 15;

                // Enables 9..14 and disables 15..17 and 30. hitAnim (9) then disables frame 9
                // again.
                slots[moveAnim].enabled = true;
                slots[moveAnim + 1].enabled = true;
                slots[moveAnim + 2].enabled = true;
                slots[secondIndex].enabled = true;
                slots[secondIndex + 1].enabled = true;
                slots[secondIndex + 2].enabled = true;
                slots[attackAnim].enabled = false;
                slots[attackAnim + 1].enabled = false;
                slots[attackAnim + 2].enabled = false;
                slots[catchAnim].enabled = false;
                slots[dieAnim].enabled = false;
                slots[hitAnim].enabled = false;
                return;
            // Uses the same index values as setupBlock, but on sheet 19 and frameSets[14], the
            // pair that setupCodes uses. No frame is toggled.
            case 19:
                sheet = Assets.sheets[19];
                slots = Assets.frameSets[14];
                moveAnim = 0;
                secondIndex = 0;
                attackAnim = 1;
                stepBackAnim = 0;
                hitAnim = 0;
                catchAnim = 2;
                dieAnim = 1;
                return;
        }
    }

    /**
     * Every variant uses frameSets[1] with fireAnim = moveAnim + 12 and walkAnim = moveAnim + 6. For
     * example, variant 3 gives 3, 15 and 9. Variant 0 sets indices but does not disable any frame.
     */
    private void configureFacing(byte variant) {
        // The hitbox, frame set and sheet are assigned before the switch, so a variant outside
        // 0..5 still gets them. Its indices keep their previous values.
        boxLeft = -12;
        boxTop = -50;
        boxRight = 12;
        boxBottom = 10;
        slots = Assets.frameSets[1];
        sheet = Assets.sheets[4];
        switch (variant) {
            case 0:
                moveAnim = 0;
                fireAnim = 12;
                walkAnim = 6;
                return;
            case 1:
                moveAnim = 1;
                fireAnim = 13;
                walkAnim = 7;
                // Each of variants 1..5 disables three distinct frames, one from each of the
                // ranges 1..5, 7..11 and 13..17. frameSets[1] therefore needs at least 18 entries.
                slots[fireAnim].enabled = false;
                slots[moveAnim].enabled = false;
                slots[walkAnim].enabled = false;
                return;
            case 2:
                moveAnim = 2;
                fireAnim = 14;
                walkAnim = 8;
                slots[fireAnim].enabled = false;
                slots[moveAnim].enabled = false;
                slots[walkAnim].enabled = false;
                return;
            case 3:
                moveAnim = 3;
                fireAnim = 15;
                walkAnim = 9;
                slots[fireAnim].enabled = false;
                slots[moveAnim].enabled = false;
                slots[walkAnim].enabled = false;
                return;
            case 4:
                moveAnim = 4;
                fireAnim = 16;
                walkAnim = 10;
                slots[fireAnim].enabled = false;
                slots[moveAnim].enabled = false;
                slots[walkAnim].enabled = false;
                return;
            case 5:
                moveAnim = 5;
                fireAnim = 17;
                walkAnim = 11;
                slots[fireAnim].enabled = false;
                slots[moveAnim].enabled = false;
                slots[walkAnim].enabled = false;
                return;
        }
    }

    /**
     * Unlisted variants, for example 6, return with sheet, slots, hitbox and extent unchanged.
     * Variant 1 produces the same fields as configureFacing variant 0.
     */
    private void configureVariantSet(byte variant) {
        switch (variant) {
            case 2:
                sheet = Assets.sheets[16];
                slots = Assets.frameSets[12];
                boxLeft = -8;
                boxTop = -8;
                boxRight = 8;
                boxBottom = 8;
                moveAnim = 0;

                // walkAnim and catchAnim are disabled after frame 0 and frame 3 are enabled. The two
                // groups do not overlap, so both enables stay in effect.
                walkAnim = 2;
                catchAnim = 1;
                slots[3].enabled = true;
                slots[moveAnim].enabled = true;
                slots[walkAnim].enabled = false;
                slots[catchAnim].enabled = false;
                return;
            case 0:
                sheet = Assets.sheets[15];
                slots = Assets.frameSets[10];
                slots[0].enabled = false;
                boxLeft = -8;
                boxTop = -8;
                boxRight = 8;
                boxBottom = 8;
                // Builds a closed four-point Region. setupClimb builds a Region of the same shape,
                // but with closed set to false.
                extent = new Region();
                extent.count = 4;
                extent.first = 0;
                extent.closed = true;
                extent.points = new int[extent.count];
                extent.points[0] = Game.packPoint(-34, 10);
                extent.points[1] = Game.packPoint(-26, 17);
                extent.points[2] = Game.packPoint(24, -7);
                extent.points[3] = Game.packPoint(15, -14);
                // Seeding the minimum and maximum with point 0 gives the loop a starting box. The
                // loop then visits point 0 again, which changes nothing.
                extent.minX = Game.pointX(extent.points[0]);
                extent.minY = Game.pointY(extent.points[0]);
                extent.maxX = Game.pointX(extent.points[0]);
                extent.maxY = Game.pointY(extent.points[0]);
                // Bounding box of the region's points
                for (int i = 0; i < extent.count; ++i) {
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
            case 1:
                slots = Assets.frameSets[1];
                sheet = Assets.sheets[4];
                boxLeft = -12;
                boxTop = -50;
                boxRight = 12;
                boxBottom = 10;
                moveAnim = 0;
                fireAnim = 12;
                walkAnim = 6;
                return;
            // Cases 3, 4 and 5 share sheet 24 and frameSets[11]. In each, hitAnim = moveAnim + 3.
            // For example, variant 5 enables frame 2 and disables frame 5.
            case 5:
                // Each of these variants enables one frame and disables the frame three places
                // later. frameSets[11] therefore needs at least six entries, and only the chosen
                // pair changes.
                sheet = Assets.sheets[24];
                slots = Assets.frameSets[11];
                boxLeft = -8;
                boxTop = -8;
                boxRight = 8;
                boxBottom = 8;
                moveAnim = 2;
                hitAnim = 5;
                slots[moveAnim].enabled = true;
                slots[hitAnim].enabled = false;
                return;
            case 3:
                sheet = Assets.sheets[24];
                slots = Assets.frameSets[11];
                boxLeft = -8;
                boxTop = -8;
                boxRight = 8;
                boxBottom = 8;
                moveAnim = 0;
                hitAnim = 3;
                slots[moveAnim].enabled = true;
                slots[hitAnim].enabled = false;
                return;
            case 4:
                sheet = Assets.sheets[24];
                slots = Assets.frameSets[11];
                boxLeft = -8;
                boxTop = -8;
                boxRight = 8;
                boxBottom = 8;
                moveAnim = 1;
                hitAnim = 4;
                slots[moveAnim].enabled = true;
                slots[hitAnim].enabled = false;
                return;
        }
    }

    /**
     * Enables frames 0..2 and disables 3..5 of frameSets[2]. hitAnim, dieAnim and catchAnim are only
     * assigned here, not used to toggle frames.
     */
    private void setupWalk() {
        slots = Assets.frameSets[2];
        sheet = Assets.sheets[5];
        moveAnim = 0;
        attackAnim = 3;
        hitAnim = 0;
        dieAnim = 3;
        catchAnim = 3;
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[attackAnim].enabled = false;
        slots[attackAnim + 1].enabled = false;
        slots[attackAnim + 2].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Shares frameSets[2] and sheet 5 with setupWalk, but enables only frame 6 and disables only
     * frame 7, so that set needs at least eight entries. Frames 0..5 keep whatever state earlier
     * setups left.
     */
    private void setupRun() {
        slots = Assets.frameSets[2];
        sheet = Assets.sheets[5];
        moveAnim = 6;
        attackAnim = 7;
        hitAnim = 7;
        dieAnim = 7;
        catchAnim = 7;
        slots[moveAnim].enabled = true;
        slots[attackAnim].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Has the same index layout and ±8 hitbox as setupWalk, on frameSets[16] and sheet 21: frames
     * 0..2 enabled and 3..5 disabled.
     */
    private void setupIdle() {
        slots = Assets.frameSets[16];
        sheet = Assets.sheets[21];
        moveAnim = 0;
        attackAnim = 3;
        hitAnim = 3;
        dieAnim = 3;
        catchAnim = 3;
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[attackAnim].enabled = false;
        slots[attackAnim + 1].enabled = false;
        slots[attackAnim + 2].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * stepBackAnim and hitAnim equal moveAnim (0), so frame 0 ends disabled even though it is
     * enabled first. Frames 1 and 2 are disabled too.
     */
    private void setupJump() {
        slots = Assets.frameSets[15];
        sheet = Assets.sheets[20];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 1;
        stepBackAnim = 0;
        hitAnim = 0;
        catchAnim = 2;
        dieAnim = 1;
        slots[moveAnim].enabled = true;
        slots[secondIndex].enabled = true;
        slots[attackAnim].enabled = false;
        slots[catchAnim].enabled = false;
        slots[stepBackAnim].enabled = false;
        slots[hitAnim].enabled = false;
        slots[dieAnim].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Every assigned index is 3, so only frame 3 of frameSets[3] is touched. dieAnim and catchAnim
     * keep their earlier values, and the hitbox is ±5.
     */
    private void setupCrouch() {
        slots = Assets.frameSets[3];
        sheet = Assets.sheets[6];
        moveAnim = 3;
        secondIndex = 3;
        attackAnim = 3;
        stepBackAnim = 3;
        hitAnim = 3;
        slots[moveAnim].enabled = false;
        boxLeft = -5;
        boxTop = -5;
        boxRight = 5;
        boxBottom = 5;
    }

    /**
     * Same pattern as setupCrouch, using index 0 on frameSets[4] and sheet 18.
     */
    private void setupHurt() {
        slots = Assets.frameSets[4];
        sheet = Assets.sheets[18];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 0;
        stepBackAnim = 0;
        hitAnim = 0;
        slots[moveAnim].enabled = false;
        boxLeft = -5;
        boxTop = -5;
        boxRight = 5;
        boxBottom = 5;
    }

    /**
     * catchAnim is not assigned here. Its current value, 0 on a new Sprite, is the frame disabled on
     * that line. stepBackAnim and hitAnim are both 21, so frame 21 is disabled twice.
     */
    private void setupAttack() {
        slots = Assets.frameSets[6];
        sheet = Assets.sheets[8];
        moveAnim = 9;
        secondIndex = 12;
        attackAnim = 15;
        stepBackAnim = 21;
        hitAnim = 21;
        boxLeft = -5;
        boxTop = -5;
        boxRight = 5;
        boxBottom = 5;
        // With these indices, frames 9..14 are enabled and frames 15..17 are disabled before the
        // single-frame disables.
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[attackAnim].enabled = false;
        slots[attackAnim + 1].enabled = false;
        slots[attackAnim + 2].enabled = false;
        slots[catchAnim].enabled = false;
        slots[stepBackAnim].enabled = false;
        slots[hitAnim].enabled = false;
    }

    /**
     * Sets only moveAnim, the sheet and the frame set. No frames are toggled and the bounds stay
     * at 0.
     */
    private void setupDeath() {
        moveAnim = 13;
        sheet = Assets.sheets[11];
        slots = Assets.frameSets[7];
    }

    /**
     * hitAnim (19) and catchAnim (18) sit beyond the enabled runs. moveAnim equals secondIndex, so
     * frames 0..2 are enabled twice before 6..8, 18 and 19 are disabled.
     */
    private void setupSpawn() {
        slots = Assets.frameSets[6];
        sheet = Assets.sheets[8];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 6;
        hitAnim = 19;
        catchAnim = 18;
        dieAnim = 6;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[attackAnim].enabled = false;
        slots[attackAnim + 1].enabled = false;
        slots[attackAnim + 2].enabled = false;
        slots[catchAnim].enabled = false;
        slots[dieAnim].enabled = false;
        slots[hitAnim].enabled = false;
    }

    /**
     * fireAnim and walkAnim are not assigned here. The frames disabled at the end are whatever those
     * fields already hold, which is frame 0 on a new Sprite.
     */
    private void setupFall() {
        sheet = Assets.sheets[3];
        slots = Assets.frameSets[0];
        moveAnim = 18;
        secondIndex = 21;
        attackAnim = 24;
        hitAnim = 18;
        catchAnim = 33;
        dieAnim = 24;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
        // Enables frames 18..23 and disables 24..26 and 33 before the two writes through fireAnim
        // and walkAnim. hitAnim and dieAnim are assigned but not used to toggle frames here.
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[attackAnim].enabled = false;
        slots[attackAnim + 1].enabled = false;
        slots[attackAnim + 2].enabled = false;
        slots[catchAnim].enabled = false;
        slots[fireAnim].enabled = false;
        slots[walkAnim].enabled = false;
    }

    /**
     * Also used by configureGroup variant 1 and configureMotion variant 2. thirdIndex equals
     * attackAnim (15), so frames 15..17 are disabled along with 30..32.
     */
    private void setupLand() {
        sheet = Assets.sheets[3];
        slots = Assets.frameSets[0];
        moveAnim = 9;
        secondIndex = 12;
        attackAnim = 15;
        thirdIndex = 15;
        hitAnim = 9;
        catchAnim = 30;
        dieAnim = 15;
        fireAnim = 31;
        walkAnim = 32;
        boxLeft = -8;
        boxTop = -6;
        boxRight = 8;
        boxBottom = 2;
        // Enables frames 9..14. All twelve writes use distinct indices, so none undoes another.
        slots[moveAnim].enabled = true;
        slots[moveAnim + 1].enabled = true;
        slots[moveAnim + 2].enabled = true;
        slots[secondIndex].enabled = true;
        slots[secondIndex + 1].enabled = true;
        slots[secondIndex + 2].enabled = true;
        slots[thirdIndex].enabled = false;
        slots[thirdIndex + 1].enabled = false;
        slots[thirdIndex + 2].enabled = false;
        slots[catchAnim].enabled = false;
        slots[fireAnim].enabled = false;
        slots[walkAnim].enabled = false;
    }

    /**
     * The indices match setupJump and configureTile case 19, but no frame is toggled, so
     * frameSets[13] keeps its earlier enabled flags. Motion variants 3, 4 and 5 use it.
     */
    private void setupBlock() {
        sheet = Assets.sheets[17];
        slots = Assets.frameSets[13];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 1;
        stepBackAnim = 0;
        hitAnim = 0;
        catchAnim = 2;
        dieAnim = 1;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Like setupBlock with every index shifted by three (3, 4 and 5), and again no frame is
     * toggled.
     */
    private void setupDash() {
        sheet = Assets.sheets[17];
        slots = Assets.frameSets[13];
        moveAnim = 3;
        secondIndex = 3;
        attackAnim = 4;
        stepBackAnim = 3;
        hitAnim = 3;
        catchAnim = 5;
        dieAnim = 4;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Used by group variant 2. fireAnim and walkAnim are set to 28 and 29 but not used to toggle
     * frames. Frame 0 is enabled, then disabled again through stepBackAnim and hitAnim.
     */
    private void setupCodes() {
        sheet = Assets.sheets[19];
        slots = Assets.frameSets[14];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 1;
        thirdIndex = 1;
        stepBackAnim = 0;
        hitAnim = 0;
        catchAnim = 2;
        dieAnim = 1;
        fireAnim = 28;
        walkAnim = 29;
        slots[moveAnim].enabled = true;
        slots[secondIndex].enabled = true;
        slots[attackAnim].enabled = false;
        slots[catchAnim].enabled = false;
        slots[stepBackAnim].enabled = false;
        slots[hitAnim].enabled = false;
        slots[dieAnim].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
        // Six points this time, so codeCount and codes.length are both 6. The last two entries
        // pack the same pair, (28, -42).
        codeCount = 6;
        codes = new int[codeCount];
        for (int i = 0; i < codeCount; i++)
            codes[i] = 0;
        codes[0] = Game.packPoint(2, -22);
        codes[1] = Game.packPoint(10, -37);
        codes[2] = Game.packPoint(16, -61);
        codes[3] = Game.packPoint(27, -49);
        codes[4] = Game.packPoint(28, -42);
        codes[5] = Game.packPoint(28, -42);
    }

    /**
     * Every assigned index is 1, so only frame 1 of frameSets[9] is disabled. load repeats this
     * layout for type 13.
     */
    private void setupSwim() {
        slots = Assets.frameSets[9];
        sheet = Assets.sheets[14];
        moveAnim = 1;
        secondIndex = 1;
        attackAnim = 1;
        stepBackAnim = 1;
        hitAnim = 1;
        slots[moveAnim].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Disables frame 0 of frameSets[9], next to setupSwim's frame 1. It is one of the two places
     * that build a Region.
     */
    private void setupClimb() {
        slots = Assets.frameSets[9];
        sheet = Assets.sheets[14];
        moveAnim = 0;
        secondIndex = 0;
        attackAnim = 0;
        slots[moveAnim].enabled = false;
        // The Region is open (closed is false). If pointX and pointY return the values given to
        // packPoint, the loop below yields x from -25 to 23 and y from -15 to 13.
        extent = new Region();
        extent.count = 4;
        extent.first = 0;
        extent.closed = false;
        extent.points = new int[extent.count];
        extent.points[0] = Game.packPoint(-25, -4);
        extent.points[1] = Game.packPoint(4, -15);
        extent.points[2] = Game.packPoint(23, 3);
        extent.points[3] = Game.packPoint(-6, 13);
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
        // The ±1 hitbox is set separately from the Region, so the Region's box and boxLeft through
        // boxBottom hold different extents.
        boxLeft = -1;
        boxTop = -1;
        boxRight = 1;
        boxBottom = 1;
    }

    /**
     * Used by effect variant 0. It sets only the ±8 hitbox, and configureEffect supplies the sheet
     * and the frames.
     */
    private void resetEffect() {
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
    }

    /**
     * Shares sheet 11, frameSets[7] and moveAnim 13 with setupDeath, but also sets bounds of ±10.
     */
    private void setupFly() {
        boxLeft = -10;
        boxTop = -10;
        boxRight = 10;
        boxBottom = 10;
        moveAnim = 13;
        sheet = Assets.sheets[11];
        slots = Assets.frameSets[7];
    }

    /**
     * Type 13 path. It has the same indices as setupSwim but does not set stepBackAnim or hitAnim.
     * Unlike setupSwim, it reads the header.
     */
    private void load(int record) {
        slots = Assets.frameSets[9];
        sheet = Assets.sheets[14];
        moveAnim = 1;
        secondIndex = 1;
        attackAnim = 1;
        slots[moveAnim].enabled = false;
        boxLeft = -8;
        boxTop = -8;
        boxRight = 8;
        boxBottom = 8;
        // The frames are configured before the header is read, so an exception while reading
        // leaves slots already changed.
        readHeader(record);
    }

    // Reads the record's header values one after another
    private void readHeader(int record) {
        // Each value takes three calls on shared state: readLine, then trimLine, then a parse of
        // Assets.line. Reordering them or inserting another read would parse the wrong line.
        Assets.openRecord(record);
        Assets.readLine();
        Assets.trimLine();
        // Lines map to fields purely by position: widthA, widthB, heightA, heightB, originX,
        // originY, frameIndex, frameCount, the flag, then checksum.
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
        // The ninth line goes through parseFlag, so it is the only line not parsed as a number.
        flagged = Assets.parseFlag(Assets.line);
        Assets.readLine();
        Assets.trimLine();
        // The last of the ten values. parseShort's result widens to int here.
        checksum = Assets.parseShort(Assets.line);
    }
}
