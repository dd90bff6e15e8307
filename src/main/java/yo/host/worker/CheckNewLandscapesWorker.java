/*
 * Decides whether the landscape showcase holds anything new that the user has not been told about,
 * and records the answer. startWork bridges into a ListenableFuture and posts the work to the Host
 * thread. There the completer is stored and the showcase database read is requested, and the
 * future is completed only from the read-finished event once the showcase model reports loaded. A
 * positive scan sets the pending-notification flag; every completed scan pushes the next check
 * time forward. That check time is read by CheckShowcaseVersionWorker.
 */
package yo.host.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import core.MainThread;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.task.Task2;

import app.services.Host;

import core.Analytics;

import core.Logger;

import v5.BuildFlags;

import time.TimeUtil;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.landscape.LandscapeServer;
import yo.lib.mp.model.landscape.showcase.GroupModel;
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository;
import yo.lib.mp.model.landscape.showcase.LocalGroupModel;
import yo.lib.mp.model.landscape.showcase.ShowcaseModel;
import yo.lib.mp.model.options.GeneralSettings;

public class CheckNewLandscapesWorker extends ListenableWorker {

    /**
     * Stored on the Host thread by startWithCompleter and set by completeWhenLoaded; until then
     * the future returned from startWork stays pending.
     */
    private CallbackToFutureAdapter.Completer<Result> completer;

    public CheckNewLandscapesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Logger.info("CheckNewLandscapesWorker", "startWork");
        // getFuture calls runWork right away; the object runWork returns serves only as the
        // future's debug tag.
        ListenableFuture<Result> future = CallbackToFutureAdapter.getFuture(this::runWork);
        // On cancellation the listener only logs: the showcase read and its subscription are left
        // running.
        future.addListener(() -> onFutureDone(future), WorkerExecutors.background.getExecutor());
        return future;
    }

    private Object runWork(CallbackToFutureAdapter.Completer<Result> completer) {
        // Posted because loadShowcase begins with MainThread.check() and touches the shared
        // showcase repository.
        Host.getThreadController().post(() -> startWithCompleter(completer));
        return this;
    }

    private void startWithCompleter(CallbackToFutureAdapter.Completer<Result> completer) {
        this.completer = completer;
        loadShowcase();
    }

    private void onWorkerCancel(ListenableFuture<Result> future) {
        Logger.info("CheckNewLandscapesWorker", "onWorkerCancel");
    }

    private void onFutureDone(ListenableFuture<Result> future) {
        if (future.isCancelled()) {
            onWorkerCancel(future);
        }
    }

    /**
     * The task argument is ignored; loaded state is re-read from the repository.
     */
    private void onShowcaseRead(Task2 e) {
        completeWhenLoaded();
    }

    public void loadShowcase() {
        MainThread.check();
        LandscapeShowcaseRepository showcaseRepo = YoModel.INSTANCE.getShowcaseRepo();
        // Subscribed before the read is requested, so a read that finishes at once is heard;
        // completion still requires isLoaded to be true.
        showcaseRepo.onReadShowcaseFinished.add(this::onShowcaseRead);
        showcaseRepo.readShowcaseDatabase();
    }

    private void completeWhenLoaded() {
        ShowcaseModel showcase = YoModel.INSTANCE.getShowcaseRepo().getShowcaseModel();
        // If the model is not loaded yet, nothing is set and the future waits for a later
        // read-finished event.
        if (!showcase.isLoaded()) return;
        updateNewLandscapesState();
        completer.set(Result.success());
        Logger.info("CheckNewLandscapesWorker", "finished");
    }

    /**
     * Stops at the first hit. Within each group, the group's own local flags are checked before
     * its server landscapes.
     */
    private void updateNewLandscapesState() {
        Analytics.getInstance().flush();

        ShowcaseModel showcase = YoModel.INSTANCE.getShowcaseRepo().getShowcaseModel();
        long start = System.currentTimeMillis();
        boolean hasNew = false;
        for (int i = 0; i < showcase.getGroups().size(); i++) {
            GroupModel groupModel = showcase.getGroups().get(i);
            LocalGroupModel localModel = groupModel.getLocalModel();
            // A group marked new but not yet notified counts on its own, before any of its
            // landscapes are looked at.
            if (localModel.isNew &&
                !localModel.isNotified) {
                hasNew = true;
                break;
            }

            // "" + id turns the group id into a string. A group whose id prints as 13 has only its
            // local-model flags checked and its landscapes skipped.
            if ("13".equals("" + groupModel.getGroupId())) continue;

            for (int j = 0; j < groupModel.serverModel.landscapes.size(); j++) {
                // The server's numeric id is turned into a string and resolved to the local
                // landscape id. Landscapes missing from LandscapeInfoCollection are skipped.
                String id = LandscapeServer.resolvePhotoLandscapeId(Integer.toString(groupModel.serverModel.landscapes.get(j).id));
                LandscapeInfo landscapeInfo = LandscapeInfoCollection.getOrNull(id);
                if (landscapeInfo != null) {
                    if (landscapeInfo.isNew() && !landscapeInfo.isNotified()) {
                        hasNew = true;
                        // This break leaves only the inner loop; the hasNew test below then leaves
                        // the outer one.
                        break;
                    }
                }
            }
            if (hasNew) break;
        }
        Logger.infoFormat("CheckNewLandscapesWorker", "checkNewLandscapesAndGroups: hasNew=%b, %d ms", hasNew,
                (System.currentTimeMillis() - start));
        Map<String, String> params = new HashMap<>();
        // The event carries "true" or "false" under have_new for every completed scan.
        params.put("have_new", Boolean.toString(hasNew));
        Analytics.logEvent("new_landscapes_check", params);
        if (hasNew) {
            // The pending flag is only ever set here, never cleared. While it is true,
            // CheckShowcaseVersionWorker schedules no further checks.
            GeneralSettings.setNewLandscapesNotificationPending(true);
            Analytics.logEvent("new_landscapes_notif_pending", null);
        }
        // Runs whether or not something new was found, so the next check becomes due one full
        // interval from now.
        GeneralSettings.setNewLandscapesCheckGmt(TimeUtil.now() + GeneralSettings.NEW_LANDSCAPES_CHECK_INTERVAL_MS);
    }

    /**
     * A unique name with KEEP means a check that is already queued or running is kept and this
     * request is dropped. Nothing is queued when BuildFlags.enabled is false.
     */
    public static void enqueue(Context context) {
        Logger.info("CheckNewLandscapesWorker", "enqueue");
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CheckNewLandscapesWorker.class)
                .build();
        if (BuildFlags.enabled) workManager.beginUniqueWork(
                "show_whats_new",
                ExistingWorkPolicy.KEEP,
                workRequest).enqueue();
    }
}
