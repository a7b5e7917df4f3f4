package gui.layout;

import static gui.layout.AnchorLayoutConstraints.UNSET;
import static gui.layout.AnchorParam.BOTTOM;
import static gui.layout.AnchorParam.HEIGHT;
import static gui.layout.AnchorParam.LEFT;
import static gui.layout.AnchorParam.RIGHT;
import static gui.layout.AnchorParam.TOP;
import static gui.layout.AnchorParam.WIDTH;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Places each component by its distances to the sides of the parent. On each axis a component
 * anchored at both sides stretches, one anchored at one side keeps its fixed or preferred size at
 * that side, and one without anchors is centred.
 */
public class AnchorLayout extends ConstraintsLayout<AnchorLayoutConstraints> {

	public AnchorLayout() {
		super(AnchorLayoutConstraints.class);
	}

	private static final AnchorLayoutConstraints NONE = new AnchorLayoutConstraints();

	public static AnchorLayoutConstraints getConstraints(AnchorParam... params) {
		AnchorLayoutConstraints c = new AnchorLayoutConstraints();
		for (AnchorParam p : params) {
			c.values[p.index] = p.value;
		}
		return c;
	}

	/**
	 * Anchors at all four sides, so the component fills the parent less these distances.
	 */
	public static AnchorLayoutConstraints getConstraintsByBorder(int top, int left, int bottom, int right) {
		return getConstraints(AnchorParam.top(top), AnchorParam.left(left), AnchorParam.bottom(bottom),
				AnchorParam.right(right));
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		for (Component c : parent.getComponents()) {
			int[] v = constraints.getOrDefault(c, NONE).values;
			Dimension pref = c.getPreferredSize();
			int[] x = place(v[LEFT], v[RIGHT], v[WIDTH], pref.width, w);
			int[] y = place(v[TOP], v[BOTTOM], v[HEIGHT], pref.height, h);
			c.setBounds(in.left + x[0], in.top + y[0], x[1], y[1]);
		}
	}

	/**
	 * @return position and size on one axis
	 */
	private static int[] place(int near, int far, int fixed, int pref, int space) {
		int size = fixed != UNSET ? fixed : pref;
		if (near != UNSET && far != UNSET) {
			return new int[] { near, Math.max(0, space - near - far) };
		} else if (near != UNSET) {
			return new int[] { near, size };
		} else if (far != UNSET) {
			return new int[] { space - far - size, size };
		}
		return new int[] { (space - size) / 2, size };
	}

	private static int need(int near, int far, int fixed, int pref) {
		return (near != UNSET ? near : 0) + (fixed != UNSET ? fixed : pref) + (far != UNSET ? far : 0);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			int[] v = constraints.getOrDefault(c, NONE).values;
			Dimension pref = c.getPreferredSize();
			w = Math.max(w, need(v[LEFT], v[RIGHT], v[WIDTH], pref.width));
			h = Math.max(h, need(v[TOP], v[BOTTOM], v[HEIGHT], pref.height));
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
