/*
 * Accepts a URL only when expr appears nowhere inside it.
 */
package model.urlconfig;

public class URLNotContainsConfig extends URLConfig{

	public URLNotContainsConfig(String s) {
		super(s);
	}

	@Override
	public boolean matchesExpression(String url) {
		return !url.contains(expr);
	}

}
