/*
 * Callback contract through which an XAnimator reports its start, progress percentage and finish
 * to a listener.
 */
package com.evrotia.core.mars;

public interface IAnimateListener {
	public void onStart(XAnimator anim);
	public void onProgress(XAnimator anim, int percent);
	public void onFinish(XAnimator anim);
}
