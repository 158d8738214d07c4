import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet which hosts the game's screens.
 */
public class bluelava extends MIDlet
{
                /**
                 * The first time the application is started, the canvas is created and the logo is shown.
                 */
                public boolean firstStart = true;

                /**
                 * Whether this is the demo version of the game, as given by the "Demo" application property.
                 */
                static public boolean demoMode = false;

		/**
		 * Whether the game was started from the arcade menu.
		 */
		static public boolean fromArcade = false;

		/////////////////////////////////////////////////////////////////////////////////////////////
		// The following values are constants.
		/////////////////////////////////////////////////////////////////////////////////////////////

		public static final int KEY_NAVIGATE_UP = 1;
		/**
		 * Every KEY_ value is nonzero, because mapKey returns 0 for a key the game does not use
		 * and the canvas drops those.
		 */
		public static final int KEY_NAVIGATE_LEFT = 3;
		public static final int KEY_NAVIGATE_RIGHT = 4;
		public static final int KEY_NAVIGATE_DOWN = 2;
		public static final int KEY_GAME_B = 5;
		public static final int KEY_1   = 11;
		public static final int KEY_2   = 12;
		public static final int KEY_3   = 13;
		public static final int KEY_4   = 14;
		public static final int KEY_5   = 15;
		public static final int KEY_6   = 16;
		public static final int KEY_7   = 17;
		public static final int KEY_8   = 18;
		public static final int KEY_9   = 19;
		/**
		 * The '0' key maps to 10, while '1' to '9' map to 11 to 19.
		 */
		public static final int KEY_10  = 10;
		public static final int KEY_STAR = 20;
                public static final int KEY_11 = 21;
		public static final int KEY_RETURN = 22;
		public static final int KEY_LEFT   = 23;
		public static final int KEY_RIGHT  = 24;

		/**
		 * The original instance of this application, received during construction.
		 */
		static public MIDlet midlet;

                static public bluelava instance;

		/**
		 * The data that is written to, and read from, persistant storage.
		 */
		static public SaveData settings;
		
		/**
		 * The class responsible for receiving data from the UI and screen events and
		 * multiplexing them out to the various Screen classes.
		 */
		static public ScreenCanvas canvas;
		
		/**
		 * Associates a textual name for a screen with the screen implementation.
		 */
		static public Hashtable screens;
		
		/**
		 * Contains the screen stack, the top screen is that which is displayed.
		 */
		static public Vector screenStack;
		
		/**
		 * Sends the periodic tick events to the screens.
		 */
		static public Timer timer;
		/**
		 * Counts the requests to run the screen timer; the timer runs while it is above zero.
		 */
		static public int pauseCount;
		
		/**
		 * The off-screen image holding the background of the screens.
		 */
		static public Image backBuffer;
		
		/**
		 * Whether the application is paused.
		 */
		static public boolean paused = false;
		
		/////////////////////////////////////////////////////////////////////////////////////////////
		// Simple loading bar, to be displayed while data loads.
		/////////////////////////////////////////////////////////////////////////////////////////////

		static public int barPosition;
		static public int barSegments;
		static public int barX;
		static public int barY;
		static public int barDirection;
		static public boolean barVisible;

		/////////////////////////////////////////////////////////////////////////////////////////////
		// The following is framework.
		/////////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Sets up the screen structures and the settings, enables the sound system, and reads whether
		 * this is the demo version.
		 */
		public bluelava()
		{
			// Setup some of our structures.
			paused = false;
			midlet = this;
                        instance = this;
			pauseCount = 0;
			// screens must exist before SaveData is built, since the SaveData constructor
			// registers every screen.
			screens = new Hashtable();
			screenStack = new Vector();
			Vector displays = new Vector();
			Vector commands = new Vector();
			settings = new SaveData();
			
			// Enable sound effects and music.
			SoundSettings.init();
                        
                        try
                        {
                                // getAppProperty returns null when the property is absent. The
                                // resulting exception is caught and demoMode stays false.
                                demoMode = ( getAppProperty( "Demo" ).equals( "true" ) );
                        }
                        catch ( Exception e )
                        {
                        }
		}

		/**
		 * Resumes the application, or on the first start creates the canvas, loads the settings and shows the logo.
		 */
		public final void startApp() throws MIDletStateChangeException
		{                        	
			// The platform calls startApp again after pauseApp, so a paused application only
			// resumes and skips the setup below.
			if ( paused )
			{
				resumeApp();
                                return;
			}

                        if ( firstStart )
                        {
                                firstStart = false;

                                // Register the canvas.
                                Display display = Display.getDisplay(this);
                                // The canvas and backBuffer must exist before showLogo, because
                                // showScreen reads the canvas size and draws into the back buffer.
                                canvas          = new ScreenCanvas();
                                display.setCurrent(canvas);

                                // Prepare back buffer and load settings & sound data.
                                backBuffer = Image.createImage(130, 160);
                                loadPrefs();

                                settings.showLogo();

                                SoundSettings.init();
                        }
		}
		
		/**
		 * Informs the current screen that the application is paused.
		 */
		public final void pauseApp()
		{
			// Ignore if we're already in a pause state.
			if ( paused ) return;
			paused = true;
			
			// If there's a current screen, inform it that we're in a "paused" state.
			try
			{
				// Index 0 of screenStack is the top screen. firstElement throws
				// NoSuchElementException on an empty stack, which is taken to mean there is no
				// screen.
				Screen current = (Screen)screenStack.firstElement();
				current.onPause();
			}
			catch ( NoSuchElementException e )
			{}
		}
		
		/**
		 * Unpauses the system, then informs the current screen that we're running and redraws it.
		 */
		public final void resumeApp()
		{
			// Ignore if we're already resumed.
			if ( !paused ) return;
			paused = false;
			
			// If there's a current screen, inform it that we're in a non-paused state.
			try
			{
				Screen current = (Screen)screenStack.firstElement();
				current.onResume();

				// Sets dirty so the whole visible stack is redrawn, not just the top.
				requestRepaint();
			}
			catch ( NoSuchElementException e )
			{}
		}
		
		/**
		 * Closes down our app.  Doesn't do anything particular.
		 * 
		 * @param unconditional true if the platform MUST shut down immediately
		 */
		public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException
		{
		}
		
		/**
		 * Obtains the current screen.
		 * @return The Screen instance which is currently being displayed.
		 */
		public final static Screen currentScreen()
		{
			try
			{
				Screen current = (Screen)screenStack.firstElement();
				return current;
			}
			catch ( NoSuchElementException e )
			{
				return null;
			}
		}
		
		/**
		 * Determines whether a given Screen is the current screen.
		 * @param name A string identifying the screen.
		 * @return true if the screen is currently being displayed
		 */
		public final static boolean isCurrent( String name )
		{
			try
			{
				Screen screen = (Screen)screens.get( name );
				// An unregistered name gives null, which never matches because only non-null
				// screens are pushed.
				if ( screen == screenStack.firstElement() )
					return true;
				else
					return false;
			}
			catch ( NoSuchElementException e )
			{
				return false;
			}
		}
		
		/**
		 * Informs our MIDlet of the existance of a new screen.  The given name is used to associate the Screen object
		 * with the specified name.  If there is another object with that name, the previous registrant is forgotten.
		 * @param screen the screen to be registered
		 * @param name the name by which the screen is identified.
		 */
		public final static void register( Screen screen, String name )
		{
			// Hashtable rejects a null name or screen with a NullPointerException.
			screens.put( name, screen );
		}
		
		/**
		 * Hides the current screen and displays the specified.
		 * @param name the visual identifer of the screen, as passed to register()
		 * @param data an object to be handed off to the new screen's "enter" method
		 * @see register()
		 */
		public final static synchronized void showScreen( String name, Object data )
		{
			// Hide the previous screen.
			try
			{
				// The hidden screen stays on the stack, so goBack can return to it. An empty stack
				// is skipped by the catch.
				Screen screen = (Screen)screenStack.firstElement();
				screen.hide();
			}
			catch ( Exception e )
			{}
			
			// Prepare to show the new one.
			Screen screen = (Screen)screens.get(name);
			// An unregistered name pushes nothing, leaving the screen just hidden on top.
			if ( screen != null )
			{
				// enter runs before opaque is tested, since screens set opaque in enter.
				screen.enter( data );
				screen.prepare();
				screenStack.insertElementAt( screen, 0 );
				if ( screen.opaque )
					screen.drawBackground( backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight() );
				screen.show();
				
				// Does not set dirty, so paint renders only the new top screen.
				repaint2();
			}
		}
		
		/**
		 * Restores the previous screen in the stack.
		 */
		public final static synchronized void goBack()
		{
			try
			{
				Screen temp = (Screen)screenStack.firstElement();
				temp.hide();
				// Read before removal: if the leaving screen was opaque, the nearest opaque screen
				// below must redraw the back buffer.
				boolean needsBackground = temp.opaque;
				screenStack.removeElement( temp );
				temp.onDestroy();
				temp = null;
				System.gc();
				// If the stack is now empty this throws and the catch ends the call. The old
				// screen is already destroyed and nothing new is shown.
				Screen screen = (Screen)screenStack.firstElement();
				screen.prepare();

				if ( needsBackground )
				{
					int length = screenStack.size();
					// Scans from the top down, so the first opaque screen found is the nearest one
					// under the new top.
					for ( int i = 0; i < length; i++ )
					{
						Screen below = (Screen)screenStack.elementAt( i );
						if ( below.opaque )
						{
							below.drawBackground( backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight() );
							break;
						}
					}
				}
				
				screen.show();
				requestRepaint();
				
			}
			catch ( Exception e )
			{
			}
		}
		
		/**
		 * Hides the current screen and displays the specified, removing the current screen from the stack.
		 * @param name the visual identifer of the screen, as passed to register()
		 * @param data an object to be handed off to the new screen's "enter" method
		 * @see register()
		 */
		public final static synchronized void replaceScreen( String name, Object data )
		{
			// Hide the previous screen.
			try
			{
				Screen temp = (Screen)screenStack.firstElement();
				temp.hide();
				// Unlike showScreen, the current screen is destroyed, so goBack will not return to
				// it.
				screenStack.removeElement( temp );
				temp.onDestroy();
				temp = null;
				System.gc();
			}
			catch ( Exception e )
			{
			}
			
			// Prepare to show the new one.
			Screen screen = (Screen)screens.get(name);
			if ( screen != null )
			{
				screen.enter( data );
				screen.prepare();
				screenStack.insertElementAt( screen, 0 );
				if ( screen.opaque )
					screen.drawBackground( backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight() );
				screen.show();

                                requestRepaint();
			}
		}
		
		/**
		 * Hides the current screen and resets the stack, then displays the specified screen.
		 * @param name the visual identifer of the screen, as passed to register()
		 * @param data an object to be handed off to the new screen's "enter" method
		 * @see register()
		 */
		public final static synchronized void resetToScreen( String name, Object data )
		{
			// Remove all screens.
			try
			{
				// An exception from any hide or onDestroy ends the loop, leaving the remaining
				// screens on the stack.
				while ( screenStack.size() > 0 )
				{
					Screen temp = (Screen)screenStack.firstElement();
					temp.hide();
					screenStack.removeElement( temp );
					temp.onDestroy();
				}

				System.gc();
			}
			catch ( Exception e )
			{
			}
			
			// Prepare to show the new one.
			Screen screen = (Screen)screens.get(name);
			if ( screen != null )
			{
				screen.enter( data );
				screen.prepare();
				screenStack.insertElementAt( screen, 0 );
				if ( screen.opaque ) screen.drawBackground( backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight() );
				screen.show();
				
				requestRepaint();
			}
		}
		
		/**
		 * Requests the periodic tick events that drive things like animation.  The timer is created by the first
		 * request; every request must be balanced by a call to stopTimer().
		 */
		public final static void startTimer()
		{
			// Starts the timer.
			if (pauseCount == 0)
			{
				// A timer exists only while pauseCount is above zero. It is built on the step from
				// 0 to 1 and ticks every 200 ms after a 200 ms delay, five times a second.
				timer = new Timer();
				timer.schedule( new TimerTask()
                                {
                                        public final void run()
                                        {
                                                // Does nothing if the count has dropped to zero by
                                                // the time the task runs.
                                                if ( pauseCount <= 0 ) return;
                                                for ( int i = 0; i < screenStack.size(); i++ )
                                                {
                                                        Screen temp = (Screen)screenStack.elementAt( i );
                                                        // Ticks go from the top screen down. A screen
                                                        // returning true keeps the tick from the screens
                                                        // below it.
                                                        if ( temp.tick() ) break;
                                                }
                                        }
                                }, 200, 200 );
			}
			
			// Count the request so the timer is only stopped after the last one is released.
			pauseCount++;
		}
		
		/**
		 * The timer is reduced by one by this function, until the pause count hits zero then all events are disabled.
		 * 
		 * @see startTimer
		 */
		public final static void stopTimer()
		{
			// Guard against the possibility of sending more stop requests than start requests.
			if (pauseCount > 0)
			{
				pauseCount--;
				
				// If the system is pausing, then cancel the timer.
				if (pauseCount <= 0)
				{
					pauseCount = 0;
					// A cancelled java.util.Timer cannot be rescheduled, so the next startTimer
					// builds a new one.
					timer.cancel();
					timer = null;
				}
			}
		}
		
		/**
		 * Tells the platform that the application has exited.
		 */
		public final static void exitApp()
		{
			// notifyDestroyed does not call destroyApp; the platform just ends the MIDlet.
			midlet.notifyDestroyed();
		}
		
		/**
		 * Maps phone keys to generic key codes.
		 * 
		 * @param keyCode the phone key
		 * @return one of the KEY_ values, or 0 if the key is not used
		 */
		public final static int mapKey( int keyCode )
		{
			// Fixed key codes are checked first, so these keys never reach getGameAction. FIRE and
			// code -23 both give KEY_GAME_B.
			switch ( keyCode )
			{
			case -23:
				return KEY_GAME_B;
			case -7:  // Right soft key.
				return KEY_RIGHT;
			case -6:  // Left soft key.
				return KEY_LEFT;
			
			// Alphanumerics.
			case '#':
                                return KEY_11;
			case '0':
				return KEY_10;
			case '1':
				return KEY_1;
			case '2':
				return KEY_2;
			case '3':
				return KEY_3;
			case '4':
				return KEY_4;
			case '5':
				return KEY_5;
			case '6':
				return KEY_6;
			case '7':
				return KEY_7;
			case '8':
				return KEY_8;
			case '9':
				return KEY_9;
			case '*':
				return KEY_STAR;
			
			// The remaining keys are mapped through their game actions.
			default:
				switch ( canvas.getGameAction( keyCode ) )
				{
				case Canvas.UP:
					return KEY_NAVIGATE_UP;
				case Canvas.DOWN:
					return KEY_NAVIGATE_DOWN;
				case Canvas.LEFT:
					return KEY_NAVIGATE_LEFT;
				case Canvas.RIGHT:
					return KEY_NAVIGATE_RIGHT;
				case Canvas.FIRE:
					return KEY_GAME_B;
				}
				
				// If we get here, then no key was detected.
				return 0;
			}
		}

		static public final int screenWidth()
		{
			// Only valid after startApp has created the canvas; before that, canvas is null.
			return instance.canvas.getWidth();
		}

		static public final int screenHeight()
		{
			return instance.canvas.getHeight();
		}

		/**
		 * The canvas which hosts the application's graphics.  Screens do not receive direct input from the phone
		 * but through this class, which forwards updates to the current screen for processing.
		 */
		static class ScreenCanvas extends Canvas
		{
			/**
			 * Whether the screen should be repainted at the next update cycle.
			 */
			public boolean dirty;
			
			/**
			 * Switches the canvas to full screen mode.
			 */
			ScreenCanvas()
			{
				// Full screen mode removes the title and command areas, so getWidth and getHeight
				// report the whole display.
				setFullScreenMode( true );
			}
			
			/**
			 * Renders the current screen.  If the screen was recently switched, then all the screens are assumed to 
			 * be invalid and are redrawn.
			 */
			public final void paint(Graphics g)
			{
                                // Any exception silently ends this frame. With an empty stack
                                // while dirty, elementAt(0) throws and nothing is drawn, though
                                // dirty has already been cleared.
                                try
                                {
                                        // If we've changed screens, then need to repaint all.
                                        if ( dirty )
                                        {
                                                // Rebuild the back buffer.
                                                dirty = false;

                                                // First find the lowest opaque screen.
                                                int i = 0;
                                                // Walks down from the top to the first opaque
                                                // screen, stopping at the bottom one if none is
                                                // opaque. The loop below then paints from there back
                                                // up to index 0, so the top screen is drawn last.
                                                while ( i < screenStack.size() - 1 )
                                                {
                                                        if ( ((Screen)screenStack.elementAt(i)).opaque ) break;
                                                        i++;
                                                }

                                                // Render all.  Now they're valid.
                                                for ( int j = i; j >= 0; j-- )
                                                        ((Screen)screenStack.elementAt(j)).render( g, true );
                                        }
                                        else
                                        {
                                                // Render only the top.
                                                Screen screen = currentScreen();

                                                // currentScreen is null only with an empty stack.
                                                // The back buffer and loading bar are drawn instead.
                                                if (screen != null)
                                                        screen.render(g, false);
                                                else
                                                {
                                                        // Just draw the back buffer as a background and paint the loading bar on top.
                                                        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                                                        drawBar(g);
                                                }
                                        }
                                }
                                catch ( Exception e )
                                {
                                }
			}
			
			/**
			 * Forwards all key input to the top screen.
			 */
			public final void keyPressed( int keyCode )
			{
                                try
                                {
                                        // Keys that map to 0 are dropped. Screens are offered the
                                        // key from the top down until one returns true.
                                        int key = bluelava.mapKey( keyCode );
                                        if ( key != 0 )
                                        {
                                                // Give the key event to every screen until one accepts it.
                                                int j = screenStack.size();
                                                for ( int i = 0; i < j; i++ )
                                                        if ( ((Screen)screenStack.elementAt(i)).handleKey( key ) )
                                                                break;
                                        }
                                }
                                catch ( Exception e )
                                {
                                }
			}

			/**
			 * Sends keyReleased events to the foremost screen which intercepts the event.
			 * @param keyCode The phone-specific keycode
			 */
			public final void keyReleased( int keyCode )
			{
				int key = bluelava.mapKey( keyCode );
				if ( key != 0 )
				{
					int j = screenStack.size();
					for ( int i = 0; i < j; i++ )
						if ( ((Screen)screenStack.elementAt(i)).onKeyReleased( key ) )
							break;
				}
			}
			
			public final void showNotify()
			{
			}

			public final void hideNotify()
			{
			}
		}

		// Some wrapper functions.

		static public final void repaint2()
		{
			canvas.repaint();
			// serviceRepaints blocks until the pending paint has run, so the frame is drawn by the
			// time this returns.
			canvas.serviceRepaints();
		}

		static public final void requestRepaint()
		{
			// dirty makes the next paint rebuild from the lowest opaque screen up instead of
			// drawing only the top.
			canvas.dirty = true;
			repaint2();
		}
		
		
		/////////////////////////////////////////////////////////////////////////////////////////////
		// Preferences
		/////////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Attempts to read saved data from persistent storage and pass it along to the SaveData instance.
		 */
		static public final void loadPrefs()
		{
			// Try to load data from persistant storage. If any exceptions occur,
			// restore defaults.
			try
			{
				// Open the record store, and obtain preference records.
				RecordStore store = RecordStore.openRecordStore("prefs", true);
				// create is true, so the first run gets an empty store; getRecord(1) then throws
				// and the catch installs defaults. A short or corrupt record fails the same way
				// with an EOFException.
				byte[] data = store.getRecord(1);
				
				// Create a data input stream out of a byte array input stream. 
				// The preferences are loaded by SaveData's loader. Be sure to free
				// all the streams and close the store, as required.
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				settings.load(input);
				input.close();
				store.closeRecordStore();
			}
			catch ( Exception e )
			{
				// Upon any exception, recreate default settings.
				settings.resetAll();
			}
		}

		/**
		 * Prepares a SaveData to serialize its current state to persistent storage.
		 */
		static public final void savePrefs()
		{
			// Try to save the current state to persistent storage.
			try
			{
				// Create a byte array output stream to store all the data.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bytes);
				
				// Save the data to the data output stream. Be sure to convert the
				// output stream to a byte array, close the streams, and free them.
				settings.save(output);
				
				// Closed before toByteArray so every written byte is in the array.
				output.close();
				byte[] data = bytes.toByteArray();
				bytes.close();
				
				// Try to open the record store for settings. If the record store
				// doesn't exist, then create it.
				RecordStore store = RecordStore.openRecordStore("prefs", true);
				// Record 1 is the first ID addRecord hands out in a new store, and it is the
				// record loadPrefs reads.
				try
				{
					// If the preference record exists, then update it. if not,
					// an exception will be raised and the record will be added.
					store.setRecord( 1, data, 0, data.length);
				}
				catch (InvalidRecordIDException e)
				{
					// If the record doesn't exist
					store.addRecord( data, 0, data.length );
				}
				// Any failure is dropped silently; nothing tells the caller whether the save
				// happened.
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////
		// Loading bar
		/////////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Prepares a small, simple loading bar and starts the bouncing animation at the bottom of the screen.
		 */
		static public final void initBar()
		{
			barVisible = true;
			barPosition = 0;
			barDirection = 1;
			
			// Calculate just once, since it's expensive.
			int screenWidth = screenWidth();
			// Eight segments fit the width minus a 4 pixel margin, and the leftover is split
			// between both sides. On a 130 pixel screen, 126 / 8 gives 15 pixel segments, a 120
			// pixel track and barX = 5.
			barSegments = (screenWidth - 4) / 8;
			barX = (screenWidth - barSegments * 8) / 2;
			barY = screenHeight() - 6;
		}
		
		/**
		 * Disables the loading bar.
		 */
		static public final void hideBar()
		{
			barVisible = false;
		}

		/**
		 * Redraws the screen and moves the loading bar one step, bouncing at its ends.
		 */
		static public final void moveBar()
		{
			// Repaints before the step, so the frame drawn shows the previous position.
			repaint2();

			// barPosition bounces over 0 to 7: after 7 comes 6 and after 0 comes 1, so each end
			// shows for one frame.
			barPosition += barDirection;
			if (barPosition >= 8)
			{
				barPosition = 6;
				barDirection = -1;
			}
			if (barPosition < 0)
			{
				barPosition = 1;
				barDirection = 1;
			}
		}

		/**
		 * Draws the loading bar if it is visible.
		 */
		static public final void drawBar(Graphics g)
		{
			if (barVisible)
			{
				g.setColor(64, 64, 128);
				g.fillRect(barX, barY, barSegments * 8, 3);
				g.setColor(192, 192, 255);
				// The highlight is one segment wide. At position 7 it ends exactly at the track
				// end, barX + 8 * barSegments.
				g.fillRect(barX + barPosition * barSegments, barY, barSegments, 3);
			}
		}
		
		/**
		 * Determines whether the game is allowed to connect out.
		 * @return always true
		 */
		public final static boolean isEnabled()
		{
			return true;
		}

		/**
		 * Sets the URL to open when the application exits, then exits.
		 * @param urlString
		 */
		static public final void openUrl( String urlString )
		{
                        try
			{
				System.out.println( "url is " + urlString );
				com.sprintpcs.util.System.setExitURI(urlString);
				// If setting the exit URI throws, exitApp is skipped and the application keeps
				// running.
				exitApp();
			}
			catch(Exception ex)
			{
			}
		}		
}
