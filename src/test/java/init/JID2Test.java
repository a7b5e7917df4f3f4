/*
 * Tests JID2 start-up from a folder prepared by TestApp: the default settings and parser files, a
 * reload that picks up saved settings, failure when delimiters.cfg is gone, and a session round
 * trip through saveSession and loadSession.
 */
package init;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import model.DLInfo;
import model.JIDModel;
import model.ScheduledDownloadManager;
import model.transfer.TransferInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestApp;

class JID2Test {

	@TempDir
	Path dir;

	@Test
	void startsFromItsConfigurationAndKeepsSettings() throws Exception {
		TestApp t = new TestApp(dir);
		// The server is stopped at once, as these tests only use the folder that TestApp prepared.
		t.stop();
		assertEquals(3, JID2.settings().getInt(JID2.SETTING_THREADS));
		assertFalse(JID2.settings().getBoolean("updateOnStartup"));
		assertEquals(dir.resolve("output"), JIDModel.getOutput());
		assertTrue(List.of(JIDModel.getDelimiters()).containsAll(List.of(" ", "\n", "\"")));

		JID2.settings().set(JID2.SETTING_THREADS, 7);
		JID2.settings().save(dir.resolve("settings.properties"));
		new JID2(dir.toString(), "settings.properties");
		assertEquals(7, JID2.settings().getInt(JID2.SETTING_THREADS));

		Files.delete(dir.resolve("config/parser/delimiters.cfg"));
		// Without the delimiters file, the constructor fails with FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new JID2(dir.toString(), "settings.properties"));
	}

	@Test
	void sessionKeepsUnfinishedDownloads() throws Exception {
		TestApp t = new TestApp(dir);
		t.stop();
		ScheduledDownloadManager dm = new ScheduledDownloadManager(1, null);
		dm.addDownload(JIDModel.createDLInfo("http://localhost:1/a.jpg"));
		// The second argument places b in the subfolder sub, which shows up after the restore as
		// output/sub.
		dm.addDownload(JIDModel.createDLInfo("http://localhost:1/b.jpg", "sub"));
		t.app.saveSession(dm);

		ScheduledDownloadManager restored = new ScheduledDownloadManager(1, null);
		t.app.loadSession(restored);
		List<String> got = new ArrayList<>();
		for (TransferInfo i : restored.getUnfinished()) {
			got.add(((DLInfo) i).getUrl() + " " + ((DLInfo) i).getOutputPath());
		}
		assertEquals(List.of("http://localhost:1/a.jpg " + dir.resolve("output"),
				"http://localhost:1/b.jpg " + dir.resolve("output/sub")), got);
	}
}
