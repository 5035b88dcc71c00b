/*
 * Checks MImage against real pixels under Robolectric's native graphics: images built from each
 * source, transforms applied at draw time, drawing caches, saved files, colour filters and saved
 * attributes. Most checks draw into a fresh bitmap and compare single pixels, where 0 means
 * untouched.
 */
package com.evrotia.core.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 4x2: the left half red, the right half blue. */
	private static Bitmap redBlue() {
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int y = 0; y < 2; y++) {
			bitmap.setPixel(2, y, Color.BLUE);
			bitmap.setPixel(3, y, Color.BLUE);
		}
		return bitmap;
	}

	/** Draws the image at (x, y) on an empty 8x8 screen. */
	private static Bitmap drawn(MImage image, float x, float y) {
		Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(screen), x, y);
		return screen;
	}

	/**
	 * Takes x, y, colour triples; comparing hex strings makes a failure show both ARGB values
	 * readably.
	 */
	private static void assertPixels(Bitmap bitmap, int... xyColor) {
		for (int i = 0; i < xyColor.length; i += 3) {
			assertEquals("pixel " + xyColor[i] + "," + xyColor[i + 1], Integer.toHexString(xyColor[i + 2]),
					Integer.toHexString(bitmap.getPixel(xyColor[i], xyColor[i + 1])));
		}
	}

	@Test
	public void imagesAreMadeFromEverySource() throws Exception {
		Bitmap source = redBlue();
		assertEquals(4, new MImage(source).getWidth());
		assertEquals(2, new MImage(new BitmapDrawable(null, source)).getHeight());

		ColorDrawable green = new ColorDrawable(Color.GREEN);
		green.setBounds(0, 0, 10, 10);
		// Copies the drawable's region from 2 to 6, so the image is 4 pixels wide and all green.
		MImage fromDrawable = new MImage(green, 2, 2, 6, 6);
		assertPixels(fromDrawable.getBitmap(), 0, 0, Color.GREEN, 3, 3, Color.GREEN);
		assertEquals(4, fromDrawable.getWidth());

		// alpha is a percentage
		assertPixels(new MImage(2, 2, Color.RED, 50).getBitmap(), 0, 0, 0x7FFF0000);
		// 50 percent gives alpha 255*50/100 = 127, which is 0x7F; 0 percent leaves the pixel all
		// zero, and 101 lies outside 0 to 100, so the constructor throws.
		assertPixels(new MImage(2, 2, Color.RED, 0).getBitmap(), 0, 0, 0);
		try {
			new MImage(2, 2, Color.RED, 101);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		String file = folder.newFile("image.png").getPath();
		assertTrue(new MImage(source).savePng(file));
		assertPixels(new MImage(file).getBitmap(), 1, 1, Color.RED, 2, 1, Color.BLUE);
		try {
			new MImage(folder.getRoot() + "/missing.png");
			fail();
		} catch (IllegalArgumentException expected) {
		}

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertPixels(new MImage(new ByteArrayInputStream(png.toByteArray())).getBitmap(), 3, 0, Color.BLUE);

		MImage resource = new MImage(RuntimeEnvironment.getApplication().getResources(),
				android.R.drawable.star_on);
		assertTrue(resource.getWidth() > 0);
	}

	@Test
	public void transformsApplyWhenDrawn() {
		MImage image = new MImage(redBlue());
		assertPixels(drawn(image, 1, 1), 1, 1, Color.RED, 3, 1, Color.BLUE, 0, 0, 0);

		// the anchor flips with the image: its top-left corner is now the top-right one
		image.setFlip(false, true);
		// With the anchor at x 4 the mirrored image covers x 0-3, blue first, and x 4 stays empty,
		// so the second flag mirrors left to right.
		assertPixels(drawn(image, 4, 0), 0, 0, Color.BLUE, 3, 0, Color.RED, 4, 0, 0);
		image.setFlip(false, false);

		image.setScale(8, 4);
		// The two values are a size in pixels, not factors: the 4x2 image becomes 8x4, red on x
		// 0-3 and blue on x 4-7.
		assertPixels(drawn(image, 0, 0), 1, 3, Color.RED, 6, 3, Color.BLUE);
		image.setScale(1);

		image.setRotation(90);
		// A turn of 90 degrees is clockwise about the anchor: the 2x4 result lies in x 2-3, left
		// of x 4, red on rows 0-1 and blue on rows 2-3.
		assertPixels(drawn(image, 4, 0), 3, 1, Color.RED, 3, 3, Color.BLUE, 4, 1, 0);
		image.setRotation(0);

		image.setAnchor(MImage.HCENTER | MImage.VCENTER);
		// Centred on (4, 4), the 4x2 image spans x 2-5 and y 3-4, so x 1 is empty.
		assertPixels(drawn(image, 4, 4), 2, 3, Color.RED, 5, 4, Color.BLUE, 1, 3, 0);
	}

	@Test
	public void drawingCachesHoldTheTransformedImage() {
		MImage image = new MImage(redBlue());
		image.setRotation(90);
		MImage cache = image.getDrawingCache();
		assertEquals(2, cache.getWidth());
		assertEquals(4, cache.getHeight());
		assertPixels(cache.getBitmap(), 0, 0, Color.RED, 1, 3, Color.BLUE);

		// centred in the destination and fitted to it
		MImage dest = new MImage(8, 8, 0, 0);
		// The 4x2 image fitted to 8x8 keeps its 2:1 ratio at 8x4, centred on rows 2-5, so rows 1
		// and 6 stay empty.
		new MImage(redBlue()).getDrawingCache(dest);
		assertPixels(dest.getBitmap(), 1, 3, Color.RED, 6, 4, Color.BLUE, 1, 1, 0, 6, 6, 0);
	}

	@Test
	public void pngAndJpegAreSavedAndReadBack() throws Exception {
		MImage image = new MImage(2, 2, Color.RED, 100);
		String jpeg = folder.newFile("image.jpg").getPath();
		assertTrue(image.saveJpg(jpeg, 150));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the header, which is enough to check that a JPEG was
		// written.
		BitmapFactory.decodeFile(jpeg, options);
		assertEquals("image/jpeg", options.outMimeType);
		// JPEG is lossy, so only a strong red channel is required.
		assertTrue(Color.red(new MImage(jpeg).getBitmap().getPixel(0, 0)) > 200);
		// A missing directory makes savePng return false rather than throw.
		assertFalse(image.savePng(folder.getRoot() + "/no/such/dir/image.png"));
	}

	@Test
	public void colourFilterTintsUntilAClearColourRemovesIt() {
		MImage image = new MImage(redBlue());
		image.setColorFilter(Color.GREEN);
		assertPixels(drawn(image, 0, 0), 0, 0, Color.GREEN, 3, 0, Color.GREEN);
		// A colour with alpha 0 removes the filter whatever the mode, so red shows again.
		image.setColorFilter(0x0000FF00, PorterDuff.Mode.MULTIPLY);
		assertPixels(drawn(image, 0, 0), 0, 0, Color.RED);
		image.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		// Multiplying red ff0000 by green 00ff00 gives 000000 in every channel, so the pixel is
		// black.
		assertPixels(drawn(image, 0, 0), 0, 0, Color.BLACK);
	}

	@Test
	public void attributesAreSavedAndRestoredAndScaleToFitKeepsTheRatio() {
		MImage image = new MImage(redBlue());
		image.setRotation(90);
		image.setAlpha(100);
		image.saveAttributes();
		image.reset();
		assertEquals(255, image.getAlpha());
		image.restoreAttributes();
		assertEquals(90f, image.getRotation(), 0);
		assertEquals(100, image.getAlpha());

		// the rotated 2x4 box fits an 8x4 area at its natural size
		image.scaleToFit(8, 4);
		// Scale width stays 4, the unrotated width at scale 1, because the turned 2x4 box already
		// fills the 4-pixel height.
		assertEquals(4f, image.getScaleWidth(), 0.01f);
		image.setRotation(0);
		image.scaleToFit(8, 4);
		// Unrotated, the 4x2 image doubles to fill 8x4 exactly, and the scale values read back as
		// sizes in pixels.
		assertEquals(8f, image.getScaleWidth(), 0.01f);
		assertEquals(4f, image.getScaleHeight(), 0.01f);
	}
}
