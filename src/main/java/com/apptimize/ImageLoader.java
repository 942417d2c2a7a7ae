/*
 * Resolves image URIs named by property changes, fetches the ones not yet cached, and runs a task
 * once all of them are ready. load and sync pass changes through resolveUris, which feeds each
 * matching property value to a converter built on the shared uriCollector. fetchAll then routes
 * each uncached URI by scheme to the listener, the downloader or nowhere, and marks it pending.
 * Results return through onBitmapLoaded or onDataReceived, which cache a BitmapDrawable and clear
 * the pending entry. notifyIfComplete queues a CompletionTask only for the newest request id, and
 * the shared state is guarded by synchronizing on the loader.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements Lifecycle, Evaluator {
    private static final String strings[];
    static final String logTag;
    /**
     * Property names that take image values, from ImagePropertyNames; the unmodifiable wrapper
     * keeps isKnown and the converter table working from one fixed set.
     */
    private static final Set<String> knownTypes;

    // Alternate control-flow switch consulted by the loops below.
    public static boolean flowFlag;

    final AppContext settings;
    EventHandler observer;
    private final ActivityTaskQueue dataSource;
    private final Context appContext;
    final ImageDownloader downloader;
    final ImageStore storage;
    private Map<String, Converter<?, ?>> converters;
    ProxyBinding updater;
    /**
     * URI to cached drawable, filled only by cacheBitmap; fetchAll uses it to skip cached images
     * and isCached uses it to test them.
     */
    Map<URI, Drawable> drawablesByUri = new HashMap<URI, Drawable>();
    /**
     * Reverse lookup from drawable to URI; weak keys let an entry vanish once nothing else holds
     * the drawable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();
    /**
     * Tasks to run when a request completes, keyed by request id; fetchAll clears it, so only the
     * newest request's task is kept.
     */
    Map<Integer, List<ApptimizeTask>> callbacksById = new ConcurrentHashMap<Integer, List<ApptimizeTask>>();
    ImageRequester listener;
    /**
     * URIs of the current request still waiting for a bitmap; completion fires only once this set
     * is empty.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Request id under which each URI was last sent to the listener, which onDataReceived uses to
     * route replies; fetchAll never clears it.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    private UriCollector uriCollector;
    /**
     * Id of the newest request, incremented by each fetchAll.
     */
    private int requestCounter = 0;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        // Each entry is decoded once at class load, so later code indexes strings by position.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        logTag = ImageLoader.class.getSimpleName();
        knownTypes = Collections.unmodifiableSet(new ImagePropertyNames());
    }

    // Strings are stored xor-masked with a five-value rolling key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 58;
                    break;
            }
            // XOR undoes itself, so the same position-based mask restores the text; for example,
            // index 7 uses mask 107 because 7 % 5 is 2.
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * True only for names in knownTypes, the property names the constructor gives converters.
     */
    public static boolean isKnown(String type) {
        return knownTypes.contains(type);
    }

    /**
     * A malformed URI is logged and ignored; otherwise storage marks the URI as used.
     */
    private void markImageUsed(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningTaggedWithThrowable(logTag, strings[9], e);
        }
        if (uri != null) {
            storage.markUsed(uri);
        }
    }

    private void reloadImage(String uriString) {
        // The main-process check comes first, then the URI is fetched as a one-item request. If
        // the URI is already cached, nothing becomes pending and the ReloadTask completion is
        // queued at once.
        settings.getAgentManager().checkMainProcess();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningTaggedWithThrowable(logTag, strings[18], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            fetchAll(uris, new ReloadTask(this));
        }
    }

    @Override
    public long checksum() {
        return 0;
    }

    @Override
    public void load() {
    }

    @Override
    public void persist() {
    }

    @Override
    public void publish() {
    }

    public ImageLoader(Context appContext, ActivityTaskQueue dataSource, ExecutorService executorService, DownloadPool downloadPool, AppContext settings) {
        // Each method reads flowFlag once into a local, so a flip during the call does not change
        // that call.
        boolean flag = flowFlag;
        // Storage receives the caller's context, but the field keeps only the application context,
        // so the loader holds no shorter-lived context.
        this.storage = new ImageStore(appContext);
        this.appContext = appContext.getApplicationContext();
        this.dataSource = dataSource;
        this.settings = settings;
        try {
            // Registers handlers with the agent manager by reflection; if the method lookup
            // throws, the error is logged and both observer and updater stay null.
            this.observer = (new RequestBuilder(this)).addMethod(strings[4], ImageLoader.class.getDeclaredMethod("", String.class)).build(settings.getAgentManager());
            this.updater = (new ProxyBuilder(this)).register(strings[3], ImageLoader.class.getDeclaredMethod("", String.class)).build(settings.getAgentManager());
        } catch (NoSuchMethodException e) {
            Logger.errorTaggedWithThrowable(logTag, strings[2], e);
        }
        this.downloader = new ImageDownloader(new DownloadCallback(this), appContext, executorService, downloadPool, storage);
        this.uriCollector = new UriCollector();
        this.converters = new HashMap<String, Converter<?, ?>>();
        // Every converter shares uriCollector, so resolveUris reads all URIs from one place; with
        // flowFlag set, only the first name gets a converter.
        for (String key : knownTypes) {
            this.converters.put(key, ConverterFactory.forCollector(uriCollector));
            if (flag) {
                break;
            }
        }
        // When ApptimizeTask.enabled is set, each construction inverts flowFlag, which changes how
        // the loops in every later call behave.
        if (!ApptimizeTask.enabled) {
            return;
        }
        flowFlag = !flag;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(ImageRequester listener) {
        this.listener = listener;
    }

    /**
     * Captures the converter's wildcard types so the value can be cast to its input type; a value
     * of another type, or any value when flowFlag is set, raises JSONException with the value
     * appended.
     */
    private static <S, T> void dispatchValue(Converter<S, T> converter, Object value) throws JSONException, InvalidValueException {
        if (converter.getInputType().isInstance(value)) {
            converter.fromJson(converter.getInputType().cast(value));
            if (!flowFlag) {
                return;
            }
        }
        throw new JSONException(strings[17] + value);
    }

    private synchronized List<URI> resolveUris(List<Change> drawables) {
        boolean flag = flowFlag;
        // The shared collector is reset under the lock so URIs from another call cannot mix in; a
        // conversion failure ends the loop and is logged, and the URIs gathered so far are still
        // returned.
        List<ChangeAction> actions = Change.actionsOf(drawables);
        uriCollector.reset();
        try {
            for (ChangeAction action : actions) {
                if (action instanceof PropertyChange) {
                    PropertyChange drawableAction = (PropertyChange) action;
                    if (converters.containsKey(drawableAction.getProperty())) {
                        dispatchValue(converters.get(drawableAction.getProperty()), drawableAction.getValue());
                    }
                }
                if (flag) {
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.warningTaggedWithThrowable(logTag, strings[0], e);
        } catch (InvalidValueException e) {
            Logger.warningTaggedWithThrowable(logTag, strings[1], e);
        }
        return uriCollector.getUris();
    }

    public void load(List<Change> drawables, ApptimizeTask task) {
        List<URI> uris = resolveUris(drawables);
        // With no images to fetch, the task runs directly; with flowFlag set, it also goes to
        // fetchAll.
        if (uris.isEmpty()) {
            task.run();
            if (!flowFlag) {
                return;
            }
        }
        fetchAll(uris, task);
    }

    private synchronized void fetchAll(List<URI> uris, ApptimizeTask task) {
        boolean flag = flowFlag;
        // A new request id supersedes older ones: their pending URIs and stored tasks are dropped,
        // so their completion never fires.
        requestCounter++;
        pendingUris.clear();
        callbacksById.clear();
        for (URI uri : uris) {
            if (drawablesByUri.containsKey(uri) && !flag) {
                continue;
            }
            Logger.debugTagged(logTag, strings[15] + uri);
            pendingUris.add(uri);
            String scheme = uri.getScheme();
            dispatch:
            {
                // With flowFlag clear, the first matching scheme ends the block. strings[14] goes
                // to the listener with its id recorded and stays pending if there is no listener.
                // strings[11] or strings[13] goes to the downloader, strings[10] is dropped from
                // pending, and any other scheme is logged and dropped.
                if (scheme.equals(strings[14])) {
                    if (listener == null) {
                        break dispatch;
                    }
                    requestIds.put(uri, requestCounter);
                    listener.request(uri);
                    if (!flag) {
                        break dispatch;
                    }
                }
                if (scheme.equals(strings[11]) || scheme.equals(strings[13])) {
                    downloader.download(uri, requestCounter);
                    if (!flag) {
                        break dispatch;
                    }
                }
                if (scheme.equals(strings[10])) {
                    pendingUris.remove(uri);
                    if (!flag) {
                        break dispatch;
                    }
                }
                Logger.warningTagged(logTag, strings[12] + uri);
                pendingUris.remove(uri);
            }
            if (flag) {
                break;
            }
        }
        // The task is registered before the immediate completion check, so a request with nothing
        // pending, such as one whose URIs are all cached, completes at once.
        callbacksById.put(requestCounter, new ArrayList<ApptimizeTask>());
        callbacksById.get(requestCounter).add(task);
        notifyIfComplete(requestCounter);
    }

    private synchronized void notifyIfComplete(int requestId) {
        // Stale ids are ignored: if request 3 is still loading when request 4 starts, a late
        // bitmap for 3 is cached but triggers no completion.
        if (requestId != requestCounter) {
            return;
        }
        if (pendingUris.isEmpty()) {
            dataSource.submit(new CompletionTask(this, requestId));
            ImageStore.onLoadComplete(storage);
        }
    }

    private synchronized void cacheBitmap(URI uri, Bitmap bitmap) {
        // Creating the drawable with the app's resources sets its density from them; the URI is
        // then mapped both ways and cleared from pending.
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        storage.markUsed(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    /**
     * Shares the loader's lock with fetchAll, so a result cannot arrive between a request's
     * dispatch and its task registration.
     */
    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        Logger.infoTagged(logTag, strings[16] + uri);
        cacheBitmap(uri, bitmap);
        notifyIfComplete(requestId);
    }

    private byte[] decodeDataUri(String uri) throws IOException {
        // Strings without the expected prefix throw IOException; otherwise the prefix is cut and
        // ByteEncoder decodes the rest.
        if (!uri.startsWith(strings[8])) {
            throw new IOException(strings[7] + uri);
        }
        return ByteEncoder.decode(uri.substring(strings[6].length()));
    }

    public void onDataReceived(JSONObject message) {
        try {
            // The message holds the encoded image and its URI; bytes are stored before the request
            // check, so images that were not requested are still saved.
            String base64 = message.getString(strings[21]);
            byte[] data = decodeDataUri(base64);
            // BitmapFactory returns null when the bytes cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            URI uri = new URI(message.getString(strings[22]));
            storage.put(uri, data);
            // Only URIs sent to the listener are routed to onBitmapLoaded under their recorded id;
            // all others are only logged.
            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, bitmap, requestIds.get(uri));
                if (!flowFlag) {
                    return;
                }
            }
            Logger.infoTagged(logTag, strings[19] + uri);
        } catch (JSONException e) {
            Logger.infoTaggedWithThrowable(logTag, strings[24], e);
        } catch (IOException e) {
            Logger.infoTaggedWithThrowable(logTag, strings[23], e);
        } catch (URISyntaxException e) {
            Logger.infoTaggedWithThrowable(logTag, strings[20], e);
        }
    }

    @Override
    public void sync(Target target, ApptimizeTask task) {
        load(target.getChanges(), task);
    }

    @Override
    public void loadLocal(Target target, ApptimizeTask task) {
        // Fills the cache from bitmaps the downloader already has, with no request id or
        // completion check, and runs the task even when some bitmaps are missing.
        boolean flag = flowFlag;
        List<Change> drawables = target.getChanges();
        for (URI uri : resolveUris(drawables)) {
            Bitmap bitmap = downloader.loadBitmap(uri);
            if (bitmap == null) {
                Logger.warningTagged(logTag, String.format(strings[5], uri));
                if (!flag) {
                    continue;
                }
            }
            cacheBitmap(uri, bitmap);
            if (flag) {
                break;
            }
        }
        task.run();
    }

    public ImageAdapter createAdapter() {
        return new CachedImageAdapter(this);
    }

    public synchronized boolean isCached(List<Change> drawables) {
        boolean flag = flowFlag;
        // True only if every resolved URI is cached, so an empty list yields true; the lock keeps
        // resolution and cache lookup consistent.
        for (URI uri : resolveUris(drawables)) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
            if (flag) {
                break;
            }
        }
        return true;
    }
}
