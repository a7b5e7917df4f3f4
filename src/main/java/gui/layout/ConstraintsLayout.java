/*
 * Keeps, for each component, the constraints object given when it was added, for subclasses to
 * read in their layout methods. Constraints of another type, null constraints and string names
 * leave the component without an entry, and removing the component drops its entry. Maximum size
 * is unbounded and alignment is centred on both axes.
 */
package gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the layouts that keep a constraints object of type C for each component.
 */
abstract class ConstraintsLayout<C> implements LayoutManager2 {

	protected final Map<Component, C> constraints = new HashMap<>();
	private final Class<C> type;

	ConstraintsLayout(Class<C> type) {
		this.type = type;
	}

	@Override
	public void addLayoutComponent(Component comp, Object c) {
		if (type.isInstance(c)) {
			constraints.put(comp, type.cast(c));
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
