/*
 * Sends payment, transaction, alias and reference messages to a payment server over HTTP, and
 * builds the form parameters and URLs that a browser payment page is loaded with. Each sending
 * method joins the active host with a path from the decoded string table, encodes a message with
 * MessageCodec, posts it through HttpUtils and parses the reply. The active host is the override
 * when one is set, otherwise the entry at hostIndex in the test or production list, which
 * rotateHost advances. The shared extraParams map goes into every encoded message and every
 * parameter map, and setupTlsProtocol can add an entry to it, so it should run before requests
 * that must carry that entry.
 */
package ch.datatrans.payment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import lib.net.http.FormEncoder;
import lib.net.http.HttpUtils;

final class PaymentHttpClient {

    // String constants are stored XOR-obfuscated and decoded when the class is loaded.
    private static final String encoding = decode("");
    /**
     * Handed to HttpUtils.initSslContext when setupTlsProtocol is asked for the newer protocol.
     */
    private static final String securityProvider = decode("");
    /**
     * Decoded once at class load and read everywhere by fixed index, so reordering or removing an
     * entry silently changes every path, parameter key and error message that refers to a later
     * position.
     */
    private static final String[] strings = decodeAll(
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "");
    /**
     * rotateHost cycles through this list when testMode is false, and the constructor reads index
     * 0, so it must hold at least one entry.
     */
    private static final String[] productionHosts = decodeAll("", "");
    /**
     * The test-mode counterpart of productionHosts, under the same at-least-one-entry rule.
     */
    private static final String[] testHosts = decodeAll("");

    /**
     * When set, both parameter builders add one extra debug entry after all the other fixed
     * fields.
     */
    private boolean debugEnabled;
    /**
     * The caller's map is stored by reference, not copied, so entries that setupTlsProtocol adds
     * are visible to the caller and to every later request.
     */
    private Map<String, String> extraParams;
    /**
     * Always kept equal to the entry at hostIndex in the list chosen by testMode.
     */
    private String currentHost;
    /**
     * When non-null it takes precedence over currentHost in getBaseUrl, and host rotation leaves
     * it untouched.
     */
    private String overrideHost;
    private boolean testMode;
    /**
     * Position within whichever host list testMode selects, kept in range by the modulo in
     * rotateHost.
     */
    private int hostIndex;
    private String merchantId;
    /**
     * Supplies the success, error and cancel URLs written into the browser-page parameters.
     */
    private WebCallbacks callbacks;

    /**
     * Starts on the first host of the list chosen by testMode; hostIndex and currentHost must
     * agree from here on, because rotateHost advances from this index.
     */
    PaymentHttpClient(Map<String, String> extraParams, String merchantId, boolean testMode, boolean debugEnabled,
            WebCallbacks callbacks) {
        this.extraParams = extraParams;
        this.merchantId = merchantId;
        this.testMode = testMode;
        this.debugEnabled = debugEnabled;
        hostIndex = 0;
        currentHost = testMode ? testHosts[hostIndex] : productionHosts[hostIndex];
        this.callbacks = callbacks;
    }

    /**
     * Reverses the character transform applied to the stored constants. Each character is XORed
     * with one of five fixed keys picked by its position modulo five, so characters 0, 5 and 10
     * share a key, as do 1, 6 and 11.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share a single String instance.
        return new String(chars).intern();
    }

    /**
     * Keeps the input order, so table indices match the argument positions.
     */
    private static String[] decodeAll(String... values) {
        String[] decoded = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            decoded[i] = decode(values[i]);
        }
        return decoded;
    }

    /**
     * Extracts a number in two regex passes: the first pattern finds a section and captures its
     * group 1, then the second pattern captures a value inside that section. Both run
     * case-insensitively in multiline mode and are compiled on every call. If either pattern
     * misses, or the captured text is not a whole integer, the result is null. A capture of "42"
     * gives 42, while "4a" makes Integer.valueOf throw and leaves null.
     */
    static Integer parseStatusCode(String text) {
        Integer code = null;
        String value = null;
        Matcher matcher = Pattern.compile(strings[29], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(text);
        if (matcher.find()) {
            String section = matcher.group(1);
            Matcher valueMatcher = Pattern.compile(strings[2], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE)
                    .matcher(section);
            if (valueMatcher.find()) {
                value = valueMatcher.group(1);
            }
        }
        if (value != null) {
            try {
                code = Integer.valueOf(value);
            } catch (NumberFormatException ignored) {
                // A non-numeric value leaves the code unset.
            }
        }
        return code;
    }

    /**
     * Runs the same two-pass extraction as parseStatusCode with a different outer pattern, but
     * returns the captured text unconverted, or null when either pattern misses.
     */
    static String parseTextValue(String text) {
        String value = null;
        Matcher matcher = Pattern.compile(strings[3], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(text);
        if (matcher.find()) {
            String section = matcher.group(1);
            Matcher valueMatcher = Pattern.compile(strings[2], Pattern.CASE_INSENSITIVE | Pattern.MULTILINE)
                    .matcher(section);
            if (valueMatcher.find()) {
                value = valueMatcher.group(1);
            }
        }
        return value;
    }

    /**
     * The runtime type of the request picks both the path and the encoder. Any other type raises
     * IllegalArgumentException inside the try, so the RuntimeException handler prints its stack
     * trace and turns it into TechnicalException.
     */
    PaymentResponse authorize(PaymentRequest request) throws BusinessException, TechnicalException, SSLException {
        try {
            URL url;
            String message;
            if (request instanceof PaymentAuthorizationRequest) {
                url = new URL(getBaseUrl() + strings[9]);
                message = MessageCodec.encodeAuthorizationRequest(extraParams, (PaymentAuthorizationRequest) request);
            } else if (request instanceof ReferenceRequest) {
                url = new URL(getBaseUrl() + strings[8]);
                message = MessageCodec.encodeReferenceRequest(extraParams, (ReferenceRequest) request);
            } else {
                throw new IllegalArgumentException(strings[6] + request);
            }
            // getBytes can throw UnsupportedEncodingException, an IOException, which therefore
            // surfaces as NetworkException rather than TechnicalException.
            return MessageCodec.parsePaymentResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[4], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[7], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[7], e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new TechnicalException(strings[5] + e.getMessage());
        }
    }

    /**
     * Hands the payment and value to a new AsyncSubmitTask and calls start on it, so no outcome
     * comes back through this method.
     */
    void submitInBackground(Payment payment, String value) {
        new AsyncSubmitTask(this, payment, value).start();
    }

    TransactionResponse queryTransaction(String transactionId)
            throws NetworkException, BusinessException, TechnicalException {
        try {
            return sendAndParseTransaction(
                    MessageCodec.encodeTransactionQuery(extraParams, merchantId, transactionId).getBytes(encoding));
        } catch (IOException e) {
            throw new TechnicalException(strings[27], e);
        }
    }

    TransactionResponse tokenizeCreditCard(PaymentMethodCreditCard card) throws BusinessException, TechnicalException {
        try {
            return sendAndParseTransaction(
                    MessageCodec.encodeCreditCard(extraParams, merchantId, card).getBytes(encoding));
        } catch (IOException e) {
            throw new TechnicalException(strings[27], e);
        }
    }

    /**
     * The two strings go to the encoder in the order received. Unlike authorize, a runtime failure
     * here is wrapped without printing a stack trace.
     */
    AliasResponse queryAliasStatus(String first, String second)
            throws BusinessException, TechnicalException, SSLException {
        try {
            URL url = new URL(getBaseUrl() + strings[65]);
            String message = MessageCodec.encodeAliasStatusQuery(extraParams, merchantId, first, second);
            return MessageCodec.parseAliasResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[4], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[63], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[63], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[64] + e.getMessage());
        }
    }

    PaymentInitResponse initPayment(Payment payment, PaymentMethodType type, PaymentOptions options)
            throws BusinessException, TechnicalException, SSLException {
        try {
            // Uses the same path as the ReferenceRequest branch of authorize, but with its own
            // encoder and parser.
            URL url = new URL(getBaseUrl() + strings[8]);
            String message = MessageCodec.encodePaymentInit(extraParams, payment, type, options);
            return MessageCodec.parsePaymentInitResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[4], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[60], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[60], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[61] + e.getMessage());
        }
    }

    PaymentInitResponse createAlias(AliasRequest request) throws BusinessException, TechnicalException, SSLException {
        try {
            URL url = new URL(getBaseUrl() + strings[62]);
            String message = MessageCodec.encodeAliasRequest(extraParams, request);
            // createAlias and editAlias pass strings[32] as the second execute argument where the
            // other senders pass strings[4], and they share one pair of error messages.
            return MessageCodec.parseAliasCreateResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[32], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[33], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[33], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[30] + e.getMessage());
        }
    }

    AliasUpdateResponse editAlias(AliasRequest request, String value)
            throws BusinessException, TechnicalException, SSLException {
        try {
            URL url = new URL(getBaseUrl() + strings[31]);
            String message = MessageCodec.encodeAliasEdit(extraParams, request, value);
            return MessageCodec.parseAliasUpdateResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[32], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[33], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[33], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[30] + e.getMessage());
        }
    }

    ReferenceResponse initPaymentWithReference(Payment payment, String configuration, PaymentMethodType type)
            throws BusinessException, TechnicalException, SSLException {
        try {
            URL url = new URL(getBaseUrl() + strings[12]);
            String message = MessageCodec.encodeReferencePayment(extraParams, configuration, payment, type);
            return MessageCodec.parseReferenceResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[4], message.getBytes(encoding))));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[14], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[14], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[13] + e.getMessage());
        }
    }

    /**
     * With useV12 true, an entry is written into the shared extraParams, so every later message
     * and parameter map carries it. Passing false switches HttpUtils to its default context but
     * does not remove an entry added by an earlier true call. Exceptions raised while setting up
     * the context propagate to the caller.
     */
    void setupTlsProtocol(boolean useV12) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (useV12) {
            extraParams.put(strings[11], strings[10]);
            HttpUtils.initSslContext(securityProvider);
        } else {
            HttpUtils.initDefaultSslContext();
        }
    }

    synchronized HttpRequest createAliasRequest(Payment payment, AliasPaymentMethodCreditCard card, String value)
            throws TechnicalException {
        String url = getBaseUrl() + strings[24];
        // Copying the custom parameters keeps the payment's own map unchanged. The fixed fields
        // put next overwrite custom entries with the same key, and extraParams, merged afterwards,
        // overwrites those.
        Map map = new HashMap<>(payment.getCustomParameters());
        map.put(strings[17], value);
        map.put(strings[21], merchantId);
        // The amount is sent as its decimal text, so 1000 becomes "1000".
        map.put(strings[23], Integer.toString(payment.getAmount()));
        map.put(strings[16], payment.getCurrency());
        map.put(strings[25], MessageCodec.formatExpiryMonth(card.getExpiryDateMonth()));
        map.put(strings[22], MessageCodec.formatExpiryYear(card.getExpiryDateYear()));
        map.put(strings[18], callbacks.getSuccessUrl());
        map.put(strings[15], callbacks.getCancelUrl());
        // strings[10] and strings[26] serve as the true and false values throughout the class.
        map.put(strings[20], testMode ? strings[10] : strings[26]);
        map.putAll(extraParams);
        if (debugEnabled) {
            map.put(strings[19], strings[10]);
        }
        // Every value becomes a one-element list, the form HttpRequest is built from.
        Map params = toMultiValueMap(map);
        return new HttpRequest(url, params, encoding);
    }

    /**
     * Advances and wraps in one step: with two production hosts the index goes 0, 1, 0. An empty
     * list would make the modulo divide by zero. While an override host is set, the change does
     * not show in getBaseUrl.
     */
    synchronized void rotateHost() {
        hostIndex++;
        if (testMode) {
            hostIndex %= testHosts.length;
            currentHost = testHosts[hostIndex];
        } else {
            hostIndex %= productionHosts.length;
            currentHost = productionHosts[hostIndex];
        }
    }

    /**
     * A null alias flag selects the non-alias path and leaves out the alias entry.
     */
    synchronized HttpRequest buildPaymentRequest(Payment payment, PaymentOptions options,
            Collection<PaymentMethod> methods, String sessionId) {
        return buildPaymentRequestWithAlias(payment, options, methods, sessionId, null);
    }

    synchronized HttpRequest buildPaymentRequestWithAlias(Payment payment, PaymentOptions options,
            Collection<PaymentMethod> methods, String sessionId, String aliasEnabled) {
        // A non-null aliasEnabled both switches the path and adds its value as a parameter in
        // buildPaymentParams.
        String url = getBaseUrl() + selectEnvironmentPath(aliasEnabled != null);
        Map params = buildPaymentParams(payment, options, methods, sessionId, aliasEnabled);
        return new HttpRequest(url, params, encoding);
    }

    synchronized String encodePaymentUrl(Payment payment, PaymentOptions options, Collection<PaymentMethod> methods,
            String sessionId) {
        return buildEncodedPaymentUrl(payment, options, methods, sessionId, null);
    }

    /**
     * The form-encoded parameters are appended right after the base URL and path, with no
     * separator added here, so any separator has to come from the path constant.
     */
    synchronized String buildEncodedPaymentUrl(Payment payment, PaymentOptions options,
            Collection<PaymentMethod> methods, String sessionId, String aliasEnabled) {
        Map params = buildPaymentParams(payment, options, methods, sessionId, aliasEnabled);
        String encodedParams;
        try {
            encodedParams = FormEncoder.encode(params, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TechnicalException(strings[28], e);
        }
        String path = selectEnvironmentPath(aliasEnabled != null);
        return getBaseUrl() + path + encodedParams;
    }

    /**
     * Layers entries in a fixed precedence: custom parameters first, then the payment and callback
     * fields, then extraParams. Signature, debug, alias and the later fields are put after
     * extraParams, so they win over it. A null options throws at the first options call, while
     * null methods is accepted.
     */
    private Map<String, List<String>> buildPaymentParams(Payment payment, PaymentOptions options,
            Collection<PaymentMethod> methods, String sessionId, String aliasEnabled) {
        // A single method is identified only when the collection holds exactly one element; with
        // none, or with two or more, the alias, recurring and single-type checks treat it as
        // absent.
        PaymentMethod singleMethod = methods != null && methods.size() == 1 ? methods.iterator().next() : null;
        Map map = new HashMap<>(payment.getCustomParameters());
        map.put(strings[21], merchantId);
        map.put(strings[23], Integer.toString(payment.getAmount()));
        map.put(strings[16], payment.getCurrency());
        map.put(strings[42], payment.getReferenceNumber());
        map.put(strings[52], sessionId);
        map.put(strings[55], callbacks.getSuccessUrl());
        map.put(strings[40], callbacks.getErrorUrl());
        map.put(strings[15], callbacks.getCancelUrl());
        // Exactly one of two values is written under the same key, depending on auto-settlement.
        if (options.isAutoSettlement()) {
            map.put(strings[53], strings[59]);
        } else {
            map.put(strings[53], strings[48]);
        }
        map.put(strings[20], testMode ? strings[10] : strings[26]);
        map.putAll(extraParams);
        if (payment.getSignature() != null) {
            map.put(strings[44], payment.getSignature());
        }
        if (debugEnabled) {
            map.put(strings[19], strings[10]);
        }
        if (aliasEnabled != null) {
            map.put(strings[56], aliasEnabled);
        }
        map.put(strings[39], strings[10]);
        if (options.getEasypayTitle() != null) {
            map.put(strings[54], options.getEasypayTitle());
        }
        if (options.getEasypayDescription() != null) {
            map.put(strings[57], options.getEasypayDescription());
        }
        if (options.getEasypayPaymentInfo() != null) {
            map.put(strings[46], options.getEasypayPaymentInfo());
        }
        SwissBillingPaymentInfo swissBillingInfo = options.getSwissBillingPaymentInfo();
        // Missing billing info is rejected when that method type is requested anywhere in the
        // collection. The similar check below rejects missing info only when that type is the sole
        // method.
        if (swissBillingInfo != null) {
            swissBillingInfo.appendTo(map);
        } else if ((singleMethod != null && singleMethod.getType() == PaymentMethodType.SWISSBILLING)
                || containsMethodType(methods, PaymentMethodType.SWISSBILLING)) {
            throw new IllegalStateException(strings[58]);
        }
        ByjunoPaymentInfo byjunoInfo = options.getByjunoPaymentInfo();
        if (byjunoInfo != null) {
            byjunoInfo.appendTo(map);
        } else if (singleMethod != null && singleMethod.getType() == PaymentMethodType.BYJUNO) {
            throw new IllegalStateException(strings[51]);
        }
        // An alias method adds its alias and skips the recurring branch entirely, even when the
        // options ask for recurring payment.
        if (singleMethod instanceof AliasPaymentMethod) {
            map.put(strings[43], ((AliasPaymentMethod) singleMethod).getAlias());
        } else if (options.isRecurringPayment()) {
            map.put(strings[45], strings[10]);
            map.put(strings[47], strings[50]);
            PaymentOptions defaults = new PaymentOptions();
            // The shipping flag is written only when it differs from a freshly constructed
            // PaymentOptions, so default values add no entry.
            if (options.isDisplayShippingDetails() != defaults.isDisplayShippingDetails()) {
                map.put(strings[38], options.isDisplayShippingDetails() ? strings[10] : strings[26]);
            }
        }
        map.put(strings[49], strings[37]);
        Map params = toMultiValueMap(map);
        // The method identifiers are appended after the conversion to lists, so two methods
        // produce a two-element list under one key. A custom parameter with that key keeps its
        // value first in the list.
        if (methods != null) {
            Iterator iterator = methods.iterator();
            while (iterator.hasNext()) {
                PaymentMethod method = (PaymentMethod) iterator.next();
                addParam(params, strings[41], method.getType().getIdentifier());
            }
        }
        return params;
    }

    /**
     * A null collection counts as containing no method of any type.
     */
    private boolean containsMethodType(@Nullable Collection<PaymentMethod> methods, PaymentMethodType type) {
        if (methods != null) {
            Iterator iterator = methods.iterator();
            while (iterator.hasNext()) {
                PaymentMethod method = (PaymentMethod) iterator.next();
                if (method.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A true argument picks the alias-page path, and false picks the standard one.
     */
    @NonNull
    private String selectEnvironmentPath(boolean withAlias) {
        String path = withAlias ? strings[1] : strings[0];
        return path + "";
    }

    /**
     * Synchronized with rotateHost and setOverrideHost, so a caller never sees the override and
     * the rotated host changing halfway through a read.
     */
    private synchronized String getBaseUrl() {
        return overrideHost != null ? overrideHost : currentHost;
    }

    /**
     * Passing null clears the override and falls back to the rotating host.
     */
    synchronized void setOverrideHost(String host) {
        overrideHost = host;
    }

    /**
     * Shared by queryTransaction and tokenizeCreditCard, which supply the already encoded body;
     * its exception mapping follows the same order as authorize.
     */
    private TransactionResponse sendAndParseTransaction(byte[] body)
            throws BusinessException, TechnicalException, SSLException {
        try {
            URL url = new URL(getBaseUrl() + strings[35]);
            return MessageCodec.parseTransactionResponse(
                    HttpUtils.readResponse(HttpUtils.execute(url, strings[4], body)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[36], e);
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(strings[36], e);
        } catch (RuntimeException e) {
            throw new TechnicalException(strings[34] + e.getMessage());
        }
    }

    private Map<String, List<String>> toMultiValueMap(Map<String, String> map) {
        // A LinkedHashMap keeps the input map's iteration order, which for the HashMap inputs used
        // here is hash order, not insertion order.
        LinkedHashMap params = new LinkedHashMap<>();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            addParam(params, (String) entry.getKey(), (String) entry.getValue());
        }
        return params;
    }

    /**
     * Creates the list on first use of a key and appends afterwards, so repeated keys keep every
     * value in arrival order.
     */
    private void addParam(Map<String, List<String>> params, String key, String value) {
        List values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
    }

    /**
     * Static access to the current base URL, taken under the same lock as the instance method.
     */
    static String baseUrlOf(PaymentHttpClient client) {
        return client.getBaseUrl();
    }

    /**
     * Returns the live shared map, not a copy, so changes through it affect every later request.
     */
    static Map paramsOf(PaymentHttpClient client) {
        return client.extraParams;
    }
}
