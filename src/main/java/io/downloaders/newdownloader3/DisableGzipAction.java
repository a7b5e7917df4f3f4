/*
 * Turns gzip off on the client so the requests that follow in the same download go without it; it
 * sends nothing itself.
 */
package io.downloaders.newdownloader3;

import io.downloaders.action.Action;

import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

public class DisableGzipAction extends Action {

	@Override
	public void apply(ShoshoneClient conn, DLInfo i) throws IOException, CancelException  {
		conn.setGzipEnabled(false);
	}

}
