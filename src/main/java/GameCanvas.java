import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop: it runs the title menu until a game is chosen, then
 * the field until the field asks to go back.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // The key pressed since the last update (one bit, see keyBit), cleared after every update.
    static int keyState = 0;
    // The keys held down now.
    static int heldKeys = 0;
    private static int pressedKeys = 0;
    static Font font;
    static int fontHeight;
    static boolean hasLogo;
    static boolean showTg;
    static String downloadUrl;
    // -1 = none; 0 = start the game
    static int choice = -1;
    // the save slot chosen in the load list, -1 for a new game
    static int choiceIndex = -1;
    GameMidlet midlet;
    int screenWidth;
    int screenHeight;
    int frameCount = 0;
    String[] menuLabels;
    String aboutText;
    private MenuScreen menu;
    private Screen screen;
    private boolean running = true;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        hasLogo = "true".equals(midlet.getAppProperty("Game-Logo"));
        showTg = "true".equals(midlet.getAppProperty("Game-Promotion"));
        downloadUrl = midlet.getAppProperty("Game-More-Url");
        Game.textFiles = this;
        this.aboutText = this.readText("/about");
        if (showTg) {
            this.loadPromotions();
        }
        Engine.heroImage = ArrayParser.loadImage(Engine.heroImage, "/hero.png");
        Engine.cursorImage = ArrayParser.loadImage(Engine.cursorImage, "/ui/cursor.png");
        Engine.instance = new Engine(this);
        this.loadLabels();
        this.menu = MenuScreen.getInstance(this);
        this.menu.init();
        this.screen = this.menu;
    }

    // One promotion a line: url|image path|text
    void loadPromotions() {
        String[] lines = TextParser.split(this.readText("/tg.txt"), '\n');
        MenuScreen.urls = new String[lines.length];
        MenuScreen.imagePaths = new String[lines.length];
        MenuScreen.texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] parts = TextParser.split(lines[i], '|');
            MenuScreen.urls[i] = parts[0];
            MenuScreen.imagePaths[i] = parts[1];
            MenuScreen.texts[i] = parts[2];
        }
    }

    // An empty slot's label ends in "空"; a used one shows its level.
    void loadLabels() {
        this.menuLabels = new String[3];
        for (int i = 0; i < 3; i++) {
            byte[] data = Engine.readSlot(i);
            this.menuLabels[i] = new StringBuffer("存档").append(i + 1).append(" 空").toString();
            if (data != null) {
                try {
                    int level = new DataInputStream(new ByteArrayInputStream(data)).readInt();
                    this.menuLabels[i] = new StringBuffer("存档").append(i + 1).append(" 等级").append(level)
                            .toString();
                } catch (Exception e) {
                    // an unreadable record stays listed as empty
                }
            }
        }
    }

    // A UTF-8 resource as a String; "" when it is missing.
    public String readText(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Stops the music before the phone leaves for a URL.
    public void prepareDownload() {
        Engine.soundPlayer.play((byte) -1, 0);
    }

    public void exitGame() {
        this.running = false;
        Engine.soundPlayer.play((byte) -1, 0);
        this.midlet.notifyDestroyed();
    }

    public void refresh() {
        this.repaint();
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            long wait = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    // One update of the current screen, then the switch between the menu and the field.
    void tick() {
        synchronized (this) {
            keyState = pressedKeys;
            pressedKeys = 0;
        }
        this.frameCount++;
        this.screen.update();
        keyState = 0;
        if (choice == 0) {
            choice = -1;
            this.menu.reset();
            Engine.instance.init();
            choiceIndex = -1;
            this.screen = Engine.instance;
        } else if (this.screen == Engine.instance && Engine.instance.exitRequested) {
            Engine.instance.reset();
            this.loadLabels();
            this.menu.init();
            this.screen = this.menu;
        }
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        this.screen.paint(g);
    }

    // UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16, left soft 32, right soft 64, NUM0..NUM9 128..65536
    static int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 128 << keyCode - KEY_NUM0;
        }
        if (keyCode <= -1 && keyCode >= -7) {
            return 1 << -keyCode - 1;
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        pressedKeys = keyBit(keyCode);
        heldKeys |= pressedKeys;
    }

    protected synchronized void keyReleased(int keyCode) {
        heldKeys &= ~keyBit(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        this.screen.onPointer(x, y);
    }
}
