/*
 * A checkbox that is checked from the boolean setting under its key on load and writes its checked
 * state back under the same key on save.
 */
package gui.settings.dialog.component;

import javax.swing.JCheckBox;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A checkbox bound to a boolean setting.
 */
public class CheckboxSettingsComponent extends JCheckBox implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final String key;

	public CheckboxSettingsComponent(String text, String key) {
		super(text);
		this.key = key;
	}

	@Override
	public void loadSettings(Settings s) {
		setSelected(s.getBoolean(key));
	}

	@Override
	public void saveSettings(Settings s) {
		s.set(key, isSelected());
	}
}
