/*
 * Runs the network tasks synchronously against a local HttpServer that counts requests and answers
 * every path with "ok", then reads the handler's messages after idling the main looper.
 * startServer binds port 0 to get a free port. stopServer also resets PaymentMethod.b and
 * BaseTask.controlFlag, because those statics would otherwise leak into the next test.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.datatrans.payment.PaymentMethod;

import com.sun.net.httpserver.HttpServer;

import lib.payment.core.internal.base.AppInfo;
import lib.payment.core.internal.base.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) takes a copy, because the looper recycles the original once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A content length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/session";
    }

    @After
    public void stopServer() {
        server.stop(0);
        PaymentMethod.b = false;
        BaseTask.controlFlag = 0;
    }

    @Test
    public void sessionStartReportsStartedThenReady() {
        new SessionStartTask(RuntimeEnvironment.getApplication(), url, handler).run();
        ShadowLooper.idleMainLooper();
        assertEquals(SessionStartTask.MSG_STARTED, messages.get(0).what);
        assertEquals(SessionStartTask.MSG_READY, messages.get(1).what);
        assertEquals(url, ((ConnectionStatus) messages.get(1).obj).url);

        messages.clear();
        // An empty URL still reports started first, so the failure is the second message.
        new SessionStartTask(RuntimeEnvironment.getApplication(), "", handler).run();
        ShadowLooper.idleMainLooper();
        assertEquals(SessionStartTask.MSG_FAILED, messages.get(1).what);
    }

    @Test
    public void getTaskWithItsHiddenRequestMethodBlankReportsAnErrorAndSendsNothing() {
        PaymentMethod.b = true;
        new HttpGetTask(url, "device", "app", new AppInfo("1.0", "android"), handler).run();
        // One task created and run with PaymentMethod.b set leaves controlFlag at 1.
        assertEquals(1, BaseTask.controlFlag);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(HttpGetTask.MSG_ERROR), Collections.singletonList(messages.get(0).what));
        assertTrue(messages.get(0).obj instanceof ProtocolException);

        HttpGetTask task = new HttpGetTask(url, "device", "app", new AppInfo("1.0", "android"), handler);
        // A second task's fetchBody returns an empty string, and a server count of zero shows that
        // neither task sent a request.
        assertEquals("", task.fetchBody(url));
        assertEquals(0, requests.get());
    }

    @Test
    public void httpsTransportRejectsAPlainHttpUrl() {
        HttpsTransport transport = new HttpsTransport();
        transport.setUrl(Uri.parse(url));
        transport.setRequestHeaders(Collections.singletonMap("Accept", "*/*"));
        // The test expects sendRequest to fail with ClassCastException for a plain http URL, and
        // the server to see no request.
        assertThrows(ClassCastException.class, () -> transport.sendRequest(new byte[] {1}));
        assertEquals(0, requests.get());
    }
}
