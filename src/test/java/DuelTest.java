/*
 * Plays a level through Play and checks the duel with a page-6 enemy, the wand that moves along a
 * Route, the spark spawners on page 11 and the bursts counted in Registry pool 66. A test engages
 * the enemy with FIRE, lets 25 frames of 40 ms pass so the round can start, then presses FIRE at
 * the wand's hit zones until the player's steps fill and a burst goes out. Game.level,
 * Game.screenId, the Registry pools and SoundPlayer are static and shared by every test.
 * Play.level resets some of them, and a test that changes Game.restartPending sets it back itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The duel with its wand route game, spawners and bursts in play. */
public class DuelTest {
    /** Runs frames until the wand faces a hit zone, clears the screen effects and taps FIRE there. */
    private static void hit(Registry level) {
        // The loop stops after 200 frames even if the wand never faces a hit zone, so a test that
        // fails ends on its assertions instead of hanging. Both conditions must hold before FIRE:
        // facing is not 0 and moveTimer has reached 500.
        for (int i = 0; i < 200 && (level.wand.facing == 0 || level.wand.moveTimer < 500); i++) Play.frames(1);
        // Emptying the effects list first means anything in level.effects afterwards came from
        // this FIRE tap, which goodHitsOfThePlayerKind16SpawnScreenEffects relies on when it
        // counts images.
        level.effects.clear();
        Play.tap(Play.FIRE);
    }

    /**
     * Loads level 0, takes the first entity of page 6 and engages it, so on return Game.level is
     * the duel level and the enemy has not started its round.
     */
    private static Enemy duel() {
        Registry level = Play.level(0);
        Enemy enemy = (Enemy) level.entities[6][0];
        Play.engage(enemy);
        return enemy;
    }

    @Test
    public void fireNextToTheEnemyStartsTheDuelAfterAPause() {
        Enemy enemy = duel();
        Registry level = Game.level;
        assertEquals(1, level.state);
        assertEquals(1, level.player.state);
        assertSame(enemy, level.enemy);
        assertEquals(0, enemy.state);
        assertEquals(-1, level.wand.segmentIndex);
        // 25 frames of 40 ms are 1000 ms. Only after this pause does the enemy reach state 1, with
        // the player set 120 pixels to its left.
        Play.frames(25);
        assertEquals(1, enemy.state);
        assertEquals(enemy.x - 120, level.player.x);
    }

    @Test
    public void wandHitsStepThePlayerAndTheBurstHurtsTheEnemy() {
        Enemy enemy = duel();
        Registry level = Game.level;
        // With triggerChance 0 the enemy does not go to state 6 when the burst comes, unlike
        // enemyThatCatchesTheBurstTakesNoDamage, which uses 101, so the burst lands.
        enemy.definition.triggerChance = 0;
        Play.frames(25);
        hit(level);
        assertEquals(1, level.wand.hitState);
        assertTrue(level.player.stepCount >= 1);
        // One step short of stepTotal, so the next good hit fills the steps and releases a burst
        // into pool 66.
        level.player.stepCount = level.player.stepTotal - 1;
        hit(level);
        assertTrue(enemy.state == 7 || enemy.state == 8);
        assertTrue(Registry.count(66) > 0);
        Play.frames(20);
        // A fresh enemy of this kind starts with 6 health (maxHealth in LevelTest), so any value
        // below 6 shows the burst did damage.
        assertTrue(enemy.health < 6);
        assertEquals(0, enemy.state);
    }

    @Test
    public void burstHitsAnEnemyWindingUpAndEndsItsRound() {
        Enemy enemy = duel();
        Registry level = Game.level;
        Play.frames(25);
        // Forcing state 2 makes the burst meet the enemy in that state. The asserts then show
        // state 4 and health falling from 6 to 4.
        enemy.state = 2;
        level.player.stepCount = level.player.stepTotal - 1;
        hit(level);
        assertEquals(4, enemy.state);
        assertEquals(4, enemy.health);
        // Gives state 4 at most 20 frames to run out before checking that the round is over.
        for (int i = 0; i < 20 && enemy.state == 4; i++) Play.frames(1);
        assertEquals(0, enemy.state);
    }

    @Test
    public void dropLevelViewTurnsToItsEnemyOnlyInTheDuel() {
        Registry level = Play.level(1);
        Enemy enemy = (Enemy) level.entities[6][0];
        Play.frames(1);
        Play.paint();
        // Play.paint uses a 320-pixel-wide image, so enemy.x - 160 puts the enemy in the middle of
        // the view. Before the duel the camera aims elsewhere.
        assertTrue(level.camera.goalX != enemy.x - 160);
        Play.engage(enemy);
        Play.paint();
        assertEquals(enemy.x - 160, level.camera.goalX);
    }

    @Test
    public void enemyThatCatchesTheBurstTakesNoDamage() {
        Enemy enemy = duel();
        Registry level = Game.level;
        // triggerChance 101, against 0 in the other burst tests, sends the enemy to state 6 when
        // the burst arrives, and health stays at 6.
        enemy.definition.triggerChance = 101;
        Play.frames(25);
        level.player.stepCount = level.player.stepTotal - 1;
        hit(level);
        assertEquals(6, enemy.state);
        // Waits up to 60 frames for the enemy to leave states 6 and up before checking that health
        // and state are back to normal.
        for (int i = 0; i < 60 && enemy.state >= 6; i++) Play.frames(1);
        assertEquals(6, enemy.health);
        assertEquals(0, enemy.state);
    }

    @Test
    public void defeatActivatesTheLinkedCutsceneAndLoadsTheDropLevel() {
        Enemy enemy = duel();
        Registry level = Game.level;
        // Page 5 entity 3 is the Cutscene this enemy's defeat activates. Its phase is checked
        // afterwards.
        Cutscene victory = (Cutscene) level.entities[5][3];
        enemy.definition.triggerChance = 0;
        Play.frames(25);
        // With 1 health left, the burst from the next filled step count defeats the enemy.
        enemy.health = 1;
        level.player.stepCount = level.player.stepTotal - 1;
        hit(level);
        // Sound is turned on only now, so SoundPlayer.currentIndex records the sound played after
        // the defeat, index 6.
        SoundPlayer.muted = false;
        Play.frames(3);
        assertEquals(6, SoundPlayer.currentIndex);
        assertEquals(0, victory.phase);
        // Defeat moves to screen 2 and loads level 1, which is the enemy's dropId of 1 read in
        // LevelTest. Level 0 is kept in savedLevel and Game.level becomes a new Registry.
        assertEquals(2, Game.screenId);
        assertEquals(1, Game.currentLevel);
        assertEquals(0, Game.savedLevel);
        assertNotSame(level, Game.level);
    }

    @Test
    public void projectileReachingThePlayerCostsItsStepsAndStartsTheNextRound() {
        Enemy enemy = duel();
        Registry level = Game.level;
        // Three steps are in hand and the enemy is put into state 2. After 15 frames it is in
        // state 3, with chargeFrame equal to chargeTicks / 60, and its overlay draws one image.
        level.player.stepCount = 3;
        enemy.state = 2;
        Play.frames(15);
        assertEquals(3, enemy.state);
        assertEquals(enemy.chargeTicks / 60, enemy.chargeFrame);
        Recorder r = Recorder.install();
        enemy.renderOverlay(level.camera);
        assertEquals(1, r.images.size());
        // The projectile costs the player all three steps. The loop waits up to 80 frames for
        // stepCount to reach 0. After that the enemy goes back to state 0, and 25 more frames
        // start the next round in state 1.
        for (int i = 0; i < 80 && level.player.stepCount != 0; i++) Play.frames(1);
        assertEquals(0, level.player.stepCount);
        assertEquals(0, enemy.state);
        Play.frames(25);
        assertEquals(1, enemy.state);
    }

    @Test
    public void shieldEnemyAimsAtTheNextActorWhileThePlayerIsShort() {
        // Level 1's enemy is pushed straight to the moment its attack animation ends: state 3, the
        // attack frame plus the base offset, done set and 720 charge ticks. The player is short of
        // steps at this point.
        Registry level = Play.level(1);
        Enemy enemy = (Enemy) level.entities[6][0];
        Play.engage(enemy);
        enemy.state = 3;
        enemy.setFrame(enemy.definition.attackAnim + enemy.getBaseOffset());
        enemy.done = true;
        enemy.chargeTicks = 720;
        Play.frames(1);
        // One frame later the player is in state 33 with one attack counted. The projectile aims
        // at page 1 entity 0 instead of the player, and the enemy's hitbox is 65 pixels tall.
        assertEquals(33, level.player.state);
        assertEquals(1, level.player.attackCount);
        assertSame(level.entities[1][0], enemy.projectile.target);
        Rect box = new Rect();
        enemy.fillHitbox(box);
        assertEquals(65, box.bottom - box.top);
    }

    @Test
    public void enemyChoicesFollowTheirChancesAndAPendingStrafeComesFirst() {
        Enemy enemy = duel();
        Play.frames(25);
        // With the three slopes at 0, a base of 101 or -100 is set to force an action or rule it
        // out in the calls that follow.
        enemy.meleeChanceSlope = enemy.rangeChanceSlope = enemy.evadeChanceSlope = 0;
        enemy.meleeChanceBase = 101;
        // Trace: melee forced, chooseAction(0) sets stepCounter 1. Melee ruled out leaves it at 1.
        // Range forced, chooseAction(2) twice keeps pendingStep at 1, not 2. chooseAction(3) uses
        // the pending strafe first, so pendingStep becomes 0 and stepCounter 2.
        enemy.chooseAction(0);
        assertEquals(1, enemy.stepCounter);
        enemy.meleeChanceBase = -100;
        enemy.chooseAction(0);
        assertEquals(1, enemy.stepCounter);
        enemy.rangeChanceBase = 101;
        enemy.chooseAction(2);
        assertEquals(1, enemy.pendingStep);
        enemy.chooseAction(2);
        assertEquals(1, enemy.pendingStep);
        enemy.chooseAction(3);
        assertEquals(0, enemy.pendingStep);
        assertEquals(2, enemy.stepCounter);
        enemy.rangeChanceBase = -100;
        enemy.evadeChanceBase = 101;
        enemy.chooseAction(2);
        enemy.chooseAction(0);
        assertEquals(1, enemy.stepCounter);
        // With stepCounter at 7 and melee forced, chooseAction(1) moves the enemy to state 2.
        enemy.stepCounter = 7;
        enemy.meleeChanceBase = 101;
        enemy.chooseAction(1);
        assertEquals(2, enemy.state);
    }

    @Test
    public void hitsReactByStateAndDeathBranchesByScreen() {
        Enemy enemy = duel();
        // takeDamage depends on the state: 7 goes to 8, 4 stays at 4, and 1 goes to 4. After the
        // first two one-point hits health reads 4, down from a fresh enemy's 6.
        enemy.state = 7;
        enemy.takeDamage((short) 1);
        assertEquals(8, enemy.state);
        enemy.state = 4;
        enemy.takeDamage((short) 1);
        assertEquals(4, enemy.state);
        assertEquals(4, enemy.health);
        enemy.state = 1;
        enemy.takeDamage((short) 1);
        assertEquals(4, enemy.state);

        // With no linked entity ids, a hit that kills the enemy while on screen 17 stores 17 in
        // savedScreen, sets screenId to -1 and asks for a restart.
        enemy.entityIds = new int[0];
        Game.screenId = 17;
        enemy.takeDamage((short) 9);
        assertEquals(17, Game.savedScreen);
        assertEquals(-1, Game.screenId);
        assertTrue(Game.restartPending);
        // restartPending is static and is cleared here so that the second duel and later tests do
        // not see it.
        Game.restartPending = false;

        enemy = duel();
        enemy.entityIds = new int[0];
        // With dropId -1 and no linked ids, defeat goes to screen 8 and leaves Game.level null,
        // with no drop level loaded.
        enemy.dropId = -1;
        enemy.takeDamage((short) 9);
        assertEquals(8, Game.screenId);
        assertNull(Game.level);
    }

    @Test
    public void wandRouteWrapsBothWaysAndScoresByDistance() {
        Play.level(0);
        Route route = new Route();
        route.readData();
        Wand wand = new Wand();
        // Starting on segment 0 and moving with direction -1, a 650 update ends on segment 7. The
        // route has 8 segments, so moving backwards from 0 wraps to the last one. Going forwards
        // from 7 by the same amount wraps to 0.
        wand.reset(route, 0, 0, -1);
        wand.update(0);
        assertEquals(3, wand.facing);
        assertEquals(2, wand.probeResult);
        wand.update(650);
        assertEquals(7, wand.segmentIndex);
        wand.reset(route, 7, 0, 1);
        wand.update(650);
        assertEquals(0, wand.segmentIndex);
        // A frame that crosses onto a longer segment goes on at that segment's own length.
        route.segmentLengths[0] = 100;
        wand.reset(route, 0, 0, 1);
        wand.update(350);
        Wand onSegment1 = new Wand();
        onSegment1.reset(route, 1, 0, 1);
        onSegment1.update(250);
        assertEquals(1, wand.segmentIndex);
        assertEquals(onSegment1.worldX, wand.worldX);
        assertEquals(onSegment1.worldY, wand.worldY);
        route.segmentLengths[0] = 600;

        // Level state 1 is the duel state. Here the wand's facing and probe change with distance:
        // after 170 the facing is 3 with probeResult 1, and after a further 200 the facing is 0.
        Game.level.state = 1;
        wand.reset(route, 0, 0, 1);
        wand.update(0);
        wand.update(170);
        assertEquals(3, wand.facing);
        assertEquals(1, wand.probeResult);
        wand.update(200);
        assertEquals(0, wand.facing);
        // FIRE pressed while facing 0 gives checkAttack -1, and Game.keys is cleared by the call.
        Game.keys = Play.FIRE;
        assertEquals(-1, wand.checkAttack());
        assertEquals(0, Game.keys);
    }

    @Test
    public void wandMovesStraightToItsTargetFirst() {
        Play.level(0);
        Route route = new Route();
        route.readData();
        Wand wand = new Wand();
        // Segment -1 with target 2 starts the wand at screenX 160, off the route. Each 40 update
        // moves it right, and it joins segment 2 within 30 updates.
        wand.reset(route, -1, 2, 1);
        assertEquals(160, wand.screenX);
        wand.update(40);
        assertEquals(-1, wand.segmentIndex);
        assertTrue(wand.screenX > 160);
        for (int i = 0; i < 30 && wand.segmentIndex == -1; i++) wand.update(40);
        assertEquals(2, wand.segmentIndex);
    }

    @Test
    public void goodHitsOfThePlayerKind16SpawnScreenEffects() {
        Enemy enemy = duel();
        Registry level = Game.level;
        // With player kind 16 a good hit fills the effects list, and rendering it draws either 8
        // or 25 images.
        level.player.kind = 16;
        Play.frames(25);
        hit(level);
        Recorder r = Recorder.install();
        level.effects.render();
        assertTrue(r.images.size() == 8 || r.images.size() == 25);
        enemy.state = 1;
    }

    @Test
    public void sparkSpawnerFiresWhenThePlayerStepsIntoItsTrigger() {
        Registry level = Play.level(0);
        // Page 11 entity 0 waits in state 1 until the player stands inside its trigger, which
        // covers 900 to 1000 in x and 150 to 250 in y as the restart test shows. 950,200 is inside
        // it.
        Spawner sparks = (Spawner) level.entities[11][0];
        Play.frames(1);
        assertEquals(1, sparks.state);
        level.player.x = 950;
        level.player.y = 200;
        level.camera.snapToTarget();
        Play.frames(1);
        assertEquals(2, sparks.state);
        Play.frames(3);
        // Three frames after it fires, pool 65 holds 4 sparks, and the trigger's right edge has
        // moved to level.viewX + 512.
        assertEquals(4, Registry.count(65));
        assertEquals(level.viewX + 512, sparks.trigger.maxX);
        for (int i = 0; i < 20 && sparks.state == 2; i++) Play.frames(1);
        assertEquals(1, sparks.state);
        Recorder r = Recorder.install();
        sparks.render(level.camera);
        assertEquals(2, r.images.size());
        // Freeing pool 65 lets the spawner fire again: 4 frames later it is back in state 2 with 4
        // new sparks.
        Registry.free(65);
        Play.frames(4);
        assertEquals(2, sparks.state);
        assertEquals(4, Registry.count(65));

        // Engaging this spawner and pressing RIGHT does not take it to state 3, unlike the resting
        // spawner at page 11 entity 1.
        Play.engage(sparks);
        Play.tap(Play.RIGHT);
        assertTrue(sparks.state != 3);
    }

    @Test
    public void restartGivesAFiredSpawnerBackItsOwnTriggerArea() {
        Registry level = Play.level(0);
        Spawner sparks = (Spawner) level.entities[11][0];
        level.player.x = 950;
        level.player.y = 200;
        Play.frames(2);
        assertEquals(2, sparks.state);
        // Command 12 is run over the next 51 frames. It ends with pendingCommand at 0 and the
        // spawner back in state 1, with its trigger reset to the same 900 to 1000 by 150 to 250
        // area.
        level.pendingCommand = 12;
        Play.frames(51);
        assertEquals(0, level.pendingCommand);
        assertEquals(1, sparks.state);
        assertEquals(900, sparks.trigger.minX);
        assertEquals(150, sparks.trigger.minY);
        assertEquals(1000, sparks.trigger.maxX);
        assertEquals(250, sparks.trigger.maxY);
        // After the restart a frame alone leaves the spawner in state 1. Putting the player back
        // at 950,200 fires it again.
        Play.frames(1);
        assertEquals(1, sparks.state);
        level.player.x = 950;
        level.player.y = 200;
        Play.frames(1);
        assertEquals(2, sparks.state);
    }

    @Test
    public void restingSpawnerRunsWhenWorkedAndGoesIdle() {
        Registry level = Play.level(0);
        Spawner runner = (Spawner) level.entities[11][1];
        // Engaging the resting spawner puts it in state 2, RIGHT sets it running in state 3, and
        // within 20 frames it goes idle in state 0.
        Play.engage(runner);
        assertEquals(2, runner.state);
        Play.tap(Play.RIGHT);
        assertEquals(3, runner.state);
        for (int i = 0; i < 20 && runner.state == 3; i++) Play.frames(1);
        assertEquals(0, runner.state);
    }

    @Test
    public void burstCyclesItsSlotsOrPicksByWeight() {
        Registry level = Play.level(0);
        level.player.x = 100;
        level.player.y = 100;
        // A FIRE tap in level 0's open play, away from any entity, spawns 8 effects in pool 66.
        // Four more taps bring the total to 24, so those four add only 16.
        Play.tap(Play.FIRE);
        assertEquals(8, Registry.count(66));
        for (int i = 0; i < 4; i++) Play.tap(Play.FIRE);
        assertEquals(24, Registry.count(66));
        Registry.free(66);

        WaveSpawner wave = new WaveSpawner();
        wave.speed = 1;
        wave.read();
        // The weighted reader gives six picks in all, and no slot is used more often than its
        // count allows.
        wave.spawnAll((short) 0, (short) 0);
        for (int i = 0; i < 4; i++) assertTrue(wave.usage[i] <= wave.counts[i]);
        assertEquals(6, wave.usage[0] + wave.usage[1] + wave.usage[2] + wave.usage[3]);
        Registry.free(66);
        // With every count set to 1, the next spawnAll leaves slot 0 with a usage of 3.
        wave.counts[0] = wave.counts[1] = wave.counts[2] = wave.counts[3] = 1;
        wave.spawnAll((short) 0, (short) 0);
        assertEquals(3, wave.usage[0]);
    }
}
