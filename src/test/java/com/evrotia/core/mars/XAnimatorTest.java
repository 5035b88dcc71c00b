/*
 * Drives XAnimator and its motions by calling tick by hand. It checks how often steps run, delays,
 * stop and restart, child animators, and where linear and elastic motions end. Steps returns true
 * from every animate, so a 1 from tick marks a tick that ran a step.
 */
package com.evrotia.core.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XAnimatorTest {
	/** Counts its steps and logs the listener calls it gets. */
	private static class Steps extends XAnimator {
		int steps;
		final List<String> calls = new ArrayList<String>();

		Steps(int tickCount) {
			super(tickCount);
			setAnimateListener(new AbstractAnimateListener() {
				@Override
				public void onStart(XAnimator anim) {
					calls.add("start");
				}
			});
		}

		@Override
		protected boolean animate() {
			steps++;
			return true;
		}

		/** Ticks n times and returns the results as a string of 1s and 0s. */
		String tick(int n) {
			StringBuilder results = new StringBuilder();
			for (int i = 0; i < n; i++) {
				results.append(tick() ? '1' : '0');
			}
			return results.toString();
		}
	}

	@Test
	public void stepsComeEveryTickCountTicksAndSlowScalesThat() {
		Steps anim = new Steps(3);
		assertEquals("001001", anim.tick(6));
		anim.slow(2);
		// slow(2) doubles the tick count of 3 to 6, so the step comes on the sixth tick.
		assertEquals("000001", anim.tick(6));
		anim.slow(0.1f);
		assertEquals("11", anim.tick(2));
		// slow(0.1) makes every tick a step; 2 + 1 + 2 steps were run in all.
		assertEquals(5, anim.steps);
	}

	@Test
	public void delayHoldsTheStepsAndStartsOnTheTickThatEndsIt() throws Exception {
		Steps anim = new Steps(1);
		// Kind 1 counts the delay in ticks and kind 2, below, counts it in milliseconds, as the
		// 350 ms sleep past 300 shows.
		anim.delay(1, 2);
		assertTrue(anim.isIndelay());
		assertEquals("00", anim.tick(2));
		// onStart fires on the second tick, the one that ends the delay, though that tick runs no
		// step.
		assertEquals(Arrays.asList("start"), anim.calls);
		assertEquals("1", anim.tick(1));

		anim.delay(2, 300);
		assertEquals("0", anim.tick(1));
		assertEquals(1, anim.calls.size());
		Thread.sleep(350);
		assertEquals("01", anim.tick(2));
		assertEquals(2, anim.calls.size());
	}

	@Test
	public void stopFreezesTheCountAndReStartClearsIt() {
		Steps anim = new Steps(3);
		anim.tick(2);
		anim.stop();
		// Stopped after 2 of 3 ticks, the count is kept, so after start the very next tick steps.
		assertEquals("000", anim.tick(3));
		anim.start();
		assertEquals("1", anim.tick(1));
		anim.tick(2);
		anim.reStart();
		// reStart clears the count and fires onStart again, so a full 3 ticks pass before the
		// step.
		assertEquals("001", anim.tick(3));
		assertEquals(Arrays.asList("start", "start"), anim.calls);
	}

	@Test
	public void childrenTickOncePerParentStep() {
		Steps parent = new Steps(2);
		Steps child = new Steps(3);
		parent.attachAnimator(child);
		// The second attach is ignored: 12 parent ticks give 6 parent steps, which tick the child
		// 6 times, giving 2 steps at its count of 3.
		parent.attachAnimator(child);
		parent.tick(12);
		assertEquals(6, parent.steps);
		assertEquals(2, child.steps);
		parent.detachAnimator(child);
		parent.tick(6);
		assertEquals(2, child.steps);
	}

	/** Ticks the motion until it reports finished and returns where it ended. */
	private static String runToEnd(XMotion motion, List<Integer> progress, int[] finishes) {
		motion.setAnimateListener(new AbstractAnimateListener() {
			@Override
			public void onProgress(XAnimator anim, int percent) {
				progress.add(percent);
			}

			@Override
			public void onFinish(XAnimator anim) {
				finishes[0]++;
			}
		});
		// The 100-tick cap makes a motion that never finishes fail the assertion below instead of
		// looping.
		for (int i = 0; i < 100 && !motion.isFinished(); i++) {
			motion.tick();
		}
		assertTrue(motion.isFinished());
		return motion.GetCurX() + "," + motion.GetCurY();
	}

	@Test
	public void everyLinearModeReachesItsStopPoint() {
		// Walks the mode constants as one consecutive range.
		for (int mode = XALinear.XALINEAR_ECACCEL; mode <= XALinear.XALINEAR_EVTHROW; mode++) {
			List<Integer> progress = new ArrayList<Integer>();
			int[] finishes = new int[1];
			XALinear motion = new XALinear(1, mode, 0, 0, 100, 100, 8, 0, 0);
			assertEquals("mode " + mode, "100,100", runToEnd(motion, progress, finishes));
			// Progress is step*100/8 truncated, e.g. 3*100/8 = 37; only steps 2 to 7 are reported,
			// so neither 12 nor 100 appears.
			assertEquals(Arrays.asList(25, 37, 50, 62, 75, 87), progress);
			assertEquals(1, finishes[0]);
			// and a negative one
			motion = new XALinear(1, mode, 0, 0, -100, -30, 8, 0, 0);
			assertEquals("mode " + mode, "-100,-30", runToEnd(motion, progress, finishes));
		}
	}

	@Test
	public void repeatModeRunsAgainFromTheStart() {
		XALinear motion = new XALinear(1, XALinear.XALINEAR_ECSPEED, 0, 0, 40, 0, 4, 0, 0);
		motion.SetRepeatMode(true);
		for (int i = 0; i < 5; i++) {
			motion.tick();
		}
		// Four ticks reach 40 at 10 a step; the fifth starts the second run, back at 10.
		assertEquals(1, motion.GetRepeatedCount());
		assertEquals(10, motion.GetCurX());
		assertFalse(motion.isFinished());
	}

	@Test
	public void elasticEasingsEndOnTheStopPointOrSwingBackToTheStart() {
		for (int easing = 1; easing <= 5; easing++) {
			XMElastic motion = new XMElastic(1, easing, 0, 50, 100, 50, 10);
			List<Integer> xs = new ArrayList<Integer>();
			for (int i = 0; i < 10; i++) {
				motion.tick();
				xs.add(motion.GetCurX());
				// the axis without distance stays still
				assertEquals(50, motion.GetCurY());
			}
			if (easing <= XMElastic.XMElastic_EEaseInOut) {
				assertEquals("easing " + easing, 100, motion.GetCurX());
			} else {
				// simple harmonic and back-and-forth peak at half time and come back
				assertEquals("easing " + easing, Arrays.asList(100, 0), Arrays.asList(xs.get(4), xs.get(9)));
			}
		}
		// with an amplitude below the distance, a move back mirrors the same move forward
		for (int easing = 1; easing <= XMElastic.XMElastic_EEaseInOut; easing++) {
			XMElastic forward = new XMElastic(1, easing, 0, 0, 100, 0, 10, 15, 0.5f);
			XMElastic back = new XMElastic(1, easing, 100, 0, 0, 0, 10, 15, 0.5f);
			for (int i = 0; i < 10; i++) {
				forward.tick();
				back.tick();
				// The delta of 1 allows for rounding to whole pixels.
				assertEquals("easing " + easing, 100 - forward.GetCurX(), back.GetCurX(), 1);
			}
		}
	}
}
