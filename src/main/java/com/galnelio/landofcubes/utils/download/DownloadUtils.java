/*
 * Downloads a URL to a file with OkHttp and reports progress, success and failure to an
 * OnDownloadListener. A single lazily created instance holds an OkHttp client wrapped by
 * ProgressManager, so bytes read from its responses are reported to listeners registered under the
 * request URL. download enqueues the call, streams the body to saveDir/saveName on OkHttp's worker
 * thread, and then registers a progress listener for the same URL that forwards updates and errors
 * to the caller's listener.
 */
package com.galnelio.landofcubes.utils.download;

import android.os.Handler;
import android.os.Looper;

import com.galnelio.landofcubes.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    private static DownloadUtils instance;

    private OkHttpClient okHttpClient;

    /**
     * Bound to the main looper, so the success callback posted through it runs on the UI thread
     * rather than on OkHttp's worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first call and reused afterwards, so every download shares one wrapped
     * client.
     */
    public static DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    private DownloadUtils() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        //包装OkhttpClient，用于下载文件的回调
        okHttpClient = ProgressManager.getInstance().with(client).build();
    }


    /**
     * Returns as soon as the call is enqueued. onDownloadFailed comes from a network failure, a
     * non-2xx status, any exception while writing, or a progress error reported by
     * ProgressManager.
     */
    public void download(final String url, final String saveDir, final String saveName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();

        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                L.e(e.getMessage());
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception so it takes the same failure
                    // path as a write error. For example, a 404 ends in onDownloadFailed without
                    // creating the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    final File file = new File(saveDir, saveName);
                    // Missing parent folders are created so the FileOutputStream below can open.
                    // The result of mkdirs is ignored, so a failure shows up as an exception when
                    // the stream is opened.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    fos = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                    // An existing file is overwritten, not appended to.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    //回调下载成功
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (Exception e) {
                    //回调下载失败
                    listener.onDownloadFailed();
                } finally {
                    // Both streams are closed whatever the outcome, and close errors are swallowed
                    // so they cannot trigger a second callback.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }

                }
            }
        });

        //监听下载进度

        ProgressManager.getInstance().addResponseListener(url, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {

                listener.onDownloading(progressInfo);
            }

            @Override
            public void onError(long id, Exception e) {
                //回调下载失败
                listener.onDownloadFailed();
            }
        });

    }


    /**
     * Callback contract for download. Only onDownloadSuccess is posted to the main thread here;
     * the other two are called from whichever thread raised them.
     */
    public interface OnDownloadListener {
        public void onDownloadSuccess();

        public void onDownloading(ProgressInfo progressInfo);

        public void onDownloadFailed();
    }

}
