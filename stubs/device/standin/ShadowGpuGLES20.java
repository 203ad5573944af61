/*
 * GPU stand-in, part 3 of 3: the GLES20 calls that the app makes, with no GPU behind them. It
 * hands out names for buffers, textures, shaders and programs and forgets deleted ones, compiles
 * any shader source with a main() and links two compiled shaders, keeps each buffer's data, maps
 * attribute and uniform names to locations, and at glDrawArrays fills each quad (6 vertices) of a
 * frame image the size of the viewport with its vertex colour, placed by u_MVPMatrix; textures
 * are left out. frame() is the last image drawn.
 */
package standin;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(GLES20.class)
public class ShadowGpuGLES20 {
	private static int nextName;
	private static final Set<Integer> buffers = new HashSet<>();
	private static final Set<Integer> textures = new HashSet<>();
	private static final Map<Integer, Boolean> shaders = new HashMap<>();
	private static final Map<Integer, String> shaderSources = new HashMap<>();
	private static final Map<Integer, List<Integer>> programShaders = new HashMap<>();
	private static final Map<Integer, Boolean> programs = new HashMap<>();
	private static final Map<Integer, Map<String, Integer>> attributes = new HashMap<>();
	private static final Map<Integer, Map<String, Integer>> uniforms = new HashMap<>();
	private static final Map<Integer, float[]> bufferData = new HashMap<>();
	private static final Map<Integer, float[]> uniformMatrices = new HashMap<>();
	private static final Map<Integer, Integer> attribBuffers = new HashMap<>();
	private static int arrayBuffer;
	private static int program;
	private static int clearColor;
	private static int frameWidth;
	private static int frameHeight;
	private static int[] frame = new int[0];

	@Resetter
	public static synchronized void reset() {
		nextName = 0;
		for (Map<?, ?> m : List.of(shaders, shaderSources, programShaders, programs, attributes, uniforms,
				bufferData, uniformMatrices, attribBuffers)) {
			m.clear();
		}
		buffers.clear();
		textures.clear();
		arrayBuffer = program = clearColor = frameWidth = frameHeight = 0;
		frame = new int[0];
	}

	/** The last frame drawn, or null before the first. */
	public static synchronized Bitmap frame() {
		return frameWidth == 0 ? null
				: Bitmap.createBitmap(frame.clone(), frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
	}

	private static void gen(Set<Integer> names, int n, int[] out, int offset) {
		for (int i = 0; i < n; i++) {
			out[offset + i] = ++nextName;
			names.add(nextName);
		}
	}

	private static void delete(Set<Integer> names, int n, int[] in, int offset) {
		for (int i = 0; i < n; i++) {
			names.remove(in[offset + i]);
			bufferData.remove(in[offset + i]);
		}
	}

	@Implementation
	protected static synchronized void glGenBuffers(int n, int[] out, int offset) {
		gen(buffers, n, out, offset);
	}

	@Implementation
	protected static synchronized void glDeleteBuffers(int n, int[] in, int offset) {
		delete(buffers, n, in, offset);
	}

	@Implementation
	protected static synchronized boolean glIsBuffer(int name) {
		return buffers.contains(name);
	}

	@Implementation
	protected static synchronized void glBindBuffer(int target, int name) {
		if (target == GLES20.GL_ARRAY_BUFFER) {
			arrayBuffer = name;
		}
	}

	@Implementation
	protected static synchronized void glBufferData(int target, int size, Buffer data, int usage) {
		if (target == GLES20.GL_ARRAY_BUFFER && buffers.contains(arrayBuffer) && data instanceof FloatBuffer) {
			final FloatBuffer src = ((FloatBuffer) data).duplicate();
			src.position(0);
			final float[] copy = new float[Math.min(size / 4, src.limit())];
			src.get(copy);
			bufferData.put(arrayBuffer, copy);
		}
	}

	@Implementation
	protected static synchronized void glGenTextures(int n, int[] out, int offset) {
		gen(textures, n, out, offset);
	}

	@Implementation
	protected static synchronized void glDeleteTextures(int n, int[] in, int offset) {
		delete(textures, n, in, offset);
	}

	@Implementation
	protected static synchronized boolean glIsTexture(int name) {
		return textures.contains(name);
	}

	@Implementation
	protected static synchronized int glCreateShader(int type) {
		shaders.put(++nextName, false);
		return nextName;
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String source) {
		shaderSources.put(shader, source);
	}

	/**
	 * Only checks that the source contains "main"; real GLES compiles the GLSL and fails on any
	 * error.
	 */
	@Implementation
	protected static synchronized void glCompileShader(int shader) {
		final String source = shaderSources.get(shader);
		if (shaders.containsKey(shader)) {
			shaders.put(shader, source != null && source.contains("main"));
		}
	}

	@Implementation
	protected static synchronized void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		if (pname == GLES20.GL_COMPILE_STATUS) {
			params[offset] = Boolean.TRUE.equals(shaders.get(shader)) ? 1 : 0;
		}
	}

	@Implementation
	protected static synchronized String glGetShaderInfoLog(int shader) {
		return Boolean.TRUE.equals(shaders.get(shader)) ? "" : "shader " + shader + " has no main()";
	}

	@Implementation
	protected static synchronized void glDeleteShader(int shader) {
		shaders.remove(shader);
		shaderSources.remove(shader);
	}

	@Implementation
	protected static synchronized int glCreateProgram() {
		programs.put(++nextName, false);
		programShaders.put(nextName, new ArrayList<>());
		attributes.put(nextName, new HashMap<>());
		uniforms.put(nextName, new HashMap<>());
		return nextName;
	}

	@Implementation
	protected static synchronized void glAttachShader(int prog, int shader) {
		if (programShaders.containsKey(prog)) {
			programShaders.get(prog).add(shader);
		}
	}

	@Implementation
	protected static synchronized void glBindAttribLocation(int prog, int index, String name) {
		if (attributes.containsKey(prog)) {
			attributes.get(prog).put(name, index);
		}
	}

	@Implementation
	protected static synchronized void glLinkProgram(int prog) {
		if (programs.containsKey(prog)) {
			final List<Integer> attached = programShaders.get(prog);
			boolean ok = attached.size() == 2;
			for (int shader : attached) {
				ok &= Boolean.TRUE.equals(shaders.get(shader));
			}
			programs.put(prog, ok);
		}
	}

	@Implementation
	protected static synchronized void glGetProgramiv(int prog, int pname, int[] params, int offset) {
		if (pname == GLES20.GL_LINK_STATUS) {
			params[offset] = Boolean.TRUE.equals(programs.get(prog)) ? 1 : 0;
		}
	}

	@Implementation
	protected static synchronized String glGetProgramInfoLog(int prog) {
		return Boolean.TRUE.equals(programs.get(prog)) ? "" : "program " + prog + " needs two compiled shaders";
	}

	@Implementation
	protected static synchronized boolean glIsProgram(int prog) {
		return programs.containsKey(prog);
	}

	@Implementation
	protected static synchronized void glDeleteProgram(int prog) {
		programs.remove(prog);
		programShaders.remove(prog);
	}

	@Implementation
	protected static synchronized void glUseProgram(int prog) {
		program = prog;
	}

	/**
	 * Real GLES gives every active attribute a location at link time; here a name has one only if
	 * glBindAttribLocation set it, and -1 otherwise.
	 */
	@Implementation
	protected static synchronized int glGetAttribLocation(int prog, String name) {
		final Map<String, Integer> names = attributes.get(prog);
		return names == null || !names.containsKey(name) ? -1 : names.get(name);
	}

	/**
	 * Any name gets a new location here; real GLES returns -1 for a name the program does not use.
	 */
	@Implementation
	protected static synchronized int glGetUniformLocation(int prog, String name) {
		final Map<String, Integer> names = uniforms.get(prog);
		if (names == null) {
			return -1;
		}
		if (!names.containsKey(name)) {
			names.put(name, ++nextName);
		}
		return names.get(name);
	}

	/**
	 * Reads one matrix and ignores count and transpose; real GLES uploads count matrices.
	 */
	@Implementation
	protected static synchronized void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		final float[] m = new float[16];
		System.arraycopy(value, offset, m, 0, 16);
		uniformMatrices.put(location, m);
	}

	@Implementation
	protected static synchronized void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
		attribBuffers.put(index, arrayBuffer);
	}

	@Implementation
	protected static synchronized void glClearColor(float r, float g, float b, float a) {
		clearColor = argb(r, g, b, a);
	}

	/**
	 * x and y are ignored and the image is cleared; real GLES only moves and resizes the drawing
	 * area.
	 */
	@Implementation
	protected static synchronized void glViewport(int x, int y, int width, int height) {
		frameWidth = width;
		frameHeight = height;
		frame = new int[width * height];
	}

	@Implementation
	protected static synchronized void glClear(int mask) {
		if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) {
			java.util.Arrays.fill(frame, clearColor);
		}
	}

	/**
	 * Ignores mode and the shaders. It fills the box around each group of six vertices with the
	 * first vertex's colour, always blended; real GLES runs the shaders and blends only when
	 * blending is enabled.
	 */
	@Implementation
	protected static synchronized void glDrawArrays(int mode, int first, int count) {
		final float[] pos = bufferData.get(attribBuffers.get(glGetAttribLocation(program, "a_Position")));
		final float[] col = bufferData.get(attribBuffers.get(glGetAttribLocation(program, "a_Color")));
		if (pos == null || col == null) {
			return;
		}
		float[] mvp = uniformMatrices.get(glGetUniformLocation(program, "u_MVPMatrix"));
		if (mvp == null) {
			mvp = new float[16];
			Matrix.setIdentityM(mvp, 0);
		}
		final float[] in = new float[4];
		final float[] out = new float[4];
		for (int quad = first; quad + 6 <= first + count && (quad + 6) * 4 <= col.length && (quad + 6) * 2 <= pos.length; quad += 6) {
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (int v = quad; v < quad + 6; v++) {
				in[0] = pos[v * 2];
				in[1] = pos[v * 2 + 1];
				in[2] = 0;
				in[3] = 1;
				Matrix.multiplyMV(out, 0, mvp, 0, in, 0);
				final float x = (out[0] / out[3] + 1) / 2 * frameWidth;
				final float y = (1 - out[1] / out[3]) / 2 * frameHeight;
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
			fill(Math.round(minX), Math.round(minY), Math.round(maxX), Math.round(maxY),
					col[quad * 4], col[quad * 4 + 1], col[quad * 4 + 2], col[quad * 4 + 3]);
		}
	}

	/** Blends the colour over the rectangle as GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA does. */
	private static void fill(int x0, int y0, int x1, int y1, float r, float g, float b, float a) {
		for (int y = Math.max(y0, 0); y < Math.min(y1, frameHeight); y++) {
			for (int x = Math.max(x0, 0); x < Math.min(x1, frameWidth); x++) {
				final int dst = frame[y * frameWidth + x];
				frame[y * frameWidth + x] = argb(
						r * a + ((dst >> 16) & 0xFF) / 255f * (1 - a),
						g * a + ((dst >> 8) & 0xFF) / 255f * (1 - a),
						b * a + (dst & 0xFF) / 255f * (1 - a),
						a + (dst >>> 24) / 255f * (1 - a));
			}
		}
	}

	private static int argb(float r, float g, float b, float a) {
		return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
	}
}
