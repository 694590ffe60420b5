/*
 * Stand-in for the web view: Robolectric's WebView shadow, extended so that a javascript: URL runs in the
 * page on screen (it is printed, and the page's URL and history stay), and other URLs are printed and
 * become the page on screen, whose loading starts as the app's WebViewClient is told.
 */
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class BrowserShadow extends ShadowWebView {
	@RealObject
	private WebView web;
	/** The title of the page on screen, once the session says it has loaded. */
	String title;

	@Override
	@Implementation
	protected void loadUrl(String url) {
		Session.print("load " + url);
		if (!url.startsWith("javascript:")) {
			pushEntryToHistory(url);
			started();
		}
	}

	@Override
	@Implementation
	protected void goBack() {
		super.goBack();
		reloaded();
	}

	@Override
	@Implementation
	protected void goForward() {
		super.goForward();
		reloaded();
	}

	@Override
	@Implementation
	protected void reload() {
		super.reload();
		reloaded();
	}

	@Override
	@Implementation
	protected String getTitle() {
		return title;
	}

	private void reloaded() {
		Session.print("load " + getUrl());
		started();
	}

	private void started() {
		title = null;
		getWebViewClient().onPageStarted(web, getUrl(), null);
	}
}
