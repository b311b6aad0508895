/*
 * Checks the menu's more-games entry and its exit entry. Each one must hand the jad's download URL
 * to the emulator, and the final back press must stop the canvas loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Apart from MenuTest because the last key ends the MIDlet.
public class ExitTest extends EmulatorTestBase {
    static final int FIRE = -5, BACK = -7;

    @Test
    public void exitAsksThenShowsMoreGamesAndMoreGamesOpensTheJadUrl() throws Exception {
        assertEquals("http://wap.games.example/", GameCanvas.downloadUrl);
        requested = null;
        MenuScreen menu = MenuTest.openEntry(2);
        assertEquals(GameCanvas.downloadUrl, requested);
        assertFalse("more games stays on the menu", (Boolean) get(menu, "inSubMenu"));
        menu = MenuTest.openEntry(6);
        assertFalse((Boolean) get(menu, "downloadReady"));
        press(FIRE);
        assertFalse("confirm returns to the menu", (Boolean) get(menu, "inSubMenu"));
        press(FIRE);
        // After two fires, back sets downloadReady. The next fire opens the URL, and the following
        // back ends the game.
        press(BACK);
        assertTrue((Boolean) get(menu, "downloadReady"));
        requested = null;
        press(FIRE);
        assertEquals(GameCanvas.downloadUrl, requested);
        press(BACK);
        assertFalse("the MIDlet ends", (Boolean) get(canvas, "running"));
    }

}
