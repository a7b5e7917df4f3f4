package gui.util.buttonhandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A group of buttons of which at most one is selected, addressed by their index in the order of
 * adding.
 */
public class ButtonHandler {

	private final ButtonGroup group = new ButtonGroup();
	private final List<AbstractButton> buttons = new ArrayList<>();

	public void add(AbstractButton b) {
		buttons.add(b);
		group.add(b);
	}

	public void add(AbstractButton[] bs) {
		for (AbstractButton b : bs) {
			add(b);
		}
	}

	/**
	 * Selects the button at this index; an index out of range clears the selection.
	 */
	public void setSelectedButton(int index) {
		if (index >= 0 && index < buttons.size()) {
			buttons.get(index).setSelected(true);
		} else {
			group.clearSelection();
		}
	}

	public void setSelectedButton(AbstractButton b) {
		b.setSelected(true);
	}

	/**
	 * @return the index of the selected button, -1 when none is selected
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}
}
