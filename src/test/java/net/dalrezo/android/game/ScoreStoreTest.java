/*
 * Checks ScoreStore's in-memory lists, its properties-file round trip, and the submit and share
 * links built from a stored score. host builds an ArcadeHost with isPremium forced either way,
 * since only premium keeps high scores. Entries are made as ScoreEntry(store, score, time).
 */
package net.dalrezo.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.arcade.ArcadeActivity;
import app.arcade.ArcadeHost;
import net.dalrezo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {
	private static AppHost host(final boolean premium) {
		AppHost host = new ArcadeHost(RuntimeEnvironment.getApplication()) {
			@Override
			public boolean isPremium() {
				return premium;
			}
		};
		host.loadSettings();
		return host;
	}

	private static int score(java.util.List list, int index) {
		return ((ScoreEntry) list.get(index)).getScore();
	}

	@Test
	public void addScoreTrimsRecentNewestFirstAndPlacesHighAfterTies() {
		ScoreStore store = new ScoreStore(host(true), 1);
		store.addScore(new ScoreEntry(store, 80, 1));
		store.addScore(new ScoreEntry(store, 80, 2));
		store.addScore(new ScoreEntry(store, 90, 3));
		store.addScore(new ScoreEntry(store, 10, 4));
		// Recent keeps three, newest first: 10 (time 4) at the front and 80 (time 2) last, so the
		// oldest entry, time 1, is dropped.
		assertEquals(3, store.getRecentScores().size());
		assertEquals(10, score(store.getRecentScores(), 0));
		assertEquals(80, score(store.getRecentScores(), 2));
		// The high list holds a single entry here, the 90 at time 3.
		assertEquals(1, store.getHighScores().size());
		assertEquals(3, ((ScoreEntry) store.getHighScores().get(0)).time);

		ScoreStore unpaid = new ScoreStore(host(false), 1);
		unpaid.addScore(new ScoreEntry(unpaid, 90, 1));
		// Without premium no high score is kept.
		assertEquals(0, unpaid.getHighScores().size());
	}

	@Test
	public void savedScoresLoadBackAndATamperedOneIsDropped() throws Exception {
		AppHost host = host(true);
		ScoreStore store = new ScoreStore(host, 2);
		store.addScore(new ScoreEntry(store, 120, 1000));
		store.addScore(new ScoreEntry(store, 340, 2000));
		store.save();
		ScoreStore loaded = new ScoreStore(host, 2);
		loaded.load();
		assertEquals(2, loaded.getRecentScores().size());
		// Loading gives entries back newest first, with their times intact.
		assertEquals(340, score(loaded.getRecentScores(), 0));
		assertEquals(2000, ((ScoreEntry) loaded.getRecentScores().get(0)).time);
		assertEquals(340, score(loaded.getHighScores(), 0));

		File file = store.getFile();
		// Each level has its own file, named after its id.
		assertEquals("2.properties", file.getName());
		// ISO-8859-1 is the encoding of a properties file, so the bytes round-trip unchanged apart
		// from the edit.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		// recentScore.1 is the older entry, 120; changing its score no longer matches what was
		// saved with it, so load drops it.
		Files.write(file.toPath(), text.replace("recentScore.1.score=120", "recentScore.1.score=999").getBytes(StandardCharsets.ISO_8859_1));
		// Loading again replaces the lists instead of adding to them: one entry remains, not
		// three.
		loaded.load();
		assertEquals(1, loaded.getRecentScores().size());
		assertEquals(340, score(loaded.getRecentScores(), 0));
	}

	@Test
	public void saveAndShareOpenTheServersPages() {
		ArcadeActivity activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		AppHost host = activity.getGameApp();
		ScoreStore store = new ScoreStore(host, 2);
		store.addScore(new ScoreEntry(store, 777, 5000000));
		store.save();
		activity.findViewById(R.id.startGameButton).performClick();
		((ViewGroup) ((ViewGroup) activity.getScreen().getView()).getChildAt(0)).getChildAt(1).performClick();

		// The score screen opened above holds the submit and share buttons.
		activity.findViewById(R.id.submitButton).performClick();
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, post.getAction());
		String url = post.getDataString();
		// dt is the entry time divided by 1000, so 5000000 gives 5000; sc is the score and lid the
		// level id.
		assertTrue(url, url.startsWith("http://localhost:8080/cmd/postSc?gid=1&v=1.0&lid=2&arid=" + host.getAridString() + "&dt=5000&sc=777&ha="));
		// dh carries level 2's data hash from the game data, the CRC32 that LevelTest checks.
		assertTrue(url, url.contains("&dh=" + host.getGameData().getLevels().findLevel(2).getDataHash() + "&tt=1"));

		activity.findViewById(R.id.shareButton).performClick();
		url = shadowOf(activity).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("http://localhost:8080/cmd/jump?gid=1&v=1.0&arid="));
		// Share uses the jump command with tgt=7 and the same level id.
		assertTrue(url, url.contains("&tgt=7&") && url.contains("&lid=2&"));
	}
}
