/*
 * Builds the general settings page from a language chooser, filled with the locales the running
 * JID2 instance offers, and a checkbox group bound to the "updateOnStartup" setting whose border
 * and label texts come from localized keys.
 */
package gui.settings;

import core.io.Application;

import gui.resource.ResourceManager;
import gui.settings.dialog.group.CheckboxSettingsGroup;
import gui.settings.dialog.group.LanguageSettingsGroup;
import gui.settings.dialog.page.SettingsPage;

import init.JID2;

import settings.Settings;

public class GeneralSettingsPage extends SettingsPage {

	private static final long serialVersionUID = 8527495237467708113L;

	public GeneralSettingsPage(String entry, Application app) {
		super(entry, app);
	}

	@Override
	protected void createComponentGroups(Settings s, ResourceManager rm) {
		setLayoutMgr(2);
		addSettingsComponentGroup(new LanguageSettingsGroup(JID2.getInstance().getLocales(), rm));
		addSettingsComponentGroup(new CheckboxSettingsGroup(rm.getLocalizedString("borderUpdate"), rm.getLocalizedString("settingUpdate"), "updateOnStartup", rm));
	}
}
