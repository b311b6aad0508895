/**
 * The field's tiles, 16 px each: 0 is floor, anything else is wall.
 */
public final class TileMap {
    int[][] tiles;
    int width;
    int height;

    public TileMap(int[][] tiles) {
        this.tiles = tiles;
        this.height = tiles.length;
        this.width = tiles[0].length;
    }

    // Outside the map counts as wall.
    public int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return 1;
        }
        return this.tiles[y][x];
    }

    public boolean passable(int x, int y) {
        return this.tileAt(x, y) == 0;
    }
}
