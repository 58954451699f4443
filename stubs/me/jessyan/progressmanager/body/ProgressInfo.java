/*
 * Stand-in for me.jessyan.progressmanager (not served by any registry): the progress of one response.
 */
package me.jessyan.progressmanager.body;

public class ProgressInfo {

    private final long id;
    private final long currentBytes;
    private final long contentLength;

    public ProgressInfo(long id, long currentBytes, long contentLength) {
        this.id = id;
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    public long getId() {
        return id;
    }

    /** Bytes of the body read so far. */
    public long getCurrentBytes() {
        return currentBytes;
    }

    /** The body's length, -1 when the server did not give it. */
    public long getContentLength() {
        return contentLength;
    }

    public boolean isFinish() {
        return currentBytes == contentLength;
    }
}
