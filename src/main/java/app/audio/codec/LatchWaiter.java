package app.audio.codec;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;

/**
 * Waits for the latch to reach zero and then stops the controller. An interrupt from close() ends
 * it without a stop, since only the controller's own stop closes it.
 */
public class LatchWaiter implements Closeable, Runnable {

	private ProcessingManager controller;
	private CountDownLatch latch;
	private volatile Thread thread;
	private volatile boolean closed;

	LatchWaiter(ProcessingManager processController, CountDownLatch taskLatch) {
		controller = processController;
		latch = taskLatch;
	}

	@Override
	public void run() {
		thread = Thread.currentThread();
		// A waiter closed before it ran does not wait at all.
		if (closed) {
			return;
		}
		try {
			latch.await();
		} catch (InterruptedException e) { return; }
		controller.stop();
	}

	@Override
	public void close() {
		closed = true;
		if (thread != null) {
			thread.interrupt();
		}
	}

}
