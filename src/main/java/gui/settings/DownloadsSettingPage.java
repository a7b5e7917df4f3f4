/*
 * Builds the downloads page of the settings dialog from two groups: a spinner bound to the
 * maximum-thread setting and a path field bound to the output directory setting.
 * createComponentGroups adds both groups to the page, and each group lays out its single component
 * in its own createSettingsComponents.
 */
package gui.settings;

import core.io.Application;

import gui.layout.AnchorLayout;
import gui.layout.AnchorLayoutConstraints;
import gui.layout.AnchorParam;
import gui.resource.ResourceManager;
import gui.settings.dialog.component.PathSettingsComponent;
import gui.settings.dialog.component.SpinnerSettingsComponent;
import gui.settings.dialog.group.SettingsComponentGroup;
import gui.settings.dialog.page.SettingsPage;

import init.JID2;

import settings.Settings;

public class DownloadsSettingPage extends SettingsPage {

	private static final long serialVersionUID = 1587025121820132146L;

	public DownloadsSettingPage(String entry, Application app) {
		super(entry, app);
	}

	@Override
	protected void createComponentGroups(Settings s, ResourceManager rm) {
		setLayoutMgr(2);
		SettingsComponentGroup threadSettingsGroup = new ThreadsSettingsGroup();
		addSettingsComponentGroup(threadSettingsGroup);

		addSettingsComponentGroup(new PathSettingsGroup(rm.getLocalizedString(JID2.LOCALE_PATH)));
	}

	/**
	 * Its title is the literal text "Threads" rather than a localized string, unlike the path
	 * group, whose title comes from the resource manager.
	 */
	private class ThreadsSettingsGroup extends SettingsComponentGroup {
		private static final long serialVersionUID = -2239382458872983954L;

		public ThreadsSettingsGroup() {
			super("Threads", JID2.rm());
		}

		@Override
		protected void createSettingsComponents(ResourceManager rm) {
			SpinnerSettingsComponent c = new SpinnerSettingsComponent(JID2.SETTING_THREADS);
			setLayout(new AnchorLayout());
			// The spinner keeps a fixed size of 100 by 24 instead of stretching with the group.
			addSettingsComponent(c, AnchorLayoutConstraints.getBySize(100, 24));
		}
	}

	private class PathSettingsGroup extends SettingsComponentGroup {
		private static final long serialVersionUID = -863607593201676382L;

		public PathSettingsGroup(String title) {
			super(title, JID2.rm());
		}

		@Override
		protected void createSettingsComponents(ResourceManager rm) {
			setLayout(new AnchorLayout());

			// Anchored 20 pixels from both the left and right edges with a fixed height of 24, so
			// the field widens and narrows with the group.
			addSettingsComponent(new PathSettingsComponent(JID2.SETTING_PATH, null),
					AnchorLayout.getConstraints(AnchorParam.left(20), AnchorParam.right(20), AnchorParam.height(24)));
		}
	}

}
