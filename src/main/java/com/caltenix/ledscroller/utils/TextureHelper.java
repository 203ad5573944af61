package com.caltenix.ledscroller.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.caltenix.utilslib.BitmapUtils;

/**
 * Loads a drawable into a GL texture.
 */
public class TextureHelper {
	/**
	 * Returns the texture handle, or 0 when GL gave no name or the resource is not an image.
	 */
	public static int loadTexture(final Context context, final int resourceId) {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] != 0) {
			// Unscaled: the texture keeps the image's own power-of-two size whatever the density.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
			if (bitmap == null) {
				GLES20.glDeleteTextures(1, textureHandle, 0);
				return 0;
			}

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			BitmapUtils.killBitmap(bitmap);
		}

		return textureHandle[0];
	}
}
