/*
 * Draws a five-entry purchase menu over a tiled background and handles key input for it. A second
 * phase lays a two-entry set picker over the menu. paint reads cursor and phase to decide what to
 * draw, and handleKey changes them, then asks the engine to refresh. Confirming an entry passes
 * its index to SmsOrder.selectOption and shows a message when that succeeds. The set picker
 * instead stores its choice in the static selected field before requesting option 3. Backing out
 * of the first phase drops the screen's images and closes the engine.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {

    /**
     * Indexes labels in phase 0 and setLabels in phase 1. Each phase change resets it to 0 so it
     * stays inside the list being shown.
     */
    private int cursor;
    /**
     * Phase 0 is the main list and 1 is the set picker overlay; only handleKey changes it.
     */
    private int phase;
    private Image background;
    /**
     * Index of the set chosen in the picker, written just before option 3 is requested.
     */
    static int selected = 0;
    private String[] labels;
    private String[] setLabels;

    public MenuScreen2() {
        this.background = ArrayParser.loadImage(null, "/ui/shopbg.png");
        this.labels = new String[] { "双倍辅助", "10000金币", "等级提升3级", "顶级装备", "重置技能点和属性点" };
        this.setLabels = new String[] { "战士套装", "法师套装" };
    }

    public final void paint(Graphics g) {
        int row, col;
        g.setColor(0);
        g.fillRect(0, 0, Engine.instance.width, Engine.instance.height);
        // 平铺背景
        for (col = 0; col < Engine.instance.width / 32 + 1; col++) {
            for (row = 0; row < Engine.instance.height / 32 + 1; row++) {
                // Tiles are 32 px (col << 5). The +1 in both loop bounds covers a partial edge
                // tile; for example, a 176-px width gives 6 columns.
                g.drawImage(background, col << 5, row << 5, 0);
            }
        }
        // The last argument tells drawLines whether the main list is the active phase.
        ArrayParser.drawLines(Engine.instance.game, labels, g, cursor, 0, 0, Engine.instance.width, Engine.instance.height,
                phase == 0);
        Engine.drawHud(g, 0);
        if (phase == 1) {
            // The overlay is sized to its entries plus 10 px and centred vertically. With two set
            // labels and a 20-px line height it is 50 px tall, and its labels start 5 px below its
            // top edge.
            int boxHeight = setLabels.length * Engine.instance.lineHeight + 10;
            // The clip is reset to the whole screen before the overlay is drawn.
            g.setClip(0, 0, Engine.instance.width, Engine.instance.height);
            g.setColor(0);
            g.fillRoundRect(0, (Engine.instance.height - boxHeight) / 2, Engine.instance.width, boxHeight, 20, 20);
            g.setColor(0xffff00);
            g.drawRoundRect(0, (Engine.instance.height - boxHeight) / 2, Engine.instance.width, boxHeight, 20, 20);
            g.setColor(0xffffff);
            for (int i = 0; i < setLabels.length; i++) {
                g.drawString(setLabels[i], (Engine.instance.width - GameCanvas.font.stringWidth(setLabels[i])) / 2,
                        (Engine.instance.height - boxHeight) / 2 + 5 + i * Engine.instance.lineHeight, 0);
            }
            // The cursor image sits 10 px right of the highlighted label, whose right edge is half
            // its width past the screen centre.
            g.drawImage(Engine.cursorImage,
                    Engine.instance.width / 2 + GameCanvas.font.stringWidth(setLabels[cursor]) / 2 + 10,
                    (Engine.instance.height - boxHeight) / 2 + 10 + cursor * Engine.instance.lineHeight, 0);
        }
    }

    // 处理玩家按键输入
    public final void handleKey() {
        // Key states fall into groups. The first group moves the cursor back and the second moves
        // it forward, both wrapping within the active list. The third group confirms, and 64 backs
        // out. Any other key state changes nothing but still reaches the refresh at the end.
        switch (GameCanvas.keyState) {
            case 1:
            case 4:
            case 512:
            case 2048:
                if (phase == 0) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = labels.length - 1;
                    }
                } else if (phase == 1) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = setLabels.length - 1;
                    }
                }
                break;
            case 2:
            case 8:
            case 8192:
            case 32768:
                if (phase == 0) {
                    cursor++;
                    if (cursor > labels.length - 1) {
                        cursor = 0;
                    }
                } else if (phase == 1) {
                    cursor++;
                    if (cursor > setLabels.length - 1) {
                        cursor = 0;
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                // In the picker, confirming always requests option 3, the same index that opened
                // the picker; the chosen set travels through selected.
                if (phase == 1) {
                    selected = cursor;
                    SmsOrder.selectOption(3);
                } else if (cursor == 3) {
                    if (phase == 0) {
                        cursor = 0;
                        phase = 1;
                    }
                } else if (cursor == 2) {
                    // Entry 2 adds a step once the player's level reaches SmsOrder.maxOptions:
                    // option 12 must succeed before option 2 is requested.
                    if (Engine.instance.player.level >= SmsOrder.maxOptions) {
                        if (SmsOrder.selectOption(12)) {
                            if (SmsOrder.selectOption(cursor)) {
                                Engine.showMessage(new StringBuffer("已开通").append(labels[cursor]).toString());
                            }
                            Engine.instance.sprites = null;
                        }
                    } else {
                        if (SmsOrder.selectOption(cursor)) {
                            Engine.showMessage(new StringBuffer("已开通").append(labels[cursor]).toString());
                        }
                        Engine.instance.sprites = null;
                    }
                } else if (SmsOrder.selectOption(cursor)) {
                    Engine.showMessage(new StringBuffer("已开通").append(labels[cursor]).toString());
                }
                // Every confirm path, including the one that opens the picker, ends by nulling the
                // engine's sprites.
                Engine.instance.sprites = null;
                break;
            case 64:
                // In the main list, this key drops the background and engine resources before
                // Engine.close. In the picker, it returns to the main list at its first entry.
                if (phase == 0) {
                    Engine.instance.downloadReady = null;
                    background = null;
                    Engine.instance.sprites = null;
                    Engine.close();
                } else {
                    phase--;
                    cursor = 0;
                }
                break;
        }
        Engine.instance.refresh();
    }
}
