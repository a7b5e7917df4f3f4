package model;

import io.IDownloaderConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashSet;
import java.util.Set;

import model.urlconfig.URLConfig;

import net.util.LinkExtractor;

import shoshone.httpclient.UrlUtil;

import util.StringUtil;
import util.exception.CancelException;

public class WebsiteParserModel {
	private String[] delimiters;
	/**
	 * The static initializer sets this field; it stays null if construction throws, and
	 * getWebsiteParserModel then returns null.
	 */
	private static WebsiteParserModel wpm;
		
	static{
		try {
			wpm = new WebsiteParserModel();
			System.out.println("loaded");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private WebsiteParserModel() throws IOException {
		load();
	}
		
	public static WebsiteParserModel getWebsiteParserModel(){
		return wpm;
	}
	
	public Set<String> getLinks(String text, URLConfig cfg){
		return null;
	}
	
	public Set<String> getLinks(String text) throws IOException, CancelException {
		Set<String> links = new LinkedHashSet<String>();
		if (text != null) {
			for (int pos = text.indexOf("http://"); pos > -1; pos = text
					.indexOf("http://", pos + 1)) {
				int end = text.length();
				for (String delim : delimiters) {
					int d = text.indexOf(delim, pos);
					if (d > -1)
						end = Math.min(end, d);
				}
				if (pos > -1 && end > -1 && end > pos) {
					String l = text.substring(pos, end);
                    
					try {
						IDownloaderConfig cfg = JIDModel.getDownloaderConfigByUrl(l);
						if (cfg != null && cfg.validLink(l))
							links.add(l);
					} catch (MalformedURLException e) {
					}
				}
			}
		}
		return links;
	}

	public Set<String> getLinks(String text, String sourceUrl)
			throws IOException, CancelException {
		Set<String> links = new LinkedHashSet<String>();
		if (text != null) {
			text = LinkExtractor.preFilterHtml(text);
			// Each delimiter becomes a quote, so the quote search below ends a link at any
			// delimiter.
			for (int i = 0; i < delimiters.length; i++) {
				text = StringUtil.replaceAll(text, delimiters[i], "'");
			}
			int pos = 0;
			boolean resolveRelative = (sourceUrl != null && sourceUrl.length() > 0);
			while ((pos = text.indexOf("href", pos + 1)) > -1) {
				// Skips "href", the equals sign and the opening quote.
				int k = pos + 6;
				int close = text.indexOf('\'', k);
				// no closing quote left, so no further link can be read
				if (close < 0)
					break;
				String l = text.substring(k, close);
				if (l.length() > 0) {
					if ((!l.startsWith("http://")) && resolveRelative)
						l = UrlUtil.getAbsolutePath(l, sourceUrl);
					try {
						IDownloaderConfig cfg = JIDModel
								.getDownloaderConfigByUrl(l);
						if (cfg != null && cfg.validLink(l))
							links.add(l);
					} catch (MalformedURLException e) {
                    }
				}
			}
		}
		return links;
	}

	private void load() {
		this.delimiters = JIDModel.getDelimiters();		
	}
}
