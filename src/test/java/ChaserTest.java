/*
 * Drives level 0 through Play and checks chasers, cutscenes and a trigger by their fields. Each
 * test picks its entities by page and index of Registry.entities, moves the game with engage, taps
 * of RIGHT and LEFT and whole frames, then reads the outcome. Recorder.install catches what a
 * later render draws, so counting its images tells whether anything was drawn.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Chasers of each mode and cutscenes of modes 1, 2 and 5 in play. */
public class ChaserTest {
    @Test
    public void walkingChaserStepsAlongItsRouteToTheEnd() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][0];
        Play.engage(chaser);
        assertEquals(1, chaser.state);
        Play.tap(Play.RIGHT);
        // The 200-frame bound stops the wait even if the chaser never reaches its next route
        // point.
        for (int i = 0; i < 200 && chaser.pathIndex < 1; i++) Play.frames(1);
        assertEquals(320, chaser.x);
        assertEquals(560, chaser.y);
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        for (int i = 0; i < 200 && chaser.pathIndex < 2; i++) Play.frames(1);
        // The last leg is level: it starts on its vertex, with no overshoot from the one before.
        Play.frames(1);
        assertEquals(600, chaser.y);
        Play.frames(150);
        assertTrue(chaser.finished);
        assertEquals(0, chaser.state);
        assertEquals(Game.pointX(chaser.route.points[3]), chaser.x);
    }

    @Test
    public void walkingChaserOutOfTimeHandsOverAndTheLevelRestarts() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][0];
        Actor3 catcher = (Actor3) level.entities[1][2];
        Play.engage(chaser);
        Play.frames(302);
        assertEquals(2, chaser.state);
        assertEquals(2, catcher.state);
        assertEquals(15, level.player.state);
        assertEquals(12, level.pendingCommand);
        // Registry.update clears command 12 and calls restart, which resets every entity, once the
        // command has waited 2000; these frames must cover that wait.
        Play.frames(50);
        assertEquals(0, level.player.state);
        assertEquals(0, chaser.state);
        assertEquals(0, level.pendingCommand);
    }

    @Test
    public void frameChaserFinishesAndClipsItsRouteToTheView() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][1];
        Play.engage(chaser);
        // While the player targets the chaser in state 29, RIGHT calls its nextStep and LEFT its
        // prevStep, so three taps reach frame 3 and LEFT goes back to 2.
        for (int i = 0; i < 3; i++) Play.tap(Play.RIGHT);
        assertEquals(3, chaser.frame);
        Play.tap(Play.LEFT);
        assertEquals(2, chaser.frame);
        Play.tap(Play.RIGHT);
        assertFalse(chaser.finished);
        Play.tap(Play.RIGHT);
        assertTrue(chaser.finished);
        Play.frames(1);
        // Once finished, the route's bounds follow the view: left edge at viewX, bottom 512 below
        // viewY.
        assertEquals(level.viewX, chaser.route.minX);
        assertEquals(level.viewY + 512, chaser.route.maxY);
    }

    @Test
    public void segmentChaserBlendsOnAndShakesWhenSteppedBack() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][5];
        Play.engage(chaser);
        Play.tap(Play.RIGHT);
        assertEquals(1, chaser.pointIndex);
        // Up by the marker width, 10, then drifting back 5 a frame.
        assertEquals(5, chaser.offsetY);
        for (int i = 0; i < 100 && chaser.pathIndex == 0; i++) Play.frames(1);
        assertEquals(1, chaser.pathIndex);
        assertEquals(0, chaser.state);
        assertEquals(level.segmentColors[1], chaser.blend);
        assertEquals(0, chaser.offsetY);
        // Installing the recorder here makes the count cover only this one render.
        Recorder r = Recorder.install();
        level.render();
        assertTrue(r.images.size() > 10);
        assertEquals(chaser.x, Chaser.pool[0].x);
        // Building another Chaser must leave the shared static pool alone, its first entry still
        // at this chaser's x.
        new Chaser();
        assertEquals(chaser.x, Chaser.pool[0].x);

        for (int i = 0; i < 10 && !chaser.done; i++) Play.frames(1);
        // Stepping back once the chaser is done sets state 4 and returns pathIndex to 0; the
        // camera's velocityX turning nonzero during state 4 is the shake.
        Play.tap(Play.LEFT);
        assertEquals(4, chaser.state);
        assertEquals(0, chaser.pathIndex);
        boolean shook = false;
        for (int i = 0; i < 20 && chaser.state == 4; i++) {
            Play.frames(1);
            shook |= level.camera.velocityX != 0;
        }
        assertTrue(shook);
    }

    @Test
    public void segmentChaserOutOfTimeIsDefeatedOnce() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][5];
        SoundPlayer.muted = false;
        // A timer of 40 is low enough for two frames to finish the chaser and start sound 4.
        chaser.timer = 40;
        Play.frames(2);
        assertTrue(chaser.finished);
        assertEquals(4, SoundPlayer.currentIndex);
        // Clearing currentIndex lets the later check show that no sound starts again for a chaser
        // already finished.
        SoundPlayer.currentIndex = -1;
        Play.engage(chaser);
        Play.tap(Play.RIGHT);
        Play.frames(5);
        assertEquals(-1, SoundPlayer.currentIndex);
        assertEquals(0, chaser.pointIndex);
    }

    @Test
    public void segmentChaserBlendEndsOnTheNextColour() {
        Registry level = Play.level(0);
        Chaser chaser = (Chaser) level.entities[9][5];
        // State 3 at point 1 starts the blend without a tap: after six frames its colour lies
        // between the two segment colours, and the seventh moves pathIndex to 1.
        chaser.state = 3;
        chaser.pointIndex = 1;
        Play.frames(6);
        assertEquals(0, chaser.pathIndex);
        assertTrue(chaser.blend != level.segmentColors[0] && chaser.blend != level.segmentColors[1]);
        Play.frames(1);
        assertEquals(1, chaser.pathIndex);
    }

    @Test
    public void hitChaserFlashesAndVanishes() {
        Registry level = Play.level(0);
        for (int mode = 3; mode <= 5; mode++) {
            // Modes 3 to 5 sit at indexes 2 to 4 of page 9.
            Chaser chaser = (Chaser) level.entities[9][mode - 1];
            // Registry.obtain marks the effect in use, so state 0 three frames later shows the
            // shard was used up on the chaser.
            Effect shard = (Effect) Registry.obtain(66);
            shard.start(chaser.x - 20, chaser.y, 64, 0, 1, 0);
            Play.frames(3);
            assertEquals(0, shard.state);
            assertTrue(chaser.state >= 1);
            Play.frames(60);
            assertEquals(2, chaser.state);
            Play.frames(10);
            assertEquals(3, chaser.state);
            Recorder r = Recorder.install();
            chaser.render(level.camera);
            assertEquals(0, r.images.size());
        }
    }

    @Test
    public void keyframesMoveAnActorAndJumpBack() {
        Registry level = Play.level(0);
        Cutscene scene = (Cutscene) level.entities[5][0];
        Actor3 mover = (Actor3) level.entities[1][0];
        Play.frames(25);
        // Twenty-five frames bring elapsed to 1000; by frame 100 it is back at 0, and one more
        // frame puts the mover at 642.
        assertEquals(1000, scene.elapsed);
        assertEquals(700, mover.x);
        assertTrue(level.player.score > 0);
        Play.frames(75);
        assertEquals(0, scene.elapsed);
        Play.frames(1);
        assertEquals(642, mover.x);
    }

    @Test
    public void keyframeSendsAnActorAfterThePlayer() {
        Registry level = Play.level(0);
        Actor3 hunter = (Actor3) level.entities[1][1];
        Play.frames(12);
        assertEquals(0, hunter.state);
        // The hunter switches to state 11 on exactly the thirteenth frame, and ten more frames
        // must close its distance to the player on x.
        Play.frames(1);
        assertEquals(11, hunter.state);
        assertSame(level.player, hunter.target);
        int distance = Entity.abs(hunter.x - level.player.x);
        Play.frames(10);
        assertTrue(Entity.abs(hunter.x - level.player.x) < distance);
    }

    @Test
    public void spawningCutsceneStopsWhenItsTriggerReachesFive() {
        Registry level = Play.level(0);
        Cutscene scene = (Cutscene) level.entities[5][2];
        Trigger trigger = (Trigger) level.entities[13][0];
        Play.frames(38);
        Recorder r = Recorder.install();
        level.effects.render();
        assertEquals(2, r.images.size());
        Play.engage(trigger);
        // Trigger.nextStep stops at 5, so the sixth RIGHT leaves the state at 5.
        for (int i = 0; i < 6; i++) Play.tap(Play.RIGHT);
        assertEquals(5, trigger.state);
        Play.frames(40);
        assertEquals(1, scene.phase);
        // With phase 1 reached, the effects run on by 1000 and 40 more frames, after which their
        // render draws no image.
        level.effects.update(1000);
        Play.frames(40);
        r = Recorder.install();
        level.effects.render();
        assertEquals(0, r.images.size());
    }
}
