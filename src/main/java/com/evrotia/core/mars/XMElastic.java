package com.evrotia.core.mars;

/**
 * A ruler for move. It is applicable for simple animation with two changing dimensions x, y
 */
public class XMElastic extends XMotion {
	public static final int XMElastic_EEaseIn = 1;
	public static final int XMElastic_EEaseOut = 2;
	public static final int XMElastic_EEaseInOut = 3;
	public static final int XMElastic_ESimpleHarm = 4;
	public static final int XMElastic_EBackForth = 5;    

	private Easing mEasing;
	private int mDeltaX;
	private int mDeltaY;

	float mAmplitudeX;
	float mAmplitudeY;

	float mPeriod;
	float mPhaseOffset;
	float mPhaseX;
	float mPhaseY;
	
	private interface Easing {
		int ease(int t/* current step */, int b/* begin */,
				int c/* change, c= end - begin */, int d/* duration, total steps */,
				float a/* amplitude */, float p/* period */);
	}

	private class EaseInElastic implements Easing {
		@Override
		public int ease(int t, int b, int c, int d, float a, float p) {
			if (t == 0)
				return b;
			if (t >= d)
				return b + c;
			float s;
			// When the amplitude is tiny or smaller than the change, the change becomes the amplitude
			// and the phase offset is ignored.
			if (Math.abs(a) < 0.0001 || Math.abs(a) < Math.abs(c)) { // amplitude too small: fall back to the change itself
				a = c;
				s = (float)Math.PI / 2;
			} else {
				s = mPhaseOffset;
			}
			// The factor 2^(pi(t-d)/d) is 1 at t=d and smaller earlier, so the swing grows toward
			// the end.
			return (int) (-(a * (float) (Math.pow(2.0, (float)(t - d) / (float)d * Math.PI)) * (float) Math.sin(t * 2 * Math.PI / p - s))) + b;
		}
	}

	private class EaseOutElastic implements Easing {
		@Override
		public int ease(int t, int b, int c, int d, float a, float p) {
			if (t == 0)
				return b;
			if (t >= d)
				return b + c;
			float s;
			if (Math.abs(a) < 0.0001 || Math.abs(a) < Math.abs(c)) {
				a = c;
				s = (float)Math.PI / 2;
			} else {
				s = mPhaseOffset;
			}
			// Decays by 2^(-2 pi t/d); halfway through that is about 0.11 of the amplitude.
			return (int) (a* (float) (Math.pow(2.0, -2 * Math.PI * (float)t / (float)d)) * (float) Math.sin(2 * Math.PI * t / p - s)) 
						+ b + c;
		}
	}

	private class EaseInOutElastic implements Easing {
		@Override
		public int ease(int t, int b, int c, int d, float a, float p) {
			if (t == 0)
				return b;
			if (t >= d)
				return b + c;
			float s;
			// A duration of 1 never gets here since t>=d returns first, so d>>1 is at least 1.
			float time = (float) t / (d >> 1);
			if (Math.abs(a) < 0.0001 || Math.abs(a) < Math.abs(c)) { // amplitude too small: fall back to the change itself
				a = c;
				s = (float)Math.PI / 2;
			} else {
				s = mPhaseOffset;
			}

			// Shifting by one puts the midpoint at 0: the first half grows, the second half decays
			// onto b+c.
			time--;
			if (time < 0)
				return (int) (-0.5 * a * (float)(Math.pow(2.0, Math.PI * time)) *	(float) Math.sin(time * d * 2 * Math.PI / p  - s) + b);
			else
				return (int) (0.5 * a * (float)(Math.pow(2.0, -2 * Math.PI * time)) 
						* (float) Math.sin(time * d * 2 * Math.PI / p  - s) + c + b);
		}
	}

	private class SimpleHarmonic implements Easing {
		@Override
		public int ease(int t, int b, int c, int d, float a, float p) {
			if (t == 0)
				return b;
			else 
				// c/2 * sin(2PI*t/d - PI/2) + c/2 + b
				return (int) (c / 2.0f * (float) Math.sin(t * Math.PI * 2.0 / d - Math.PI / 2) + c / 2.0f + b);
		}
	}

	private class BackAndForth implements Easing {
		@Override
		public int ease(int t, int b, int c, int d, float a, float p) {
			if (c == 0 || t == 0 || t > d)
				return b;
			// A triangle that peaks near c at mid-duration; e.g. c=10, d=10: t=5 gives 10, t=8
			// gives 4.
			int amplitude = 2 * c;
			int amp = 0;
			if (t <= (d>>1))
			{
				amp = (int)(amplitude * t / d);
			} else {
				amp = amplitude - (int)((amplitude * t) / d);
			}
			
			return b + amp;
		}
	}
  
	/**
	 * @param tickCount
	 *            . the tick count of each step.
	 * @param easing
	 *            . the type of Easer.
	 * @param startX
	 *            . the start x position for the move.
	 * @param startY
	 *            . the start y position for the move.
	 * @param endX
	 *            . the x position of the saturation point for the move. 
	 * @param endY
	 *            . the y position of the saturation point for the move.
	 * @param step
	 *            . the step count of the move.
	 * @param period
	 *            . values below 0.001 are replaced by 15
	 * @param amplitude
	 *            . amplitude factor by edX, edY
	 * @throws IllegalArgumentException
	 * */
	public XMElastic(int tickCount, int easing, int startX, int startY, int endX, int endY, 
			int step, float period, float amplitude) throws IllegalArgumentException {
		super(tickCount, startX, startY, endX, endY, step);
		// A zero, negative or tiny period is replaced by 15.
		if (period < 0.001) {
			period = 15;
		}
		mPeriod = period;
		switch (easing) {
		case XMElastic_EEaseIn:
			mEasing = new EaseInElastic();
			break;
		case XMElastic_EEaseOut:
			mEasing = new EaseOutElastic();
			break;
		case XMElastic_EEaseInOut:
			mEasing = new EaseInOutElastic();
			break;
		case XMElastic_ESimpleHarm:
			mEasing = new SimpleHarmonic();
			break;
		case XMElastic_EBackForth:
			mEasing = new BackAndForth();
			break;
		default:
			mEasing = new EaseOutElastic();
			break;
		}

		mDeltaX = endX - startX;
		mDeltaY = endY - startY;
		// The amplitude is a factor of the distance; zero distance gives amplitude 0, so the
		// easings fall back to c and never use the NaN phase.
		mAmplitudeX = mDeltaX * amplitude;
		mAmplitudeY = mDeltaY * amplitude;
		// Amplitude factor 1 gives asin(1), pi/2; factor 2 gives asin(0.5), pi/6.
		mPhaseX = (float)Math.asin(mDeltaX / mAmplitudeX);
		mPhaseY = (float)Math.asin(mDeltaY / mAmplitudeY);
	}

	public XMElastic(int tickCount, int easing, int startX, int startY, int endX, int endY,
					int step) throws IllegalArgumentException {
		this(tickCount, easing, startX, startY, endX, endY, step, 15, 1.0f);
	}

	@Override
	protected void impNext() {
		if (isFinished()) {
			return;
		} else {
			// mPhaseOffset is shared by the easing objects, so it is set just before each axis
			// call.
			mPhaseOffset = mPhaseX;
			mCurX = mEasing.ease(mCurStep, mStartX, mDeltaX, mStep, mAmplitudeX, mPeriod);
			mPhaseOffset = mPhaseY;
			mCurY = mEasing.ease(mCurStep, mStartY, mDeltaY, mStep, mAmplitudeY, mPeriod);
		}

	}
}
