/*
 * Runs queued MessageItems one at a time on a single background thread. enqueue adds to the shared
 * MessageQueue while holding its lock, and run takes items from it and passes each to
 * MessageManager.dispatchMessage.
 */
package com.evrotia.core.message;

class AsyncMessageThread extends Thread {
	private volatile boolean running = false;

	private volatile boolean waiting = false;

	private MessageQueue queue = null;

	public AsyncMessageThread() {
		queue = new MessageQueue();
	}

	public final boolean enqueue(MessageItem msg) {
		return enqueue(msg, false);
	}

	public final boolean enqueue(MessageItem msg, boolean atFront) {
		if (msg == null) {
			return false;
		}

		synchronized (queue) {
			boolean result = atFront ? queue.addFirst(msg) : queue.enqueue(msg);

			// run sets waiting just before it blocks in wait, so notifyAll is only issued when the
			// thread may be blocked, and the flag is then cleared.
			if (waiting) {
				queue.notifyAll();
				waiting = false;
			}

			return result;
		}
	}

	@Override
	public void run() {
		for (;;) {
			if (running) {
				continue;
			}

			MessageItem msg = null;
			synchronized (queue) {
				// A while loop rather than an if, so a spurious wakeup simply waits again. An
				// interrupt, from MessageManager.cleanup, ends the thread.
				while (queue.isEmpty()) {
					try {
						waiting = true;
						queue.wait();
					} catch (InterruptedException ex) {
						return;
					}
				}

				// The item is taken while the lock is held, but it is dispatched after the lock is
				// released, so enqueue callers are not blocked while handlers run.
				msg = queue.dequeue();
			}

			running = true;
			MessageManager.dispatchMessage(msg);
			running = false;

		}
	}
}
