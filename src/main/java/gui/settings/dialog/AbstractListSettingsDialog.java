/*
 * Shows the settings pages as a list on the left, and the page selected there in the centre
 * through a card layout keyed by each page's list position. showDialog loads every page from its
 * application's settings and blocks while the modal dialog is visible. It writes the pages back
 * only when OK closed the dialog.
 */
package gui.settings.dialog;

import gui.okcancelpanel.OKCancelPanel;
import gui.settings.dialog.page.SettingsPage;

import init.JID2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import util.exception.CancelException;

/**
 * Modal dialog with a list of settings pages beside the selected page, and OK and Cancel.
 */
public abstract class AbstractListSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final List<SettingsPage> pages = new ArrayList<>();
	private final DefaultListModel<String> titles = new DefaultListModel<>();
	private final JList<String> list = new JList<>(titles);
	private final CardLayout cards = new CardLayout();
	private final JPanel pagePanel = new JPanel(cards);
	private final OKCancelPanel okCancel;

	public AbstractListSettingsDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		okCancel = new OKCancelPanel(this, JID2.rm().getLocalizedString("ok"),
				JID2.rm().getLocalizedString("cancel"));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> {
			// When the selection is cleared the index is -1, and the page already shown stays.
			if (list.getSelectedIndex() >= 0) {
				cards.show(pagePanel, String.valueOf(list.getSelectedIndex()));
			}
		});
		JPanel cp = new JPanel(new BorderLayout(5, 5));
		cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		cp.add(new JScrollPane(list), BorderLayout.WEST);
		cp.add(pagePanel, BorderLayout.CENTER);
		cp.add(okCancel, BorderLayout.SOUTH);
		setContentPane(cp);
	}

	public void addPage(SettingsPage page) {
		// The card name is the page's index, the same number the selection listener turns back
		// into a card name.
		pagePanel.add(page, String.valueOf(pages.size()));
		pages.add(page);
		titles.addElement(page.getEntry());
		// Selecting the first page as soon as it is added makes it show before any click.
		if (pages.size() == 1) {
			list.setSelectedIndex(0);
		}
	}

	/**
	 * Shows the stored settings and waits; OK stores the values shown.
	 * @throws CancelException when left by Cancel or closed; nothing is stored then
	 */
	public void showDialog() throws IOException, CancelException {
		for (SettingsPage p : pages) {
			p.loadSettings(p.getApplication().getSettings());
		}
		setLocationRelativeTo(getOwner());
		// Blocks here until OK, Cancel or closing the window hides the application-modal dialog.
		setVisible(true);
		// Throws CancelException unless OK was pressed, which skips the save loop below.
		okCancel.getRetVal();
		for (SettingsPage p : pages) {
			p.saveSettings(p.getApplication().getSettings());
		}
	}
}
