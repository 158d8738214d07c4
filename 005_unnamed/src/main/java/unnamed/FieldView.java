package unnamed;

import javax.microedition.lcdui.Graphics;

/** The match screen: the field, its camera, the banners and the pre-snap menus. */
public final class FieldView {
    public int offsetX, offsetY, viewWidth, viewHeight;


    /** A message over the field is drawn on the whole view, not inside the clip the last sprite left. */
    public final void drawOverlay(Graphics g) {
        g.setClip(offsetX, offsetY, viewWidth, viewHeight);
    }

    public static boolean audibleShown;
    public static String bufferText = "";
    public static FieldView camera = new FieldView();

    static {
        camera.viewWidth = ButtonMap.screenWidth;
        camera.viewHeight = ButtonMap.screenHeight;
    }
    public static void cancelFormation() { }
    public static int controlFlags;
    public static boolean defenseFlag;
    public static void drawAudible(Graphics g) { }
    /** The grass and a yard line every ten yards (2880 field units), around the ball. */
    public static void drawField(Graphics g, int x, int y) {
        g.setColor(0x2E7D32);
        g.fillRect(0, 0, camera.viewWidth, camera.viewHeight);
        g.setColor(0xFFFFFF);
        int top = Ball.cameraPos.z - camera.viewHeight / 2 * Viewport.SCALE;
        for (int z = top - top % 2880 - 2880; z < top + camera.viewHeight * Viewport.SCALE; z += 2880) {
            int lineY = (z - top) / Viewport.SCALE;
            g.drawLine(0, lineY, camera.viewWidth, lineY);
        }
    }
    /** The kick meter: a bar the needle sweeps, the power kept once set, the middle marked for the aim. */
    public static void drawMenu(Graphics g) {
        int y = camera.viewHeight - 50;
        g.setClip(0, 0, camera.viewWidth, camera.viewHeight);
        g.setColor(0);
        g.fillRect(13, y, 102, 10);
        g.setColor(0xFFFF00);
        g.fillRect(14, y + 1, KickStats.timeMargin / 40, 8);
        g.setColor(0xFFFFFF);
        g.drawLine(64, y - 2, 64, y + 11);
        g.drawLine(14 + KickStats.needle / 40, y, 14 + KickStats.needle / 40, y + 9);
    }
    public static void drawTimeout(Graphics g) { }
    public static void drawTransition(Graphics g) { }
    public static int fieldOffsetX() { return 0; }
    public static int fieldOffsetY() { return 0; }
    public static boolean hasPassLine;
    public static String infoText = "";
    public static void initCamera() { }
    public static void initHud() {
        textFont = ButtonMap.fonts[0];
    }
    public static void initPlayers() { }
    public static boolean isReady() { return false; }
    public static boolean menuVisible;
    public static int passType;
    public static int pendingTransition = -1;
    public static boolean readyFlag;
    /** FIRE: the kick meter takes it; once the kick is set the play may go on. */
    public static void releaseAudibleChange() {
        readyFlag = KickStats.stop();
        menuVisible = !readyFlag;
    }
    /** A time-out puts the kick meter away. */
    public static void resetLayout() {
        KickStats.init();
        menuVisible = false;
    }
    public static void resetSelection() { }
    /** The line-up for a play (0), a punt (1) or a field goal (2); a kick waits for the user's FIRE,
     *  on the kick meter when his side kicks. */
    public static void setFormation(int formation, boolean instant) {
        readyFlag = formation == 0 || instant;
        if (!readyFlag && PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
            KickStats.start(formation);
            menuVisible = true;
        }
    }
    public static int slideLimit;
    public static int slideStep;
    public static int slideX;
    public static FontBase textFont;
    public static Rect textRegion = new Rect();
    public static String transitionText = "";
    public static void updateAudible() { }
    /** Places the players' sprites on the screen. */
    public static void updateIndicators() {
        KickStats.update();
        Camera.updateAll();
    }
    public static void updateTarget() { }
}
