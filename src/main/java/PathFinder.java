/**
 * The path finder: the shortest 4-way path over passable tiles.
 */
public final class PathFinder {
    private Engine engine;
    private Entity actor;

    public PathFinder(Engine engine, Entity actor) {
        this.engine = engine;
        this.actor = actor;
    }

    // Tiles {x, y} from the target (first) back to the start (last); null when there is none.
    public int[][] findPath(int sx, int sy, int tx, int ty) {
        TileMap map = this.engine.map;
        // A start rounded onto a wall falls back to the actor's own tile.
        if (!map.passable(sx, sy)) {
            sx = this.actor.posX >> 4;
            sy = this.actor.posY >> 4;
        }
        if (!map.passable(tx, ty) || !map.passable(sx, sy)) {
            return null;
        }
        int[] from = new int[map.width * map.height];
        int[] queue = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int start = sy * map.width + sx;
        int target = ty * map.width + tx;
        from[start] = start;
        queue[0] = start;
        int head = 0;
        int tail = 1;
        int[][] moves = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        while (head < tail && from[target] == -1) {
            int cell = queue[head++];
            for (int i = 0; i < 4; i++) {
                int x = cell % map.width + moves[i][0];
                int y = cell / map.width + moves[i][1];
                if (map.passable(x, y) && from[y * map.width + x] == -1) {
                    from[y * map.width + x] = cell;
                    queue[tail++] = y * map.width + x;
                }
            }
        }
        if (from[target] == -1) {
            return null;
        }
        int length = 1;
        for (int cell = target; cell != start; cell = from[cell]) {
            length++;
        }
        int[][] path = new int[length][];
        int cell = target;
        for (int i = 0; i < length; i++) {
            path[i] = new int[] { cell % map.width, cell / map.width };
            cell = from[cell];
        }
        return path;
    }
}
