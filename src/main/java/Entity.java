import javax.microedition.lcdui.Graphics;

/**
 * Something on the field with a 16x16 box at (posX, posY) and a sprite, /sprite/<spriteFlags>.ani.
 * direction is action * 4 + facing (0 up, 1 down, 2 left, 3 right); actions are 0 idle, 1 walk,
 * 2 attack, 3 and 4 cast or hurt.
 */
public class Entity {
    Engine engine;
    public int id;
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int direction;
    public int frame;
    public byte step;
    public int anchorX;
    public int anchorY;
    public boolean flying = false;
    public boolean alive = false;
    public boolean active = true;
    // 1 plays the action once, -1 loops it
    public int moveMode = -1;
    // 0 looping, 2 one-shot playing, 1 one-shot just finished
    private int animState = 0;
    private Animation sprite;

    public Entity(Engine engine, byte spriteFlags, int id, int x, int y, int direction, int frame, byte step,
            int anchorX, int anchorY) {
        this.engine = engine;
        this.id = id;
        this.posX = x;
        this.posY = y;
        this.tileX = x / 16;
        this.tileY = y / 16;
        this.direction = direction;
        this.frame = frame;
        this.step = step;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.sprite = new Animation(new StringBuffer("/sprite/").append(spriteFlags).append(".ani").toString());
    }

    public final void setAction(int dir, int action, int mode) {
        if (mode != -1 || this.moveMode != -1 || this.direction / 4 != action) {
            this.frame = 0;
        }
        this.direction = action * 4 + dir;
        this.moveMode = mode;
        this.animState = mode == 1 ? 2 : 0;
    }

    public final void stopMoving() {
        this.setAction(this.direction % 4, 0, -1);
    }

    public final boolean isAction(int action) {
        return this.direction / 4 == action;
    }

    public final boolean isAnimState(int state) {
        return this.animState == state;
    }

    public void animate() {
        if (this.animState == 1) {
            this.stopMoving();
        } else {
            int count = Animation.getFrameCount(this.sprite, this.direction / 4);
            this.frame++;
            if (this.moveMode == 1) {
                if (this.frame >= count - 1) {
                    this.frame = Math.max(0, count - 1);
                    this.animState = 1;
                }
            } else if (this.frame >= count) {
                this.frame = 0;
            }
        }
        this.tileX = this.posX / 16;
        this.tileY = this.posY / 16;
    }

    // The facing toward the point along the axis with the larger gap, or the other axis.
    public final int directionTo(int x, int y, boolean primary) {
        int dx = x - this.posX;
        int dy = y - this.posY;
        if (Math.abs(dx) > Math.abs(dy) == primary) {
            return dx < 0 ? 2 : 3;
        }
        return dy < 0 ? 0 : 1;
    }

    public void draw(Graphics g, int viewX, int viewY) {
        Animation.draw(this.sprite, g, this.posX + 8 + this.anchorX - viewX, this.posY + 16 + this.anchorY - viewY,
                this.direction / 4, this.frame, this.direction % 4 == 2);
    }
}
