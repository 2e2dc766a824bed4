package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the game's score and announce server, which can't be had: it serves on this
 * machine only.
 * <ul>
 * <li>{@code /cmd/announce?...}: the reply file it was given, whatever the query;</li>
 * <li>any other path: the file of that path under the reply file's folder (the images that the
 * reply lists), or 404.</li>
 * </ul>
 * The reply is a JSON object, as AnnounceBundle reads it:
 * <pre>
 * {"interval": "3600",
 *  "settings": {"key": "value"},
 *  "popup": ["popup", "7", "1", "0", "Title", "Message", [["Open", "http://localhost:8080/x"], ["Close", ""]]],
 *  "images": {"banner": ["image", "banner.png", "banner", "1"]}}
 * </pre>
 * popup: [1] mask of the places it may show in, [2] id (0: none), [3] expiry in epoch seconds (0:
 * none), [4] title, [5] message, [6] up to three [label, url] buttons. images: name to [kind, path
 * under the server, name, hex revision]; "banner" is shown on the menu.
 * <p>
 * Run: {@code java -cp target/classes stubserver.AnnounceServer reply.json [port]} (port 8080 by
 * default, 0 for any free one).
 */
public class AnnounceServer {

	private final HttpServer server;

	private final File reply;

	public AnnounceServer(File reply, int port) throws IOException {
		this.reply = reply;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = path.equals("/cmd/announce") ? reply : new File(reply.getAbsoluteFile().getParentFile(), path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		AnnounceServer server = new AnnounceServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		server.start();
		System.out.println("serving " + args[0] + " on http://localhost:" + server.getPort() + "/");
	}
}
