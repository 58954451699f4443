package com.galnelio.landofcubes.utils.download;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.galnelio.landofcubes.MainActivity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Receives OkDownload events for one ItemInfo and forwards progress to the Egret web layer as
 * Base64 strings through the "sendToJS" external interface. infoReady stores the total length,
 * which progress then uses to compute a percentage. When the task ends, dealEnd sets the item's
 * status to 3 on completion and hands the file to OkDownloadUtils: as an app package if its name
 * equals MainActivity.PKG_NAME, otherwise as a hotfix archive. On any other end it sets status 2
 * and, unless the task was cancelled, removes the partial file and the shared task state.
 */
public class MyDownloadListener4WithSpeed extends DownloadListener4WithSpeed {

    /**
     * Set in infoReady and used as the divisor in progress, so progress percentages are meaningful
     * only after infoReady has run. With a length of 0, the float division gives Infinity or NaN.
     */
    private long totalLength;
    private String readableTotalLength;
    private ItemInfo itemInfo;
    private EgretNativeAndroid nativeAndroid;
    private Context context;
    private String hotfixDir;

    public MyDownloadListener4WithSpeed(Context context, ItemInfo info, EgretNativeAndroid nativeAndroid, String hotfixDir) {
        super();
        itemInfo = info;
        this.nativeAndroid = nativeAndroid;
        this.context = context;
        this.hotfixDir = hotfixDir;
    }

    @Override
    public void taskStart(DownloadTask task) {
        Log.i("bqt", "【1、taskStart】");
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info,
                          boolean fromBreakpoint,
                          Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        totalLength = info.getTotalLength();
        readableTotalLength = Util.humanReadableBytes(totalLength, true);
        // Share of bytes already on disk. For example, resuming with 25 MB of 100 MB present logs
        // 25.0%.
        float percent = ((float) info.getTotalOffset()) / totalLength * 100;
        Log.i("bqt", "【2、infoReady】" + "proceed:" + percent + "%，" + info.toString());
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
        Log.i("bqt", "【3、connectStart】" + blockIndex);
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode,
                           Map<String, List<String>> responseHeaderFields) {
        Log.i("bqt", "【4、connectEnd】" + blockIndex + "，" + responseCode);
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        //currentOffset  当前任务下载的总进度
        Util.humanReadableBytes(currentOffset, true);
        String speed = taskSpeed.speed();
        float percent = ((float) currentOffset) / totalLength * 100;
        Log.i("bqt", "speed:" + speed + " percent:" + percent);
        // Sent as APKDOWNLOADING_<percent>_<speed>_<pkgName>, with percent as a float such as
        // 42.5. NO_WRAP keeps the Base64 text on one line.
        String sendStr = "APKDOWNLOADING_" + percent + "_" + speed + "_" + itemInfo.pkgName;
        nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString(sendStr.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Left empty: only whole-task progress is forwarded, not per-connection progress.
     */
    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset,
                              SpeedCalculator blockSpeed) {

    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info,
                         SpeedCalculator blockSpeed) {
        Log.i("bqt", "【7、blockEnd】" + blockIndex);
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause,
                        Exception realCause, SpeedCalculator taskSpeed) {
        String result = "【8、taskEnd】" + cause.name() + "：";
        if (realCause != null) {
            result += realCause.getMessage();
        } else {
            result += "无异常";
        }
        Log.i("bqt", result);

        dealEnd(cause);
    }

    /**
     * Status 3 marks completion; OkDownloadUtils.dealHotfix checks it to decide whether every
     * hotfix item has finished. Status 2 marks any other end.
     */
    public void dealEnd(EndCause cause) {
        Log.i("end cause", cause + "");
        if (cause == EndCause.COMPLETED) {
            itemInfo.status = 3;
            if (context != null) {
                // The app package goes to the installer path. Every other name is treated as a
                // hotfix archive to unzip into hotfixDir.
                if (itemInfo.pkgName.equals(MainActivity.PKG_NAME)) {
                    OkDownloadUtils.dealAppDownload(context, nativeAndroid, itemInfo, hotfixDir);
                } else {
                    OkDownloadUtils.dealHotfix(context, nativeAndroid, itemInfo.savePath, hotfixDir);
                }
            } else {
                Log.i("bqt", "context is null");
            }
        } else {
            itemInfo.status = 2;
            // A cancelled download keeps its partial file, its breakpoint record and its map
            // entries. Only real failures are cleaned up and reported.
            if (cause != EndCause.CANCELED) {
                if (context != null) {
                    nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("DOWNLOADFAILED".getBytes(), Base64.NO_WRAP));
                }
                // savePath and pkgName are concatenated without a separator, so savePath must end
                // with one to match the file createDownloadTask writes.
                File file = new File(itemInfo.savePath + itemInfo.pkgName);
                if (file.exists()) {
                    file.delete();
                }
                // MainActivity.taskMap must hold a task for this pkgName; otherwise getId throws a
                // NullPointerException.
                DownloadTask downloadTask = MainActivity.taskMap.get(itemInfo.pkgName);
                // Dropping the breakpoint means a later task for the same item starts from zero
                // instead of resuming.
                OkDownload.with().breakpointStore().remove(downloadTask.getId());
                MainActivity.itemInfoMap.remove(itemInfo.pkgName);
                MainActivity.taskMap.remove(itemInfo.pkgName);
                if (cause == EndCause.ERROR) {
                    Log.i("bqt", itemInfo.pkgName + " 【task error】");
                } else if (cause == EndCause.FILE_BUSY
                        || cause == EndCause.SAME_TASK_BUSY
                        || cause == EndCause.PRE_ALLOCATE_FAILED) {
                    Log.i("bqt", itemInfo.pkgName + "【taskEnd】" + cause.name());
                }
            }
        }
    }
}
