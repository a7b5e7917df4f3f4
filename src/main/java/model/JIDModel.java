/*
 * Static holder of the settings, the configuration delimiters and a per-host cache of downloader
 * configs; init must run before the other methods, which read the fields it sets. createDLInfo
 * places downloads under the output directory, optionally in a subdirectory. getHost reduces a
 * URL's host to a short key that selects the config, which is loaded on first use and cached until
 * downloadUpdates reports new configs.
 */
package model;

import init.JID2;

import io.ConfigLoader3;
import io.IDownloaderConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import settings.Settings;

import util.exception.CancelException;

/**
 * Model class holding the settings and the downloader configs
 *
 */
public class JIDModel {
	private static Settings settings;
	private static Map<String,IDownloaderConfig> downloaderCfgs;
	private static String[] delimiters;
	
	public static void init(Settings settings) throws IOException {
		JIDModel.settings=settings;
		ConfigLoader3.setCfgDir(JID2.getInstance().getConfigurationPath());
		downloaderCfgs = new HashMap<String,IDownloaderConfig>();
		delimiters = ConfigLoader3.loadDelimiters();
	}
	
	public static Settings getSettings() {
		return settings;
	}
	
	/**
	 * A relative outputDir is resolved against the program's execution path, not the working
	 * directory.
	 */
	public static Path getOutput() {
		String out = settings.getString("outputDir");
		Path p = Paths.get(out);
		if (!p.isAbsolute()) {
			p = JID2.getInstance().getExecPath().resolve(out);
		}
		return p;
	}
	
	public static DLInfo createDLInfo(String urlString, String subdir, String filename) throws MalformedURLException {
		Path p = getOutput();
		if (subdir!=null) {
			p = p.resolve(subdir);
		}
		return new DLInfo(urlString,p,filename);
	}
	
	public static DLInfo createDLInfo(String l, String subdir) throws MalformedURLException {
		Path p = getOutput();
		if (subdir!=null) {
			p = p.resolve(subdir);
		}
		return new DLInfo(l,p);
	}
	
	public static DLInfo createDLInfo(String l) throws MalformedURLException {
		return new DLInfo(l,getOutput());
	}
	
	public static String[] getDelimiters() {
		return delimiters;
	}
	
	public static String getHost(String urlString) throws MalformedURLException {
		URL url = new URL(urlString);
		String host = url.getHost().toLowerCase();
		char dot = '.';
		int lastDot = host.lastIndexOf(dot);
		int previousDot = host.lastIndexOf(dot,lastDot-1);
		if (lastDot-previousDot==3) {
			int thirdDot = host.lastIndexOf(dot,previousDot-1);
			if (thirdDot>-1) {
				return host.substring(thirdDot+1);
		    } else {
				return host.substring(previousDot+1);
			}
			
		} else {
			if (previousDot>-1) {
				return host.substring(previousDot+1);
			} else {
				return host;
			}
			
		}
		
	}
	
	public static IDownloaderConfig getDownloaderConfigByUrl(String url) throws IOException, CancelException {
		return getDownloaderConfig(getHost(url));
	}
	
	public static IDownloaderConfig getDownloaderConfig(String host) throws IOException, CancelException {
		IDownloaderConfig cfg = downloaderCfgs.get(host);
		if (cfg==null) {
			// A null result is not cached, so a host without a config is looked up again on each
			// call.
			cfg = ConfigLoader3.load(host);
			if (cfg!=null) {
				downloaderCfgs.put(host,cfg);
			}
		}
		return cfg;
	}
	
	private static void resetConfigs() throws IOException {
		downloaderCfgs.clear();
	}
	
	public static boolean downloadUpdates() throws IOException, CancelException {
		boolean b = ConfigLoader3.downloadUpdates();
		if (b) {
			// New configs were fetched, so cached ones are dropped and reloaded on the next
			// request.
			resetConfigs();
		}
		return b;
	}
}
