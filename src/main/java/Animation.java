import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        String text = Game.textFiles.readText(path);
        int end = text.indexOf('\n');
        int sizeEnd = text.indexOf('\n', end + 1);
        this.image = ArrayParser.loadImage(null, text.substring(0, end).trim());
        int[] size = TextParser.parseVector(text.substring(end + 1, sizeEnd), 2);
        this.frameWidth = size[0];
        this.frameHeight = size[1];
        String counts = text.substring(sizeEnd + 1).trim();
        int actions = 1;
        for (int i = 0; i < counts.length(); i++) {
            if (counts.charAt(i) == ',') {
                actions++;
            }
        }
        this.frameCounts = TextParser.parseVector(counts, actions);
    }

    // Centred on x with its bottom at y, mirrored when flip; a frame out of range draws nothing.
    public static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flip) {
        if (anim == null || anim.image == null || action < 0 || action >= anim.frameCounts.length || frame < 0
                || frame >= anim.frameCounts[action]) {
            return;
        }
        g.drawRegion(anim.image, frame * anim.frameWidth, action * anim.frameHeight, anim.frameWidth, anim.frameHeight,
                flip ? 2 : 0, x - anim.frameWidth / 2, y - anim.frameHeight, 0);
    }

    public static int getFrameCount(Animation anim, int action) {
        if (anim == null || action >= anim.frameCounts.length) {
            return 0;
        }
        return anim.frameCounts[action];
    }
}
