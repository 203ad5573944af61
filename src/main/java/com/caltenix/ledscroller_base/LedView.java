package com.caltenix.ledscroller_base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Random;

/**
 * View that draws, takes keystrokes, etc. for the Led animation.
 */
public class LedView extends TileView {

	private static final String TAG = "LedView";

	private LedSourceAdapter mSourceAdapter;
	
	/** Current mode of application */
	private int mMode = READY;

	private static final Random RNG = new Random();

	/** Velocity of automatic movement. */
	private long mMoveDelay = 600;

	private long mLastUpdate = 0;

	/*
	 * State-tracking constants
	 */
	public static final int LED_ON = 1;
	public static final int LED_OFF = 2;


	public static final int PAUSE = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;


	/**
	 * {@link TileView} initialization, used when instantiating from
	 * XML.
	 * 
	 * @param context
	 * @param attrs
	 */
	public LedView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initLedView(context);
	}
	
	public LedView(final Context context) {
		super(context);
	}
	
	private void initLedView(final Context context) {
	        
		setFocusable(true);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// 41 ms is roughly 24 updates a second and overrides any restored value.
		mMoveDelay = 41;
		setMode(RUNNING);
		update();
	}

	@Override
	public void onPause() {
		setMode(PAUSE);
		update();
		super.onPause();
	}

	/**
	 * Dump game state to the provided Bundle. Typically called when the
	 * Activity is being suspended.
	 * 
	 * @return Bundle with this view's state
	 */
	public Bundle saveState() {
		final Bundle map = new Bundle();
		 
		// Only the move delay is saved; mode and adapter state are rebuilt on resume.
		map.putLong("mMoveDelay", mMoveDelay);

		return map;
	}

	/**
	 * Restores game state from the indicated Bundle. Typically called when the
	 * Activity is being restored after having been previously destroyed.
	 * 
	 * @param icicle
	 *            Bundle containing the game state
	 */
	public void restoreState(final Bundle icicle) {
		// Restoring always leaves the view paused until onResume sets it running.
		setMode(PAUSE);

		 
		// Throws if icicle is null; a missing key yields 0.
		mMoveDelay = icicle.getLong("mMoveDelay");

		
	}

	/**
	 * Sets the current mode. Always use this method to set the
	 * mode. Never directly alter mMode.
	 * 
	 * @param newMode
	 *            one of the mode constants
	 */
	public void setMode(final int newMode) {
		final int oldMode = mMode;
		mMode = newMode;

		// update() runs only on the transition into RUNNING, not when RUNNING is set again.
		if (mMode == RUNNING && oldMode != RUNNING) {
			update();
		}
		
	}

	public int getGameState() {
		return mMode;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		
		if (this.mSourceAdapter != null) {
			// let the adapter know that we've got new dimensions to deal with
			this.mSourceAdapter.onSizeChanged(mXTileCount, mYTileCount);
		}
	}

	public void update() {
		
	}

	@Override
	protected void updateAnimation() {

		if (this.mSourceAdapter != null) {

			// tell the adapter we're interested in an update
			this.mSourceAdapter.update();

			// fetch the pixel cache and do mass updates on the view
			final int[] pixels = mSourceAdapter.getPixelCache();
			if (pixels != null) {
				// assume that the adapter has properly sized this
				setTileImageExact(
						LedView.LED_ON,
						pixels);
			}
		}
	}
	
	@Override	
	public boolean onTouchEvent(final MotionEvent event) {		
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {			
		}
		
		return super.onTouchEvent(event);	
	}

	/**
	 * Message code 15 triggers an update and redraw; sleep replaces any pending one so only one is
	 * queued.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 15) {
				update();
				LedView.this.invalidate();
			}

		}

		public void sleep(final long delayMillis) {
			removeMessages(15);
			sendMessageDelayed(obtainMessage(15), delayMillis);
		}

		public void repostAt(final long millis) {
			// Unlike sleep, this does not clear pending messages, so repeated calls can queue
			// several.
			sendMessageAtTime(obtainMessage(15), millis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	public LedSourceAdapter getSourceAdapter() {
		return mSourceAdapter;
	}

	public void setSourceAdapter(final LedSourceAdapter adapt) {
		this.mSourceAdapter = adapt;
	}
}
