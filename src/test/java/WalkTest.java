/*
 * Moves the player, camera and level 0's entities frame by frame and checks walking speed, camera
 * edges and easing, shake, lantern light, targeting, patrol routes and patrol drawing. Walking and
 * the camera share level.camera and level.viewX. Lanterns set level.brightness, which changes how
 * patrol markers are drawn. Drawing checks use a Recorder installed just before render, so only
 * that call's images are counted.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Walking, the camera, lanterns, targeting and patrols in play. */
public class WalkTest {
    @Test
    public void arrowKeysWalkThePlayerAndTheViewFollows() {
        Registry level = Play.level(0);
        Player2 player = level.player;
        int x = player.x;
        int viewX = level.viewX;
        Play.hold(Play.RIGHT | Play.UP, 20);
        // 20 frames at 3 pixels per frame give 60 pixels to the right. Moving up-right puts the
        // camera in quadrant 0, and 10 frames down (30 pixels) change it to quadrant 3.
        assertEquals(x + 60, player.x);
        assertTrue(level.viewX > viewX);
        assertEquals(0, level.camera.quadrant);
        int y = player.y;
        Play.hold(Play.DOWN, 10);
        assertEquals(y + 30, player.y);
        assertEquals(3, level.camera.quadrant);
    }

    @Test
    public void edgeRegionsStopTheView() {
        Registry level = Play.level(0);
        Player2 player = level.player;
        player.x = 40;
        level.camera.snapToTarget();
        // The camera stops at the level edges: x 0 near the left, 720 - 240 = 480 at the bottom,
        // and 1280 - 320 = 960 on the right. The level is 1280 by 720 and the view 320 by 240.
        assertEquals(0, level.camera.x);
        player.x = 600;
        player.y = 700;
        level.camera.snapToTarget();
        assertEquals(720 - 240, level.camera.y);
        player.x = 1260;
        player.y = 300;
        // 200 frames give the eased camera time to reach its stop, and viewX ends equal to
        // camera.x.
        Play.frames(200);
        assertEquals(1280 - 320, level.camera.x);
        assertEquals(level.camera.x, level.viewX);
    }

    @Test
    public void viewSnapsToAStillAnchorAndMovesOnFromASetPosition() {
        Registry level = Play.level(0);
        Camera camera = level.camera;
        Player2 player = level.player;
        // In level state 2 with player kind 25 and an anchor, the view centres on the anchor, 160
        // left of its x, and snapToTarget also sets viewX.
        level.state = 2;
        player.kind = 25;
        player.anchor = level.entities[2][0];
        camera.snapToTarget();
        assertEquals(player.anchor.x - 160, camera.x);
        assertEquals(camera.x, level.viewX);

        level.state = 0;
        player.kind = 0;
        short x = camera.x;
        // Moved 100 pixels off its target, the camera eases back by less than 10 in one frame, not
        // jumping straight to the target.
        camera.setState((short) (x + 100), camera.y, camera.width, camera.height, camera.targetX,
            camera.targetY);
        Play.frames(1);
        assertTrue(camera.x > x + 90 && camera.x < x + 100);
    }

    @Test
    public void shakeFlipsAndHalvesUntilItStops() {
        Registry level = Play.level(0);
        Camera camera = level.camera;
        camera.setVelocity((short) 8, (short) 0);
        int[] seen = new int[5];
        for (int i = 0; i < 10; i++) {
            Play.frames(1);
            // velocityX is read after every second frame: 8 becomes -4, 2, -1, then 0 and stays
            // there, flipping sign and halving each time.
            if (i % 2 == 1) seen[i / 2] = camera.velocityX;
        }
        assertArrayEquals(new int[] { -4, 2, -1, 0, 0 }, seen);
    }

    @Test
    public void lanternLightAtThePlayerLiftsTheMarkers() {
        Registry level = Play.level(0);
        Player2 player = level.player;
        player.x = 20;
        player.y = 20;
        level.camera.snapToTarget();
        Play.frames(1);
        // At 20,20 no lantern lights the player, so brightness is 0, and the y of the marker's
        // second image is kept as a world position.
        assertEquals(0, level.brightness);
        PatrolEnemy marked = (PatrolEnemy) level.entities[4][4];
        Recorder dark = Recorder.install();
        marked.render(level.camera);
        int darkY = dark.image(1)[1] + level.camera.y;

        player.x = 360;
        player.y = 215;
        level.camera.snapToTarget();
        // The registry is marked dirty before the frame whose brightness is checked.
        Registry.dirty = true;
        Play.frames(1);
        assertTrue(level.brightness >= 128);
        Recorder lit = Recorder.install();
        marked.render(level.camera);
        // With brightness of at least 128, the marker is drawn 4 pixels higher in world terms than
        // in the dark.
        assertEquals(darkY - 4, lit.image(1)[1] + level.camera.y);

        Lantern lantern = (Lantern) level.entities[2][0];
        // At a y offset of 7, light still reaches 46 pixels along x but not 50.
        assertTrue(lantern.lightAt(lantern.x, lantern.y, lantern.x + 46, lantern.y + 7, (byte) 0) > 0);
        assertEquals(0, lantern.lightAt(lantern.x, lantern.y, lantern.x + 50, lantern.y + 7, (byte) 0));
    }

    @Test
    public void lanternGoesOutRelightsAndBrightens() {
        Registry level = Play.level(0);
        Lantern lantern = (Lantern) level.entities[2][1];
        PatrolEnemy guard = (PatrolEnemy) level.entities[4][0];
        // The guard is engaged, RIGHT puts it in state 1, and FIRE lets go of it.
        Play.engage(guard);
        Play.tap(Play.RIGHT);
        assertEquals(1, guard.state);
        Play.tap(Play.FIRE);

        Play.engage(lantern);
        // LEFT on the lantern puts its level to 0 and the scene goes dark. After 150 frames it is
        // back at 200 in state 0, and the guard is in state 2.
        Play.tap(Play.LEFT);
        Play.frames(1);
        assertEquals(0, lantern.currentLevel);
        assertEquals(0, level.brightness);
        Play.frames(150);
        assertEquals(200, lantern.currentLevel);
        assertEquals(2, guard.state);
        assertEquals(0, lantern.state);

        // RIGHT raises the lantern to 255 in state 2 within 2 frames. After 260 frames it is back
        // at 200 in state 0.
        Play.tap(Play.RIGHT);
        Play.frames(2);
        assertEquals(255, lantern.currentLevel);
        assertEquals(2, lantern.state);
        Play.frames(260);
        assertEquals(200, lantern.currentLevel);
        assertEquals(0, lantern.state);
    }

    @Test
    public void targetingStopsAPatrolAndFireLetsGo() {
        Registry level = Play.level(0);
        PatrolEnemy patrol = (PatrolEnemy) level.entities[4][1];
        Play.frames(5);
        Play.engage(patrol);
        // Engaging a patrol targets it: the player is in state 29 and holds it as target. The
        // first RIGHT holds the patrol in state 1 and the second lets it move on.
        assertEquals(29, level.player.state);
        assertSame(patrol, level.player.target);
        Play.tap(Play.RIGHT);
        assertEquals(1, patrol.state);
        int x = patrol.x;
        Play.frames(10);
        assertEquals(x, patrol.x);
        Play.tap(Play.RIGHT);
        Play.frames(10);
        assertTrue(patrol.x != x);
        Play.tap(Play.FIRE);
        assertEquals(0, level.player.state);
        assertNull(level.player.target);
    }

    @Test
    public void openPatrolTurnsAtItsEndsAndClosedOneWraps() {
        Registry level = Play.level(0);
        PatrolEnemy open = (PatrolEnemy) level.entities[4][0];
        PatrolEnemy closed = (PatrolEnemy) level.entities[4][1];
        boolean turned = false;
        boolean wrapped = false;
        for (int i = 0; i < 400; i++) {
            Play.frames(1);
            // The open patrol turns back (step -1) at segment 2 and heads forward (step 1) again
            // at segment 0. The closed one never reaches a segment index of 4, and after frame 10
            // it comes back to 700,420 on segment 0.
            if (open.segIndex == 2) turned |= open.step == -1;
            if (turned && open.segIndex == 0) assertEquals(1, open.step);
            if (closed.segIndex == 0 && closed.x == 700 && closed.y == 420 && i > 10) wrapped = true;
            assertTrue(closed.segIndex < 4);
        }
        assertTrue(turned);
        assertTrue(wrapped);
    }

    @Test
    public void burstMakesAWalkingPatrolRunAndHideUnderItsIndicator() {
        Registry level = Play.level(0);
        Recorder r = Recorder.install();
        level.entities[4][4].render(level.camera);
        // Image 1, the indicator, ends at or above the top of image 0, so it is drawn above the
        // patrol's body.
        assertTrue(r.image(1)[1] + r.image(1)[3] <= r.image(0)[1]);
        PatrolEnemy patrol = (PatrolEnemy) level.entities[4][0];
        Effect shard = (Effect) Registry.obtain(66);
        // A shard from pool 66 placed just up-left of the walking patrol is used up within 4
        // frames (state 0). The patrol goes to state 3, and 20 frames later to state 4.
        shard.start(patrol.x - 20, patrol.y - 12, 64, 0, 2, 0);
        Play.frames(4);
        assertEquals(0, shard.state);
        assertEquals(3, patrol.state);
        Play.frames(20);
        assertEquals(4, patrol.state);
    }

    @Test
    public void shadowPatrolDrawsItsOverlayInTheShadowPass() {
        Registry level = Play.level(0);
        PatrolEnemy shadow = (PatrolEnemy) level.entities[4][2];
        Recorder r = Recorder.install();
        // This patrol draws nothing in the normal pass and two images in the shadow pass, the
        // second 36 wide. In state 4 the shadow pass adds nothing.
        shadow.render(level.camera);
        assertEquals(0, r.images.size());
        shadow.renderShadow(level.camera);
        assertEquals(2, r.images.size());
        assertEquals(36, r.image(1)[2]);
        shadow.state = 4;
        shadow.renderShadow(level.camera);
        assertEquals(2, r.images.size());
    }
}
