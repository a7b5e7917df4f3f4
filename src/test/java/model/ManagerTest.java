/*
 * Checks how ScheduledDownloadManager queues, limits, stops, removes and retries downloads against
 * a loopback server from TestApp, built with 2 as its first constructor argument, the limit the
 * first test relies on. Each test gets a fresh temporary folder and server, and the counters are
 * filled by an observer added before each test. Slow pages send half their body and then hold
 * until the shared release flag is set, so a test can freeze transfers mid-way, and stop sets the
 * flag so no server thread stays blocked after a test.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import model.transfer.Status;
import model.transfer.TransferInfo;
import model.transfer.TransferObserver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestApp;

class ManagerTest {

	@TempDir
	Path dir;
	TestApp t;
	ScheduledDownloadManager dm = new ScheduledDownloadManager(2, null);
	/**
	 * One-element array so the slow handlers and the tests share a flag that can be flipped after
	 * the handlers were created.
	 */
	boolean[] release = new boolean[1];
	/**
	 * Atomic, so counts raised by observer callbacks are seen by the test thread that polls them.
	 */
	AtomicInteger finishedAll = new AtomicInteger(), removed = new AtomicInteger();

	@BeforeEach
	void start() throws Exception {
		t = new TestApp(dir);
		// Writes an empty hosts list into the copied config before any download is created.
		t.hosts("");
		dm.addObserver(new TransferObserver() {
			public void updateFinishedAll() {
				finishedAll.incrementAndGet();
			}

			public void transferAdded(TransferInfo info) {
			}

			public void transferRemoved(TransferInfo info) {
				removed.incrementAndGet();
			}

			public void transferUpdated(TransferInfo info) {
			}
		});
	}

	@AfterEach
	void stop() {
		release[0] = true;
		t.stop();
	}

	/**
	 * Each page added here is 2000 bytes that stall after the first 1000 until release is set.
	 */
	private DLInfo add(String name) throws Exception {
		t.pages.put("/" + name, TestApp.slow(2000, release));
		DLInfo i = JIDModel.createDLInfo(t.url("/" + name));
		dm.addDownload(i);
		return i;
	}

	private static void awaitStatus(DLInfo i, Status s) {
		TestApp.await(() -> i.getStatus() == s, 10000);
	}

	@Test
	void runsAtMostMaxThreadsAndTellsWhenAllAreDone() throws Exception {
		t.pages.put("/f.bin", "f");
		DLInfo f = JIDModel.createDLInfo(t.url("/f.bin"));
		dm.addDownload(f);
		DLInfo a = add("a.bin"), b = add("b.bin"), c = add("c.bin");
		assertEquals(Status.queued, a.getStatus());
		dm.startAll();
		awaitStatus(f, Status.finished);
		awaitStatus(b, Status.loading);
		// 2001 bytes is the 1-byte f plus the first 1000 bytes of both a and b, so two slow
		// transfers are running at once.
		TestApp.await(() -> dm.getDownloadedBytes() >= 2001, 10000);
		// Leaves time for c to be started in case the limit were not kept.
		Thread.sleep(300);
		assertEquals(Status.loading, a.getStatus());
		assertEquals(Status.queued, c.getStatus());
		// Three requests are f, a and b; c has not reached the server.
		assertEquals(3, t.requests.size());
		// a quick first download does not end the batch
		assertEquals(0, finishedAll.get());
		release[0] = true;
		TestApp.await(() -> finishedAll.get() == 1, 10000);
		assertEquals(Status.finished, c.getStatus());
		assertEquals(2000, Files.size(dir.resolve("output/c.bin")));
	}

	@Test
	void stopEnqueueDeletesThePartialFileAndRunsAgain() throws Exception {
		DLInfo a = add("a.bin");
		dm.startAll();
		TestApp.await(() -> a.getOutputFile() != null && Files.exists(a.getOutputFile()), 10000);
		dm.stopEnqueue(a.getId());
		assertEquals(Status.stopped, a.getStatus());
		// Releasing lets the stalled server thread finish before the partial file is checked to be
		// gone.
		release[0] = true;
		TestApp.await(() -> !Files.exists(dir.resolve("output/a.bin")), 10000);
		// The second call on a stopped download queues it again, and since release is set it runs
		// to the end.
		dm.stopEnqueue(a.getId());
		awaitStatus(a, Status.finished);
		assertEquals(dir.resolve("output/a.bin"), a.getOutputFile());
		// The rerun reuses the first name instead of picking a numbered one.
		assertFalse(Files.exists(dir.resolve("output/a(2).bin")));
	}

	@Test
	void startStopAllStopAllRemoveAndRemoveAll() throws Exception {
		DLInfo a = add("a.bin"), b = add("b.bin");
		dm.startStopAll();
		TestApp.await(() -> Files.exists(dir.resolve("output/a.bin")) && Files.exists(dir.resolve("output/b.bin")), 10000);
		// The second call stops what the first one started.
		dm.startStopAll();
		assertEquals(Status.stopped, a.getStatus());
		assertEquals(Status.stopped, b.getStatus());
		release[0] = true;
		TestApp.await(() -> !Files.exists(dir.resolve("output/a.bin")) && !Files.exists(dir.resolve("output/b.bin")), 10000);
		// Cleared again so the next run stalls at half and b is still loading when stopAll is
		// called.
		release[0] = false;
		dm.startAll();
		awaitStatus(b, Status.loading);
		dm.stopAll();
		assertEquals(Status.stopped, b.getStatus());
		dm.remove(a.getId());
		assertEquals(1, dm.getUnfinished().size());
		dm.removeAll();
		assertTrue(dm.getUnfinished().isEmpty());
		// Both the single remove and removeAll fire transferRemoved, one per download.
		assertEquals(2, removed.get());
		assertEquals(0, finishedAll.get());
	}

	@Test
	void failedTransferIsTriedMaxTriesTimesThenKeepsItsError() throws Exception {
		dm.setMaxTries(2);
		// Every request gets status 500 with no body.
		t.pages.put("/fail.bin", (TestApp.Handler) ex -> ex.sendResponseHeaders(500, -1));
		DLInfo i = JIDModel.createDLInfo(t.url("/fail.bin"));
		dm.addDownload(i);
		dm.startAll();
		TestApp.await(() -> i.getError() != null, 10000);
		assertInstanceOf(IOException.class, i.getError());
		// With maxTries set to 2 the test expects three requests in all before the error stays.
		assertEquals(3, t.requests.size());
		awaitStatus(i, Status.stopped);
	}
}
