package unnamed;

import javax.microedition.lcdui.Graphics;

/** The scoreboard shown in the match: the score bug along the top with both teams' scores, the
 *  quarter and its clock, and the down and distance under it. GameState's refresh methods set its texts. */
public final class Scoreboard {
    public static String[] scores = {"", ""};
    public static String quarter = "";
    public static String down = "";
    private static Rect rect = new Rect();

    public static void reset() {
        scores[0] = scores[1] = quarter = down = "";
    }

    public static void paint(Graphics g) {
        FontBase font = FieldView.textFont;
        g.setClip(0, 0, FieldView.camera.viewWidth, FieldView.camera.viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, 128, 15);
        g.drawImage(HudController.scorebugSprite, 0, 0, 20);
        // Centres the text in the 15-pixel band. For example, a font 11 high gives y = 2.
        rect.set(2, (15 - font.getHeight()) / 2, 124, font.getHeight());
        ButtonMap.drawString(g, font, 0xFFFFFF, scores[0], rect, 0);
        ButtonMap.drawString(g, font, 0xFFFFFF, scores[1], rect, 8);
        // Rounds the clock up to whole seconds: 1 ms left shows 1, and only 0 shows 0.
        ButtonMap.drawString(g, font, 0xFFFF00, quarter + " " + HudController.formatTime((PlayState.clockMs + 999) / 1000), rect, 1);
        // The box under the bug is the text width plus 3 pixels on each side, centred on x 64.
        int width = font.charsWidth(down.toCharArray(), 0, down.length()) + 6;
        g.setColor(0);
        g.fillRect(64 - width / 2, 15, width, font.getHeight() + 1);
        rect.set(0, 15, 128, font.getHeight());
        ButtonMap.drawString(g, font, 0xFFFFFF, down, rect, 1);
    }
}
