package model.transfer;

import java.io.IOException;

import net.util.Proxy;

import util.exception.CancelException;

/**
 * Carries out one transfer; the manager sets the proxy before it starts.
 */
public abstract class TransferEngine {

	protected TransferInfo info;
	protected EngineConfig cfg;
	protected Proxy proxy;

	public TransferEngine(TransferInfo info, EngineConfig cfg) {
		this.info = info;
		this.cfg = cfg;
	}

	public TransferInfo getInfo() {
		return info;
	}

	public abstract void startTransfer() throws IOException, CancelException;

	/**
	 * Hands the bytes transferred so far to the transfer info.
	 */
	public abstract void updateCurrentBytes();

	/**
	 * Ends a running transfer: startTransfer throws CancelException.
	 */
	public abstract void cancel();
}
