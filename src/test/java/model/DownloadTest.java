/*
 * Each test prepares a TestApp folder and host rules; download then adds a DLInfo to a manager
 * with two slots, starts all and waits for it to finish or fail. Results are read from files under
 * dir/output and from the server's request log, whose entries look like "/one.bin plain".
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import io.DirectDownloadCfg;
import io.downloaders.SimulatorDownloader;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import model.transfer.Status;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestApp;

/**
 * Downloads through ScheduledDownloadManager, as the program adds them, against a loopback server.
 */
class DownloadTest {

	@TempDir
	Path dir;
	TestApp t;
	/**
	 * All downloads of a test share this manager, so a failed download stays in its unfinished
	 * list.
	 */
	ScheduledDownloadManager dm = new ScheduledDownloadManager(2, null);

	@AfterEach
	void stop() {
		t.stop();
	}

	private DLInfo download(String path) throws Exception {
		DLInfo i = JIDModel.createDLInfo(t.url(path));
		dm.addDownload(i);
		dm.startAll();
		// A not-found download ends with an error rather than finished, so either condition ends
		// the wait.
		TestApp.await(() -> i.getStatus() == Status.finished || i.getError() != null, 10000);
		return i;
	}

	@Test
	void plainDownloadNamesFilesAndReportsNotFound() throws Exception {
		t = new TestApp(dir);
		t.hosts("");
		t.pages.put("/files/a.txt", "hello");
		DLInfo first = download("/files/a.txt");
		// Fetching the same URL twice saves the second file with (2) before the extension instead
		// of overwriting a.txt.
		DLInfo second = download("/files/a.txt");
		assertEquals("hello", Files.readString(dir.resolve("output/a.txt")));
		assertEquals(dir.resolve("output/a(2).txt"), second.getOutputFile());
		assertTrue(Files.exists(second.getOutputFile()));
		assertEquals(5, first.getFileSize());
		assertEquals(Status.finished, second.getStatus());

		DLInfo missing = download("/files/none.txt");
		assertInstanceOf(FileNotFoundException.class, missing.getError());
		assertTrue(dm.getUnfinished().contains(missing));
	}

	@Test
	void hostRulesRunTheirActionsInOrder() throws Exception {
		t = new TestApp(dir);
		// For localhost the rules accept links that contain -old, strip -old, disable gzip, follow
		// a regex redirect taken from the page body, append ?q, and then pick the A or B link
		// depending on whether the page contains yes.
		t.hosts("<host name='localhost'><url method='contains' arg='-old'/>"
				+ "<replaceInUrl target='-old' replace=''/><disableGzip/>"
				+ "<redirect extractorType='regex' regex='go (\\S+)'/><appendToUrl arg='?q'/>"
				+ "<conditionalRedirect extractorType='regex' contains='yes' regex='A=(\\S+)' regexElse='B=(\\S+)'/></host>");
		t.pages.put("/a", "go /c1");
		t.pages.put("/b", "go c2");
		t.pages.put("/c1", "");
		t.pages.put("/c2", "");
		t.pages.put("/c1?q", "yes A=/one.bin B=/two.bin");
		t.pages.put("/c2?q", "no A=/one.bin B=/two.bin");
		t.pages.put("/one.bin", "1");
		t.pages.put("/two.bin", "22");
		t.pages.put("/plain.bin", "333");
		t.pages.put("/nolink", "nothing here");

		// For /a-old, stripping gives /a, whose body "go /c1" leads to /c1; with ?q that is /c1?q,
		// which contains yes, so A=/one.bin is fetched. /b-old goes through the relative c2 to
		// /c2?q, which has no yes, so B=/two.bin is fetched.
		assertEquals(Status.finished, download("/a-old").getStatus());
		assertEquals(Status.finished, download("/b-old").getStatus());
		assertEquals("1", Files.readString(dir.resolve("output/one.bin")));
		assertEquals("22", Files.readString(dir.resolve("output/two.bin")));
		assertTrue(t.requests.contains("/one.bin plain"), t.requests.toString());
		// a link that no url rule accepts is fetched as it is
		assertEquals(Status.finished, download("/plain.bin").getStatus());
		assertFalse(t.requests.contains("/plain-old plain"));
		// The body of /nolink has no go link, and the download ends with a not-found error.
		assertInstanceOf(FileNotFoundException.class, download("/nolink-old").getError());
	}

	@Test
	void directAndPluginHosts() throws Exception {
		t = new TestApp(dir);
		// A direct host entry with arg .jpg gives a DirectDownloadCfg that accepts only .jpg
		// links.
		t.hosts("<host name='localhost' additional='true' direct='true' arg='.jpg'/>");
		t.pages.put("/x.jpg", "jpg");
		assertInstanceOf(DirectDownloadCfg.class, JIDModel.getDownloaderConfigByUrl(t.url("/x.jpg")));
		assertFalse(JIDModel.getDownloaderConfigByUrl(t.url("/x.jpg")).validLink(t.url("/x.txt")));
		assertEquals(Status.finished, download("/x.jpg").getStatus());

		// Puts a plugin jar under config/additional and a host entry naming its module and class;
		// building a new JID2 reloads the hosts, so the lookup returns the plugin's config.
		TestApp.pluginJar(dir.resolve("config/additional/plug.jar"));
		t.hosts("<host name='localhost' additional='true' module='plug.jar' class='plug.Cfg'/>");
		new init.JID2(dir.toString(), "settings.properties");
		assertEquals("plug.Cfg", JIDModel.getDownloaderConfigByUrl(t.url("/x.jpg")).getClass().getName());
		assertEquals(Status.finished, download("/x.jpg").getStatus());
		// x.jpg was already downloaded, so the plugin's download is saved as x(2).jpg.
		assertTrue(Files.exists(dir.resolve("output/x(2).jpg")));
	}

	@Test
	void simulatorRunsToFinished() throws Exception {
		t = new TestApp(dir);
		DLInfo i = JIDModel.createDLInfo("http://localhost:1/sim");
		// The simulator is added directly through add, not addDownload, and must end with a file
		// size of 2 MiB.
		dm.add(new SimulatorDownloader(i));
		dm.startAll();
		TestApp.await(() -> i.getStatus() == Status.finished, 30000);
		assertEquals(2 * 1024 * 1024, i.getFileSize());
	}
}
