/*
 * Static file helpers for stored map archives: extension and name parsing, date and size
 * formatting for display, listing and deleting .sqlite archives with their journals, recursive
 * copying, and free space on internal storage.
 */
package soltetec.viavi.com.eagleeye.common.MapDownloader;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class OsmDownloaderUtil {
	private static final String TAG = "eagleeye.common.MapDownloader.OsmDownloaderUtil";

	public static final String MAP_FILE_EXTENSION = ".sqlite";
	private static final String JOURNAL_SUFFIX = "-journal";
	private static final long FILE_SIZE_KB_THRESHOLD = 1024;

	private OsmDownloaderUtil() {
	}

	public static String getExtension(String file_name) {
		// With no dot, lastIndexOf gives -1 and the whole name is returned; a trailing dot gives
		// an empty string, which becomes null. "a.b.sqlite" gives "sqlite".
		String ext = file_name.substring(file_name.lastIndexOf(".") + 1);
		if (TextUtils.isEmpty(ext))
			ext = null;
		return ext;
	}

	public static String getFileNameNoExt(String filePath) {
		// Cuts at the first dot, not the last, so "area.v2.sqlite" gives "area", and any dot in a
		// folder name cuts there too.
		int dot_position = filePath.indexOf('.');

		if (dot_position >= 0)
			return filePath.substring(0, dot_position);

		return filePath;
	}

	public static String getFileDate(File file) {
		SimpleDateFormat dt = new SimpleDateFormat( "EEE, MMM d, yyyy HH:mm:ss", Locale.US);
		return dt.format( new Date(file.lastModified()));
	}

	public static String formatFileSize(long size) {
		// Sizes above 1024 are scaled by 1E-6 and labelled MB, smaller ones by 1E-3 and labelled
		// KB; 1500000 gives "1.5 MB" and 800 gives "0.8 KB".
		boolean isMb = size > FILE_SIZE_KB_THRESHOLD;
		return roundedSize(size, isMb) + (isMb ? " MB" : " KB");
	}

	public static String formatFileSizeValue(long size) {
		return String.valueOf(roundedSize(size, size > FILE_SIZE_KB_THRESHOLD));
	}

	private static double roundedSize(long size, boolean isMb) {
		double unitFactor = isMb ? 1E-6 : 1E-3;

		// Multiplying by 100 before rounding and dividing afterwards keeps two decimals.
		return Math.round(size * unitFactor * 100.0) / 100.0;
	}

	public static File[] listMapArchives(File mapDirectory) {
		return mapDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File directory, String filename) {
				return filename.endsWith(MAP_FILE_EXTENSION);
			}
		});
	}

	public static boolean deleteMapArchive(String path, String name) {
		// The name is appended directly, so path must end with a separator.
		String filename = path + name;

		File archiveFile = new File(filename + MAP_FILE_EXTENSION);

		boolean archiveDeleted = archiveFile.delete();
		boolean journalDeleted = new File(filename + MAP_FILE_EXTENSION + JOURNAL_SUFFIX).delete();

		Log.d(TAG, "delete " + name + " = " + archiveDeleted + ", journal = " + journalDeleted);

		// The result reflects only the archive; the journal outcome is just logged.
		return archiveDeleted;
	}

	public static boolean destinationIsFree(File file) {
		return !file.exists();
	}

	public static void copyFileOrDirectory(String srcDir, String dstDir) {
		try {
			File in = new File(srcDir);
			// The source's own name is appended to dstDir, so copying "a/maps" into "b" produces
			// "b/maps/...".
			File out = new File(dstDir, in.getName());

			if (in.isDirectory()) {
				String[] files = in.list();

				if (files == null) {
					Log.e(TAG, "Could not list " + srcDir);

					return;
				}

				// Each child call catches its own exceptions, so one failing file is logged and
				// its siblings are still copied; only files create directories, through copyFile,
				// so empty source folders are not reproduced.
				for (String file : files)
					copyFileOrDirectory(new File(in, file).getPath(), out.getPath());

			} else {
				copyFile(in, out);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not copy " + srcDir + " to " + dstDir, e);
		}
	}

	public static void copyFile(File in, File out) throws IOException {
		final File parentDirectory = out.getParentFile();

		if (parentDirectory != null && !parentDirectory.exists()) {
			if (!parentDirectory.mkdirs())
				Log.e(TAG, "Could not create " + parentDirectory);
		}

		// FileOutputStream replaces any existing out file, and both channels close when the block
		// exits.
		try (FileChannel inChannel = new FileInputStream(in).getChannel();
			 FileChannel outChannel = new FileOutputStream(out).getChannel()) {

			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
	}

	public static long getAvailableInternalMemorySize() {
		final StatFs stats = new StatFs(Environment.getDataDirectory().getPath());

		// Bytes free to the app on the data partition.
		return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
	}
}
