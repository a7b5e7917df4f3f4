/*
 * Transfer manager contract for downloads: queues a DLInfo, reports file counts and downloaded
 * bytes, and sets the thread limit.
 */
package model;

import java.io.IOException;

import model.transfer.TransferManager;
import model.transfer.TransferObserver;

import util.exception.CancelException;

public interface DownloadManager extends TransferManager<TransferObserver> {
	public void addDownload(DLInfo i) throws IOException, CancelException;
	public int getFileCounter();
	public int getNumberOfFiles();
	public long getDownloadedBytes();
	public void setMaxThreads(int maxThreads);
}
