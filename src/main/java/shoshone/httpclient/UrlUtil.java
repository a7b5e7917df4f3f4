package shoshone.httpclient;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {

	/**
	 * Resolves link against the URL of the page it was found in; an absolute link stays as it is.
	 */
	public static String getAbsolutePath(String link, String sourceUrl) throws MalformedURLException {
		return new URL(new URL(sourceUrl), link).toString();
	}
}
