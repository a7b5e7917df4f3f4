package settings;

/**
 * Something that reads its state from the settings and writes it back.
 */
public interface SettingsLoadable {
	public void loadSettings(Settings s);
	public void saveSettings(Settings s);
}
