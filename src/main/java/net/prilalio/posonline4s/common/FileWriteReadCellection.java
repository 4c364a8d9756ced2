/*
 * Stores one UTF-8 string per file in the app's private files folder. readFile returns what
 * writeFile last wrote; null means nothing has been saved yet.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes a text file in the app's private files folder (the saved places).
 */
public class FileWriteReadCellection {

	/** The file's text, or null when there is no such file or it cannot be read. */
	public static String readFile(Context context, String fileName) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB blocks and decodes only at the end, so a multi-byte UTF-8 character
			// split across two blocks still decodes whole.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored because the result is already decided.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Replaces the file's content; false when it cannot be written. */
	public static boolean writeFile(Context context, String fileName, String content) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE truncates any existing file, so each write replaces the content instead
			// of appending.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// content must be non-null; null throws NullPointerException, which this catch does
			// not handle.
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
