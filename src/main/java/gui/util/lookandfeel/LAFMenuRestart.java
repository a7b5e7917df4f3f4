package gui.util.lookandfeel;

import core.io.Application;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

/**
 * A menu of the installed looks and feels; the chosen one is stored in the settings and used from
 * the next start on.
 */
public class LAFMenuRestart extends JMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * @param settingKey the setting holding the class name of the look and feel
	 * @param msg shown after a choice, telling that it applies after a restart
	 */
	public LAFMenuRestart(Application app, String settingKey, String msg) {
		super(app.getResourceManager().getLocalizedString("menuLookAndFeel"));
		String current = app.getSettings().getString(settingKey);
		ButtonGroup group = new ButtonGroup();
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName(),
					info.getClassName().equals(current));
			item.addActionListener(e -> {
				app.getSettings().set(settingKey, info.getClassName());
				JOptionPane.showMessageDialog(getTopLevelAncestor(), msg);
			});
			group.add(item);
			add(item);
		}
	}
}
