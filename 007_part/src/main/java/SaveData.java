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
		// Label and score text reuse the body font instance, so only three font files are loaded.
		Renderer.labelFont  = Renderer.bodyFont;
		Renderer.scoreFont  = Renderer.bodyFont;
		
		// Setup the menu.
		Menu.create( Renderer.titleFont, Renderer.titleFont, Renderer.titleFont, 0x4080FF, 0x000000, 0xFFB040, "basic" );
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
		// A second ExitConfirmScreen object, built with ExitConfirmScreen.endGame and registered
		// under its own name.
		bluelava.register( new ExitConfirmScreen( ExitConfirmScreen.endGame ), "endgameconfirm");
		bluelava.register( new CreditsScreen(),    "about"      );
		bluelava.register( new DemoPurchaseScreen(), "buydemo" );
	}
	
	/**
	 * Displays the logo of the publisher.
	 */
	public final void showLogo()
	{
		bluelava.showScreen( "JMDTlogo", null );
	}
	
	/**
	 * Loads the saved records and settings.
	 */
	public final void load( DataInputStream stream ) throws IOException
	{
		// Fields are read in exactly the order and widths that save writes them: ten ints, a
		// boolean, a byte, a boolean and a byte, 44 bytes in all. Reordering either method shifts
		// every later field.
		GameScreen.boardX = stream.readInt();
		GameScreen.boardY = stream.readInt();
		GameScreen.cellSize = stream.readInt();
		GameScreen.offsetX = stream.readInt();
		GameScreen.offsetY = stream.readInt();
		GameScreen.boardWidth = stream.readInt();
		GameScreen.boardHeight = stream.readInt();
		GameScreen.pieceX = stream.readInt();
		GameScreen.pieceY = stream.readInt();
		GameScreen.gravityTick = stream.readInt();
		SoundSettings.setSoundOn( stream.readBoolean() );
		GameScreen.lastKey = stream.readByte();
		GameScreen.paused = stream.readBoolean();
		GameScreen.keyState = stream.readByte();
	}

	/**
	 * Saves the records and settings.
	 */
	public final void save( DataOutputStream stream ) throws IOException
	{
		// Must stay in step with load; see the layout described there.
		stream.writeInt(GameScreen.boardX);
		stream.writeInt(GameScreen.boardY);
		stream.writeInt(GameScreen.cellSize);
		stream.writeInt(GameScreen.offsetX);
		stream.writeInt(GameScreen.offsetY);
		stream.writeInt(GameScreen.boardWidth);
		stream.writeInt(GameScreen.boardHeight);
		stream.writeInt(GameScreen.pieceX);
		stream.writeInt(GameScreen.pieceY);
		stream.writeInt(GameScreen.gravityTick);
		stream.writeBoolean( SoundSettings.isSoundOn() );
		stream.writeByte(GameScreen.lastKey);
		stream.writeBoolean(GameScreen.paused);
		stream.writeByte(GameScreen.keyState);
	}
	
	/**
	 * Clears the high scores for the current game mode, leaving all other modes unaffected.
	 */
	public final void resetMode()
	{
		// Each lastKey value owns one group of fields, the same groups RecordsScreen reads. Any
		// other value clears nothing.
		switch ( GameScreen.lastKey )
		{
			case 0:
				GameScreen.boardX = 0;
				GameScreen.boardY = 0;
				GameScreen.offsetY = 0;
				GameScreen.cellSize = 0;
				GameScreen.offsetX = 0;
				break;
			case 1:
				GameScreen.boardWidth = 0;
				GameScreen.boardHeight = 0;
				GameScreen.pieceX = 0;
				break;
			case 2:
				GameScreen.pieceY = 0;
				// The second field of mode 2 restarts at 9999 rather than 0, as in resetAll.
				GameScreen.gravityTick = 9999;
				break;
		}
	}
	
	/**
	 * Clears the high scores and settings.
	 */
	public final void resetAll()
	{
		// loadPrefs also applies these defaults when the stored record is missing or unreadable.
		// They overwrite any fields that were loaded before the failure.
		GameScreen.boardX = 0;
		GameScreen.boardY = 0;
		GameScreen.offsetY = 0;
		GameScreen.cellSize = 0;
		GameScreen.offsetX = 0;
		GameScreen.boardWidth = 0;
		GameScreen.boardHeight = 0;
		GameScreen.pieceX = 0;
		GameScreen.pieceY = 0;
		GameScreen.gravityTick = 9999;
		SoundSettings.setSoundOn( true );
		GameScreen.lastKey = 0;
		GameScreen.paused = true;
		GameScreen.keyState = 1;
	}
}
