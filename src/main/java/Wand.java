/**
 * The duel's wand: moves along a spline route and checks directional hits near the view centre.
 */
public final class Wand {
    /**
     * Position in view units. worldX and worldY hold the same position with 6 fractional bits;
     * movement updates the world values first and derives these from them.
     */
    public short screenX;
    public short screenY;
    public int worldX;
    public int worldY;
    /**
     * Route point the wand heads to while segmentIndex is -1; reaching it switches to following
     * the route from that point.
     */
    public int targetIndex;
    /**
     * Added to segmentIndex at each segment end: 1 runs forward and -1 backward, and splineStep
     * mirrors its control points for any value other than 1.
     */
    public int direction;
    public Route route;
    public int segmentIndex;
    /**
     * Set by chooseDirection on each update; 0 means no direction was found.
     */
    public int facing;
    public int prevFacing;
    public int spriteOffsetX;
    public int spriteOffsetY;
    public int offsetX;
    public int offsetY;
    public int attemptFacing;
    /**
     * Time since the last reaction, capped at 500. Below 500 a hit or miss reaction is shown, and
     * a repeated press for the same facing is ignored.
     */
    public int moveTimer;
    public boolean lastHit;
    /**
     * probeResult at the moment of a hit, shown as the indicator frame on the attempted side.
     */
    public byte hitQuality;
    public int probeResult;
    public int animFrame;
    public EffectManager effects;
    public int hitState;
    public int travelled;
    /**
     * Percentage that scales segment durations: 100 keeps the route's lengths, and larger values
     * make each segment take longer.
     */
    public int speed;
    public int lastSegment;
    /**
     * Cubic coefficients for x (A to D) and y (E to H) of the current segment, cached until
     * segmentIndex changes; lastSegment records which segment they belong to.
     */
    public int splineA;
    public int splineB;
    public int splineC;
    public int splineD;
    public int splineE;
    public int splineF;
    public int splineG;
    public int splineH;
    /**
     * Scratch array shared by all instances; it is filled and read within a single splineStep
     * call.
     */
    public static int[] splinePoints;

    static {
        Wand.splinePoints = new int[4];
    }

    public Wand() {
    }

    public final void reset(Route route, int segmentIndex, int targetIndex, int direction) {
        this.route = route;
        if (Game.level != null) this.effects = Game.level.effects;
        this.offsetX = 0;
        this.offsetY = 0;
        // Level state 1 shifts the layout 30 units down; with no level, effects keeps its previous
        // value.
        if (Game.level != null && Game.level.state == 1) this.offsetY += 30;
        this.spriteOffsetX = 72;
        this.spriteOffsetY = 19;
        this.segmentIndex = segmentIndex;
        this.targetIndex = targetIndex;
        this.direction = direction;
        // With -1 the wand starts at the centre of a 320 by 240 view and moves toward targetIndex.
        // Otherwise it starts on the route point plus the sprite offsets, which splineStep adds in
        // the same way.
        if (segmentIndex == -1) {
            this.screenX = (short) (160 + this.offsetX);
            this.screenY = (short) (120 + this.offsetY);
        } else {
            this.screenX = (short) (
                Game.pointX(route.points[segmentIndex]) +
                this.spriteOffsetX +
                this.offsetX
            );
            this.screenY = (short) (
                Game.pointY(route.points[segmentIndex]) +
                this.spriteOffsetY +
                this.offsetY
            );
        }
        this.worldX = this.screenX << 6;
        this.worldY = this.screenY << 6;
        this.travelled = 0;
        // 500 means no reaction is active, and lastSegment -1 forces splineStep to rebuild its
        // coefficients.
        this.moveTimer = 500;
        this.animFrame = 5;
        this.facing = 0;
        this.hitState = 0;
        this.speed = 100;
        this.lastSegment = -1;
    }

    /**
     * Vertical sides are tried first, and horizontal ones only if no vertical probe succeeds;
     * facing stays 0 when nothing matches. Example: a 320 by 240 camera with zero offsets gives
     * centreY 120, so screenY 93 or less probes the top and 144 or more probes the bottom.
     */
    private void chooseDirection() {
        // Here the centre comes from Game.screenCamera, while probeTarget measures from
        // Game.level.camera.
        Camera cam = Game.screenCamera;
        this.facing = 0;

        int centerX = ((cam.width >> 1) + this.offsetX);
        int centerY = ((cam.height >> 1) + this.offsetY);

        if (this.screenY <= centerY - 27) {
            this.probeResult = probeTarget(3);
            if (this.probeResult != -1) {
                this.facing = 3;
                return;
            }
        } else if (this.screenY >= (centerY + 27 - 3)) {
            this.probeResult = probeTarget(4);
            if (this.probeResult != -1) {
                this.facing = 4;
                return;
            }
        }

        if (this.screenX <= (centerX - 27 + 3)) {
            this.probeResult = probeTarget(1);
            if (this.probeResult != -1) {
                this.facing = 1 + this.offsetX;
                return;
            }
        } else if (this.screenX >= (centerX + 27 - 3)) {
            this.probeResult = probeTarget(2);
            if (this.probeResult != -1) {
                this.facing = 2 + this.offsetX;
                return;
            }
        }
    }

    /**
     * The target sits 42 units (27 plus 15) from the centre toward the given side. Within 7 units
     * (squared distance 49) it returns 2, within 15 (225) it returns 1, otherwise -1. Example:
     * centre (160, 120) and direction 3 target (160, 78); a wand at (163, 82) is 5 away and scores
     * 2.
     */
    private int probeTarget(int direction) {
        Camera camera = Game.level.camera;
        int probeX = 0;
        int probeY = 0;
        int centerX = (camera.width >> 1) + this.offsetX;
        int centerY = (camera.height >> 1) + this.offsetY;
        int targetX = -1;
        int targetY = -1;

        if (direction == 3) {
            targetX = centerX;
            targetY = centerY - 27 - 15;
        } else if (direction == 4) {
            targetX = centerX;
            targetY = centerY + 27 + 15;
        } else if (direction == 1) {
            targetX = centerX - 27 - 15;
            targetY = centerY;
        } else if (direction == 2) {
            targetX = centerX + 27 + 15;
            targetY = centerY;
        }

        // A direction outside 1 to 4 leaves both at -1 and returns -1.
        if (targetX != -1 || targetY != -1) {
            if (
                (this.screenX - targetX) * (this.screenX - targetX) +
                (this.screenY - targetY) * (this.screenY - targetY) <= 49
            ) {
                return 2;
            }
            if (
                (this.screenX - targetX) * (this.screenX - targetX) +
                (this.screenY - targetY) * (this.screenY - targetY) <= 225
            ) {
                return 1;
            }
        }

        return -1;
    }

    public final void update(int deltaTime) {
        // hitState is cleared only when the previous update found no facing.
        if (this.facing == 0) {
            this.hitState = 0;
        }

        // Movement runs first so that chooseDirection probes the new position.
        this.prevFacing = this.facing;
        if (this.segmentIndex == -1) {
            this.moveTowardTarget(deltaTime);
        } else {
            this.advanceRoute(deltaTime);
        }

        this.chooseDirection();
        this.moveTimer += deltaTime;
        if (this.moveTimer >= 500) {
            this.moveTimer = 500;
        }

        // Starts at 5 after reset, then cycles from 10 to 13.
        ++this.animFrame;
        if (this.animFrame > 13) {
            this.animFrame = 10;
        }
    }

    /**
     * Frame 22 when idle, 23 during a hit reaction and 25 during a miss, centred for a 31-unit
     * sprite.
     */
    public final void drawBody(Camera camera) {
        SpriteSheet ch = Assets.sheets[9];
        int x = ((camera.width - 31) >> 1) + this.offsetX;
        int y = ((camera.height - 31) >> 1) + this.offsetY;
        int frame = 0;
        if (this.moveTimer < 500) {
            frame = this.lastHit ? 1 : 3;
        }
        ch.drawFrame(22 + frame, x, y, 0, camera, true, 0);
    }

    public final void draw(Camera camera, boolean drawIndicators) {
        SpriteSheet ch = Assets.sheets[9];
        int cx = (camera.width >> 1) + this.offsetX;
        int cy = (camera.height >> 1) + this.offsetY;

        if (drawIndicators) {
            byte leftFrame = 0;
            byte rightFrame = 0;
            byte topFrame = 0;
            byte bottomFrame = 0;

            // During a hit only the attempted side shows the hit quality, after a miss all four
            // show frame 25, and otherwise all stay idle.
            if (this.moveTimer < 500) {
                if (this.lastHit) {
                    leftFrame = this.attemptFacing == 1 ? this.hitQuality : 0;
                    rightFrame = this.attemptFacing == 2 ? this.hitQuality : 0;
                    topFrame = this.attemptFacing == 3 ? this.hitQuality : 0;
                    bottomFrame = this.attemptFacing == 4 ? this.hitQuality : 0;
                } else {
                    leftFrame = 3;
                    rightFrame = 3;
                    topFrame = 3;
                    bottomFrame = 3;
                }
            }

            // Four 31-unit indicators placed 27 units from the centre on each side, the same
            // distance chooseDirection measures from.
            ch.drawFrame(
                22 + leftFrame,
                cx - 27 - 31,
                cy - 15,
                0, camera, true, 0
            );
            ch.drawFrame(
                22 + rightFrame,
                cx + 27,
                cy - 15,
                0, camera, true, 0
            );
            ch.drawFrame(
                22 + topFrame,
                cx - 15,
                cy - 27 - 31,
                0, camera, true, 0
            );
            ch.drawFrame(
                22 + bottomFrame,
                cx - 15,
                cy + 27,
                0, camera, true, 0
            );
        }

        int x = this.screenX;
        int y = this.screenY;

        ch.drawFrame(10, x - 30, y - 2, 0, camera, true, 0);

        SpriteSheet ev = Assets.sheets[2];
        // Adds the camera position to the view-relative coordinates; during a miss reaction the
        // effect is not drawn.
        if (this.moveTimer < 500 && this.lastHit) {
            ev.draw(
                0, this.animFrame,
                x + camera.x - 18,
                y + camera.y - 17,
                4, camera
            );
        } else if (this.moveTimer < 500 && !this.lastHit) {
            return;
        } else {
            ev.draw(
                0, this.animFrame,
                x + camera.x - 18,
                y + camera.y - 17,
                2, camera
            );
        }
    }

    /**
     * The backward direction uses the length of the segment ending at the current point, index
     * minus 1.
     */
    private void advanceRoute(int deltaTime) {
        int pointCount = this.route.pointCount;
        int stepLength = this.route.segmentLengths[this.segmentIndex] * this.speed / 100;

        if (this.direction == -1) {
            stepLength = this.route.segmentLengths[(pointCount + this.segmentIndex - 1) % pointCount] *
                this.speed / 100;
        }

        this.travelled += deltaTime;
        // A long frame may pass several points, and the index wraps modulo pointCount. Example: 4
        // points, index 0 and direction -1 give index 3.
        while (this.travelled >= stepLength) {
            this.travelled -= stepLength;
            this.segmentIndex = this.segmentIndex + this.direction;
            this.segmentIndex = (pointCount + this.segmentIndex) % pointCount;
            stepLength = this.route.segmentLengths[(pointCount + this.segmentIndex - (this.direction == -1 ? 1 : 0)) %
                pointCount] * this.speed / 100;
        }

        // travelled is below stepLength after the loop, so the spline parameter stays under 64.
        int interpolated = this.splineStep(this.segmentIndex, this.travelled, stepLength);
        this.worldX = Game.pointX(interpolated);
        this.worldY = Game.pointY(interpolated);
        this.screenX = (short) (this.worldX >> 6);
        this.screenY = (short) (this.worldY >> 6);
    }

/**
 * factor carries 6 fractional bits, so 64 stands for 1.
 */
private static int scaleFixed(int value, int factor) {
        return value * factor >> 6;
    }

private static int doubleValue(int value) {
        return value << 1;
    }

private static int triple(int value) {
        return (value << 1) + value;
    }

private static int quadruple(int value) {
        return value << 2;
    }

private static int fiveTimes(int value) {
        return (value << 2) + value;
    }

    /**
     * For direction 1 the control points are the neighbours of the segment from point i to i+1;
     * otherwise they are mirrored, so the curve runs from i to i-1.
     */
    private int splineStep(int segmentIndex, int travelled, int segmentLength) {
        if (this.lastSegment != segmentIndex) {
            this.lastSegment = segmentIndex;
            int pointCount = this.route.pointCount;

            if (
                this.direction == 1
            ) {
                Wand.splinePoints[0] = this.route.points[(pointCount + segmentIndex - 1) % pointCount];
                Wand.splinePoints[1] = this.route.points[(pointCount + segmentIndex) % pointCount];
                Wand.splinePoints[2] = this.route.points[(pointCount + segmentIndex + 1) % pointCount];
                Wand.splinePoints[3] = this.route.points[(pointCount + segmentIndex + 2) % pointCount];
            } else {
                Wand.splinePoints[0] = this.route.points[(pointCount + segmentIndex + 1) % pointCount];
                Wand.splinePoints[1] = this.route.points[(pointCount + segmentIndex) % pointCount];
                Wand.splinePoints[2] = this.route.points[(pointCount + segmentIndex - 1) % pointCount];
                Wand.splinePoints[3] = this.route.points[(pointCount + segmentIndex - 2) % pointCount];
            }

            // These are the Catmull-Rom cubic terms, each halved and scaled by 64 through the
            // shift by 5. At parameter 0 only D and H remain, giving the control point exactly in
            // fixed point.
            this.splineA = (
                -Game.pointX(Wand.splinePoints[0]) +
                this.triple(Game.pointX(Wand.splinePoints[1])) -
                this.triple(Game.pointX(Wand.splinePoints[2])) +
                Game.pointX(Wand.splinePoints[3])
            ) << 5;
            this.splineB = (
                this.doubleValue(Game.pointX(Wand.splinePoints[0])) -
                this.fiveTimes(Game.pointX(Wand.splinePoints[1])) +
                this.quadruple(Game.pointX(Wand.splinePoints[2])) -
                Game.pointX(Wand.splinePoints[3])
            ) << 5;
            this.splineC = (
                -Game.pointX(Wand.splinePoints[0]) +
                Game.pointX(Wand.splinePoints[2])
            ) << 5;
            this.splineD = this.doubleValue(Game.pointX(Wand.splinePoints[1])) << 5;
            this.splineE = (
                -Game.pointY(Wand.splinePoints[0]) +
                this.triple(Game.pointY(Wand.splinePoints[1])) -
                this.triple(Game.pointY(Wand.splinePoints[2])) +
                Game.pointY(Wand.splinePoints[3])
            ) << 5;
            this.splineF = (
                this.doubleValue(Game.pointY(Wand.splinePoints[0])) -
                this.fiveTimes(Game.pointY(Wand.splinePoints[1])) +
                this.quadruple(Game.pointY(Wand.splinePoints[2])) -
                Game.pointY(Wand.splinePoints[3])
            ) << 5;
            this.splineG = (
                -Game.pointY(Wand.splinePoints[0]) +
                Game.pointY(Wand.splinePoints[2])
            ) << 5;
            this.splineH = this.doubleValue(Game.pointY(Wand.splinePoints[1])) << 5;
        }

        // The parameter is in 64ths of the segment: travelled 30 of 60 gives 32, the halfway
        // point. The cubic is then evaluated in Horner form.
        int fixedTime = (travelled << 6) / segmentLength;
        int resultX = this.scaleFixed(this.scaleFixed(this.scaleFixed(this.splineA, fixedTime) + this.splineB, fixedTime) + this.splineC, fixedTime);
        // Adds the same offsets as reset so that route positions match the starting point.
        resultX += this.splineD + (this.offsetX + this.spriteOffsetX << 6);

        int resultY = this.scaleFixed(this.scaleFixed(this.scaleFixed(this.splineE, fixedTime) + this.splineF, fixedTime) + this.splineG, fixedTime);
        resultY += this.splineH + (this.offsetY + this.spriteOffsetY << 6);

        // The short casts keep positions exact only below 512 units, since 512 shifted left 6
        // reaches 32768.
        return Game.packPoint((short) resultX, (short) resultY);
    }

    private void moveTowardTarget(int deltaTime) {
        // The start used for direction and overshoot is always the centre point from reset, not
        // the current position, so the heading stays constant.
        int x = (160 + this.offsetX) << 6;
        int y = (120 + this.offsetY) << 6;
        int targetX = (
            Game.pointX(this.route.points[this.targetIndex]) +
            this.spriteOffsetX +
            this.offsetX) << 6;

        int targetY = (
            Game.pointY(this.route.points[this.targetIndex]) +
            this.spriteOffsetY +
            this.offsetY
        ) << 6;

        // 192 times deltaTime shifted right 6 is 3 fixed units per time unit; deltaTime 16 gives
        // 48, three quarters of a unit.
        int step = (12 << 4) * deltaTime >> 6;
        int dx = targetX - x;
        int dy = targetY - y;

        if (dx == 0 && dy == 0) {
            this.worldX = x;
            this.worldY = y;
            this.segmentIndex = this.targetIndex;
            this.travelled = 0;
        } else {
            int stepLength = step;
            int absDx = dx < 0 ? -dx : dx;
            int absDy = dy < 0 ? -dy : dy;

            // The larger axis gets the full step and the other a proportional share.
            if (absDx > absDy) {
                this.worldX += dx >= 0 ? stepLength : -stepLength;
                this.worldY += stepLength * dy / absDx;
            } else {
                this.worldX += stepLength * dx / absDy;
                this.worldY += dy >= 0 ? stepLength : -stepLength;
            }

            // Once the wand is farther from the start than the target is, it snaps to the target
            // and switches to route mode at targetIndex.
            if ((this.worldX - x) * (this.worldX - x) + (this.worldY - y) * (this.worldY - y)
                    > (targetX - x) * (targetX - x) + (targetY - y) * (targetY - y)) {
                this.worldX = targetX;
                this.worldY = targetY;
                this.segmentIndex = this.targetIndex;
                this.travelled = 0;
            }
        }

        this.screenX = (short) (this.worldX >> 6);
        this.screenY = (short) (this.worldY >> 6);
    }

    /**
     * Starts the reaction to an attempt at a facing; lastHit records whether it hit.
     */
    private void startReaction(int facing, boolean hit) {
        // moveTimer 0 starts the 500-unit reaction window shown by draw and drawBody.
        this.attemptFacing = facing;
        this.moveTimer = 0;
        this.lastHit = hit;
    }

    public final int checkAttack() {
        int wanted = -1;

        if (Game.isKeyHeld(16)) {
            wanted = this.facing;
            // Consuming key 16 makes one press count only once.
            Game.consumeKey(16);
        }

        // Because wanted is copied from facing, a press becomes a hit when facing is nonzero and a
        // miss when it is 0.
        if (wanted == -1) {
            return 0;
        } else if (this.moveTimer < 500 && this.attemptFacing == wanted) {
            return 0;
        } else if (wanted == this.facing && this.facing != 0) {
            this.startReaction(wanted, true);
            this.hitQuality = (byte) this.probeResult;
            // Effects spawn only in level state 1 with player kind 16; the third argument is 8 for
            // probeResult 1 and 25 otherwise.
            if (Game.level.state == 1 && Game.level.player.kind == 16) {
                if (this.probeResult == 1) {
                    this.effects.spawn(this.screenX - 6, this.screenY - 8, 8, 30, 700, 4, 10);
                } else {
                    this.effects.spawn(this.screenX - 6, this.screenY - 8, 25, 30, 700, 4, 10);
                }
            }
            this.hitState = 1;
            return 1;
        } else {
            this.hitState = -1;
            this.startReaction(wanted, false);
            return -1;
        }
    }
}
