package gui.layout;

/**
 * One anchor of a component in an {@link AnchorLayout}: a distance to a side of the parent, or a
 * fixed width or height.
 */
public class AnchorParam {

	static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3, WIDTH = 4, HEIGHT = 5;

	final int index;
	final int value;

	private AnchorParam(int index, int value) {
		this.index = index;
		this.value = value;
	}

	public static AnchorParam left(int distance) {
		return new AnchorParam(LEFT, distance);
	}

	public static AnchorParam right(int distance) {
		return new AnchorParam(RIGHT, distance);
	}

	public static AnchorParam top(int distance) {
		return new AnchorParam(TOP, distance);
	}

	public static AnchorParam bottom(int distance) {
		return new AnchorParam(BOTTOM, distance);
	}

	public static AnchorParam width(int width) {
		return new AnchorParam(WIDTH, width);
	}

	public static AnchorParam height(int height) {
		return new AnchorParam(HEIGHT, height);
	}
}
