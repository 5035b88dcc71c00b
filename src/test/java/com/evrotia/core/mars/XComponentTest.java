/*
 * Checks a single component, mostly a Box: its bounds and its position inside a panel, a motion
 * filter moving it, touch and focus events, snapshots and the drawing cache. Events are recorded
 * through logTo, and touches are built with touch.
 */
package com.evrotia.core.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XComponentTest {
	/** Logs each event fired as "type:obj01". */
	static IComponentEventListener logTo(final List<String> events) {
		return new IComponentEventListener() {
			public boolean onEventFired(XComponent component, byte eventType, Object obj01, int obj02,
					Object obj03) {
				// A MotionEvent is logged as touch so the lists compare equal; returning true
				// marks the event handled.
				events.add(eventType + ":" + (obj01 instanceof MotionEvent ? "touch" : obj01));
				return true;
			}
		};
	}

	static MotionEvent touch(int action, int x, int y) {
		// Down time, event time and meta state are 0, which is enough for these checks.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void geometryAndBoundsFollowThePosition() {
		Box box = new Box(10, 20, 30, 40, Color.RED);
		// The left and top edges are inside and the right edge x 40 is not, while XYInRange also
		// takes the far corner (40, 60).
		assertTrue(box.contains(10, 20));
		assertFalse(box.contains(40, 20));
		assertTrue(box.XYInRange(40, 60));
		assertEquals(new Rect(10, 20, 40, 60), box.getRect(new Rect()));
		box.mX = 0;
		// 30 wide from x 0, so the centre is 0 + 30/2 = 15.
		assertEquals(15, box.centerX());
		box.setSize(20, 20);
		box.offsetTopAndBottom(5);
		assertEquals(new Rect(0, 25, 20, 45), box.getRect(new Rect()));
		box.layout(1, 2, 11, 22);
		assertEquals(new Rect(1, 2, 11, 22), box.getRect(new Rect()));

		XPanel panel = new XPanel(100, 50, 200, 200, 1);
		panel.setLayout(null);
		panel.addComponent(box);
		// The absolute position adds the panel's origin: 100 + 1 and 50 + 2.
		assertEquals(101, box.getAbsX());
		assertEquals(52, box.getAbsY());
	}

	@Test
	public void motionFilterMovesTheComponentUntilItFinishes() {
		Box box = new Box(5, 5, 10, 10, Color.RED);
		XALinear motion = new XALinear(1, XALinear.XALINEAR_ECSPEED, 0, 0, 40, 80, 4, 0, 0);
		box.setMotionFilter(motion);
		// Setting the filter already puts the box at the motion's start point (0, 0).
		assertEquals(0, box.mX);
		box.tick();
		// Each of 4 steps covers a quarter of 40, so the first tick gives 10.
		assertEquals(10, box.mX);
		box.setVisible(false);
		box.tick();
		// A hidden component does not advance its motion.
		assertEquals(10, box.mX);
		box.setVisible(true);
		for (int i = 0; i < 4; i++) {
			box.tick();
		}
		// The run ends on the stop point with the 10x10 size kept, and the finished filter is no
		// longer among the animators.
		assertEquals(new Rect(40, 80, 50, 90), box.getRect(new Rect()));
		assertEquals(-1, box.indexOfAnimator(motion));
	}

	@Test
	public void touchDownAndUpInsideFiresOneClick() {
		Box box = new Box(10, 10, 20, 20, Color.RED);
		List<String> events = new ArrayList<String>();
		box.setEventListener(logTo(events));
		assertTrue(box.onTouch(touch(MotionEvent.ACTION_DOWN, 15, 15)));
		assertTrue(box.isIsPressed());
		// A move is not taken as handled.
		assertFalse(box.onTouch(touch(MotionEvent.ACTION_MOVE, 16, 16)));
		assertTrue(box.onTouch(touch(MotionEvent.ACTION_UP, 15, 15)));
		assertFalse(box.isIsPressed());
		box.onTouch(touch(MotionEvent.ACTION_DOWN, 15, 15));
		// An up outside the bounds ends the press without a click, so there is one click in all.
		box.onTouch(touch(MotionEvent.ACTION_UP, 50, 50));
		assertEquals(Arrays.asList(EventType.CLICKEVENT + ":touch"), events);
	}

	@Test
	public void focusChangesFireEventsAndCloseClearsFocusAndShow() {
		Box box = new Box(0, 0, 10, 10, Color.RED);
		List<String> events = new ArrayList<String>();
		box.setEventListener(logTo(events));
		box.setFocused(true);
		// Focusing twice fires one event, and the second close fires none.
		box.setFocused(true);
		box.checkIsShowed();
		assertTrue(box.isShowed());
		box.close();
		assertFalse(box.isShowed());
		box.close();
		assertEquals(Arrays.asList(EventType.FOCUSEVENT + ":true", EventType.FOCUSEVENT + ":false"), events);
	}

	@Test
	public void snapshotPaintsTheCurrentFrameAtTheComponentsSize() {
		XPanel panel = new XPanel(50, 50, 20, 10, 1);
		panel.setLayout(null);
		panel.addComponent(new Box(10, 0, 10, 10, Color.BLUE));
		Bitmap snapshot = panel.creatSnapshot();
		assertEquals(20, snapshot.getWidth());
		assertEquals(10, snapshot.getHeight());
		// Children paint relative to the panel, not at its position (50, 50): x 5 is empty and the
		// box from x 10 covers x 15.
		assertEquals(0, snapshot.getPixel(5, 5));
		assertEquals(Color.BLUE, snapshot.getPixel(15, 5));
	}

	@Test
	public void drawingCacheIsBuiltKeptAndRebuiltWhenInvalid() {
		// a cache built before any frame has set the context is kept too
		XComponent.mContext = null;
		Box noContext = new Box(0, 0, 4, 4, Color.RED);
		noContext.setDrawingCacheEnabled(true);
		assertEquals(Color.RED, noContext.getDrawingCache().getPixel(1, 1));

		new XSurfaceFrame(RuntimeEnvironment.getApplication());
		Box box = new Box(0, 0, 4, 4, Color.RED);
		assertNull(box.getDrawingCache());
		box.setDrawingCacheEnabled(true);
		Bitmap cache = box.getDrawingCache();
		assertEquals(Color.RED, cache.getPixel(1, 1));

		box.color = Color.BLUE;
		// The cache keeps red after the colour changes, until invalidate rebuilds it.
		assertEquals(Color.RED, box.getDrawingCache().getPixel(1, 1));
		box.invalidate();
		assertEquals(Color.BLUE, box.getDrawingCache().getPixel(1, 1));

		box.color = Color.TRANSPARENT;
		box.setDrawingCacheBackgroundColor(Color.GREEN);
		assertEquals(Color.GREEN, box.getDrawingCache().getPixel(1, 1));
		box.setDrawingCacheBackgroundColor(0x00FF0000);
		// A background colour with alpha 0 reads back as 0.
		assertEquals(0, box.getDrawingCacheBackgroundColor());

		box.setDrawingCacheAlpha(300);
		// Cache alpha is clamped to 0..255.
		assertEquals(255, box.getDrawingCacheAlpha());
		box.setDrawingCacheAlpha(-5);
		assertEquals(0, box.getDrawingCacheAlpha());

		cache = box.getDrawingCache();
		assertSame(cache, box.getDrawingCache());
		box.destroyDrawingCache();
		// destroyDrawingCache recycles the old bitmap, and the next get builds a new one.
		assertTrue(cache.isRecycled());
		assertNotSame(cache, box.getDrawingCache());
		box.setDrawingCacheEnabled(false);
		assertNull(box.getDrawingCache());
	}
}
