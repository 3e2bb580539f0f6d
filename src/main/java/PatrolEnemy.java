// ============================================================
// PatrolEnemy — actor whose behaviour depends on kind:
//   kinds 2 and 3: play their animation from a random frame
//   other kinds: walk along the first referenced route region
//   kind 4 also draws an indicator above itself.
// ============================================================
public final class PatrolEnemy extends Actor {

  public int kind;
  public int  fixedX;   // fixed-point X for sub-pixel movement interpolation
  public int  fixedY;   // fixed-point Y
  /**
   * Closed paths only move forward, since the wrap check is for segIndex reaching count.
   */
  public byte step;      // +1 forward / −1 backward (used for open paths)
  public byte startState;
  public byte segIndex;   // current waypoint index



  public PatrolEnemy() { super((byte) 4); }

  public final void update(int dt) {
    // State 1 is the inactive state toggled by nextStep; it neither updates nor draws.
    if (state == 1) return;
    switch (state) {
      case 0: {
        stepAnimation(kind, dt);
        walkRoute(dt);
        return;
      }
      case 2: updateWait(dt);
        return;
      case 3:
        updateRun(dt);
        break;
    }
  }

  public final void resetState() { state = 1; }

  // ================================================================
  // Walk the path region — fixed-point linear interpolation between waypoints
  // ================================================================
  private void walkRoute(int dt) {
    if (entityIds == null || entityIds.length == 0) return;
    int raw = entityIds[0] & 0xFFFF;
    int slot = raw & 0xFFF;
    int page = raw >> 12;
    Region region = (Region) Game.level.entities[page][slot];
    int startPt = region.points[segIndex];
    // A closed path links the last waypoint back to waypoint 0; open paths rely on step turning at
    // each end so segIndex + step stays in range.
    int nextPt = region.closed && segIndex == region.count - 1 ? region.points[0] : region.points[segIndex + step];
    // Direction from startPt to nextPt
    int dx = Game.pointX(nextPt) - Game.pointX(startPt);
    int dy = Game.pointY(nextPt) - Game.pointY(startPt);
    int stepX, stepY;
    if (abs(dx) >= abs(dy)) {
      stepY = (dy << 6) / abs(dx);
      stepX = dx > 0 ? 64 : -64;
    } else {
      stepX = (dx << 6) / abs(dy);
      stepY = dy > 0 ? 64 : -64;
    }
    // Advance at speed 192, scaled by dt
    int scale = (192 * dt) >> 6;
    fixedX += (stepX * scale) >> 6;
    fixedY += (stepY * scale) >> 6;
    x = (short)(fixedX >> 6);
    y = (short)(fixedY >> 6);
    int dist    = abs(Game.pointX(nextPt) - Game.pointX(startPt)) + abs(Game.pointY(nextPt) - Game.pointY(startPt));
    int currDist = abs(x - Game.pointX(startPt)) + abs(y - Game.pointY(startPt));
    if (currDist >= dist) {
      segIndex += step;
      x = Game.pointX(nextPt);
      y = Game.pointY(nextPt);
      // Fixed-point is reset on each arrival so rounding drift does not build up over laps.
      fixedX = x << 6;
      fixedY = y << 6;
      // Open paths reverse at either end; closed paths wrap back to waypoint 0
      if (!region.closed) {
        if (segIndex == region.count - 1) step = -1;
        if (segIndex == 0)  { step = 1; }
      } else {
        // Wrapping happens after arrival at the last waypoint's successor, which is waypoint 0.
        if (segIndex == region.count) segIndex = 0;
      }
    }
  }

  // ================================================================
  // State 2: play animation 11, then return to state 0
  // ================================================================
  private void updateWait(int dt) {
    stepAnimation(11, dt);
    if (animationDone()) state = 0;
  }

  // ================================================================
  // State 3: play animation 12, then hide (state 4)
  // ================================================================
  private void updateRun(int dt) {
    stepAnimation(12, dt);
    if (animationDone()) state = 4;
  }

  // Toggles between state 0 and the inactive state 1
  public final void nextStep() {
    if (state == 1) { state = 0; return; }
    if (state == 0) state = 1;
  }

  // ================================================================
  // Render
  // ================================================================

  // Kind 2 is drawn in renderShadow; kind 4 adds an indicator above its bounds
  public final void render(Camera camera) {
    if (state == 1) return;
    if (state == 4) return;
    SpriteSheet spriteSheet = Assets.sheets[9];
    Rect rect = new Rect();
    switch (kind) {
      // Kind 2 draws nothing here; its sprite and overlay come from renderShadow.
      case 2: return;
      case 4:
        super.render(camera);
        fillHitbox(rect);
        if (Game.level.brightness < 128)
          spriteSheet.drawFrame(16, rect.left + rect.right >> 1, rect.top - 4 - spriteSheet.heights[16], 0, camera, false, 0);
        else
          spriteSheet.drawFrame(16, rect.left + rect.right >> 1, rect.top - 8 - spriteSheet.heights[16], 0, camera, false, 0);
        break;
      default: super.render(camera); break;
    }
  }

  // ================================================================
  // Kind 2 only: base sprite plus an overlay that alternates with the frame
  // ================================================================
  public final void renderShadow(Camera camera) {
    if (state == 1) return;
    if (state == 4) return;
    SpriteSheet spriteSheet = Assets.sheets[2];
    Frame animation = definition.slots[animIndex];
    // The third byte of the frame's first layer word is a vertical offset used to place the
    // overlay.
    byte baseOffset = (byte) (animation.layers[this.frame][0] >> 16 & 0xFF);
    switch (kind) {
      // Even frames draw overlay frame 10, odd frames frame 8, so the overlay alternates with the
      // animation.
      case 2: super.render(camera); if ((this.frame&1)==0) spriteSheet.draw(0, 10, x - 18, y + baseOffset - (spriteSheet.heights[0] >> 1) - 10, 1, camera);
              else spriteSheet.draw(0, 8, x - 18, y + baseOffset - (spriteSheet.heights[0] >> 1) - 10, 1, camera); break;
    }
  }
  // Initialization — reads kind and start state, then loads the sprite
  // ================================================================
  public final void init(short worldX, short worldY, byte templateId) {
    super.init(worldX, worldY, templateId);
    kind = Game.readByte();
    startState = Game.readByte();
    definition = Game.loadSprite((byte) 4, (byte) kind);
  }

  // ================================================================
  // reset — apply start state, then random frame or first path waypoint
  // ================================================================
  public final void reset() {
    state = startState;
    // Kinds 2 and 3 only animate in place, so the route setup below is skipped for them.
    if (kind == 3 || kind == 2) { stepAnimation(kind, 0); frame = (byte) Game.randomBetween(0, definition.slots[animIndex].frameCount - 1); applyFrame(); return; }
    setFrame(kind);
    if (entityIds != null && entityIds.length != 0) {
      // Start at the first waypoint of the referenced region
      int raw = entityIds[0] & 0xFFFF;
      int slot = raw & 0xFFF;
      int page = raw >> 12;
      Region  region = (Region) Game.level.entities[page][slot];
      x = Game.pointX(region.points[0]);
      y = Game.pointY(region.points[0]);
      fixedX = x << 6;
      fixedY = y << 6;
      // Walk direction starts forward, index begins at first waypoint
      segIndex = 0;
      step = 1;
    }
  }
}
