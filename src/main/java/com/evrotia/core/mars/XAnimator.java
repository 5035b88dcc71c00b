package com.evrotia.core.mars;

import java.util.ArrayList;
import java.util.List;

/**
 * Base animate class. 
 */
public abstract class XAnimator {
	// sub components
	private List<XAnimator> children;

	// animate listener
	protected IAnimateListener mListener;

	// total tick count, REQUIRED
	private int tickCount;

	/**
	 * Counts tick() calls. Each time it reaches scaledTickCount, one animation step runs.
	 */
	private int tickCounter;

	// scale value for the tick count
	private int scaledTickCount;

	// makes the first completed tick cycle report a change
	private boolean pendingFirstTick = false;

	// flags that indicate whether the delay process is started or not
	private boolean delayed;

	private int delayType;

	private static final int DELAY_TICK = 1;

	private static final int DELAY_TIME = 2;

	private long delayTime;

	private long delayTicks;

	private long delayStartTime;

	private boolean stopped;

	/**
	 * Base constructor
	 * 
	 * @param tickCount
	 *            total tick count for a complete running
	 * @throws IllegalArgumentException
	 */
	public XAnimator(int tickCount) throws IllegalArgumentException {
		if (tickCount <= 0) {
			throw new IllegalArgumentException("tickCount must >0");
		}

		this.tickCount = tickCount;
		this.scaledTickCount = tickCount;
		delayType = -1;
		tickCounter = 0;
		pendingFirstTick = true;
	}

	/**
	 * Attach new component to default place
	 * 
	 * @param animator
	 *            child component
	 * @throws IllegalArgumentException
	 */
	public synchronized void attachAnimator(XAnimator animator) throws IllegalArgumentException {
		if (animator == null) {
			throw new IllegalArgumentException("attachAnimator cannot be null");
		}
		if (children == null) {
			children = new ArrayList<XAnimator>();
		}
		// if it is not child, attach it
		if (children.indexOf(animator) < 0) {
			// An animator already in the list is not added again.
			children.add(animator);
		}
	}

	/**
	 * Attach new component to specified place
	 * 
	 * @param place
	 *            child place
	 * @param animator
	 *            child component
	 * @throws IllegalArgumentException
	 */
	public synchronized void insertAnimator(int place, XAnimator animator) throws IllegalArgumentException {
		if (animator == null) {
			throw new IllegalArgumentException("attachAnimator cannot be null");
		}
		if (children == null) {
			children = new ArrayList<XAnimator>();
		}
		// if it is not child, insert it into place
		if (children.indexOf(animator) < 0) {
			children.add(place, animator);
		}
	}

	/**
	 * Get index of component
	 * 
	 * @param animator
	 *            child component
	 */
	public int indexOfAnimator(XAnimator animator) {
		if (animator != null && children != null) {
			return children.indexOf(animator);
		}
		return -1;
	}

	/**
	 * Detach child component
	 * 
	 * @param animator
	 *            child component
	 */
	public synchronized void detachAnimator(XAnimator animator) {
		if (animator != null && children != null) {
			// remove it if it is a child
			if (children.indexOf(animator) >= 0) {
				children.remove(animator);
			}
		}
	}

	/**
	 * replace child component
	 * 
	 * @param index
	 *            index of component to be replaced
	 * @param animator
	 *            child component
	 * @throws IllegalArgumentException
	 */
	public synchronized void replaceAnimator(int index, XAnimator animator)
			throws IllegalArgumentException {
		if (animator == null) {
			throw new IllegalArgumentException("component cannot be null");
		}
		// Out-of-range indexes are clamped to the first or last child.
		if (index < 0) {
			index = 0;
		} else if (index >= children.size()) {
			index = children.size() - 1;
		}
		children.set(index, animator);
	}

	/**
	 * Scale the total tick count
	 * 
	 * @param scaleValue
	 */
	public void slow(float scaleValue) {
		// The value is truncated. 2 makes each step take twice as many tick() calls, e.g.
		// tickCount 3 at 0.5 gives 1. A result below 1 makes every tick animate.
		scaledTickCount = (int) (tickCount * scaleValue);
	}

	/**
	 * Move animation to next <totalLifetime>th point. If you simply call tick()
	 * repeatedly, the lifetime will be <totalLifetime> ticks that is what we
	 * expect. You may call a few times of tick() in one step or few steps of
	 * tick() in one step to make the animation run faster or slower.
	 */
	public synchronized boolean tick() {
		if (stopped) {
			return false;
		}

		// Ticks spent in a delay don't count toward the cycle. onStart fires on the tick that ends
		// the delay, and that tick still returns false.
		if (isIndelay()) {
			if (delayType == DELAY_TICK) {
				delayTicks++;
				if (delayTicks >= delayTime) {
					// delay finished
					delayed = false;
				}
			} else if (delayType == DELAY_TIME) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - delayStartTime >= delayTime) {
					delayed = false;
				}
			}

			// delay just finished, start the animator
			if (!delayed && mListener != null) {
				mListener.onStart(this);
			}
			return false;
		}

		boolean res = false;

		tickCounter++;

		if (tickCounter < scaledTickCount) {
			return res;
		}
		// total tick count reached;
		tickCounter = 0;

		// pendingFirstTick makes the first completed cycle report a change even when nothing
		// moved. Only the constructor sets it, so reStart doesn't set it again.
		if (aniSelf() || pendingFirstTick) {
			pendingFirstTick = false;
			res = true;
		}

		return res;
	}

	/**
	 * Animates itself first, then its children in list order. Every child is ticked even after one
	 * has reported a change.
	 */
	protected boolean aniSelf() {
		boolean res = false;

		// tick self
		if (animate()) {
			res = true;
		}

		// tick components
		if (children != null) {
			// Each child runs on its own counter and is ticked once per parent cycle. E.g. parent
			// tickCount 2 and child tickCount 3 animate the child every 6 parent ticks.
			for (int i = 0; i < children.size(); i++) {
				XAnimator comp = children.get(i);
				if (comp != null && comp.tick()) {
					res = true;
				}
			}
		}

		return res;
	}

	/**
	 * Animate listener
	 * 
	 * @param listener
	 */
	public void setAnimateListener(final IAnimateListener listener) {
		this.mListener = listener;
	}

	/**
	 * Delay Animator processing
	 * 
	 * @param type
	 *            break condition type - 1 by tick count, 2 by time elapsed
	 * @param delaytime
	 *            delay time
	 */
	public void delay(int type, long delaytime) throws IllegalArgumentException {
		// Only types 1 and 2 delay anything. Any other type, or a delay of 0, makes reStart call
		// onStart at once.
		if (delaytime < 0) {
			throw new IllegalArgumentException("delayTime cannot be nagetive");
		}
		this.delayType = type;
		delayTime = delaytime;

		// restart to the required process status(started or not)
		reStart();
	}

	/**
	 * start process immediately
	 */
	public void start() {
		// clear stop flag when started
		stopped = false;

		// Each start begins the delay again, counting ticks from zero or measuring time from now.
		if (delayType == DELAY_TICK && delayTime > 0) {
			delayTicks = 0;
			delayed = true;
		} else if (delayType == DELAY_TIME && delayTime > 0) {
			// this is the base point of time
			delayStartTime = System.currentTimeMillis();
			delayed = true;
		} else if (mListener != null) {
			mListener.onStart(this);
		}
	}

	/**
	 * restart process
	 */
	public void reStart() {
		// Only the cycle counter, the stop flag and the delay are reset. Children and subclass
		// state keep their values.
		tickCounter = 0;
		start();
	}

	/**
	 * check if current process is delayed
	 * 
	 * @return is process delayed
	 */
	public boolean isIndelay() {
		return delayed;
	}

	/**
	 * stop animator
	 */
	public void stop() {
		// While stopped, tick returns false without counting. start or reStart resumes.
		stopped = true;
	}

	/**
	 * Animate operation, it should be only called from aniSelf
	 * 
	 * @return true if the calling has effect, nevertheless, the animation is
	 *         finished or not
	 */
	protected abstract boolean animate();
}
