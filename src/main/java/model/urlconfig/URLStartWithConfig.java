/*
 * Accepts a URL only when it begins with expr exactly.
 */
package model.urlconfig;

public class URLStartWithConfig extends URLConfig{

	public URLStartWithConfig(String s) {
		super(s);
	}

	@Override
	public boolean matchesExpression(String url) {
		return url.startsWith(expr);
	}

}
