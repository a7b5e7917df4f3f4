package model.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.util.Proxy;

import scheduler.Scheduler;
import scheduler.SchedulerRunnable2;

/**
 * Keeps transfers in the order added and runs the started ones on a scheduler, at most maxThreads
 * at once. While any runs, a timer asks the running engines for their progress and tells the
 * observers.
 */
public abstract class ScheduledTransferManager implements TransferManager<TransferObserver> {

	protected final Object fileCounterLock = new Object();
	/** Transfers finished, and transfers started, since the counters were last set back. */
	protected int filesCounter, numberOfFiles;
	protected long bytesOfFinishedTransfers, currentTotalBytes;
	protected volatile boolean stopAll;
	protected List<TransferObserver> obs = new CopyOnWriteArrayList<>();
	/** How often a transfer that failed with an IOException is tried again; -1 for no limit. */
	protected int maxTries;
	protected Scheduler scheduler;

	private Map<Integer, TransferEngine> transfers = new LinkedHashMap<>();
	private Set<TransferEngine> running = ConcurrentHashMap.newKeySet();
	private Proxy proxy;
	private Timer timer;

	public ScheduledTransferManager(int maxThreads, Proxy proxy) {
		scheduler = new Scheduler(maxThreads);
		this.proxy = proxy;
	}

	protected abstract SchedulerRunnable2 createThread(TransferEngine engine);

	/**
	 * Called whenever a transfer thread has ended.
	 */
	public abstract void allDone();

	/**
	 * Queues the transfer; it runs at the next start.
	 */
	public synchronized void add(TransferEngine engine) {
		engine.proxy = proxy;
		transfers.put(engine.getInfo().getId(), engine);
		for (TransferObserver o : obs) {
			o.transferAdded(engine.getInfo());
		}
	}

	@Override
	public void addObserver(TransferObserver o) {
		obs.add(o);
	}

	public void setMaxTries(int maxTries) {
		this.maxTries = maxTries;
	}

	public void setMaxThreads(int maxThreads) {
		scheduler.setMaxThreads(maxThreads);
	}

	@Override
	public synchronized void setProxy(Proxy proxy) {
		this.proxy = proxy;
		for (TransferEngine e : transfers.values()) {
			e.proxy = proxy;
		}
	}

	/**
	 * Starts every transfer that is queued or stopped and not running yet.
	 */
	@Override
	public synchronized void startAll() {
		List<TransferEngine> start = new ArrayList<>();
		for (TransferEngine e : transfers.values()) {
			Status s = e.getInfo().getStatus();
			if ((s == Status.queued || s == Status.stopped) && !scheduler.contains(e.getInfo().getId())) {
				start.add(e);
			}
		}
		enqueue(start);
	}

	@Override
	public synchronized void startStopAll() {
		if (scheduler.isRunning()) {
			stopAll();
		} else {
			startAll();
		}
	}

	@Override
	public synchronized void stopAll() {
		stopAll = true;
		for (TransferEngine e : transfers.values()) {
			if (scheduler.contains(e.getInfo().getId())) {
				setTransferStatus(e.getInfo(), e, Status.stopped);
			}
		}
		scheduler.stopAll();
		stopTimer();
	}

	/**
	 * Stops a queued or running transfer, or queues a stopped one again once its thread has ended.
	 */
	@Override
	public synchronized void stopEnqueue(int id) {
		TransferEngine e = transfers.get(id);
		if (e != null) {
			Status s = e.getInfo().getStatus();
			if (s == Status.queued || s == Status.loading) {
				setTransferStatus(e.getInfo(), e, Status.stopped);
				scheduler.stop(id);
			} else if (s == Status.stopped && !scheduler.contains(id)) {
				// a stopped transfer whose thread has not ended yet is not queued twice
				enqueue(List.of(e));
			}
		}
	}

	/**
	 * Counts all the transfers before the first starts, so that a quick one cannot seem the last.
	 */
	private void enqueue(List<TransferEngine> engines) {
		stopAll = false;
		synchronized (fileCounterLock) {
			numberOfFiles += engines.size();
		}
		for (TransferEngine e : engines) {
			e.getInfo().setError(null);
			setTransferStatus(e.getInfo(), e, Status.queued);
			scheduler.add(createThread(e));
		}
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					for (TransferEngine r : running) {
						r.updateCurrentBytes();
						for (TransferObserver o : obs) {
							o.transferUpdated(r.getInfo());
						}
					}
					updateBytes();
				}
			}, 500, 500);
		}
	}

	@Override
	public synchronized void remove(int id) {
		TransferEngine e = transfers.remove(id);
		if (e != null) {
			setTransferStatus(e.getInfo(), e, Status.remove);
			scheduler.stop(id);
			for (TransferObserver o : obs) {
				o.transferRemoved(e.getInfo());
			}
		}
	}

	@Override
	public synchronized void removeAll() {
		for (Integer id : new ArrayList<>(transfers.keySet())) {
			remove(id);
		}
	}

	@Override
	public synchronized Collection<TransferInfo> getUnfinished() {
		List<TransferInfo> l = new ArrayList<>();
		for (TransferEngine e : transfers.values()) {
			if (e.getInfo().getStatus() != Status.finished) {
				l.add(e.getInfo());
			}
		}
		return l;
	}

	protected void setTransferStatus(TransferInfo info, TransferEngine engine, Status status) {
		info.setStatus(status);
		if (status == Status.loading) {
			running.add(engine);
		} else {
			running.remove(engine);
		}
		for (TransferObserver o : obs) {
			o.transferUpdated(info);
		}
	}

	protected synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sets the running total to the finished transfers plus the progress of the running ones.
	 */
	protected void updateBytes() {
		long bytes = bytesOfFinishedTransfers;
		for (TransferEngine e : running) {
			bytes += e.getInfo().getCurrentBytes();
		}
		currentTotalBytes = bytes;
	}

	public long getTransferredBytes() {
		return currentTotalBytes;
	}

	public int getFileCounter() {
		return filesCounter;
	}

	public int getNumberOfFiles() {
		return numberOfFiles;
	}

	/**
	 * Runs one transfer; runAction is repeated while it asks for another try and no stop came.
	 */
	protected abstract class TransferThread implements SchedulerRunnable2 {

		protected TransferInfo transferInfo;
		protected TransferEngine engine;
		protected volatile boolean stop;
		protected int id;

		public TransferThread(TransferEngine engine) {
			this.engine = engine;
			transferInfo = engine.getInfo();
			id = transferInfo.getId();
		}

		protected abstract void runAction();

		@Override
		public int getId() {
			return id;
		}

		@Override
		public void stop() {
			stop = true;
			engine.cancel();
		}

		@Override
		public void run() {
			int tries;
			do {
				tries = transferInfo.getTries();
				runAction();
			} while (!stop && transferInfo.getTries() > tries);
			// A transfer that failed leaves the running ones as stopped.
			if (transferInfo.getStatus() == Status.loading) {
				setTransferStatus(transferInfo, engine, Status.stopped);
			}
			synchronized (fileCounterLock) {
				if (transferInfo.getStatus() != Status.finished) {
					numberOfFiles--;
				}
			}
			allDone();
		}
	}
}
