/*
 * Configuration for plain file downloads: each transfer gets a FileDownloader, actions are
 * ignored, and at most one URL filter is kept, with each addUrlConfig call replacing the previous
 * one.
 */
package io;

import io.downloaders.FileDownloader;
import io.downloaders.action.Action;

import java.io.IOException;

import model.DLInfo;
import model.transfer.TransferEngine;
import model.transfer.TransferInfo;
import model.urlconfig.URLConfig;

public class DirectDownloadCfg implements IDownloaderConfig {

	// url config
	private URLConfig urlCfg;

	@Override
	public TransferEngine getEngine(TransferInfo info) throws IOException {
		return new FileDownloader((DLInfo) info);
	}

	@Override
	public boolean validLink(String url) {
		// Without a filter every URL is accepted.
		if (urlCfg == null)
			return true;
		else
			return urlCfg.matchesExpression(url);
	}

	@Override
	public void addUrlConfig(URLConfig urlCfg) {
		this.urlCfg = urlCfg;
	}

	@Override
	public void addAction(Action a) {
		// nothing to do
	}
}
