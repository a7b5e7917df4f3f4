/*
 * Sends a GET to the current URL, then appends a fixed text to that URL; e.g. "/file" with "?dl=1"
 * becomes "/file?dl=1" for the next step.
 */
package io.downloaders.newdownloader3;

import io.downloaders.action.Action;

import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

public class AppendToUrlAction extends Action {
	
	private String arg;
	
	public AppendToUrlAction(String arg) {
		this.arg=arg;
	}

	@Override
	public void apply(ShoshoneClient conn, DLInfo i) throws IOException, CancelException {
		conn.applyGetRequest();
		conn.setUrl(conn.getUrl()+arg);
	}
	

}
