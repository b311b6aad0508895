/*
 * Runs the game field for GameCanvas, which calls update and then paint every tick. update gives
 * keys to the topmost overlay first (message, then purchase dialog, then shop) and only otherwise
 * moves the player and steps the monsters, projectiles and drops. init must run before either,
 * since it builds the map, player and monsters from /map/1.txt and then loads or picks a save
 * slot. The static message, shop and images let other classes open messages, close the shop and
 * draw soft keys, and saves live in a three-record RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game field: the map, the player, the monsters, drops and projectiles, with the overlays
 * that take the keys before it (message, purchase dialog, shop).
 */
public final class Engine implements Screen {
    /**
     * Set by the GameCanvas constructor; drawHud reads the screen size through it.
     */
    static Engine instance;
    static Image panelImage;
    static Image speakImage;
    static Image speakImage2;
    static Image heroImage;
    static Image cursorImage;
    static SoundPlayer soundPlayer = new SoundPlayer();
    /**
     * Animator plays footstep sounds only while this is false.
     */
    static boolean musicEnabled = false;
    /**
     * Counts field updates across games; reset never clears it.
     */
    static int ticks = 0;
    /**
     * Static so showMessage works without the instance.
     */
    private static String message;
    private static MenuScreen2 shop;
    GameCanvas game;
    int width;
    int height;
    int lineHeight;
    int frame = 0;
    TileMap map;
    Player player;
    Monster[] monsters;
    // {monster type, item kind, value, percent}: the map's extra drops
    Vector spawns;
    Vector drops;
    Combat combat = new Combat();
    Image sprites;
    Image downloadReady;
    // set when the field asks GameCanvas to go back to the title menu
    boolean exitRequested = false;
    /**
     * Save slot 0 to 2, kept in record slot + 1.
     */
    int slot;
    private String dialogText;
    /**
     * -1 means no tap target; otherwise targetX and targetY are map pixels.
     */
    private int targetX = -1;
    private int targetY;
    /**
     * Map pixel at the screen's top-left, recomputed in paint; onPointer converts taps with the
     * last painted value.
     */
    private int viewX;
    private int viewY;

    public Engine(GameCanvas game) {
        this.game = game;
        // Registers the field so other classes can reach sendEvent through Game.events.
        Game.events = this;
    }

    /**
     * Clears per-game state; init calls it, and so does GameCanvas on returning to the menu.
     * ProjectileList is static, so leftover shots would otherwise survive into the next game.
     */
    public void reset() {
        this.monsters = new Monster[0];
        this.drops = new Vector();
        ProjectileList.items.removeAllElements();
        shop = null;
        message = null;
        this.dialogText = null;
        this.exitRequested = false;
    }

    // Starts the field: a new game, or the save slot GameCanvas.choiceIndex.
    public void init() {
        this.reset();
        this.width = this.game.getWidth();
        this.height = this.game.getHeight();
        // The same line height that ArrayParser uses for its lists.
        this.lineHeight = GameCanvas.fontHeight + 4;
        this.targetX = -1;
        // The skill timer is static and would otherwise carry over from the previous game.
        Player.skillTimer = 0;
        String text = this.game.readText("/map/1.txt");
        int[] size = TextParser.parseVector(field(text, "size"), 2);
        // The first size number is the row length used to cut the tile list into rows.
        this.map = new TileMap(TextParser.parseMatrix(field(text, "tiles"), size[0]));
        GameData.loadAiEntries();
        GameData.loadProperties();
        ActorTable.load(this.game.readText("/option/item.txt"));
        int[] start = TextParser.parseVector(field(text, "player"), 2);
        // Map files give tile coordinates; << 4 turns them into pixels, so a start of 3,5 becomes
        // 48,80.
        this.player = new Player(this, start[0] << 4, start[1] << 4);
        int[][] placed = TextParser.parseMatrix(field(text, "monsters"), 4);
        this.monsters = new Monster[placed.length];
        for (int i = 0; i < placed.length; i++) {
            // Monsters get ids from 1 upward; rows are four columns, with the second and third as
            // tile coordinates.
            this.monsters[i] = new Monster(this, placed[i][0], i + 1, placed[i][1] << 4, placed[i][2] << 4,
                    placed[i][3]);
        }
        this.spawns = new Vector();
        int[][] extraDrops = TextParser.parseMatrix(field(text, "drops"), 4);
        for (int i = 0; i < extraDrops.length; i++) {
            this.spawns.addElement(extraDrops[i]);
        }
        // GameCanvas sets this to -1 again right after init returns.
        this.slot = GameCanvas.choiceIndex;
        if (this.slot >= 0) {
            // load runs after the player is built because it levels that player up.
            this.load();
        } else {
            // a new game takes the first empty slot, else the first slot
            this.slot = 0;
            // Scanning down from slot 2 lets the last assignment win, so the lowest empty slot is
            // chosen: with slot 0 used and slots 1 and 2 empty, slot is 1.
            for (int i = 2; i >= 0; i--) {
                if (readSlot(i) == null) {
                    this.slot = i;
                }
            }
        }
        // loadImage returns an image already loaded, so starting another game reuses it.
        panelImage = ArrayParser.loadImage(panelImage, "/ui/bg2.png");
        speakImage = ArrayParser.loadImage(speakImage, "/Speak.png");
        speakImage2 = ArrayParser.loadImage(speakImage2, "/Speak2.png");
    }

    // The text between "@key=" and the next '|'.
    private static String field(String text, String key) {
        // Finds "@key", then the '=' after it; the value runs to the next '|', so "@size=20,15|"
        // gives "20,15".
        int start = text.indexOf('=', text.indexOf(new StringBuffer("@").append(key).toString())) + 1;
        return text.substring(start, text.indexOf('|', start));
    }

    public void onPointer(int x, int y) {
        // A tap only sets a new target once the previous one has been reached.
        if (this.targetX < 0) {
            this.targetY = y + this.viewY;
            this.targetX = x + this.viewX;
        }
    }

    public void update() {
        // keyState holds one key bit, so tests such as keys == 16 match a single press.
        int keys = GameCanvas.keyState;
        // Any key closes the message and nothing else sees that key.
        if (message != null) {
            if (keys != 0) {
                message = null;
            }
        } else if (this.dialogText != null) {
            // FIRE (16), left soft (32) or NUM5 (128 << 5 = 4096) confirms the order.
            if (keys == 16 || keys == 32 || keys == 4096) {
                this.confirmOrder();
            } else if (keys == 64) {
                // backing out of the revive order ends the game without saving
                this.exitRequested = SmsOrder.selectedOption == 8;
                SmsOrder.selectedOption = -1;
                this.dialogText = null;
            }
        } else if (shop != null) {
            if (keys != 0) {
                shop.handleKey();
            }
        } else if (keys == 32) {
            shop = new MenuScreen2();
        } else if (keys == 64) {
            this.save();
            this.exitRequested = true;
        } else {
            this.updateField(keys);
        }
    }

    private void confirmOrder() {
        // Taken before sending because selectedOption is cleared below whatever the result.
        int option = SmsOrder.selectedOption;
        boolean paid = SmsOrder.sendOrderSms(this.game.midlet);
        if (paid) {
            // Nothing is unlocked or granted when the message was not sent.
            SmsOrder.unlockOption(option);
            if (option == 8) {
                // The revive order refills HP and MP.
                this.player.hp = this.player.maxHp;
                this.player.mp = this.player.maxMp;
            } else if (option == 1) {
                this.player.gold += 10000;
            } else if (option == 2) {
                for (int i = 0; i < 3; i++) {
                    this.player.levelUp();
                }
            } else if (option == 3) {
                // the set's three items, as the order text lists them
                for (int i = MenuScreen2.selected; i < 6; i += 2) {
                    this.player.addToBag(ActorTable.actors[i].items[32].id, 1);
                }
            }
        }
        SmsOrder.selectedOption = -1;
        this.dialogText = null;
        // A result message replaces the dialog in both cases.
        showMessage(paid ? "开通成功" : "未能开通，短信没有发出");
    }

    private void updateField(int keys) {
        Player p = this.player;
        // frame and ticks only advance here, so they pause while an overlay is open.
        this.frame++;
        ticks++;
        // Counts down the 100 ticks started by the skill key in movePlayer.
        if (Player.skillTimer > 0) {
            Player.skillTimer--;
        }
        this.movePlayer(keys);
        p.animate();
        for (int i = 0; i < this.monsters.length; i++) {
            Monster m = this.monsters[i];
            m.update();
            // attackType goes back to -1 once its interval has counted down to 0.
            if (m.attackType != -1 && --m.attackInterval <= 0) {
                m.attackType = -1;
            }
            // A living monster hurts the player when its attack action has just finished its
            // one-shot run and the player is within double the monster's attack range on both
            // axes; range 12 means 24 px. Damage is attack minus half defence, so 20 against 15
            // gives 13.
            if (m.hp > 0 && m.isAction(2) && m.isAnimState(1)
                    && ArrayParser.withinRange(m.posX, m.posY, p.posX, p.posY, m.type.attackRange << 1)) {
                p.hurt(m.baseAttack - p.baseDefense / 2);
            }
            // A dead monster stays drawn while in action 4 and disappears once that action ends.
            if (m.hp <= 0 && !m.isAction(4)) {
                m.active = false;
            }
        }
        // Walking backwards keeps removals from skipping the next shot.
        for (int i = ProjectileList.items.size() - 1; i >= 0; i--) {
            Projectile shot = (Projectile) ProjectileList.items.elementAt(i);
            shot.update();
            if (!shot.flying) {
                ProjectileList.items.removeElementAt(i);
            }
        }
        for (int i = this.drops.size() - 1; i >= 0; i--) {
            Drop drop = (Drop) this.drops.elementAt(i);
            // Drops are picked up within 8 px on both axes; currency adds its kind to gold, items
            // go to the bag.
            if (ArrayParser.withinRange(drop.x, drop.y, p.posX, p.posY, 8)) {
                if (drop.type == 1) {
                    p.gold += drop.kind;
                } else {
                    p.addToBag(new Integer(drop.kind), drop.value);
                }
                this.drops.removeElementAt(i);
            }
        }
        if (p.hp <= 0) {
            // Asks SmsOrder for option 8, the revive order that confirmOrder and backing out of
            // the dialog treat specially.
            SmsOrder.selectOption(8);
        }
    }

    private void movePlayer(int keys) {
        Player p = this.player;
        // A tap target overrides the keys until followPath reports it done.
        if (this.targetX >= 0) {
            if (p.followPath(this.targetX, this.targetY, false)) {
                this.targetX = -1;
            }
            return;
        }
        // Attacks, casts and steps wait until a one-shot action has finished.
        if (!p.isAnimState(0)) {
            return;
        }
        if (keys == 16 || keys == 4096) {
            // FIRE or NUM5 plays the attack action once and strikes the monster in front.
            p.setAction(p.direction % 4, 2, 1);
            this.hit(this.monsterInFront(), p.baseAttack, true);
            return;
        }
        // NUM1 (256) casts for 10 MP.
        if (keys == 256 && p.mp >= 10) {
            p.mp -= 10;
            p.setAction(p.direction % 4, 3, 1);
            this.hit(this.monsterInFront(), p.baseMagic, false);
            return;
        }
        // NUM3 (1024) works only at full MP; it empties MP and starts a 100-tick timer.
        if (keys == 1024 && p.mp == p.maxMp) {
            Player.skillTimer = 100;
            p.shielded = false;
            p.mp = 0;
        }
        // Adding the new press catches a tap that was released before this update.
        int held = GameCanvas.heldKeys | keys;
        int dir = -1;
        // UP or NUM2 faces 0, DOWN or NUM8 faces 1, LEFT or NUM4 faces 2, RIGHT or NUM6 faces 3;
        // when several are held the earlier test wins.
        if ((held & (1 | 512)) != 0) {
            dir = 0;
        } else if ((held & (2 | 32768)) != 0) {
            dir = 1;
        } else if ((held & (4 | 2048)) != 0) {
            dir = 2;
        } else if ((held & (8 | 8192)) != 0) {
            dir = 3;
        }
        if (dir != -1) {
            p.setAction(dir, 1, -1);
            p.stepBy(p.step, true);
        } else if (p.isAction(1)) {
            // Releasing the direction keys turns a walk back to idle.
            p.stopMoving();
        }
    }

    // The living monster within 24 px on the side the player faces.
    private Monster monsterInFront() {
        Player p = this.player;
        int facing = p.direction % 4;
        for (int i = 0; i < this.monsters.length; i++) {
            Monster m = this.monsters[i];
            int dx = m.posX - p.posX;
            int dy = m.posY - p.posY;
            // The first monster in array order wins; a side test such as dy <= 0 also accepts a
            // monster level with the player on that axis.
            if (m.active && m.hp > 0 && ArrayParser.withinRange(m.posX, m.posY, p.posX, p.posY, 24)
                    && (facing == 0 ? dy <= 0 : facing == 1 ? dy >= 0 : facing == 2 ? dx <= 0 : dx >= 0)) {
                return m;
            }
        }
        return null;
    }

    private void hit(Monster m, int power, boolean physical) {
        if (m == null) {
            return;
        }
        int damage = m.takeDamage(power, physical);
        // A monster that survives a damaging hit is pushed back in the player's facing and picks
        // an attack; one that dies drops loot; a hit for 0 does nothing.
        if (damage > 0 && m.hp > 0) {
            m.knockback(this.player.direction % 4, 1);
            m.chooseAttack();
        } else if (damage > 0) {
            m.dropLoot();
        }
    }

    // 0 when e's box moved e.step px that way stays on floor inside the map, else 1.
    public int canMove(Entity e, int dir) {
        int x = e.posX;
        int y = e.posY;
        switch (dir) {
            case 0:
                y -= e.step;
                break;
            case 1:
                y += e.step;
                break;
            case 2:
                x -= e.step;
                break;
            case 3:
                x += e.step;
        }
        // All four corners of the 16x16 box are tested: at x = 34 the columns checked are 34 >> 4
        // = 2 and 49 >> 4 = 3.
        if (this.map.passable(x >> 4, y >> 4) && this.map.passable(x + 15 >> 4, y >> 4)
                && this.map.passable(x >> 4, y + 15 >> 4) && this.map.passable(x + 15 >> 4, y + 15 >> 4)) {
            return 0;
        }
        return 1;
    }

    public void addDrop(Drop drop) {
        this.drops.addElement(drop);
    }

    public void refresh() {
        this.game.refresh();
    }

    // Type -1 opens the purchase dialog for SmsOrder.selectedOption.
    public void sendEvent(byte type, int arg) {
        // Other event types are ignored.
        if (type == -1) {
            this.dialogText = SmsOrder.buildOptionText(SmsOrder.selectedOption, null);
        }
    }

    // A box over the field until any key.
    static void showMessage(String s) {
        message = s;
    }

    // Closes the shop.
    static void close() {
        shop = null;
    }

    // Soft-key labels: 0 confirm and back, 1 back only, 2 choose and back.
    static void drawHud(Graphics g, int mode) {
        int y = instance.game.screenHeight - GameCanvas.fontHeight - 2;
        // Mode 1 leaves the left label out.
        if (mode != 1) {
            Drawer.drawText(g, mode == 0 ? "确定" : "选择", 2, y, 0, 0, 0xffffff);
        }
        Drawer.drawText(g, "返回", instance.game.screenWidth - GameCanvas.font.stringWidth("返回") - 2, y, 0, 0,
                0xffffff);
    }

    public void paint(Graphics g) {
        Player p = this.player;
        // The view centres on the player's middle and is clamped to the map: a 320-px map, 240-px
        // screen and posX 300 give min(188, 80) = 80. A map narrower than the screen clamps to 0.
        this.viewX = Math.max(0, Math.min(p.posX + 8 - this.width / 2, this.map.width * 16 - this.width));
        this.viewY = Math.max(0, Math.min(p.posY + 8 - this.height / 2, this.map.height * 16 - this.height));
        g.setClip(0, 0, this.width, this.height);
        // Inclusive bounds draw the partly visible tile at the right and bottom.
        for (int y = this.viewY / 16; y <= (this.viewY + this.height) / 16; y++) {
            for (int x = this.viewX / 16; x <= (this.viewX + this.width) / 16; x++) {
                g.setColor(this.map.passable(x, y) ? 0x4a7a3a : 0x6a4a2a);
                g.fillRect((x << 4) - this.viewX, (y << 4) - this.viewY, 16, 16);
            }
        }
        // Each drop is an 8x8 square centred in its 16-px cell, gold for currency and cyan for
        // items.
        for (int i = 0; i < this.drops.size(); i++) {
            Drop drop = (Drop) this.drops.elementAt(i);
            g.setColor(drop.type == 1 ? 0xffd700 : 0x40e0ff);
            g.fillRect(drop.x + 4 - this.viewX, drop.y + 4 - this.viewY, 8, 8);
        }
        for (int i = 0; i < this.monsters.length; i++) {
            if (this.monsters[i].active) {
                this.monsters[i].draw(g, this.viewX, this.viewY);
            }
        }
        // Drawn in layers: tiles, drops, monsters, player, projectiles, then HUD and overlays on
        // top.
        p.draw(g, this.viewX, this.viewY);
        for (int i = 0; i < ProjectileList.items.size(); i++) {
            ((Projectile) ProjectileList.items.elementAt(i)).draw(g, this.viewX, this.viewY);
        }
        Drawer.drawText(g, new StringBuffer("等级").append(p.level).append(" HP").append(p.hp).append("/")
                .append(p.maxHp).append(" MP").append(p.mp).append("/").append(p.maxMp).toString(), 2, 2, 0, 0,
                0xffffff);
        Drawer.drawText(g, new StringBuffer("金币").append(p.gold).toString(), 2, 2 + this.lineHeight, 0, 0,
                0xffff00);
        // The message is painted last, above the dialog and the shop, matching the order in which
        // update hands out keys.
        if (shop != null) {
            shop.paint(g);
        }
        if (this.dialogText != null) {
            Drawer.fillPanel(g, 10, this.height / 4, this.width - 20, this.height / 2);
            this.drawMarked(g, this.dialogText, 20, this.height / 4 + 10, this.width - 40);
            drawHud(g, 0);
        }
        if (message != null) {
            // Wrapping at width - 40 matches the 20-px margins inside the panel.
            String[] lines = ArrayParser.wrapText(message, this.width - 40);
            int boxHeight = lines.length * this.lineHeight + 20;
            Drawer.fillPanel(g, 10, (this.height - boxHeight) / 2, this.width - 20, boxHeight);
            // drawScrollText uses the current colour, so the message text is black.
            g.setColor(0);
            ArrayParser.drawScrollText(this.game, g, lines, 0, 20, (this.height - boxHeight) / 2 + 10, this.width - 40,
                    boxHeight - 20, true);
        }
    }

    // Wrapped text where '#' starts a highlight, '/' ends it and '^' makes the next character plain.
    private void drawMarked(Graphics g, String text, int x, int y, int w) {
        int charX = x;
        boolean highlight = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The markers switch the highlight on and off and are not drawn themselves.
            if (c == '#' || c == '/') {
                highlight = c == '#';
                continue;
            }
            // '^' lets a literal '#' or '/' be printed.
            if (c == '^') {
                c = text.charAt(++i);
            }
            // Wraps per character once the next one would cross the right edge.
            if (charX + GameCanvas.font.charWidth(c) > x + w) {
                charX = x;
                y += this.lineHeight;
            }
            g.setColor(highlight ? 0xc00000 : 0);
            g.drawChar(c, charX, y, 0);
            charX += GameCanvas.font.charWidth(c);
        }
    }

    private static RecordStore openSaves() throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        // Records are numbered from 1, so three empty ones are created up front and slot i is
        // always record i + 1.
        while (store.getNumRecords() < 3) {
            store.addRecord(null, 0, 0);
        }
        return store;
    }

    // The record of a save slot, null when the slot is empty.
    static byte[] readSlot(int slot) {
        try {
            RecordStore store = openSaves();
            byte[] data = store.getRecord(slot + 1);
            store.closeRecordStore();
            // An empty record and any storage error both read as an empty slot.
            return data != null && data.length > 0 ? data : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Level, exp, gold, HP, MP and position into the slot's record.
    void save() {
        Player p = this.player;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The write order is the save format: load reads the same seven ints in turn, and
            // loadLabels reads the first as the level.
            out.writeInt(p.level);
            out.writeInt(p.exp);
            out.writeInt(p.gold);
            out.writeInt(p.hp);
            out.writeInt(p.mp);
            out.writeInt(p.posX);
            out.writeInt(p.posY);
            byte[] data = bytes.toByteArray();
            RecordStore store = openSaves();
            store.setRecord(this.slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // The caller still sets exitRequested afterwards, so the field closes even when saving
            // failed.
            showMessage("存档失败");
        }
    }

    private void load() {
        Player p = this.player;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readSlot(this.slot)));
            int level = in.readInt();
            // The level is rebuilt through levelUp so the stats tied to it grow; the fields read
            // after it then replace what levelUp set.
            while (p.level < level) {
                p.levelUp();
            }
            p.exp = in.readInt();
            p.gold = in.readInt();
            p.hp = in.readInt();
            p.mp = in.readInt();
            p.posX = in.readInt();
            p.posY = in.readInt();
        } catch (Exception e) {
            showMessage("读档失败");
        }
    }
}
