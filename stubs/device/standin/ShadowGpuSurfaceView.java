/*
 * GPU stand-in, part 2 of 3: a GLSurfaceView without a GL thread. setRenderer keeps the renderer;
 * queued events and the render loop run on the main looper, as a GL thread would run them after
 * the caller returns. While resumed the loop calls onSurfaceCreated once, onSurfaceChanged when
 * the view's size changes and onDrawFrame every 16 ms of the looper's clock. A pause loses the
 * surface, as on a device.
 */
package standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGpuSurfaceView extends ShadowGLSurfaceView {
	private static final long FRAME_MS = 16;

	@RealObject
	private GLSurfaceView view;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private boolean resumed;
	private boolean created;
	private int width;
	private int height;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!resumed || renderer == null) {
				return;
			}
			if (view.getWidth() > 0 && view.getHeight() > 0) {
				if (!created) {
					renderer.onSurfaceCreated(null, null);
					created = true;
				}
				if (view.getWidth() != width || view.getHeight() != height) {
					width = view.getWidth();
					height = view.getHeight();
					renderer.onSurfaceChanged(null, width, height);
				}
				renderer.onDrawFrame(null);
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		handler.post(r);
	}

	@Implementation
	protected void requestRender() {
		if (resumed) {
			handler.removeCallbacks(frame);
			handler.post(frame);
		}
	}

	@Implementation
	@Override
	protected void onResume() {
		resumed = true;
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	@Implementation
	@Override
	protected void onPause() {
		resumed = false;
		created = false;
		width = 0;
		height = 0;
		handler.removeCallbacks(frame);
	}
}
