import org.junit.Test;
import rig.Rig;
import javax.microedition.lcdui.*;
public class Probe {
	static void open(Rig rig, int row) {
		for (int i = 0; i < 8; i++) rig.key(rig.keyFor(Canvas.UP));
		for (int i = 0; i < row; i++) rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(rig.keyFor(Canvas.FIRE));
	}
	@Test
	public void probe() throws Exception {
		server.ContentServer srv = new server.ContentServer(18004);
		try {
		Rig rig = Rig.start("004.jad");
		for (int i = 0; i < 30 && !Integer.valueOf(1).equals(rig.get("GameCanvas", "currentScreen")); i++) Rig.sleep(100);
		int[] r = (int[]) rig.get("GameCanvas", "intRegs");
		String[] s = (String[]) rig.get("GameCanvas", "stringRegs");
		open(rig, 3);
		System.out.println("screen " + rig.get("GameCanvas", "currentScreen") + " url " + s[3]);
		rig.command("Select");
		for (int i = 0; i < 50 && r[50] + r[51] == 0; i++) Rig.sleep(100);
		System.out.println("r50 " + r[50] + " r51 " + r[51] + " r255 " + r[255] + " s7 " + s[7] + " s8 " + s[8] + " s13 " + s[13] + " s0 " + s[0]);
		rig.command("Next");
		for (int i = 0; i < 50 && r[50] + r[51] < 2; i++) Rig.sleep(100);
		System.out.println("r50 " + r[50] + " r51 " + r[51] + " r255 " + r[255] + " r5 " + r[5] + " s6 " + s[6] + " r9 " + r[9]);
		rig.key(Canvas.KEY_NUM0);
		open(rig, 4);
		System.out.println("screen " + rig.get("GameCanvas", "currentScreen"));
		r[60] = 77; s[61] = "saved";
		rig.command("Select");
		rig.key(Canvas.KEY_NUM3);
		System.out.println("exists " + r[63]);
		r[60] = 0; s[61] = null;
		rig.key(Canvas.KEY_NUM2);
		System.out.println("load " + r[64] + " r60 " + r[60] + " s61 " + s[61]);
		rig.key(Canvas.KEY_NUM5);
		System.out.println("size " + r[65]);
		rig.key(Canvas.KEY_NUM3);
		System.out.println("exists " + r[63]);
		rig.command("Back");
		open(rig, 5);
		System.out.println("screen " + rig.get("GameCanvas", "currentScreen"));
		rig.key(Canvas.KEY_NUM2); rig.key(Canvas.KEY_NUM2); rig.key(Canvas.KEY_STAR); System.out.println("caps " + rig.get("GameCanvas", "capsPosition") + " r1 " + r[1]); rig.key(Canvas.KEY_NUM3);
		String[] t = ((String[][]) rig.get("GameCanvas", "stringSets"))[15];
		System.out.println("text " + t[0]);
		Rig.sleep(1600); rig.key(Canvas.KEY_NUM3); rig.key(rig.keyFor(Canvas.LEFT));
		rig.key(rig.keyFor(Canvas.DOWN)); rig.key(Canvas.KEY_NUM4); rig.key(Canvas.KEY_NUM5);
		rig.key(rig.keyFor(Canvas.DOWN)); for (int k : new int[]{5,5,5,1,2,3,4,9}) rig.key(Canvas.KEY_NUM0 + k);
		System.out.println("text " + t[0] + " / " + t[1] + " / " + t[2]);
		rig.command("Next");
		Object kb = rig.get("GameCanvas", "screenData");
		rig.key(rig.keyFor(Canvas.LEFT)); rig.key(rig.keyFor(Canvas.DOWN));
		System.out.println("screen " + rig.get("GameCanvas", "currentScreen") + " kb " + ((byte[]) rig.get("GameCanvas", "screenData"))[(Short) ((short[]) rig.get("ListRenderer","itemExtraShorts"))[1] + 3]);
		rig.set("ListRenderer", "fullRepaint", true);
		javax.imageio.ImageIO.write(toBI(rig.paint()), "png", new java.io.File("/tmp/w4/s9.png"));
		rig.command("Back"); rig.command("Back");
		open(rig, 6);
		rig.command("Select");
		System.out.println("req " + Rig.requests + " destroyed " + rig.destroyed());
		} finally { srv.stop(); }
	}
	static java.awt.image.BufferedImage toBI(Image img) {
		int w = img.getWidth(), h = img.getHeight(); int[] px = new int[w*h];
		img.getRGB(px, 0, w, 0, 0, w, h);
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, 1); b.setRGB(0,0,w,h,px,0,w); return b;
	}
}
