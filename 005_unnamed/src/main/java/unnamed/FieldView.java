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
        // Until initCamera runs, the camera covers the whole screen.
        camera.viewWidth = ButtonMap.screenWidth;
        camera.viewHeight = ButtonMap.screenHeight;
    }
    /** After the play the line-up's kick and pass marks go. */
    public static void cancelFormation() { hasPassLine = defenseFlag = audibleShown = false; }
    public static int controlFlags;
    public static boolean defenseFlag;
    /** The user's play in the line-up: an arrow over each receiver of his pass, or over his kicker. */
    public static void drawAudible(Graphics g) {
        g.setClip(0, 0, camera.viewWidth, camera.viewHeight);
        // Each team's players are 11 consecutive slots starting at possessionTeam * 11. A kick
        // marks slot 0 only, and a pass marks the four receivers in slots 7 to 10.
        int first = PlayState.possessionTeam * 11 + (passType == 2 ? 0 : 7);
        for (int i = first, end = passType == 2 ? first + 1 : first + 4; i < end; i++) {
            Viewport.toScreen(PlayState.players[i].position, mark);
            ButtonMap.drawArrow(g, 0xFFFF00, mark.x + camera.offsetX, mark.y + camera.offsetY - 10, 6, 6);
        }
    }
    private static Point mark = new Point();
    /** The grass and a yard line every ten yards (2880 field units), around the ball. */
    public static void drawField(Graphics g, int x, int y) {
        g.setColor(0x2E7D32);
        g.fillRect(0, 0, camera.viewWidth, camera.viewHeight);
        g.setColor(0xFFFFFF);
        // This is the field z at the view's top edge: half the view height in pixels, scaled to
        // field units, above the ball.
        int top = Ball.cameraPos.z - camera.viewHeight / 2 * Viewport.SCALE;
        // Starts one line at or above the view's top on a 2880 boundary. For example, top 5000
        // gives 5000 − 2120 − 2880 = 0, so lines fall at 0, 2880 and 5760.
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
        // Meter units become pixels at 1/40 inside the 100-pixel bar, so a margin of 2000 fills 50
        // pixels. The needle uses the same scale.
        g.fillRect(14, y + 1, KickStats.timeMargin / 40, 8);
        g.setColor(0xFFFFFF);
        // x = 64 is the bar's middle, 14 + 50.
        g.drawLine(64, y - 2, 64, y + 11);
        g.drawLine(14 + KickStats.needle / 40, y, 14 + KickStats.needle / 40, y + 9);
    }
    /** "Time-out." in a band under the scoreboard, with the time-outs left. */
    public static void drawTimeout(Graphics g) {
        g.setClip(0, 0, camera.viewWidth, camera.viewHeight);
        g.setColor(0);
        // The band is two text lines high plus 2 pixels, for the message and the count left.
        g.fillRect(0, 30, 128, 2 * textFont.getHeight() + 2);
        textRegion.set(0, 31, 128, textFont.getHeight());
        ButtonMap.drawResourceString(g, textFont, 0xFFFFFF, 192938159, textRegion, 17);
        textRegion.moveTo(0, textFont.getHeight(), false);
        ButtonMap.drawString(g, textFont, 0xFFFF00, GameState.timeouts + " left", textRegion, 17);
    }
    /** The Play Info banner under the scoreboard: it opens slideStep pixels high and its text
     *  scrolls in from the right. */
    public static void drawTransition(Graphics g) {
        if (GameState.slideState == 0) {
            return;
        }
        // The clip is a band slideStep + 1 rows high, centred on the 9-row banner. For example,
        // step 1 clips 2 rows from BANNER_Y + 4, and step 9 clips all 10 rows.
        g.setClip(0, BANNER_Y + (9 - slideStep) / 2, camera.viewWidth, slideStep + 1);
        g.setColor(0);
        g.fillRect(0, BANNER_Y, camera.viewWidth, 10);
        textRegion.set(slideX, BANNER_Y, slideLimit, 9);
        ButtonMap.drawString(g, textFont, 0xFFFF00, transitionText, textRegion, 0);
    }
    public static final int BANNER_Y = 27;
    /** The field's scroll with the ball, in pixels. */
    public static int fieldOffsetX() { return Ball.cameraPos.x / Viewport.SCALE; }
    public static int fieldOffsetY() { return Ball.cameraPos.z / Viewport.SCALE; }
    public static boolean hasPassLine;
    public static String infoText = "";
    /** The camera shows the view rectangle of the screen. */
    public static void initCamera() {
        camera.offsetX = Viewport.viewRect.x;
        camera.offsetY = Viewport.viewRect.y;
        camera.viewWidth = Viewport.viewRect.width;
        camera.viewHeight = Viewport.viewRect.height;
    }
    public static void initHud() {
        textFont = ButtonMap.fonts[0];
        GameState.refreshPlay();
        GameState.refreshHud();
    }
    /** Before the first play nobody holds the ball or is under the user's control. */
    public static void initPlayers() {
        PlayState.setActivePlayer(-1);
        PlayState.setSelectedPlayer(-1);
        PlayState.ballCarrierIndex = -1;
    }
    /** The choice on a flag is made (bit 4; 0x10 accepted, 0x20 declined): its text shows. */
    public static boolean isReady() { return (controlFlags & 4) != 0; }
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
    /** Applies a choice made on a flag (accepted: the penalty from the spot before the play, which
     *  is wiped out; declined: the play stands), its text first, and puts the choice away. */
    public static void resetSelection() {
        if (isReady()) {
            // The choice's text is kept before applyDownOutcome rewrites messageText, and is then
            // put in front of the new text.
            String choice = HudController.messageText;
            PlayState.resetState();
            PlayState.scoreDeltas[0] = PlayState.scoreDeltas[1] = 0;
            PlayState.clearDirtyFlag();
            if ((controlFlags & 0x10) != 0) {
                PlayState.resultType = 10;
            }
            // Cleared before the down is applied, and again on every call, whether or not a choice
            // was ready.
            controlFlags = 0;
            GameFlow.applyDownOutcome();
            HudController.messageText = choice + HudController.messageText;
            HudController.showMessage(-1);
        }
        controlFlags = 0;
    }
    /** The line-up for a play (0), a punt (1) or a field goal (2); a kick waits for the user's FIRE,
     *  on the kick meter when his side kicks. */
    public static void setFormation(int formation, boolean instant) {
        // A plain play, or an instant kick, is ready at once. A kick otherwise waits for
        // releaseAudibleChange.
        readyFlag = formation == 0 || instant;
        // The meter only opens when the user's side (team 0) has the ball and is not locked out.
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
    /** The marks go once the pass or kick is away. */
    public static void updateAudible() {
        if ((Ball.mode & (2 | 64 | 128 | 256)) != 0) {
            audibleShown = false;
        }
    }
    /** Places the players' sprites on the screen. */
    public static void updateIndicators() {
        KickStats.update();
        Camera.updateAll();
    }
    /** In the line-up the user's pass play (passType 0 short, 1 long) or kick (2) shows its targets. */
    public static void updateTarget() {
        PlayCall play = GameFlow.currentPlay;
        // Kind bits 2 and 4 mark a kick. A pass play with index 2 is the long pass.
        passType = (play.kind & 6) != 0 ? 2 : play.index == 2 ? 1 : 0;
        // Marks only show for the user's side, and only when kind bit 1 is clear.
        audibleShown = PlayState.possessionTeam == 0 && (play.kind & 1) == 0;
    }
}
