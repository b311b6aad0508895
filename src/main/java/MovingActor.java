/**
 * Base class for actors that walk the map. It snaps positions to a 4-pixel grid and keeps the
 * spawn point, combat stats and a short hit history. It moves either by a plain step in the
 * current direction or along a tile path from PathFinder. followPath keeps its path between calls
 * and drives stepBy, which moves only while direction / 4 is 1. Callers keep calling followPath on
 * each update until it returns true.
 */
public class MovingActor
extends Entity {

    public boolean invincible = false;
    public boolean visible = false;
    public boolean stunned = false;
    public int spawnX;
    public int spawnY;
    public int speedX;
    public int speedY;
    public int turnDelay;
    /**
     * Tile path from PathFinder, walked from the last entry down to index 0. It is null when no
     * path is being followed.
     */
    private int[][] pathNodes;
    private int pathIndex;
    public int animIndex = -1;
    public int  animSpeed = 1;
    public int attackType = -1;
    public int attackInterval = 1;
    public int attackPower = 0;
    Animator  animator;
    public int  frameCount;
    int hitFlash = 0;
    public int hp = 1;
    public int mp = 1;
    public int defense = 1;
    public int speed = 1;
    public int maxHp = 1;
    public int maxMp = 1;
    public boolean busy = false;
    public int accuracy = 100;
    public int baseAttack;
    public int baseDefense;
    public int baseMagic;
    public int baseMagicDefense;
    // 最近三次受到的伤害
    int[] recentHits = new int[] {
        -1, -1, -1 };
    int hitCount = 0;
    int lastHit = 0;

    public MovingActor(Engine engine, byte spriteFlags, int id, int x, int y, int anchorX, int anchorY) {
        // Both the position and the spawn point are rounded to a multiple of 4, so x = 37 gives
        // 36.
        super(engine, spriteFlags, id, x / 4 << 2, y / 4 << 2, 0, 0, (byte) 4, anchorX, anchorY);
        this.spawnX = x - x % 4;
        this.spawnY = y - y % 4;
    }

    public final void recordHit(int damage) {
        // Shifts the history one slot and drops the oldest entry, so [a, b, c] becomes [d, a, b]
        // with the newest hit at index 0.
        for (int j = 2; j > 0; j--) {
            this.recentHits[j] = this.recentHits[j - 1];
        }
        this.recentHits[0] = damage;
    }

    // 沿寻路结果向目标移动，到达或无路可走时返回 true
    public final boolean followPath(int pixelX, int pixelY, boolean alternate) {
        // The first call only plans and returns false. The start tile leans toward the target:
        // heading right or down it uses the next tile when more than 8 px into the current one,
        // and heading left or up it uses the previous tile when 8 px or less in. With posX 42 and
        // a target to the right, 42 % 16 = 10 gives tile 3.
        if (this.pathNodes == null) {
            int alignedX = pixelX > this.posX ? this.posX % 16 > 8 ? this.posX / 16 + 1 : this.posX / 16 : this.posX % 16 > 8 ? this.posX / 16 : this.posX / 16 - 1;
            int alignedY = pixelY > this.posY ? this.posY % 16 > 8 ? this.posY / 16 + 1 : this.posY / 16 : this.posY % 16 > 8 ? this.posY / 16 : this.posY / 16 - 1;
            int targetX = pixelX / 16;
            int targetY = pixelY / 16;
            PathFinder pathfinder = new PathFinder(this.engine, this);
            int[][] nodes = pathfinder.findPath(alignedX, alignedY, targetX, targetY);
            // If there is no path, the move counts as finished and true is returned at once.
            if (nodes == null) {
                return true;
            }
            this.pathNodes = nodes;
            this.pathIndex = this.pathNodes.length - 1;
        } else if (this.pathIndex >= 0) {
            // A node counts as reached only on an exact pixel match, which the clamped step below
            // makes possible.
            if (this.posX == this.pathNodes[this.pathIndex][0] << 4 && this.posY == this.pathNodes[this.pathIndex][1] << 4) {
                this.pathIndex--;
            } else {
                int nodeX = this.pathNodes[this.pathIndex][0] << 4;
                int nodeY = this.pathNodes[this.pathIndex][1] << 4;
                int direction = -1;
                // The horizontal offset is closed before the vertical one.
                if (nodeX - this.posX > 0) {
                    direction = 3;
                } else if (nodeX - this.posX < 0) {
                    direction = 2;
                }
                if (direction == -1) {
                    if (nodeY - this.posY > 0) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                }
                this.setAction(direction, 1, -1);
                int distance = this.step;
                // 不越过下一个路径节点
                switch (direction) {
                    case 0:
                        if (this.posY - (this.pathNodes[this.pathIndex][1] << 4) < this.step) {
                            distance = this.posY - (this.pathNodes[this.pathIndex][1] << 4);
                        }
                        break;
                    case 1:
                        if ((this.pathNodes[this.pathIndex][1] << 4) - this.posY < this.step) {
                            distance = (this.pathNodes[this.pathIndex][1] << 4) - this.posY;
                        }
                        break;
                    case 2:
                        if (this.posX - (this.pathNodes[this.pathIndex][0] << 4) < this.step) {
                            distance = this.posX - (this.pathNodes[this.pathIndex][0] << 4);
                        }
                        break;
                    case 3:
                        if ((this.pathNodes[this.pathIndex][0] << 4) - this.posX < this.step) {
                            distance = (this.pathNodes[this.pathIndex][0] << 4) - this.posX;
                        }
                }
                // Path steps skip the blocking check. For example, with step 4 at posX 30 heading
                // to node x 2 (pixel 32), the step shrinks to 2.
                this.stepBy(distance, false);
            }
        } else if (this.pathIndex == -1) {
            // After the last node, the next call stops and clears the path, so true comes one call
            // after arrival.
            this.stopMoving();
            this.pathNodes = null;
            return true;
        }
        return false;
    }

    /**
     * Moves only while direction / 4 is 1. Values 0 and 1 change posY by -/+ distance, and 2 and 3
     * change posX.
     */
    final boolean stepBy(int distance, boolean checkBlocked) {
        if (this.direction / 4 != 1) {
            return false;
        }
        // Animator.play gets the tile under the actor before the blocking check, so it runs even
        // when the step is refused.
        Animator.play(this.engine.map.tileAt(this.tileX, this.tileY), this.direction, this.frame);
        // With checkBlocked set, a blocked direction returns false without moving.
        if (checkBlocked && this.engine.canMove(this, this.direction % 4) != 0) {
            return false;
        }
        switch (this.direction % 4) {
            case 0:
                this.posY -= distance;
                break;
            case 1:
                this.posY += distance;
                break;
            case 2:
                this.posX -= distance;
                break;
            case 3:
                this.posX += distance;
        }
        return true;
    }
}
