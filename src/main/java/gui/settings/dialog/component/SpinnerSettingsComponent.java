/*
 * A spinner of whole numbers bound to an int setting under a key; it starts at its minimum and
 * steps by one.
 */
package gui.settings.dialog.component;

import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A spinner bound to an int setting.
 */
public class SpinnerSettingsComponent extends JSpinner implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final String key;

	/**
	 * A spinner of positive numbers.
	 */
	public SpinnerSettingsComponent(String key) {
		this(key, 1, Integer.MAX_VALUE);
	}

	public SpinnerSettingsComponent(String key, int min, int max) {
		super(new SpinnerNumberModel(min, min, max, 1));
		this.key = key;
		// The "#" pattern shows the number without grouping separators, e.g. 8080 rather than
		// 8,080.
		setEditor(new JSpinner.NumberEditor(this, "#"));
	}

	@Override
	public void loadSettings(Settings s) {
		setValue(s.getInt(key));
	}

	@Override
	public void saveSettings(Settings s) {
		try {
			// Text typed but not yet committed becomes the value first, so saving does not drop
			// the last edit.
			commitEdit();
		} catch (ParseException e) {
			// the last valid value is kept
		}
		s.set(key, ((Number) getValue()).intValue());
	}
}
