/*
 * Fakes a transfer without any network: each instance pretends to load 2 MiB, adding its byte rate
 * once per second until the size is reached, the info's status turns stopped, or cancel sets the
 * flag. The rate grows by 1 KiB/s with each instance created, so parallel simulators progress at
 * different speeds.
 */
package io.downloaders;

import java.io.IOException;

import model.DLInfo;
import model.transfer.Status;

import util.exception.CancelException;

public class SimulatorDownloader extends Downloader {

	private long bps; //bytes per second
	private long transferred=0;
	private long simulatedSize = 1024*1024*2;
	static int counter=1;
	volatile boolean cancelled;
	int id;
	
	public SimulatorDownloader(DLInfo d) {
		super(d,null);
	    // First instance: (200+1)*1024 = 205824 bytes per step, so 2097152 bytes are reached after
	    // 11 one-second steps.
	    bps = (200+counter)*1024;
		id=counter;
		counter++;
	}

	@Override
	public void startTransfer() throws IOException, CancelException {
		cancelled = false;
		dlInfo.setFileSize(simulatedSize);
		transferred = 0;
		do {
			if (transferred>=simulatedSize) {
				return;
			}
			// A stopped status ends the run as a cancel, which the manager handles by resetting
			// the info.
			if (dlInfo.getStatus() ==Status.stopped) {
				throw new CancelException();
			}
			transferred += bps;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		} while (!cancelled);
		// Cancelling through the flag clears the progress before reporting the cancel.
		transferred = 0;
		throw new CancelException();
	}


	public void updateCurrentBytes() {
		dlInfo.updateBytes(transferred);
	}


	public void cancel() {
		cancelled = true;
	}
	
	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
