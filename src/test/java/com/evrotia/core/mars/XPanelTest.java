/*
 * Checks XPanel's child list, its layouts, and how touch, keys and painting reach its children.
 * The fixture panel is 20x20 with three 10x10 boxes, a and c at (0, 0) and b at (5, 5). JUnit
 * builds a new instance for each test, so each test starts with an empty panel.
 */
package com.evrotia.core.mars;

import static com.evrotia.core.mars.XComponentTest.logTo;
import static com.evrotia.core.mars.XComponentTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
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
public class XPanelTest {
	private final XPanel panel = new XPanel(0, 0, 20, 20, 1);

	private final Box a = new Box(0, 0, 10, 10, Color.RED);
	private final Box b = new Box(5, 5, 10, 10, Color.BLUE);
	private final Box c = new Box(0, 0, 10, 10, Color.GREEN);

	private List<XComponent> children() {
		List<XComponent> result = new ArrayList<XComponent>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			result.add(panel.getChildAt(i));
		}
		return result;
	}

	/**
	 * The 40x40 bitmap is larger than the panel, so painting past its edge shows, and each call
	 * paints afresh.
	 */
	private int pixelAt(int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		panel.paintCurrentFrame(new Canvas(bitmap), 0, 0);
		return bitmap.getPixel(x, y);
	}

	@Test
	public void childrenAreAddedInsertedReplacedAndRemoved() {
		panel.addComponent(a);
		panel.addComponent(b);
		// Adding a child again is ignored.
		panel.addComponent(a);
		panel.insertComponent(0, c);
		assertEquals(Arrays.asList(c, a, b), children());
		// an inserted child paints on top
		assertEquals(c, panel.getDrawComponent(2));
		assertEquals(panel, c.getAttachPanel());
		try {
			// Index 4 is past the 3 children, so this throws ArrayIndexOutOfBoundsException.
			panel.insertComponent(4, new Box(0, 0, 1, 1, 0));
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		try {
			panel.insertComponent(0, a);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// When the new child is already in the panel, the two swap places.
		panel.replaceComponent(a, b);
		assertEquals(Arrays.asList(c, b, a), children());
		Box d = new Box(0, 0, 1, 1, 0);
		// An index past the end replaces the last child, here a.
		panel.replaceComponent(9, d);
		assertEquals(Arrays.asList(c, b, d), children());

		c.checkIsShowed();
		panel.removeComponent(c);
		assertFalse(c.isShowed());
		// After c is removed, index 0 is b, which leaves only d.
		panel.removeComponent(0);
		assertEquals(Arrays.asList(d), children());
		try {
			// Removal at an index out of range throws IllegalArgumentException, unlike insert.
			panel.removeComponent(1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void layoutStacksChildrenThroughTheLinearLayout() {
		panel.addComponent(a);
		panel.addComponent(b);
		// The default layout stacks children top to bottom, so b goes just below a, 10 down.
		panel.layout(0, 0, 30, 60);
		assertEquals(new Rect(0, 10, 10, 20), b.getRect(new Rect()));

		b.setSize(0, 10);
		panel.setLayout(new XLinearLayout(XLinearLayout.VERTICAL, true));
		panel.requestLayout();
		// Here the 60-pixel height splits equally, 30 per child, while a keeps its width of 10.
		assertEquals(new Rect(0, 0, 10, 30), a.getRect(new Rect()));
		// a width of 0 fills the panel
		assertEquals(new Rect(0, 30, 30, 60), b.getRect(new Rect()));

		b.setSize(0, 10);
		panel.setLayout(new XLinearLayout(XLinearLayout.HORIZONTAL, true));
		panel.requestLayout();
		// Horizontally the 30-pixel width splits into 15 each, and b keeps its height of 10.
		assertEquals(new Rect(15, 0, 30, 10), b.getRect(new Rect()));

		panel.setLayout(new XLinearLayout(XLinearLayout.HORIZONTAL, false));
		panel.requestLayout();
		assertEquals(new Rect(0, 0, 15, 30), a.getRect(new Rect()));
		assertEquals(new Rect(15, 0, 30, 10), b.getRect(new Rect()));

		// fewer pixels than children moves nothing
		panel.setLayout(new XLinearLayout(XLinearLayout.VERTICAL, true));
		panel.layout(0, 0, 30, 1);
		// One pixel for two children is too little, so b keeps its last rect.
		assertEquals(new Rect(15, 0, 30, 10), b.getRect(new Rect()));
	}

	@Test
	public void touchGoesToTheTopmostChildUnderThePoint() {
		panel.setLayout(null);
		panel.addComponent(a);
		panel.addComponent(b);
		List<String> clicksOnA = new ArrayList<String>();
		List<String> clicksOnB = new ArrayList<String>();
		a.setEventListener(logTo(clicksOnA));
		b.setEventListener(logTo(clicksOnB));
		// (7, 7) lies in both a and b; b, added later and painted on top, gets it.
		assertTrue(panel.onTouch(touch(MotionEvent.ACTION_DOWN, 7, 7)));
		assertTrue(panel.onTouch(touch(MotionEvent.ACTION_UP, 7, 7)));
		assertTrue(panel.onTouch(touch(MotionEvent.ACTION_DOWN, 2, 2)));
		assertTrue(panel.onTouch(touch(MotionEvent.ACTION_UP, 2, 2)));
		// A point outside every child is not handled.
		assertFalse(panel.onTouch(touch(MotionEvent.ACTION_DOWN, 30, 30)));
		assertEquals(1, clicksOnA.size());
		assertEquals(1, clicksOnB.size());
	}

	@Test
	public void keysGoToChildrenInStoreOrderUntilOneTakesIt() {
		final List<String> offered = new ArrayList<String>();
		for (final String name : new String[] { "first", "taker", "last" }) {
			panel.addComponent(new Box(0, 0, 1, 1, 0) {
				@Override
				public boolean onKey(KeyEvent event) {
					offered.add(name);
					return name.equals("taker");
				}
			});
		}
		assertTrue(panel.onKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		// The last box is never offered the key once taker returns true.
		assertEquals(Arrays.asList("first", "taker"), offered);
	}

	@Test
	public void childrenArePaintedClippedOrFromTheirCache() {
		new XSurfaceFrame(RuntimeEnvironment.getApplication());
		panel.setLayout(null);
		panel.addComponent(b);
		b.setSize(20, 10);
		assertEquals(Color.BLUE, pixelAt(12, 12));
		// b is 20 wide from x 5 and reaches x 25, past the 20-pixel panel; unclipped, it paints
		// there.
		assertEquals(Color.BLUE, pixelAt(22, 8));
		panel.setClipMode(true);
		assertEquals(0, pixelAt(22, 8));

		b.setDrawingCacheEnabled(true);
		// This first paint builds b's cache in blue.
		pixelAt(0, 0);
		b.color = Color.RED;
		assertEquals(Color.BLUE, pixelAt(12, 12));
		b.setDrawingCacheAlpha(0);
		// The cache is drawn at alpha 0, so nothing shows.
		assertEquals(0, pixelAt(12, 12));
		b.setDrawingCacheEnabled(false);
		// Without a cache, b is painted live in its new red.
		assertEquals(Color.RED, pixelAt(12, 12));
	}
}
