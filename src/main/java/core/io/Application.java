package core.io;

import gui.resource.ResourceManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import settings.Settings;

/**
 * Base of a desktop application: its folder, its settings (defaults from the class path, stored
 * values from settingsFile in that folder) and its localized resources.
 */
public abstract class Application {

	public static final Charset UTF8 = StandardCharsets.UTF_8;
	public static final OpenOption[] DEFAULT_WRITE_OPTIONS = { StandardOpenOption.CREATE,
			StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE };

	protected Settings settings;
	protected Path execPath;
	private Path settingsFile;
	private ResourceManager resourceManager;

	/**
	 * @param subDir the application's folder, relative to the working directory when portable,
	 *        else to the user's home
	 */
	public Application(String subDir, String settingsFile, boolean portable) throws IOException {
		Path base = portable ? Paths.get("") : Paths.get(System.getProperty("user.home"));
		execPath = base.toAbsolutePath().resolve(subDir).normalize();
		this.settingsFile = execPath.resolve(settingsFile);
		settings = new Settings(Application.class.getResourceAsStream("/settings/defaults.properties"));
		setAdditionalDefaultSettings();
		settings.load(this.settingsFile);
		resourceManager = new ResourceManager(Locale.forLanguageTag(settings.getString("language")));
	}

	/**
	 * Sets defaults that the defaults file cannot hold; runs before the stored settings are read.
	 */
	protected void setAdditionalDefaultSettings() {
	}

	public abstract String getVersion();

	public Settings getSettings() {
		return settings;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public Path getConfigurationPath() {
		return execPath.resolve("config");
	}

	public Path getExecPath() {
		return execPath;
	}

	public Locale[] getLocales() {
		return new Locale[] { Locale.ENGLISH, Locale.GERMAN };
	}

	/**
	 * Stores the settings and ends the program.
	 */
	public void quit() throws IOException {
		settings.save(settingsFile);
		System.exit(0);
	}
}
