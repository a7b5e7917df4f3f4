/*
 * Downloads a URL by first running its host config's actions on the client when the URL matches
 * one of the config's URL patterns, then fetching whatever URL the client holds afterwards and
 * saving the body to the output file. Actions may load pages and rewrite the URL, so their order
 * in the config decides the final target. After saving, an HTTP error status or an HTML content
 * type fails the transfer with an IOException, and a size still unknown is taken from the saved
 * file.
 */
package io.downloaders.newdownloader3;

import io.DefaultDownloaderConfig3;
import io.downloaders.Downloader;
import io.downloaders.action.Action;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import model.DLInfo;
import model.transfer.EngineConfig;
import model.urlconfig.URLConfig;

import shoshone.httpclient.ShoshoneClient;

import util.exception.CancelException;

/**
 * Stage 3 Downloader Contains Actions for Redirects, output file name
 *
 */
public class NewDownloader3 extends Downloader {



	protected ShoshoneClient client;

	public NewDownloader3(DLInfo info,EngineConfig cfg) throws IOException {
		super(info,cfg);
		client = new ShoshoneClient(null,true);
	}

	public void updateCurrentBytes() {
		dlInfo.updateBytes(client.getTransferedBytes());
	}


	@Override
	public void startTransfer() throws IOException, CancelException {
		client.setProxy(proxy);
		// The config must be a DefaultDownloaderConfig3; a null config passes the cast and is
		// rejected just below.
		DefaultDownloaderConfig3 dcfg = (DefaultDownloaderConfig3) cfg;
		String url = dlInfo.getUrl();
		if (cfg==null) {
			throw new IOException();
		}
		// A config with no URL patterns applies its actions to every URL.
		boolean urlMatched = dcfg.getUrlConfigs().size() == 0;
		for (URLConfig urlcfg : dcfg.getUrlConfigs()) {
			if (urlcfg.matchesExpression(url)) {
				urlMatched=true;
				break;
			}
		}
		client.setFollowRedirects(true);
		client.setAutoReferer();
		client.setUrl(dlInfo.getUrl());
		if (urlMatched) {
			Iterator<Action> it = dcfg.getActions();
			//execute configured actions
			while(it.hasNext()) {
				Action a = it.next();
				a.apply(client,dlInfo);
			}
		}	

		client.applyGetRequest(false);
		
		// A size already set, for example by an action, is kept over the header value.
		if (client.getContentLength()!=-1 && dlInfo.getFileSize()==-1) {
			dlInfo.setFileSize(client.getContentLength());
		}
		
		if (dlInfo.getFileName()==null) {
			dlInfo.setFileName(client.getFilename());
		}
		createOutDirs();
		Path out = dlInfo.getOutputFile();
		client.readResponseAndSave(out);
		client.closeConnection();

		// An HTML page in place of the file counts as a failure; the saved file is left for the
		// manager's IOException handling, which decides on retry or deletion.
		if (client.getResponseCode() >=400 || "text/html".equals(client.getFullContentType())) {
			System.out.println(toString());
			throw new IOException();
		}
		// Covers responses without a length: the size on disk becomes the download's size.
		if (dlInfo.getFileSize()==-1) {
			dlInfo.setFileSize(Files.size(out));
		}
		
	}


	public void cancel() {
		client.cancel();
	}
	
	@Override
	public String toString() {
		return client.getFullContentType()+" "+client.getResponseCode();
	}

}
