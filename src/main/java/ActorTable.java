/**
 * The six item tables of /option/item.txt, one line each: comma-separated item names. Tables 0, 2
 * and 4 make the first equipment set, 1, 3 and 5 the second.
 */
public final class ActorTable {
    static ActorTable[] actors;
    public ActorItem[] items;

    public static void load(String text) {
        String[] lines = TextParser.split(text, '\n');
        actors = new ActorTable[6];
        for (int i = 0; i < 6; i++) {
            String[] names = TextParser.split(lines[i], ',');
            actors[i] = new ActorTable();
            actors[i].items = new ActorItem[names.length];
            for (int j = 0; j < names.length; j++) {
                actors[i].items[j] = new ActorItem();
                actors[i].items[j].id = names[j];
            }
        }
    }
}
