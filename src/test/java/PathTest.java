/*
 * Checks tap-to-walk pathfinding on the field: a tap on a tile makes the hero walk there around
 * walls, and a tap on a tile that no path reaches is dropped. Monsters are removed first, so only
 * map tiles block the way.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PathTest extends EmulatorTestBase {

    // A tap on the canvas at the middle of map tile (x, y), as the view stands now.
    static void tapTile(Engine engine, int x, int y) throws Exception {
        // Tiles are 16 pixels, so tile x starts at x << 4 on the map; adding 5 lands inside the
        // tile and subtracting the view offset gives canvas coordinates, e.g. tile 12 with viewX 0
        // gives x = 197.
        canvas.pointerPressed((x << 4) + 5 - getInt(engine, "viewX"), (y << 4) + 5 - getInt(engine, "viewY"));
    }

    static void walkTo(Engine engine, int x, int y) throws Exception {
        tapTile(engine, x, y);
        // Allows up to 300 frames to arrive, checking on every frame that canMove with -1 gives 0
        // for the hero; 30 extra frames then show that it stays put in action 0.
        for (int i = 0; i < 300 && (engine.player.posX != x << 4 || engine.player.posY != y << 4); i++) {
            step(1);
            assertEquals(0, engine.canMove(engine.player, -1));
        }
        step(30);
        assertEquals(x << 4, engine.player.posX);
        assertEquals(y << 4, engine.player.posY);
        assertTrue(engine.player.isAction(0));
    }

    @Test
    public void tapsWalkAroundTheWallAndStopThereOneAfterAnother() throws Exception {
        Engine engine = startField();
        engine.monsters = new Monster[0];
        walkTo(engine, 12, 8);
        walkTo(engine, 5, 12);
    }

    @Test
    public void aTapAcrossTheWallBesideTheHeroWalksRoundIt() throws Exception {
        Engine engine = startField();
        engine.monsters = new Monster[0];
        engine.player.posX = 11 << 4;
        engine.player.posY = 5 << 4;
        step(1);
        walkTo(engine, 5, 5);
    }

    @Test
    public void aWalledInTargetHasNoPathAndTheTapIsDropped() throws Exception {
        Engine engine = startField();
        engine.monsters = new Monster[0];
        int[][] tiles = engine.map.tiles;
        // tiles is indexed [y][x], so these four walls close off tile (6, 5) on every side; the
        // hero stays at its start (3, 3), and a later tap still works.
        tiles[4][6] = tiles[6][6] = tiles[5][5] = tiles[5][7] = 1;
        tapTile(engine, 6, 5);
        step(5);
        assertEquals(3 << 4, engine.player.posX);
        assertEquals(3 << 4, engine.player.posY);
        tapTile(engine, 3, 5);
        step(12);
        assertEquals(5 << 4, engine.player.posY);
    }
}
