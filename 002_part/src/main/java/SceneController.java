/*
 * Drives the startup splash as a state machine whose current state is stored in
 * GameControl.pendingCode. handleEvent sends paint, update, release, start and logo-load events
 * here. setState runs the entry actions of a state, and update moves between states once per tick.
 * The states run in order: sound prompt, sliding logo, frame reveal, full logo, loading with a
 * worker thread, fill effect, then a splash sprite. The logo-load event must come before state 4,
 * which reads logo.height.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneController
{
	// STATE
	public static FontSprite logo;
	private static int drawX;
	private static int drawY;
	private static int slideOffset;
	private static int centerY;
	private static int timer;
	private static int logoX;
	private static int logoY;
	private static FontSprite[] frames;
	public static FontSprite currentFrame;
	private static Thread loadThread;
	private static int splashIndex;
	
	static
	{
		String[] languageNames = { "ENGLISH",
			"FRANÇAIS", "DEUTSCH",
			"ITALIANO", "ESPAÑOL",
			"PORTUGUÊS", "PORTUGUÊS BR" };
		String[] languageCodes = { "en",
			"fr", "de", "it", "es", "pt", "ptbr" };
	}
	
	public static final boolean handleEvent(int id, int param, Object data)
	{
		boolean processed = false;
		switch (id)
		{
		case -2000000010:
			paint((Graphics)data);
			break;
		case -2000000009:
			update(param);
			break;
			
		case -2000000008:
			// Drops the references to the animation frames, splash images and logo so they can be
			// reclaimed.
			for (int i2=0; i2<frames.length; i2++)
				frames[i2] = null;
			for (int i2=0; i2<splashImages.length; i2++)
				splashImages[i2] = null;
			frames = null;
			splashImages = null;
			logo = null;
			currentFrame = null;
			break;
		case -2000000007:
			// Restarts the splash list and enters the initial state. update moves that state to 1
			// on the next tick.
			splashIndex = 0;
			setState(2000000001);
			break;
		case -2000000006:
			logo = ImageDecoder.load(33554880);
			break;
			
		case -2000000004:
			// This is the only event reported as processed; every other event returns false.
			processed = true;
			break;
		}
		return processed;
	}
	
	private static void setState(int state)
	{
		KeyHandler.needsRedraw = true;
		int leftSoftkey = 0;

		switch (state)
		{
		case 3:
			MenuLabels.open(2, soundPromptText, null);
			leftSoftkey = 1;
			break;
		case 4:
			GameControl.loadResources();
			KeyHandler.visible = false;
			
			int fh = logo.height;
			frames = new FontSprite[3];
			// Frames 0 and 1 are crops of the logo, 36 and 48 pixels wide, taken from its top-left
			// corner. Frame 2 is the whole logo.
			frames[0] = new FontSprite(logo, 0,0, 36, fh);
			frames[1] = new FontSprite(logo, 0,0, 48, fh);
			frames[2] = logo;
			
			timer = 0;
			// Example: with a canvas 240 wide and a logo 100 wide, slideOffset is 170 and logoX is
			// 70.
			slideOffset = (GameControl.canvasWidth + logo.width) >> 1;
			centerY = (GameControl.canvasHeight - fh) / 2;
			logoX = (GameControl.canvasWidth - logo.width) / 2;
			logoY = centerY;
			SoundPlayer.preloadClip(721486258);
			SoundPlayer.playClip(721486258, 1);
			break;
		case 5:
			timer = 0;
			drawX = logoX;
			drawY = logoY;
			Scheduler.startRepeatingTimer(1, 250);
			break;
		case 6:
			currentFrame = logo;
			Scheduler.startTimer(1, 800);
			break;
		case 7:
			// The text box is centred horizontally, one text line plus 10 pixels below the logo.
			KeyHandler.startTextBox(loadingText, null);
			KeyHandler.setBounds(GameControl.canvasWidth/2, logoY + logo.height +
					GameControl.textFont.lineHeight + 10,
					logo.width + 10, 10, 16, 0);
			loadThread = GameControl.startConnection(0, null);
			break;
		case 8:
			timer = 0;
			KeyHandler.visible = false;
			Scheduler.startTimer(1, 1000);
			break;
		case 9:
			KeyHandler.startSpriteMenu(splashImages[splashIndex], 3000);
			KeyHandler.setBounds(GameControl.canvasWidth/2, GameControl.canvasHeight/2,
					0, 0, 240, 0);
			SoundPlayer.preloadClip(184549811);
			SoundPlayer.playClip(184549811, 1);
			break;
		}
		// Every state except the initial one sets softkeys. Only state 3 (the sound prompt) sets
		// the left softkey to 1.
		if (state != 2000000001)
			GameControl.setSoftkeys(leftSoftkey);
		GameControl.pendingCode = state;
		GameControl.canvas.repaint();
	}
	
	public static String loadingText;
	
	private static void update(int elapsed)
	{
		// Any held key counts as a request to skip the intro.
		int skip = (GameControl.keyFlags != 0) ? 1 : 0;
		int keyCommand = KeyHandler.mode;
		drawX = logoX;
		drawY = logoY;
		
		switch (GameControl.pendingCode)
		{
		case 1:
			GameControl.loadStrings();
			setState(2);
			break;
		case 2:
			if (!GameControl.demoEnabled)
			{
				setState(3);
				break;
			}
			SoundPlayer.setSoundEnabled(false);
			setState(4);
			break;
		case 3:
			{
				int index;
				if ((index = MenuLabels.selection) < 0)
				{
					// A negative selection means the prompt was answered. A selection of -1 turns
					// sound on and any other negative turns it off; turning sound on also turns
					// vibration off.
					SoundPlayer.setSoundEnabled(index == -1);
					if (SoundPlayer.soundEnabled)
						SoundPlayer.setVibrationEnabled(false);
					setState(4);
					break;
				}
			}
			break;
		case 2000000001:
			if (GameControl.pendingReset)
				GameControl.clearCommandFlags();
			setState(1);
			break;
		case 4:
			// Each tick adds at most 200 ms, so a long stall cannot skip the slide.
			timer += Math.min(elapsed, 200);
			if (skip != 0)
			{
				setState(7);
				break;
			}
			if (timer > 1500)
			{
				setState(5);
				break;
			}
			// bounce: drops from centerY to the top and back every 500 ms
			int t = timer % 500 - (500>>1);
			// Example: at timer 0, t is -250 and drawY equals centerY. At timer 250, t is 0 and
			// drawY is 0.
			drawY = (centerY * (t*t)) / (250 * 250);
			// Using the numbers above, timer 0 gives drawX 240, just off the right edge. Timer
			// 1500 gives 70, which equals logoX.
			drawX = GameControl.canvasWidth - slideOffset + (slideOffset * (1500 - timer) / 1500);
			currentFrame = frames[0];
			break;
		case 5:
			if (skip != 0)
			{
				setState(7);
				break;
			}
			// The timer was reset on entry and counts 250 ms ticks, which serve as the frame index
			// 0, 1, 2. When it reaches 3, state 6 starts.
			if (Scheduler.hasFired(1, elapsed))
				timer++;
			if (timer < frames.length)
				currentFrame = frames[timer];
			else
				setState(6);
			break;
		case 6:
			if (skip != 0 ||
					Scheduler.hasFired(1, elapsed))
				setState(7);
			break;
		case 7:
			if (loadThread != null)
			{
				// The state waits until the connection thread started in state 7 has finished.
				// Then it decodes the first splash image and releases its resource.
				if (!loadThread.isAlive())
				{
					splashImages[0] = ImageDecoder.load(570491322);
					ResourceLoader.release(570491322);
					setState(8);
				}
			}
			break;
		case 8:
			if (skip != 0 ||
					Scheduler.hasFired(1, elapsed))
				setState(9);
			else
				timer += elapsed;
			break;
		case 9:
			if (keyCommand == -2000000000)
			{
				// When the sprite menu mode reports this value, the next splash index is chosen
				// and the state leaves the splash sequence.
				splashIndex++;
				setState(-2000000000);
			}
			break;
		case 10:
			return;
		}
	}
	
	private static FontSprite[] splashImages = { null };

	// RENDER
	private static void paint(Graphics graphics)
	{
		// Every paint sets firstPaint, whatever the state.
		GameControl.firstPaint = true;
		
		switch (GameControl.pendingCode)
		{
		case 0:
		case 10:
		case 11:
		case 14:
			GameControl.firstPaint = true;
			break;
		case 3:
			GameControl.firstPaint = true;
			break;
		case 4:
		case 5:
		case 6:
			GameControl.firstPaint = true;
			if (currentFrame != null)
			{
				currentFrame.draw(graphics, drawX, drawY);
				Overlay.paint(graphics);
				break;
			}
			break;
		case 7:
			GameControl.firstPaint = true;
			logo.drawWithAnchor(graphics, logoX,logoY, 0);
			break;
		case 8:
			GameControl.firstPaint = true;
			graphics.setColor(0);
			logo.drawWithAnchor(graphics, logoX,logoY, 0);
			// Example: a logo 30 high at timer 500 gives 30*500*4/1000/10/3+1, which is 3 lines
			// per band. The bands grow as the timer rises during state 8.
			int fillWidth = logo.height * timer * 4 / 1000 / 10 / 3 + 1;
			for (int row=0; row<10; row++)
			{
				// There are ten bands, spaced a tenth of the logo height apart, starting at drawY,
				// which update resets to logoY on each tick.
				int y = drawY + logo.height * row / 10;
				for (int col=0; col<fillWidth; col++)
					graphics.drawLine(drawX, y+col,
							drawX + logo.width, y+col);
			}
			break;
		}
	}

	public static String soundPromptText;
}
