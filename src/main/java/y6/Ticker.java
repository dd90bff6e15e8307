package y6;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * Dispatches event every interval ms on the thread that starts it (the main thread when that
 * thread has no looper) until stopped; while paused the ticks go on without an event. deltaMs is
 * the time between the last two ticks.
 */
public class Ticker {
    private static int lastId;

    public final EventDispatcher<Event> event = new EventDispatcher<>();
    /**
     * Ids count up from 1 in the order tickers are made.
     */
    private final int id = ++lastId;
    private long interval;
    private boolean paused;
    private boolean suspended;
    private long lastTickMs;
    private long deltaMs;
    private Handler handler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The first tick's delta is the time since start().
            deltaMs = now - lastTickMs;
            lastTickMs = now;
            // The next tick is posted before the event goes out. A listener that calls stop() then
            // removes it, and handler is never null at this point.
            handler.postDelayed(this, interval);
            // While paused, the ticks still update deltaMs, so the first delta after unpausing
            // covers one interval, not the whole pause.
            if (!paused) {
                event.dispatch(new Event("tick"));
            }
        }
    };

    public Ticker(long interval) {
        this.interval = interval;
    }

    public void start() {
        // Calling start() again while running does nothing and keeps the current schedule.
        if (handler != null) {
            return;
        }
        Looper looper = Looper.myLooper();
        // A Handler needs a looper. On a thread without one, ticks run on the main thread.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        lastTickMs = SystemClock.uptimeMillis();
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
            handler = null;
        }
    }

    public int getId() {
        return id;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        // The tick already posted keeps its old delay. The new interval applies from the next
        // repost.
        this.interval = interval;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** A suspended ticker stops ticking until it is let go on. */
    public void setSuspended(boolean value) {
        // Repeating the same value does nothing. Unsuspending calls start(), so the first tick
        // comes one interval later.
        if (suspended == value) {
            return;
        }
        suspended = value;
        if (value) {
            stop();
        } else {
            start();
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public long getDeltaMs() {
        return deltaMs;
    }
}
