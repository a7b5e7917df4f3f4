/*
 * Checks the main window's menus against stored settings. The settings dialog applies and saves
 * only on OK, the file menu runs updates and creates the output folder, and the toolbar modes
 * rebuild the top of the frame. Exiting or closing writes the window bounds, table layout, look
 * and feel and the running session, which the next JID2 start restores. Each test builds its own
 * TestApp and Gui; close releases held pages before it shuts both down.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import init.JID2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import model.DLInfo;
import model.JIDModel;
import model.transfer.Status;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.TestApp;

class MenusTest {

	@TempDir
	Path dir;
	TestApp t;
	Gui g;
	boolean[] release = new boolean[1];

	@AfterEach
	void close() {
		release[0] = true;
		g.close();
		t.stop();
	}

	private Properties stored() throws Exception {
		Properties p = new Properties();
		// Reads the saved file from disk, so values are checked as written rather than as held in
		// memory.
		p.load(Files.newInputStream(dir.resolve("settings.properties")));
		return p;
	}

	private void page(int i) {
		// Selects a page of the settings dialog by its index in the page list.
		JList<?> pages = Gui.find(JList.class, l -> true);
		Gui.edt(() -> pages.setSelectedIndex(i));
	}

	@Test
	void settingsAreStoredAndAppliedOnOkOnly() throws Exception {
		t = new TestApp(dir);
		g = new Gui(t);
		Gui.click(Gui.button(Gui.text("menuSettings")));
		JComboBox<?> language = Gui.find(JComboBox.class, c -> true);
		JCheckBox update = Gui.find(JCheckBox.class, c -> c.getText().equals(Gui.text("settingUpdate")));
		Gui.edt(() -> {
			// Index 1 of the language list is expected to store the language de.
			language.setSelectedIndex(1);
			update.setSelected(true);
		});
		page(1);
		JCheckBox proxy = Gui.find(JCheckBox.class, c -> c.getText().equals(Gui.text(JID2.LOCALE_PROXY_ENABLED)));
		JTextField host = Gui.find(JTextField.class, f -> true);
		JSpinner port = Gui.find(JSpinner.class, s -> true);
		Gui.edt(() -> {
			proxy.setSelected(true);
			host.setText("localhost");
			port.setValue(3128);
		});
		page(2);
		// The threads spinner is found by its default value 3, and the output field by its default
		// text output.
		JSpinner threads = Gui.find(JSpinner.class, s -> s.getValue().equals(3));
		JTextField out = Gui.find(JTextField.class, f -> f.getText().equals("output"));
		Gui.edt(() -> {
			threads.setValue(5);
			out.setText(dir.resolve("out2").toString());
		});
		Gui.click(Gui.button(Gui.text("ok")));
		// Settings are applied after the click, so the test waits for a proxy to appear on the
		// Gui.
		TestApp.await(() -> g.proxy != null, 5000);
		assertEquals(5, g.maxThreads);
		assertTrue(g.proxy.isEnabled());
		assertEquals("localhost:3128", g.proxy.getHost() + ":" + g.proxy.getPort());
		assertEquals("de", JID2.settings().getString("language"));
		assertTrue(JID2.settings().getBoolean("updateOnStartup"));
		assertEquals(dir.resolve("out2"), JIDModel.getOutput());

		Gui.click(Gui.button(Gui.text("menuSettings")));
		page(2);
		JSpinner again = Gui.find(JSpinner.class, s -> s.getValue().equals(5));
		Gui.edt(() -> again.setValue(9));
		// Cancel keeps 5 both in the settings and in the Gui, though the spinner was set to 9.
		Gui.click(Gui.button(Gui.text("cancel")));
		TestApp.await(() -> !again.isShowing(), 5000);
		assertEquals(5, JID2.settings().getInt(JID2.SETTING_THREADS));
		assertEquals(5, g.maxThreads);
	}

	@Test
	void browserAndUpdatesFromTheFileMenuAndAtStart() throws Exception {
		t = new TestApp(dir);
		// The update server serves the stub hosts file and an empty module index.
		t.pages.put("/jid/hosts.xml", Files.readAllBytes(Paths.get("stubs/update-server/jid/hosts.xml")));
		t.pages.put("/jid/additional/index.txt", "");
		JID2.settings().set("updateServer", t.url("/"));
		JID2.settings().set("updateOnStartup", true);
		g = new Gui(t);
		JTextArea log = Gui.find(JTextArea.class, a -> !a.isEditable());
		// The update at start completes and writes config/hosts.xml; a second check through the
		// menu then reports that no update is available.
		TestApp.await(() -> Gui.edt(() -> log.getText().contains(Gui.text("installationFinished"))), 5000);
		assertTrue(Files.readString(dir.resolve("config/hosts.xml")).contains(".jpg"));
		Gui.click(Gui.button(Gui.text("menuUpdate")));
		TestApp.await(() -> Gui.edt(() -> log.getText().contains(Gui.text("checkNotAvailable"))), 5000);

		Gui.click(Gui.button(Gui.text("menuBrowser")));
		// The browser menu is expected to create dir/output.
		TestApp.await(() -> Files.isDirectory(dir.resolve("output")), 5000);
	}

	@Test
	void toolbarModesSwitchAndAboutShowsTheVersion() throws Exception {
		t = new TestApp(dir);
		g = new Gui(t);
		for (int i : new int[] { 0, 1, 2 }) {
			Gui.click(Gui.button(Gui.text("menuToolbar" + i)));
			// Mode 0 puts a JToolBar in the frame's north; modes 1 and 2 put a panel whose
			// GridLayout has that many rows.
			TestApp.await(() -> Gui.edt(() -> {
				Object north = ((BorderLayout) g.frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
				return i == 0 ? north instanceof JToolBar
						: !(north instanceof JToolBar) && ((GridLayout) ((java.awt.Container) north).getLayout()).getRows() == i;
			}), 5000);
		}
		Gui.click(Gui.button(Gui.text("menuAbout")));
		Gui.find(JLabel.class, l -> l.getText().contains("JID"));
		Gui.find(JLabel.class, l -> l.getText().contains(JID2.getInstance().getVersion()));
	}

	@Test
	void exitAndClosingSaveWhatTheNextStartRestores() throws Exception {
		t = new TestApp(dir);
		t.hosts("");
		// A held page keeps a loading when exit runs, so the test can see exit stop it.
		t.pages.put("/a.bin", TestApp.slow(2000, release));
		g = new Gui(t);
		DLInfo a = JIDModel.createDLInfo(t.url("/a.bin"));
		g.dm.addDownload(a);
		g.dm.startAll();
		TestApp.await(() -> a.getStatus() == Status.loading, 5000);
		Gui.click(Gui.button(Gui.text("menuToolbar1")));
		// Picking a look and feel asks for a restart; setting the option pane's value to OK closes
		// the message.
		Gui.click(Gui.button("Nimbus"));
		JOptionPane msg = Gui.find(JOptionPane.class, o -> o.getMessage().equals(Gui.text("msgLaFRestart")));
		Gui.edt(() -> msg.setValue(JOptionPane.OK_OPTION));
		JTable table = Gui.find(JTable.class, x -> true);
		JSplitPane split = Gui.find(JSplitPane.class, x -> true);
		Gui.edt(() -> {
			g.frame.setBounds(10, 20, 650, 450);
			// Moving the URL column to index 2 gives the restored table a column order to check.
			table.getColumnModel().moveColumn(0, 2);
			g.frame.validate();
		});
		Gui.edt(() -> split.setDividerLocation(200));
		// Exit stops the running download and writes settings.properties with toolbar mode 1.
		Gui.click(Gui.button(Gui.text("menuExit")));
		TestApp.await(() -> Files.exists(dir.resolve("settings.properties")), 5000);
		assertEquals(Status.stopped, a.getStatus());
		assertEquals("1", stored().getProperty(JID2.SETTING_TOOLBAR));
		g.close();

		// A new JID2 reloads the settings from the same folder before the second Gui is built.
		new JID2(dir.toString(), "settings.properties");
		g = new Gui(t);
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertEquals(new Rectangle(10, 20, 650, 450), Gui.edt(() -> g.frame.getBounds()));
		assertFalse(Gui.edt(() -> ((BorderLayout) g.frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH) instanceof JToolBar));
		JTable restored = Gui.find(JTable.class, x -> true);
		TestApp.await(() -> Gui.edt(() -> restored.getRowCount() == 1), 5000);
		// The column order survives: URL sits at index 2 and holds a's URL from the restored
		// session.
		assertEquals("URL", Gui.edt(() -> restored.getColumnName(2)));
		assertEquals(t.url("/a.bin"), Gui.edt(() -> restored.getValueAt(0, 2)));
		JSplitPane split2 = Gui.find(JSplitPane.class, x -> true);
		TestApp.await(() -> Gui.edt(() -> split2.getDividerLocation() == 200), 5000);

		Gui.edt(() -> g.frame.setBounds(15, 25, 600, 400));
		// A WINDOW_CLOSING event also saves the settings, seen when the new x position 15 appears
		// in the file.
		java.awt.EventQueue.invokeLater(() -> g.frame.dispatchEvent(new WindowEvent(g.frame, WindowEvent.WINDOW_CLOSING)));
		TestApp.await(() -> {
			try {
				return "15".equals(stored().getProperty(JID2.SETTING_X));
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}
}
