/*
 * Copies the stream into memory in 8 KB chunks and decodes it once at the end, so characters split
 * across chunks still decode whole. An unknown charset name also yields null.
 */
package com.fenvoza.framework.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/** Reads the whole stream as text and closes it; null when it cannot be read. */
	public static String readText(InputStream in, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
