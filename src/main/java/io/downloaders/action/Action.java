/*
 * Step run on the HTTP client before the main download, able to load pages and change the URL.
 */
package io.downloaders.action;

import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

public abstract class Action {
	public abstract void apply(ShoshoneClient conn, DLInfo i) throws IOException, CancelException;
}
