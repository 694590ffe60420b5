/*
 * Drives the launcher activity through Session and checks the printed event lines. The tests cover
 * start-up settings, link loading, the options menu following history, the back key, network
 * errors, the load timeout, rotation, off-site requests and image picking. play builds a fresh
 * Session for each call and keeps it in the shared static field, so tests read state from session
 * after playing. answer pulls the callback's JSON out of the output and is shared with
 * ContactsTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixberel.w1lite.R;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing and getImage, played through WebActivity as the start plays them. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	static Session session;

	/** Plays the lines on a new session and returns what they printed. */
	static String play(String... lines) throws Exception {
		// Session.print writes to the newest Session, so this one replaces any left by an earlier
		// play.
		session = new Session(false);
		// Lines printed while the activity opens are left out; a test that needs them reads
		// session.out.
		int start = session.out.length();
		for (String line : lines) {
			session.play(line);
		}
		return session.out.substring(start);
	}

	/** The JSON that the page's callback got last. */
	static JsonObject answer(String out) {
		// The prefix load javascript: is 16 characters; after it, the callback name, its opening
		// parenthesis and the final closing one are cut off, so f({"status":...}) yields
		// {"status":...}.
		String call = out.substring(out.lastIndexOf("load javascript:") + 16).trim();
		return JsonParser.parseString(call.substring(call.indexOf('(') + 1, call.length() - 1)).getAsJsonObject();
	}

	@Test
	public void startLoadsHomeWithUserAgentSplashAndTitles() throws Exception {
		play("done Home");
		// Opening the activity prints the home load and the loading title, and done prints the
		// page title.
		assertEquals("load https://m.payments.example/\ntitle Loading…\ntitle Home\n", session.out.toString());
		assertTrue(session.web().getSettings().getUserAgentString().matches(
				".*/ClientApplication=W1 Lite 1\\.0;ClientPlatform=Android 15;ClientResolutionX=\\d+;ClientResolutionY=\\d+"));
		assertEquals(R.drawable.spashscreen, shadowOf(session.web().getBackground()).getCreatedFromResId());
		assertFalse("passwords kept in plain text", session.web().getSettings().getSavePassword());
	}

	@Test
	public void linkLoadsInWebView() throws Exception {
		assertEquals("title Home\nload https://other.example/a\ntitle Loading…\n",
				play("done Home", "go https://other.example/a"));
	}

	@Test
	public void menuFollowsHistory() throws Exception {
		// menu back first, with no history, prints the menu with Back disabled and then an error
		// line, since Session refuses disabled items.
		String out = play("menu back", "go https://m.payments.example/pay", "menu back", "menu forward", "menu home",
				"menu refresh");
		assertTrue(out, out.startsWith("menu Back (disabled) Forward (disabled) Home Refresh\nerror menu back"));
		// After pay, back loads home and enables Forward; forward returns to pay; home loads the
		// home URL and refresh reloads it, both keeping Back enabled.
		assertTrue(out, out.endsWith("load https://m.payments.example/pay\n"
				+ "menu Back Forward (disabled) Home Refresh\nload https://m.payments.example/\n"
				+ "menu Back (disabled) Forward Home Refresh\nload https://m.payments.example/pay\n"
				+ "menu Back Forward (disabled) Home Refresh\nload https://m.payments.example/\n"
				+ "menu Back Forward (disabled) Home Refresh\nload https://m.payments.example/\n"));
	}

	@Test
	public void backKeyGoesBackThenLeaves() throws Exception {
		// The second back, with no history left, finishes the activity, and nothing prints after
		// the finish even 31 seconds on.
		assertTrue(play("go https://m.payments.example/pay", "key back", "key back", "wait 31")
				.endsWith("pay\nload https://m.payments.example/\nfinish WebActivity\n"));
	}

	@Test
	public void networkErrorOffersSettingsAndClose() throws Exception {
		String dialog = "dialog Network error: The page could not be loaded. Check the network connection."
				+ " [Options] [Close]\n";
		// Options opens the wireless settings and the home page loads again when they return;
		// Close finishes the activity.
		assertEquals(dialog + "start android.settings.WIRELESS_SETTINGS\nload https://m.payments.example/\n"
				+ dialog + "finish WebActivity\n",
				play("fail", "dialog positive", "reply ok", "fail", "dialog negative"));
	}

	@Test
	public void timeoutStopsLoadingWithErrorDialog() throws Exception {
		// The timeout falls after 29 and by 30 seconds: a page done within 29 seconds prints no
		// error, while a load left 30 seconds shows the error dialog.
		assertEquals("title Home\n", play("wait 29", "done Home", "wait 31"));
		assertTrue(play("done Home", "go https://m.payments.example/pay", "wait 29", "wait 1").endsWith(
				"title Loading…\ndialog Network error: The page could not be loaded. Check the network connection."
				+ " [Options] [Close]\n"));
	}

	@Test
	public void turnLoadsThePageShown() throws Exception {
		// Rotation recreates the activity, which loads the page shown, here the pay page, not
		// home.
		assertTrue(play("go https://m.payments.example/pay", "rotate", "done Pay", "wait 31")
				.endsWith("pay\nload https://m.payments.example/pay\ntitle Pay\n"));
	}

	@Test
	public void requestFromOffSitePageDoesNothing() throws Exception {
		assertEquals("load https://other.example/\n", play("go https://other.example/",
				"go app://getImage?callback=f&width=2&height=3", "go app://getContacts?callback=f&type=Email"));
	}

	@Test
	public void getImageAnswersJpegOrCancel() throws Exception {
		String out = play("go app://getImage?callback=f&width=10&height=20", "dialog 0", "reply photo 10x20");
		// dialog 0 picks Camera, whose capture intent asks for a crop at the requested size and
		// aspect, returned as data.
		assertTrue(out, out.startsWith("dialog Choose image source items: Camera, Gallery [Cancel]\n"
				+ "start android.intent.action.CHOOSER android.intent.extra.INTENT=[android.media.action.IMAGE_CAPTURE"
				+ " aspectX=10 aspectY=20 crop=true outputX=10 outputY=20 return-data=true]\nload javascript:f({"));
		JsonObject answer = answer(out);
		assertEquals("SUCCESS", answer.get("status").getAsString());
		byte[] jpeg = Base64.getDecoder().decode(answer.getAsJsonObject("result").get("content").getAsString());
		// The decoded content starts with the JPEG start-of-image marker 0xFFD8.
		assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);

		out = play("go app://getImage?callback=f&width=10&height=20", "dialog 1", "reply cancel");
		// dialog 1 picks Gallery, which uses GET_CONTENT for images with the same crop extras.
		assertTrue(out, out.contains("[android.intent.action.GET_CONTENT type=image/* aspectX=10"));
		assertEquals("CANCEL", answer(out).get("status").getAsString());
		assertEquals("CANCEL", answer(play("go app://getImage?callback=f&width=1&height=1", "dialog negative"))
				.get("status").getAsString());
	}
}
