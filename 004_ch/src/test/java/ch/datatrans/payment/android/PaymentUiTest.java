/*
 * Robolectric tests of the payment UI pieces: the reference-counted progress dialog, the dialog
 * key and click listeners that end the activity, the WebView client's load timeout, and
 * state-listener fan-out. Main-looper work runs only when a test idles the shadow looper, so each
 * test idles it before asserting.
 */
package ch.datatrans.payment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import ch.datatrans.payment.ProcessStateChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentUiTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void progressDialogShowsOnFirstAcquireAndHidesAfterTheLastRelease() {
        DelayedProgressDialog progress = new DelayedProgressDialog(activity, "Processing");
        progress.acquire();
        progress.acquire();
        ShadowLooper.idleMainLooper();
        assertTrue(progress.getDialog().isShowing());

        // After the first release one holder remains, so the dialog stays up even a second later.
        progress.release();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(progress.getDialog().isShowing());
        progress.release();
        // After the last release the dialog lingers for 300 ms: at 299 ms it still shows, and one
        // more millisecond hides it.
        ShadowLooper.idleMainLooper(299, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(progress.getDialog().isShowing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(progress.getDialog().isShowing());
    }

    @Test
    public void dialogButtonsReachTheController() {
        PaymentController controller = new PaymentController(activity);
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("error").show();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // Key code 4 is KEYCODE_BACK. With PaymentDialogs built with false the key is not
        // consumed: onKey returns false, the dialog stays and the activity keeps running.
        assertFalse(new BackKeyListener(new PaymentDialogs(controller, false), dialog).onKey(dialog, 4, back));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With true the listener consumes the key, dismisses the dialog and finishes the activity
        // with RESULT_CANCELED.
        assertTrue(new BackKeyListener(new PaymentDialogs(controller, true), dialog).onKey(dialog, 4, back));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Each click listener gets a fresh activity, so isFinishing reflects that listener alone
        // and not the finish above.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        new PositiveClickListener(new PaymentDialogs(new PaymentController(other), true)).onClick(null, 0);
        assertTrue(other.isFinishing());
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        new RetryClickListener(new PaymentDialogs(new PaymentController(third), true)).onClick(null, 0);
        assertTrue(third.isFinishing());
    }

    @Test
    public void aPageStillLoadingAfterTheTimeoutIsReportedAsErrorMinus8() throws Exception {
        List<Integer> errors = new ArrayList<>();
        // A 20 ms timeout; the override collects error codes instead of acting on them.
        TimeoutWebViewClient client = new TimeoutWebViewClient(20) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errors.add(errorCode);
            }
        };
        WebView webView = new WebView(activity);
        client.onPageStarted(webView, "http://127.0.0.1/pay", null);
        // Finishing the first load cancels its timer, so only the slow load below can time out,
        // and exactly one -8 is expected.
        client.onPageFinished(webView, "http://127.0.0.1/pay");
        client.onPageStarted(webView, "http://127.0.0.1/slow", null);
        assertSame(webView, TimeoutWebViewClient.getWebView(client));
        // Polls up to 100 times at 10 ms, idling the main looper each round so work posted to the
        // handler runs; the loop ends early once an error arrives.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(java.util.Collections.singletonList(-8), errors);
    }

    @Test
    public void stateChangesReachEveryListener() {
        PaymentProcessAndroid process = new PaymentProcessAndroid();
        List<PaymentProcessAndroid> seen = new ArrayList<>();
        // The same method reference is added twice and must be called twice, so listeners are not
        // de-duplicated.
        process.addStateListener(seen::add);
        process.addStateListener(seen::add);
        process.stateCallback.stateChanged(new ProcessStateChange());
        assertEquals(2, seen.size());
        // Listeners receive the process itself, not the change object.
        assertSame(process, seen.get(0));
    }
}
