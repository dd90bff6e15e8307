package app.services;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import core.Action;
import app.location.PureAndroidLocationMonitor;
import app.state.AppServices;
import core.MainThread;
import locale.LocaleManager;
import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.thread.ThreadController;
import yo.lib.mp.model.YoAdvertising;
import yo.host.worker.CheckShowcaseVersionWorker;
import yo.host.worker.RuConfigDownloadWorker;
import yo.host.worker.WeatherCachePurgeWorker;
import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.Options;
import yo.lib.mp.model.landscape.showcase.ShowcaseController;
import yo.lib.mp.model.weather.WeatherManager;
import yo.lib.mp.model.weather.cache.WeatherCache;

/**
 * The app's host: made once by the Application, it owns the model and loads it on demand. It is
 * ready once the model has loaded and started.
 */
public final class Host {
    /**
     * instance, host, hostRef and Companion.host all hold the same object once create has run, and
     * null before.
     */
    public static Host instance;
    public static Host host;
    public static Host hostRef;
    public static final Companion Companion = new Companion();

    /** Java callers reach the host through Host.Companion, as from Kotlin. */
    public static final class Companion {
        /** The host, for Kotlin's Host.Companion.host. */
        public static Host host;

        public Host getInstance() {
            return instance;
        }

        public Host getHost() {
            return instance;
        }
    }

    public final Context context;
    public final YoModel model = YoModel.INSTANCE;
    public final ReadyProvider readyProvider = new ReadyProvider(this);
    /**
     * The same object as readyProvider.
     */
    public final ReadyProvider environment = readyProvider;
    public final ApplicationBackgroundMonitor applicationBackgroundMonitor;
    public final JobsController jobsController = new JobsController();
    public final OngoingServiceController ongoingServiceController;
    /** The status bar notification; the ongoing service's. */
    public final OngoingServiceController notificationController;
    /** The weather the app has cached. */
    public final WeatherCache weatherCache = WeatherManager.cache;
    /** Loads the app's strings of a locale. */
    public final LocaleController localeLoader = new LocaleController();
    private final ArrayList<Action> pendingActions = new ArrayList<>();
    private boolean ready;

    private Host(Context context) {
        this.context = context;
        // The application context must be an Application, or the cast throws.
        applicationBackgroundMonitor = new ApplicationBackgroundMonitor((Application) context.getApplicationContext());
        ongoingServiceController = new OngoingServiceController(context);
        notificationController = ongoingServiceController;
        // Registered while the host is built, so it is in place before the model loads.
        AppServices.setOngoingNotificationController(ongoingServiceController);
        model.getLocationManager().getGeoLocationMonitor().setLocationService(new PureAndroidLocationMonitor(context));
        new WeatherLoadHandler().registerListener();
        // The options load with the migrations of their older layouts.
        Options options = new Options();
        // The load task is set before the options are published to YoModel.
        options.setLoadTask(new PostOptionsLoadTask(options));
        YoModel.options = options;
        // The strings of the current locale load with the model.
        LocaleManager.loadTask = new FunctionTask(() -> {
            localeLoader.loadLocaleStrings(context.getResources().openRawResource(R.raw.locale), LocaleManager.getCurrentLocale());
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Must run before any getter. Until then they return null.
     */
    public static void create(Context context) {
        instance = new Host(context);
        host = instance;
        hostRef = instance;
        Companion.host = instance;
    }

    public static Host getInstance() {
        return instance;
    }

    public static Host get() {
        return instance;
    }

    public static ThreadController getThreadController() {
        return ThreadController.main();
    }

    public Context getContext() {
        return context;
    }

    public TemperatureLeapNotifications getTemperatureLeapNotifications() {
        return new TemperatureLeapNotifications(context);
    }

    public RainNotifications getRainNotifications() {
        return new RainNotifications(context);
    }

    public ShowcaseController getShowcaseController() {
        return new ShowcaseController();
    }

    public YoModel getModel() {
        return model;
    }

    /** The ads of the app; null in builds that show none. */
    public YoAdvertising getAdsControllerOrNull() {
        return YoModel.isAdsAvailable() ? YoModel.ad : null;
    }

    /** The ads of the app, with the unlock state of the user. */
    public YoAdvertising getAdsController() {
        return YoModel.ad;
    }

    /** Whether the app's live wallpaper runs, showing the app's landscapes. */
    public boolean hasActiveSessions() {
        return isWallpaperRunning();
    }

    /** Whether the app's live wallpaper is the one running. */
    public boolean isWallpaperRunning() {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName());
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs the action on the main thread once the model is loaded, loading it first when nobody has. */
    public void loadModel(Action action) {
        // Everything runs on the main thread, so ready and pendingActions are only touched from
        // one thread.
        MainThread.get().run(() -> {
            if (ready) {
                action.run();
                return kotlin.Unit.INSTANCE;
            }
            pendingActions.add(action);
            // A load is already under way, and this action waits with the others.
            if (pendingActions.size() > 1) {
                return kotlin.Unit.INSTANCE;
            }
            YoModel.LoadTask task = YoModel.INSTANCE.requestAccess();
            // The model may already be loaded through another requestAccess caller. Then it is
            // finished here at once.
            if (task.isFinished()) {
                onModelLoaded();
                return kotlin.Unit.INSTANCE;
            }
            // The listener is added before start, so a finish during start is not missed.
            task.onFinishSignal.once(event -> onModelLoaded());
            // A task already started elsewhere is not started again.
            if (!task.isStarted()) {
                task.start();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    public void runWhenReady(Action action) {
        loadModel(action);
    }

    /** A worker has finished its work: the action runs on the main thread. */
    public void whenWorkFinished(Action action) {
        // Posted, not run: the action is always queued, even when called on the main thread.
        MainThread.get().post(() -> {
            action.run();
            return kotlin.Unit.INSTANCE;
        });
    }

    private void onModelLoaded() {
        YoModel.INSTANCE.start();
        // Set before the pending actions run, so actions that call loadModel run directly.
        ready = true;
        startBackgroundWork();
        ongoingServiceController.update();
        YoModel.options.onChange.add(event -> ongoingServiceController.refresh());
        // Copied before running, so the list may change while the actions run.
        ArrayList<Action> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        for (Action action : actions) {
            action.run();
        }
    }

    /** Schedules the app's background work; WorkManager keeps what is already scheduled. */
    private void startBackgroundWork() {
        CheckShowcaseVersionWorker.enqueue(context);
        WeatherCachePurgeWorker.enqueue(context);
        RuConfigDownloadWorker.Companion.downloadIfDue();
        jobsController.start();
        // The home becomes known, or moves, later: its jobs are scheduled then.
        model.getLocationManager().onChange.add(event -> jobsController.start());
    }
}
