/*
 * Watches each WebView page load with its own one-shot Timer. onPageStarted cancels any earlier
 * timer, records the view and URL, and schedules a task for timeoutMillis later. onPageFinished
 * clears the URL and cancels the timer. The static accessors expose the view, the URL still
 * loading and the main-looper handler to code outside the instance.
 */
package ch.datatrans.payment.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

/**
 * A WebViewClient that reports a page still loading after the timeout as error -8 (timeout),
 * through TimeoutTask on a timer and ReceivedErrorTask on the main thread.
 */
class TimeoutWebViewClient extends WebViewClient {
	private final long timeoutMillis;
	/**
	 * Bound to the main looper, so work posted through it runs on the UI thread whatever thread
	 * the timer fires on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WebView webView;
	private String loadingUrl;
	private Timer timer;

	TimeoutWebViewClient(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Cancelling first means a new page start replaces the earlier load's timeout rather than
		// leaving two timers running.
		cancelTimer(this);
		webView = view;
		loadingUrl = url;
		timer = new Timer();
		timer.schedule(new TimeoutTask(this), timeoutMillis);
	}

	@Override
	public synchronized void onPageFinished(WebView view, String url) {
		// Once the page is done, getLoadingUrl returns null, even to a timer task that has already
		// started.
		loadingUrl = null;
		cancelTimer(this);
	}

	static WebView getWebView(TimeoutWebViewClient client) {
		return client.webView;
	}

	/**
	 * Being static, this locks the class object, not the client, so it shares no lock with
	 * onPageStarted or onPageFinished.
	 */
	static synchronized void cancelTimer(TimeoutWebViewClient client) {
		if (client.timer != null) {
			client.timer.cancel();
			client.timer = null;
		}
	}

	static String getLoadingUrl(TimeoutWebViewClient client) {
		return client.loadingUrl;
	}

	static Handler getHandler(TimeoutWebViewClient client) {
		return client.handler;
	}
}
