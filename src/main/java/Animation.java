import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet described by a .ani file: its image path, then "frame width,frame height", then
 * the frame count of each action. Row = action, column = frame.
 */
public final class Animation {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int[] frameCounts;

    public Animation(String path) {
        String[] lines = TextParser.split(Game.textFiles.readText(path), '\n');
        this.image = ArrayParser.loadImage(null, lines[0]);
        int[] size = TextParser.parseVector(lines[1], 2);
        this.frameWidth = size[0];
        this.frameHeight = size[1];
        this.frameCounts = TextParser.parseVector(lines[2], TextParser.split(lines[2], ',').length);
    }

    // Centred on x with its bottom at y, mirrored when flip; a frame out of range draws nothing.
    public static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flip) {
        if (anim == null || anim.image == null || action < 0 || action >= anim.frameCounts.length || frame < 0
                || frame >= anim.frameCounts[action]) {
            return;
        }
        g.drawRegion(anim.image, frame * anim.frameWidth, action * anim.frameHeight, anim.frameWidth, anim.frameHeight,
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - anim.frameWidth / 2, y - anim.frameHeight, 0);
    }

    public static int getFrameCount(Animation anim, int action) {
        if (anim == null || action >= anim.frameCounts.length) {
            return 0;
        }
        return anim.frameCounts[action];
    }
}
