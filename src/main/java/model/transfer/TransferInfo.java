package model.transfer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of one transfer: a unique id, its status, progress, tries and the last error.
 */
public class TransferInfo {

	private static final AtomicInteger ids = new AtomicInteger();

	private final int id = ids.incrementAndGet();
	private volatile Status status = Status.queued;
	private volatile Exception error;
	private volatile long currentBytes;
	private int tries;

	public int getId() {
		return id;
	}

	public Status getStatus() {
		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public Exception getError() {
		return error;
	}

	/**
	 * Sets the progress back to nothing transferred.
	 */
	public void reset() {
		currentBytes = 0;
	}

	public int getTries() {
		return tries;
	}

	public void nextTry() {
		tries++;
	}

	public void updateBytes(long bytes) {
		currentBytes = bytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}
}
