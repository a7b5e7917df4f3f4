/*
 * Assembles the settings dialog from its general, network and downloads pages, added in that order
 * and each titled by a localized string. It reads the running JID2 instance, so that instance must
 * already exist.
 */
package gui.settings;

import gui.settings.dialog.AbstractListSettingsDialog;
import gui.settings.dialog.page.NetworkSettingsPage;

import init.JID2;

import java.awt.Window;

public class NewSettingsDialog extends AbstractListSettingsDialog {

	private static final long serialVersionUID = 8286372588165950092L;

	public NewSettingsDialog(Window parent) {
		super(parent, "Settings");

		GeneralSettingsPage gsp = new GeneralSettingsPage(JID2.rm().getLocalizedString("generalSettings"), JID2.getInstance());
		NetworkSettingsPage nsp = new NetworkSettingsPage(JID2.rm().getLocalizedString("networkSettings"), JID2.getInstance());
		DownloadsSettingPage dsp = new DownloadsSettingPage(JID2.rm().getLocalizedString("downloadSettings"),
				JID2.getInstance());
		addPage(gsp);
		addPage(nsp);
		addPage(dsp);

	}

}
