package gui.layout;

/**
 * The anchors of one component in an {@link AnchorLayout}; each of them may be unset.
 */
public class AnchorLayoutConstraints {

	/** Value of an anchor that is not set. */
	static final int UNSET = Integer.MIN_VALUE;

	/** Indexed by the constants of {@link AnchorParam}. */
	final int[] values = { UNSET, UNSET, UNSET, UNSET, UNSET, UNSET };

	/**
	 * A fixed size without anchors, so the component is centred in its parent.
	 */
	public static AnchorLayoutConstraints getBySize(int width, int height) {
		return AnchorLayout.getConstraints(AnchorParam.width(width), AnchorParam.height(height));
	}
}
