/*
 * Holds one fixed-layout record read field by field from a stream and resolves its text through
 * the shared static stringTable, which must be filled before getText or getName is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Bytes {
  public short nameOffset;
  public short descOffset;
  public byte descLength;
  public short tableOffset;
  public byte extraCount;
  public int conference;
  public int division;
  public int hitWidth;
  public int hitHeight;
  public int hitType;
  public int[] offsets = new int[2];
  public int[] sizes = new int[2];
  public int[] bounds = new int[4];
  public int wins, losses, rank;
  public int abbrLength = 3;

  public static char[] stringTable = null;

  /**
   * Reads 21 bytes in this exact order: two shorts, a byte, a short, a byte, then thirteen signed
   * bytes, each in -128 to 127.
   */
  public Bytes(DataInputStream stream) throws IOException {
    nameOffset = stream.readShort();
    descOffset = stream.readShort();
    descLength = stream.readByte();
    tableOffset = stream.readShort();
    extraCount = stream.readByte();
    conference = stream.readByte();
    division = stream.readByte();
    hitWidth = stream.readByte();
    hitHeight = stream.readByte();
    hitType = stream.readByte();
    offsets[0] = stream.readByte();
    offsets[1] = stream.readByte();
    sizes[0] = stream.readByte();
    sizes[1] = stream.readByte();
    bounds[0] = stream.readByte();
    bounds[1] = stream.readByte();
    bounds[2] = stream.readByte();
    bounds[3] = stream.readByte();
  }

  /**
   * Always takes three characters from nameOffset.
   */
  public final String getText() {
    return new String(stringTable, nameOffset, 3);
  }

  /**
   * The length comes from a signed byte, so a name can be at most 127 characters.
   */
  public final String getName() {
    return new String(stringTable, descOffset, descLength);
  }
}
