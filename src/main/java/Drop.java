/**
 * Something lying on the field: type 0 is an item (kind = item id, value = count), type 1 is
 * currency (kind = amount).
 */
public final class Drop {
    public int type;
    public int x;
    public int y;
    public int kind;
    public int value;

    public Drop(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
