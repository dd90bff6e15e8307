/*
 * Refreshes the landscape showcase in the background and then decides whether a new-landscapes
 * check is due. startWork posts to the Host thread, where a showcase load is requested with a
 * listener that completes the future. A load error yields failure. A clean load runs the schedule
 * logic, which may enqueue CheckNewLandscapesWorker, and then yields success. The work can be a
 * periodic job or a delayed one-shot, each under its own unique name.
 */
package yo.host.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import rs.lib.mp.task.Task2;

import app.services.Host;

import v5.BuildFlags;

import core.Logger;


import time.TimeUtil;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;

public class CheckShowcaseVersionWorker extends ListenableWorker {

    public CheckShowcaseVersionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Logger.info("CheckShowcaseVersionWorker","startWork");
        ListenableFuture<Result> future = CallbackToFutureAdapter.getFuture(this::startCheck);
        future.addListener(() -> onFutureDone(future), WorkerExecutors.background.getExecutor());
        return future;
    }

    private Object startCheck(CallbackToFutureAdapter.Completer<Result> completer) {
        // Hops to the Host thread before the showcase repository is touched.
        Host.getThreadController().post(() -> runCheck(completer));
        return this;
    }

    private void runCheck(CallbackToFutureAdapter.Completer<Result> completer) {
        checkForUpdates(completer);
    }

    /**
     * Only logs; a load already requested keeps running and its listener stays attached.
     */
    private void onWorkerCancel() {
        Logger.info("CheckShowcaseVersionWorker","onWorkerCancel");
    }

    private void onFutureDone(ListenableFuture<Result> future) {
        if (future.isCancelled()) {
            onWorkerCancel();
        }
    }

    private void checkForUpdates(CallbackToFutureAdapter.Completer<Result> completer) {
        Logger.info("CheckShowcaseVersionWorker", "checkForUpdates: ...");
        LandscapeShowcaseRepository showcaseRepo = YoModel.INSTANCE.getShowcaseRepo();

        // If a load is already running, this run reports success at once without waiting for that
        // load, and so enqueues no landscape check.
        if (showcaseRepo.isShowcaseLoading()) {
            Logger.info("CheckShowcaseVersionWorker", "Task is already running");
            completer.set(ListenableWorker.Result.success());
            return;
        }

        // The listener is attached before the request, and completion depends on
        // onShowcaseLoadFinished firing.
        showcaseRepo.onShowcaseLoadFinished.add((task) -> onShowcaseLoaded(completer, task));
        showcaseRepo.requestLoadShowcaseTask(true);
    }

    public static void enqueue(Context context) {
        Logger.info("CheckShowcaseVersionWorker", "enqueue");
        long interval;
        TimeUnit intervalUnit;

        // Debug builds repeat every 60 minutes; other builds every 25 hours.
        if (BuildFlags.debug) {
            // test mode
            interval = 60;
            intervalUnit = TimeUnit.MINUTES;
        }
        else {
            interval = 25;
            intervalUnit = TimeUnit.HOURS;
        }

        // Runs only while a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                CheckShowcaseVersionWorker.class,
                interval,
                intervalUnit)
                .addTag("showcase")
                .setConstraints(constraints)
                .build();

        WorkManager workManager = WorkManager.getInstance(context);
        // KEEP leaves an existing "showcase" schedule untouched, so repeated calls don't restart
        // the period. Nothing is scheduled when BuildFlags.enabled is false.
        if (BuildFlags.enabled) workManager.enqueueUniquePeriodicWork(
                "showcase",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest);
    }

    /**
     * Has a unique name of its own, with REPLACE, so each call drops any pending one-shot check
     * and restarts the delay, and the periodic check stays scheduled.
     */
    public static void enqueueDelayed(long delayMs, Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CheckShowcaseVersionWorker.class)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build();
        if (BuildFlags.enabled) workManager.beginUniqueWork(
                "showcase_delayed",
                ExistingWorkPolicy.REPLACE,
                workRequest).enqueue();
    }

    private void onShowcaseLoaded(CallbackToFutureAdapter.Completer<Result> completer, Task2 task) {
        // A cancelled load returns without setting the completer, so the future is left
        // unresolved.
        if (task.isCancelled()) return;
        Logger.info("CheckShowcaseVersionWorker", "doCheckForUpdates: finished task.getError()...\n" + task.getError());
        if (task.getError() != null ) {
            // On a load error the work fails and the landscape check schedule is not touched.
            completer.set(ListenableWorker.Result.failure());
            return;
        }
        updateLandscapeCheckSchedule();
        completer.set(ListenableWorker.Result.success());
    }

    private void updateLandscapeCheckSchedule() {
        // CheckNewLandscapesWorker sets this flag on a hit, and nothing here clears it. Once it is
        // true, no further checks are queued from here.
        if (GeneralSettings.isNewLandscapesNotificationPending()) {
            // don't schedule new check when notification scheduled
            return;
        }

        long now = TimeUtil.now();

        long next = GeneralSettings.getNewLandscapesCheckGmt();
        // Zero means no check time has been stored yet. For example, with now = T, the stored time
        // becomes T + interval, so nothing runs at first install.
        if (next == 0) {
            // don't check on install
            next = now + GeneralSettings.NEW_LANDSCAPES_CHECK_INTERVAL_MS;
            GeneralSettings.setNewLandscapesCheckGmt(next);
        }

        // In debug builds, or for installs whose version code is below 644, the check time is now,
        // so a check is always due. Otherwise the stored time is used, and a future time enqueues
        // nothing.
        long checkGmt = BuildFlags.debug || GeneralOptions.INSTANCE.getInstallVersionCode() < 644 ? now : next;
        if (now >= checkGmt) {
            // CheckNewLandscapesWorker enqueues with KEEP, so repeated loads while a check is
            // pending don't stack.
            CheckNewLandscapesWorker.enqueue(getApplicationContext());
        }
    }
}
