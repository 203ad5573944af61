package com.caltenix.ledscroller_base;

import android.opengl.GLSurfaceView;

/**
 * Class to handle error catching in one place. If there are errors
 * defined here they should be thrown by a LOT of different things,
 * and should be 'somewhat' actionable
 *
 */
public class ErrorHandler {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final ErrorHandler mInstance = new ErrorHandler();
	
	public void setView(final GLSurfaceView v) {
	}
	
	enum ErrorType {
		BUFFER_CREATION_ERROR
	}
	
	/**
	 * Currently does nothing, so reported errors are discarded.
	 */
	public void handleError(final ErrorType errorType, final String cause) {
		
	} 
	
	
	private ErrorHandler() {
		// private constructor
	}
	
	public static ErrorHandler getInstance() {
		return ErrorHandler.mInstance;
	}
}
