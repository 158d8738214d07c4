/*
 * Builds a level's image and animation tables from packed resources. loadTables must run first. It
 * reads five id ranges, records which group each id from 0 to 9 falls in, and loads each group's
 * table of resource ids, so an image id resolves to groupOffsets[g][id - groupStarts[g]].
 * loadFrames then reads three files named by the level pack, in order: parts, frames and
 * animations. Each stage indexes into the arrays built by the stage before it.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class MapLoader {
    public static short[] groupStarts;
    public static short[] groupEnds;
    public static byte[] groupOf;
    public static int[][] groupOffsets;
    public static void loadTables() {
        short start;
        DataInputStream dataInputStream = new DataInputStream(ResourceLoader.openStream(50332116));
        try {
            int i;
            // Only 10 ids fit. A range reaching past 9 throws ArrayIndexOutOfBoundsException,
            // which the IOException handler does not catch. Ids that fall in no range keep group
            // 0.
            groupOf = new byte[10];
            groupStarts = new short[5];
            groupEnds = new short[5];
            for (i = 0; i < 5; ++i) {
                start = dataInputStream.readShort();
                short end = dataInputStream.readShort();
                // Example: a pair (4, 6) read for group 2 marks ids 4, 5 and 6 as group 2, and id
                // 5 later resolves to groupOffsets[2][1].
                for (int j = start; j <= end; ++j) {
                    MapLoader.groupOf[j] =(byte) i;
                }
                MapLoader.groupStarts[i] = start;
                MapLoader.groupEnds[i] = end;
            }
            dataInputStream.close();
        }
        catch (IOException e) {
        }
        // Reached also after a read failure: the ranges read so far stay in place, and all five
        // offset tables are still loaded.
        MapLoader.groupOffsets = new int[5][];
        for (int i = 0; i < 5; ++i) {
            MapLoader.groupOffsets[i] = ResourceLoader.readInts(ResourceIds.groupTableIds[i]);
        }
    }

    public static Animation[] loadFrames(int level, int options) {
        // Local to this call and indexed by part id, so parts sharing an id within one level reuse
        // one FontSprite; nothing is kept between calls.
        FontSprite[] cache = new FontSprite[10];
        Animation[] animations = null;
        System.gc();
        try {
            int pack;
            // prepare runs before readInts on the same pack id. The pack's first three ints name
            // the parts, frames and animations files.
            ResourceLoader.prepare(pack = ResourceIds.levelPackIds[level]);
            int[] files = ResourceLoader.readInts(pack);
            int partsFile = files[0];
            int framesFile = files[1];
            int animationsFile = files[2];
            DataInputStream partStream = new DataInputStream(ResourceLoader.openStream(partsFile));
            ResourceLoader.release(partsFile);
            short partCount;
            short[] partIds = new short[partCount = partStream.readShort()];
            byte[] partFlags = new byte[partCount];
            byte[] partGroups = new byte[partCount];
            FontSprite[] partImages = new FontSprite[partCount];
            short[] partWidths = new short[partCount];
            short[] partHeights = new short[partCount];
            for (int i = 0; i < partCount; ++i) {
                short id = partStream.readShort();
                partIds[i] = id;
                partFlags[i] = partStream.readByte();
                // queue the image data of parts that are not cached yet
                if (cache[id] == null) {
                    ResourceLoader.request(MapLoader.groupOffsets[MapLoader.groupOf[id]][id - MapLoader.groupStarts[MapLoader.groupOf[id]]]);
                }
            }
            partStream.close();
            // All queued image data is loaded in one batch before any FontSprite is built.
            ResourceLoader.loadRequested();
            for (int i = 0; i < partCount; ++i) {
                short id = partIds[i];
                byte group = MapLoader.groupOf[id];
                int resource = MapLoader.groupOffsets[MapLoader.groupOf[id]][id - MapLoader.groupStarts[MapLoader.groupOf[id]]];
                FontSprite image;
                // Parts in a group that GroupFilter excludes get no image, and their width and
                // height stay 0.
                if ((image = cache[id]) == null && !GroupFilter.excludes(group, false)) {
                    image = new FontSprite(ResourceLoader.readBytes(resource));
                    cache[id] = image;
                }
                partImages[i] = image;
                if (image != null) {
                    partWidths[i] =(short) image.width;
                    partHeights[i] =(short) image.height;
                }
                partGroups[i] = group;
            }
            ResourceLoader.finishLoad();
            // Requesting collection between stages gives the VM a chance to reclaim the previous
            // stage's buffers before the next stage allocates.
            System.gc();
            DataInputStream frameStream = new DataInputStream(ResourceLoader.openStream(framesFile));
            ResourceLoader.release(framesFile);
            short frameCount;
            short[][] frameIds = new short[frameCount = frameStream.readShort()][];
            byte[][] frameFlags = new byte[frameCount][];
            byte[][] frameGroups = new byte[frameCount][];
            FontSprite[][] frameImages = new FontSprite[frameCount][];
            short[][] frameWidths = new short[frameCount][];
            short[][] frameHeights = new short[frameCount][];
            short[][] frameX = new short[frameCount][];
            short[][] frameY = new short[frameCount][];
            for (int i = 0; i < frameCount; ++i) {
                // The part count is an unsigned byte, 0 to 255.
                int size = frameStream.readUnsignedByte();
                frameIds[i] = new short[size];
                frameFlags[i] = new byte[size];
                frameGroups[i] = new byte[size];
                frameImages[i] = new FontSprite[size];
                frameWidths[i] = new short[size];
                frameHeights[i] = new short[size];
                frameX[i] = new short[size];
                frameY[i] = new short[size];
                for (int j = 0; j < size; ++j) {
                    short part = frameStream.readShort();
                    // Each frame entry is an index into the parts table and takes that part's
                    // attributes. The entry's own x and y offsets are read after the index.
                    frameIds[i][j] = partIds[part];
                    frameWidths[i][j] = partWidths[part];
                    frameHeights[i][j] = partHeights[part];
                    frameFlags[i][j] = partFlags[part];
                    frameGroups[i][j] = partGroups[part];
                    frameImages[i][j] = partImages[part];
                    frameX[i][j] = frameStream.readShort();
                    frameY[i][j] = frameStream.readShort();
                }
            }
            frameStream.close();
            System.gc();
            DataInputStream animationStream = new DataInputStream(ResourceLoader.openStream(animationsFile));
            ResourceLoader.release(animationsFile);
            short animationCount;
            animations = new Animation[animationCount = animationStream.readShort()];
            for (int i = 0; i < animationCount; ++i) {
                Animation animation = new Animation();
                animations[i] = animation;
                short length = animationStream.readShort();
                animation.partIds = new short[length][];
                animation.partFlags = new byte[length][];
                animation.partGroups = new byte[length][];
                animation.partImages = new FontSprite[length][];
                animation.partWidths = new short[length][];
                animation.partHeights = new short[length][];
                animation.partX = new short[length][];
                animation.partY = new short[length][];
                animation.frameTimes = new int[length];
                for (int j = 0; j < length; ++j) {
                    short frame = animationStream.readShort();
                    // Steps take the frame's arrays by reference, so every step and animation
                    // using one frame shares the same arrays, and a change made through one is
                    // seen by all.
                    animation.partIds[j] = frameIds[frame];
                    animation.partFlags[j] = frameFlags[frame];
                    animation.partGroups[j] = frameGroups[frame];
                    animation.partImages[j] = frameImages[frame];
                    animation.partWidths[j] = frameWidths[frame];
                    animation.partHeights[j] = frameHeights[frame];
                    animation.partX[j] = frameX[frame];
                    animation.partY[j] = frameY[frame];
                    animation.frameTimes[j] = animationStream.readShort();
                }
            }
            animationStream.close();
        }
        catch (Throwable e) {
        }
        // Any Throwable during loading is dropped. The result is null if the failure came before
        // the animation count was read; otherwise it is an array whose unfinished entries are null
        // or partly filled.
        return animations;
    }
}
