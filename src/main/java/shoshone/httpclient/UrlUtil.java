package shoshone.httpclient;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {

	/**
	 * Resolves link against the URL of the page it was found in, taken as http without a scheme;
	 * an absolute link stays as it is.
	 */
	public static String getAbsolutePath(String link, String sourceUrl) throws MalformedURLException {
		String base = sourceUrl.contains("://") ? sourceUrl : "http://" + sourceUrl;
		return new URL(new URL(base), link).toString();
	}
}
