/*
 * Gives the paths of per-purpose folders in the app cache and lists the files inside them.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App cache folders and their files.
 */
public class FileUtils {

	/** Path of a folder under the app cache (external when available), created if missing. */
	public static String getAppCache(Context context, String dir) {
		// getExternalCacheDir returns null when external storage is not available, hence the
		// fallback to the internal cache.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File folder = new File(base, dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/** The plain files directly in a folder; empty when the folder is missing. */
	public static List<File> listPathFiles(String path) {
		List<File> files = new ArrayList<File>();
		File[] all = new File(path).listFiles();
		// listFiles returns null for a missing path or a plain file, which leaves the list empty.
		if (all != null) {
			for (File f : all) {
				// Subfolders are skipped, not searched.
				if (f.isFile()) {
					files.add(f);
				}
			}
		}
		return files;
	}
}
