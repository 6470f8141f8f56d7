package fanw.sd.model;

/**
 * One step of an upload: the bytes written so far out of the body's length.
 */
public final class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;
    /**
     * All fields are final, so each step of an upload is a new instance.
     */
    private final boolean done;

    /**
     * Values are kept as given; nothing checks currentBytes against contentLength.
     */
    public ProgressInfo(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public final long getCurrentBytes() {
        return currentBytes;
    }

    public final long getContentLength() {
        return contentLength;
    }

    public final boolean isDone() {
        return done;
    }
}
