package unnamed;

import javax.microedition.lcdui.Graphics;

/** Play calling: the play book menus, the user's pick and the computer's pick. */
public final class PlaySelector {
    /** The play the menu shows; the selection moves with left/right and FIRE picks it. */
    public static int selected;
    public static PlayCall pending;
    public static Rect iconRect = new Rect();

    /** The book the user calls from: plays when his side has the ball, defences when not. */
    static PlayCall[] book() {
        // Side 0 (the user's side with the ball) calls from the offence book, otherwise from the
        // defences.
        return GameState.userSide == 0 ? PlayState.playTable : PlayState.opponentPlayTable;
    }

    /** A new play to call. On defence the computer's offence calls its play now: a kick on fourth down. */
    public static void clearPlays() {
        pending = null;
        if (GameState.userSide == 1) {
            // One of the three plays from scrimmage, 0 to 2.
            int play = PlayState.randomRange(0, 2);
            if (GameState.subMode == 3) {
                // On fourth down it kicks a field goal (4) when 67 + fieldPos/288 is at most 45,
                // that is fieldPos at -6336 or less, and punts (3) otherwise.
                play = 67 + GameState.fieldPos / 288 <= 45 ? 4 : 3;
            }
            GameFlow.opponentPlay = PlayState.playTable[play];
        }
    }

    public static PlayCall defaultPlay() {
        return book()[0];
    }

    /** The play icons: the selected play's label between arrows, and its place in the book. */
    public static void drawIcons(Graphics g, boolean audible) {
        PlayCall[] plays = book();
        // An audible shows the play already called, with no arrows, since it cannot be browsed.
        PlayCall play = audible ? GameFlow.currentPlay : plays[selected];
        g.setClip(0, 0, ButtonMap.screenWidth, ButtonMap.screenHeight);
        g.setColor(0);
        // A 22 px black band ending 14 px above the bottom, holding two 9 px text lines.
        g.fillRect(0, ButtonMap.screenHeight - 36, ButtonMap.screenWidth, 22);
        iconRect.set(0, ButtonMap.screenHeight - 34, ButtonMap.screenWidth, 9);
        ButtonMap.drawString(g, FieldView.textFont, 0xFFFFFF, (audible ? "" : "< ") + play.label + (audible ? "" : " >"), iconRect, 17);
        iconRect.moveTo(0, 9, false);
        // Shown counting from 1: the first play reads 1/5.
        ButtonMap.drawString(g, FieldView.textFont, 0xFFFF00, (play.index + 1) + "/" + plays.length, iconRect, 17);
    }

    /** Left/right ('4', '6' or the arrows) browse the book, FIRE or '5' calls the play. */
    public static void handleButton(int button) {
        int count = book().length;
        if ((button & 0x8040) != 0) {
            // count is added before subtracting so the index never goes negative: from 0 it wraps
            // to count - 1.
            selected = (selected + count - 1) % count;
        } else if ((button & 0x2004) != 0) {
            selected = (selected + 1) % count;
        } else if ((button & 0x10100) != 0) {
            // The pick waits in pending until takePlay collects it.
            pending = book()[selected];
            SoundPlayer.playSound(5832713);
        }
    }

    public static boolean hasPendingPlay() {
        return pending != null;
    }

    /** The computer's defence for the formation the offence shows (0 plays, 1 punt, 2 field goal). */
    public static PlayCall pickPlay(int formation) {
        if (formation != 0) {
            // Formation 1 maps to index 3, punt return, and formation 2 maps to index 4, field
            // goal block.
            return PlayState.opponentPlayTable[formation + 2];
        }
        return PlayState.opponentPlayTable[PlayState.randomRange(0, 2)];
    }

    /** After a play the menu shows the last play called again. */
    public static void restorePlay(int index) {
        // An index past the end of this book falls back to its first play.
        selected = index < book().length ? index : 0;
    }

    public static void setMenu(int first) {
        selected = 0;
    }

    /** An audible: the new play's name on the HUD. */
    public static void showPlay(PlayCall play) {
        HudController.messageText = play.label;
        HudController.showMessage(30);
    }

    public static PlayCall takePlay() {
        // Null when nothing was picked. Clearing it means each pick is taken only once.
        PlayCall play = pending;
        pending = null;
        return play;
    }
}
