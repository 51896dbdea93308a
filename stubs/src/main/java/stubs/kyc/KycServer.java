/*
 * The JDK HttpServer is bound to a loopback port picked at start, and routes /api/v1/ and /v1/
 * through answer. Any exception becomes a 500 JSON error. Every request needs a bearer token
 * naming a registered client, and an identity or document is reachable only by its own client.
 * Uploads are parsed from multipart bodies. The upload links returned carry per-identity or
 * per-document random tokens, and a token in the query is compared against them. A document is
 * "processing" once it has a front and, except for a passport or proof of residency, a back side;
 * otherwise it is "queued".
 */
package stubs.kyc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the KYC identity-verification REST server (a host that can't be had): a small HTTP
 * server on this machine serving every endpoint that 006's RequestManager calls. It keeps clients,
 * identities and documents in memory, checks the bearer token (a registered client id) and the
 * upload tokens it handed out, and answers from what it was sent: a document's OCR fields are the
 * fields it was uploaded with, and "alive" tells whether the uploaded video is an MP4 file.
 * Point the SDK at it with the system properties mati.kyc.url and mati.kyc.privateUrl
 * (see {@link #useForSdk()}).
 */
public class KycServer {

    private static final List<String> DOCUMENT_TYPES = Arrays.asList("driving-license", "national-id", "passport", "proof-of-residency");
    private static final String[][] COUNTRIES = {{"US", "United States"}, {"MX", "Mexico"}, {"FR", "France"}, {"ES", "Spain"}, {"PT", "Portugal"}};

    private final HttpServer mServer;
    private final Map<String, JSONObject> mClients = new ConcurrentHashMap<>();
    private final Map<String, Identity> mIdentities = new ConcurrentHashMap<>();
    private final Map<String, Document> mDocuments = new ConcurrentHashMap<>();

    private static class Identity {
        String clientId;
        final Map<String, String> metadata = new LinkedHashMap<>();
        final String frontToken = UUID.randomUUID().toString();
        final String videoToken = UUID.randomUUID().toString();
        final List<String> documentIds = new ArrayList<>();
        Boolean alive;
    }

    private static class Document {
        String id;
        String identityId;
        String type;
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String> sides = new ArrayList<>();
        final String backToken = UUID.randomUUID().toString();
    }

    /** An answer: HTTP status and JSON body. */
    private static class Reply {
        final int status;
        final String body;

        Reply(int pStatus, Object pBody) {
            status = pStatus;
            body = pBody.toString();
        }
    }

    public KycServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/v1/", exchange -> answer(exchange, true));
        mServer.createContext("/v1/", exchange -> answer(exchange, false));
        mServer.start();
    }

    /** The base URL of the public API (RequestManager's mUrl). */
    public String getUrl() {
        return base() + "/api/v1/";
    }

    /** The base URL of the private API (RequestManager's mPrivateUrl). */
    public String getPrivateUrl() {
        return base() + "/v1/";
    }

    /** Sets the two system properties that RequestManager reads its base URLs from. */
    public KycServer useForSdk() {
        System.setProperty("mati.kyc.url", getUrl());
        System.setProperty("mati.kyc.privateUrl", getPrivateUrl());
        return this;
    }

    /** Registers a merchant: its id is the bearer token, its configurations go to the SDK. */
    public void addClient(String pClientId, String pName, JSONObject pConfigurations) {
        try {
            mClients.put(pClientId, new JSONObject().put("name", pName).put("configurations", pConfigurations));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The document types uploaded for an identity, with the sides received, e.g. "national-id:front,back". */
    public List<String> documentsOf(String pIdentityId) {
        List<String> result = new ArrayList<>();
        Identity identity = mIdentities.get(pIdentityId);
        if (identity != null) {
            for (String documentId : identity.documentIds) {
                Document document = mDocuments.get(documentId);
                result.add(document.type + ":" + String.join(",", document.sides));
            }
        }
        return result;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String base() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    private void answer(HttpExchange pExchange, boolean pPublic) throws IOException {
        Reply reply;
        try {
            reply = route(pExchange, pPublic);
        } catch (JSONException | RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "application/json");
        pExchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange pExchange, boolean pPublic) throws IOException, JSONException {
        String method = pExchange.getRequestMethod();
        String path = pExchange.getRequestURI().getPath().substring(pPublic ? "/api/v1/".length() : "/v1/".length());
        String token = query(pExchange.getRequestURI().getRawQuery(), "token");
        String auth = pExchange.getRequestHeaders().getFirst("Authorization");
        String clientId = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : null;
        if (clientId == null || !mClients.containsKey(clientId)) {
            return error(401, "Invalid bearer token");
        }
        Matcher m;
        if (pPublic) {
            if (method.equals("GET") && (m = match("clients/([^/]+)", path)) != null) {
                if (!m.group(1).equals(clientId)) {
                    return error(403, "Token does not belong to this client");
                }
                return new Reply(200, mClients.get(clientId));
            }
            return error(404, "No such endpoint");
        }
        if (method.equals("GET") && path.equals("countries")) {
            JSONArray countries = new JSONArray();
            for (String[] country : COUNTRIES) {
                countries.put(new JSONObject().put("code", country[0]).put("name", country[1]));
            }
            return new Reply(200, countries);
        }
        if (method.equals("POST") && path.equals("identities")) {
            Map<String, Part> form = multipart(pExchange);
            Identity identity = new Identity();
            identity.clientId = clientId;
            for (Map.Entry<String, Part> entry : form.entrySet()) {
                if ((m = match("metadata\\[(.+)\\]", entry.getKey())) != null) {
                    identity.metadata.put(m.group(1), entry.getValue().text());
                }
            }
            String id = UUID.randomUUID().toString();
            mIdentities.put(id, identity);
            return new Reply(200, new JSONObject().put("id", id).put("_links", identityLinks(id, identity)));
        }
        if (method.equals("POST") && (m = match("identities/([^/]+)/documents", path)) != null) {
            Identity identity = identity(m.group(1), clientId);
            if (identity == null) {
                return error(404, "No such identity");
            }
            Map<String, Part> form = multipart(pExchange);
            String problem = token != null && !token.equals(identity.frontToken) ? "Invalid upload token"
                    : checkPicture(form, null);
            if (problem == null && !form.containsKey("country")) {
                problem = "Country is missing";
            }
            if (problem != null) {
                return new Reply(400, errorJson(problem).put("_links", identityLinks(m.group(1), identity)));
            }
            Document document = new Document();
            document.id = UUID.randomUUID().toString();
            document.identityId = m.group(1);
            document.type = form.get("type").text();
            for (String field : new String[]{"country", "region"}) {
                if (form.containsKey(field)) {
                    document.fields.put(field, form.get(field).text());
                }
            }
            document.sides.add(form.get("side").text());
            mDocuments.put(document.id, document);
            identity.documentIds.add(document.id);
            return new Reply(200, documentJson(document));
        }
        if (method.equals("PUT") && (m = match("documents/([^/]+)", path)) != null) {
            Document document = mDocuments.get(m.group(1));
            if (document == null || identity(document.identityId, clientId) == null) {
                return error(404, "No such document");
            }
            Map<String, Part> form = multipart(pExchange);
            String problem = token != null && !token.equals(document.backToken) ? "Invalid upload token"
                    : checkPicture(form, document.type);
            if (problem != null) {
                return new Reply(400, errorJson(problem).put("_links", documentLinks(document)));
            }
            document.sides.add(form.get("side").text());
            return new Reply(200, documentJson(document));
        }
        if (method.equals("PUT") && (m = match("identities/([^/]+)/video", path)) != null) {
            Identity identity = identity(m.group(1), clientId);
            if (identity == null) {
                return error(404, "No such identity");
            }
            Map<String, Part> form = multipart(pExchange);
            Part video = form.get("video");
            String problem = token != null && !token.equals(identity.videoToken) ? "Invalid upload token"
                    : video == null || video.data.length == 0 ? "Video is missing"
                    : video.type == null || !video.type.startsWith("video/") ? "Not a video" : null;
            if (problem != null) {
                return new Reply(400, errorJson(problem).put("_links", identityLinks(m.group(1), identity)));
            }
            // An MP4 file names its "ftyp" box in bytes 4 to 8.
            identity.alive = video.data.length >= 8
                    && new String(video.data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
            return new Reply(200, new JSONObject().put("alive", identity.alive).put("_links", identityLinks(m.group(1), identity)));
        }
        return error(404, "No such endpoint");
    }

    private Identity identity(String pId, String pClientId) {
        Identity identity = mIdentities.get(pId);
        return identity != null && identity.clientId.equals(pClientId) ? identity : null;
    }

    private static String checkPicture(Map<String, Part> pForm, String pExpectedType) {
        Part picture = pForm.get("picture");
        Part type = pForm.get("type");
        Part side = pForm.get("side");
        if (picture == null || picture.data.length == 0) {
            return "Picture is missing";
        }
        if (type == null || !DOCUMENT_TYPES.contains(type.text())) {
            return "Unknown document type";
        }
        if (pExpectedType != null && !pExpectedType.equals(type.text())) {
            return "Document type does not match";
        }
        if (side == null || !(side.text().equals("front") || side.text().equals("back"))) {
            return "Side must be front or back";
        }
        return null;
    }

    private JSONObject identityLinks(String pId, Identity pIdentity) throws JSONException {
        return new JSONObject()
                .put("upload-video", link("identities/" + pId + "/video?token=" + pIdentity.videoToken))
                .put("upload-doc-front", link("identities/" + pId + "/documents?token=" + pIdentity.frontToken));
    }

    private JSONObject documentLinks(Document pDocument) throws JSONException {
        return new JSONObject()
                .put("pictures", link("documents/" + pDocument.id + "/pictures"))
                .put("upload-doc-back", link("documents/" + pDocument.id + "?token=" + pDocument.backToken));
    }

    private JSONObject documentJson(Document pDocument) throws JSONException {
        JSONArray fields = new JSONArray();
        for (Map.Entry<String, String> field : pDocument.fields.entrySet()) {
            fields.put(new JSONObject().put("id", field.getKey()).put("value", field.getValue()));
        }
        boolean complete = pDocument.sides.contains("front")
                && (pDocument.sides.contains("back") || pDocument.type.equals("passport") || pDocument.type.equals("proof-of-residency"));
        return new JSONObject()
                .put("id", pDocument.id)
                .put("status", complete ? "processing" : "queued")
                .put("type", pDocument.type)
                .put("fields", fields)
                .put("metadata", new JSONObject().put("cardType", "C"))
                .put("_links", documentLinks(pDocument));
    }

    private JSONObject link(String pPath) throws JSONException {
        return new JSONObject().put("href", getPrivateUrl() + pPath);
    }

    private static JSONObject errorJson(String pMessage) throws JSONException {
        return new JSONObject().put("message", pMessage);
    }

    private static Reply error(int pStatus, String pMessage) {
        try {
            return new Reply(pStatus, errorJson(pMessage));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Matcher match(String pRegex, String pText) {
        Matcher m = Pattern.compile(pRegex).matcher(pText);
        return m.matches() ? m : null;
    }

    private static String query(String pRawQuery, String pName) {
        if (pRawQuery == null) {
            return null;
        }
        for (String pair : pRawQuery.split("&")) {
            if (pair.startsWith(pName + "=")) {
                return pair.substring(pName.length() + 1);
            }
        }
        return null;
    }

    /** One multipart field: its content type (null for a text field) and bytes. */
    private static class Part {
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Parses a multipart/form-data body; a body of another type gives no fields. */
    private static Map<String, Part> multipart(HttpExchange pExchange) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        String contentType = pExchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(pExchange.getRequestBody());
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(headers);
            if (name.find()) {
                Part part = new Part();
                part.type = type.find() ? type.group(1).trim() : null;
                // The content ends with the CRLF before the next delimiter.
                part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] pData, byte[] pPattern, int pFrom) {
        outer:
        for (int i = Math.max(pFrom, 0); i <= pData.length - pPattern.length; i++) {
            for (int j = 0; j < pPattern.length; j++) {
                if (pData[i + j] != pPattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = pIn.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
