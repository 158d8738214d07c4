/*
 * Runs the menu side of a card game as a state machine of numbered scenes, with every member
 * static. dispatch routes host messages: paint, a per-frame tick, a reset to the loading scene, a
 * resource request and an init that must come first because it creates the navigation stacks.
 * showScene builds the list or text widget for a scene through KeyHandler, sets the softkeys and
 * stores the scene code in GameControl.pendingCode. tick reads that code and the consumed key
 * flags each frame, picks the next scene and calls showScene again, and paint draws per-scene
 * extras above the overlay. Going deeper pushes the current scene and selected row as a pair;
 * scene 8 pops a pair to go back and restore the cursor.
 */
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen {

  ///////////////////////////////////////////////////////////////////////////
  // Public Properties
  ///////////////////////////////////////////////////////////////////////////

  public static int savedChoice;

  // main menu
  public static String moreGamesLabel;
  public static String playLabel;
  public static String settingsLabel;
  public static String helpLabel;
  public static String optionsLabel;
  public static String aboutLabel;
  public static String bonusLabel;
  public static String infoLabel;

  // betting menu
  public static String raiseLabel;
  public static String statisticsLabel;

  public static String tipText;
  public static String hintText;
  public static String promptText;
  public static String rankNames[];
  public static String optionsTitle;

  // misc text
  public static String balancePrefix;
  public static String instructionsTextA;
  public static String instructionsTextB;

  /**
   * Read once by the loading scene in tick: 1 pushes (0,0) and opens scene 2, 2 pushes
   * (0,savedChoice) and goes back, anything else opens the main menu; it is then reset to 0.
   */
  public static int pendingScene = 0;
  /**
   * While false, the -2000000005 message requests a resource; nothing in this class sets it.
   */
  public static boolean started = false;

  /**
   * Parallel to valueStack: pushPair adds one entry to each, and scene 8 and the options confirm
   * remove one from each, so their sizes must stay equal.
   */
  public static Stack sceneStack;
  public static Stack valueStack;
  /**
   * Shared Integer objects for 0..49, so pushes reuse boxes instead of allocating; pushPair can
   * only store values in that range.
   */
  public static Integer indexCache[];

  /**
   * Title drawn at the top centre by paint for the scenes that reach its final draw; showScene
   * sets it to "" before each scene picks its own.
   */
  public static String currentText;

  public static String mainMenuItems[];
  public static String bettingMenuItems[];
  public static String settingsItems[];
  public static String raiseMenuItems[];

  /**
   * Index into GameConfig.seatOrders[0], changed by up/down on row 0 of the settings scene; tick
   * also uses it as the default seat when a game starts from settings.
   */
  public static int tableSelection = 0;
  public static String settingsOptions[];
  /**
   * Shared by row 1 of the settings scene and row 0 of the raise menu, then passed to
   * BettingConfig as the game option and used to pick from rankNames.
   */
  public static int optionIndex = 0;

  public static String raiseOptions[];
  /**
   * Row 1 of the raise menu; tick derives the game level from it as 1 + raiseIndex plus a flag
   * bonus.
   */
  public static int raiseIndex = 0;

  // fonts
  public static FontSprite menuFont;
  public static FontSprite dialogFont;

  // texts
  public static String smallBlindText, bigBlindText;
  public static String costText;
  public static String aboutText;
  public static String subtitleText;
  public static String statsTemplate;
  public static String okText;
  public static String promptMessage;

  public static String handCountTemplate;
  public static String resultTemplate;
  public static String emptyPotText;
  public static String sidePotText;
  public static String allInText;
  public static String winnerTemplate;
  public static String showdownText;
  public static String allInShowdownText;
  public static String rankTemplate;
  public static String betTemplate;
  public static String matchWonText;
  public static String matchLostText;
  public static String reloadText;
  public static String refillTemplate;

  // texts set by GameControl.initMenuStrings
  public static String soundLabel, exitLabel, quitLabel, option0, option1, option2, onLabel, offLabel;
  public static String newGameLabel, continueLabel, exitPromptLabel, hintLabel, hintTextLabel, creditsLabel, backLabel2, tipLabel;
  public static String timeLabel, timeValueLabel, balanceLabel, blindLabel, callLabel, foldLabel, checkLabel, allInLabel;
  public static String potLabel, handLabel, boardLabel, rankLabel, suitLabel, seatLabel, dealerLabel;
  public static String languageNames[], optionLabels[], labelTexts[], toggleLabels[], levelLabels[], levelOptions[];
  public static boolean initialized;
  public static int selectedIndex, selectedLevel;

  static {
    String ratings[] = {
      "10. The Best",
      "9. Outstanding",
      "8. Excellent",
      "7. Great",
      "6. Good",
      "5. Average",
      "4. Disappointing",
      "3. Awful",
      "2. Garbage",
      "1. Root Canal"
    };
  }

  /**
   * Returns true only for the init message, so the caller can tell that case apart; every other
   * code, known or not, returns false.
   */
  public static boolean dispatch(int msg, int param, Object object) {
    boolean handled = false;
    switch (msg) {
      case -2000000010: // paint
        paint((Graphics) object);
        break;

      case -2000000009: // tick
        tick();
        break;

      // Clears the navigation history and opens the loading scene, whose tick loads or resets the
      // profile and picks the first real scene.
      case -2000000007:
        sceneStack.removeAllElements();
        valueStack.removeAllElements();
        showScene(2000000001);
        break;

      case -2000000005:
        if (!started) {
          ResourceLoader.request(621347260);
        }
        break;

      // Stacks are rebuilt on every init, dropping any history, but the Integer cache is built
      // only on the first one.
      case -2000000004:
        // init
        sceneStack = new Stack();
        valueStack = new Stack();
        if (indexCache == null) {
          indexCache = new Integer[50];
          // Fills the cache so indexCache[i] holds i; pushPair relies on that to push plain
          // numbers.
          for (int i = 0; i < indexCache.length; i++) {
            indexCache[i] = new Integer(i);
          }
        }
        handled = true;
        break;

      default:
        break;
    }

    return handled;
  }

  public static void setPendingScene(int pendingScene) {
    MenuScreen.pendingScene = pendingScene;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Transition Methods
  ///////////////////////////////////////////////////////////////////////////

  public static void showScene(int scene) {
    // Row to select once the scene is built; stays 0 unless a back move restores it.
    int selection = 0;
    currentText = "";
    int softkeys = 0;

    // Centre line of the area below one text line, e.g. height 320 with line height 16 gives 304
    // and y = 152.
    int contentHeight = GameControl.canvasHeight - GameControl.textFont.lineHeight;
    int y = contentHeight >> 1;
    KeyHandler.needsRedraw = true;

    // going back restores the previous scene and its selection
    if (scene == 8) {
      // Back needs a pair on both stacks; the popped scene then runs through the switch below like
      // any other code, and its row is restored by setSelectedIndex after the switch.
      scene = popScene();
      selection = popValue();
    }

    // Balance line built from the prefix and the current bankroll, shown as the header of the
    // betting and raise lists and as the first statistics value.
    String balance = balancePrefix + new Integer(Profile.bankroll).toString();
    switch (scene) {
      case 0:
        // Main menu list; its bounds span the full height centred on the canvas, unlike the
        // submenus placed at y.
        KeyHandler.startListMenu(mainMenuItems,
                GameControl.highlightFont,
                GameControl.textFont,
                "",
                "",
                menuFont,
                3);
        KeyHandler.setBounds(GameControl.canvasWidth / 2,
                GameControl.canvasHeight / 2,
                0, GameControl.canvasHeight,
                432,
                0);
        softkeys = 3;
        break;

      case 2:
        // High-score list, with names and scores taken in parallel order from AlertDialog.
        showMenu(AlertDialog.getNames(), AlertDialog.getScores());
        break;

      case 5:
        currentText = helpLabel;
        TextScreen.show(1, null, null);
        softkeys = 4;
        break;

      case 6:
        currentText = infoLabel;
        TextScreen.show(0, null, "");
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 13:
        currentText = playLabel;
        KeyHandler.startListMenu(bettingMenuItems, GameControl.highlightFont, GameControl.textFont, balance,
                "", dialogFont, 0);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 14:
        // Opening settings always resets the table and option choices to their first entries, so
        // earlier choices are not kept.
        tableSelection = 0;
        optionIndex = 0;
        settingsItems[1] = settingsOptions[optionIndex];
        // Row 0 shows the player name for the chosen table between arrow marks; tick rewrites it
        // the same way when up or down changes the table.
        settingsItems[0] = "< " + GameConfig.playerNames[GameConfig.seatOrders[0][tableSelection]] + " >";
        currentText = settingsLabel;

        KeyHandler.startListMenu(settingsItems, GameControl.highlightFont, GameControl.textFont, null, null, dialogFont, 0);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 15:
        currentText = optionsTitle;
        TextScreen.show(2, null, null);
        softkeys = 1;
        break;

      case 16:
        // With flag bit 1 clear this is the raise menu, whose row 0 mirrors the current option;
        // with it set the scene shows text screen 4 instead, titled for a showdown, or an all-in
        // showdown when bit 4 is also set.
        if ((Profile.flags & 1) != 1) {
          currentText = raiseLabel;
          raiseMenuItems[0] = settingsOptions[optionIndex];
          KeyHandler.startListMenu(raiseMenuItems, GameControl.highlightFont, GameControl.textFont, balance,
                  "", dialogFont, 0);
          KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
          softkeys = 1;
          break;
        }
        TextScreen.show(4, null, null);
        softkeys = 1;
        currentText = showdownText;
        if ((Profile.flags & 4) == 4) {
          currentText = allInShowdownText;
        }
        break;

      case 17: {
        String buffer = ResourceLoader.getString(570360093);
        String buffer1 = ResourceLoader.getString(570360094);
        String buffer2 = ResourceLoader.getString(570360095);
        // About text is joined from fixed lines, the MIDlet version and three resource strings in
        // the order first, third, second, each separated by blank lines.
        buffer = "WSOP Pro Challenge Poker" + "\n" + "v" + GameControl.midletVersion + "\n" + "Example Games" +
                "\n" + "\n" +
                buffer + "\n" + "\n" +
                buffer2 + "\n" + "\n" +
                buffer1 + "\n" + "\n" +
                "$Name: WSOP2_20080116-1119_J $";
        currentText = aboutLabel;
        KeyHandler.startSingleLine(buffer, GameControl.highlightFont, null, null, 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 6, GameControl.canvasWidth * 9 / 10, GameControl.canvasHeight * 3 / 4, 20, 0);
        break;
      }

      case 18: {
        // Eleven values in the order the statistics template's placeholders expect; the first is
        // the full balance line, prefix included.
        String elements[] = {
          balance,
          new Integer(Profile.losses).toString(),
          new Integer(Profile.handsWon).toString(),
          new Integer(Profile.showdowns).toString(),
          new Integer(Profile.bestPot).toString(),
          new Integer(Profile.wonRounds).toString(),
          new Integer(Profile.showdownLosses).toString(),
          new Integer(Profile.getCashGamesLost()).toString(),
          new Integer(Profile.getTournamentCashes()).toString(),
          new Integer(Profile.round3Wins).toString(),
          new Integer(Profile.bailouts).toString()
        };
        String statsMessage = StringUtil.formatPlaceholders(statsTemplate, elements);
        currentText = statisticsLabel;
        KeyHandler.startSingleLine(statsMessage, GameControl.textFont, null, null, 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 6, GameControl.canvasWidth * 9 / 10, GameControl.canvasHeight * 3 / 4, 20, 0);
        break;
      }

      case 20:
        // Shown by tick when the bankroll is below the cost of the chosen level; softkeys stay 0
        // apart from the back key.
        KeyHandler.startSingleLine(ResourceLoader.getString(570360164), GameControl.textFont, null, null, 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, GameControl.canvasWidth * 2 / 3, 0, 176, 0);
        break;

      case 21: {
        // Needs at least one entry on sceneStack: its top is the scene that launched the hand, and
        // 14 means a match begun from settings, which gets a plain won or lost message.
        if (((Integer) sceneStack.lastElement()).intValue() == 14) {
          currentText = promptMessage;
          String message = matchWonText;
          if (!Profile.matchWon) {
            message = matchLostText;
          }
          KeyHandler.startSingleLine(message, GameControl.textFont, null, null, 17);
        } else if ((Profile.flags & 1) == 1) {
          String buffer = showdownText;
          if ((Profile.flags & 4) == 4) {
            buffer = allInShowdownText;
          }
          String message = StringUtil.replaceAll(winnerTemplate, "%0s", buffer);
          KeyHandler.startSingleLine(message, GameControl.textFont, null, null, 17);
          currentText = okText;
        } else {
          String message;
          // With bit 1 clear, a value above 1 means a higher bit is set; bit 4 takes precedence
          // over bit 2, and with neither the rank template uses the current option's rank name.
          if (Profile.flags > 1) {
            String amounts[] = {new Integer(Profile.winnings).toString()};
            String handCount = StringUtil.formatPlaceholders(handCountTemplate, amounts);
            if ((Profile.flags & 4) == 4) {
              message = StringUtil.formatPlaceholders(resultTemplate, new String[]{handCount, allInText});
            } else if ((Profile.flags & 2) == 2) {
              message = StringUtil.formatPlaceholders(resultTemplate, new String[]{handCount, sidePotText});
            } else {
              message = StringUtil.formatPlaceholders(rankTemplate, new String[]{handCount, rankNames[optionIndex]});
            }
            // The special result is consumed here: flags and both seat exclusions are cleared and
            // saved, so the next hand starts without them.
            Profile.flags = 0;
            Profile.excludeA = -1;
            Profile.excludeB = -1;
            Profile.saveState();
            currentText = okText;
          } else if (Profile.winnings > 0) {
            String amount[] = {new Integer(Profile.winnings).toString()};
            String bet = StringUtil.formatPlaceholders(betTemplate, amount);
            raiseIndex++;
            raiseMenuItems[1] = raiseOptions[raiseIndex];
            message = bet + matchWonText;
            currentText = promptMessage;
          } else {
            String amount[] = {"0"};
            String handCount = StringUtil.formatPlaceholders(handCountTemplate, amount);
            currentText = promptMessage;
            message = handCount + matchLostText;
            // Exactly zero winnings shows the empty-pot result under the OK title; a negative
            // amount keeps the lost message and prompt title.
            if (Profile.winnings == 0) {
              currentText = okText;
              message = StringUtil.formatPlaceholders(resultTemplate, new String[]{handCount, emptyPotText});
            }
          }
          KeyHandler.startSingleLine(message, GameControl.textFont, null, null, 17);
        }
        // The result scene returns early, so it skips the selection reset, the back softkey and
        // firstPaint that the common tail would apply, and always gets softkeys 1.
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        GameControl.setSoftkeys(1);
        GameControl.pendingCode = scene;
        GameControl.clearKeyFlags();
        return;
      }

      case 22:
        currentText = reloadText;
        // The refill is applied and saved before the message is built, so the bankroll is already
        // 4500 by the time the player sees it.
        Profile.bankroll = 4500;
        Profile.bailouts++;
        Profile.saveState();
        KeyHandler.startSingleLine(StringUtil.replaceAll(refillTemplate,
                "%0s",
                new Integer(4500).toString()),
                GameControl.textFont,
                null,
                null,
                20);
        GameControl.setSoftkeys(1);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        GameControl.pendingCode = scene;
        GameControl.clearKeyFlags();
        return;

      case 35:
        // Demo scenes 35 to 41 use fixed header strings and the softkey masks set here; 40 and 41
        // also get no back key below.
        KeyHandler.startSingleLine(GameControl.careerDemoText, GameControl.highlightFont, "CAREER", "DEMO", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 0;
        break;

      case 36:
        KeyHandler.startSingleLine(GameControl.demoPlayExpiredText, GameControl.highlightFont, "Demo", "Demo Complete", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, 0, GameControl.canvasHeight, 432, 0);
        softkeys = 3;
        break;

      case 37:
        KeyHandler.startSingleLine(GameControl.demoUpgradePrompt, GameControl.highlightFont, "Demo", "", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 3;
        break;

      case 38:
        if ((GameControl.demoFlags & 4) != 0) {
          KeyHandler.startSingleLine(StringUtil.formatPlaceholders(GameControl.demoActivationCountText,
                  new String[]{String.valueOf(GameControl.remainingPlays)}),
                  GameControl.highlightFont, "Demo",
                  "", 20);
        } else {
          KeyHandler.startSingleLine(GameControl.demoDenyAccessText, GameControl.highlightFont, "Demo", "", 20);
        }
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 3;
        break;

      case 39:
        KeyHandler.startSingleLine(GameControl.demoUpgradeUrlText, GameControl.highlightFont, "Demo", "", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        break;

      case 40:
        KeyHandler.startSingleLine(GameControl.careerFailureText, GameControl.highlightFont, "Demo", "Demo Complete", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, 0, GameControl.canvasHeight, 432, 0);
        softkeys = 16;
        break;

      case 41:
        KeyHandler.startSingleLine(GameControl.careerUpsellText, GameControl.highlightFont, "Demo", "", 20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 17;
        break;

      case 44:
        KeyHandler.startSingleLine(GlyphFont.unescapeText(GameControl.wapText),
                GameControl.highlightFont,
                "More Games",
                "",
                20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        break;

      case 45:
        // Same text as scene 44, but with softkey 1, which is the scene tick sends to the push wap
        // exit.
        KeyHandler.startSingleLine(GlyphFont.unescapeText(GameControl.wapText),
                GameControl.highlightFont,
                "More Games",
                "",
                20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 46:
        // Same refill as scene 22, but with no title since currentText keeps the "" set at the
        // top.
        Profile.bankroll = 4500;
        Profile.bailouts++;
        Profile.saveState();
        KeyHandler.startSingleLine(StringUtil.replaceAll(refillTemplate,
                "%0s",
                new Integer(4500).toString()),
                GameControl.textFont,
                null,
                null,
                20);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, y, 0, 0, 432, 0);
        GameControl.setSoftkeys(1);
        GameControl.pendingCode = scene;
        GameControl.clearKeyFlags();
        return;

      case 47:
        System.out.println("at ST_EXIT_CONFIRM");
        // Row 0 is NO and row 1 is YES; tick exits only when row 1 is selected.
        KeyHandler.startListMenu(new String[]{"NO", "YES"}, GameControl.highlightFont, GameControl.textFont, "Exit Game?", "", menuFont, 3);
        KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, 0, GameControl.canvasHeight, 432, 0);
        softkeys = 3;
        break;

      default:
        break;
    }

    // Applies the row restored by a back move, or 0 for a fresh scene.
    KeyHandler.setSelectedIndex(selection);

    // offer a back softkey while there is somewhere to go back to
    if (hasScenes()
            && scene != 40
            && scene != 41
            && scene != 46
            && scene != -1) {
      softkeys |= 2;
    }

    // The loading scene and -2000000000 leave the softkeys as they were.
    if (scene != 2000000001 && scene != -2000000000) {
      GameControl.setSoftkeys(softkeys);
    }

    // pendingCode is how tick and paint learn the active scene; clearing the key flags drops
    // presses made during the switch so they do not act on the new scene.
    GameControl.pendingCode = scene;
    GameControl.clearKeyFlags();
    GameControl.firstPaint = true;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Tick Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void tick() {
    int currentCode = GameControl.pendingCode;
    int nextScene = 2000000000;

    // When pendingCode holds -2000000004, the result scene 21 is shown at once and no keys are
    // read this frame.
    if (currentCode == -2000000004) {
      showScene(21);
      return;
    }

    boolean selectKeyEvent = false;
    // Defaults used when a game starts from the settings scene: level 0, stake tier 0 and the seat
    // of the chosen table; the raise menu overwrites all three.
    byte nextLevel = 0;
    byte nextSeat = GameConfig.seatOrders[0][tableSelection];
    byte stakeTier = 0;

    // Scene 6 waits while its text screen is in state 3, and acts only on a select press or while
    // its back row is selected, which then goes through the confirm handling below.
    if (currentCode == 6) {
      if (TextScreen.state == 3) {
        return;
      }
      selectKeyEvent = GameControl.consumeKeyFlag(2097152);
      if (!selectKeyEvent && !KeyHandler.getSelectedItem().equals(TextScreen.backLabel)) {
        return;
      }
    } else if (currentCode != 21) {
      selectKeyEvent = GameControl.consumeKeyFlag(2097152);
    }

    // Up and down flags are consumed every frame, even in scenes that ignore them.
    boolean upKeyEvent = GameControl.consumeKeyFlag(64);
    boolean downKeyEvent = GameControl.consumeKeyFlag(32);

    if (selectKeyEvent) {
      // Scene 5 stores the record state before any exit path is taken.
      if (currentCode == 5) {
        GameControl.saveRecordState();
      }
      if (currentCode == -2000000003) {
        nextScene = 0;
      } else if (currentCode == 0) {
        nextScene = -2000000000;
      } else {
        if (currentCode == 46) {
          return;
        }
        // Outside the cases above, a select press returns to the main menu, exits the MIDlet or
        // goes back one level if there is history.
        if (currentCode == 39 || currentCode == 37) {
          showScene(0);
        } else if (currentCode == 40 || currentCode == 41) {
          ((MIDlet) GameControl.midlet).notifyDestroyed();
        } else if (currentCode == 16) {
          // The stack can hold several 16 entries in a row, since each confirm in the raise menu
          // pushes one and the result screen returns to 16 without popping; popping repeats until
          // a different scene shows. A non-16 entry must sit below them, or the pop fails on an
          // empty stack.
          showScene(8);
          while (GameControl.pendingCode == 16) {
            showScene(8);
          }
          return;
        } else if (!sceneStack.empty()) {
          nextScene = 8;
        }
      }
    } else {
      // Inside this switch, break sceneSwitch ends the frame with the chosen nextScene and skips
      // the game start code.
      sceneSwitch:
      switch (currentCode) {
        case 0:
        case 6:
        case 13:
        case 14:
        case 15:
        case 16:
        case 36:
        case 37:
        case 38:
        case 41:
        case 45:
        case 46:
        case 47: {
          // The second flag is only consumed when the first was not set.
          boolean confirmKeyEvent = GameControl.consumeKeyFlag(16) || GameControl.consumeKeyFlag(4194304);

          // An up or down press on a frame ends the case there, so a confirm read on the same
          // frame is not acted on.
          if (upKeyEvent | downKeyEvent) {
            // change the menu settings
            int selected = KeyHandler.getSelectedIndex();
            int delta = -1;
            if (downKeyEvent) {
              delta = 1;
            }
            switch (currentCode) {
              case 14:
                switch (selected) {
                  case 0:
                    // Adding the count keeps the left side non-negative before %, e.g. 3 tables at
                    // index 0 with delta -1 gives (3 + 0 - 1) % 3 = 2.
                    tableSelection = (Profile.getTableCount() + tableSelection + delta) % Profile.getTableCount();
                    settingsItems[0] = "< " + GameConfig.playerNames[GameConfig.seatOrders[0][tableSelection]] + " >";
                    break;
                  case 1:
                    optionIndex = (settingsOptions.length + optionIndex + delta) % settingsOptions.length;
                    settingsItems[1] = settingsOptions[optionIndex];
                    break;
                  default:
                    break;
                }
                // The list is given the updated array so the new label shows at once.
                KeyHandler.setItems(settingsItems);
                break;

              case 16:
                // Rows only cycle in the raise-menu form; the text-screen form of scene 16 ignores
                // up and down.
                if ((Profile.flags & 1) != 1) {
                  switch (selected) {
                    case 0:
                      optionIndex = (settingsOptions.length + optionIndex + delta) % settingsOptions.length;
                      raiseMenuItems[0] = settingsOptions[optionIndex];
                      break;
                    case 1:
                      raiseIndex = (raiseOptions.length + raiseIndex + delta) % raiseOptions.length;
                      raiseMenuItems[1] = raiseOptions[raiseIndex];
                      break;
                    default:
                      break;
                  }
                  KeyHandler.setItems(raiseMenuItems);
                }
                break;

              default:
                break;
            }
            break;
          }

          if (confirmKeyEvent) {
            // perform action
            String label = KeyHandler.getSelectedItem();

            // check for common back command
            if (TextScreen.backLabel.equals(label)) {
              nextScene = 8;
              break;
            }

            // save state and goto submenu selections
            pushPair(currentCode, KeyHandler.getSelectedIndex());

            // break startGame jumps to the game start code below this block; a plain break inside
            // the switch falls to the yes or no check.
            startGame: {
              switch (currentCode) {
                // Labels are matched by text; a label that matches none of the items opens the
                // exit confirmation.
                case 0:
                  if (label.equals(playLabel)) {
                    if (GameControl.demoEnabled) {
                      nextScene = 35;
                    } else {
                      nextScene = 13;
                    }
                  } else if (label.equals(settingsLabel)) {
                    // In demo mode settings opens scene 38 instead of 14, or scene 36 when plays
                    // are counted and none remain.
                    nextScene = 14;
                    if (GameControl.demoEnabled) {
                      if ((GameControl.demoFlags & 4) != 0) {
                        if (GameControl.remainingPlays > 0) {
                          nextScene = 38;
                        } else {
                          nextScene = 36;
                        }
                      } else {
                        nextScene = 38;
                      }
                    }
                  } else if (label.equals(GameControl.demoUpgradeLabel)) {
                    // The push wap type gets the upgrade prompt 37, any other gets the link scene
                    // 39.
                    if (GameControl.wapType.equals("push")) {
                      nextScene = 37;
                    } else {
                      nextScene = 39;
                    }
                  } else if (label.equals(optionsLabel)) {
                    nextScene = 15;
                  } else if (label.equals(aboutLabel)) {
                    nextScene = 17;
                  } else if (label.equals(helpLabel)) {
                    nextScene = 5;
                  } else if (label.equals(infoLabel)) {
                    nextScene = 6;
                  } else if (label.equals(moreGamesLabel)) {
                    if (GameControl.wapType.equals("push")) {
                      savedChoice = KeyHandler.getSelectedIndex();
                      nextScene = 45;
                    } else {
                      nextScene = 44;
                    }
                  } else {
                    nextScene = 47;
                  }
                  break sceneSwitch;

                // Other labels leave nextScene at the sentinel, so the betting menu stays open.
                case 13:
                  if (label.equals(raiseLabel)) {
                    nextScene = 16;
                  } else if (label.equals(statisticsLabel)) {
                    nextScene = 18;
                  }
                  break sceneSwitch;

                case 14:
                  // Settings starts a game with the defaults set above: level 0, stake tier 0 and
                  // the chosen table's seat.
                  break startGame;

                case 15:
                  if (label.equals(GameControl.resetLabel)) {
                    Profile.reset();
                  }
                  // Removes the pair pushed just above, so the back move that follows pops the
                  // entry that led to the options screen, e.g. the main menu with the options row
                  // selected.
                  popScene();
                  popValue();
                  nextScene = 8;
                  break sceneSwitch;

                case 16: {
                  // Flag bit 4 adds 2 and bit 2 adds 1, giving 0 to 3, e.g. flags 6 gives 2 + 1 =
                  // 3.
                  int tierBonus = ((Profile.flags & 4) >> 1) + ((Profile.flags & 2) >> 1);
                  if ((Profile.flags & 1) == 1) {
                    raiseIndex = 3;
                  } else if (raiseIndex >= Profile.maxLevel) {
                    nextScene = 8;
                    break sceneSwitch;
                  }
                  // Stake tier follows the raise row but stops at 2; e.g. raiseIndex 1 with flags
                  // 2 gives tier 1 and level 1 + 1 + 1 = 3.
                  stakeTier = (byte) Math.min(0 + raiseIndex, 2);
                  nextLevel = (byte) (1 + raiseIndex + tierBonus);

                  if ((Profile.flags & 1) == 1) {
                    // With bit 1 set, only the confirm row clears the flags and reopens the raise
                    // menu, or the refill scene when the bankroll is below 1500; any other row
                    // starts a game with no cost taken.
                    if (label.equals(GameControl.confirmLabel)) {
                      // reset flags
                      Profile.flags = 0;
                      Profile.excludeA = -1;
                      Profile.excludeB = -1;
                      nextScene = 16;
                      Profile.saveState();
                      if (Profile.bankroll < 1500) {
                        nextScene = 22;
                      }
                      break sceneSwitch;
                    }
                  } else {
                    // The cost is taken from the bankroll before the game starts; if the bankroll
                    // is short, scene 20 shows the warning and nothing is charged.
                    int cost = GameConfig.costs[nextLevel];
                    if (Profile.bankroll < cost) {
                      nextScene = 20;
                      break sceneSwitch;
                    }
                    Profile.bankroll -= cost;
                  }

                  // determine a random table whose seat is not excluded
                  while ((nextSeat = GameConfig.seatOrders[nextLevel][AppUtil.randomBelow(GameConfig.seatOrders[nextLevel].length)]) == Profile.excludeA
                          || nextSeat == Profile.excludeB) {
                  }
                  break startGame;
                }

                case 36:
                  // With the push wap type the app leaves for the demo URL.
                  if (GameControl.wapType.equals("push")) {
                    GameCanvas.exitToUrl(GameControl.midlet, GameControl.demoUrl);
                    break;
                  }
                  nextScene = 39;
                  break;

                case 37:
                case 41:
                  GameCanvas.exitToUrl(GameControl.midlet, GameControl.demoUrl);
                  break sceneSwitch;

                case 38:
                  nextScene = 14;
                  break sceneSwitch;

                case 45:
                  GameCanvas.exitToUrl(GameControl.midlet, GameControl.wapUrl);
                  break sceneSwitch;

                // Goes straight to the main menu, leaving the pair pushed above on the stacks.
                case 46:
                  showScene(0);
                  return;

                case 47:
                  break;

                default:
                  break sceneSwitch;
              }

              // yes:1, no:0
              if (KeyHandler.getSelectedIndex() == 1) {
                GameControl.exitApp();
                break sceneSwitch;
              }
              nextScene = 0;
              break sceneSwitch;
            }

            // start a hand at the chosen table
            nextScene = -1;

            // if playing in demo, count down the remaining plays
            if ((GameControl.demoFlags & 4) != 0) {
              GameControl.decrementPlays();
            }

            // Must run before the player setup below, which reads BettingConfig.maxPlayers.
            BettingConfig.configure(nextLevel,
                    (byte) (0 + optionIndex),
                    GameConfig.minBets[nextLevel],
                    GameConfig.maxBets[nextLevel],
                    GameConfig.costs[nextLevel]);

            // Hands the chosen seat and stake tier to the play screen, gives both players
            // BettingConfig.maxPlayers as bankroll, names player 1 from the saved name and moves
            // the dealer to state 10.
            PlayScreen.difficulty = nextSeat;
            PlayScreen.levelIndex = stakeTier;
            Dealer.player0.bankroll = BettingConfig.maxPlayers;
            Dealer.player1.name = GameConfig.saveName;
            Dealer.player1.bankroll = BettingConfig.maxPlayers;
            Dealer.state = 10;
          }
          break;
        }

        case 21: {
          // The result scene waits for a confirm press; without one the frame ends with nothing
          // changed.
          if (!GameControl.consumeKeyFlag(16) && !GameControl.consumeKeyFlag(4194304)) {
            break;
          }
          Profile.saveState();
          // By default the result leads back one level, or to the main menu while demo plays are
          // counted.
          if ((GameControl.demoFlags & 4) != 0) {
            nextScene = 0;
          } else {
            nextScene = 8;
          }
          // For a hand not launched from settings, a set bit 1 reopens the raise menu directly,
          // and a bankroll below 1500 opens the refill scene.
          if (((Integer) sceneStack.lastElement()).intValue() != 14) {
            if ((Profile.flags & 1) == 1) {
              nextScene = 16;
              break;
            }
            if (Profile.bankroll < 1500) {
              nextScene = 22;
            }
          }
          break;
        }

        case 22:
          if (GameControl.consumeKeyFlag(16) || GameControl.consumeKeyFlag(4194304)) {
            nextScene = 16;
          }
          break;

        case 2000000001:
          // Loads the saved profile when record 3 exists, else starts a fresh one; a load error is
          // only logged and the menus go on with whatever Profile holds.
          if (RecordStorage.exists(3)) {
            try {
              Profile.loadProfile();
            } catch (IOException ioe) {
              System.out.println("Problems loading profile in SceneSchell.tick() " + ioe.getMessage());
            }
          } else {
            Profile.reset();
          }
          switch (pendingScene) {
            case 1:
              pushPair(0, 0);
              nextScene = 2;
              break;
            case 2:
              pushPair(0, savedChoice);
              nextScene = 8;
              break;
            default:
              nextScene = 0;
              break;
          }
          pendingScene = 0;
          break;

        default:
          break;
      }
    }

    // Only a changed scene is rebuilt, so menus keep their state across frames with no input.
    if (nextScene != 2000000000) {
      showScene(nextScene);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Render Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void paint(Graphics g) {
    Overlay.paintAt(g, 0);

    switch (GameControl.pendingCode) {
      case 5:
      case 6:
      case 7:
      case 13:
      case 14:
      case 17:
      case 18:
      case 21:
      case 22:
        break;

      case 15: {
        // Wraps the text to three quarters of the width and draws one line for each entry in row
        // 1, each one line height lower, starting at a fifth of the height.
        char buffer[][] = GameControl.highlightFont.wrapText(aboutText, GameControl.canvasWidth * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameControl.highlightFont.drawChars(g, buffer[0], buffer[1][i], buffer[2][i], GameControl.canvasWidth / 2, GameControl.canvasHeight / 5 + GameControl.highlightFont.lineHeight * i, 0, 0, GameControl.canvasWidth, GameControl.canvasHeight, 17);
        }
        break;
      }

      case 16: {
        if ((Profile.flags & 1) != 1) {
          // The preview level is 1 + raiseIndex with no flag bonus; levels up to 3 use the small
          // blind template and higher ones the big blind template, e.g. raiseIndex 2 gives level 3
          // and the small one.
          byte level = (byte) (1 + raiseIndex);
          String buffer = subtitleText;
          // Past the profile's highest level, only the subtitle is drawn and no blind or cost
          // line.
          if (level <= Profile.maxLevel) {
            String blinds = bigBlindText;
            if (level <= 3) blinds = smallBlindText;

            blinds = StringUtil.formatPlaceholders(blinds, new String[]{
                    String.valueOf(GameConfig.minBets[level]),
                    String.valueOf(GameConfig.maxBets[level]),
                    rankNames[optionIndex]
            });

            buffer = StringUtil.formatPlaceholders(costText, new String[]{
                    String.valueOf(GameConfig.costs[level])
            });

            GameControl.highlightFont.drawString(g, blinds, GameControl.canvasWidth / 2, GameControl.canvasHeight * 2 / 3, 17);
          }
          GameControl.highlightFont.drawString(g, buffer, GameControl.canvasWidth / 2, GameControl.canvasHeight * 2 / 3 + GameControl.highlightFont.lineHeight, 17);
          break;
        }
        // When bit 1 is set, the two instruction texts are drawn, one from a sixth and one from
        // two thirds of the height.
        char buffer[][] = GameControl.highlightFont.wrapText(instructionsTextA, GameControl.canvasWidth * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameControl.highlightFont.drawChars(g, buffer[0], buffer[1][i], buffer[2][i], GameControl.canvasWidth / 2, GameControl.canvasHeight / 6 + GameControl.highlightFont.lineHeight * i, 0, 0, GameControl.canvasWidth, GameControl.canvasHeight, 17);
        }
        buffer = GameControl.highlightFont.wrapText(instructionsTextB, GameControl.canvasWidth * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameControl.highlightFont.drawChars(g, buffer[0], buffer[1][i], buffer[2][i], GameControl.canvasWidth / 2, GameControl.canvasHeight * 4 / 6 + GameControl.highlightFont.lineHeight * i, 0, 0, GameControl.canvasWidth, GameControl.canvasHeight, 17);
        }
        break;
      }

      default:
        return;
    }
    // The title is centred on the clip width two pixels from the top.
    GameControl.textFont.drawString(g, currentText, g.getClipWidth() / 2, 2, 17);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Helper Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void showMenu(String listItems[], int listImages[]) {
    // Score list centred on the canvas and three quarters of its width wide.
    KeyHandler.startScoreMenu(listItems, listImages, GameControl.textFont, null, null);
    KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, GameControl.canvasWidth * 3 / 4, 0, 176, 0);
  }

  /**
   * Both values index the 50-entry cache, so each must be between 0 and 49.
   */
  private static void pushPair(int sceneCode, int value) {
    sceneStack.push(indexCache[sceneCode]);
    valueStack.push(indexCache[value]);
  }

  /**
   * Throws on an empty stack; callers must pop only after a matching pushPair.
   */
  private static int popScene() {
    return ((Integer) sceneStack.pop()).intValue();
  }

  private static int popValue() {
    return ((Integer) valueStack.pop()).intValue();
  }

  /**
   * True while there is a scene to go back to; showScene uses it to offer the back softkey.
   */
  private static boolean hasScenes() {
    if (!sceneStack.empty()) {
      return true;
    }
    return false;
  }
}
