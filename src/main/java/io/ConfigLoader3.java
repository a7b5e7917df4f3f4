/*
 * Loads per-host download configurations from hosts.xml in a configuration directory, reads the
 * parser's delimiter list, and triggers configuration updates. setCfgDir must be called first,
 * because load, loadDelimiters and downloadUpdates all resolve paths against that static
 * directory. load streams hosts.xml through a SAX handler that picks the host element whose name
 * equals the requested host, creates a matching IDownloaderConfig, and feeds it the URL filters
 * and actions from the elements that follow. If hosts.xml is missing, a forced update is fetched
 * before parsing.
 */
package io;

import init.JID2;

import io.downloaders.newdownloader3.AppendToUrlAction;
import io.downloaders.newdownloader3.ConditionalRedirectAction;
import io.downloaders.newdownloader3.DisableGzipAction;
import io.downloaders.newdownloader3.RedirectAction;
import io.downloaders.newdownloader3.ReplaceInURLAction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import model.transfer.ConfigUpdate;
import model.urlconfig.URLConfig;
import model.urlconfig.URLContainsConfig;
import model.urlconfig.URLEndsWithConfig;
import model.urlconfig.URLMatchesConfig;
import model.urlconfig.URLNotContainsConfig;
import model.urlconfig.URLStartWithConfig;

import net.util.LinkExtractor;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import plugin.PluginLoader;

import util.exception.CancelException;

import xml.reader.DefaultXMLReader;

public class ConfigLoader3 {

	private static Path cfgDir;
	private static PluginLoader pluginLoader = new PluginLoader();
	
	public static void setCfgDir(Path cfgDir) {
		ConfigLoader3.cfgDir = cfgDir;
	}
	
	public static IDownloaderConfig load(String host) throws IOException, CancelException {
		try {
			CfgLoaderHandler cl = new CfgLoaderHandler(host);
			Path f = cfgDir.resolve("hosts.xml");
			
			if (!Files.exists(f)) {
				downloadUpdates(true);
			}
		
			DefaultXMLReader.read(f.toFile(), cl);
			// Null when no host element matched the requested host.
			return cl.getCfg();
		} catch (SAXException e) {
			// Parse errors, including the SAXException the handler throws for a redirect without
			// extractorType, surface as a plain IOException without the original cause.
			throw new IOException();
		}
	}

	/**
	 * Maps the method attribute of a url element to a URL filter; for example, method "endsWith"
	 * with arg ".zip" gives a URLEndsWithConfig for ".zip". Any other method name throws
	 * IllegalArgumentException.
	 */
	private static URLConfig getUrlConfig(String method, String expr) {
		if (method.equals("matches")) {
			return new URLMatchesConfig(expr);
		} else if (method.equals("contains")) {
			return new URLContainsConfig(expr);
		} else if (method.equals("startsWith")) {
			return new URLStartWithConfig(expr);
		} else if (method.equals("endsWith")) {
			return new URLEndsWithConfig(expr);
		} else if (method.equals("notContains")) {
			return new URLNotContainsConfig(expr);
		} else
			throw new IllegalArgumentException();
	}

	public static String[] loadDelimiters() throws IOException {
		Path f = cfgDir.resolve("parser").resolve("delimiters.cfg");

		if (Files.exists(f)) {
			List<String> d = Files.readAllLines(f, JID2.UTF8);
			// Holds one entry per line, in file order. A line holding a backslash followed by
			// u0020, n or r is turned into a space, newline or carriage return. For newline and
			// carriage return this is the only way to list them, since readAllLines splits on
			// those characters. All other lines are used unchanged.
			String[] delimiters = new String[d.size()];

			int i = 0;
			for (String s : d) {
				if (s.equals("\\u0020")) {
					delimiters[i] = " ";
				} else if (s.equals("\\n")) {
					delimiters[i] = "\n";
				} else if (s.equals("\\r")) {
					delimiters[i] = "\r";
				} else {
					delimiters[i] = s;
				}

				i++;
			}

			return delimiters;
		} else {
			throw new FileNotFoundException();
		}
	}

	private static class CfgLoaderHandler implements ContentHandler {

		private IDownloaderConfig cfg;
		/**
		 * True while parsing the children of the matching host element; every host element resets
		 * it, so elements under other hosts are ignored.
		 */
		private boolean found;
		private String host;

		public CfgLoaderHandler(String host) {
			this.host = host;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			// nothing to do
		}

		@Override
		public void startDocument() throws SAXException {
			// nothing to do
		}

		@Override
		public void endDocument() throws SAXException {
			// nothing to do
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			// nothing to do	
		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			// nothing to do
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			if (localName.equals("host")) {
				found = atts.getValue("name").equals(host);
				String a = atts.getValue("additional");
				boolean additional = a != null && a.equals("true");
				String strDirect = atts.getValue("direct");
				boolean direct = strDirect != null && strDirect.equals("true");

				if (found) {
					// Hosts not marked additional get the default action-based configuration. The
					// direct attribute is read only for additional hosts: true gives a plain file
					// download filtered by a contains-match on arg, and false loads a
					// configuration class from the named module in the additional configuration
					// directory.
					if(!additional)
					cfg = new DefaultDownloaderConfig3();
					else if(direct) {
						cfg = new DirectDownloadCfg();		
						cfg.addUrlConfig(new URLContainsConfig(atts.getValue("arg")));
					}else {
						Path f = JID2.getInstance().getConfigurationPath().resolve("additional").resolve(atts.getValue("module"));
						cfg = (IDownloaderConfig) pluginLoader.load(f, atts.getValue("class"));
						System.out.println(cfg);
					}
				}
			} else if (found) {
				// Actions are added in the order their elements appear, and unrecognized element
				// names are ignored.
				if (localName.equals("url")) {
					// Only url elements with exactly two attributes are taken, and getUrlConfig
					// reads them as method and arg; others are skipped silently.
					if (atts.getLength() == 2) {
						System.out.println("add");
						URLConfig uc = getUrlConfig(atts.getValue("method"), atts.getValue("arg"));
						cfg.addUrlConfig(uc);
					}
				} else if (localName.equals("redirect")) {
					String type = atts.getValue("extractorType");
					if (type == null)
						throw new SAXException();
					else {
						LinkExtractor extractor = LinkExtractor.getLinkExtractor(type);
						// The extractor declares the attribute names it needs, and their values
						// are collected in that order; absent attributes become null.
						String[] argNames = extractor.getArgNames();
						String[] extractorArgs = new String[argNames.length];
						for (int i = 0; i < argNames.length; i++)
							extractorArgs[i] = atts.getValue(argNames[i]);

						RedirectAction a = new RedirectAction(extractor, extractorArgs);
						cfg.addAction(a);
					}
				} else if (localName.equals("appendToUrl")) {
					cfg.addAction(new AppendToUrlAction(atts.getValue("arg")));
				} else if (localName.equals("conditionalRedirect")) {
					String type = atts.getValue("extractorType");
					if (type == null)
						throw new SAXException();
					else {
						LinkExtractor extractor = LinkExtractor.getLinkExtractor(type);
						String[] argNames = extractor.getArgNames();
						String[] extractorArgs = new String[argNames.length];
						for (int i = 0; i < argNames.length; i++)
							extractorArgs[i] = atts.getValue(argNames[i]);
						// The alternative arguments use the same names with an Else suffix; for
						// example, argNames start and end read start, end, startElse and endElse.
						String[] extractorArgsElse = new String[argNames.length];
						for (int i = 0; i < argNames.length; i++)
							extractorArgsElse[i] = atts.getValue(argNames[i] + "Else");

						ConditionalRedirectAction a = new ConditionalRedirectAction(extractor, atts.getValue("contains"), extractorArgs,
								extractorArgsElse);
						cfg.addAction(a);
					}
				} else if (localName.equals("replaceInUrl")) {
					cfg.addAction(new ReplaceInURLAction(atts.getValue("target"), atts.getValue("replace")));
				} else if (localName.equals("disableGzip")) {
					cfg.addAction(new DisableGzipAction());
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// nothing to do
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// nothing to do
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			// nothing to do
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
			// nothing to do
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
			// nothing to do
		}

		public IDownloaderConfig getCfg() {
			return cfg;
		}
	}

	public static boolean downloadUpdates() throws IOException, CancelException {
		return downloadUpdates(false);
	}
	
	public static boolean downloadUpdates(boolean force) throws IOException, CancelException {
		String type = "additional";
		String name = "jid";
		Path additionalDir = cfgDir.resolve(type);
		// Both updates always run, and the result is true if either reports an update. The hosts
		// file goes into cfgDir and non-XML module files go into its additional subdirectory.
		boolean hostsUpdated = ConfigUpdate.downloadUpdates(name, "hosts", JID2.getInstance(), cfgDir, force);
		boolean additionalUpdated = ConfigUpdate.downloadNonXMLUpdates(name, type, 
				JID2.getInstance(), additionalDir, force);
		
		return hostsUpdated||additionalUpdated;
		
	}
}
