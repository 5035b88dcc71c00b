/*
 * Hosts a list of top-level XComponents on a SurfaceView and repaints them when driven by tick().
 * Each tick first advances every visible component; the frame is redrawn only if at least one
 * reports a change. The frame is redrawn only while the surface exists, as tracked by the holder
 * callbacks. Painting locks the holder canvas, then fills black, then the optional background
 * colour, then the background image, then the components in list order. Touch events go to every
 * component, not just one under the finger.
 */
package com.evrotia.core.mars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Surface级主窗体
 */
public class XSurfaceFrame extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener, ITicker {
	private SurfaceHolder holder = null;

	/**
	 * 组合的component
	 */
	private List<XComponent> components = new ArrayList<XComponent>();
	
	/**
	 * 背景颜色
	 */
	private int bgColor = -1;
	
	/**
	 * 背景图
	 */
	private MImage bgImg = null; 
	
	/**
	 * 背景画笔(仅供背景绘制)
	 */
	private Paint bgPaint = null;
	
	/**
	 * Set only between surfaceCreated and surfaceDestroyed; tick() draws nothing outside that
	 * window, because lockCanvas has no surface to return.
	 */
	private boolean surfaceReady = false;
	
	public XSurfaceFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the components build their drawing caches with this context
		XComponent.mContext = context;

		this.holder = getHolder();
		this.holder.addCallback(this);
		
		setOnTouchListener(this);
	}

	public XSurfaceFrame(Context context) {
		this(context, null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		int count = components.size();
		// No early exit: every component receives the event, and the result is true if any of them
		// consumed it.
		for (int i = 0; i < count; i++) {
			XComponent component = components.get(i);
			if (component.onTouch(event)) {
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void tick() {
		if(!this.surfaceReady) {
			return;
		}
		
		if(!isRepaint()) {
			return;
		}
		
		Canvas canvas = null;
		
		try {
			// unlockCanvasAndPost runs in finally, so the surface is released even if drawing
			// throws.
			canvas = this.holder.lockCanvas();
			if(null != canvas) {
				drawFrame(canvas);
			}
		} finally {
			if(null != canvas) {
				this.holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * 是否更新整个画面
	 */
	protected synchronized boolean isRepaint() {
		boolean ret = false;
		int count = components.size();
		// Every visible component is ticked without stopping at the first change, so all
		// animations advance together each frame; hidden components do not advance.
		for (int i = 0; i < count; i++) {
			XComponent component = components.get(i);
			if (!component.isVisible()) {
				continue;
			}
			
			if (component.tick()) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 绘制桢画面
	 */
	private synchronized void drawFrame(Canvas canvas) {
		//首先清除画面
		canvas.drawColor(Color.BLACK);
		
		if(null == bgPaint) {
			bgPaint = new Paint();
		}
		
		// -1 means no fill colour, and only the black clear shows behind the image and components.
		if(bgColor != -1) {
			bgPaint.setColor(bgColor);
			canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		}
		
		if(null != bgImg) {
			bgImg.draw(canvas, 0, 0);
		}
		
		int count = components.size();
		for (int i = 0; i < count; i++) {
			XComponent component = components.get(i);
			if (!component.isVisible()) {
				continue;
			}
			
			component.paintCurrentFrame(canvas, component.mX, component.mY);
		}
	}
	
	/**
	 * 添加组件
	 * @param component 要添加的组件
	 */
	public synchronized void addComponent(XComponent component) {
		if(null != component) {
			if(components.indexOf(component) < 0) {
				components.add(component);
				// A component is started only on its first add; adding it again has no effect.
				component.start();
			}
		}
	}
	
	/**
	 * 删除组件
	 * @param component 要删除的组件
	 */
	public synchronized void removeComponent(XComponent component) {
		if(null != component) {
			// Removes the component from the frame only; it is not closed or stopped here.
			components.remove(component);
		}
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public MImage getBgImg() {
		return bgImg;
	}

	public void setBgImg(MImage bgImg) {
		this.bgImg = bgImg;
	}

}
