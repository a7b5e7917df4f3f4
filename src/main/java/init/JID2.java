/*
 * Serves as the entry point and gives shared access to the running instance, its settings and its
 * resources, and it saves and restores unfinished downloads. The constructor records the instance
 * in a static field and initializes the model with its settings, and only after that do the static
 * accessors settings(), getInstance() and rm() work. main then applies the stored look and feel,
 * builds the download manager from the thread, proxy and retry settings, and opens the GUI on the
 * Swing event thread. Sessions are kept in session.dat under the execution path, with one download
 * per line.
 */
package init;

import core.io.Application;

import gui.DownloaderGUI;
import gui.resource.ResourceManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import model.DLInfo;
import model.DownloadManager;
import model.JIDModel;
import model.ScheduledDownloadManager;
import model.transfer.TransferInfo;

import net.util.ProxySettings;

import settings.Settings;

import util.exception.CancelException;

public class JID2 extends Application {

	/**
	 * Set by the constructor; the static accessors dereference it, so calling them before a JID2
	 * exists throws a NullPointerException.
	 */
	private static JID2 instance;
	
	public static final String SETTING_THREADS = "maxThreads";
	public static final String SETTING_TIMEOUT = "timeout";
	public static final String SETTING_MODIFIERS = "modifiers";
	public static final String SETTING_LOOK_AND_FEEL = "lookAndFeel";
	public static final String SETTING_WIDTH = "windowWidth";
	public static final String SETTING_HEIGHT = "windowHeight";
	public static final String SETTING_X = "windowX";
	public static final String SETTING_Y = "windowY";
	public static final String SETTING_TOOLBAR = "toolbarOption";
	public static final String SETTING_WINDOW_STATE = "windowState";
	public static final String SETTING_PATH = "outputDir";
	public static final String SETTING_COL_POS = "columnPos";
	public static final String SETTING_COL_WIDTH = "columnWidth";
	public static final String SETTING_LOG_DIVIDER_LOCATION = "tableLogDividerLocation";
	public static final String SETTING_SUBDIR_OPTION_ENTER = "subdirOption";
	public static final String SETTING_CUSTOM_SUBDIR_ENTER = "customSubdir";
	public static final String SETTING_ENTER_LINKS_WINDOW_X = "enterLinksWindowX";
	public static final String SETTING_ENTER_LINKS_WINDOW_Y = "enterLinksWindowY";
	public static final String SETTING_ENTER_LINKS_WINDOW_WIDTH = "enterLinksWindowWidth";
	public static final String SETTING_ENTER_LINKS_WINDOW_HEIGHT = "enterLinksWindowHeight";

	public static final String SETTING_URL_CB = "monitorClipboard";
	public static final String SETTING_AUTO_LOAD_URL = "autoLoad";
	public static final String SETTING_ENTER_WINDOW_ON_TOP = "extractDialogOnTop";
	public static final String SETTING_TRIES = "maxTries";

	// locale keys
	public static final String LOCALE_PROXY_ENABLED = "settingProxyEnabled";
	public static final String LOCALE_PROXY_HOST = "settingProxyHost";
	public static final String LOCALE_PROXY_PORT = "settingProxyPort";
	public static final String LOCALE_TIMEOUT = "settingTimeout";
	public static final String LOCALE_LINK_TOKEN = "settingLinkToken";
	public static final String LOCALE_VIEW_LINK_TOKEN = "settingViewLinkToken";
	public static final String LOCALE_EMPTY_NODE = "emptyNode";
	public static final String LOCALE_PATH = "settingOutput";

	public static final String LOCALE_BORDER_PATHS = "borderPaths";
	

	/**
	 * Starts the program in the working directory with the stored look and feel.
	 */
	public static void main(String[] args) throws Exception {
		JID2 jid = new JID2(".", "settings.properties");
		UIManager.setLookAndFeel(jid.settings.getString(SETTING_LOOK_AND_FEEL));
		ScheduledDownloadManager dm = new ScheduledDownloadManager(jid.settings.getInt(SETTING_THREADS),
				ProxySettings.getProxySettings(jid.settings));
		dm.setMaxTries(jid.settings.getInt(SETTING_TRIES));
		// The GUI is created on the event dispatch thread, after the manager is fully configured,
		// as Swing requires.
		SwingUtilities.invokeLater(() -> new DownloaderGUI(dm));
	}

	public JID2(String subDir, String settingsFile) throws IOException {
		super(subDir, settingsFile, true);
		// Assigned before JIDModel.init runs, so the static accessors are usable from that point
		// on.
		instance = this;
		JIDModel.init(settings);
	}

	public static Settings settings() {
		return instance.getSettings();
	}

	public static JID2 getInstance() {
		return instance;
	}

	public static ResourceManager rm() {
		return instance.getResourceManager();
	}

	public void saveSession(DownloadManager dm) throws IOException {
		Path p = execPath.resolve("session.dat");
		Collection<TransferInfo> list = dm.getUnfinished();

		OutputStream out = new BufferedOutputStream(Files.newOutputStream(p, DEFAULT_WRITE_OPTIONS));

		try {
			for (TransferInfo ti : list) {
				DLInfo di = (DLInfo) ti;
				out.write(di.getUrl().getBytes(UTF8));
				out.write('>');
				out.write(di.getOutputPath().toString().getBytes(UTF8));
				out.write('\n');
			}
		} finally {
			// Closing in finally releases the file even when a write fails.
			out.close();
		}
	}

	public void loadSession(DownloadManager dm) throws IOException, CancelException {
		Path p = execPath.resolve("session.dat");

		// A missing session file is not an error; nothing is restored.
		if (Files.exists(p)) {
			List<String> l = Files.readAllLines(p, UTF8);
			String[] t;

			for (String s : l) {
				t = s.split(">");

				// Only lines that split into exactly two parts are restored. A URL or path that
				// itself contains '>' gives three or more parts and is skipped. An empty line, or
				// one ending in '>', gives a single part because split drops trailing empty
				// strings.
				if (t.length == 2) {
					dm.addDownload(new DLInfo(t[0], Paths.get(t[1])));
				}
			}
		}
	}

	@Override
	protected void setAdditionalDefaultSettings() {
		settings.set(JID2.SETTING_PATH, "output");
	}

	@Override
	public String getVersion() {
		return "1.8.5";
	}
}
