/*
 * Supplies the pixels shown on the LED grid: on each animation frame LedView calls update and then
 * getPixelCache, and its onSizeChanged passes the tile counts here.
 */
package com.caltenix.ledscroller_base;

public abstract class LedSourceAdapter {
	public abstract int getSourceWidth();
	public abstract int getSourceHeight();
	
	public abstract void onSizeChanged(int x, int y);
	
	public abstract int[] getPixelCache();
	
	public abstract void update();
	
	public abstract void setMirror(boolean horiz, boolean vert);
	
	public abstract boolean getMirrorHoriz();
	public abstract boolean getMirrorVert();
}
