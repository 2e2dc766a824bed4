/*
 * Per-level score storage with a recent list and a high-score list, kept in one properties file
 * per level number. load replaces each list with the entries whose stored hash matches. save
 * writes both lists and a version key to the file in one step. addScore changes only the lists in
 * memory, so save must follow to persist them.
 */
package net.dalrezo.android.game;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import net.dalrezo.android.game.announce.ListUtil;

public class ScoreStore {
	
	public static final String TAG = ScoreStore.class.getSimpleName();
	
	AppHost owner;
	int levelNumber;
	
	public ScoreStore(AppHost owner, int levelNumber) {
		this.owner = owner;
		this.levelNumber = levelNumber;
	}
	
	private ArrayList recentScores = new ArrayList();
	public ArrayList getRecentScores() {
		return recentScores;
	}
	
	private ArrayList highScores = new ArrayList();
	public ArrayList getHighScores() {
		return highScores;
	}
	
	protected File getFile() {
		File dataDir = owner.getContext().getDir("levelScores", Context.MODE_PRIVATE);
		// Example: level 3 is stored in "3.properties" inside the app's private levelScores
		// directory.
		return new File(dataDir, String.format("%d.properties", levelNumber));
	}
	
	public void load() {
		File scoresFile = getFile();
		// If the file is missing, both lists keep their current contents.
		if (scoresFile.exists()) {
			try {
				Properties props = new Properties();
				FileInputStream is = new FileInputStream(scoresFile);
				try {
					props.load(is);
				} finally {
					is.close();
				}
				// A missing key makes parsing throw and stops loading. If recentScore parses but
				// highScore fails, recentScores is already replaced while highScores keeps its old
				// contents.
				readList(props, recentScores, "recentScore");
				readList(props, highScores, "highScore");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void readList(Properties props, ArrayList list, String prefix) {
		list.clear();
		int n = Integer.parseInt(props.getProperty(prefix+".num"));
		for (int i = 0; i < n; ++i) {
			int score = Integer.parseInt(props.getProperty(prefix+"."+i+".score"));
			long time = Long.parseLong(props.getProperty(prefix+"."+i+".time"));
			long hash = Long.parseLong(props.getProperty(prefix+"."+i+".hash"));
			
			ScoreEntry entry = new ScoreEntry(this, score, time);
			
			// A mismatched entry is logged and skipped, while the other entries are still kept.
			if (entry.getHash() == hash) {
				list.add(entry);
			} else {
				this.owner.log(TAG, "score hash doesn't match: " + prefix + i);
			}
		}
	}
	
	public void save() {
		File scoresFile = getFile();
		Properties props = new Properties();
		try {
			// load never reads this version key.
			props.setProperty("levelScoresVersion", Integer.toString(1));
			writeList(props, recentScores, "recentScore");
			writeList(props, highScores, "highScore");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PropertiesWriter.store(props, baos);
			baos.close();
			// The file is written in one call from the bytes already built in memory.
			ListUtil.writeFileAtomic(scoresFile, baos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void writeList(Properties props, ArrayList list, String prefix) {
		int n = list.size();
		// Keys look like "highScore.num", "highScore.0.score", "highScore.0.time" and
		// "highScore.0.hash".
		props.setProperty(prefix+".num", Integer.toString(n));
		for (int i = 0; i < n; ++i) {
			ScoreEntry entry = (ScoreEntry)list.get(i);
			props.setProperty(prefix+"."+i+".score", Integer.toString(entry.getScore()));
			props.setProperty(prefix+"."+i+".time", Long.toString(entry.time));
			props.setProperty(prefix+"."+i+".hash", Long.toString(entry.getHash()));
		}
	}
	
	public void addScore(ScoreEntry entry) {
		// Newest entry first. Only one entry is dropped per add, so the list must not already be
		// over getRecentScoreCount.
		recentScores.add(0, entry);
		if (recentScores.size() > owner.getRecentScoreCount()) {
			recentScores.remove(recentScores.size() - 1);
		}
		
		// k ends just after the last leading entry scoring at least the new score, so ties go
		// after existing equal scores. Example: for [900,500,500,100], a new 500 gives k=3 and
		// goes before 100.
		int n = highScores.size();
		int k = 0;
		for (int i = 0; i < n; ++i) {
			ScoreEntry e = (ScoreEntry) highScores.get(i);
			int s = e.getScore();
			if (s < entry.getScore()) {
				break;
			}
			k = i + 1;
		}
		// getVariantIndex() caps both the insert position and the list length. Example: with a cap
		// of 3, a full list and k=1, the insert makes 4 entries and the last one is dropped.
		if (k < owner.getVariantIndex()) {
			
			highScores.add(k, entry);
			if (n + 1 > owner.getVariantIndex()) {
				highScores.remove(highScores.size() - 1);
			}
		}
	}
	
}
