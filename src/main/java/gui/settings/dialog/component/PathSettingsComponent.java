package gui.settings.dialog.component;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A text field for a folder bound to a String setting, with a button to choose the folder.
 */
public class PathSettingsComponent extends JPanel implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final JTextField field = new JTextField();

	/**
	 * @param chooserTitle title of the folder chooser, null for the default one
	 */
	public PathSettingsComponent(String key, String chooserTitle) {
		super(new BorderLayout());
		this.key = key;
		JButton choose = new JButton("...");
		choose.addActionListener(e -> {
			JFileChooser fc = new JFileChooser(field.getText());
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooserTitle != null) {
				fc.setDialogTitle(chooserTitle);
			}
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				field.setText(fc.getSelectedFile().getPath());
			}
		});
		add(field, BorderLayout.CENTER);
		add(choose, BorderLayout.EAST);
	}

	@Override
	public void loadSettings(Settings s) {
		field.setText(s.getString(key));
	}

	@Override
	public void saveSettings(Settings s) {
		s.set(key, field.getText());
	}
}
