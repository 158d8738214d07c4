/*
 * Entry point for the application. startApp shows the shared ButtonMap canvas, and showing that
 * canvas makes its showNotify build the screen and start GameLoop. Later calls to setScreen only
 * put the canvas back and wake whatever waits on GameLoop.instance's monitor. destroyApp saves
 * game state when a game was in progress, stops the loop, frees canvas resources and always ends
 * with notifyDestroyed.
 */
package com.ea.madden08;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ButtonMap;
import unnamed.GameLoop;
import unnamed.GameState;

public final class NFLMidlet extends MIDlet {
    public static NFLMidlet instance;
    public static Display display;
    public static String buyUri = "";
    public static long startTime = 0L;
    public static long playTime = 0L;

    public NFLMidlet() {
        instance = this;
        // A missing property gives null, and any exception from the lookup also leaves buyUri
        // null.
        try {
            buyUri = getAppProperty("Buy-URI");
        } catch (Exception e) {
            buyUri = null;
        }
        // The Demo property is read only when Buy-URI is set and not blank. A missing Demo value
        // throws on trim, and that exception is swallowed here.
        try {
            if (buyUri != null && !buyUri.trim().equals("")) {
                String demoFlag = getAppProperty("Demo");
                demoFlag.trim().equals("true");
            }
        } catch (Exception e) {
        }
    }

    public final void startApp() {
        setScreen(0, true);
    }

    public final void setScreen(int state, boolean justStarting) {
        if (ButtonMap.instance == null) {
            ButtonMap.createCanvas();

            display = Display.getDisplay(this);
            display.setCurrent(ButtonMap.instance);
            return;
        }

        display.setCurrent(ButtonMap.instance);
        synchronized (GameLoop.instance) {
            GameLoop.instance.notify();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // Every Throwable is swallowed so that notifyDestroyed is still reached even if saving or
        // teardown fails.
        try {
            if (ButtonMap.instance != null) {
                if (GameLoop.wasInGame) {
                    GameState.flushState();
                    GameState.closeStore();
                }
                ButtonMap.stopGame();
                ButtonMap.releaseResources();
            }

            instance = null;
        } catch (Throwable t) {
        }
        notifyDestroyed();
    }

    public final void quit() {
        try {
            destroyApp(true);
        } catch (Exception e) {
        }
    }

    /** Lets the other threads run between the steps of a long load. */
    public static final void loadingTick() {
        Thread.yield();
    }

    public static final void collectGarbage() {
        java.lang.System.gc();
    }
}
