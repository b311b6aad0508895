import static org.junit.Assert.*;

import org.junit.Test;

public class PathTest extends EmulatorTestBase {

    @Test
    public void aTapWalksAroundTheWallAndStopsThere() {
        Engine engine = startField();
        engine.monsters = new Monster[0];
        canvas.pointerPressed((12 << 4) + 5, (8 << 4) + 5);
        for (int i = 0; i < 300 && engine.player.posX != 12 << 4; i++) {
            step(1);
            assertEquals(0, engine.canMove(engine.player, -1));
        }
        step(30);
        assertEquals(12 << 4, engine.player.posX);
        assertEquals(8 << 4, engine.player.posY);
        assertTrue(engine.player.checkTimer(0));
    }

    @Test
    public void aWalledInTargetHasNoPathAndTheTapIsDropped() {
        Engine engine = startField();
        engine.monsters = new Monster[0];
        int[][] tiles = engine.map.tiles;
        tiles[4][6] = tiles[6][6] = tiles[5][5] = tiles[5][7] = 1;
        assertNull(new titles(engine, engine.player).findPath(3, 3, 6, 5));
        assertEquals(3, new titles(engine, engine.player).findPath(3, 3, 3, 5).length);
        canvas.pointerPressed((6 << 4) + 4, (5 << 4) + 4);
        step(5);
        assertEquals(3 << 4, engine.player.posX);
        assertEquals(3 << 4, engine.player.posY);
        canvas.pointerPressed((3 << 4) + 4, (5 << 4) + 4);
        step(12);
        assertEquals(5 << 4, engine.player.posY);
    }
}
