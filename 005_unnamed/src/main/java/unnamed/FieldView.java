package unnamed;

import javax.microedition.lcdui.Graphics;

/** The match screen: the field, its camera, the banners and the pre-snap menus. */
public final class FieldView {
    public int offsetX, offsetY, viewWidth, viewHeight;

    public final void drawOverlay(Graphics g) { }

    public static boolean audibleShown;
    public static String bufferText = "";
    public static FieldView camera = new FieldView();
    public static void cancelFormation() { }
    public static int controlFlags;
    public static boolean defenseFlag;
    public static void drawAudible(Graphics g) { }
    public static void drawField(Graphics g, int x, int y) { }
    public static void drawMenu(Graphics g) { }
    public static void drawTimeout(Graphics g) { }
    public static void drawTransition(Graphics g) { }
    public static int fieldOffsetX() { return 0; }
    public static int fieldOffsetY() { return 0; }
    public static boolean hasPassLine;
    public static String infoText = "";
    public static void initCamera() { }
    public static void initHud() { }
    public static void initPlayers() { }
    public static boolean isReady() { return false; }
    public static boolean menuVisible;
    public static int passType;
    public static int pendingTransition = -1;
    public static boolean readyFlag;
    public static void releaseAudibleChange() { }
    public static void resetLayout() { }
    public static void resetSelection() { }
    public static void setFormation(int formation, boolean instant) { }
    public static int slideLimit;
    public static int slideStep;
    public static int slideX;
    public static FontBase textFont;
    public static Rect textRegion = new Rect();
    public static String transitionText = "";
    public static void updateAudible() { }
    public static void updateIndicators() { }
    public static void updateTarget() { }
}
