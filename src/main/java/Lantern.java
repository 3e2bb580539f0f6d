/**
 * A light source in the level.
 */
public final class Lantern extends Entity {
    /**
     * Frame index in sprite sheet 1; frames 0 and 1 are drawn as four quadrants, and any other
     * frame is drawn once.
     */
    public byte frame;
    public byte shade;
    /**
     * Working brightness used for drawing and lighting, with maxLevel as the level that relight,
     * fade and reset return to.
     */
    public short currentLevel;
    public short maxLevel;
    public boolean isLit;
    public boolean hasAltShade;
    /**
     * Shared timer for both the relight wait of 6000 and the fade wait of 10000.
     */
    public int elapsed;

    public Lantern() {
        super((byte) 2);
    }

    public final void init(short x, short y, byte templateId) {
        super.init(x, y, templateId);
        this.frame = Game.readByte();
        this.shade = (byte) Game.readShort();
        this.currentLevel = Game.readShort();
        // The two flags are read in this order; a lit lantern always ends up with hasAltShade set.
        this.hasAltShade = Game.nextFlag();
        this.isLit = Game.nextFlag();
        if (this.isLit) {
            this.hasAltShade = true;
        }
        // The level read at load becomes the ceiling that relighting and fading restore to.
        this.maxLevel = this.currentLevel;
    }

    public final void render(Camera camera) {
        final SpriteSheet sprites = Assets.sheets[1];
        switch (frame) {
            case 0:
            case 1:
                // The four quadrants use variants 0 to 3 and are offset by one frame width or
                // height, so the drawn image is twice the frame size each way.
                sprites.drawFrame(frame, shade, currentLevel, x, y, 0, camera);
                sprites.drawFrame(frame, shade, currentLevel, x, y + sprites.heights[frame], 2, camera);
                sprites.drawFrame(frame, shade, currentLevel, x + sprites.widths[frame], y, 1, camera);
                sprites.drawFrame(frame, shade, currentLevel, x + sprites.widths[frame],
                        y + sprites.heights[frame], 3, camera);
                break;
            default:
                sprites.drawFrame(frame, shade, currentLevel, x, y, variant, camera);
        }
    }

    private void updateRelight(int delta) {
        // The timer stops growing once it reaches the wait, so it cannot overflow while the
        // lantern sits unlit.
        if (elapsed < 6000) {
            elapsed += delta;
        }
        if (elapsed >= 6000 && isLit) {
            Camera cam = Game.level.camera;
            // The offset is taken from the centre of the view.
            int dx = cam.x + (cam.width >> 1) - x;
            int dy = cam.y + (cam.height >> 1) - y;

            // Larger of the two axis offsets, so the test region around the view centre is a
            // square, not a circle.
            final int distMag = abs(dx) >= abs(dy) ? abs(dx) : abs(dy);
            if (distMag < 400) {
                // Within range, relighting also needs the lantern below its ceiling and the player
                // not in state 1; otherwise it stays in state 1 and retries on later updates.
                if (currentLevel < maxLevel && Game.level.player.state != 1) {
                    if (entityIds != null) {
                        for (int id = 0; id < entityIds.length; id++) {
                            // The upper bits of a link give the entity group and the low 12 bits
                            // the index; linked type 4 entities that are not in state 0 move to
                            // state 2, and linked lanterns are restored to their ceiling and set
                            // idle.
                            int refId = entityIds[id] & 0xFFFF;
                            int type = refId >> 12;
                            Entity target;
                            if (type == 4) {
                                target = Game.level.entities[type][refId & 0xFFF];
                                if (target.state != 0) {
                                    target.state = 2;
                                }
                            }
                            if (type == 2) {
                                target = Game.level.entities[type][refId & 0xFFF];
                                ((Lantern) target).currentLevel = ((Lantern) target).maxLevel;
                                target.state = 0;
                            }
                        }
                    }
                    currentLevel = maxLevel;
                    Registry.dirty = true;
                } else if (currentLevel == maxLevel) {
                    // Already at the ceiling, so there is nothing to relight and the lantern goes
                    // idle.
                    state = 0;
                }
            } else {
                // Out of range, linked entities and this lantern are restored at once, with no
                // player check and without setting Registry.dirty.
                if (entityIds != null) {
                    for (int id = 0; id < entityIds.length; id++) {
                        int refId = entityIds[id] & 0xFFFF;
                        int type = refId >> 12;
                        Entity target;
                        if (type == 4) {
                            target = Game.level.entities[type][refId & 0xFFF];
                            if (target.state != 0) {
                                target.state = 2;
                            }
                        }
                        if (type == 2) {
                            target = Game.level.entities[type][refId & 0xFFF];
                            ((Lantern) target).currentLevel = ((Lantern) target).maxLevel;
                            target.state = 0;
                        }
                    }
                }
                currentLevel = maxLevel;
                state = 0;
            }
        }
    }

    private void updateFade(int delta) {
        // After 10000 the level is clamped down to the ceiling in one step, and the lantern goes
        // idle on the following update.
        if (elapsed < 10000) {
            elapsed += delta;
        }
        if (elapsed >= 10000) {
            if (currentLevel > maxLevel) {
                currentLevel = maxLevel;
                Registry.dirty = true;
            } else {
                state = 0;
            }
        }
    }

    /**
     * Brightens to 255 in a single step, then hands over to fading with the timer cleared.
     */
    private void updateBrighten() {
        // Levels of 250 and above count as already bright, so a lantern at 252 goes straight to
        // fading.
        if (currentLevel < 250) {
            currentLevel = 255;
            Registry.dirty = true;
        } else {
            state = 2;
            elapsed = 0;
        }
    }

    public final void update(int delta) {
        switch (state) {
            case 1:
                updateRelight(delta);
                break;
            case 2:
                updateFade(delta);
                break;
            case 3:
                updateBrighten();
        }
    }

    /** Worked by the player: brightens (state 3). */
    public final void nextStep() {
        state = 3;
    }

    /** Worked by the player: goes out, and after 6000 ms relights (state 1). */
    public final void prevStep() {
        // Going dark zeroes the level and the timer so the 6000 wait in state 1 starts from now.
        currentLevel = 0;
        elapsed = 0;
        state = 1;
        Registry.dirty = true;
    }

    public final void reset() {
        currentLevel = maxLevel;
        // A relight started after a reset skips the wait.
        elapsed = 6000;
        state = 0;
    }

    public final int lightAt(int localX, int localY, int px, int py, byte flipFlags) {
        // A dark lantern gives no light, so no sprite lookup is needed.
        if (currentLevel == 0) {
            return 0;
        }

        final SpriteSheet sprites = Assets.sheets[1];
        int flipX = 0;
        int stepX = 1;
        int flipY = 0;
        int stepY = 0;
        int baseOffset = sprites.frameOffsets[frame];

        final int palOffset = this.shade << 8;
        final int fw = sprites.widths[frame], fh = sprites.heights[frame];

        // Horizontal flipping starts at the last column and walks leftwards; vertical flipping
        // likewise starts at the last row and steps back one row width.
        if ((flipFlags & 1) != 0) {
            flipX = fw - 1 - flipX;
            stepX = -1;
        }
        stepY = fw;
        if ((flipFlags & 2) != 0) {
            flipY = fh - 1 - flipY;
            stepY = -fw;
        }

        // Unflipped example: width 16, frame origin at 10,20 and point 13,22 give base + 2 * 16 +
        // 3 = base + 35.
        int pixelIdx = baseOffset + flipY * fw + flipX + stepY * (py - localY) + stepX * (px - localX);
        // Points left or right of the frame, and indices outside its slice of the shared pixel
        // array, count as no light.
        if (px < localX || px >= localX + fw || pixelIdx < sprites.frameOffsets[frame]
                || pixelIdx >= sprites.frameOffsets[frame] + fw * fh) {
            return 0;
        }

        short pixelVal = (short) (sprites.pixels[pixelIdx] & 255);
        int adjustedVal;
        // Idle lanterns with hasAltShade are shaded by their ceiling rather than the working
        // level; the pixel value drops by 255 minus the level, so level 255 leaves it unchanged
        // and level 200 lowers it by 55.
        if (hasAltShade && state == 0) {
            adjustedVal = (short) (pixelVal - (255 - maxLevel));
        } else {
            adjustedVal = (short) (pixelVal - (255 - currentLevel));
        }

        // Values of 1 or below, including those driven negative by a low level, give no light.
        if (adjustedVal <= 1) {
            return 0;
        }

        // weighted luminance of the 5-bit RGB palette entry
        short rgb = Game.palette[palOffset + adjustedVal];
        // The weights total 1000, so full white gives 31 * 1000 = 31000, and shifting by 9 yields
        // 60, the largest result.
        int lum = (rgb >> 10 & 0x1F) * 299 + (rgb >> 5 & 0x1F) * 587 + (rgb & 0x1F) * 114;
        return lum >> 9;
    }

    /**
     * True when the frame centre lies inside the half-open rectangle of the camera's view.
     */
    public final boolean isInView() {
        final SpriteSheet sprites = Assets.sheets[1];
        final Camera camera = Game.level.camera;
        // The frame centre is used, so a lantern counts as in view once half its frame crosses the
        // view edge.
        int cx = x + (sprites.widths[frame] >> 1);
        int cy = y + (sprites.heights[frame] >> 1);
        if (camera.x <= cx && cx < camera.x + camera.width
                && camera.y <= cy && cy < camera.y + camera.height) {
            return true;
        }
        return false;
    }
}
