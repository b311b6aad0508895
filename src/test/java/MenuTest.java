/*
 * Drives the menu screen through the emulator base class by pressing key codes and stepping
 * frames, then checks its private state, read by field name. toOpening puts the canvas back on the
 * menu from the field, toMenu skips the opening to reach the main menu (state 99), and openEntry
 * builds on toMenu to open one entry, so every test starts from the same menu. Tests that change a
 * static GameCanvas flag restore it in a finally block, because those flags outlive a single test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends EmulatorTestBase {
    /**
     * Key codes as press sends them; FIRE selects, and BACK (-7) is the right soft key, which in
     * these tests also skips or leaves a screen.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    // The main menu with the opening skipped by FIRE.
    static MenuScreen toMenu() throws Exception {
        MenuScreen menu = toOpening();
        // FIRE during the opening jumps straight to state 99, the main menu, and the assertion
        // pins that before any test relies on it.
        press(FIRE);
        assertEquals(99, getInt(menu, "state"));
        return menu;
    }

    // The canvas back on the menu, as the program starts: the opening from its beginning.
    static MenuScreen toOpening() {
        // Asking the running field to exit and stepping one frame brings the canvas back to the
        // menu; reset and init then restart the opening so that no state or cursor carries over
        // from an earlier test.
        Engine.instance.exitRequested = true;
        step(1);
        MenuScreen menu = MenuScreen.getInstance(canvas);
        menu.reset();
        menu.init();
        return menu;
    }

    static MenuScreen openEntry(int index) throws Exception {
        MenuScreen menu = toMenu();
        // The cursor is on entry 0 after toMenu, so index DOWN presses land on that entry, e.g. 3
        // for sound.
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
        return menu;
    }

    @Test
    public void theOpeningPlaysThroughToTheMainMenu() throws Exception {
        MenuScreen menu = toOpening();
        // Twenty frames in, the opening is still running in state 0; by frame 220 it has reached
        // the menu and started its animation.
        step(20);
        assertEquals(0, getInt(menu, "state"));
        step(200);
        assertEquals(99, getInt(menu, "state"));
        assertTrue(getInt(menu, "animFrame") > 0);
    }

    @Test
    public void upAndDownWrapOverSevenEntriesWithTheLogoAndSixWithout() throws Exception {
        assertTrue("the JAD switches the logo on", GameCanvas.hasLogo);
        MenuScreen menu = toMenu();
        // UP from entry 0 wraps to 6, the last of seven entries.
        press(UP);
        assertEquals(6, getInt(menu, "menuIndex"));
        // 56 and 50 are the MIDP number keys 8 and 2, which move down and up like the arrows:
        // seven presses of 8 go round all seven entries and end back on 6.
        for (int i = 0; i < 7; i++) {
            press(56);
        }
        assertEquals(6, getInt(menu, "menuIndex"));
        press(50);
        assertEquals(5, getInt(menu, "menuIndex"));
        // Without the logo only six entries remain, so UP from 0 lands on 5, the exit prompt;
        // after that prompt is left with FIRE, DOWN from 5 wraps to 0.
        GameCanvas.hasLogo = false;
        try {
            menu = toMenu();
            press(UP);
            assertEquals(5, getInt(menu, "menuIndex"));
            press(FIRE);
            assertTrue("the exit prompt is drawn", (Boolean) get(menu, "inSubMenu"));
            press(FIRE);
            press(DOWN);
            assertEquals(0, getInt(menu, "menuIndex"));
        } finally {
            GameCanvas.hasLogo = true;
        }
    }

    @Test
    public void newGameShowsTheIntroAndTheRightSoftKeyStartsTheField() throws Exception {
        MenuScreen menu = openEntry(0);
        assertTrue((Boolean) get(menu, "showingIntro"));
        String[] text = (String[]) get(menu, "textLines");
        assertTrue(text.length > 1 && text[0].startsWith("很久以前"));
        // The intro text scrolls up by one per frame, so three frames lower textY by 3.
        int y = getInt(menu, "textY");
        step(3);
        assertEquals(y - 3, getInt(menu, "textY"));
        // The right soft key skips the intro: choiceIndex is cleared to -1 and the canvas hands
        // its screen to the field engine.
        press(BACK);
        assertEquals(-1, GameCanvas.choiceIndex);
        assertSame("the canvas runs the field", Engine.instance, get(canvas, "screen"));
        assertFalse((Boolean) get(menu, "showingIntro"));
    }

    @Test
    public void anEmptySaveSlotShowsItsNoticeUntilConfirmedAgain() throws Exception {
        MenuScreen menu = openEntry(1);
        String[] slots = (String[]) get(menu, "lines");
        assertEquals(3, slots.length);
        // The load list has three slots, and the first one is shown with the empty marker.
        assertTrue(slots[0].endsWith("空"));
        press(FIRE);
        assertTrue((Boolean) get(menu, "emptySlot"));
        // While the empty notice is up, DOWN and BACK are swallowed: the cursor stays on slot 0
        // and the list stays open.
        press(DOWN);
        press(BACK);
        assertEquals(0, getInt(menu, "subIndex"));
        assertTrue((Boolean) get(menu, "inSubMenu"));
        press(FIRE);
        assertFalse((Boolean) get(menu, "emptySlot"));
        // UP from slot 0 wraps to slot 2, the last of three.
        press(UP);
        assertEquals(2, getInt(menu, "subIndex"));
        press(BACK);
        assertFalse((Boolean) get(menu, "inSubMenu"));
    }

    @Test
    public void soundTogglesMusicAndKeepsTheVolumeWithinBounds() throws Exception {
        MenuScreen menu = openEntry(3);
        assertFalse((Boolean) get(menu, "musicOn"));
        // On the first row LEFT switches music on; the next row down is the volume.
        press(LEFT);
        assertTrue(Engine.musicEnabled);
        press(DOWN);
        // Five RIGHT presses and then seven LEFT presses overshoot both ends, which shows that the
        // volume clamps at 100 and 0 and that VolumeDisplay.level follows it.
        for (int i = 0; i < 5; i++) {
            press(RIGHT);
        }
        assertEquals(100, getInt(menu, "volume"));
        assertEquals(100, VolumeDisplay.level);
        for (int i = 0; i < 7; i++) {
            press(LEFT);
        }
        assertEquals(0, getInt(menu, "volume"));
        // One row further down, RIGHT leaves music off; FIRE then closes the sound screen, and
        // reopening it shows that the setting was kept.
        press(DOWN);
        press(RIGHT);
        assertFalse(Engine.musicEnabled);
        press(LEFT);
        press(FIRE);
        assertFalse((Boolean) get(menu, "inSubMenu"));
        press(FIRE);
        assertTrue("reopening shows the music on", (Boolean) get(menu, "musicOn"));
        press(LEFT);
    }

    @Test
    public void helpAndAboutScrollWithoutRunningPastTheEnd() throws Exception {
        int[] entries = { 4, 5 };
        String[] firstLines = { "操作说明", "关于" };
        for (int e = 0; e < entries.length; e++) {
            MenuScreen menu = openEntry(entries[e]);
            String[] lines = (String[]) get(menu, "lines");
            assertEquals(firstLines[e], lines[0]);
            // Rows that fit on screen, after 40 pixels of margin and fontHeight plus 4 pixels per
            // row; e.g. a 208-pixel screen with a 16-pixel font gives 168 / 20 = 8 rows.
            int visible = (canvas.screenHeight - 40) / (GameCanvas.fontHeight + 4);
            press(UP);
            assertEquals(0, getInt(menu, "subIndex"));
            // Five more DOWN presses than there are lines must stop the top row at the last full
            // page, lines.length - visible, or at 0 when the whole text fits.
            for (int i = 0; i < lines.length + 5; i++) {
                press(DOWN);
            }
            assertEquals(Math.max(0, lines.length - visible), getInt(menu, "subIndex"));
            press(BACK);
            assertFalse((Boolean) get(menu, "inSubMenu"));
        }
        // The help text must run longer than one page; otherwise the clamp above would only ever
        // be checked at 0.
        assertTrue(((String[]) get(openEntry(4), "lines")).length > (canvas.screenHeight - 40) / (GameCanvas.fontHeight + 4));
    }

    @Test
    public void promotionShowsItsTextAndOpensItsUrl() throws Exception {
        // With showTg set and the promotions loaded, BACK on the main menu opens the promotion
        // text, which scrolls by one per frame; FIRE asks the platform to open the promotion's
        // address, which the test captures in requested.
        GameCanvas.showTg = true;
        try {
            canvas.loadPromotions();
            MenuScreen menu = toMenu();
            press(BACK);
            assertTrue((Boolean) get(menu, "inSpeakMode"));
            int y = getInt(menu, "textY");
            step(2);
            assertEquals(y - 2, getInt(menu, "textY"));
            requested = null;
            press(FIRE);
            assertEquals("http://wap.games.example/tg1", requested);
            press(BACK);
            assertFalse((Boolean) get(menu, "inSpeakMode"));
            assertEquals(99, getInt(menu, "state"));
        } finally {
            GameCanvas.showTg = false;
        }
    }
}
