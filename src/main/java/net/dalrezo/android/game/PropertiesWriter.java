/*
 * Serialises Properties the same way every time: keys in sorted order, one key=value line each,
 * with characters escaped so only printable ASCII is written.
 */
package net.dalrezo.android.game;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Writes properties as Properties.load reads them, sorted by key and with no date comment, so the
 * same properties always give the same bytes.
 */
public class PropertiesWriter {

	public static void store(Properties props, OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Only entries whose key and value are both Strings are written.
		for (Iterator i = new TreeSet(props.stringPropertyNames()).iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			escape(sb, key);
			sb.append('=');
			escape(sb, props.getProperty(key));
			sb.append('\n');
		}
		out.write(sb.toString().getBytes("ISO-8859-1"));
	}

	private static void escape(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			// For example, "a b" is written as a\ b, so the space is not read as the end of the
			// key.
			if ("\\=:#! ".indexOf(c) >= 0) {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
	}
}
