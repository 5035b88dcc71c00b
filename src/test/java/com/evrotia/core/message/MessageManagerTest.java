/*
 * Drives MessageManager through its synchronous, dispatch-thread and UI-looper paths, and records
 * each delivery in one shared log. Each entry holds the handler or filter's name, the what and
 * arg2 it was given, and the thread it ran on. Synchronous calls are checked on the spot. Posted
 * work is paced with two helpers that share the single dispatch thread: one runnable that blocks
 * it behind a latch, and one that marks when everything queued before it has run. Looper
 * deliveries are flushed by idling the main looper.
 */
package com.evrotia.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrotia.core.mars.XSurfaceFrameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
	private static final int TYPE = 10;

	private MessageManager manager;

	/** What every handler and the filter saw, as "name:what:arg2@thread", in call order. */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Serves as both handler and filter, so one type records every delivery; it always answers
	 * true, which send passes back to the caller.
	 */
	private class Recorder implements IMessageHandler, IMessageFilter {
		final int id;
		final String name;

		Recorder(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public boolean handleMessage(Object target, int what, int arg1, int arg2, Object data,
				List<? extends Object> extras) {
			log.add(name + ":" + what + ":" + arg2 + where());
			return true;
		}
	}

	/** "@main" on the UI thread, else "@" and the thread's name. */
	private static String where() {
		// Delivery from the dispatch thread logs that thread's name instead, which the post tests
		// assert as AsyncMessageSendThread.
		boolean ui = Looper.myLooper() == Looper.getMainLooper();
		return "@" + (ui ? "main" : Thread.currentThread().getName());
	}

	@Before
	public void setUp() {
		manager = new MessageManager();
	}

	/** Blocks the background dispatch thread until the returned latch is released. */
	private CountDownLatch blockDispatchThread() {
		final CountDownLatch release = new CountDownLatch(1);
		// The false flag queues the runnable at the back; it holds the one dispatch thread for up
		// to 5 s, so everything posted later waits behind it.
		manager.postRunnable(null, new Runnable() {
			public void run() {
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}, false);
		return release;
	}

	/** Waits until everything queued so far on the dispatch thread has run. */
	private void drainDispatchThread() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// Queued at the back of the same single thread, so by the time this latch counts down
		// every earlier post has run; the assertion fails after 5 s.
		manager.postRunnable(null, new Runnable() {
			public void run() {
				done.countDown();
			}
		}, false);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void sendPicksOneHandlerByIdAndReturnsItsAnswer() {
		Recorder byId = new Recorder(1, "a");
		assertFalse(manager.send(null, 1, TYPE, 0, null, null));
		manager.registMsgHandler(byId);
		assertTrue(manager.send(null, 1, TYPE, 5, null, null));
		manager.unRegistMsgHandler(byId);
		assertFalse(manager.send(null, 1, TYPE, 6, null, null));
		// Only the registered call was delivered; what is 0 for a synchronous send, and the logged
		// number is send's fourth argument.
		assertEquals(Collections.singletonList("a:0:5@main"), log);
	}

	@Test
	public void lookupByIdWinsAndTypeListsAreSearchedOnlyForTheirType() {
		Recorder typed = new Recorder(7, "typed");
		manager.registMsgHandler(typed, TYPE);
		// arg1 names the type list that is searched by getId()
		assertTrue(manager.send(null, 7, TYPE, 1, null, null));
		// The third send argument picks the type list searched; id 7 is only in the TYPE list, so
		// TYPE + 1 finds nothing.
		assertFalse(manager.send(null, 7, TYPE + 1, 2, null, null));
		// a by-id handler with the same id comes first
		manager.registMsgHandler(new Recorder(7, "byId"));
		manager.send(null, 7, TYPE, 3, null, null);
		// types at or below BASE_MSG_ID are refused
		assertFalse(manager.registMsgHandler(new Recorder(8, "refused"), MessageManager.BASE_MSG_ID));
		assertFalse(manager.send(null, 8, TYPE, 4, null, null));
		assertEquals(Arrays.asList("typed:0:1@main", "byId:0:3@main"), log);
	}

	@Test
	public void sendFindsItsHandlerWhileAnotherThreadUnregistersOne() {
		final Recorder removed = new Recorder(9, "removed");
		manager.registMsgHandler(removed, TYPE);
		manager.registMsgHandler(new Recorder(1, "first") {
			@Override
			public int getId() {
				// Starts removing an entry that sits ahead of this one in the same list while send
				// is still searching it; runMeanwhile's 200 ms bound keeps the test from hanging
				// if that removal has to wait for send.
				XSurfaceFrameTest.runMeanwhile(new Runnable() {
					public void run() {
						manager.unRegistMsgHandler(removed, TYPE);
					}
				});
				return id;
			}
		}, TYPE);
		manager.registMsgHandler(new Recorder(2, "target"), TYPE);
		assertTrue(manager.send(null, 2, TYPE, 1, null, null));
		assertEquals(Collections.singletonList("target:0:1@main"), log);
	}

	@Test
	public void broadcastReachesFilterFirstThenTypeThenByIdHandlers() {
		manager.registMsgHandler(new Recorder(1, "byId"));
		manager.registMsgHandler(new Recorder(2, "typed"), TYPE);
		manager.registMsgHandler(new Recorder(3, "other"), TYPE + 1);
		manager.setFilter(new Recorder(0, "filter"));
		manager.sendBroadcast(null, TYPE, 4, null, null);
		// The filter comes first, then the TYPE list, then by-id handlers; the TYPE + 1 handler is
		// never reached.
		assertEquals(Arrays.asList("filter:0:4@main", "typed:0:4@main", "byId:0:4@main"), log);
	}

	@Test
	public void orderedBroadcastPutsTheGivenIdsFirstInThatOrder() {
		for (int id = 1; id <= 3; id++) {
			manager.registMsgHandler(new Recorder(id, "h" + id), TYPE);
		}
		// Id 3 and then 2 go first in the given order; 9 has no handler and is skipped, and h1
		// follows after the given ids.
		manager.sendBroadcast(null, IMsgType.SYNC, TYPE, 0, null, null, new int[] { 3, 9, 2 });
		assertEquals(Arrays.asList("h3:0:0@main", "h2:0:0@main", "h1:0:0@main"), log);
	}

	@Test
	public void postDeliversOnTheDispatchThreadToTheHandlerFoundAtPostTime() throws Exception {
		Recorder handler = new Recorder(1, "a");
		manager.registMsgHandler(handler);
		CountDownLatch release = blockDispatchThread();
		manager.post(null, 1, TYPE, 1, null, null);
		// Removed after posting but before the blocked thread runs, yet it still gets the message,
		// so the handler is bound when post is called.
		manager.unRegistMsgHandler(handler);
		release.countDown();
		drainDispatchThread();
		assertEquals(Collections.singletonList("a:1:1@AsyncMessageSendThread"), log);
	}

	@Test
	public void postBroadcastDeliversBothFormsOnTheDispatchThread() throws Exception {
		manager.registMsgHandler(new Recorder(1, "h1"), TYPE);
		manager.registMsgHandler(new Recorder(2, "h2"), TYPE);
		manager.setFilter(new Recorder(0, "filter"));
		manager.postBroadcast(null, TYPE, 1, null, null);
		// The ordered form also goes through the filter first, then h2 as asked, then h1.
		manager.postBroadcast(null, TYPE, 2, null, null, new int[] { 2 });
		drainDispatchThread();
		String t = "@AsyncMessageSendThread";
		assertEquals(Arrays.asList("filter:1:1" + t, "h1:1:1" + t, "h2:1:1" + t,
				"filter:1:2" + t, "h2:1:2" + t, "h1:1:2" + t), log);
	}

	@Test
	public void handlerDeliveryRunsOnTheUiThreadWhenItsLooperRuns() {
		manager.registMsgHandler(new Recorder(1, "a"));
		manager.setFilter(new Recorder(0, "filter"));
		manager.sendHandler(null, 1, TYPE, 1, null, null);
		manager.sendBroadcastHandler(null, TYPE, 2, null, null);
		// Both calls only queue on the main looper, so nothing has run yet.
		assertTrue(log.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// sendHandler attaches no filter
		assertEquals(Arrays.asList("a:2:1@main", "filter:2:2@main", "a:2:2@main"), log);
	}

	private Runnable logRunnable(final String name) {
		return new Runnable() {
			public void run() {
				log.add(name + where());
			}
		};
	}

	@Test
	public void runnablesRunOnTheirThreadAndAtTheFrontWhenAsked() throws Exception {
		manager.postUiRunnable(null, logRunnable("ui"), false);
		manager.postUiRunnable(null, logRunnable("uiFront"), true);
		shadowOf(Looper.getMainLooper()).idle();

		manager.registMsgHandler(new Recorder(1, "msg"));
		CountDownLatch release = blockDispatchThread();
		manager.post(null, 1, TYPE, 0, null, null);
		manager.postRunnable(null, logRunnable("bg"), false);
		manager.postRunnable(null, logRunnable("bgFront"), true);
		release.countDown();
		drainDispatchThread();
		String t = "@AsyncMessageSendThread";
		// The front flag puts bgFront ahead of a message that was posted earlier, so runnables and
		// messages share one queue on the dispatch thread.
		assertEquals(Arrays.asList("uiFront@main", "ui@main", "bgFront" + t, "msg:1:0" + t,
				"bg" + t), log);
	}

	@Test
	public void afterCleanupEveryCallIsANoOp() throws Exception {
		Recorder handler = new Recorder(1, "a");
		manager.registMsgHandler(handler);
		manager.registMsgHandler(handler, TYPE);
		manager.setFilter(new Recorder(0, "filter"));
		final Thread[] dispatchThread = new Thread[1];
		manager.postRunnable(null, new Runnable() {
			public void run() {
				dispatchThread[0] = Thread.currentThread();
			}
		}, false);
		drainDispatchThread();
		manager.cleanup();
		// the dispatch thread ends
		dispatchThread[0].join(1000);
		assertFalse(dispatchThread[0].isAlive());

		assertFalse(manager.send(null, 1, TYPE, 0, null, null));
		assertFalse(manager.registMsgHandler(handler));
		assertFalse(manager.registMsgHandler(handler, TYPE));
		assertFalse(manager.unRegistMsgHandler(handler));
		assertFalse(manager.unRegistMsgHandler(handler, TYPE));
		manager.post(null, 1, TYPE, 0, null, null);
		manager.sendBroadcast(null, TYPE, 0, null, null);
		manager.sendBroadcast(null, IMsgType.SYNC, TYPE, 0, null, null, new int[] { 1 });
		manager.postBroadcast(null, TYPE, 0, null, null);
		manager.postBroadcast(null, TYPE, 0, null, null, new int[] { 1 });
		manager.sendHandler(null, 1, TYPE, 0, null, null);
		manager.sendBroadcastHandler(null, TYPE, 0, null, null);
		manager.postUiRunnable(null, logRunnable("ui"), false);
		manager.postRunnable(null, logRunnable("bg"), true);
		shadowOf(Looper.getMainLooper()).idle();
		// Gives any stray dispatch-thread work time to show up before checking that nothing at all
		// was delivered.
		Thread.sleep(100);
		assertTrue(log.isEmpty());
	}
}
