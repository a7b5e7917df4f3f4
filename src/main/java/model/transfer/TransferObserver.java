package model.transfer;

/**
 * Told of the transfers of a manager; called from the manager's threads.
 */
public interface TransferObserver {
	/** Every started transfer is done. */
	public void updateFinishedAll();
	public void transferAdded(TransferInfo info);
	public void transferRemoved(TransferInfo info);
	/** Status, error or progress of the transfer changed. */
	public void transferUpdated(TransferInfo info);
}
