/*
 * Plays byte clips through one process-wide MediaPlayer, writing each clip to a temporary cache
 * file and handing the player its path. When a clip completes, its listener calls playNext, which
 * starts the next queued clip or releases the player and file. play cuts off the current clip but
 * keeps the queue; enqueue appends only while a player exists; stop empties both. Every public
 * method and playNext lock the single instance, so a completion callback and a caller cannot
 * interleave these steps.
 */
package base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

/** Plays audio one clip at a time, one queue per process. Empty audio is skipped. */
public final class AudioQueue {
    private static AudioQueue instance;
    private Context context;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private MediaPlayer player;
    private File file;

    public static synchronized AudioQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AudioQueue();
        }
        // Replaced on every call with the application context, so the stored context is not tied
        // to one activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Plays the audio now, in place of whatever plays. */
    public synchronized void play(byte[] audio) {
        // Releasing first also deletes the previous temp file. An empty clip therefore stops the
        // current one and starts nothing.
        release();
        if (audio.length == 0) {
            return;
        }
        try {
            file = File.createTempFile("speech", ".audio", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(audio);
            }
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            // Completion drives the queue: each finished clip pulls the next one through playNext.
            player.setOnCompletionListener(done -> playNext());
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("AudioQueue", "cannot play", e);
            release();
        }
    }

    /** Plays the audio after what is playing and queued. */
    public synchronized void enqueue(byte[] audio) {
        // With no player the clip starts at once, and play skips it if empty; while a clip plays,
        // empty clips are dropped rather than queued.
        if (player == null) {
            play(audio);
        } else if (audio.length > 0) {
            queue.add(audio);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized void stop() {
        queue.clear();
        release();
    }

    private synchronized void playNext() {
        byte[] next = queue.poll();
        if (next != null) {
            play(next);
        } else {
            release();
        }
    }

    /**
     * Called only from the synchronized methods. The player is released before the file it reads
     * is deleted.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
