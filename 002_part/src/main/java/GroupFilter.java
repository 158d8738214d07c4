/** Decides which part groups MapLoader leaves without images. */
public final class GroupFilter {
    /**
     * Always false here, so every group gets its images.
     */
    public static boolean excludes(byte group, boolean reduced) {
        return false;
    }
}
