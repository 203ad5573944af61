/*
 * Robolectric tests of BitmapUtils covering blurring, loading a resource with scaling, a blurred
 * quarter-size copy, a striped drawable and grey-to-alpha conversion. Each test uses small
 * generated bitmaps or app resources and checks the result by reading pixels back.
 */
package com.caltenix.utilslib;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.caltenix.ledscroller_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	/**
	 * The application context, used to load resources and to read the display density.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Black on the left half, white on the right. */
	private static Bitmap edge(int w, int h) {
		final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// w / 2 is integer division, so with 16 columns, columns 0 to 7 are black and 8 to
				// 15 white.
				b.setPixel(x, y, x < w / 2 ? Color.BLACK : Color.WHITE);
			}
		}
		return b;
	}

	@Test
	public void fastBlurTurnsAHardEdgeIntoARampAlongTheRows() {
		// Radius 2 spreads the edge between columns 7 and 8 into the columns beside it, while
		// columns 0 and 15 keep their pure colours.
		final Bitmap blurred = BitmapUtils.fastBlur(edge(16, 8), 2);
		assertEquals(16, blurred.getWidth());
		assertEquals(8, blurred.getHeight());
		for (int y = 0; y < 8; y++) {
			assertEquals(0, Color.red(blurred.getPixel(0, y)));
			assertEquals(255, Color.red(blurred.getPixel(15, y)));
			for (int x = 1; x < 16; x++) {
				assertTrue(Color.red(blurred.getPixel(x, y)) >= Color.red(blurred.getPixel(x - 1, y)));
			}
			// Column 7 is the last black column, within the radius of white column 8, so it
			// becomes grey.
			final int mid = Color.red(blurred.getPixel(7, y));
			assertTrue("no ramp: " + mid, mid > 0 && mid < 255);
			// Every input row is the same, so every blurred row must match row 0.
			assertEquals(blurred.getPixel(7, 0), blurred.getPixel(7, y));
		}
	}

	@Test
	public void loadImageScalesAnAppDrawableToTheAskedSize() {
		Bitmap b = BitmapUtils.loadImage(ctx, R.drawable.led_square, 64, 16, Bitmap.Config.ARGB_8888, false, false);
		assertEquals(64, b.getWidth());
		assertEquals(16, b.getHeight());
		// keeping the aspect, the larger factor covers both sizes
		b = BitmapUtils.loadImage(ctx, R.drawable.led_square, 64, 16, Bitmap.Config.ARGB_8888, true, false);
		assertEquals(64, b.getWidth());
		assertEquals(64, b.getHeight());
		b = BitmapUtils.loadImage(ctx, R.drawable.led_square, 8, 8, Bitmap.Config.ARGB_8888, false, true);
		assertEquals(8, b.getWidth());
		assertEquals(Color.WHITE, b.getPixel(4, 4));
		// A raw resource that is not an image gives null.
		assertNull(BitmapUtils.loadImage(ctx, R.raw.vertex_shader, 8, 8, Bitmap.Config.ARGB_8888, false, false));
	}

	@Test
	public void loadBlurredBackgroundGivesAQuarterSizeBlurredCopy() {
		final Bitmap small = BitmapUtils.loadBlurredBackground(edge(64, 32), 8);
		// 64 by 32 becomes 16 by 8, a quarter on each side.
		assertEquals(16, small.getWidth());
		assertEquals(8, small.getHeight());
		// At quarter size the black half covers columns 0 to 7, so column 7 sits on the edge and
		// blurs to grey.
		final int mid = Color.red(small.getPixel(7, 4));
		assertTrue("not blurred: " + mid, mid > 0 && mid < 255);
		assertNull(BitmapUtils.loadBlurredBackground(null, 8));
	}

	@Test
	public void theStripeDrawableDrawsStripes16DpWide() {
		final Drawable d = BitmapUtils.createStripeDrawable(ctx, Color.RED, Color.BLUE);
		// Bitmap sizes and sample points are in pixels, so dp values are multiplied by the display
		// density.
		final float dp = ctx.getResources().getDisplayMetrics().density;
		final Bitmap b = Bitmap.createBitmap(Math.round(64 * dp), 4, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		// the middle of each stripe; the paint filters, so a little of the next colour may show
		for (int stripe = 0; stripe < 4; stripe++) {
			// 8 + 16 * stripe dp is the centre of each 16 dp stripe, starting with red at the
			// left.
			final int p = b.getPixel(Math.round((8 + 16 * stripe) * dp), 2);
			final boolean red = stripe % 2 == 0;
			assertTrue(Integer.toHexString(p), Color.red(p) > (red ? 0xE0 : 0) && Color.red(p) < (red ? 0x100 : 0x20));
			assertTrue(Integer.toHexString(p), Color.blue(p) > (red ? 0 : 0xE0) && Color.blue(p) < (red ? 0x20 : 0x100));
		}
	}

	@Test
	public void grayscaleToAlphaTurnsGreyLevelsIntoAlpha() {
		final Bitmap grey = Bitmap.createBitmap(new int[] {0xFF000000, 0xFF404040, 0xFFFFFFFF}, 3, 1, Bitmap.Config.ARGB_8888);
		final Bitmap alpha = BitmapUtils.grayscaleToAlpha(grey);
		assertEquals(0x00, Color.alpha(alpha.getPixel(0, 0)));
		assertEquals(0x40, Color.alpha(alpha.getPixel(1, 0)));
		// The alpha equals the grey level: black gives 0x00, 0x404040 gives 0x40 and white gives
		// 0xFF.
		assertEquals(0xFF, Color.alpha(alpha.getPixel(2, 0)));
	}
}
