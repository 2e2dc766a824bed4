/*
 * Parses one level file into its settings map and keeps a CRC32 of the raw bytes as its hash.
 */
package net.dalrezo.core.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * One level read from its file: key=value lines are settings, every other line is a grid row,
 * kept in order under "lines".
 */
public class Level {
	private final int id;
	private final long dataHash;
	private final HashMap settings = new HashMap();

	public Level(int id, byte[] data) {
		this.id = id;
		CRC32 crc = new CRC32();
		crc.update(data);
		this.dataHash = crc.getValue();
		ArrayList lines = new ArrayList();
		// Accepts both LF and CRLF line ends.
		for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
			int eq = line.indexOf('=');
			// A line with no '=', or one starting with '=', is a grid row. A repeated key keeps
			// its last value.
			if (eq > 0) {
				settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			} else {
				lines.add(line);
			}
		}
		// Put last, so a "lines=" entry in the file is replaced by the rows.
		settings.put("lines", lines);
	}

	/** Ids start at 1; 0 means no level. */
	public int getId() {
		return id;
	}

	/** CRC32 of the level's file. */
	public long getDataHash() {
		return dataHash;
	}

	public HashMap getSettings() {
		return settings;
	}
}
