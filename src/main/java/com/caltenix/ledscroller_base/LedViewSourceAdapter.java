/*
 * Renders a View off-screen into a bitmap of the size last given to onSizeChanged, and copies its
 * pixels into an int array exposed by getPixelCache. onSizeChanged calls reset, which recycles the
 * bitmap and drops the cache, then stores the new size. update must then run to rebuild the bitmap
 * and cache and redraw the view, and it does nothing while either dimension is zero. Mirror flags
 * set through setMirror flip the canvas before each draw.
 */
package com.caltenix.ledscroller_base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class LedViewSourceAdapter extends LedSourceAdapter {
	private int mTileX = 0;
	private int mTileY = 0;
	private boolean mMirrorHoriz = false;
	private boolean mMirrorVert = false;
	
	private View mInputView;
	private Bitmap bmp;
	private int[] mPixelCache;

	public LedViewSourceAdapter(View inputView) {
	    mInputView = inputView;
	}
	
	public int getSourceWidth() {
		return mTileX;
	}

	public int getSourceHeight() {
		return mTileY;
	}

	public void onSizeChanged(int outputWidth, int outputHeight) {
	    reset();

	    mTileX = outputWidth;
	    mTileY = outputHeight;
	}

	public void reset() {
	    if( bmp != null && (!bmp.isRecycled()) ) {
	        bmp.recycle();
	    }
	    bmp = null;
	    mPixelCache = null;

	    mTileX = 0;
	    mTileY = 0;
	}

	public void update() {
	    if ((mTileX == 0) || (mTileY == 0)) {
			// no size has been set yet, so there is nothing to draw into
			Log.e("LedViewSourceAdapter","Can't create data with zero size.");
			return;
		}

	    if( bmp == null || bmp.isRecycled() ) {
	        bmp = Bitmap.createBitmap(mTileX,mTileY,Bitmap.Config.ARGB_8888);
	        mPixelCache = null;
	        // One ARGB int per pixel, so a 320x16 tile gives 5120 entries; it is rebuilt only
	        // together with the bitmap.
	        mPixelCache = new int[mTileX * mTileY];
	    }
	    
	    // perform drawing
	    bmp = loadBitmapFromView(mInputView,mTileX,mTileY,bmp);

	    // copy the rendered pixels into the cache
	    if( mPixelCache != null && mPixelCache.length >= (mTileX*mTileY) ) {
            // The stride is mTileX, so row y starts at index y*mTileX in the cache.
            bmp.getPixels(mPixelCache,0,mTileX,0,0,mTileX,mTileY);
	    }
	}

	public boolean getMirrorHoriz() {
		return mMirrorHoriz;
	}

	public boolean getMirrorVert() {
		return mMirrorVert;
	}

	public void setMirror(boolean horiz,boolean vert) {
		mMirrorHoriz = horiz;
		mMirrorVert = vert;
	}

	public int[] getPixelCache() {
		return mPixelCache;
	}

	private Bitmap loadBitmapFromView(View v,int width,int height,Bitmap outBitmap) {
		Canvas c = new Canvas(outBitmap);
		c.save(Canvas.MATRIX_SAVE_FLAG);

		// adjust canvas draw matrix based on mirrored content
		if (mMirrorHoriz) {
			// Scale then translate maps x to width - x, so for width 100 the view's x=0 lands at
			// the right edge 100.
			c.scale(-1.0f, 1.0f);
			c.translate(-width, 0);
		}
		if (mMirrorVert) {
			c.scale(1.0f, -1.0f);
			c.translate(0, -height);
		}

		// Forcing the layout to the tile size makes the view draw exactly into the bitmap's
		// bounds, whatever its on-screen size.
		v.layout(0, 0, width, height);
		v.draw(c);
		c.restore();

		return outBitmap;
	}
}
