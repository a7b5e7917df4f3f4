/*
 * Sets up a JID2 in a given folder with a copy of config/ and a loopback HTTP server whose single
 * root handler logs each request and answers it from the pages map. Tests fill pages with plain
 * bodies, byte arrays or Handler lambdas such as slow, then build URLs with url. secure adds a TLS
 * server that shares the same handler, pages and request log, and stop shuts down both. await is
 * the polling helper used both by tests and by slow inside server threads.
 */
package support;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import init.JID2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.tools.ToolProvider;

import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Test fixture: a JID2 in a temporary folder with a copy of config/, and a loopback HTTP server.
 */
public class TestApp {

	/** Answers by path and query: a body, or a handler of the exchange. */
	public final Map<String, Object> pages = new ConcurrentHashMap<>();
	/** Every request as "path?query gzip|plain". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public final Path dir;
	public final JID2 app;
	public final HttpServer server;
	private final HttpContext root;
	private HttpServer secure;

	public interface Handler {
		void handle(com.sun.net.httpserver.HttpExchange ex) throws Exception;
	}

	public TestApp(Path dir) throws IOException {
		this.dir = dir;
		copy(Paths.get("config"), dir.resolve("config"));
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread per request, so a handler blocked in slow does not hold up other requests.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		root = server.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			// The key is the raw URI including any query, e.g. "/f.bin plain"; only an
			// Accept-Encoding equal to exactly "gzip" is logged as gzip.
			requests.add(uri + ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding")) ? " gzip" : " plain"));
			Object page = pages.get(uri);
			try {
				if (page instanceof Handler) {
					((Handler) page).handle(ex);
				} else if (page == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					// A String body such as "f" becomes 1 byte, which is also the declared length.
					byte[] b = page instanceof byte[] ? (byte[]) page : page.toString().getBytes(StandardCharsets.UTF_8);
					ex.getResponseHeaders().set("Content-Type", "text/plain");
					ex.sendResponseHeaders(200, b.length);
					ex.getResponseBody().write(b);
				}
			} catch (Exception e) {
				// the client went away
			}
			// Runs whether or not the answer was sent, freeing the connection.
			ex.close();
		});
		server.start();
		// Created after the server is up, reading settings.properties from the folder.
		app = new JID2(dir.toString(), "settings.properties");
	}

	public String url(String path) {
		// Uses localhost, the name the certificate made in secure is issued for.
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Serves the same pages over TLS, trusted by this JVM; returns its base URL. */
	public String secure() throws Exception {
		Path ks = dir.resolve("key.p12");
		// keytool writes a new RSA key pair for localhost into a PKCS12 store; waitFor makes sure
		// the file exists before it is loaded.
		new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", ks.toString(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "san=dns:localhost").inheritIO().start().waitFor();
		KeyStore k = KeyStore.getInstance(ks.toFile(), "secret".toCharArray());
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(k, "secret".toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as both key and trust material, so the self-made certificate is
		// trusted.
		tm.init(k);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		// Sets the default for every HttpsURLConnection in this JVM, not only for this server.
		HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(c));
		// Reusing the root handler means pages and requests are shared with the plain server.
		s.createContext("/", root.getHandler());
		s.start();
		secure = s;
		return "https://localhost:" + s.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		if (secure != null)
			secure.stop(0);
	}

	public void hosts(String hosts) throws IOException {
		Files.writeString(dir.resolve("config/hosts.xml"), "<hosts>" + hosts + "</hosts>");
	}

	/** Sends a body of length bytes: half, then waits until release is set, then the rest. */
	public static Handler slow(int length, boolean[] release) {
		return ex -> {
			// Declares the full length up front, so a client sees the transfer as incomplete until
			// the rest comes.
			ex.sendResponseHeaders(200, length);
			OutputStream out = ex.getResponseBody();
			// For length 2000 this writes 1000 bytes, then the remaining 1000; for 2001 it writes
			// 1000, then 1001.
			out.write(new byte[length / 2]);
			// The flush makes the first half reach the client before the handler blocks.
			out.flush();
			await(() -> release[0], 20000);
			out.write(new byte[length - length / 2]);
		};
	}

	public static void await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before the deadline, so one already true returns at once;
		// otherwise it is re-checked every 20 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A plugin jar whose class plug.Cfg is a direct download config. */
	public static void pluginJar(Path jar) throws IOException {
		Path src = Files.createTempDirectory("plug");
		Files.createDirectories(src.resolve("plug"));
		Files.writeString(src.resolve("plug/Cfg.java"), "package plug; public class Cfg extends io.DirectDownloadCfg {}");
		// Compiles against the test class path so io.DirectDownloadCfg resolves; the class file
		// lands next to the source.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
				src.resolve("plug/Cfg.java").toString());
		Files.createDirectories(jar.getParent());
		// The jar holds one entry, plug/Cfg.class.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("plug/Cfg.class"));
			out.write(Files.readAllBytes(src.resolve("plug/Cfg.class")));
		}
	}

	public static void copy(Path from, Path to) throws IOException {
		// Files.walk yields each folder before its contents, so target folders exist before files
		// are copied into them.
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// Resolving the relative path as a String lets it be joined to a target path on
				// another file system.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					// Fails if the target file already exists.
					Files.copy(p, t);
				}
			}
		}
	}
}
