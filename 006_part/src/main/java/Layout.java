/**
 * Fixed screen positions of the 128x160 layout.
 */
public final class Layout {
	/** Baseline of the tooltip text, just above the HUD panels. */
	public static int tooltipY = 108;
}
