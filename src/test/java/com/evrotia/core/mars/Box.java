/*
 * A test component that paints its whole bounds in color, read anew on every paint, so tests can
 * change it and watch caches.
 */
package com.evrotia.core.mars;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A component that fills its bounds with one colour. */
class Box extends XComponent {
	int color;

	Box(int x, int y, int width, int height, int color) {
		super(1, x, y, width, height);
		this.color = color;
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, mWidth, mHeight, paint);
	}

	@Override
	protected boolean animate() {
		return false;
	}
}
