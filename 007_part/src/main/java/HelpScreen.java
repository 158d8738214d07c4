/**
 * Help for playing and the menus.
 */
public final class HelpScreen extends TextScreen {

  public HelpScreen() {
    // The key lines describe the bindings in GameScreen.handleKey and the mode lines describe the
    // goals in GameLogic, so edit them together when either changes.
    super(new String[]{"HOW TO PLAY","","FILL ROWS ACROSS THE WELL","TO CLEAR THEM.","","4/6, LEFT/RIGHT: MOVE","5, FIRE, 3: ROTATE RIGHT","1, 7: ROTATE LEFT","8, DOWN: DROP FASTER","2, UP: DROP AT ONCE","0, *, #: HOLD PIECE","SOFT KEYS: PAUSE","","MARATHON: LEVEL UP EACH","10 LINES. ULTRA: SCORE IN","2 MINUTES. 40 LINES: CLEAR","40 LINES FAST."});
  }

}
