/*
 * Loads and caches group images for two sides, each built by Resources.loadImage from the group's
 * resource id plus that side's 192-byte block in imageData. loadSpriteSheet fills those blocks
 * from the two teams' records, initCache sizes the table, preloadGroup warms one half of the
 * groups, getImage loads anything still missing on demand, and clearCache drops everything.
 * initCache and loadSpriteSheet must run before images are requested.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Cache {
  public static byte[][] imageData = null;
  private static Image[][] imageCache = null;
  private static int cacheSize = 0;

  /**
   * Indexed by Animator group number; the 18 entries match Animator.STATE_COUNT.
   */
  public static final int[] resourceIds = {
    0x2D000C, 0x2D000E,
    0x2D000B, 0x2D0000, 0x2D0011, 0x2D0010, 0x2D0002,
    0x2D0004, 0x2D0001, 0x2D0008, 0x2D000A, 0x2D0009,
    0x2D000D, 0x2D0006, 0x2D0005, 0x2D000F,
    0x2D0003, 0x2D0007
  };

  /**
   * The order in which preloadGroup visits groups.
   */
  public static final int[] slotOrder = {
    0, 8, 3, 6, 12, 7, 15, 4, 13, 14, 5, 16, 11, 10, 2, 9, 1, 17
  };

  public static final void initCache() {
    cacheSize = resourceIds.length;
    imageCache = new Image[2][cacheSize];
  }

  /**
   * Slots 13 and 14 and any -1 id are never preloaded and come through getImage on demand. The
   * loop returns as soon as BackgroundTask reports busy, leaving the rest for lazy loading.
   */
  public static final void preloadGroup(int group) {
    for (int i = 0; i < cacheSize; i++) {
      // each bit of the mask assigns a slot to group 0 or 1
      if (((-380 >> slotOrder[i]) & 1) == group) {
        if (resourceIds[slotOrder[i]] == -1 || slotOrder[i] == 13 || slotOrder[i] == 14) {
          continue;
        }
        for (int j = 0; j < 2; j++) {
          imageCache[j][slotOrder[i]] = Resources.loadImage(
              resourceIds[slotOrder[i]], imageData[j], 0);
          NFLMidlet.collectGarbage();
          if (BackgroundTask.isBusy()) {
            return;
          }
        }
      }
    }
  }

  /**
   * On a miss, loads and stores the image; if loading yields null, the side's slot 0 is returned
   * instead, which may itself be null.
   */
  public static final Image getImage(int index, int side) {
    if (imageCache[side][index] == null) {
      imageCache[side][index] = Resources.loadImage(resourceIds[index], imageData[side], 0);
      NFLMidlet.collectGarbage();
    }
    if (imageCache[side][index] != null) {
      return imageCache[side][index];
    }
    return imageCache[side][0];
  }

  public static final void clearCache() {
    for (int j = 1; j >= 0; j--) {
      for (int i = cacheSize - 1; i >= 0; i--) {
        imageCache[j][i] = null;
      }
    }
    // Dropping imageData makes the next loadSpriteSheet rebuild the shared parts of both blocks.
    imageData = null;
    NFLMidlet.collectGarbage();
  }

  /**
   * Chooses a primary and a secondary 48-byte block per team from the records' offsets and sizes.
   * The variant decides which record uses its [0] pair. If both primaries match, or both fall in
   * validSlots, the second team switches to its [0] pair. Exceptions are swallowed.
   */
  public static final void loadSpriteSheet() {
    DataInputStream stream = null;
    try {
      int team1Primary = GameState.firstRecord.offsets[1];
      int team1Secondary = GameState.firstRecord.sizes[1];
      int team2Primary = GameState.secondRecord.offsets[1];
      int team2Secondary = GameState.secondRecord.sizes[1];

      if (GameState.variant == 1) {
        team2Primary = GameState.secondRecord.offsets[0];
        team2Secondary = GameState.secondRecord.sizes[0];
      } else {
        team1Primary = GameState.firstRecord.offsets[0];
        team1Secondary = GameState.firstRecord.sizes[0];
      }

      byte[] validSlots = new byte[] { 0, 1, 2, 5, 6, 9, 11 };
      boolean team1InSet = false;
      boolean team2InSet = false;

      for (int i = 0; i < validSlots.length; i++) {
        if (validSlots[i] == team1Primary) {
          team1InSet = true;
        }
        if (validSlots[i] == team2Primary) {
          team2InSet = true;
        }
      }

      if (team1Primary == team2Primary || (team1InSet && team2InSet)) {
        team2Primary = GameState.secondRecord.offsets[0];
        team2Secondary = GameState.secondRecord.sizes[0];
      }

      // The stream opens with two 48-byte common blocks, stored at bytes 0-47 and 96-143, then
      // team blocks; the primary fills 48-95 and the secondary 144-191.
      stream = Resources.openStream(2883584);
      if (imageData == null) {
        imageData = new byte[2][192];
        stream.read(imageData[0], 0, 48);
        stream.read(imageData[0], 96, 48);
        // Both sides share the common blocks; on later calls they are kept and the 96 bytes
        // skipped.
        System.arraycopy(imageData[0], 0, imageData[1], 0, imageData[0].length);
        } else {
        stream.skipBytes(96);
      }
      // reset returns here, past the common blocks, so primary 2 skips 96 more bytes.
      stream.mark(Resources.streamMarkLimit(2883584));
      stream.skipBytes(48 * team1Primary);
      stream.read(imageData[0], 48, 48);
      stream.reset();
      stream.skipBytes(team1Secondary * 48);
      stream.read(imageData[0], 144, 48);
      stream.reset();
      stream.skipBytes(48 * team2Primary);
      stream.read(imageData[1], 48, 48);
      stream.reset();
      stream.skipBytes(team2Secondary * 48);
      stream.read(imageData[1], 144, 48);
      stream.close();
    } catch (Exception e) {

    }
  }
}
