/**
 * Steps through a short script of UI steps. An int array holds the step codes and an args array
 * holds their payloads: a sprite, a text line and a menu title. dispatch handles outside commands:
 * reset the script, queue and then load the Integer args as resources, start at the first step, or
 * poll input. Each step records its code in GameControl.pendingCode, which pollInput reads to
 * decide when to move on.
 */
public final class SequenceRunner {
    public static final int[] initialSteps = new int[]{2, -2000000000};
    /**
     * Copied on each reset, because loading replaces entries of args in place and would otherwise
     * alter these defaults.
     */
    public static final Object[] defaultArgs = new Object[]{null, null, new Integer(570360096)};
    private static int[] steps = initialSteps;
    public static Object[] args = null;
    private static int stepIndex;
    public static void setScript(int[] newSteps, Object[] newArgs) {
        steps = newSteps;
        args = newArgs;
    }

    private static Object[] copyDefaultArgs() {
        Object[] copy = new Object[defaultArgs.length];
        System.arraycopy(defaultArgs, 0, copy, 0, copy.length);
        return copy;
    }

    public static boolean dispatch(int command, int param, Object data) {
        boolean handled = false;
        switch (command) {
            case -2000000009: {
                SequenceRunner.pollInput();
                break;
            }
            case -2000000008: {
                SequenceRunner.setScript(initialSteps, SequenceRunner.copyDefaultArgs());
                break;
            }
            case -2000000007: {
                stepIndex = 0;
                // 2000000001 shows nothing itself; it only sets pendingCode, so that the next poll
                // runs steps[0].
                SequenceRunner.runStep(2000000001);
                break;
            }
            case -2000000006: {
                // runStep casts these entries to FontSprite and String, so Integer entries must be
                // replaced here before those steps run.
                for (int i = 0; i < args.length; ++i) {
                    if (!(args[i] instanceof Integer)) continue;
                    args[i] = ResourceLoader.load((Integer)args[i]);
                }
                break;
            }
            case -2000000005: {
                for (int i = 0; i < args.length; ++i) {
                    if (!(args[i] instanceof Integer)) continue;
                    ResourceLoader.request((Integer)args[i]);
                }
                ResourceLoader.request(621347262);
                break;
            }
            case -2000000004: {
                SequenceRunner.setScript(initialSteps, SequenceRunner.copyDefaultArgs());
                handled = true;
                break;
            }
        }
        return handled;
    }

    private static void runStep(int step) {
        KeyHandler.visible = true;
        int softkeys = 2;
        // The entry at stepIndex is the one after the current step, because callers advance the
        // index before the call. A third softkey is offered only when that entry is not -1. With
        // initialSteps, running step 2 leaves stepIndex at 1, and steps[1] is not -1, so 3
        // softkeys are set.
        if (steps[stepIndex] != -1) {
            ++softkeys;
        }
        switch (step) {
            case 2: {
                MenuLabels.open(2, (String)args[2], "");
                break;
            }
            case 1: {
                KeyHandler.startSingleLine((String)args[1], GameControl.textFont, null, null, 20);
                KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, 0, 0, 432, 0);
                break;
            }
            case 0: {
                KeyHandler.startSpriteMenu((FontSprite)args[0], -1);
            }
        }
        if (step != 2000000001) {
            GameControl.setSoftkeys(softkeys);
        }
        GameControl.pendingCode = step;
    }

    private static void pollInput() {
        switch (GameControl.pendingCode) {
            case 0: 
            case 1: {
                // A next entry of -1 keeps the current screen; otherwise key flag 4194304 or 16
                // advances to the next step.
                if (steps[stepIndex] == -1) break;
                if (GameControl.consumeKeyFlag(4194304) || GameControl.consumeKeyFlag(16)) {
                    SequenceRunner.runStep(steps[stepIndex++]);
                }
                break;
            }
            case 2: {
                switch (MenuLabels.selection) {
                    case -2: {
                        SequenceRunner.runStep(-1);
                        break;
                    }
                    case -1: {
                        SequenceRunner.runStep(-2000000000);
                    }
                }
                break;
            }
            case 2000000001: {
                SequenceRunner.runStep(steps[stepIndex++]);
            }
        }
        // Checked in every state, so this flag switches to step -1 from any screen.
        if (GameControl.consumeKeyFlag(2097152)) {
            SequenceRunner.runStep(-1);
        }
    }
}
