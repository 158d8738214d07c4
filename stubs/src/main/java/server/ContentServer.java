// Stand-in for the content server of the script-driven client (004_part), which no one serves:
// a small HTTP server on a loopback port that answers the client's POSTs in the two reply shapes
// the client reads. Start: java -cp stubs/target/stubs.jar server.ContentServer PORT
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The request body is the client's form string (a u16 length and UTF-8, "k=v&k=v") followed by
 * the raw bytes of its built buffers. With reply=state the answer is binary (s32 status, s32
 * length, a tagged state blob ending in 'X': registers and a screen that spells the name);
 * otherwise it is text, "key=value|key=value|".
 * Both are computed from the fields received: name, pin and the count of the trailing bytes.
 */
public class ContentServer implements HttpHandler {
	private final HttpServer http;

	public ContentServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ContentServer(Integer.parseInt(args[0]));
		System.out.println("content server on http://localhost:" + args[0] + "/");
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		int n = body.length >= 2 ? (body[0] & 0xff) << 8 | body[1] & 0xff : 0;
		if (n + 2 > body.length) {
			n = -2;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, 2, Math.max(n, 0), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		int extra = body.length - (n + 2);
		String name = form.containsKey("name") ? form.get("name") : "";
		Integer pin = null;
		try {
			pin = Integer.valueOf(form.get("pin"));
		} catch (RuntimeException e) {
			// no pin: the state reply carries an error status
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		if ("state".equals(form.get("reply"))) {
			ByteArrayOutputStream state = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream(state);
			if (pin != null) {
				s.writeByte('i'); s.writeByte(5); s.writeInt(pin.intValue() * 2);
				s.writeByte('a'); s.writeByte(6); s.writeByte(1); s.writeUTF("hello " + name);
				s.writeByte('i'); s.writeByte(9); s.writeInt(extra);
				// screen 10 (flags, id, no second soft key, Back, no focus, no parent; Back pops),
				// then one char item (type 13, its char in byte 7) per letter of the name
				ByteArrayOutputStream screen = new ByteArrayOutputStream();
				screen.write(new byte[] {2, 10, 0, (byte) 139, 0, 0, (byte) 139, 2, 0, 0, 0, 0, 0, 0, 1});
				for (int i = 0; i < name.length(); i++) {
					byte[] item = new byte[24];
					item[0] = 13; item[1] = (byte) (i + 1); item[6] = 1; item[7] = (byte) name.charAt(i); item[8] = 1;
					item[10] = (byte) (2 + 10 * i); item[11] = 2; item[12] = 10; item[13] = 14;
					screen.write(item);
				}
				s.writeByte('s'); s.writeByte(10); s.writeShort(screen.size()); s.write(screen.toByteArray());
				s.writeByte('X');
			}
			data.writeInt(pin != null ? 0 : 7);
			data.writeInt(state.size());
			data.write(state.toByteArray());
		} else {
			data.write(("name=" + name.toUpperCase() + "|pin=" + pin + "|bytes=" + extra + "|").getBytes("UTF-8"));
		}
		ex.sendResponseHeaders(200, out.size());
		ex.getResponseBody().write(out.toByteArray());
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int r; (r = in.read(buf)) > 0;) {
			b.write(buf, 0, r);
		}
		return b.toByteArray();
	}
}
