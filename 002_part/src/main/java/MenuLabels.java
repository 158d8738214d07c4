/**
 * The yes/no box drawn by KeyHandler's list. While open, selection is the highlighted choice;
 * once answered it is -1 (yes) or -2 (no).
 */
public final class MenuLabels {
    public static String label1;
    public static String label2;
    public static String label3;
    public static String label4;
    public static String label5;
    public static String extraText;
    /**
     * Starts at -2, so a read before any box is opened sees the second answer.
     */
    public static int selection = -2;
    private static boolean open;

    public static void open(int type, String text, String title) {
        // label4 is the first choice and label5 the second.
        KeyHandler.startListMenu(new String[] { label4, label5 }, GameControl.textFont, GameControl.highlightFont, text, title, null, 0);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, GameControl.canvasWidth * 2 / 3, 0, 176, 0);
        selection = 0;
        open = true;
    }

    public static boolean handleEvent(int event, int param) {
        if (open && event == -2000000009) {
            selection = KeyHandler.getSelectedIndex();
            if (GameControl.consumeKeyFlag(16) || GameControl.consumeKeyFlag(4194304)) {
                // Maps index 0 to -1 and index 1 to -2, so a negative value always means a
                // confirmed answer and 0 or above means the box is still open.
                selection = -1 - selection;
                open = false;
            }
        }
        return false;
    }
}
