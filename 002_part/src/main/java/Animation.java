/**
 * One animation built by MapLoader.loadFrames: per step, the parts of its frame and how long the
 * step lasts.
 */
public final class Animation {
    /**
     * Each array is indexed by step; all except frameTimes are then indexed by part.
     */
    public short[][] partIds;
    public byte[][] partFlags;
    public byte[][] partGroups;
    public FontSprite[][] partImages;
    public short[][] partWidths;
    public short[][] partHeights;
    public short[][] partX;
    public short[][] partY;
    public int[] frameTimes;
}
