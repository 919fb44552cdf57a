// Stand-in for the feedback server that FeedbackActivity uploads to (own code, written from the
// app's side of the exchange). It takes the multipart POST at PATH, keeps what it received and
// answers one JSON line: {"ret":0,"code":0} on success, otherwise ret 1 with code 1002 (a field
// is missing), 1004 (the same client uploads again too soon) or 1006 (the picture is too large).
// By hand: java stubs/feedbackserver/FeedbackServer.java 8080
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
	public static final String PATH = "/lianmeng/public/new.php";
	static final String[] FIELDS = {"condata", "platform", "sysversion", "appversion", "elemtype"};

	/** One request as received: its text fields, and the bytes of the imgdata file (or null). */
	public static class Upload {
		public final Map<String, String> fields = new HashMap<>();
		public byte[] image;
	}

	/** Shortest time between two accepted uploads of one client (its address). */
	public volatile long minIntervalMs = 30000;
	/** Largest picture accepted, in bytes. */
	public volatile int maxImageBytes = 512 * 1024;
	/** When set, sent as the whole answer instead of the JSON line. */
	public volatile String reply;
	/** Every upload received, in order. */
	public final List<Upload> received = Collections.synchronizedList(new ArrayList<>());

	private final Map<String, Long> lastAccepted = new HashMap<>();
	private final HttpServer server;

	/** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
	public static FeedbackServer start(int port) throws IOException {
		return new FeedbackServer(port);
	}

	private FeedbackServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/** The address to give the app (system property myoface.feedback.url). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Upload up = parse(ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody().readAllBytes());
		received.add(up);
		String client = ex.getRemoteAddress().getAddress().getHostAddress();
		int code = up.image == null ? 1002 : 0;
		for (String f : FIELDS) {
			if (!up.fields.containsKey(f)) {
				code = 1002;
			}
		}
		synchronized (lastAccepted) {
			long now = System.currentTimeMillis();
			Long last = lastAccepted.get(client);
			if (code == 0 && last != null && now - last < minIntervalMs) {
				code = 1004;
			} else if (code == 0 && up.image.length > maxImageBytes) {
				code = 1006;
			} else if (code == 0) {
				lastAccepted.put(client, now);
			}
		}
		String answer = reply != null ? reply
				: "{\"ret\":" + (code == 0 ? 0 : 1) + ",\"code\":" + code + "}\n";
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Splits a multipart/form-data body at its boundary into text fields and the imgdata file. */
	static Upload parse(String contentType, byte[] body) {
		Upload up = new Upload();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return up;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so indexes and bytes stay the same.
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "\r\n--" + boundary;
		int pos = s.indexOf("--" + boundary);
		if (pos < 0) {
			return up;
		}
		pos += boundary.length() + 2;
		while (!s.startsWith("--", pos)) {
			int headEnd = s.indexOf("\r\n\r\n", pos);
			int next = s.indexOf(delim, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = s.substring(pos, headEnd);
			byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			if (name != null && attribute(head, "filename") != null) {
				if (name.equals("imgdata")) {
					up.image = content;
				}
			} else if (name != null) {
				up.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next + delim.length();
		}
		return up;
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	public static void main(String[] args) throws IOException {
		FeedbackServer s = start(Integer.parseInt(args[0]));
		System.out.println("Feedback server at " + s.url());
	}
}
