/*
 * Starts the program the way it runs for real: once as a separate JVM running init.JID2 in the
 * temp folder, and once in-process from a prepared settings.properties and session.dat. The second
 * start must open the window with the stored toolbar mode, bounds and session.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.TestApp;

class StartTest {

	@TempDir
	Path dir;
	TestApp t;
	Gui g;

	@AfterEach
	void close() {
		// g stays null when a test never builds a Gui, as in the separate-process test.
		if (g != null) {
			g.close();
		}
		t.stop();
	}

	@Test
	void mainOpensTheWindowFromTheWorkingFolder() throws Exception {
		t = new TestApp(dir);
		t.pages.put("/jid/hosts.xml", "<hosts/>");
		Files.writeString(dir.resolve("settings.properties"), "updateOnStartup=true\nupdateServer=" + t.url("/") + "\n");
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "init.JID2").directory(dir.toFile()).inheritIO().start();
		try {
			// the window's update check at start asks the server
			TestApp.await(() -> t.requests.stream().anyMatch(r -> r.startsWith("/jid/hosts.xml")), 30000);
		} finally {
			p.destroy();
		}
	}

	@Test
	void opensWithStoredModeBoundsAndSession() throws Exception {
		Files.writeString(dir.resolve("settings.properties"), "toolbarOption=0\nwindowX=30\nwindowY=40\nwindowWidth=700\nwindowHeight=500\n");
		// One session line holds the URL, a > sign and then the output folder.
		Files.writeString(dir.resolve("session.dat"), "http://localhost:1/a.jpg>" + dir.resolve("output") + "\n");
		t = new TestApp(dir);
		g = new Gui(t);
		assertEquals(new Rectangle(30, 40, 700, 500), Gui.edt(() -> g.frame.getBounds()));
		JToolBar bar = Gui.find(JToolBar.class, b -> true);
		assertEquals(bar, Gui.edt(() -> ((BorderLayout) g.frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH)));
		JTable table = Gui.find(JTable.class, x -> true);
		TestApp.await(() -> Gui.edt(() -> table.getRowCount() == 1), 5000);
		assertEquals("http://localhost:1/a.jpg", Gui.edt(() -> table.getValueAt(0, 0)));
		// Only looks up the menu buttons, to check that they exist.
		Gui.button(Gui.text("menuExit"));
		Gui.button(Gui.text("menuAbout"));
		Gui.button(Gui.text("menuToolbar0"));
	}
}
