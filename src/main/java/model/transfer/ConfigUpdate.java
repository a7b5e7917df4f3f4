package model.transfer;

import core.io.Application;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import util.exception.CancelException;

/**
 * Fetches configuration files from the update server named by the setting updateServer, a plain
 * file server: name/type.xml is an XML file, name/type/index.txt lists the files of a folder, one
 * a line (a line starting with # is a comment). A file is written only when it is new or changed,
 * or when forced.
 */
public class ConfigUpdate {

	public static final String SETTING_SERVER = "updateServer";

	/**
	 * Writes type.xml into dir; returns whether it wrote it.
	 */
	public static boolean downloadUpdates(String name, String type, Application app, Path dir, boolean force)
			throws IOException, CancelException {
		String base = app.getSettings().getString(SETTING_SERVER) + name + "/";
		return update(base + type + ".xml", dir.resolve(type + ".xml"), force);
	}

	/**
	 * Writes the files listed in type/index.txt into dir; returns whether it wrote any.
	 */
	public static boolean downloadNonXMLUpdates(String name, String type, Application app, Path dir, boolean force)
			throws IOException, CancelException {
		String base = app.getSettings().getString(SETTING_SERVER) + name + "/" + type + "/";
		boolean written = false;
		for (String line : new String(fetch(base + "index.txt"), Application.UTF8).split("\n")) {
			String file = line.trim();
			if (!file.isEmpty() && !file.startsWith("#")) {
				written |= update(base + file, dir.resolve(Paths.get(file).getFileName()), force);
			}
		}
		return written;
	}

	private static boolean update(String url, Path target, boolean force) throws IOException {
		byte[] data = fetch(url);
		if (!force && Files.exists(target) && Arrays.equals(data, Files.readAllBytes(target))) {
			return false;
		}
		Files.createDirectories(target.getParent());
		Files.write(target, data);
		return true;
	}

	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
