/*
 * A titled group with a combo box of the given locales, each shown by its name in its own
 * language. It reads and writes a language tag under the "language" key, matching tags to combo
 * entries by their position in the locale array.
 */
package gui.settings.dialog.group;

import gui.layout.AnchorLayout;
import gui.layout.AnchorParam;
import gui.resource.ResourceManager;

import java.util.Locale;

import javax.swing.JComboBox;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A group to choose the language, stored as language tag under "language" and used from the next
 * start on.
 */
public class LanguageSettingsGroup extends SettingsComponentGroup {

	private static final long serialVersionUID = 1L;

	private static final String KEY = "language";

	private final Locale[] locales;

	public LanguageSettingsGroup(Locale[] locales, ResourceManager rm) {
		super(rm.getLocalizedString("borderLanguage"), rm);
		this.locales = locales;
	}

	@Override
	protected void createSettingsComponents(ResourceManager rm) {
		setLayout(new AnchorLayout());
		addSettingsComponent(new LanguageBox(locales), AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.width(200), AnchorParam.height(24)));
	}

	/**
	 * Shows each locale by its name in its own language.
	 */
	private static class LanguageBox extends JComboBox<String> implements SettingsLoadable {

		private static final long serialVersionUID = 1L;

		private final Locale[] locales;

		LanguageBox(Locale[] locales) {
			this.locales = locales;
			for (Locale l : locales) {
				// Items are added in array order, so item index i refers to locales[i].
				addItem(l.getDisplayName(l));
			}
		}

		@Override
		public void loadSettings(Settings s) {
			String tag = s.getString(KEY);
			for (int i = 0; i < locales.length; i++) {
				// A stored tag that matches no locale leaves the selection unchanged;
				// Locale.GERMAN, for example, has the tag "de".
				if (locales[i].toLanguageTag().equals(tag)) {
					setSelectedIndex(i);
				}
			}
		}

		@Override
		public void saveSettings(Settings s) {
			// With nothing selected, the stored tag stays as it was.
			if (getSelectedIndex() >= 0) {
				s.set(KEY, locales[getSelectedIndex()].toLanguageTag());
			}
		}
	}
}
