import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    @BeforeClass
    public static void setUp() {
        Game.init();
    }

    @Test
    public void levelLoads() {
        Game.loadLevel(0);
        for (int i = 0; i < 50; i++) Game.update(40);
        assertNotNull(Game.level.player);
    }
}
