import javax.microedition.media.control.VolumeControl;

/**
 * The music volume, 0..100: applied to the music playing now and kept for the next.
 */
public final class VolumeDisplay {
    static int level = 20;

    public static void show(int level) {
        VolumeDisplay.level = Math.max(0, Math.min(100, level));
        try {
            VolumeControl control = (VolumeControl) Engine.soundPlayer.player.getControl("VolumeControl");
            control.setLevel(VolumeDisplay.level);
        } catch (Throwable e) {
            // no music playing, or no volume control on this device
        }
    }
}
