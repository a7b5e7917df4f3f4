/*
 * Loads the current URL and sets the client's URL to a link the extractor finds in the response
 * with the configured arguments. A missing link ends the download with a FileNotFoundException
 * carrying the message set through setErrFnF.
 */
package io.downloaders.newdownloader3;

import io.downloaders.action.Action;

import java.io.FileNotFoundException;
import java.io.IOException;

import model.DLInfo;

import net.util.LinkExtractor;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

/**
 * Action which redirects the connection
 * the new url is specified by le and args
 *
 */
public class RedirectAction extends Action {
	protected LinkExtractor le;
	protected String[] args;
	
	/**
	 * Static, so one message is shared by every redirect action, conditional ones included.
	 */
	protected static String errFnF;
	
	public static void setErrFnF(String errFnF) {
		RedirectAction.errFnF=errFnF;
	}
	
	
	public RedirectAction(LinkExtractor extractor, String[] extractorArgs) {
		this.le=extractor;
		this.args=extractorArgs;	
	}

	@Override
	public void apply(ShoshoneClient conn, DLInfo i) throws IOException, CancelException  {
		conn.applyGetRequest();
		String rd = le.getLink(conn.getUrl(),conn.getResponse(),args);
		if (rd==null) {
			throw new FileNotFoundException(errFnF);
		}
		conn.setUrl(rd);
	}

}
