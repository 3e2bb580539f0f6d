/*
 * Checks that the level and record readers turn the shipped data into the values the game uses.
 * Level 0's pages, links, messages and camera are checked after Play.level, then Route, Cutscene,
 * WaveSpawner, Enemy, Sprite and TileType records are read one by one. Each test loads level 0
 * first, so the readers run after the tables and a level are in place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The readers against the shipped records, and the level load with every page and link. */
public class LevelTest {
    @Test
    public void levelLoadsEveryPageWithItsLinks() {
        Registry level = Play.level(0);
        // Pages 3, 8, 10 and 12 are not in the list, so only these ten are required to be
        // non-empty.
        int[] pages = { 0, 1, 2, 4, 5, 6, 7, 9, 11, 13 };
        for (int i = 0; i < pages.length; i++) assertTrue("page " + pages[i], level.layerSizes[pages[i]] > 0);
        assertEquals(6, level.layerSizes[9]);
        Chaser walker = (Chaser) level.entities[9][0];
        Actor3 catcher = (Actor3) level.entities[1][2];
        // The walker on page 9 links to entity 0x1002, and its route is page 7 entity 5. It starts
        // at the x of that route's first point.
        assertEquals(0x1002, walker.entityIds[1]);
        assertSame(level.entities[7][5], walker.route);
        assertEquals(Game.pointX(walker.route.points[0]), walker.x);
        assertEquals(480, catcher.x);
        assertSame(level.player, level.entities[0][0]);
        assertEquals(6, level.messages.length);
        assertEquals(3, level.camera.quadrant);
    }

    @Test
    public void routeRecordGivesItsPoints() {
        Play.level(0);
        Route route = new Route();
        route.kind = 0;
        route.readData();
        assertEquals(8, route.pointCount);
        assertEquals(8, route.frameCount);
        // Stored y 51 of point 0 reads back as 59: Route adds 8.
        assertEquals(Game.packPoint(88, 59), route.points[0]);
        assertEquals(600, route.segmentLengths[7]);
    }

    @Test
    public void cutsceneWaveAndEnemyRecordsGiveTheirValues() {
        Registry level = Play.level(0);
        Cutscene scene = (Cutscene) level.entities[5][0];
        assertEquals(3, scene.keyframeCount);
        // Cutscene keyframes end at given times, and the last of the three has -1 for its end
        // time.
        assertEquals(2000, scene.keyEndTimes[0]);
        assertEquals(-1, scene.keyEndTimes[2]);

        WaveSpawner wave = new WaveSpawner();
        wave.speed = 1;
        wave.read();
        // The wave record has six segments, the last of size 2. It is weighted, with a total of 4
        // and weights and counts per slot, which DuelTest's weighted burst checks use.
        assertEquals(6, wave.segmentCount);
        assertEquals(2, wave.segmentSizes[5]);
        assertTrue(wave.weighted);
        assertEquals(4, wave.segmentTotal);
        assertEquals(3, wave.weights[2]);
        assertEquals(2, wave.counts[2]);

        Enemy enemy = (Enemy) level.entities[6][0];
        // The enemy's third action id is -1, and its four-step path, range, melee base and pounce
        // slope come from the record, as does dropId 1, the level loaded after its defeat.
        assertEquals(3, enemy.actionCount);
        assertEquals(-1, enemy.actionIds[2]);
        assertEquals(4, enemy.pathLength);
        assertEquals(3, enemy.pathDirections[2]);
        assertEquals(48, enemy.targetRange);
        assertEquals(30, enemy.meleeChanceBase);
        assertEquals(5, enemy.pounceChanceSlope);
        assertEquals(1, enemy.dropId);
    }

    @Test
    public void textRecordsGiveHeadersAndBounds() {
        Play.level(0);
        // Sprite 0 of page 6 carries the enemy's header: 4 frames, 6 health and a triggerChance of
        // 15.
        Sprite enemy = Game.loadSprite((byte) 6, (byte) 0);
        assertEquals(16, enemy.widthA);
        assertEquals(4, enemy.frameCount);
        assertFalse(enemy.flagged);
        assertEquals(6, enemy.maxHealth);
        assertEquals(15, enemy.triggerChance);
        Sprite spawner = Game.loadSprite((byte) 11, (byte) 5);
        assertEquals(1, spawner.routes.length);
        assertEquals(4, spawner.routes[0].pointCount);
        // Tile type 5 reads category 1 and a box with left -4 and bottom 4.
        TileType type = Game.tileType((byte) 5);
        assertEquals(1, type.category);
        assertEquals(-4, type.left);
        assertEquals(4, type.bottom);
    }
}
