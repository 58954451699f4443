/*
 * Stand-in for me.jessyan.progressmanager (not served by any registry), on OkHttp: a network interceptor
 * wraps each response body and reports the bytes really read to the listeners registered for its URL.
 * A URL's listeners are dropped once a response for it has been read to the end or has failed.
 */
package me.jessyan.progressmanager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressManager {

    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, List<ProgressListener>> responseListeners = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            String url = chain.request().url().toString();
            return response.newBuilder().body(new ProgressBody(url, response.body())).build();
        });
    }

    public void addResponseListener(String url, ProgressListener listener) {
        responseListeners.computeIfAbsent(url, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private final long id = ids.incrementAndGet();
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n;
                        try {
                            n = super.read(sink, byteCount);
                        } catch (IOException e) {
                            List<ProgressListener> listeners = responseListeners.remove(url);
                            if (listeners != null) {
                                for (ProgressListener listener : listeners) {
                                    listener.onError(id, e);
                                }
                            }
                            throw e;
                        }
                        if (n != -1) {
                            read += n;
                        }
                        List<ProgressListener> listeners = n == -1 ? responseListeners.remove(url) : responseListeners.get(url);
                        if (listeners != null) {
                            // Reported on the reading thread at every read, unlike the library,
                            // which posts progress to the main thread at a set refresh interval.
                            ProgressInfo info = new ProgressInfo(id, read, contentLength());
                            for (ProgressListener listener : listeners) {
                                listener.onProgress(info);
                            }
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
