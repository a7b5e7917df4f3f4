/*
 * Downloader configuration that keeps an ordered list of actions and a list of URL filters, and
 * hands itself to a NewDownloader3 engine for each transfer.
 */
package io;

import io.downloaders.action.Action;
import io.downloaders.newdownloader3.NewDownloader3;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import model.DLInfo;
import model.transfer.TransferEngine;
import model.transfer.TransferInfo;
import model.urlconfig.URLConfig;

public class DefaultDownloaderConfig3 implements IDownloaderConfig {

	private List<Action> actions;
	private List<URLConfig> urlConfigs;

	public DefaultDownloaderConfig3() {
		actions = new LinkedList<Action>();
		urlConfigs = new LinkedList<URLConfig>();
	}

	@Override
	public void addUrlConfig(URLConfig c) {
		urlConfigs.add(c);
	}

	/**
	 * Returns the live list, so changes made through it alter what validLink accepts.
	 */
	public List<URLConfig> getUrlConfigs() {
		return urlConfigs;
	}

	public Iterator<Action> getActions() {
		return actions.iterator();
	}

	@Override
	public TransferEngine getEngine(TransferInfo info) throws IOException {
		return new NewDownloader3((DLInfo) info, this);
	}

	@Override
	public boolean validLink(String url) {
		// With no filters every URL is valid; otherwise one matching filter is enough. For
		// example, filters contains "a" and endsWith ".zip" accept "x.zip".
		if (urlConfigs.isEmpty())
			return true;
		else {
			for (URLConfig uc : urlConfigs) {
				if (uc.matchesExpression(url))
					return true;
			}

			return false;
		}
	}

	@Override
	public void addAction(Action a) {
		actions.add(a);
	}
}
