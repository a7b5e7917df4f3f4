package scheduler;

/**
 * A task of the {@link Scheduler}, known by its id, that can be asked to stop.
 */
public interface SchedulerRunnable2 extends Runnable {
	public int getId();
	public void stop();
}
