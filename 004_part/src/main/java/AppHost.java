/*
 * Declares the callbacks the shared game code calls on its MIDlet host: lifecycle, platform
 * requests and properties, message delivery, key handling and drawing of progress and items.
 */
import javax.microedition.midlet.MIDletStateChangeException;

public interface AppHost extends Runnable {

    void destroyApp(boolean _notifyUser)
            throws MIDletStateChangeException;

    boolean platformRequest(String URL)
            throws Exception ;

    void pauseApp() ;

    void exitApp() ;

    String getAppProperty(String key) ;

    void onMessage(int handler, byte data[], int offs, int len) ;

    void clearCacheEntry() ;

    boolean consumeKey(int key);

    void drawProgressBar();

    void drawItem(int offset);

}
