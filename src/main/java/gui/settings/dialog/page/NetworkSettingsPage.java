/*
 * A settings page with one titled proxy group: a checkbox for whether the proxy is used, a text
 * field for the host and a spinner for the port, each bound to a ProxySettings key. The group is
 * an anonymous subclass whose components are built only when createSettingsComponents runs. The
 * three rows sit at 0, 30 and 60 px from the top of the group.
 */
package gui.settings.dialog.page;

import static gui.layout.AnchorParam.height;
import static gui.layout.AnchorParam.left;
import static gui.layout.AnchorParam.right;
import static gui.layout.AnchorParam.top;
import static gui.layout.AnchorParam.width;

import core.io.Application;

import gui.layout.AnchorLayout;
import gui.resource.ResourceManager;
import gui.settings.dialog.component.CheckboxSettingsComponent;
import gui.settings.dialog.component.SpinnerSettingsComponent;
import gui.settings.dialog.component.TextSettingsComponent;
import gui.settings.dialog.group.SettingsComponentGroup;

import init.JID2;

import javax.swing.JLabel;

import net.util.ProxySettings;

import settings.Settings;

/**
 * Settings page for the proxy: on or off, host and port.
 */
public class NetworkSettingsPage extends SettingsPage {

	private static final long serialVersionUID = 1L;

	public NetworkSettingsPage(String entry, Application app) {
		super(entry, app);
	}

	@Override
	protected void createComponentGroups(Settings s, ResourceManager rm) {
		setLayoutMgr(1);
		addSettingsComponentGroup(new SettingsComponentGroup(rm.getLocalizedString("borderProxy"), rm) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void createSettingsComponents(ResourceManager rm) {
				setLayout(new AnchorLayout());
				// The checkbox stretches between 20 px margins. The labels are added with plain
				// add, so only the three inputs take part in loading and saving.
				addSettingsComponent(new CheckboxSettingsComponent(rm.getLocalizedString(JID2.LOCALE_PROXY_ENABLED),
						ProxySettings.SETTING_ENABLED), AnchorLayout.getConstraints(left(20), right(20), top(0), height(24)));
				add(new JLabel(rm.getLocalizedString(JID2.LOCALE_PROXY_HOST)),
						AnchorLayout.getConstraints(left(20), top(30), width(100), height(24)));
				// The host field starts at 130 px, 10 px right of the 100 px wide label at 20 px,
				// and stretches to 20 px from the right edge.
				addSettingsComponent(new TextSettingsComponent(ProxySettings.SETTING_HOST),
						AnchorLayout.getConstraints(left(130), right(20), top(30), height(24)));
				add(new JLabel(rm.getLocalizedString(JID2.LOCALE_PROXY_PORT)),
						AnchorLayout.getConstraints(left(20), top(60), width(100), height(24)));
				// The port spinner is limited to 0 to 65535, the TCP port range, and keeps a fixed
				// width of 100 px.
				addSettingsComponent(new SpinnerSettingsComponent(ProxySettings.SETTING_PORT, 0, 65535),
						AnchorLayout.getConstraints(left(130), top(60), width(100), height(24)));
			}
		});
	}
}
