/*
 * Draws the menus' shared backdrops and lettering. fillPanel tiles Engine.panelImage across a box
 * without spilling outside it, and drawText outlines text by drawing it four times offset by one
 * pixel before drawing it in its own colour.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Panels and outlined text.
 */
public final class Drawer {

    // Tiles Engine.panelImage over the box; the clip is restored afterwards.
    public static void fillPanel(Graphics g, int x, int y, int w, int h) {
        // Nothing is drawn until Engine.init has loaded the panel image.
        if (Engine.panelImage == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, so tiles at the right and bottom edges are
        // cut; a 50-px box with a 16-px tile draws tiles at x, x+16, x+32 and x+48, the last
        // showing 2 px.
        g.clipRect(x, y, w, h);
        int tileWidth = Engine.panelImage.getWidth();
        int tileHeight = Engine.panelImage.getHeight();
        for (int tileX = x; tileX < x + w; tileX += tileWidth) {
            for (int tileY = y; tileY < y + h; tileY += tileHeight) {
                g.drawImage(Engine.panelImage, tileX, tileY, 0);
            }
        }
        // Restoring the clip keeps later drawing from being confined to this box.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Text with a 1-px outline.
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int outlineColor, int color) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        // The main colour is drawn last so it sits over the outline, and it stays set afterwards.
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
