package model.transfer;

/**
 * State of a transfer; the display name is shown in place of the constant's name once set.
 */
public enum Status {
	queued, loading, finished, stopped, remove;

	private String dispName;

	public void setDispName(String dispName) {
		this.dispName = dispName;
	}

	@Override
	public String toString() {
		return dispName != null ? dispName : name();
	}
}
