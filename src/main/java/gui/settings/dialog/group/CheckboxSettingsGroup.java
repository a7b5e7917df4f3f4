/*
 * A titled settings group with a single checkbox for a boolean setting. Text and key are kept in
 * fields because the checkbox is built only later, when createComponents calls
 * createSettingsComponents.
 */
package gui.settings.dialog.group;

import gui.layout.AnchorLayout;
import gui.layout.AnchorParam;
import gui.resource.ResourceManager;
import gui.settings.dialog.component.CheckboxSettingsComponent;

/**
 * A group holding one checkbox bound to a boolean setting.
 */
public class CheckboxSettingsGroup extends SettingsComponentGroup {

	private static final long serialVersionUID = 1L;

	private final String text;
	private final String key;

	public CheckboxSettingsGroup(String title, String text, String key, ResourceManager rm) {
		super(title, rm);
		this.text = text;
		this.key = key;
	}

	@Override
	protected void createSettingsComponents(ResourceManager rm) {
		setLayout(new AnchorLayout());
		// The checkbox stretches between 20 px margins at 24 px high; having no vertical anchor,
		// it is centred vertically.
		addSettingsComponent(new CheckboxSettingsComponent(text, key), AnchorLayout.getConstraints(
				AnchorParam.left(20), AnchorParam.right(20), AnchorParam.height(24)));
	}
}
