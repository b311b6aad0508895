/**
 * Footstep sounds: track 10 + tile, on the first frame of a walk, while no music plays.
 */
public final class Animator {

    public static void play(int tile, int direction, int frame) {
        if (direction / 4 == 1 && frame == 0 && !Engine.musicEnabled) {
            Engine.soundPlayer.play((byte) (10 + tile), 1);
        }
    }
}
