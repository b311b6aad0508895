/**
 * An entry of an item table; id is its name.
 */
public final class ActorItem {
    public String id;
}
