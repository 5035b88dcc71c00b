package com.evrotia.core.mars;

/**
 * Linear animator
 * Functions: 
 * condition 1: ACCEL, speed(start and end), accel finished at halftime
 * condition 2: SPEED, uniform speed
 * condition 3: B-ACCEL, speed(start and end)
 * condition 4: uniform speed on X axis, accelerated movement on Y axis
 * condition 5: accelerated movement on X axis, uniform speed on Y axis
 */
public class XALinear extends XMotion {
	public static final int XALINEAR_ECACCEL = 1;// Speedup then slowdown/stop
	public static final int XALINEAR_ECSPEED = 2;// uniform(fix) speed
	public static final int XALINEAR_EBACCEL = 3;// speedup then slowdown
	public static final int XALINEAR_EHTHROW = 4;// horizontal throw
	public static final int XALINEAR_EVTHROW = 5;// vertical throw
	
	// speed/dist
	private float speedX, speedY;

	// increasing rate of speed
	private float accelX, jerkX;

	private float accelY, jerkY;

	// 1/6 factor of the jerk term
	private float jerkFactor;

	/**
	 * XALinear constructor with initial speed
	 * 
	 * @param tickCount
	 *            : tick count of each step
	 * @param accelerateDirection
	 *            : Accelerate direction (see constants XALINEAR_ECACCEL...)
	 * @param startX
	 *            : x position of the start point
	 * @param startY
	 *            : y position of the start point
	 * @param stopX
	 *            : x position of the stop point
	 * @param stopY
	 *            : y position of the stop point
	 * @param step
	 *            : the step count of the move
	 * @param speedX
	 *            : speed at horizontal direction
	 * @param speedY
	 *            : speed at vertical direction
	 */
	public XALinear(int tickCount, int accelerateDirection, int startX,
			int startY, int stopX, int stopY, int step, float speedX,
			float speedY) throws IllegalArgumentException {

		super(tickCount, startX, startY, stopX, stopY, step);
		int distX = stopX - startX;
		int distY = stopY - startY;
		switch (accelerateDirection) {
		case XALINEAR_ECACCEL: {
			// Acceleration is chosen so that s = v*t + a*t*t/2 reaches dist at mStep, giving a =
			// 2(dist - v*t)/t^2. E.g. dist 100, v 0 and mStep 10 give a = 2.
			float rate = 1.0f / (mStep * mStep);
			this.speedX = speedX;
			this.speedY = speedY;
			if (distX != 0 || this.speedX != 0) {
				accelX = (((distX << 1) - this.speedX * mStep * 2) * rate);
			}
			if (distY != 0 || this.speedY != 0) {
				accelY = (((distY << 1) - this.speedY * mStep * 2) * rate);
			}
			break;
		}

		case XALINEAR_ECSPEED: {
			float rate = 1.0f / mStep;
			this.speedX = distX * rate;
			this.speedY = distY * rate;
			break;
		}

		// A cubic path s = v t + a t^2/2 + j t^3/6 whose acceleration and jerk make it reach dist
		// at mStep with zero speed. An axis with no distance stays still.
		case XALINEAR_EBACCEL:
			this.speedX = speedX;
			this.speedY = speedY;
			if (distX != 0) {
				accelX = (6 * distX - 4 * mStep * this.speedX)
						/ (mStep * mStep);
				jerkX = (6 * mStep * this.speedX - 12 * distX)
						/ (mStep * mStep * mStep);
			} else {
				this.speedX = 0;
				accelX = 0;
				jerkX = 0;
			}

			if (distY != 0) {
				accelY = (6 * distY - 4 * mStep * this.speedY)
						/ (mStep * mStep);
				jerkY = (6 * mStep * this.speedY - 12 * distY)
						/ (mStep * mStep * mStep);
			} else {
				this.speedY = 0;
				accelY = 0;
				jerkY = 0;
			}
			break;

		case XALINEAR_EHTHROW:
			this.speedX = (float) distX / mStep;
			this.speedY = speedY;
			if (distY != 0 || this.speedY != 0) {
				accelY = (((distY << 1) - this.speedY * mStep * 2)
						/ (mStep * mStep));
			}
			break;

		case XALINEAR_EVTHROW:
			this.speedX = speedX;
			if (distX != 0 || this.speedX != 0) {
				accelX = (((distX << 1) - this.speedX * mStep * 2)
						/ (mStep * mStep));
			}
			this.speedY = (float) distY / mStep;
			break;

		default:
			break;
		}

		// The cubic term of the position formula needs this 1/6.
		jerkFactor = 1 / 6f;
	}
	
	@Override
	protected void impNext() {
		// calculate current position x/y
		if(this.isFinished()){
			return;
		}
		// Position after mCurStep steps: s = (v + a t/2 + j t^2/6) t. Modes that set no
		// acceleration or jerk leave them at 0. Rounded to the nearest pixel on either side of 0.
		mCurX = (int)Math.floor(mStartX + (speedX + 0.5 * accelX * mCurStep + jerkX * mCurStep * mCurStep * jerkFactor) * mCurStep + 0.5);
		mCurY = (int)Math.floor(mStartY + (speedY + 0.5 * accelY * mCurStep + jerkY * mCurStep * mCurStep * jerkFactor) * mCurStep + 0.5);
	}
}
