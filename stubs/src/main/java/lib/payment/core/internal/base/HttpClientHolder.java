package lib.payment.core.internal.base;

import lib.payment.core.internal.base.http.request.HttpRequest;

/**
 * Stand-in for the payment core library's shared HTTP client (outside code that can't be had).
 */
public final class HttpClientHolder {
    public static final Client client = new Client();

    private HttpClientHolder() {
    }

    public static final class Client {
        public HttpRequest create() {
            return new HttpRequest();
        }
    }
}
