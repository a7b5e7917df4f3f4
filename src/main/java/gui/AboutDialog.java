/*
 * Builds a modal dialog that shows the program's name and the version reported by the running
 * application instance, under a localized title. It is packed and centred on the screen while it
 * is constructed, so a caller only has to make it visible.
 */
package gui;

import init.JID2;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows the name and version of the program.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		setTitle(JID2.rm().getLocalizedString("menuAbout"));
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel text = new JPanel(new GridLayout(0, 1, 5, 5));
		text.setBorder(BorderFactory.createEmptyBorder(15, 30, 10, 30));
		text.add(new JLabel("JID - Java Image Downloader", SwingConstants.CENTER));
		text.add(new JLabel("Version " + JID2.getInstance().getVersion(), SwingConstants.CENTER));
		JButton ok = new JButton(JID2.rm().getLocalizedString("ok"));
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		add(text, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Enter presses OK as well, and OK disposes the dialog just as closing it does.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(null);
	}
}
