/*
 * Loads a raw Android resource as text, reading it line by line and joining the lines with '\n'
 * after each one, including the last. Returns null if reading fails.
 */
package fi.beldaza.demo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads text files
 */
public class RawResourceReader {
	public static String readTextFileFromRawResource(final Context context, final int resourceId) {
		final InputStream inputStream = context.getResources().openRawResource(resourceId);
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String nextLine;
		final StringBuilder body = new StringBuilder();

		// Try-with-resources closes the reader, and through it the resource stream, on both the
		// normal and the error path.
		try (bufferedReader) {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				body.append('\n');
			}
		} catch (IOException e) {
			// On a read error the partial text is discarded, so callers must handle null.
			return null;
		}

		return body.toString();
	}
}
