package util;

public class StringUtil {

	/**
	 * Replaces every occurrence of target, taken literally, by replacement.
	 */
	public static String replaceAll(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}
}
