import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The DebugLog class is a static console for displaying debug messages
 * on the screen as well as on stdout.
 * 
 */
public final class DebugLog
{
	private static Font font = Font.getFont(Font.FACE_SYSTEM, 
								Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * The last message printed to the Debug Log.
	 */
	public static String lastMessage;

	private static String[] lines = null;
	private static int lineIndex;

	/**
	 * @return "" for the last message as a null equivalent.
	 */
	public static String blank()
	{
		return "";
	}

	public static String getLastMessage()
	{
		return lastMessage;
	}

	/**
	 * Prints a message to a debug log which is shown on
	 * the user's screen, wrapping it to the screen width.
	 */
	public static void print(String message, boolean repaint)
	{
		if (message == null)
		{
			message = "(null)";
		}
		
		System.out.println("DEBUG> " + message);

		if (lines == null)
		{
			// The buffer is sized once, from the canvas height at the first call, to hold one line
			// of small font plus a 2-pixel gap per line. Later size changes are ignored.
			lines = new String[GameControl.canvasHeight / (font
					.getHeight() + 2)];
		}

		while (message.length() > 0)
		{
			int bound = 0;

			// The line grows one character at a time while it fits within the width minus a
			// 4-pixel margin. A single character wider than that margin still takes a line.
			while (bound < message.length()
					&& font.stringWidth(message.substring(0, bound + 1)) < GameControl.canvasWidth - 4)
			{
				bound++;
			}
			bound = Math.max(bound, 1);

			lines[lineIndex] = message.substring(0, bound);
			// The index wraps, so new lines overwrite the oldest once the buffer is full.
			lineIndex = (lineIndex + 1) % lines.length;

			message = message.substring(bound);
		}

		if (repaint)
		{
			GameControl.requestRepaint();
		}
	}

	/**
	 * Draw the log of messages on the debug screen.
	 */
	public static void paint(Graphics g)
	{
		if (lines == null)
		{
			return;
		}

		// save the settings then apply the ones needed for the debug console.
		Font oldFont = g.getFont();

		g.setFont(font);
		g.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);

		int y = 5;

		// start at the oldest stored message.

		for (int i = 0, index = lineIndex; i < lines.length; i++)
		{
			String message;

			// Slots that have not been written are skipped, so drawing starts from the first
			// stored line.
			if ((message = lines[index]) != null)
			{
				g.setColor(0, 0x80, 0x00);
				g.fillRect(2, y - 1, font.stringWidth(message) + 2, font
						.getHeight() + 2);

				g.setColor(0x00);
				g.drawString(message, 5, y, Graphics.LEFT | Graphics.TOP);

				// The step uses the font height without the 2-pixel gap added to the background
				// rectangle, so neighbouring rectangles overlap slightly.
				y += g.getFont().getHeight();
			}

			// next array index, wrapping.

			index++;

			if (index == lines.length)
			{
				index = 0;
			}
		}
		
		g.setFont(oldFont);
	}

}
