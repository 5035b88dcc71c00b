/*
 * Draws an XSurfaceFrame into a shared 60x40 bitmap by shadowing SurfaceView under Robolectric's
 * native graphics, then reads pixels to check what each tick painted. The first test ticks before
 * and after surfaceCreated and then sends touches through dispatchTouchEvent. The second starts a
 * removal on another thread from inside an animation step. runMeanwhile is public and static so
 * other tests can start such concurrent calls too.
 */
package com.evrotia.core.mars;

import static com.evrotia.core.mars.XComponentTest.logTo;
import static com.evrotia.core.mars.XComponentTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = XSurfaceFrameTest.ScreenSurfaceView.class)
public class XSurfaceFrameTest {
	/** The device's part: a surface whose canvas draws into a bitmap, the screen. */
	@Implements(SurfaceView.class)
	public static class ScreenSurfaceView extends ShadowSurfaceView {
		/**
		 * Static so the test can read what the frame drew; a new ARGB_8888 bitmap starts with
		 * every pixel 0, which the first assertions rely on.
		 */
		static final Bitmap screen = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);

		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Every lock hands out a new Canvas over the same bitmap, so each tick paints over
				// what earlier ticks left.
				return new Canvas(screen);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	public void framePaintsBackgroundThenComponentsAndHandsTouchesOn() {
		Bitmap screen = ScreenSurfaceView.screen;
		XSurfaceFrame frame = new XSurfaceFrame(RuntimeEnvironment.getApplication());
		frame.layout(0, 0, 60, 40);
		frame.setBgColor(Color.GREEN);
		frame.setBgImg(new MImage(10, 10, Color.BLUE, 100));
		XPanel panel = new XPanel(20, 0, 40, 40, 1);
		panel.setLayout(null);
		Box moving = new Box(0, 0, 10, 10, Color.RED);
		moving.setMotionFilter(new XALinear(1, XALinear.XALINEAR_ECSPEED, 0, 0, 20, 0, 2, 0, 0));
		panel.addComponent(moving);
		Box hidden = new Box(0, 20, 10, 10, Color.YELLOW);
		hidden.setVisible(false);
		panel.addComponent(hidden);
		frame.addComponent(panel);

		// no surface yet: nothing is ticked or drawn
		frame.tick();
		// Still blank and unmoved, because the frame has no surface until surfaceCreated is
		// called.
		assertEquals(0, screen.getPixel(5, 5));
		assertEquals(0, moving.mX);

		frame.surfaceCreated(frame.getHolder());
		frame.tick();
		assertEquals(Color.BLUE, screen.getPixel(5, 5));
		assertEquals(Color.GREEN, screen.getPixel(15, 5));
		// Screen x is the panel's 20 plus the box's mX; red at 35 means the box has already left
		// its start of 20 to 29 on this first drawn tick.
		assertEquals(Color.RED, screen.getPixel(35, 5));
		// The hidden box would cover 20 to 29 on both axes, so green here shows that invisible
		// components are not painted.
		assertEquals(Color.GREEN, screen.getPixel(25, 25));

		frame.tick();
		// mX 20 puts the box at 20 + 20 = 40 to 49, so 45 turns red and 35 shows the background
		// again.
		assertEquals(20, moving.mX);
		assertEquals(Color.RED, screen.getPixel(45, 5));
		assertEquals(Color.GREEN, screen.getPixel(35, 5));

		List<String> clicks = new ArrayList<String>();
		moving.setEventListener(logTo(clicks));
		assertTrue(frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 45, 5)));
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 45, 5));
		assertEquals(1, clicks.size());
	}

	/** Starts a thread that runs the action and waits for it a little while. */
	public static Thread runMeanwhile(Runnable action) {
		// Waits at most 200 ms and ignores an interruption; if the action is still blocked, the
		// caller goes on and gets the live thread back to join later.
		Thread thread = new Thread(action);
		thread.start();
		try {
			thread.join(200);
		} catch (InterruptedException e) {
		}
		return thread;
	}

	@Test
	public void componentRemovedOnAnotherThreadWaitsForTheTick() throws Exception {
		final XSurfaceFrame frame = new XSurfaceFrame(RuntimeEnvironment.getApplication());
		final Box last = new Box(0, 0, 10, 10, Color.RED);
		final Thread[] remover = new Thread[1];
		frame.addComponent(new Box(0, 0, 10, 10, Color.RED) {
			@Override
			protected boolean animate() {
				// Runs while the frame is walking its components and asks a second thread to
				// remove the box that comes after this one.
				remover[0] = runMeanwhile(new Runnable() {
					public void run() {
						frame.removeComponent(last);
					}
				});
				return true;
			}
		});
		frame.addComponent(last);
		frame.isRepaint();
		// Waits with no time limit, so a removal that never gets in hangs the test.
		remover[0].join();
	}
}
