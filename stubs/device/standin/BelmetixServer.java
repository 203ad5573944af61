/*
 * Stand-in for the Belmetix stats and offer server, on this machine only: it answers every request
 * with 200 and prints the request's path and its X-Pflex-* and User-Agent headers, so that the
 * beacons can be seen arriving. Run it with the README's command; tests start it on a free port.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BelmetixServer {
	private final HttpServer server;
	/** One line a request: its path, then its headers. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public BelmetixServer(int port, PrintStream log) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			final StringBuilder line = new StringBuilder(exchange.getRequestURI().getRawPath());
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				if (h.getKey().toLowerCase().startsWith("x-pflex-") || h.getKey().equalsIgnoreCase("User-Agent")) {
					line.append(" | ").append(h.getKey()).append(": ").append(String.join(",", h.getValue()));
				}
			}
			received.add(line.toString());
			log.println(line);
			final byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The base URL to give the app as the system property belmetix.url. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final BelmetixServer s = new BelmetixServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, System.out);
		System.out.println("Belmetix server stand-in at " + s.url());
	}
}
