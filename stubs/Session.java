/*
 * Stand-in for the user, the page and the other apps: opens the manifest's launcher activity under
 * Robolectric, plays session lines on it (see README.md) and prints what the app does, a line an event.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberel.w1lite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Session {
	private static Session current;
	/** All that the session printed. */
	final StringBuilder out = new StringBuilder();
	private final boolean echo;
	private final List<Runnable> background = new ArrayList<Runnable>();
	private final ContentResolver resolver;
	private ActivityController<? extends Activity> controller;
	private Activity card;
	private IntentForResult request;
	private Dialog dialog;
	private CharSequence title;
	private boolean finished;
	private long contactId;

	/** Opens the launcher activity; echo prints each line to standard output too. */
	public Session(boolean echo) throws ClassNotFoundException {
		current = this;
		this.echo = echo;
		// AsyncTask work is queued and runs on the test thread when settle drains it, not on a
		// background thread as on a device.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
		settle();
	}

	static void print(String line) {
		current.out.append(line).append('\n');
		if (current.echo) {
			System.out.println(line);
		}
	}

	Activity activity() {
		return controller.get();
	}

	WebView web() {
		return (WebView) activity().findViewById(R.id.webview);
	}

	/** Plays one session line; one that cannot be played is printed as an error. */
	public void play(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		try {
			String[] words = line.split(" ", 2);
			act(words[0], words.length > 1 ? words[1] : "");
			settle();
		} catch (Exception e) {
			print("error " + line + ": " + e);
		}
	}

	private void act(String action, String arg) throws Exception {
		WebView web = web();
		BrowserShadow browser = Shadow.extract(web);
		WebViewClient client = browser.getWebViewClient();
		switch (action) {
		case "contact":
			ContentValues contact = new ContentValues();
			contact.put(Contacts.DISPLAY_NAME, arg.replaceFirst(" star$", ""));
			contact.put(Contacts.STARRED, arg.endsWith(" star") ? 1 : 0);
			contactId = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, contact));
			break;
		case "phone":
		case "email":
			String[] typeAndValue = arg.split(" ", 2);
			ContentValues data = new ContentValues();
			data.put(Data.CONTACT_ID, contactId);
			data.put(Data.MIMETYPE, action.equals("phone") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
			data.put(Data.DATA2, Integer.parseInt(typeAndValue[0]));
			data.put(Data.DATA1, typeAndValue[1]);
			resolver.insert(Data.CONTENT_URI, data);
			break;
		case "go":
			if (!client.shouldOverrideUrlLoading(web, arg)) {
				web.loadUrl(arg);
			}
			break;
		case "done":
			browser.title = arg;
			// The page finishes only when a done line says so, with the title that line gives.
			client.onPageFinished(web, web.getUrl());
			break;
		case "fail":
			// Every fail line reports a host lookup error with the same description, whatever page
			// is loading.
			client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", web.getUrl());
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
			break;
		case "menu":
			RoboMenu menu = new RoboMenu(activity());
			activity().onCreateOptionsMenu(menu);
			activity().onPrepareOptionsMenu(menu);
			StringBuilder items = new StringBuilder("menu");
			MenuItem picked = null;
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				items.append(' ').append(item.getTitle()).append(item.isEnabled() ? "" : " (disabled)");
				picked = item.getTitle().toString().equalsIgnoreCase(arg) ? item : picked;
			}
			print(items.toString());
			if (picked == null || !picked.isEnabled()) {
				throw new IllegalArgumentException("no enabled item " + arg);
			}
			activity().onOptionsItemSelected(picked);
			break;
		case "key":
			if (!arg.equals("back")) {
				throw new IllegalArgumentException("no key " + arg);
			}
			if (dialog != null) {
				dialog.onBackPressed();
			} else if (card != null) {
				card.onBackPressed();
			} else if (activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
				activity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK,
						0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
			}
			break;
		case "rotate":
			// recreate rebuilds the activity under the same configuration, so the orientation
			// itself does not change.
			controller.recreate();
			break;
		case "dialog":
			if (dialog == null) {
				throw new IllegalStateException("no dialog on screen");
			}
			if (arg.equals("back")) {
				dialog.onBackPressed();
			} else if (arg.equals("positive") || arg.equals("negative")) {
				((AlertDialog) dialog).getButton(arg.equals("positive") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
			} else {
				ShadowAlertDialog alert = Shadow.extract(dialog);
				alert.clickOnItem(Integer.parseInt(arg));
			}
			break;
		case "reply":
			reply(arg.split(" ", 2));
			break;
		case "tap":
			ListView rows = (ListView) card.findViewById(R.id.contact_data);
			int row = Integer.parseInt(arg);
			rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
			break;
		default:
			throw new IllegalArgumentException("no such action");
		}
	}

	private void reply(String[] words) {
		if (request == null) {
			throw new IllegalStateException("no app to reply");
		}
		int result = Activity.RESULT_OK;
		Intent data = null;
		if (words[0].equals("ok")) {
			data = words.length > 1 ? new Intent(null, Uri.parse(words[1])) : null;
		} else if (words[0].equals("photo")) {
			String[] size = words[1].split("x");
			// The photo reply returns a blank bitmap of the given size in the data extra.
			data = new Intent().putExtra("data", Bitmap.createBitmap(Integer.parseInt(size[0]),
					Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
		} else if (words[0].equals("cancel")) {
			result = Activity.RESULT_CANCELED;
		} else {
			throw new IllegalArgumentException("no such reply");
		}
		answer(result, data);
	}

	/** The app that WebActivity started last comes back with this result. */
	private void answer(int result, Intent data) {
		IntentForResult answered = request;
		request = null;
		shadowOf(activity()).receiveResult(answered.intent, result, data);
	}

	/** Runs what the app left for later (background tasks, the main looper), printing what came of it. */
	private void settle() throws ClassNotFoundException {
		report();
		while (!background.isEmpty()) {
			background.remove(0).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	private void report() throws ClassNotFoundException {
		if (card != null && card.isFinishing()) {
			print("finish " + card.getLocalClassName());
			answer(shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
			card = null;
		}
		Activity activity = activity();
		if (!activity.getTitle().equals(title)) {
			title = activity.getTitle();
			print("title " + title);
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest.isShowing() && latest != dialog) {
			print(describe(latest));
		}
		dialog = latest != null && latest.isShowing() ? latest : null;
		IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			print("start " + describe(started.intent));
			request = started;
			// Intents without a component, such as choosers and pickers, run nothing; they wait
			// until a reply line answers them.
			if (started.intent.getComponent() != null) {
				// The card is built and resumed while WebActivity stays resumed, whereas on a
				// device the caller is paused while the started activity is in front.
				card = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
				print(describe(card));
			}
		}
		if (activity.isFinishing() && !finished) {
			print("finish " + activity.getLocalClassName());
			controller.pause().stop().destroy();
		}
		finished = activity.isFinishing();
	}

	private static String describe(Dialog dialog) {
		ShadowAlertDialog alert = Shadow.extract(dialog);
		StringBuilder s = new StringBuilder("dialog ").append(alert.getTitle());
		if (alert.getMessage() != null && alert.getMessage().length() > 0) {
			s.append(": ").append(alert.getMessage());
		}
		ListView list = ((AlertDialog) dialog).getListView();
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? " items: " : ", ").append(list.getAdapter().getItem(i));
		}
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				s.append(" [").append(button.getText()).append(']');
			}
		}
		return s.toString();
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null) {
			s.append(' ').append(intent.getComponent().getShortClassName());
		}
		if (intent.getData() != null) {
			s.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			s.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				s.append(' ').append(key).append('=')
						.append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
			}
		}
		return s.toString();
	}

	private static String describe(Activity card) {
		StringBuilder s = new StringBuilder("card ").append(((TextView) card.findViewById(R.id.name)).getText());
		s.append(((CheckBox) card.findViewById(R.id.star)).isChecked() ? " (starred)" : "");
		ListView rows = (ListView) card.findViewById(R.id.contact_data);
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, rows);
			s.append(" | ").append(i).append(": ").append(((TextView) row.findViewById(android.R.id.text1)).getText())
					.append(' ').append(((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		if (adapter.isEmpty()) {
			s.append(" | ").append(((TextView) card.findViewById(R.id.emptyText)).getText());
		}
		return s.toString();
	}
}
