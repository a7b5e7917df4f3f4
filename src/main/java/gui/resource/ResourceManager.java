package gui.resource;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Localized strings from the bundle lang/strings and icons from /icons on the class path.
 */
public class ResourceManager {

	private ResourceBundle strings;

	public ResourceManager(Locale locale) {
		// No fallback to the machine's locale: a language without its own file reads the English base.
		strings = ResourceBundle.getBundle("lang.strings", locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public String getLocalizedString(String key) {
		return strings.getString(key);
	}

	public Icon getIcon(String key) {
		return new ImageIcon(ResourceManager.class.getResource("/icons/" + key + ".png"));
	}
}
