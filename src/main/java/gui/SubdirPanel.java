/*
 * Lets the user pick how downloads are placed into subdirectories, using four radio buttons
 * grouped in a ButtonHandler plus a custom-name field. The handler's selected index is what
 * NewEnterDialog stores and restores as the subdirOption setting. getSubdir turns that index into
 * null, the "<HOSTER>" marker or the field's text.
 */
package gui;

import gui.layout.AnchorLayout;
import gui.layout.AnchorParam;
import gui.util.buttonhandler.ButtonHandler;

import init.JID2;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SubdirPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JRadioButton customSubdir;

	private ButtonHandler radioButtonHandler;

	private JTextField txtCustomOutput;

	public SubdirPanel() {
		super();

		JRadioButton noSubDir = new JRadioButton(JID2.rm().getLocalizedString("noSubdir"));

		JRadioButton hosterSubDir = new JRadioButton(JID2.rm().getLocalizedString("hosterSubdir"));
		customSubdir = new JRadioButton(JID2.rm().getLocalizedString("customSubdir"));
		JRadioButton optByURL = new JRadioButton(JID2.rm().getLocalizedString("urlSubdir"));
		txtCustomOutput = new JTextField();
		
		setLayout(new AnchorLayout());
		
		this.setBorder(BorderFactory.createTitledBorder(
				JID2.rm().getLocalizedString("subdir")));

		JPanel customSubdirPanel = new JPanel();
		customSubdirPanel.setLayout(new BorderLayout());
		
		customSubdirPanel.add(customSubdir, BorderLayout.WEST);
		customSubdirPanel.add(txtCustomOutput, BorderLayout.CENTER);
		
		JPanel p = new JPanel(new AnchorLayout());
		AnchorParam h = AnchorParam.height(24);
		p.add(noSubDir, AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.top(0), h));
		p.add(hosterSubDir, AnchorLayout.getConstraints(AnchorParam.left(150),
				AnchorParam.top(0), h));
		p.add(optByURL, AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.bottom(0), h));
		p.add(customSubdirPanel, AnchorLayout.getConstraints(AnchorParam.left(150),
				AnchorParam.bottom(0), h, AnchorParam.right(10)));
		
		add(p, AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.right(20), AnchorParam.height(50)));
		
		radioButtonHandler = new ButtonHandler();
		// Handing all four buttons to one handler makes them mutually exclusive, and the handler's
		// index is what set/getSelectedSubdirOption and getSubdir use.
		radioButtonHandler.add(new AbstractButton[]{noSubDir, hosterSubDir, customSubdir, optByURL});
		
		// Pressing the mouse in the custom-name field selects the custom radio button, so a typed
		// name is not ignored because another option is still selected.
		txtCustomOutput.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				radioButtonHandler.setSelectedButton(customSubdir);
			}
		});
	}
	
	public void setSelectedSubdirOption(int index) {
		radioButtonHandler.setSelectedButton(index);
	}
	
	public int getSelectedSubdirOption() {
		return radioButtonHandler.getSelectedIndex();
	}
	
	public void setCustomSubdir(String s) {
		txtCustomOutput.setText(s);
	}
	
	public String getCustomSubdir() {
		return txtCustomOutput.getText();
	}
	
	/**
	 * Index 0 gives null and index 1 gives the "<HOSTER>" marker. Any other index returns the
	 * field's text, even when it is empty.
	 */
	public String getSubdir() {
		int opt = radioButtonHandler.getSelectedIndex();

        if (opt == 0) {
            return null;
        } else if (opt == 1) {
            return "<HOSTER>";
        }
        
        return txtCustomOutput.getText();
	}
}
