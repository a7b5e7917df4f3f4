package support;

import gui.DownloaderGUI;

import init.JID2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import model.ScheduledDownloadManager;

import net.util.Proxy;
import net.util.ProxySettings;

/**
 * Starts the main window as JID2.main does, for the JID2 of a TestApp, and finds and clicks the
 * components of the windows shown. System.exit on the event thread is refused, so that Exit can be tested.
 */
public class Gui {

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// the program quits on the event thread; the test runner may exit
				if (SwingUtilities.isEventDispatchThread()) {
					throw new SecurityException("exit refused in tests");
				}
			}
		});
	}

	public final ScheduledDownloadManager dm;
	public final DownloaderGUI frame;
	/** What the window last applied to the manager. */
	public volatile int maxThreads;
	public volatile Proxy proxy;

	public Gui(TestApp t) throws Exception {
		UIManager.setLookAndFeel(JID2.settings().getString(JID2.SETTING_LOOK_AND_FEEL));
		dm = new ScheduledDownloadManager(JID2.settings().getInt(JID2.SETTING_THREADS),
				ProxySettings.getProxySettings(JID2.settings())) {
			@Override
			public void setMaxThreads(int n) {
				maxThreads = n;
				super.setMaxThreads(n);
			}

			@Override
			public void setProxy(Proxy p) {
				proxy = p;
				super.setProxy(p);
			}
		};
		dm.setMaxTries(JID2.settings().getInt(JID2.SETTING_TRIES));
		frame = edt(() -> new DownloaderGUI(dm));
	}

	public void close() {
		for (Window w : Window.getWindows()) {
			edt(w::dispose);
		}
	}

	public static String text(String key) {
		return JID2.rm().getLocalizedString(key);
	}

	/** Runs on the event thread and waits for the result. */
	public static <T> T edt(Callable<T> c) {
		FutureTask<T> f = new FutureTask<>(c);
		try {
			SwingUtilities.invokeAndWait(f);
			return f.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void edt(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** Clicks without waiting, as a click may open a modal dialog. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** A showing button or any menu item whose text or action name is text. */
	public static AbstractButton button(String text) {
		return find(AbstractButton.class, b -> text.equals(b.getText())
				|| b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME)));
	}

	/** Waits until a showing component of the class (or any menu item) meets the condition. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> p) {
		Object[] found = new Object[1];
		TestApp.await(() -> (found[0] = edt(() -> {
			for (Window w : Window.getWindows()) {
				T c = w.isShowing() ? search(w, type, p) : null;
				if (c != null) {
					return c;
				}
			}
			return null;
		})) != null, 10000);
		return type.cast(found[0]);
	}

	private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && (c.isShowing() || c instanceof javax.swing.JMenuItem) && p.test(type.cast(c))) {
			return type.cast(c);
		}
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T r = search(child, type, p);
			if (r != null) {
				return r;
			}
		}
		return null;
	}
}
