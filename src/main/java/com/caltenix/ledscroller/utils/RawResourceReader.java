package com.caltenix.ledscroller.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads text from a raw text resource file.
 * 
 */
public class RawResourceReader {
	/**
	 * Returns null when resourceId is -1 or a read fails; otherwise every line ends with '\n', so
	 * an empty resource yields "" and a final line gains a newline.
	 */
	public static String readTextFileFromRawResource(
			final Context context, final int resourceId) {
		String body = null;
		if (resourceId != -1) {
			final InputStream inputStream = context.getResources()
					.openRawResource(resourceId);
			final InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			final BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			String nextLine;

			final StringBuilder s = new StringBuilder();

			// Closing the reader closes the resource stream too, on success and failure alike.
			try (bufferedReader) {
				while ((nextLine = bufferedReader.readLine()) != null) {
					s.append(nextLine);
					s.append('\n');
				}
			} catch (IOException e) {
				// Partial text read before the failure is dropped rather than returned.
				return null;
			}

			body = s.toString();
		}

		return body;
	}
}
