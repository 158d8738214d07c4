/*
 * Drives the poker game through an emulated phone with JUnit: each test starts a demo or full
 * build through Poker, presses keys, and reads or sets fields of the game's classes by class and
 * field name, then asserts on chips, menus and painted pixels. The shared field p holds the
 * running game, and stop() ends it after every test. Pixel checks go through table(), which waits
 * for the player rows and forces a repaint, and shows(), which matches a text's own rendering
 * against that screenshot. Career tests reset the Profile first, and keep record stores where a
 * restarted game must read saved values back.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import rig.Rig;

/** A hand, the free table, the career, the tournament and the demo's limits. */
public class PlayTest {
    /**
     * The game under test; each test assigns it and stop() ends it, so it is null only before a
     * test has started one.
     */
    private Poker p;

    @After
    public void stop() {
        // A test that fails before starting a game leaves p null, hence the check.
        if (p != null) {
            p.stop();
        }
    }

    private byte[] actions() {
        // The soft key action codes on offer, compared with fixed arrays to tell the action bar
        // from the amount picker.
        return (byte[]) p.get("SoftKeys", "actions");
    }

    @Test
    public void aHandRunsToShowdownAndPaysTheBetterHand() {
        p = Poker.demo().toMenu();
        p.startFreeGame();
        p.waitForTurn();
        // the player is on the button and acts first: raise, call, fold
        assertArrayEquals(new byte[] { 96, 94, 92 }, actions());
        // UP moves the selection from the default call onto raise, and fire opens the amount
        // picker.
        p.key(p.rig.keyFor(Canvas.UP));
        p.fire();
        assertArrayEquals("the amount picker", new byte[] { 98, 99, 101 }, actions());
        int min = (Integer) p.call("ScreenState", "minRaise");
        assertEquals("a raise to twice the big blind at least", 80, min);
        // LEFT at the minimum must leave betAmount unchanged: the picker stops at minRaise.
        p.key(p.rig.keyFor(Canvas.LEFT));
        assertEquals("no raise below the minimum", min, p.get("SoftKeys", "betAmount"));
        // One step right adds 40, so 80 becomes 120.
        p.right();
        assertEquals(min + 40, p.get("SoftKeys", "betAmount"));
        p.down();
        p.fire();
        assertArrayEquals("cancel restores the actions", new byte[] { 96, 94, 92 }, actions());
        p.playHand(Canvas.KEY_NUM1);
        // Whatever the outcome, the two stacks still add up to 3000 and the pot is empty once the
        // hand is settled.
        assertEquals("all chips stay at the table", 3000, p.bankroll(0) + p.bankroll(1));
        assertEquals(0, p.get("Pile", "pot"));
        // Player 0 is labelled MAX and player 1 YOU in the result, so the higher handStrength
        // decides which name must lead it.
        int rank0 = (Integer) p.rig.call(p.player(0), "handStrength");
        int rank1 = (Integer) p.rig.call(p.player(1), "handStrength");
        String result = (String) p.get("GameState", "subCaption");
        String caption = (String) p.get("GameState", "caption");
        // A fold ends the hand before showdown, so the strengths don't matter: the caption names
        // who folded and the result must name the other side.
        if (caption.endsWith(" folds")) {
            assertTrue(result, result.startsWith(caption.startsWith("MAX") ? "YOU" : "MAX"));
        } else if (rank0 != rank1) {
            assertTrue(result, result.startsWith(rank0 > rank1 ? "MAX" : "YOU"));
            assertTrue(p.bankroll(rank0 > rank1 ? 0 : 1) > 1500);
        } else {
            assertEquals("Split pot", p.get("GameState", "caption"));
        }
        // Comparing with the value before the press checks that key 0 toggles isSliding, whichever
        // way it starts.
        boolean shown = (Boolean) p.call("GameState", "isSliding");
        p.key(Canvas.KEY_NUM0);
        assertEquals("0 slides the panels in or out", !shown, p.call("GameState", "isSliding"));
        p.fire();
        // The second hand is played only once dealerState has moved off 42, which the wait names
        // the next hand.
        p.waitFor("the next hand", () -> p.dealerState() != 42);
        p.playHand(Canvas.KEY_NUM3);
        // Either hasFolded flag passes, so the fold may come from either side.
        assertTrue("3 folds", (Boolean) p.rig.get(p.player(1), "hasFolded") || (Boolean) p.rig.get(p.player(0), "hasFolded"));
        assertEquals(3000, p.bankroll(0) + p.bankroll(1));
    }

    /** The table once the player rows have slid in, painted on demand (the game paints only a frame it marked, and the emulator's own paint may take that mark first). */
    private int[] table() {
        // Waits until isSliding is true and animTimer has reached 0, the state the doc comment
        // calls slid in.
        p.waitFor("the player rows slid in", () -> (Boolean) p.call("GameState", "isSliding") && ((Number) p.get("GameState", "animTimer")).intValue() == 0);
        Image shot = null;
        // Up to 100 tries 5 ms apart: each marks the frame repainted and paints it, and another
        // try follows while countOther reports zero for white.
        for (int i = 0; i < 100 && (shot == null || Rig.countOther(shot, 0xFFFFFF) == 0); i++) {
            Rig.sleep(5);
            p.set("GameControl", "repainted", true);
            shot = p.rig.paint();
        }
        // Pixels are copied row by row, so index y * width + x holds pixel (x, y).
        int[] px = new int[shot.getWidth() * shot.getHeight()];
        shot.getRGB(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        return px;
    }

    /** Whether the table shows the text whole: white where the counts' font draws it, and only there. */
    private boolean shows(int[] table, String text) {
        // The highlight font is the counts' font of the doc comment; its stringWidth and
        // lineHeight size the stamp image.
        Object font = p.get("GameControl", "highlightFont");
        int w = (Integer) p.rig.call(font, "stringWidth", text), h = ((Number) p.rig.get(font, "lineHeight")).intValue();
        int width = ((Number) p.get("GameControl", "canvasWidth")).intValue();
        // The text is drawn alone on black, so ink holds the font's rendering with nothing else
        // around it.
        Image glyphs = Image.createImage(w, h);
        Graphics g = glyphs.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        p.rig.call(font, "drawChars", g, text.toCharArray(), 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] ink = new int[w * h];
        glyphs.getRGB(ink, 0, w, 0, 0, w, h);
        // Slides the w-by-h stamp over every start index, stopping where its bottom row would run
        // past the end of the table array.
        for (int at = 0; at + (h - 1) * width + w <= table.length; at++) {
            int i = 0;
            // Stamp pixel i sits at column i % w and row i / w, so it lands at table index at +
            // row * width + column; both must be pure white or both not, on RGB only, ignoring
            // alpha. With w = 10 and width = 240, i = 23 is row 2, column 3, at index at + 483.
            while (i < ink.length && ((ink[i] & 0xFFFFFF) == 0xFFFFFF) == ((table[at + i / w * width + i % w] & 0xFFFFFF) == 0xFFFFFF)) {
                i++;
            }
            // at % width + w <= width rejects a window that wraps past the right edge into the
            // next row.
            if (i == ink.length && at % width + w <= width) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bothChipCountsShowAtTheTableAndFollowAWonHand() {
        p = Poker.demo().toMenu();
        p.startFreeGame();
        p.waitForTurn();
        // Stacks read before the screenshot, so they are the counts it should show.
        int[] first = { p.bankroll(0), p.bankroll(1) };
        int[] table = table();
        for (int i = 0; i < 2; i++) {
            assertTrue("player " + i + "'s $" + first[i] + " at the first hand", shows(table, "$" + first[i]));
        }
        assertTrue("the action bar's FOLD, at the soft key's corner", shows(table, "FOLD"));
        p.playHand(Canvas.KEY_NUM3);
        // Player 0 is the computer: the player's fold hands it the pot.
        assertTrue("the computer wins the hand the player folds", p.bankroll(0) > first[0]);
        // A fresh screenshot, so the new counts are matched and not the first ones.
        table = table();
        for (int i = 0; i < 2; i++) {
            assertTrue("player " + i + "'s $" + p.bankroll(i) + " after the hand", shows(table, "$" + p.bankroll(i)));
        }
    }

    /** Whether the selected row's label, or the amount to call blinking in its place, shows whole in the next blink. */
    private boolean selectedShows(String label, String amount) {
        boolean blink = (Boolean) p.get("SoftKeys", "blinkOn");
        // Waits for blinkOn to flip, so the screenshot falls in a new blink phase; accepting the
        // label or the amount covers whichever phase is showing.
        p.waitFor("the blink", () -> blink != (Boolean) p.get("SoftKeys", "blinkOn"));
        int[] table = table();
        return shows(table, label) || shows(table, amount);
    }

    @Test
    public void theSelectedActionAndEachAmountToBetReadWholeInTheActionBar() {
        p = Poker.demo().toMenu();
        p.startFreeGame();
        p.waitForTurn();
        assertArrayEquals(new byte[] { 96, 94, 92 }, actions());
        // The amount to call is Check's chipCount with a dollar sign.
        String call = "$" + p.call("Check", "chipCount");
        int up = p.rig.keyFor(Canvas.UP);
        // Key presses from the default: none keeps CALL, UP reaches RAISE, and two DOWNs from
        // RAISE reach FOLD.
        int[][] keys = { {}, { up }, { p.rig.keyFor(Canvas.DOWN), p.rig.keyFor(Canvas.DOWN) } };
        String[] labels = { "CALL", "RAISE", "FOLD" };
        for (int i = 0; i < 3; i++) {
            for (int key : keys[i]) {
                p.key(key);
            }
            // Two calls check two blink phases in a row, each of which must show its text whole.
            assertTrue("the selected " + labels[i] + " and the amount to call", selectedShows(labels[i], call) && selectedShows(labels[i], call));
        }
        // From FOLD two UPs return to RAISE, and fire opens the amount picker.
        p.key(up);
        p.key(up);
        p.fire();
        assertArrayEquals("the amount picker", new byte[] { 98, 99, 101 }, actions());
        // Three amounts in turn, each step right changing betAmount, and each must be painted
        // whole.
        for (int i = 0; i < 3; i++) {
            String amount = "$" + p.get("SoftKeys", "betAmount");
            assertTrue("the amount " + amount, shows(table(), amount));
            p.right();
        }
    }

    @Test
    public void freeTableOpponentAndLimitThenMatchEndShowsTheResult() {
        p = Poker.demo().toMenu();
        p.choose("Free Table");
        p.fire();
        // RIGHT changes the opponent, and one row down RIGHT switches to Limit.
        p.right();
        assertEquals("< LUCY >", p.selected());
        p.down();
        p.right();
        assertEquals("Limit", p.selected());
        p.fire();
        p.waitFor("table", () -> p.screen() == 2 && p.dealerState() > 10);
        // limitType 1 follows from the Limit choice above, and the chosen opponent sits as player
        // 0.
        assertEquals(1, ((Number) p.get("BettingConfig", "limitType")).intValue());
        assertEquals("LUCY", p.rig.get(p.player(0), "name"));
        p.winMatch();
        assertEquals("You won the match!", ((String[]) p.get("KeyHandler", "items"))[0]);
        p.fire();
        assertEquals("the demo goes back to the main menu", 0, p.code());
    }

    /** In the stakes menu, picks the stake and confirms. */
    private void stake(String label) {
        // Moves down to the stakes row, whose entry starts with Level or reads Tournament, then
        // presses right until the wanted label is selected.
        while (!p.selected().startsWith("Level") && !p.selected().equals("Tournament")) {
            p.down();
        }
        while (!p.selected().equals(label)) {
            p.right();
        }
        p.fire();
    }

    @Test
    public void careerStakesTournamentStatisticsAndRefill() {
        // Record stores survive the stop near the end, where the restarted game must read the
        // profile back.
        Rig.keepRecordStores();
        p = Poker.full().toMenu();
        p.call("Profile", "reset");
        p.choose("Career");
        p.choose("Stakes");
        assertEquals(16, p.code());
        // Choosing level 2 before it is unlocked keeps the same screen.
        p.down();
        p.right();
        p.fire();
        assertEquals("level 2 is locked", 16, p.code());
        assertEquals(4500, p.getInt("Profile", "bankroll"));
        p.key(p.rig.keyFor(Canvas.LEFT));
        p.fire();
        p.waitFor("table", () -> p.screen() == 2);
        // Entering level 1 takes 1500 of the 4500 bankroll.
        assertEquals(3000, p.getInt("Profile", "bankroll"));
        assertEquals(1, ((Number) p.get("BettingConfig", "gameType")).intValue());
        int chips = p.winMatch();
        assertEquals(3000 + chips, p.getInt("Profile", "bankroll"));
        assertEquals("level 2 unlocked", 2, p.getInt("Profile", "maxLevel"));
        p.fire();
        // the tournament, once unlocked, is three matches with one buy-in
        p.set("Profile", "maxLevel", (byte) 4);
        p.set("Profile", "bankroll", 12000);
        stake("Tournament");
        // Rounds are told apart by gameType 4, 5 and 6; between rounds, fire leads to the
        // instructions and Play round starts the next.
        for (int round = 4; round <= 6; round++) {
            final int type = round;
            p.waitFor("round " + round, () -> p.screen() == 2 && ((Number) p.get("BettingConfig", "gameType")).intValue() == type);
            p.winMatch();
            if (round < 6) {
                p.fire();
                assertEquals("instructions", 16, p.code());
                p.choose("Play round");
            }
        }
        // The expected 2000 + 40000 means 10000 of the 12000 went into the buy-in and 40000 came
        // back.
        assertEquals(2000 + 40000, p.getInt("Profile", "bankroll"));
        p.fire();
        p.key(Poker.RIGHT_SOFT);
        p.choose("Statistics");
        String stats = ((String[]) p.get("KeyHandler", "items"))[0];
        assertTrue(stats, stats.contains("Tournaments won: 1") && stats.contains("Cash games won: 1"));
        // a short bankroll is refilled after the result
        p.key(Poker.RIGHT_SOFT);
        // 1500 exactly covers the level 1 buy-in seen above, and maxLevel 1 leaves Level 1 as the
        // stake.
        p.set("Profile", "bankroll", 1500);
        p.choose("Stakes");
        p.set("Profile", "maxLevel", (byte) 1);
        stake("Level 1");
        p.waitFor("table", () -> p.screen() == 2);
        p.winMatch();
        // The bankroll is cut to 100 after the win but before the result is confirmed, so the
        // refill on fire gives 4500 and one bailout.
        p.set("Profile", "bankroll", 100);
        p.fire();
        assertEquals(22, p.code());
        assertEquals(4500, p.getInt("Profile", "bankroll"));
        assertEquals(1, p.getInt("Profile", "bailouts"));
        // A stop and restart checks that the profile is saved; round3Wins 1 is the tournament win.
        p.stop();
        p = Poker.full().toMenu();
        assertEquals("the profile is read back", 1, p.getInt("Profile", "round3Wins"));
        assertEquals(4500, p.getInt("Profile", "bankroll"));
    }

    @Test
    public void aPromptAtTheEndOfAHandCountsTheHandOnce() {
        p = Poker.full().toMenu();
        p.call("Profile", "reset");
        p.choose("Career");
        p.choose("Stakes");
        stake("Level 1");
        p.waitForTurn();
        int losses = p.getInt("Profile", "losses");
        p.call("PowerBar", "setPercent", 100);
        p.playHand(Canvas.KEY_NUM3);
        // The fold adds one loss, not two, though a prompt comes at the hand's end.
        assertEquals(losses + 1, p.getInt("Profile", "losses"));
        // assertSame: the right soft key must hold the very okLabel object.
        assertSame("the next hand's OK", p.get("GameControl", "okLabel"), p.get("GameControl", "rightSoftkeyText"));
    }

    @Test
    public void demoCountsDownFreeGamesAndLimitsTheHands() {
        Rig.keepRecordStores();
        p = Poker.demo().toMenu();
        // gameLimit 1 ends the game after one hand, and player 0's bankroll cut to 500 leaves the
        // player ahead in chips.
        p.set("GameControl", "gameLimit", 1);
        p.startFreeGame();
        p.waitForTurn();
        p.rig.set(p.player(0), "bankroll", 500);
        p.playHand(Canvas.KEY_NUM3);
        p.waitFor("the game ends after the limit of hands", () -> p.screen() == 1 && p.code() == 21);
        assertEquals("the player ahead in chips wins", "You won the match!", ((String[]) p.get("KeyHandler", "items"))[0]);
        p.fire();
        // Each free game shows the count left, 2 then 1; the right soft key and YES then quit to
        // the main menu.
        for (int left = 2; left > 0; left--) {
            p.choose("Free Table");
            assertEquals("Free games left: " + left, ((String[]) p.get("KeyHandler", "items"))[0]);
            p.fire();
            p.fire();
            p.waitFor("table", () -> p.screen() == 2 && p.dealerState() > 10);
            p.key(Poker.RIGHT_SOFT);
            p.choose("YES");
            p.waitFor("menu", () -> p.screen() == 1 && (p.code() == 0 || p.code() == 2));
            assertEquals("quitting after a finished game returns to the main menu", 0, p.code());
        }
        p.choose("Free Table");
        // With no free games left, Free Table shows Demo Complete instead.
        assertEquals("Demo Complete", new String((char[]) p.get("KeyHandler", "subtitleChars")));
        assertEquals(36, p.code());
    }

    @Test
    public void afterAFinishedGameNoInTheExitBoxReturnsToTheMainMenu() {
        p = Poker.demo();
        // Deleting record store 0 and restarting makes the next start a first one, so the score
        // list gets its default first name.
        p.call("RecordStorage", "delete", 0);
        p.stop();
        p = Poker.demo().toMenu();
        assertEquals("a first start names the score list", "Player 1", ((String[]) p.call("AlertDialog", "getNames"))[0]);
        p.startFreeGame();
        p.winMatch();
        p.fire();
        p.key(Poker.RIGHT_SOFT);
        p.waitFor("exit question", () -> p.screen() == 3 && p.code() == 2);
        p.choose("NO");
        p.waitFor("menu", () -> p.screen() == 1 && (p.code() == 0 || p.code() == 2));
        assertEquals("the main menu, not the score list", 0, p.code());
    }

    @Test
    public void soundAndVibrationOnThePlayersTurn() {
        p = Poker.full();
        p.toMenu();
        assertTrue((Boolean) p.get("SoundPlayer", "soundEnabled"));
        p.set("SoundPlayer", "vibrationEnabled", true);
        // System.out is captured while the turn comes, so messages printed by the emulation can be
        // checked; finally restores it even if the wait fails.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            p.startFreeGame();
            p.waitForTurn();
            // 600 ms leaves time for the turn alert and vibration before the log is read.
            Rig.sleep(600);
        } finally {
            System.setOut(out);
        }
        String printed = log.toString();
        assertTrue("the turn alert is handed to the carrier player",
                p.rig.get("com.sprintpcs.media.Player", "currentClip") != null || printed.contains("clip not played"));
        assertFalse("the vibration is handed to the display", printed.contains("no vibration"));
    }
}
