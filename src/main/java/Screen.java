import javax.microedition.lcdui.Graphics;

/**
 * One screen that GameCanvas runs: the title menu or the game field.
 */
public interface Screen {

    void reset();

    void init();

    void onPointer(int x, int y);

    void update();

    void paint(Graphics g);
}
