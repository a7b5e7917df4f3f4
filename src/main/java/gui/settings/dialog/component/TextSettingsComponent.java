/*
 * A text field that shows the String setting under its key on load and writes its text back under
 * that key on save, whether it was changed or not.
 */
package gui.settings.dialog.component;

import javax.swing.JTextField;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A text field bound to a String setting.
 */
public class TextSettingsComponent extends JTextField implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final String key;

	public TextSettingsComponent(String key) {
		this.key = key;
	}

	@Override
	public void loadSettings(Settings s) {
		setText(s.getString(key));
	}

	@Override
	public void saveSettings(Settings s) {
		s.set(key, getText());
	}
}
