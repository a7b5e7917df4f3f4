package util.exception;

/**
 * Thrown when the user or the program cancels an operation.
 */
public class CancelException extends Exception {
	private static final long serialVersionUID = 1L;
}
