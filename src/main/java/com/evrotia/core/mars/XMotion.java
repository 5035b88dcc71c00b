/*
 * Moves a point from a start to an end position one step per animate call: animate advances
 * mCurStep, has the subclass's impNext compute mCurX and mCurY, and reports progress and finish to
 * the listener. Reaching the last step only marks a pending finish, reported on the next call; in
 * repeat mode the step count is reset then, so the motion runs again.
 */
package com.evrotia.core.mars;

/**
 * Base class of motions that move a point from a start position to an end position
 * over a number of steps.
 */
public abstract class XMotion  extends XAnimator {
	// move representing variable
	protected int mStartX;
	protected int mEndX;
	protected int mStartY;
	protected int mEndY;
    protected int mStep;// this value must be greater than zero

    protected int mCurX;
    protected int mCurY;
    
    protected boolean mRepeatMode;
    private int mRepeatedCount;

	protected int mCurStep;
	protected boolean mFinished;
	private boolean mPendingFinish;

	public XMotion(int tickCount, int x, int y, int destX, int destY, int step) throws IllegalArgumentException
	{
		super(tickCount);
		this.mStartX = x;
		this.mStartY = y;
		this.mEndX = destX;
		this.mEndY = destY;
		this.mStep = step;
		// Clamping to at least one keeps getProgress from dividing by zero.
		if (this.mStep < 1)
		{
			this.mStep = 1;
		}
		mCurX = x;
		mCurY = y;
	}

    public int getProgress() 
    {
    	// Integer percent; step 3 of 10 gives 30.
    	return mCurStep * 100 / mStep;
    }
    
    public boolean isFinished() 
    {
    	return mFinished;
    }
    
    public void SetRepeatMode(boolean bRepeat)
    {
    	mRepeatMode = bRepeat;
    }
    
    public boolean isRepeatMode() 
    {
    	return mRepeatMode;
    }
    
    public int GetRepeatedCount() 
    {
    	return mRepeatedCount;
    }

    public int GetCurX() 
    {
    	return mCurX;
    }
    
    public int GetCurY() 
    {
    	return mCurY;
    }

    public int GetStartX() 
    {
    	return mStartX;
    }

    public int GetStartY() 
    {
    	return mStartY;
    }
    
    public int GetEndX() 
    {
    	return mEndX;
    }

    public int GetEndY() 
    {
    	return mEndY;
    }
    
    public int GetTotalStep() 
    {
    	return mStep;
    }
    
    public void restart() 
    {
    	mCurStep = 0;
    }
    
    protected abstract void impNext();
    
    @Override
    protected final boolean animate()
    {
    	if (mCurStep == 0) 
    	{
    		mCurX = mStartX;
    		mCurY = mStartY;
    		mFinished = false;    		
    	}

    	if (mPendingFinish) 
    	{
    		if (mListener != null) 
    		{
        		mListener.onFinish(this);
    		}
    		mPendingFinish = false; 
    		// After a repeat restart mCurStep is zero, so onFinish is sent but the motion keeps
    		// running.
    		if (mCurStep != 0) 
    		{
        		mFinished = true;    			
    		}
    	}

		if (mFinished) 
		{
    		return false;    		
    	}
    	
    	mCurStep ++;
		impNext();
		
		// The first and last steps send no onProgress; the last step defers onFinish to the next
		// call instead.
		if (mCurStep != 1 && mCurStep < mStep)
		{
			if (mListener != null) 
			{
				mListener.onProgress(this, getProgress());
			}
		} 
		else if (mCurStep == mStep)
		{
			mPendingFinish = true;
			if (mRepeatMode) 
			{
				restart();
				mRepeatedCount ++;
			}	
		}
		
    	return true;
    }
}
