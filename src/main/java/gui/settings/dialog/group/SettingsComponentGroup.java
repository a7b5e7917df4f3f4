package gui.settings.dialog.group;

import gui.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A titled group of components bound to settings keys.
 */
public abstract class SettingsComponentGroup extends JPanel implements SettingsLoadable {

	private static final long serialVersionUID = 1L;

	private final ResourceManager rm;
	private final List<SettingsLoadable> components = new ArrayList<>();
	private boolean created;

	public SettingsComponentGroup(String title, ResourceManager rm) {
		this.rm = rm;
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(2, 5, 5, 5)));
	}

	/**
	 * Creates the components once. The page calls it when the group is added, after the
	 * constructors of subclasses have set their fields.
	 */
	public void createComponents() {
		if (!created) {
			created = true;
			createSettingsComponents(rm);
		}
	}

	protected abstract void createSettingsComponents(ResourceManager rm);

	/**
	 * Adds a component that loads and saves its own setting.
	 */
	protected <C extends Component & SettingsLoadable> void addSettingsComponent(C c, Object constraints) {
		add(c, constraints);
		components.add(c);
	}

	@Override
	public void loadSettings(Settings s) {
		for (SettingsLoadable c : components) {
			c.loadSettings(s);
		}
	}

	@Override
	public void saveSettings(Settings s) {
		for (SettingsLoadable c : components) {
			c.saveSettings(s);
		}
	}
}
