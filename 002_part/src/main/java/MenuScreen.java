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

  public static int pendingScene = 0;
  public static boolean started = false;

  public static Stack sceneStack;
  public static Stack valueStack;
  public static Integer indexCache[];

  public static String currentText;

  public static String mainMenuItems[];
  public static String bettingMenuItems[];
  public static String settingsItems[];
  public static String raiseMenuItems[];

  public static int tableSelection = 0;
  public static String settingsOptions[];
  public static int optionIndex = 0;

  public static String raiseOptions[];
  public static int raiseIndex = 0;

  // fonts
  public static BitmapFont menuFont;
  public static BitmapFont dialogFont;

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
  public static String checkText;
  public static String foldText;
  public static String reloadText;
  public static String refillTemplate;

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

  public static boolean dispatch(int msg, int param, Object object) {
    boolean handled = false;
    switch (msg) {
      case -2000000010: // paint
        paint((Graphics) object);
        break;

      case -2000000009: // tick
        tick();
        break;

      // Clears both stacks together so they stay paired, then enters the profile-loading scene
      // that tick handles.
      case -2000000007:
        sceneStack.removeAllElements();
        valueStack.removeAllElements();
        showScene(2000000001);
        break;

      case -2000000005:
        if (!started) {
          Framework.post(621347260);
        }
        break;

      case -2000000004:
        // init
        sceneStack = new Stack();
        valueStack = new Stack();
        // The cache of Integer objects 0..49 is built only once and is kept across later inits.
        // pushPair boxes through it, so it must exist before the first push.
        if (indexCache == null) {
          indexCache = new Integer[50];
          for (int i = 0; i < indexCache.length; i++) {
            indexCache[i] = new Integer(i);
          }
        }
        // Only the init message reports itself as handled. All others return false even when they
        // were acted on.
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
    int selection = 0;
    currentText = "";
    int softkeys = 0;

    int contentHeight = GameCanvas.height - SoftkeyBar.current.height;
    // Vertical centre of the area above the softkey bar. For example, height 320 with a 40-pixel
    // bar gives y = 140.
    int y = contentHeight >> 1;
    MenuList.needsLayout = true;

    // going back restores the previous scene and its selection
    if (scene == 8) {
      // Back pops the scene and its saved selection together, and setSelectedIndex applies the
      // selection after the switch. For example, a stack ending in (0, 2) reopens scene 0 with
      // item 2 selected.
      scene = popScene();
      selection = popValue();
    }

    // Built before the switch because scenes 13, 16 and 18 all show it.
    String balance = balancePrefix + new Integer(Profile.bankroll).toString();
    switch (scene) {
      case 0:
        MenuList.setList(mainMenuItems,
                GameCanvas.highlightFont,
                GameCanvas.textFont,
                "",
                "",
                menuFont,
                3);
        MenuList.setBounds(GameCanvas.width / 2,
                GameCanvas.height / 2,
                0, GameCanvas.height,
                432,
                0);
        softkeys = 3;
        break;

      case 2:
        showMenu(MainMenu.getItems(), MainMenu.getIcons());
        break;

      case 5:
        currentText = helpLabel;
        TextScreen.show(1, null, null);
        softkeys = 4;
        break;

      case 6:
        currentText = infoLabel;
        TextScreen.show(0, null, "");
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 13:
        currentText = playLabel;
        MenuList.setList(bettingMenuItems, GameCanvas.highlightFont, GameCanvas.textFont, balance,
                "", dialogFont, 0);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 14:
        // Entering settings always resets the table and option choices to their first entries.
        tableSelection = 0;
        optionIndex = 0;
        settingsItems[1] = settingsOptions[optionIndex];
        settingsItems[0] = "< " + GameData.tableNames[GameData.seatOrders[0][tableSelection]] + " >";
        currentText = settingsLabel;

        MenuList.setList(settingsItems, GameCanvas.highlightFont, GameCanvas.textFont, null, null, dialogFont, 0);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 15:
        currentText = optionsTitle;
        TextScreen.show(2, null, null);
        softkeys = 1;
        break;

      case 16:
        if ((Profile.flags & 1) != 1) {
          currentText = raiseLabel;
          raiseMenuItems[0] = settingsOptions[optionIndex];
          MenuList.setList(raiseMenuItems, GameCanvas.highlightFont, GameCanvas.textFont, balance,
                  "", dialogFont, 0);
          MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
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
        String buffer = Framework.getLocaleString(570360093);
        String buffer1 = Framework.getLocaleString(570360094);
        String buffer2 = Framework.getLocaleString(570360095);
        buffer = "WSOP Pro Challenge Poker" + "\n" + "v" + GameCanvas.midletVersion + "\n" + "Example Games" +
                "\n" + "\n" +
                buffer + "\n" + "\n" +
                buffer2 + "\n" + "\n" +
                buffer1 + "\n" + "\n" +
                "$Name: WSOP2_20080116-1119_J $";
        currentText = aboutLabel;
        MenuList.setText(buffer, GameCanvas.highlightFont, null, null, 20);
        MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 6, GameCanvas.width * 9 / 10, GameCanvas.height * 3 / 4, 20, 0);
        break;
      }

      case 18: {
        String elements[] = {
          balance,
          new Integer(Profile.handsPlayed).toString(),
          new Integer(Profile.handsWon).toString(),
          new Integer(Profile.showdowns).toString(),
          new Integer(Profile.bestPot).toString(),
          new Integer(Profile.bestWin).toString(),
          new Integer(Profile.showdowns).toString(),
          new Integer(Profile.getLevelCount()).toString(),
          new Integer(Profile.getRoundCount()).toString(),
          new Integer(Profile.reloads).toString(),
          new Integer(Profile.bailouts).toString()
        };
        String statsMessage = TextUtil.formatPlaceholders(statsTemplate, elements);
        currentText = statisticsLabel;
        MenuList.setText(statsMessage, GameCanvas.textFont, null, null, 20);
        MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 6, GameCanvas.width * 9 / 10, GameCanvas.height * 3 / 4, 20, 0);
        break;
      }

      case 20:
        MenuList.setText(Framework.getLocaleString(570360164), GameCanvas.textFont, null, null, 20);
        MenuList.setBounds(GameCanvas.width / 2, y, GameCanvas.width * 2 / 3, 0, 176, 0);
        break;

      case 21: {
        // Reads the entry below this scene without popping it, so scene 21 needs a non-empty
        // stack. A 14 there means the scene was reached from settings.
        if (((Integer) sceneStack.lastElement()).intValue() == 14) {
          currentText = promptMessage;
          String message = checkText;
          if (!Profile.canCall) {
            message = foldText;
          }
          MenuList.setText(message, GameCanvas.textFont, null, null, 17);
        } else if ((Profile.flags & 1) == 1) {
          String buffer = showdownText;
          if ((Profile.flags & 4) == 4) {
            buffer = allInShowdownText;
          }
          String message = TextUtil.replaceAll(winnerTemplate, "%0s", buffer);
          MenuList.setText(message, GameCanvas.textFont, null, null, 17);
          currentText = okText;
        } else {
          String message;
          if (Profile.flags > 1) {
            String amounts[] = {new Integer(Profile.pendingCount).toString()};
            String handCount = TextUtil.formatPlaceholders(handCountTemplate, amounts);
            if ((Profile.flags & 4) == 4) {
              message = TextUtil.formatPlaceholders(resultTemplate, new String[]{handCount, allInText});
            } else if ((Profile.flags & 2) == 2) {
              message = TextUtil.formatPlaceholders(resultTemplate, new String[]{handCount, sidePotText});
            } else {
              message = TextUtil.formatPlaceholders(rankTemplate, new String[]{handCount, rankNames[optionIndex]});
            }
            // The message above reads the flags, so they and both seat exclusions are cleared only
            // after it is built, leaving the next hand with a clean state.
            Profile.flags = 0;
            Profile.excludeA = -1;
            Profile.excludeB = -1;
            Profile.clearExclusions();
            currentText = okText;
          } else if (Profile.pendingCount > 0) {
            String amount[] = {new Integer(Profile.pendingCount).toString()};
            String bet = TextUtil.formatPlaceholders(betTemplate, amount);
            raiseIndex++;
            raiseMenuItems[1] = raiseOptions[raiseIndex];
            message = bet + checkText;
            currentText = promptMessage;
          } else {
            String amount[] = {"0"};
            String handCount = TextUtil.formatPlaceholders(handCountTemplate, amount);
            currentText = promptMessage;
            message = handCount + foldText;
            if (Profile.pendingCount == 0) {
              currentText = okText;
              message = TextUtil.formatPlaceholders(resultTemplate, new String[]{handCount, emptyPotText});
            }
          }
          MenuList.setText(message, GameCanvas.textFont, null, null, 17);
        }
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        // Scenes 21, 22 and 46 return early. They set their own single softkey and skip the
        // back-softkey logic and the firstPaint reset at the end of this method.
        GameCanvas.setSoftkeys(1);
        GameCanvas.pendingCode = scene;
        GameCanvas.clearKeyFlags();
        return;
      }

      case 22:
        currentText = reloadText;
        // Refill sets the bankroll to a fixed 4500 rather than adding to it, and counts one
        // bailout.
        Profile.bankroll = 4500;
        Profile.bailouts++;
        Profile.clearExclusions();
        MenuList.setText(TextUtil.replaceAll(refillTemplate,
                "%0s",
                new Integer(4500).toString()),
                GameCanvas.textFont,
                null,
                null,
                20);
        GameCanvas.setSoftkeys(1);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        GameCanvas.pendingCode = scene;
        GameCanvas.clearKeyFlags();
        return;

      case 35:
        MenuList.setText(GameCanvas.careerDemoText, GameCanvas.highlightFont, "CAREER", "DEMO", 20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 0;
        break;

      case 36:
        MenuList.setText(GameCanvas.demoOverText, GameCanvas.highlightFont, "Demo", "Demo Complete", 20);
        MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 2, 0, GameCanvas.height, 432, 0);
        softkeys = 3;
        break;

      case 37:
        MenuList.setText(GameCanvas.infoText, GameCanvas.highlightFont, "Demo", "", 20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 3;
        break;

      case 38:
        if ((GameCanvas.demoFlags & 4) != 0) {
          MenuList.setText(TextUtil.formatPlaceholders(GameCanvas.demoPlaysTemplate,
                  new String[]{String.valueOf(GameCanvas.demoPlaysLeft)}),
                  GameCanvas.highlightFont, "Demo",
                  "", 20);
        } else {
          MenuList.setText(GameCanvas.demoFailureText, GameCanvas.highlightFont, "Demo", "", 20);
        }
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 3;
        break;

      case 39:
        MenuList.setText(GameCanvas.upsellText, GameCanvas.highlightFont, "Demo", "", 20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        break;

      case 40:
        MenuList.setText(GameCanvas.careerFailureText, GameCanvas.highlightFont, "Demo", "Demo Complete", 20);
        MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 2, 0, GameCanvas.height, 432, 0);
        softkeys = 16;
        break;

      case 41:
        MenuList.setText(GameCanvas.careerUpsellText, GameCanvas.highlightFont, "Demo", "", 20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 17;
        break;

      case 44:
        MenuList.setText(TextDecoder.unescapeText(GameCanvas.moreGamesText),
                GameCanvas.highlightFont,
                "More Games",
                "",
                20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        break;

      case 45:
        MenuList.setText(TextDecoder.unescapeText(GameCanvas.moreGamesText),
                GameCanvas.highlightFont,
                "More Games",
                "",
                20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        softkeys = 1;
        break;

      case 46:
        Profile.bankroll = 4500;
        Profile.bailouts++;
        Profile.clearExclusions();
        MenuList.setText(TextUtil.replaceAll(refillTemplate,
                "%0s",
                new Integer(4500).toString()),
                GameCanvas.textFont,
                null,
                null,
                20);
        MenuList.setBounds(GameCanvas.width / 2, y, 0, 0, 432, 0);
        GameCanvas.setSoftkeys(1);
        GameCanvas.pendingCode = scene;
        GameCanvas.clearKeyFlags();
        return;

      case 47:
        System.out.println("at ST_EXIT_CONFIRM");
        MenuList.setList(new String[]{"NO", "YES"}, GameCanvas.highlightFont, GameCanvas.textFont, "Exit Game?", "", menuFont, 3);
        MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 2, 0, GameCanvas.height, 432, 0);
        softkeys = 3;
        break;

      default:
        break;
    }

    MenuList.setSelectedIndex(selection);

    // offer a back softkey while there is somewhere to go back to
    if (hasScenes()
            && scene != 40
            && scene != 41
            && scene != 46
            && scene != -1) {
      // Scenes 40, 41 and 46, and -1 (hand start), never get a back softkey, even when the stack
      // is non-empty.
      softkeys |= 2;
    }

    // The load scene 2000000001 and -2000000000 keep whatever softkeys are already set.
    if (scene != 2000000001 && scene != -2000000000) {
      GameCanvas.setSoftkeys(softkeys);
    }

    // tick reads pendingCode on the next frame to decide which input handling applies.
    GameCanvas.pendingCode = scene;
    GameCanvas.clearKeyFlags();
    GameCanvas.firstPaint = true;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Tick Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void tick() {
    int currentCode = GameCanvas.pendingCode;
    // 2000000000 marks "no transition". showScene runs at the end only if some branch replaced it.
    int nextScene = 2000000000;

    if (currentCode == -2000000004) {
      showScene(46);
      return;
    }

    boolean selectKeyEvent = false;
    byte nextLevel = 0;
    byte nextSeat = GameData.seatOrders[0][tableSelection];
    byte stakeTier = 0;

    if (currentCode == 6) {
      if (TextScreen.state == 3) {
        return;
      }
      selectKeyEvent = GameCanvas.consumeKeyFlag(2097152);
      // Scene 6 reacts only to select, or when the highlighted item is the back label. Otherwise
      // the up, down and confirm flags stay unconsumed.
      if (!selectKeyEvent && !MenuList.getSelectedLabel().equals(TextScreen.backLabel)) {
        return;
      }
    } else if (currentCode != 21) {
      // Scene 21 leaves the select flag untouched, and its own case waits for the confirm flags
      // instead.
      selectKeyEvent = GameCanvas.consumeKeyFlag(2097152);
    }

    boolean upKeyEvent = GameCanvas.consumeKeyFlag(64);
    boolean downKeyEvent = GameCanvas.consumeKeyFlag(32);

    if (selectKeyEvent) {
      if (currentCode == 5) {
        GameCanvas.saveRecordState();
      }
      if (currentCode == -2000000003) {
        nextScene = 0;
      } else if (currentCode == 0) {
        nextScene = -2000000000;
      } else {
        if (currentCode == 46) {
          return;
        }
        if (currentCode == 39 || currentCode == 37) {
          showScene(0);
        } else if (currentCode == 40 || currentCode == 41) {
          ((MIDlet) GameCanvas.midlet).notifyDestroyed();
        } else if (currentCode == 16) {
          showScene(8);
          // Each confirm in scene 16 can push another 16 entry, so back keeps popping until a
          // different scene is on screen.
          while (GameCanvas.pendingCode == 16) {
            showScene(8);
          }
          return;
        } else if (!sceneStack.empty()) {
          nextScene = 8;
        }
      }
    } else {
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
          // The || short-circuits, so at most one of the two confirm flags is consumed per tick.
          // The other stays set for the next tick.
          boolean confirmKeyEvent = GameCanvas.consumeKeyFlag(16) || GameCanvas.consumeKeyFlag(4194304);

          if (upKeyEvent | downKeyEvent) {
            // change the menu settings
            int selected = MenuList.getSelectedIndex();
            // Up/down takes priority. The break after the inner switch leaves the scene switch, so
            // a confirm consumed in the same tick is dropped.
            int delta = -1;
            if (downKeyEvent) {
              delta = 1;
            }
            switch (currentCode) {
              case 14:
                switch (selected) {
                  case 0:
                    // Adding the count before the modulo keeps the result non-negative when
                    // stepping up from 0. For example, 4 tables, selection 0 and delta -1 give
                    // (4+0-1)%4 = 3. This requires getTableCount() > 0.
                    tableSelection = (Profile.getTableCount() + tableSelection + delta) % Profile.getTableCount();
                    settingsItems[0] = "< " + GameData.tableNames[GameData.seatOrders[0][tableSelection]] + " >";
                    break;
                  case 1:
                    optionIndex = (settingsOptions.length + optionIndex + delta) % settingsOptions.length;
                    settingsItems[1] = settingsOptions[optionIndex];
                    break;
                  default:
                    break;
                }
                MenuList.setItems(settingsItems);
                break;

              case 16:
                // While flag bit 1 is set, scene 16 shows instructions and up/down changes
                // nothing.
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
                  MenuList.setItems(raiseMenuItems);
                }
                break;

              default:
                break;
            }
            break;
          }

          if (confirmKeyEvent) {
            // perform action
            String label = MenuList.getSelectedLabel();

            // check for common back command
            if (TextScreen.backLabel.equals(label)) {
              nextScene = 8;
              break;
            }

            // save state and goto submenu selections
            pushPair(currentCode, MenuList.getSelectedIndex());

            // The pushPair above has already recorded this scene and selection, so a new scene
            // opened here can be left with back. Inside this block, break sceneSwitch ends the
            // tick, break startGame starts a hand, and a plain break falls through to the yes/no
            // exit check.
            startGame: {
              switch (currentCode) {
                case 0:
                  if (label.equals(playLabel)) {
                    if (GameCanvas.demoEnabled) {
                      nextScene = 35;
                    } else {
                      nextScene = 13;
                    }
                  } else if (label.equals(settingsLabel)) {
                    nextScene = 14;
                    if (GameCanvas.demoEnabled) {
                      if ((GameCanvas.demoFlags & 4) != 0) {
                        if (GameCanvas.demoPlaysLeft > 0) {
                          nextScene = 38;
                        } else {
                          nextScene = 36;
                        }
                      } else {
                        nextScene = 38;
                      }
                    }
                  } else if (label.equals(GameCanvas.upsellLabel)) {
                    if (GameCanvas.upsellMode.equals("push")) {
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
                    if (GameCanvas.upsellMode.equals("push")) {
                      // Remembered so that pendingScene 2 can later restore this main-menu
                      // selection.
                      savedChoice = MenuList.getSelectedIndex();
                      nextScene = 45;
                    } else {
                      nextScene = 44;
                    }
                  } else {
                    // Any label not matched above is treated as the exit item and opens the exit
                    // confirmation.
                    nextScene = 47;
                  }
                  break sceneSwitch;

                case 13:
                  if (label.equals(raiseLabel)) {
                    nextScene = 16;
                  } else if (label.equals(statisticsLabel)) {
                    nextScene = 18;
                  }
                  break sceneSwitch;

                case 14:
                  break startGame;

                case 15:
                  if (label.equals(GameCanvas.resetLabel)) {
                    Profile.reset();
                  }
                  // Undoes the push made above, so the back that follows returns to the scene
                  // before options rather than to options itself.
                  popScene();
                  popValue();
                  nextScene = 8;
                  break sceneSwitch;

                case 16: {
                  // Flag 4 adds 2 and flag 2 adds 1 to the level. For example, raiseIndex 1 with
                  // flags 6 gives nextLevel 1+1+3 = 5.
                  int tierBonus = ((Profile.flags & 4) >> 1) + ((Profile.flags & 2) >> 1);
                  if ((Profile.flags & 1) == 1) {
                    // With flag bit 1 set, the level is built from raiseIndex 3 and no cost is
                    // charged.
                    raiseIndex = 3;
                  } else if (raiseIndex >= Profile.maxLevel) {
                    nextScene = 8;
                    break sceneSwitch;
                  }
                  // stakeTier follows raiseIndex but is capped at 2, so raiseIndex 3 still gives
                  // 2.
                  stakeTier = (byte) Math.min(0 + raiseIndex, 2);
                  nextLevel = (byte) (1 + raiseIndex + tierBonus);

                  if ((Profile.flags & 1) == 1) {
                    if (label.equals(GameCanvas.confirmLabel)) {
                      // reset flags
                      Profile.flags = 0;
                      Profile.excludeA = -1;
                      Profile.excludeB = -1;
                      nextScene = 16;
                      Profile.clearExclusions();
                      // Below 1500 the player goes to the refill scene instead of back to the
                      // stake menu.
                      if (Profile.bankroll < 1500) {
                        nextScene = 22;
                      }
                      break sceneSwitch;
                    }
                  } else {
                    int cost = GameData.costs[nextLevel];
                    // The cost is checked and deducted before a seat is picked. A short bankroll
                    // shows scene 20 and nothing is charged.
                    if (Profile.bankroll < cost) {
                      nextScene = 20;
                      break sceneSwitch;
                    }
                    Profile.bankroll -= cost;
                  }

                  // determine a random table whose seat is not excluded
                  while ((nextSeat = GameData.seatOrders[nextLevel][RandomUtil.randomBelow(GameData.seatOrders[nextLevel].length)]) == Profile.excludeA
                          || nextSeat == Profile.excludeB) {
                  }
                  // The seat loop above keeps drawing random entries from the level's row until
                  // one differs from both excluded seats. The row must therefore hold at least one
                  // seat other than excludeA and excludeB.
                  break startGame;
                }

                case 36:
                  if (GameCanvas.upsellMode.equals("push")) {
                    Browser.exitToUrl(GameCanvas.midlet, GameCanvas.upsellUrl);
                    break;
                  }
                  nextScene = 39;
                  break;

                case 37:
                case 41:
                  Browser.exitToUrl(GameCanvas.midlet, GameCanvas.upsellUrl);
                  break sceneSwitch;

                case 38:
                  nextScene = 14;
                  break sceneSwitch;

                case 45:
                  Browser.exitToUrl(GameCanvas.midlet, GameCanvas.moreGamesUrl);
                  break sceneSwitch;

                case 46:
                  showScene(0);
                  return;

                case 47:
                  break;

                default:
                  break sceneSwitch;
              }

              // yes:1, no:0
              if (MenuList.getSelectedIndex() == 1) {
                // In the exit list, index 1 is "YES". Any other index returns to the main menu.
                GameCanvas.exitApp();
                break sceneSwitch;
              }
              nextScene = 0;
              break sceneSwitch;
            }

            // start a hand at the chosen table
            nextScene = -1;

            // if playing in demo, count down the remaining plays
            if ((GameCanvas.demoFlags & 4) != 0) {
              // A play is used up only when demo flag 4 is set.
              GameCanvas.decrementPlays();
            }

            // Must run before the player setup below, which reads TableConfig.maxPlayers.
            TableConfig.configure(nextLevel,
                    (byte) (0 + optionIndex),
                    GameData.minBets[nextLevel],
                    GameData.maxBets[nextLevel],
                    GameData.costs[nextLevel]);

            // From settings, nextSeat is still the level-0 seat for the chosen table. From scene
            // 16 it is the randomly drawn seat.
            Opponents.difficulty = nextSeat;
            Opponents.levelIndex = stakeTier;
            PokerTable.player0.seatCount = TableConfig.maxPlayers;
            PokerTable.player1.name = GameData.saveName;
            PokerTable.player1.seatCount = TableConfig.maxPlayers;
            // State 10, together with nextScene -1, hands control to the table.
            PokerTable.state = 10;
          }
          break;
        }

        case 21: {
          if (!GameCanvas.consumeKeyFlag(16) && !GameCanvas.consumeKeyFlag(4194304)) {
            break;
          }
          // Exclusions are cleared whenever this result screen is dismissed.
          Profile.clearExclusions();
          if ((GameCanvas.demoFlags & 4) != 0) {
            nextScene = 0;
          } else {
            nextScene = 8;
          }
          // When not reached from settings, flag bit 1 returns to the stake menu. Otherwise a
          // bankroll below 1500 forces the refill scene.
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
          if (GameCanvas.consumeKeyFlag(16) || GameCanvas.consumeKeyFlag(4194304)) {
            nextScene = 16;
          }
          break;

        case 2000000001:
          // Loads the saved profile when record 3 exists, otherwise starts from defaults. A load
          // error is only logged, and the scene still advances.
          if (Storage.hasRecord(3)) {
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
              // pendingScene 1 records the main menu beneath scene 2, so back from scene 2 leads
              // to it.
              pushPair(0, 0);
              nextScene = 2;
              break;
            case 2:
              // pendingScene 2 pushes the main menu with savedChoice and immediately goes back.
              // That pops the entry and reopens the main menu on that item.
              pushPair(0, savedChoice);
              nextScene = 8;
              break;
            default:
              nextScene = 0;
              break;
          }
          // pendingScene acts once. It is cleared so later loads go straight to the main menu.
          pendingScene = 0;
          break;

        default:
          break;
      }
    }

    if (nextScene != 2000000000) {
      showScene(nextScene);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Render Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void paint(Graphics g) {
    Background.drawOverlay(g, 0);

    // Only the listed scenes get the title line. The default case returns without drawing it.
    switch (GameCanvas.pendingCode) {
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
        char buffer[][] = GameCanvas.highlightFont.wrapText(aboutText, GameCanvas.width * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameCanvas.highlightFont.drawCharsInClip(g, buffer[0], buffer[1][i], buffer[2][i], GameCanvas.width / 2, GameCanvas.height / 5 + GameCanvas.highlightFont.lineHeight * i, 0, 0, GameCanvas.width, GameCanvas.height, 17);
        }
        break;
      }

      case 16: {
        if ((Profile.flags & 1) != 1) {
          // level matches nextLevel without the tier bonus. Past maxLevel only the subtitle is
          // drawn, in line with the confirm handler, which sends such a choice back.
          byte level = (byte) (1 + raiseIndex);
          String buffer = subtitleText;
          if (level <= Profile.maxLevel) {
            String blinds = bigBlindText;
            // Levels 1 to 3 use the small-blind template, and higher levels use the big-blind one.
            if (level <= 3) blinds = smallBlindText;

            blinds = TextUtil.formatPlaceholders(blinds, new String[]{
                    String.valueOf(GameData.minBets[level]),
                    String.valueOf(GameData.maxBets[level]),
                    rankNames[optionIndex]
            });

            buffer = TextUtil.formatPlaceholders(costText, new String[]{
                    String.valueOf(GameData.costs[level])
            });

            GameCanvas.highlightFont.drawStringAnchored(g, blinds, GameCanvas.width / 2, GameCanvas.height * 2 / 3, 17);
          }
          GameCanvas.highlightFont.drawStringAnchored(g, buffer, GameCanvas.width / 2, GameCanvas.height * 2 / 3 + GameCanvas.highlightFont.lineHeight, 17);
          break;
        }
        char buffer[][] = GameCanvas.highlightFont.wrapText(instructionsTextA, GameCanvas.width * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameCanvas.highlightFont.drawCharsInClip(g, buffer[0], buffer[1][i], buffer[2][i], GameCanvas.width / 2, GameCanvas.height / 6 + GameCanvas.highlightFont.lineHeight * i, 0, 0, GameCanvas.width, GameCanvas.height, 17);
        }
        buffer = GameCanvas.highlightFont.wrapText(instructionsTextB, GameCanvas.width * 3 / 4);
        for (int i = 0; i < buffer[1].length; i++) {
          GameCanvas.highlightFont.drawCharsInClip(g, buffer[0], buffer[1][i], buffer[2][i], GameCanvas.width / 2, GameCanvas.height * 4 / 6 + GameCanvas.highlightFont.lineHeight * i, 0, 0, GameCanvas.width, GameCanvas.height, 17);
        }
        break;
      }

      default:
        return;
    }
    // currentText is centred on the clip width, 2 pixels from the top.
    GameCanvas.textFont.drawStringAnchored(g, currentText, g.getClipWidth() / 2, 2, 17);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Helper Methods
  ///////////////////////////////////////////////////////////////////////////

  private static void showMenu(String listItems[], int listImages[]) {
    MenuList.setImageList(listItems, listImages, GameCanvas.textFont, null, null);
    MenuList.setBounds(GameCanvas.width / 2, GameCanvas.height / 2, GameCanvas.width * 3 / 4, 0, 176, 0);
  }

  /**
   * Every push adds one entry to both stacks, so sceneStack and valueStack always stay the same
   * depth, and popScene and popValue must be called in pairs. Both values index indexCache, so any
   * scene code or selection pushed here must lie in 0..49.
   */
  private static void pushPair(int sceneCode, int value) {
    sceneStack.push(indexCache[sceneCode]);
    valueStack.push(indexCache[value]);
  }

  private static int popScene() {
    return ((Integer) sceneStack.pop()).intValue();
  }

  private static int popValue() {
    return ((Integer) valueStack.pop()).intValue();
  }

  private static boolean hasScenes() {
    if (!sceneStack.empty()) {
      return true;
    }
    return false;
  }
}
