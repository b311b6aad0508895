/*
 * Saves a game from the field with the right soft key, loads it back through the menu's load list,
 * and checks the restored player, then that a new game takes the next free slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends EmulatorTestBase {

    @Test
    public void theRightSoftKeySavesAndTheLoadListRestoresTheGame() throws Exception {
        Engine engine = startField();
        assertEquals(0, engine.slot);
        Player player = engine.player;
        // 20 experience reaches level 2 and 40 more reach level 3, leaving 7, which is what the
        // asserts after loading expect.
        player.gainExp(20 + 40 + 7);
        player.gold = 123;
        player.posX = 5 << 4;
        player.posY = 7 << 4;
        player.hp = 42;
        press(-7);
        assertTrue(canvas.menuLabels[0].endsWith("等级3"));
        MenuTest.openEntry(1);
        press(-5);
        player = Engine.instance.player;
        assertEquals(3, player.level);
        assertEquals(7, player.exp);
        assertEquals(123, player.gold);
        assertEquals(42, player.hp);
        assertEquals(5 << 4, player.posX);
        assertEquals(7 << 4, player.posY);
        assertEquals(0, Engine.instance.slot);
        assertEquals("a new game takes the first empty slot", 1, startField().slot);
    }
}
