package app.tutorial;

import android.os.Handler;
import android.os.Looper;

import app.guide.GuideController;
import app.main.MainScreenBase;
import rs.lib.mp.event.Signal;

/**
 * A guide of the main window: an offer, a notice or a walk-through shown to the user, one at a time, by its
 * controller. start() runs doStart(), which launches the guide; it ends with finish() (or cancel()), which tells
 * onFinished and frees it. A timed guide refreshes itself when its timer ends.
 */
public class Guide {
    private final GuideController controller;
    /** Hears the end of the guide; finishSignal is the same signal. */
    public final Signal<Guide> onFinished = new Signal<>();
    public final Signal<Guide> finishSignal = onFinished;
    private final StringBuilder log = new StringBuilder();
    /**
     * Timer callbacks run on the main thread, whatever thread starts the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When the timer ends, the guide refreshes and then finishes; finish stops the timer it came
     * from.
     */
    private final Runnable timeout = () -> {
        refresh();
        finish();
    };
    private boolean instant;
    private boolean modal;
    private boolean important;
    private boolean forced;
    private boolean autoFinish = true;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private boolean dismissed;
    private boolean disposed;

    public Guide(GuideController controller) {
        this.controller = controller;
    }

    public GuideController getController() {
        return controller;
    }

    public GuideController getHost() {
        return controller;
    }

    public GuideController getGuideController() {
        return controller;
    }

    public MainScreenBase getWindow() {
        return controller.getWin();
    }

    public GuideScreen getScreen() {
        return controller.getScreen();
    }

    /** Has the controller run the guide. */
    public void start() {
        controller.startGuide(this);
    }

    /** Called by the controller: the guide starts. */
    void run() {
        // started stays true after the guide finishes; isActive is what tells whether the guide is
        // still running.
        started = true;
        log.append("start\n");
        doStart();
    }

    protected void doStart() {
        launch();
    }

    protected void launch() {
        show();
    }

    /** Shows the guide's first view; guides that launch otherwise don't reach it. */
    protected void show() {
    }

    /** Called when the guide's timer has run out, before the guide finishes: it takes its views off the screen. */
    protected void refresh() {
    }

    /** Takes the guide off the screen. */
    public void hide() {
        dismissed = true;
    }

    public void finish() {
        // A second finish, or a cancel after it, does nothing, so onFinished fires at most once.
        if (finished) {
            return;
        }
        finished = true;
        // The timer stops first so it cannot finish the guide again; release and doFinish run
        // before any listener hears the end.
        stopTimer();
        log.append(cancelled ? "cancel\n" : "finish\n");
        release();
        doFinish();
        onFinished.dispatch(this);
    }

    /** Ends the guide before it has done its work. */
    public void cancel() {
        if (finished) {
            return;
        }
        // cancelled is set before finish so that the log records "cancel".
        cancelled = true;
        hide();
        finish();
    }

    protected void release() {
    }

    protected void doFinish() {
    }

    public void dispose() {
        // dispose does not finish the guide, so onFinished is not dispatched.
        if (disposed) {
            return;
        }
        disposed = true;
        stopTimer();
        doDispose();
    }

    protected void doDispose() {
    }

    public void startTimer(long delayMs) {
        // Starting the timer again replaces a pending timeout, so only the last delay counts.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, delayMs);
    }

    public void stopTimer() {
        handler.removeCallbacks(timeout);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean getReady() {
        return started;
    }

    public boolean isActive() {
        // False before run and after finish or cancel.
        return started && !finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isGuideClosed() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public String getLog() {
        return log.toString();
    }

    /** An instant guide runs at once, beside the guide the controller shows. */
    public boolean isInstant() {
        return instant;
    }

    public void setInstant(boolean value) {
        instant = value;
    }

    /** A modal guide runs over the guide the controller shows. */
    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean value) {
        modal = value;
    }

    /** A forced guide takes the place of the guide the controller shows, which is cancelled. */
    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean value) {
        forced = value;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean value) {
        important = value;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean value) {
        autoFinish = value;
    }
}
