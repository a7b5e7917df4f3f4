/*
 * Checks two model services against a TestApp folder. WebsiteParserModel must pick links of
 * configured hosts out of text and out of fetched HTML, and JIDModel.downloadUpdates must install
 * host rules and plugin modules from a served copy of stubs/update-server.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import io.downloaders.HTMLDownloader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestApp;

class LinksAndUpdatesTest {

	@TempDir
	Path dir;
	TestApp t;

	@AfterEach
	void stop() {
		t.stop();
	}

	@Test
	void linksOfConfiguredHostsAreTakenFromTextAndPages() throws Exception {
		t = new TestApp(dir);
		t.hosts("<host name='localhost'><url method='endsWith' arg='.jpg'/></host>");
		WebsiteParserModel wpm = WebsiteParserModel.getWebsiteParserModel();
		// Only the a.jpg link passes: b.txt fails the endsWith rule and c.jpg belongs to a host
		// with no entry.
		assertEquals(List.of("http://localhost:1/a.jpg"), List.copyOf(wpm.getLinks(
				"see http://localhost:1/a.jpg\nhttp://localhost:1/b.txt http://other.org/c.jpg")));

		t.pages.put("/dir/page.html", "<a class=\"x\" HREF = \"x.jpg\">x</a><a href='" + t.url("/y.jpg")
				+ "'>y</a><a href=/z.txt>z</a><a href=\"http://other.org/o.jpg\">o</a>");
		HTMLDownloader d = new HTMLDownloader(JIDModel.createDLInfo(t.url("/dir/page.html")));
		d.startTransfer();
		assertEquals(List.of(t.url("/dir/x.jpg"), t.url("/y.jpg")),
				List.copyOf(wpm.getLinks(d.getResponse(), t.url("/dir/page.html").substring(7))));
	}

	@Test
	void updatesWriteNewRulesAndModules() throws Exception {
		t = new TestApp(dir);
		Path served = dir.resolve("served");
		TestApp.copy(Paths.get("stubs/update-server"), served);
		TestApp.pluginJar(served.resolve("jid/additional/plug.jar"));
		Path index = served.resolve("jid/additional/index.txt");
		// Adds plug.jar to the served module index so that the update fetches it.
		Files.writeString(index, Files.readString(index) + "plug.jar\n");
		for (Path p : List.of(Paths.get("jid/hosts.xml"), Paths.get("jid/additional/index.txt"), Paths.get("jid/additional/plug.jar"))) {
			t.pages.put("/" + p.toString(), Files.readAllBytes(served.resolve(p)));
		}
		t.app.getSettings().set("updateServer", t.url("/"));
		assertTrue(JIDModel.getDownloaderConfig("localhost").validLink("http://localhost/a.txt"));

		// The first call reports an update, after which the new hosts.xml no longer accepts a.txt
		// for localhost; a second call finds nothing new and returns false.
		assertTrue(JIDModel.downloadUpdates());
		assertEquals(Files.readString(served.resolve("jid/hosts.xml")), Files.readString(dir.resolve("config/hosts.xml")));
		assertTrue(Files.exists(dir.resolve("config/additional/plug.jar")));
		assertFalse(JIDModel.getDownloaderConfig("localhost").validLink("http://localhost/a.txt"));
		assertFalse(JIDModel.downloadUpdates());

		// a missing hosts file is fetched at the first lookup
		Files.delete(dir.resolve("config/hosts.xml"));
		assertTrue(io.ConfigLoader3.load("localhost").validLink("http://localhost/a.jpg"));
		assertTrue(Files.exists(dir.resolve("config/hosts.xml")));
	}
}
