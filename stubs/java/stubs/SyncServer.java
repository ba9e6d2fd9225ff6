package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the master database download server, which is outside this project: serves
 * GET /satellites.zip and /downloads/satellites.zip (the app's default URL's path), a zip holding
 * the given satellites_main.txt, read afresh on each request.
 *
 * Run: java stubs/java/stubs/SyncServer.java SATELLITES_MAIN.TXT [PORT]
 * then enter http://localhost:PORT/satellites.zip as the URL on the Sync screen; on port 80, with
 * stubs/hosts pointing the default URL's host here, DEFAULT reaches it too.
 */
public class SyncServer {

	public static HttpServer start(InetSocketAddress address, final File satellitesTxt) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		HttpHandler download = exchange -> {
			try {
				byte[] zip = zip(satellitesTxt);
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				exchange.sendResponseHeaders(200, zip.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(zip);
				}
			} finally {
				exchange.close();
			}
		};
		server.createContext("/satellites.zip", download);
		server.createContext("/downloads/satellites.zip", download);
		server.start();
		return server;
	}

	private static byte[] zip(File satellitesTxt) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("satellites_main.txt"));
			zip.write(Files.readAllBytes(satellitesTxt.toPath()));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(new InetSocketAddress("127.0.0.1", port), new File(args[0]));
		System.out.println("Master database stand-in on http://localhost:" + port + "/satellites.zip");
	}
}
