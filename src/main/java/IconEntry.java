/*
 * Plain record that ties a short frame number to an icon Image and a text label.
 */
import javax.microedition.lcdui.Image;

public final class IconEntry {

    public short frame;

    public Image icon;

    public String label;
}
