package helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onPreExecute on the calling thread, doInBackground on a background thread, then
 * onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class TranslationTask {
    /**
     * Volatile because cancel and the check run on different threads.
     */
    private volatile boolean cancelled;

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        onPreExecute();
        new Thread(() -> {
            // Runs to the end even after cancel; only onPostExecute is skipped.
            doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked on the main thread when the post runs, so any cancel made before then
                // suppresses the result.
                if (!isCancelled()) {
                    onPostExecute();
                }
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
