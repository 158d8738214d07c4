import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas runs: updated once a frame, painted after the update, and told when
 * the MIDlet is paused and resumed.
 */
public interface BasicScreen {
	/**
	 * Called once a frame, always before paint.
	 */
	public void update();

	public void paint(Graphics g);

	public void pause();

	public void resume();
}
