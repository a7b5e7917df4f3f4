/*
 * Base for URL filters; each subclass tests a URL against expr.
 */
package model.urlconfig;

public abstract class URLConfig {

	protected String expr;
	
	public URLConfig(String s){
		this.expr = s;
	}
	
	public abstract boolean matchesExpression(String url);

	
}
