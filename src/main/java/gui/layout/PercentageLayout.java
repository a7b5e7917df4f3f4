/*
 * Lays out components in percent of the parent's inner area, reading the Rectangle constraints
 * kept by the base class. Components added without such a rectangle are never given bounds here.
 */
package gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Places each component at a position and size given in percent of the parent.
 */
public class PercentageLayout extends ConstraintsLayout<Rectangle> {

	public PercentageLayout() {
		super(Rectangle.class);
	}

	/**
	 * @return the bounds of a component in percent of its parent
	 */
	public static Rectangle constraints(int x, int y, int width, int height) {
		return new Rectangle(x, y, width, height);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		for (Component c : parent.getComponents()) {
			Rectangle r = constraints.get(c);
			if (r != null) {
				// Both edges come from percentages and the size is their difference, so neighbours
				// share an edge despite rounding: with w=301, spans 0..33 and 33..66 become 0..99
				// and 99..198.
				int x = w * r.x / 100, y = h * r.y / 100;
				c.setBounds(in.left + x, in.top + y, w * (r.x + r.width) / 100 - x, h * (r.y + r.height) / 100 - y);
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			Rectangle r = constraints.get(c);
			if (r != null && r.width > 0 && r.height > 0) {
				Dimension pref = c.getPreferredSize();
				// The preferred size is the one at which every component gets at least its
				// preferred size: 50 px at 25 % needs 200 px. Rectangles with zero width or height
				// are skipped, which avoids dividing by zero.
				w = Math.max(w, pref.width * 100 / r.width);
				h = Math.max(h, pref.height * 100 / r.height);
			}
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}
}
