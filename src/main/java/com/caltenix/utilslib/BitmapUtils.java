/*
 * Static bitmap helpers: decode a resource downsampled and scaled to a target size, apply a
 * separable box blur, build a blurred background from a quarter-size copy, create a two-color
 * stripe drawable, and move a gray image's red channel into alpha. fastBlur runs blur twice. Each
 * pass blurs rows and writes them transposed, so the second pass, given swapped width and height,
 * blurs the original columns and leaves the result upright in srcPixels.
 */
package com.caltenix.utilslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BitmapUtils {
	
	/**
	 * Returns a new ARGB_8888 bitmap and leaves the input as is; range acts as the radius, so each
	 * output averages 2*range+1 pixels in each direction.
	 */
	public static Bitmap fastBlur(Bitmap bmp, int range) {
		assert (range & 0x00000001) == 0: "Range must be odd.";
		assert bmp.getRowBytes() == bmp.getWidth() * 4 : "Bitmap must be ARGB.";

		final Bitmap blurred = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(blurred);
		final int w = bmp.getWidth();
		final int h = bmp.getHeight();

		final int[] srcPixels = new int[bmp.getWidth() * bmp.getHeight()];
		final int[] dstPixels = new int[bmp.getWidth() * bmp.getHeight()];

		bmp.getPixels(srcPixels, 0, w, 0, 0, w, h);

		blur(srcPixels, dstPixels, w, h, range);
		// Reads the transposed output of the first pass, so width and height swap.
		blur(dstPixels, srcPixels, h, w, range);

		c.drawBitmap(srcPixels, 0, w, 0f, 0f, w, h, true, null);

		return blurred;
	}

	/**
	 * Box-blurs each row with a running sum: one pixel enters and one leaves per step, so the cost
	 * does not grow with the radius.
	 */
	private static void blur(int[] srcPixels, int[] dstPixels, int width, int height, int radius) {
		final int windowSize = radius * 2 + 1;
		final int radiusPlusOne = radius + 1;

		int srcIndex = 0;

		// Turns a channel sum into its window average without dividing; with radius 2 the window
		// is 5, so a sum of 1000 maps to 200.
		final int[] sumLookupTable = new int[256 * windowSize];
		for (int i = 0; i < sumLookupTable.length; i++) {
			sumLookupTable[i] = i / windowSize;
		}

		final int[] indexLookupTable = new int[radiusPlusOne];
		// When the radius reaches the row width, lookups past the last pixel clamp to it; width 3
		// with radius 5 gives 0, 1, 2, 2, 2, 2.
		if (radius < width) {
			for (int i = 0; i < indexLookupTable.length; i++) {
				indexLookupTable[i] = i;
			}
		} else {
			for (int i = 0; i < width; i++) {
				indexLookupTable[i] = i;
			}
			for (int i = width; i < indexLookupTable.length; i++) {
				indexLookupTable[i] = width - 1;
			}
		}

		for (int y = 0; y < height; y++) {
			int sumAlpha = 0;
			int sumRed = 0;
			int sumGreen = 0;
			int sumBlue = 0;

			int dstIndex = y;
			int pixel = srcPixels[srcIndex];
			// The left edge is padded by repeating the first pixel, which together with itself
			// fills radius+1 slots of the window.
			sumAlpha += radiusPlusOne * ((pixel >> 24) & 0xFF);
			sumRed += radiusPlusOne * ((pixel >> 16) & 0xFF);
			sumGreen += radiusPlusOne * ((pixel >> 8) & 0xFF);
			sumBlue += radiusPlusOne * (pixel & 0xFF);

			for (int i = 1; i <= radius; i++) {
				pixel = srcPixels[srcIndex + indexLookupTable[i]];
				sumAlpha += ((pixel >> 24) & 0xFF);
				sumRed += ((pixel >> 16) & 0xFF);
				sumGreen += ((pixel >> 8) & 0xFF);
				sumBlue += (pixel & 0xFF);
			}

			for (int x = 0; x < width; x++) {
				// Writes transposed: pixel x of row y lands at x*height+y, because dstIndex starts
				// at y and steps by height.
				dstPixels[dstIndex] = sumLookupTable[sumAlpha]<<24 | sumLookupTable[sumRed]<<16 | sumLookupTable[sumGreen] << 8 | sumLookupTable[sumBlue];

				dstIndex += height;

				// As the window slides right, the clamped indices repeat the edge pixels, matching
				// the padding above.
				int nextPixelIndex = x + radiusPlusOne;
				if (nextPixelIndex >= width) {
					nextPixelIndex = width - 1;
				}

				int previousPixelIndex = x - radius;
				if (previousPixelIndex < 0) {
					previousPixelIndex = 0;
				}

				final int nextPixel = srcPixels[srcIndex + nextPixelIndex];
				final int previousPixel = srcPixels[srcIndex + previousPixelIndex];

				sumAlpha += (nextPixel >> 24) & 0xFF;
				sumAlpha -= (previousPixel >> 24) & 0xFF;
				sumRed += (nextPixel >> 16) & 0xFF;
				sumRed -= (previousPixel >> 16) & 0xFF;
				sumGreen += (nextPixel >> 8) & 0xFF;
				sumGreen -= (previousPixel >> 8) & 0xFF;
				sumBlue += nextPixel & 0xFF; 
				sumBlue -= previousPixel & 0xFF; 
			}

			srcIndex += width;
		}
	}

	public static Bitmap loadImage(Context ctx, int resID, int toWidth, int toHeight, Bitmap.Config preferredConfig, boolean correctForAspect, boolean adjustSampleSize) {

		//load the bitmap with the preferred config
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = preferredConfig;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;

		Bitmap bg = null;

		//reduce size to save memory where possible
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
		// null, which also lets the decode loop below start.
		bg = BitmapFactory.decodeResource(ctx.getResources(), resID, opt);

		// BitmapFactory sets outWidth to -1 when the resource cannot be decoded.
		if (opt.outWidth < 0)
			return null;

		//bitmap should now have dimensions set
		int IMAGE_MAX_SIZE = Math.max(toWidth, toHeight);
		int sampleSize = 1;
		if (adjustSampleSize && (opt.outHeight > IMAGE_MAX_SIZE || opt.outWidth > IMAGE_MAX_SIZE)) {
			double x = IMAGE_MAX_SIZE / (double)Math.max(opt.outHeight, opt.outWidth);
			// Rounds to the nearest power of two: a 4000 pixel side with a 1000 pixel target gives
			// x = 0.25, log base 0.5 of 0.25 is 2, and sampleSize is 4.
			sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(x) / Math.log(0.5d)));
		}

		do {
			try {
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = sampleSize;

				bg = BitmapFactory.decodeResource(ctx.getResources(), resID, opt);
			} catch (OutOfMemoryError ex) {
				// Each out-of-memory failure doubles the sample size; the last attempt uses 32.
				sampleSize *= 2;
			}
		} while (bg == null && sampleSize < 64);

		if (bg == null) {
			return null;
		}
		
		// scale
		final int bwidth = Math.max(bg.getWidth(), 0);
		final int bheight = Math.max(bg.getHeight(), 0);
		
		final Matrix scl = new Matrix();
		if (correctForAspect) {
			// Scales uniformly by the larger ratio, so the result covers the target; 800 by 600
			// into 400 by 400 uses 0.667 and yields about 533 by 400.
			final float scaleFactor = Math.max((float)toWidth / (float)bwidth, (float)toHeight / (float)bheight);
			scl.postScale(scaleFactor, scaleFactor);
		} else {
			// Separate ratios stretch the bitmap to exactly toWidth by toHeight.
			final float scaleWidth = ((float)toWidth / (float)bwidth);
			final float scaleHeight = ((float)toHeight / (float)bheight);
			scl.postScale(scaleWidth, scaleHeight);			
		}

		final Bitmap bitmap = Bitmap.createBitmap(bg, 0, 0, bwidth, bheight, scl, true);

		// createBitmap hands back bg itself when no scaling is needed; that one must not be recycled
		if (bitmap != bg) {
			killBitmap(bg);
		}
		
		return bitmap;
	}

	public static void killBitmap(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
			System.gc();
		}
	}
	
	public static Bitmap loadBlurredBackground(Bitmap inbmp, int blurRadius) {
				
		if (inbmp == null)
			return null;

		// shrink image before blurring
		final Bitmap temp = Bitmap.createScaledBitmap(inbmp, inbmp.getWidth()/4, inbmp.getHeight()/4, true);
				
		// Blurs a quarter-size copy with a quarter of the radius, at least 1, so a radius of 10
		// becomes 2; the caller keeps ownership of inbmp, which is not recycled.
		final Bitmap outbmp = fastBlur(temp, Math.max(blurRadius/4,1));
		
		killBitmap(temp);
		
		return outbmp;
	}
	
	public static Drawable createStripeDrawable(Context ctx, int col1, int col2) {
		final DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		final Matrix m = new Matrix();
		// Each color column of the 2 by 1 bitmap spans 16 density units, which is 32 pixels at
		// density 2.
		m.setScale(dm.density*16, dm.density*16);

		final Bitmap bm = Bitmap.createBitmap(new int[] {col1,col2}, 2, 1, Bitmap.Config.ARGB_8888);
		// REPEAT across and CLAMP down produce vertical stripes that alternate col1 and col2.
		final Shader shad = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		shad.setLocalMatrix(m);

		final ShapeDrawable sdraw = new ShapeDrawable(new RectShape());
		sdraw.getPaint().setShader(shad);

		return sdraw;
	}

    public static Bitmap grayscaleToAlpha(Bitmap alphaGray) { 
        Bitmap alpha = Bitmap.createBitmap(alphaGray.getWidth(), 
                alphaGray.getHeight(), Bitmap.Config.ARGB_8888);

        int[] alphaPix = new int[alphaGray.getWidth() * alphaGray.getHeight()]; 
        alphaGray.getPixels(alphaPix, 0, alphaGray.getWidth(), 0, 0, 
            alphaGray.getWidth(), alphaGray.getHeight());

        int count = alphaGray.getWidth() * alphaGray.getHeight();
        for (int i = 0; i < count; i++) { 
        	// Shifting left by 8 moves red into alpha, green into red and blue into green, and
        	// clears blue; a gray value v becomes alpha v, red v, green v, blue 0.
        	alphaPix[i] = alphaPix[i] << 8; 
        }

        alpha.setPixels(alphaPix, 0, alphaGray.getWidth(), 0, 0, alphaGray.getWidth(), 
            alphaGray.getHeight());

        return alpha;
    }
}
