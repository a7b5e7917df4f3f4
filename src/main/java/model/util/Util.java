/*
 * Tests whether a URL string holds a quote, bracket, brace, parenthesis, angle bracket or space.
 */
package model.util;

public class Util {

	public static final String HTTP_TOKEN = "http://";
	public static final String HOST_TOKEN = "<host>";
	
	private static String[] illegalChars = { "<", ">", "\"", "'", "]", "[", " ",
		"(", ")", "{", "}" };
	
	/**
	 * Returns true at the first listed character found; a null argument throws
	 * NullPointerException.
	 */
	public static boolean urlContainsIllegalChar(String l){
		for(String s : illegalChars){
			if(l.contains(s))
				return true;
		}
		return false;
	}
	
}
