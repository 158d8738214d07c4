import javax.microedition.lcdui.Graphics;

/**
 * The game state: the current screen, the player's sim with its needs and skills, the HUD state
 * and the widgets on screen, and the screen flow.
 *
 * Screens: 7 the character view, 9 the lot, 10 the lot with an object's menu, 11 the phone,
 * 12 calling, 13 on the phone, 14 a dialog.
 */
public final class Game {
	/** Needs 0-5 run from 0 to MAX_NEED, a bar for every 512. */
	public static final int MAX_NEED = 5632;
	/**
	 * Skills start at 1 in levels and are capped at this value.
	 */
	public static final int MAX_SKILL = 5;

	/** Keys: FIRE/5, left and right softkey, * and #. */
	private static final int KEY_FIRE = 256;
	private static final int KEY_LSK = 512;
	private static final int KEY_RSK = 1024;
	private static final int KEY_STAR = 8192;
	private static final int KEY_POUND = 4096;

	/** String table entries. */
	public static final int STR_PAUSED = 0;
	private static final int STR_USE = 1;
	private static final int STR_BACK = 2;
	private static final int STR_CALL = 3;
	private static final int STR_SKILL_UP = 4;
	private static final int STR_OK = 5;

	/** Time a use of an object takes, and the wait until a call is answered. */
	private static final int USE_TIME = 2000;
	private static final int RING_TIME = 1000;

	public int screen;
	/** Bits: 4 show the progress bar, 0x20 no walking, 0x4000000 sim hidden and nothing picked. */
	public int flags;
	/** Progress of the current use, 0-100. */
	public int progress;
	/** Points toward the next skill level, 0-9, shown by the gauge above the sim. */
	public int focusIndex;
	public int phoneFrame;
	public Sim selectedSim;
	public MoodMeter moodMeter = new MoodMeter();
	public Widget[] widgets = new Widget[ 19 ];

	/** Needs 0-5 and skills 6-10. */
	private final int[] levels = { 4096, 3584, 3072, 2560, 2048, 1536, 1, 1, 1, 1, 1 };
	private WorldObject highlighted;
	private WorldObject using;
	private int timer;

	public final int getNeedLevel( int i ) {
		return levels[ i ];
	}

	public final int getSkillLevel( int i ) {
		return levels[ i ];
	}

	public final boolean isObjectLocked( int id ) {
		WorldObject o = Lot.instance.getObjectById( id );
		// An unknown id counts as unlocked.
		return o != null && o.locked;
	}

	/** Opens the object's menu over the lot. */
	public final void highlight( WorldObject object ) {
		highlighted = object;
		// The 128x160 screen: the name is centred at x 64, and the softkey labels sit on the
		// bottom edge at y 158.
		widgets[ 0 ] = new Widget( object.name, 64, 84, Graphics.TOP | Graphics.HCENTER );
		widgets[ 1 ] = new Widget( string( STR_USE ), 2, 158, Graphics.BOTTOM | Graphics.LEFT );
		widgets[ 2 ] = new Widget( string( STR_BACK ), 126, 158, Graphics.BOTTOM | Graphics.RIGHT );
		show( 10 );
	}

	/** Interrupted (the canvas hidden) or not: while interrupted the lot takes no input. */
	public final void setActive( boolean interrupted ) {
		Resources.paused = interrupted;
	}

	public final void update( int deltaTime ) {
		KeyInput in = KeyInput.instance;
		// Fire and the left softkey both confirm; the right softkey is back.
		boolean confirm = in.isPressed( KEY_FIRE ) || in.isPressed( KEY_LSK );
		boolean back = in.isPressed( KEY_RSK );

		switch( screen ) {
			case 9:
				// The pause freezes the sim and the use, but the keys below are still read.
				if( !Resources.paused ) {
					selectedSim.update( deltaTime );
					if( using != null ) {
						// Integer steps per frame: 50 ms frames add 50 * 100 / 2000 = 2 (not 2.5),
						// so a use takes 50 frames, 2500 ms.
						progress += deltaTime * 100 / USE_TIME;
						if( progress >= 100 ) {
							finishUse();
						}
					}
				}
				if( in.isPressed( KEY_POUND ) ) {
					in.toggleSwapOrder();
				} else if( back ) {
					openPhone();
				} else if( in.isPressed( KEY_STAR ) ) {
					show( 7 );
				}
			break;

			case 10:
				if( confirm || back ) {
					widgets[ 0 ] = widgets[ 1 ] = widgets[ 2 ] = null;
					// Confirming while a use is already running only closes the menu.
					if( confirm && using == null ) {
						using = highlighted;
						selectedSim.busy = true;
						flags |= 4;
						progress = 0;
					}
					show( 9 );
				}
			break;

			case 7:
				if( back || in.isPressed( KEY_STAR ) ) {
					show( 9 );
				}
			break;

			case 11:
				if( confirm ) {
					timer = 0;
					show( 12 );
				} else if( back ) {
					widgets[ 14 ] = widgets[ 15 ] = null;
					show( 9 );
				}
			break;

			case 12:
			case 13:
				timer += deltaTime;
				if( screen == 12 && timer >= RING_TIME ) {
					show( 13 );
				}
				// talking fills the social need
				if( screen == 13 ) {
					// One point per ms on the call, so 50 a frame; from 1536 the need reaches 5632
					// after 4096 ms.
					levels[ 5 ] = Math.min( MAX_NEED, levels[ 5 ] + deltaTime );
				}
				if( back ) {
					show( 11 );
				}
			break;

			case 14:
				if( confirm || back ) {
					widgets[ 17 ] = widgets[ 18 ] = null;
					show( 9 );
				}
			break;
		}
	}

	private void openPhone() {
		widgets[ 14 ] = new Widget( string( STR_CALL ), 2, 158, Graphics.BOTTOM | Graphics.LEFT );
		widgets[ 15 ] = new Widget( string( STR_BACK ), 126, 158, Graphics.BOTTOM | Graphics.RIGHT );
		show( 11 );
	}

	/** A use ends: the need of the object's type fills, the skill gauge goes up a point,
	 * and ten points raise the skill of the object's type. */
	private void finishUse() {
		int type = using.type;
		// type % 6 picks the need, and +1024 is two bars. For example, type 7 fills need 1 and
		// trains skill 6 + 7 % 5 = 8.
		levels[ type % 6 ] = Math.min( MAX_NEED, levels[ type % 6 ] + 1024 );
		using = null;
		selectedSim.busy = false;
		flags &= ~4;
		progress = 0;

		// The gauge wraps at 10, so every tenth use raises a skill and opens the dialog.
		if( ++focusIndex == 10 ) {
			focusIndex = 0;
			int skill = 6 + type % 5;
			levels[ skill ] = Math.min( MAX_SKILL, levels[ skill ] + 1 );
			widgets[ 17 ] = new Widget( string( STR_SKILL_UP ), 64, 60, Graphics.TOP | Graphics.HCENTER );
			widgets[ 18 ] = new Widget( string( STR_OK ), 64, 80, Graphics.TOP | Graphics.HCENTER );
			show( 14 );
		}
	}

	/** Changes screen; the key that did it is used up. */
	private void show( int s ) {
		screen = s;
		KeyInput.instance.advanceKeyState( true );
	}

	private static String string( int i ) {
		return KeyInput.instance.getString( i );
	}
}
