/*
 * OpenGL surface view that turns a touch into an app-wide request: each ACTION_DOWN sends a
 * broadcast with the SHOWUI action through the view's context. Both constructors register the view
 * with the ErrorHandler singleton. setRenderer keeps the renderer and screen density it is given.
 */
package com.caltenix.ledscroller_base;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSurfaceView extends GLSurfaceView  {

	private CustomRenderer renderer;
	private float previousX;
	private float previousY;
	
	
	private float density;
	
	public CustomSurfaceView(final Context context) {
		super(context);
		ErrorHandler.getInstance().setView(this);
	}

	public CustomSurfaceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		ErrorHandler.getInstance().setView(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		
		if (event != null) {		
			final float x = event.getX();
			final float y = event.getY();
		
			// a touch asks the activity to show its UI
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final Intent i = new Intent();
				i.setAction("com.caltenix.custom.intent.action.SHOWUI");
				this.getContext().sendBroadcast(i);	
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
			}

			previousX = x;
			previousY = y;
			
			// Returning true for every non-null event keeps the later move and up events of the
			// gesture coming to this view.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * GLSurfaceView takes a renderer only once per view, and setEGLContextClientVersion must
	 * already have been called; the fragment does that first.
	 */
	public void setRenderer(final CustomRenderer customRenderer, final float density) {
		renderer = customRenderer;
		this.density = density;
		super.setRenderer(renderer);
	}
	public CustomRenderer getRenderer() {
		return renderer;
	}
}
