/**
 * Drives an enemy through a state machine: update sends states 0 to 8 to handlers that animate and
 * may change state. While moving (state 1), chooseAction rolls percent chances from its base and
 * slope fields to add or remove steps. Reaching stepLimit starts the windup (2), then firing (3),
 * which charges for 720 ticks, launches a pooled projectile and rests (5). takeDamage interrupts
 * into state 4 or 8, or on death frees pooled slots and sends play to a cutscene, a restart or
 * another screen. readDefinition fills the path and chances; reset returns to spawn and start
 * begins the path.
 */
public final class Enemy extends Actor {
    public short spawnId;
    public short dropId;
    public int targetRange;

    public int actionCount;
    public short[] actionIds;

    public short sequenceCount;
    public short[] sequence;

    /**
     * Directions walked by nextPathStep in order, wrapping to the first after the last; both are
     * filled by readDefinition.
     */
    public short pathLength;
    public short[] pathDirections;

    /**
     * stepCounter counts steps gained toward stepLimit in state 1; tickStep starts the windup when
     * the count reaches the limit, which nextPathStep sets to 8.
     */
    public int stepCounter;
    public int stepLimit;

    /**
     * Base and slope pairs for chooseAction, each giving a threshold on the 0-100 roll: melee for
     * choices 0 and 1, range and evade for choice 2, pounce for choice 3.
     */
    public short meleeChanceBase;
    public short meleeChanceSlope;
    public short rangeChanceBase;
    public short rangeChanceSlope;
    public short evadeChanceBase;
    public short evadeChanceSlope;
    public short pounceChanceBase;
    public short pounceChanceSlope;

    /**
     * The player that firing shifts and aims at, and that takeDamage puts into state 15 on death.
     */
    public Player2 combatant;
    public Projectile projectile;

    /**
     * Launch point relative to x and y, set by computeOffsets from variant and facing; both the
     * launch and renderOverlay add it.
     */
    public int projectileOffsetX;
    public int projectileOffsetY;
    /**
     * Step change queued by choice 2: 1 to add a step, -1 to remove one, 0 for none.
     */
    public int pendingStep;
    /**
     * Cycles 0 to 3 in updateFinish for variant 11; reset puts it back to 0.
     */
    public short animFrame;
    /**
     * Set to -1 by reset, so the next nextPathStep lands on index 0.
     */
    public int pathIndex;
    /**
     * Path direction, passed to Game.tileType to aim a launch and to pick how the charge sprite is
     * drawn.
     */
    public int direction;
    /**
     * Frame of the charge sprite that renderOverlay draws in state 3.
     */
    public int chargeFrame;
    public int chargeTicks; // charge time

    public Enemy() {
        // Kind 6, the same kind that init passes to loadSprite.
        super((byte) 6);
    }

    /**
     * States outside 0 to 8 do nothing here.
     */
    public final void update(int dt) {
        switch (super.state) {
            case 0:
                updateIdle(dt);
                break;
            case 1:
                updateMove(dt);
                break;
            case 2:
                updateWindup(dt);
                break;
            case 3:
                updateFire(dt);
                break;
            case 4:
                updateFinish(dt);
                break;
            case 5:
                updateRest(dt);
                break;
            case 6:
                updateApproach(dt);
                break;
            case 7:
                updateChase(dt);
                break;
            case 8:
                updateRecover(dt);
                break;
        }
    }

    /**
     * Returns to spawn with full health in state 5 and clears the path and frame counters, so a
     * later start begins the path at its first entry.
     */
    public final void reset() {
        computeOffsets();
        super.state = 5;
        super.health = super.definition.maxHealth;
        // combatant is bound again to the current level's player on every reset.
        this.combatant = Game.level.player;
        super.x = super.spawnX;
        super.y = super.spawnY;
        chooseDirection(super.definition.moveAnim + getBaseOffset());
        this.pathIndex = -1;
        this.animFrame = 0;
    }

    /**
     * Reads a kind byte, then spawnId and dropId, from the level stream in that order.
     */
    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        if (Game.screenId == 18 || Game.screenId == 17) {
            // On screens 18 and 17 the kind byte is read and dropped so the shorts after it stay
            // in step, and the sprite uses Game.playerKind instead.
            Game.readByte();
            super.definition = Game.loadSprite((byte) 6, (byte) Game.playerKind);
        } else {
            super.definition = Game.loadSprite((byte) 6, Game.readByte());
        }
        this.spawnId = Game.readShort();
        this.dropId = Game.readShort();
        super.health = super.definition.maxHealth;
    }

    public final void start() {
        this.stepCounter = 0;
        // State 0 waits for the level's pauseTimer to reach 0 before moving to state 1.
        super.state = 0;
        // nextPathStep also sets stepCounter to 0 and stepLimit to 8, so each new round needs 8
        // steps.
        nextPathStep();
        Game.clearEffects();
    }

    /**
     * pathIndex wraps to 0 at pathLength: with pathLength 3 it runs 0, 1, 2, 0.
     */
    private void nextPathStep() {
        this.pathIndex++;
        if (this.pathIndex >= this.pathLength) {
            this.pathIndex = 0;
        }
        this.direction = (byte) this.pathDirections[this.pathIndex];
        this.stepCounter = 0;
        this.stepLimit = 8;
    }

    /**
     * Lowers health by amount. Above 0 the hit interrupts: state 7 becomes 8, other states become
     * 4, and states 4 and 8 are kept so a hit does not restart them. At 0 or below, health is
     * clamped to 0 and the death path runs.
     */
    public final void takeDamage(short amount) {
        super.health -= amount;
        if (super.health <= 0) {
            super.health = 0;
            Game.clearEffects();
            // Releases pooled slots 64, 65 and 66; firing obtains projectiles from 64 and Spawner
            // obtains particles from 65.
            Registry.free(64);
            Registry.free(65);
            Registry.free(66);
            this.combatant.state = 15;
            this.combatant.setStepCount(0);

            // Linked entities decide what comes next; with none, screens 18 and 17 restart the
            // level and any other screen clears it and goes to screen 8.
            if (super.entityIds != null && super.entityIds.length > 0) {
                for (int i = 0; i < super.entityIds.length; i++) {
                    // For example ref 0x5003 gives page 5 and slot 3.
                    int ref = super.entityIds[i] & 0xFFFF;
                    int slot = ref & 0xFFF;
                    int page = ref >> 12;
                    // Every layer-5 entry is activated as a Cutscene and switches to screen 2.
                    if (page == 5) {
                        ((Cutscene) Game.level.entities[page][slot]).activate();
                        Game.setScreen(2);
                    }
                }
                // A linked death on screens 18 and 17 clears restartPending, which the unlinked
                // path sets.
                if (Game.screenId == 18 || Game.screenId == 17) {
                    Game.restartPending = false;
                }
            } else if (Game.screenId == 18 || Game.screenId == 17) {
                // The screen id is kept in savedScreen before screenId is set to -1.
                Game.savedScreen = Game.screenId;
                Game.screenId = -1;
                Game.restartPending = true;
                Game.level.restart();
            } else {
                Game.clearLevel();
                Game.setScreen(8);
            }

            // A dropId of -1 loads nothing. Otherwise the current level is read before loadLevel,
            // so savedLevel holds the level that was current at death.
            if (dropId != -1) {
                int backup = Game.currentLevel;
                Game.loadLevel(dropId);
                Game.savedLevel = backup;
            }
        } else {
            if (super.state == 8 || super.state == 4) return;
            if (super.state == 7) {
                super.state = 8;
            } else {
                super.state = 4;
            }
        }
    }

    private void updateIdle(int dt) {
        stepAnimation(super.definition.moveAnim + getBaseOffset(), dt);
        if (Game.level.pauseTimer == 0) {
            super.state = 1;
        }
    }

    /**
     * State 5 only animates; within this class it is left through start, startRetreat or
     * takeDamage.
     */
    private void updateRest(int dt) {
        stepAnimation(super.definition.moveAnim + getBaseOffset(), dt);
    }

    /**
     * With stepLimit 8, the eighth call enters the windup (state 2) and sets the count back to 0.
     */
    private void tickStep() {
        this.stepCounter++;
        if (this.stepCounter >= this.stepLimit) {
            super.state = 2;
            this.stepCounter = 0;
        }
    }

    /**
     * Removes one step, never going below 0 and never changing state.
     */
    private void untickStep() {
        this.stepCounter--;
        if (this.stepCounter < 0) {
            this.stepCounter = 0;
        }
    }

    /**
     * State 1 only animates; its steps come from chooseAction.
     */
    private void updateMove(int dt) {
        stepAnimation(super.definition.moveAnim + getBaseOffset(), dt);
    }

    /**
     * Acts only in state 1. distToPlayer is the player's steps still to go and remaining is the
     * enemy's; melee and pounce thresholds rise when the enemy has more left than the player, and
     * evade rises the other way.
     */
    public final void chooseAction(int choice) {
        if (super.state != 1) return;

        // a step change chosen earlier is applied first
        if (choice != 2) {
            // Applying a queued change uses up the whole call, so no roll follows; choice 2 leaves
            // the queue in place.
            if (this.pendingStep == 1) {
                this.pendingStep = 0;
                tickStep();
                return;
            }
            if (this.pendingStep == -1) {
                this.pendingStep = 0;
                untickStep();
                return;
            }
        }

        // For example stepTotal 10 and stepCount 7 give 3.
        int distToPlayer = Game.level.player.stepTotal - Game.level.player.stepCount;
        int remaining = this.stepLimit - this.stepCounter;
        int choiceResult;
        int threshold;

        switch (choice) {
            case 0:
                // The roll / 10 falls on a 0-100 scale and is compared with base + (remaining -
                // distToPlayer) * slope. Base 30, slope 5, remaining 4 and distToPlayer 2 give 40.
                threshold = this.meleeChanceBase + (remaining - distToPlayer) * this.meleeChanceSlope;
                if (Game.randomBetween(0, 1000) / 10 < threshold) {
                    tickStep();
                    return;
                }
                break;
            case 1:
                threshold = this.meleeChanceBase + (remaining - distToPlayer) * this.meleeChanceSlope;
                // Case 1 can add two steps. The second roll happens only if the first did not
                // reach stepLimit, which starts the windup and restarts the count.
                if (Game.randomBetween(0, 1000) / 10 < threshold) {
                    tickStep();
                }
                if (super.state != 1 ||
                        Game.randomBetween(0, 1000) / 10 >= threshold) break;
                tickStep();
                return;
            case 2:
                // Only one change can wait; another choice 2 does nothing until it is applied.
                if (this.pendingStep != 0) return;
                // With distToPlayer 9 and remaining 4, 9 - 3 > 4, so range uses base + 5 * slope.
                // With distToPlayer 6 and remaining 4 the else branch gives base - 2 * slope.
                if (distToPlayer - 3 > remaining) {
                    choiceResult = this.rangeChanceBase + (distToPlayer - remaining) * this.rangeChanceSlope;
                } else {
                    choiceResult = this.rangeChanceBase + (remaining - distToPlayer) * this.rangeChanceSlope;
                }
                if (Game.randomBetween(0, 1000) / 10 < choiceResult) {
                    this.pendingStep = 1;
                    return;
                }
                // Evade is rolled only when the range roll failed, so at most one change is queued
                // per call.
                threshold = this.evadeChanceBase + (distToPlayer - remaining) * this.evadeChanceSlope;
                if (Game.randomBetween(0, 1000) / 10 < threshold) {
                    this.pendingStep = -1;
                    return;
                }
                break;
            case 3:
                // Unlike choice 1, a single roll adds at most one step.
                threshold = this.pounceChanceBase + (remaining - distToPlayer) * this.pounceChanceSlope;
                if (Game.randomBetween(0, 1000) / 10 < threshold) {
                    tickStep();
                }
                break;
        }
    }

    /**
     * Plays the attack animation through once, then zeroes both charge counters so firing starts a
     * fresh charge.
     */
    private void updateWindup(int dt) {
        stepAnimation(super.definition.attackAnim + getBaseOffset(), dt);
        if (animationDone()) {
            this.chargeTicks = 0;
            this.chargeFrame = 0;
            super.state = 3;
        }
    }

    private void updateFire(int dt) {
        stepAnimation(super.definition.attackAnim + getBaseOffset(), dt);
        if (animationDone()) {
            // Charging starts once the attack animation has finished. chargeFrame is chargeTicks /
            // 60, so 300 ticks give frame 5, and frames 0-11 show before 720.
            this.chargeTicks += dt;
            if (this.chargeTicks < 720) {
                this.chargeFrame = this.chargeTicks / 60;
                return;
            }
            // If the pool gives null nothing launches and the state stays 3, so the next call that
            // gets here tries again with chargeTicks already past 720.
            this.projectile = (Projectile) Registry.obtain(64);
            if (this.projectile != null) {
                // The combatant is moved by its launch offsets only around the launch calls and
                // moved back after, so launch sees the shifted position.
                this.combatant.x += this.combatant.launchOffsetX;
                this.combatant.y += this.combatant.launchOffsetY;

                // Kind 11 against a combatant short of its steps counts an attack. If nextActor
                // returns an actor, the projectile uses tile type 11 and targets it; otherwise it
                // follows direction.
                if (super.definition.variant == 11 && !this.combatant.hasAllSteps()) {
                    this.combatant.attackCount++;
                    Actor nearby = this.combatant.nextActor();
                    if (nearby != null) {
                        this.combatant.state = 33;
                        this.combatant.attackTimer = 0;
                        this.projectile.launch((short) (super.x + this.projectileOffsetX),
                                (short) (super.y + this.projectileOffsetY), this.combatant, this,
                                Game.tileType((byte) 11), (short) -1, (short) -1);
                        this.projectile.target = nearby;
                        this.combatant.activeProjectile = this.projectile;
                    } else {
                        this.projectile.launch((short) (super.x + this.projectileOffsetX),
                                (short) (super.y + this.projectileOffsetY), this.combatant, this,
                                Game.tileType((byte) this.direction), (short) -1, (short) -1);
                    }
                } else {
                    this.projectile.launch((short) (super.x + this.projectileOffsetX),
                            (short) (super.y + this.projectileOffsetY), this.combatant, this,
                            Game.tileType((byte) this.direction), (short) -1, (short) -1);
                }

                this.combatant.x -= this.combatant.launchOffsetX;
                this.combatant.y -= this.combatant.launchOffsetY;

                // After a launch the move animation is chosen again and the enemy rests in state
                // 5.
                chooseDirection(super.definition.moveAnim + getBaseOffset());
                super.state = 5;
            }
        }
    }

    /**
     * State 4 plays the die animation and then calls level.advance. For variant 11 with
     * savedScreen 7 it also passes 317 + animFrame to drawSprite, so the value cycles 317 to 320
     * as animFrame 3 wraps to 0.
     */
    private void updateFinish(int dt) {
        stepAnimation(super.definition.dieAnim + getBaseOffset(), dt);
        if (animationDone()) {
            if (super.definition.variant == 11 && Game.savedScreen == 7) {
                Game.drawSprite(16, 317 + this.animFrame, 68, 3, 1);
                this.animFrame = (short) ((this.animFrame + 1) % 4);
            }
            Game.level.advance();
        }
    }

    /**
     * In state 7, updateChase animates and rolls tryAttack each tick.
     */
    public final void startRetreat() {
        super.state = 7;
    }

    /** Winding up, firing or resting: not free to chase a burst, so its shards hit. */
    public final boolean isBusy() {
        return super.state == 2 || super.state == 3 || super.state == 5;
    }

    /**
     * Needs an effect found for this enemy, then a roll against definition.triggerChance: 25
     * passes on rolls below 25. On success it aims with trackTarget and enters state 6, and the
     * result says whether that happened.
     */
    private boolean tryAttack(int dt) {
        if (Game.level.findEffect(this, dt) == null) {
            return false;
        }
        int chance = Game.randomBetween(0, 100);
        if (chance < super.definition.triggerChance) {
            trackTarget(Game.level);
            super.state = 6;
            return true;
        }
        return false;
    }

    private void updateChase(int dt) {
        stepAnimation(super.definition.moveAnim + getBaseOffset(), dt);
        tryAttack(dt);
    }

    /**
     * While catchAnim runs, the target is tracked each tick. When it ends, a passing tryAttack
     * keeps state 6 and tracks again, and a failing one returns to chase (7).
     */
    private void updateApproach(int dt) {
        stepAnimation(super.definition.catchAnim, dt);
        if (animationDone() && !tryAttack(dt)) {
            super.state = 7;
        }
        if (super.state == 6) {
            trackTarget(Game.level);
        }
    }

    /**
     * State 8 is reached by a hit while chasing; it plays dieAnim without the base offset and then
     * returns to 7.
     */
    private void updateRecover(int dt) {
        stepAnimation(super.definition.dieAnim, dt);
        if (animationDone()) {
            super.state = 7;
        }
    }

    /**
     * Variant 11 gets a box 24 wide and 65 tall reaching 56 above y; any other variant gets 20 by
     * 44 reaching 32 above.
     */
    public final void fillHitbox(Rect rect) {
        switch (super.definition.variant) {
            case 11:
                rect.left = (short) (super.x - 14);
                rect.top = (short) (super.y - 56);
                rect.right = (short) (super.x + 10);
                rect.bottom = (short) (super.y + 9);
                break;
            default:
                rect.left = (short) (super.x - 10);
                rect.top = (short) (super.y - 32);
                rect.right = (short) (super.x + 10);
                rect.bottom = (short) (super.y + 12);
                break;
        }
    }

    /**
     * In state 3, draws frame chargeFrame of sheet 2 at the launch point, moved up and left by
     * frame 0's size. The last draw argument follows the tile type of direction: 0 for types 0 to
     * 2, 3 for 3, 2 for 4 and 5, 4 for 6 and 8; other types draw nothing.
     */
    public final void renderOverlay(Camera camera) {
        if (super.state == 3) {
            // Offsets are recomputed on each call so they follow the current facing.
            computeOffsets();
            SpriteSheet sprites = Assets.sheets[2];
            TileType type = Game.tileType((byte) this.direction);
            switch (type.type) {
                case 0:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 0, camera);
                    break;
                case 1:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 0, camera);
                    break;
                case 2:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 0, camera);
                    break;
                case 3:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 3, camera);
                    break;
                case 4:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 2, camera);
                    break;
                case 5:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 2, camera);
                    break;
                case 6:
                case 8:
                    sprites.draw(0, this.chargeFrame, super.x + this.projectileOffsetX - sprites.widths[0],
                            super.y + this.projectileOffsetY - sprites.heights[0], 4, camera);
                    break;
            }
        }
        // Runs in every state: when focus is active for this variant, focusOn is called with this
        // enemy.
        if (Game.isFocusActive() && Game.focusKind == super.definition.variant) {
            Game.focusOn(this);
        }
    }

    /**
     * Variants 0, 1, 2 and 7 pick the launch point by facing 0 to 3; the other listed variants use
     * a fixed point. Unlisted variants or facings keep the previous offsets.
     */
    private void computeOffsets() {
        switch (super.definition.variant) {
            case 0:
            case 1:
            case 2:
            case 7:
                switch (super.facing) {
                    case 0:
                        this.projectileOffsetX = 24;
                        this.projectileOffsetY = -27;
                        break;
                    case 1:
                        this.projectileOffsetX = -24;
                        this.projectileOffsetY = -27;
                        break;
                    case 2:
                        this.projectileOffsetX = 9;
                        this.projectileOffsetY = -31;
                        break;
                    case 3:
                        this.projectileOffsetX = 8;
                        this.projectileOffsetY = -20;
                        break;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                this.projectileOffsetX = -16;
                this.projectileOffsetY = -12;
                break;
            case 8:
                this.projectileOffsetX = 30;
                this.projectileOffsetY = -36;
                break;
            case 9:
                this.projectileOffsetX = -25;
                this.projectileOffsetY = -30;
                break;
            case 10:
                this.projectileOffsetX = -25;
                this.projectileOffsetY = -30;
                break;
            case 11:
                this.projectileOffsetX = -35;
                this.projectileOffsetY = -51;
                break;
        }
    }

    /**
     * Unlisted variants fall back to 7, the same id as variant 0.
     */
    public final int getTypeId() {
        switch (super.definition.variant) {
            case 0: return 7;
            case 1: return 10;
            case 2: return 4;
            case 3: return 0;
            case 4: return 9;
            case 5: return 2;
            case 6: return 3;
            case 7: return 5;
            case 8: return 6;
            case 9: return 13;
            case 10: return 15;
            case 11: return 8;
        }
        return 7;
    }

    /**
     * Variants 3 to 9 and 11 use no animation offset; 0, 1, 2, 10 and any other variant defer to
     * Actor.
     */
    public final int getBaseOffset() {
        switch (super.definition.variant) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                return 0;
        }
        return super.getBaseOffset();
    }

    /**
     * Reads record 57 + variant as values each preceded by skipped bytes: action ids, sequence
     * values, path directions, targetRange, then the eight chance values as base then slope. Every
     * skip moves the stream, so the order must match the record exactly. A count of 0 leaves its
     * array unassigned by this call.
     */
    public final void readDefinition() {
        Game.beginRecord(57 + super.definition.variant);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.actionCount = Game.readShort(Game.stream);
        if (this.actionCount != 0) {
            this.actionIds = new short[this.actionCount];
        }
        Game.skipField();
        Game.skipByte();
        for (int i = 0; i < this.actionCount; i++) {
            Game.skipByte();
            // Read unsigned, then narrowed to short, so values above 32767 become negative.
            this.actionIds[i] = (short) Game.readUnsignedShort(Game.stream);
        }
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.sequenceCount = Game.readShort(Game.stream);
        if (this.sequenceCount != 0) {
            this.sequence = new short[this.sequenceCount];
        }
        Game.skipField();
        Game.skipByte();
        for (int i = 0; i < this.sequenceCount; i++) {
            Game.skipByte();
            this.sequence[i] = Game.readShort(Game.stream);
        }
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.pathLength = Game.readShort(Game.stream);
        if (this.pathLength != 0) {
            this.pathDirections = new short[this.pathLength];
        }
        Game.skipField();
        Game.skipByte();
        for (int i = 0; i < this.pathLength; i++) {
            Game.skipByte();
            this.pathDirections[i] = Game.readShort(Game.stream);
        }
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.targetRange = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.meleeChanceBase = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.meleeChanceSlope = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.rangeChanceBase = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.rangeChanceSlope = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.evadeChanceBase = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.evadeChanceSlope = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.pounceChanceBase = Game.readShort(Game.stream);
        Game.skipField();
        Game.skipByte();
        Game.skipByte();
        this.pounceChanceSlope = Game.readShort(Game.stream);
        // On screens 17 and 18 both ids become -1, so while they stay so takeDamage loads no drop
        // level.
        if (Game.screenId == 17 || Game.screenId == 18) {
            this.spawnId = -1;
            this.dropId = -1;
        }
    }
}
