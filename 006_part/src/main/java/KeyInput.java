/*
 * A full-screen game canvas that turns device key events into bit masks, keeps a short per-tick
 * key history, loads a string table from a resource, and paints the current game screen along with
 * its sliding needs and skills panels. keyPressed and keyReleased add bits between ticks,
 * advanceKeyState moves the history forward and clears the per-tick masks, and getKeyState reads
 * the result. loadImages must run before renderFrame, because updateSlide and the panel drawers
 * use the images it loads and the slide position it sets. The static instance must be assigned
 * before paint reaches renderFrame.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class KeyInput extends GameCanvas
{
	/**
	 * One-shot flag: when set, the next hideNotify clears it instead of calling setActive(true).
	 */
	public boolean skipHide = false;

	/**
	 * paint calls renderFrame through this reference, and the panel drawers take the screen height
	 * from it.
	 */
	public static KeyInput instance;

	/**
	 * paint draws game content only while this is true; otherwise only the strip from y=208
	 * downwards is filled.
	 */
	public boolean active;

	public KeyInput()
	{
		super( false );

		setFullScreenMode( true );

		keyHistory = new int[ 3 ];
	}

	private byte[][] strings;

	/**
	 * Per need: x, and the y of the bar's bottom edge measured from the needs panel's top.
	 */
	private final static int[][] needBarOffsets = { { 16, 21 }, { 38, 21 }, { 57, 21 }, { 77, 21 }, { 100, 21 }, { 121, 21 } };

	/**
	 * Per skill (indices 6 to 10): x, and a y base measured from the skills panel's top.
	 */
	private final static int[][] skillBarOffsets = { { 18, 25 }, { 42, 25 }, { 69, 25 }, { 94, 25 }, { 119, 25 } };

	public final void loadImages()
	{
			needsPanelBg = IsoUtil.loadImage( "panels/NeedsPanel_BG", true );
			skillsPanelBg = IsoUtil.loadImage( "panels/SkillsPanel_BG", true );
			softkeyPanel = IsoUtil.loadImage( "panels/softkey_panel", true );
			needsBarsImage = IsoUtil.loadImage( "panels/Needs_bars_ALL", true );
			beadImage = IsoUtil.loadImage( "panels/Skills_Bead_all", true );
			gaugeImage = IsoUtil.loadImage( "panels/Skill_Gauge_strip", true );
			phoneImage = IsoUtil.loadImage( "in_game_menus/phone", true );

			swapOrder = true;

			// Starting at the full height with swapOrder true leaves the needs panel fully shown
			// and the skills panel pushed down out of place.
			slideOffset = needsPanelBg.getHeight();
	}

	// key state queue
	private int keyHistory[];

	/**
	 * Picks which panel slides in and which panel is drawn on top.
	 */
	private boolean swapOrder;
	/*
	 * [ 0 ] oldest
	 * [ 1 ] old
	 * [ 2 ] new
	 */
	public final void advanceKeyState( boolean clear )
	{
		// Slot 2 keeps currently held keys unless clear is set, so a key that stays held keeps
		// reappearing in the older slots.
		for ( int i = 0; i < 2; ++i ) {
			keyHistory[ i ] = keyHistory[ i + 1 ];
		}

		if ( clear ) {
			keyHistory[ 2 ] = 0;
		}

		releasedKeys = 0;
		pressedKeys = 0;
	}

	/**
	 * Returns 2 if the key was pressed and released within this tick. Otherwise the result depends
	 * on the bit in slots 0 and 1: set in both gives 8, set only in slot 0 gives 4, set only in
	 * slot 1 gives 2, and set in neither gives 1.
	 */
	public final int getKeyState( int keyCode )
	{
		// pressed and released since the last advance
		if ( ( ( pressedKeys & releasedKeys ) & keyCode ) != 0 ) {
			return 2;
		}

		boolean old = ( ( keyHistory[ 1 ] & keyCode ) != 0 );
		boolean neu = ( ( keyHistory[ 0 ] & keyCode ) != 0 );

		int ret = 0;
		if ( neu ) {
			ret = old ? 8 : 4;
		}
		else {
			ret = old ? 2 : 1;
		}

		return ret;
	}

	/**
	 * Overrides Canvas.getGameAction to return the game's own bit masks. For example, KEY_NUM2 and
	 * Canvas.UP both give 1, and KEY_NUM5 and FIRE both give 256. Keys that match nothing give 0.
	 */
	public final int getGameAction( int keyCode )
	{
		int ret = 0;

		// map key codes to the game's key bits
		switch ( keyCode ) {
			case KEY_RSK:
				ret |= 1024;
			break;

			case KEY_LSK:
				ret |= 512;
			break;

			case Canvas.KEY_NUM2:
				ret |= 1;
			break;

			case Canvas.KEY_NUM8:
				ret |= 2;
			break;

			case Canvas.KEY_NUM4:
				ret |= 4;
			break;

			case Canvas.KEY_NUM6:
				ret |= 8;
			break;

			case Canvas.KEY_NUM5:
				ret |= 256;
			break;

			case Canvas.KEY_STAR:
				ret |= 8192;
			break;
			case Canvas.KEY_POUND:
				ret |= 4096;
			break;
			case Canvas.KEY_NUM0:
				ret |= 2048;
			break;

			case Canvas.KEY_NUM1:
				ret |= 16;
			break;

			case Canvas.KEY_NUM3:
				ret |= 32;
			break;

			case Canvas.KEY_NUM9:
				ret |= 128;
			break;

			case Canvas.KEY_NUM7:
				ret |= 64;
			break;
		}
		
		// fall back to the device's game actions
		if ( ret == 0 ) {
			ret = super.getGameAction( keyCode );

			switch ( ret ) {
				case Canvas.LEFT:
					ret = 4;
				break;

				case Canvas.RIGHT:
					ret = 8;
				break;

				case Canvas.UP:
					ret = 1;
				break;

				case Canvas.DOWN:
					ret = 2;
				break;

				case Canvas.FIRE:
					ret = 256;
				break;

				case Canvas.GAME_A:
					ret = 16;
				break;

				case Canvas.GAME_B:
					ret = 32;
				break;

				case Canvas.GAME_C:
					ret = 64;
				break;

				case Canvas.GAME_D:
					ret = 128;
				break;

				default:
					ret = 0;
			}
		}

		return ret;
	}

	/**
	 * True for the value 2 from getKeyState, so it covers a tap within this tick as well as a bit
	 * set only in history slot 1.
	 */
	public final boolean isPressed( int key )
	{
		return ( getKeyState( key ) == 2 );
	}

	/**
	 * Bits pressed and bits released since the last advanceKeyState; getKeyState combines them to
	 * detect taps.
	 */
	private int pressedKeys;
	private int releasedKeys;

	/**
	 * Format: a short giving the count, then that many modified-UTF-8 strings. Each string is
	 * stored as bytes in the platform default charset. An IOException is swallowed and leaves the
	 * table as far as it had been filled.
	 */
	public final void loadStrings()
	{
		try {
			DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/s" ) );

			final int num = in.readShort();

			strings = new byte[ num ][];

			for ( int i = 0; i < strings.length; ++i ) {
				strings[ i ] = in.readUTF().getBytes();
			}

			in.close();
		}
		catch ( IOException e ) {
		}
	}

	public final String getString( int i )
	{
		return new String( strings[ i ] );
	}

	private Image needsBarsImage;

	private Image needsPanelBg;

	private Image phoneImage;

	private Image beadImage;

	private Image gaugeImage;

	private Image skillsPanelBg;

	private Image softkeyPanel;

	/**
	 * Stays within 0 to needsPanelBg's height and drives both panels' vertical positions in
	 * opposite directions.
	 */
	private int slideOffset;

	public final synchronized void paint( Graphics gg )
	{
		try
		{
			gg.setColor( 0x54578E );
			// Fills from y=208 to the bottom of the screen before anything else is drawn.
			gg.fillRect( 0, 208, getWidth(), getHeight() );

			if ( active )
			{
				if ( SimsApp.backgroundImage != null && SimsApp.game.screen != 9 && SimsApp.game.screen != 10 ) {
					gg.drawImage( SimsApp.backgroundImage, 0, 0, 20 );
				}

				// Screen 7 draws the selected sim and the first portrait and icon, then falls
				// through to the HUD.
				switch( SimsApp.game.screen ) {
					case 7:
						if ( SimsApp.game.selectedSim != null ) {
							SimsApp.game.selectedSim.drawAt( gg, 52, 40 );
						}

						gg.drawImage( SimsApp.portraits[ 0 ], SimsApp.portraitPos[ 0 ][ 0 ], SimsApp.portraitPos[ 0 ][ 1 ], 20 );
						gg.drawImage( SimsApp.skillIcons[ 0 ], SimsApp.skillIconPos[ 0 ][ 0 ], SimsApp.skillIconPos[ 0 ][ 1 ], 20 );

					// fall-through
					case 5:
					case 6:
					case 17:
					{
						Resources.drawHud( gg );
					}
					break;

					case 9:
					case 10:
					{
						Lot.instance.render( gg );
						instance.renderFrame( gg );
						Lot.instance.drawTooltip( gg );

						Resources.drawHud( gg );

						// Flag bit 4 shows a progress bar over the lot view.
						if ( ( SimsApp.game.flags & 4 ) != 0 ) {
							IsoUtil.drawProgress( gg, SimsApp.game.progress, 123, 122, 0xFBED05, 40 );
						}
					}
					break;

					case 11:
					case 12:
					case 13:
					{
						if ( SimsApp.phoneImage != null ) {
							gg.drawImage( SimsApp.phoneImage, SimsApp.phoneX, SimsApp.phoneY, 20 );
						}

						for ( int i = 0; i < 6; ++i ) {
							if ( SimsApp.portraits[ i ] != null ) {
								gg.drawImage( SimsApp.portraits[ i ], SimsApp.portraitPos[ i ][ 0 ], SimsApp.portraitPos[ i ][ 1 ], 20 );
							}

							if ( SimsApp.skillIcons[ i ] != null ) {
								gg.drawImage( SimsApp.skillIcons[ i ], SimsApp.skillIconPos[ i ][ 0 ], SimsApp.skillIconPos[ i ][ 1 ], 20 );
							}
						}

						if ( SimsApp.game.screen == 12
							|| SimsApp.game.screen == 13 ) {
							SimsApp.game.selectedSim.drawAt( gg, 12, 100 );
							SimsApp.game.moodMeter.drawAt( gg, 100, 100 );
						}

						Resources.drawHud( gg );
					}
					break;

					default:
					break;
				}

				// Screen 14 draws only widgets 17 and 18; every other screen draws all 19 slots in
				// index order, so later slots cover earlier ones.
				if ( SimsApp.game.screen == 14 )
				{
					if ( SimsApp.game.widgets[ 17 ] != null )
						SimsApp.game.widgets[ 17 ].draw( gg );

					if ( SimsApp.game.widgets[ 18 ] != null )
						SimsApp.game.widgets[ 18 ].draw( gg );
				}
				else
				{
					for ( int i = 0; i < 19; ++i )
					{
						if ( SimsApp.game.widgets[ i ] != null )
						{
							SimsApp.game.widgets[ i ].draw( gg );
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
		}

		gg.translate( gg.getTranslateX(), gg.getTranslateY() );
	}

	private static final int KEY_RSK = -7;
	private static final int KEY_LSK = -6;

	/**
	 * A press records its mask both in the per-tick pressed set and in the live history slot 2.
	 */
	public final void keyPressed( int keyCode )
	{
		// on screen 11, ignore softkeys that have no widget
		if ( SimsApp.game.screen == 11 ) {
			if ( SimsApp.game.widgets[ 14 ] == null ) {
				if ( keyCode == KEY_LSK || getGameAction( keyCode ) == 256 ) {
					return;
				}
			}
			if ( SimsApp.game.widgets[ 15 ] == null ) {
				if ( keyCode == KEY_RSK ) {
					return;
				}
			}
		}

		final int keyMask = getGameAction( keyCode );
		pressedKeys |= keyMask;

		keyHistory[ 2 ] |= keyMask;
	}

	/**
	 * Releases are not filtered by screen 11, so releasing a swallowed key still records its bits
	 * in releasedKeys.
	 */
	public final void keyReleased( int keyCode )
	{
		final int keyMask = getGameAction( keyCode );
		releasedKeys |= keyMask;

		keyHistory[ 2 ] &= ~keyMask;
	}

	public final void showNotify()
	{
		SimsApp.game.setActive( false );
	}

	public final void hideNotify()
	{
		advanceKeyState( true );

		// Unless skipHide is set, or the screen is 15, hiding the canvas reactivates the game.
		if ( !skipHide ) {
			if ( SimsApp.game.screen != 15 ) {
				SimsApp.game.setActive( true );
			}
		}
		else {
			skipHide = false;
		}
	}

	public final void toggleSwapOrder()
	{
		swapOrder = !swapOrder;
	}

	/**
	 * The slide position advances before drawing. The panel drawn second covers the first, and the
	 * phone icon and softkey panel are drawn last, on top of both.
	 */
	public final void renderFrame( Graphics gg )
	{
		updateSlide();

		drawSkillGauge( gg );

		// draw needs/skills
		if ( swapOrder ) {
			drawNeedsBars( gg );
			drawSkillBeads( gg );
		}
		else {
			drawSkillBeads( gg );
			drawNeedsBars( gg );
		}

		drawPhoneIcon( gg );
	}

	private void drawNeedsBars( Graphics gg )
	{
		// The layout assumes a 160-pixel-tall screen; on a taller screen, everything moves down by
		// the extra height.
		final int screenOffset = Math.max( 0, instance.getHeight() - 160 );

		// The panel's bottom edge moves up as slideOffset grows. With slideOffset equal to the
		// panel height, the bottom sits just above the softkey panel.
		final int panelY = 160 + needsPanelBg.getHeight() - slideOffset - softkeyPanel.getHeight() + screenOffset;

		gg.drawImage( needsPanelBg, 0, panelY, Graphics.BOTTOM | Graphics.LEFT );

		for ( int i = 0; i <= 5; ++i )  {
			final int level = SimsApp.game.getNeedLevel( i );
			// divide rounding up, then subtract one
			int barNum = ( ( level * 10 ) + ( 5120 - 1 ) ) / 5120;
			// Example: level 2560 gives (25600+5119)/5120 = 5, then 4. Level 512 gives 1, then 0,
			// which is skipped.
			--barNum;

			if ( barNum <= 0 || barNum > 10 ) {
				continue;
			}

			final int top = barNum * 5;
			final Image img = needsBarsImage;
			int barOffsetX = 0 + needBarOffsets[ i ][ 0 ];
			int barOffsetY = panelY - needsPanelBg.getHeight() + needBarOffsets[ i ][ 1 ] - 15;

			final int[] clip = IsoUtil.saveClip( gg );
			gg.setClip( barOffsetX, barOffsetY, 5, 15 );

			// The strip holds 5-pixel frames side by side. Shifting it left by barNum*5 within the
			// 5x15 clip shows frame barNum.
			gg.drawImage( img, barOffsetX - top, barOffsetY, 20 );

			gg.setClip( clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );
		}
	}

	private void drawSkillGauge( Graphics gg )
	{
		final int screenOffset = Math.max( 0, instance.getHeight() - 160 );

		final int focusedSkillIndex = SimsApp.game.focusIndex;
		final Sim sim = SimsApp.game.selectedSim;

		// Dereferences selectedSim. The gauge sits 75 pixels above the sim's camera-relative
		// screen position.
		int[] worldPos = IsoUtil.toScreen( sim.tileX, sim.tileY );
		worldPos[ 0 ] -= Lot.instance.cameraX;
		worldPos[ 1 ] -= Lot.instance.cameraY;

		final int[] simOffset = sim.getOffset();

		final int imgOffsetX = simOffset[ 0 ] + worldPos[ 0 ];
		final int imgOffsetY = simOffset[ 1 ] + worldPos[ 1 ] - 75 + screenOffset;

		final int barIndex = focusedSkillIndex;

		// Only focus values 0 to 9 pick a 4-pixel frame from the gauge strip; any other value
		// draws nothing.
		if ( barIndex >= 0 && focusedSkillIndex >= 0 && focusedSkillIndex < 10 ) {
			final Image img = gaugeImage;

			final int width = 4;
			final int height = 11;

			final int[] clip = IsoUtil.saveClip( gg );
			gg.setClip( imgOffsetX, imgOffsetY, width, height );
			gg.drawImage( img, imgOffsetX - focusedSkillIndex * width, imgOffsetY, 20 );
			gg.setClip( clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );
		}
	}

	private void drawSkillBeads( Graphics gg )
	{
		final int screenOffset = Math.max( 0, instance.getHeight() - 160 );

		// This moves in the opposite direction to the needs panel: at slideOffset 0 it is fully
		// shown, and at full height it is pushed down by the panel height.
		final int panelY = 160 + slideOffset - softkeyPanel.getHeight() + screenOffset;

		gg.drawImage( skillsPanelBg, 0, panelY, Graphics.BOTTOM | Graphics.LEFT );

		for ( int i = 6; i <= 10; ++i ) {
			final int skillLevel = SimsApp.game.getSkillLevel( i );

			// Skill level 1 to 5 selects frame 0 to 4 of the 7x19 bead strip; level 0, or any
			// level above 5, draws nothing.
			final int barIndex = skillLevel - 1;

			if ( barIndex < 0 || barIndex >= 5 ) {
				continue;
			}

			final int[] skillBarOffset = skillBarOffsets[ i - 6 ];

			final Image img = beadImage;

			final int width = 7;
			final int height = 19;

			int imgOffsetX = 0 + skillBarOffset[ 0 ];
			// The bead's top sits 23 pixels above the offset point, measured from the panel's top
			// edge.
			int imgOffsetY = panelY - skillsPanelBg.getHeight() + skillBarOffset[ 1 ] - 19 - 4;

			final int[] clip = IsoUtil.saveClip( gg );
			gg.setClip( imgOffsetX, imgOffsetY, width, height );
			gg.drawImage( img, imgOffsetX - barIndex * width, imgOffsetY, 20 );
			gg.setClip( clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );
		}
	}

	private void drawPhoneIcon( Graphics gg )
	{
		final int screenOffset = Math.max( 0, instance.getHeight() - 160 );

		// The softkey panel is anchored by its bottom edge to the bottom of the 160-pixel layout.
		gg.drawImage( softkeyPanel, 0, 160 + screenOffset, Graphics.BOTTOM | Graphics.LEFT );

		final int index = SimsApp.game.phoneFrame;

		final int width = 18;
		final int height = 10;
		final Image img = phoneImage;

		int imgOffsetX = 106;
		int imgOffsetY = 150 + screenOffset;
		imgOffsetY -= 2;

		final int [] saveClip = IsoUtil.saveClip( gg );
		gg.setClip( imgOffsetX, imgOffsetY, width, height );
		// Shows frame phoneFrame of the 18x10 strip at x=106, two pixels above y=150 plus the
		// offset.
		gg.drawImage( img, imgOffsetX - index * width, imgOffsetY, 20 );
		gg.setClip( saveClip[ 0 ], saveClip[ 1 ], saveClip[ 2 ], saveClip[ 3 ] );
	}

	/**
	 * Moves 2 pixels per frame toward the full panel height when swapOrder is true and toward 0
	 * when it is false, clamped to that range.
	 */
	private void updateSlide()
	{
		if ( swapOrder ) {
			++slideOffset;
			++slideOffset;
		}
		else {
			--slideOffset;
			--slideOffset;
		}

		if ( slideOffset < 0 ) {
			slideOffset = 0;
		}

		if ( slideOffset > needsPanelBg.getHeight() ) {
			slideOffset = needsPanelBg.getHeight();
		}
	}
}
