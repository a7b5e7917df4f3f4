package plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

/**
 * Loads classes from plugin jars.
 */
public class PluginLoader {

	/**
	 * Returns a new instance, made by its no-argument constructor, of the named class from the jar.
	 */
	public Object load(Path jar, String className) {
		try {
			URLClassLoader cl = new URLClassLoader(new URL[] { jar.toUri().toURL() }, PluginLoader.class.getClassLoader());
			return cl.loadClass(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + className + " from " + jar, e);
		}
	}
}
