package net.util;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shoshone.httpclient.UrlUtil;

/**
 * Finds the next link of a page. The only type is "regex": its argument "regex" is searched in
 * the page, and its first group (or the whole match, without a group) is the link, resolved
 * against the page's URL.
 */
public class LinkExtractor {

	public static LinkExtractor getLinkExtractor(String type) {
		if (!type.equals("regex")) {
			throw new IllegalArgumentException(type);
		}
		return new LinkExtractor();
	}

	public String[] getArgNames() {
		return new String[] { "regex" };
	}

	/**
	 * Returns null when the page holds no match.
	 */
	public String getLink(String pageUrl, String page, String[] args) throws MalformedURLException {
		Matcher m = Pattern.compile(args[0]).matcher(page);
		if (!m.find()) {
			return null;
		}
		return UrlUtil.getAbsolutePath(m.groupCount() > 0 ? m.group(1) : m.group(), pageUrl);
	}

	/**
	 * Writes every href attribute as href=" followed by its value, whatever its case, the spaces
	 * around the equals sign and its quotes were.
	 */
	public static String preFilterHtml(String html) {
		return html.replaceAll("(?i)href\\s*=\\s*[\"']?", "href=\"");
	}
}
