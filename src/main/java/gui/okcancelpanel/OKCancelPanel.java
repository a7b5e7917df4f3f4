package gui.okcancelpanel;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import util.exception.CancelException;

/**
 * An OK and a Cancel button that hide their modal owner; {@link #getRetVal()} then tells which was
 * chosen.
 */
public class OKCancelPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private volatile boolean ok;

	public OKCancelPanel(Window owner, String okText, String cancelText) {
		super(new FlowLayout(FlowLayout.CENTER));
		JButton bOk = new JButton(okText);
		JButton bCancel = new JButton(cancelText);
		bOk.addActionListener(e -> close(owner, true));
		bCancel.addActionListener(e -> close(owner, false));
		add(bOk);
		add(bCancel);
		if (owner != null) {
			owner.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					ok = false;
				}
			});
		}
	}

	private void close(Window owner, boolean ok) {
		this.ok = ok;
		if (owner != null) {
			owner.setVisible(false);
		}
	}

	/**
	 * Returns when the owner was left by OK, and starts over for the next showing.
	 * @throws CancelException when it was left by Cancel or closed
	 */
	public void getRetVal() throws CancelException {
		boolean r = ok;
		ok = false;
		if (!r) {
			throw new CancelException();
		}
	}
}
