/**
 * A monster's spell: the sprite of its projectile and how many updates the projectile flies.
 */
public final class Skill {
    public int id;
    public byte kind;
    public int effect;
}
