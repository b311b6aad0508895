/**
 * One block of /option/property.txt: a monster kind's base stats, skills and loot.
 */
public final class PropertyEntry {
    public int shadow;
    public boolean relive;
    public int moveSpeed;
    public byte kind;
    public int aiIndex;
    public int[] aiAttacks;
    public int baseHp;
    public int baseMp;
    public int baseAttack;
    public int baseDefense;
    public int baseMagic;
    public int baseMagicDefense;
    // rows of {item id, count, drop percent}
    public int[][] itemTable;
    // rows of {skill id, power}
    public int[][] skillTable;
}
