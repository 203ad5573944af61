package com.caltenix.ledscroller_base;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws every object in the scene each frame, loading GL resources on the GL thread first.
 */
public class CustomRenderer implements GLSurfaceView.Renderer {
	private final GLSurfaceView glSurfaceView;

	private final float[] viewMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];

	private final Scene mScene;

	public CustomRenderer(final GLSurfaceView gl) {
		glSurfaceView = gl;
		mScene = new Scene();
	}

	private long mLastLoadTime;

	@Override
	public void onSurfaceCreated(final GL10 glUnused, final EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// The view matrix is the identity.
		Matrix.setIdentityM(viewMatrix, 0);
		// A new surface means a new GL context, so previously loaded objects must reload.
		mScene.invalidate();
	}

	/**
	 * Runs once per frame from onDrawFrame, so objects added to the scene get loaded lazily on the
	 * GL thread before their first draw.
	 */
	public synchronized void loadGLObjects() {

		final long currTime = System.nanoTime();
		mLastLoadTime = currTime;
		
		// give objects that request loading the opportunity
		// to set up their stuff once a renderer is ready

		for (int index = 0; index < mScene.mObjects.size(); index++) {

			final RenderableObject rob = mScene.mObjects.get(index);

			if (rob.needsLoading()) {
				rob.load(this.glSurfaceView);
			}
		}
	}

	@Override
	public void onSurfaceChanged(final GL10 glUnused, final int width,
			final int height) {
		GLES20.glViewport(0, 0, width, height);

		// Orthographic projection in pixel coordinates, origin at the top left.
		// Top and bottom are swapped so y grows downward, matching screen pixels; for 800x480,
		// (0,0) is top left and (800,480) bottom right.
		Matrix.orthoM(projectionMatrix, 0, 0.0f, width, height, 0f,
				-1.0f, 1.0f);
	}

	private long mLastTime;

	@Override
	public void onDrawFrame(final GL10 glUnused) {

		if (mScene != null) {

			loadGLObjects();

			final long currTime = System.nanoTime();
			// Seconds since the last frame, e.g. 16,666,667 ns gives about 0.0167. The first frame
			// measures from 0 and is therefore very large.
			final float diffInSec = (float) (currTime - mLastTime) / 1000000000.0f;
			MarqueeTextView.deltaTime = diffInSec;

			// call the view to run an animation cycle between renderings
			final TileView tv = (TileView) glSurfaceView;
			if (tv != null) {
				// Animation advances before clearing and drawing, so each frame shows the state
				// computed for it.
				tv.updateAnimation();
			}

			// Updated after the animation step so the next frame measures the full interval.
			mLastTime = currTime;

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);

			for (int index = 0; index < mScene.mObjects.size(); index++) {

				final RenderableObject rob = mScene.mObjects.get(index);

				// skip over objects that are not valid
				if (rob.valid()) {

					rob.setViewMatrix(viewMatrix);
					rob.setProjectionMatrix(projectionMatrix);

					// allow objects to do any pre-work to prepare data to be
					// drawn; a false return value skips drawing them for this
					// cycle
					final boolean prepDraw = rob.prepare();

					if (prepDraw) {
						// Matrices are set on every object before prepare so prepare can rely on
						// them.
						rob.render();
					}
				}
			}
		}
	}

	public Scene getActiveScene() {
		return this.mScene;
	}

	public GLSurfaceView getGLView() {
		return this.glSurfaceView;
	}
}
