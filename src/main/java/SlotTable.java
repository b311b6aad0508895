/**
 * Holds one shared static MonsterInfo array, null until something assigns it.
 */
public final class SlotTable {
   static MonsterInfo[] slots;
}
