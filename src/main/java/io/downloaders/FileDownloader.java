/*
 * Fetches one URL with a GET through the HTTP client and writes the body to the download's output
 * file. startTransfer rejects URLs with '<', '>' or '"', applies the proxy, records the content
 * length and file name from the response when the download lacks them, creates the directories and
 * saves. updateCurrentBytes and cancel work on the same client while the transfer runs, so
 * progress and cancelling reach the live connection.
 */
package io.downloaders;

import java.io.FileNotFoundException;
import java.io.IOException;

import model.DLInfo;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

/**
 * Standard file downloader
 *
 */
public class FileDownloader extends Downloader {
	
	private ShoshoneClient urlConn;
	public static final char[] ILLEGAL_CHARS = {'<','>','"'};
	
	public FileDownloader(DLInfo dlInfo) throws IOException {
		super(dlInfo,null);
		urlConn = new ShoshoneClient(null,true);
	}

	@Override
	public void startTransfer() throws IOException, CancelException {
		// FileNotFoundException is caught before IOException by the scheduled manager, so a
		// rejected URL is recorded as an error instead of counted as a failed try.
		if (containsIllegalChars(dlInfo.getUrl())) {
			throw new FileNotFoundException();
		}
		urlConn.setProxy(proxy);
		urlConn.setUrl(dlInfo.getUrl());
		urlConn.setAutoReferer();
		urlConn.setFollowRedirects(true);
		urlConn.applyGetRequest(false);
		// -1 means the server sent no length; the size then stays as it was, -1 for a new DLInfo.
		if (urlConn.getContentLength()!=-1) {
			dlInfo.setFileSize(urlConn.getContentLength());
		}
		// A name given by the caller wins; the response's name is used only when none was set.
		if (dlInfo.getFileName()==null) {
			dlInfo.setFileName(urlConn.getFilename());
		}
		// Must follow the file-name step, because the output path is derived from that name.
		createOutDirs();
		urlConn.readResponseAndSave(dlInfo.getOutputFile());
		urlConn.closeConnection();
	}

	public String getResponse() throws IOException{
		return urlConn.getResponse();
	}
	
	public void updateCurrentBytes() {
		dlInfo.updateBytes(urlConn.getTransferedBytes());
	}
	
	private boolean containsIllegalChars(String s) {
		for (char c : ILLEGAL_CHARS) {
			if (s.contains(String.valueOf(c))) {
				return true;
			}
		}
		return false;
	}

	public void cancel() {
		urlConn.cancel();
	}
}
