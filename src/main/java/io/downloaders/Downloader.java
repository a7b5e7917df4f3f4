/*
 * Base for download engines: keeps the download's info typed as DLInfo beside the base engine's
 * copy and creates the output file's parent directories before saving.
 */
package io.downloaders;

import java.io.IOException;
import java.nio.file.Files;

import model.DLInfo;
import model.transfer.EngineConfig;
import model.transfer.TransferEngine;

public abstract class Downloader extends TransferEngine {
	
	protected DLInfo dlInfo;
	
	public Downloader(DLInfo info, EngineConfig cfg) {
		super(info,cfg);
		this.dlInfo=info;
	}
	
	public DLInfo getDlInfo() {
		return dlInfo;
	}
	
	protected void createOutDirs() throws IOException {
		// Call only after a file name is set, because getOutputFile returns null until then.
		Files.createDirectories(dlInfo.getOutputFile().getParent());
	}
}
