/*
 * Runs one timed round of a maze game on a 128x150 canvas. The constructor sets lives, builds the
 * first level, seeds a redraw queue and starts a 30000 clock. update() advances a phase number
 * kept in the shared settings and fires delayed tasks when they come due. Logic never draws
 * directly: it appends byte codes to settings.events, and paint() drains that queue in order, with
 * each code repainting one region such as the score, timer, lives, icons or a maze part. While a
 * menu or prompt overlay is open, update() only forwards keys to handleKey, which moves between
 * overlay screens recorded in screenState. Loading the next level runs on its own thread, which
 * update() starts from phase 32.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Runnable side exists for loading the next level: update() starts a thread on this object
 * from phase 32, and run() calls loadLevel on it.
 */
public class GameplayScreen implements BasicScreen, Runnable {
    private CombineDemo combineDemo;
   private   GameCanvas   canvas;
private  MenuOverlay  menu;
    private  TextBox    messageBox;

    /**
     * Non-null while a text prompt such as end-game confirmation or a result message is shown.
     * update(), paint() and pauseRound all treat it like an open menu.
     */
    private  TextBox    promptBox;

    /**
     * Cached pause panel built lazily by drawScoreBox. Each unpaused update sets it to null, so
     * the next pause builds it again with the current score.
     */
    private  TextBox    scoreBox;

    /**
     * Incremented by the held-key checks in handleKey for full-screen menus, and set back to 0
     * whenever a held or pressed key moves the selection.
     */
    private int         repeatCount;
    /**
     * Row that was selected in the menu showScreen last replaced. It is restored when showScreen
     * is called with footerOnly true.
     */
    private int         savedMenuIndex;
    /**
     * Which overlay is current. -1 means none, and the other values are the cases handled by both
     * showScreen and handleKey.
     */
    private int         screenState   = -1;
    private int         pendingFrames = 0;
    /**
     * Screen that phase 38 opens once no prompt is present. It is set alongside phase 37 or 38
     * when a round ends.
     */
    private int         nextState;
    /**
     * True only during showScreen, so paint() skips a menu or prompt that is still being rebuilt.
     */
    private boolean     switchingScreen = false;
    /**
     * When set, the next phase-3 update queues one full repaint and clears it again.
     */
    private boolean     needsReset      = false;

  private   Maze     maze;
public  GameSettings  settings;

    public  int[]   menuKeyCodes  = {
            36, 37
        };
    public  int[]   alternateKeyCodes = {
            42, 43
        };

   private int[] palette = new int[] {
            16693399, 4373949, 15181122, 2171334,
            15189702, 0
    };

    /**
     * Codes queued by queueBaseEvents to repaint the whole play screen. Following paint(), they
     * cover the maze, score, fruit, sound icon, vibration icon, lives, left side, right side, maze
     * back and timer.
     */
    private final byte[] eventCodes = new byte[] {
            0, 2, 3, 4, 5, 10, 23, 24, 19, 28
    };

    /**
     * Static. It is true only inside loadLevel, and only when the loading percent was negative on
     * entry, which makes loadLevel report its progress.
     */
    public static boolean loading        = false;
 /**
  * textX is the lead sprite's x for the phase-above-37 animation. textStart is the x of the first
  * of four following sprites, and update() keeps the two 24 pixels apart.
  */
 private int         textX          = 0;
    private int         textStart      = 0;
    /**
     * Counts 0 to 9 and wraps. paint() uses animFrame % 2 for the four small sprites and animFrame
     * % 3 for the lead sprite.
     */
    private int         animFrame      = 0;
    /**
     * Direction of the phase-above-37 animation. update() flips it at the screen bounds, and
     * paint() picks a different sprite set for each direction.
     */
    private boolean     movingLeft     = false;
private boolean     idleFlag       = false;

    /*---------------------------------------------------  
     *  Construction  
     *---------------------------------------------------*/
    public GameplayScreen(GameCanvas host, int cursor) {
        try {
            canvas = host;
            combineDemo  = SystemData.combineDemo;
            canvas.setLoadingPercent(0);

            settings  = SystemData.gameSettings;
            maze        = new Maze(this, 20);

            // Images and sprites are loaded once and cached in the shared settings, so later
            // screens reuse them.
            if (settings.images == null) {
                SystemData.loadSprites(2);
                settings.images = SystemData.loadImages(40);
            }
            maze.setSpeed(10);

            if (cursor != 15) {
                // Game mode 2 starts with 5 lives and every other mode with 3.
                if (SystemData.gameMode == 2) {
                    settings.lives = 5;
                } else {
                    settings.lives = 3;
                }
                // Passes the share of the loading bar that is still left, so startLevel's steps
                // end at a full bar. For example, at loadingPercent 0 it receives 100.
                startLevel(100 - GameCanvas.loadingPercent);
            }

            // Codes 0 and 12 are prepended, so 12 ends up first, then 0, then whatever startLevel
            // queued. The seven appended codes come after all of those. The screen is cleared
            // before the maze is painted over it.
            enqueueEvent(0, true, null);
            enqueueEvent(12, true, null);
            enqueueEvent(2, false, null);
            enqueueEvent(3, false, null);
            enqueueEvent(4, false, null);
            enqueueEvent(5, false, null);
            enqueueEvent(10, false, null);
            enqueueEvent(19, false, null);
            enqueueEvent(28, false, null);

            // startGame needs settings and the event queue already in place. It schedules the
            // opening tasks and starts the round clock.
            canvas.setLoadingPercent(100);
            startGame();
        }
        catch (Exception e) { }
    }

    /*---------------------------------------------------  
     *  Thread entry  
     *---------------------------------------------------*/
    public void run() {
        // Runs off the update thread. Phase is already 36 at this point, so update() returns early
        // and paint() only blanks the play area until loadLevel sets phase 33.
        try {
            loadLevel();
        }
        catch (Exception ex) { }
    }

    /*---------------------------------------------------  
     *  Scheduler  
     *---------------------------------------------------*/
    public final void addTask(Task newTask) {
        // Tasks wait in settings.tasks until update() finds one whose matches(elapsedTime) is
        // true. It then runs the task once and removes it.
        settings.tasks.addElement(newTask);
    }

    /**
     * Maps a task code to its action. Code 0 adds one to the phase, and every timed wait ends this
     * way. Codes not listed, such as 6, do nothing.
     */
    private final void runTask(int action) {
        switch (action) {
            case 0:
                settings.phase++;
                break;
            case 1:
                settings.fruitValue = 0;
                enqueueEvent(16, false, null);
                break;
            case 2:
                enqueueEvent(17, false, null);
                break;
            case 3:
                enqueueEvent(8, false, null);
                break;
            case 4:
                enqueueEvent(14, false, null);
                // Code 4 also restores the in-play soft keys "Menu" and "Pause".
                canvas.setSoftKeys("Menu", "Pause");
                break;
            case 5:
                enqueueEvent(15, false, null);
                break;
            case 7:
                // extraLife is cleared before the lives redraw, so drawLives shows one icon fewer.
                settings.extraLife = false;
                enqueueEvent(10, false, null);
                break;
            case 8:
                enqueueEvent(23, false, null);
                enqueueEvent(24, false, null);
                break;
            case 9:
                settings.bonusFruits++;
                break;
        }
    }

    /*---------------------------------------------------  
     *  Per-frame update  
     *---------------------------------------------------*/
    public void update() {
        try {
            // While the MIDlet is paused, nothing advances, not even the tasks.
            if (SystemData.midletPaused) {
                return;
            }

            // With an overlay open, the clock, tasks and phase handlers all stop. Only the
            // end-of-round sprite animation keeps moving.
            if (menu != null || promptBox != null) {
                handleKey(SystemData.keysPressed);
                if (settings.phase > 37) {
                    // The animation turns left once textStart passes 180 and turns right once
                    // textX drops below -(spriteBorder+8). It moves 2 pixels per update.
                    if (textStart - 44 > 136) {
                        movingLeft = true;
                    } else if (textX < -(SystemData.spriteBorder + 8)) {
                        movingLeft = false;
                    }
                    int speed = 2;
                    if (movingLeft) {
                        animFrame++;
                        textStart -= speed;
                        textX = textStart + 24;
                    } else {
                        animFrame++;
                        textX += speed;
                        textStart = textX - 24;
                    }
                    animFrame %= 10;
                }
                return;
            }

            if (!settings.paused) {
                // Dropping the cached panel here means a later pause shows the score as it is
                // then.
                scoreBox = null;

                // idx-- after a removal makes the element that shifted into this slot get checked
                // too. Several due tasks can therefore fire in the same update, in list order.
                for (int idx = 0; idx < settings.tasks.size(); idx++) {
                    Task entry = (Task) settings.tasks.elementAt(idx);
                    if (entry.matches(SystemData.elapsedTime)) {
                        runTask(entry.getCode());
                        settings.tasks.removeElementAt(idx--);
                    }
                }

                // Most handlers do their step and add one to the phase, and a Task with code 0
                // adds one more later. For example, 14 goes to 15 in resetGhosts, then a task
                // makes it 16, prepareNextPhase makes it 17, and so on until 28 leads to 30 and
                // endGame.
                switch (settings.phase) {
                    case 3:
                        // Only phase 3 honours needsReset. It queues a clear, the maze and the
                        // base codes once.
                        if (needsReset) {
                            needsReset = false;
                            enqueueEvent(12, true, null);
                            enqueueEvent(0, false, null);
                            queueBaseEvents();
                            if (settings.phase < 14 && settings.phase >= 28) {
                                enqueueEvent(23, false, null);
                            }
                            enqueueEvent(maze.started ? 19 : 27,
                                false, null);
                            enqueueEvent(24, false, null);
                        }

                        // The timer region is queued on every phase-3 update, so its digits follow
                        // timeLeft.
                        enqueueEvent(28, false, null);
                        maze.update();

                        // The clock runs only while settings.freeze.remaining is zero. Otherwise
                        // lastTick stays 0, meaning "not running".
                        if (settings.freeze.remaining > 0) {
                            settings.lastTick  = 0L;
                        } else {
                            if (settings.lastTick == 0L) {
                                settings.lastTick  = System.currentTimeMillis();
                            } else {
                                // Only the time between two running updates is subtracted. For
                                // example, lastTick 1000 and now 1040 take 40 off timeLeft.
                                settings.now = System.currentTimeMillis();
                                settings.timeLeft  -= settings.now - settings.lastTick;
                                settings.lastTick  = settings.now;
                            }

                            // When time runs out, phase 37 waits for a code-0 task that makes it
                            // 38. The phase-38 handler then opens screen 35 through nextState.
                            if (settings.timeLeft <= 0L) {
                                SystemData.soundEngine.stopAll();
                                settings.timeLeft  = 0L;
                                enqueueEvent(11, false, null);
                                settings.phase = 37;
                                addTask(new Task(0, 2000));
                                nextState = 35;
                                canvas.clearSoftKeys();
                            }
                        }
                        break;

                    case 4:
                        onPlayerDied();
                        break;

                    case 33:
                    // Phases 9 and 33 both rebuild the round in prepareRound. From 9 it reaches
                    // 10, then a task makes it 11, and the next case returns it to play. From 33
                    // it goes 34, 35, then 3.
                    case 9:
                        prepareRound();
                        break;

                    case 35:
                    case 11:
                        settings.phase  = 3;
                        break;

                    case 12:
                        waitThenAdvance();
                        break;

                    case 14:
                    case 18:
                    case 22:
                    case 26:
                        resetGhosts();
                        break;

                    case 28:
                    case 24:
                    case 20:
                    case 16:
                        prepareNextPhase();
                        break;

                    case 30:
                        endGame();
                        break;

                    case 36:
                        // Phase 36 returns before soft-key handling, so input is ignored while the
                        // loading thread runs.
                        return;

                    case 32:
                        // The phase is set to 36 before the thread starts, so later updates do not
                        // start a second thread.
                        settings.phase  = 36;
                        new Thread(this).start();
                        break;

                    case 38:
                        // The phase-38 handler waits until the current prompt has been dismissed
                        // before it opens nextState.
                        if (promptBox == null) {
                            showScreen(nextState, false);
                        }
                        break;
                }
            }

            // Soft keys are still read during play and while paused, which is how the Menu, Pause
            // and Resume keys arrive.
            if (canvas.hasSoftKeyLabels()) {
                handleKey(SystemData.keysPressed);
            }
        }
        catch (Exception e) { }
    }

    /*---------------------------------------------------  
     *  Pause / Resume  
     *---------------------------------------------------*/
    private final void pauseRound() {
        try {
            // Sound is stopped even when the round is not paused afterwards.
            SystemData.soundEngine.stopAll();
            SystemData.soundEngine.reset();
        }
        catch (Exception ex) { }

        try {
            // The round is held only when the loading percent is negative and no menu, prompt or
            // score panel is up.
            if (GameCanvas.loadingPercent >= 0
                || menu != null
                || promptBox != null
                || scoreBox != null) {
                return;
            }
            settings.paused  = true;
            canvas.setSoftKeys(null, "Resume");
            enqueueEvent(18, false, null);
            // Zeroing lastTick makes the clock restart from the resume time, so paused time is
            // never subtracted from timeLeft.
            settings.lastTick  = 0L;
            return;
        }
        catch (Exception | Error failure) {
            return;
        }
    }

    public void onPause() {
        pauseRound();
    }

    // The MIDlet's pause holds the round the way the Pause key does; its resume queues the redraw.
    public void pause() {
        onPause();
    }

    public void resume() {
        redrawRound();
    }

    /**
     * Does nothing while the loading percent is non-negative. Otherwise it queues a full repaint
     * and then code 18, which draws the score panel if the round is paused. With an overlay open,
     * the full repaint is queued twice.
     */
    public void redrawRound() {
        try {
            if (GameCanvas.loadingPercent >= 0) {
                return;
            }
            if (menu != null || promptBox != null || scoreBox != null) {
                enqueueEvent(12, true, null);
                queueBaseEvents();
            }
            enqueueEvent(12, true, null);
            queueBaseEvents();
            enqueueEvent(18, false, null);
            return;
        }
        catch (Exception | Error issue) {
            return;
        }
    }

    /*---------------------------------------------------  
     *  Screen management  
     *---------------------------------------------------*/
    public void showScreen(int screenType, boolean footerOnly) {
        switchingScreen  = true;
        try {
            // Read before savedMenuIndex is overwritten below, so it holds the selection of the
            // overlay from two screens ago.
            int prevIndex = savedMenuIndex;
            // When an overlay is being left, the play screen under it is queued for repaint, and
            // the outgoing menu's selection is saved.
            if (menu != null || promptBox != null) {
                enqueueEvent(12, true, null);
                enqueueEvent(0, false, null);
                queueBaseEvents();
                if (settings.phase < 14 && settings.phase >= 28) {
                    enqueueEvent(23, false, null);
                }
                enqueueEvent(24, false, null);
                if (menu != null) {
                    savedMenuIndex = menu.getSelectedIndex();
                }
            }

            this.screenState = screenType;
            switch (screenType) {
                case -1:
                    // -1 closes every overlay and returns to play, whose soft keys are "Menu" and
                    // "Pause".
                    menu = null;
                    promptBox = null;
                    canvas.setSoftKeys("Menu", "Pause");
                    break;

                case 23: {
                    String[] items = new String[] {
                            "SOUND  [*]    <OFF>",
                            "VIBRATION [#] <OFF>"
                        };
                    int[] icons = new int[2];
                    // rawFlags picks one of two icon sets, and help texts and buy links are chosen
                    // by it elsewhere too.
                    if (SystemData.rawFlags == 0) {
                        icons[0] = 2;
                        icons[1] = 12;
                    } else {
                        icons[0] = 2;
                        icons[1] = 32;
                    }
                    String[] soundChoices = new String[] {
                            "SOUND  [*]     <ON>",
                            "SOUND  [*]    <OFF>"
                        };
                    String[] vibrationChoices = new String[] {
                            "VIBRATION [#]  <ON>",
                            "VIBRATION [#] <OFF>"
                        };
                    menu = new MenuOverlay("OPTIONS",
                        items, icons, 20);
                    // Each row gets two choices, with index 0 as ON and index 1 as OFF, both
                    // starting at 0 before the preselection below.
                    menu.addChoices(0, soundChoices, 0);
                    menu.addChoices(1, vibrationChoices, 0);
                    promptBox = null;
                    // Choice 0 is <ON>, so choice 1 (<OFF>) is preselected when SystemData.soundEnabled
                    // is false. Vibration follows SystemData.vibrationEnabled the same way.
                    if (!SystemData.soundEnabled) {
                        menu.setChoice(0, 1);
                    }
                    if (!SystemData.vibrationEnabled) {
                        menu.setChoice(1, 1);
                    }
                    break;
                }

                case 25: {
                    String[] topics = new String[] {
                            "INTRO", "GOAL", "RULES",
                            "CONTROLS", "HINTS & TIPS", "ABOUT"
                        };
                    int[] icons = new int[6];
                    if (SystemData.rawFlags == 0) {
                        icons[0] = 8;
                        icons[1] = 1;
                        icons[2] = 3;
                        icons[3] = 4;
                        icons[4] = 6;
                        icons[5] = 7;
                    } else {
                        icons[0] = 0;
                        icons[1] = 1;
                        icons[2] = 5;
                        icons[3] = 28;
                        icons[4] = 23;
                        icons[5] = 7;
                    }
                    menu = new MenuOverlay("HELP",
                        topics, icons, 20);
                    promptBox = null;
                    canvas.setSoftKeys("Select", "Back");
                    break;
                }

                case 26: {
                    // This reads the selection of the HELP menu still in place, so it is only
                    // valid when entered from screen 25. The selected row indexes
                    // SystemData.helpTexts[rawFlags].
                    int sel = menu.getSelectedIndex();
                    String[] topics = new String[] {
                            "INTRO", "GOAL", "RULES",
                            "CONTROLS", "HINTS & TIPS", "ABOUT"
                        };
                    String[] bodyText =
                        SystemData.helpTexts[SystemData.rawFlags][sel];

                    try {
                        if (topics[sel].equals("ABOUT")) {
                            String ver = combineDemo
                                    .getAppProperty("Internal-Version");
                            // The last line of the help text is replaced with the version line.
                            // bodyText refers to SystemData's own array, so the change stays for
                            // later openings, and a missing property leaves the text as it is.
                            if (ver != null) {
                                bodyText[bodyText.length - 1] =
                                		"<BR><BR>".concat(ver);
                            }
                        }
                    }
                    catch (Exception err) { }

                    // The help body is wrapped to 122 pixels before the text-mode menu opens with
                    // the topic title.
                    Object[] textBody = GameFont.wrapText(-3, bodyText, 122);
                    menu = new MenuOverlay("HELP_TEXT",
                        null, null, 20);
                    menu.open(topics[sel], textBody);
                    promptBox = null;
                    canvas.setSoftKeys(null, "Back");
                    break;
                }

                case 27: {
                    String[] items = new String[] {
                            "", "RESUME", "OPTIONS", "HELP", "END GAME"
                        };
                    // The icons line up with the items by position. handleKey acts on the
                    // selected index: 0 buy, 1 resume, 2 options, 3 help, 4 end game.
                    int[] icons;
                    // Item 0 and its icon come from rawFlags. The other four rows are the same in
                    // both variants.
                    if (SystemData.rawFlags == 0) {
                        items[0] = "BUY PAC-MAN";
                        icons = new int[] { 30, 0, 2, 3, 17 };
                    } else {
                        items[0] = "BUY Ms. PAC-MAN";
                        icons = new int[] { 29, 8, 2, 5, 31 };
                    }

                    menu = new MenuOverlay("PAUSED",
                        items, icons, 20);
                    promptBox = null;
                    canvas.setSoftKeys("Select", "Back");
                    break;
                }

                case 31:
                    promptBox = new TextBox("END CURRENT GAME?");
                    menu = null;
                    canvas.setSoftKeys("Yes", "No");
                    break;

                case 35: {
                    String msg = "TIME UP!\n\n" +
                        "PRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE "
                        + "AND GET THE FULL VERSION OF " +
                        (SystemData.rawFlags == 0
                            ? "PAC-MAN!" : "MS. PAC-MAN!");
                    promptBox = new TextBox(msg);
                    menu = null;
                    canvas.setSoftKeys("Buy", "Title");
                    break;
                }

                case 36: {
                    // Clear time is totalTime minus timeLeft, shown as seconds and tenths. For
                    // example, 30000 - 12345 = 17655 becomes "17.6 sec".
                    long secs = (settings.totalTime
                        - settings.timeLeft) / 1000L;
                    long tenth = (settings.totalTime
                        - settings.timeLeft) % 1000L / 100L;
                    String msg = "CLEAR TIME: " +
                        secs + "." + tenth + " sec\n\n" +
                        "PRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE " +
                        "AND GET THE FULL VERSION OF " +
                        (SystemData.rawFlags == 0
                            ? "PAC-MAN!" : "MS. PAC-MAN!");
                    promptBox = new TextBox(msg);
                    menu = null;
                    canvas.setSoftKeys("Buy", "Title");
                    break;
                }

                case 37: {
                    String msg = "GAME OVER!\n\n" +
                        "PRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE " +
                        "AND GET THE FULL VERSION OF " +
                        (SystemData.rawFlags == 0
                            ? "PAC-MAN!" : "MS. PAC-MAN!");
                    promptBox = new TextBox(msg);
                    menu = null;
                    canvas.setSoftKeys("Buy", "Title");
                    break;
                }
            }

            // Example: OPTIONS is row 2 of the pause menu. Opening screen 23 saves 2, and going
            // back with footerOnly selects row 2 again.
            if (footerOnly && menu != null) {
                menu.select(prevIndex);
            }
        }
        catch (Exception failure) { }
        // Reset after the try block, so an exception cannot leave paint() skipping overlays.
        switchingScreen  = false;
    }

    /*---------------------------------------------------  
     *  Option toggles  
     *---------------------------------------------------*/
    private void toggleOption(int index) {
        // Index 0 flips sound and any other index flips vibration. The new state is read from
        // SystemData, and the matching icon is queued for a repaint.
        try {
            if (index == 0) {
                SystemData.soundEngine.setSoundEnabled(!SystemData.soundEnabled);
                enqueueEvent(4, false, null);
            } else {
                SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationEnabled);
                enqueueEvent(5, false, null);
            }
        }
        catch (Exception e) { }
    }

    /*---------------------------------------------------  
     *  Event queue  
     *---------------------------------------------------*/
    public final void enqueueEvent(int evCode, boolean prepend, Object[] meta) {
        // A prepended code goes in front of everything, so of two prepends the later one paints
        // first. Metadata, when given, sits right after its code.
        int pos = (prepend ? 0 : settings.events.size());
        settings.events.insertElementAt(new Byte((byte) evCode), pos);
        if (meta != null) {
            settings.events.insertElementAt(meta, pos + 1);
        }
    }

    /*---------------------------------------------------  
     *  Rendering dispatcher  
     *---------------------------------------------------*/
    public void paint(Graphics g) {
        // Paint can run before the constructor has fetched the settings.
        if (settings == null) {
            return;
        }

        // The help text screen paints only its menu and leaves the queue untouched. Queued codes
        // wait until the overlay is gone, and any pending message is discarded.
        if (screenState == 26 && menu != null
            && !switchingScreen) {
            if (messageBox != null || pendingFrames != 0) {
                pendingFrames = 0;
                messageBox = null;
            }
            menu.paint(g);
            return;
        }

        // During loading phases only the play area is blanked, and the queue is kept for later.
        if (settings.phase == 32 || settings.phase == 36) {
            g.setColor(0);
            g.fillRect(8, 13, 112, 124);
            return;
        }

        byte style;

        // Each code is removed before it is drawn, and the clip is reset because helpers narrow
        // it. A code whose drawing throws is simply dropped.
        while (settings.events.size() != 0) {
            g.setClip(0, 0, 128, 150);
            style = (Byte) settings.events.firstElement();
            settings.events.removeElementAt(0);

            try {
                switch (style) {
                    case 1:
                        break;

                    case 2: {
                        // The score is drawn right to left starting at x 115, above the maze top
                        // at y 13.
                        int offsetX = 115;
                        int offsetY = 13
                            - settings.images[46].getHeight()
                            - 1 + 1 + 0;
                        int spacing = 5
                            * (new StringBuffer().append("").append(settings.score).toString()
                                .length() + 1);
                        drawNumber(g, offsetX, offsetY, settings.score);
                        break;
                    }

                    case 3:
                        drawFruit(g);
                        break;

                    case 4:
                        drawSoundIcon(g);
                        break;

                    case 5:
                        drawVibrationIcon(g);
                        break;

                    case 7:
                        settings.bonus.drawValue(g);
                        break;

                    case 9:
                        drawSprite(g, 47,
                            64, 57, 0x10 | 1);
                        drawLives(g);
                        break;

                    case 11:
                        drawSprite(g, 45,
                            64, 81, 0x10 | 1);
                        break;

                    case 8:
                        drawSprite(g, 48,
                            64, 81, 0x10 | 1);
                        break;

                    case 10:
                        drawLives(g);
                        break;

                    case 23:
                        maze.drawLeftSide(g);
                        break;

                    case 24:
                        maze.drawRightSide(g);
                        break;

                    // Code 0 repaints the whole maze, while codes 14, 15 and 6 repaint only the
                    // rectangles under the two centred messages or a dirty square.
                    case 0:
                        maze.paint(g);
                        break;

                    case 25:
                        maze.drawTop(g);
                        break;

                    case 26:
                        maze.drawBottom(g);
                        break;

                    case 27:
                        maze.drawOverlay(g);
                        break;

                    case 12:
                        // Code 12 clears the full canvas and restores both status icons, so it is
                        // queued ahead of a full repaint.
                        g.setClip(0, 0, 128, 150);
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 150);
                        drawSoundIcon(g);
                        drawVibrationIcon(g);
                        break;

                    case 16:
                        settings.bonus.eraseItem(g);
                        break;

                    case 17:
                        settings.bonus.eraseValue(g);
                        break;

                    case 19:
                        maze.drawMazeBack(g);
                        break;

                    case 22:
                        settings.bonus.drawBackground(g);
                        break;

                    case 20:
                        maze.drawMazeFront(g);
                        break;

                    case 14: {
                        int iw = settings.images[48].getWidth();
                        int ih = settings.images[48].getHeight();
                        maze.paint(g, 64 - (iw >> 1), 81, iw, ih);
                        break;
                    }

                    case 15: {
                        int iw = settings.images[47].getWidth();
                        int ih = settings.images[47].getHeight();
                        maze.paint(g, 64 - (iw >> 1), 57, iw, ih);
                        break;
                    }

                    case 6:
                        maze.paint(g, settings.dirtyX, settings.dirtyY, settings.dirtySize);
                        break;

                    case 18:
                        // Code 18 draws the score panel only while paused with no other overlay.
                        if (settings.paused && menu == null
                            && promptBox == null) {
                            drawScoreBox(g);
                        }
                        break;

                    case 28: {
                        int digitH = settings.images[46].getHeight();
                        int slotW  = 15 + GameFont.stringWidth(-1, ".");
                        int offsetX = 8;
                        int offsetY = 13 - digitH - 1 + 1 + 0;
                        // timeLeft is split into whole thousands and hundreds. For example, 23456
                        // gives 23 and 4, drawn as "2", "3", "." and "4".
                        int minutes = (int) (settings.timeLeft / 1000L);
                        int tenths  = (int) (settings.timeLeft % 1000L / 100L);
                        // The whole slot is blacked out first, so a tens digit drawn earlier
                        // disappears once the value drops below 10.
                        g.setColor(0);
                        g.fillRect(offsetX - 1, offsetY,
                            slotW + 1, digitH);
                        g.setColor(0xFFFFFF);
                        if (minutes >= 10) {
                            drawDigit(g, minutes / 10, offsetX, offsetY);
                        }
                        offsetX += 5;
                        drawDigit(g, minutes % 10, offsetX, offsetY);
                        offsetX += 5;
                        g.setFont(GameFont.getFont(-1));
                        int baseline = 13
                            - g.getFont().getHeight() + 1 + 1 + 0 + 0;
                        g.setColor(0xFFFFFF);
                        g.drawString(".", offsetX, baseline,
                            Graphics.LEFT | Graphics.TOP);
                        drawDigit(g, tenths,
                            offsetX
                                + (GameFont.stringWidth(-1, ".") + 0), offsetY);
                        break;
                    }

                    case 21:
                        maze.drawActors(g);
                        break;
                }
            }
            catch (Exception | Error ignore) { }
        }

        // Above phase 37 the screen is cleared and four small sprites plus one larger sprite walk
        // across at half the prompt's y. This relies on promptBox being set.
        if (settings.phase > 37) {
            g.setClip(0, 0, 128, 150);
            g.setColor(0);
            g.fillRect(0, 0, 128, 150);

            int midY = promptBox.y >> 1;

            if (movingLeft) {
                int cursor = textStart;
                for (int i2 = 0; i2 < 4; i2++) {
                    int cx = cursor;
                    int cw = 8;
                    // Sprites partly off the left edge are clipped from x 0. For example, cursor
                    // -3 keeps a 5-pixel-wide clip, and below -8 nothing is shown.
                    if (cx < 0) {
                        cx = 0;
                        if (cursor < -8) {
                            cw = 0;
                        } else {
                            cw = cursor
                                + 8;
                        }
                    }
                    g.setClip(cx, midY, cw, 8);
                    // Frames lie side by side, 8 pixels apart, in one image. Shifting left by
                    // animFrame%2*8 under the 8-wide clip shows one frame. Anchor 6 is
                    // VCENTER|LEFT.
                    g.drawImage(settings.images[4],
                        cursor - animFrame % 2 * 8,
                        midY + 4, 6);
                    cursor -= 11;
                }

                Image icon = (SystemData.rawFlags == 0)
                    ? settings.images[33]
                    : settings.images[27];

                int cx   = textX;
                // The lead sprite is 8+2*spriteBorder wide and steps through three frames
                // (animFrame%3). For example, spriteBorder 1 gives 10 px frames.
                int cw   = 8 + 2 * SystemData.spriteBorder;
                if (cx < 0) {
                    cx = 0;
                    if (textX < -cw) {
                        cw = 0;
                    } else {
                        cw = textX
                            + cw;
                    }
                }
                g.setClip(cx, midY - SystemData.spriteBorder,
                    cw,
                    8 + 2 * SystemData.spriteBorder);
                // The lead frame is 8+2*spriteBorder wide, and shifting by animFrame%3 times that
                // width picks one of three frames.
                g.drawImage(icon,
                    textX
                        - animFrame % 3
                            * (8 + 2 * SystemData.spriteBorder),
                    midY
                        + (8 + 2 * SystemData.spriteBorder >> 1)
                        - SystemData.spriteBorder,
                    6);

                g.setClip(0, 0, 128, 150);
            } else {
                // When moving right, each of the four followers uses its own image, and the lead
                // uses a different image pair from the leftward set.
                int cursor = textStart;
                for (int i2 = 0; i2 < 4; i2++) {
                    Image tile;
                    switch (i2) {
                        case 1: tile = settings.images[40]; break;
                        case 2: tile = settings.images[23]; break;
                        case 3: tile = settings.images[8];  break;
                        default:tile = settings.images[2];  break;
                    }

                    int cx = cursor;
                    int cw = 8;
                    if (cx < 0) {
                        cx = 0;
                        if (cursor < -8) {
                            cw = 0;
                        } else {
                            cw = cursor
                                + 8;
                        }
                    }
                    g.setClip(cx, midY, cw, 8);
                    g.drawImage(tile,
                        cursor - animFrame % 2 * 8,
                        midY + 4, 6);
                    cursor -= 11;
                }

                Image trailing = (SystemData.rawFlags == 0)
                    ? settings.images[34]
                    : settings.images[28];

                int cx = textX;
                int cw = 8 + 2 * SystemData.spriteBorder;
                if (cx < 0) {
                    cx = 0;
                    if (textX < -cw) {
                        cw = 0;
                    } else {
                        cw = textX
                            + cw;
                    }
                }
                g.setClip(cx, midY - SystemData.spriteBorder,
                    cw,
                    8 + 2 * SystemData.spriteBorder);
                g.drawImage(trailing,
                    textX
                        - animFrame % 3
                            * (8 + 2 * SystemData.spriteBorder),
                    midY
                        + (8 + 2 * SystemData.spriteBorder >> 1)
                        - SystemData.spriteBorder,
                    6);

                g.setClip(0, 0, 128, 150);
            }
        }

        // Overlays are painted last, above whatever the queue redrew.
        if (menu != null && !switchingScreen) {
            menu.paint(g);
        } else if (promptBox != null && !switchingScreen) {
            promptBox.paint(g);
        }
    }

    /*---------------------------------------------------  
     *  Drawing helpers  
     *---------------------------------------------------*/
    private final void drawDigit(Graphics g, int num, int x, int y) {
        // Image 46 is a strip of 5-pixel digit glyphs. Shifting it left by 5*num under a 5-wide
        // clip shows one digit, so 7 uses source x 35.
        int glyphW = 5;
        int glyphH = settings.images[46].getHeight();
        int srcX   = glyphW * num;

        g.setClip(x, y, glyphW, glyphH);
        g.setColor(0);
        g.fillRect(x, y, glyphW, glyphH);
        g.drawImage(settings.images[46],
            x - srcX, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 128, 150);
    }

    /**
     * Draws a 0 at xRef first, then the digits of value from ones upward, each 5 pixels further
     * left. For example, 123 appears as "1230", in step with the score panel's score*10, and 0
     * appears as just "0".
     */
    private void drawNumber(Graphics g, int xRef, int yRef, int value) {
        int spacing = -5;
        int cursor  = value;

        drawDigit(g, 0, xRef, yRef);
        int xPos = xRef + spacing;

        while (cursor != 0) {
            int digit = cursor % 10;
            cursor /= 10;
            drawDigit(g, digit, xPos, yRef);
            xPos += spacing;
        }
    }

    private final void drawLives(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 150);
        // Clears the whole lives strip before drawing, so losing a life leaves no stale icon.
        g.fillRect(16, 141,
            5 * (8 + 2 * SystemData.spriteBorder) - 8,
            8 + 2 * SystemData.spriteBorder);

        // Shows lives minus one, capped at 5, plus one more while extraLife is set.
        int lifeCount = settings.lives - 1;
        if (lifeCount > 5) {
            lifeCount = 5;
        }
        if (settings.extraLife) {
            lifeCount++;
        }

        Image lifeIcon = settings.images[
            (SystemData.rawFlags == 0) ? 33 : 27];
        int lifeW = 8 + 2 * SystemData.spriteBorder;

        for (int k = 0; k < lifeCount; k++) {
            // Clip k starts at 16+8k, while the image is drawn lifeW pixels further left. The clip
            // therefore shows the image's second frame; for example, k 0 with lifeW 10 draws at x
            // 6 and shows x 16 to 26.
            g.setClip((2 + k * 2) * 4 - 0 + 8, 141,
                8 + 2 * SystemData.spriteBorder, lifeIcon.getHeight());
            g.drawImage(lifeIcon,
                (2 + k * 2) * 4 - 0 + 8 - lifeW,
                141, 0x10 | 4);
        }
        g.setClip(0, 0, 128, 150);
    }

    private final void drawFruit(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 150);
        // The fruit cell is blacked out before the level's fruit is drawn over it, at a height
        // shifted by spriteBorder.
        g.fillRect(104, 139 + SystemData.spriteBorder, 8, 8);
        // The fruit image index comes from bonus.frames for the current level.
        g.drawImage(settings.images[settings.bonus.frames[settings.level][0]],
            104, 139 + SystemData.spriteBorder,
            Graphics.LEFT | Graphics.TOP);
    }

    private final void drawSoundIcon(Graphics g) {
        // Image 44 is drawn at the top-left when sound is on, and the same area is blacked out
        // when it is off.
        if (SystemData.soundEnabled) {
            g.drawImage(settings.images[44],
                0, 1, 0x10 | 4);
        } else {
            g.setColor(0);
            g.fillRect(0, 1,
                settings.images[44].getWidth(), 9);
        }
    }

    private final void drawVibrationIcon(Graphics g) {
        try {
            // The vibration icon is drawn flush with the right edge at x 128 minus its width.
            if (SystemData.vibrationEnabled) {
                g.drawImage(settings.images[49],
                    128
                        - settings.images[49].getWidth(),
                    1, 0x10 | 4);
            } else {
                g.setColor(0);
                g.fillRect(128
                    - settings.images[49].getWidth(),
                    1,
                    settings.images[49].getWidth(), 9);
            }
        }
        catch (Exception ignore) { }
    }

    /*---------------------------------------------------  
     *  Input dispatcher  
     *---------------------------------------------------*/
    public synchronized void handleKey(int keyState) {
        try {
            // These two states are compared exactly, not as bits. They toggle sound or vibration
            // from any screen and keep the options menu's shown choice in step.
            if (keyState == 262144) {
                toggleOption(0);
                if (screenState == 23) {
                    menu.setChoice(0,
                        SystemData.soundEnabled ? 0 : 1);
                }
                enqueueEvent(4, false, null);
            } else if (keyState == 524288) {
                toggleOption(1);
                if (screenState == 23) {
                    menu.setChoice(1,
                        SystemData.vibrationEnabled ? 0 : 1);
                }
                enqueueEvent(5, false, null);
            }

            // In a menu, key state 2 moves the selection down and 1 moves it up, also while held
            // in a full-screen menu. States 4 and 8 cycle the row's choice.
            if (menu != null) {
                if (keyState != 2
                    && (SystemData.keysHeld != 2
                        || !menu.isFullScreen()
                        || repeatCount++ < 0)) {
                    if (keyState != 1
                        && (SystemData.keysHeld != 1
                            || !menu.isFullScreen()
                            || repeatCount++ < 0)) {
                        if (keyState == 4) {
                            menu.cycleChoice(-1);
                            // In the options screen, changing a row's choice flips that setting,
                            // and both icons are queued for redraw.
                            if (screenState == 23) {
                                toggleOption(menu.getSelectedIndex());
                                enqueueEvent(4, false, null);
                                enqueueEvent(5, false, null);
                            }
                        } else if (keyState == 8) {
                            menu.cycleChoice(1);
                            if (screenState == 23) {
                                toggleOption(menu.getSelectedIndex());
                                enqueueEvent(4, false, null);
                                enqueueEvent(5, false, null);
                            }
                        }
                    } else {
                        repeatCount = 0;
                        menu.moveSelection(-1);
                    }
                } else {
                    repeatCount = 0;
                    menu.moveSelection(1);
                }
            }

            switch (screenState) {
                case -1:
                    // During play, the first soft key opens the pause menu after clearing the
                    // queue and stopping sound. The lastTick reset keeps menu time off the clock.
                    if ((keyState & 0x20) != 0
                        && !settings.paused) {
                        settings.events.removeAllElements();
                        queueBaseEvents();
                        SystemData.soundEngine.stopAll();
                        SystemData.soundEngine.reset();
                        settings.lastTick  = 0L;
                        showScreen(27, false);
                    } else if ((keyState & 0x40)
                        != 0) {
                        // Resuming clears the screen at the front of the queue and queues a full
                        // repaint, which also removes the score panel.
                        if (settings.paused) {
                            settings.paused  = false;
                            canvas.setSoftKeys("Menu", "Pause");
                            enqueueEvent(12, true, null);
                            queueBaseEvents();
                        } else {
                            // When not paused, pauseRound is the call that sets paused and shows
                            // "Resume".
                            pauseRound();
                        }
                    }
                    break;

                case 23:
                    // Bit 0x100000 acts like the first soft key: it cycles the selected row's
                    // choice and applies it.
                    if ((keyState & 0x100000) != 0
                        || (keyState & 0x20) != 0) {
                        menu.cycleChoice(1);
                        toggleOption(menu.getSelectedIndex());
                        enqueueEvent(4, false, null);
                        enqueueEvent(5, false, null);
                    } else if ((keyState & 0x40)
                        != 0) {
                        showScreen(27, true);
                    }
                    break;

                case 25:
                    if ((keyState & 0x100000) != 0
                        || (keyState & 0x20) != 0) {
                        showScreen(26, false);
                    } else if ((keyState & 0x40)
                        != 0) {
                        // Going back from help returns to the pause menu with row 3, HELP,
                        // selected.
                        showScreen(27, true);
                        menu.select(3);
                    }
                    break;

                case 26:
                    if ((keyState & 0x40) != 0) {
                        showScreen(25, true);
                    }
                    break;

                case 27:
                    if ((keyState & 0x100000) != 0
                        || (keyState & 0x20) != 0) {
                        // The row order is fixed by the items array in showScreen case 27.
                        int sel = menu.getSelectedIndex();
                        switch (sel) {
                            case 0:
                                combineDemo.openBuyUrl(SystemData.rawFlags);
                                break;
                            case 1:
                                showScreen(-1, false);
                                break;
                            case 4:
                                showScreen(31, false);
                                break;
                            case 2:
                                showScreen(23, false);
                                break;
                            case 3:
                                showScreen(25, false);
                                break;
                        }
                    } else if ((keyState & 0x40)
                        != 0) {
                        showScreen(-1, false);
                    }
                    break;

                case 31:
                    if ((keyState & 0x20) != 0) {
                        // Ending the game sets phase 38 and shows the game-over prompt at once.
                        // The phase-38 handler waits until that prompt is gone.
                        settings.phase = 38;
                        nextState = 37;
                        showScreen(37, false);
                    } else if ((keyState & 0x40)
                        != 0) {
                        showScreen(27, true);
                    }
                    break;

                case 35:
                case 36:
                case 37:
                    if ((keyState & 0x40) != 0) {
                        // The second soft key, labelled "Title", asks the canvas for screen 0.
                        canvas.requestScreen(0, 7);
                    } else if ((keyState & 0x20)
                        != 0
                        || (keyState & 0x100000) != 0) {
                        combineDemo.openBuyUrl(SystemData.rawFlags);
                    }
                    break;
            }
        }
        catch (Exception ignore) { }
    }

    /*---------------------------------------------------  
     *  Level management  
     *---------------------------------------------------*/
    private final void startLevel(int ratio) {
        int base = GameCanvas.loadingPercent;

        maze.clearMaze();
        // Levels from 20 upward all reuse stage 19.
        short stage = (settings.level >= 20)
                ? 19 : settings.level;
        maze.setStage(stage);

        canvas.setLoadingPercent(GameCanvas.loadingPercent
            + ratio / 4);
        maze.setSpawn(settings.spawnX, 2);
        canvas.setLoadingPercent(GameCanvas.loadingPercent
            + ratio / 4);
        maze.setSpawn(settings.spawnX, settings.spawnY);
        canvas.setLoadingPercent(GameCanvas.loadingPercent
            + ratio / 4);

        maze.rebuild();
        enqueueEvent(10, false, null);
        // Marks the maze as built, so the phase-3 reset draws the maze back (19) instead of the
        // overlay (27).
        maze.started = true;

        enqueueEvent(0, false, null);
        enqueueEvent(19, false, null);
        enqueueEvent(2, false, null);
        enqueueEvent(9, false, null);
        enqueueEvent(8, false, null);

        maze.setActive(false);
        settings.tick = 0x55555555; // alternating bits

        // Only ghost 0 starts outside. The other ghosts keep whatever state the maze set.
        settings.ghosts[0].outside = 1;
        enqueueEvent(3, false, null);
        canvas.setLoadingPercent(base + ratio);

    }

    private void startGame() {
        // These tasks drive the opening: two code-0 tasks move the phase on, and codes 5, 4, 7 and
        // 8 draw, erase and restore the opening messages, soft keys, lives and sides.
        addTask(new Task(0, 4000));
        addTask(new Task(5, 2000));
        addTask(new Task(4, 4000));
        addTask(new Task(7, 2000));
        addTask(new Task(8, 2000));
        SystemData.soundEngine.playSound(4);
        // totalTime keeps the starting value, so screen 36 can work out the clear time from
        // timeLeft.
        settings.totalTime
        = settings.timeLeft = 30000L;

        // Leaves the starting phase, and the code-0 tasks above advance it further.
        settings.phase++;
    }

    /**
     * Rebuilds the maze for the current difficulty and queues the redraws for a fresh round. It
     * then adds one to the phase, and a code-0 task returns it to play after the wait.
     */
    private void prepareRound() {
        maze.setFrozen(true);
        maze.started = true;

        maze.setStage(settings.difficulty);
        maze.setSpawn(settings.spawnX, settings.spawnY);
        enqueueEvent(0, false, null);
        enqueueEvent(2, false, null);

        maze.clearMaze();
        maze.setStage(settings.difficulty);
        maze.resetLevel();
        maze.advance();
        maze.setActive(false);

        // Clearing the freeze lets the round clock run again in phase 3.
        settings.freeze.reset();
        settings.tick = 0x55555555;

        settings.ghosts[0].outside = 1;
        enqueueEvent(3, false, null);
        enqueueEvent(19, false, null);
        enqueueEvent(8, false, null);
        addTask(new Task(0, 2000));

        enqueueEvent(10, false, null);
        addTask(new Task(4, 2000));

        enqueueEvent(3, false, null);
        enqueueEvent(4, false, null);
        enqueueEvent(5, false, null);
        settings.phase++;
    }

    private void waitThenAdvance() {
        // Phase 12 becomes 13 at once, and the task makes it 14 later.
        addTask(new Task(0, 2000));
        settings.phase++;
    }

    private void endGame() {
        maze.setFrozen(true);
        maze.clearMaze();
        maze.resetLevel();
        maze.setActive(true);
        // Phase 38 starts the end animation, and screen 36 shows the clear time worked out from
        // timeLeft.
        settings.tick = 0x55555555;
        settings.phase = 38;
        canvas.clearSoftKeys();
        showScreen(36, false);
    }

    private void loadLevel() {
        loading = false;
        // Progress is reported only when the loading percent is negative on entry. At each step
        // the bar is set to a fixed value between 0 and 100.
        if (GameCanvas.loadingPercent < 0) {
            loading = true;
            canvas.setLoadingPercent(0);
        }
        settings.setLevel((short) (settings.level + 1));
        if (loading) {
            canvas.setLoadingPercent(10);
        }

        // Difficulty climbs by one per level and stops at 20.
        if (settings.difficulty != 20) {
            settings.difficulty++;
        }

        maze.setStage(0);
        if (loading) {
            canvas.setLoadingPercent(30);
        }
        settings.bonusShown = false;
        settings.eatenFlag = false;
        settings.counterE = 0;
        settings.counterF = 0;
        settings.counterG = 0;
        settings.counterH = 0;
        settings.phaseDone = false;
        if (loading) {
            canvas.setLoadingPercent(40);
        }
        maze.setSpawn(settings.spawnX, 2);
        if (loading) {
            canvas.setLoadingPercent(60);
        }
        maze.setSpawn(settings.spawnX, settings.spawnY);
        if (loading) {
            canvas.setLoadingPercent(80);
        }
        maze.initLevel();
        // Phase 33 makes the next update run prepareRound for the new level and return to play.
        settings.phase = 33;
        if (loading) {
            canvas.setLoadingPercent(100);
        }
        loading = false;
    }

    private void resetGhosts() {
        // The maze front is prepended so it paints before anything already queued. The four
        // ghosts' mode and timer are then set to zero.
        enqueueEvent(20, true, null);
        enqueueEvent(23, false, null);
        addTask(new Task(0, 200));
        for (int g = 0; g < 4; g++) {
            settings.ghosts[g].mode = 0;
            settings.ghosts[g].modeTimer = 0;
        }
        settings.phase++;
    }

    private void prepareNextPhase() {
        // The actors are prepended so they paint before the left side queued after them.
        enqueueEvent(21, true, null);
        enqueueEvent(23, false, null);
        addTask(new Task(0, 200));
        settings.phase++;
    }

    private void onPlayerDied() {
        settings.loseLife();
        settings.phaseDone = true;
        maze.finish();
        queueBaseEvents();
        // With lives left, phase 9 rebuilds the round. Otherwise phase 37 waits, a code-0 task
        // makes it 38, and nextState 37 opens the game-over prompt.
        if (settings.lives > 0) {
            settings.phase = 9;
            canvas.restoreSoftKeys();
        } else {
            enqueueEvent(11, false, null);
            enqueueEvent(19, false, null);
            SystemData.soundEngine.stopAll();
            settings.phase = 37;
            addTask(new Task(0, 2000));
            nextState = 37;
        }
    }

    /*---------------------------------------------------  
     *  Sprite draw helper  
     *---------------------------------------------------*/
    private final void drawSprite(Graphics g,
                                  int           frameId,
                                  int           sx,
                                  int           sy,
                                  int           anchor) {
        g.drawImage(settings.images[frameId], sx, sy, anchor);
    }

    /**
     * Appends the codes in eventCodes order, so a full repaint always runs maze, score, fruit,
     * icons, lives, sides, maze back and timer.
     */
    private final void queueBaseEvents() {
        for (int k = 0; k < eventCodes.length; k++) {
            enqueueEvent(eventCodes[k], false, null);
        }
    }

    /*---------------------------------------------------  
     *  Score-box overlay  
     *---------------------------------------------------*/
    private final void drawScoreBox(Graphics g) {
        // The panel shows the score times ten and is built once per pause, because update() clears
        // it while the round runs.
        if (scoreBox == null) {
            scoreBox  = new TextBox("null");
            scoreBox.setLines(new String[] {
                "SCORE", "" + settings.score * 10
            });
            // The -1 arguments go to TextBox.setBounds unchanged, with the panel's own height
            // kept.
            scoreBox.setBounds(-1, -1, -1, scoreBox.height);
        }
        g.setClip(0, 0, 128, 150);
        scoreBox.paint(g);
    }
}
