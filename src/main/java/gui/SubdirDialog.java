/*
 * Wraps a SubdirPanel in a dialog with no owner and an OK button that only hides it. The caller
 * reads getSubdir afterwards, and the panel keeps its selection across showings.
 */
package gui;

import init.JID2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SubdirDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private SubdirPanel panel;

	public SubdirDialog() {
		Container cp = getContentPane();
		
		panel = new SubdirPanel();
		JPanel p = new JPanel();
		JButton b = new JButton(JID2.rm().getLocalizedString("ok"));
		
		p.add(b);
		
		cp.setLayout(new BorderLayout());
		cp.add(panel);
		cp.add(p, BorderLayout.SOUTH);
		
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		setContentPane(cp);
	}

	public String getSubdir() {
		return panel.getSubdir();
	}
}
