/*
 * Supplies empty bodies for onStart, onProgress and onFinish, so a subclass overrides only the
 * events it needs.
 */
package com.evrotia.core.mars;

public abstract class AbstractAnimateListener implements IAnimateListener {
	/* (non-Javadoc)
	 * @see com.evrotia.core.mars.IAnimateListener#onStart(com.evrotia.core.mars.XAnimator)
	 */
	@Override
	public void onStart(XAnimator animator){
		// XAnimator calls this from start() when no delay is set, or from tick() once a tick or
		// time delay has run out.
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.evrotia.core.mars.IAnimateListener#onProgress(com.evrotia.core.mars.XAnimator, int)
	 */
	@Override
	public void onProgress(XAnimator animator, int percent){
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.evrotia.core.mars.IAnimateListener#onFinish(com.evrotia.core.mars.XAnimator)
	 */
	@Override
	public void onFinish(XAnimator animator){
		return;
	}
}
