/*
 * Runs the announcement check end to end against an HTTP server started on this machine for each
 * test. serve writes the reply JSON and a banner image into a temporary folder, starts the server
 * on a free port and stores its URL in the settings before the activity is built, so the check
 * that starts with the activity reaches it. checked waits for the manager's background fetch and
 * then idles the main looper so the popup and banner updates run; stop shuts the server down after
 * each test.
 */
package net.dalrezo.android.game.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.arcade.ArcadeActivity;
import net.dalrezo.android.R;
import stubserver.AnnounceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Announcement checks against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
	/**
	 * %d takes the popup id; "bad" holds "30s", which is not a number, and the banner revision is
	 * hex 1a.
	 */
	private static final String REPLY = "{\"interval\": \"3600\", \"settings\": {\"refresh\": \"30\", \"bad\": \"30s\"},"
			+ " \"popup\": [\"popup\", \"6\", \"%d\", \"0\", \"News\", \"A new level\", [[\"Open\", \"http://localhost/x\"], [\"Close\", \"\"]]],"
			+ " \"images\": {\"banner\": [\"image\", \"banner.png\", \"banner\", \"1a\"]}}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File reply;
	private AnnounceServer server;
	private ArcadeActivity activity;

	private void writeReply(int popupId) throws Exception {
		Files.write(reply.toPath(), String.format(REPLY, popupId).getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void serve() throws Exception {
		reply = folder.newFile("reply.json");
		writeReply(5);
		// The server serves other paths from the reply file's folder, so the banner is copied next
		// to reply.json under the name the reply lists.
		Files.copy(new File("src/main/res/drawable/msg2.png").toPath(), new File(folder.getRoot(), "banner.png").toPath());
		// Port 0 takes any free port, which getPort reads back.
		server = new AnnounceServer(reply, 0);
		server.start();
		// Written straight to the settings preferences before the activity exists, so its first
		// check already uses this server.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
		activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private AnnounceManager checked() throws Exception {
		AnnounceManager manager = activity.getAnnounceManager();
		// Polls running every 10 ms for up to 500 tries, about 5 s, and then moves on even if the
		// fetch has not ended.
		for (int i = 0; i < 500 && manager.running; ++i) {
			Thread.sleep(10);
		}
		// Results handed to the main thread, such as the popup dialog, run only when the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the banner file as the app does
	public void checkShowsThePopupSavesTheStatusAndTheBanner() throws Exception {
		AnnounceManager manager = checked();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertEquals("A new level", shadowOf(dialog).getMessage().toString());
		// The Close button goes to the negative slot, and Open, the first button, to the positive
		// one.
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost/x", shadowOf(activity).getNextStartedActivity().getDataString());

		assertTrue(manager.getStatusFile().isFile());
		// The cached banner's name pads the hex revision to eight digits, so 1a gives
		// banner.0000001a.
		assertTrue(AnnounceView.getCacheFile(manager.getCacheDir(), "banner.0000001a").isFile());
		assertEquals(30, manager.getIntSetting("refresh", 0));
		// An unparsable value gives the default, so "30s" yields 7.
		assertEquals(7, manager.getIntSetting("bad", 7));
		assertEquals(2, manager.getVersion());

		// The check may end before the menu first reaches the window: whenever the banner loads, once
		// the menu shows again it holds the served image (msg2.png, 120 wide), not the 320-wide default.
		ImageView banner = (ImageView) ((ViewGroup) activity.findViewById(R.id.topBannerSpace)).getChildAt(0);
		activity.showLevel(activity.getGameView());
		activity.showGame();
		assertEquals(120, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void noFetchInsideTheWindowAndAFailedFetchKeepsTheStatus() throws Exception {
		AnnounceManager manager = checked();
		writeReply(6);
		// Right after a check, the 3600 s interval puts nextCheck in the future, so this call
		// fetches nothing and running stays false.
		manager.checkAnnounce();
		assertFalse(manager.running);
		// Setting nextCheck to 0 and saving it lets the next call fetch.
		manager.status.nextCheck = 0;
		manager.saveStatus();
		server.stop();
		// With the server stopped the fetch fails, and the saved status still has popup id 5 and
		// version 2.
		manager.checkAnnounce();
		manager = checked();
		manager.loadStatus();
		assertEquals(5, ListUtil.getInt(manager.status.popupData, 2));
		assertEquals(2, manager.getVersion());

		server = new AnnounceServer(reply, 0);
		server.start();
		// The new server listens on a new port, so the URL is stored again through the game's
		// settings.
		activity.getGameApp().getSettings().saveString("server_url", "http://localhost:" + server.getPort() + "/");
		ShadowAlertDialog.reset();
		// nextCheck is still 0 after the failed fetch, so this call fetches and stores popup id 6;
		// no dialog is shown on this path.
		manager.checkAnnounce();
		checked();
		assertEquals(6, ListUtil.getInt(manager.status.popupData, 2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
