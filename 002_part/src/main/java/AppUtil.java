/*
 * Shared helpers built around one time-seeded Random. They compute CRC-32 checksums and random
 * numbers, run a binary search and an in-place quicksort that both compare values after AND-ing
 * them with a mask, trim MIDlet properties, adjust colours for mono displays and sleep while
 * ignoring interruption. An array ordered by quickSortMasked can be searched with
 * binarySearchMasked using the same mask.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class AppUtil {

	private static int[] crcTable;

	public static Random random;

	/**
	 * Reflected CRC-32 with a lazily built table. Pass the previous result as crc to continue a
	 * running checksum. A null buffer frees the table and returns 0.
	 */
	public static int crc32(final byte[] buffer, int offset, int length,
			final int crc) {
		if (buffer == null) {
			AppUtil.crcTable = null;
			return 0;
		}
		if (AppUtil.crcTable == null) {
			AppUtil.crcTable = new int[256];
			for (int i3 = 0; i3 < 256; ++i3) {
				int n2 = i3;
				int n3 = 8;
				while (--n3 >= 0) {
					if ((n2 & 0x1) != 0x0) {
						n2 = ((0xEDB88320) ^ n2 >>> 1);
					} else {
						n2 >>>= 1;
					}
				}
				AppUtil.crcTable[i3] = n2;
			}
		}
		int n4;
		for (n4 = ~crc; --length >= 0; n4 = (AppUtil.crcTable[(n4 ^ buffer[offset++])
				& 0xFF] ^ n4 >>> 8)) {
		}
		return ~n4;
	}

	/**
	 * Inclusive at both ends in either argument order: (7, 3) gives 3 plus a value below 5, so 3
	 * to 7.
	 */
	public static int randomBetween(int i, int i2) {
		return Math.min(i, i2) + randomBelow(1 + Math.abs(i2 - i));
	}
	
	public static int randomBelow(int exclusiveUpper) {
		return Math.abs(AppUtil.random.nextInt()) % exclusiveUpper;
	}

	/**
	 * items must be ascending under the mask. A negative mask compares whole values, and a
	 * negative high searches the whole array. Returns the index of a match or -1.
	 */
	public static int binarySearchMasked(int[] items, int lookup,
			int andMask, int high) {
		if (andMask < 0) {
			andMask = -1;
		}
		if (high < 0) {
			high = items.length - 1;
		}
		int low = 0;
		lookup &= andMask;
		while (low <= high) {
			final int n3 = low + high >> 1;
			final int n4 = items[n3] & andMask;
			if (n4 == lookup) {
				return n3;
			}
			if (lookup < n4) {
				high = n3 - 1;
			} else {
				if (lookup <= n4) {
					continue;
				}
				low = n3 + 1;
			}
		}
		return -1;
	}

	public static String getAppProperty(MIDlet midlet, String key) {
		final String property = midlet.getAppProperty(key);
		return (property == null) ? null : property.trim();
	}

	/**
	 * Keeps a colour on colour displays; on others any colour but black becomes white.
	 */
	public static int adjustColor(int colour) {
		return GameControl.display.isColor() || colour == 0 ? colour : 0xFFFFFF;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Sorts array[n..n2] inclusive by masked value, using the first element as pivot and then
	 * recursing on each side of its final place.
	 */
	public static void quickSortMasked(final int[] array, final int n,
			final int n2, final int n3) {
		int i = n;
		int j = n2;
		if (n2 - n >= 1) {
			final int n4 = array[n] & n3;
			while (j > i) {
				while ((array[i] & n3) <= n4 && i <= n2 && j > i) {
					++i;
				}
				while ((array[j] & n3) > n4 && j >= n && j >= i) {
					--j;
				}
				if (j > i) {
					final int n5 = array[i];
					array[i] = array[j];
					array[j] = n5;
				}
			}
			final int n6 = array[n];
			array[n] = array[j];
			array[j] = n6;
			quickSortMasked(array, n, j - 1, n3);
			quickSortMasked(array, j + 1, n2, n3);
		}
	}

	static {
		AppUtil.random = new Random(System.currentTimeMillis());
	}
}
