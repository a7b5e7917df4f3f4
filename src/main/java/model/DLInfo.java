/*
 * Holds one download's source URL, output directory, file name and size, and picks the output path
 * from them. The path is chosen on first request and cached; setting a file name clears the cache,
 * and a name already taken on disk gets a numbered form. A name that resolves outside the output
 * directory is cut to its last part, and rejected if that still lands outside.
 */
package model;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import model.transfer.TransferInfo;

public class DLInfo extends TransferInfo {
	
	//for local files
	protected Path output;
	
	/**
	 * -1 means unknown; the manager then counts the current bytes instead of the size.
	 */
	protected long fileSize;
	protected String url;
	protected String fileName;
	/**
	 * Cached result of chooseOutputFile; null means not chosen yet.
	 */
	protected Path outputFile;
	
	public DLInfo(String url, Path output, String fileName) {
		this(url,output);
		this.fileName=fileName;
	}
	
	public DLInfo(String url, Path output) {
		this.output=output;
		this.url=url;
		fileSize=-1;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize=fileSize;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileName(String fileName) {
		this.fileName=fileName;
		// Forces the next getOutputFile to pick the path again, possibly with a new counter.
		outputFile=null;
	}
	
	/**
	 * Returns null until a file name is set. A taken name gets a counter from 2: "a.txt" becomes
	 * "a(2).txt", then "a(3).txt"; "a" becomes "a(2)". The name is chosen at the first call after
	 * the file name is set and stays the download's name.
	 */
	public Path getOutputFile() {
		if (outputFile==null) {
			outputFile=chooseOutputFile();
		}
		return outputFile;
	}
	
	private Path chooseOutputFile() {
		if (fileName != null) {
			Path out = resolveInOutput(fileName);
			if (Files.exists(out)) {
				// The last dot splits base and extension: "a.tar.gz" becomes "a.tar(2).gz"; ".cfg"
				// has its dot at 0, so it becomes "(2).cfg".
				int dotIndex = fileName.lastIndexOf('.');
				if (dotIndex > -1) {
					String base = fileName.substring(0,dotIndex);
					String ext = fileName.substring(dotIndex);
					int suffix = 2;
					
					while (Files.exists(out)) {
						out = resolveInOutput(new StringBuilder(base).append("(")
							.append(suffix).append(")").append(ext).toString());
						suffix++;
					}
					return out;
				}
				// Names without a dot get the counter at the end, as the documentation above
				// describes.
				int suffix = 2;
				while (Files.exists(out)) {
					out = resolveInOutput(new StringBuilder(fileName).append("(")
							.append(suffix).append(")").toString());
					suffix++;
				}
				return out;
			}
			return out;
		} else {
			return null;
		}
	}
	
	public Path getOutputPath() {
		return output;
	}
	
	private Path resolveInOutput(String name) {
		// Normalized and absolute so the containment test is not fooled by "." or ".." parts.
		Path base = output.toAbsolutePath().normalize();
		Path out = output.resolve(name);
		if (isInside(base, out)) {
			return out;
		}
		// E.g. "../x.txt" resolves outside; its last part "x.txt" is tried inside the directory
		// instead.
		Path last = Paths.get(name).getFileName();
		if (last != null) {
			out = output.resolve(last.toString());
			if (isInside(base, out)) {
				return out;
			}
		}
		throw new InvalidPathException(name, "not inside the output directory");
	}
	
	private static boolean isInside(Path base, Path p) {
		Path n = p.toAbsolutePath().normalize();
		// The directory itself is excluded, so a name such as "." that normalizes to it is
		// rejected.
		return n.startsWith(base) && !n.equals(base);
	}
	
	public String getFileName() {
		return fileName;
	}

}
