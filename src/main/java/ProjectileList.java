import java.util.Vector;

/**
 * The projectiles on the field; the field moves them and drops the ones that stopped.
 */
public final class ProjectileList {
    static Vector items = new Vector();

    public static void add(Projectile p) {
        if (!items.contains(p)) {
            items.addElement(p);
        }
    }
}
