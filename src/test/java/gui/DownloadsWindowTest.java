/*
 * Drives the downloads window through its buttons and its table popup menu against the loopback
 * server in TestApp, checking both the table rows and each DLInfo's status. Each test builds a
 * fresh TestApp and Gui, adds downloads through the window's manager and waits for the table to
 * grow. Table reads, selections and clicks go through Gui.edt so they run on the event thread.
 * Slow pages stay held until the shared release flag is set, which lets the tests catch downloads
 * in the loading state.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;
import static model.transfer.Status.*;

import gui.util.GuiUtil;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import model.DLInfo;
import model.JIDModel;
import model.transfer.Status;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import support.Gui;
import support.TestApp;

class DownloadsWindowTest {

	@TempDir
	Path dir;
	TestApp t;
	Gui g;
	JTable table;
	/**
	 * A one-element array lets the slow page handlers and the test share one mutable flag; setting
	 * it lets held responses finish.
	 */
	boolean[] release = new boolean[1];

	@BeforeEach
	void open() throws Exception {
		t = new TestApp(dir);
		t.hosts("");
		g = new Gui(t);
		table = Gui.find(JTable.class, x -> true);
	}

	@AfterEach
	void close() {
		// Releases held pages before the window and the server are shut down.
		release[0] = true;
		g.close();
		t.stop();
	}

	DLInfo add(String name, Object page) throws Exception {
		// A null page registers no handler for the path, so that download later ends with a
		// not-found error, as the popup test relies on.
		if (page != null)
			t.pages.put("/" + name, page);
		DLInfo i = JIDModel.createDLInfo(t.url("/" + name));
		// The count is taken before adding so the wait knows when the table has picked up this one
		// download, which may show after addDownload returns.
		int n = rows();
		g.dm.addDownload(i);
		TestApp.await(() -> rows() == n + 1, 5000);
		return i;
	}

	DLInfo slow(String name) throws Exception {
		return add(name, TestApp.slow(1000, release));
	}

	int rows() {
		return Gui.edt(() -> table.getRowCount());
	}

	Object cell(int r, int c) {
		return Gui.edt(() -> table.getValueAt(r, c));
	}

	void click(String key) {
		AbstractButton b = Gui.button(Gui.text(key));
		Gui.edt(() -> b.doClick());
	}

	void select(int... rows) {
		Gui.edt(() -> {
			table.clearSelection();
			for (int r : rows)
				table.addRowSelectionInterval(r, r);
		});
	}

	void popup(String key, int... rows) {
		select(rows);
		// A right-button release with the popup-trigger flag set opens the table's context menu,
		// whose actions then work on the selection made just before.
		Gui.edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		click(key);
	}

	/**
	 * Waits up to ten seconds for each listed download in turn to reach the status.
	 */
	static void is(Status s, DLInfo... l) {
		for (DLInfo i : l)
			TestApp.await(() -> i.getStatus() == s, 10000);
	}

	@Test
	void textButtonsStartStopEnqueueAndClear() throws Exception {
		// Stop-enqueue on a selected loading row stops only that download, and start-stop while
		// something runs stops the rest; once nothing loads, the same buttons start them again.
		DLInfo a = slow("a.bin"), b = slow("b.bin");
		click("startStop");
		is(loading, a, b);
		select(1);
		click("stopEnqueue");
		assertEquals(stopped, b.getStatus());
		assertEquals(loading, a.getStatus());
		click("startStop");
		assertEquals(stopped, a.getStatus());
		release[0] = true;
		// After release, the test waits until the manager reports zero files before it uses the
		// buttons to restart.
		TestApp.await(() -> g.dm.getNumberOfFiles() == 0, 10000);
		// Row 1 is still selected, so this re-queues only b and a stays stopped.
		click("stopEnqueue");
		is(finished, b);
		assertEquals(stopped, a.getStatus());
		click("startStop");
		is(finished, a);
		// Clear sets the finished downloads to remove and empties the table.
		click("clear");
		is(remove, a, b);
		TestApp.await(() -> rows() == 0, 5000);
		assertTrue(g.dm.getUnfinished().isEmpty());
	}

	@Test
	void toolbarStartStopEnqueueAndClear() throws Exception {
		// Toolbar mode 0 replaces the text buttons with a JToolBar; the find confirms that it
		// appeared.
		click("menuToolbar0");
		Gui.find(JToolBar.class, x -> true);
		// a serves a short body while b and c are held, so a can be stopped and then finished
		// while the other two stay loading.
		DLInfo a = add("a.bin", "aaa"), b = slow("b.bin"), c = slow("c.bin");
		select(0);
		click("stopEnqueue");
		assertEquals(stopped, a.getStatus());
		click("startStop");
		is(finished, a);
		is(loading, b, c);
		select(1);
		click("stopEnqueue");
		assertEquals(stopped, b.getStatus());
		assertEquals(loading, c.getStatus());
		click("startStop");
		assertEquals(stopped, c.getStatus());
		assertEquals(finished, a.getStatus());
		release[0] = true;
		TestApp.await(() -> g.dm.getNumberOfFiles() == 1, 10000);
		click("stopEnqueue");
		is(finished, b);
		assertEquals(stopped, c.getStatus());
		click("clear");
		is(remove, a, b, c);
		TestApp.await(() -> rows() == 0, 5000);
	}

	@Test
	void popupRemovesSelectedAndNotFoundAndCopiesUrls() throws Exception {
		// A handler that answers 500 with no body gives an error that is not a
		// FileNotFoundException, unlike missing.bin, which has no handler.
		t.pages.put("/err.bin", (TestApp.Handler) ex -> ex.sendResponseHeaders(500, -1));
		DLInfo ok = add("ok.bin", "ok"), missing = add("missing.bin", null), err = add("err.bin", null),
				ok2 = add("ok2.bin", "ok2");
		click("startStop");
		is(finished, ok, ok2);
		is(stopped, missing, err);
		TestApp.await(() -> err.getError() != null && missing.getError() != null, 10000);
		assertInstanceOf(FileNotFoundException.class, missing.getError());
		assertFalse(err.getError() instanceof FileNotFoundException);
		// Row 0 is selected, yet only the not-found download is removed; the 500 failure stays.
		popup("removeNonexistent", 0);
		TestApp.await(() -> rows() == 3, 5000);
		assertEquals(remove, missing.getStatus());
		assertEquals(List.of(ok.getUrl(), err.getUrl(), ok2.getUrl()), List.of(cell(0, 0), cell(1, 0), cell(2, 0)));
		// Copy puts the URLs of the selected rows on the clipboard, one per line.
		popup("copy", 0, 2);
		assertEquals(ok.getUrl() + "\n" + ok2.getUrl(), GuiUtil.getClipboardString());
		// Removing the two finished rows leaves err stopped, as the only unfinished download.
		popup("removeSelected", 0, 2);
		TestApp.await(() -> rows() == 1, 5000);
		assertEquals(err.getUrl(), cell(0, 0));
		assertEquals(stopped, err.getStatus());
		assertEquals(List.of(err), List.copyOf(g.dm.getUnfinished()));
	}

	@Test
	void tableShowsProgressAndLogTellsWhenAllAreDone() throws Exception {
		JTextArea log = Gui.find(JTextArea.class, x -> true);
		DLInfo a = slow("a.bin");
		// A queued row shows only its URL and the queued status; the name, size and progress cells
		// are empty strings.
		assertEquals(List.of(a.getUrl(), "", "", "", Gui.text("statusQueued")),
				List.of(cell(0, 0), cell(0, 1), cell(0, 2), cell(0, 3), cell(0, 4)));
		click("startStop");
		// With 1000 B reported as the size, 50 % means 500 bytes have arrived while the rest waits
		// on release.
		TestApp.await(() -> "50 %".equals(cell(0, 3)), 10000);
		assertEquals(List.of("a.bin", "1000 B", Gui.text("statusLoading")), List.of(cell(0, 1), cell(0, 2), cell(0, 4)));
		// The all-finished message must not appear while a download is still loading.
		assertFalse(Gui.edt(() -> log.getText()).contains(Gui.text("msgFinishedAll")));
		release[0] = true;
		TestApp.await(() -> "100 %".equals(cell(0, 3)) && Gui.text("statusFinished").equals(cell(0, 4)), 10000);
		// The log message can come after the table update, so it gets its own wait.
		TestApp.await(() -> Gui.edt(() -> log.getText()).contains(Gui.text("msgFinishedAll")), 5000);
		assertEquals(List.of(a.getUrl(), "a.bin", "1000 B"), List.of(cell(0, 0), cell(0, 1), cell(0, 2)));
	}
}
