/**
 * An entity that drives cutscene sequences by moving actors and changing their states at keyframe times.
 */
public final class Cutscene extends Entity {
    public byte scriptMode;
    public byte startPoint;
    public byte initialPhase;
    public byte phase;
    /**
     * Playback clock advanced by each update's delta and compared against the short keyframe
     * times, so those times are in the same units as delta.
     */
    public long elapsed;
    public short angle;
    public short keyframeCount;
    public short[] keyStartTimes;
    public short[] keyEndTimes;
    public short[] keyTargets;
    public short[] keyFromIndex;
    public short[] keyToIndex;
    public long startTime;

    public Cutscene() {
        super((byte) 5);
    }

    /**
     * Reads four values in a fixed order after the base fields, so the stored entity data must
     * list them in exactly this order; phase starts at initialPhase, and the angle is cleared.
     */
    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.scriptMode = Game.readByte();
        this.startPoint = Game.readByte();
        this.initialPhase = Game.readByte();
        this.startTime = Game.readLong();
        this.phase = this.initialPhase;
        this.angle = 0;
    }

    public final void load() {
        // Keyframe data is record 26 plus startPoint. Five tagged values are read per
        // entry.
        Game.beginRecord(26 + startPoint);
        // Five parallel arrays share one index: entry i holds the start time, end time, target,
        // from-index and to-index of keyframe i.
        keyframeCount = (short) Game.readCount();
        keyStartTimes = new short[keyframeCount];
        keyEndTimes = new short[keyframeCount];
        keyTargets = new short[keyframeCount];
        keyFromIndex = new short[keyframeCount];
        keyToIndex = new short[keyframeCount];
        for (int i = 0; i < keyframeCount; i++) {
            // Each entry opens with one skipped field, and each of its five shorts is preceded by
            // a skipped byte.
            Game.skipField();
            Game.skipByte();
            keyStartTimes[i] = Game.readShort(Game.stream);
            Game.skipByte();
            keyEndTimes[i] = Game.readShort(Game.stream);
            Game.skipByte();
            keyTargets[i] = Game.readShort(Game.stream);
            Game.skipByte();
            keyFromIndex[i] = Game.readShort(Game.stream);
            Game.skipByte();
            keyToIndex[i] = Game.readShort(Game.stream);
        }
        // Loading starts the clock at zero, whereas reset resumes it from startTime.
        elapsed = 0L;
    }

    public final void reset() {
        phase = initialPhase;
        elapsed = startTime;
    }

    /** Starts a halted cutscene. */
    public final void activate() {
        phase = 0;
    }

    /**
     * Does nothing while phase is 1; otherwise advances the clock and acts by scriptMode: 1 places
     * actors from keyframes, 2 fires actor actions as keyframe starts are crossed, 5 emits paired
     * effects on a timer; 0 and any other value only advance the clock.
     */
    public final void update(int delta) {
        if (phase == 1) {
            return;
        }
        long prevElapsed = elapsed;
        elapsed += delta;
        int i;
        switch (scriptMode) {
            case 0:
                return;
            case 1:
                for (i = 0; i < keyframeCount; i++) {
                    // A keyframe is active on the half-open window from its start time up to but
                    // not including its end time.
                    if (elapsed >= keyStartTimes[i] && elapsed < keyEndTimes[i]) {
                        // Keyframes whose target is not an index into entityIds are skipped rather
                        // than failing.
                        if (entityIds == null || keyTargets[i] >= entityIds.length) {
                            continue;
                        }
                        // keyTargets picks an entry of entityIds, whose low 12 bits index group 1
                        // of the level's entities.
                        final Actor3 actor = (Actor3) Game.level.entities[1][entityIds[keyTargets[i]] & 0xFFF];
                        if (keyFromIndex[i] != keyToIndex[i]) {
                            int fromNode = actor.path.points[keyFromIndex[i]];
                            int toNode = actor.path.points[keyToIndex[i]];
                            // Linear interpolation in long arithmetic, truncated on division: from
                            // x 100 to 200 over times 0 to 1000, elapsed 250 gives 100 + 250 * 100
                            // / 1000 = 125.
                            actor.x =
                                      (short) (Game.pointX(fromNode)
                                               + (elapsed - keyStartTimes[i]) * (Game.pointX(toNode) - Game.pointX(fromNode))
                                               / (keyEndTimes[i] - keyStartTimes[i]));
                            actor.y =
                                    (short) (Game.pointY(fromNode)
                                                       + (elapsed - keyStartTimes[i]) * (Game.pointY(toNode) - Game.pointY(fromNode))
                                                       / (keyEndTimes[i] - keyStartTimes[i]));
                            // The shifted copies are kept in step with x and y, so 125 becomes
                            // 8000.
                            actor.shiftedX = actor.x << 6;
                            actor.shiftedY = actor.y << 6;
                        } else {
                            // Equal from and to indices pin the actor to that single path point
                            // for the whole window.
                            int stationaryNode = actor.path.points[keyFromIndex[i]];
                            actor.x = Game.pointX(stationaryNode);
                            actor.y = Game.pointY(stationaryNode);
                            actor.shiftedX = actor.x << 6;
                            actor.shiftedY = actor.y << 6;
                        }
                        // Score is added on every update in which hasMoved is true, not once per
                        // keyframe.
                        if (actor.hasMoved()) {
                            Game.level.player.addScore((short) 100);
                        }
                        continue;
                    }
                    // An end time of -1 marks a jump: once its start is reached, the clock is set
                    // to the value in keyTargets, which lets a sequence loop.
                    if (elapsed >= keyStartTimes[i] && keyEndTimes[i] == -1) {
                        elapsed = keyTargets[i];
                    }
                }
                break;
            case 2:
                for (i = 0; i < keyframeCount; i++) {
                    // Fires only on the update whose step crosses the start time: prev 90 and
                    // elapsed 110 trigger a start of 100, and the next update, with prev 110, does
                    // not.
                    if (prevElapsed <= keyStartTimes[i]
                            && keyStartTimes[i] < elapsed) {
                        if (keyEndTimes[i] == -1) {
                            // Returning here stops any later keyframes from firing in the same
                            // update.
                            elapsed = keyTargets[i];
                            return;
                        }
                        final Actor3 actor = (Actor3) Game.level.entities[1][entityIds[keyTargets[i]] & 0xFFF];
                        actor.state = 11;
                        actor.target = Game.level.player;
                    }
                }
                break;
            case 5:
                // Only keyframe 0 is used: its end time is the interval between bursts, its start
                // time the radius, and its target and from-index are passed to the effect spawner.
                if (elapsed >= keyEndTimes[0]) {
                    if (entityIds != null && entityIds.length > 0) {
                        // The first linked entity is read from group 13 as a Trigger; when its
                        // state is 5 the cutscene halts for good until reset or activate.
                        final Trigger trigger = (Trigger) Game.level.entities[13][entityIds[0] & 0xFFF];
                        if (trigger.state == 5) {
                            phase = 1;
                            return;
                        }
                    }

                    final int sx;
                    final int sy;
                    int radius = keyStartTimes[0];
                    angle = (short) Game.randomBetween(0, 360);
                    // Clearing the clock means the next burst comes one full interval later.
                    elapsed = 0;

                    // Each quadrant is folded onto the table's index range with signs chosen per
                    // quadrant; the odd table entry scales x and the even one scales y, and the
                    // extra shift halves the vertical extent.
                    if (angle >= 270) {
                        int index = 360 - angle;
                        sx = radius * Game.sinTable[(index << 1) + 1] >> 16;
                        sy = -(radius * Game.sinTable[index << 1]) >> 17;
                    } else if (angle >= 180) {
                        int index = angle - 180;
                        sx = -(radius * Game.sinTable[(index << 1) + 1]) >> 16;
                        sy = -(radius * Game.sinTable[index << 1]) >> 17;
                    } else if (angle >= 90) {
                        int index = 180 - angle;
                        sx = -(radius * Game.sinTable[(index << 1) + 1]) >> 16;
                        sy = radius * Game.sinTable[index << 1] >> 17;
                    } else {
                        sx = radius * Game.sinTable[(angle << 1) + 1] >> 16;
                        sy = radius * Game.sinTable[angle << 1] >> 17;
                    }

                    // Two effects are spawned mirrored through the entity's position and converted
                    // to screen coordinates by subtracting the camera offset.
                    Game.level.effects.spawn(sx + x - Game.level.camera.x,
                            -sy + y - Game.level.camera.y, 400, keyTargets[0],
                            keyFromIndex[0], 0);
                    Game.level.effects.spawn(-sx + x - Game.level.camera.x, sy + y - Game.level.camera.y,
                            400, keyTargets[0],
                            keyFromIndex[0], 0);
                }
        }
    }
}
