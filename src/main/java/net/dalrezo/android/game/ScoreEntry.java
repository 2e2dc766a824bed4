/*
 * One score and its time in milliseconds, tied to a ScoreStore. Its hash binds the device id,
 * level number, score and time, so the store can drop entries that do not match.
 */
package net.dalrezo.android.game;

import java.util.Date;

import net.dalrezo.level.core.Counter;

public class ScoreEntry {
	final ScoreStore owner;
	private Counter scoreValue;
	public long time;
	
	public ScoreEntry(ScoreStore owner, int score, long time) {
		this.owner = owner;
		this.scoreValue = new Counter();
		setScore(score);
		this.time = time;
	}
	
	public Date getDate() {
		return new Date(this.time);
	}
	
	public long getHash() {
		// CRC32 of the comma-joined values. Example: device "abc", level 3, score 1200 and time
		// 5000 give the CRC of "abc,3,1200,5000".
		return GameUtils.crc32OfString(owner.owner.getDeviceId()
				+ ","
				+ owner.levelNumber
				+ ","
				+ getScore()
				+ ","
				+ this.time);
	}
	
	public void setScore(int score) {
		this.scoreValue.set(score);
	}
	public int getScore() {
		return this.scoreValue.get();
	}

}
