package io.downloaders.newdownloader3;

import io.downloaders.action.Action;

import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

public class ReplaceInURLAction extends Action {
	private String old;
	private String replace;
	
	public ReplaceInURLAction(String old, String replace) {
		this.old=old;
		this.replace=replace;
	}

	@Override
	public void apply(ShoshoneClient conn, DLInfo i) throws IOException  {
		// Starts from the original download URL, not the client's current one, so URL changes by
		// earlier actions are discarded. Sends no request.
		String url = i.getUrl();
		url = url.replace(old, replace);
		conn.setUrl(url);
	}

}
