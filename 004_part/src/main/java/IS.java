/*
 * MIDlet entry point that connects the platform lifecycle to the static GameCanvas. The
 * constructor creates the canvas with this instance as host. startApp fetches the Display and
 * starts the game on the first call and resumes it on later calls, and pauseApp pauses it. The
 * class also draws the loading screen and answers one message by opening a URL read from the
 * application properties and then exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class IS extends MIDlet implements AppHost {

    public IS() {
        //Create the game canvas.
        new GameCanvas(this);
    }

    public void run() {
    }

    /**
     * The bar is as wide as the splash image, or 10 pixels without one. The filled part is width *
     * loadProgress / loadProgressMax, so a width of 120 at 30 of 60 fills 60 pixels.
     */
    public void drawProgressBar() {
        //Erase the background:
        GameCanvas.graphics.setColor(0xD8261D);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.canvas.canvasHeight);

        int halfW = 10;
        int h = 10;

        //Draw the splash screen.
        if (GameCanvas.splashImage != null) {
            h = GameCanvas.splashImage.getHeight();
            halfW = GameCanvas.splashImage.getWidth();
            // The splash image's bottom edge sits 10 pixels above the vertical centre, just over
            // the bar.
            GameCanvas.graphics.drawImage(GameCanvas.splashImage, GameCanvas.halfWidth, GameCanvas.halfHeight - h - 10, Graphics.TOP | Graphics.HCENTER);
        }

        GameCanvas.graphics.setColor(0xF94637);
        GameCanvas.graphics.fillRect( GameCanvas.halfWidth - halfW / 2, GameCanvas.halfHeight - 3, halfW, 7);
        GameCanvas.graphics.setColor(0xFFFFFFFF);
        int x = halfW * GameCanvas.loadProgress / GameCanvas.loadProgressMax;
        GameCanvas.graphics.fillRect( GameCanvas.halfWidth - halfW / 2, GameCanvas.halfHeight - 3, x, 7);
    }

    public boolean consumeKey(int k) {

        return false;
    }

    public void drawItem(int offset) {

    }

    public void onMessage(int _handler, byte[] _data, int _offs, int _len) {

        if (_handler == 197) {
            // Masking with 0xFF reads the byte as unsigned, so 200 can match.
            int data = _data[_offs] & 0xFF;
            if (data == 200) {
                try {
                    //Let's redirect to vending machine
                    GameCanvas.host.platformRequest(GameCanvas.host.getAppProperty("VENDING_MACHINE"));
                    // The exit happens only if platformRequest returns without throwing.
                    GameCanvas.exitApp();
                } catch (Exception ex) {
                }

            }
        }
    }

    public void pauseApp() {
        GameCanvas.pause();
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException { 
    }

    public void exitApp() {
        notifyDestroyed();
    }

    public void startApp()
            throws MIDletStateChangeException {
        // A null display marks the first start, and later calls resume instead of restarting.
        if (GameCanvas.display == null) {
            GameCanvas.display = Display.getDisplay(this);
            GameCanvas.startApp();

        } else {
            GameCanvas.resume();
        }
    }

    public void clearCacheEntry() {
        GameCanvas.images[10] = null;
    }
}
