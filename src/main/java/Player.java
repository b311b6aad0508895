/*
 * Holds the hero's stats, experience, gold, equipment bonuses and item bag. gainExp feeds levelUp,
 * which grows every stat by a fixed step. addToBag keeps a running count per item id. hurt lowers
 * HP, never going under zero.
 */
import java.util.Hashtable;

/**
 * The hero. bonuses holds {percent, power, duration} per slot; they come from equipment.
 */
public final class Player extends MovingActor {
    static int skillTimer = 0;
    public int level = 1;
    public int exp = 0;
    public int gold = 0;
    public int[][] bonuses = new int[8][3];
    public int critChance = 5;
    public boolean armed = false;
    public boolean shielded = false;
    // item id -> count
    public Hashtable bag = new Hashtable();

    public Player(Engine engine, int x, int y) {
        super(engine, (byte) 0, 0, x, y, 0, 0);
        this.maxHp = 100;
        this.maxMp = 30;
        this.baseAttack = 20;
        this.baseDefense = 10;
        this.baseMagic = 26;
        this.baseMagicDefense = 10;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    public int expToNext() {
        return this.level * 20;
    }

    public void gainExp(int n) {
        this.exp += n;
        // One gain can cross several levels because the cost rises each level. From level 1 with 0
        // exp, gaining 70 spends 20 and then 40, which leaves level 3 with 10 exp.
        while (this.exp >= this.expToNext()) {
            this.exp -= this.expToNext();
            this.levelUp();
        }
    }

    // Constant growth per level; HP and MP are refilled.
    void levelUp() {
        this.level++;
        this.maxHp += 20;
        this.maxMp += 5;
        this.baseAttack += 3;
        this.baseDefense += 2;
        this.baseMagic += 3;
        this.baseMagicDefense += 2;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    void addToBag(Object id, int n) {
        Integer count = (Integer) this.bag.get(id);
        // A missing id counts from zero, so a first add of 3 stores 3.
        this.bag.put(id, new Integer((count == null ? 0 : count.intValue()) + n));
    }

    // At least 1 point is lost.
    void hurt(int damage) {
        this.hp = Math.max(0, this.hp - Math.max(1, damage));
    }
}
