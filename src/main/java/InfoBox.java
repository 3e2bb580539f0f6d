/**
 * Holds one text box's settings and draws it in one of three ways: display mode 4 over a black
 * strip near the bottom, mode 5 as bare text, and any other mode as a bordered banner with an
 * optional portrait placed by modes 1 to 3. In every way, flag 1 anchors the text at x 317, flag 4
 * at 160, and otherwise at 3. drawAt instead draws the text at the position scaled down by 64.
 */
public final class InfoBox {
    public int textId;    // -1 if none
    public byte flags;
    public int posX, posY;  // position in world (multiplied by 64)
    public int primaryId;
    public int portraitId = -1; // sprite frame, -1 if none
    public byte layoutMode; // 2 places the banner sprite on the right
    public byte displayMode;

    /**
     * layoutMode and displayMode stay 0, which gives a banner at the top of the screen (bannerY
     * 0).
     */
    public InfoBox() {
        this.primaryId = -1;
        this.textId = -1;
        this.posX = -1;
        this.posY = -1;
        this.flags = -1;
    }

    /**
     * The parameter order puts displayMode before layoutMode.
     */
    public final void setFields(int primaryId, int portraitId, int textId, byte flags,
                         int posX, int posY, byte displayMode, byte layoutMode) {
        this.primaryId = primaryId;
        this.portraitId = portraitId;
        this.textId = textId;
        this.flags = flags;
        this.posX = posX;
        this.posY = posY;
        this.layoutMode = layoutMode;
        this.displayMode = displayMode;
    }

    public final void drawInfo(Camera camera) {
        Game.setTextFont((byte) 0, 0);

        // Mode 4: drawn over a black panel at the bottom of the screen
        if (this.displayMode == 4) {
            if (this.textId == -1) return;
            Game.prepareText(this.textId, this.flags, 314);
            Game.canvas.setColor(0, 0, 0);
            Game.canvas.fillRect(0, 181, 320, 47);

            int y;
            // Flag 2 wins over flag 8; flag 8 bottom-aligns the text at 237 - textHeight, so
            // textHeight 20 gives 217.
            if ((this.flags & 2) == 2) {
                y = 214;
            } else if ((this.flags & 8) == 8) {
                y = 237 - Game.textHeight;
            } else {
                y = 196;
            }

            if ((this.flags & 1) == 1) {
                // Mode 4 lifts the text 12 pixels; the default row gives 196 - 12 = 184, inside
                // the panel that starts at 181.
                Game.drawText(this.textId, 317, y - 12, this.flags, camera, 314);
            } else if ((this.flags & 4) == 4) {
                Game.drawText(this.textId, 160, y - 12, this.flags, camera, 314);
            } else {
                Game.drawText(this.textId, 3, y - 12, this.flags, camera, 314);
            }
            return;
        }

        // Mode 5: drawn without a background
        if (this.displayMode == 5) {
            if (this.textId == -1) return;
            Game.prepareText(this.textId, this.flags, 314);

            int y;
            // Same flag order as mode 4 but without the 12-pixel lift: flag 2 gives 120 and the
            // default gives 3.
            if ((this.flags & 2) == 2) {
                y = 120;
            } else if ((this.flags & 8) == 8) {
                y = 237 - Game.textHeight;
            } else {
                y = 3;
            }

            if ((this.flags & 1) == 1) {
                Game.drawText(this.textId, 317, y, this.flags, camera, 314);
            } else if ((this.flags & 4) == 4) {
                Game.drawText(this.textId, 160, y, this.flags, camera, 314);
            } else {
                Game.drawText(this.textId, 3, y, this.flags, camera, 314);
            }
            return;
        }

        // Standard banner rendering
        int offsetX = 1;
        if (this.layoutMode == 2) {
            offsetX = 282;
        }

        int textOffset = 4;
        // A portrait moves the text 8 below the banner top instead of 4.
        if (this.portraitId != -1) {
            textOffset = 8;
        }

        int totalHeight = 0;
        if (this.displayMode == 3) {
            // Mode 3 takes its height from Game.panelSpan and never calls prepareText.
            totalHeight = Game.panelSpan;
        } else {
            if (this.portraitId != -1) {
                // Height adds up the parts present: portrait 7, the text textHeight + 1, then 9. With
                // both parts and textHeight 12 that is 7 + 13 + 9 = 29.
                totalHeight = 7;
                textOffset = 8;
            }
            if (this.textId != -1) {
                Game.prepareText(this.textId, this.flags, 314);
                totalHeight += Game.textHeight + 1;
            }
            totalHeight += 9;
        }

        int bannerY;
        if (this.displayMode == 1) {
            // Mode 1 leaves 28 lines above for the portrait drawn at bannerY - 28; without one the
            // banner moves up to 1.
            bannerY = 29;
            if (this.portraitId == -1) {
                bannerY -= 28;
            }
        } else if (this.displayMode == 2) {
            // Centred on 240 lines: height 29 gives (240 - 29) >> 1 = 105.
            bannerY = (240 - totalHeight) >> 1;
        } else if (this.displayMode == 3) {
            // Sits Metrics.padding above the bottom of the 240 lines.
            bannerY = 240 - totalHeight - Metrics.padding;
        } else {
            bannerY = 0;
        }

        // This return comes only after the panel mode is set and the layout is worked out. With
        // neither a portrait nor a text nothing is drawn.
        if (this.portraitId == -1 && this.textId == -1) return;

        Game.canvas.setColor(0, 0, 0);
        Game.canvas.fillRect(0, bannerY, 320, totalHeight);
        Game.canvas.setColor(206, 138, 49);
        Game.canvas.drawRect(0, bannerY, 319, totalHeight - 1);

        // The portrait comes from sheet 22 and sits 28 above the banner, at x 1 or, with
        // layoutMode 2, at 282.
        if (this.portraitId != -1) {
            SpriteSheet sprites = Assets.sheets[22];
            sprites.drawFrame(this.portraitId, offsetX, bannerY - 28, 0, camera, true, 0);
        }

        if (this.textId != -1) {
            if ((this.flags & 1) == 1) {
                Game.drawText(this.textId, 317, bannerY + textOffset, this.flags, camera, 314);
            } else if ((this.flags & 4) == 4) {
                Game.drawText(this.textId, 160, bannerY + textOffset, this.flags, camera, 314);
            } else {
                Game.drawText(this.textId, 3, bannerY + textOffset, this.flags, camera, 314);
            }
        }
    }

    public final void drawAt(Camera camera) {
        // >> 6 divides by 64, so 6400 becomes 100; -1 replaces the 314 passed elsewhere.
        Game.drawText(this.textId, this.posX >> 6, this.posY >> 6, this.flags, camera, -1);
    }
}
