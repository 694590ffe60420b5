package com.ixberel.w1lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ixberel.w1lite.model.ContactInfoResult;
import com.ixberel.w1lite.model.ImageResult;
import com.ixberel.w1lite.model.Person;
import com.ixberel.w1lite.model.Responce;

import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebActivity extends Activity {
	/**
	 * Scheme of page-to-native request URLs; the host part of such a URL names the action.
	 */
	protected static final String SCHEME_APP = "app";
	/**
	 * Dialog ids for showDialog and onCreateDialog. They are a separate numbering from the request
	 * codes, so sharing the value 0 with UPDATE_SETTINGS does not collide.
	 */
	protected static final int NETWORK_ERROR_DIALOG_ID = 0;
	protected static final int CHOOSE_IMAGE_ACTION_DIALOG_ID = 1;
	protected static final int PROGRESS_DIALOG = 3;
	/**
	 * Request code for the wireless settings screen. onActivityResult reloads the home page when
	 * it returns OK and sends no cancel callback for it.
	 */
	protected static final int UPDATE_SETTINGS = 0;
	/**
	 * Action names compared against the host of an app: URL in shouldOverrideUrlLoading.
	 */
	protected static final String QUERY_GET_CONTACTS = "getContacts";
	protected static final String QUERY_GET_IMAGE = "getImage";
	protected static final String QUERY_GET_CONTACT_INFO = "getContactInfo";
	protected static final String QUERY_PARAM_TYPE = "type";
	protected static final String QUERY_PARAM_TYPE_PHONE = "PhoneNumber";
	protected static final String QUERY_PARAM_TYPE_EMAIL = "Email";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	protected static final int REQUEST_CROP = 1;
	protected static final int REQUEST_CONTACT = 2;
	protected static final String QUERY_PARAM_CALLBACK = "callback";
	protected static final String QUERY_STATUS_SUCCESS = "SUCCESS";
	protected static final String QUERY_STATUS_CANCEL = "CANCEL";
	protected static final String QUERY_STATUS_ERROR = "ERROR";
	/**
	 * isHomePage uses only the scheme and host of this URI.
	 */
	private static final Uri HOME_URI = Uri
			.parse("https://m.payments.example/");
	private static final String HOME_URL = "https://m.payments.example/";
	/**
	 * Page-load timeout in milliseconds, which is 30 seconds.
	 */
	static final long TIMEOUT = 30000L;
	protected static final int REQUEST_CONTACT_DETAILS = 3;
	private WebView webview;
	/**
	 * True from onPageStarted until onPageFinished; the timer's onFinish reads it to decide
	 * whether the load timed out.
	 */
	private boolean pageNotLoaded;
	private String bitmapEncoded;
	private CountDownTimer timer;
	/**
	 * Name of the JavaScript function that receives the JSON reply. It is re-read from every
	 * intercepted navigation URL, not only from app: URLs.
	 */
	String callbackName;
	Boolean noCallback = false;
	/**
	 * State of the one request in progress. Each new app: request replaces it, and every result
	 * path fills in its status and result before sending it back.
	 */
	Responce responce ;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call must stay ahead
		// of the layout.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		webview = findViewById(R.id.webview);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportMultipleWindows(false);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setSavePassword(false);
		
		// Screen size in pixels, reported to the server through the user agent.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Stays empty if the package lookup fails, so the user agent then carries only the app
		// name.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String ua = webview.getSettings().getUserAgentString();
		// With a 720x1280 screen the suffix ends in
		// ";ClientResolutionX=720;ClientResolutionY=1280", appended directly after the WebView's
		// default user agent.
		ua += "/ClientApplication="
				+ getString(R.string.app_name)
				+ " "
				+ version
				+ ";ClientPlatform=Android "
				+ Build.VERSION.RELEASE
				+ ";ClientResolutionX="
				+ dm.widthPixels
				+ ";ClientResolutionY="
				+ dm.heightPixels;
		webview.getSettings().setUserAgentString(ua);
		webview.setBackgroundResource(R.drawable.spashscreen);
		// Counts down the 30-second TIMEOUT. Ticks arrive each second but are ignored; only
		// onFinish acts.
		timer = new CountDownTimer(TIMEOUT, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// If onPageFinished already ran, pageNotLoaded is false and the expired timer does
				// nothing.
				if (pageNotLoaded) {
					webview.stopLoading();
					webview.setNetworkAvailable(false);
					showDialog(NETWORK_ERROR_DIALOG_ID);
				}
			}
		};
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The WebView reports progress as 0–100 and the window progress bar uses 0–10000,
				// so 50 becomes 5000.
				setProgress(progress * 100);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				callbackName = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
				// Only sets the flag to true; nothing in this class sets it back to false.
				if (callbackName == null || callbackName.length()==0) {
					noCallback=true;
				}
				// Page requests come in as app://<action>?callback=...&type=...
				if (uri.getScheme().equals(SCHEME_APP)) {
					// App requests are honored only while the current page is on the home scheme
					// and host. Returning true drops the navigation without loading anything.
					if (!isHomePage(view.getUrl())) {
						return true;
					}

					String host = uri.getHost();
					responce = new Responce();
					responce.setSource(host);
					// Repeated type values, such as type=PhoneNumber&type=Email, are kept together
					// as one list under "type". Every other parameter is stored as its single
					// string value.
					List<String> types = uri.getQueryParameters(QUERY_PARAM_TYPE);
					List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "utf8");
					responce.getParams().clear();
					for (NameValuePair nameValuePair : params) {
						String name = nameValuePair.getName();
						if (types!=null && name.equals(QUERY_PARAM_TYPE)) {
							responce.addParam(QUERY_PARAM_TYPE, types);
						} else {
							responce.addParam(name, nameValuePair.getValue());
						}
					}
					if (host.equals(QUERY_GET_IMAGE)) {
						showDialog(CHOOSE_IMAGE_ACTION_DIALOG_ID);
					} else if (host.equals(QUERY_GET_CONTACT_INFO)) {
						// The picker shows phone rows only when the request has exactly one type,
						// PhoneNumber. Otherwise it shows whole contacts, which later decides
						// which branch of onActivityResult handles the pick.
						Uri contactData = Contacts.CONTENT_URI;
						if (types.size()==1 && types.get(0).equals(QUERY_PARAM_TYPE_PHONE)) {
							contactData = CommonDataKinds.Phone.CONTENT_URI;
						}
						Intent i = new Intent(Intent.ACTION_PICK, contactData);		     
						startActivityForResult(Intent.createChooser(i, null), REQUEST_CONTACT);

					} else if (host.equals(QUERY_GET_CONTACTS)) {
						boolean query_email = types.contains(QUERY_PARAM_TYPE_EMAIL);
						boolean query_phones = types.contains(QUERY_PARAM_TYPE_PHONE);
						// The argument order (phones, emails) must match params[0] and params[1]
						// in doInBackground.
						createContactsTask().execute(query_phones, query_email);
					}
					// True tells the WebView not to load the app: URL itself.
					return true;
				} else {
					return false;
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows the same dialog as the timeout.
				showDialog(NETWORK_ERROR_DIALOG_ID);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Restarting the timer on every page start resets the 30-second window for each
				// navigation.
				pageNotLoaded = true;
				setTitle(R.string.loading);
				timer.start();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				pageNotLoaded = false;
				try {
					// Cancelling stops onFinish from firing for a page that has already loaded.
					timer.cancel();
				} catch (Exception e) {
				}
				webview.setVisibility(View.VISIBLE);
				setTitle(webview.getTitle());
				super.onPageFinished(view, url);
			}
			
		});
		// Restores the last page after recreation, for example after a rotation, and falls back to
		// the home page when no URL was saved.
		if (savedInstanceState!=null && savedInstanceState.containsKey("url")) {
			String url = savedInstanceState.getString("url");
			if (url!=null && url.length()>0) {
				webview.loadUrl(url);
			} else {
				webview.loadUrl(HOME_URL);
			}
		} else {
			webview.loadUrl(HOME_URL);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Prevents the timer from calling showDialog after the activity has been destroyed.
		timer.cancel();
		super.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("url", webview.getUrl());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back walks the web history first; only when there is no history does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case PROGRESS_DIALOG:
		// showDialog creates this dialog once and reuses it. The dialog field gives the contacts
		// task access to it, and the task later sets the maximum from the real contact count.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(R.string.retrieving_contacts);
		dialog.setMax(peopleCount);
		result = dialog;
		break;
		case NETWORK_ERROR_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error);
			builder.setNegativeButton(R.string.close, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Closing the error dialog closes the whole activity.
					finish();
				}
			});
			builder.setPositiveButton(R.string.options, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the wireless settings. An OK result reloads the home page through
					// onActivityResult.
					startActivityForResult(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS),
							UPDATE_SETTINGS);
				}
			});
			result = builder.create();
			break;
		case CHOOSE_IMAGE_ACTION_DIALOG_ID:
			AlertDialog.Builder imageSourceBuilder = new AlertDialog.Builder(this);
			imageSourceBuilder.setTitle(R.string.choose_image_source);
			imageSourceBuilder.setItems(R.array.choose_image_action, new OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// width and height come from the getImage query string and serve as both the
					// crop aspect and the output size. For example, width=200&height=100 gives a
					// 2:1 crop returned as 200x100.
					Integer width = Integer.parseInt((String) responce.getParams().get("width"));
					Integer height = Integer.parseInt((String) responce.getParams().get("height"));
					Intent intent;
					switch (item) {
					// Item positions follow the R.array.choose_image_action order: 0 opens the
					// camera and 1 opens the image gallery.
					case 0:
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", width);
						intent.putExtra("aspectY", height);
						intent.putExtra("outputX", width);
						intent.putExtra("outputY", height);
						try {
							// return-data asks for the cropped bitmap in the "data" extra, which
							// the REQUEST_CROP branch of onActivityResult reads.
							intent.putExtra("return-data", true);
							startActivityForResult(Intent.createChooser(intent, null), REQUEST_CROP);
						} catch (ActivityNotFoundException e) {}
						break;
					case 1:
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", width);
						intent.putExtra("aspectY", height);
						intent.putExtra("outputX", width);
						intent.putExtra("outputY", height);
						try {
							intent.putExtra("return-data", true);
							startActivityForResult(Intent.createChooser(intent, null), REQUEST_CROP);
						} catch (ActivityNotFoundException e) {}
						break;
					default:
						break;
					}
				}
			});
			imageSourceBuilder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			// Runs when the user leaves the dialog by the cancel button or by back, and reports
			// CANCEL to the page.
			imageSourceBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					responce.setStatus(QUERY_STATUS_CANCEL);
					String responceString = new Gson().toJson(responce, Responce.class);
					loadJS(callbackName+"(" + responceString + ")");
				}
			});
			
			result = imageSourceBuilder.create();
			break;
		default:	
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.browser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.back:
			webview.goBack();
			result = true;
			break;
		case R.id.forward:
			webview.goForward();
			result = true;
			break;
		case R.id.home:
			webview.loadUrl(HOME_URL);
			result = true;
			break;
		case R.id.refresh:
			webview.reload();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Back and forward are enabled only when the WebView has history in that direction.
		menu.findItem(R.id.back).setEnabled(webview.canGoBack());
		menu.findItem(R.id.forward).setEnabled(webview.canGoForward());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == UPDATE_SETTINGS) {
				webview.loadUrl(HOME_URL);
				return ;
				
			} else  if (requestCode == REQUEST_CROP ) {
				// The cropped bitmap is encoded as JPEG at quality 75, then Base64, and sent as
				// the ImageResult content with status SUCCESS. No callback is sent if there are no
				// extras or no bitmap.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						bitmapEncoded = Base64.encodeBytes(stream.toByteArray());
						ImageResult result = new ImageResult();
						result.setContent(bitmapEncoded);
						responce.setResult(result);
						responce.setSource(QUERY_GET_IMAGE);
						responce.setStatus(QUERY_STATUS_SUCCESS);
						String responceString = new Gson().toJson(responce, Responce.class);
						loadJS(callbackName+"(" + responceString + ")");
					}
				}
				return;
			} else if (requestCode == REQUEST_CONTACT) {
				Intent i = new Intent(this, ViewContactActivity.class);
				// A first path segment of "data" means a phone data row was picked, from the
				// phone-only picker. Any other URI is a contact and goes to ViewContactActivity so
				// the user can choose one of its details.
				List<String> segments = data.getData().getPathSegments();
				
				if (segments.get(0).equals("data")) {
					try {
						Uri contactData = data.getData();
						String resultContactName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
					
						Cursor c = managedQuery(contactData, null, null, null, null);
						startManagingCursor(c);
						if (c.moveToFirst()) {
							// The number comes from the picked row and the display name from the
							// EXTRA_SHORTCUT_NAME extra. An empty number or an exception sends no
							// callback; an exception only writes a log entry.
							int phoneIdx = c.getColumnIndex(CommonDataKinds.Phone.NUMBER);
							String resultPhone = c.getString(phoneIdx);
							if (resultPhone.length()>0) {
								ContactInfoResult result = new ContactInfoResult();
								responce.setStatus(QUERY_STATUS_SUCCESS);
								result.setTitle(resultContactName);
								result.setValue(resultPhone);
								result.setType(QUERY_PARAM_TYPE_PHONE);
								responce.setResult(result );
								String responceString = new Gson().toJson(responce, Responce.class);
								loadJS(callbackName+"(" + responceString + ")");
	
							}
						}
					} catch (Exception e) {
						Log.e("W1", "Failed to get phone data:" + e.getMessage());
					}
				} else {
					i.setData(data.getData());
					startActivityForResult(i, REQUEST_CONTACT_DETAILS);
				}
				return;
			} else if (requestCode == REQUEST_CONTACT_DETAILS) {
				try {
					Uri contactData = data.getData();
					// ViewContactActivity returns the chosen detail as the data URI plus MIME type
					// and number extras. The MIME type decides whether the result is typed as
					// PhoneNumber or Email.
					String type = data.getStringExtra(CommonDataKinds.Phone.MIMETYPE);
					
					ContactInfoResult result = new ContactInfoResult();

					if (Phone.CONTENT_TYPE.equals(type)) {
						result.setType(QUERY_PARAM_TYPE_PHONE);
					} else if (CommonDataKinds.Email.CONTENT_TYPE.equals(type)) {
						result.setType(QUERY_PARAM_TYPE_EMAIL);
					} else {
						responce.setStatus(QUERY_STATUS_ERROR);
					}
					
					String resultContactName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				
					Cursor cursor = managedQuery(contactData, null, null, null, null);
					startManagingCursor(cursor);
					// A non-empty display name sets SUCCESS even after an unknown MIME type set
					// ERROR. Unlike the REQUEST_CONTACT branch, this branch always sends a
					// callback.
					if (cursor.moveToFirst()) {
						int nameFieldColumnIndex = cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
						String person_name = cursor.getString(nameFieldColumnIndex);
						if (person_name.length()>0) {
							responce.setStatus(QUERY_STATUS_SUCCESS);
							result.setTitle(person_name);
							result.setValue(data.getStringExtra(CommonDataKinds.Phone.NUMBER));
							responce.setResult(result );
						}
					}
				} catch (Exception e) {
					Log.e("W1", "Failed to get contact name:" + e.getMessage());
					responce.setStatus(QUERY_STATUS_ERROR);
					responce.setError("Failed to get contact name:" + e.getMessage());
				}
				String responceString = new Gson().toJson(responce, Responce.class);
				loadJS(callbackName + "(" + responceString + ")");
			}
		} else if (resultCode == RESULT_CANCELED && requestCode != UPDATE_SETTINGS) {
			responce.setStatus(QUERY_STATUS_CANCEL);
			String responceString = new Gson().toJson(responce, Responce.class);
			loadJS(callbackName + "(" + responceString + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadJS(String JSCode) {
		if (webview != null) {
			// A javascript: URL runs the code in the page currently loaded, which is how every
			// reply reaches the callback.
			webview.loadUrl("javascript:" + JSCode);
		}
	}

	/**
	 * Returns false for null. Otherwise only scheme and host are compared, so any path on the home
	 * host matches, while the same host over http does not.
	 */
	private static boolean isHomePage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		return HOME_URI.getScheme().equals(page.getScheme())
				&& HOME_URI.getHost().equals(page.getHost());
	}

	/**
	 * Builds the same list as the contacts task, but synchronously on the calling thread and
	 * through managedQuery.
	 */
	protected List<Person> getContacts(Boolean withPhones, Boolean withEmails) {
		Uri contacts = Contacts.CONTENT_URI;
		String[] proj = new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER };
		String[] phonesproj = new String[] { CommonDataKinds.Phone.NUMBER };
		String[] emailsproj = new String[] { CommonDataKinds.Email.DATA };

		// With emails off and phones on, the selection becomes "in_visible_group = '1' AND
		// has_phone_number= 1". With emails on it stays "in_visible_group = '1' " and covers every
		// visible contact.
		String SELECTION = "in_visible_group = '1' ";
		if (withEmails==false) {
			SELECTION += "AND has_phone_number= "+(withPhones  ? "1" : "0");
		}
		Cursor contactsCursor = managedQuery(contacts, proj, SELECTION, null,
				null);
		int nameFieldColumnIndex = contactsCursor
				.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
		int idIndx = contactsCursor.getColumnIndexOrThrow(Contacts._ID);
		List<Person> list = new ArrayList<Person>();
		while (contactsCursor.moveToNext()) {
			String name = contactsCursor.getString(nameFieldColumnIndex);
			Person p = new Person();
			p.setTitle(name);
			Long contact_id = contactsCursor.getLong(idIndx);
			// Selection used for this contact's phone and email rows, for example "contact_id=42".
			String id = Phone.CONTACT_ID + "=" + contact_id;
			Boolean has_phones = contactsCursor.getShort(contactsCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 1;
			// Phones are queried only when the contact has any and phones were requested; the
			// values are added in cursor order.
			if (has_phones && withPhones) {
				
				Cursor phonesCursor = managedQuery(
						CommonDataKinds.Phone.CONTENT_URI, phonesproj, id,
						null, null);
				
			
				while(phonesCursor.moveToNext()){
					int colnum = phonesCursor
							.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER);
					String num = phonesCursor.getString(colnum);
					Person.Value value = Person.newValue();
					value.setTitle(num);
					value.setType(QUERY_PARAM_TYPE_PHONE);
					p.addValue(value );
				}
				phonesCursor.close();
				
			} 
			if (withEmails) {
				Cursor emailsCursor = managedQuery(
						CommonDataKinds.Email.CONTENT_URI, emailsproj, id,
						null, null);
				while(emailsCursor.moveToNext()){
					int colnum = emailsCursor
							.getColumnIndexOrThrow(CommonDataKinds.Email.DATA);
					String email = emailsCursor.getString(colnum);
					Person.Value value = Person.newValue();
					value.setTitle(email);
					value.setType(QUERY_PARAM_TYPE_EMAIL);
					p.addValue(value );
				}
				emailsCursor.close();
			}
			list.add(p);
		}
		contactsCursor.close();
		return list;
	}

	/**
	 * Number of contacts found by the task, used as the progress dialog's maximum.
	 */
	protected int peopleCount = 0;
	ProgressDialog dialog;


	/**
	 * Returns a new task on each call, because an AsyncTask instance can run only once.
	 */
	public AsyncTask<Boolean, Integer, List<Person>> createContactsTask() {
		return new AsyncTask<Boolean, Integer, List<Person>>(){	
			
			@Override
			protected void onPreExecute() {
				// showDialog creates the progress dialog on first use, so the dialog field is set
				// before setProgress runs.
				showDialog(PROGRESS_DIALOG);
				dialog.setProgress(0);
			}
		
			@Override
			protected List<Person> doInBackground(Boolean... params) {
				Uri contacts = Contacts.CONTENT_URI;
				ContentResolver cResolver = getContentResolver();
				String[] proj = new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
						Contacts.HAS_PHONE_NUMBER };
				Boolean withPhones = params[0];
				Boolean withEmails = params[1];
				String[] phonesproj = new String[] { CommonDataKinds.Phone.NUMBER };
				String[] emailsproj = new String[] { CommonDataKinds.Email.DATA };

				String SELECTION = "in_visible_group = '1' ";
				if (withEmails==false) {
					SELECTION += "AND has_phone_number= "+(withPhones  ? "1" : "0");
				}
				Cursor contactsCursor = cResolver.query(contacts, proj, SELECTION, null,
						null);
				int nameFieldColumnIndex = contactsCursor
						.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
				int idIndx = contactsCursor.getColumnIndexOrThrow(Contacts._ID);
				List<Person> list = new ArrayList<Person>();
				// The dialog's maximum becomes the number of contact rows. Each finished contact
				// then publishes 1, so with 40 contacts the bar reaches 40/40.
				peopleCount = contactsCursor.getCount();
				dialog.setMax(peopleCount);
				while (contactsCursor.moveToNext()) {
					String name = contactsCursor.getString(nameFieldColumnIndex);
					Person p = new Person();
					p.setTitle(name);
					Long contact_id = contactsCursor.getLong(idIndx);
					String id = Phone.CONTACT_ID + "=" + contact_id;
					Boolean has_phones = contactsCursor.getShort(contactsCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 1;
					if (has_phones && withPhones) {
						
						Cursor phonesCursor = cResolver.query(
								CommonDataKinds.Phone.CONTENT_URI, phonesproj, id,
								null, null);
						
					
						while(phonesCursor.moveToNext()){
							int colnum = phonesCursor
									.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER);
							String num = phonesCursor.getString(colnum);
							Person.Value value = Person.newValue();
							value.setTitle(num);
							value.setType(QUERY_PARAM_TYPE_PHONE);
							p.addValue(value );
						}
						phonesCursor.close();
						
					} 
					if (withEmails) {
						Cursor emailsCursor = cResolver.query(
								CommonDataKinds.Email.CONTENT_URI, emailsproj, id,
								null, null);
						while(emailsCursor.moveToNext()){
							int colnum = emailsCursor
									.getColumnIndexOrThrow(CommonDataKinds.Email.DATA);
							String email = emailsCursor.getString(colnum);
							Person.Value value = Person.newValue();
							value.setTitle(email);
							value.setType(QUERY_PARAM_TYPE_EMAIL);
							p.addValue(value );
						}
						emailsCursor.close();
					}
					list.add(p);
					publishProgress(1);
				}
				contactsCursor.close();
				return list;
			}
			
			@Override
			protected void onPostExecute(List<Person> result) {
				// Runs on the UI thread. It keeps whatever status responce already has, closes the
				// progress dialog, and then calls the page's callback.
				responce.setResult(result);
				String responceString = new Gson().toJson(responce, Responce.class);
				dismissDialog(PROGRESS_DIALOG);
				loadJS(callbackName + "(" + responceString + ")");
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.incrementProgressBy(values[0]);
			}
		};
	}

}
