/*
 * Builds a screen from the library's parts and prints what they do. onCreate lays out a frame
 * holding a panel of two tiles, runs a message bus once and gets the shared task manager. When the
 * surface exists, onSurfaceReady ticks the frame six times, saves a snapshot of the panel and
 * prints the running apps and memory figures. The task manager has to be init'ed in onCreate
 * before onSurfaceReady lists apps, because its app table is read through the PackageManager that
 * init stores.
 */
package com.evrotia.core.example;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.evrotia.core.mars.MImage;
import com.evrotia.core.mars.XALinear;
import com.evrotia.core.mars.XComponent;
import com.evrotia.core.mars.XPanel;
import com.evrotia.core.mars.XSurfaceFrame;
import com.evrotia.core.message.IMessageHandler;
import com.evrotia.core.message.MessageManager;
import com.go.launcher.taskmanager.ITaskManager;
import com.go.launcher.taskmanager.SingletonFactory;
import com.go.launcher.taskmanager.TaskManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An app's screen that uses the library: a surface with a panel of two tiles, one of them moving,
 * a message bus, and the running apps. It prints what it does.
 */
public class ExampleActivity extends Activity {
	/**
	 * Relative to the working directory, so a Maven run writes it under target.
	 */
	static final String SNAPSHOT = "target/example-snapshot.png";

	private static final int MSG_HELLO = 10;

	private XSurfaceFrame frame;
	private XPanel panel;
	private Tile mover;
	private ITaskManager tasks;

	/** A component painted as one coloured rectangle. */
	private static class Tile extends XComponent {
		private final Paint paint = new Paint();

		Tile(int x, int y, int width, int height, int color) {
			super(1, x, y, width, height);
			paint.setColor(color);
		}

		@Override
		protected void drawCurrentFrame(Canvas canvas) {
			canvas.drawRect(0, 0, mWidth, mHeight, paint);
		}

		@Override
		protected boolean animate() {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The override calls super first, so the frame's own surface setup is done before
		// onSurfaceReady ticks and paints it.
		frame = new XSurfaceFrame(this) {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				super.surfaceCreated(holder);
				onSurfaceReady();
			}
		};
		frame.setBgColor(Color.DKGRAY);
		panel = new XPanel(0, 0, 200, 120, 1);
		// Without a layout the children keep the positions given here; the panel's default layout
		// would stack them top to bottom instead.
		panel.setLayout(null);
		panel.addComponent(new Tile(10, 10, 60, 40, Color.YELLOW));
		mover = new Tile(0, 60, 40, 40, Color.RED);
		// Sets the red tile at the start point (0, 60) and moves it toward the stop point (150,
		// 70) as the frame ticks.
		mover.setMotionFilter(new XALinear(1, XALinear.XALINEAR_ECACCEL, 0, 60, 150, 70, 5, 0, 0));
		panel.addComponent(mover);
		frame.addComponent(panel);
		setContentView(frame);

		useMessageBus();
		tasks = SingletonFactory.getFactory().getInstance(TaskManager.class);
		// init stores the PackageManager that loadAppTable reads, so it has to run before
		// retriveAppList.
		tasks.init(this);
	}

	private void onSurfaceReady() {
		for (int i = 1; i <= 6; i++) {
			frame.tick();
			System.out.println("frame " + i + ": moving tile at (" + mover.mX + ", " + mover.mY + ")");
		}
		// savePng reports failure by returning false rather than throwing, so the message can say
		// whether the file was written.
		boolean saved = new MImage(panel.creatSnapshot()).savePng(SNAPSHOT);
		System.out.println("panel snapshot " + (saved ? "saved to " : "not saved to ") + SNAPSHOT);

		for (ITaskManager._APPINFOR app : tasks.retriveAppList()) {
			System.out.println("running app: pid " + app._pid + ", launches " + app._infor.getComponent());
		}
		System.out.println("memory: " + tasks.retriveTotalMemory() + " kB total, "
				+ tasks.retriveAvailableMemory() + " kB available");
	}

	private void useMessageBus() {
		MessageManager bus = new MessageManager();
		bus.registMsgHandler(new IMessageHandler() {
			public int getId() {
				return 1;
			}

			public boolean handleMessage(Object target, int what, int arg1, int arg2, Object data,
					List<? extends Object> extras) {
				System.out.println("handler got \"" + data + "\" (what " + what + ", type " + arg1
						+ ") on thread " + Thread.currentThread().getName());
				return true;
			}
		});
		// send and post carry the 1 that the handler's getId returns; sendBroadcast takes no such
		// argument.
		bus.send(this, 1, MSG_HELLO, 0, "a send", null);
		bus.sendBroadcast(this, MSG_HELLO, 0, "a broadcast", null);
		bus.post(this, 1, MSG_HELLO, 0, "a post", null);
		// The latch makes the method wait up to five seconds for the posted runnable to run before
		// cleanup; an interrupt only ends the wait early.
		final CountDownLatch posted = new CountDownLatch(1);
		bus.postRunnable(this, new Runnable() {
			public void run() {
				posted.countDown();
			}
		}, false);
		try {
			posted.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		bus.cleanup();
	}
}
