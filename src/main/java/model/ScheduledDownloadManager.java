/*
 * Runs downloads on the inherited scheduler, one DownloaderThread per engine; addDownload picks
 * the engine from the host's config, or a FileDownloader when the host has none. Each thread runs
 * its engine and then updates the shared file counter and finished-byte total under
 * fileCounterLock. On stop or cancel it resets the info and deletes the partial file; on other IO
 * errors it advances the try count, records the error, or deletes the file. allDone notifies
 * observers and clears the counters once every file is counted.
 */
package model;

import io.downloaders.Downloader;
import io.downloaders.FileDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import model.transfer.EngineConfig;
import model.transfer.ScheduledTransferManager;
import model.transfer.Status;
import model.transfer.TransferEngine;
import model.transfer.TransferObserver;

import net.util.Proxy;

import scheduler.SchedulerRunnable2;

import util.exception.CancelException;

public class ScheduledDownloadManager extends ScheduledTransferManager implements DownloadManager {
	
	public ScheduledDownloadManager(int maxThreads, Proxy proxy) {
		super(maxThreads,proxy);
	}

	protected SchedulerRunnable2 createThread(TransferEngine d) {
		return new DownloaderThread((Downloader)d);
	}
	
	protected class DownloaderThread extends TransferThread {
		
		public DownloaderThread(TransferEngine d) {
			super(d);
		}
		protected void runAction() {
			DLInfo dlInfo = (DLInfo) transferInfo;
			Downloader downloader = (Downloader) engine;
			try {
				// A download stopped before its thread ran is skipped without touching its status
				// or files.
				if (stop) {
					return;
				}
				setTransferStatus(dlInfo,engine,Status.loading);
				downloader.startTransfer();
				// Read before the stop check so a download stopped during the transfer can have
				// its file deleted.
				Path out = dlInfo.getOutputFile();
				if (!stop) {
						synchronized(fileCounterLock) {
							filesCounter++;
						}
						System.out.println(filesCounter);
						setTransferStatus(dlInfo,engine,Status.finished);
						synchronized(fileCounterLock) {
							// A known size is counted in full; otherwise the bytes seen so far
							// stand in for it.
							if (dlInfo.getFileSize()>-1) {
								bytesOfFinishedTransfers+=dlInfo.getFileSize();
							} else {
								bytesOfFinishedTransfers+=dlInfo.getCurrentBytes();
							}
						}
				} else {
					dlInfo.reset();
					// The running total drops back to the finished downloads, discarding this
					// download's partial bytes.
					currentTotalBytes=bytesOfFinishedTransfers;
					if (out != null) {
					   Files.delete(out);
					}
				}
				
			} catch (FileNotFoundException e) {
				// Caught before IOException, so a not-found ends in an error state rather than
				// another try.
				e.printStackTrace();
				dlInfo.setError(e);
			} catch (CancelException e) {
				System.out.println("Cancel-Exc");
				// Same rollback as a stop: partial bytes are dropped from the running total.
				currentTotalBytes=bytesOfFinishedTransfers;
				System.out.println("Test "+currentTotalBytes+" "+bytesOfFinishedTransfers);
				dlInfo.reset();
				try {
					// getFileName is checked too, since a cancel can come before any output name
					// exists.
					if (dlInfo.getOutputFile() != null && dlInfo.getFileName() != null &&  Files.exists(dlInfo.getOutputFile())) {
						Files.delete(dlInfo.getOutputFile());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				
				// Failures after a stop are ignored, because the stop path handles cleanup.
				if (!stop && dlInfo.getStatus() != Status.stopped) {
					if (maxTries > -1) {
						System.out.println("IOexc "+ dlInfo.getTries()+" "+maxTries);
						// E.g. maxTries 3: at tries 0 to 2 nextTry is called; at 3 the scheduler
						// stops this id and the error is recorded.
						if (dlInfo.getTries() == maxTries) {
							scheduler.stop(id);
							dlInfo.setError(e);
						} else {
							dlInfo.nextTry();
						}
					} else {
						// With maxTries -1 nothing is counted or recorded; only the partial file
						// is removed.
						try {
							if (dlInfo.getOutputFile()!=null && Files.exists(dlInfo.getOutputFile())) {
								Files.delete(dlInfo.getOutputFile());
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				
			}  catch (Exception ex) {
				// Any other exception marks the download as failed with that cause.
				ex.printStackTrace();
				dlInfo.setError(ex);
				
			}
		}
	}

	@Override
	public void addDownload(DLInfo dlInfo ) throws IOException, CancelException {
		
		// The config is chosen by the URL's host key, so all URLs of one host share an engine
		// type.
		EngineConfig cfg = JIDModel.getDownloaderConfigByUrl(dlInfo.getUrl());
		if (cfg != null) {
			add(cfg.getEngine(dlInfo));
		} else {
			add(new FileDownloader(dlInfo));
		}
		
	}

	@Override
	public long getDownloadedBytes() {
		return getTransferredBytes();
	}
	
	public void allDone() {
		if (!stopAll) {
			// Runs only when the counted files equal the queued ones; zeroing the counters lets
			// the next batch start fresh.
			if (filesCounter == numberOfFiles) {
				stopTimer();
				updateBytes();
				for (TransferObserver o : obs) {
					o.updateFinishedAll();
				}
				numberOfFiles=0;
				filesCounter=0;
				bytesOfFinishedTransfers=0;
				currentTotalBytes=0;
			}
		} 
	}

}
