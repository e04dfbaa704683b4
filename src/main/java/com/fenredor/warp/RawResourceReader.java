/*
 * Reads a raw resource as text, line by line, into one string.
 */
package com.fenredor.warp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

	public static String readTextFileFromRawResource(Context context, int resourceId) {

		InputStream resourceInputStream = context.getResources().openRawResource(resourceId);
		InputStreamReader resourceReader = new InputStreamReader(resourceInputStream);
		BufferedReader bufferedReader = new BufferedReader(resourceReader);

		StringBuilder stringBuilder = new StringBuilder(); 
		try {
			String line = bufferedReader.readLine();
			while (line != null) {
				// readLine strips line endings, so each line gets '\n' back and the result ends
				// with one unless the resource is empty. A read error returns null.
				stringBuilder.append(line).append('\n');				
				line = bufferedReader.readLine();
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				// ignore
			}
		}

		return stringBuilder.toString();
	}
}
