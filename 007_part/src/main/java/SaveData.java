/*
 * Sets up the shared game state and persists it. The constructor loads the fonts into Renderer,
 * creates the two menu styles and registers every screen under the name the rest of the program
 * passes to showScreen, replaceScreen or resetToScreen. save and load write and read the
 * GameScreen records and settings plus the sound flag as one fixed sequence of fields, which
 * bluelava.savePrefs and loadPrefs move to and from record 1 of the "prefs" record store.
 * resetMode clears the records of the current gameMode only; resetAll restores every default.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is responsible for persisting settings to the phone.
 */
public final class SaveData
{
	/**
	 * Loads the fonts and menu styles and registers the screens.
	 */
	public SaveData()
	{
		// Load fonts.
		Renderer.textFont   = new BitmapFont( "/a3.fnt" );
		Renderer.titleFont  = new BitmapFont( "/a5.fnt" );
		Renderer.bodyFont   = new BitmapFont( "/a8y.fnt" );
		// labelFont and scoreFont reuse the bodyFont object, so only three font files are loaded.
		Renderer.labelFont  = Renderer.bodyFont;
		Renderer.scoreFont  = Renderer.bodyFont;
		
		// Setup the menu.
		Menu.create( Renderer.titleFont, Renderer.titleFont, Renderer.titleFont, 0x4080FF, 0x000000, 0xFFB040, "basic" );
		// Differs from the "basic" style only in the last color argument.
		Menu.create( Renderer.titleFont, Renderer.titleFont, Renderer.titleFont, 0x4080FF, 0x000000, 0x000000, "visit" );
		
		// Register the screens.
		bluelava.register( new SplashScreen(),     "JMDTlogo"   );
		bluelava.register( new CreditsScreen2(),    "ttclegal"   );
		bluelava.register( new ArcadeDemoScreen(), "arcadedemo"   );
		bluelava.register( new AboutScreen(),      "arcadeabout");

		bluelava.register( new MainMenuScreen(),   "mainmenu"   );
		bluelava.register( new RecordsScreen(),    "records"    );
		bluelava.register( new HelpScreen(),       "help"       );
		bluelava.register( new OptionsScreen(),    "options"    );
		bluelava.register( new ClearScoresScreen(),"clearscores");

		bluelava.register( new GameSelectScreen(), "gameselect" );
		bluelava.register( new GameScreen(),       "tetris"     );
		bluelava.register( new PauseScreen(),      "paused"     );

		bluelava.register( new WebsiteScreen(),    "website"    );
		bluelava.register( new BuyScreen(),        "demoover"   );
		bluelava.register( new UnavailableScreen(),"unavail"    );
		bluelava.register( new ExitConfirmScreen(),"exitconfirm");
		// A second ExitConfirmScreen, built with ExitConfirmScreen.endGame, gets its own name, so
		// "exitconfirm" and "endgameconfirm" reach separate objects.
		bluelava.register( new ExitConfirmScreen( ExitConfirmScreen.endGame ), "endgameconfirm");
		bluelava.register( new CreditsScreen(),    "about"      );
		bluelava.register( new DemoPurchaseScreen(), "buydemo" );
	}
	
	/**
	 * Displays the logo of the publisher.
	 */
	public final void showLogo()
	{
		// startApp calls this after loadPrefs, so the registrations above must already exist; an
		// unknown name would only hide the current screen.
		bluelava.showScreen( "JMDTlogo", null );
	}
	
	/**
	 * Loads the saved records and settings.
	 */
	public final void load( DataInputStream stream ) throws IOException
	{
		// The read order must match save exactly: ten ints, a boolean, a byte, a boolean, a byte,
		// 44 bytes in all. Changing one method without the other shifts every later field.
		GameScreen.marathonScore = stream.readInt();
		GameScreen.marathonLevel = stream.readInt();
		GameScreen.marathonFourLineClears = stream.readInt();
		GameScreen.marathonBestLines = stream.readInt();
		GameScreen.marathonLines = stream.readInt();
		GameScreen.ultraScore = stream.readInt();
		GameScreen.ultraLevel = stream.readInt();
		GameScreen.ultraLines = stream.readInt();
		GameScreen.fortyLinesScore = stream.readInt();
		GameScreen.fortyLinesTime = stream.readInt();
		// A shorter record makes a read throw, and loadPrefs then calls resetAll, overwriting
		// whatever was read before the failure.
		SoundSettings.setSoundOn( stream.readBoolean() );
		// Stored with writeByte, so only the low 8 bits survive a save and load.
		GameScreen.gameMode = stream.readByte();
		GameScreen.ghost = stream.readBoolean();
		GameScreen.startLevel = stream.readByte();
	}

	/**
	 * Saves the records and settings.
	 */
	public final void save( DataOutputStream stream ) throws IOException
	{
		// Written in the same order load reads.
		stream.writeInt(GameScreen.marathonScore);
		stream.writeInt(GameScreen.marathonLevel);
		stream.writeInt(GameScreen.marathonFourLineClears);
		stream.writeInt(GameScreen.marathonBestLines);
		stream.writeInt(GameScreen.marathonLines);
		stream.writeInt(GameScreen.ultraScore);
		stream.writeInt(GameScreen.ultraLevel);
		stream.writeInt(GameScreen.ultraLines);
		stream.writeInt(GameScreen.fortyLinesScore);
		stream.writeInt(GameScreen.fortyLinesTime);
		stream.writeBoolean( SoundSettings.isSoundOn() );
		stream.writeByte(GameScreen.gameMode);
		stream.writeBoolean(GameScreen.ghost);
		stream.writeByte(GameScreen.startLevel);
	}
	
	/**
	 * Clears the high scores for the current game mode, leaving all other modes unaffected.
	 */
	public final void resetMode()
	{
		// Each gameMode value owns one group of fields, the same groups RecordsScreen reads. Any
		// other value clears nothing.
		switch ( GameScreen.gameMode )
		{
			case 0:
				GameScreen.marathonScore = 0;
				GameScreen.marathonLevel = 0;
				GameScreen.marathonLines = 0;
				GameScreen.marathonFourLineClears = 0;
				GameScreen.marathonBestLines = 0;
				break;
			case 1:
				GameScreen.ultraScore = 0;
				GameScreen.ultraLevel = 0;
				GameScreen.ultraLines = 0;
				break;
			case 2:
				GameScreen.fortyLinesScore = 0;
				// The time record resets to 9999, not 0, both here and in resetAll.
				GameScreen.fortyLinesTime = 9999;
				break;
		}
	}
	
	/**
	 * Clears the high scores and settings.
	 */
	public final void resetAll()
	{
		// loadPrefs calls this when no record can be read, so these are also the values of a first
		// start: sound on, gameMode 0, ghost on, startLevel 1.
		GameScreen.marathonScore = 0;
		GameScreen.marathonLevel = 0;
		GameScreen.marathonLines = 0;
		GameScreen.marathonFourLineClears = 0;
		GameScreen.marathonBestLines = 0;
		GameScreen.ultraScore = 0;
		GameScreen.ultraLevel = 0;
		GameScreen.ultraLines = 0;
		GameScreen.fortyLinesScore = 0;
		GameScreen.fortyLinesTime = 9999;
		SoundSettings.setSoundOn( true );
		GameScreen.gameMode = 0;
		GameScreen.ghost = true;
		GameScreen.startLevel = 1;
	}
}
