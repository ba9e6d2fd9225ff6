package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Reconn web API, which is outside this project: an HTTPS server that takes
 * POST /api/surveyor/email with the form fields to, subject and body, appends each message to a
 * mailbox file and answers 200, or 400 when a field is missing or empty.
 *
 * Run: java stubs/java/stubs/ReconnApiServer.java KEYSTORE.p12 PASSWORD MAILBOX [PORT]
 */
public class ReconnApiServer {

	public static HttpsServer start(InetSocketAddress address, File keyStore, char[] password, final File mailbox)
			throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(address, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/surveyor/email", exchange -> {
			try {
				exchange.sendResponseHeaders(handle(exchange, mailbox), -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static int handle(HttpExchange exchange, File mailbox) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			return 405;
		}
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		for (String field : new String[] {"to", "subject", "body"}) {
			if (form.getOrDefault(field, "").trim().isEmpty()) {
				return 400;
			}
		}
		String message = "To: " + form.get("to") + "\nSubject: " + form.get("subject") + "\n\n" + form.get("body") + "\n.\n";
		synchronized (ReconnApiServer.class) {
			try (OutputStream out = new FileOutputStream(mailbox, true)) {
				out.write(message.getBytes(StandardCharsets.UTF_8));
			}
		}
		return 200;
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> form = new HashMap<>();
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
		start(new InetSocketAddress("127.0.0.1", port), new File(args[0]), args[1].toCharArray(), new File(args[2]));
		System.out.println("Reconn API stand-in on https://127.0.0.1:" + port + ", mailbox " + args[2]);
	}
}
