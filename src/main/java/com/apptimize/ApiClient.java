/*
 * Sends the SDK's HTTP requests and reports each outcome through a callback. Each public request
 * method builds an ApiRequest and passes it to execute. When the device is online, execute opens a
 * connection, adds identifying headers, gzips and writes any body, and then calls onNotModified,
 * onSuccess with the parsed stream, or onFailure depending on the status code. All public request
 * methods and execute are synchronized on the client, so one instance runs one request at a time
 * and callers block until it ends. The connection is disconnected after the callback returns, and
 * the elapsed time is recorded for every request that was not skipped.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    static boolean debug;
    static final String tag = ApiClient.class.getSimpleName();
    /**
     * Used only by fetchKeys, to turn the caller's url into the address actually requested.
     */
    final EndpointConfig baseUrls;
    final Random random;
    /**
     * Sent as a header on every request through applyHeaders.
     */
    final String sdkKey;
    private final ConnectivityMonitor connectivity;
    private final AppInfo appInfo;
    private final AppContext settings;

    public ApiClient(
            EndpointConfig baseUrls,
            Random random,
            AppInfo appInfo,
            String sdkKey,
            AppContext settings,
            ConnectivityMonitor connectivity) {
        this.baseUrls = baseUrls;
        this.random = random;
        this.appInfo = appInfo;
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.connectivity = connectivity;
    }

    /**
     * Reads the whole stream into one String using the platform default charset and parses it as a
     * single JSON object. Malformed JSON is logged and yields null, while an IOException from
     * reading propagates to the caller.
     */
    JSONObject parseJson(InputStream stream ) throws IOException {
        try {
            return new JSONObject(new String(DataCodec.readAll
                    (stream)));
        }
        catch (JSONException e) {
            Logger.debugWithThrowable(tag,strings[34],e);
            return null;
        }
    }

    private void applyHeaders(final HttpURLConnection connection,
                              final String etag) {
        // The agent value joins appInfo.version with the device id from DeviceIds. The final
        // header is set only when etag is non-null, so a null etag gives an unconditional request
        // that cannot come back through the 304 branch for that reason.
        String userAgent = strings[8] + appInfo.version
                + strings[2] + DeviceIds.get();
        connection.setRequestProperty(
                strings[7],
                userAgent);

        connection.setRequestProperty(strings[5], sdkKey);
        connection.setRequestProperty(strings[1], strings[0]);
        connection.setRequestProperty(strings[3], strings[4]);
        if (etag != null) {
            connection.setRequestProperty(strings[6],
                    etag);
        }
    }

    /**
     * The ApiRequest supplies url, label, etag, body and parse. The callback hears exactly one of
     * onSkipped, onNotModified, onSuccess or onFailure. MalformedURLException is caught before
     * IOException because it is a subclass of it.
     */
    private synchronized <T> void execute(final ApiRequest<T> request,
                                           final ApiCallback<T> callback) {
        // The offline check comes before the timer starts, so skipped requests are neither logged
        // nor timed.
        if (connectivity.isOffline()) {
            callback.onSkipped();
            return;
        }

        long timeStart = settings.clock().now();
        Logger.debug(tag,strings[23] + request.label +strings[16] +request.url);

        // Stays null if the URL or openConnection throws, so onFailure can receive null.
        HttpURLConnection connection = null;
        try {
            connection = openConnection(new URL(request.url));
            applyHeaders(connection, request.etag);

            if (request.body != null) {
                // setDoOutput must be called before getOutputStream, and requests without a body
                // write nothing at all.
                connection.setDoOutput(true);
                connection.setRequestProperty(strings[20],
                        strings[18]);

                DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                byte[] bytes = DataCodec.gzipCompress(request.body);
                // An empty compressed payload is reported as an error event but is still sent.
                if (bytes.length == 0) settings.getErrorReporter()
                        .recordEvent(ErrorCode.EMPTY_REQUEST_BODY);
                output.write( bytes );
                output.flush();
                output.close();
            }

            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.debugTagged(tag,strings[29] +request.label);
                callback.onNotModified();
            }
            else if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(
                        connection.getInputStream());
                // parse reads the body before onSuccess runs. The connection handed to the
                // callback is only usable until the finally block disconnects it.
                callback.onSuccess( request.parse( inputStream ), connection );
            } else {
                Logger.warningTagged(tag,strings[11] +request.label +strings[21] +response);
                callback.onFailure( connection );
            }
        }
        catch (MalformedURLException e) {
            Logger.warningWithThrowable(tag,strings[28] +request.label +strings[24],e);
            callback.onFailure( connection );
        }
        catch (IOException e) {
            Logger.warningWithThrowable(tag,strings[19] +request.label +strings[22],e);
            callback.onFailure( connection );
        }
        finally {
            // Runs after whichever callback fired, so callbacks must finish using the connection
            // before they return.
            if (connection != null) {
                connection.disconnect();
            }
            // Records how long the request took along with its label and url, for successes and
            // failures alike.
            IdGenerator.record(strings[25]
                    +settings.clock().elapsedSince(timeStart)
                    +strings[17] +request.label
                    +strings[9] +request.url);
        }
    }

    /**
     * Every connection goes through NetworkGuard.beforeConnect first. The cast assumes an http or
     * https URL.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        NetworkGuard.beforeConnect();
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Returns whatever SyncCallback stored in result, or null if it stored nothing. Because
     * execute has already run its finally block, disconnect has been called on the returned
     * connection.
     */
    public synchronized HttpURLConnection requestSync(final String testIds, final String key) {
        final AtomicReference<HttpURLConnection> result = new AtomicReference<HttpURLConnection>();
        execute(new SyncRequest(this, testIds, key),
                new SyncCallback(this, result));
        return result.get();
    }

    public synchronized void fetchKeys(final String url, final ApiCallback<Set<String>> callback) {
        StringSetParser request = new StringSetParser(this, url);
        // The url field is overwritten after construction, so StringSetParser receives the raw url
        // while the request goes to the resolved one.
        request.url = baseUrls.resolve(url);
        execute(request, callback);
    }

    public synchronized void requestConfig(final String etag, final String appKey, final ApiCallback<JSONObject> callback) {
        execute(new ConfigRequest(this, etag, appKey), callback);
    }

    public synchronized void requestGuid(final String name, final String guid, final ApiCallback<JSONObject> callback) {
        // Reuses SyncRequest, passing guid and name in the positions where requestSync passes
        // testIds and key.
        execute(new SyncRequest(this, guid, name), callback);
    }

    public synchronized void requestEvents(final String endpoint, final String payload, final ApiCallback<JSONObject> callback) {
        execute(new EventsRequest(this, endpoint, payload), callback);
    }

    // Reverses the XOR obfuscation applied to the string table
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its index modulo 5, so the five masks
        // repeat along the string. The result is interned so equal strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Built once when the class loads. Other methods read entries by fixed index for log text and
     * for header names and values.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

}
