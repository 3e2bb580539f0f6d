/**
 * A camera that follows a target, is clamped against edge regions and can be shaken.
 */
public final class Camera {
    /**
     * Fixed-point copies of x and y with 6 fractional bits, so one unit is 64. step moves these
     * and takes x and y from them by shifting right 6, which lets motion of less than one unit per
     * call build up. follow, moveTo, setState and restoreState rebuild them whenever they set x
     * and y; for example, x = 10 gives panX = 640.
     */
    public int panX;
    public int panY;
    public short x;
    public short y;
    public short targetX;
    public short targetY;
    /**
     * Position that step eases x and y toward. setGoal clamps it against edge regions, while
     * moveTo and centerOn store it unclamped.
     */
    public short goalX;
    public short goalY;

    /**
     * Initialisers run in order, so width and height start at 320 by 240. Centring and edge
     * clamping use width and height, and setState or restoreState can change them.
     */
    public short viewWidth = 320, viewHeight = 240;
    public short width = this.viewWidth, height = this.viewHeight;

    public short savedX, savedY;
    public short savedTargetX, savedTargetY;
    public short savedWidth, savedHeight;
    /**
     * Set by moveTo so that the next step keeps the given goal instead of calling follow. step
     * clears it on each call, and while it is set clampToEdges measures from the goal's centre
     * rather than from the player.
     */
    public boolean moving;
    /**
     * -1 means no override.
     */
    public int speedOverride;
    /**
     * Index 0 to 3 from quadrantOf, chosen by the signs of the subject's motion or aim; it selects
     * where in the view the subject is placed.
     */
    public int quadrant;
    /**
     * Shake offsets applied by applyMotion; easeTimer times their reversals.
     */
    public short velocityX, velocityY;
    public int easeTimer;
    /**
     * While true, step does nothing at all, not even shake.
     */
    public boolean locked;

    public Camera() {
        this.targetX = 0;
        this.targetY = 0;
    }

    /**
     * Compares against goalX and goalY, not targetX and targetY.
     */
    public final boolean isAtTarget() {
        return this.x == this.goalX && this.y == this.goalY;
    }

    /**
     * Goals placed relative to the subject pass through here and are clamped, while moveTo and
     * centerOn skip clamping. The casts keep only the low 16 bits of larger values.
     */
    private void setGoal(int goalX, int goalY) {
        this.goalX = (short) goalX;
        this.goalY = (short) goalY;
        this.clampToEdges();
    }

    /**
     * Only strict signs count: when either delta is zero no test matches and the default 3 is
     * returned, the same as right and down. Example: dx 5, dy -2 gives 0; dx -5, dy 0 gives 3.
     */
    private static int quadrantOf(int dx, int dy) {
        int result = 3;
        if (dx > 0 && dy > 0) result = 3;
        if (dx < 0 && dy < 0) result = 2;
        if (dx > 0 && dy < 0) result = 0;
        if (dx < 0 && dy > 0) result = 1;
        return result;
    }

    public final void follow(Player2 subject, boolean instant) {
        switch (Game.level.state) {
            case 0:
            case 5:
                // A still subject takes its direction from the vector to its target. With no
                // target the quadrant keeps its previous value, which snapToTarget seeds from the
                // player's group.
                if (subject.dx == 0 && subject.dy == 0) {
                    if (subject.target != null) {
                        this.quadrant = quadrantOf(subject.target.x - subject.x, subject.target.y - subject.y);
                    }
                } else {
                    this.quadrant = quadrantOf(subject.dx, subject.dy);
                }

                // Each quadrant puts the subject at a fixed point of the view, farther from the
                // side it is heading to. Example: a subject at (500, 400) in quadrant 3 gives goal
                // (355, 322) before clamping, so it sits 145 from the left and 78 from the top.
                if (this.quadrant == 3) {
                    this.setGoal(subject.x - 145, subject.y - 78);
                }
                if (this.quadrant == 2) {
                    this.setGoal(subject.x - 175, subject.y - 186);
                }
                if (this.quadrant == 0) {
                    this.setGoal(subject.x - 145, subject.y - 186);
                }
                if (this.quadrant == 1) {
                    this.setGoal(subject.x - 175, subject.y - 78);
                }
                break;

            case 1:
                // Fixed placement that ignores motion; view mode 7 shifts the goal 12 units right.
                if (Game.viewMode == 7)
                    this.setGoal(subject.x - 88, subject.y - 170);
                else
                    this.setGoal(subject.x - 100, subject.y - 170);
                break;

            case 2:
                if (subject.dx == 0 && subject.dy == 0) {
                    // Without instant, this leaves goal and position untouched for a still kind
                    // 24.
                    if (subject.kind == 24 && !instant) {
                        return;
                    }
                    if (subject.kind == 25) {
                        // Centres the anchor using 160 and 120, half of the default 320 by 240
                        // view, rather than the current width and height. The break skips the
                        // quadrant placement but still reaches the instant snap.
                        this.setGoal(subject.anchor.x - 160, subject.anchor.y - 120);
                        break;
                    }
                    if (subject.kind == 28) {
                        this.quadrant = quadrantOf(subject.aimX - subject.fromX, subject.aimY - subject.fromY);
                    } else if (subject.mount != null && subject.kind == 22) {
                        SpriteSheet sheet = Assets.sheets[1];
                        this.quadrant = quadrantOf(
                            subject.mount.x + (sheet.widths[subject.mount.frame] >> 1) - subject.x,
                            subject.mount.y + (sheet.heights[subject.mount.frame] >> 1) - subject.y
                        );
                    }
                } else {
                    this.quadrant = quadrantOf(subject.dx, subject.dy);
                }

                if (this.quadrant == 3) {
                    this.setGoal(subject.x - 145, subject.y - 78);
                }
                if (this.quadrant == 2) {
                    this.setGoal(subject.x - 175, subject.y - 186);
                }
                if (this.quadrant == 0) {
                    this.setGoal(subject.x - 145, subject.y - 186);
                }
                if (this.quadrant == 1) {
                    this.setGoal(subject.x - 175, subject.y - 78);
                }
                break;

            case 3:
                this.setGoal(subject.x - 25, subject.y - 170);
                break;

            case 4:
                // Centres on the first entity of layer 9 through moveTo, always instantly, which
                // skips clamping and sets moving.
                this.moveTo(
                    (short) (Game.level.entities[9][0].x - (this.width >> 1)),
                    (short) (Game.level.entities[9][0].y - (this.height >> 1)),
                    true
                );
                break;
        }

        // Reached by every state except the early return. It copies the possibly clamped goal into
        // the position and pan, then resynchronises the level with the camera.
        if (instant) {
            this.x = this.goalX;
            this.y = this.goalY;
            this.panX = this.x << 6;
            this.panY = this.y << 6;
            Game.level.syncCamera();
        }
    }

    public final void snapToTarget() {
        // Seeds quadrant first, because follow keeps it when the player is still and has no
        // target.
        this.quadrant = Game.level.player.group;
        this.follow(Game.level.player, true);
        this.velocityX = 0;
        this.velocityY = 0;
        this.easeTimer = 0;
        this.moving = false;
        // Clearing shake, speed override, moving and locked after the snap leaves the camera at
        // rest, so the next step resumes following.
        this.speedOverride = -1;
        this.locked = false;
    }

    public final void centerOn(Entity target, boolean instant) {
        // Puts the target at the view centre; no edge clamping is applied.
        moveTo(
            (short) (target.x - (this.width >> 1)),
            (short) (target.y - (this.height >> 1)),
            instant
        );
    }

    /**
     * The goal survives only the next step, since step clears moving; after that follow takes over
     * again unless moveTo is called once more.
     */
    public final void moveTo(short goalX, short goalY, boolean instant) {
        this.moving = true;
        this.goalX = goalX;
        this.goalY = goalY;
        if (instant) {
            this.x = goalX;
            this.y = goalY;
            this.panX = this.x << 6;
            this.panY = this.y << 6;
        }
    }

    public final void step(int deltaTime) {
        if (this.locked) return;

        int speed = 7;
        // A speedOverride left set overrides the default of 7 for one step only and is then
        // cleared.
        if (this.speedOverride != -1) speed = this.speedOverride;
        this.speedOverride = -1;

        // Only while following: the goal is refreshed from the player and the speed grows to keep
        // pace. Example: default 7 and player pace 9 give 11.
        if (!this.moving) {
            this.follow(Game.level.player, false);
            if (Game.level.player.pace >= speed)
                speed = Game.level.player.pace + 2;
            // Kind 25 raises a speed of 8 or less to 10.
            if (Game.level.player.kind == 25 && 8 >= speed) {
                speed = 10;
            }
        }

        this.moving = false;
        int dx = this.goalX - this.x;
        int dy = this.goalY - this.y;

        // At the goal only shake is applied and x and y are not rebuilt from pan, so a shake
        // offset stays until a later step finds dx or dy nonzero and rebuilds them.
        if (dx == 0 && dy == 0) {
            this.applyMotion(deltaTime);
            return;
        }

        int goalPanX = this.goalX << 6;
        int goalPanY = this.goalY << 6;

        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        // The larger axis gets a step of 64, one unit in pan scale, and the other a proportional
        // share, so the path is straight. Example: dx 30, dy -10 gives steps 30, stepX 64 and
        // stepY -21 after truncation.
        int steps = absDx > absDy ? absDx : absDy;
        int stepX = (dx << 6) / steps;
        int stepY = (dy << 6) / steps;

        // Continuing the example with speed 7 and deltaTime 16: travel is 112, moveX is 112 pan
        // units (1.75 units), and moveY is -37, since the arithmetic shift rounds toward negative
        // infinity.
        int travel = speed * deltaTime;
        int moveX = (stepX * travel) >> 6;
        int moveY = (stepY * travel) >> 6;

        // Each axis is clamped at its goal so it never overshoots, and an axis already at its goal
        // does not move.
        if (this.panX < goalPanX) {
            this.panX += moveX;
            if (this.panX > goalPanX) this.panX = goalPanX;
        } else if (this.panX > goalPanX) {
            this.panX += moveX;
            if (this.panX < goalPanX) this.panX = goalPanX;
        }

        if (this.panY < goalPanY) {
            this.panY += moveY;
            if (this.panY > goalPanY) this.panY = goalPanY;
        } else if (this.panY > goalPanY) {
            this.panY += moveY;
            if (this.panY < goalPanY) this.panY = goalPanY;
        }

        // Position is the whole-unit part of pan. Shake is added afterwards, so it never enters
        // pan.
        this.x = (short) (this.panX >> 6);
        this.y = (short) (this.panY >> 6);
        this.applyMotion(deltaTime);
    }

    private void clampToEdges() {
        // Only regions of type 3 in layer 7 count, each a segment from points[0] to points[1];
        // count comes from layerSizes, not from the array length.
        Entity[] regions = Game.level.entities[7];
        short count = Game.level.layerSizes[7];

        int bestLeft = -1;
        int bestLeftDistance = 999999;
        int bestRight = -1;
        int bestRightDistance = 999999;
        int bestBottom = -1;
        int bestBottomDistance = 999999;

        // Reference point is the player, or the centre of the goal view while moving or for player
        // kind 25. The nearest edge of each kind is found relative to it.
        int targetX = Game.level.player.x;
        int targetY = Game.level.player.y;
        if (this.moving || Game.level.player.kind == 25) {
            targetX = this.goalX + (this.width >> 1);
            targetY = this.goalY + (this.height >> 1);
        }

        for (int regionIndex = 0; regionIndex < count; ++regionIndex) {
            Region region = (Region) regions[regionIndex];
            if (region.regionType != 3) continue;

            int startPoint = region.points[0];
            int endPoint = region.points[1];
            int deltaX = Game.pointX(endPoint) - Game.pointX(startPoint);
            int deltaY = Game.pointY(endPoint) - Game.pointY(startPoint);
            int distanceFromLine;

            // Mostly horizontal segments are bottom-edge candidates; the others, exact diagonals
            // included, are tested as side edges. The point's x or y must lie within the segment's
            // span.
            if ((deltaX < 0 ? -deltaX : deltaX) > (deltaY < 0 ? -deltaY : deltaY)) {
                if (
                    (Game.pointX(startPoint) <= targetX && targetX <= Game.pointX(endPoint)) ||
                    (Game.pointX(endPoint) <= targetX && targetX <= Game.pointX(startPoint))
                ) {
                    // The line's y at targetX; deltaX is nonzero here because its magnitude
                    // exceeds that of deltaY. Only lines at or below the point are kept, and the
                    // nearest wins.
                    distanceFromLine = Game.pointY(startPoint) +
                        (targetX - Game.pointX(startPoint)) *
                        (Game.pointY(endPoint) - Game.pointY(startPoint)) /
                        (Game.pointX(endPoint) - Game.pointX(startPoint));
                    int regionDistance;
                    if (targetY <= distanceFromLine && (regionDistance = distanceFromLine - targetY) < bestBottomDistance) {
                        bestBottomDistance = regionDistance;
                        bestBottom = regionIndex;
                    }
                }
            } else {
                if (
                    (Game.pointY(startPoint) <= targetY && targetY <= Game.pointY(endPoint)) ||
                    (Game.pointY(endPoint) <= targetY && targetY <= Game.pointY(startPoint))
                ) {
                    // The line's x at targetY. Direction sets the side: a downward segment is a
                    // left edge when the point is at or right of it, and an upward one is a right
                    // edge when the point is at or left of it.
                    int edgeX = Game.pointX(startPoint) +
                        (targetY - Game.pointY(startPoint)) *
                        (Game.pointX(endPoint) - Game.pointX(startPoint)) /
                        (Game.pointY(endPoint) - Game.pointY(startPoint));
                    distanceFromLine = targetX - edgeX;
                    int delta = distanceFromLine < 0 ? -distanceFromLine : distanceFromLine;
                    if (deltaY > 0) {
                        if (targetX >= edgeX && delta < bestLeftDistance) {
                            bestLeftDistance = delta;
                            bestLeft = regionIndex;
                        }
                    } else if (targetX <= edgeX && delta < bestRightDistance) {
                        bestRightDistance = delta;
                        bestRight = regionIndex;
                    }
                }
            }
        }

        int start;
        Region edge;
        int x0;
        int y0;
        int edgeDx;
        int edgeDy;
        int relX;
        int relY;
        // Order matters: right first, then bottom using the corrected goalX, then left. The sign
        // of the cross product of segment and corner offset gives the side. For an upward vertical
        // right edge it is negative when the view's bottom-right corner lies right of the line,
        // and goalX is moved so that corner sits on the line.
        if (bestRight != -1) {
            start = ((Region) regions[bestRight]).points[0];
            edge = (Region) regions[bestRight];
            x0 = Game.pointX(start);
            y0 = Game.pointY(start);
            edgeDx = Game.pointX(edge.points[1]) - x0;
            edgeDy = Game.pointY(edge.points[1]) - y0;
            relX = this.goalX + this.width - x0;
            relY = this.goalY + this.height - y0;
            if (relX * edgeDy - relY * edgeDx < 0) {
                this.goalX = (short) (x0 + (relY * edgeDx / edgeDy) - this.width);
            }
        }

        // Uses the bottom-left corner. For a segment drawn left to right the product is negative
        // when that corner is below the line, and goalY is raised so the corner lies on the line
        // at goalX.
        if (bestBottom != -1) {
            start = ((Region) regions[bestBottom]).points[0];
            edge = (Region) regions[bestBottom];
            x0 = Game.pointX(start);
            y0 = Game.pointY(start);
            edgeDx = Game.pointX(edge.points[1]) - x0;
            edgeDy = Game.pointY(edge.points[1]) - y0;
            relX = this.goalX - x0;
            relY = this.goalY + this.height - y0;
            if (relX * edgeDy - relY * edgeDx < 0) {
                this.goalY = (short) (y0 + (relX * edgeDy / edgeDx) - this.height);
                // Once a bottom-edge correction is made the left-edge test is skipped.
                return;
            }
        }

        // Uses the top-left corner. For a downward vertical left edge the product is negative when
        // that corner lies left of the line, and goalX is moved onto it.
        if (bestLeft != -1) {
            start = ((Region) regions[bestLeft]).points[0];
            edge = (Region) regions[bestLeft];
            x0 = Game.pointX(start);
            y0 = Game.pointY(start);
            edgeDx = Game.pointX(edge.points[1]) - x0;
            edgeDy = Game.pointY(edge.points[1]) - y0;
            relX = this.goalX - x0;
            relY = this.goalY - y0;
            if (relX * edgeDy - relY * edgeDx < 0) {
                this.goalX = (short) (x0 + (relY * edgeDx / edgeDy));
            }
        }
    }

    /**
     * Offsets go into x and y only, not pan, so when step rebuilds x and y from pan it drops the
     * previous offset before adding the next.
     */
    private void applyMotion(int deltaTime) {
        this.easeTimer += deltaTime;
        if (this.velocityX != 0) {
            this.x = (short) (this.x + this.velocityX);
            // Each time the timer passes 40, every nonzero velocity reverses and halves, so the
            // shake dies out: 8, -4, 2, -1, 0.
            if (this.easeTimer > 40) {
                this.velocityX = (short) (-this.velocityX);
                this.velocityX = (short) (this.velocityX >> 1);
            }
        }
        if (this.velocityY != 0) {
            this.y = (short) (this.y + this.velocityY);
            if (this.easeTimer > 40) {
                this.velocityY = (short) (-this.velocityY);
                this.velocityY = (short) (this.velocityY >> 1);
            }
        }
        // The timer runs even with no shake, and it resets only after both axes have used the same
        // test.
        if (this.easeTimer > 40) {
            this.easeTimer = 0;
        }
    }

    /**
     * Only position, target and size are saved; pan and goal are left out.
     */
    public final void saveState() {
        this.savedX = this.x;
        this.savedY = this.y;
        this.savedTargetX = this.targetX;
        this.savedTargetY = this.targetY;
        this.savedWidth = this.width;
        this.savedHeight = this.height;
    }

    /**
     * Pan is rebuilt from the new position so step continues from here; the goal is left as it
     * was.
     */
    public final void setState(short x, short y, short width, short height, short targetX, short targetY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.targetX = targetX;
        this.targetY = targetY;
        this.panX = this.x << 6;
        this.panY = this.y << 6;
    }

    /**
     * Rebuilding pan keeps step from pulling the view back to the position held before the
     * restore.
     */
    public final void restoreState() {
        this.x = this.savedX;
        this.y = this.savedY;
        this.targetX = this.savedTargetX;
        this.targetY = this.savedTargetY;
        this.width = this.savedWidth;
        this.height = this.savedHeight;
        this.panX = this.x << 6;
        this.panY = this.y << 6;
    }

    public final void setVelocity(short velocityX, short velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Restarting the timer gives the first swing a full interval before its first reversal.
        this.easeTimer = 0;
    }
}
