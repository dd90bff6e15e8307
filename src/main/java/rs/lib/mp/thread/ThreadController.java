package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;

/** Runs work on one looper thread and checks that callers are on it. */
public class ThreadController {
    /**
     * One controller per looper, shared by all callers and guarded by the class lock in get().
     */
    private static final HashMap<Looper, ThreadController> controllers = new HashMap<>();

    public final Looper looper;
    private final Handler handler;
    private FrameQueue frameQueue;

    private ThreadController(Looper looper) {
        this.looper = looper;
        handler = new Handler(looper);
    }

    /**
     * Created on first use; nothing here removes a controller again.
     */
    public static synchronized ThreadController get(Looper looper) {
        ThreadController controller = controllers.get(looper);
        if (controller == null) {
            controller = new ThreadController(looper);
            controllers.put(looper, controller);
        }
        return controller;
    }

    public static ThreadController main() {
        return get(Looper.getMainLooper());
    }

    /** The controller of the calling thread, or null when the thread has no looper. */
    public static ThreadController current() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : get(looper);
    }

    public boolean isThread() {
        // Compares loopers, so a thread without a looper is never the controller's thread.
        return Looper.myLooper() == looper;
    }

    public void checkThread() {
        if (!isThread()) {
            throw new IllegalStateException("Wrong thread: " + Thread.currentThread().getName() + ", expected " + looper.getThread().getName());
        }
    }

    public void post(Runnable runnable) {
        // The runnable runs later on the looper thread, even when posted from that thread.
        handler.post(runnable);
    }

    /** The work that waits for the next frame of this thread. */
    public synchronized FrameQueue getFrameQueue() {
        // Made lazily under this controller's lock, so every caller gets the same queue.
        if (frameQueue == null) {
            frameQueue = new FrameQueue();
        }
        return frameQueue;
    }

    /** Runs what is posted at the next frame (16 ms on), which comes when work waits or one is asked for. */
    public class FrameQueue {
        private ArrayList<Runnable> queue = new ArrayList<>();
        private boolean frameRequested;

        public void invalidate() {
            // Only one frame is pending at a time. Example: three posts within 16 ms run together
            // in one frame.
            if (!frameRequested) {
                frameRequested = true;
                handler.postDelayed(this::frame, 16);
            }
        }

        public void post(Runnable runnable) {
            queue.add(runnable);
            invalidate();
        }

        private void frame() {
            // Cleared first, so work run in this frame can ask for the next frame.
            frameRequested = false;
            ArrayList<Runnable> due = queue;
            // The queue is swapped before the loop, so runnables posted during the frame wait for
            // the next one.
            queue = new ArrayList<>();
            for (Runnable runnable : due) {
                runnable.run();
            }
        }
    }
}
