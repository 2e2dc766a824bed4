/*
 * Lenient accessors for loosely typed announcement lists, plus time and file helpers. Each getter
 * returns null or 0 instead of throwing when the list is null, the index is out of range, or the
 * item has the wrong type.
 */
package net.dalrezo.android.game.announce;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class ListUtil {

	public static Object getItem(List list, int index) {
		Object item = null;
		if (list != null && index >= 0 && list.size() > index)
			item = list.get(index);
		return item;
	}

	public static String getString(List list, int index) {
		Object item = getItem(list, index);
		if (item != null && (item instanceof String)) {
			return (String) item;
		} else {
			return null;
		}
	}

	/**
	 * Only String items are parsed; an Integer item or "x1" yields 0, so 0 also stands for absent.
	 */
	public static int getInt(List list, int index) {
		Object item = getItem(list, index);
		if (item != null) {
			try {
				if (item instanceof String)
					return Integer.parseInt((String) item);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	public static double getDouble(List list, int index) {
		Object item = getItem(list, index);
		if (item != null) {
			try {
				if (item instanceof String)
					return Double.parseDouble((String) item);
			} catch (NumberFormatException e) {
			}
		}
		return 0.0;
	}

	public static List getList(List list, int index) {
		Object item = getItem(list, index);
		if (item != null && (item instanceof List)) {
			return (List) item;
		} else {
			return null;
		}
	}

	public static double now() {
		// Milliseconds since the epoch as fractional seconds, e.g. 1500 ms gives 1.5.
		return new Date().getTime() / 1000.0;
	}

	/**
	 * 例外は全く無視するので注意
	 */
	public static void writeFileAtomic(File path, byte[] data) {
		// Data goes to path.tmp first and replaces path only after the write succeeds; a failed
		// write deletes the temp file and leaves path as it was.
		File tmp = new File(path.getPath() + ".tmp");
		try {
			FileOutputStream fos = new FileOutputStream(tmp);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			if (path.exists())
				path.delete();
			tmp.renameTo(path);
		} catch (IOException e) {
			e.printStackTrace();
			if (tmp.exists())
				tmp.delete();
		}
	}

	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (;;) {
			// Reads in 1024-byte chunks until read returns -1, then closes the stream.
			int bytesRead = is.read(buf);
			if (bytesRead < 0)
				break;
			baos.write(buf, 0, bytesRead);
		}
		is.close();
		baos.close();
		return baos.toByteArray();
	}

}
