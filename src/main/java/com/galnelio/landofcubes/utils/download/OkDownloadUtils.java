/*
 * Builds OkDownload tasks and the engine, and handles finished downloads. Each task writes to
 * savePath/pkgName over one connection, reporting progress on the main thread at intervals of at
 * least 100 ms. On completion, the listener calls dealAppDownload for the app package, which
 * clears the hotfix directory and starts the APK install. For other items it calls dealHotfix,
 * which waits until every non-app entry in MainActivity.itemInfoMap has status 3, then unzips each
 * into hotfixDir and sends "HOTFIXED" to the web layer. deleteFiles is the recursive helper used
 * to clear a directory tree.
 */
package com.galnelio.landofcubes.utils.download;

import android.content.Context;
import android.util.Base64;

import com.galnelio.landofcubes.MainActivity;
import com.galnelio.landofcubes.utils.AppUtils;
import com.galnelio.landofcubes.utils.UnzipUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.dispatcher.CallbackDispatcher;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.download.DownloadStrategy;
import com.liulishuo.okdownload.core.file.DownloadUriOutputStream;
import com.liulishuo.okdownload.core.file.ProcessFileStrategy;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 下载工具类
 */
public class OkDownloadUtils {
    /**
     * savePath is the parent directory and pkgName the file name, giving the same path that
     * dealEnd and dealAppDownload rebuild by concatenation. A file that is already complete is
     * passed without downloading it again.
     */
    public static DownloadTask createDownloadTask(ItemInfo info) {
        return new DownloadTask.Builder(info.url, new File(info.savePath))
                .setFilename(info.pkgName)
                .setFilenameFromResponse(false)             // 是否使用服务器返回的文件名
                .setPassIfAlreadyCompleted(true)            // 任务已经下载完是否跳过
                .setConnectionCount(1)                      // 断点个数
                .setPreAllocateLength(false)                // 是否在获取流之前为文件预分配空间
                .setMinIntervalMillisCallbackProcess(100)   // 进度回调的间隔时间，单位毫秒
                .setWifiRequired(false)                     // 是否只允许WIFI下载
                .setAutoCallbackToUIThread(true)            // 是否在主线程通知调用者
                .setPriority(0)                             // 优先级
                .setReadBufferSize(4096)                    // 设置读取缓存区大小
                .setFlushBufferSize(16384)                  // 设置写入缓存区大小
                .setSyncBufferSize(65536)                   // 写入到文件的缓冲区大小
                .setSyncBufferIntervalMillis(2000)          // 写入文件的最小时间间隔
                .build();
    }

    /**
     * Assembles an engine from the library's default parts, with breakpoint records kept in the
     * default database. The application context is used rather than the given one.
     */
    public static OkDownload buildOkDownload(Context context) {
        return new OkDownload.Builder(context.getApplicationContext())
                .downloadStore(Util.createDefaultDatabase(context))
                .callbackDispatcher(new CallbackDispatcher())
                .downloadDispatcher(new DownloadDispatcher())
                .connectionFactory(Util.createDefaultConnectionFactory())
                .outputStreamFactory(new DownloadUriOutputStream.Factory())                          // 指定新创建的文件存储方式
                .processFileStrategy(new ProcessFileStrategy())                                // 下载复用同一个文件的多任务策略处理方案
                .downloadStrategy(new DownloadStrategy())                                      // 下载策略
                .build();
    }

    /**
     * Walks depth-first, so a directory's children are removed before the directory itself.
     * Directories are deleted and logged only when isDebugger is true; with false, files go but
     * the folder tree stays. The filter applies to files only, and a null filter deletes every
     * file.
     */
    public static void deleteFiles(File path, final FilenameFilter filenameFilter, final boolean isDebugger) {
        if (path.isDirectory()) {
            File[] sub = path.listFiles();
            for (File single : sub) {
                deleteFiles(single, filenameFilter, isDebugger);
            }
            if (isDebugger) {
                System.out.println("[" + path.getAbsolutePath() + "] delete" + (path.delete() == false ? "Fail" : "Success"));
            }
        } else if (path.isFile()) {
            String prefix = (isDebugger) ? "\t" : "";
            if (filenameFilter != null) {
                if (filenameFilter.accept(path.getParentFile(), path.getName())) {
                    System.out.println(prefix + "- file[" + path.getAbsolutePath() + "] delete" + (path.delete() == false ? "Fail" : "Success"));
                }
            } else {
                System.out.println(prefix + "- file[" + path.getAbsolutePath() + "] delete" + (path.delete() == false ? "Fail" : "Success"));
            }
        }
    }

    public static void dealAppDownload(Context context, EgretNativeAndroid nativeAndroid, ItemInfo itemInfo, String hotfixDir) {
        File file = new File(itemInfo.savePath + itemInfo.pkgName);
        if (file.exists()) {
            File hotfixFile = new File(hotfixDir);
            // Passes isDebugger as true, so the old hotfix directories are removed along with
            // their files before the new package is installed.
            if (hotfixFile.exists()) {
                deleteFiles(hotfixFile, null, true);
            }
            AppUtils.installApk(context, itemInfo.savePath + itemInfo.pkgName);
        } else {
            // A missing file is reported to the web layer as DOWNLOADFAILED instead of starting an
            // install.
            nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("DOWNLOADFAILED".getBytes(), Base64.NO_WRAP));
        }
    }

    /**
     * Called once for each hotfix archive that completes, and does nothing until all of them have.
     * For example, with three hotfix entries, the first two completions return at the status check
     * and the third unzips all three. An empty map counts as complete.
     */
    public static void dealHotfix(Context context, EgretNativeAndroid nativeAndroid, String savePath, String hotfixDir) {
        boolean isCompleted = true;
        for (Map.Entry<String, ItemInfo> entry : MainActivity.itemInfoMap.entrySet()) {
            if (entry.getKey().equals(MainActivity.PKG_NAME)) {
                continue;
            }
            ItemInfo item = entry.getValue();
            if (item.status != 3) {
                isCompleted = false;
                break;
            }
        }
        if (isCompleted == true) {
            File file = new File(savePath);
            // If savePath is not an existing directory, nothing is unzipped, yet the web layer is
            // still told "HOTFIXED".
            if (!file.exists() || !file.isDirectory()) {
                file.delete();
                nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("HOTFIXED".getBytes(), Base64.NO_WRAP));
                return;
            }
            for (Map.Entry<String, ItemInfo> entry : MainActivity.itemInfoMap.entrySet()) {
                if (entry.getKey().equals(MainActivity.PKG_NAME)) {
                    continue;
                }
                ItemInfo item = entry.getValue();
                // Uses the same concatenated path the task wrote to. The first missing archive
                // stops the loop with DOWNLOADFAILED, so archives already unzipped stay in
                // hotfixDir.
                File downloadFile = new File(savePath + item.pkgName);
                if (downloadFile.exists()) {
                    UnzipUtils.unzip(downloadFile, hotfixDir);
                } else {
                    downloadFile.delete();
                    nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("DOWNLOADFAILED".getBytes(), Base64.NO_WRAP));
                    return;
                }
            }
            // File.delete removes the directory only when it is empty, and its result is ignored.
            file.delete();
            nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("HOTFIXED".getBytes(), Base64.NO_WRAP));
        }
    }

}
