package io.downloaders;

import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

/**
 * Downloads for instance a website, but does not save it as a local file
 *
 */
public class HTMLDownloader extends Downloader {
	private ShoshoneClient urlConn;

	public HTMLDownloader(DLInfo dlInfo) throws IOException {
		super(dlInfo,null);
		urlConn = new ShoshoneClient(dlInfo.getUrl(),proxy);
	}
	
	
	@Override
	public void startTransfer() throws IOException, CancelException {
		// The client is made with the downloader, so request parameters added before the start
		// are sent; the proxy is known only now.
		urlConn.setProxy(proxy);
		urlConn.setAutoReferer();
		urlConn.setFollowRedirects(true);
		// No output file is written; the body is read through getResponse.
		urlConn.applyGetRequest();
		urlConn.closeConnection();
	}

	public void addRequestParameter(String param, String val) {
		urlConn.addRequestProperty(param,val);
	}
	
	public String getResponse() throws IOException{
		return urlConn.getResponse();
	}


	public void updateCurrentBytes() {
		dlInfo.updateBytes(urlConn.getTransferedBytes());
	}

	public void cancel() {
		urlConn.cancel();
	}

}
