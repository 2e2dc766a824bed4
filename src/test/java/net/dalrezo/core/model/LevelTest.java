/*
 * Checks how a Level parses its bytes, how LevelList and GameData find levels and report a next
 * one, and that RandomSource repeats its numbers for the same seed.
 */
package net.dalrezo.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

public class LevelTest {
	private static Level level(int id, String text) {
		return new Level(id, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void levelFileGivesSettingsGridRowsAndDataHash() {
		// key=value lines become settings; the rows come back under "lines" as "" and " K1 U",
		// with the \r removed and no entry after the final line break.
		String text = "barLen=192\nstdClearSec=90\n\n K1 U\r\n";
		Level level = level(3, text);
		assertEquals("192", level.getSettings().get("barLen"));
		assertEquals("90", level.getSettings().get("stdClearSec"));
		assertEquals(Arrays.asList("", " K1 U"), level.getSettings().get("lines"));
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		// The data hash is the CRC32 of the raw file bytes.
		assertEquals(crc.getValue(), level.getDataHash());
	}

	@Test
	public void findLevelAndHasNextLevelAtTheListsEnds() {
		LevelList levels = new LevelList();
		assertFalse(levels.hasDataHash());
		levels.add(level(1, "barLen=1"));
		levels.add(level(2, "barLen=2"));
		assertTrue(levels.hasDataHash());
		// findLevel searches by id, not by position: id 2 sits at index 1, and ids 0 and 3 give
		// null.
		assertSame(levels.get(1), levels.findLevel(2));
		assertNull(levels.findLevel(0));
		assertNull(levels.findLevel(3));
		GameData data = new GameData(levels);
		assertTrue(data.hasNextLevel());
		// setCurrent takes a list index: index 1 is the last of two levels, so there is no next
		// one, whereas id 1 would have one.
		data.setCurrent(1);
		assertFalse(data.hasNextLevel());
	}

	@Test
	public void sameSeedGivesTheSameNumbers() {
		// The seed is static and shared, so it also changes the numbers any later caller gets.
		RandomSource.setSeed(42);
		int[] first = { RandomSource.nextInt(1000), RandomSource.nextInt(1000), RandomSource.nextInt(1000) };
		RandomSource.setSeed(42);
		int[] again = { RandomSource.nextInt(1000), RandomSource.nextInt(1000), RandomSource.nextInt(1000) };
		assertTrue(Arrays.equals(first, again));
	}
}
