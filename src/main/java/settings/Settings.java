/*
 * Keeps string settings in a Properties table chained to a defaults table read from the
 * constructor's stream. load merges a saved file over them, set changes single keys, and save
 * writes only the keys held in the value table.
 */
package settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Key/value settings over defaults; only values set differently from the defaults are stored.
 */
public class Settings {

	private Properties defaults = new Properties();
	private Properties values = new Properties(defaults);

	public Settings(InputStream defaultsIn) throws IOException {
		try (InputStream in = defaultsIn) {
			defaults.load(in);
		}
	}

	public void load(Path file) throws IOException {
		if (Files.exists(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				values.load(in);
			}
		}
	}

	public void save(Path file) throws IOException {
		try (OutputStream out = Files.newOutputStream(file)) {
			values.store(out, null);
		}
	}

	public String getString(String key) {
		return values.getProperty(key);
	}

	public int getInt(String key) {
		// A missing key gives null here, which parseInt rejects with NumberFormatException.
		return Integer.parseInt(getString(key));
	}

	public boolean getBoolean(String key) {
		// Any value other than true, ignoring case, and a missing key give false.
		return Boolean.parseBoolean(getString(key));
	}

	public void set(String key, String value) {
		values.setProperty(key, value);
	}

	public void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	public void set(String key, boolean value) {
		set(key, String.valueOf(value));
	}
}
