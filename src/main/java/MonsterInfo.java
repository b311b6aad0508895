/**
 * Plain record holding a name, a description text and a level.
 */
public final class MonsterInfo {

    public String name;

    public String description;

    public int level;
}
