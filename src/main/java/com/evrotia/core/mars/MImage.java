package com.evrotia.core.mars;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Sprite class stands purely for drawing Bitmap. It is light weight for
 * sprite management.
 * 
 */
public class MImage {
	/**
	 * Anchor flags are single bits, so one horizontal and one vertical choice combine with |.
	 * setAnchor tests LEFT before HCENTER before RIGHT, and TOP before VCENTER before BOTTOM.
	 */
	public static final int LEFT 	= 1 << 0;
	public static final int HCENTER = 1 << 1;
	public static final int RIGHT 	= 1 << 2;
	public static final int TOP 	= 1 << 3;
	public static final int VCENTER = 1 << 4;
	public static final int BOTTOM 	= 1 << 5;

	/**
	 * Levels are ordered: setRenderQuality turns on anti-aliasing from FILTER_EDGE upward and
	 * bitmap filtering only at FILTER_BEST.
	 */
	public static final int FILTER_NONE 		= 1;
	public static final int FILTER_EDGE 		= 2;
	public static final int FILTER_BEST 		= 3;

	// bitmap used for drawing
	Bitmap bitmap;

	int width;

	int height;

	/**
	 * Holds the drawn width in pixels. updateMatrix divides it by width, so a value equal to width
	 * means no scaling.
	 */
	float scaleWidth; // horizontal scale ratio

	float scaleHeight; // vertical scale ratio

	float rotation; // clockwise degrees

	boolean flipAlongX, flipAlongY;

	float anchorX, anchorY;

	Matrix matrix;

	Paint paint;

	boolean dirty; // true if matrix is outdated

	/**
	 * Snapshot filled by saveAttributes. restoreAttributes reads it, so saveAttributes must have
	 * been called first.
	 */
	MImage savedAttributes;
	/**
	 * Constructor using existing bitmap
	 * 
	 * @param bitmap
	 *            the bitmap to draw
	 * @throws IllegalArgumentException
	 */
	public MImage(Bitmap bitmap)
			throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
		this.bitmap = bitmap;
		reset();
	}

	public MImage(MImage source) throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		if (source == null) {
			throw new IllegalArgumentException();
		}
		this.bitmap = source.bitmap;
		copyAttributes(source);
	}

	/**
	 * Prepare bitmap by BitmapDrawable
	 * 
	 * @param drawable
	 *            BitmapDrawable
	 * @throws IllegalArgumentException
	 */
	public MImage(BitmapDrawable drawable)
			throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		if (drawable == null) {
			throw new IllegalArgumentException();
		}
		this.bitmap = drawable.getBitmap();
		reset();
	}

	/**
	 * Prepare bitmap by any drawable
	 * 
	 * @param drawable
	 *            drawable
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 *             throws exception if out of memory
	 */
	public MImage(Drawable drawable, int sx, int sy, int width, int height)
			throws IllegalArgumentException, NullPointerException {
		paint = new Paint();
		matrix = new Matrix();
		if (drawable == null) {
			throw new IllegalArgumentException();
		}

		// width and height arrive as right and bottom edges. Subtracting the origin gives the
		// bitmap size, e.g. sx 10 and width 110 give 100 pixels.
		width -= sx;
		height -= sy;
		if (width <= 0 || height <= 0 ) {
			throw new IllegalArgumentException();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			throw new NullPointerException("cannot create bitmap");
		}
		Canvas canvas = getCanvas();
		canvas.translate(-sx, -sy);
		drawable.draw(canvas);
		reset();
	}

	/**
	 * Only checks the bitmap; no bitmap is assigned.
	 * 
	 * @param bitmap
	 *            mutable bitmap
	 * @param mutable
	 *            the flag that specify the image object is a sprite by mutable
	 *            bitmap
	 * @throws IllegalArgumentException
	 */
	public MImage(Bitmap bitmap, boolean mutable)
			throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
		
	}

	/**
	 * Only checks the source sprite; no bitmap is assigned.
	 * 
	 * @param image
	 *            the source sprite
	 * @throws IllegalArgumentException
	 */
	public MImage(MImage image, boolean mutable)
			throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		if (image == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Prepare bitmap by color and alpha value
	 * 
	 * @param width
	 *            the width of bitmap
	 * @param height
	 *            the height of bitmap
	 * @param color
	 *            the color of bitmap
	 * @param alpha
	 *            the alpha value of color
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 *             throws exception if out of memory
	 */
	public MImage(int width, int height, int color,
			int alpha) throws IllegalArgumentException, NullPointerException {
		paint = new Paint();
		matrix = new Matrix();
		// Here alpha is a percentage from 0 to 100, not the 0 to 255 Paint range.
		if (width <= 0 || height <= 0 || alpha < 0 || alpha > 100) {
			throw new IllegalArgumentException();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			throw new NullPointerException("cannot create bitmap");
		}
		// An alpha of 0 leaves the new bitmap as created, with no fill.
		if (alpha != 0) {
			// Percent to an 8-bit alpha, truncated: 50 gives 127, 100 gives 255. The next line
			// replaces the alpha byte of color and keeps its RGB.
			alpha = 255 * alpha / 100;
			color = (alpha << 24) | (color & 0xFFFFFF);
			bitmap.eraseColor(color);
		}
		reset();
	}

	public MImage(String fileName) throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		this.bitmap = BitmapFactory.decodeFile(fileName);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode file " + fileName);
		}
		reset();
	}

	public MImage(Resources res, int resId) throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		this.bitmap = BitmapFactory.decodeResource(res, resId);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode file by id " + resId);
		}
		reset();
	}

	public MImage(InputStream is) throws IllegalArgumentException {
		paint = new Paint();
		matrix = new Matrix();
		this.bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode file from inputstream");
		}
		reset();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getScaleWidth() {
		return scaleWidth;
	}

	public float getScaleHeight() {
		return scaleHeight;
	}

	public float getRotation() {
		return rotation;
	}

	public boolean getFlipAlongX() {
		return flipAlongX;
	}

	public boolean getFlipAlongY() {
		return flipAlongY;
	}

	public int getAlpha() {
		return paint.getAlpha();
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * null clears the bitmap but keeps the old size and transform. A new bitmap resets every
	 * attribute to match its size.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			this.bitmap = null;
		} else {
			this.bitmap = bitmap;
			reset();
		}
	}

	public void setDrawable(BitmapDrawable drawable) {
		if (drawable == null) {
			bitmap = null;
		} else {
			bitmap = drawable.getBitmap();
			if (bitmap != null) {
				reset();
			}
		}
	}

	/**
	 * Clamped to the Paint range 0 to 255.
	 */
	public void setAlpha(int alpha) {
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		paint.setAlpha(alpha);
	}

	public void setRotation(float degrees) {
		if (degrees != rotation) {
			dirty = true;
			rotation = degrees;
		}
	}

	public void setFlip(boolean flipAlongX, boolean flipAlongY) {
		if ((flipAlongX != this.flipAlongX) || (flipAlongY != this.flipAlongY)) {
			dirty = true;
			this.flipAlongX = flipAlongX;
			this.flipAlongY = flipAlongY;
		}
	}

	/**
	 * Arguments are target sizes in pixels, not ratios. Negative values are made positive, so
	 * mirroring goes through setFlip only.
	 */
	public void setScale(float scaleX, float scaleY) {
		if (scaleX < 0) {
			scaleX = -scaleX;
		}
		if (scaleY < 0) {
			scaleY = -scaleY;
		}
		if (scaleY == scaleHeight && scaleX == scaleWidth) {
			// do nothing
		} else {
			dirty = true;
			scaleWidth = scaleX;
			scaleHeight = scaleY;
		}
	}

	/**
	 * Here scale is a ratio of the bitmap size, e.g. 0.5 on a 200x100 bitmap gives 100x50. This
	 * variant always marks the matrix dirty.
	 */
	public void setScale(float scale) {
		if (scale < 0) {
			scale = -scale;
		}
		dirty = true;
		scaleWidth = (width * scale);
		scaleHeight = (height * scale);
	}

	/**
	 * An axis with no flag set keeps its anchor. Anchors are in unscaled bitmap pixels.
	 */
	public void setAnchor(int anchor) {
		dirty = true;
		if ((anchor & LEFT) != 0) {
			anchorX = 0;
		} else if ((anchor & HCENTER) != 0) {
			anchorX = width * 0.5f;
		} else if ((anchor & RIGHT) != 0) {
			anchorX = width;
		}

		if ((anchor & TOP) != 0) {
			anchorY = 0;
		} else if ((anchor & VCENTER) != 0) {
			anchorY = height * 0.5f;
		} else if ((anchor & BOTTOM) != 0) {
			anchorY = height;
		}
	}

	public void setAnchor(float x, float y) {
		if (x != anchorX || y != anchorY) {
			dirty = true;
			anchorX = x;
			anchorY = y;
		}
	}

	public void setRenderQuality(int quality) {
		paint.setFilterBitmap(quality >= FILTER_BEST);
		paint.setAntiAlias(quality >= FILTER_EDGE);
	}

	/**
	 * The matrix is rebuilt lazily here. The canvas is shifted back afterwards instead of using
	 * save and restore.
	 */
	public void draw(Canvas cv, float x, float y) {
		updateMatrix();
		cv.translate(x, y);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (matrix != null) {
				cv.drawBitmap(bitmap, matrix, paint);
			}
		}
		cv.translate(-x, -y);
	}

	public void draw(Canvas cv, Matrix _matrix) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (matrix != null) {
				cv.drawBitmap(bitmap, _matrix, paint);
			}
		}
	}

	/**
	 * Does nothing while bitmap is null. Otherwise returns to natural size, no rotation or flip,
	 * top-left anchor, full opacity, no color filter and best quality.
	 */
	public void reset() {
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			scaleWidth = width;
			scaleHeight = height;
			rotation = 0f;
			anchorX = 0;
			anchorY = 0;
			flipAlongX = false;
			flipAlongY = false;
			dirty = false;
			matrix.reset();
			paint.setColorFilter(null);
			paint.setAlpha(255);
			setRenderQuality(FILTER_BEST);
		}
	}

	/**
	 * Copies transform and paint state into this object's own Matrix and Paint. The bitmap and
	 * savedAttributes are not copied.
	 */
	void copyAttributes(MImage source) {
		this.width = source.width;
		this.height = source.height;
		scaleWidth = source.scaleWidth;
		scaleHeight = source.scaleHeight;
		rotation = source.rotation;
		anchorX = source.anchorX;
		anchorY = source.anchorY;
		flipAlongX = source.flipAlongX;
		flipAlongY = source.flipAlongY;
		dirty = source.dirty;
		matrix.set(source.matrix);
		paint.set(source.paint);
	}

	/**
	 * Order matters: flip about the bitmap center, move the anchor to the origin, scale, then
	 * rotate about the anchor. When flipped, the anchor is mirrored too (anchorX - width), so the
	 * anchor still lands at the draw point. flipAlongY mirrors x and flipAlongX mirrors y.
	 */
	void updateMatrix() {
		if (dirty) {
			dirty = false;
			matrix.reset();
			matrix.postScale(flipAlongY ? -1 : 1, flipAlongX ? -1 : 1,
					width * 0.5f, height * 0.5f);
			matrix.postTranslate(flipAlongY ? anchorX - width : -anchorX,
					flipAlongX ? anchorY - height : -anchorY);
			matrix.postScale(scaleWidth / width, scaleHeight / height);
			matrix.postRotate(rotation);
		}
	}

	// Maintain width / height ratio
	public void scaleToFit(int scrWidth, int scrHeight) {
		// Fits the rotated bounding box inside the area. A w x h bitmap at angle t has a box of
		// w|cos t|+h|sin t| by w|sin t|+h|cos t|, e.g. 100x50 at 90 degrees becomes 50x100. Ratios
		// are compared by cross-multiplying, and the factor then goes to setScale(float).
		if (scrWidth < 0) {
			scrWidth = -scrWidth;
		}

		if (scrHeight < 0) {
			scrHeight = -scrHeight;
		}

		dirty = true;
		double rotationRad = Math.toRadians(rotation);
		double sine = Math.abs(Math.sin(rotationRad));
		double cosine = Math.abs(Math.cos(rotationRad));
		double bitmapWidth = width * cosine + height * sine;
		double bitmapHeight = width * sine + height * cosine;

		// compare ratio
		if (bitmapWidth * scrHeight > bitmapHeight * scrWidth) {
			// fit to width
			setScale((float) (scrWidth / bitmapWidth));
		} else {
			// fit to height
			setScale((float) (scrHeight / bitmapHeight));
		}
	}

	/**
	 * get raw bitmap
	 * 
	 * @return raw bitmap
	 */
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Get the drawing cache of image, a new image with the current
	 * transformation applied to its bitmap.
	 * 
	 * @return the drawing cache, or null if it cannot be created
	 * @see #getBitmap() for raw bitmap
	 */
	public MImage getDrawingCache() {
		updateMatrix();
		// The filter flag is passed on, so the cached pixels match the current render quality.
		boolean filtered = (paint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
		Bitmap bmp = null;
		try {
			if (bitmap != null) {
				bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
						filtered);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		
		if (bmp == null) {
			return null;
		}
		MImage sprite = new MImage(bmp);
		// The cache holds already transformed pixels. Its anchor is set so its center lands where
		// this image's center maps, which keeps the on-screen position when drawn at the same
		// point.
		float[] pts = { width * 0.5f, height * 0.5f };
		matrix.mapPoints(pts);
		sprite.setAnchor(sprite.width * 0.5f - pts[0], sprite.height * 0.5f
				- pts[1]);
		sprite.setAlpha(paint.getAlpha());
		return sprite;
	}

	/**
	 * Draw the image into the bitmap of another image.
	 * 
	 * @param dest
	 *            image to store the cache
	 * @see #getBitmap() for raw bitmap
	 */
	public void getDrawingCache(MImage dest) {
		if (dest == null) {
			return;
		}

		MImage clone = new MImage(this);
		clone.setAnchor(MImage.VCENTER | MImage.HCENTER);
		clone.scaleToFit(dest.width, dest.height);
		dest.bitmap.eraseColor(Color.TRANSPARENT);
		clone.draw(dest.getCanvas(), dest.width * 0.5f, dest.height * 0.5f);
		dest.reset();
		float[] pts = { width * 0.5f, height * 0.5f };
		matrix.mapPoints(pts);
		dest.setAnchor(dest.width * 0.5f - pts[0], dest.height * 0.5f - pts[1]);
	}

	/**
	 * 
	 * @return Canvas for painting bitmap directly
	 */
	public Canvas getCanvas() {
		if (bitmap != null) {
			return new Canvas(bitmap);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return the paint for drawing bitmap
	 */
	public Paint getPaint() {
		return paint;
	}

	/**
	 * set paint for drawing bitmap
	 * 
	 * @param paint
	 *            new paint
	 */
	public void setPaint(Paint paint) {
		// Copies the settings into the owned Paint, so later changes to the argument have no
		// effect here.
		if (paint != null) {
			this.paint.set(paint);
		}
	}

	/**
	 * Get the transformation matrix
	 * 
	 * @return transformation matrix
	 */
	public final Matrix getMatrix() {
		// Returns the live instance. The next dirty update overwrites any outside changes to it.
		updateMatrix();
		return matrix;
	}

	public boolean savePng(String filename) {
		FileOutputStream fos = null;
		try {
			// no bitmap, no file
			fos = bitmap != null ? new FileOutputStream(filename) : null;
			if (fos != null) {
				// PNG is lossless, so the quality of 100 has no effect. Returns true only after
				// compress and close complete.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean saveJpg(String filename, int quality) {
		// Clamped to the 0 to 100 range that compress accepts.
		if (quality < 0) {
			quality = 0;
		}

		if (quality > 100) {
			quality = 100;
		}

		FileOutputStream fos = null;
		try {
			// no bitmap, no file
			fos = bitmap != null ? new FileOutputStream(filename) : null;
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * @param color
	 * @use android.graphics.PorterDuff.Mode.SRC_OVER for default mode
	 */
	public void setColorFilter(int color) {

		// A color with a zero alpha byte removes the filter instead of installing one, e.g.
		// 0x00FF0000 clears any tint.
		if (color >>> 24 == 0) {
			paint.setColorFilter(null);
		} else {
			PorterDuffColorFilter cf = new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_OVER);
			paint.setColorFilter(cf);
		}
	}

	public void setColorFilter(int color, PorterDuff.Mode mode) {

		if (color >>> 24 == 0) {
			paint.setColorFilter(null);
		} else {
			PorterDuffColorFilter cf = new PorterDuffColorFilter(color, mode);
			paint.setColorFilter(cf);
		}
	}
	
	public void saveAttributes(){
		// Uses the holder without a bitmap, so a snapshot never shares or copies pixels. Each call
		// replaces the previous snapshot.
		savedAttributes=new MImage(1);
		savedAttributes.copyAttributes(this);
	}
	

	public void restoreAttributes(){
		copyAttributes(savedAttributes);
	}


	// holder without bitmap, used only to keep copied attributes
	MImage(int unused){
		paint = new Paint();
		matrix = new Matrix();
	}

	
}
