/*
 * Receives upload progress as bytes so far, the total and a done flag.
 */
package fanw.sd.progress;

public interface ProgressListener {
	void onProgress(long progress, long total, boolean done);
}
