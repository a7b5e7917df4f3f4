/*
 * Exercises the link entry dialog that the main window's enter button opens. It checks how the
 * dialog picks links out of the clipboard and typed text, the subfolder choices that decide where
 * files land, its page loading, filtering and clipboard-watching tools, its text popup menu, and
 * the import of a links file. Tests start a TestApp with one localhost host entry and a Gui, then
 * find dialog components through in, which checks their top-level window. Results are checked as
 * files under dir/output, as main table rows and in the server's request log.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;
import static support.TestApp.await;

import gui.util.GuiUtil;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.TestApp;

class EnterLinksTest {

	@TempDir
	Path dir;
	TestApp t;
	Gui g;

	void start() throws Exception {
		t = new TestApp(dir);
		// With one localhost host entry, loopback links are taken as links, and the hosterSubdir
		// choice stores them under localhost/.
		t.hosts("<host name='localhost'/>");
		g = new Gui(t);
	}

	@AfterEach
	void close() {
		g.close();
		t.stop();
	}

	static String text(JTextComponent c) {
		return Gui.edt(() -> c.getText());
	}

	static boolean in(JComponent c) {
		// Limits lookups to components inside the entry dialog, so buttons and fields of the main
		// window with the same labels are skipped.
		return c.getTopLevelAncestor() instanceof NewEnterDialog;
	}

	JTextArea open(String clipboard) {
		// The dialog reads the clipboard when it opens, so the clipboard is set before the click.
		GuiUtil.setClipboardString(List.of(clipboard));
		Gui.click(Gui.button(Gui.text("enter")));
		return Gui.find(JTextArea.class, EnterLinksTest::in);
	}

	static void press(String key) {
		Gui.click(Gui.find(JButton.class, b -> in(b) && Gui.text(key).equals(b.getText())));
	}

	static void pop(JTextArea a, String text) {
		// A press with the popup-trigger flag opens the text area's context menu; the item is then
		// picked by its label among the showing menu items.
		Gui.edt(() -> a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true)));
		Gui.click(Gui.find(JMenuItem.class, m -> m.isShowing() && text.equals(m.getText())));
	}

	int rows() {
		JTable tb = Gui.find(JTable.class, x -> x.getTopLevelAncestor() == g.frame);
		return Gui.edt(tb::getRowCount);
	}

	boolean has(String file, String body) {
		try {
			// Paths are relative to dir/output; a missing file or different content gives false,
			// so await just polls again.
			return body.equals(Files.readString(dir.resolve("output").resolve(file)));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void okAddsEachLinkOnceInTheChosenSubfolderAndCancelNothing() throws Exception {
		start();
		// Pages a to e each serve their own letter, which has compares with the saved file.
		for (String s : "a b c d e".split(" "))
			t.pages.put("/" + s + ".jpg", s);
		String la = t.url("/a.jpg"), lb = t.url("/b.jpg");
		JTextArea a = open("see " + la + " here");
		// Of "see <link> here" only the link is kept, followed by a newline.
		assertEquals(la + "\n", text(a));
		// Appends b, a repeat of a with spaces around it, a blank line and b again; OK must still
		// add just two downloads, one per distinct link.
		Gui.edt(() -> a.append(lb + "\n " + la + " \n\n" + lb));
		Gui.click(Gui.button(Gui.text("hosterSubdir")));
		press("ok");
		await(() -> has("localhost/a.jpg", "a") && has("localhost/b.jpg", "b") && rows() == 2, 10000);

		open(t.url("/c.jpg"));
		Gui.click(Gui.button(Gui.text("customSubdir")));
		// The custom subfolder name goes in the text field inside SubdirPanel; the dialog's other
		// text field is the URL box.
		JTextField f = Gui.find(JTextField.class, x -> SwingUtilities.getAncestorOfClass(SubdirPanel.class, x) != null);
		Gui.edt(() -> f.setText("mine"));
		press("ok");
		await(() -> has("mine/c.jpg", "c") && rows() == 3, 10000);

		open(t.url("/d.jpg"));
		Gui.click(Gui.button(Gui.text("noSubdir")));
		press("ok");
		await(() -> has("d.jpg", "d") && rows() == 4, 10000);

		// Opens the dialog for e.jpg only to cancel it; the final checks show that cancel adds no
		// row and that e.jpg is never requested.
		assertEquals(t.url("/e.jpg") + "\n", text(open(t.url("/e.jpg"))));
		press("cancel");
		await(() -> !Gui.edt(a::isShowing), 5000);
		// An empty task on the event thread runs after events queued by cancel, before the rows
		// are counted.
		Gui.edt(() -> {});
		assertEquals(4, rows());
		assertTrue(g.dm.getUnfinished().isEmpty());
		assertFalse(t.requests.stream().anyMatch(r -> r.startsWith("/e.jpg")));
	}

	@Test
	void toolsFillTheUrlAndTheLinks() throws Exception {
		start();
		String p = t.url("/p.html"), l1 = t.url("/img/1.jpg"), l2 = t.url("/2.jpg"), l5 = t.url("/5.jpg");
		// Mixes a relative href, an upper-case attribute in single quotes holding an absolute
		// link, and an unquoted link to another host; only the first two become links.
		t.pages.put("/p.html", "<a href=\"img/1.jpg\">x</a> <A HREF='" + l2 + "'> <a href=http://other.example/3.jpg>");
		t.pages.put("/q.html", "<a href='/4.jpg'>");
		t.pages.put("/r.html", "<a href='7.jpg'>");
		JTextArea a = open("nothing");
		JDialog d = (JDialog) Gui.edt(a::getTopLevelAncestor);
		JTextField u = Gui.find(JTextField.class, x -> in(x) && SwingUtilities.getAncestorOfClass(SubdirPanel.class, x) == null);
		GuiUtil.setClipboardString(List.of(p.substring(7)));
		press("paste");
		await(() -> p.equals(text(u)), 5000);
		press("loadSite");
		await(() -> text(a).equals(l1 + "\n" + l2 + "\n"), 5000);
		// getLinks takes links from the clipboard text, skips the other host and appends after
		// what is already there.
		GuiUtil.setClipboardString(List.of("x " + l5 + " http://other.example/6.jpg"));
		press("getLinks");
		String all = l1 + "\n" + l2 + "\n" + l5 + "\n";
		await(() -> text(a).equals(all), 5000);

		// Walks the popup menu: copy, then clear, then undo to restore the text, then paste to
		// append the copy, then cut to empty the area again.
		pop(a, Gui.text("selectAll"));
		pop(a, Gui.text("copy"));
		await(() -> all.equals(GuiUtil.getClipboardString()), 5000);
		pop(a, Gui.text("clear"));
		await(() -> text(a).isEmpty(), 5000);
		pop(a, Gui.text("undo"));
		await(() -> text(a).equals(all), 5000);
		pop(a, Gui.text("paste"));
		await(() -> text(a).equals(all + all), 5000);
		pop(a, Gui.text("selectAll"));
		pop(a, Gui.text("cut"));
		await(() -> text(a).isEmpty() && (all + all).equals(GuiUtil.getClipboardString()), 5000);
		pop(a, Gui.text("paste"));
		// Filter asks for a pattern in an option pane; only lines containing 1.jpg stay, one for
		// each earlier copy.
		pop(a, "Filter");
		JTextField in = Gui.find(JTextField.class, x -> SwingUtilities.getAncestorOfClass(JOptionPane.class, x) != null);
		Gui.edt(() -> in.setText("1.jpg"));
		Gui.click(Gui.find(JButton.class, b -> SwingUtilities.getAncestorOfClass(JOptionPane.class, b) != null
				&& UIManager.getString("OptionPane.okButtonText").equals(b.getText())));
		await(() -> text(a).equals(l1 + "\n" + l1 + "\n"), 5000);

		Gui.edt(() -> {
			u.setText("");
			a.setText("");
		});
		// With autoLoad and clipboard monitoring on, a page URL put on the clipboard is loaded
		// into the URL box and its links are appended.
		Gui.click(Gui.button(Gui.text("autoLoad")));
		GuiUtil.setClipboardString(List.of(t.url("/q.html")));
		Gui.click(Gui.button(Gui.text("monitorClipboard")));
		// q.html's root-relative /4.jpg resolves against the server root.
		await(() -> text(a).equals(t.url("/4.jpg") + "\n") && text(u).equals(t.url("/q.html")), 5000);
		GuiUtil.setClipboardString(List.of(t.url("/r.html").substring(7)));
		await(() -> text(a).equals(t.url("/4.jpg") + "\n" + t.url("/7.jpg") + "\n") && text(u).equals(t.url("/r.html")), 5000);

		assertFalse(Gui.edt(d::isAlwaysOnTop));
		Gui.click(Gui.button(Gui.text("onTop")));
		await(() -> Gui.edt(d::isAlwaysOnTop), 5000);
		press("cancel");
		await(() -> !Gui.edt(d::isShowing), 5000);
		assertEquals(0, rows());
		// the clipboard is watched only while the dialog shows
		GuiUtil.setClipboardString(List.of(t.url("/q.html")));
		// Sleeps rather than awaits, because the check is that no second request appears.
		Thread.sleep(1000);
		assertEquals(1, t.requests.stream().filter(r -> r.startsWith("/q.html")).count());
		Gui.click(Gui.button(Gui.text("enter")));
		// Reopening the dialog with monitoring still on loads the clipboard page again; the click
		// that follows switches monitoring off before cancel.
		await(() -> t.requests.stream().filter(r -> r.startsWith("/q.html")).count() == 2, 5000);
		Gui.click(Gui.button(Gui.text("monitorClipboard")));
		press("cancel");
	}

	@Test
	void loadWorksAgainAfterAMissingPage() throws Exception {
		start();
		t.pages.put("/p.html", "<a href='1.jpg'>");
		JTextArea a = open("nothing");
		JTextField u = Gui.find(JTextField.class, x -> in(x) && SwingUtilities.getAncestorOfClass(SubdirPanel.class, x) == null);
		JButton load = Gui.find(JButton.class, b -> in(b) && Gui.text("loadSite").equals(b.getText()));
		Gui.edt(() -> u.setText(t.url("/missing.html")));
		Gui.click(load);
		await(() -> t.requests.stream().anyMatch(r -> r.startsWith("/missing.html")), 5000);
		// After the failed load, the button must be enabled again with its normal label, so a
		// second load can start.
		await(() -> Gui.edt(() -> load.isEnabled() && Gui.text("loadSite").equals(load.getText())), 5000);
		// The address from t.secure() is loaded after the failure; its link resolves to 1.jpg
		// beside p.html.
		String s = t.secure() + "/p.html";
		GuiUtil.setClipboardString(List.of(s));
		press("paste");
		await(() -> s.equals(text(u)), 5000);
		Gui.click(load);
		await(() -> text(a).equals(s.replace("p.html", "1.jpg\n")), 5000);
	}

	@Test
	void importAddsOneDownloadPerLine() throws Exception {
		start();
		List<String> links = List.of(t.url("/a.jpg"), t.url("/b.jpg"), t.url("/c.jpg"));
		// One URL per line with a trailing newline; the import must add exactly three downloads.
		Path f = Files.writeString(dir.resolve("links.txt"), String.join("\n", links) + "\n");
		Gui.click(Gui.button(Gui.text("import")));
		JFileChooser fc = Gui.find(JFileChooser.class, x -> true);
		Gui.edt(() -> {
			fc.setSelectedFile(f.toFile());
			fc.approveSelection();
		});
		await(() -> rows() == 3, 5000);
		// Rows may appear in any order, so each cell is only checked to be one of the links.
		assertEquals(3, g.dm.getUnfinished().size());
		JTable tb = Gui.find(JTable.class, x -> x.getTopLevelAncestor() == g.frame);
		for (int i = 0; i < 3; i++) {
			int r = i;
			assertTrue(links.contains(Gui.edt(() -> tb.getValueAt(r, 0))));
		}
	}
}
