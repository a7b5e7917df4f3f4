/*
 * Accepts a URL only when it ends with expr exactly.
 */
package model.urlconfig;

public class URLEndsWithConfig extends URLConfig{

	public URLEndsWithConfig(String s) {
		super(s);
	}

	@Override
	public boolean matchesExpression(String url) {
		return url.endsWith(expr);
	}

}
