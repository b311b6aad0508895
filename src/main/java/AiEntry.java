/**
 * One line of /option/ai.txt: how a monster kind behaves.
 */
public final class AiEntry {
    public int aiType;
    public int aggression;
    public int sightRange;
    public int attackRange;
    public boolean flying;
    public boolean rooted;
    public boolean canCast;
    public boolean canAttack;
}
