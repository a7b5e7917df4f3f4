package model.transfer;

import java.io.IOException;
import java.util.Collection;

import net.util.Proxy;

/**
 * Holds transfers and runs them; O is the type of its observers.
 */
public interface TransferManager<O> {
	public void addObserver(O o);
	public void startAll();
	/** Stops all when any runs, else starts all. */
	public void startStopAll() throws IOException;
	public void stopAll() throws IOException;
	/** Stops a queued or running transfer, or queues a stopped one again. */
	public void stopEnqueue(int id) throws IOException;
	public void remove(int id);
	public void removeAll();
	/** A copy of the transfers that have not finished. */
	public Collection<TransferInfo> getUnfinished();
	public void setProxy(Proxy proxy);
}
