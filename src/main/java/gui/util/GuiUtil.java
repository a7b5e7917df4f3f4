package gui.util;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * Access to the text of the system clipboard.
 */
public class GuiUtil {

	private GuiUtil() {
	}

	/**
	 * @return the text in the system clipboard, or null when it holds no text or cannot be read
	 */
	public static String getClipboardString() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return (String) cb.getData(DataFlavor.stringFlavor);
			}
		} catch (HeadlessException | IllegalStateException | UnsupportedFlavorException | IOException e) {
			// no text available
		}
		return null;
	}

	/**
	 * Puts the lines, joined with "\n", into the system clipboard.
	 */
	public static void setClipboardString(List<String> lines) {
		StringSelection s = new StringSelection(String.join("\n", lines));
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
		} catch (HeadlessException | IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
