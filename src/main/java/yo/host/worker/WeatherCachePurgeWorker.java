/*
 * Schedules the periodic cache purge and ties its outcome to the worker's future. startWork posts
 * to the Host thread, which stores the completer and starts both purge tasks; the PurgeTask finish
 * signal then completes the future with success. The purgeTask field, set and cleared only on the
 * Host thread, marks an active run. The finish handler clears it before completing; cancellation
 * cancels the task and clears the field, so a finish arriving afterwards does nothing.
 */
package yo.host.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import rs.lib.mp.event.Event;

import app.services.Host;

import weather.PurgeTask;
import yo.lib.mp.model.appdata.PurgeAppdataFilesTask;

import v5.BuildFlags;

import core.Logger;


/**
 * Periodic worker that runs PurgeTask (the weather cache) and PurgeAppdataFilesTask (the expired appdata
 * files) on the Host thread and succeeds when PurgeTask finishes.
 */
public class WeatherCachePurgeWorker extends ListenableWorker {

    /**
     * Set on the Host thread just before the tasks start; completed only by onPurgeFinished.
     */
    private CallbackToFutureAdapter.Completer<Result> completer;
    /**
     * Non-null only while a run is active; used as the guard by both the finish and cancel paths.
     */
    private PurgeTask purgeTask;

    public WeatherCachePurgeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Logger.info("WeatherCachePurgeWorker","startWork");
        ListenableFuture<Result> future = CallbackToFutureAdapter.getFuture(this::runPurge);
        // Heard on the Host thread, where the purge task is set and cleared.
        future.addListener(() -> onFutureDone(future), Host.getThreadController()::post);
        return future;
    }

    private Object runPurge(CallbackToFutureAdapter.Completer<Result> completer) {
        Host.getThreadController().post(() -> setCompleterAndStart(completer));
        return this;
    }

    private void setCompleterAndStart(CallbackToFutureAdapter.Completer<Result> completer) {
        this.completer = completer;
        startPurgeTask();
    }

    private void onPurgeFinished(Event e) {
        Logger.info("WeatherCachePurgeWorker", "finished");
        // After a cancellation the field is already null, so a late finish signal never touches
        // the completer.
        if (purgeTask == null) return;
        purgeTask = null;
        completer.set(Result.success());
    }

    private void onWorkerCancel() {
        Logger.info("WeatherCachePurgeWorker", "onWorkerCancel");
        if (purgeTask == null) return;
        // Only the PurgeTask is held, so cancellation reaches it alone; the appdata task started
        // beside it is not referenced here.
        purgeTask.cancel();
        purgeTask = null;
    }

    private void onFutureDone(ListenableFuture<Result> future) {
        if (future.isCancelled()) {
            onWorkerCancel();
        }
    }

    public static void enqueue(Context context) {
        Logger.info("WeatherCachePurgeWorker", "enqueue");
        long interval;
        TimeUnit intervalUnit;

        // Debug builds purge every 45 minutes; other builds every 8 days.
        if (BuildFlags.debug) {
            // for testing
            interval = 45;
            intervalUnit = TimeUnit.MINUTES;
        }
        else {
            interval = 8;
            intervalUnit = TimeUnit.DAYS;
        }

        // No constraints are set, so the purge may run without a network connection.
        Constraints constraints = new Constraints.Builder()
                .build();

        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                WeatherCachePurgeWorker.class,
                interval,
                intervalUnit)
                .addTag("weather_cache")
                .setConstraints(constraints)
                .build();

        WorkManager workManager = WorkManager.getInstance(context);
        // KEEP leaves an existing "weather_cache" schedule untouched. Nothing is scheduled when
        // BuildFlags.enabled is false.
        if (BuildFlags.enabled) workManager.enqueueUniquePeriodicWork(
                "weather_cache",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest);
    }

    private void startPurgeTask() {
        Logger.info("WeatherCachePurgeWorker", "startTask");
        purgeTask = new PurgeTask();
        // The listener is attached before start so that a finish is always heard.
        purgeTask.onFinishSignal.add(this::onPurgeFinished);
        // The appdata purge is started and never awaited; the worker's result depends only on
        // PurgeTask.
        new PurgeAppdataFilesTask().start();
        purgeTask.start();
    }
}
