package unnamed;

import javax.microedition.lcdui.Graphics;

/** Play calling: the play book menus, the user's pick and the computer's pick. */
public final class PlaySelector {
    public static void clearPlays() { }
    public static PlayCall defaultPlay() { return null; }
    public static void drawIcons(Graphics g, boolean audible) { }
    public static void handleButton(int a0) { }
    public static boolean hasPendingPlay() { return false; }
    public static PlayCall pickPlay(int formation) { return null; }
    public static void restorePlay(int a0) { }
    public static void setMenu(int a0) { }
    public static void showPlay(PlayCall play) { }
    public static PlayCall takePlay() { return null; }
}
