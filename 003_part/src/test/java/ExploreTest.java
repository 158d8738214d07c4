import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import rig.Rig;
public class ExploreTest {
	@Test
	public void explore() {
		Game g = Game.start().toRound(0);
		for (int i = 0; i < 20; i++) {
			System.out.println("DBG phase " + g.phase() + " x " + g.playerInt("x") + " y " + g.playerInt("y") + " col " + g.playerInt("column") + " row " + g.playerInt("row") + " score " + g.get("score") + " dots " + g.get("dotsEaten") + " state " + g.playerInt("state") + " lives " + g.get("lives") + " time " + g.get("timeLeft"));
			if (i == 5) g.action(Canvas.UP);
			if (i == 10) g.action(Canvas.RIGHT);
			Rig.sleep(300);
		}
		Object[] ghosts = (Object[]) g.get("ghosts");
		for (Object gh : ghosts) System.out.println("DBG ghost x " + g.rig.get(gh, "x") + " px " + g.rig.get(gh, "pixelX") + " py " + g.rig.get(gh, "pixelY") + " t " + g.rig.get(gh, "tileX") + "," + g.rig.get(gh, "tileY"));
	}
}
