/*
 * Accepts a URL only when expr appears anywhere inside it.
 */
package model.urlconfig;

public class URLContainsConfig extends URLConfig{

	public URLContainsConfig(String s) {
		super(s);
	}

	@Override
	public boolean matchesExpression(String url) {
		return url.contains(expr);
	}

}
