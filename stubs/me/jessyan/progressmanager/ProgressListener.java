/*
 * Stand-in for me.jessyan.progressmanager (not served by any registry): the listener of a download's progress.
 */
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
