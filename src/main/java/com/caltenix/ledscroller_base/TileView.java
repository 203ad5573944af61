/*
 * Draws a grid of square tiles through the renderer's active scene, where each tile image key owns
 * one TileArrayRenderObject that carries the key as its user id. mTileArray maps each key to its
 * texture resource, and mTileGrid records which key each cell holds. setTile shows a cell by
 * giving it opaque white on the matching object and zero color on every other tile object.
 * onSizeChanged computes the grid from the view size and mTileSize, then through queueEvent
 * releases the scene and reloads every key, so resetTiles must have created mTileArray before the
 * first nonzero size arrives.
 */
package com.caltenix.ledscroller_base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.FloatBuffer;

public abstract class TileView extends CustomSurfaceView {
	/**
	 * Static, so setTileSize on one view changes the tile size that every TileView uses at its
	 * next size change.
	 */
	protected static int mTileSize;

	/**
	 * Pixel margin that centres the grid; also static and shared, and passed to each tile object
	 * by loadTile.
	 */
	private static int mXOffset;
	private static int mYOffset;

	protected int mXTileCount;
	protected int mYTileCount;

	/**
	 * Indexed by tile key; holds the texture resource id for each key, with 0 meaning no image.
	 */
	private int[] mTileArray;
	/**
	 * Indexed [x][y]; holds the key last placed in each cell, and is rebuilt empty on every size
	 * change.
	 */
	private int[][] mTileGrid;
	
	private boolean mLoading = false;

	public TileView(Context context) {
		super(context);
		init();
	}

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// With the default of 24 pixels, a 480 by 320 view holds 20 by 13 tiles.
		mTileSize = 24;
	}
	
	public void clearTiles() {
		// Zero out the grid data   
        for (int x = 0; x < mXTileCount; x += 1) {   
            for (int y = 0; y < mYTileCount; y += 1) {   
            	// Key 0 zeroes the cell's color on every tile object; clearColor below then clears
            	// each object as a whole.
            	setTile(0, x, y);   
            }   
        } 
        
        final CustomRenderer render = getRenderer();
		final Scene sc = render.getActiveScene();

		for (int i = 0; i < sc.mObjects.size(); i++) {
			final RenderableObject rob = sc.mObjects.get(i);
			if (rob instanceof TileArrayRenderObject) {
				((TileArrayRenderObject)rob).clearColor();
			}
		}
	}

	/**
	 * Refuses key 0 (the empty key), nonpositive resource ids, calls made before resetTiles, and a
	 * key already bound to the same resource, so repeated calls do nothing.
	 */
	public void setTileImage(final int key, final int tileResId) {
		// if we don't have an associated bitmap we're not really ready to begin doing anything
		if (key == 0 || tileResId <= 0 || mTileArray == null || mTileArray[key] == tileResId) return;
		
		mLoading = true;
		// Recorded at once, so a reload queued by onSizeChanged picks up the new resource even if
		// this runnable has not run yet.
		mTileArray[key] = tileResId;

		// Deferred through queueEvent, the same path that onSizeChanged uses, so loads and reloads
		// run in queue order.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				loadTile(key, tileResId);
								
				mLoading = false;
				requestRender();
			}
		});
	}
	
	public void loadTile(final int key, final int tileResId) {
		
		Log.e("RVE", "LOADTILE: "+tileResId);
		// The reload loop in onSizeChanged passes every index, including 0 and unused entries, and
		// this guard skips them.
		if (key == 0 || tileResId <= 0) return;

		// our renderer manages tiles
		final CustomRenderer render = getRenderer();
		final Scene sc = render.getActiveScene();

		// reuse the existing renderable for this key, or add a new one
		TileArrayRenderObject tileRenderObj = getTileArrayRenderObject(key);
		// Null means no object carries this user id yet, as happens after onSizeChanged released
		// the scene.
		if (tileRenderObj == null) {
			tileRenderObj = new TileArrayRenderObject();

			sc.mObjects.add(tileRenderObj);
		}

		final ShaderSettings ss = tileRenderObj.getShaderSettings();
		ss.vertexProgramResId = R.raw.vertex_shader;
		ss.fragmentResId = R.raw.fragment_shader;
		ss.texResId = tileResId;
		// Takes the current grid size and centring margin, so a reload after a size change lines
		// the object up with the new grid.
		tileRenderObj.setTileRange(mXTileCount, mYTileCount);
		tileRenderObj.setTileOffset(mXOffset, mYOffset);
		// getTileArrayRenderObject, setTile and setTileRGB find the object by this user id.
		tileRenderObj.setUserId(key);
		
		mTileArray[key] = tileResId;
	}

	public void resetTiles(int tilecount) {
		// Replaces the key table and forgets every bound resource; tilecount must exceed the
		// largest key passed to setTileImage.
		mTileArray = new int[tilecount];
	}

	/**
	 * Function to set a tile in the map.
	 */
	public void setTile(int tileindex, int x, int y) {
		// Cells at or past the tile counts are ignored.
		if (x < mXTileCount && y < mYTileCount) {
			// set the data in the array; the visible result comes from the per-vertex colors on the gpu
			mTileGrid[x][y] = tileindex;
			
			final CustomRenderer render = getRenderer();
			final Scene sc = render.getActiveScene();

			for (int i = 0; i < sc.mObjects.size(); i++) {
				final RenderableObject rob = sc.mObjects.get(i);

				if (rob instanceof TileArrayRenderObject) {
					// Only one layer shows per cell: the object whose user id matches gets opaque
					// white, so its texture shows unchanged, and every other tile object gets
					// fully transparent black.
					if (rob.getUserId() == tileindex) {
						final TileArrayRenderObject ob = (TileArrayRenderObject)rob;
						ob.setTileColor(x, y, 1.0f, 1.0f, 1.0f, 1.0f);
					} else {
						// all other tile types must be zeroed!
						final TileArrayRenderObject ob = (TileArrayRenderObject)rob;
						ob.setTileColor(x, y, 0.0f, 0.0f, 0.0f, 0.0f);
					}
				}
			}
		}
	}
	
	public void setTileRGB(int rgbcolor, int x, int y) {
		if (x < mXTileCount && y < mYTileCount) {
			// Tints the layer that the cell currently shows, found through the key stored by
			// setTile or setTileImageExact.
			final int tileindex = mTileGrid[x][y];
			
			final CustomRenderer render = getRenderer();
			final Scene sc = render.getActiveScene();
			
			for (int i = 0; i < sc.mObjects.size(); i++) {
				final RenderableObject rob = sc.mObjects.get(i);
				if (rob.getUserId() == tileindex) {
					final TileArrayRenderObject ob = (TileArrayRenderObject)rob;
					// Channels are scaled to 0..1; 0xFFFF8000 gives red 1.0, green 128/255 ≈
					// 0.502, blue 0 and alpha 1.0.
					ob.setTileColor(x, y, Color.red(rgbcolor)/255.0f, Color.green(rgbcolor)/255.0f, Color.blue(rgbcolor)/255.0f, Color.alpha(rgbcolor)/255.0f);
				}
			}
		}
	}

	private TileArrayRenderObject getTileArrayRenderObject(int tileindex) {
		final CustomRenderer render = getRenderer();
		final Scene sc = render.getActiveScene();
		
		for (int i = 0; i < sc.mObjects.size(); i++) {
			final RenderableObject rob = sc.mObjects.get(i);
			if (rob.getUserId() == tileindex) {
				return (TileArrayRenderObject)rob;
			}
		}
		
		return null;
	}
	
	/**
	 * Fills every cell of the key's object from a row-major array of mXTileCount * mYTileCount
	 * colors and marks each cell as holding that key; other tile objects are not zeroed.
	 */
	public void setTileImageExact(int tileindex, int[] pixel) {
		
		final TileArrayRenderObject rob = getTileArrayRenderObject(tileindex);
		if (rob != null) {
			// Divides by 255, as setTileRGB does, so a channel of 255 maps to 1.0.
			final float oneOver = 1.0f/255.0f;
			final FloatBuffer colorBuf = rob.beginColorBuffer();
			// Each tile is two triangles, so six vertices of four floats each, and one tile spans
			// 24 floats.
			final int verticesPerTile = 6;

			int cubeColorDataOffset = 0;

			if (colorBuf != null) {
				colorBuf.rewind();

				// If the pixel array or the color buffer ends early, the catch stops the fill with
				// what was already written, and endColorBuffer still runs.
				try {
					for (int y = 0; y < mYTileCount; y++) {
						for (int x = 0; x < mXTileCount; x++) {
							// Cell (x, y) reads pixel y*mXTileCount+x and writes from float
							// (y*mXTileCount+x)*24; with 20 columns, cell (3, 1) starts at float
							// 552.
							int p = pixel[y*mXTileCount+x];
							
							mTileGrid[x][y] = tileindex;	
							for (int i = 0; i < verticesPerTile; i++) {
								final int poff = i*4;
								colorBuf.put(cubeColorDataOffset+poff+0, Color.red(p)*oneOver);
								colorBuf.put(cubeColorDataOffset+poff+1, Color.green(p)*oneOver);
								colorBuf.put(cubeColorDataOffset+poff+2, Color.blue(p)*oneOver);
								// Alpha is forced to 1.0, so the pixel's own alpha is ignored.
								colorBuf.put(cubeColorDataOffset+poff+3, 1.0f);
							}
							
							cubeColorDataOffset += 4*verticesPerTile;
						}
					}
				} catch (IndexOutOfBoundsException ex) {
				}
				rob.endColorBuffer();
			}
		}
	}
	
	public void setTileSize(int tsize) {
		mTileSize = tsize;
		// Replays the current size through onSizeChanged, which rebuilds counts, offsets, the grid
		// and the tile objects; cell keys are lost.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero size, as before layout, leaves counts, offsets and grid unchanged.
		if (w == 0 || h == 0) {
			Log.w("TileView", "w or h is 0");
			return;
		}

		// Work out how many tiles we can fit in
		mXTileCount = w / mTileSize;
		mYTileCount = h / mTileSize;

		// Work out how much space we've got spare
		mXOffset = ((w - (mTileSize * mXTileCount)) / 2);
		// A 500 pixel width with 24 pixel tiles gives 20 columns using 480 pixels, so mXOffset is
		// (500 - 480) / 2 = 10.
		mYOffset = ((h - (mTileSize * mYTileCount)) / 2);

		mTileGrid = new int[mXTileCount][mYTileCount];
		
		mLoading = true;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// bit of a hack to clear the old objects out
				final CustomRenderer render = getRenderer();
				final Scene sc = render.getActiveScene();

				// Releasing the scene drops every tile object, and loadTile below recreates one
				// per bound key with the new range and offset.
				sc.release();

				for (int i = 0; i < mTileArray.length; i++) {
					loadTile(i, mTileArray[i]);
				}
				
				mLoading = false;
				requestRender();
			}
		});
	}

	protected abstract void updateAnimation();
}
