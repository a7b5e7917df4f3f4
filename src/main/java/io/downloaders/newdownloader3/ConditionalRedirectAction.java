/*
 * Loads the current URL and picks the next URL from the page with the link extractor, using the
 * first argument set when the page contains a given text and the other set otherwise.
 */
package io.downloaders.newdownloader3;

import java.io.IOException;

import model.DLInfo;

import net.util.LinkExtractor;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

public class ConditionalRedirectAction extends RedirectAction {
	
	private String contains;
	private String[] argsElse;

	public ConditionalRedirectAction(LinkExtractor extractor,
			String contains, String[] extractorArgs, String[] extractorArgsElse) {
		super(extractor, extractorArgs);
		this.contains = contains;
		this.argsElse = extractorArgsElse;
	}

	@Override
	public void apply(ShoshoneClient conn, DLInfo i) throws IOException, CancelException  {
		conn.applyGetRequest();
		String redirect;
		// A plain case-sensitive substring test on the whole response body.
		if (conn.getResponse().contains(contains)) {
			redirect=le.getLink(conn.getUrl(),conn.getResponse(),args);
		} else {
			redirect=le.getLink(conn.getUrl(),conn.getResponse(),argsElse);
		}
		conn.setUrl(redirect);
	}
	
	
}
