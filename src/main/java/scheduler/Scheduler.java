package scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks in the order added, at most maxThreads at once.
 */
public class Scheduler {

	private ThreadPoolExecutor pool;
	private Map<Integer, SchedulerRunnable2> tasks = new ConcurrentHashMap<>();

	public Scheduler(int maxThreads) {
		pool = new ThreadPoolExecutor(maxThreads, maxThreads, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void add(SchedulerRunnable2 r) {
		tasks.put(r.getId(), r);
		pool.execute(() -> {
			try {
				r.run();
			} finally {
				tasks.remove(r.getId(), r);
			}
		});
	}

	/**
	 * Stops the queued or running task with this id; a queued one still runs, but stopped.
	 */
	public void stop(int id) {
		SchedulerRunnable2 r = tasks.get(id);
		if (r != null) {
			r.stop();
		}
	}

	public void stopAll() {
		for (SchedulerRunnable2 r : tasks.values()) {
			r.stop();
		}
	}

	public boolean contains(int id) {
		return tasks.containsKey(id);
	}

	public boolean isRunning() {
		return !tasks.isEmpty();
	}

	public void setMaxThreads(int maxThreads) {
		if (maxThreads > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(maxThreads);
			pool.setCorePoolSize(maxThreads);
		} else {
			pool.setCorePoolSize(maxThreads);
			pool.setMaximumPoolSize(maxThreads);
		}
	}
}
