import org.junit.Test;
import rig.Rig;
public class ScratchTest {
  @Test public void run() {
    Rig rig = Rig.start("002.jad");
    for (int i = 0; i < 30; i++) {
      System.out.println("t=" + i + " screen=" + rig.get("GameControl", "screenState") + " code=" + rig.get("GameControl", "pendingCode") + " paused=" + rig.get("GameControl","paused") + " thread=" + rig.get("GameControl","gameThread") + " last=" + rig.get("DebugLog","lastMessage"));
      Rig.sleep(300);
    }
  }
}
