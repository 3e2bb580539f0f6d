// ============================================================
// Chaser — route-driven actor whose behaviour depends on mode:
//   mode 0: walks between route vertices while a countdown runs
//   mode 1: steps through frames; clips its route to the view when finished
//   mode 2: steps through segments with a colour blend and a ring of helper actors
//   modes 3–5: takes hits, flashes, then disappears
// ============================================================
public final class Chaser extends Actor {

  public int  pointIndex;    // target index that pathIndex moves toward
  public int  pathIndex;     // current route vertex / segment index
  public Region route;        // the route followed in mode 0
  public int[] frameIndices;
  public byte mode;          // behaviour selector read at init (0..5)
  public boolean finished;

  // Position in 1/64 units, for sub-pixel movement between route vertices
  public int xFixed, yFixed;
  public boolean active;

  // General-purpose countdown timer
  public int timer = 0;
  public int phaseTime;
  // Ten shared helper actors, laid out and drawn in mode 2
  public static Actor[] pool = null;
  public boolean       poolAnimated;   // pool was animated this frame and is drawn
  public short  blend;       // 5:5:5 colour blended from segment[pathIndex]'s value
  // toward segment[pathIndex+1]'s value as phaseTime climbs from 0 to 256.
  public int moveTime;
  public short offsetY;

  public Chaser() {
    super((byte) 9);
    active = true;
    phaseTime = 0;
    initPool();
  }

  // ================================================================
  // Initialization
  // ================================================================

  public final void init(short worldX, short worldY, byte templateId) {
    super.init(worldX, worldY, templateId);
    mode = Game.readByte();
    frameIndices = new int[3];
    for (int i = 0; i < 3; i++) frameIndices[i] = Game.readByte();
    definition = Game.loadSprite((byte) 9, mode);
    if (mode == 2) layoutPool();
  }

  // Resolves the packed link stored in entityIds[index]
  private Entity linkedEntity(int index) {
    // The low 16 bits pack a page in the top 4 bits and a slot in the low 12, e.g. 0x3005 gives
    // page 3, slot 5.
    int raw = entityIds[index] & 0xFFFF;
    int slot = raw & 0xFFF;
    int page = raw >> 12;
    return Game.level.entities[page][slot];
  }

  // Full reset; in mode 0 the actor starts walking right away
  public final void resetState() {
    reset();
    if (mode == 0) state = 1;
  }

  // Builds the 10 shared helper actors if they do not exist yet.
  // Their positions are set in layoutPool().
  private static void initPool() {
    // The pool is static and shared by every Chaser, so it is built once and a mode-2 chaser's
    // layout stays when more Chasers are made.
    if (pool != null) return;
    pool = new Actor[10];
    Sprite sprite = new Sprite();
    sprite.sheet = Assets.sheets[16];
    sprite.slots = Assets.frameSets[12];
    for (int i = 0; i < 10; i++) { Actor a = pool[i] = new Actor((byte) 0); a.definition = sprite; }
  }

  /**
   * Positions are fixed offsets from this actor, so this must run after init has set x and y.
   */
  private void layoutPool() {
    for (int i = 0; i < 10; i++) {
      Actor a = pool[i];
      a.setFrame(3);
      // A random starting frame keeps the helpers from animating in step.
      a.frame = (byte) Game.randomBetween(0, 3);
      a.applyFrame();
    }
    pool[0].x = x;     pool[0].y = (short)(y-4);
    pool[1].x = (short)(x-4);      pool[1].y = (short)(y-10);
    pool[2].x = (short)(x-10);      pool[2].y = (short)(y-12);
    pool[3].x = (short)(x+1);      pool[3].y = (short)(y-15);
    pool[4].x = (short)(x-12);      pool[4].y = (short)(y-6);
    pool[5].x = (short)(x-6);      pool[5].y = (short)(y-4);
    pool[6].x = x;     pool[6].y = y;
    pool[7].x = (short)(x+3);      pool[7].y = (short)(y-9);
    pool[8].x = (short)(x+4);      pool[8].y = (short)(y-9);
    pool[9].x = (short)(x+10);      pool[9].y = (short)(y-7);
  }

  private void advancePool(int dt) {
    poolAnimated = true;
    for (int i = 0; i < 10; i++) pool[i].stepAnimation(3, dt);
  }

  private static void drawPool(Camera cam) {
    for (int i = 0; i < 10; i++) pool[i].render(cam);
  }

  // Moves the fixed-point position from fromPoint toward toPoint along
  // the dominant axis; snaps to the target and returns true once it is reached.
  private boolean stepToward(int fromPoint, int toPoint, int dt) {
    int dx = Game.pointX(toPoint) - Game.pointX(fromPoint);  // X difference between the points
    int dy = Game.pointY(toPoint) - Game.pointY(fromPoint);  // Y difference between the points
    int stepX, stepY;
    // Dividing by the larger axis keeps the minor step within ±64 and never divides by zero unless
    // both differences are zero.
    if (Entity.abs(dx) >= Entity.abs(dy)) {
      // Horizontal dominant — march along X, derive Y from slope ratio
      stepY = (dy << 6) / Entity.abs(dx);
      stepX = dx > 0 ? 64 : -64;
    } else {
      // Vertical dominant — march along Y, derive X from slope ratio
      stepX = (dx << 6) / Entity.abs(dy);
      stepY = dy > 0 ? 64 : -64;
    }
    int scale = (128 * dt) >> 6;
    xFixed += (stepX * scale) >> 6;
    yFixed += (stepY * scale) >> 6;
    x = (short)(xFixed >> 6);
    y = (short)(yFixed >> 6);
    // If current distance ≥ total distance, snap to target vertex
    int totalDist = Entity.abs(Game.pointX(toPoint) - Game.pointX(fromPoint))
                  + Entity.abs(Game.pointY(toPoint) - Game.pointY(fromPoint));
    // Distances are compared as Manhattan lengths from the start point, so overshooting in one
    // call still counts as arrival.
    int currDist  = Entity.abs(x - Game.pointX(fromPoint))
                  + Entity.abs(y - Game.pointY(fromPoint));
    // Snapping reloads xFixed and yFixed, so the next segment starts on the vertex and no
    // overshoot carries over.
    if (currDist >= totalDist) { x = Game.pointX(toPoint); y = Game.pointY(toPoint); xFixed = x << 6; yFixed = y << 6; return true; }
    return false;
  }

  // ================================================================
  // Update dispatch
  // ================================================================

  // Decrements the timer. Returns true when it drops below zero; it is then clamped to 0.
  private boolean countdown(int dt) {
    timer -= dt;
    if (timer < 0) { timer = 0; return true; }
    return false;
  }

  public final void update(int dt) {
    switch (mode) {
      case 0: updateWalk(dt);    return;
      case 1:
        // Keep the camera on this actor while the player (state 29) targets it
        if (Game.level.player.state == 29 && Game.level.player.target == this)
          Game.level.camera.centerOn(this, true);
        break;
      case 2: updateSegments(dt); return;
      case 3: case 4: case 5: updateHits(dt); return;
      default: break;
    }
  }

  // ================================================================
  // Update: mode 0 — walk along the route while the countdown runs
  // ================================================================

  private void updateWalk(int dt) {
    stepAnimation(0, dt);
    // Second referenced entity, taken over when the countdown expires
    Actor3 catcher = (Actor3) linkedEntity(1);
    Camera camera = Game.level.camera;
    Player2 player = Game.level.player;

    switch (state) {
      case 0: return;

      case 1:
        // On the last leg the countdown keeps running while the actor walks, so the final stretch
        // is timed as well.
        if (pointIndex == route.count - 1) {
          if (pathIndex == pointIndex - 1) {
            camera.centerOn(this, false);
            // The result is ignored here, so expiry on the last leg does not hand over to the
            // linked entity.
            countdown(dt);
            break;  // continue with the position update below
          }
          if (x == Game.pointX(route.points[pathIndex]) && y == Game.pointY(route.points[pathIndex]) && pathIndex == pointIndex) {
            finished = true;
            state = 0;
            return;
          }
        }
        // Countdown expired: switch the linked entity and the player over
        if (countdown(dt)) {
          catcher.state = 2;
          catcher.waitTimer = 0;
          player.state = 15;
          state = 2;
          return;
        }
        camera.centerOn(this, false);
        break;

      // Player faces the linked entity; camera centres between the two
      case 2:
        Game.level.pendingCommand = 12;
        player.facing = player.facingFor(catcher.x - player.x, catcher.y - player.y);
        // Centres the view on the midpoint of the two, less half the view's size.
        camera.moveTo((short)(((catcher.x + player.x) >> 1) - (camera.width >> 1)),
                (short)(((catcher.y + player.y) >> 1) - (camera.height >> 1)), false);
        return;
    }

    // Already standing on the target vertex
    if (x == Game.pointX(route.points[pathIndex]) && y == Game.pointY(route.points[pathIndex]) && pathIndex == pointIndex) return;

    // Walking backward steps from vertex pathIndex+1 to pathIndex, so pathIndex must stay below
    // route.count - 1 here.
    if (pointIndex <= pathIndex) {
      // Moving backward — step toward previous vertex
      if (stepToward(route.points[pathIndex + 1], route.points[pathIndex], dt) && pointIndex < pathIndex) pathIndex--;
    } else {
      // Moving forward — step toward next vertex
      if (stepToward(route.points[pathIndex], route.points[pathIndex + 1], dt))   { pathIndex++; if (pathIndex == route.count - 1) finished = true; }
    }
  }

  // ================================================================
  // Update: mode 2 — segment stepping with helper actors and colour blend
  // ================================================================

  private void updateSegments(int dt) {
    // Once the countdown expires before the last segment, the defeat is taken once and the rest of
    // the update is skipped for every later frame.
    if (pointIndex != Game.level.lastSegment && !finished && countdown(dt)) {
      Game.playSound(11);
      Game.stopSound(18);
      finished = true;
    }
    if (finished && pointIndex != Game.level.lastSegment) return;

    short[] colors = Game.level.segmentColors;
    // Cleared every frame so drawPool only runs on frames where a state animated the pool.
    poolAnimated = false;

    switch (state) {

      // Idle — decide whether to advance or step back
      case 0:
        advancePool(dt);
        stepAnimation(definition.moveAnim, dt);
        if (pathIndex == Game.level.lastSegment) {
          finished = true;
        } else if (pathIndex < pointIndex) { state = 1; moveTime = 0; }
        else if (pathIndex > pointIndex) { state = 4; Game.holdPosition(); }
        break;

      // Marker moves until moveTime reaches 7680
      case 1:
        advancePool(dt);
        // With dt = 64 this adds 640, so 7680 is reached after 12 such calls.
        moveTime += (640 * dt) >> 6;
        if (moveTime >= 7680) { state = 2; Game.playSound(2); }
        break;

      // Play the attackAnim animation, then start blending
      case 2:
        stepAnimation(definition.attackAnim, dt);
        if (animationDone()) { phaseTime = 0; state = 3; }
        break;

      // Blend from the current segment's colour to the next one
      case 3:
        advancePool(dt);
        stepAnimation(definition.moveAnim, dt);
        phaseTime += dt;
        blend = (short)(blendColor(colors[pathIndex], colors[pathIndex + 1], phaseTime) & 0xFFFF);
        // Blend completes when the next segment's colour is reached
        if (blend == colors[pathIndex + 1]) {
          pathIndex++;
          state = 0;  // back to idle
        }
        break;

      // Step back: play stepBackAnim, shaking the camera on frame 0
      case 4:
        // The shake is applied on frames where the animation advances onto frame 0.
        if (stepAnimation(definition.stepBackAnim, dt) && frame == 0)
          Game.level.camera.setVelocity((short) 4, (short) -4);
        if (animationDone()) state = 0;
        break;
    }

    // offsetY drifts back toward 0
    if (offsetY < 0) { offsetY += (8 * dt) >> 6; if (offsetY > 0) offsetY = 0; }
    else if (offsetY > 0) { offsetY -= (8 * dt) >> 6; if (offsetY < 0) offsetY = 0; }
  }

  // ================================================================
  // Update: modes 3–5
  // ================================================================

  private void updateHits(int dt) {
    if (state == 0) {
      stepAnimation(definition.moveAnim, dt);
    } else if (state == 1) {
      // Hit animation
      stepAnimation(definition.hitAnim, dt);
      if (animationDone()) { state = 2; phaseTime = 0; }
    } else if (state == 2) {
      // Flash for two seconds, then disappear
      phaseTime += dt;
      // The flash period in render is 200, so two seconds gives ten on/off cycles.
      if (phaseTime > 2000) { state = 3; phaseTime = 0; }
    }
  }

  // ================================================================
  // Render — base sprite plus an indicator above the actor
  // ================================================================

  public final void render(Camera camera) {
    if (Game.screenId == 18) return;
    switch (mode) {
      case 2:
        super.render(camera);
        if (poolAnimated) drawPool(camera);
        break;
      case 3: case 4: case 5:
        // Hidden in state 3, and on odd 200-unit periods of state 2 to blink.
        if (state == 3 || (state == 2 && (phaseTime / 200 & 1) != 0)) return;
        super.render(camera);
        return;
      default: super.render(camera); break;
    }
    if (mode == 0 && state == 2) return;
    if (Game.level.player.state != 29 && !finished) {
      SpriteSheet sheet = Assets.sheets[9];
      Rect bounds = new Rect();
      fillHitbox(bounds);
      // The indicator sits 4 units above the bounds, or 8 when brightness is 128 or more.
      if (Game.level.brightness < 128) sheet.drawFrame(16, x - (sheet.widths[16] >> 1), bounds.top - 4 - sheet.heights[16], 0, camera, false, 0);
      else                      sheet.drawFrame(16, x - (sheet.widths[16] >> 1), bounds.top - 8 - sheet.heights[16], 0, camera, false, 0);
    }
  }

  public final void renderMarker(Camera camera) {
    // The marker's vertical position is moveTime in whole units minus 20, so it moves down as
    // moveTime grows.
    Assets.sheets[23].drawFrame(Game.level.segmentFrames[pathIndex], 155, (moveTime >> 6) - 20, 0, camera, true, 0);
  }

  // Resets the actor for its mode
  public final void reset() {
    finished = false;
    active = true;
    switch (mode) {
      case 0:
        // The mode 0 countdown starts at 12000 each time the actor is reset.
        timer = 12000;
        route = (Region) linkedEntity(0);
        pathIndex     = 0;
        pointIndex     = 0;
        int startPt = route.points[pathIndex];
        x = Game.pointX(startPt);
        y = Game.pointY(startPt);
        // Fixed-point must be reseeded from the pixel position or stepToward would resume from
        // stale values.
        xFixed      = x << 6;
        yFixed      = y << 6;
        state = 0;
        return;

      case 1:
        setFrame(definition.attackAnim);
        if (entityIds != null && entityIds.length > 0) route = (Region) linkedEntity(0);
        return;

      case 2:
        setFrame(0);

        state      = 0;
        pathIndex   = 0;
        pointIndex  = 0;
        // The blend starts on the first segment's colour so state 3 blends from a matching value.
        blend    = Game.level.segmentColors[pathIndex];

        timer    = Game.level.introTime;
        return;

      case 3: case 4: case 5:
        x = spawnX;
        y = spawnY;
        xFixed = x << 6;
        yFixed = y << 6;
        // One unit of remaining means the first tick with a positive amount starts the hit
        // sequence.
        remaining   = 1;
        state    = 0;
        break;
    }
  }

  // ================================================================
  // Stepping — advance/retreat the chaser one waypoint at a time
  // ================================================================

  public final void nextStep() {
    if (finished) return;
    switch (mode) {
      // Advance the target vertex; clamps at the final vertex
      case 0:
        pointIndex++;
        // pointIndex is clamped to the last vertex and no cue is played when already there.
        if (pointIndex >= route.count) { pointIndex = route.count - 1; return; }
        Game.playSound(1);
        return;

      // Finished once no further step is possible
      case 1:
        if (!canAdvance()) { finished = true; return; }
        Game.playSound(3);
        return;

      // Advance the target segment; the last segment deactivates the actor
      case 2:
        pointIndex++;
        // Going past lastSegment is clamped without a cue or offset change.
        if (pointIndex > Game.level.lastSegment) { pointIndex = Game.level.lastSegment; return; }
        // offsetY jumps by the marker width and then drifts back to 0 in updateSegments.
        offsetY += Assets.sheets[23].widths[5 + Game.level.segmentFrames[pathIndex]];
        Game.playSound(1);
        if (pointIndex == Game.level.lastSegment) active = false;
        return;

      default: return;
    }
  }

  public final void prevStep() {
    if (finished) return;
    switch (mode) {
      case 0:
        Game.holdPosition();
        pointIndex--;
        // pointIndex is clamped at 0; no cue is played when moving back.
        if (pointIndex < 0) { pointIndex = 0; return; }
        return;

      case 1:
        Game.holdPosition();
        if (canRetreat()) Game.playSound(3);
        return;

      case 2:
        Game.holdPosition();
        // At index 0 pathIndex stays put and no offset change is applied, but state 4 still plays.
        pathIndex--;
        if (pathIndex < 0) pathIndex = 0;
        else offsetY -= Assets.sheets[23].widths[5 + Game.level.segmentFrames[pathIndex]];
        pointIndex = pathIndex;
        state = 4;
        // A done flag left from an earlier wrap must not end the step back before its shake.
        applyFrame();
        return;
    }
  }

  // ================================================================
  // Camera
  // ================================================================

  public final void updateCamera() {
    switch (mode) {
      case 0: super.updateCamera(); return;

      case 1:
        if (route == null || !finished) return;

        // Clip the route to a 512×512 area from the scroll position
        Registry registry = Game.level;
        // Only runs once mode 1 has finished and a route is set.
        route.setBounds(registry.viewX, registry.viewY, registry.viewX + 512, registry.viewY + 512);
        return;
    }
  }

  // ================================================================
  // Linear blend between two 5:5:5 colours; t runs from 0 to 256.
  // ================================================================
  private static int blendColor(int from, int to, int t) {
    // Returning to exactly is what lets updateSegments detect the end of the blend by equality.
    if (t >= 256) return to;
    int fromR = from >> 10 & 0x1F;
    int fromG = from >> 5 & 0x1F;
    int fromB = from & 0x1F;
    int toR = to >> 10 & 0x1F;
    // Each 5-bit channel moves (target - start) * t / 256; t = 128 from 0 to 31 gives 15.
    int r   = (byte)(fromR + (((toR - fromR) * t) >> 8));
    int g   = (byte)(fromG + (((to >> 5 & 0x1F) - fromG) * t >> 8));
    int b   = (byte)(fromB + (((to & 0x1F) - fromB) * t >> 8));
    return r << 10 | g << 5 | b;
  }

  // ================================================================
  // Modes 3–5: subtracts the amount from remaining; state 1 starts once
  // it drops to zero or below.
  // ================================================================
  public final void tick(short amount) {
    switch (mode) {
      case 3: case 4: case 5:
        remaining -= amount;
        if (remaining <= 0) state = 1;
        break;
    }
  }

  // ================================================================
  // Mode 0: places the actor on the last route vertex.
  // Mode 1: shows the attackAnim frame.
  // ================================================================
  public final void resume() {
    switch (mode) {
      case 0:
        route = (Region) linkedEntity(0);
        pointIndex = pathIndex = route.count - 1;
        int endPt  = route.points[pathIndex];
        x = Game.pointX(endPt);
        y = Game.pointY(endPt);
        xFixed = x << 6;
        yFixed = y << 6;
        return;
      case 1:
        setFrame(definition.attackAnim);
        refreshSprite();
        break;
    }
  }
}
