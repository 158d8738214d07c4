/**
 * The menu's text pages on KeyHandler: 0 info, 1 help, 2 options (reset), 4 tournament round.
 * The list pages end with backLabel.
 */
public final class TextScreen {
    public static int state;
    public static String backLabel;

    /**
     * Stores the page in state and opens its KeyHandler view. The second and third arguments are
     * not read. Page 1 sets its own bounds and returns. Pages 2, 4 and all others break out of the
     * switch to the shared bounds at the end.
     */
    public static void show(int page, Object unused, String extra) {
        state = page;
        switch (page) {
            case 1:
                KeyHandler.startSingleLine(MenuScreen.hintText, GameControl.textFont, null, null, 20);
                KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 6, GameControl.canvasWidth * 9 / 10, GameControl.canvasHeight * 3 / 4, 20, 0);
                return;
            case 2:
                KeyHandler.startListMenu(new String[] { GameControl.resetLabel, backLabel }, GameControl.highlightFont, GameControl.textFont, null, null, null, 0);
                break;
            case 4:
                KeyHandler.startListMenu(new String[] { MenuScreen.continueLabel, GameControl.confirmLabel }, GameControl.highlightFont, GameControl.textFont, null, null, null, 0);
                break;
            // Any page other than 1, 2 and 4, page 0 among them, shows the tip text and backLabel
            // as one list item per line.
            default: {
                String text = MenuScreen.tipText + "\n" + backLabel;
                java.util.Vector lines = new java.util.Vector();
                int start = 0;
                // Each newline ends one item, and the text after the last newline is added after
                // the loop. For example, "a\nb\nBack" gives three items.
                for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
                    lines.addElement(text.substring(start, end));
                }
                lines.addElement(text.substring(start));
                KeyHandler.startListMenu(StringUtil.toStringArray(lines), GameControl.highlightFont, GameControl.textFont, null, null, null, 0);
            }
        }
        // These bounds are shared by all list pages and are taken from the canvas width and two
        // thirds of its height.
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight * 2 / 3, 0, 0, 432, 0);
    }
}
