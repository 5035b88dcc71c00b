/*
 * Holds child XComponents in two lists that are kept together. mStoreComponent sets the logical
 * order used by index operations, animator attachment and key dispatch. mDrawComponent sets the
 * paint order and the touch hit-test order. Children are drawn front to back through
 * drawAllChildComponents, from a drawing cache bitmap when both the panel flag and the child allow
 * it. Touch hit-testing walks the draw list backwards, so the last-drawn child under the point
 * wins. After a hit, the rest of that gesture goes to the captured child until ACTION_UP. layout()
 * places the panel first and then runs the layout manager, XLinearLayout by default.
 */
package com.evrotia.core.mars;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class XPanel extends XComponent {

	/**
	 * Logical order. Index-based methods, key dispatch and animator indices all refer to positions
	 * in this list.
	 */
	protected ArrayList<XComponent> mStoreComponent = new ArrayList<XComponent>();
	/**
	 * Paint order, which is not always the same as the store order: inserted and replacing
	 * children are appended at the end, so they draw on top and are hit-tested first.
	 */
	protected ArrayList<XComponent> mDrawComponent = new ArrayList<XComponent>();

	private boolean clipEnabled;
	private ILayoutManager layoutManager;

	/**
	 * The child that accepted the current gesture; ACTION_MOVE and ACTION_UP are forwarded
	 * straight to it.
	 */
	protected XComponent mTouchComponent;
	protected XComponent mFocusComponent;

	/**
	 * True once a gesture start has been handled, so a gesture that arrives without ACTION_DOWN
	 * hit-tests only once.
	 */
	protected boolean mIsActionDown;

	/**
	 * Static, so every panel shares this one Paint; its alpha is overwritten before each cached
	 * bitmap is drawn.
	 */
	static final Paint alphaPaint = new Paint();

	public XPanel(int x, int y, int w, int h, int tickCount) {
		super(tickCount, x, y, w, h);

		this.layoutManager = new XLinearLayout();
	}

	/**
	 * Returns null rather than throwing when the index is outside the draw list.
	 */
	public XComponent getDrawComponent(int index) {
		try {
			return this.mDrawComponent.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.i("xpanel",
					"getDrawComponent IndexOutOfBoundsException, index = "
							+ index);
		}
		return null;
	}

	@Override
	public void paintCurrentFrame(Canvas g, float x, float y) {
		// Shifts into panel coordinates so children can draw at their own mX/mY; the opposite
		// translate at the end gives the caller back its original offset.
		g.translate(x, y);
		if (this.clipEnabled) {
			// save/restore brackets only the clip, so the clip to the panel's width and height
			// does not reach siblings drawn after this panel.
			g.save();
			g.clipRect(new Rect(0, 0, this.mWidth, this.mHeight));
		}
		drawComponent(g);
		if (this.clipEnabled) {
			g.restore();
		}

		g.translate(-x, -y);
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		drawAllChildComponents(canvas);
	}

	protected final synchronized void drawAllChildComponents(Canvas canvas) {
		int drawcount = this.mDrawComponent.size();

		boolean useDrawingCache = isChildrenDrawnWithCacheEnabled();
		for (int i = 0; i < drawcount; i++) {
			XComponent component = this.mDrawComponent.get(i);
			if (component == null || !component.isVisible()) {
				continue;
			}
			
			// Runs on every visible child before it is drawn, whether the cache is used or not.
			component.checkIsShowed();
			
			final Bitmap cache = useDrawingCache
					&& component.isDrawingCacheEnabled() ? component
					.getDrawingCache() : null;
			if (cache != null && !cache.isRecycled()) {
				final int alpha = component.getDrawingCacheAlpha();
				// At full opacity the bitmap is drawn with no Paint; any other alpha, for example
				// 128, goes through the shared alphaPaint.
				if (alpha == 255) {
					canvas.drawBitmap(cache, component.mX, component.mY, null);
				} else {
					alphaPaint.setAlpha(alpha);
					canvas.drawBitmap(cache, component.mX, component.mY,
							alphaPaint);
				}
			} else {
				// The fallback when caching is off or the bitmap is missing or recycled: the child
				// paints itself live at its own offset.
				component.paintCurrentFrame(canvas, component.mX, component.mY);
			}
		}
	}

	@Override
	protected boolean animate() {
		return false;
	}

	public synchronized void addComponent(XComponent component) throws IllegalArgumentException {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null");
		}

		// Adding a component that is already present is silently ignored here, while
		// insertComponent throws in the same case.
		if (indexOfComponent(component) >= 0) {
			return;
		}

		// The animator is attached before the child is stored, using the store size from before
		// the add.
		attachAnimator(component);

		this.mStoreComponent.add(component);
		component.setAttachPanel(this);
		this.mDrawComponent.add(component);
	}

	public int indexOfComponent(XComponent component) throws IllegalArgumentException {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null");
		}
		return this.mStoreComponent.indexOf(component);
	}

	public synchronized void removeComponent(XComponent component) throws IllegalArgumentException {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null");
		}

		// close() and detachAnimator run only for components that were actually stored, so
		// removing a stranger is a no-op.
		if (this.mStoreComponent.indexOf(component) >= 0) {
			detachAnimator(component);
			this.mStoreComponent.remove(component);
			component.close();
		}
		
		if (this.mDrawComponent.indexOf(component) >= 0) {
			this.mDrawComponent.remove(component);
		}
	}

	public synchronized void removeComponent(int index) throws IllegalArgumentException {
		// Valid indices are 0 to size-1; with 3 children, index 3 throws.
		if (index < 0 || index > this.mStoreComponent.size() - 1) {
			throw new IllegalArgumentException("component index illegal");
		}

		XComponent component = this.mStoreComponent.get(index);
		removeComponent(component);
	}

	public synchronized void removeAllComponent() throws IllegalArgumentException {
		for (XComponent component : this.mStoreComponent) {
			if (component == null) {
				throw new IllegalArgumentException("component cannot be null");
			}

			detachAnimator(component);

			component.close();
		}
		this.mStoreComponent.clear();
		this.mDrawComponent.clear();
	}

	public synchronized void insertComponent(int index, XComponent component) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null");
		}

		// Unlike removal, index == size is allowed and appends at the end of the store list.
		if (index < 0 || index > this.mStoreComponent.size()) {
			throw new ArrayIndexOutOfBoundsException("index out of bounds");
		}

		if (this.mStoreComponent.indexOf(component) >= 0) {
			throw new IllegalArgumentException("component already exists");
		}

		this.mStoreComponent.add(index, component);
		component.setAttachPanel(this);

		insertAnimator(index, component);

		// The store list takes the requested position, but the draw list always receives the child
		// at its end.
		mDrawComponent.add(component);
	}

	public synchronized void replaceComponent(XComponent component1,
			XComponent component2) throws IllegalArgumentException {
		if (component1 == null || component2 == null) {
			throw new IllegalArgumentException("component cannot be null");
		}

		final int index1 = this.mStoreComponent.indexOf(component1);

		final int index2 = this.mStoreComponent.indexOf(component2);

		if (index1 < 0 || index2 < 0) {
			throw new IllegalArgumentException(
					"component does not exists in queue");
		}

		// Swaps the positions of two existing children in the store list and their animators; the
		// draw list order is not changed.
		this.mStoreComponent.set(index1, component2);
		this.mStoreComponent.set(index2, component1);

		this.replaceAnimator(index1, component2);
		this.replaceAnimator(index2, component1);
	}

	public synchronized void replaceComponent(int index,
			XComponent component) throws IllegalArgumentException {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null");
		}

		// Out-of-range indices are clamped instead of rejected: with 3 children, -1 becomes 0 and
		// 5 becomes 2.
		if (index < 0) {
			index = 0;
		} else if (index >= this.mStoreComponent.size()) {
			index = this.mStoreComponent.size() - 1;
		}

		final XComponent oldComponent = getChildAt(index);
		this.mStoreComponent.set(index, component);
		component.setAttachPanel(this);
		this.replaceAnimator(index, component);
		if (oldComponent != null) {
			// The displaced child leaves the draw list but is not closed and its animator is not
			// detached here.
			mDrawComponent.remove(oldComponent);
		}
		mDrawComponent.add(component);
	}

	public void setClipMode(boolean isAllow) {
		this.clipEnabled = isAllow;
	}

	@Override
	public synchronized boolean onTouch(MotionEvent event) {
		boolean isHandleEvent = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.mTouchComponent = null;
			this.mIsActionDown = true;
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Walks from the topmost child down. The first child containing the point gets the
			// event, even if it declines it, and then the search stops.
			for (int i = this.mDrawComponent.size() - 1; i >= 0; i--) {
				XComponent cmp = this.mDrawComponent.get(i);
				if (cmp.XYInRange(x, y)) {
					isHandleEvent = cmp.onTouch(event);
					if (isHandleEvent) {
						this.mTouchComponent = cmp;
					}
					break;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.mTouchComponent != null) {
				isHandleEvent = this.mTouchComponent.onTouch(event);
			} else {
				// A move with no captured child is hit-tested only if no ACTION_DOWN was seen;
				// setting mIsActionDown afterwards stops every later move from hit-testing again.
				if (!this.mIsActionDown) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					XComponent cmp;
					int size = this.mDrawComponent.size() - 1;
					for (int i = size ; i >= 0; i--) {
						cmp = this.mDrawComponent.get(i);
						if (cmp.XYInRange(x, y)) {
							isHandleEvent = cmp.onTouch(event);
							if (isHandleEvent) {
								this.mTouchComponent = cmp;
							}
							break;
						}
					}
					this.mIsActionDown = true;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.mTouchComponent != null) {
				isHandleEvent = this.mTouchComponent.onTouch(event);
			} else {
				if (!this.mIsActionDown) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					XComponent cmp;
					for (int i = this.mDrawComponent.size() - 1; i >= 0; i--) {
						cmp = this.mDrawComponent.get(i);
						if (cmp.XYInRange(x, y)) {
							isHandleEvent = cmp.onTouch(event);
							if (isHandleEvent) {
								this.mTouchComponent = cmp;
							}
							break;
						}
					}
				}
			}
			// Every ACTION_UP clears capture state, so the next gesture starts fresh.
			this.mIsActionDown = false;
			this.mTouchComponent = null;
		}

		return isHandleEvent;
	}

	@Override
	public synchronized boolean onKey(KeyEvent event) {
		boolean consumed = false;
		final int count = this.mStoreComponent.size();
		// Keys go to children in store order, and the first child that consumes the event stops
		// the loop.
		for (int i = 0; i < count; i++) {
			final XComponent component = this.mStoreComponent.get(i);
			if (component.onKey(event)) {
				consumed = true;
				break;
			}

		}

		return consumed;
	}

	public synchronized int getChildCount() {
		return this.mStoreComponent.size();
	}

	/**
	 * Prints the exception and returns null for an out-of-range index, which replaceComponent(int,
	 * ...) relies on.
	 */
	public XComponent getChildAt(int index) {
		XComponent component = null;
		try {
			component = this.mStoreComponent.get(index);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return component;
	}

	@Override
	protected void onShow() {
		super.onShow();

		this.mTouchComponent = null;
		this.mIsActionDown = false;
	}

	@Override
	protected synchronized void onHide() {
		// Hiding drops any in-progress gesture and closes every stored child, but the children
		// stay in both lists.
		this.mTouchComponent = null;
		this.mIsActionDown = false;
		this.setFocused(false);

		for (XComponent component : this.mStoreComponent) {
			component.close();
		}
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);

		// A null manager, set through setLayout, leaves the children where they are.
		if (this.layoutManager != null) {
			this.layoutManager.layout(this);
		}
	}

	public void setLayout(ILayoutManager manager) {
		this.layoutManager = manager;
	}

	@Override
	public synchronized void destroyDrawingCache() {
		super.destroyDrawingCache();

		// Clears this panel's own cache first, then each drawn child's, so a nested panel clears
		// its whole subtree.
		int drawcount = this.mDrawComponent.size();
		
		for (int i = 0; i < drawcount; i++) {
			XComponent component = this.mDrawComponent.get(i);
			if (component == null) {
				continue;
			}

			component.destroyDrawingCache();
		}

	}

	/**
	 * Set by default, so caching for children is on unless setChildrenDrawnWithCacheEnabled(false)
	 * is called.
	 */
	protected int mGroupFlags = 0x8000;

	protected boolean isChildrenDrawnWithCacheEnabled() {
		return (mGroupFlags & 0x8000) == 0x8000;
	}

	protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		setGroupFlag(0x8000, enabled);
	}

	private void setGroupFlag(int flag, boolean enabled) {
		if (enabled) {
			mGroupFlags |= flag;
		} else {
			mGroupFlags &= ~flag;
		}
	}

}
