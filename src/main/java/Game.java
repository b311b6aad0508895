/**
 * Shared state: where text resources are read, who takes events, and the game settings.
 */
public final class Game {
    static GameCanvas textFiles;
    static Engine events;
    static boolean flag = false;
    static int difficulty = 1;
}
