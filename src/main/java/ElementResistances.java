/**
 * Plain data that pairs a bounds box in short coordinates with four byte-sized resistance values.
 */
public final class ElementResistances {

    public short minX;

    public short minY;

    public short maxX;

    public short maxY;

    public byte resistFire;

    public byte resistIce;

    public byte resistLightning;

    public byte resistPoison;
}
