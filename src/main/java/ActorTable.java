/**
 * The six item tables of /option/item.txt, one line each: comma-separated item names. Tables 0, 2
 * and 4 make the first equipment set, 1, 3 and 5 the second.
 */
public final class ActorTable {
    static ActorTable[] actors;
    public ActorItem[] items;

    public static void load(String text) {
        actors = new ActorTable[6];
        int pos = 0;
        for (int i = 0; i < 6; i++) {
            int end = text.indexOf('\n', pos);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(pos, end).trim();
            pos = end + 1;
            int count = 1;
            for (int c = 0; c < line.length(); c++) {
                if (line.charAt(c) == ',') {
                    count++;
                }
            }
            actors[i] = new ActorTable();
            actors[i].items = new ActorItem[count];
            int start = 0;
            for (int j = 0; j < count; j++) {
                int comma = line.indexOf(',', start);
                actors[i].items[j] = new ActorItem();
                actors[i].items[j].id = line.substring(start, comma == -1 ? line.length() : comma);
                start = comma + 1;
            }
        }
    }
}
