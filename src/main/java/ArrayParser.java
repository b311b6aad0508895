import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, range checks, image loading and the list and text drawing the menus share.
 */
public final class ArrayParser {
    private static final Random random = new Random();

    // A number in [0, n); 0 when n <= 0.
    public static int randomInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    // True when both axis gaps are at most r.
    public static boolean withinRange(int x1, int y1, int x2, int y2, int r) {
        return Math.abs(x1 - x2) <= r && Math.abs(y1 - y2) <= r;
    }

    // Keeps an image already loaded; null when the resource is missing.
    public static Image loadImage(Image current, String path) {
        if (current != null) {
            return current;
        }
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // Draws cell frame of a vertical strip of w x h cells.
    public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame) {
        if (img != null && (frame + 1) * h <= img.getHeight()) {
            g.drawRegion(img, 0, frame * h, w, h, 0, x, y, 0);
        }
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y,
            int anchor) {
        if (img != null) {
            g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
        }
    }

    // A centred list in the box, outlined so it reads on white and on dark; the selected line is
    // yellow when highlight is set.
    public static void drawLines(GameCanvas game, String[] lines, Graphics g, int selected, int x, int y, int w, int h,
            boolean highlight) {
        int lineHeight = GameCanvas.fontHeight + 4;
        int top = y + (h - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            int color = highlight && i == selected ? 0xffff00 : 0xffffff;
            Drawer.drawText(g, lines[i], x + (w - GameCanvas.font.stringWidth(lines[i])) / 2, top + i * lineHeight, 0,
                    0, color);
        }
    }

    // Draws lines from top in the box with the current colour and returns top clamped so the box
    // stays filled.
    public static int drawScrollText(GameCanvas game, Graphics g, String[] lines, int top, int x, int y, int w, int h,
            boolean centred) {
        int lineHeight = GameCanvas.fontHeight + 4;
        int visible = h / lineHeight;
        if (top > lines.length - visible) {
            top = lines.length - visible;
        }
        if (top < 0) {
            top = 0;
        }
        for (int i = top; i < lines.length && i < top + visible; i++) {
            int lineX = centred ? x + (w - GameCanvas.font.stringWidth(lines[i])) / 2 : x;
            g.drawString(lines[i], lineX, y + (i - top) * lineHeight, 0);
        }
        return top;
    }

    // Cuts the text at '\n' and wherever a line would pass width pixels.
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            int charWidth = GameCanvas.font.charWidth(c);
            if (c == '\n' || lineWidth + charWidth > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                if (c == '\n') {
                    continue;
                }
            }
            line.append(c);
            lineWidth += charWidth;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
