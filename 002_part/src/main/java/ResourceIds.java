/** Ids of the data files that MapLoader reads. */
public final class ResourceIds {
    /** Per part group, the file of image resource ids. */
    public static final int[] groupTableIds = { 50332160, 50332161, 50332162, 50332163, 50332164 };
    /** Per level, the file naming its parts, frames and animations files. */
    public static final int[] levelPackIds = { 50332170 };
}
