package gui.settings.dialog.page;

import core.io.Application;

import gui.resource.ResourceManager;
import gui.settings.dialog.group.SettingsComponentGroup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A page of a settings dialog: groups of components in rows of equal height.
 */
public abstract class SettingsPage extends JPanel implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final String entry;
	private final Application app;
	private final JPanel groupPanel = new JPanel(new GridLayout(0, 1));
	private final List<SettingsComponentGroup> groups = new ArrayList<>();

	/**
	 * Creates the groups through {@link #createComponentGroups(Settings, ResourceManager)}, so
	 * fields of subclasses are not set yet when it runs.
	 * @param entry the title of the page in the dialog's list
	 */
	public SettingsPage(String entry, Application app) {
		super(new BorderLayout());
		this.entry = entry;
		this.app = app;
		add(groupPanel, BorderLayout.NORTH);
		createComponentGroups(app.getSettings(), app.getResourceManager());
	}

	protected abstract void createComponentGroups(Settings s, ResourceManager rm);

	/**
	 * @param rows the number of rows the groups are laid out in
	 */
	protected void setLayoutMgr(int rows) {
		groupPanel.setLayout(new GridLayout(rows, 1));
	}

	public void addSettingsComponentGroup(SettingsComponentGroup g) {
		g.createComponents();
		groups.add(g);
		groupPanel.add(g);
	}

	public String getEntry() {
		return entry;
	}

	public Application getApplication() {
		return app;
	}

	@Override
	public void loadSettings(Settings s) {
		for (SettingsComponentGroup g : groups) {
			g.loadSettings(s);
		}
	}

	@Override
	public void saveSettings(Settings s) {
		for (SettingsComponentGroup g : groups) {
			g.saveSettings(s);
		}
	}
}
