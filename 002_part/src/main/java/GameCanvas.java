/*
 * Full-screen MIDP canvas that relays system callbacks to GameControl. Visibility changes pause or
 * resume the game unless ignoreNotify is set, painting and commands are forwarded, and run
 * delegates to GameControl.runLoop. A key press is first offered to GameControl.handleKey and is
 * otherwise turned into a bit flag. frameReady and pendingReset let a key released before
 * frameReady is set again keep its flags, instead of having them cleared at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static boolean paused = false;
    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final void hideNotify() {
        if (!GameControl.ignoreNotify) {
            GameControl.pauseGame();
        }
    }

    public final void showNotify() {
        if (!GameControl.ignoreNotify) {
            GameControl.resumeGame();
        }
    }

    public final void keyPressed(int keyCode) {
        // keyReleased clears the flags at once only if frameReady has been set true again after
        // this point; otherwise it defers the reset through pendingReset.
        GameControl.frameReady = false;
        if (!GameControl.handleKey(keyCode)) {
            int flag = keyToFlag(keyCode);
            GameControl.addCommandFlag(flag);
            GameControl.setKeyFlag(flag);
        }
    }

    public final void keyReleased(int keyCode) {
        if (GameControl.frameReady) {
            GameControl.clearCommandFlags();
            GameControl.pendingReset = false;
        } else {
            GameControl.pendingReset = true;
        }
    }

    /**
     * Maps a key to a bit mask. Digits that double as directions carry two bits. '2' gives 262400,
     * which is 262144 plus 256, the bit returned for the UP game action. '4', '5', '6' and '8'
     * likewise add the LEFT, FIRE, RIGHT and DOWN bits. Unmapped keys give 0.
     */
    private int keyToFlag(int keyCode) {
        // Tested before the switch, so the back key wins even if its code equals a digit or symbol
        // key.
        if (keyCode == GameControl.backKeyCode) {
            return 33554432;
        }
        switch (keyCode) {
            case 35: {
                return 1024;
            }
            case 42: {
                return 512;
            }
            case 48: {
                return 1048576;
            }
            case 49: {
                return 524288;
            }
            case 50: {
                return 262400;
            }
            case 51: {
                return 131072;
            }
            case 52: {
                return 65600;
            }
            case 53: {
                return 32784;
            }
            case 54: {
                return 16416;
            }
            case 55: {
                return 8192;
            }
            case 56: {
                return 4224;
            }
            case 57: {
                return 2048;
            }
        }
        // getGameAction throws for codes the device does not recognise; treating that as 0 makes
        // the method return 0.
        try {
            keyCode = this.getGameAction(keyCode);
        } catch (Exception exception) {
            keyCode = 0;
        }
        switch (keyCode) {
            case 6: {
                return 128;
            }
            case 5: {
                return 32;
            }
            case 2: {
                return 64;
            }
            case 11: {
                return 2;
            }
            case 9: {
                return 8;
            }
            case 1: {
                return 256;
            }
            case 8: {
                return 16;
            }
            case 12: {
                return 1;
            }
            case 10: {
                return 4;
            }
        }
        return 0;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static void exitToUrl(MIDlet midlet, String url) {
        try {
            com.sprintpcs.util.System.setExitURI(url);
        } catch (Exception exception) {
        }
        // Runs even when setting the exit URI throws, so the MIDlet still ends.
        midlet.notifyDestroyed();
    }

    public final void run() {
        GameControl.runLoop();
    }

    public final void paint(Graphics graphics) {
        try {
            GameControl.paint(graphics);
        } catch (Exception exception) {
            return;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        GameControl.applyCommandPriority(command);
    }

    public final void sizeChanged(int width, int height) {
        // A smaller size than the recorded one is refused: full screen is requested again and the
        // stored size is kept.
        if (height < GameControl.canvasHeight || width < GameControl.canvasWidth) {
            this.setFullScreenMode(true);
            return;
        }
        GameControl.setCanvasSize(width, height);
    }
}
