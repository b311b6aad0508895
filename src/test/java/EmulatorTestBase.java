/*
 * Starts a headless MicroEmulator once and gives the tests a GameCanvas that they drive by hand.
 * startEmulator reads game.jad, keeps record stores in memory and builds the canvas with an
 * off-screen Graphics. press, step and startField move the game forward by calling tick and then
 * paint. get and getInt read private fields by reflection.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test code: a no-UI MicroEmulator so images, fonts and RecordStore work, and one GameCanvas on
 * a GameMidlet as the MIDlet would make it.
 */
public abstract class EmulatorTestBase {
    static GameMidlet midlet;
    static GameCanvas canvas;
    static Graphics graphics;
    // the last URL the MIDlet asked the phone to open
    static String requested;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The fields are static, so every later test class reuses the emulator that the first one
        // started.
        if (canvas != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return this.display;
            }

            public InputMethod getDeviceInputMethod() {
                return this.input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return this.deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return this.fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return EmulatorTestBase.class.getResourceAsStream(name);
            }

            // Stores the URL for assertions and opens nothing.
            public boolean platformRequest(String url) {
                requested = url;
                return false;
            }
        };
        Common common = new Common(context) {
            {
                // The initializer reads game.jad from the working directory, so the tests must run
                // where that file sits.
                this.jad.read(new FileInputStream("game.jad"));
            }
        };
        common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // This must run before the game touches RecordStore, so that it finds the in-memory
        // stores.
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        // Built as startApp would build it, but no thread is started; the game moves forward only
        // through step.
        canvas = new GameCanvas(midlet);
        graphics = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
    }

    // One press of a key, then one loop step and a paint.
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        step(1);
    }

    static void step(int updates) {
        for (int i = 0; i < updates; i++) {
            canvas.tick();
            canvas.paint(graphics);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    // Starts a new game on the field the way the intro's skip key does.
    static Engine startField() {
        // With the keys cleared and choice 0 with choiceIndex -1, a single step opens a new field,
        // which Engine.instance then holds.
        GameCanvas.heldKeys = 0;
        GameCanvas.choice = 0;
        GameCanvas.choiceIndex = -1;
        step(1);
        return Engine.instance;
    }
}
