package window;

import android.view.ViewGroup;

import app.debug.DebugController;
import app.debug.WindowPauseController;
import callback.PermissionCallback;
import controller.ScreenController;
import core.MainThread;
import files.ResourceDir;
import pixi.AndroidPixiRenderer;
import rs.lib.mp.gl.display.GlDisplay;
import app.guide.GuideController;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task2;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadController;
import sound.SoundController;
import stage.StageLoaderKt;
import tutorial.TutorialController;
import ui.UiController;

/**
 * A window showing a location's landscape and weather: its model, its GL view and the hub its GL
 * side asks the platform through. Its life: create() starts the preload task; when that has
 * finished the window starts, and from then on it follows resume() and pause() of its host until
 * dispose(). Subclasses take part through the do... hooks.
 */
public abstract class BaseWindow {
    /**
     * A compile-time constant, false here.
     */
    public static final boolean DEBUG = false;

    /** Start modes: a usual start; a start on the home location; the first start, before a home is known. */
    public static final int START_MODE_NORMAL = 1;
    public static final int START_MODE_HOME = 2;
    public static final int START_MODE_FIRST = 3;

    /** Something shown over the window, disposed with it. */
    public interface Overlay {
        void dispose();
    }

    public final String clientItem;
    public final Signal<Object> onStartSignal = new Signal<>();
    /** Heard when the window's size changes, and when it is paused or resumed. */
    public final Signal<Object> onResize = new Signal<>();
    public final Signal<Object> onStateChange = new Signal<>();
    private final MainHub mainHub = new MainHub();
    private TutorialController tutorialController;
    private final FrameMonitor frameMonitor = new FrameMonitor();
    private WindowModel model;
    private GlView glView;
    private WindowController windowController;
    private GuideController guideController;
    private Task2 preloadTask;
    private ScreenController screen;
    private WindowPauseController pauseController;
    private DebugController debugController;
    private UiController uiController;
    private Overlay overlay;
    private SoundController soundController;
    private ResourceDir soundDir;
    private boolean soundEnabled;
    private ThreadController threadController = ThreadController.main();
    /**
     * 1 is the app's own window; other hosts set their own mode.
     */
    private int mode = 1;
    private int startMode = START_MODE_NORMAL;
    private boolean created;
    private boolean preloaded;
    private boolean started;
    /**
     * A window starts out paused until its host calls resume().
     */
    private boolean paused = true;
    private boolean disposed;
    private boolean live = true;
    private boolean loading;

    protected BaseWindow(String clientItem) {
        this.clientItem = clientItem;
    }

    /** Makes the model and the GL view, then starts preloading. */
    public void create() {
        created = true;
        model = new WindowModel(clientItem);
        // The model comes first, then the GL view, the controller and doInit(). Subclass hooks can
        // rely on everything made before them.
        glView = createGlView();
        windowController = createWindowController();
        doInit();
        setLoading(true);
        preloadTask = createPreloadTask();
        // The callback is set before start(), so a preload that finishes at once is still handled.
        preloadTask.onFinishCallback = this::onPreloadFinish;
        preloadTask.start();
    }

    private void onPreloadFinish(TaskEvent event) {
        // When the window was disposed or the preload failed, it never starts: started stays false
        // and no controllers are made.
        if (disposed || !event.getTask().isSuccess()) {
            return;
        }
        preloaded = true;
        doAfterPreload();
        started = true;
        // setScreen() must have been called by now; the pause controller is built on the screen.
        pauseController = new WindowPauseController(screen);
        pauseController.attach();
        debugController = new DebugController(this);
        debugController.subscribe();
        doStart();
        // A resume() during the preload only set the flag; the deferred doResume() runs here,
        // after doStart().
        if (!paused) {
            doResume();
        }
        applyPlay();
    }

    public void resume() {
        // Repeated calls, and calls after dispose(), do nothing.
        if (!paused || disposed) {
            return;
        }
        paused = false;
        // Before the start only the paused flag changes; the hooks run once the preload finishes.
        if (started) {
            doResume();
        }
        applyPlay();
        onStateChange.dispatch(null);
    }

    public void pause() {
        if (paused || disposed) {
            return;
        }
        paused = true;
        if (started) {
            doPause();
        }
        applyPlay();
        onStateChange.dispatch(null);
    }

    /** The user came back to the window. */
    public void activate() {
        if (started && !disposed) {
            doActivate();
        }
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // Pauses first, so doPause() runs before doStop(). disposed is set only afterwards,
        // because pause() returns early once disposed.
        pause();
        disposed = true;
        // The pause and debug controllers exist only after the start.
        if (started) {
            pauseController.detach();
            debugController.unsubscribe();
            doStop();
        }
        // doDispose() always runs, even when the window never started. An override should call
        // super to release the preload task, the model, the GL view and the sound.
        doDispose();
    }

    protected abstract GlView createGlView();

    protected abstract Task2 createPreloadTask();

    protected abstract WindowController createWindowController();

    protected abstract GuideController createGuideController();

    /** The layout the window's views (the GL surface, the controls) are put in. */
    public abstract ViewGroup getContentLayout();

    /** Asks the user for [permissions]; [callback] hears the answer. */
    public abstract void requestPermissions(String[] permissions, PermissionCallback callback);

    protected void doInit() {
    }

    protected void doAfterPreload() {
    }

    protected void doStart() {
    }

    protected void doStop() {
    }

    protected void doResume() {
    }

    protected void doPause() {
    }

    protected void doActivate() {
    }

    protected void doDispose() {
        if (preloadTask != null) {
            // Cancelled before it is disposed, so a preload still running doesn't finish into a
            // disposed window.
            preloadTask.cancel();
            preloadTask.dispose();
        }
        if (uiController != null) {
            uiController.dispose();
        }
        if (model != null) {
            model.dispose();
        }
        if (glView != null) {
            glView.dispose();
        }
        if (soundController != null) {
            soundController.dispose();
        }
    }

    /** The window has no landscape picker of its own; a window that has one opens it here. */
    public void onLandscapeButtonClick() {
    }

    /** Shows the landscape [id] ([restart]: from its start) in the renderer's landscape view. */
    public void applyLandscape(String id, boolean restart) {
        findScene(id, restart);
    }

    /**
     * Shows the landscape [id] ([restart]: from its start) in the renderer's landscape view, and
     * gives the task that loads it; null when it has loaded at once.
     */
    public Task2 findScene(String id, boolean restart) {
        // The id is set on the landscape view before the load starts, and egg hunt progress is
        // reset only on restart.
        glView.getWindowView().getLandscapeView().setLandscapeId(id);
        if (restart) {
            glView.getWindowView().getLandscapeView().getEggHunt().restart();
        }
        Task2 task = StageLoaderKt.showLandscape(getRenderer().getLandscapeView(), id);
        // Play is applied before the task starts. This needs the renderer once the window has
        // started.
        applyPlay();
        task.start();
        // null means the landscape loaded synchronously during start().
        return task.isFinished() ? null : task;
    }

    /** The landscape shown plays while the window runs. */
    private void applyPlay() {
        if (started) {
            // Needs a renderer whenever the window has started.
            getRenderer().getLandscapeView().getLandscape().setPlay(isRunning());
        }
    }

    public TutorialController getTutorialController() {
        if (tutorialController == null) {
            // Made on first use and kept afterwards.
            tutorialController = new TutorialController(this);
        }
        return tutorialController;
    }

    public MainHub getMainHub() {
        return mainHub;
    }

    public WindowModel getModel() {
        return model;
    }

    /** The location and moment the window shows. */
    public WindowModel getSession() {
        return model;
    }

    public WindowModel getHostModel() {
        return model;
    }

    public GlView getGlView() {
        return glView;
    }

    /** The renderer of the GL view; none before the GL surface exists. */
    public AndroidPixiRenderer getRenderer() {
        // Null until the GL surface view sets the renderer.
        return glView.getRenderer();
    }

    /** The window hosts its GL view itself. */
    public BaseWindow getGlHost() {
        return this;
    }

    public MainThread getModelThread() {
        return MainThread.get();
    }

    /** The thread the window's own state (paused, its panels) changes on. */
    public MainThread getWindowThread() {
        return MainThread.get();
    }

    /** The window runs its GL app (its screen on its display) itself. */
    public BaseWindow getApp() {
        return this;
    }

    public GlDisplay getDisplay() {
        // Needs the GL stage, which exists only once the renderer does.
        return glView.getStage().getGlDisplay();
    }

    public WindowCommands getCommands() {
        // A new WindowCommands on each call.
        return new WindowCommands(this);
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    /** The thread the GL side runs on, known once the GL surface exists. */
    public void setThreadController(ThreadController value) {
        threadController = value;
    }

    public GuideController getGuideController() {
        if (guideController == null) {
            // Made by the subclass on first use, then kept.
            guideController = createGuideController();
        }
        return guideController;
    }

    public Task2 getPreloadTask() {
        return preloadTask;
    }

    public ScreenController getScreen() {
        return screen;
    }

    public void setScreen(ScreenController value) {
        screen = value;
        // Binds the screen back to this window. value must not be null.
        value.setWindow(this);
    }

    public UiController getUiController() {
        return uiController;
    }

    public void setUiController(UiController value) {
        uiController = value;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay value) {
        overlay = value;
    }

    public FrameMonitor getFrameMonitor() {
        return frameMonitor;
    }

    /** The root of the app's resources (its assets). */
    public ResourceDir getResourceRoot() {
        // A new ResourceDir on each call.
        return new ResourceDir(null, "");
    }

    public void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    public void setSoundDir(ResourceDir value) {
        soundDir = value;
    }

    /** The landscape sounds, made on first use while sound is enabled; null when it is not. */
    public SoundController getSoundController() {
        // Sound must be enabled, and its dir set, before the first call. Once made, the controller
        // is returned even if sound is later disabled.
        if (soundController == null && soundEnabled) {
            soundController = new SoundController(soundDir);
        }
        return soundController;
    }

    public boolean isSoundCreated() {
        return soundController != null;
    }

    /** 1 for the app's own window; other hosts (wallpaper, screen saver) give theirs. */
    public int getMode() {
        return mode;
    }

    protected void setMode(int value) {
        mode = value;
    }

    public int getStartMode() {
        return startMode;
    }

    protected void setStartMode(int value) {
        startMode = value;
    }

    /** A preview (e.g. in a settings screen) rather than the window itself. */
    public boolean isPreview() {
        return false;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        // False before the start, while paused, and after dispose().
        return started && !paused && !disposed;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Live: the window shows now; else a day or time chosen. */
    public void setLive(boolean value) {
        live = value;
    }

    public void setLoading(boolean value) {
        loading = value;
    }
}
