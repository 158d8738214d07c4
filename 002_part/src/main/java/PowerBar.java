/*
 * Keeps a fill percentage clamped to 0–100 and draws it as a red bar in a framed column at
 * GameState.cursorX. setPercent derives the bar top, so resetBar sets the geometry before emptying
 * it; reaching 100 can queue the ConfirmScreen prompt through promptPending.
 */
import javax.microedition.lcdui.Graphics;

public final class PowerBar
{
    private static int barX;
    private static int barTop;
    private static int barBottom;
    private static int barWidth;
    private static int minHeight;
    public static int fillPercent;
    public static boolean promptPending = false;

    public static void resetBar()
    {
        barWidth = 6;
        barBottom = 56;
        minHeight = 3;
        setPercent(0);
    }

    public static void setPercent(int percent)
    {
        fillPercent = Math.min(Math.max(percent, 0), 100);
        // Example: bottom 56, minimum 3, 50 percent: 56 - 53*50/100 = 30; at 100 percent the top
        // is 3.
        barTop = barBottom - ((barBottom - minHeight) * fillPercent) / 100;

        // Fires once, because the prompt flag is cleared here.
        if (fillPercent == 100 & Profile.showFullBarPrompt)
        {
            Profile.showFullBarPrompt = false;
            ConfirmScreen.title = Check.fullBarTitle;
            ConfirmScreen.body = Check.fullBarBody;
            promptPending = true;
        }
    }

    public static void paint(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(GameState.cursorX + 1, 2, 9, 55);

        // Centres the 6-pixel bar in the 11-pixel column: (11 - 6) >> 1 = 2, plus 1.
        barX = GameState.cursorX + ((11 - barWidth) >> 1) + 1;
        graphics.setColor(255, 0, 0);
        graphics.fillRect(barX, barTop, barWidth, barBottom - barTop);

        graphics.setColor(208, 129, 15);
        graphics.drawRect(GameState.cursorX + 1, 2, 9, 55);
        graphics.setColor(147, 88, 2);
        graphics.drawRect(GameState.cursorX + 2, 3, 7, 53);
    }
}
