// Reads a spawn config record and spawns segmentCount effects around a point,
// spread over 360° in segmentTotal equal slots, optionally chosen by weight.
public final class WaveSpawner {
  public short   segmentCount;     // number of effects spawned by spawnAll
  public short[] segmentSizes    = new short[16];   // per-effect value passed to Effect.start
  public short   segmentStartX;
  public short   segmentStartY;
  public short   segmentWidth;
  public short   segmentTotal;     // number of angle slots
  public short[] weights   = new short[16];   // per-slot weights for weighted selection
  public short[] counts = new short[16];   // max picks per slot
  public short[] usage       = new short[16];   // picks per slot in the current spawnAll
  public boolean weighted;
  public byte    speed;              // selects config record 52 + speed

  public final void read() {
    // Fields are read in fixed record order; every skipField/skipByte call must match the record
    // layout or later values shift.
    Game.beginRecord(52 + speed);
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    segmentCount = Game.readShort(Game.stream);
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    segmentStartX = Game.readShort(Game.stream);
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    segmentStartY = Game.readShort(Game.stream);
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    segmentWidth = Game.readShort(Game.stream);
    Game.skipField();
    Game.skipByte();
    Game.skipField();
    Game.skipByte();
    // segmentSizes holds 16 entries, so segmentCount above 16 overflows the array.
    for (int i = 0; i < segmentCount; i++) {
      Game.skipField();
      Game.skipByte();
      segmentSizes[i] = Game.readShort(Game.stream);
    }
    Game.skipField();
    Game.skipByte();
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    weighted = Game.readShort(Game.stream) == 1;
    Game.skipField();
    Game.skipByte();
    Game.skipByte();
    segmentTotal = Game.readShort(Game.stream);
    Game.skipField();
    Game.skipByte();
    Game.skipField();
    Game.skipByte();
    // weights and counts also hold 16 entries, bounding segmentTotal.
    for (int i = 0; i < segmentTotal; i++) {
      Game.skipField();
      Game.skipByte();
      weights[i] = Game.readShort(Game.stream);
      Game.skipByte();
      counts[i] = Game.readShort(Game.stream);
    }
  }

  // Roulette-wheel selection over the slots that are not yet full: returns the slot
  // whose weight span contains a random roll and counts the pick.
  private int pickWeighted(short[] weights, short[] limits, short[] picks) {
    int r;
    int prefix = 0;
    int total = 0;
    // Only slots below their pick limit take part; if all are full, total is 0.
    for (int i = 0; i < segmentTotal; i++)
      if (picks[i] < limits[i]) total += weights[i];
    r = Game.randomBetween(0, total - 1);
    int slot;
    for (slot = 0; slot < segmentTotal; slot++) {
      if (picks[slot] >= limits[slot]) continue;
      int w = weights[slot];
      if (r >= prefix && r < prefix + w) break;
      prefix += w;
    }
    // When no slot matches the roll, slot 0 is taken and counted even if it is full.
    if (slot == segmentTotal) slot = 0;
    picks[slot]++;
    return slot;
  }

  // Spawns one effect at (worldX, worldY) aimed at a random angle in [from, to].
  private void spawnAt(int slotIndex, short worldX, short worldY, int from, int to) {
    Effect   s = (Effect) Registry.obtain(66);
    int r = Game.randomBetween(from, to);
    // Direction for the rolled angle
    int direction = Game.directionAt(r, 0);
    int polarX = Game.pointX(direction);
    int polarY = Game.pointY(direction);
    // The low bit of the angle picks which player value is passed on
    if ((r & 1) != 0) s.start(worldX, worldY, polarX, polarY, segmentSizes[slotIndex], Game.level.player.spriteIndex);
    else              s.start(worldX, worldY, polarX, polarY, segmentSizes[slotIndex], Game.level.player.effectSprite.dieAnim);
  }

  // Spawns all segmentCount effects, cycling through the slots or picking them by weight.
  // slotWidth = 360 / segmentTotal; slot i draws from [i*slotWidth, (i+1)*slotWidth].
  public final void spawnAll(short worldX, short worldY) {
    for (int i = 0; i < segmentTotal; i++) usage[i] = 0;
    // A segmentTotal of 0 throws here; with 7 slots the width is 51, leaving 3 degrees unused at
    // the end.
    int slotWidth = 360 / segmentTotal;
    for (int i = 0; i < segmentCount; i++) {
      // Without weighting, effects cycle through slots in order: with 4 slots, effects 0..7 go to
      // 0,1,2,3,0,1,2,3.
      int slotIndex = i % segmentTotal;
      if (weighted) slotIndex = pickWeighted(weights, counts, usage);
      int from = slotIndex * slotWidth;
      // Effect i takes segmentSizes[i], indexed by effect rather than by slot.
      spawnAt(i, worldX, worldY, from, from + slotWidth);
    }
  }
}
