import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays /sound/<track>.mid; there may be no sound device, so every failure is silent.
 */
public final class SoundPlayer {
    Player player;

    // track < 0 stops; loops -1 plays forever and records whether music is on.
    public void play(byte track, int loops) {
        if (loops == -1) {
            Engine.musicEnabled = track >= 0;
        }
        try {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
            if (track < 0) {
                return;
            }
            InputStream in = getClass().getResourceAsStream(new StringBuffer("/sound/").append(track).append(".mid")
                    .toString());
            if (in == null) {
                return;
            }
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.setLoopCount(loops);
            this.player.start();
            VolumeDisplay.show(VolumeDisplay.level);
        } catch (Throwable e) {
            this.player = null;
        }
    }
}
