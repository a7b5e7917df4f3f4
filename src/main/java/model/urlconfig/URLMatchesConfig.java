/*
 * Accepts a URL only when the whole string matches expr as a regex.
 */
package model.urlconfig;

public class URLMatchesConfig extends URLConfig{

	public URLMatchesConfig(String s) {
		super(s);
	}

	@Override
	public boolean matchesExpression(String url) {
		return url.matches(expr);
	}

}
